/*
 * Lists clients in a RecyclerView so one can be picked for a fiado payment. onCreateViewHolder
 * inflates card_cliente_fiado and ViewHolder caches its labels, then onBindViewHolder fills them
 * from the Cliente at that position and attaches a tap handler. A tap opens a yes/no dialog, and
 * only "yes" hands the client and the clients dialog to CaixaActivity.modalPagamentoFiado. Because
 * of that call, the context given to the constructor has to be a CaixaActivity.
 */
package raj.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import raj.controller.Constantes;
import raj.controller.TextosIdiomas;
import raj.model.Cliente;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class ClienteFiadoAdapter extends RecyclerView.Adapter <ClienteFiadoAdapter.ViewHolder>
{
    /**
     * Used only to reach CaixaActivity when the user confirms; the confirmation dialog itself is
     * built on Constantes.getCtxAtual().
     */
    private Context mCtx;
    /**
     * The constructor stores the caller's list reference, and both binding and getItemCount read
     * it.
     */
    private ArrayList <Cliente> clientesList;
    /**
     * Not used for display here; it is passed on to modalPagamentoFiado together with the chosen
     * client.
     */
    private AlertDialog alertDialogClientes;

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        CardView cardCliente;
        TextView lblCodCliente, lblNomeCliente, lblCpf, lblTelefone;

        private ViewHolder (View itemView)
        {
            super (itemView);
            cardCliente = (CardView) itemView.findViewById (R.id.cardCliente);
            lblCodCliente = itemView.findViewById (R.id.lblCodCliente);
            lblNomeCliente = itemView.findViewById (R.id.lblNomeCliente);
            lblCpf = itemView.findViewById (R.id.lblCpf);
            lblTelefone = itemView.findViewById (R.id.lblTelefone);
        }
    }

    public ClienteFiadoAdapter (Context mCtx, ArrayList <Cliente> clientesList, AlertDialog alertDialogClientes)
    {
        this.mCtx = mCtx;
        this.clientesList = clientesList;
        this.alertDialogClientes = alertDialogClientes;
    }

    @Override
    public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.card_cliente_fiado, parent, false);
        return new ViewHolder (view);
    }

    @Override
    public void onBindViewHolder (ViewHolder holder, final int position)
    {
        final Cliente cliente = clientesList.get (position);
        if (cliente != null)
        {
            holder.lblCodCliente.setText (cliente.codigo_cliente);
            holder.lblNomeCliente.setText (cliente.nome);

            // A null, empty or whitespace-only CPF hides the line instead of showing a bare
            // "CPF/CNPJ: " label. Both branches set visibility because a recycled holder may still
            // carry the previous row's state.
            if (cliente.CPF != null && !cliente.CPF.trim ().equals (""))
            {
                holder.lblCpf.setVisibility (View.VISIBLE);
                holder.lblCpf.setText ("CPF/CNPJ: " + cliente.CPF);
            }
            else
            { holder.lblCpf.setVisibility (View.GONE); }

            if (cliente.telefone != null && !cliente.telefone.trim ().equals (""))
            {
                holder.lblTelefone.setVisibility (View.VISIBLE);
                holder.lblTelefone.setText ("Telefone: " + cliente.telefone);
            }
            else
            { holder.lblTelefone.setVisibility (View.GONE); }

            holder.cardCliente.setOnClickListener (view ->
            {
                try
                {
                    // setCancelable(false) means back or an outside tap cannot close the dialog,
                    // so the user must answer with one of the two buttons. A null nome throws at
                    // toUpperCase inside the try, so the tap only logs the stack trace and no
                    // dialog opens.
                    new AlertDialog.Builder (Constantes.getCtxAtual ())
                            .setCancelable (false)
                            .setMessage ("Deseja adicionar o pagamento fiado, para o cliente: " +
                                    cliente.nome.toUpperCase () + "?")
                            .setPositiveButton (TextosIdiomas.str_sim, (dialog, which) ->
                            {
                                ((CaixaActivity) mCtx).modalPagamentoFiado (cliente, alertDialogClientes);
                                System.gc ();
                            })
                            .setNegativeButton (TextosIdiomas.str_nao, (dialog, which) ->
                            { System.gc (); })
                            .show ();
                } catch (Exception e) { e.printStackTrace (); }
                System.gc ();
            });
        }
        System.gc ();
    }

    @Override
    public int getItemCount ()
    { return clientesList.size (); }
}
