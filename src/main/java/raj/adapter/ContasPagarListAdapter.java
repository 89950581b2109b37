/*
 * Shows accounts payable in a list, with one row per ContasPagar built from a layout given by the
 * caller. getView fills the account number and the remaining balance. It shows the description
 * area and the due date only when they have text. It marks each row with a yellow "PENDENTE"
 * status whatever the record holds.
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
import raj.model.ContasPagar;

import rajtecnologia.pdv.R;

public class ContasPagarListAdapter extends ArrayAdapter<ContasPagar>
{
    private final int resourceLayout;
    private final Context mContext;

    public ContasPagarListAdapter (Context context, int resource, List<ContasPagar> items)
    {
        super (context, resource, items);
        resourceLayout = resource;
        mContext = context;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        // Recycled rows arrive as convertView, so each optional view's visibility is set in both
        // branches below.
        if (convertView == null)
        { convertView = LayoutInflater.from (mContext).inflate (resourceLayout, null); }

        ContasPagar contasPagar = getItem (position);
        if (contasPagar != null)
        {
            TextView lblValor  = convertView.findViewById (R.id.lblValorPag);
            TextView lblNumContasPagar = convertView.findViewById (R.id.lblCodVenda);
            TextView lblStatus = convertView.findViewById (R.id.lblStatusPag);
            LinearLayout layoutStatusPag = convertView.findViewById (R.id.layoutStatusPag);

            LinearLayout areaInfoExtra = convertView.findViewById (R.id.areaInfoExtra);
            TextView lblInfoExtra = convertView.findViewById (R.id.lblInfoExtra);
            TextView lblExtra = convertView.findViewById (R.id.lblExtra);

            // The description and due date are shown here when present. When they are empty,
            // they are hidden.
            if (areaInfoExtra != null && contasPagar.descricao != null && !contasPagar.descricao.isEmpty ())
            {
                areaInfoExtra.setVisibility (View.VISIBLE);
                lblInfoExtra.setText (contasPagar.descricao);
            }
            else if (areaInfoExtra != null)
            { areaInfoExtra.setVisibility (View.GONE); }

            if (lblExtra != null && contasPagar.vencimento != null && !contasPagar.vencimento.isEmpty ())
            {
                lblExtra.setVisibility (View.VISIBLE);
                lblExtra.setText (contasPagar.vencimento);
            }
            else if (lblExtra != null)
            { lblExtra.setVisibility (View.GONE); }

            // The currency symbol is removed and "R$ " is put back in front, so the label always
            // starts with "R$ " followed by the formatted saldo_contas.
            if (lblValor != null)
            { lblValor.setText ("R$ "+ NumberFormat.getCurrencyInstance (FuncoesGlobal.localeBrasil).format (contasPagar.saldo_contas).replace ("R$","")); }

            // For example, codigo_contas 88 displays as "N: 88".
            if (lblNumContasPagar != null)
            { lblNumContasPagar.setText ("N: "+contasPagar.codigo_contas); }

            // Unlike the labels above, layoutStatusPag and lblStatus are used without null checks,
            // so the row layout must contain both.
            layoutStatusPag.setBackgroundResource (R.color.yellow_pdv);
            lblStatus.setText ("PENDENTE");
            System.gc ();
        }
        return convertView;
    }
}
