/*
 * Renders each user of the service queue as a row in a list, reusing recycled row views. For each
 * row it highlights the logged-in user, shows the user's code and login name, and maps
 * status_usuario to a colored label.
 */
package raj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import raj.controller.Constantes;
import raj.model.UsuarioFilaAtendModel;

import rajtecnologia.pdv.R;

//Adapter dos usuários da fila de atendimento.
public class UsuarioAtendFilaListAdapter extends ArrayAdapter<UsuarioFilaAtendModel> {
    //Variáveis.
    private final Context mContext;
    private final int resourceLayout;

    /**
     * resource is kept so new rows can be inflated. The list itself goes to ArrayAdapter, which
     * backs getItem.
     */
    public UsuarioAtendFilaListAdapter(Context context, int resource, ArrayList<UsuarioFilaAtendModel> usuarioFilaAtendModelArrayList) {
        super(context, resource, usuarioFilaAtendModelArrayList);
        resourceLayout = resource;
        mContext = context;
    }

    @Override
    public View getView(final int position, View currentView, ViewGroup parent) {
        View v = currentView;
        // A recycled row is reused as it is. Only a new row is inflated, and with no parent, so it
        // gets no layout params from the list.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(mContext);
            v = vi.inflate(resourceLayout, null);
        }

        //Recupera o item da lista.
        UsuarioFilaAtendModel usuario = getItem(position);
        // A null item returns the row without touching its views.
        if (usuario != null) {
            //Código do usuário.
            TextView lblCodUsuario = (TextView) v.findViewById(R.id.lblCodUsuario);
            //Login do usuário.
            TextView lblNomeUsuario = (TextView) v.findViewById(R.id.lblNomeUsuario);
            //Status.
            TextView lblStatusUsuario = (TextView) v.findViewById(R.id.lblStatusUsuario);
            LinearLayout areaStatusUsuario = (LinearLayout) v.findViewById(R.id.areaStatusUsuario);
            //Realce do card do usuário atual.
            LinearLayout cardUsuarioFilaAtend = (LinearLayout) v.findViewById(R.id.cardUsuarioFilaAtend);
            // The row whose codigo_usuario equals Constantes.getCodUsuario() gets a gray
            // background. Every other row is set to color 0, which is fully transparent, so a
            // recycled highlighted row is cleared.
            if ( (cardUsuarioFilaAtend != null) && (usuario.codigo_usuario == Constantes.getCodUsuario()) ) {
                cardUsuarioFilaAtend.setBackgroundColor( Color.parseColor("#b5b5b5") );
            }else if (cardUsuarioFilaAtend != null) {
                cardUsuarioFilaAtend.setBackgroundColor(0);
            }

            //Carrega os dados.
            //Código usuário.
            if (lblCodUsuario != null) {
                lblCodUsuario.setText( "Código Usuário: "+ usuario.codigo_usuario );
            }
            //Nome de login do usuário.
            if (lblNomeUsuario != null) {
                lblNomeUsuario.setText( usuario.usuario_nome_login );
            }

            //Status do usuário na fila de atendimento.
            if (lblStatusUsuario != null) {
                // Status codes are 1 queued (yellow), 2 their turn (green), 3 serving (red), 4
                // paused (near-black) and 5 serving with preference (blue). The newlines split the
                // longer labels across lines.
                if (usuario.status_usuario == 1) {
                    areaStatusUsuario.setBackgroundColor( Color.parseColor("#e6d817") );
                    lblStatusUsuario.setText("NA FILA");
                }else if (usuario.status_usuario == 2) {
                    areaStatusUsuario.setBackgroundColor( Color.parseColor("#22bd27") );
                    lblStatusUsuario.setText("NA VEZ");
                }else if (usuario.status_usuario == 3) {
                    areaStatusUsuario.setBackgroundColor( Color.parseColor("#cc1414") );
                    lblStatusUsuario.setText("EM\nATENDIMENTO");
                }else if (usuario.status_usuario == 4) {
                    areaStatusUsuario.setBackgroundColor( Color.parseColor("#171717") );
                    lblStatusUsuario.setText("PAUSADO");
                }else if (usuario.status_usuario == 5) {
                    areaStatusUsuario.setBackgroundColor( Color.parseColor("#1a3399") );
                    lblStatusUsuario.setText("EM\nATENDIMENTO\nPREFERÊNCIAL");
                }
            }

            System.gc();
        }

        return v;
    }
}
