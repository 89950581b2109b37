/*
 * Shows delivery orders as cards and turns each card's two buttons into actions on the hosting
 * screen. Binding fills the card from the order and picks actions by status: the main button opens
 * the order at status 1, confirms delivery or readiness for pickup at status 2 and asks to
 * dispatch it for delivery at status 3, while the second button cancels at status 1 and prints at
 * status 3. Each action runs on the UI thread, most behind a yes/no prompt, and ends in a
 * CaixaActivity method, so the context must be that activity; the dialog given at construction is
 * passed along with each call.
 */
package raj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.PedidoIFood;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class IFoodAdapter extends RecyclerView.Adapter<IFoodAdapter.ViewHolder> {

    private Context mCtx;
    private final List<PedidoIFood> ifoodList;
    /**
     * Handed unchanged to every CaixaActivity call this adapter makes; the adapter itself never
     * shows or dismisses it.
     */
    private final AlertDialog mDialog;

    public IFoodAdapter(List<PedidoIFood> ifoodList, Context mCtx, AlertDialog mDialog) {
        this.mCtx = mCtx;
        this.ifoodList = ifoodList;
        this.mDialog = mDialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.card_pedido_delivery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PedidoIFood prod = this.ifoodList.get(position);

        // Orders without a sale code get a cleared card with no actions.
        if (prod != null && prod.codigo_venda != null && !prod.codigo_venda.trim().equals("")) {

            holder.lblCodVenda.setText(prod.codigo_venda);
            holder.lblPedidoDelivery.setText(prod.numero_ifood);
            holder.lblValorPedido.setText( FuncoesGlobal.doubleToReal( prod.valor ) );
            holder.lblStatusPedido.setText(prod.status_descricao);
            // With orientation flag 1 the date label gets only the second space-separated token of
            // data_venda, so a value like "date time" shows just the time; data_venda must contain
            // a space or index 1 is out of range. Only this branch sets the delivery caption; the
            // other leaves it untouched.
            if (Constantes.flagOrientacaoTela == 1) {
                String[] dataSemHora = prod.data_venda.split(" ");
                holder.lblDataPedido.setText(dataSemHora[1]);
                holder.lblDescDelivery.setText("IFood");
            } else {
                holder.lblDataPedido.setText(prod.data_venda);
            }

            // A null or blank order type clears the label so a recycled card does not keep the
            // previous order's type.
            if (prod.desc_tipo_pedido != null && !prod.desc_tipo_pedido.trim().equals("")) {
                holder.lblDescTipoDelivery.setText(prod.desc_tipo_pedido);
            } else {
                holder.lblDescTipoDelivery.setText("");
            }

            //tratar o click do card
            holder.btnAceitarPedido.setOnClickListener(v -> {
                try {
                    // Statuses other than 1, 2 and 3 make the main button do nothing; exceptions
                    // from the action, including a failed cast of the context, are printed and
                    // swallowed.
                    if (prod.status == 1) {
                        abrirPedidoIFood(prod);
                    } else if (prod.status == 2) {
                        confirmarEntregaIFood(prod);
                    } else if (prod.status == 3) {
                        confirmarEntregadorProprioIFood(prod);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                System.gc();
            });

            // Status 1 offers the cancellation and status 3 the print below; any other status hides
            // the button.
            if (prod.status == 1) {
                holder.btnRemoverPedido.setVisibility(View.VISIBLE);
                holder.btnRemoverPedido.setOnClickListener(v -> {
                    try {
                        removerPedido(prod);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    System.gc();
                });
            } else {
                holder.btnRemoverPedido.setVisibility(View.INVISIBLE);
            }

            // This check runs after the status-1 block, so for status 3 it shows the button again
            // with a print icon on a white background and replaces its click listener; the else
            // branch leaves a status-1 button visible.
            if (prod.status == 3) {
                holder.btnRemoverPedido.setVisibility(View.VISIBLE);
                holder.imgRemoverPedido.setImageResource(R.drawable.ic_print);
                holder.btnRemoverPedido.setBackgroundColor(Color.parseColor("#FFFFFF"));

                holder.btnRemoverPedido.setOnClickListener(v -> {
                    try {
                        imprimirPedido(prod);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    System.gc();
                });
            } else if (prod.status != 1) {
                holder.btnRemoverPedido.setVisibility(View.INVISIBLE);
            }
        } else {
            // Removing the listeners stops a recycled card from still acting on the order it
            // showed earlier.
            holder.lblCodVenda.setText("");
            holder.lblPedidoDelivery.setText("");
            holder.lblValorPedido.setText("");
            holder.lblStatusPedido.setText("");
            holder.lblDataPedido.setText("");
            holder.lblDescTipoDelivery.setText("");
            holder.btnAceitarPedido.setOnClickListener(null);
            holder.btnRemoverPedido.setOnClickListener(null);
            holder.btnRemoverPedido.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks whether to print the order's sale; yes has CaixaActivity print it by sale code, and no
     * only closes the prompt. A null order is ignored.
     */
    private void imprimirPedido(final PedidoIFood prod) {
        if (prod == null) {
            return;
        }

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mCtx);
                dialog.setMessage("Deseja imprimir a venda: " + prod.codigo_venda + "?");
                dialog.setPositiveButton(TextosIdiomas.str_sim, (dialog1, which) -> {
                    try {

                        ((CaixaActivity) mCtx).imprimirVenda(prod.codigo_venda, mDialog, 0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    System.gc();
                });
                dialog.setNeutralButton(TextosIdiomas.str_nao, (dialog12, which) -> dialog12.dismiss());
                dialog.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            System.gc();
        });
    }

    @Override
    public int getItemCount() {
        return this.ifoodList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        View viewBg;
        LinearLayout cardPedidoDelivery;
        TextView lblCodVenda, lblPedidoDelivery, lblDescTipoDelivery, lblDescDelivery, lblValorPedido, lblStatusPedido, lblDataPedido;
        LinearLayout btnAceitarPedido, btnRemoverPedido;
        ImageView imgRemoverPedido;

        private ViewHolder(View itemView) {
            super(itemView);
            viewBg = itemView.findViewById(R.id.viewBg);
            cardPedidoDelivery = itemView.findViewById(R.id.cardPedidoDelivery);
            lblCodVenda = itemView.findViewById(R.id.lblCodVenda);
            lblPedidoDelivery = itemView.findViewById(R.id.lblPedidoDelivery);
            lblDescTipoDelivery = itemView.findViewById(R.id.lblDescTipoDelivery);
            lblDescDelivery = itemView.findViewById(R.id.lblDescDelivery);
            lblValorPedido = itemView.findViewById(R.id.lblValorPedido);
            lblStatusPedido = itemView.findViewById(R.id.lblStatusPedido);
            lblDataPedido = itemView.findViewById(R.id.lblDataPedido);
            btnAceitarPedido = itemView.findViewById(R.id.btnAceitarPedido);
            btnRemoverPedido = itemView.findViewById(R.id.btnRemoverPedido);
            imgRemoverPedido = itemView.findViewById(R.id.imgRemoverPedido);
        }
    }

    /**
     * Unlike the other actions, this one opens the order in CaixaActivity right away, with no
     * confirmation prompt.
     */
    private void abrirPedidoIFood(final PedidoIFood prod) {
        if (prod == null) {
            return;
        }

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                ((CaixaActivity) mCtx).onClickIFoodCard(mDialog, prod);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            System.gc();
        });
    }

    /**
     * Prompts with the iFood order number, and only yes calls CaixaActivity to confirm delivery or
     * readiness for pickup; no just closes the prompt.
     */
    private void confirmarEntregaIFood(final PedidoIFood prod) {
        if (prod == null) {
            return;
        }

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mCtx);
                dialog.setMessage("Deseja realizar a entrega / pronto para retirada do pedido " + prod.numero_ifood + "?");
                dialog.setPositiveButton(TextosIdiomas.str_sim, (dialog1, which) -> {
                    ((CaixaActivity) mCtx).confirmarEntregaIFood(mDialog, prod);
                    System.gc();
                });
                dialog.setNeutralButton(TextosIdiomas.str_nao, (dialog12, which) -> dialog12.dismiss());
                dialog.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Same yes/no flow as confirmarEntregaIFood, but yes passes the order to CaixaActivity's
     * confirmarEntregaPropriaIFood after asking to dispatch it for delivery.
     */
    private void confirmarEntregadorProprioIFood(final PedidoIFood prod) {
        if (prod == null) {
            return;
        }

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mCtx);
                dialog.setMessage("Deseja despachar o pedido " + prod.numero_ifood + ", para entrega?");
                dialog.setPositiveButton(TextosIdiomas.str_sim, (dialog1, which) -> {
                    ((CaixaActivity) mCtx).confirmarEntregaPropriaIFood(mDialog, prod);
                    System.gc();
                });
                dialog.setNeutralButton(TextosIdiomas.str_nao, (dialog12, which) -> dialog12.dismiss());
                dialog.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    private void removerPedido(final PedidoIFood prod) {
        if (prod == null) {
            return;
        }

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                // Cancelling needs the reason list loaded in Constantes; when it is null or empty,
                // only a notice is shown, both of its buttons just close it, and nothing is sent.
                if (Constantes.arrMotivoCancelamentoIFood == null || Constantes.arrMotivoCancelamentoIFood.size() == 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mCtx);
                    dialog.setMessage("Ops! Não foi possivel encontrar os motivos de cancelamento do ifood.");
                    dialog.setPositiveButton(TextosIdiomas.str_sim, (dialog1, which) -> System.gc());
                    dialog.setNeutralButton(TextosIdiomas.str_nao, (dialog12, which) -> dialog12.dismiss());
                    dialog.show();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mCtx);
                    LayoutInflater inflater = ((Activity) mCtx).getLayoutInflater();
                    View view = inflater.inflate(R.layout.dialog_cancelamento_delivery, null);
                    dialog.setView(view);
                    // create() instead of show() keeps a reference, so both the close icon and the
                    // cancel button can dismiss this same dialog.
                    final AlertDialog dialog2 = dialog.create();

                    ImageView btnFecharDialog = view.findViewById(R.id.btnFecharDialog);
                    btnFecharDialog.setOnClickListener(view1 -> {
                        try {
                            dialog2.dismiss();
                            System.gc();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });

                    Spinner spnMotivoCancelamento = view.findViewById(R.id.spnMotivoCancelamento);
                    iniciarComboMotivoCancelamento(spnMotivoCancelamento);

                    LinearLayout btnCancelarPedido = view.findViewById(R.id.btnCancelarPedido);
                    btnCancelarPedido.setOnClickListener(view12 -> {
                        try {
                            // The dialog closes before the order is rejected. The reason code read
                            // from the spinner, the chosen entry's codigo_motivo_delivery or "0"
                            // as fallback, goes to CaixaActivity together with the order.
                            dialog2.dismiss();

                            String idPlanoConta = getMotivoCancelamentoSelecionado(spnMotivoCancelamento);
                            ((CaixaActivity) mCtx).rejeitarPedidoIFoodCard(mDialog, prod, 1, idPlanoConta);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        System.gc();
                    });

                    dialog2.show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Fills the spinner with the reasons' descriptions in list order, so spinner position i stands
     * for arrMotivoCancelamentoIFood.get(i), which getMotivoCancelamentoSelecionado relies on; the
     * caller must already have checked that the list is not null.
     */
    private void iniciarComboMotivoCancelamento(Spinner spnDirecionadores) {

        String[] meuArrayString = new String[Constantes.arrMotivoCancelamentoIFood.size()];
        for (int i = 0; i < Constantes.arrMotivoCancelamentoIFood.size(); i++) {
            meuArrayString[i] = Constantes.arrMotivoCancelamentoIFood.get(i).descricao;
        }

        // The spinner adapter is built on Constantes.getCtxAtual(), not on this adapter's context.
        ArrayAdapter<String> comboAdpDirecionadores = new ArrayAdapter<>(Constantes.getCtxAtual(), android.R.layout.simple_spinner_item, meuArrayString);
        comboAdpDirecionadores.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDirecionadores.setAdapter(comboAdpDirecionadores);

        // With orientation flag 1 the shown selection is set to text size 10 (sp) each time an
        // item is selected.
        if (Constantes.flagOrientacaoTela == 1) {
            spnDirecionadores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    ((TextView) view).setTextSize(10);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Maps the spinner's selected position back to the reason at that index and returns its
     * codigo_motivo_delivery, so selecting the third entry returns the code of the reason at index
     * 2; with no spinner or no reasons it returns "0".
     */
    private String getMotivoCancelamentoSelecionado(Spinner spnDirecionadores) {

        String codigoMotivo = "0";

        if (spnDirecionadores != null && Constantes.arrMotivoCancelamentoIFood != null && Constantes.arrMotivoCancelamentoIFood.size() > 0) {
            int posicao = spnDirecionadores.getSelectedItemPosition();
            codigoMotivo = Constantes.arrMotivoCancelamentoIFood.get(posicao).codigo_motivo_delivery;
        }

        return codigoMotivo;
    }

}
