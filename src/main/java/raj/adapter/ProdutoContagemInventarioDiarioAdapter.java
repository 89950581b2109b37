/*
 * Shows, edits and removes the count lines recorded for one parent product on the daily inventory
 * screen. Each row binds quantities and an observation from a shared list of
 * ProdutoFilhoInventarioDiario items. Rows owned by the logged-in user are editable and can be
 * removed after a yes/no prompt. Other users' rows are read-only and open a details dialog, where
 * a manager login checked by the web service authorizes removal. Both removal paths call
 * InventarioDiarioActivity.removerLinhaContagemInventarioDiario first and only drop the row from
 * the list when it returns true, so the context passed in must be that activity.
 */
package raj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.mascaras.EditTextMoeda;
import raj.model.GrupoOrdenacaoInventario;
import raj.model.Produto;
import raj.model.ProdutoFilhoInventarioDiario;
import raj.view.InventarioDiarioActivity;

import rajtecnologia.pdv.R;

/**
 * The list given to the constructor is held directly and mutated on removal, so the caller's list
 * shrinks along with the adapter.
 */
public class ProdutoContagemInventarioDiarioAdapter extends RecyclerView.Adapter<ProdutoContagemInventarioDiarioAdapter.ViewHolder> {

    //ctx da activity recebido no construtor
    private final Context mCtx;

    //lista de produtos recebidos no construtor
    private final ArrayList<ProdutoFilhoInventarioDiario> produtosContagemList;
    /**
     * Passed together with the removed child to the activity's removal method; the adapter never
     * reads it otherwise.
     */
    private final Produto produtoPai;

    /**
     * Disabled as soon as any row is edited by the user; nothing here re-enables it, and a null
     * value is tolerated.
     */
    private final AutoCompleteTextView aucArmazem;
    private final GrupoOrdenacaoInventario grupoOrdenacaoInventario;
    /**
     * Hidden when the last row is removed; may be null.
     */
    private final LinearLayout headerLayoutFilhosContagem;

    /**
     * mCtx is cast to Activity and to InventarioDiarioActivity in several handlers, so any other
     * Context type makes those handlers throw (the exceptions are caught and printed).
     */
    public ProdutoContagemInventarioDiarioAdapter(Context mCtx, Produto produtoPai, ArrayList<ProdutoFilhoInventarioDiario> produtosContagemList, GrupoOrdenacaoInventario grupoOrdenacaoInventario, AutoCompleteTextView aucArmazem, LinearLayout headerLayoutFilhosContagem) {
        this.mCtx = mCtx;
        this.produtoPai = produtoPai;
        this.produtosContagemList = produtosContagemList;
        this.aucArmazem = aucArmazem;
        this.grupoOrdenacaoInventario = grupoOrdenacaoInventario;
        this.headerLayoutFilhosContagem = headerLayoutFilhosContagem;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_filho_inventario_diario, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder (@NonNull ViewHolder holder, int position) {
        final ProdutoFilhoInventarioDiario produto = produtosContagemList.get(position);

        if (produto != null) {
            // These setText calls fire the holder's TextWatchers, but the watchers return before
            // writing anything because the fields have no focus during binding, so rebinding never
            // marks a row as filled.
            holder.edtQtdLoja.setText(FuncoesGlobal.doubleToFormatBrazil(produto.qtd_inventario_loja));
            holder.edtQtdAbertoLoja.setText(FuncoesGlobal.doubleToFormatBrazil(produto.qtd_inventario_aberto_loja));

            // An observation stored as the text "null" (any case, trimmed) or as empty is not
            // shown, so the field is left empty.
            holder.edtObservacaoContagem.setText("");
            if (produto.observacao != null && !(produto.observacao.equals(""))) {
                if (!(produto.observacao.trim().toLowerCase().equals("null"))) {
                    holder.edtObservacaoContagem.setText(produto.observacao);
                }
            }

            // Holders are recycled between rows, so both branches set the enabled state and
            // visibility of the editing controls explicitly. Otherwise a row's state could leak
            // into the next row bound to the same holder.
            if (produto.codigo_usuario != Constantes.getCodUsuario()) {
                holder.edtQtdLoja.setEnabled(false);
                holder.edtQtdAbertoLoja.setEnabled(false);
                holder.edtObservacaoContagem.setEnabled(false);
                holder.btnRemoverContagem.setEnabled(false);
                holder.btnRemoverContagem.setVisibility(View.GONE);
                holder.btnDetalhesContagem.setVisibility(View.VISIBLE);
            } else {
                holder.edtQtdLoja.setEnabled(true);
                holder.edtQtdAbertoLoja.setEnabled(true);
                holder.edtObservacaoContagem.setEnabled(true);
                holder.btnRemoverContagem.setEnabled(true);
                holder.btnRemoverContagem.setVisibility(View.VISIBLE);
                holder.btnDetalhesContagem.setEnabled(false);
                holder.btnDetalhesContagem.setVisibility(View.GONE);
            }
        }
        System.gc();
    }

    @Override
    public int getItemCount() {
        // Reflects removals immediately because rows are removed from the same list the adapter
        // reads.
        return produtosContagemList.size();
    }

    //Monta Dialog de login do gerente para remover a contagem
    private void montarDialogConfirmaUsuarioGerente(final ProdutoFilhoInventarioDiario produto, final AlertDialog dialog, final int pos) {
        try {
            AlertDialog.Builder mensagem = new AlertDialog.Builder(mCtx);
            LayoutInflater li = ((Activity) mCtx).getLayoutInflater();
            View view = li.inflate(R.layout.dialog_login_gerencia, null);

            // Not cancelable, so the dialog closes only through the close icon or after a
            // successful removal.
            mensagem.setCancelable(false);
            mensagem.setView(view);

            final AlertDialog alerta = mensagem.create();

            ImageView btnFecharDialog = (ImageView) view.findViewById(R.id.btnFecharDialog);
            btnFecharDialog.setOnClickListener(view1 -> {
                alerta.dismiss();
                System.gc();
            });

            final EditText edtLoginGerente = (EditText) view.findViewById(R.id.edtLoginGerente);
            final EditText edtSenhaGerente = (EditText) view.findViewById(R.id.edtSenhaGerente);

            FuncoesGlobal.verificarTecladoVirtualEditText(edtLoginGerente, edtSenhaGerente);

            LinearLayout btnLogar = view.findViewById(R.id.btnLogar);
            btnLogar.setOnClickListener(view12 -> {
                try {
                    // Blank login or password (after trimming) shows a warning and leaves the
                    // dialog open without contacting the server.
                    if (edtLoginGerente.getText().toString().trim().equals("")) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_login_obrigatorio, 0, 0);
                        return;
                    } else if (edtSenhaGerente.getText().toString().trim().equals("")) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_senha_obrigatorio, 0, 0);
                        return;
                    }

                    // Every exit path of the thread below calls AtivaDialogHandler with 5 before
                    // any further message, pairing with this call made before the thread starts.
                    FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_validar_usuario + "...", 0, 0);

                    //Thread de validação do login do gerente no servidor
                    Thread ThreadVerificarLoja = new Thread(() -> {
                        int saldoRemoverInventario;
                        // When there is no connection no request is made and the user gets the
                        // no-internet / operation-not-allowed message.
                        boolean ON = FuncoesGlobal.verificaConexao(Constantes.getCtxAtual());
                        if (ON) {
                            try {
                                List<Pair<String, String>> parametros = new ArrayList<>();
                                parametros.add(new Pair<>("metodo", "verificarLoginGerenteInventario"));
                                parametros.add(new Pair<>("cliente_conexao", Constantes.clienteConexao));
                                parametros.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                                parametros.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                                parametros.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                                parametros.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                parametros.add(new Pair<>("imei_dispositivo", Constantes.imei));
                                // Apostrophes are stripped from both credentials; the login is
                                // trimmed but the password is sent with its spaces intact.
                                parametros.add(new Pair<>("login", edtLoginGerente.getText().toString().replace("'", "").trim()));
                                parametros.add(new Pair<>("senha", edtSenhaGerente.getText().toString().replace("'", "")));

                                // Both timeout arguments are 20000; a null result is treated below
                                // the same way as a failed connection.
                                String result = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 20000, 20000);

                                // A null result, the literal text "null" in any case, and a blank
                                // body all lead to the same connection-failure message tagged
                                // #001.
                                if (result == null) {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #001", 0, 0);
                                    return;
                                } else if (result.trim().toLowerCase().equals("null")) {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #001", 0, 0);
                                    return;
                                } else if (result.trim().equals("")) {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #001", 0, 0);
                                    return;
                                } else if (result.contains("<h1>Object not found!</h1>")) {
                                    //Mensagem de URL não encontrada
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                                    return;
                                }

                                //obtem o json
                                JSONArray jsonarray = new JSONArray(result);
                                JSONObject jsonobject = new JSONObject(jsonarray.getString(0));

                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                // Only valido equal to 1 authorizes removal; any other value shows
                                // the server's own message.
                                if (jsonobject.getInt("valido") == 1) {
                                    //retorna true ou false
                                    saldoRemoverInventario = (((InventarioDiarioActivity) mCtx).removerLinhaContagemInventarioDiario(produtoPai, produto)) ? 1 : 0;
                                    if (saldoRemoverInventario == 1) {
                                        ((Activity) mCtx).runOnUiThread(() -> {
                                            produtosContagemList.remove(produto);
                                            try {
                                                // Rows from pos onward are rebound so each holder
                                                // shows the item now at its position after the
                                                // shift.
                                                notifyItemRemoved(pos);
                                                notifyItemRangeChanged(pos, produtosContagemList.size());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // When the removed row was the last one, the column
                                            // header is hidden so an empty header is not left on
                                            // screen.
                                            if (produtosContagemList.size() <= 0) {
                                                if (headerLayoutFilhosContagem != null) {
                                                    headerLayoutFilhosContagem.setVisibility(View.GONE);
                                                }
                                            }

                                            try {
                                                // The details dialog may be null; the login dialog
                                                // itself is always dismissed here.
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                alerta.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        });
                                    }
                                    // If the activity reports failure, the list is left unchanged
                                    // and both dialogs stay open with no message shown.
                                    System.gc();
                                } else {
                                    //Login não validado pelo servidor
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonobject.getString("mensagem"), 0, 0);
                                }
                            } catch (Exception exception) {
                                // Any exception here, including JSON errors or a missing key, ends
                                // with the same generic failure message.
                                exception.printStackTrace();
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet, 0, 0);
                            }
                        } else {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            //Erro de conexão
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                        }
                    });
                    ThreadVerificarLoja.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            //Mostra Dialog
            alerta.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        System.gc();
    }

    //Componentes de cada linha de contagem da lista
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The two quantity inputs are parsed with realToDouble when saved and shown with
         * doubleToFormatBrazil when bound.
         */
        EditTextMoeda edtQtdLoja, edtQtdAbertoLoja;
        EditText edtObservacaoContagem;
        ImageButton btnRemoverContagem, btnDetalhesContagem;

        private ViewHolder(View itemView) {
            super(itemView);

            edtQtdLoja = itemView.findViewById(R.id.edtQtdLoja);
            edtQtdAbertoLoja = itemView.findViewById(R.id.edtQtdAbertoLoja);
            edtObservacaoContagem = itemView.findViewById(R.id.edtObservacaoContagem);
            btnRemoverContagem = itemView.findViewById(R.id.btnRemoverContagem);
            btnDetalhesContagem = itemView.findViewById(R.id.btnDetalhesContagem);

            //Atualiza nos item dos objetos os valores atuais modificados
            edtQtdLoja.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // getAdapterPosition can be NO_POSITION (-1) while the holder is unbound
                        // or being removed; get(-1) then throws and the outer catch skips the
                        // update.
                        final ProdutoFilhoInventarioDiario produto = produtosContagemList.get(getAdapterPosition());

                        // Values are parsed before the focus check, so malformed input that
                        // realToDouble rejects aborts the update even when the edit came from
                        // binding.
                        double qtd_inventario_loja = FuncoesGlobal.realToDouble(edtQtdLoja.getText().toString());
                        double qtd_inventario_aberto_loja = FuncoesGlobal.realToDouble(edtQtdAbertoLoja.getText().toString());
                        String observacao = FuncoesGlobal.tratarApostrofe(edtObservacaoContagem.getText().toString());

                        try {
                            // Only an edit in the focused field counts as user input; programmatic
                            // setText during onBindViewHolder has no focus and returns here.
                            // Without this check every bound row would be marked filled and the
                            // warehouse field locked.
                            if (!(edtQtdLoja.hasFocus())) {
                                System.gc();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Writes straight into the shared list item, so the activity sees the new
                        // counts without any further callback.
                        produto.qtd_inventario_loja = qtd_inventario_loja;
                        produto.qtd_inventario_aberto_loja = qtd_inventario_aberto_loja;
                        produto.observacao = observacao;
                        // Marks the row as filled by the user; binding never sets this flag.
                        produto.preenchido = 1;

                        ((Activity) mCtx).runOnUiThread(() -> {
                            if (aucArmazem != null) {
                                aucArmazem.setEnabled(false);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }
            });

            //Atualiza nos item dos objetos os valores atuais modificados
            edtQtdAbertoLoja.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        final ProdutoFilhoInventarioDiario produto = produtosContagemList.get(getAdapterPosition());

                        // Same save sequence as the store-quantity watcher, gated on this field's
                        // focus instead.
                        double qtd_inventario_loja = FuncoesGlobal.realToDouble(edtQtdLoja.getText().toString());
                        double qtd_inventario_aberto_loja = FuncoesGlobal.realToDouble(edtQtdAbertoLoja.getText().toString());
                        String observacao = FuncoesGlobal.tratarApostrofe(edtObservacaoContagem.getText().toString());

                        try {
                            if (!(edtQtdAbertoLoja.hasFocus())) {
                                System.gc();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        produto.qtd_inventario_loja = qtd_inventario_loja;
                        produto.qtd_inventario_aberto_loja = qtd_inventario_aberto_loja;
                        produto.observacao = observacao;
                        produto.preenchido = 1;

                        ((Activity) mCtx).runOnUiThread(() -> {
                            if (aucArmazem != null) {
                                aucArmazem.setEnabled(false);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }
            });

            // Listening for Text Changes
            edtObservacaoContagem.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                //Called with the new edited text
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        final ProdutoFilhoInventarioDiario produto = produtosContagemList.get(getAdapterPosition());

                        // Same save sequence again, gated on the observation field's focus.
                        // Observation text passes through tratarApostrofe before it is stored.
                        double qtd_inventario_loja = FuncoesGlobal.realToDouble(edtQtdLoja.getText().toString());
                        double qtd_inventario_aberto_loja = FuncoesGlobal.realToDouble(edtQtdAbertoLoja.getText().toString());
                        String observacao = FuncoesGlobal.tratarApostrofe(edtObservacaoContagem.getText().toString());

                        try {
                            if (!(edtObservacaoContagem.hasFocus())) {
                                System.gc();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        produto.qtd_inventario_loja = qtd_inventario_loja;
                        produto.qtd_inventario_aberto_loja = qtd_inventario_aberto_loja;
                        produto.observacao = observacao;
                        produto.preenchido = 1;

                        ((Activity) mCtx).runOnUiThread(() -> {
                            if (aucArmazem != null) {
                                aucArmazem.setEnabled(false);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }
            });

            //Verifica abertura do teclado virtual
            FuncoesGlobal.verificarTecladoVirtualEditTextMoeda(edtQtdLoja, edtQtdAbertoLoja);
            FuncoesGlobal.verificarTecladoVirtualEditText(edtObservacaoContagem);

            // Removal here is allowed only when the row belongs to the current user; otherwise the
            // click does nothing. The prompt is built on Constantes.getCtxAtual(), while the
            // removal itself still goes through mCtx.
            btnRemoverContagem.setOnClickListener(v -> {
                try {
                    final ProdutoFilhoInventarioDiario produto = produtosContagemList.get(getAdapterPosition());

                    if (produto != null) {
                        if (produto.codigo_usuario == Constantes.getCodUsuario()) {
                            new AlertDialog.Builder(Constantes.getCtxAtual()).setCancelable(false)
                                    .setMessage("Deseja remover a contagem?")
                                    .setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {
                                        // Runs on the UI thread inside the dialog callback, so the
                                        // list and notifications can be changed directly here.
                                        int saldoRemoverInventario = (((InventarioDiarioActivity) mCtx).removerLinhaContagemInventarioDiario(produtoPai, produto)) ? 1 : 0;
                                        if (saldoRemoverInventario == 1) {
                                            // The position is read again at confirmation time
                                            // because rows may have shifted between the click and
                                            // the answer.
                                            int posicaoRemovida = getAdapterPosition();
                                            // The item is removed by object rather than index, so
                                            // it matches the confirmed row even if indices
                                            // changed.
                                            produtosContagemList.remove(produto);
                                            notifyItemRemoved(posicaoRemovida);
                                            notifyItemRangeChanged(posicaoRemovida, produtosContagemList.size());
                                            if (produtosContagemList.size() <= 0) {
                                                ((Activity)mCtx).runOnUiThread(() -> {
                                                    if (headerLayoutFilhosContagem != null) {
                                                        headerLayoutFilhosContagem.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        }
                                        System.gc();
                                    }).setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> System.gc()).show();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                System.gc();
            });

            // The details dialog is offered only for rows counted by another user. It shows the
            // product description in upper case, the counting user's code and the formatted count
            // timestamp.
            btnDetalhesContagem.setOnClickListener(view -> {
                try {
                    final ProdutoFilhoInventarioDiario produto = produtosContagemList.get(getAdapterPosition());

                    if (produto != null) {
                        if (!(produto.codigo_usuario == Constantes.getCodUsuario())) {
                            try {
                                AlertDialog.Builder mensagem = new AlertDialog.Builder(mCtx);
                                LayoutInflater li = ((Activity) mCtx).getLayoutInflater();
                                View view1 = li.inflate(R.layout.dialog_log_inventario_diario, null);

                                mensagem.setCancelable(false);
                                mensagem.setView(view1);

                                final AlertDialog alerta = mensagem.create();

                                ImageView btnFecharDialog = (ImageView) view1.findViewById(R.id.btnFecharDialog);
                                btnFecharDialog.setOnClickListener(view11 -> {
                                    alerta.dismiss();
                                    System.gc();
                                });

                                TextView lblProduto = view1.findViewById(R.id.lblProduto);
                                TextView lblUsuario = view1.findViewById(R.id.lblUsuario);
                                TextView lblDataHora = view1.findViewById(R.id.lblDataHora);

                                // A null description or timestamp throws here; the exception is
                                // caught and the dialog is not shown.
                                lblProduto.setText(produto.descricao.toUpperCase());
                                lblUsuario.setText(produto.codigo_usuario + "");
                                lblDataHora.setText(FuncoesGlobal.formatarDataHoraBR(produto.data_hora_contagem));

                                LinearLayout btnRemoverInventario = view1.findViewById(R.id.btnRemoverInventario);
                                btnRemoverInventario.setOnClickListener(view12 -> {
                                    try {
                                        // Passes the holder's position as it is when the manager
                                        // button is pressed; the login dialog later uses that
                                        // value to notify the adapter.
                                        montarDialogConfirmaUsuarioGerente(produto, alerta, getAdapterPosition());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                });

                                //Mostra Dialog
                                alerta.show();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                System.gc();
            });

        }
    }
}
