/*
 * Renders FormaPagamento payment entries in a list, one recycled row per item, showing the amount
 * received, the sale number, optional extra info and a colored payment status.
 */
package raj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

import raj.controller.FuncoesGlobal;
import raj.model.FormaPagamento;

import rajtecnologia.pdv.R;

public class FormaPagListAdapter extends ArrayAdapter<FormaPagamento> {

    private final int resourceLayout;
    private final Context mContext;

    public FormaPagListAdapter(Context context, int resource, List<FormaPagamento> items) {
        super(context, resource, items);
        this.resourceLayout = resource;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Reuses the row the list hands back. A new row is inflated without a parent, so the
        // parent's layout params are not applied to its root.
        if (v == null)
            v = LayoutInflater.from(mContext).inflate(resourceLayout, null);

        final FormaPagamento item = getItem(position);

        if (item != null) {
            TextView lblValorPag = v.findViewById(R.id.lblValorPag);
            TextView lblCodVenda = v.findViewById(R.id.lblCodVenda);
            TextView lblStatusPag = v.findViewById(R.id.lblStatusPag);

            LinearLayout layoutStatusPag = v.findViewById(R.id.layoutStatusPag);
            LinearLayout layoutInfoExtra = v.findViewById(R.id.areaInfoExtra);
            TextView lblInfoExtra = v.findViewById(R.id.lblInfoExtra);

            // Extra info appears only when it is non-null and non-empty; otherwise its area is
            // hidden, so a recycled row does not show an older item's text.
            if (layoutInfoExtra != null && item.getInfo_extra() != null && !item.getInfo_extra().isEmpty()) {
                layoutInfoExtra.setVisibility(View.VISIBLE);
                lblInfoExtra.setText(item.getInfo_extra());
            } else if (layoutInfoExtra != null) {
                layoutInfoExtra.setVisibility(View.GONE);
            }

            if (lblValorPag != null) {
                double vlPago = Double.valueOf(item.getValor_recebido());
                // Formats with the FuncoesGlobal.localeBrasil currency format, strips that
                // format's "R$" and adds a fixed "R$ " prefix. The value passes through double
                // first.
                lblValorPag.setText("R$ " + NumberFormat.getCurrencyInstance(FuncoesGlobal.localeBrasil).format(vlPago).replace("R$", ""));
            }

            if (lblCodVenda != null)
                lblCodVenda.setText("Venda: " + item.getCodigo_venda());

            // A non-empty num_venda_aux replaces the codigo_venda set just above, so it takes
            // precedence as the displayed sale number.
            if (lblCodVenda != null && !item.getNum_venda_aux().isEmpty()) {
                lblCodVenda.setText("Venda: " + item.getNum_venda_aux());
            }

            if (lblStatusPag != null) {
                // Status codes are strings: 0 is pending in yellow, 1 paid in green, 2 canceled in
                // red and 3 refunded in blue. Any other value sets neither text nor color, so the
                // row keeps the ones it had before.
                if (item.getStatus_pagamento().equals("0")) {
                    layoutStatusPag.setBackgroundResource(R.color.yellow_pdv);
                    lblStatusPag.setText("PENDENTE");
                } else if (item.getStatus_pagamento().equals("1")) {
                    layoutStatusPag.setBackgroundResource(R.color.green);
                    lblStatusPag.setText("PAGO");
                } else if (item.getStatus_pagamento().equals("2")) {
                    layoutStatusPag.setBackgroundResource(R.color.red);
                    lblStatusPag.setText("CANCELADO");
                } else if (item.getStatus_pagamento().equals("3")) {
                    layoutStatusPag.setBackgroundResource(R.color.blue);
                    lblStatusPag.setText("ESTORNADO");
                }
            }

            System.gc();
        }

        return v;
    }
}
