/*
 * Fills each row of a client list from a layout passed in by the caller. getView reuses or
 * inflates the row and writes the code, name, CPF and phone. It then shows a cashback and points
 * panel only for clients flagged with mostrarAreaCashbackPontos. When showEditBtn is true, the row
 * also gets an edit button that opens CaixaActivity.modalAtualizarCliente and a bonus lookup
 * button that is shown only when Constantes.forma_pag_crmBonus is 1. Both calls cast the context,
 * so it has to be a CaixaActivity.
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

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.model.Cliente;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class ClienteListAdapter extends ArrayAdapter <Cliente>
{
    private final int resourceLayout;
    private final Context mContext;
    private final AlertDialog mDialog;
    /**
     * Fixed per adapter, so every row of one list either has the edit button wired and visible or
     * has it hidden.
     */
    private final boolean showEditBtn;

    public ClienteListAdapter (Context context, int resource, List <Cliente> items, AlertDialog mDialog, boolean showEditBtn)
    {
        super (context, resource, items);
        resourceLayout = resource;
        mContext = context;
        this.mDialog = mDialog;
        this.showEditBtn = showEditBtn;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        // Recycled rows come back through convertView, so every label and visibility below is set
        // again for the new item rather than assumed from inflation.
        if (convertView == null)
        { convertView = LayoutInflater.from (mContext).inflate (resourceLayout, null); }

        final Cliente cliente = getItem (position);

        if (cliente != null)
        {
            TextView lblCodigo =  convertView.findViewById (R.id.lblCodCliente);
            TextView lblNome = convertView.findViewById (R.id.lblNome);
            TextView lblCpf = convertView.findViewById (R.id.lblCpf);
            TextView lblTelefone = convertView.findViewById (R.id.lblTelefone);

            // For example, a codigo_cliente of 57 shows as "#57".
            lblCodigo.setText ("#"+cliente.codigo_cliente);
            lblNome.setText (cliente.nome);
            lblCpf.setText (cliente.CPF);
            lblTelefone.setText (cliente.telefone);

            // The whole panel sits in a try, so a layout without areaInfoCashback or its labels
            // only logs the exception and keeps the labels already filled above.
            try
            {
                LinearLayout areaInfoCashback = convertView.findViewById (R.id.areaInfoCashback);
                if (cliente.mostrarAreaCashbackPontos)
                {
                    areaInfoCashback.setVisibility (View.VISIBLE);

                    TextView valorSaldoCashbackCliente, valorSaldoPontosCliente, valorTotalCashbackNaoAcumCliente, valorPontosNaoAcumCliente;
                    valorSaldoCashbackCliente = convertView.findViewById (R.id.valorSaldoCashbackCliente);
                    valorSaldoPontosCliente = convertView.findViewById (R.id.valorSaldoPontosCliente);
                    valorTotalCashbackNaoAcumCliente = convertView.findViewById (R.id.valorTotalCashbackNaoAcumCliente);
                    valorPontosNaoAcumCliente = convertView.findViewById (R.id.valorPontosNaoAcumCliente);

                    NumberFormat CurrencyFormat = NumberFormat.getCurrencyInstance (FuncoesGlobal.localeBrasil);

                    valorSaldoCashbackCliente.setText (CurrencyFormat.format (cliente.saldo_cashback));
                    // Points reuse the currency format for its separators and decimals, and the
                    // "R$" symbol is then removed so the figure reads as a plain quantity.
                    valorSaldoPontosCliente.setText (CurrencyFormat.format (cliente.saldo_cashback_pontos).replace ("R$", ""));

                    // Any count above zero reads "SIM", and zero or a negative count reads "NÃO".
                    // The points flag below follows the same rule.
                    if (cliente.qtd_cashback_nao_acumulativo > 0)
                    { valorTotalCashbackNaoAcumCliente.setText ("SIM"); }
                    else
                    { valorTotalCashbackNaoAcumCliente.setText ("NÃO"); }

                    if (cliente.qtd_pontos_nao_acumulativo > 0)
                    { valorPontosNaoAcumCliente.setText ("SIM"); }
                    else
                    { valorPontosNaoAcumCliente.setText ("NÃO"); }
                }
                else
                { areaInfoCashback.setVisibility (View.GONE); }
            } catch (Exception e) { e.printStackTrace (); }
            System.gc ();
        }

        try
        {
            LinearLayout areaBotoes = convertView.findViewById (R.id.areaBotoes);
            // An empty listener makes the button area clickable, so taps on it are consumed there
            // instead of passing to the list row.
            areaBotoes.setOnClickListener (v -> {});
        } catch (Exception e) { e.printStackTrace (); }

        LinearLayout btnEditar  = convertView.findViewById (R.id.btnEditar);
        if (showEditBtn)
        {
            btnEditar.setVisibility (View.VISIBLE);
            btnEditar.setOnClickListener (arg0 ->
            {
                // The client is fetched again from the adapter at click time rather than taken
                // from the value captured during binding.
                Cliente cliente2 = getItem (position);
                ((CaixaActivity) mContext).modalAtualizarCliente (cliente2);
            });

            LinearLayout btnConsultarBonus = convertView.findViewById (R.id.btnConsultarBonus);
            if (Constantes.forma_pag_crmBonus == 1)
            { btnConsultarBonus.setVisibility (View.VISIBLE); }
            else
            { btnConsultarBonus.setVisibility (View.GONE); }

            // Uses the client captured during binding. A null item, or a context that is not a
            // CaixaActivity, throws inside the try and is only logged.
            btnConsultarBonus.setOnClickListener (v ->
            {
                try
                { ((CaixaActivity) mContext).consultaCRMBonus (cliente.telefone, cliente.codigo_cliente); }
                catch (Exception e) { e.printStackTrace (); }
                System.gc ();
            });
        }
        else
        { btnEditar.setVisibility (View.GONE); }

        return convertView;
    }
}
