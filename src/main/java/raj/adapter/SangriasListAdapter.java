/*
 * Shows each Sangria as a row with date and time, note, user, an optional image loaded through
 * Picasso, and an editable currency field. Each edit to that field is parsed back into the item's
 * valor_sangria_novo, so the Sangria objects in the caller's list hold the edited amounts. If an
 * error occurs while building a row, a crouton toast shows it and the partly built view is still
 * returned.
 */
package raj.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.mascaras.EditTextMoeda;
import raj.model.Sangria;

import rajtecnologia.pdv.R;

public class SangriasListAdapter extends ArrayAdapter<Sangria> {

    private final int resourceLayout;
    private final Context mContext;

    private final AlertDialog mDialog;

    public SangriasListAdapter(Context context, int resource, List<Sangria> items, AlertDialog dialog) {
        super(context, resource, items);

        resourceLayout = resource;
        mContext = context;
        mDialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            /**
             * Retorna layout padrão
             */
            LayoutInflater vi;
            vi = LayoutInflater.from(mContext);
            // A new row is inflated on every call with a null parent, so convertView is never
            // reused and each row gets its own views and watcher.
            v = vi.inflate(resourceLayout, null);

            final Sangria sangria = getItem(position);
            if (sangria != null) {
                TextView lblDataHora = v.findViewById(R.id.lblDataHora);
                TextView lblObservacao = v.findViewById(R.id.lblObservacao);
                TextView lblUsuario = v.findViewById(R.id.lblUsuario);

                /**
                 * ValorSangria
                 */
                final EditTextMoeda edtValorSangria = v.findViewById(R.id.edtValorSangria);

                /**
                 * ImgSangria
                 */
                ImageView imgSangria = v.findViewById(R.id.imgSangria);

                lblDataHora.setText(sangria.data_hora);
                lblObservacao.setText(sangria.observacao);
                lblUsuario.setText(sangria.nome_usuario);

                // The image is loaded only for a non-empty imagem string, with sem_imagem shown
                // while it loads; otherwise the layout's default image remains.
                if (sangria.imagem != null && sangria.imagem != null && !sangria.imagem.isEmpty()) {
                    Picasso.get()
                            .load(sangria.imagem)
                            .placeholder(R.drawable.sem_imagem)
                            .into(imgSangria);
                }

                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        try {
                            // Each change parses the whole masked text with
                            // FuncoesGlobal.realToDouble into valor_sangria_novo; if parsing
                            // throws, the exception is printed and the previous value is kept.
                            sangria.valor_sangria_novo = FuncoesGlobal.realToDouble(edtValorSangria.getText().toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        System.gc();
                    }
                };

                edtValorSangria.removeTextChangedListener(textWatcher);

                // The current amount is written before the watcher is attached, so setting the
                // initial text does not feed back into valor_sangria_novo.
                edtValorSangria.setText(FuncoesGlobal.doubleToFormatBrazil(sangria.valor_sangria_novo));

                edtValorSangria.addTextChangedListener(textWatcher);

                System.gc();
            }
        } catch (Exception e) {
            // The error is shown through FuncoesGlobal.customToastCrouton with the exception text,
            // and the method still returns whatever view exists.
            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Erro", e.toString(), 1, 4000);
            e.printStackTrace();
        }
        return v;
    }
}
