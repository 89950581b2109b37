/*
 * ArrayAdapter that draws each queued PedidoFila as a row in the layout given to the constructor.
 * getView reuses the recycled row or inflates a new one. It then fills the sale code, the phone,
 * the customer name (or the queue number when there is no name) and a coloured status label. Each
 * TextView is null-checked, so a layout that lacks one of them still renders the others.
 */
package raj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import raj.model.PedidoFila;

import rajtecnologia.pdv.R;

public class PedidosFilaListAdapter extends ArrayAdapter<PedidoFila> {

    private final Context mContext;
    private final int resourceLayout;

    public PedidosFilaListAdapter(Context context, int resource, List<PedidoFila> items) {
        super(context, resource, items);
        resourceLayout = resource;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Inflated with a null parent, so the row is not attached and any layout params declared
        // on its root are not applied.
        if (view == null) { // LINHA NAO FOI ESVAZIADA AINDA
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View row = inflater.inflate(resourceLayout, null);
            view = row;
        }

        // For a null item the row is returned untouched, so a recycled row keeps its earlier
        // content.
        PedidoFila item = getItem(position);

        if (item != null) {

            TextView lblCodVenda, lblStatusPag, lblNomeOuNumeroPedidoFila, lblExtra;
            LinearLayout layoutStatusPag;

            lblCodVenda = (TextView) view.findViewById(R.id.lblCodVenda);
            lblNomeOuNumeroPedidoFila = (TextView) view.findViewById(R.id.lblNomeOuNumeroPedidoFila);
            lblExtra = (TextView) view.findViewById(R.id.lblExtra);
            lblStatusPag = (TextView) view.findViewById(R.id.lblStatusPag);
            layoutStatusPag = (LinearLayout) view.findViewById(R.id.layoutStatusPag);

            if (lblCodVenda != null) {
                lblCodVenda.setText("Venda: " + item.codigo_venda);
            }

            if (lblExtra != null) {
                // A null or empty phone clears the label, so a recycled row does not show the
                // previous customer's number.
                if(item.telefone_cliente != null && !item.telefone_cliente.isEmpty()) {
                    lblExtra.setText("Tel: "+item.telefone_cliente);
                }else{
                    lblExtra.setText("");
                }
            }

            if (lblNomeOuNumeroPedidoFila != null) {
                // With no name the queue number is shown instead; for example, a null nome_cliente
                // and numero_fila_pedido 12 display "12".
                if(item.nome_cliente != null && !item.nome_cliente.isEmpty()) {
                    lblNomeOuNumeroPedidoFila.setText(item.nome_cliente);
                }else{
                    lblNomeOuNumeroPedidoFila.setText(Integer.toString(item.numero_fila_pedido));
                }
            }



            if (lblStatusPag != null) {
                // Status codes 0–3 each set both the background colour and the text; any other
                // value leaves the label and background as they were on the reused row.
                if (item.status_pedido == 0) { // EM PREPARAÇÃO
                    layoutStatusPag.setBackgroundResource(R.color.yellow_pdv);
                    lblStatusPag.setText("EM PREPARAÇÃO");
                } else if (item.status_pedido == 1) { // PEDIDO PRONTO
                    layoutStatusPag.setBackgroundResource(R.color.green);
                    lblStatusPag.setText("PRONTO");
                } else if (item.status_pedido == 2) { // PEDIDO RETIRADO/FINALIZADO
                    layoutStatusPag.setBackgroundResource(R.color.blue);
                    lblStatusPag.setText("RETIRADO/FINALIZADO");
                } else if (item.status_pedido == 3) { // PEDIDO CANCELADO
                    layoutStatusPag.setBackgroundResource(R.color.red);
                    lblStatusPag.setText("CANCELADO");
                }
            }

        System.gc();
    }

        return view;
}


}
