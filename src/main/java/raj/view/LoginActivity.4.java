package raj.view;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import raj.controller.BloqueioTeclasActivityLogin;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.GavetaUSB;
import raj.controller.TextosIdiomas;

import rajtecnologia.pdv.R;

public class LoginActivity extends BloqueioTeclasActivityLogin {

    private EditText txtCliente;
    private final GavetaUSB gavetaUSB;
    private void setLblVersao(String urlWebservice) {
        String cliente_conexao_atual = Constantes.getClienteConexao();
        if (cliente_conexao_atual == null) {
            cliente_conexao_atual = "";
        }

        TextView lblVersao = findViewById(R.id.lblVersaoWS);

        // menu irá selecionar dinamicamente o nome do sistema conforme o
        // endereço do WebService
        if (urlWebservice != null && !urlWebservice.trim().equals("null") && !urlWebservice.trim().equals("")) {
            String[] url = urlWebservice.trim().toLowerCase().split("/webservices/ws_pdv_raj.php");
            if (url[0].equals("https://www.erp.example/app/clientea/")) {
                lblVersao.setText("CLIENTE A ERP");
            } else if (url[0].equals("https://www.erp.example/app/clienteb/")) {
                lblVersao.setText("CLIENTE B ERP");
            } else {
                lblVersao.setText("SISTEMA PDV (" + cliente_conexao_atual.toUpperCase() + ")");
            }
        } else {
            lblVersao.setText("SISTEMA PDV");
        }
    }
    private void modalImprimirUltimoFechamentoCaixa() {
        this.runOnUiThread(() -> {
            try {
                final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(LoginActivity.this);
                LayoutInflater inflate = getLayoutInflater();
                View dialogIMPRIMIR = inflate.inflate(R.layout.dialog_login_cliente_conexao_caixa, null);
                dialog.setView(dialogIMPRIMIR);
                dialog.setCancelable(false);

                final AlertDialog dialog_renomear = dialog.create();

                ImageView ibtnFecharDialog = dialogIMPRIMIR.findViewById(R.id.btnFecharDialog);
                ibtnFecharDialog.setOnClickListener(view -> {
                    try {
                        dialog_renomear.dismiss();
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                EditText txtClienteModal = dialogIMPRIMIR.findViewById(R.id.edtCliente);
                if (Constantes.clienteConexao != null) {
                    txtClienteModal.setText(Constantes.clienteConexao);
                } else {
                    txtClienteModal.setText("");
                }


                EditText edtLogin = dialogIMPRIMIR.findViewById(R.id.edtLogin);
                EditText edtSenha = dialogIMPRIMIR.findViewById(R.id.edtSenha);
                FuncoesGlobal.verificarTecladoVirtualEditText(txtClienteModal, edtLogin, edtSenha);

                LinearLayout btnProsseguir = dialogIMPRIMIR.findViewById(R.id.btnProseguir);
                btnProsseguir.setOnClickListener(view -> {
                    try {
                        String cliente = txtClienteModal.getText().toString().trim();
                        String login = edtLogin.getText().toString().trim();
                        String senha = edtSenha.getText().toString();

                        imprimirUltimoFechamentoCaixa(cliente.replace("'", "").replace("\"", "").replace(" ", "").toLowerCase(), login, senha, dialog_renomear);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                });

                dialog_renomear.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        System.gc();
    }

    private void imprimirUltimoFechamentoCaixa(final String cliente, final String login, final String senha, final AlertDialog dialog) {
        try {
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Imprimindo arquivo...", 0, 0);
            new Thread(() -> {
                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    try {
                        List<Pair<String, String>> list = new ArrayList<>();

                        list.add(new Pair<>("cliente_conexao", cliente));
                        list.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                        list.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                        list.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));

                        list.add(new Pair<>("login", login));
                        list.add(new Pair<>("senha", senha));
                        list.add(new Pair<>("imei", Constantes.imei));

                        // **************************************************************************
                        // Para cada cliente existe o método especifico para impressao
                        // **************************************************************************
                        if (cliente.equals("frisaborerp")) {
                            list.add(new Pair<>("metodo", "imprimirUltimoFechamentoCaixa"));

                            if (Constantes.flagTipoServidor.equals("5")) {
                                Constantes.setURLWebService("https://www.pdv.example");
                            } else if (Constantes.flagTipoServidor.equals("7")) {
                                Constantes.setURLWebService("https://ws.pdv.example/pdv");
                            } else if (Constantes.flagTipoServidor.equals("7e")) {
                                Constantes.setURLWebService("http://203.0.113.10/pdv");
                            }
                        } else if (cliente.equals("sterbom")) {
                            list.add(new Pair<>("metodo", "imprimirUltimoFechamentoCaixa"));

                            if (Constantes.flagTipoServidor.equals("5")) {
                                Constantes.setURLWebService("https://www.pdv.example");
                            } else if (Constantes.flagTipoServidor.equals("7")) {
                                Constantes.setURLWebService("https://ws.pdv.example/pdv");
                            } else if (Constantes.flagTipoServidor.equals("7e")) {
                                Constantes.setURLWebService("http://203.0.113.10/pdv");
                            }
                        } else {
                            list.add(new Pair<>("metodo", "imprimirUltimoFechamentoCaixaRAJPdv"));

                            if (Constantes.flagTipoServidor.equals("5")) {
                                Constantes.setURLWebService("https://www.pdv.example");
                            } else if (Constantes.flagTipoServidor.equals("7")) {
                                Constantes.setURLWebService("https://ws.pdv.example/pdv");
                            } else if (Constantes.flagTipoServidor.equals("7e")) {
                                Constantes.setURLWebService("http://203.0.113.10/pdv");
                            }
                        }

                        String httpResult = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), list, 20000, 20000);
                        if (httpResult == null) {
                            // Desativando ProgressDialog
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            // Atualizando UI - Exibir
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet, 0, 0);
                            return;
                        }

                        // Objeto HTML 404
                        if (httpResult.contains("<h1>Object not found!</h1>")) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                            return;
                        }

                        // Convertendo a String para um Objeto
                        // JSONArray:
                        JSONArray jsonArray = new JSONArray(httpResult);

                        // Capturando o JSONObject:
                        JSONObject PosicaoJSON = new JSONObject(jsonArray.getString(0));

                        // Convertendo o código de autenticação para Integer
                        int codigo_valido = PosicaoJSON.getInt("valido");
                        if (codigo_valido == 1) {

                            try {
                                if (PosicaoJSON.has("textoImprimir")) {
                                    boolean isLogo = !PosicaoJSON.has("logoImprimir") || PosicaoJSON.getInt("logoImprimir") != 0;
                                    String textoImprimir = PosicaoJSON.getString("textoImprimir");

                                    // Impressao PagSeguro
                                    FuncoesGlobal.impressaoPagseguro(Constantes.getCtxAtual(), "EasyPDV", textoImprimir, -1, isLogo, "", PosicaoJSON);
                                }

                                // Desativando ProgressDialog
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                if (dialog != null) {
                                    runOnUiThread(() -> {
                                        dialog.dismiss();
                                        System.gc();
                                    });
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                                // Desativando ProgressDialog
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_imprimir + " 001.", 0, 0);
                            }

                        } else {

                            // Desativando ProgressDialog
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, PosicaoJSON.getString("mensagem"), 0, 0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        // Desativando ProgressDialog
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice, 0, 0);
                    }
                } else {
                    // Desativando ProgressDialog
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                    // Solicitant para que a Activity exiba o AlertDialog
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (!Constantes.flagCartao.equals("pagseguro")) {
                gavetaUSB.onPauseGaveta();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!Constantes.flagCartao.equals("pagseguro")) {
                try {
                    gavetaUSB.onResumeGaveta();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void montarDialogLoginFecharCaixa() {
        try {
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(LoginActivity.this);
            LayoutInflater inflate = getLayoutInflater();
            View dialogLoginGerencia = inflate.inflate(R.layout.dialog_login_gerencia, null);

            LinearLayout layoutClienteLoginGerente = dialogLoginGerencia.findViewById(R.id.layoutClienteLoginGerente);
            layoutClienteLoginGerente.setVisibility(View.VISIBLE);

            dialog.setCancelable(false);

            dialog.setView(dialogLoginGerencia);
            final AlertDialog dialog_login = dialog.create();

            ImageView ibtnFecharDialog = dialogLoginGerencia.findViewById(R.id.btnFecharDialog);
            ibtnFecharDialog.setOnClickListener(view -> {
                dialog_login.dismiss();
                System.gc();
            });

            EditText edtLoginCliente = dialogLoginGerencia.findViewById(R.id.edtLoginCliente);

            final EditText edtLoginGerente = dialogLoginGerencia.findViewById(R.id.edtLoginGerente);
            final EditText edtSenhaGerente = dialogLoginGerencia.findViewById(R.id.edtSenhaGerente);
            FuncoesGlobal.verificarTecladoVirtualEditText(edtLoginGerente, edtSenhaGerente);

            LinearLayout btnLogarGerencia = dialogLoginGerencia.findViewById(R.id.btnLogar);
            btnLogarGerencia.setOnClickListener(view -> {
                try {
                    if (edtLoginGerente.getText().toString().trim().equals("")) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_login_obrigatorio, 0, 0);
                        return;
                    }

                    if (edtSenhaGerente.getText().toString().trim().equals("")) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_senha_obrigatorio, 0, 0);
                        return;
                    }

                    dialog_login.dismiss();

                    FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_validar_usuario + "...", 0, 0);

                    String cliente = raj.controller.FuncoesGlobal.tratarApostrofe(txtCliente.getText().toString().trim()).trim();

                    if (cliente.equals("frisaborerp")) {
                        if (Constantes.flagTipoServidor.equals("5")) {
                            Constantes.setURLWebService("https://www.pdv.example");
                        } else if (Constantes.flagTipoServidor.equals("7")) {
                            Constantes.setURLWebService("https://ws.pdv.example/pdv");
                        } else if (Constantes.flagTipoServidor.equals("7e")) {
                            Constantes.setURLWebService("http://203.0.113.10/pdv");
                        }
                    } else if (cliente.equals("sterbom")) {
                        if (Constantes.flagTipoServidor.equals("5")) {
                            Constantes.setURLWebService("https://www.pdv.example");
                        } else if (Constantes.flagTipoServidor.equals("7")) {
                            Constantes.setURLWebService("https://ws.pdv.example/pdv");
                        } else if (Constantes.flagTipoServidor.equals("7e")) {
                            Constantes.setURLWebService("http://203.0.113.10/pdv");
                        }
                    } else {
                        if (Constantes.flagTipoServidor.equals("5")) {
                            Constantes.setURLWebService("https://www.pdv.example");
                        } else if (Constantes.flagTipoServidor.equals("7")) {
                            Constantes.setURLWebService("https://ws.pdv.example/pdv");
                        } else if (Constantes.flagTipoServidor.equals("7e")) {
                            Constantes.setURLWebService("http://203.0.113.10/pdv");
                        }
                    }

                    // *******************************
                    // INICIANDO AUTENTICAÇÃO
                    // *******************************
                    new Thread(() -> {
                        if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                            try {
                                List<Pair<String, String>> list = new ArrayList<>();
                                list.add(new Pair<>("metodo", "verificarLoginGerencia"));
                                list.add(new Pair<>("cliente_conexao", edtLoginCliente.getText().toString().trim()));
                                list.add(new Pair<>("login", FuncoesGlobal.tratarApostrofe(edtLoginGerente.getText().toString().trim()).trim()));
                                list.add(new Pair<>("senha", edtSenhaGerente.getText().toString().trim()));
                                list.add(new Pair<>("imei", Constantes.imei));
                                list.add(new Pair<>("acao_login", Integer.toString(19)));

                                String httpResult = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), list, 20000, 20000);
                                if (httpResult == null) {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #010", 0, 0);
                                    montarDialogLoginFecharCaixa();
                                    return;
                                }

                                // Objeto HTML 404
                                if (httpResult.contains("<h1>Object not found!</h1>")) {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                                    montarDialogLoginFecharCaixa();
                                    return;
                                }

                                // Convertendo a String para um Objeto
                                // JSONArray:
                                JSONArray jsonArray = new JSONArray(httpResult);

                                // Capturando o JSONObject:
                                final JSONObject PosicaoJSON = new JSONObject(jsonArray.getString(0));

                                // Convertendo o código de autenticação para Integer
                                final int codigo_valido = PosicaoJSON.getInt("valido");
                                if (codigo_valido == 1) {
                                    runOnUiThread(() -> {
                                        try {
                                            // Desativando ProgressDialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            new Thread(() -> {
                                                String codigo_caixa_venda = null;
                                                String codigo_usuario_gerencia = null;
                                                String codigo_pdv = null;
                                                String codigo_usuario = null;
                                                String codigo_loja = null;

                                                try {
                                                    codigo_caixa_venda = PosicaoJSON.getString("codigo_caixa_venda");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    codigo_pdv = PosicaoJSON.getString("codigo_pdv");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    codigo_loja = PosicaoJSON.getString("codigo_loja");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    codigo_usuario = PosicaoJSON.getString("codigo_usuario");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    codigo_usuario_gerencia = PosicaoJSON.getString("codigo_usuario_gerencia");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                Intent intentPrincipalActivity = new Intent(LoginActivity.this, FechamentoActivity.class);
                                                intentPrincipalActivity.putExtra("codigo_caixa_venda", codigo_caixa_venda);
                                                intentPrincipalActivity.putExtra("codigo_usuario_gerencia", codigo_usuario_gerencia);
                                                intentPrincipalActivity.putExtra("codigo_pdv", codigo_pdv);
                                                intentPrincipalActivity.putExtra("codigo_usuario", codigo_usuario);
                                                intentPrincipalActivity.putExtra("codigo_loja", codigo_loja);
                                                intentPrincipalActivity.putExtra("cliente_conexao", edtLoginCliente.getText().toString());
                                                intentPrincipalActivity.putExtra("acao_login", 19);
                                                startActivity(intentPrincipalActivity);
                                                finish();
                                            }).start();
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                            // Desativando ProgressDialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #006", 0, 0);
                                            montarDialogLoginFecharCaixa();
                                        }
                                    });
                                } else if (codigo_valido == 2) {
                                    // PERGUNTAR AO USUÁRIO SE DESEJA
                                    // FECHAR AGORA O CAIXA.
                                    runOnUiThread(() -> {
                                        try {
                                            // Desativando ProgressDialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                            AlertDialog alerta = new AlertDialog.Builder(this).create();
                                            alerta.setTitle("Ops");
                                            alerta.setMessage(PosicaoJSON.getString("mensagem"));
                                            alerta.setButton(AlertDialog.BUTTON_NEUTRAL, "Fechar caixa", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog1, int whichButton) {
                                                    dialog1.dismiss();
                                                    new Thread(() -> {
                                                        String codigo_caixa_venda = null;
                                                        String codigo_usuario_gerencia = null;
                                                        String codigo_pdv = null;
                                                        String codigo_usuario = null;
                                                        String codigo_loja = null;

                                                        try {
                                                            codigo_caixa_venda = PosicaoJSON.getString("codigo_caixa_venda");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            codigo_pdv = PosicaoJSON.getString("codigo_pdv");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            codigo_loja = PosicaoJSON.getString("codigo_loja");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            codigo_usuario = PosicaoJSON.getString("codigo_usuario");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            codigo_usuario_gerencia = PosicaoJSON.getString("codigo_usuario_gerencia");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        Intent intentPrincipalActivity = new Intent(LoginActivity.this, FechamentoActivity.class);
                                                        intentPrincipalActivity.putExtra("codigo_caixa_venda", codigo_caixa_venda);
                                                        intentPrincipalActivity.putExtra("codigo_usuario_gerencia", codigo_usuario_gerencia);
                                                        intentPrincipalActivity.putExtra("codigo_pdv", codigo_pdv);
                                                        intentPrincipalActivity.putExtra("codigo_usuario", codigo_usuario);
                                                        intentPrincipalActivity.putExtra("codigo_loja", codigo_loja);
                                                        intentPrincipalActivity.putExtra("cliente_conexao", edtLoginCliente.getText().toString());
                                                        intentPrincipalActivity.putExtra("acao_login", 19);
                                                        startActivity(intentPrincipalActivity);
                                                        finish();
                                                    }).start();
                                                }
                                            });

                                            alerta.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                            // Desativando ProgressDialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #006", 0, 0);
                                            montarDialogLoginFecharCaixa();
                                        }
                                    });
                                } else {
                                    // Se for retornado código
                                    // 0, significa que ocorreu algum
                                    // erro na autenticação do
                                    // usuário.
                                    // Verificar resposta do servidor:
                                    runOnUiThread(() -> {
                                        try {
                                            // Desativando ProgressDialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, PosicaoJSON.getString("mensagem"), 0, 0);
                                            montarDialogLoginFecharCaixa();

                                        } catch (Exception e) {
                                            e.printStackTrace();

                                            // Desativando ProgressDialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #007", 0, 0);
                                            montarDialogLoginFecharCaixa();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Desativando ProgressDialog
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                            // Solicitant para que a Activity exiba o AlertDialog
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                            montarDialogLoginFecharCaixa();
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    montarDialogLoginFecharCaixa();
                }
            });

            dialog_login.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }


}
