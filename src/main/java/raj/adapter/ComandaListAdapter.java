/*
 * Renders comandas in a list, either open ones or the finished history, as chosen by
 * flagIsHistoricoComandas. getView fills the number, responsible name, status, value and product
 * count, and wires two row actions. The reprint button reprints the sale of a finished comanda
 * through CaixaActivity.imprimirVendaPDV. For open comandas it instead prints a QR code linking to
 * the comanda's web page. The remove button, offered when flag_finalizar is 1 and the comanda has
 * no sale yet, calls CaixaActivity.modalCancelarComanda with the list dialog. If building a row
 * throws an exception the inner blocks do not catch, an error toast is shown.
 */
package raj.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.model.Comanda;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class ComandaListAdapter extends ArrayAdapter <Comanda>
{
    private final int resourceLayout;
    private final Context mContext;
    /**
     * True selects the reprint-sale branch of the reprint button, and false selects the QR print
     * branch.
     */
    private final boolean flagIsHistoricoComandas;
    /**
     * Only the value 1 wires and shows the remove button; any other value leaves that button as
     * the layout has it.
     */
    private final int flag_finalizar;
    /**
     * Passed to modalCancelarComanda so the cancel flow gets the dialog holding this list.
     */
    private final AlertDialog mDialog;

    public ComandaListAdapter (Context context, int resource, List<Comanda> items, int flag_finalizar,
                               AlertDialog mDialog, boolean flagIsHistoricoComandas)
    {
        super (context, resource, items);
        this.resourceLayout = resource;
        mContext = context;
        this.flag_finalizar = flag_finalizar;
        this.mDialog = mDialog;
        this.flagIsHistoricoComandas = flagIsHistoricoComandas;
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
                    btnReimpQrComanda.setOnClickListener (new View.OnClickListener ()
                    {
                        @Override
                        public void onClick (View v)
                        {
                            if (flagIsHistoricoComandas) //Fluxo para comandas finalizadas, histórico
                            {
                                // The sale code of the payment record is turned into text for
                                // imprimirVendaPDV. Any failure there, including a context that is
                                // not a CaixaActivity, is only logged.
                                try
                                {
                                    ((CaixaActivity) mContext).imprimirVendaPDV  (Integer.toString (
                                            comanda.getCodigoVendaPagamento ()), null);
                                } catch (Exception e) { e.printStackTrace (); }
                            }
                            else //Fluxo para comandas abertas
                            {
                                // The link is built and printed on a new thread, so the printing
                                // call does not run on the UI thread that handles the click.
                                new Thread (() -> {
                                    // Builds a QR caption such as "Comanda: <responsible> | #12 |
                                    // cod 345", with the numero after "#" and the codigo after
                                    // "cod".
                                    String nomeCli = "Comanda: " + comanda.getNomeResponsavel () +
                                            " | #" + comanda.getNumeroComanda () + " | cod " +
                                            Integer.toString (comanda.getCodigoComanda ());

                                    // The query identifies the connection client, the store and
                                    // the comanda, using the comanda's codigo rather than its
                                    // numero.
                                    String linkAcessoComanda = Constantes.getURLWebService () +
                                            "/comandas/verifica_comanda.php?cliente=" + Constantes.clienteConexao +
                                            "&codigo_loja=" + Constantes.codigo_loja +
                                            "&comanda=" + comanda.getCodigoComanda ();
                                    // Strips the web service script path so the link is rooted at
                                    // the server base. For example,
                                    // "<base>/webservices/ws_pdv_raj.php/comandas/verifica_comanda.php?..."
                                    // becomes "<base>/comandas/verifica_comanda.php?...". If the
                                    // service URL lacks that path, the link stays as built.
                                    linkAcessoComanda = linkAcessoComanda.replace ("/webservices/ws_pdv_raj.php", "");
                                    try
                                    {
                                        // This static flag is set to true before each QR print,
                                        // and nothing in this adapter sets it back.
                                        Constantes.flagComandaTextoMaior = true;
                                        FuncoesGlobal.impressaoQrCodeSimples (linkAcessoComanda, nomeCli);
                                    } catch (Exception e) { e.printStackTrace (); }
                                }).start ();

                            }
                        }
                    });

                    try
                    {
                        // Payment status "0" or "1" hides the reprint button, and any other value
                        // shows it. A null status throws, is caught, and leaves whatever
                        // visibility the recycled view already had.
                        if ((comanda.getStatusPagamento ().equals ("0") ||
                                comanda.getStatusPagamento ().equals ("1")))
                        { btnReimpQrComanda.setVisibility (LinearLayout.GONE); }
                        else
                        { btnReimpQrComanda.setVisibility (LinearLayout.VISIBLE); }
                    } catch (Exception e) { e.printStackTrace (); }
                } catch (Exception e) { e.printStackTrace (); }

                TextView lblNumero  = convertView.findViewById (R.id.lblComandaNumero);
                TextView lblNomeResponsavel  = convertView.findViewById (R.id.lblNomeResponsavel);
                TextView lblDescStatus  = convertView.findViewById (R.id.lblDescStatus);
                TextView lblValor  = convertView.findViewById (R.id.lblValorComanda);
                TextView lblQtdProd  = convertView.findViewById (R.id.lblQtdProdComanda);

                // Each label is null-checked, so a layout that omits one of these views still
                // renders the others. For example, numero 12 with codigo 345 gives "#12 (345)".
                if (lblNumero != null)
                { lblNumero.setText ("#"+comanda.getNumeroComanda ()+" ("+comanda.getCodigoComanda ()+")"); }

                if (lblNomeResponsavel != null)
                { lblNomeResponsavel.setText (comanda.getNomeResponsavel ()); }

                if (lblDescStatus != null)
                {
                    lblDescStatus.setText (comanda.getStatusDescricao ());

                    // Green marks a comanda already linked to a sale, meaning a sale code above
                    // zero. Grey covers zero or negative codes.
                    if (comanda.getCodigoVenda () > 0)
                    { lblDescStatus.setTextColor (Color.parseColor ("#058951")); }
                    else
                    { lblDescStatus.setTextColor (Color.parseColor ("#7A8080")); }

                    // The remove button is handled only inside the status-label branch, so a
                    // layout without lblDescStatus never shows or wires it.
                    if (flag_finalizar == 1) // Fluxo para comandas abertas.
                    {
                        try
                        {
                            LinearLayout btnRemoverComanda = convertView.findViewById (R.id.btnRemoverComanda);
                            // A comanda that already has a sale cannot be removed from here, so
                            // its button is hidden.
                            if (comanda.getCodigoVenda () <= 0)
                            {
                                btnRemoverComanda.setOnClickListener (v -> {
                                    try
                                    { ((CaixaActivity) mContext).modalCancelarComanda (comanda, mDialog); }
                                    catch (Exception e) { e.printStackTrace (); }
                                    System.gc ();
                                });
                                btnRemoverComanda.setVisibility (LinearLayout.VISIBLE);
                            }
                            else
                            { btnRemoverComanda.setVisibility (LinearLayout.GONE); }
                        } catch (Exception e) { e.printStackTrace (); }
                    }
                }

                if (lblValor != null)
                { lblValor.setText (FuncoesGlobal.doubleToReal (comanda.getValor ())); }

                // The concatenation hands setText a CharSequence, whereas an int argument would
                // select the overload that takes a string resource id.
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
