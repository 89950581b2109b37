/*
 * Renders the comandas gathered for the self-service payment dialog and lets each one be removed
 * before payment. getView fills the number, responsible name, value and product count, and always
 * hides the reprint button and the status label. When flag_finalizar is 1, it wires a remove
 * button. Removing a comanda deletes the row from the backing list, sums getValor over
 * CaixaActivity.comandasListAutoatendimento, updates the balance and empty-list labels of
 * dialogAutoatendimento, and refreshes the adapter.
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

import java.util.ArrayList;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.model.Comanda;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

/**
 Fluxo para realizar o desligamento de um registro de comanda do ArrayList de
 comandas abertas do modal das comandas. Usado no fluxo do Autoatendimento.
 */

public class ComandaListAutoAdapter extends ArrayAdapter <Comanda>
{
    private final int resourceLayout;
    private final Context mContext;
    private final int flag_finalizar;
    /**
     * Kept as a field because the remove handler edits this list directly by position rather than
     * through ArrayAdapter.remove.
     */
    private final ArrayList<Comanda> items;
    private final AlertDialog mDialog;

    public ComandaListAutoAdapter (Context context, int resource, ArrayList<Comanda> items, int flag_finalizar,
                                   AlertDialog mDialog)
    {
        super (context, resource, items);
        resourceLayout = resource;
        mContext = context;
        this.flag_finalizar = flag_finalizar;
        this.mDialog = mDialog;
        this.items = items;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        try
        {
            if (convertView == null)
            { convertView = LayoutInflater.from (mContext).inflate (resourceLayout, null); }

            final Comanda comanda = getItem (position);
            if (comanda != null)
            {
                try
                {
                    LinearLayout btnReimpQrComanda = convertView.findViewById (R.id.btnReimpQrComanda);
                    btnReimpQrComanda.setVisibility (LinearLayout.GONE);
                } catch (Exception e) { e.printStackTrace (); }

                TextView lblNumero  = convertView.findViewById (R.id.lblComandaNumero);
                TextView lblNomeResponsavel  = convertView.findViewById (R.id.lblNomeResponsavel);
                TextView lblDescStatus  = convertView.findViewById (R.id.lblDescStatus);
                TextView lblValor  = convertView.findViewById (R.id.lblValorComanda);
                TextView lblQtdProd  = convertView.findViewById (R.id.lblQtdProdComanda);
                // Status is not shown in this flow, so the label is hidden without a null check. A
                // layout lacking it throws into the outer catch.
                lblDescStatus.setVisibility (View.GONE);

                if (lblNumero != null)
                { lblNumero.setText ("#"+comanda.getNumeroComanda ()+" ("+comanda.getCodigoComanda ()+")"); }

                if (lblNomeResponsavel != null)
                { lblNomeResponsavel.setText (comanda.getNomeResponsavel ()); }

                if (flag_finalizar == 1) // Fluxo para comandas abertas.
                {
                    try
                    {
                        LinearLayout btnRemoverComanda = convertView.findViewById (R.id.btnRemoverComanda);
                        btnRemoverComanda.setOnClickListener (v -> {
                            try
                            {
                                CaixaActivity contextClass = (CaixaActivity) mContext;
                                // Removes by the position captured at bind time. The
                                // notifyDataSetChanged below rebinds the visible rows, so their
                                // buttons get positions that match the shortened list.
                                items.remove (position);

                                // Totals the comandas still listed: for example, remaining values
                                // of 10.00 and 15.50 give 25.50, and an empty list gives 0.
                                double totalPago = 0;
                                for (Comanda comandaAux : contextClass.comandasListAutoatendimento)
                                { totalPago += comandaAux.getValor (); }

                                TextView lblSaldoPagarCartao = null;
                                // The balance label is looked up only while the dialog is showing.
                                // Otherwise it stays null and the update below skips it.
                                if (contextClass.dialogAutoatendimento != null &&
                                        contextClass.dialogAutoatendimento.isShowing ())
                                { lblSaldoPagarCartao = contextClass.dialogAutoatendimento.findViewById (R.id.lblSaldoPagarCartao); }

                                TextView lblComandasVazia = contextClass.dialogAutoatendimento != null ?
                                        contextClass.dialogAutoatendimento.findViewById (R.id.lblComandasVazia) : null;
                                // The empty-list message is hidden while comandas remain and shown
                                // once the list is empty.
                                if (lblComandasVazia != null)
                                { lblComandasVazia.setVisibility (contextClass.comandasListAutoatendimento.isEmpty () ? View.VISIBLE : View.GONE); }

                                // These final copies exist because the anonymous Runnable can only
                                // capture effectively final variables, and lblSaldoPagarCartao is
                                // reassigned above.
                                TextView finalLblSaldoPagarCartao = lblSaldoPagarCartao;
                                double finalTotalPago = totalPago;
                                ((CaixaActivity) mContext).runOnUiThread (new Runnable ()
                                {
                                    @Override
                                    public void run ()
                                    {
                                        // Click handlers already run on the UI thread, so
                                        // runOnUiThread executes this Runnable at once.
                                        if (finalLblSaldoPagarCartao != null)
                                        { finalLblSaldoPagarCartao.setText (FuncoesGlobal.doubleToReal (finalTotalPago)); }
                                        // Refreshing after the removal lets the ListView drop the
                                        // row and rebind the rest.
                                        ComandaListAutoAdapter.this.notifyDataSetChanged ();
                                    }
                                });
                            } catch (Exception e) { e.printStackTrace (); }
                            System.gc ();
                        });
                        btnRemoverComanda.setVisibility (LinearLayout.VISIBLE);
                    } catch (Exception e) { e.printStackTrace (); }
                }

                if (lblValor != null)
                { lblValor.setText (FuncoesGlobal.doubleToReal (comanda.getValor ())); }

                if (lblQtdProd != null)
                { lblQtdProd.setText (comanda.getQtdProdutos ()+""); }
                System.gc ();
            }
            return convertView;
        } catch (Exception e)
        {
            // Shows an error toast for any exception not caught by the inner blocks, then returns
            // convertView, which is null if inflation itself threw.
            FuncoesGlobal.customToastCrouton (Constantes.getCtxAtual (), R.id.areaCustomToastCrouton,
                    "Erro", e.toString (), 1, 4000);
            e.printStackTrace (); }
        return convertView;
    }
}
