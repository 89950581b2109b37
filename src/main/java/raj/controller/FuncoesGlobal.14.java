package raj.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.adapter.CanalAdapter;
import raj.banco.BD;
import raj.model.Canal;
import raj.model.ModelMotorPromoAniverMes;
import raj.model.ModelMotorPromoBrinde;
import raj.model.ModelMotorPromoCompraDinheiro;
import raj.model.ModelMotorPromoDescontoLojista;
import raj.model.ModelMotorPromoValorVenda;
import raj.model.ModelProdutoBrinde;
import raj.model.ProdutoEcommerce;
import raj.view.CaixaActivity;

public class FuncoesGlobal {

    /**
     * Fetches the PDV data from the web service on a background thread, refreshes the promotion
     * settings and the local database, then fetches and extracts new images. Every exit path
     * clears flagAtualizandoDadosForcado. flag_rodar_atualizar_prod_prox_venda ends at 1 (keep
     * retrying) on connection, URL or server-side failures, and at 0 once valido is 1 or 3.
     * context must be a CaixaActivity when tipoAtualizacao is 1.
     */
    public static void metodoAtualizarDadosPDV(final String clienteConexao, final int tipoAtualizacao,final Context context) {
        try {
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            // All network and parsing work runs here, so the caller returns at once. Failures
            // inside are reported through the dialog rather than thrown.
            Thread thread = new Thread(() -> {
                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    try {
                        // The "aguarde" dialog only appears after this configured delay.
                        Thread.sleep(Constantes.tempo_sleep_atualizar_dados);
                        ((Activity)Constantes.getCtxAtual()).runOnUiThread(() -> {
                            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Atualizando dados...", 0, 0);
                        });

                        List<Pair<String, String>> listNameValuePairs = new ArrayList<>();
                        listNameValuePairs.add(new Pair<String, String>("metodo", "atualizarDadosPDV"));
                        listNameValuePairs.add(new Pair<String, String>("cliente_conexao", clienteConexao));
                        listNameValuePairs.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
                        listNameValuePairs.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                        listNameValuePairs.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        listNameValuePairs.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                        listNameValuePairs.add(new Pair<String, String>("imei", Constantes.imei));
                        listNameValuePairs.add(new Pair<String, String>("token_firebase", Constantes.tokenFirebase));

                        // 120000 is the largest timeout used in this file; the follow-up call for
                        // the image flag uses 20000.
                        String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), listNameValuePairs, 120000, 120000);
                        // A null result is handled as a connection failure, so the background
                        // update keeps being retried.
                        if (resultado == null) {
                            Constantes.flag_rodar_atualizar_prod_prox_venda = 1; //1 para continuar rodando a funcao assincrona.
                            Constantes.flagAtualizandoDadosForcado = false;
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " +  TextosIdiomas.msg_verifique_internet, 0, 0);
                        } else {
                            // The server answered with an HTML page instead of JSON. It is caught
                            // here so it shows the missing-URL message and not the generic parse
                            // error.
                            if (resultado.contains("<h1>Object not found!</h1>")) {
                                Constantes.flag_rodar_atualizar_prod_prox_venda = 1; //1 para continuar rodando a funcao assincrona.
                                Constantes.flagAtualizandoDadosForcado = false;
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                            } else {
                                // pega o json em string e faz o parse do JSON
                                JSONArray arrayRetorno = new JSONArray(resultado);
                                // The body is a JSON array whose first element holds the actual
                                // response object.
                                JSONObject objRetorno = new JSONObject(arrayRetorno.getString(0));
                                int valido = objRetorno.getInt("valido");
                                String mensagem = objRetorno.getString("mensagem");
                                // Only valido 1 applies the data. 3 stops the retries but only
                                // shows the message. Any other value shows the message and keeps
                                // retrying.
                                if (valido == 1) {
                                    Constantes.flag_rodar_atualizar_prod_prox_venda = 0; //0 para parar de rodar a funcao assincrona.
                                    try {
                                        // Each promotion block has its own try, so a malformed
                                        // block is skipped without stopping the other blocks or
                                        // the database update. If parsing fails part way, the
                                        // previous Constantes value stays, because the model is
                                        // only assigned once it is complete.
                                        if (objRetorno.has("motorPromoAniverMes")) {
                                            if (objRetorno.getString("motorPromoAniverMes") != null) {
                                                JSONObject arrayRespostaMK = new JSONObject(objRetorno.getString("motorPromoAniverMes"));
                                                ModelMotorPromoAniverMes mm = new ModelMotorPromoAniverMes();
                                                mm.codigo_motor_promocao = arrayRespostaMK.getInt("codigo_motor_promocao");
                                                mm.flag_recebe_cashback = arrayRespostaMK.getInt("flag_recebe_cashback");
                                                mm.percentual_aniversariante = arrayRespostaMK.getDouble("percentual_aniversariante");
                                                Constantes.modelMotorPromoAniverMes = mm;
                                            } else {
                                                Constantes.modelMotorPromoAniverMes = null;
                                            }
                                        } else {
                                            Constantes.modelMotorPromoAniverMes = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (objRetorno.has("motorPromoValorVenda")) {
                                            if (objRetorno.getString("motorPromoValorVenda") != null) {
                                                JSONObject arrayRespostaMK = new JSONObject(objRetorno.getString("motorPromoValorVenda"));
                                                ModelMotorPromoValorVenda mm = new ModelMotorPromoValorVenda();
                                                mm.codigo_motor_promocao = arrayRespostaMK.getInt("codigo_motor_promocao");
                                                mm.valor_alvo_venda = arrayRespostaMK.getDouble("valor_alvo_venda");
                                                mm.percentual_desconto_alvo_venda = arrayRespostaMK.getDouble("percentual_desconto_alvo_venda");
                                                mm.flag_recebe_cashback = arrayRespostaMK.getInt("flag_recebe_cashback");
                                                Constantes.modelMotorPromoValorVenda = mm;
                                            } else {
                                                Constantes.modelMotorPromoValorVenda = null;
                                            }
                                        } else {
                                            Constantes.modelMotorPromoValorVenda = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (objRetorno.has("motorPromoCompraDinheiro")) {
                                            if (objRetorno.getString("motorPromoCompraDinheiro") != null) {
                                                JSONObject arrayRespostaMK = new JSONObject(objRetorno.getString("motorPromoCompraDinheiro"));
                                                ModelMotorPromoCompraDinheiro mm = new ModelMotorPromoCompraDinheiro();
                                                mm.codigo_motor_promocao = arrayRespostaMK.getInt("codigo_motor_promocao");
                                                mm.valor_minimo_venda_dinheiro = arrayRespostaMK.getDouble("valor_minimo_venda_dinheiro");
                                                mm.percentual_desconto_venda_dinheiro = arrayRespostaMK.getDouble("percentual_desconto_venda_dinheiro");
                                                mm.flag_recebe_cashback = arrayRespostaMK.getInt("flag_recebe_cashback");
                                                Constantes.modelMotorPromoCompraDinheiro = mm;
                                            } else {
                                                Constantes.modelMotorPromoCompraDinheiro = null;
                                            }
                                        } else {
                                            Constantes.modelMotorPromoCompraDinheiro = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (objRetorno.has("motorPromoBrinde")) {
                                            if (objRetorno.getString("motorPromoBrinde") != null) {
                                                JSONObject arrayRespostaMK = new JSONObject(objRetorno.getString("motorPromoBrinde"));
                                                ModelMotorPromoBrinde mm = new ModelMotorPromoBrinde();
                                                mm.codigo_motor_promocao = arrayRespostaMK.getInt("codigo_motor_promocao");
                                                mm.valor_alvo_venda_brinde = arrayRespostaMK.getDouble("valor_alvo_venda_brinde");
                                                mm.flag_recebe_cashback = arrayRespostaMK.getInt("flag_recebe_cashback");
                                                Constantes.modelMotorPromoBrinde = mm;
                                            } else {
                                                Constantes.modelMotorPromoBrinde = null;
                                            }
                                        } else {
                                            Constantes.modelMotorPromoBrinde = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // This key is read without a has() check. If it is
                                        // missing, the exception is caught and listaProdutoBrinde
                                        // keeps its previous contents.
                                        JSONArray arrayRespostaMK = new JSONArray(objRetorno.getString("arrayProdutosBrinde"));
                                        if (arrayRespostaMK.length() > 0) {
                                            // The list is replaced before the loop. An element
                                            // that fails to parse leaves the new list holding only
                                            // the items read before it.
                                            Constantes.listaProdutoBrinde = new ArrayList<>();
                                            for (int i = 0; i < arrayRespostaMK.length(); i++) {
                                                JSONObject objetoMK = new JSONObject(arrayRespostaMK.getString(i));
                                                ModelProdutoBrinde pr = new ModelProdutoBrinde();
                                                // The cast needs a JSON integer. A quoted number
                                                // such as "5" throws here and ends the loop through
                                                // the catch.
                                                pr.codigo_produto = (int) objetoMK.get("codigo_produto");
                                                pr.descricao_produto = (String) objetoMK.get("descricao_produto");
                                                Constantes.listaProdutoBrinde.add(pr);
                                            }
                                        } else {
                                            Constantes.listaProdutoBrinde = new ArrayList<>();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // A missing key, or an empty array, resets the list to
                                        // empty, so promotions from an earlier update do not carry
                                        // over.
                                        if (objRetorno.has("arrayMotorPromoDescontoLojista")) {
                                            if (objRetorno.getString("arrayMotorPromoDescontoLojista") != null) {
                                                JSONArray arrayRespostaMK = new JSONArray(objRetorno.getString("arrayMotorPromoDescontoLojista"));
                                                if (arrayRespostaMK.length() > 0) {
                                                    Constantes.listaMotorPromoDescontoLojista = new ArrayList<>();
                                                    for (int i = 0; i < arrayRespostaMK.length(); i++) {
                                                        JSONObject objetoMK = new JSONObject(arrayRespostaMK.getString(i));
                                                        ModelMotorPromoDescontoLojista pr = new ModelMotorPromoDescontoLojista();
                                                        pr.codigo_motor_promocao = (int) objetoMK.get("codigo_motor_promocao");
                                                        pr.descricao = (String) objetoMK.get("descricao");
                                                        pr.percentual_desconto_lojista = objetoMK.getDouble("percentual_desconto_lojista");

                                                        Constantes.listaMotorPromoDescontoLojista.add(pr);
                                                    }
                                                } else {
                                                    Constantes.listaMotorPromoDescontoLojista = new ArrayList<>();
                                                }
                                            } else {
                                                Constantes.listaMotorPromoDescontoLojista = new ArrayList<>();
                                            }
                                        } else {
                                            Constantes.listaMotorPromoDescontoLojista = new ArrayList<>();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // When the local update fails, no dialog is closed, no image
                                    // is fetched and temAtualizacaoBanco keeps its value. Only the
                                    // forced-update flag is cleared.
                                    Boolean res = BD.atualizarDados(objRetorno);//atualizar banco de dados local
                                    if (!res) {
                                        Constantes.flagAtualizandoDadosForcado = false;
                                    } else {
                                        // The pending-update flag is reset only after the local
                                        // database was written. Observers get the new value of 0.
                                        Constantes.temAtualizacaoBanco = 0; //resetar flag de atualizacao no banco de dados local.
                                        if (Constantes.observableAtualizarDados != null) {
                                            Constantes.observableAtualizarDados.setValue(Constantes.temAtualizacaoBanco);
                                        }
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        // 1 reloads the channels. 2 only rebuilds the product
                                        // types of the channel currently stored in GLCodigoCanal.
                                        if (tipoAtualizacao == 1) {
                                            ((CaixaActivity) context).ativarProgressGridTipoProdutos(0, 1, "Atenção! Nova atualização dos tipos de produtos.");
                                            ((CaixaActivity) context).carregarCanal();
                                        } else if (tipoAtualizacao == 2) {
                                            try {
                                                clearView(CaixaActivity.gridTipoProdutos);
                                                Canal selected = null;
                                                // No break, so if several channels share the code,
                                                // the last one in the list wins. If none matches,
                                                // nothing is reloaded.
                                                for (Canal m2 : CanalAdapter.canaisList) {
                                                    if (m2.codigo == Constantes.GLCodigoCanal) {
                                                        selected = m2;
                                                    }
                                                }
                                                if (selected != null) ((CaixaActivity) Constantes.getCtxAtual()).carregarTiposProdutos(selected.codigo, selected.codigo_tipo_produto, selected.flag_canal_sorveteiro);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        try {/*Downloads de imagens (produtos, categorias, canais).*/
                                            // This starts as true and is set to false on an
                                            // extraction failure or when there is no connection.
                                            // It decides whether the server is told that the
                                            // images were received.
                                            Constantes.imagensBaixadasSucesso = true;
                                            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                                                if (objRetorno.getInt("flag_tem_foto_produto") == 1) { //1 = sim tem imagens novas.
                                                    // The zip names include the user code. The temporary
                                                    // names here must match the ones passed to unpackZip
                                                    // below, and the same flags decide both the download
                                                    // and the extraction.
                                                    baixarArquivoImagensProduto(("zip_prod_" + Constantes.getCodUsuario() + ".zip"), "zip_temp_img_prod.zip", true);
                                                }
                                                if (objRetorno.getInt("flag_tem_foto_tipo_produto") == 1) { //1 = sim tem imagens novas.
                                                    baixarArquivoImagensCategoriasProduto(("zip_categ_prod_" + Constantes.getCodUsuario() + ".zip"), "zip_temp_img_categ_prod.zip", true);
                                                }
                                                if (objRetorno.getInt("flag_tem_foto_canal") == 1) { //1 = sim tem imagens novas.
                                                    baixarArquivoImagensCanal(("zip_canal_prod_" + Constantes.getCodUsuario() + ".zip"), "zip_temp_img_canal.zip", true);
                                                }
                                                System.gc();

                                                try {
                                                    FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_extraindo_arquivos, 0, 0);
                                                    //extrair conteudo dos zips
                                                    if (objRetorno.getInt("flag_tem_foto_produto") == 1) { //1 = sim tem imagens novas.
                                                        // All three downloads finish before any extraction
                                                        // begins. A failure in one extraction skips the ones
                                                        // after it.
                                                        unpackZip(Constantes.getPathImagemProduto(), "zip_temp_img_prod.zip");
                                                    }
                                                    if (objRetorno.getInt("flag_tem_foto_tipo_produto") == 1) { //1 = sim tem imagens novas.
                                                        //tipo produto
                                                        unpackZip(Constantes.getPathImagemTipoProduto(), "zip_temp_img_categ_prod.zip");
                                                    }
                                                    if (objRetorno.getInt("flag_tem_foto_canal") == 1) { //1 = sim tem imagens novas.
                                                        //canal
                                                        unpackZip(Constantes.getPathImagemCanal(), "zip_temp_img_canal.zip");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Constantes.imagensBaixadasSucesso = false;
                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Falha ao extrair imagens.", 0, 0);
                                                }
                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                System.gc();
                                            } else {
                                                Constantes.imagensBaixadasSucesso = false;
                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet, 0, 0);
                                            }

                                            // The cache is cleared whether or not the images
                                            // succeeded.
                                            deleteCache(Constantes.getCtxAtual());

                                            if (Constantes.imagensBaixadasSucesso) {//se baixou imagens de forma "ok".
                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando + "...", 0, 0);
                                                Thread thread3 = new Thread(() -> {
                                                    if (verificaConexao(Constantes.getCtxAtual())) {
                                                        try {
                                                            List<Pair<String, String>> listNameValuePairs1 = new ArrayList<Pair<String, String>>();
                                                            listNameValuePairs1.add(new Pair<String, String>("metodo", "atualizarFlagImagensBaixadas"));
                                                            listNameValuePairs1.add(new Pair<String, String>("cliente_conexao", clienteConexao));
                                                            listNameValuePairs1.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                                                            listNameValuePairs1.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                                            listNameValuePairs1.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));

                                                            String retorno1 = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), listNameValuePairs1, 20000, 20000);
                                                            if (retorno1 == null) {
                                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " - " + TextosIdiomas.msg_verifique_internet, 0, 0);
                                                            } else {
                                                                if (retorno1.contains("<h1>Object not found!</h1>")) {
                                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                                                                } else {
                                                                    // pega o json em string e faz o parse do JSON
                                                                    JSONArray arrayRetorno1 = new JSONArray(retorno1);
                                                                    JSONObject objRetorno1 = new JSONObject(arrayRetorno1.getString(0));
                                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                                    if (objRetorno1.getInt("valido") == 1) {
                                                                        // baixar_imagens is reset only after the server
                                                                        // confirms. On any failure it keeps its value, so
                                                                        // the images are requested again.
                                                                        Constantes.baixar_imagens = 0;
                                                                    } else {
                                                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, objRetorno1.getString("mensagem"), 0, 0);
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " - " + TextosIdiomas.msg_tente_novamente, 0, 0);
                                                        }
                                                    } else {
                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet, 0, 0);
                                                    }
                                                });
                                                thread3.start();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // This is reached even if the image block threw, so the
                                        // forced update never stays flagged.
                                        Constantes.flagAtualizandoDadosForcado = false;
                                    }
                                } else if (valido == 3) {
                                    // valido 3 is the only reply that shows an error and still
                                    // stops the retries.
                                    Constantes.flag_rodar_atualizar_prod_prox_venda = 0; //0 para parar de rodar a funcao assincrona.
                                    Constantes.flagAtualizandoDadosForcado = false;
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, mensagem, 0, 0);
                                } else {
                                    Constantes.flag_rodar_atualizar_prod_prox_venda = 1; //1 para continuar rodando a funcao assincrona.
                                    Constantes.flagAtualizandoDadosForcado = false;
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, mensagem, 0, 0);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // flag_rodar_atualizar_prod_prox_venda is left as it was. An exception
                        // after valido 1 has already set it to 0 does not restart the retries.
                        Constantes.flagAtualizandoDadosForcado = false;
                        e.printStackTrace();
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #002.", 0, 0);
                    }
                } else {
                    // Without a connection nothing is sent, and the update stays pending for the
                    // next run.
                    Constantes.flag_rodar_atualizar_prod_prox_venda = 1; //nao temos conexao com a internet para acessar os servicos online.
                    Constantes.flagAtualizandoDadosForcado = false;
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet, 0, 0);
                }
            });
            thread.start();
        } catch (Exception e) {
            // This only covers failures before the thread starts. Errors inside the thread are
            // handled by its own catch blocks.
            Constantes.flag_rodar_atualizar_prod_prox_venda = 1; //1 para continuar rodando a funcao assincrona.
            Constantes.flagAtualizandoDadosForcado = false;
            e.printStackTrace();
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice, 0, 0);
        }
        System.gc();
    }

    /**
     * Builds one lookahead per token, so a text matches only if every token occurs somewhere in
     * it, in any order and ignoring case. Tokens are inserted as regex, so callers must quote
     * literal text. For example, ["arroz", "feijao"] gives (?=.*(?i)arroz\w*)(?=.*(?i)feijao\w*).+
     * which matches "Feijao com Arroz". The trailing \w* does not narrow the match, so a token
     * also matches as a word prefix.
     */
    public static String buildRegex(ArrayList<String> tokens) {
        StringBuilder pattern = new StringBuilder();
        for(String token : tokens)
            pattern.append("(?=.*(?i)" + token + "\\w*)");
        // The lookaheads consume nothing, so this is what matches the text itself. An empty text
        // never matches, and with an empty token list any non-empty single-line text matches.
        pattern.append(".+");
        System.gc();
        return pattern.toString();
    }

    /**
     * Filters products whose code, name or status contains base, ignoring case. For example, base
     * "coca cola" matches "12#@#Coca Cola 2L#@#ATIVO" but not "Cola Coca".
     */
    public static ArrayList<ProdutoEcommerce> getMatchingStringsProdutoEcommerceRaj(ArrayList<ProdutoEcommerce> listItens, String base) {
        if(listItens == null)
            return new ArrayList<>();
        // With no search text, the same list instance is returned, not a copy.
        if(base == null)
            return listItens;

        ArrayList<String> formingRegex = new ArrayList<>();
        // The whole base becomes a single quoted token, so regex characters in it are literal and
        // several words must appear together as one phrase.
        formingRegex.add(Pattern.quote(base));
        String regex = buildRegex(formingRegex);
        // The array is kept index-aligned with listItens, so a match at j maps back with get(j).
        String[] referenceStringArray = new String[listItens.size()];

        // cada posicao do array corresponde a mesma posicao da lista
        int i = 0;
        for(ProdutoEcommerce pro : listItens) {
            if(pro != null) {
                String status = pro.getPausado() == 1 ? "PAUSADO" : "ATIVO";
                // Code and status are part of the searched text, so searching "pausado" or "ativo"
                // (any case), or part of a code, also selects products.
                referenceStringArray[i] = pro.getCodigo() + "#@#" + pro.getNome() + "#@#" + status;
            }
            // The index advances for null products too, keeping the alignment. Their slots stay
            // null and are skipped below.
            i++;
        }

        // The pattern is compiled once and reused for every product. Without DOTALL, a line break
        // in a name stops that product from matching.
        Pattern pattern = Pattern.compile(regex);
        ArrayList<ProdutoEcommerce> lst = new ArrayList<>();
        for(int j = 0; j < referenceStringArray.length; j++) {
            String s = referenceStringArray[j];
            if (s != null && pattern.matcher(s).matches()) {
                lst.add(listItens.get(j));
            }
        }

        return lst;
    }
}
