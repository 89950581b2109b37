/*
 * Lists CRM bonus campaigns inside a payment dialog and lets the user pick one to close the sale.
 * The constructor fixes the customer, bonus ids, redeemed balance, net total and accumulate flag
 * for the whole list; getView fills each row from its CRMBonus and wires the row's button.
 * Clicking a row's button hands those fixed values plus that row's campaign code to
 * CaixaActivity.finalizarVendaCRM and then dismisses the dialog.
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

import java.util.List;

import raj.model.CRMBonus;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class CampanhaListAdapter extends ArrayAdapter<CRMBonus>{

    private final Context mContext;
    private final int resourceLayout;
    private final float saldoResgatado;
    private final float totalLiquido;
    private final String idsBonus;
    private final String customerId;
    private final boolean acumulaBonus;
    /**
     * Dismissed after a campaign is chosen; every row shares this one dialog.
     */
    private final AlertDialog dialogAlertPagamento;

    public CampanhaListAdapter(Context context, int resourceLayout, List<CRMBonus> list, float saldoResgatado, String customerId,  String idsBonus, float totalLiquido, boolean acumulaBonus, AlertDialog dialogAlertPagamento)
    {
        super(context, resourceLayout, list);
        this.resourceLayout = resourceLayout;
        this.mContext = context;
        this.saldoResgatado = saldoResgatado;
        this.totalLiquido = totalLiquido;
        this.idsBonus = idsBonus;
        this.customerId = customerId;
        this.acumulaBonus = acumulaBonus;
        this.dialogAlertPagamento = dialogAlertPagamento;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {

            // Inflated with the layout id given to the constructor; recycled views skip this and
            // are rebound.
            view = LayoutInflater.from(mContext).inflate(resourceLayout, null);

        }
        // Recuperamos a campanha de acordo com a posição da lista
        final CRMBonus item = getItem(position);

        if (item != null) {
            TextView idFunc = (TextView) view.findViewById(R.id.lblIdCampanha);
            TextView nome = (TextView) view.findViewById(R.id.lblNomeCampanha);
            TextView desc = (TextView) view.findViewById(R.id.lblDescCampanha);
            TextView valor = (TextView) view.findViewById(R.id.lblValorCampanha);
            TextView dataInicial = (TextView) view.findViewById(R.id.dataInicio);
            TextView dataFinal = (TextView) view.findViewById(R.id.dataFim);

            idFunc.setText("ID:"+item.codigo_campanha);
            nome.setText(item.nome);
            desc.setText(item.descricao);
            valor.setText(item.valor);
            dataInicial.setText(item.dataInicial);
            dataFinal.setText(item.dataFinal);
            System.gc();
        }

        LinearLayout btnAssociarCampanha = (LinearLayout) view.findViewById(R.id.btnAssociarCampanha);
        // The listener is set again on every bind, so a recycled row always acts on its current
        // item rather than the one it first showed.
        btnAssociarCampanha.setOnClickListener(v -> {
            try {
                ((CaixaActivity)mContext).finalizarVendaCRM(customerId, idsBonus, saldoResgatado, item.codigo_campanha, totalLiquido, acumulaBonus);
                dialogAlertPagamento.dismiss();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            System.gc();
        });

        return view;
    }
}
