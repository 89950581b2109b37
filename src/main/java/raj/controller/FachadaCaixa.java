/*
 * Static helpers for the checkout screen: item, group/subgroup, progressive and buy-and-get
 * discounts are worked out from the static sale lists CaixaActivity.arrRelacaoProdutos and
 * CaixaActivity.arrRelacaoFormaPagamento and recorded as negative payment entries through
 * caixaActivity.inserirVendaFormaPagamentoWeb. Around them sit dialogs for moving items between
 * tables and tabs, editing cash withdrawals, picking customer coupons, confirming a manager login
 * and showing cashback history, plus a SQLite lookup of recommended products. Most network methods
 * start a new Thread and post name/value pairs to Constantes.getURLWebService(). They then parse a
 * JSON reply carrying "valido" and "mensagem" and switch back to the UI thread with runOnUiThread
 * before touching views or the static lists. Many paths end by calling
 * caixaActivity.funcaoBtnAdicionarPagamento so the payment flow carries on after a discount check.
 */
package raj.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.adapter.ComandaListAdapter;
import raj.adapter.HistoricoCashbackAdapter;
import raj.adapter.ProdutosAdapter;
import raj.adapter.SangriasListAdapter;
import raj.banco.BD;
import raj.mascaras.EditTextMoeda;
import raj.model.Comanda;
import raj.model.HistCashPontos;
import raj.model.Mesa;
import raj.model.ModelConfigParcelaCartao;
import raj.model.ModelCupomCliente;
import raj.model.ModelDescProgressivoEscolhido;
import raj.model.ModelMotorPromoCompreGanhe;
import raj.model.ModelMotorPromoDescontoGrupoSubgrupo;
import raj.model.ModelMotorPromoDescontoProgressivo;
import raj.model.Produto;
import raj.model.RelacaoFormaPagamento;
import raj.model.RelacaoProdutos;
import raj.model.Sangria;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

/**
 * Every member is static and receives the activity as a parameter, so the only state the class
 * keeps is the calculandoPromoCompreGanhe flag; everything else lives on CaixaActivity and
 * Constantes.
 */
public class FachadaCaixa {
    /**
     * Debounce flag for calcularPromoCompreGanhe: the worker sets it to true on entry and a
     * separate timer thread clears it 2000 ms later, whether or not the calculation has finished.
     */
    static boolean calculandoPromoCompreGanhe;

    /**
     * Returns the recommended product codes for one parent product as a comma-separated string
     * built from the produto_recomendado table. For example, rows "12" and "34" give ",12,34"
     * during the loop and "12,34" after the leading comma is stripped. The result is "" when the
     * feature flag is off, when the query fails or when there are no rows.
     */
    public static String getProdutosRecomendadosVirgula(String codigoProdutoPai) {
        String produtosAssociadosVirgula = "";
        // The feature is on only when the flag is exactly 1; any other value returns before the
        // database is touched.
        if (Constantes.flag_usar_produtos_associado != 1) {
            return "";
        }

        // The shared connection from BD.getOpenDB is reused when it is open. A new one is opened
        // only when it is null or closed, and flag_abriu_banco records that this method owns that
        // connection and must close it.
        SQLiteDatabase db_var = BD.getOpenDB();
        boolean flag_abriu_banco = false;
        Cursor cursor;
        try {
            if (db_var == null) {
                db_var = BD.AbreBanco();
                flag_abriu_banco = true;
            } else if (!db_var.isOpen()) {
                db_var = BD.AbreBanco();
                flag_abriu_banco = true;
            }


            // The parent code is bound through the ? placeholder by rawQuery rather than
            // concatenated into the SQL text.
            String query = "SELECT * " +
                    " FROM produto_recomendado " +
                    " WHERE codigo_produto_pai  = ?;";

            cursor = db_var.rawQuery(query, new String[]{String.valueOf(codigoProdutoPai)});

            // The result of this first moveToFirst is discarded; the second call in the read loop
            // decides whether there are rows.
            cursor.moveToFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
            // On a query failure only a connection opened here is closed, so a caller's shared
            // connection stays open.
            if (flag_abriu_banco) {
                try {
                    BD.FechaBanco(db_var);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        // Reading is in a separate try, so a failure partway through the rows still returns the
        // codes collected before it.
        try {
            if (cursor.moveToFirst()) {
                do {
                    String codigo_produto_recomendado = cursor.getString(cursor.getColumnIndex("codigo_produto_recomendado"));
                    produtosAssociadosVirgula += "," + codigo_produto_recomendado;

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // replaceFirst removes only the comma added in front of the first code; with no rows the
        // string is empty and stays "".
        produtosAssociadosVirgula = produtosAssociadosVirgula.replaceFirst(",", "");

        // The connection is closed only if this method opened it, which keeps the shared
        // connection from BD.getOpenDB usable by its owner.
        if (flag_abriu_banco) {
            try {
                BD.FechaBanco(db_var);
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        return produtosAssociadosVirgula;
    }

    /**
     * Sends an updated or cancelled buy-and-get entry to the web method
     * atualizarVendaFormaPagamentoCompreGanhe together with the sale's products. On a valid reply
     * it rewrites the entry in memory, sets statusInserindoPagPromoVolta to 2 and resumes the
     * payment flow on the UI thread. Every failure branch sets statusInserindoPagPromoVolta to -1
     * and reports a message instead. The only caller is atualizarDescontoCompreGanhe, which passes
     * flagTipoSolicitacao 1 for a changed value or 2 for a removal.
     */
    private static void atualizarVendaFormaPagamentoCompreGanheWeb(final CaixaActivity caixaActivity, final RelacaoFormaPagamento relacaoFormaPagamentoEntrada, final double valorCashBackPontos, final int flagTipoSolicitacao, final String observacaoNova) {
        // The mode-5 call comes before the mode-2 waiting message, as in the other remove and
        // update methods here.
        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
        //mostrando progress
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Atualizando desconto promoção compre e ganhe...", 0, 0);

        // The HTTP call blocks, so it runs on its own thread; every view change later in the
        // method is posted back with runOnUiThread or goes through AtivaDialogHandler.
        new Thread(() -> {
            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true) {
                try {
                    // Falls back to 0 when no freight type is selected, so the parameter is always
                    // an integer string.
                    int codigoTipoFrete = 0;
                    if (caixaActivity.tipoFreteSelecionado != null) {
                        codigoTipoFrete = caixaActivity.tipoFreteSelecionado.getCodigo();
                    }

                    String json_produtos = null;

                    List<Pair<String, String>> parametrosHashMap = new ArrayList<Pair<String, String>>();
                    parametrosHashMap.add(new Pair<String, String>("metodo", "atualizarVendaFormaPagamentoCompreGanhe"));
                    parametrosHashMap.add(new Pair<String, String>("cliente_conexao", CaixaActivity.mClienteConexao));
                    parametrosHashMap.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));
                    parametrosHashMap.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
                    parametrosHashMap.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));

                    parametrosHashMap.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
                    parametrosHashMap.add(new Pair<String, String>("valor_frete", Float.toString(caixaActivity.vlTotalFrete)));
                    parametrosHashMap.add(new Pair<String, String>("codigo_tipo_frete", Integer.toString(codigoTipoFrete)));
                    parametrosHashMap.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    parametrosHashMap.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(relacaoFormaPagamentoEntrada.codigoFormaPagamento)));
                    parametrosHashMap.add(new Pair<String, String>("descricao_forma_pagamento", relacaoFormaPagamentoEntrada.descricaoFormaPagamento));
                    parametrosHashMap.add(new Pair<String, String>("qtd_parcelas", Integer.toString(relacaoFormaPagamentoEntrada.qtdParcelas)));
                    // Paid and received are both the newly computed discount, not the values
                    // stored in the entry. The double is narrowed to float before formatting, so
                    // -12.5 is sent as "-12.5".
                    parametrosHashMap.add(new Pair<String, String>("valor_pago", Float.toString((float) valorCashBackPontos)));
                    parametrosHashMap.add(new Pair<String, String>("valor_recebido", Float.toString((float) valorCashBackPontos)));
                    // The change amount and all card transaction fields below are copied unchanged
                    // from the existing entry, so the server receives the whole payment record
                    // alongside the new value.
                    parametrosHashMap.add(new Pair<String, String>("valor_troco", Float.toString(relacaoFormaPagamentoEntrada.valorTroco)));
                    parametrosHashMap.add(new Pair<String, String>("numero_cupom", relacaoFormaPagamentoEntrada.numeroCupom));
                    parametrosHashMap.add(new Pair<String, String>("numero_transacao_pos", relacaoFormaPagamentoEntrada.numeroTransacaoPOS));
                    parametrosHashMap.add(new Pair<String, String>("flag_cancelado", Integer.toString(relacaoFormaPagamentoEntrada.flagCancelado)));

                    parametrosHashMap.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", relacaoFormaPagamentoEntrada.CODIGO_MODALIDADE_PAGAMENTO));
                    parametrosHashMap.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", relacaoFormaPagamentoEntrada.TEXTO_MODALIDADE_PAGAMENTO));
                    parametrosHashMap.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", relacaoFormaPagamentoEntrada.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
                    parametrosHashMap.add(new Pair<String, String>("DATA_HORA_TRANSACAO", relacaoFormaPagamentoEntrada.DATA_HORA_TRANSACAO));
                    parametrosHashMap.add(new Pair<String, String>("COMPROVANTE_CLIENTE", relacaoFormaPagamentoEntrada.COMPROVANTE_CLIENTE));
                    parametrosHashMap.add(new Pair<String, String>("COMPROVANTE_ESTAB", relacaoFormaPagamentoEntrada.COMPROVANTE_ESTAB));
                    parametrosHashMap.add(new Pair<String, String>("NOME_INSTITUICAO", relacaoFormaPagamentoEntrada.NOME_INSTITUICAO));
                    parametrosHashMap.add(new Pair<String, String>("INDICE_TIPO_CARTAO", relacaoFormaPagamentoEntrada.INDICE_TIPO_CARTAO));
                    parametrosHashMap.add(new Pair<String, String>("NSU_SITEF", relacaoFormaPagamentoEntrada.NSU_SITEF));
                    parametrosHashMap.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", relacaoFormaPagamentoEntrada.NSU_HOST_AUTORIZADOR));
                    parametrosHashMap.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", relacaoFormaPagamentoEntrada.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
                    parametrosHashMap.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", relacaoFormaPagamentoEntrada.DIGITOS_BIN_CARTAO));
                    parametrosHashMap.add(new Pair<String, String>("SALDO_A_PAGAR", relacaoFormaPagamentoEntrada.SALDO_A_PAGAR));
                    parametrosHashMap.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", relacaoFormaPagamentoEntrada.VALOR_TOTAL_RECEBIDO));
                    parametrosHashMap.add(new Pair<String, String>("VALOR_ENTRADA", relacaoFormaPagamentoEntrada.VALOR_ENTRADA));
                    parametrosHashMap.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", relacaoFormaPagamentoEntrada.DATA_PRIMEIRA_PARCELA_COMPRA));
                    parametrosHashMap.add(new Pair<String, String>("VALOR_GORJETA", relacaoFormaPagamentoEntrada.VALOR_GORJETA));
                    parametrosHashMap.add(new Pair<String, String>("VALOR_DEVOLUCAO", relacaoFormaPagamentoEntrada.VALOR_DEVOLUCAO));
                    parametrosHashMap.add(new Pair<String, String>("VALOR_PAGAMENTO", relacaoFormaPagamentoEntrada.VALOR_PAGAMENTO));
                    parametrosHashMap.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", relacaoFormaPagamentoEntrada.CODIGO_ESTABELECIMENTO));
                    parametrosHashMap.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", relacaoFormaPagamentoEntrada.CODIGO_REDE_AUTORIZADORA_SERVICO));
                    parametrosHashMap.add(new Pair<String, String>("TAXA_SERVICO", relacaoFormaPagamentoEntrada.TAXA_SERVICO));
                    parametrosHashMap.add(new Pair<String, String>("NUMERO_PARCELAS", relacaoFormaPagamentoEntrada.NUMERO_PARCELAS));
                    parametrosHashMap.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", relacaoFormaPagamentoEntrada.PRIMEIRA_PARCELA_A_VISTA));
                    parametrosHashMap.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", relacaoFormaPagamentoEntrada.INTERVALO_DIAS_PARCELA));
                    parametrosHashMap.add(new Pair<String, String>("SE_MES_FECHADO", relacaoFormaPagamentoEntrada.SE_MES_FECHADO));
                    parametrosHashMap.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", relacaoFormaPagamentoEntrada.NSU_SITEF_ORIGINAL));
                    parametrosHashMap.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", relacaoFormaPagamentoEntrada.NSU_CORRESPONDENTE_BANCARIO));

                    parametrosHashMap.add(new Pair<String, String>("cupom_fiscal", relacaoFormaPagamentoEntrada.cupom_fiscal));
                    parametrosHashMap.add(new Pair<String, String>("data_fiscal", relacaoFormaPagamentoEntrada.data_fiscal));
                    parametrosHashMap.add(new Pair<String, String>("horario", relacaoFormaPagamentoEntrada.horario));
                    parametrosHashMap.add(new Pair<String, String>("operador", relacaoFormaPagamentoEntrada.operador));


                    parametrosHashMap.add(new Pair<String, String>("numero_documento_banco", relacaoFormaPagamentoEntrada.numero_documento_banco));
                    parametrosHashMap.add(new Pair<String, String>("codigo_adm_cartao", Integer.toString(relacaoFormaPagamentoEntrada.codigo_adm_cartao)));
                    parametrosHashMap.add(new Pair<String, String>("codigo_pos", Integer.toString(relacaoFormaPagamentoEntrada.codigo_pos)));
                    parametrosHashMap.add(new Pair<String, String>("tipo_cartao_pos", Integer.toString(relacaoFormaPagamentoEntrada.tipo_cartao_pos)));
                    parametrosHashMap.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    parametrosHashMap.add(new Pair<String, String>("flag_fiado", Integer.toString(relacaoFormaPagamentoEntrada.flag_fiado)));
                    parametrosHashMap.add(new Pair<String, String>("codigo_cliente_fiado", relacaoFormaPagamentoEntrada.codigo_cliente_fiado));
                    parametrosHashMap.add(new Pair<String, String>("flag_crediario", Integer.toString(relacaoFormaPagamentoEntrada.flag_crediario)));
                    parametrosHashMap.add(new Pair<String, String>("codigo_cliente_crediario", relacaoFormaPagamentoEntrada.codigo_cliente_crediario));
                    parametrosHashMap.add(new Pair<String, String>("codigo_tipo_cliente", Integer.toString(relacaoFormaPagamentoEntrada.codigo_tipo_cliente)));
                    parametrosHashMap.add(new Pair<String, String>("codigo_cupom", relacaoFormaPagamentoEntrada.codigo_cupom));
                    parametrosHashMap.add(new Pair<String, String>("codigo_venda_forma_pagamento", Integer.toString(relacaoFormaPagamentoEntrada.codigoVendaFormaPagamento)));

                    // Lets the server tell an update (1) from a removal (2); observacaoNova
                    // carries the text "NX compre ganhe" for updates and an empty string for
                    // removals.
                    parametrosHashMap.add(new Pair<String, String>("flagTipoSolicitacao", Integer.toString(flagTipoSolicitacao)));
                    parametrosHashMap.add(new Pair<String, String>("observacaoNova", observacaoNova));

                    // The sale's items are serialized by CaixaActivity.enviarProdutosOfflineVenda;
                    // the json_produtos parameter is added only when that call returns something.
                    json_produtos = CaixaActivity.enviarProdutosOfflineVenda(CaixaActivity.codigoVenda);
                    if (json_produtos != null) {
                        parametrosHashMap.add(new Pair<String, String>("json_produtos", json_produtos));
                    }


                    // Both timeout arguments are 60000; a null result means the request produced
                    // no body and is handled as a connection failure below.
                    String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametrosHashMap, 60000, 60000);

                    // Three layers of checks, each with its own message: no result at all, a blank
                    // or literal "null" body, and an HTML page containing the not-found heading
                    // instead of JSON.
                    if (resultado != null) {
                        if (!resultado.trim().equals("") && !resultado.trim().toLowerCase().equals("null")) {
                            if (!resultado.contains("<h1>Object not found!</h1>")) {
                                // The reply is a JSON array whose first element holds the status
                                // object. Reading it with getString and re-parsing works whether
                                // the element arrives as an object or as an encoded string.
                                JSONArray jsonArray = new JSONArray(resultado);
                                JSONObject jsonObject = new JSONObject(jsonArray.getString(0));

                                if (jsonObject.getInt("valido") == 1) {
                                    // The entry is changed in place on this background thread
                                    // before the UI runnable runs. Description and observation
                                    // both become the new text, for example "2X compre ganhe", or
                                    // "" for a removal.
                                    relacaoFormaPagamentoEntrada.valorPago = (float) valorCashBackPontos;
                                    relacaoFormaPagamentoEntrada.valorRecebido = (float) valorCashBackPontos;
                                    relacaoFormaPagamentoEntrada.observacao = observacaoNova;
                                    relacaoFormaPagamentoEntrada.descricaoFormaPagamento = observacaoNova;
                                    caixaActivity.statusInserindoPagPromoVolta = 2;

                                    // The whole reply object is handed on so the offline product
                                    // records can take the status the server returned.
                                    CaixaActivity.atualizarStatusProdutosOffline(jsonObject);

                                    caixaActivity.runOnUiThread(() -> {
                                        // Types 0 and 1 take the same path; type 0 does not arrive
                                        // here from atualizarDescontoCompreGanhe, which sends new
                                        // entries through inserirVendaFormaPagamentoWeb instead.
                                        if (flagTipoSolicitacao == 0) {
                                            caixaActivity.funcaoBtnAdicionarPagamento();
                                        } else if (flagTipoSolicitacao == 1) {
                                            caixaActivity.funcaoBtnAdicionarPagamento();
                                        } else if (flagTipoSolicitacao == 2) {
                                            // A removal only marks the entry cancelled. Every
                                            // buy-and-get check in this class requires
                                            // flagCancelado == 0, so the entry stops counting as
                                            // applied without being taken out of the list.
                                            relacaoFormaPagamentoEntrada.flagCancelado = 1;
                                            caixaActivity.funcaoBtnAdicionarPagamento();
                                        }

                                        // The payment table is refreshed after the entry was
                                        // changed and funcaoBtnAdicionarPagamento was called, so
                                        // it shows the new value.
                                        caixaActivity.atualizarDadosTabelaRelacaoFormaPagamento();

                                        //atualizar variaveis valor desconto pendente salvar no banco
                                        if (relacaoFormaPagamentoEntrada.isValorDescontoPendenteSalvarBanco) {
                                            CaixaActivity.valorDescontoPendenteSalvarBanco = null;
                                            relacaoFormaPagamentoEntrada.isValorDescontoPendenteSalvarBanco = false;
                                        }
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    });
                                } else {
                                    caixaActivity.statusInserindoPagPromoVolta = -1;
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                    // erro_reiniciar_app is optional in the reply; when it is
                                    // absent the flag stays 0 and the plain message branch is
                                    // used.
                                    int flagErroReiniciarApp = 0;
                                    if (jsonObject.has("erro_reiniciar_app")) {
                                        flagErroReiniciarApp = jsonObject.getInt("erro_reiniciar_app");
                                    }

                                    String mensagem = jsonObject.getString("mensagem");
                                    // With the restart flag set the user gets a non-cancelable
                                    // choice. Yes calls System.exit(0) and ends the process, and
                                    // No only requests a garbage collection and leaves the sale as
                                    // it is.
                                    if (flagErroReiniciarApp == 1) {
                                        try {
                                            caixaActivity.runOnUiThread(() -> {
                                                try {
                                                    // The dialog uses the current context from
                                                    // Constantes rather than caixaActivity. If building
                                                    // or showing it throws, the same text is shown
                                                    // through AtivaDialogHandler instead.
                                                    new AlertDialog.Builder(Constantes.getCtxAtual())
                                                            .setCancelable(false)
                                                            .setTitle("Falha ao salvar pagamento.")
                                                            .setMessage(mensagem + "\n\nDeseja reiniciar a aplicação e tentar novamente?")
                                                            .setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> System.exit(0))
                                                            .setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> System.gc())
                                                            .show();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_inserir_forma_pagamento + " \n" + mensagem, 0, 0);
                                                }
                                            });
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_inserir_forma_pagamento + " \n" + mensagem, 0, 0);
                                        }
                                    } else {
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObject.getString("mensagem"), 0, 0);
                                    }
                                }
                                System.gc();
                            } else {
                                caixaActivity.statusInserindoPagPromoVolta = -1;
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                            }
                        } else {
                            caixaActivity.statusInserindoPagPromoVolta = -1;
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #017", 0, 0);
                        }
                    } else {
                        caixaActivity.statusInserindoPagPromoVolta = -1;
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #016", 0, 0);
                    }
                } catch (Exception e) {
                    caixaActivity.statusInserindoPagPromoVolta = -1;
                    e.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #015", 0, 0);
                }
            } else {
                caixaActivity.statusInserindoPagPromoVolta = -1;

                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
            }
        }).start();
    }

    /**
     * Chooses how to apply a buy-and-get result from flagTipoSolicitacao. 0 builds a new entry and
     * sends it through inserirVendaFormaPagamentoWeb, 1 updates the existing entry with the new
     * value and text, and any other value (2 from the caller) sends a removal with empty text. For
     * QTDBonificacoes 2 and a value of -30, a new entry is described as "2X compre ganhe" with
     * valorPago -30.
     */
    private static void atualizarDescontoCompreGanhe(final CaixaActivity caixaActivity, final int flagTipoSolicitacao, final RelacaoFormaPagamento relacaoFormaPagamentoEntrada, final double valorDescontoOuValidacaoCashBackPontos, final int QTDBonificacoes) {
        try {
            if (flagTipoSolicitacao == 0) {
                RelacaoFormaPagamento relacaoFormaPagamento = new RelacaoFormaPagamento();
                relacaoFormaPagamento.codigoFormaPagamento = 4;
                relacaoFormaPagamento.descricaoFormaPagamento = QTDBonificacoes + "X compre ganhe";
                relacaoFormaPagamento.qtdParcelas = 1;
                // The chained assignment gives received and paid the same value; the value is
                // already negative because calcularPromoCompreGanhe negates the summed discount.
                relacaoFormaPagamento.valorRecebido = relacaoFormaPagamento.valorPago = (float) valorDescontoOuValidacaoCashBackPontos;
                relacaoFormaPagamento.valorTroco = 0;
                relacaoFormaPagamento.flagCancelado = 0;
                relacaoFormaPagamento.percDesconto = 0;
                relacaoFormaPagamento.observacao = QTDBonificacoes + "X compre ganhe";
                // tipo_desconto_fp 18 is the marker every buy-and-get check in this class searches
                // for to find an applied discount, so a new entry must carry it.
                relacaoFormaPagamento.tipo_campanha = 1;
                relacaoFormaPagamento.tipo_desconto_fp = 18;
                relacaoFormaPagamento.flagInserirFormaPagAbrirPagamentos = true;
                caixaActivity.inserirVendaFormaPagamentoWeb(relacaoFormaPagamento);
            } else if (flagTipoSolicitacao == 1) {
                atualizarVendaFormaPagamentoCompreGanheWeb(caixaActivity, relacaoFormaPagamentoEntrada, valorDescontoOuValidacaoCashBackPontos, flagTipoSolicitacao, QTDBonificacoes + "X compre ganhe");
            } else {
                atualizarVendaFormaPagamentoCompreGanheWeb(caixaActivity, relacaoFormaPagamentoEntrada, valorDescontoOuValidacaoCashBackPontos, flagTipoSolicitacao, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manager-login dialog that confirms a discount on one item. An empty field or any server or
     * connection failure rebuilds the dialog by calling this method again with the same arguments,
     * so the operator stays in the loop until a login succeeds or the close icon is used. On
     * success a negative payment entry for valorDesconto is created and the outer discount dialog
     * is closed.
     */
    private static void montarDialogConfirmaGerenciaDescontoNoItem(final CaixaActivity caixaActivity, final float valorDesconto, final AlertDialog alertDialogDesconto, final float percDesconto, final RelacaoProdutos relacaoProdutos) {
        AlertDialog.Builder d1 = new AlertDialog.Builder(caixaActivity);
        View view = caixaActivity.getLayoutInflater().inflate(R.layout.dialog_login_gerencia, null);
        // The dialog is not cancelable, so the close icon and the login button are the only ways
        // out.
        d1.setCancelable(false);
        d1.setView(view);
        AlertDialog dialog_var = d1.create();

        ImageView btnFecharDialog = view.findViewById(R.id.btnFecharDialog);
        btnFecharDialog.setOnClickListener(v -> {
            dialog_var.dismiss();
            System.gc();
        });

        EditText edtLoginGerente = view.findViewById(R.id.edtLoginGerente);
        EditText edtSenhaGerente = view.findViewById(R.id.edtSenhaGerente);

        FuncoesGlobal.verificarTecladoVirtualEditText(edtLoginGerente, edtSenhaGerente);

        LinearLayout btnLogarGerente = view.findViewById(R.id.btnLogar);
        btnLogarGerente.setOnClickListener(v -> {
            // The dialog is dismissed before validation. Each retry builds a fresh copy, so
            // whatever was typed is lost when it reopens.
            dialog_var.dismiss();

            // Both fields are checked locally before any network call; the login is checked first,
            // so only one message shows at a time.
            if (edtLoginGerente.getText().toString().trim().equals("")) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_login_obrigatorio, 0, 0);
                montarDialogConfirmaGerenciaDescontoNoItem(caixaActivity, valorDesconto, alertDialogDesconto, percDesconto, relacaoProdutos);
                return;
            } else if (edtSenhaGerente.getText().toString().trim().equals("")) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_senha_obrigatorio, 0, 0);
                montarDialogConfirmaGerenciaDescontoNoItem(caixaActivity, valorDesconto, alertDialogDesconto, percDesconto, relacaoProdutos);
                return;
            }

            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando + "...", 0, 0);

            new Thread(() -> {
                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true) {
                    try {
                        List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();
                        parametros.add(new Pair<String, String>("metodo", "verificarLoginGerencia"));
                        parametros.add(new Pair<String, String>("cliente_conexao", CaixaActivity.mClienteConexao));
                        parametros.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
                        parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                        parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                        // The login passes through tratarApostrofe and is trimmed twice; the
                        // password is only trimmed.
                        parametros.add(new Pair<String, String>("login", FuncoesGlobal.tratarApostrofe(edtLoginGerente.getText().toString().trim()).trim()));
                        parametros.add(new Pair<String, String>("senha", edtSenhaGerente.getText().toString().trim()));

                        // The device identifier is sent as imei_dispositivo; the user code goes
                        // separately under codigo_usuario.
                        String codigo_usuario = Constantes.imei;
                        parametros.add(new Pair<String, String>("imei_dispositivo", codigo_usuario));
                        parametros.add(new Pair<String, String>("acao_login", "26"));
                        parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));


                        String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 60000, 60000);
                        if (resultado != null) {
                            if (!resultado.contains("<h1>Object not found!</h1>")) {
                                JSONArray jsonArray = new JSONArray(resultado);
                                JSONObject jsonObject = new JSONObject(jsonArray.getString(0));

                                // Only a valid reply creates the entry; the entry and the
                                // dismissal of the outer dialog both run on the UI thread.
                                if (jsonObject.getInt("valido") == 1) {
                                    caixaActivity.runOnUiThread(() -> {
                                        try {
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                            RelacaoFormaPagamento relacaoFormaPagamento = new RelacaoFormaPagamento();
                                            relacaoFormaPagamento.codigoFormaPagamento = 4;
                                            relacaoFormaPagamento.descricaoFormaPagamento = "Desconto item";
                                            relacaoFormaPagamento.qtdParcelas = 1;
                                            // The discount is stored as a negative payment, so for
                                            // valorDesconto 5 both paid and received become -5 and
                                            // the amount due drops by 5.
                                            relacaoFormaPagamento.valorRecebido = relacaoFormaPagamento.valorPago = -valorDesconto;
                                            relacaoFormaPagamento.valorTroco = 0;
                                            relacaoFormaPagamento.flagCancelado = 0;
                                            relacaoFormaPagamento.percDesconto = percDesconto;
                                            relacaoFormaPagamento.observacao = "";

                                            caixaActivity.inserirVendaFormaPagamentoWeb(relacaoFormaPagamento);

                                            // The outer discount dialog stays open through every
                                            // failure and closes only after the entry has been
                                            // handed to inserirVendaFormaPagamentoWeb.
                                            alertDialogDesconto.dismiss();
                                            System.gc();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #010", 0, 0);
                                            montarDialogConfirmaGerenciaDescontoNoItem(caixaActivity, valorDesconto, alertDialogDesconto, percDesconto, relacaoProdutos);
                                        }
                                    });
                                } else {
                                    caixaActivity.runOnUiThread(() -> {
                                        try {
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObject.getString("mensagem"), 0, 0);
                                            montarDialogConfirmaGerenciaDescontoNoItem(caixaActivity, valorDesconto, alertDialogDesconto, percDesconto, relacaoProdutos);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #011", 0, 0);
                                            montarDialogConfirmaGerenciaDescontoNoItem(caixaActivity, valorDesconto, alertDialogDesconto, percDesconto, relacaoProdutos);
                                        }
                                    });
                                }
                            } else {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente + "\n URL: " + Constantes.getURLWebService(), 0, 0);
                                montarDialogConfirmaGerenciaDescontoNoItem(caixaActivity, valorDesconto, alertDialogDesconto, percDesconto, relacaoProdutos);
                            }
                        } else {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #012", 0, 0);
                            montarDialogConfirmaGerenciaDescontoNoItem(caixaActivity, valorDesconto, alertDialogDesconto, percDesconto, relacaoProdutos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                } else {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                    montarDialogConfirmaGerenciaDescontoNoItem(caixaActivity, valorDesconto, alertDialogDesconto, percDesconto, relacaoProdutos);
                }
            }).start();
        });

        dialog_var.show();
    }

    /**
     * Opens the per-item discount dialog after a series of guards, then records the chosen
     * percentage as a negative payment entry of type 20 tied to the item's protocolo_item. The two
     * input fields are linked so that typing a value fills in the percentage and typing a
     * percentage fills in the value. The amount is recomputed from the percentage when the button
     * is pressed.
     */
    public static void aplicarDescontoNoItem(CaixaActivity caixaActivity, RelacaoProdutos relacaoProdutos) {

        // With the store flag at 0 only a toast is shown and no dialog opens.
        if (Constantes.flag_permite_desconto_no_item == 0) {
            FuncoesGlobal.showToast("Função desabilitada. Por favor habilite na regional.");
            return;
        }

        try {
            // Items that already carry a promotional percentage are refused, so the two discounts
            // never stack on one item.
            if (relacaoProdutos.perc_promocao > 0) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Esse item está em promoção: não é possível aplicar outro desconto", 0, 0);
                return;
            }

            // Refused while statusVenda is 11 and a tab code is set, as the message says.
            if (CaixaActivity.statusVenda == 11 && CaixaActivity.codigoComanda != 0) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Não é possível aplicar desconto no item em uma comanda não finalizada.", 0, 0);
                return;
            }

            // The duplicate checks need the item's protocol; an item without one skips both loops
            // and goes straight to the dialog.
            String protocolo_item = relacaoProdutos.protocolo_item;
            if (protocolo_item != null && !protocolo_item.isEmpty()) {
                if (CaixaActivity.arrRelacaoFormaPagamento != null) {
                    for (RelacaoFormaPagamento relacaoFormaPagamento : CaixaActivity.arrRelacaoFormaPagamento) {
                        try {
                            // Each check has its own try, so an entry with a null protocolo_item
                            // only skips that check and the loop moves on to the next entry.
                            if (relacaoFormaPagamento.tipo_desconto_fp == 20 && relacaoFormaPagamento.flagCancelado == 0) {
                                if (relacaoFormaPagamento.protocolo_item.equals(protocolo_item)) {
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Existe um desconto no item já aplicado", 0, 0);
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            // Any active type 19 entry blocks the dialog, whichever item the
                            // current one is; the message asks for that discount to be removed
                            // first.
                            if (relacaoFormaPagamento.tipo_desconto_fp == 19 && relacaoFormaPagamento.flagCancelado == 0) {
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Existe um desconto progressivo aplicado. Por favor remova, aplique o desconto no item desejado para então aplicar o desconto progressivo", 0, 0);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Cleared before the watchers are installed; each watcher overwrites it with the amount
        // implied by its own field.
        caixaActivity.vlDescontoAplicado = 0;

        // The new thread immediately posts everything to the UI thread, so all dialog work below
        // runs on the UI thread.
        new Thread(() -> {
            caixaActivity.runOnUiThread(() -> {
                try {
                    // The current context must be an Activity for the inflater; a
                    // ClassCastException is caught by the surrounding try and no dialog appears.
                    Activity ctx_aux = (Activity) Constantes.getCtxAtual();

                    View dialogView = ctx_aux.getLayoutInflater().inflate(R.layout.dialog_desconto, null);

                    ImageView btnFecharDialog = dialogView.findViewById(R.id.btnFecharDialog);
                    LinearLayout btnDesconto = dialogView.findViewById(R.id.btnDesconto);

                    TextView lblValorSemDesconto = dialogView.findViewById(R.id.lblValorSemDesconto);
                    TextView lblValorComDesconto = dialogView.findViewById(R.id.lblValorComDesconto);

                    EditTextMoeda edtPerc = dialogView.findViewById(R.id.edt_perc);
                    EditTextMoeda edtValor = dialogView.findViewById(R.id.edt_valor);
                    EditText edtObservacao = dialogView.findViewById(R.id.edtObservacao);

                    FuncoesGlobal.verificarTecladoVirtualEditTextMoeda(edtPerc, edtValor);
                    FuncoesGlobal.verificarTecladoVirtualEditText(edtObservacao);

                    // Both labels start at the undiscounted line total qtd × vlUnitario, for
                    // example 2 × 10.00 = 20.00.
                    lblValorSemDesconto.setText(FuncoesGlobal.doubleToReal(relacaoProdutos.vlUnitario * relacaoProdutos.qtd));
                    lblValorComDesconto.setText(FuncoesGlobal.doubleToReal(relacaoProdutos.vlUnitario * relacaoProdutos.qtd));

                    TextView txtHeader = dialogView.findViewById(R.id.txtHeader);
                    txtHeader.setText(relacaoProdutos.descricaoProduto);

                    LinearLayout areaMotivo = dialogView.findViewById(R.id.areaMotivo);
                    areaMotivo.setVisibility(View.GONE);

                    // Value watcher: it converts the typed amount into a percentage of the line
                    // total. With qtd 2, unit 10 and a typed value of 5, the total is 20, the
                    // percentage becomes 25 and the label shows 15.
                    caixaActivity.twValor = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            try {
                                // An empty field counts as "0", so clearing the value resets the
                                // percentage to 0 instead of throwing.
                                float valor = (float) FuncoesGlobal.realToDouble(edtValor.getText().toString().equals("") ? "0" : edtValor.getText().toString());
                                float valorComDesconto = (float) (((relacaoProdutos.qtd * relacaoProdutos.vlUnitario) - (valor)));

                                caixaActivity.vlDescontoAplicado = valor;

                                // This is float division, so a zero line total gives Infinity or
                                // NaN instead of an exception.
                                float perc_calc = (float) ((valor * 100) / (relacaoProdutos.qtd * relacaoProdutos.vlUnitario));
                                lblValorComDesconto.setText(FuncoesGlobal.doubleToReal(valorComDesconto));

                                // The percentage watcher is detached while its field is written.
                                // Otherwise that write would fire twPerc, which writes the value
                                // field, which fires this watcher again, without end.
                                edtPerc.removeTextChangedListener(caixaActivity.twPerc);
                                edtPerc.setText(FuncoesGlobal.doubleToFormatBrazil(perc_calc));
                                edtPerc.addTextChangedListener(caixaActivity.twPerc);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            System.gc();
                        }
                    };

                    // Percentage watcher: it converts the typed percentage into an amount. With a
                    // line total of 20 and 10 %, the amount is 2 and the label shows 18.
                    caixaActivity.twPerc = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            try {
                                float perc = (float) FuncoesGlobal.realToDouble(edtPerc.getText().toString().equals("") ? "0" : edtPerc.getText().toString());
                                float valor = (float) ((relacaoProdutos.qtd * relacaoProdutos.vlUnitario * perc) / 100);
                                float valorComDesconto = (float) (((relacaoProdutos.qtd * relacaoProdutos.vlUnitario) - (valor)));

                                caixaActivity.vlDescontoAplicado = valor;

                                // valor_calc uses the same formula as valor above; it is the
                                // number written back into the value field.
                                float valor_calc = (float) ((perc * (relacaoProdutos.qtd * relacaoProdutos.vlUnitario)) / 100);
                                lblValorComDesconto.setText(FuncoesGlobal.doubleToReal(valorComDesconto));

                                // Same detach and reattach as in the value watcher, so the pair
                                // does not keep triggering each other.
                                edtValor.removeTextChangedListener(caixaActivity.twValor);
                                edtValor.setText(FuncoesGlobal.doubleToFormatBrazil(valor_calc));
                                edtValor.addTextChangedListener(caixaActivity.twValor);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            System.gc();
                        }
                    };
                    // Both watchers are attached only after both exist, because each one refers to
                    // the other through the fields on caixaActivity.
                    edtPerc.addTextChangedListener(caixaActivity.twPerc);
                    edtValor.addTextChangedListener(caixaActivity.twValor);

                    AlertDialog.Builder d1 = new AlertDialog.Builder(Constantes.getCtxAtual());
                    d1.setView(dialogView);
                    d1.setCancelable(false);
                    AlertDialog dialog_var = d1.create();

                    // Closing only dismisses the dialog; no entry is created and
                    // vlDescontoAplicado keeps its last value.
                    btnFecharDialog.setOnClickListener(v -> {
                        dialog_var.dismiss();
                        System.gc();
                    });

                    btnDesconto.setOnClickListener(v -> {
                        try {
                            float perc;

                            // Only the percentage field is read. A typed value reaches the result
                            // only through the percentage twValor wrote from it.
                            perc = (float) FuncoesGlobal.realToDouble(edtPerc.getText().toString().equals("") ? "0" : edtPerc.getText().toString());

                            // A zero percentage is rejected with a message and the dialog stays
                            // open.
                            if (perc == 0) {
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_desconto_zero, 0, 0);
                                return;
                            }

                            // The limit is per user: a percentage equal to
                            // Constantes.percentual_desconto passes and anything above it is
                            // refused.
                            if (perc > Constantes.percentual_desconto) {
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Desconto no item maior que permitido para o usuário (" + Constantes.percentual_desconto + "%)", 0, 0);
                                return;
                            }

                            // The amount is recomputed from the percentage: qtd 3, unit 8.00 and
                            // 12.5 % give 24 × 12.5 / 100 = 3.00.
                            float valorDesconto = (float) (relacaoProdutos.qtd * relacaoProdutos.vlUnitario * perc / 100);

                            RelacaoFormaPagamento relacaoFormaPagamento = new RelacaoFormaPagamento();
                            relacaoFormaPagamento.codigoFormaPagamento = 4;
                            // The product code in the description separates this entry from other
                            // item discounts in the payment table.
                            relacaoFormaPagamento.descricaoFormaPagamento = "Desc. item (" + relacaoProdutos.codigoProduto + ")";
                            relacaoFormaPagamento.qtdParcelas = 1;
                            relacaoFormaPagamento.valorRecebido = relacaoFormaPagamento.valorPago = -valorDesconto;
                            relacaoFormaPagamento.valorTroco = 0;
                            relacaoFormaPagamento.flagCancelado = 0;
                            relacaoFormaPagamento.percDesconto = perc;
                            relacaoFormaPagamento.observacao = "";

                            // Type 20 and the protocol link are what removerDescontoNoItem, the
                            // duplicate check above and calcularPromoDescontoProgressivo use to
                            // find this entry later.
                            relacaoFormaPagamento.tipo_desconto_fp = 20;
                            relacaoFormaPagamento.protocolo_item = relacaoProdutos.protocolo_item;

                            caixaActivity.inserirVendaFormaPagamentoWeb(relacaoFormaPagamento);

                            // The dialog closes once the entry is handed over; whether the insert
                            // succeeds is handled by inserirVendaFormaPagamentoWeb.
                            dialog_var.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });

                    dialog_var.show();


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

        }).start();
    }

    /**
     * Removes the item discount attached to one item. It finds the first active type 20 entry
     * whose protocolo_item matches the item's, asks the web method removerDescontoNoItem to delete
     * it by codigoVendaFormaPagamento, and on a valid reply removes the entry from the static list
     * and refreshes the table. With no protocol or no matching entry it returns without any
     * message.
     */
    public static void removerDescontoNoItem(CaixaActivity caixaActivity, RelacaoProdutos relacaoProdutos) {

        try {
            String protocolo_item = relacaoProdutos.protocolo_item;
            if (protocolo_item == null || protocolo_item.isEmpty()) {
                return;
            }

            final RelacaoFormaPagamento relacaoFormaPagamentoFilter;
            if (CaixaActivity.arrRelacaoFormaPagamento != null) {
                // The filter's own try means an entry with a null protocol is simply not matched;
                // findFirst keeps only the first match.
                relacaoFormaPagamentoFilter = CaixaActivity.arrRelacaoFormaPagamento.stream().filter(relacaoFormaPagamento -> {
                    try {
                        if (relacaoFormaPagamento.tipo_desconto_fp == 20 && relacaoFormaPagamento.flagCancelado == 0) {
                            if (relacaoFormaPagamento.protocolo_item.equals(protocolo_item)) {
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }).findFirst().orElse(null);
            } else {
                relacaoFormaPagamentoFilter = null;
            }

            // No match means there is nothing to remove, so no waiting message or request is made.
            if (relacaoFormaPagamentoFilter == null) {
                return;
            }

            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Removendo desconto do item: " + relacaoProdutos.descricaoProduto, 0, 0);

            new Thread(() -> {
                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true) {
                    try {
                        List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();
                        parametros.add(new Pair<String, String>("metodo", "removerDescontoNoItem"));
                        parametros.add(new Pair<String, String>("cliente_conexao", CaixaActivity.mClienteConexao));
                        parametros.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));
                        parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                        parametros.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
                        parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        parametros.add(new Pair<String, String>("codigo_venda_forma_pagamento", Integer.toString(relacaoFormaPagamentoFilter.codigoVendaFormaPagamento)));

                        String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 60000, 60000);
                        if (resultado != null) {
                            if (!resultado.trim().equals("") && !resultado.trim().toLowerCase().equals("null")) {
                                if (!resultado.contains("<h1>Object not found!</h1>")) {
                                    JSONArray jsonArray = new JSONArray(resultado);
                                    JSONObject jsonObject = new JSONObject(jsonArray.getString(0));

                                    if (jsonObject.getInt("valido") == 1) {
                                        caixaActivity.runOnUiThread(() -> {
                                            // The list is changed on the UI thread, the same
                                            // thread that then rebuilds the payment table from it.
                                            CaixaActivity.arrRelacaoFormaPagamento.remove(relacaoFormaPagamentoFilter);
                                            caixaActivity.atualizarDadosTabelaRelacaoFormaPagamento();
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        });
                                    } else {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                        // Same restart handling as the update method above: an
                                        // optional flag in the reply decides between an
                                        // exit-or-continue dialog and a plain message.
                                        int flagErroReiniciarApp = 0;
                                        if (jsonObject.has("erro_reiniciar_app")) {
                                            flagErroReiniciarApp = jsonObject.getInt("erro_reiniciar_app");
                                        }

                                        String mensagem = jsonObject.getString("mensagem");
                                        if (flagErroReiniciarApp == 1) {
                                            try {
                                                caixaActivity.runOnUiThread(() -> {
                                                    try {
                                                        new AlertDialog.Builder(Constantes.getCtxAtual())
                                                                .setCancelable(false)
                                                                .setTitle("Falha ao remover desconto no item.")
                                                                .setMessage(mensagem + "\n\nDeseja reiniciar a aplicação e tentar novamente?")
                                                                .setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> System.exit(0))
                                                                .setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> System.gc())
                                                                .show();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_inserir_forma_pagamento + " \n" + mensagem, 0, 0);
                                                    }
                                                });
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_inserir_forma_pagamento + " \n" + mensagem, 0, 0);
                                            }
                                        } else {
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObject.getString("mensagem"), 0, 0);
                                        }
                                    }
                                    System.gc();
                                } else {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                                }
                            } else {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #017", 0, 0);
                            }
                        } else {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #016", 0, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #015", 0, 0);
                    }
                } else {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the web method removerDescontosGrupoSubgrupoOnline to delete the sale's group/subgroup
     * discounts. It does not edit arrRelacaoFormaPagamento itself; on a valid reply it only calls
     * atualizarDadosTabelaRelacaoFormaPagamento on the UI thread. Unlike the other removals, a
     * failed reply here is shown as a plain message with no restart offer.
     */
    public static void removerDescontosGrupoSubgrupoOnline(CaixaActivity caixaActivity) {
        try {
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Removendo descontos grupo/subgrupo...", 0, 0);

            new Thread(() -> {
                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true) {
                    try {
                        List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();
                        parametros.add(new Pair<String, String>("metodo", "removerDescontosGrupoSubgrupoOnline"));
                        parametros.add(new Pair<String, String>("cliente_conexao", CaixaActivity.mClienteConexao));
                        parametros.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));
                        parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                        parametros.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
                        parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));

                        String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 60000, 60000);
                        if (resultado != null) {
                            if (!resultado.trim().equals("") && !resultado.trim().toLowerCase().equals("null")) {
                                if (!resultado.contains("<h1>Object not found!</h1>")) {
                                    JSONArray jsonArray = new JSONArray(resultado);
                                    JSONObject jsonObject = new JSONObject(jsonArray.getString(0));

                                    if (jsonObject.getInt("valido") == 1) {
                                        caixaActivity.runOnUiThread(() -> {
                                            caixaActivity.atualizarDadosTabelaRelacaoFormaPagamento();
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        });
                                    } else {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                        String mensagem = jsonObject.getString("mensagem");
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObject.getString("mensagem"), 0, 0);

                                    }
                                    System.gc();
                                } else {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                                }
                            } else {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #017", 0, 0);
                            }
                        } else {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #016", 0, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #015", 0, 0);
                    }
                } else {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the customer's cashback/points history in a list dialog. A customer with a non-empty
     * CPF is required. The CPF is posted to carregarHistoricoCarteiraDetalhado and the entries of
     * array_historico are turned into HistCashPontos rows for a RecyclerView.
     */
    public static void funcaoConsultarHistoricoCashbackPontos(final CaixaActivity caixaActivity) {
        // Both guards stop before any network call, with a toast explaining which data is missing.
        if (CaixaActivity.clienteVenda == null) {
            FuncoesGlobal.showToast("Não é possível consultar histórico sem cliente associado");
            return;
        }

        if (CaixaActivity.clienteVenda.CPF == null || CaixaActivity.clienteVenda.CPF.isEmpty()) {
            FuncoesGlobal.showToast("Cliente não possui CPF no cadastro: Não é possível consultar histórico");
            return;
        }

        //mostrando progress
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Consultando histórico...", 0, 0);
        new Thread(() -> {
            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true) {
                try {
                    List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();
                    parametros.add(new Pair<String, String>("metodo", "carregarHistoricoCarteiraDetalhado"));
                    parametros.add(new Pair<String, String>("cliente_conexao", CaixaActivity.mClienteConexao));
                    parametros.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
                    parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                    parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    parametros.add(new Pair<String, String>("codigo_caixa", Integer.toString(Constantes.codigo_caixa_venda)));

                    String codigo_usuario = Constantes.imei;
                    parametros.add(new Pair<String, String>("imei_dispositivo", codigo_usuario));
                    parametros.add(new Pair<String, String>("versao_app", "4.0.25"));
                    parametros.add(new Pair<String, String>("cpf_cliente_cashback", CaixaActivity.clienteVenda.CPF));

                    // This call uses 30000 for both timeouts, shorter than the 60000 used by the
                    // payment updates.
                    String result = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 30000, 30000);
                    if (result != null) {
                        if (!result.contains("<h1>Object not found!</h1>")) {
                            // This reply is parsed as a single JSON object, not as an array whose
                            // first element holds the object like the other calls.
                            JSONObject jSONObject = new JSONObject(result);
                            if (jSONObject.getInt("valido") == 1) {
                                caixaActivity.runOnUiThread(() -> {
                                    try {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                        AlertDialog.Builder d1 = new AlertDialog.Builder(caixaActivity);
                                        View view = caixaActivity.getLayoutInflater().inflate(R.layout.dialog_historico_cashback, null);
                                        d1.setView(view);
                                        AlertDialog dialog_var = d1.create();

                                        ImageView btnFecharDialog = view.findViewById(R.id.btnFecharDialog);
                                        btnFecharDialog.setOnClickListener(v -> {
                                            try {
                                                dialog_var.dismiss();
                                                System.gc();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        });

                                        RecyclerView recyclerHistorico = view.findViewById(R.id.recyclerHistorico);
                                        recyclerHistorico.setLayoutManager(new LinearLayoutManager(caixaActivity, LinearLayoutManager.VERTICAL, false));

                                        // array_historico arrives as a string holding a JSON array
                                        // and is parsed a second time.
                                        JSONArray arrayItens = new JSONArray(jSONObject.getString("array_historico"));
                                        ArrayList<HistCashPontos> historCashPontoList = new ArrayList<HistCashPontos>();
                                        for (int i = 0; i < arrayItens.length(); i++) {
                                            // Each entry is parsed inside its own try, so one
                                            // malformed entry is skipped and the rest still show.
                                            try {
                                                JSONObject javaObj = new JSONObject(arrayItens.getString(i));

                                                HistCashPontos histCashPontos = new HistCashPontos();
                                                histCashPontos.textoExibir = javaObj.getString("texto_exibir");
                                                histCashPontos.flag_expirou = javaObj.getInt("flag_expirou");
                                                histCashPontos.cor_exibir = javaObj.getString("cor_exibir");
                                                historCashPontoList.add(histCashPontos);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        HistoricoCashbackAdapter histCashBackAdapter = new HistoricoCashbackAdapter(historCashPontoList);
                                        recyclerHistorico.setAdapter(histCashBackAdapter);

                                        dialog_var.show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha ao consultar histórico", 0, 0);
                                    }
                                });
                            } else {
                                // A rejection appears as a crouton message with the server text
                                // rather than a modal dialog.
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", jSONObject.getString("mensagem"), 0, 4000);
                            }

                        } else {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                        }
                    } else {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #057", 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #002", 0, 0);
                }
            } else {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Ops!", TextosIdiomas.msg_sem_conexao_internet, 0, 3000);
            }
        }).start();
    }

    /**
     * Works out which progressive-discount tier the current sale falls into, without changing
     * anything. It returns the chosen tier or null. The sale's quantity and value leave out items
     * in promotion and items that already carry an active item discount (type 20). The first tier
     * whose inclusive range holds that quantity is chosen. Example: 3 eligible units at 10.00 and
     * a tier 2–4 with a percentage type and 10 give descontoCalculadoSimu 3.00.
     */
    public static ModelDescProgressivoEscolhido calcularPromoDescontoProgressivo(final CaixaActivity caixaActivity) {
        ModelDescProgressivoEscolhido descProgressivoEscolhido = null;

        try {
            if (Constantes.listaMotorPromoDescontoProgressivo != null && !Constantes.listaMotorPromoDescontoProgressivo.isEmpty()) {
                // Only the first configured rule's tipo_faixa_desconto is read, and the
                // calculation runs only when it is 0; any other value returns null.
                ModelMotorPromoDescontoProgressivo modelMotorPromoDescontoProgressivo = Constantes.listaMotorPromoDescontoProgressivo.get(0);
                if (modelMotorPromoDescontoProgressivo.tipo_faixa_desconto == 0) {
                    double qtdItensTotal = 0;
                    double vlTotal = 0;
                    // A null product list throws inside the try, and the method then returns null.
                    for (RelacaoProdutos produto : CaixaActivity.arrRelacaoProdutos) {
                        String protocolo_item = produto.protocolo_item;
                        // Items without a protocol cannot be linked to an item discount, so they
                        // skip that check and are judged only by their promotion percentage.
                        if (protocolo_item == null || protocolo_item.isEmpty()) {
                            //nothing
                        } else {
                            boolean itemTemDescontoItemAplicado = false;
                            if (CaixaActivity.arrRelacaoFormaPagamento != null) {
                                for (RelacaoFormaPagamento relacaoFormaPagamento : CaixaActivity.arrRelacaoFormaPagamento) {
                                    try {
                                        if (relacaoFormaPagamento.tipo_desconto_fp == 20 && relacaoFormaPagamento.flagCancelado == 0) {
                                            if (relacaoFormaPagamento.protocolo_item.equals(protocolo_item)) {
                                                itemTemDescontoItemAplicado = true;
                                                break;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            // Items that already have their own discount are left out of both the
                            // quantity and the value, so they cannot be discounted twice.
                            if (itemTemDescontoItemAplicado) {
                                continue;
                            }
                        }

                        //itens em promocao nao entram no calculo da faixa
                        if (produto.perc_promocao == 0) {
                            // Quantities are summed as doubles, so fractional amounts such as 0.5
                            // kg count as they are toward the tier range.
                            qtdItensTotal += produto.qtd;
                            vlTotal += (produto.qtd * produto.vlUnitario);
                        }
                    }

                    // Tiers are tried in list order and the loop stops at the first hit, so with
                    // overlapping ranges the earlier tier wins.
                    for (ModelMotorPromoDescontoProgressivo model : Constantes.listaMotorPromoDescontoProgressivo) {
                        if (qtdItensTotal >= model.valor_inicial_intervalo && qtdItensTotal <= model.valor_final_intervalo) {
                            descProgressivoEscolhido = new ModelDescProgressivoEscolhido(model.valor_desconto_intervalo, model.tipo_intervalo_desconto, model.codigo_motor_promocao, 0.0);
                            // Type 0 is a percentage of the eligible value (10 on 30.00 gives
                            // 3.00); any other type uses desconto as a fixed amount.
                            if (descProgressivoEscolhido.tipo_intervalo_desconto == 0) {
                                descProgressivoEscolhido.descontoCalculadoSimu = (float) (descProgressivoEscolhido.desconto * vlTotal / 100);
                            } else {
                                descProgressivoEscolhido.descontoCalculadoSimu = (float) descProgressivoEscolhido.desconto;
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return descProgressivoEscolhido;
    }

    /**
     * Removes the progressive discount. It picks the first active type 19 entry whatever item it
     * came from, asks removerDescontoProgressivo to delete it, and on a valid reply removes it
     * from the static list and refreshes the table. With no such entry it returns without a
     * message.
     */
    public static void removerDescontoProgessivo(final CaixaActivity caixaActivity) {
        try {
            final RelacaoFormaPagamento relacaoFormaPagamentoFilter;
            if (CaixaActivity.arrRelacaoFormaPagamento != null) {
                relacaoFormaPagamentoFilter = CaixaActivity.arrRelacaoFormaPagamento.stream().filter(relacaoFormaPagamento -> {
                    try {
                        if (relacaoFormaPagamento.tipo_desconto_fp == 19 && relacaoFormaPagamento.flagCancelado == 0) {
                            return true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }).findFirst().orElse(null);
            } else {
                relacaoFormaPagamentoFilter = null;
            }

            if (relacaoFormaPagamentoFilter == null) {
                return;
            }

            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Removendo desconto progressivo...", 0, 0);

            new Thread(() -> {
                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true) {
                    try {
                        List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();
                        parametros.add(new Pair<String, String>("metodo", "removerDescontoProgressivo"));
                        parametros.add(new Pair<String, String>("cliente_conexao", CaixaActivity.mClienteConexao));
                        parametros.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));
                        parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                        parametros.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
                        parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        parametros.add(new Pair<String, String>("codigo_venda_forma_pagamento", Integer.toString(relacaoFormaPagamentoFilter.codigoVendaFormaPagamento)));

                        String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 60000, 60000);
                        if (resultado != null) {
                            if (!resultado.trim().equals("") && !resultado.trim().toLowerCase().equals("null")) {
                                if (!resultado.contains("<h1>Object not found!</h1>")) {
                                    JSONArray jsonArray = new JSONArray(resultado);
                                    JSONObject jsonObject = new JSONObject(jsonArray.getString(0));

                                    // The local list is changed only after the server confirms; on
                                    // any failure the entry stays so the table still matches the
                                    // server's last accepted state.
                                    if (jsonObject.getInt("valido") == 1) {
                                        caixaActivity.runOnUiThread(() -> {
                                            CaixaActivity.arrRelacaoFormaPagamento.remove(relacaoFormaPagamentoFilter);
                                            caixaActivity.atualizarDadosTabelaRelacaoFormaPagamento();

                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        });
                                    } else {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                        int flagErroReiniciarApp = 0;
                                        if (jsonObject.has("erro_reiniciar_app")) {
                                            flagErroReiniciarApp = jsonObject.getInt("erro_reiniciar_app");
                                        }

                                        String mensagem = jsonObject.getString("mensagem");
                                        if (flagErroReiniciarApp == 1) {
                                            try {
                                                caixaActivity.runOnUiThread(() -> {
                                                    try {
                                                        new AlertDialog.Builder(Constantes.getCtxAtual())
                                                                .setCancelable(false)
                                                                .setTitle("Falha ao remover desconto progressivo.")
                                                                .setMessage(mensagem + "\n\nDeseja reiniciar a aplicação e tentar novamente?")
                                                                .setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> System.exit(0))
                                                                .setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> System.gc())
                                                                .show();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_inserir_forma_pagamento + " \n" + mensagem, 0, 0);
                                                    }
                                                });
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_inserir_forma_pagamento + " \n" + mensagem, 0, 0);
                                            }
                                        } else {
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObject.getString("mensagem"), 0, 0);
                                        }
                                    }
                                    System.gc();
                                } else {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                                }
                            } else {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #017", 0, 0);
                            }
                        } else {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #016", 0, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #015", 0, 0);
                    }
                } else {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tells whether a buy-and-get bonus could be applied right now. It requires a configured rule,
     * no active type 18 entry, today in the rule's day list, the current time inside the start–end
     * window and enough non-tariff units to reach the target. When the day matches but the time is
     * outside the window, it also calls funcaoBtnAdicionarPagamento before returning false. On the
     * wrong day it returns false without doing so.
     */
    public static boolean promoCompreGanheValida(final CaixaActivity caixaActivity) {
        try {
            if (Constantes.modelMotorPromoCompreGanhe == null) {
                return false;
            }

            boolean temDescontoJaAplicado = false;
            if (CaixaActivity.arrRelacaoFormaPagamento != null) {
                for (RelacaoFormaPagamento relacaoFormaPagamento : CaixaActivity.arrRelacaoFormaPagamento) {
                    if (relacaoFormaPagamento.tipo_desconto_fp == 18 && relacaoFormaPagamento.flagCancelado == 0) {
                        temDescontoJaAplicado = true;
                        break;
                    }
                }
            }

            if (temDescontoJaAplicado) {
                return false;
            }

            final ModelMotorPromoCompreGanhe modelMotorPromoCompreGanhe = Constantes.modelMotorPromoCompreGanhe;

            //define the data you want
            String horarioInicio = modelMotorPromoCompreGanhe.horario_inicio;
            String horarioFinal = modelMotorPromoCompreGanhe.horario_fim;
            // Times are expected as "HH:mm"; a value without a colon or with non-numeric parts
            // throws, and the catch turns that into false.
            String[] horarioInicioArray = horarioInicio.split(":");
            String[] horarioFinalArray = horarioFinal.split(":");

            //get current day of the week
            Calendar c = Calendar.getInstance();
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0
            // for Sunday through 6 for Saturday to match the rule's codes.
            int dayOfWeek_int = c.get(Calendar.DAY_OF_WEEK) - 1;
            // Days are compared as exact strings, so a list like "1,3,5" works but an entry with a
            // space, such as " 3", never matches.
            String[] dia_semana_array = modelMotorPromoCompreGanhe.dia_semana.split(",");

            int horaInicio_Int = Integer.valueOf(horarioInicioArray[0]);
            int minutoInicio_Int = Integer.valueOf(horarioInicioArray[1]);
            int horaFinal_Int = Integer.valueOf(horarioFinalArray[0]);
            int minutoFinal_Int = Integer.valueOf(horarioFinalArray[1]);

            int hour_now = c.get(Calendar.HOUR_OF_DAY);
            int minute_now = c.get(Calendar.MINUTE);

            boolean isDiaPromocao = false;
            for (final String s : dia_semana_array) {
                if (s.equals(Integer.toString(dayOfWeek_int))) {
                    isDiaPromocao = true;
                }
            }
            if (!isDiaPromocao) {
                System.out.println("Não é dia de promoção");
                return false;
            }

            // Start is inclusive to the minute. With start 18:30, a time of 18:15 fails because
            // the hour equals 18 and 15 < 30, while 18:30 and 19:05 pass.
            if (!(hour_now >= horaInicio_Int && (hour_now != horaInicio_Int || minute_now >= minutoInicio_Int))) {
                System.out.println("now is before horaInicio");
                caixaActivity.funcaoBtnAdicionarPagamento();
                return false;
            }

            // End is inclusive to the minute as well. With end 22:00, a time of 22:00 passes and
            // 22:01 fails.
            if (!(hour_now <= horaFinal_Int && (hour_now != horaFinal_Int || minute_now <= minutoFinal_Int))) {
                System.out.println("now is after horaFinal");
                caixaActivity.funcaoBtnAdicionarPagamento();
                return false;
            }

            System.out.println("now is between horaInicio and horaFinal");

            //listar produtos
            final List<RelacaoProdutos> relacaoProdutosList = new ArrayList<>();
            int qtdItensVenda = 0;
            for (final RelacaoProdutos relacaoProdutos : CaixaActivity.arrRelacaoProdutos) {
                // Items flagged as tariffs are left out of both the count and the list used later.
                if (relacaoProdutos.flag_tarifa == 1) {
                    continue;
                }

                relacaoProdutosList.add(relacaoProdutos);
                // qtd is a double added into an int, and compound assignment truncates after each
                // addition. Units 1 and 0.5 therefore give 1, not 1.5.
                qtdItensVenda += relacaoProdutos.qtd;
            }

            int qtdBonus = 0;
            // Above the target, the counter gives one bonus every qtd_itens_alvo units. With
            // target 3 and 7 units, bonuses fall on the 3rd and 6th units, so 2 × qtd_bonificacao
            // are granted and the 7th unit is left over.
            if (qtdItensVenda > modelMotorPromoCompreGanhe.qtd_itens_alvo) {
                int resto = 1;
                for (int i = 0; i < qtdItensVenda; i++) {
                    if (resto == modelMotorPromoCompreGanhe.qtd_itens_alvo) {
                        qtdBonus += modelMotorPromoCompreGanhe.qtd_bonificacao;
                        resto = 1;
                    } else {
                        resto++;
                    }
                }
            } else if (qtdItensVenda == modelMotorPromoCompreGanhe.qtd_itens_alvo) {
                qtdBonus = modelMotorPromoCompreGanhe.qtd_bonificacao;
            } else {
                // Below the target qtdBonus stays 0, so the method returns false whether or not
                // this loop finds an entry.
                if (CaixaActivity.arrRelacaoFormaPagamento != null) {
                    for (RelacaoFormaPagamento relacaoFormaPagamento : CaixaActivity.arrRelacaoFormaPagamento) {
                        if (relacaoFormaPagamento.tipo_desconto_fp == 18 && relacaoFormaPagamento.flagCancelado == 0) {
                            return false;
                        }
                    }
                }
            }

            return qtdBonus > 0;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Recalculates the buy-and-get discount and applies it. Depending on the result it creates a
     * type 18 entry, updates its value, removes it, or just resumes payment through
     * funcaoBtnAdicionarPagamento. The free units go to the cheapest units in the sale, where an
     * item's price includes the unit prices of its child items. With apenasVerificar set, a sale
     * that has no buy-and-get entry goes straight to payment, and no new entry is ever created.
     * Repeated calls within 2000 ms are dropped by the calculandoPromoCompreGanhe flag.
     */
    public static void calcularPromoCompreGanhe(final CaixaActivity caixaActivity, boolean apenasVerificar) {
        if (apenasVerificar) {
            try {
                boolean temDescontoJaAplicado = false;
                if (CaixaActivity.arrRelacaoFormaPagamento != null) {
                    for (RelacaoFormaPagamento relacaoFormaPagamento : CaixaActivity.arrRelacaoFormaPagamento) {
                        if (relacaoFormaPagamento.tipo_desconto_fp == 18 && relacaoFormaPagamento.flagCancelado == 0) {
                            temDescontoJaAplicado = true;
                            break;
                        }
                    }
                }

                // In check-only mode a sale without an active buy-and-get entry has nothing to
                // check, so payment continues on the calling thread.
                if (!temDescontoJaAplicado) {
                    caixaActivity.funcaoBtnAdicionarPagamento();
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        new Thread(() -> {
            try {
                // A call that arrives while the flag is set returns without calling
                // funcaoBtnAdicionarPagamento, so only the first of two quick calls moves the
                // payment flow on.
                if (calculandoPromoCompreGanhe) {
                    return;
                }
                calculandoPromoCompreGanhe = true;
                // The flag is reset by time, not at the end of the work: 2000 ms after the start,
                // a new call is accepted even if this one is still waiting on the server.
                new Thread(() -> {
                    try {
                        Thread.sleep(2000);
                        calculandoPromoCompreGanhe = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();

                if (Constantes.modelMotorPromoCompreGanhe == null) {
                    caixaActivity.funcaoBtnAdicionarPagamento();
                    return;
                }

                boolean temDescontoJaAplicado = false;
                if (CaixaActivity.arrRelacaoFormaPagamento != null) {
                    for (RelacaoFormaPagamento relacaoFormaPagamento : CaixaActivity.arrRelacaoFormaPagamento) {
                        if (relacaoFormaPagamento.tipo_desconto_fp == 18 && relacaoFormaPagamento.flagCancelado == 0) {
                            temDescontoJaAplicado = true;
                            break;
                        }
                    }
                }

                // The day and time window is checked only when no discount is applied yet. An
                // existing entry is recalculated, and removed if needed, even outside the
                // promotion hours.
                if (!temDescontoJaAplicado) {
                    final ModelMotorPromoCompreGanhe modelMotorPromoCompreGanhe = Constantes.modelMotorPromoCompreGanhe;

                    //define the data you want
                    String horarioInicio = modelMotorPromoCompreGanhe.horario_inicio;
                    String horarioFinal = modelMotorPromoCompreGanhe.horario_fim;
                    String[] horarioInicioArray = horarioInicio.split(":");
                    String[] horarioFinalArray = horarioFinal.split(":");

                    //get current day of the week
                    Calendar c = Calendar.getInstance();
                    int dayOfWeek_int = c.get(Calendar.DAY_OF_WEEK) - 1;
                    String[] dia_semana_array = modelMotorPromoCompreGanhe.dia_semana.split(",");

                    int horaInicio_Int = Integer.valueOf(horarioInicioArray[0]);
                    int minutoInicio_Int = Integer.valueOf(horarioInicioArray[1]);
                    int horaFinal_Int = Integer.valueOf(horarioFinalArray[0]);
                    int minutoFinal_Int = Integer.valueOf(horarioFinalArray[1]);

                    int hour_now = c.get(Calendar.HOUR_OF_DAY);
                    int minute_now = c.get(Calendar.MINUTE);

                    boolean isDiaPromocao = false;
                    for (final String s : dia_semana_array) {
                        if (s.equals(Integer.toString(dayOfWeek_int))) {
                            isDiaPromocao = true;
                        }
                    }
                    if (!isDiaPromocao) {
                        System.out.println("Não é dia de promoção");
                        caixaActivity.funcaoBtnAdicionarPagamento();
                        return;
                    }

                    if (hour_now < horaInicio_Int || (hour_now == horaInicio_Int && minute_now < minutoInicio_Int)) {
                        System.out.println("now is before horaInicio");
                        caixaActivity.funcaoBtnAdicionarPagamento();
                        return;
                    }

                    if (hour_now > horaFinal_Int || (hour_now == horaFinal_Int && minute_now > minutoFinal_Int)) {
                        System.out.println("now is after horaFinal");
                        caixaActivity.funcaoBtnAdicionarPagamento();
                        return;
                    }

                    System.out.println("now is between horaInicio and horaFinal");
                }

                //listar produtos
                final List<RelacaoProdutos> relacaoProdutosList = new ArrayList<>();
                int qtdItensVenda = 0;
                for (final RelacaoProdutos relacaoProdutos : CaixaActivity.arrRelacaoProdutos) {
                    if (relacaoProdutos.flag_tarifa == 1) {
                        continue;
                    }

                    relacaoProdutosList.add(relacaoProdutos);
                    qtdItensVenda += relacaoProdutos.qtd;
                }

                // qtdBonificado counts the free units still to hand out; quantidadeBonificada
                // counts the completed cycles and goes into the "NX compre ganhe" text. Target 3,
                // bonus 1 and 7 units give 2 and 2.
                int qtdBonificado = 0;
                int quantidadeBonificada = 0;
                if (qtdItensVenda > Constantes.modelMotorPromoCompreGanhe.qtd_itens_alvo) {
                    int resto = 1;
                    for (int i = 0; i < qtdItensVenda; i++) {
                        if (resto == Constantes.modelMotorPromoCompreGanhe.qtd_itens_alvo) {
                            qtdBonificado += Constantes.modelMotorPromoCompreGanhe.qtd_bonificacao;
                            quantidadeBonificada++;
                            resto = 1;
                        } else {
                            resto++;
                        }
                    }
                } else if (qtdItensVenda == Constantes.modelMotorPromoCompreGanhe.qtd_itens_alvo) {
                    qtdBonificado = Constantes.modelMotorPromoCompreGanhe.qtd_bonificacao;
                    quantidadeBonificada = 1;
                } else {
                    // Falling below the target with an active entry asks for its removal (type 2)
                    // with value 0; without an entry, qtdBonificado stays 0 and the rest of the
                    // method resumes payment.
                    if (CaixaActivity.arrRelacaoFormaPagamento != null) {
                        for (RelacaoFormaPagamento relacaoFormaPagamento : CaixaActivity.arrRelacaoFormaPagamento) {
                            if (relacaoFormaPagamento.tipo_desconto_fp == 18 && relacaoFormaPagamento.flagCancelado == 0) {
                                atualizarDescontoCompreGanhe(caixaActivity, 2, relacaoFormaPagamento, 0, quantidadeBonificada);
                                return;
                            }
                        }
                    }
                }

                //ordena os itens do menor para o maior valor (somando os adicionais)
                for (int i = 0; i < relacaoProdutosList.size() - 1; i++) {
                    for (int j = 0; j < relacaoProdutosList.size() - i - 1; j++) {
                        float primeiroSomaItensVendidoComFilhos = 0;
                        try {
                            // Children are read in a try so a missing child list counts as 0 and
                            // the comparison still goes ahead.
                            if (relacaoProdutosList.get(j).arrProdutosFilhos != null && !relacaoProdutosList.get(j).arrProdutosFilhos.isEmpty()) {
                                for (RelacaoProdutos item : relacaoProdutosList.get(j).arrProdutosFilhos) {
                                    primeiroSomaItensVendidoComFilhos += item.vlUnitario;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        float segundoSomaItensVendidoComFilhos = 0;
                        try {
                            if (relacaoProdutosList.get(j + 1).arrProdutosFilhos != null && !relacaoProdutosList.get(j + 1).arrProdutosFilhos.isEmpty()) {
                                for (RelacaoProdutos item : relacaoProdutosList.get(j + 1).arrProdutosFilhos) {
                                    segundoSomaItensVendidoComFilhos += item.vlUnitario;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (relacaoProdutosList.get(j).vlUnitario + primeiroSomaItensVendidoComFilhos > relacaoProdutosList.get(j + 1).vlUnitario + segundoSomaItensVendidoComFilhos) {
                            final RelacaoProdutos temp = relacaoProdutosList.get(j);
                            relacaoProdutosList.set(j, relacaoProdutosList.get(j + 1));
                            relacaoProdutosList.set(j + 1, temp);
                        }
                    }
                }

                //varrer itens descontando a bonificacao
                double somaDescontoBonificado = 0;
                for (RelacaoProdutos relacaoProdutos : relacaoProdutosList) {
                    if (relacaoProdutos.flag_tarifa == 1) {
                        continue;
                    }

                    // Once every free unit has been handed out, the remaining, more expensive
                    // items are not examined.
                    if (qtdBonificado <= 0) {
                        break;
                    }

                    float primeiroSomaItensVendidoComFilhos = 0;
                    if (relacaoProdutos.arrProdutosFilhos != null && !relacaoProdutos.arrProdutosFilhos.isEmpty()) {
                        for (RelacaoProdutos item : relacaoProdutos.arrProdutosFilhos) {
                            primeiroSomaItensVendidoComFilhos += item.vlUnitario;
                        }
                    }

                    // Each unit of an item uses up one free unit. Because qtd is a double, an item
                    // with qtd 1.5 runs the loop for i = 0 and 1 and counts as two units.
                    for (int i = 0; i < relacaoProdutos.qtd; i++) {
                        if (qtdBonificado > 0) {
                            // A free unit is worth the item's unit price plus its children's unit
                            // prices, the same sum used for sorting.
                            somaDescontoBonificado += (primeiroSomaItensVendidoComFilhos + relacaoProdutos.vlUnitario);
                            qtdBonificado--;
                        } else {
                            break;
                        }
                    }
                }

                // The sum is negated so it can be stored as a payment entry that lowers the amount
                // due.
                double valorDescontoOuValidacaoCashBackPontos = somaDescontoBonificado * -1;

                // Without a payment list the method returns here and does not call
                // funcaoBtnAdicionarPagamento.
                if (CaixaActivity.arrRelacaoFormaPagamento == null) {
                    return;
                }

                for (final RelacaoFormaPagamento relacaoFormaPagamento : CaixaActivity.arrRelacaoFormaPagamento) {

                    // Values are compared rounded to cents, so -12.341 and -12.339 both become
                    // -12.34 and count as equal. Only a real change triggers the type 1 update.
                    if (relacaoFormaPagamento.tipo_desconto_fp == 18 && !(Math.round(relacaoFormaPagamento.valorPago * 100.0) / 100.0 == Math.round(valorDescontoOuValidacaoCashBackPontos * 100.0) / 100.0) && relacaoFormaPagamento.flagCancelado == 0) {
                        atualizarDescontoCompreGanhe(caixaActivity, 1, relacaoFormaPagamento, valorDescontoOuValidacaoCashBackPontos, quantidadeBonificada);
                        return;
                    }

                    // An active entry that already holds the right value needs no request, and
                    // payment simply resumes.
                    if (relacaoFormaPagamento.tipo_desconto_fp == 18 && Math.round(relacaoFormaPagamento.valorPago * 100.0) / 100.0 == Math.round(valorDescontoOuValidacaoCashBackPontos * 100.0) / 100.0 && relacaoFormaPagamento.flagCancelado == 0) {
                        caixaActivity.funcaoBtnAdicionarPagamento();
                        return;
                    }
                }

                // Only a positive discount magnitude creates a new entry; a total of zero resumes
                // payment.
                if (valorDescontoOuValidacaoCashBackPontos * -1 > 0) {
                    // Check-only mode never creates an entry, even when a discount is due.
                    if (apenasVerificar) {
                        caixaActivity.funcaoBtnAdicionarPagamento();
                        return;
                    }

                    atualizarDescontoCompreGanhe(caixaActivity, 0, null, valorDescontoOuValidacaoCashBackPontos, quantidadeBonificada);
                } else {
                    caixaActivity.funcaoBtnAdicionarPagamento();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                caixaActivity.funcaoBtnAdicionarPagamento();
            }
        }).start();
    }

    /**
     * Saves the parameters of the last card payment request in the "pref_01" preferences, so the
     * re-send method below can ask the payment app about that transaction later. Nothing is stored
     * unless flag_usar_reenvio_pag_perdido is 1.
     */
    public static void salvarUltimaSolicitacaoPagamentoGetnet(final int _QTDParcelas, final int _TipoCartao, final int _CodigoVenda, final String _USER_REFERENCE, final int _CodigoVendaFormaPagamento, final int TEF_RAPIDO) {
        try {
            if (Constantes.flag_usar_reenvio_pag_perdido != 1) {
                return;
            }

            SharedPreferences.Editor editor = Constantes.getCtxAtual().getSharedPreferences("pref_01", Context.MODE_PRIVATE).edit();
            editor.putInt("codigo_venda_forma_pagamento_pendente_ultima_transacao", _CodigoVendaFormaPagamento);
            editor.putInt("flag_modo_tef_rapido_ultima_transacao", TEF_RAPIDO);
            editor.putInt("tipo_cartao", _TipoCartao);
            editor.putInt("parcelas", _QTDParcelas);
            editor.putInt("aux_codigo_venda", _CodigoVenda);
            editor.putString("USER_REFERENCE", _USER_REFERENCE);
            // apply writes the preferences in the background; the values are visible to later
            // reads in this process right away.
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores the pending payment's codes from "pref_01" onto the activity and asks the external
     * payment app for that transaction's status. The app is opened with an ACTION_VIEW intent
     * whose callerId is the saved USER_REFERENCE, through startActivityForResult with request code
     * 33. The answer comes back to the current Activity's result callback under that code.
     */
    public static void reenviarUltimoPagamentoGetnet(final CaixaActivity caixaActivity) {
        // Declared outside the first try so the status request is still made when reading the
        // preferences fails.
        String USER_REFERENCE = "";
        try {
            SharedPreferences prefs = Constantes.getCtxAtual().getSharedPreferences("pref_01", Context.MODE_PRIVATE);
            caixaActivity.codigo_venda_forma_pagamento_pendente_global = prefs.getInt("codigo_venda_forma_pagamento_pendente_ultima_transacao", 0);

            int tipo_cartao = prefs.getInt("tipo_cartao", 0);
            int parcelas = prefs.getInt("parcelas", 0);
            int CodigoVenda = prefs.getInt("aux_codigo_venda", 0);
            USER_REFERENCE = prefs.getString("USER_REFERENCE", "");

            // A missing key reads as 0, and any non-positive sale code leaves
            // codigoVendaDinamicoGlobal empty instead of holding "0".
            if (CodigoVenda > 0) {
                caixaActivity.codigoVendaDinamicoGlobal = Integer.toString(CodigoVenda);
            } else {
                caixaActivity.codigoVendaDinamicoGlobal = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            Bundle xa_bundle = new Bundle();
            String dados_callerID = USER_REFERENCE;
            xa_bundle.putString("callerId", dados_callerID);
            // The intent's data is a fixed URI understood by the payment app, and the extras
            // bundle carries the caller id it needs to find the transaction.
            Intent xa_f = new Intent(Intent.ACTION_VIEW, Uri.parse("getnet://pagamento/v1/checkstatus"));
            xa_f.putExtras(xa_bundle);
            ((Activity) Constantes.getCtxAtual()).startActivityForResult(xa_f, 33);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows every card instalment configuration, one toString per line, in a dialog. Voltar only
     * closes it; the positive button opens the activity's manager confirmation with code 23 and
     * then closes.
     */
    public static void dialogConfigParcelasCartao(final CaixaActivity caixaActivity) {
        try {
            String res = "";
            for (ModelConfigParcelaCartao modelConfigParcelaCartao : Constantes.arrayConfigParcelaCartaoPdv) {
                res += modelConfigParcelaCartao.toString() + "\n";
            }

            // The text is built on the calling thread; the dialog is created and shown on the UI
            // thread of the current context, which must be an Activity.
            final String msg = res;

            ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                AlertDialog alertDialog = new AlertDialog.Builder(Constantes.getCtxAtual()).create();
                alertDialog.setTitle("Configuracoes parcelas");
                alertDialog.setMessage(msg);
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Voltar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Liberar qualquer parcela\n(Senha gerente)", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        caixaActivity.montarDialogConfirmaGerencia(23, null);
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the group/subgroup promotions to the current sale on a background thread. Rules that
     * already have an active type 15 entry are left out. Each sale item is matched to rules in two
     * passes, the quantities are summed per rule, and every rule that reaches qtd_alvo_grupo gets
     * a type 15 entry worth its percentage of the matched items' value. Example: a rule for group
     * "10" with 5 % and target 3, matched by 2 units at 20.00 and 1 at 40.00, gives 3 units, a
     * value of 80.00 and an entry of -4.00.
     */
    public static void validarMotorPromoDescontoGrupoSubgrupo(CaixaActivity caixaActivity) {
        try {
            if (Constantes.flag_usar_motor_promocao_grupo_subgrupo == 0) {
                // statusValidacaoDescontoGrupoSubGrupo is set to 0 here and on every path that
                // sends no discount.
                caixaActivity.statusValidacaoDescontoGrupoSubGrupo = 0;
                return;
            }

            new Thread(() -> {
                try {
                    if (Constantes.listaMotorPromoDescontoGrupoSubgrupo == null || Constantes.listaMotorPromoDescontoGrupoSubgrupo.isEmpty()) {
                        caixaActivity.statusValidacaoDescontoGrupoSubGrupo = 0;
                        return;
                    }

                    //remover promocoes que ja estao aplicadas por codigo promocao
                    List<ModelMotorPromoDescontoGrupoSubgrupo> listaMotorPromoDescontoGrupoSubgrupoTemp = new ArrayList<>();
                    // The rules are copied so applied ones can be removed from the copy without
                    // changing Constantes.listaMotorPromoDescontoGrupoSubgrupo.
                    for (final ModelMotorPromoDescontoGrupoSubgrupo obj : Constantes.listaMotorPromoDescontoGrupoSubgrupo) {
                        listaMotorPromoDescontoGrupoSubgrupoTemp.add(obj);
                    }

                    // A rule counts as applied when an active type 15 entry carries its
                    // codigo_motor_promocao, which stops the same promotion from being added
                    // twice.
                    for (final ModelMotorPromoDescontoGrupoSubgrupo obj : Constantes.listaMotorPromoDescontoGrupoSubgrupo) {
                        if (CaixaActivity.arrRelacaoFormaPagamento != null) {
                            for (final RelacaoFormaPagamento relacaoFormaPagamento : CaixaActivity.arrRelacaoFormaPagamento) {
                                if (relacaoFormaPagamento.tipo_desconto_fp == 15 && relacaoFormaPagamento.flagCancelado == 0) {
                                    if (obj.codigo_motor_promocao == relacaoFormaPagamento.codigo_motor_promocao) {
                                        listaMotorPromoDescontoGrupoSubgrupoTemp.remove(obj);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // HashMap iteration order is unspecified, so when several rules qualify their
                    // entries are sent in no set order.
                    Map<ModelMotorPromoDescontoGrupoSubgrupo, ArrayList<RelacaoProdutos>> map = new HashMap<>();
                    final ArrayList<RelacaoProdutos> relacaoProdutosListTemporaria = new ArrayList<>();

                    // Items are numbered 1, 2, 3… on each run so the second pass can test by
                    // number whether an item is already taken.
                    int count = 1;
                    for (final RelacaoProdutos relacaoProdutos : CaixaActivity.arrRelacaoProdutos) {
                        relacaoProdutos.idTemporarioPromoGrupoSub = count;
                        count++;
                    }

                    if (listaMotorPromoDescontoGrupoSubgrupoTemp.isEmpty()) {
                        caixaActivity.statusValidacaoDescontoGrupoSubGrupo = 0;
                        return;
                    }

                    //subgrupo diferente de vazio
                    if (CaixaActivity.arrRelacaoProdutos != null) {
                        for (ModelMotorPromoDescontoGrupoSubgrupo modelMotorPromoDescontoGrupoSubgrupo : listaMotorPromoDescontoGrupoSubgrupoTemp) {

                            for (RelacaoProdutos relacaoProdutos : CaixaActivity.arrRelacaoProdutos) {
                                // Null codes become "", so items and rules without a group or
                                // subgroup compare as empty strings instead of throwing.
                                String cd_grupo = relacaoProdutos.Cd_grupo == null ? "" : relacaoProdutos.Cd_grupo;

                                String cd_sub_grupo = relacaoProdutos.Cd_sub_grupo == null ? "" : relacaoProdutos.Cd_sub_grupo;

                                String cd_grupo_modelMotorPromoDescontoGrupoSubgrupo = modelMotorPromoDescontoGrupoSubgrupo.Cd_grupo == null ? "" : modelMotorPromoDescontoGrupoSubgrupo.Cd_grupo;

                                String cd_sub_grupo_modelMotorPromoDescontoGrupoSubgrupo = modelMotorPromoDescontoGrupoSubgrupo.Cd_sub_grupo == null ? "" : modelMotorPromoDescontoGrupoSubgrupo.Cd_sub_grupo;

                                // First pass: exact group and a non-empty subgroup on both sides.
                                // It does not look at earlier matches, so two rules with the same
                                // group and subgroup both collect the same item.
                                if (cd_grupo.equals(cd_grupo_modelMotorPromoDescontoGrupoSubgrupo) && cd_sub_grupo.equals(cd_sub_grupo_modelMotorPromoDescontoGrupoSubgrupo) && !cd_sub_grupo.isEmpty()) {
                                    // Rules listing several groups are left for the second pass,
                                    // which splits them.
                                    if (cd_grupo_modelMotorPromoDescontoGrupoSubgrupo.contains(",")) {
                                        continue;
                                    }

                                    if (map.containsKey(modelMotorPromoDescontoGrupoSubgrupo)) {
                                        map.get(modelMotorPromoDescontoGrupoSubgrupo).add(relacaoProdutos);
                                        relacaoProdutosListTemporaria.add(relacaoProdutos);
                                    } else {
                                        ArrayList<RelacaoProdutos> value = new ArrayList<>();
                                        value.add(relacaoProdutos);
                                        map.put(modelMotorPromoDescontoGrupoSubgrupo, value);
                                        relacaoProdutosListTemporaria.add(relacaoProdutos);
                                    }
                                }
                            }
                        }

                        //subgrupo vazio
                        for (ModelMotorPromoDescontoGrupoSubgrupo modelMotorPromoDescontoGrupoSubgrupo : listaMotorPromoDescontoGrupoSubgrupoTemp) {

                            for (RelacaoProdutos relacaoProdutos : CaixaActivity.arrRelacaoProdutos) {

                                // Second pass only: an item matched by any earlier rule is
                                // skipped, so here each item joins at most one rule.
                                boolean alreadyAddInList = relacaoProdutosListTemporaria.stream().anyMatch(o -> o.idTemporarioPromoGrupoSub == relacaoProdutos.idTemporarioPromoGrupoSub);
                                if (!alreadyAddInList) {
                                    String cd_grupo = relacaoProdutos.Cd_grupo == null ? "" : relacaoProdutos.Cd_grupo;

                                    String cd_grupo_modelMotorPromoDescontoGrupoSubgrupo = modelMotorPromoDescontoGrupoSubgrupo.Cd_grupo == null ? "" : modelMotorPromoDescontoGrupoSubgrupo.Cd_grupo;

                                    String cd_sub_grupo = relacaoProdutos.Cd_sub_grupo == null ? "" : relacaoProdutos.Cd_sub_grupo;

                                    String cd_sub_grupo_modelMotorPromoDescontoGrupoSubgrupo = modelMotorPromoDescontoGrupoSubgrupo.Cd_sub_grupo == null ? "" : modelMotorPromoDescontoGrupoSubgrupo.Cd_sub_grupo;

                                    // A comma-separated rule group matches when the item's group
                                    // equals any listed value, whatever the subgroups. The break
                                    // stops at the first hit and continue skips the single-group
                                    // test.
                                    if (cd_grupo_modelMotorPromoDescontoGrupoSubgrupo.contains(",")) {
                                        List<String> cd_grupo_modelMotorPromoDescontoGrupoSubgrupoValues = Arrays.asList(cd_grupo_modelMotorPromoDescontoGrupoSubgrupo.split(","));

                                        for (String cd_grupo_modelMotorPromoDescontoGrupoSubgrupoValue : cd_grupo_modelMotorPromoDescontoGrupoSubgrupoValues) {
                                            if (cd_grupo.equals(cd_grupo_modelMotorPromoDescontoGrupoSubgrupoValue)) {
                                                if (map.containsKey(modelMotorPromoDescontoGrupoSubgrupo)) {
                                                    map.get(modelMotorPromoDescontoGrupoSubgrupo).add(relacaoProdutos);
                                                    relacaoProdutosListTemporaria.add(relacaoProdutos);
                                                } else {
                                                    ArrayList<RelacaoProdutos> value = new ArrayList<>();
                                                    value.add(relacaoProdutos);
                                                    map.put(modelMotorPromoDescontoGrupoSubgrupo, value);
                                                    relacaoProdutosListTemporaria.add(relacaoProdutos);
                                                }
                                                break;
                                            }
                                        }
                                        continue;
                                    }

                                    // A single-group rule here needs the item's subgroup to be
                                    // empty; the rule's own subgroup is not compared in this test.
                                    if (cd_grupo.equals(cd_grupo_modelMotorPromoDescontoGrupoSubgrupo) && cd_sub_grupo.isEmpty()) {
                                        if (map.containsKey(modelMotorPromoDescontoGrupoSubgrupo)) {
                                            map.get(modelMotorPromoDescontoGrupoSubgrupo).add(relacaoProdutos);
                                            relacaoProdutosListTemporaria.add(relacaoProdutos);
                                        } else {
                                            ArrayList<RelacaoProdutos> value = new ArrayList<>();
                                            value.add(relacaoProdutos);
                                            map.put(modelMotorPromoDescontoGrupoSubgrupo, value);
                                            relacaoProdutosListTemporaria.add(relacaoProdutos);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    for (Map.Entry<ModelMotorPromoDescontoGrupoSubgrupo, ArrayList<RelacaoProdutos>> entry : map.entrySet()) {
                        ModelMotorPromoDescontoGrupoSubgrupo modelMotorPromoDescontoGrupoSubgrupo = entry.getKey();
                        ArrayList<RelacaoProdutos> listaRelacaoProdutos = entry.getValue();

                        // Quantities are summed into an int, so fractional units are truncated at
                        // each addition, as in the buy-and-get count.
                        int qtdItensTotal = 0;
                        for (final RelacaoProdutos relacaoProdutos : listaRelacaoProdutos) {
                            qtdItensTotal += relacaoProdutos.qtd;
                        }

                        if (qtdItensTotal >= modelMotorPromoDescontoGrupoSubgrupo.qtd_alvo_grupo) {
                            double totalValorItens = 0;
                            for (final RelacaoProdutos relacaoProdutos : listaRelacaoProdutos) {
                                totalValorItens += (relacaoProdutos.qtd * relacaoProdutos.vlUnitario);
                            }

                            // The percentage applies to the full value of the rule's matched
                            // items, for example 80.00 × 5 / 100 = 4.00.
                            float desconto = (float) (totalValorItens * modelMotorPromoDescontoGrupoSubgrupo.percentual_desconto_grupo_produto / 100);

                            RelacaoFormaPagamento relacaoFormaPagamento = new RelacaoFormaPagamento();
                            relacaoFormaPagamento.codigoFormaPagamento = 4;
                            relacaoFormaPagamento.descricaoFormaPagamento = "COD:" + modelMotorPromoDescontoGrupoSubgrupo.codigo_motor_promocao + " - " + modelMotorPromoDescontoGrupoSubgrupo.descricao;
                            relacaoFormaPagamento.qtdParcelas = 1;
                            relacaoFormaPagamento.valorRecebido = relacaoFormaPagamento.valorPago = -desconto;
                            relacaoFormaPagamento.valorTroco = 0;
                            relacaoFormaPagamento.flagCancelado = 0;
                            // The rule's percentage and code are stored on the entry; the code is
                            // what the applied-rule check above matches on the next run.
                            relacaoFormaPagamento.percDesconto = (float) modelMotorPromoDescontoGrupoSubgrupo.percentual_desconto_grupo_produto;
                            relacaoFormaPagamento.observacao = modelMotorPromoDescontoGrupoSubgrupo.descricao;
                            relacaoFormaPagamento.tipo_desconto_fp = 15;
                            relacaoFormaPagamento.codigo_motor_promocao = modelMotorPromoDescontoGrupoSubgrupo.codigo_motor_promocao;

                            caixaActivity.inserirVendaFormaPagamentoWeb(relacaoFormaPagamento);
                            new Thread(() -> {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }).start();
                        } else {
                            // statusValidacaoDescontoGrupoSubGrupo is written only on the zero
                            // paths; when a discount is sent, this method leaves it as it was.
                            caixaActivity.statusValidacaoDescontoGrupoSubGrupo = 0;
                        }
                    }

                    if (map.isEmpty()) {
                        caixaActivity.statusValidacaoDescontoGrupoSubGrupo = 0;
                        return;
                    }


                } catch (Exception ex) {
                    // Any failure in the background work also resets the status to 0, so a stuck
                    // validation state does not persist.
                    caixaActivity.statusValidacaoDescontoGrupoSubGrupo = 0;
                    ex.printStackTrace();
                }
            }).start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds items to the sale after adjusting unit prices for quantity thresholds. Every path ends
     * by calling caixaActivity.inserirVendaItem with relacaoProdutosArr; what differs is whether
     * unit prices were changed first. With a single item, the local product row decides. With
     * several, prices are copied from the catalog list in ProdutosAdapter for the products the
     * user selected.
     */
    public static void validarDescontoSubgrupoAtacado(CaixaActivity caixaActivity, final RelacaoProdutos[] relacaoProdutosArr, ArrayList<RelacaoProdutos> listaRelacaoProdutos) {
        boolean isItemMotorPromoAtacado = false;
        boolean hasRelacaoProdutosArrSizeOne = false;
        try {
            if (Constantes.flag_usar_motor_promocao_grupo_subgrupo == 0) {
                caixaActivity.inserirVendaItem(relacaoProdutosArr);
                return;
            }

            if (ProdutosAdapter.prodList != null) {
                for (Produto produto : ProdutosAdapter.prodList) {
                    Produto objectInList = ProdutosAdapter.getObjectInList(ProdutosAdapter.produtosSelecionadosList, produto.codProduto);
                    // The +1 counts the unit being added now: with quantidade_atacado 10, a
                    // catalog count of 9 already reaches the threshold.
                    if (objectInList != null && objectInList.qtd_catalogo + 1 >= produto.quantidade_atacado) {
                        isItemMotorPromoAtacado = true;
                        break;
                    }
                }
            }

            //itens em motor promo
            boolean inlist = relacaoProdutosArr != null && relacaoProdutosArr.length == 1;
            if (inlist) {
                // Unlike getProdutosRecomendadosVirgula, this opens its own connection every time
                // and closes it on both the normal and the error path.
                SQLiteDatabase db_var = BD.AbreBanco();
                try {
                    String query = "SELECT p.* " +
                            " FROM produto p " +
                            " WHERE p.codigo_produto = ? " +
                            " LIMIT 1; ";

                    Cursor cursor = db_var.rawQuery(query, new String[]{String.valueOf(relacaoProdutosArr[0].codigoProduto)});

                    cursor.moveToFirst();
                    if (cursor.moveToFirst()) {
                        do {
                            Produto item = new Produto();

                            item.Cd_grupo = cursor.getString(cursor.getColumnIndex("Cd_grupo"));
                            item.Cd_sub_grupo = cursor.getString(cursor.getColumnIndex("Cd_sub_grupo"));
                            // Each numeric column is read as text and parsed, so a null or
                            // non-numeric value throws; the catch closes the database and the
                            // flags keep whatever they held before the throw.
                            item.quantidade_atacado = Float.parseFloat(cursor.getString(cursor.getColumnIndex("quantidade_atacado")));
                            item.valor_venda_atacado = Float.parseFloat(cursor.getString(cursor.getColumnIndex("valor_venda_atacado")));
                            item.valorVenda = Float.parseFloat(cursor.getString(cursor.getColumnIndex("valor_venda")));

                            // The flag can already be true from the catalog scan above; in either
                            // case the item then takes the row's valor_venda.
                            if (relacaoProdutosArr[0] != null && relacaoProdutosArr[0].qtd + 1 >= item.quantidade_atacado) {
                                isItemMotorPromoAtacado = true;
                            }

                            if (isItemMotorPromoAtacado) {
                                // The unit price becomes the row's valor_venda; the
                                // valor_venda_atacado value read above is not applied in this
                                // method.
                                relacaoProdutosArr[0].vlUnitario = item.valorVenda;
                                hasRelacaoProdutosArrSizeOne = true;
                            }
                        } while (cursor.moveToNext());
                    } else {
                        hasRelacaoProdutosArrSizeOne = false;
                    }

                    cursor.close();
                    BD.FechaBanco(db_var);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    BD.FechaBanco(db_var);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            caixaActivity.inserirVendaItem(relacaoProdutosArr);
            return;
        }

        // A single item whose price was set from the row is added right away, skipping the catalog
        // copy below.
        if (hasRelacaoProdutosArrSizeOne) {
            try {
                caixaActivity.inserirVendaItem(relacaoProdutosArr);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                caixaActivity.inserirVendaItem(relacaoProdutosArr);
                return;
            }
        }

        // Below the threshold the items go in with the prices they already carry.
        if (!isItemMotorPromoAtacado) {
            try {
                caixaActivity.inserirVendaItem(relacaoProdutosArr);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                caixaActivity.inserirVendaItem(relacaoProdutosArr);
                return;
            }
        }

        try {
            if (ProdutosAdapter.prodList != null) {
                // For each catalog product the user selected that is also in listaRelacaoProdutos,
                // the catalog price is copied to the selected copy and then to the matching item
                // in the array being added.
                for (Produto produto : ProdutosAdapter.prodList) {
                    Produto objectInList = ProdutosAdapter.getObjectInList(ProdutosAdapter.produtosSelecionadosList, produto.codProduto);
                    if (objectInList != null) {
                        for (RelacaoProdutos item : listaRelacaoProdutos) {
                            if (item.codigoProduto.equals(objectInList.codProduto)) {
                                objectInList.valorVenda = produto.valorVenda;

                                for (RelacaoProdutos item2 : relacaoProdutosArr) {
                                    if (item2.codigoProduto.equals(objectInList.codProduto)) {
                                        item2.vlUnitario = objectInList.valorVenda;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            caixaActivity.inserirVendaItem(relacaoProdutosArr);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            caixaActivity.inserirVendaItem(relacaoProdutosArr);
        }
    }

    /**
     * Dry run of the group/subgroup matching in validarMotorPromoDescontoGrupoSubgrupo, applied to
     * the given list; no entries are created. It returns every item matched to any rule when the
     * map entry that iteration reaches first meets its target, and an empty list otherwise.
     * Because the map is a HashMap, which rule is examined first is not fixed when several rules
     * match.
     */
    public static ArrayList<RelacaoProdutos> isProdutoInMotorPromoGrupoSubgrupo(CaixaActivity caixaActivity, ArrayList<RelacaoProdutos> listaRelacaoProdutos) {
        if (Constantes.flag_usar_motor_promocao_grupo_subgrupo == 0) {
            return new ArrayList<>();
        }

        try {
            if (Constantes.listaMotorPromoDescontoGrupoSubgrupo == null || Constantes.listaMotorPromoDescontoGrupoSubgrupo.isEmpty()) {
                return new ArrayList<>();
            }

            //remover promocoes que ja estao aplicadas por codigo promocao
            List<ModelMotorPromoDescontoGrupoSubgrupo> listaMotorPromoDescontoGrupoSubgrupoTemp = new ArrayList<>();
            for (final ModelMotorPromoDescontoGrupoSubgrupo obj : Constantes.listaMotorPromoDescontoGrupoSubgrupo) {
                listaMotorPromoDescontoGrupoSubgrupoTemp.add(obj);
            }

            for (final ModelMotorPromoDescontoGrupoSubgrupo obj : Constantes.listaMotorPromoDescontoGrupoSubgrupo) {
                if (CaixaActivity.arrRelacaoFormaPagamento != null) {
                    for (final RelacaoFormaPagamento relacaoFormaPagamento : CaixaActivity.arrRelacaoFormaPagamento) {
                        if (relacaoFormaPagamento.tipo_desconto_fp == 15 && relacaoFormaPagamento.flagCancelado == 0) {
                            if (obj.codigo_motor_promocao == relacaoFormaPagamento.codigo_motor_promocao) {
                                listaMotorPromoDescontoGrupoSubgrupoTemp.remove(obj);
                                break;
                            }
                        }
                    }
                }
            }

            Map<ModelMotorPromoDescontoGrupoSubgrupo, ArrayList<RelacaoProdutos>> map = new HashMap<>();
            final ArrayList<RelacaoProdutos> relacaoProdutosListTemporaria = new ArrayList<>();

            int count = 1;
            // This numbering writes idTemporarioPromoGrupoSub on the caller's items. It also runs
            // before the null check below, so a null list throws here and the catch returns an
            // empty list.
            for (final RelacaoProdutos relacaoProdutos : listaRelacaoProdutos) {
                relacaoProdutos.idTemporarioPromoGrupoSub = count;
                count++;
            }

            if (listaMotorPromoDescontoGrupoSubgrupoTemp.isEmpty()) {
                return new ArrayList<>();
            }

            //subgrupo diferente de vazio
            if (listaRelacaoProdutos != null) {
                for (ModelMotorPromoDescontoGrupoSubgrupo modelMotorPromoDescontoGrupoSubgrupo : listaMotorPromoDescontoGrupoSubgrupoTemp) {

                    for (RelacaoProdutos relacaoProdutos : listaRelacaoProdutos) {
                        String cd_grupo = relacaoProdutos.Cd_grupo == null ? "" : relacaoProdutos.Cd_grupo;

                        String cd_sub_grupo = relacaoProdutos.Cd_sub_grupo == null ? "" : relacaoProdutos.Cd_sub_grupo;

                        String cd_grupo_modelMotorPromoDescontoGrupoSubgrupo = modelMotorPromoDescontoGrupoSubgrupo.Cd_grupo == null ? "" : modelMotorPromoDescontoGrupoSubgrupo.Cd_grupo;

                        String cd_sub_grupo_modelMotorPromoDescontoGrupoSubgrupo = modelMotorPromoDescontoGrupoSubgrupo.Cd_sub_grupo == null ? "" : modelMotorPromoDescontoGrupoSubgrupo.Cd_sub_grupo;

                        if (cd_grupo.equals(cd_grupo_modelMotorPromoDescontoGrupoSubgrupo) && cd_sub_grupo.equals(cd_sub_grupo_modelMotorPromoDescontoGrupoSubgrupo) && !cd_sub_grupo.isEmpty()) {
                            if (cd_grupo_modelMotorPromoDescontoGrupoSubgrupo.contains(",")) {
                                continue;
                            }

                            if (map.containsKey(modelMotorPromoDescontoGrupoSubgrupo)) {
                                map.get(modelMotorPromoDescontoGrupoSubgrupo).add(relacaoProdutos);
                                relacaoProdutosListTemporaria.add(relacaoProdutos);
                            } else {
                                ArrayList<RelacaoProdutos> value = new ArrayList<>();
                                value.add(relacaoProdutos);
                                map.put(modelMotorPromoDescontoGrupoSubgrupo, value);
                                relacaoProdutosListTemporaria.add(relacaoProdutos);
                            }
                        }
                    }
                }

                //subgrupo vazio
                for (ModelMotorPromoDescontoGrupoSubgrupo modelMotorPromoDescontoGrupoSubgrupo : listaMotorPromoDescontoGrupoSubgrupoTemp) {

                    for (RelacaoProdutos relacaoProdutos : listaRelacaoProdutos) {

                        // As in the applying method, the second pass skips items already taken, so
                        // here each item joins at most one rule.
                        boolean alreadyAddInList = relacaoProdutosListTemporaria.stream().anyMatch(o -> o.idTemporarioPromoGrupoSub == relacaoProdutos.idTemporarioPromoGrupoSub);
                        if (!alreadyAddInList) {
                            String cd_grupo = relacaoProdutos.Cd_grupo == null ? "" : relacaoProdutos.Cd_grupo;

                            String cd_grupo_modelMotorPromoDescontoGrupoSubgrupo = modelMotorPromoDescontoGrupoSubgrupo.Cd_grupo == null ? "" : modelMotorPromoDescontoGrupoSubgrupo.Cd_grupo;

                            String cd_sub_grupo = relacaoProdutos.Cd_sub_grupo == null ? "" : relacaoProdutos.Cd_sub_grupo;

                            String cd_sub_grupo_modelMotorPromoDescontoGrupoSubgrupo = modelMotorPromoDescontoGrupoSubgrupo.Cd_sub_grupo == null ? "" : modelMotorPromoDescontoGrupoSubgrupo.Cd_sub_grupo;

                            if (cd_grupo_modelMotorPromoDescontoGrupoSubgrupo.contains(",")) {
                                List<String> cd_grupo_modelMotorPromoDescontoGrupoSubgrupoValues = Arrays.asList(cd_grupo_modelMotorPromoDescontoGrupoSubgrupo.split(","));

                                for (String cd_grupo_modelMotorPromoDescontoGrupoSubgrupoValue : cd_grupo_modelMotorPromoDescontoGrupoSubgrupoValues) {
                                    if (cd_grupo.equals(cd_grupo_modelMotorPromoDescontoGrupoSubgrupoValue)) {
                                        if (map.containsKey(modelMotorPromoDescontoGrupoSubgrupo)) {
                                            map.get(modelMotorPromoDescontoGrupoSubgrupo).add(relacaoProdutos);
                                            relacaoProdutosListTemporaria.add(relacaoProdutos);
                                        } else {
                                            ArrayList<RelacaoProdutos> value = new ArrayList<>();
                                            value.add(relacaoProdutos);
                                            map.put(modelMotorPromoDescontoGrupoSubgrupo, value);
                                            relacaoProdutosListTemporaria.add(relacaoProdutos);
                                        }
                                        break;
                                    }
                                }
                                continue;
                            }

                            if (cd_grupo.equals(cd_grupo_modelMotorPromoDescontoGrupoSubgrupo) && cd_sub_grupo.isEmpty()) {
                                if (map.containsKey(modelMotorPromoDescontoGrupoSubgrupo)) {
                                    map.get(modelMotorPromoDescontoGrupoSubgrupo).add(relacaoProdutos);
                                    relacaoProdutosListTemporaria.add(relacaoProdutos);
                                } else {
                                    ArrayList<RelacaoProdutos> value = new ArrayList<>();
                                    value.add(relacaoProdutos);
                                    map.put(modelMotorPromoDescontoGrupoSubgrupo, value);
                                    relacaoProdutosListTemporaria.add(relacaoProdutos);
                                }
                            }
                        }
                    }
                }
            }

            for (Map.Entry<ModelMotorPromoDescontoGrupoSubgrupo, ArrayList<RelacaoProdutos>> entry : map.entrySet()) {
                ModelMotorPromoDescontoGrupoSubgrupo modelMotorPromoDescontoGrupoSubgrupo = entry.getKey();
                ArrayList<RelacaoProdutos> listaRelacaoProdutosTemp = entry.getValue();

                int qtdItensTotal = 0;
                for (final RelacaoProdutos relacaoProdutos : listaRelacaoProdutosTemp) {
                    qtdItensTotal += relacaoProdutos.qtd;
                }

                //apenas a primeira promocao do mapa e avaliada
                if (qtdItensTotal >= modelMotorPromoDescontoGrupoSubgrupo.qtd_alvo_grupo) {
                    // The returned list holds the items matched to every rule, not only those of
                    // the rule that met its target.
                    return relacaoProdutosListTemporaria;
                } else {
                    return new ArrayList<>();
                }
            }


            if (map.isEmpty()) {
                return new ArrayList<>();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }

        return new ArrayList<>();
    }

    /**
     * Long-press menu for a table with two choices: move the whole table or choose items to move.
     * Both require getStatusMesa() to be "1", and otherwise only show "Mesa vazia!". Whatever the
     * outcome, the tables dialog and this menu are both closed afterwards.
     */
    public static void opcoesLongClickMesa(final CaixaActivity caixaActivity, final int posicaoLongCliqueMesa, final AlertDialog mesasDialog, final ArrayList<Mesa> mesaList) {
        String[] arrayItens = new String[]{"Transferir mesa", "Transferir itens"};

        AlertDialog.Builder builderItens = new AlertDialog.Builder(Constantes.getCtxAtual());
        builderItens.setTitle("Choose an item");
        builderItens.setItems(arrayItens, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    try {
                        if (mesaList.get(posicaoLongCliqueMesa).getStatusMesa().equals("1")) {
                            // An empty item string asks the activity's transfer dialog to move the
                            // whole table rather than chosen items.
                            caixaActivity.montarDialogTransferirMesas(mesaList.get(posicaoLongCliqueMesa), "");
                        } else {
                            FuncoesGlobal.showToast("Mesa vazia!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mesasDialog.dismiss();
                    dialog.dismiss();

                } else if (which == 1) {
                    try {
                        if (mesaList.get(posicaoLongCliqueMesa).getStatusMesa().equals("1")) {
                            montarDialogItensMesaTransferir(caixaActivity, mesaList.get(posicaoLongCliqueMesa));
                        } else {
                            FuncoesGlobal.showToast("Mesa vazia!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mesasDialog.dismiss();
                    dialog.dismiss();
                }
            }
        });

        AlertDialog alertDialogItens = builderItens.create();
        alertDialogItens.show();
    }

    /**
     * Sends the chosen item codes from the origin table's sale to the destination table's sale
     * through the web method transferirItensMesa. Success and failure are only reported with
     * crouton messages or dialogs; no local list is changed here.
     */
    public static void transferirItensMesaRequisicao(final Mesa mesaOrigem, final Mesa mesaDestino, final String codigoVendaItemVirgula, final CaixaActivity caixaActivity) {
        //mostrando progress
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Transferindo itens da mesa...", 0, 0);
        new Thread(() -> {
            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true) {
                try {
                    List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();
                    parametros.add(new Pair<String, String>("metodo", "transferirItensMesa"));
                    parametros.add(new Pair<String, String>("cliente_conexao", CaixaActivity.mClienteConexao));
                    parametros.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
                    parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                    parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    parametros.add(new Pair<String, String>("codigo_caixa", Integer.toString(Constantes.codigo_caixa_venda)));

                    String codigo_usuario = Constantes.imei;
                    parametros.add(new Pair<String, String>("imei_dispositivo", codigo_usuario));
                    parametros.add(new Pair<String, String>("versao_app", "4.0.25"));
                    parametros.add(new Pair<String, String>("flag_permite_abrir_mesa", "1"));

                    // codigoVendaItemVirgula is the comma-joined list of sale-item codes built by
                    // montarDialogItensMesaTransferir.
                    parametros.add(new Pair<String, String>("codigoVendaItemVirgula", codigoVendaItemVirgula));
                    parametros.add(new Pair<String, String>("codigo_venda_mesa_destino", Integer.toString(mesaDestino.getCodigoVenda())));
                    parametros.add(new Pair<String, String>("codigo_mesa_destino", Integer.toString(mesaDestino.getCodigoMesa())));
                    parametros.add(new Pair<String, String>("codigo_venda_mesa_origem", Integer.toString(mesaOrigem.getCodigoVenda())));

                    String result = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 20000, 20000);
                    if (result != null) {
                        if (!result.contains("<h1>Object not found!</h1>")) {
                            JSONArray jSONArray = new JSONArray(result);
                            JSONObject jSONObject = new JSONObject(jSONArray.getString(0));
                            if (jSONObject.getInt("valido") == 1) {
                                caixaActivity.runOnUiThread(() -> {
                                    try {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Sucesso", jSONObject.getString("mensagem"), 1, 4000);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha ao consultar mesas #001", 0, 0);
                                    }
                                });
                            } else {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", jSONObject.getString("mensagem"), 0, 4000);
                            }

                        } else {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                        }
                    } else {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #057", 0, 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #002", 0, 0);
                }
            } else {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Ops!", TextosIdiomas.msg_sem_conexao_internet, 0, 3000);
            }
        }).start();
    }

    /**
     * Loads the items of a table's sale from carregarItensTransferenciaVenda and shows them in a
     * multiple-choice dialog. OK joins the codigoVendaItem of the checked rows with commas and
     * passes them with the table to the activity's transfer dialog; for example, checked rows with
     * codes 501 and 503 give "501,503". With nothing checked, the item list is fetched and shown
     * again.
     */
    public static void montarDialogItensMesaTransferir(final CaixaActivity caixaActivity, final Mesa mesa) {
        //itens carregados da mesa
        final List<RelacaoProdutos> relacaoProdutosList = new ArrayList<>();

        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Buscando itens da mesa...", 0, 0);

        new Thread(() -> {
            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true) {
                try {
                    List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();

                    parametros.add(new Pair<String, String>("metodo", "carregarItensTransferenciaVenda"));
                    parametros.add(new Pair<String, String>("cliente_conexao", CaixaActivity.mClienteConexao));
                    parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                    parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    parametros.add(new Pair<String, String>("codigo_caixa", Integer.toString(Constantes.codigo_caixa_venda)));

                    String codigo_usuario = Constantes.imei;
                    parametros.add(new Pair<String, String>("imei_dispositivo", codigo_usuario));
                    parametros.add(new Pair<String, String>("versao_app", "4.0.25"));

                    parametros.add(new Pair<String, String>("codigo_venda", Integer.toString(mesa.getCodigoVenda())));

                    String result = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 20000, 20000);
                    if (result != null) {
                        if (!result.contains("<h1>Object not found!</h1>")) {
                            JSONArray arrayRetorno = new JSONArray(result);
                            final JSONObject jsonRetorno = new JSONObject(arrayRetorno.getString(0));
                            List<String> listItems = new ArrayList<>();

                            if (jsonRetorno.getInt("valido") == 1) {
                                caixaActivity.runOnUiThread(() -> {
                                    try {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        JSONArray arrayItens = new JSONArray(jsonRetorno.getString("arr_venda_itens"));

                                        // An empty item array shows no selection dialog at all,
                                        // only the mode-5 call above.
                                        if (arrayItens.length() > 0) {
                                            for (int i = 0; i < arrayItens.length(); i++) {
                                                JSONObject itemObj = new JSONObject(arrayItens.getString(i));

                                                RelacaoProdutos relacaoProdutos = new RelacaoProdutos();

                                                relacaoProdutos.codigoVendaItem = itemObj.getInt("codigo_venda_item");
                                                relacaoProdutos.codigoProduto = itemObj.getString("codigo_produto");
                                                relacaoProdutos.codigo_venda = Integer.toString(itemObj.getInt("codigo_venda"));
                                                relacaoProdutos.descricaoProduto = itemObj.getString("descricao_produto");
                                                relacaoProdutos.vlUnitario = (float) itemObj.getDouble("valor");
                                                relacaoProdutos.qtd = itemObj.getDouble("quantidade");

                                                if (itemObj.has("descricao_livre")) {
                                                    relacaoProdutos.descricaoLivre = itemObj.getString("descricao_livre");
                                                }

                                                relacaoProdutosList.add(relacaoProdutos);
                                                listItems.add(relacaoProdutos.toString());
                                            }

                                            //convert the list to charsequence array
                                            CharSequence[] cs = listItems.toArray(new CharSequence[relacaoProdutosList.size()]);

                                            //dialog de selecao multipla dos itens
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
                                            builder.setTitle("Selecione o(s) produto(s)");
                                            builder.setMultiChoiceItems(cs, new boolean[cs.length], new DialogInterface.OnMultiChoiceClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                                }
                                            });

                                            //set the positive/yes button click listener
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // getCheckedItemPositions also keeps rows that were
                                                    // checked and then unchecked, with value false,
                                                    // which is why each position's value is tested.
                                                    SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
                                                    String codigosItens = "";
                                                    for (int i = 0; i < checked.size(); i++) {
                                                        // Item position in adapter
                                                        try {
                                                            int position = checked.keyAt(i);
                                                            if (checked.get(position)) {
                                                                codigosItens += relacaoProdutosList.get(position).codigoVendaItem + ",";
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }

                                                    if (!codigosItens.isEmpty()) {
                                                        // Removes the trailing comma left by the loop, so
                                                        // "501,503," becomes "501,503".
                                                        codigosItens = codigosItens.substring(0, codigosItens.length() - 1);

                                                        caixaActivity.montarDialogTransferirMesas(mesa, codigosItens);
                                                    } else {
                                                        // Reopening calls the server again instead of
                                                        // reusing the list already loaded.
                                                        montarDialogItensMesaTransferir(caixaActivity, mesa);
                                                        FuncoesGlobal.showToast("Selecione um item");
                                                    }

                                                }
                                            });

                                            //set the negative/no button click listener
                                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });

                                            //create the alert dialog and finally show it
                                            AlertDialog dialog = builder.create();
                                            dialog.show();

                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha ao consultar itens da mesa #001", 0, 0);
                                    }
                                });
                            } else {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", jsonRetorno.getString("mensagem"), 0, 4000);
                            }

                        } else {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                        }
                    } else {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #057", 0, 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #002", 0, 0);
                }
            } else {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Ops!", TextosIdiomas.msg_sem_conexao_internet, 0, 3000);
            }
        }).start();
    }

    /**
     * Long-press menu for a tab with two choices: rename it or choose items to move. A rename is
     * sent only when the text is non-empty, and that choice leaves the tabs dialog open. Choosing
     * items opens montarDialogItensComandaTransferir and then closes both the tabs dialog and this
     * menu.
     */
    public static void opcoesLongClickComanda(final CaixaActivity caixaActivity, final int posicaoLongCliqueComanda, final AlertDialog comandaDialog, final ArrayList<Comanda> comandaList, final ComandaListAdapter comandaListAdapter) {
        String[] arrayItens = new String[]{"Atualizar nome", "Transferir itens"};

        AlertDialog.Builder builderItens = new AlertDialog.Builder(Constantes.getCtxAtual());
        builderItens.setTitle("Choose an item");
        builderItens.setItems(arrayItens, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    final Comanda comandaSelecionad = comandaList.get(posicaoLongCliqueComanda);
                    final EditText edittext = new EditText(Constantes.getCtxAtual());
                    AlertDialog.Builder alert = new AlertDialog.Builder(Constantes.getCtxAtual());

                    alert.setTitle("Atualizar nome").setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (!edittext.getText().toString().isEmpty()) {
                                caixaActivity.alterarNomeComanda(edittext.getText().toString(), comandaSelecionad, comandaListAdapter);
                            }
                        }
                    }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    });

                    alert.setView(edittext);
                    AlertDialog alert2 = alert.create();
                    alert2.show();

                } else if (which == 1) {
                    try {
                        montarDialogItensComandaTransferir(caixaActivity, comandaList.get(posicaoLongCliqueComanda));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    comandaDialog.dismiss();
                    dialog.dismiss();
                }
            }
        });

        AlertDialog alertDialogItens = builderItens.create();
        alertDialogItens.show();
    }

    /**
     * Same item loading and multiple-choice dialog as the table version, but for a tab's sale. The
     * selection is not sent at once: the origin tab and the comma-joined item codes are kept in
     * comandaOrigemTemp and codigoVendaItemVirgulaTemp on the activity, and the tab list opens
     * with montarDialogComandas(1) so a destination can be picked.
     */
    public static void montarDialogItensComandaTransferir(final CaixaActivity caixaActivity, final Comanda comanda) {
        //itens carregados da comanda
        final List<RelacaoProdutos> relacaoProdutosList = new ArrayList<>();

        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Buscando itens da comanda...", 0, 0);

        new Thread(() -> {
            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true) {
                try {
                    List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();

                    parametros.add(new Pair<String, String>("metodo", "carregarItensTransferenciaVenda"));
                    parametros.add(new Pair<String, String>("cliente_conexao", CaixaActivity.mClienteConexao));
                    parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                    parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    parametros.add(new Pair<String, String>("codigo_caixa", Integer.toString(Constantes.codigo_caixa_venda)));

                    String codigo_usuario = Constantes.imei;
                    parametros.add(new Pair<String, String>("imei_dispositivo", codigo_usuario));
                    parametros.add(new Pair<String, String>("versao_app", "4.0.25"));

                    parametros.add(new Pair<String, String>("codigo_venda", Integer.toString(comanda.getCodigoVenda())));

                    String result = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 20000, 20000);
                    if (result != null) {
                        if (!result.contains("<h1>Object not found!</h1>")) {
                            JSONArray arrayRetorno = new JSONArray(result);
                            final JSONObject jsonRetorno = new JSONObject(arrayRetorno.getString(0));
                            List<String> listItems = new ArrayList<>();

                            if (jsonRetorno.getInt("valido") == 1) {
                                caixaActivity.runOnUiThread(() -> {
                                    try {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        JSONArray arrayItens = new JSONArray(jsonRetorno.getString("arr_venda_itens"));

                                        if (arrayItens.length() > 0) {
                                            for (int i = 0; i < arrayItens.length(); i++) {
                                                JSONObject itemObj = new JSONObject(arrayItens.getString(i));

                                                RelacaoProdutos relacaoProdutos = new RelacaoProdutos();

                                                relacaoProdutos.codigoVendaItem = itemObj.getInt("codigo_venda_item");
                                                relacaoProdutos.codigoProduto = itemObj.getString("codigo_produto");
                                                relacaoProdutos.codigo_venda = Integer.toString(itemObj.getInt("codigo_venda"));
                                                relacaoProdutos.descricaoProduto = itemObj.getString("descricao_produto");
                                                relacaoProdutos.vlUnitario = (float) itemObj.getDouble("valor");
                                                relacaoProdutos.qtd = itemObj.getDouble("quantidade");

                                                if (itemObj.has("descricao_livre")) {
                                                    relacaoProdutos.descricaoLivre = itemObj.getString("descricao_livre");
                                                }

                                                relacaoProdutosList.add(relacaoProdutos);
                                                listItems.add(relacaoProdutos.toString());
                                            }

                                            //convert the list to charsequence array
                                            CharSequence[] cs = listItems.toArray(new CharSequence[relacaoProdutosList.size()]);

                                            //dialog de selecao multipla dos itens
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
                                            builder.setTitle("Selecione o(s) produto(s)");
                                            builder.setMultiChoiceItems(cs, new boolean[cs.length], new DialogInterface.OnMultiChoiceClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                                }
                                            });

                                            //set the positive/yes button click listener
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
                                                    String codigosItens = "";
                                                    for (int i = 0; i < checked.size(); i++) {
                                                        // Item position in adapter
                                                        try {
                                                            int position = checked.keyAt(i);
                                                            if (checked.get(position)) {
                                                                codigosItens += relacaoProdutosList.get(position).codigoVendaItem + ",";
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }

                                                    if (!codigosItens.isEmpty()) {
                                                        codigosItens = codigosItens.substring(0, codigosItens.length() - 1);

                                                        // These two fields hold the selection for the step
                                                        // that follows the choice of destination tab.
                                                        caixaActivity.comandaOrigemTemp = comanda;
                                                        caixaActivity.codigoVendaItemVirgulaTemp = codigosItens;
                                                        caixaActivity.montarDialogComandas(1);
                                                    } else {
                                                        // With nothing checked, the items are fetched from
                                                        // the server and the selection dialog is shown
                                                        // again.
                                                        montarDialogItensComandaTransferir(caixaActivity, comanda);
                                                        FuncoesGlobal.showToast("Selecione um item");
                                                    }

                                                }
                                            });

                                            //set the negative/no button click listener
                                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });

                                            //create the alert dialog and finally show it
                                            AlertDialog dialog = builder.create();
                                            dialog.show();

                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha ao consultar itens da comanda #001", 0, 0);
                                    }
                                });
                            } else {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", jsonRetorno.getString("mensagem"), 0, 4000);
                            }

                        } else {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                        }
                    } else {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #057", 0, 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #002", 0, 0);
                }
            } else {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Ops!", TextosIdiomas.msg_sem_conexao_internet, 0, 3000);
            }
        }).start();
    }

    /**
     * Sends the chosen item codes from the origin tab to the destination tab through
     * transferirItensComanda, passing both tab codes and both sale codes. The outcome is only
     * reported in messages; no local list is changed here.
     */
    public static void transferirItensComandaRequisicao(final Comanda comandaOrigem, final Comanda comandaDestino, final String codigoVendaItemVirgula, final CaixaActivity caixaActivity) {
        //mostrando progress
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Transferindo itens da comanda...", 0, 0);
        new Thread(() -> {
            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true) {
                try {
                    List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();
                    parametros.add(new Pair<String, String>("metodo", "transferirItensComanda"));
                    parametros.add(new Pair<String, String>("cliente_conexao", CaixaActivity.mClienteConexao));
                    parametros.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
                    parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                    parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    parametros.add(new Pair<String, String>("codigo_caixa", Integer.toString(Constantes.codigo_caixa_venda)));

                    String codigo_usuario = Constantes.imei;
                    parametros.add(new Pair<String, String>("imei_dispositivo", codigo_usuario));
                    parametros.add(new Pair<String, String>("versao_app", "4.0.25"));
                    parametros.add(new Pair<String, String>("flag_permite_abrir_mesa", "1"));

                    parametros.add(new Pair<String, String>("codigoVendaItemVirgula", codigoVendaItemVirgula));
                    parametros.add(new Pair<String, String>("codigo_venda_comanda_destino", Integer.toString(comandaDestino.getCodigoVenda())));
                    parametros.add(new Pair<String, String>("codigo_comanda_destino", Integer.toString(comandaDestino.getCodigoComanda())));
                    parametros.add(new Pair<String, String>("codigo_comanda_origem", Integer.toString(comandaOrigem.getCodigoComanda())));
                    parametros.add(new Pair<String, String>("codigo_venda_comanda_origem", Integer.toString(comandaOrigem.getCodigoVenda())));

                    String result = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 20000, 20000);
                    if (result != null) {
                        if (!result.contains("<h1>Object not found!</h1>")) {
                            JSONArray jSONArray = new JSONArray(result);
                            JSONObject jSONObject = new JSONObject(jSONArray.getString(0));
                            if (jSONObject.getInt("valido") == 1) {
                                caixaActivity.runOnUiThread(() -> {
                                    try {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Sucesso", jSONObject.getString("mensagem"), 1, 4000);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha ao consultar mesas #001", 0, 0);
                                    }
                                });
                            } else {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", jSONObject.getString("mensagem"), 0, 4000);
                            }

                        } else {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                        }
                    } else {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #057", 0, 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #002", 0, 0);
                }
            } else {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Ops!", TextosIdiomas.msg_sem_conexao_internet, 0, 3000);
            }
        }).start();
    }

    /**
     * Loads this register's cash withdrawals into a list dialog and lets a manager save changed
     * amounts. The dialog is built and the Salvar button wired first; then a background thread
     * fetches the withdrawals and shows the dialog once they are loaded. Saving asks for
     * confirmation and then posts each withdrawal's code with its current valor_sangria_novo and
     * its original valor_sangria.
     */
    public static void editarSangria(final CaixaActivity caixaActivity, final int codigo_usuario_gerente) {
        // This list is shared: the loader fills it and the save handler reads it, so the values
        // sent are whatever the entries hold when Salvar is confirmed.
        final ArrayList<Sangria> sangriaList = new ArrayList<Sangria>();

        ListView lvSangria;

        //Construct ListView
        lvSangria = new ListView(Constantes.getCtxAtual());

        AlertDialog.Builder d1 = new AlertDialog.Builder(caixaActivity);
        final View viewDialog = caixaActivity.getLayoutInflater().inflate(R.layout.dialog_sangrias, null);
        d1.setView(viewDialog);

        ImageView btnFechar = viewDialog.findViewById(R.id.btnFecharDialog);
        LinearLayout areaSangria = viewDialog.findViewById(R.id.areaSangria);
        LinearLayout btnSalvar = viewDialog.findViewById(R.id.btnSalvar);
        LinearLayout areaSangriaEdicao = viewDialog.findViewById(R.id.layoutSangriasEdicao);

        // Not cancelable, so only the close icon or a successful save closes the dialog.
        d1.setCancelable(false);
        final AlertDialog dialog = d1.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        btnFechar.setOnClickListener(v -> {
            dialog.dismiss();
            System.gc();
        });

        // A tap on Salvar opens a Sim/Não confirmation; only Sim sends anything.
        btnSalvar.setOnClickListener(v -> caixaActivity.runOnUiThread(() -> {

                    AlertDialog confirmatio_edicao_dialog;
                    confirmatio_edicao_dialog = new AlertDialog.Builder(caixaActivity).create();
                    confirmatio_edicao_dialog.setTitle("Sangria");
                    confirmatio_edicao_dialog.setMessage("Deseja alterar os valores da sangria?");

                    confirmatio_edicao_dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();

                        }
                    });

                    confirmatio_edicao_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();

                            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Editando sangrias...", 0, 0);

                            new Thread(() -> {
                                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true) {
                                    try {
                                        List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();

                                        parametros.add(new Pair<String, String>("metodo", "editarValorSangria"));
                                        parametros.add(new Pair<String, String>("cliente_conexao", CaixaActivity.mClienteConexao));
                                        parametros.add(new Pair<String, String>("versao_app", "4.0.25"));
                                        parametros.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
                                        parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                                        parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                        parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                                        parametros.add(new Pair<String, String>("codigo_caixa", Integer.toString(Constantes.codigo_caixa_venda)));

                                        String codigo_usuario = Constantes.imei;
                                        parametros.add(new Pair<String, String>("imei_dispositivo", codigo_usuario));

                                        // codigo_usuario_gerente comes from the caller and is sent
                                        // with both the load and the save requests.
                                        parametros.add(new Pair<String, String>("codigo_usuario_gerente", Integer.toString(codigo_usuario_gerente)));
                                        parametros.add(new Pair<String, String>("codigo_caixa_venda", Integer.toString(Constantes.codigo_caixa_venda)));

                                        // One object per withdrawal, for example a withdrawal
                                        // loaded at 50.00 and changed to 40.00 sends valor 40.0
                                        // and valor_anterior 50.0; unchanged ones are sent as
                                        // well.
                                        JSONArray valoresSangria = new JSONArray();
                                        for (final Sangria sangria : sangriaList) {
                                            JSONObject jsonSangria = new JSONObject();
                                            jsonSangria.put("codigo_caixa_sangria", sangria.codigo_caixa_sangria);
                                            jsonSangria.put("valor", sangria.valor_sangria_novo);
                                            jsonSangria.put("valor_anterior", sangria.valor_sangria);

                                            valoresSangria.put(jsonSangria);
                                        }
                                        parametros.add(new Pair<String, String>("dados_sangria", valoresSangria.toString()));

                                        String result = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 20000, 20000);
                                        if (result != null) {
                                            if (!result.contains("<h1>Object not found!</h1>")) {
                                                JSONArray arrayRetorno = new JSONArray(result);
                                                final JSONObject jsonRetorno = new JSONObject(arrayRetorno.getString(0));
                                                // On a valid reply the list dialog closes and a
                                                // toast confirms; on a rejection it stays open so
                                                // the values can be corrected.
                                                if (jsonRetorno.getInt("valido") == 1) {
                                                    dialog.dismiss();

                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                    FuncoesGlobal.showToast("Sangrias salvas com sucesso!");
                                                } else {
                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonRetorno.getString("mensagem"), 0, 0);
                                                }
                                            } else {
                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                                            }
                                        } else {
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #006", 0, 0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #002", 0, 0);
                                    }
                                } else {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                                }
                            }).start();
                        }
                    });
                    confirmatio_edicao_dialog.show();

                }
        ));

        //mostrando progress
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Carregando sangrias...", 0, 0);

        new Thread(() -> {
            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true) {
                try {
                    List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();

                    parametros.add(new Pair<String, String>("metodo", "carregarSangriasCaixaNativo"));
                    parametros.add(new Pair<String, String>("cliente_conexao", CaixaActivity.mClienteConexao));
                    parametros.add(new Pair<String, String>("versao_app", "4.0.25"));
                    parametros.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
                    parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                    parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    parametros.add(new Pair<String, String>("codigo_caixa", Integer.toString(Constantes.codigo_caixa_venda)));

                    String codigo_usuario = Constantes.imei;
                    parametros.add(new Pair<String, String>("imei_dispositivo", codigo_usuario));

                    parametros.add(new Pair<String, String>("codigo_usuario_gerente", Integer.toString(codigo_usuario_gerente)));
                    parametros.add(new Pair<String, String>("codigo_caixa_venda", Integer.toString(Constantes.codigo_caixa_venda)));

                    String result = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 20000, 20000);
                    if (result != null) {
                        if (!result.contains("<h1>Object not found!</h1>")) {
                            JSONArray arrayRetorno = new JSONArray(result);
                            final JSONObject jsonRetorno = new JSONObject(arrayRetorno.getString(0));
                            if (jsonRetorno.getInt("valido") == 1) {
                                // A one-element array lets the UI runnable record a parse failure,
                                // because a lambda can only capture effectively final variables.
                                final boolean[] falhaSangrias = {false};
                                // Two runnables are posted to the UI thread in order, and the UI
                                // thread runs them in that order. The second therefore sees the
                                // list and the failure flag the first one set.
                                caixaActivity.runOnUiThread(() -> {
                                    try {
                                        JSONArray jsonArraySangria = new JSONArray(jsonRetorno.getString("array_sangrias"));
                                        if (jsonArraySangria.length() > 0) {
                                            for (int i = 0; i < jsonArraySangria.length(); i++) {
                                                JSONObject jsonObjectSangria = new JSONObject(jsonArraySangria.getString(i));

                                                Sangria sangria = new Sangria();
                                                sangria.codigo_caixa_sangria = jsonObjectSangria.getInt("codigo_caixa_sangria");
                                                sangria.nome_usuario = jsonObjectSangria.getString("nome_usuario");
                                                sangria.observacao = jsonObjectSangria.getString("observacao");
                                                sangria.data_hora = jsonObjectSangria.getString("data_hora");
                                                sangria.valor_sangria = jsonObjectSangria.getDouble("valor_sangria");
                                                // The new value starts equal to the loaded one, so
                                                // an untouched withdrawal is sent back with the same
                                                // amount.
                                                sangria.valor_sangria_novo = jsonObjectSangria.getDouble("valor_sangria");
                                                sangria.imagem = jsonObjectSangria.getString("imagem");

                                                sangriaList.add(sangria);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        falhaSangrias[0] = true;
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha ao consultar sangrias #001", 0, 0);
                                    }
                                });

                                caixaActivity.runOnUiThread(() -> {
                                    if (falhaSangrias[0]) {
                                        return;
                                    }
                                    // The ListView is attached only when there are withdrawals;
                                    // with none, the dialog still opens without a list.
                                    if (sangriaList.size() > 0) {
                                        lvSangria.setAdapter(new SangriasListAdapter(Constantes.getCtxAtual(), R.layout.card_sangria, sangriaList, dialog));
                                        areaSangria.addView(lvSangria);
                                    }

                                    // Tapping the edit area hides the soft keyboard and clears
                                    // focus from the dialog's views.
                                    areaSangriaEdicao.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InputMethodManager inputMethodManager;
                                            inputMethodManager = (InputMethodManager) Constantes.getCtxAtual().getSystemService(Activity.INPUT_METHOD_SERVICE);

                                            if (inputMethodManager != null) {
                                                if (viewDialog != null) {
                                                    inputMethodManager.hideSoftInputFromWindow(viewDialog.getWindowToken(), 0);

                                                    viewDialog.clearFocus();
                                                }

                                            }
                                        }
                                    });

                                    dialog.show();

                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                });

                            } else {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonRetorno.getString("mensagem"), 0, 0);

                            }

                        } else {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                        }
                    } else {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #006", 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #002", 0, 0);
                }
            } else {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
            }
        }).start();

    }

    /**
     * Lists the sale customer's coupons and applies the chosen one as a type 17 discount entry.
     * Coupon type 0 subtracts its valor_desconto as a fixed amount. Type 1 takes that many percent
     * of the current amount due, so 10 on a balance of 80.00 gives an entry of -8.00. "Não
     * aplicar" sets pularValidacaoDialogCuponsCliente and then resumes payment.
     */
    public static void dialogCuponsClientePromo(final CaixaActivity caixaActivity) {
        caixaActivity.runOnUiThread(() -> {
            try {
                List<CharSequence> listItems_char = new ArrayList<>();
                // A sale without a customer or coupon list throws here and is caught, so no dialog
                // appears.
                for (ModelCupomCliente modelCupomCliente : CaixaActivity.clienteVenda.listCuponsCliente) {
                    listItems_char.add(modelCupomCliente.toString());
                }
                CharSequence[] items = listItems_char.toArray(new String[0]);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Constantes.getCtxAtual());
                alertDialog.setTitle("Existe cupom para o cliente");
                alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The balance is checked after the dialog closes, so nothing is applied
                        // when there is nothing left to pay.
                        if (caixaActivity.vlSaldoAPagar <= 0) {
                            FuncoesGlobal.showToast("O saldo à pagar é zero: não é possível aplicar o desconto.");
                            return;
                        }

                        // which indexes the same list the labels were built from, so the chosen
                        // label maps directly to its coupon.
                        ModelCupomCliente modelCupomCliente = CaixaActivity.clienteVenda.listCuponsCliente.get(which);
                        if (modelCupomCliente.tipo_desconto == 0) {
                            RelacaoFormaPagamento relacaoFormaPagamento = new RelacaoFormaPagamento();
                            relacaoFormaPagamento.codigoFormaPagamento = 4;
                            relacaoFormaPagamento.descricaoFormaPagamento = "Desconto Fidelidade";
                            relacaoFormaPagamento.qtdParcelas = 1;
                            relacaoFormaPagamento.valorPago = (float) -modelCupomCliente.valor_desconto;
                            relacaoFormaPagamento.valorRecebido = (float) -modelCupomCliente.valor_desconto;
                            relacaoFormaPagamento.valorTroco = 0;
                            relacaoFormaPagamento.flagCancelado = 0;
                            relacaoFormaPagamento.percDesconto = 0;
                            relacaoFormaPagamento.observacao = "Desconto Fidelidade";

                            relacaoFormaPagamento.codigo_cupom = Integer.toString(modelCupomCliente.codigo_cupom);
                            relacaoFormaPagamento.tipo_desconto_fp = 17;

                            caixaActivity.inserirVendaFormaPagamentoWeb(relacaoFormaPagamento);
                        } else if (modelCupomCliente.tipo_desconto == 1) {
                            // The balance goes through convertDecimal2 before the percentage is
                            // applied; the result is narrowed to float.
                            float desconto = (float) ((FuncoesGlobal.convertDecimal2(caixaActivity.vlSaldoAPagar) * modelCupomCliente.valor_desconto) / 100);

                            RelacaoFormaPagamento relacaoFormaPagamento = new RelacaoFormaPagamento();
                            relacaoFormaPagamento.codigoFormaPagamento = 4;
                            relacaoFormaPagamento.descricaoFormaPagamento = "Desconto Fidelidade";
                            relacaoFormaPagamento.qtdParcelas = 1;
                            relacaoFormaPagamento.valorRecebido = relacaoFormaPagamento.valorPago = -desconto;
                            relacaoFormaPagamento.valorTroco = 0;
                            relacaoFormaPagamento.flagCancelado = 0;
                            relacaoFormaPagamento.percDesconto = (float) modelCupomCliente.valor_desconto;
                            relacaoFormaPagamento.observacao = "Desconto Fidelidade";

                            relacaoFormaPagamento.codigo_cupom = Integer.toString(modelCupomCliente.codigo_cupom);
                            relacaoFormaPagamento.tipo_desconto_fp = 17;

                            // Coupon types other than 0 and 1 match neither branch, so choosing
                            // one only closes the list.
                            caixaActivity.inserirVendaFormaPagamentoWeb(relacaoFormaPagamento);
                        }
                    }
                });

                alertDialog.setPositiveButton("Não aplicar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        caixaActivity.pularValidacaoDialogCuponsCliente = true;
                        // The flag is set before payment resumes, so funcaoBtnAdicionarPagamento
                        // sees that the coupon choice was declined.
                        caixaActivity.funcaoBtnAdicionarPagamento();
                    }
                });

                alertDialog.create().show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

    }
}
