/*
 * Receives Firebase Cloud Messaging pushes for the point-of-sale app and turns the JSON in the
 * data key "atualizar_dados" into updates of shared static state in Constantes and CaixaActivity.
 * It processes a message only when the message has a notification part,
 * Constantes.permiteAtualizarDadosFCM allows FCM updates, and "valido" equals 1. Processing
 * follows a fixed order: an optional TEF link check that can stop everything, then the iFood store
 * status, then one branch of a key-driven else-if chain. It ends with either a terminal-payment
 * check, a trade-in print or a plain system notification. UI work is posted to the current
 * Activity through runOnUiThread, because this callback runs off the main thread, and observable
 * models in Constantes carry the other changes to whatever screens observe them.
 */
package raj.firebase;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import raj.banco.BD;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

/**
 * Registered FCM service whose logic lives entirely in onMessageReceived; every branch reads or
 * writes static fields, so the service keeps no state of its own between messages.
 */
public class FirebaseNotificationsService extends FirebaseMessagingService {
    /**
     * Called by the FCM library on a background thread for each incoming message. A JSONException
     * from a missing or mistyped key ends the handling at that point, after whatever earlier steps
     * already ran.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages without a notification payload are dropped entirely, even when they carry data.
        // The title and body are kept for the fallback system notification and for some toasts.
        if(remoteMessage != null && remoteMessage.getNotification() != null){
            String titulo = remoteMessage.getNotification().getTitle();
            String mensagem = remoteMessage.getNotification().getBody();

            // The whole command travels as one JSON string in the data map under
            // "atualizar_dados"; without that key nothing happens.
            if(remoteMessage.getData() != null && remoteMessage.getData().containsKey("atualizar_dados")) {
                String dadosAtualizar = (String) remoteMessage.getData().get("atualizar_dados");

                // Empty, blank or literal "null" strings are skipped. For example, "  null " trims
                // to "null" and is ignored, while "{"valido":1}" goes on to be parsed.
                if(Constantes.permiteAtualizarDadosFCM && (dadosAtualizar != null) && !dadosAtualizar.trim().equals("null") && !dadosAtualizar.trim().equals("")) {
                    try {
                        JSONObject jsonAtualizar = new JSONObject(dadosAtualizar);

                        // getInt throws when "valido" is absent, so every payload must carry it;
                        // any value other than 1 discards the message.
                        if(jsonAtualizar.getInt("valido") == 1) {
                            try {
                                // TEF routing step, wrapped in its own try so its failures don't
                                // stop the later steps. It acts only when the payload names a
                                // positive link code.
                                if(jsonAtualizar.has("tefnovo_codigo_link")) {
                                    int codigo_link_tefnovo_firebase = jsonAtualizar.getInt("tefnovo_codigo_link");

                                    if(codigo_link_tefnovo_firebase > 0) {
                                        try {
                                            // Mensagem destinada a outro link TEF: ignorar
                                            if((Constantes.tefnovo_codigo_link <= 0) || (Constantes.tefnovo_codigo_link != codigo_link_tefnovo_firebase)) {
                                                // Returning here ends all processing. A message for
                                                // another link, or any link message while this
                                                // device has no link configured, therefore never
                                                // reaches the branches below.
                                                return;
                                            }

                                            // Shown before the pending-payment lookup, so the user
                                            // sees the notification even if the dialog step then
                                            // fails.
                                            NotificationHelper.displayNotification(getApplicationContext(), titulo, mensagem);

                                            if(jsonAtualizar.has("codigo_venda_forma_pagamento_buscar")) {
                                                int codigo_venda_forma_pagamento_buscar = jsonAtualizar.getInt("codigo_venda_forma_pagamento_buscar");

                                                if(codigo_venda_forma_pagamento_buscar > 0) {
                                                    // Expects the current context to be a CaixaActivity;
                                                    // on any other screen the cast throws, and the
                                                    // surrounding catch swallows the exception.
                                                    final CaixaActivity finalVendaActivity = (CaixaActivity) Constantes.getCtxAtual();

                                                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                        // The dialog is built on the UI thread because view
                                                        // work can't run on the messaging thread; the lambda
                                                        // captures the effectively final local code.
                                                        finalVendaActivity.montarDialogPagamentosPendentes(codigo_venda_forma_pagamento_buscar);
                                                    }); // RunOnUiThread
                                                } // (codigo_venda_forma_pagamento_buscar > 0) {
                                            } // if(jsonAtualizar.has("codigo_venda_forma_pagamento_buscar")) {
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } // if(codigo_link_tefnovo_firebase > 0) {
                                } //if(jsonAtualizar.has("tefnovo_codigo_link")) {
                            } catch (Exception e) { e.printStackTrace(); }

                                // Runs for every valid message, outside the else-if chain below.
                                // "codigo_loja" must be present whenever "status_loja_ifood" is,
                                // otherwise getInt throws and everything after this point is
                                // skipped.
                                if (jsonAtualizar.has("status_loja_ifood") && (Constantes.codigo_loja == jsonAtualizar.getInt("codigo_loja"))) { // Atualizar status loja (ifood)
                                    int loja_aberta = jsonAtualizar.getInt("status_loja_ifood");
                                    String desc_status_loja_ifood = jsonAtualizar.getString("desc_status_loja_ifood");

                                    // Stored in static fields first so that screens created later
                                    // see the status, then pushed to the observable when a screen
                                    // is listening.
                                    Constantes.statusLojaIfood = loja_aberta;
                                    Constantes.descStatusLojaIfood = desc_status_loja_ifood;

                                    if (Constantes.observableQtdPedidosDelivery != null) {
                                        Constantes.observableQtdPedidosDelivery.setStatusLojaIfood(loja_aberta);
                                        Constantes.observableQtdPedidosDelivery.setDescStatusLojaIfood(desc_status_loja_ifood);
                                    }
                                }

                                // Start of the key-driven chain, where only the first matching key
                                // is handled, in this order: tem_atualizacao2 (counted only when
                                // it equals 1), tem_atualizacao, tem_delivery, codigo_mesa,
                                // balanca, fechar_app, impressao_virtual, flag_bloqueado,
                                // codigo_msg, novo_loop_fcm, then the two attendance-queue keys.
                                if (jsonAtualizar.has("tem_atualizacao2") && jsonAtualizar.getInt("tem_atualizacao2") == 1) {
                                    // While product updates are paused, the whole message stops
                                    // here, so the payment-terminal and trade-in steps after the
                                    // chain are skipped too.
                                    if (Constantes.flag_atualizacoes_produtos_pausada == 1) {
                                        return;
                                    }

                                    // Reset first so the flag ends as 1 only when the update is
                                    // deferred below.
                                    Constantes.flag_rodar_atualizar_prod_prox_venda = 0;

                                    // If items are already in the cart, the reload is deferred to
                                    // the next sale and a toast tells the cashier so.
                                    if (CaixaActivity.arrRelacaoProdutos != null && CaixaActivity.arrRelacaoProdutos.size() > 0) {
                                        Constantes.flag_rodar_atualizar_prod_prox_venda = 1;

                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atualização de dados automática", "Atualização de dados automática na próxima venda", 1, 4000);
                                        });
                                    } else {
                                        // An empty cart with statusVenda other than 0 also defers
                                        // the reload; only with status 0 does it run at once.
                                        if (CaixaActivity.statusVenda != 0) {
                                            Constantes.flag_rodar_atualizar_prod_prox_venda = 1;

                                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atualização de dados automática", "Atualização de dados automática na próxima venda", 1, 4000);
                                            });
                                        } else {
                                            // Runs the reload directly on this messaging thread,
                                            // not on the UI thread, using the shared client
                                            // connection and the current context.
                                            FuncoesGlobal.metodoAtualizarDadosPDV(CaixaActivity.mClienteConexao, 1, Constantes.getCtxAtual());
                                        }
                                    }
                                } else if (jsonAtualizar.has("tem_atualizacao")) {
                                    Constantes.flag_forcar_atualizar_dados = true;
                                    Constantes.temAtualizacaoBanco = jsonAtualizar.getInt("tem_atualizacao");

                                    if (Constantes.observableAtualizarDados != null) {
                                        Constantes.observableAtualizarDados.setValue(Constantes.temAtualizacaoBanco);
                                    }
                                } else if (jsonAtualizar.has("tem_delivery")) {
                                    if (jsonAtualizar.getInt("tem_delivery") == 1) { // Delivery
                                        if(Constantes.codigo_loja == jsonAtualizar.getInt("codigo_loja")) { // Tem que atualizar apenas a Loja onde os pedidos do delivery chegaram
                                            // All twelve count keys are required; a missing one
                                            // throws JSONException and skips both the observable
                                            // update and the chime.
                                            int qtd_pedidos_ifood = jsonAtualizar.getInt("qtd_pedidos_ifood");
                                            int qtd_retirada_ifood = jsonAtualizar.getInt("qtd_retirada_ifood");
                                            int qtd_entregas_ifood = jsonAtualizar.getInt("qtd_entregas_ifood");
                                            int qtd_pedidos_uber = jsonAtualizar.getInt("qtd_pedidos_uber");
                                            int qtd_retirada_uber = jsonAtualizar.getInt("qtd_retirada_uber");
                                            int qtd_entregas_uber = jsonAtualizar.getInt("qtd_entregas_uber");
                                            int qtd_pedidos_neemo = jsonAtualizar.getInt("qtd_pedidos_neemo");
                                            int qtd_retirada_neemo = jsonAtualizar.getInt("qtd_retirada_neemo");
                                            int qtd_entregas_neemo = jsonAtualizar.getInt("qtd_entregas_neemo");
                                            int qtd_pedidos_raj_ecommerce = jsonAtualizar.getInt("qtd_pedidos_raj_ecommerce");
                                            int qtd_retirada_raj_ecommerce = jsonAtualizar.getInt("qtd_retirada_raj_ecommerce");
                                            int qtd_entregas_raj_ecommerce = jsonAtualizar.getInt("qtd_entregas_raj_ecommerce");

                                            int qtd_total_raj_ecommerce = qtd_pedidos_raj_ecommerce + qtd_retirada_raj_ecommerce + qtd_entregas_raj_ecommerce;

                                            // Model (Observable)
                                            int qtd_total_pedidos = (qtd_pedidos_ifood + qtd_retirada_ifood + qtd_entregas_ifood) +
                                                    (qtd_pedidos_uber + qtd_retirada_uber + qtd_entregas_uber) +
                                                    (qtd_pedidos_neemo + qtd_retirada_neemo + qtd_entregas_neemo) +
                                                    (qtd_total_raj_ecommerce + qtd_total_raj_ecommerce);

                                            // With a delivery screen observing, the counts go to
                                            // it and setValido(1) signals the change. The chime
                                            // below plays only when no observer exists, the total
                                            // is positive and a user is logged in.
                                            if (Constantes.observableQtdPedidosDelivery != null) {
                                                Constantes.observableQtdPedidosDelivery.setQtdIfood(qtd_pedidos_ifood);
                                                Constantes.observableQtdPedidosDelivery.setQtdIfoodRetirada(qtd_retirada_ifood);
                                                Constantes.observableQtdPedidosDelivery.setQtdIfoodEntregas(qtd_entregas_ifood);

                                                Constantes.observableQtdPedidosDelivery.setQtdUber(qtd_pedidos_uber);
                                                Constantes.observableQtdPedidosDelivery.setQtdUberRetirada(qtd_retirada_uber);
                                                Constantes.observableQtdPedidosDelivery.setQtdUberEntregas(qtd_entregas_uber);

                                                Constantes.observableQtdPedidosDelivery.setQtdNeemo(qtd_pedidos_neemo);
                                                Constantes.observableQtdPedidosDelivery.setQtdNeemoRetirada(qtd_retirada_neemo);
                                                Constantes.observableQtdPedidosDelivery.setQtdNeemoEntregas(qtd_entregas_neemo);

                                                Constantes.observableQtdPedidosDelivery.setQtdRajEcommerce(qtd_pedidos_raj_ecommerce);
                                                Constantes.observableQtdPedidosDelivery.setQtdRajEcommerceRetirada(qtd_retirada_raj_ecommerce);
                                                Constantes.observableQtdPedidosDelivery.setQtdRajEcommerceEntregas(qtd_entregas_raj_ecommerce);

                                                Constantes.observableQtdPedidosDelivery.setValido(1);
                                            } else if (qtd_total_pedidos > 0) {
                                                if(Constantes.flagLogado) {
                                                    try {
                                                        FuncoesGlobal.playSound(R.raw.sino);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (jsonAtualizar.has("codigo_mesa")) {
                                    // Table updates need an observer. Optional keys fall back to
                                    // defaults (flag_tipo -1, the others 0), while "codigo_mesa"
                                    // and "nome_mesa" are required below.
                                    if (Constantes.observableMesa != null) {
                                        int flag_tipo = -1;
                                        if (jsonAtualizar.has("flag_tipo")) {
                                            flag_tipo = jsonAtualizar.getInt("flag_tipo");
                                        }

                                        int notificacao = 0;
                                        if (jsonAtualizar.has("notificacao")) {
                                            notificacao = jsonAtualizar.getInt("notificacao");
                                        }

                                        int codigo_venda = 0;
                                        if (jsonAtualizar.has("codigo_venda")) {
                                            codigo_venda = jsonAtualizar.getInt("codigo_venda");
                                        }

                                        int imprimir_cozinha = 0;
                                        if (jsonAtualizar.has("imprimir_cozinha")) {
                                            imprimir_cozinha = jsonAtualizar.getInt("imprimir_cozinha");
                                        }

                                        int imprimir_frente_loja = 0;
                                        if (jsonAtualizar.has("imprimir_frente_loja")) {
                                            imprimir_frente_loja = jsonAtualizar.getInt("imprimir_frente_loja");
                                        }
                                        //***** INICIO - NOTIFICAÇÃO TIPO AT500 *****//
                                        int rodar_loop_notificacao = 0;
                                        if (jsonAtualizar.has("rodar_loop_notificacao")) {
                                            rodar_loop_notificacao = jsonAtualizar.getInt("rodar_loop_notificacao");
                                        }
                                        //***** FIM - NOTIFICAÇÃO TIPO AT500 *****//

                                        if (rodar_loop_notificacao == 1) {
                                            //***** INICIO - NOTIFICAÇÃO TIPO AT500 *****//
                                            try {
                                                // In this handler the loop flag is set to true only
                                                // here and cleared only by the "novo_loop_fcm"
                                                // branch.
                                                Constantes.rodarLoopNotificacao = true;
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            //***** FIM - NOTIFICAÇÃO TIPO AT500 *****//
                                        }

                                        // The fields are filled first and setValue(1) comes last,
                                        // so an observer triggered by the value reads the new
                                        // code, name and flags.
                                        Constantes.observableMesa.setCodigo(jsonAtualizar.getInt("codigo_mesa"));
                                        Constantes.observableMesa.setDescricao(jsonAtualizar.getString("nome_mesa"));
                                        Constantes.observableMesa.setFlagTipo(flag_tipo); // -1 = verificar quais mesas estão ocupadas / 0 = liberar mesa / 1 = ocupar mesa
                                        Constantes.observableMesa.setNotificacao(notificacao);
                                        Constantes.observableMesa.setVenda(codigo_venda); // Código da venda iniciada por esta mesa no pdv
                                        // Imprimir cozinha ou frente de loja
                                        Constantes.observableMesa.setImprimirCozinha(imprimir_cozinha);
                                        Constantes.observableMesa.setImprimirFrenteLoja(imprimir_frente_loja);
                                        Constantes.observableMesa.setValue(1); // Se value > 0 significa que teve atualização de mesa
                                    }
                                } else if (jsonAtualizar.has("balanca")) {
                                    if (Constantes.observableBalanca != null) {
                                        // Both values are kept as the strings sent; "codigo" and
                                        // "peso" are required whenever a scale observer exists.
                                        String codigo_produto = jsonAtualizar.getString("codigo"), peso = jsonAtualizar.getString("peso");

                                        Constantes.observableBalanca.setCodigo(codigo_produto);
                                        Constantes.observableBalanca.setPeso(peso);
                                        Constantes.observableBalanca.setValue(1); // Se value > 0 significa que teve atualização
                                    }
                                } else if (jsonAtualizar.has("fechar_app")) {
                                    // Ends the process at once; nothing after this line runs for
                                    // this message.
                                    System.exit(0);
                                } else if (jsonAtualizar.has("impressao_virtual")) {
                                    //***** INICIO - IMPRESSÃO VIRTUAL *****//
                                    if (Constantes.observableImpressaoVirtual != null) {
                                        // A missing "codigo_venda" leaves 0, which is still
                                        // published, followed by setValido(1).
                                        int codigo_venda_impressao_virtual = 0;
                                        if (jsonAtualizar.has("codigo_venda")) {
                                            codigo_venda_impressao_virtual = jsonAtualizar.getInt("codigo_venda");
                                        }

                                        Constantes.observableImpressaoVirtual.setCodigoVenda(codigo_venda_impressao_virtual);
                                        Constantes.observableImpressaoVirtual.setValido(1);
                                    }
                                    //***** FIM - IMPRESSÃO VIRTUAL *****//
                                } else if (jsonAtualizar.has("flag_bloqueado")) {
                                    // The regional code arrives as a string and is parsed to an
                                    // int before it is compared with this store's code.
                                    if(Constantes.codigo_loja == Integer.parseInt(jsonAtualizar.getString("codigo_regional"))) {
                                        SQLiteDatabase dbMaisTarde = BD.AbreBanco();

                                        // Bound arguments keep the values out of the SQL text. The
                                        // flag goes through parseInt and back to a string, so "01"
                                        // is stored as "1", and the database is closed right after
                                        // this single update.
                                        dbMaisTarde.execSQL("UPDATE produto SET flag_bloqueado = ? WHERE codigo_produto = ?",
                                                new Object[]{String.valueOf(Integer.parseInt(jsonAtualizar.getString("flag_bloqueado"))), jsonAtualizar.getString("codigo_produto")});

                                        BD.FechaBanco(dbMaisTarde);

                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                            // The toast reuses the push notification's own title
                                            // and body.
                                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, titulo, mensagem,1, 4000);
                                        });
                                    }
                                } else if (jsonAtualizar.has("codigo_msg")) {
                                    //***** INICIO - FIREBASE CLOUD MESSAGE - CHAT TEXTO *****//
                                    if (jsonAtualizar.getInt("codigo_msg") == 9231) {
                                        //***** INICIO - ATUALIZA CHAT CASO ESTEJA NA MESMA VENDA *****//
                                        if (Constantes.codigo_venda_chat_ecomm_aberto > 0) {
                                            // Reloads the open chat only when the message belongs
                                            // to the sale whose chat is open.
                                            if (CaixaActivity.codigoVendaEcom.equals(jsonAtualizar.getString("cod_venda_ecom"))) {
                                                CaixaActivity.atualizarChatEcomFCM();
                                            }
                                        }
                                        //***** FIM - ATUALIZA CHAT CASO ESTEJA NA MESMA VENDA *****//

                                        //***** INICIO - SOLICITA APITAR LOOP CHAT CASO NÃO ESTEJA NO DIALOG DO CHAT *****//
                                        if ((Constantes.dialog_ecommerce_pedidos_aberto != 1) && ((Constantes.codigo_venda_chat_ecomm_aberto <= 0) || !CaixaActivity.codigoVendaEcom.equals(jsonAtualizar.getString("cod_venda_ecom")))) {
                                            Constantes.rodarLoopChatMsgNaoVisualizada = true;
                                        } else {
                                            CaixaActivity.mandarFCMpararApitarMsgChat();
                                        }
                                        //***** FIM - SOLICITA APITAR LOOP CHAT CASO NÃO ESTEJA NO DIALOG DO CHAT *****//
                                    } else if (jsonAtualizar.getInt("codigo_msg") == 9232) {
                                        // Clears the beep loop and returns without a toast or
                                        // sound; code 9233 likewise only refreshes the open chat
                                        // and returns.
                                        Constantes.rodarLoopChatMsgNaoVisualizada = false;

                                        return;
                                    } else if (jsonAtualizar.getInt("codigo_msg") == 9233) {
                                        //***** INICIO - ATUALIZA CHAT CASO ESTEJA NA MESMA VENDA *****//
                                        if (Constantes.codigo_venda_chat_ecomm_aberto > 0) {
                                            if (CaixaActivity.codigoVendaEcom.equals(jsonAtualizar.getString("cod_venda_ecom"))) {
                                                CaixaActivity.atualizarChatEcomFCM();
                                            }
                                        }
                                        //***** FIM - ATUALIZA CHAT CASO ESTEJA NA MESMA VENDA *****//

                                        return;
                                    }


                                    // Reached for code 9231 and for any other codigo_msg value.
                                    // Absent keys give an empty title, an empty message and a
                                    // display time of 4000 ms.
                                    String titulo_dinamico = "";
                                    if (jsonAtualizar.has("titulo_dinamico")) {
                                        titulo_dinamico = jsonAtualizar.getString("titulo_dinamico");
                                    }

                                    String mensagem_dinamica = "";
                                    if (jsonAtualizar.has("mensagem_dinamica")) {
                                        mensagem_dinamica = jsonAtualizar.getString("mensagem_dinamica");
                                    }

                                    int tempo_dinamica = 4000;
                                    if (jsonAtualizar.has("tempo_dinamico")) {
                                        tempo_dinamica = jsonAtualizar.getInt("tempo_dinamico");
                                    }
                                    //***** FIM - FIREBASE CLOUD MESSAGE - CHAT TEXTO *****//

                                    new Thread(() -> {
                                        try {
                                            FuncoesGlobal.playSound(R.raw.beep_bonus);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        System.gc();
                                    }).start();

                                    // Final copies are needed because lambdas capture only
                                    // effectively final locals, and the originals are reassigned
                                    // above.
                                    final String finalTitulo_dinamico = titulo_dinamico;
                                    final String finalMensagem_dinamica = mensagem_dinamica;
                                    final int finalTempo_dinamica = tempo_dinamica;
                                    // The extra thread only posts to the UI thread, where the
                                    // toast is shown and its exceptions are caught.
                                    new Thread(() -> ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                        try {
                                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, finalTitulo_dinamico, finalMensagem_dinamica, 1, finalTempo_dinamica);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    })).start();
                                } else if(jsonAtualizar.has("novo_loop_fcm")) {
                                    //***** INICIO - NOTIFICAÇÃO TIPO AT500 *****//
                                    try {
                                        // Only the value 1 clears the loop flag set by a table
                                        // message; any other value leaves it unchanged.
                                        if(jsonAtualizar.getInt("novo_loop_fcm") == 1) { // NÃO INICIAR UM NOVO LOOP FCM CASO ALGUM outro já esteja rodando
                                            Constantes.rodarLoopNotificacao = false;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    //***** FIM - NOTIFICAÇÃO TIPO AT500 *****//
                                } else if(jsonAtualizar.has("codigo_usuario_atendimento_fila")) { // USUARIO FILA DE ATENDIMENTO
                                    try {
                                        // Queue messages are ignored unless this device uses the
                                        // attendance queue; both text keys are then required.
                                        if(Constantes.flag_usa_usuario_atendimento_fila == 1) {
                                            String titulo_dinamico = jsonAtualizar.getString("titulo_dinamico");
                                            String mensagem_dinamica = jsonAtualizar.getString("mensagem_dinamica");

                                            // The queue dialog is closed before the status
                                            // changes. A failure there is caught separately, so
                                            // the sound, the status update and the toast still
                                            // follow.
                                            if (CaixaActivity.uafh != null && CaixaActivity.uafh.dialogUsuariosFilaAtend != null) { // fechar o dialog
                                                try {
                                                    if (CaixaActivity.uafh.dialogUsuariosFilaAtend.isShowing()) {
                                                        CaixaActivity.uafh.dialogUsuariosFilaAtend.dismiss();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            try {
                                                FuncoesGlobal.playSound(R.raw.sino);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Mudar o status na tela
                                            if (CaixaActivity.uafh != null) {
                                                // Sets this user's status to 2 on the queue screen;
                                                // the other-terminal branch below uses the status
                                                // sent in the payload instead.
                                                CaixaActivity.uafh.mudarStatusUsuarioUi(2, Constantes.getCodUsuario());
                                            }

                                            ((Activity)Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, titulo_dinamico, mensagem_dinamica,1, 4000);
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if(jsonAtualizar.has("codigo_usuario_atend_fila_outra_maquineta")) { // USUARIO FILA DE ATENDIMENTO
                                    try {
                                        if(Constantes.flag_usa_usuario_atendimento_fila == 1) {
                                            if (CaixaActivity.uafh != null && CaixaActivity.uafh.dialogUsuariosFilaAtend != null) { // fechar o dialog
                                                try {
                                                    if (CaixaActivity.uafh.dialogUsuariosFilaAtend.isShowing()) {
                                                        CaixaActivity.uafh.dialogUsuariosFilaAtend.dismiss();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            jsonAtualizar.getString("titulo_dinamico");
                                            String mensagem_dinamica = jsonAtualizar.getString("mensagem_dinamica");
                                            // Unlike the branch above, the new status comes from
                                            // the payload, and the toast pairs the push title with
                                            // the dynamic message.
                                            int novo_status_fila = jsonAtualizar.getInt("novo_status_fila_usuario_atend");

                                            // Mudar o status na tela
                                            if (CaixaActivity.uafh != null) {
                                                CaixaActivity.uafh.mudarStatusUsuarioUi(novo_status_fila, Constantes.getCodUsuario());
                                            }

                                            ((Activity)Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, titulo, mensagem_dinamica,1, 4000);
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Pagamento pendente no terminal foi alterado
                                if(jsonAtualizar.has("flag_pagamento_terminal")) {
                                    try {
                                        // get returns the raw JSON value, so this matches only the
                                        // string "69"; a numeric 69 is an Integer and is not equal
                                        // to it.
                                        if(jsonAtualizar.get("flag_pagamento_terminal").equals("69")) {
                                            // Only the sale currently open in the till is
                                            // affected.
                                            if(jsonAtualizar.getInt("codigo_venda") == CaixaActivity.codigoVenda) {
                                                // Rodar notificação para consultar o status da venda
                                                if((Constantes.mesaSelecionada != null) && !Constantes.mesaSelecionada.getStatusMesa().equals("0")) {
                                                    Constantes.codigo_consulta_pedido = CaixaActivity.codigoVenda;
                                                }

                                                // Recriar atividade
                                                Activity activity = (Activity) Constantes.getCtxAtual();
                                                // Recreates the screen by finishing it and starting
                                                // the same Intent again.
                                                // overridePendingTransition(0, 0) around finish,
                                                // together with FLAG_ACTIVITY_NO_ANIMATION,
                                                // suppresses the transition animations.
                                                final Intent intent = activity.getIntent();
                                                //Com os dois "overridePendingTransition" a activity não vai piscar.
                                                activity.overridePendingTransition( 0, 0);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                activity.finish();
                                                activity.overridePendingTransition( 0, 0);
                                                activity.startActivity(intent);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (jsonAtualizar.has("troca")) {
                                        try {
                                            // Prints only on the device whose IMEI matches the one
                                            // in the payload; without an "imei" key nothing
                                            // happens.
                                            if(jsonAtualizar.has("imei") && jsonAtualizar.getString("imei").equals(Constantes.imei)) {
                                                try {
                                                    FuncoesGlobal.playSound(R.raw.sino);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                                // A system notification with fixed texts, not the
                                                // push's own title, is shown before printing starts.
                                                NotificationHelper.displayNotification(getApplicationContext(), "Impressão troca", "Realizando impressão...");

                                                // Realizar impressão de qrcode para troca
                                                FuncoesGlobal.impressaoQrCodeSimples(jsonAtualizar.getString("codigo_promocional"), jsonAtualizar.getString("texto_troca"));
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        // Fallback for messages with neither
                                        // "flag_pagamento_terminal" nor "troca": the push is shown
                                        // as a normal system notification, even when a chain
                                        // branch already handled it.
                                        NotificationHelper.displayNotification(getApplicationContext(), titulo, mensagem);
                                    }
                        } // if(jsonAtualizar.getInt("valido") == 1) {
                    } catch (JSONException e) {
                        // Catches JSON errors from any step not wrapped in its own try, which ends
                        // the processing of this message at that point.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only delegates to the base class; this code does not store or send the new registration
     * token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
