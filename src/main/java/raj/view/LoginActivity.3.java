package raj.view;

import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import me.pushy.sdk.Pushy;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.adapter.CustomProgressDialog;
import raj.controller.BloqueioTeclasActivityLogin;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.justa.JustaTerminalHelper;

import rajtecnologia.pdv.R;

public class LoginActivity extends BloqueioTeclasActivityLogin {
    private CustomProgressDialog customProgressDialog;

    // Stops the progress, checks the app version and closes the login screen
    private void finalizarLogin(){
        CustomProgressDialog.stopProgress();

        FuncoesGlobal.updateVersao(Constantes.getCtxAtual());

        runOnUiThread(() -> {
            finish();
            System.gc();
        });

    }

    private void loginModoTefRapido(final String cliente, final String login, final String senha){
        new Thread(() -> {
            if(FuncoesGlobal.verificaConexao(LoginActivity.this)) {

                try {
                    try {
                        if (Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals(""))
                            Constantes.tokenFirebase = Pushy.register(getApplicationContext());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals(""))
                        Constantes.tokenFirebase = "";

                    List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<>("cliente_conexao", cliente));
                    params.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    params.add(new Pair<>("login", login));
                    params.add(new Pair<>("senha", senha));
                    params.add(new Pair<>("imei", Constantes.imei));
                    params.add(new Pair<>("mobile_pagseguro", String.valueOf(1)));
                    params.add(new Pair<>("versao_app_pagseguro", "287"));
                    params.add(new Pair<>("token_firebase", Constantes.tokenFirebase));
                    params.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));

                    params.add(new Pair<>("android_box", "0"));

                    try {
                        params.add(new Pair<>("modelo_terminal", Build.MODEL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    params.add(new Pair<>("metodo", "VerificarLogiTef"));

                    if (Constantes.flagTipoServidor.equals("5"))
                        Constantes.setURLWebService("https://www.servidor-pdv.example");
                    else if (Constantes.flagTipoServidor.equals("7"))
                        Constantes.setURLWebService("https://servidor-ws.example/pdv");
                    else if (Constantes.flagTipoServidor.equals("7e"))
                        Constantes.setURLWebService("http://203.0.113.10/pdv");

                    String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), params, 60000, 60000);

                    if (resposta == null) {
                        CustomProgressDialog.stopProgress();

                        FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                R.id.areaCustomToastCrouton, "Ops!",
                                TextosIdiomas.msg_falha_conexao_servidor + " "+
                                        TextosIdiomas.msg_verifique_internet,
                                0, 4000);

                    } else {
                        if(resposta.contains("<h1>Object not found!</h1>")) {
                            CustomProgressDialog.stopProgress();

                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                    R.id.areaCustomToastCrouton, "Ops!",
                                    TextosIdiomas.msg_url_inexistente,
                                    0, 4000);

                            return;
                        }

                        JSONArray arrayJSON = new JSONArray(resposta);
                        JSONObject object = new JSONObject(arrayJSON.getString(0));
                        int valido = object.getInt("valido");
                        String mensagem = object.getString("mensagem");

                        if (valido == 0) {
                            CustomProgressDialog.stopProgress();

                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                    R.id.areaCustomToastCrouton, "Atenção!",
                                    mensagem,
                                    2, 4000);

                        } else {
                            Constantes.codigo_loja = object.getInt("codigo_loja");
                            Constantes.setClienteConexao(cliente);
                            Constantes.setLoginUsuario(login);
                            Constantes.setCodUsuario(object.getInt("codigo_usuario"));
                            Constantes.codigo_ativacao_pagseguro = object.getString("codigo_ativacao_pagseguro");

                            try {
                                Constantes.clienteConexao = cliente;
                                Constantes.ultimoLogin = login;
                                FuncoesGlobal.salvarTXTConfiguracoes();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            runOnUiThread(() -> {
                                startActivity(new Intent(LoginActivity.this, ModoTefRapidoActivity.class));
                                finish();
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CustomProgressDialog.stopProgress();
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                            TextosIdiomas.msg_erro_webservice, 0, 0);
                }

            }else {
                CustomProgressDialog.stopProgress();
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                        R.id.areaCustomToastCrouton, "Ops!",
                        TextosIdiomas.msg_sem_conexao_internet,
                        0, 3000);

            }
        }).start();
    }

    private void loginPagamentoAutoatendimento(final String cliente, final String login, final String senha){
        new Thread(() -> {
            if(FuncoesGlobal.verificaConexao(LoginActivity.this)) {

                try {
                    try {
                        if (Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals(""))
                            Constantes.tokenFirebase = Pushy.register(getApplicationContext());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals(""))
                        Constantes.tokenFirebase = "";

                    List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<>("cliente_conexao", cliente));
                    params.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    params.add(new Pair<>("login", login));
                    params.add(new Pair<>("senha", senha));
                    params.add(new Pair<>("imei", Constantes.imei));
                    params.add(new Pair<>("mobile_pagseguro", String.valueOf(1)));
                    params.add(new Pair<>("versao_app_pagseguro", "287"));
                    params.add(new Pair<>("token_firebase", Constantes.tokenFirebase));
                    params.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));

                    params.add(new Pair<>("android_box", "0"));

                    try {
                        params.add(new Pair<>("modelo_terminal", Build.MODEL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    params.add(new Pair<>("metodo", "verificarLoginPagamentoAutoatendimento"));

                    if (Constantes.flagTipoServidor.equals("5"))
                        Constantes.setURLWebService("https://www.servidor-pdv.example");
                    else if (Constantes.flagTipoServidor.equals("7"))
                        Constantes.setURLWebService("https://servidor-ws.example/pdv");
                    else if (Constantes.flagTipoServidor.equals("7e"))
                        Constantes.setURLWebService("http://203.0.113.10/pdv");

                    String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), params, 60000, 60000);

                    if (resposta == null) {
                        CustomProgressDialog.stopProgress();

                        FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                R.id.areaCustomToastCrouton, "Ops!",
                                TextosIdiomas.msg_falha_conexao_servidor + " "+
                                TextosIdiomas.msg_verifique_internet,
                                0, 4000);

                    } else {
                        if(resposta.contains("<h1>Object not found!</h1>")) {
                            CustomProgressDialog.stopProgress();

                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                    R.id.areaCustomToastCrouton, "Ops!",
                                    TextosIdiomas.msg_url_inexistente,
                                    0, 4000);

                            return;
                        }

                        JSONArray arrayJSON = new JSONArray(resposta);
                        JSONObject object = new JSONObject(arrayJSON.getString(0));
                        int valido = object.getInt("valido");
                        String mensagem = object.getString("mensagem");

                        if (valido == 0) {
                            CustomProgressDialog.stopProgress();

                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                    R.id.areaCustomToastCrouton, "Atenção!",
                                    mensagem,
                                    2, 4000);

                        } else {
                            Constantes.codigo_loja = object.getInt("codigo_loja");
                            Constantes.setClienteConexao(cliente);
                            Constantes.setLoginUsuario(login);
                            Constantes.setCodUsuario(object.getInt("codigo_usuario"));
                            Constantes.codigo_ativacao_pagseguro = object.getString("codigo_ativacao_pagseguro");

                            try {
                                Constantes.clienteConexao = cliente;
                                Constantes.ultimoLogin = login;
                                FuncoesGlobal.salvarTXTConfiguracoes();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            runOnUiThread(() -> {
                                startActivity(new Intent(LoginActivity.this, PagamentoAutoActivity.class));
                                finish();
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CustomProgressDialog.stopProgress();
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                            TextosIdiomas.msg_erro_webservice, 0, 0);
                }

            }else {

                CustomProgressDialog.stopProgress();
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                        R.id.areaCustomToastCrouton, "Ops!",
                        TextosIdiomas.msg_sem_conexao_internet,
                        0, 3000);
            }
        }).start();
    }

    private void loginPagamentoMatricula(final String cliente, final String login, final String senha){
        new Thread(() -> {
            if(FuncoesGlobal.verificaConexao(LoginActivity.this)) {

                try {
                    try {
                        if (Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals(""))
                            Constantes.tokenFirebase = Pushy.register(getApplicationContext());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals(""))
                        Constantes.tokenFirebase = "";

                    List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<>("cliente_conexao", cliente));
                    params.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    params.add(new Pair<>("login", login));
                    params.add(new Pair<>("senha", senha));
                    params.add(new Pair<>("imei", Constantes.imei));
                    params.add(new Pair<>("mobile_pagseguro", String.valueOf(1)));
                    params.add(new Pair<>("versao_app_pagseguro", "287"));
                    params.add(new Pair<>("token_firebase", Constantes.tokenFirebase));
                    params.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));

                    params.add(new Pair<>("android_box", "0"));

                    try {
                        params.add(new Pair<>("modelo_terminal", Build.MODEL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    params.add(new Pair<>("metodo","VerificarLoginPagMatricula"));

                    if (Constantes.flagTipoServidor.equals("5"))
                        Constantes.setURLWebService("https://www.servidor-pdv.example");
                    else if(Constantes.flagTipoServidor.equals("7"))
                        Constantes.setURLWebService("https://servidor-ws.example/pdv");
                    else if(Constantes.flagTipoServidor.equals("7e"))
                        Constantes.setURLWebService("http://203.0.113.10/pdv");

                    String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), params, 60000, 60000);

                    if (resposta == null){
                        CustomProgressDialog.stopProgress();

                        FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Ops!",
                                TextosIdiomas.msg_falha_conexao_servidor + " "+
                                TextosIdiomas.msg_verifique_internet, 0, 4000);

                    }else {
                        if(resposta.contains("<h1>Object not found!</h1>")) {
                            CustomProgressDialog.stopProgress();

                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                    R.id.areaCustomToastCrouton, "Ops!",
                                    TextosIdiomas.msg_url_inexistente,
                                    0, 4000);

                            return;
                        }

                        JSONArray arrayJSON = new JSONArray(resposta);
                        JSONObject object = new JSONObject(arrayJSON.getString(0));
                        int valido = object.getInt("valido");
                        String mensagem = object.getString("mensagem");

                        if (valido == 0) {
                            CustomProgressDialog.stopProgress();
                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!",
                                    mensagem, 2, 4000);

                        } else{
                            Constantes.codigo_loja = object.getInt("codigo_loja");
                            Constantes.setClienteConexao(cliente);
                            Constantes.setLoginUsuario(login);
                            Constantes.setCodUsuario(object.getInt("codigo_usuario"));
                            Constantes.codigo_ativacao_pagseguro = object.getString("codigo_ativacao_pagseguro");

                            try {
                                Constantes.clienteConexao = cliente;
                                Constantes.ultimoLogin = login;
                                FuncoesGlobal.salvarTXTConfiguracoes();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            runOnUiThread(() -> {
                                startActivity(new Intent(LoginActivity.this, PagMatriculaActivity.class));
                                finish();
                            });
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    CustomProgressDialog.stopProgress();
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                            TextosIdiomas.msg_erro_webservice, 0, 0);
                }

            }else{
                CustomProgressDialog.stopProgress();
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                        R.id.areaCustomToastCrouton, "Ops!",
                        TextosIdiomas.msg_sem_conexao_internet,
                        0, 3000);

            }
        }).start();
    }

    private void abrirCaixa(final float valorAbertura, final String observacao){

        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde,
                TextosIdiomas.msg_registrando_caixa + "...", 0, 0);

        new Thread(() -> {
            if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
                try {
                    String cliente = Constantes.getClienteConexao();
                    if(cliente == null)
                        cliente = "";

                    List<Pair<String, String>> parm = new ArrayList<>();
                    parm.add(new Pair<>("metodo", "abrirCaixa"));
                    parm.add(new Pair<>("cliente_conexao", cliente));
                    parm.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    parm.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                    parm.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    parm.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    parm.add(new Pair<>("qtd_cartoes_abertura", "0"));

                    parm.add(new Pair<>("imei", Constantes.imei));

                    parm.add(new Pair<>("permite_login_mesmo_caixa", Integer.toString(Constantes.flag_permite_login_mesmo_caixa)));
                    parm.add(new Pair<>("valor_abertura", Float.toString(valorAbertura)));

                    String strObservacaoCaixaAbertura = observacao;
                    strObservacaoCaixaAbertura = FuncoesGlobal.tratarApostrofe(strObservacaoCaixaAbertura);
                    strObservacaoCaixaAbertura = strObservacaoCaixaAbertura.trim();

                    parm.add(new Pair<>("observacao_abertura", strObservacaoCaixaAbertura));

                    String response = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parm, 60000, 60000);
                    if(response == null){
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                TextosIdiomas.msg_falha_conexao_servidor + " "+
                                TextosIdiomas.msg_verifique_internet, 0, 0);

                    }else {
                        if(response.contains("<h1>Object not found!</h1>")) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                    TextosIdiomas.msg_url_inexistente, 0, 0);

                        } else {
                            JSONArray arr = new JSONArray(response);
                            final JSONObject obj = new JSONObject(arr.getString(0));

                            int valido = obj.getInt("valido");

                            if (valido == 1) {
                                Constantes.codigo_caixa_venda = obj.getInt("codigo_caixa_venda");
                                Constantes.idTerminalSitef = obj.getString("numero_pdv");

                                if(Constantes.flag_reimpressao_abertura_caixa == 1){
                                    new Thread(() -> {
                                        try {
                                            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.str_imprimindo + "...", 0, 0);

                                            String txtImprimir = "";
                                            if(obj.has("txtImprimirAbertura"))
                                                txtImprimir = obj.getString("txtImprimirAbertura");
                                            JSONObject jAux = new JSONObject();
                                            FuncoesGlobal.impressaoPagseguro(Constantes.getCtxAtual(), "EasyPDV", txtImprimir, -1, false, "", jAux);

                                            Thread.sleep(3000);
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                            runOnUiThread(() -> {
                                                startActivity(new Intent(LoginActivity.this, MenuActivity.class));
                                                finish();
                                            });

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }).start();
                                }else{
                                    runOnUiThread(() -> {
                                        startActivity(new Intent(LoginActivity.this, MenuActivity.class));
                                        finish();
                                    });
                                }
                            }else{
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                        obj.getString("mensagem"), 0, 0);

                            }
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                            TextosIdiomas.msg_falha_registrar_caixa + " - " + e.getMessage(), 0, 0);

                }
            }else {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        TextosIdiomas.msg_sem_conexao_internet + " - " +
                                TextosIdiomas.msg_operacao_nao_permitida, 0, 0);

            }
        }).start();
    }

    private static void imprimirAndroidBox(String Texto, boolean semMensagemPagamento, String logo, JSONObject jsonParceiros){
        try {
            FuncoesGlobal.impressaoAndroidBOX(Constantes.getCtxAtual(), Texto, semMensagemPagamento, logo, jsonParceiros);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        JustaTerminalHelper.disposeService();

        try {
            if (customProgressDialog != null && customProgressDialog.isShowing())
                customProgressDialog.dismiss();

        }catch (Exception e){
            e.printStackTrace();
        }

        System.gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1005 == requestCode) {
            if (resultCode == RESULT_OK) {
                try {

                    Constantes.imei = data.getStringExtra("numserie");
                    ((TextView)findViewById(R.id.lblImei)).setText(Constantes.imei);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }
}
