/*
 * Handles push broadcasts that carry a title, a message and an optional JSON payload under
 * "atualizar_dados". It turns that payload into changes to shared static state in Constantes and
 * CaixaActivity, and into toasts, sounds, system notifications or an activity restart. onReceive
 * first resolves the title and message with fallbacks. It parses the payload only when extras
 * exist, the permiteAtualizarDadosFCM switch is on and the payload is not blank, and it acts only
 * when "valido" is 1. A terminal-link check and a store-status update run first, then one chain of
 * key checks picks a single action, then a second chain picks between a terminal-payment reload,
 * an exchange print and a plain notification.
 */
package raj.pushy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.firebase.NotificationHelper;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

/**
 * Holds no instance fields: every decision reads or writes static fields of Constantes and
 * CaixaActivity, so nothing is lost between broadcasts.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // No "title" property? Use the application label
        String title = "";
        // When the title extra is missing, the application label from the package manager is used,
        // so a notification never has an empty heading.
        if (intent.getStringExtra("title") != null) {
            title = intent.getStringExtra("title");
        } else {
            title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        }

        String message = "";
        // When the message extra is missing, the default contains the marker "#99999". The last
        // branch checks for that marker, so a broadcast without a message extra never produces the
        // generic notification at the end.
        if (intent.getStringExtra("message") != null) {
            message = intent.getStringExtra("message");
        } else {
            // No "message" property? Use a default
            message = "#99999 Test notification";

        }

        // With no extras at all, nothing past this point runs, and the title and message worked
        // out above go unused.
        if ( intent.getExtras() != null ) {
            // The payload arrives as a JSON string extra; a missing key yields null here.
            String atualizarDados = intent.getStringExtra("atualizar_dados");

            // When this global switch is off, the payload is ignored completely, even if it is
            // valid.
            if(Constantes.permiteAtualizarDadosFCM) {
                // A payload that is empty or the literal text "null" after trimming counts as
                // absent; for example " null " is skipped.
                if (atualizarDados != null &&
                    !atualizarDados.trim().equals("null") &&
                    !atualizarDados.trim().equals("")) {
                    // Atualizando dados
                    try {
                        // Any JSONException raised here, or by a getInt or getString on a missing
                        // key outside the inner try blocks, jumps to the catch at the end and
                        // abandons all remaining processing for this message.
                        JSONObject dados = new JSONObject(atualizarDados);
                        // org.json getInt also accepts numeric strings, so "valido" may be sent as
                        // 1 or "1". A missing "valido" throws and ends processing.
                        if( dados.getInt("valido") == 1 ) {
                            try {
                                // The link check has its own try, so a bad or missing value is
                                // printed and processing still continues with the store-status and
                                // action checks below.
                                if ( dados.has("tefnovo_codigo_link") ) {
                                    int codigoLinkTefnovo = dados.getInt("tefnovo_codigo_link");
                                    // A link code of zero or less means the message targets no
                                    // particular terminal, and this whole block is skipped.
                                    if (codigoLinkTefnovo > 0) {
                                        try {
                                            // Link de outro terminal: encerra o processamento desta mensagem
                                            if (Constantes.tefnovo_codigo_link <= 0 || Constantes.tefnovo_codigo_link != codigoLinkTefnovo) {
                                                // This return ends all of onReceive, not just this
                                                // block. For example, with a local link of 5 and a
                                                // payload link of 7 nothing else runs; with 5 and 5
                                                // processing continues. The return also happens when
                                                // the local link is not set (0 or less).
                                                return;
                                            }
                                            // On a matching link the notification is shown first,
                                            // and processing then continues into the later
                                            // branches.
                                            NotificationHelper.displayNotification(context.getApplicationContext(), title, message);

                                            if (dados.has("codigo_venda_forma_pagamento_buscar")) {
                                                // The pending-payments dialog opens only for a
                                                // positive sale-payment code; zero or a negative
                                                // value does nothing.
                                                int codigoVendaFormaPagamento = dados.getInt("codigo_venda_forma_pagamento_buscar");

                                                if (codigoVendaFormaPagamento > 0) {
                                                    // The cast assumes the current context is a
                                                    // CaixaActivity. If it is another activity, the
                                                    // ClassCastException is caught at the catch below
                                                    // and printed. The captured reference is what the
                                                    // UI-thread lambda uses.
                                                    CaixaActivity ctxAtual = (CaixaActivity)Constantes.getCtxAtual();
                                                    ((Activity)Constantes.getCtxAtual()).runOnUiThread(() -> ctxAtual.montarDialogPagamentosPendentes(codigoVendaFormaPagamento));
                                                }
                                            }

                                        } catch (Exception ex) {
                                            // Errors in the link handling are printed and
                                            // swallowed, so the rest of the message is still
                                            // processed.
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // Outer guard for the link block, including a JSONException from
                                // reading tefnovo_codigo_link; processing continues after it.
                                ex.printStackTrace();
                            }
                            // Variável para status da Loja - ao Vivo
                            if (dados.has("status_loja_ifood")) {
                                // The store status is applied only when codigo_loja matches this
                                // store. A missing codigo_loja is not caught locally and abandons
                                // the whole message.
                                if (Constantes.codigo_loja == dados.getInt("codigo_loja")) {
                                    int statusLoja = dados.getInt("status_loja_ifood");
                                    String descStatusLoja = dados.getString("desc_status_loja_ifood");
                                    // The static fields are written even when no observer exists,
                                    // so screens opened later can read the latest status. The
                                    // observer is updated only when it is present.
                                    Constantes.statusLojaIfood = statusLoja;
                                    Constantes.descStatusLojaIfood = descStatusLoja;
                                    if (Constantes.observableQtdPedidosDelivery != null) {
                                        Constantes.observableQtdPedidosDelivery.setStatusLojaIfood(statusLoja);
                                        Constantes.observableQtdPedidosDelivery.setDescStatusLojaIfood(descStatusLoja);
                                    }
                                }
                            }

                            // NOVA ATUALIZAÇÃO DE DADOS - ATUALIZAR PRODUTOS
                            if (dados.has("tem_atualizacao2") && dados.getInt("tem_atualizacao2") == 1) {
                                // While product updates are paused, this return stops everything
                                // that follows, including the terminal-payment, exchange and
                                // notification checks.
                                if (Constantes.flag_atualizacoes_produtos_pausada == 1) {
                                    return;
                                }

                                // Com venda em andamento, a atualização fica para a próxima venda
                                Constantes.flag_rodar_atualizar_prod_prox_venda = 0;

                                // The flag is reset to 0 just above, so a deferral left by an
                                // earlier message is cleared when the till is idle now. Items in
                                // the product list, or a nonzero statusVenda, defer the update
                                // instead: the flag goes to 1 and a toast is posted on the UI
                                // thread.
                                if (CaixaActivity.arrRelacaoProdutos != null && CaixaActivity.arrRelacaoProdutos.size() > 0) {
                                    Constantes.flag_rodar_atualizar_prod_prox_venda = 1;
                                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atualização de dados automática", "Atualização de dados automática na próxima venda", 1, 4000));

                                } else if (CaixaActivity.statusVenda != 0) {
                                    // Same deferral as above, reached when the product list is
                                    // empty but statusVenda is not 0.
                                    Constantes.flag_rodar_atualizar_prod_prox_venda = 1;
                                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atualização de dados automática", "Atualização de dados automática na próxima venda", 1, 4000));

                                } else {
                                    // With no sale in progress, the update runs right away using
                                    // the shared connection and the current context.
                                    FuncoesGlobal.metodoAtualizarDadosPDV(CaixaActivity.mClienteConexao, 1, Constantes.getCtxAtual());

                                }
                                // FIM DA NOVA ATUALIZAÇÃO DE DADOS - ATUALIZAR PRODUTOS
                            } else if (dados.has("tem_atualizacao")) {
                                // Flag para forçar a atualização de dados do db
                                Constantes.flag_forcar_atualizar_dados = true;
                                // The raw integer from the payload is stored and pushed to the
                                // observer, and flag_forcar_atualizar_dados is set to true even
                                // when that value is 0.
                                Constantes.temAtualizacaoBanco = dados.getInt("tem_atualizacao");

                                // Atualizar a infomação de mudança de dados para observer
                                if (Constantes.observableAtualizarDados != null) {
                                    // The observer receives the same value that was stored in
                                    // temAtualizacaoBanco.
                                    Constantes.observableAtualizarDados.setValue(Constantes.temAtualizacaoBanco);
								}
                            } else if (dados.has("tem_delivery")) {
                                // Variável para qtd de pedidos novas do delivery
                                if (dados.getInt("tem_delivery") == 1 && Constantes.codigo_loja == dados.getInt("codigo_loja")) {

                                    // All twelve counters are required, three per channel across
                                    // four channels. A missing key throws, and the rest of the
                                    // message is abandoned, including the second chain.
                                    int qtdPedidosIfood = dados.getInt("qtd_pedidos_ifood");
                                    int qtdRetiradaIfood = dados.getInt("qtd_retirada_ifood");
                                    int qtdEntregasIfood= dados.getInt("qtd_entregas_ifood");
                                    int qtdPedidosUber = dados.getInt("qtd_pedidos_uber");
                                    int qtdRetiradaUber = dados.getInt("qtd_retirada_uber");
                                    int qtdEntregasUber = dados.getInt("qtd_entregas_uber");
                                    int qtdPedidosNeemo = dados.getInt("qtd_pedidos_neemo");
                                    int qtdRetiradaNeemo = dados.getInt("qtd_retirada_neemo");
                                    int qtdEntregasNeemo = dados.getInt("qtd_entregas_neemo");
                                    int qtdPedidosRajEcommerce = dados.getInt("qtd_pedidos_raj_ecommerce");
                                    int qtdRetiradaRajEcommerce = dados.getInt("qtd_retirada_raj_ecommerce");
                                    int qtdEntregasRajEcommerce = dados.getInt("qtd_entregas_raj_ecommerce");

                                    // For example, one channel reporting 2, 0 and 1 with zeros
                                    // elsewhere gives a total of 3. The total is used only to
                                    // decide on the sound when no observer exists.
                                    int totalPedidos =
                                        (qtdPedidosIfood + qtdRetiradaIfood + qtdEntregasIfood) +
                                        (qtdPedidosUber + qtdRetiradaUber + qtdEntregasUber) +
                                        (qtdPedidosNeemo + qtdRetiradaNeemo + qtdEntregasNeemo) +
                                        (qtdPedidosRajEcommerce + qtdRetiradaRajEcommerce + qtdEntregasRajEcommerce);

                                    // Ao vivo
                                    if (Constantes.observableQtdPedidosDelivery != null) {
                                        // When the observer is present, every count is written to
                                        // it and no sound is played from here.
                                        Constantes.observableQtdPedidosDelivery.setQtdIfood(qtdPedidosIfood);
                                        Constantes.observableQtdPedidosDelivery.setQtdIfoodRetirada(qtdRetiradaIfood);
                                        Constantes.observableQtdPedidosDelivery.setQtdIfoodEntregas(qtdEntregasIfood);
                                        Constantes.observableQtdPedidosDelivery.setQtdUber(qtdPedidosUber);
                                        Constantes.observableQtdPedidosDelivery.setQtdUberRetirada(qtdRetiradaUber);
                                        Constantes.observableQtdPedidosDelivery.setQtdUberEntregas(qtdEntregasUber);
                                        Constantes.observableQtdPedidosDelivery.setQtdNeemo(qtdPedidosNeemo);
                                        Constantes.observableQtdPedidosDelivery.setQtdNeemoRetirada(qtdRetiradaNeemo);
                                        Constantes.observableQtdPedidosDelivery.setQtdNeemoEntregas(qtdEntregasNeemo);
                                        Constantes.observableQtdPedidosDelivery.setQtdRajEcommerce(qtdPedidosRajEcommerce);
                                        Constantes.observableQtdPedidosDelivery.setQtdRajEcommerceRetirada(qtdRetiradaRajEcommerce);
                                        Constantes.observableQtdPedidosDelivery.setQtdRajEcommerceEntregas(qtdEntregasRajEcommerce);

                                        // setValido(1) is called only after all twelve counts are
                                        // set.
                                        Constantes.observableQtdPedidosDelivery.setValido(1);

                                    } else {
                                        // Notificar através do som
                                        if (totalPedidos > 0 && Constantes.flagLogado) {
                                            try {
                                                // Barulho da nova venda Delivery
                                                FuncoesGlobal.playSound(R.raw.sino);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            } else if ( dados.has("codigo_mesa") ) {
                                // Estática que contem variáveis para alimentar os parâmetros se houver atualização. Usado na tela de mesas.
                                if(Constantes.observableMesa != null) {
                                    // Optional table fields fall back to defaults: flag_tipo
                                    // becomes -1 and the others become 0. codigo_mesa and
                                    // nome_mesa are required, and a missing nome_mesa throws and
                                    // abandons the message.
                                    int flagTipo = dados.has("flag_tipo") ? dados.getInt("flag_tipo") : -1;
                                    int notificacao = dados.has("notificacao") ? dados.getInt("notificacao") : 0;
                                    int codigoVenda = dados.has("codigo_venda") ? dados.getInt("codigo_venda") : 0;
                                    int imprimirCozinha = dados.has("imprimir_cozinha") ? dados.getInt("imprimir_cozinha") : 0;
                                    int imprimirFrenteLoja = dados.has("imprimir_frente_loja") ? dados.getInt("imprimir_frente_loja") : 0;
                                    int rodarLoopNotificacao = dados.has("rodar_loop_notificacao") ? dados.getInt("rodar_loop_notificacao") : 0;
                                    // This can only switch the notification loop on; switching it
                                    // off happens in the novo_loop_fcm branch.
                                    if(rodarLoopNotificacao == 1) {
                                        // Permite começar o loop de repetição de notificações
                                        try {
                                            Constantes.rodarLoopNotificacao = true;
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // setValue(1) is called only after all table fields below are
                                    // written, and always with the same value 1.
                                    Constantes.observableMesa.setCodigo(dados.getInt("codigo_mesa"));
                                    Constantes.observableMesa.setDescricao(dados.getString("nome_mesa"));
                                    Constantes.observableMesa.setFlagTipo(flagTipo);
                                    Constantes.observableMesa.setNotificacao(notificacao);
                                    Constantes.observableMesa.setVenda(codigoVenda);
                                    Constantes.observableMesa.setImprimirCozinha(imprimirCozinha);// Flag para imprimir na cozinha
                                    Constantes.observableMesa.setImprimirFrenteLoja(imprimirFrenteLoja);// Flag para imprimir na frente de loja

                                    Constantes.observableMesa.setValue(1);
                                }

                            } else if ( dados.has("balanca") ) {
                                // Update da balança em tempo real através da variável observable
                                if(Constantes.observableBalanca != null) {

                                    // Codigo da balança
                                    Constantes.observableBalanca.setCodigo(dados.getString("codigo"));

                                    // Variável observable com o "Peso" da balança
                                    Constantes.observableBalanca.setPeso(dados.getString("peso"));

                                    // Alimentando a variável observable criada, efetuando todas as mudanças atualizadas
                                    Constantes.observableBalanca.setValue(1);

                                }

                            } else if ( dados.has("fechar_app") ) {
                                // Encerrar o app
                                System.exit(0);

                            } else if ( dados.has("impressao_virtual") ) {
                                // Método simplificado de impressão virtual - usa o codigo_venda
                                // Será iniciado a impressão através do Observer
                                if(Constantes.observableImpressaoVirtual != null) {

                                    // When codigo_venda is missing, 0 is passed and setValido(1)
                                    // is still called.
                                    int codigoVenda = dados.has("codigo_venda") ? dados.getInt("codigo_venda") : 0;
                                    Constantes.observableImpressaoVirtual.setCodigoVenda(codigoVenda);

                                    // Indicação que pode ser a partir do observable fazer utilização do método
                                    Constantes.observableImpressaoVirtual.setValido(1);

                                }

                            } else if ( dados.has("codigo_msg") ) {
                                // Only three codes are treated specially. Any other codigo_msg
                                // value goes straight to the dynamic sound and toast below, and so
                                // does 9231 after its checks, while 9232 and 9233 return early.
                                if ( dados.getInt("codigo_msg") == 9231 ) {
                                    // Atualizar chat se estiver na mesma venda e ecommerce
                                    if( Constantes.codigo_venda_chat_ecomm_aberto > 0 &&
                                            CaixaActivity.codigoVendaEcom.equals(dados.getString("cod_venda_ecom")) ) {
                                        // The chat is refreshed only when a chat is open (code
                                        // above 0) and its sale matches cod_venda_ecom from the
                                        // payload.
                                        CaixaActivity.atualizarChatEcomFCM();
                                    }

                                    // Caso já esteja com a dialog de mensagens aberta, não ativar a flag
                                    // Somente se na mesma venda
                                    if(    Constantes.dialog_ecommerce_pedidos_aberto == 1 ||
                                            ( Constantes.codigo_venda_chat_ecomm_aberto > 0 &&
                                                    CaixaActivity.codigoVendaEcom.equals(dados.getString("cod_venda_ecom"))) ) {
                                        // When the orders dialog is open or the matching chat is
                                        // showing, the stop call is made instead of turning on the
                                        // unread-message loop.
                                        CaixaActivity.mandarFCMpararApitarMsgChat();
                                    } else {
                                        // The flag stays true until a later 9232 message clears
                                        // it.
                                        Constantes.rodarLoopChatMsgNaoVisualizada = true;
                                    }
                                } else if ( dados.getInt("codigo_msg") == 9232 ) {
                                    // This clears the loop that a 9231 message turned on.
                                    Constantes.rodarLoopChatMsgNaoVisualizada = false;

                                    // Returning here skips the sound, the toast and the whole
                                    // second chain.
                                    return;

                                } else if ( dados.getInt("codigo_msg") == 9233 ) {
                                    // Atualizar chat se estiver na venda atual,
                                    // e o ecommerce está de fato aberto
                                    if( Constantes.codigo_venda_chat_ecomm_aberto > 0 &&
                                            CaixaActivity.codigoVendaEcom.equals(dados.getString("cod_venda_ecom")) ) {
                                        // Same open-chat and matching-sale condition as in the
                                        // 9231 branch.
                                        CaixaActivity.atualizarChatEcomFCM();
                                    }

                                    // As with 9232, the return skips the toast and the second
                                    // chain.
                                    return;
                                }

                                // All three dynamic fields are optional: the title and message
                                // default to empty strings and the duration defaults to 4000 ms.
                                String tituloDinamico = dados.has("titulo_dinamico") ? dados.getString("titulo_dinamico") : "";
                                String mensagemDinamica = dados.has("mensagem_dinamica") ? dados.getString("mensagem_dinamica") : "";
                                int tempoDinamico = dados.has("tempo_dinamico") ? dados.getInt("tempo_dinamico") : 4000;

                                // The sound plays on its own thread, so onReceive goes on without
                                // waiting for playback.
                                Thread thread = new Thread(() -> {
                                    // Barulho
                                    try {
                                        FuncoesGlobal.playSound(R.raw.beep_bonus);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    System.gc();

                                });
                                thread.start();

                                // The toast is posted from a second thread to the current
                                // activity's UI thread, using the values read above.
                                Thread thread2 = new Thread(() -> {
                                    // Notificação OVERLAP
                                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                        try {
                                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, tituloDinamico, mensagemDinamica, 1, tempoDinamico);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    });

                                });
                                thread2.start();

                            } else if ( dados.has("novo_loop_fcm") ) {
                                // Parar o loop de repetição de notificações
                                try {
                                    // Only the value 1 stops the notification loop; any other
                                    // value leaves it unchanged.
                                    if( dados.getInt("novo_loop_fcm") == 1 ) {
                                        Constantes.rodarLoopNotificacao = false;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if ( dados.has("codigo_usuario_atendimento_fila") ) {
                                // Status fila usuário atendimento foi alterado

                                try {
                                    // Both queue branches do nothing unless
                                    // flag_usa_usuario_atendimento_fila is 1.
                                    if (Constantes.flag_usa_usuario_atendimento_fila == 1) {
                                        // Se a dialog de filas está aberta, fechar
                                        if( CaixaActivity.uafh != null && CaixaActivity.uafh.dialogUsuariosFilaAtend != null ) {
                                            try {
                                                // The open queue dialog is dismissed first, inside
                                                // its own try, so a failure here still allows the
                                                // status update and toast.
                                                if (CaixaActivity.uafh.dialogUsuariosFilaAtend.isShowing()) {
                                                    CaixaActivity.uafh.dialogUsuariosFilaAtend.dismiss();
                                                }

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        // Unlike the codigo_msg branch, both fields are required
                                        // here. A missing one throws, is caught below, and skips
                                        // the sound, the UI update and the toast.
                                        String tituloFila = dados.getString("titulo_dinamico");
                                        String mensagemFila = dados.getString("mensagem_dinamica");

                                        // Barulho
                                        try {
                                            FuncoesGlobal.playSound(R.raw.sino);

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        // Atualizar ui
                                        int novoStatusFila = 2;
                                        if (CaixaActivity.uafh != null) {
                                            // This branch always applies status 2 to the user from
                                            // Constantes.getCodUsuario(), whereas the
                                            // other-terminal branch reads the status from the
                                            // payload.
                                            CaixaActivity.uafh.mudarStatusUsuarioUi(novoStatusFila, Constantes.getCodUsuario());
                                        }

                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, tituloFila, mensagemFila, 1, 4000);
                                        });
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } else if ( dados.has("codigo_usuario_atend_fila_outra_maquineta") ) {
                                // Status fila usuário atendimento foi alterado em outra maquineta
                                // Se a dialog de filas está aberta, fechar e atualizar a ui

                                try {
                                    // Same gate as the branch above, for a change made on another
                                    // terminal. This branch plays no sound.
                                    if (Constantes.flag_usa_usuario_atendimento_fila == 1) {
                                        if( CaixaActivity.uafh != null && CaixaActivity.uafh.dialogUsuariosFilaAtend != null ) {
                                            try {
                                                if (CaixaActivity.uafh.dialogUsuariosFilaAtend.isShowing()) {
                                                    CaixaActivity.uafh.dialogUsuariosFilaAtend.dismiss();
                                                }

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        String tituloFila = dados.getString("titulo_dinamico");
                                        String mensagemFila = dados.getString("mensagem_dinamica");

                                        // Required field: a missing value throws, is caught below,
                                        // and skips the UI update and the toast.
                                        int novoStatusFila = dados.getInt("novo_status_fila_usuario_atend");

                                        // Atualizar ui
                                        if (CaixaActivity.uafh != null) {
                                            CaixaActivity.uafh.mudarStatusUsuarioUi(novoStatusFila, Constantes.getCodUsuario());
                                        }

                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, tituloFila, mensagemFila, 1, 4000);
                                        });
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }

                            // Verificar se precisa rodar o método de "Consulta de pagamento" - Terminal
                            if(dados.has("flag_pagamento_terminal")) {
                                try {
                                    // The second chain runs after any action above that did not
                                    // return. dados.get returns the raw JSON value, so only the
                                    // string "69" matches, not the number 69. codigo_venda must
                                    // also equal the current CaixaActivity.codigoVenda.
                                    if(dados.get("flag_pagamento_terminal").equals("69") && dados.getInt("codigo_venda") == CaixaActivity.codigoVenda) {
                                        // With no selected table, or one whose status is "0",
                                        // codigo_consulta_pedido is left unchanged.
                                        if( Constantes.mesaSelecionada != null && !Constantes.mesaSelecionada.getStatusMesa().equals("0") ) {
                                            Constantes.codigo_consulta_pedido = CaixaActivity.codigoVenda;
                                        }

                                        // Recarregar a activity atual sem animação
                                        Activity ctxAtual = (Activity)Constantes.getCtxAtual();
                                        // The activity is reloaded by finishing it and starting
                                        // its own intent again. The NO_ANIMATION flag and both
                                        // overridePendingTransition(0, 0) calls suppress the
                                        // transition animations.
                                        Intent intentAtual = ctxAtual.getIntent();
                                        ctxAtual.overridePendingTransition(0, 0);
                                        intentAtual.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        ctxAtual.finish();
                                        ctxAtual.overridePendingTransition(0, 0);
                                        ctxAtual.startActivity(intentAtual);
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } else if(dados.has("troca")) {
                                // Método de impressão para troca e devolução
                                try {
                                    // Only the terminal whose Constantes.imei matches the payload
                                    // prints. Any other terminal ignores the message without
                                    // notice.
                                    if( dados.has("imei") && dados.getString("imei").equals(Constantes.imei)) {
                                        // Barulho:
                                        try {
                                            FuncoesGlobal.playSound(R.raw.sino);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        NotificationHelper.displayNotification(context.getApplicationContext(), "Impressão troca", "Realizando impressão...");

                                        // codigo_promocional and texto_troca are required. A
                                        // missing one throws after the notification has already
                                        // been shown, and the error is caught below.
                                        FuncoesGlobal.impressaoQrCodeSimples(dados.getString("codigo_promocional"), dados.getString("texto_troca"));
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } else {
                                // Fallback when neither second-chain key is present. message is
                                // never null here because of the default set above, so only the
                                // "#99999" marker suppresses the notification.
                                if (message != null && !message.contains("#99999")) {
                                    NotificationHelper.displayNotification(context.getApplicationContext(), title, message);
                                }

                            }
                        }
                    } catch (JSONException ex) {
                        // Only JSONException is caught at this level; it is printed and ends
                        // processing of the message.
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
