/*
 * Builds a row for each entry in a customer's campaign wallet (ClienteCarteiraCampanhaModel). The
 * tipo picks the areas: 1 shows the cashback area, and 2 or 3 show the points and redemption
 * areas. Amounts use the Brazilian currency formatter, and the redemption value is worked out from
 * the points and the value per point. Each check sets both VISIBLE and GONE because rows are
 * recycled.
 */
package raj.adapter;

import android.app.AlertDialog;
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
import raj.model.ClienteCarteiraCampanhaModel;

import rajtecnologia.pdv.R;

public class ClienteCarteiraCampanhaListAdapter extends ArrayAdapter<ClienteCarteiraCampanhaModel> {

    private final int resourceLayout;
    private final Context mContext;
    private final List<ClienteCarteiraCampanhaModel> items;
    private final AlertDialog dialogOriginal;

    public ClienteCarteiraCampanhaListAdapter(Context context, int resource, List<ClienteCarteiraCampanhaModel> objects, AlertDialog alertDialogOriginal) {
        super(context, resource, objects);
        this.resourceLayout = resource;
        this.mContext = context;
        this.items = objects;
        this.dialogOriginal = alertDialogOriginal;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(mContext).inflate(resourceLayout, null);

        final ClienteCarteiraCampanhaModel itemCliente = getItem(position);

        if (itemCliente != null) {
            final LinearLayout areaCashback = (LinearLayout) row.findViewById(R.id.areaCashback);
            final LinearLayout areaPontos = (LinearLayout) row.findViewById(R.id.areaPontos);
            final LinearLayout areaPontosResgate = (LinearLayout) row.findViewById(R.id.areaPontosResgate);

            if (itemCliente.tipo == 1) {
                areaCashback.setVisibility(View.VISIBLE);
            } else {
                areaCashback.setVisibility(View.GONE);
            }

            if (itemCliente.tipo == 3 || itemCliente.tipo == 2) {
                areaPontos.setVisibility(View.VISIBLE);
                areaPontosResgate.setVisibility(View.VISIBLE);
            } else {
                areaPontos.setVisibility(View.GONE);
                areaPontosResgate.setVisibility(View.GONE);
            }

            final TextView lblNomeItem = (TextView) row.findViewById(R.id.lblNomeItem);
            final TextView tvValorCashbackPonto = (TextView) row.findViewById(R.id.tvValorCashbackPonto);
            final TextView tvValidoAte = (TextView) row.findViewById(R.id.tvValidoAte);
            final TextView tvValorPontos = (TextView) row.findViewById(R.id.tvValorPontos);
            final TextView tvPontosResgate = (TextView) row.findViewById(R.id.tvPontosResgate);

            NumberFormat nf = NumberFormat.getCurrencyInstance(FuncoesGlobal.localeBrasil);

            // valor_pago is written on every bind, even when the cashback area is hidden for
            // points entries.
            tvValorCashbackPonto.setText(nf.format(itemCliente.valor_pago));
            tvValidoAte.setText(itemCliente.data_valido);
            lblNomeItem.setText(itemCliente.descricao);
            // Points go through the currency formatter for two decimals and a decimal comma, with
            // "R$" removed.
            tvValorPontos.setText(nf.format(itemCliente.pontos).replace("R$", ""));
            // Redemption value is pontos times valor_por_ponto, shown as currency; for example,
            // 150 points at 0.10 each gives 15.0, formatted with the currency symbol.
            tvPontosResgate.setText(nf.format((itemCliente.pontos * itemCliente.valor_por_ponto)));

            System.gc();
        }
        return row;
    }
}
