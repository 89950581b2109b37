/*
 * Renders Mesa tables for an ArrayAdapter-backed list, one card per table, reusing convertView
 * when one is offered. The card's colour, and which of the print and close buttons appear, follow
 * the table's status code. A table with comandas overrides that with a dark card, no buttons and
 * white labels. Both buttons call RelatorioActivity.gerarResumoVenda for the table's sale. The
 * close button first asks for confirmation and stores mDialog in Constantes.dialogCancelarMesa,
 * while the print button sets that field to null.
 */
package raj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import raj.controller.Constantes;
import raj.model.Mesa;
import raj.view.RelatorioActivity;

import rajtecnologia.pdv.R;

public class MesaListAdapter extends ArrayAdapter<Mesa> {

	private final Context mContext;
	private final int resourceLayout;
	private final int flag_finalizar;
	private final AlertDialog mDialog;
    /**
     * Passed unchanged to each gerarResumoVenda call.
     */
    private final String mClienteConexao;

    public MesaListAdapter(Context context, int layoutResourceId, List<Mesa> objects, int flag, AlertDialog dialog, String clienteConexao) {
        super(context, layoutResourceId, objects);
        this.resourceLayout = layoutResourceId;
        this.mContext = context;
        this.flag_finalizar = flag;
        this.mDialog = dialog;
        this.mClienteConexao = clienteConexao;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view still carries the previous row's state. That is why each branch below sets
        // visibility, colour and listeners explicitly.
        View view = convertView;
        
        if (view == null) {
        	view = LayoutInflater.from(mContext).inflate(resourceLayout, null);
        }
 
        Mesa aux = getItem(position);
        
        if (aux != null) {
            TextView lblCodigoMesa = (TextView) view.findViewById(R.id.lblCodigoMesa);


            if (Constantes.flagExibirCodMesa == 1)
                lblCodigoMesa.setVisibility(View.VISIBLE);
            else
                lblCodigoMesa.setVisibility(View.GONE);

            TextView lblDescMesa = (TextView) view.findViewById(R.id.lblDescMesa);
            final TextView lblStatusMesa = (TextView) view.findViewById(R.id.lblStatusMesa);
            final TextView lblPedidoMesa = (TextView) view.findViewById(R.id.lblPedidoMesa);
            LinearLayout btnPrintPedido = (LinearLayout) view.findViewById(R.id.btnPrintPedido);
            LinearLayout btnCancelarMesa = (LinearLayout) view.findViewById(R.id.btnCancelarMesa);
            LinearLayout cardProduto = (LinearLayout) view.findViewById(R.id.cardProduto);

            // Status "1" shows only the print button on a pink card and "2" shows only the close
            // button on a yellow card. Any other value hides both on a green card. getStatusMesa()
            // must not return null.
            if (aux.getStatusMesa().equals("1")) {
                btnCancelarMesa.setVisibility(View.GONE);
                btnPrintPedido.setVisibility(View.VISIBLE);
                cardProduto.setBackgroundColor(Color.parseColor("#FF4081"));
            }
            else if (aux.getStatusMesa().equals("2")) {
                btnCancelarMesa.setVisibility(View.VISIBLE);
                btnPrintPedido.setVisibility(View.GONE);
                cardProduto.setBackgroundColor(Color.parseColor("#f0ea7a"));
            }
            else {
                btnCancelarMesa.setVisibility(View.GONE);
                btnPrintPedido.setVisibility(View.GONE);
                cardProduto.setBackgroundColor(Color.parseColor("#72c761"));
            }
            
            // Concatenating with "" turns the value into a String, so setText shows it as text and
            // never treats it as a resource id.
            if (lblCodigoMesa != null)
            	lblCodigoMesa.setText(""+aux.getCodigoMesa());

            if (lblPedidoMesa != null)
                lblPedidoMesa.setText("#"+aux.getCodigoVenda());

            if (lblDescMesa != null) {
            	lblDescMesa.setText(aux.getDescricaoMesa());
            }

            if (lblStatusMesa != null) {
            	// mostrar o status da mesa
                if (aux.getStatusDescricao() != null) {
                	lblStatusMesa.setVisibility(View.VISIBLE);
                    lblStatusMesa.setText(aux.getStatusDescricao());
                }
                else
                	lblStatusMesa.setVisibility(View.GONE);
            }

            if (btnPrintPedido != null) {
                // Listeners are reassigned on every call so a recycled view acts on the current
                // aux. This path clears dialogCancelarMesa and passes 0 as the last argument. The
                // close path stores mDialog there and passes 1.
                btnPrintPedido.setOnClickListener((v) -> {
                    try {

                        Constantes.dialogCancelarMesa = null;
                        RelatorioActivity.gerarResumoVenda(aux.getCodigoVenda(), mClienteConexao, 1, true, 0, 0, 0);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    System.gc();
                });
            }

            if (btnCancelarMesa != null) {
                btnCancelarMesa.setOnClickListener((v) -> {

                    ((Activity) mContext).runOnUiThread(() -> {

                        // setCancelable(false) means the dialog can be left only through OK or
                        // Cancel. Cancel does nothing beyond closing it.
                        new AlertDialog.Builder(mContext).setCancelable(false)
                            .setTitle("Confirmar")
                            .setMessage("Deseja fechar a mesa?")
                            .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                                try {
                                    Constantes.dialogCancelarMesa = mDialog;
                                    RelatorioActivity.gerarResumoVenda(aux.getCodigoVenda(), mClienteConexao, 1, true, 0, 0, 1);
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                System.gc();
                            })
                            .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {

                            })
                            .create()
                            .show();
                    });
                });
            }

            LinearLayout areaDescricaoMesaComandas = (LinearLayout) view.findViewById(R.id.areaDescricaoMesaComandas);
            // The comandas styling overrides the status styling set above, so this block must stay
            // after it. lblPedidoMesa is made INVISIBLE, keeping its space in the layout.
            if (aux.getQtdComandasMesa() > 0) {
                areaDescricaoMesaComandas.setVisibility(View.VISIBLE);

                btnCancelarMesa.setVisibility(View.GONE);
                btnPrintPedido.setVisibility(View.GONE);

                cardProduto.setBackgroundColor(Color.parseColor("#242424"));
                lblPedidoMesa.setVisibility(View.INVISIBLE);

                // Before the first switch to white, each label's original ColorStateList is saved
                // in its view tag. The null check stops a later bind from overwriting the saved
                // colours with white.
                if (lblCodigoMesa.getTag() == null)
                    lblCodigoMesa.setTag(lblCodigoMesa.getTextColors());
                if (lblDescMesa.getTag() == null)
                    lblDescMesa.setTag(lblDescMesa.getTextColors());
                lblCodigoMesa.setTextColor(Color.parseColor("#ffffff"));
                lblDescMesa.setTextColor(Color.parseColor("#ffffff"));
            }
            else {
                areaDescricaoMesaComandas.setVisibility(View.GONE);
                lblPedidoMesa.setVisibility(View.VISIBLE);
                // When a recycled view is bound to a table without comandas, the saved colours are
                // restored. Views that never turned white have no tag and keep their colours.
                if (lblCodigoMesa.getTag() instanceof ColorStateList)
                    lblCodigoMesa.setTextColor((ColorStateList) lblCodigoMesa.getTag());
                if (lblDescMesa.getTag() instanceof ColorStateList)
                    lblDescMesa.setTextColor((ColorStateList) lblDescMesa.getTag());
            }

            System.gc();
        }

        return view;
    }
}
