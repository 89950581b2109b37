/*
 * Builds a dialog from R.layout.dialog_envio_email_impressao on the current context, wires its
 * three buttons and shows it. Print dismisses the dialog and calls impressaoPagseguro
 * synchronously between two AtivaDialogHandler calls, with codes 2 and 5. The no-print button just
 * dismisses. The email button requires a non-empty address, then posts the receipt text, QR code
 * and logo flag to the web service on a background thread and reports the outcome through
 * AtivaDialogHandler or a toast. run must execute on the main thread because it inflates views and
 * shows a dialog.
 */
package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;

import rajtecnologia.pdv.R;

/**
 * Runnable que cria e exibe o dialog de impressão com opções de imprimir, não imprimir ou enviar por email.
 */
class CaixaActivityDialogImpressaoRunnable implements Runnable {
    final CaixaActivity activity;
    /**
     * The same text feeds both the local print and the texto_impressao field of the email request.
     */
    final String textoImprimir;
    final boolean gerarLogoImpressao;
    final String qrCodeImpressao;
    /**
     * Used only by the print path; the email request does not send a position.
     */
    final JSONObject posicaoJson;
    /**
     * Print and email have separate logo and QR code values: the print button uses
     * gerarLogoImpressao and qrCodeImpressao, the email button uses gerarLogoEmail and
     * qrCodeEmail.
     */
    final boolean gerarLogoEmail;
    final String qrCodeEmail;

    CaixaActivityDialogImpressaoRunnable(CaixaActivity activity,
                                          String textoImprimir,
                                          boolean gerarLogoImpressao,
                                          String qrCodeImpressao,
                                          JSONObject posicaoJson,
                                          boolean gerarLogoEmail,
                                          String qrCodeEmail) {
        this.activity = activity;
        this.textoImprimir = textoImprimir;
        this.gerarLogoImpressao = gerarLogoImpressao;
        this.qrCodeImpressao = qrCodeImpressao;
        this.posicaoJson = posicaoJson;
        this.gerarLogoEmail = gerarLogoEmail;
        this.qrCodeEmail = qrCodeEmail;
    }

    @Override
    public void run() {
        LayoutInflater li;
        View promptsView;
        AlertDialog.Builder alertDialogBuilder;
        AlertDialog alert;
        EditText edtEmail;
        LinearLayout btnImprimir;
        LinearLayout btnNaoImprimir;
        LinearLayout btnEnviarEmail;

        li = ((Activity) Constantes.getCtxAtual()).getLayoutInflater();
        promptsView = li.inflate(R.layout.dialog_envio_email_impressao, null);
        alertDialogBuilder = new AlertDialog.Builder(Constantes.getCtxAtual());
        alertDialogBuilder.setView(promptsView);
        // Not cancelable, so the back key and outside taps leave it open; one of the three buttons
        // has to be used to close it.
        alertDialogBuilder.setCancelable(false);
        alert = alertDialogBuilder.create();

        edtEmail = promptsView.findViewById(R.id.edtEmail);
        btnImprimir = promptsView.findViewById(R.id.btnImprimir);
        btnNaoImprimir = promptsView.findViewById(R.id.btnNaoImprimir);
        btnEnviarEmail = promptsView.findViewById(R.id.btnEnviarEmail);

        // Listener - Botão Imprimir
        btnImprimir.setOnClickListener(v -> {
            System.gc();
            alert.dismiss();
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.str_imprimindo + "...", 0, 0);
            // Runs on the main thread inside the click, so the AtivaDialogHandler call after it
            // executes only once the print call has returned.
            FuncoesGlobal.impressaoPagseguro(Constantes.getCtxAtual(), "EasyPDV", textoImprimir, -1, gerarLogoImpressao, qrCodeImpressao, posicaoJson);
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
        });

        // Listener - Botão Não Imprimir
        btnNaoImprimir.setOnClickListener(v -> {
            System.gc();
            alert.dismiss();
        });

        // Listener - Botão Enviar Email
        btnEnviarEmail.setOnClickListener(v -> {
            System.gc();
            // An empty field keeps the dialog open and only shows a toast; the comparison does not
            // trim, so a value made only of spaces counts as filled.
            String sEmail = edtEmail.getText().toString();
            if (sEmail.equals("")) {
                FuncoesGlobal.showToast("Informe o Email para prosseguir.");
            } else {
                // Dismissed before the request starts, so a failed send cannot be retried from
                // this dialog; the user sees a warning instead.
                alert.dismiss();
                FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Enviando Email...", 0, 0);
                // The HTTP call runs on a new thread to keep it off the main thread; the results
                // are reported from this thread through the FuncoesGlobal helpers.
                new Thread(() -> {
                    String sGerarLogoEmail = gerarLogoEmail ? "1" : "0";
                    // Form fields go as name/value pairs; the user and store codes are converted
                    // with Integer.toString, so 7 is sent as "7", and the logo flag goes as "1" or
                    // "0".
                    List nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new Pair<>("metodo", "impressaoEmail"));
                    nameValuePairs.add(new Pair<>("cliente_conexao", Constantes.getClienteConexao()));
                    nameValuePairs.add(new Pair<>("versao_app", "4.0.25"));
                    nameValuePairs.add(new Pair<>("imei_dispositivo", Constantes.imei));
                    nameValuePairs.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                    nameValuePairs.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    nameValuePairs.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    nameValuePairs.add(new Pair<>("tipo_ambiente", "A"));
                    nameValuePairs.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    nameValuePairs.add(new Pair<>("assunto", "Impressão Venda - " + Constantes.getNomeLoja()));
                    nameValuePairs.add(new Pair<>("email", sEmail));
                    nameValuePairs.add(new Pair<>("texto_impressao", textoImprimir));
                    nameValuePairs.add(new Pair<>("qr_code", qrCodeEmail));
                    nameValuePairs.add(new Pair<>("gerar_logo", sGerarLogoEmail));

                    // 60 * 1000 gives 60000 ms, one minute, for each of the two timeout arguments.
                    String jString = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 60 * 1000, 60 * 1000);
                    // Failure cases are checked in order: null gives #004, blank or "null" text
                    // gives #005, and a body with the "Object not found" heading gives
                    // msg_url_inexistente. Anything else is parsed as JSON.
                    if (jString == null) {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #004", 0, 0);
                    } else if (jString.trim().toLowerCase().equals("") || jString.trim().toLowerCase().equals("null")) {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #005", 0, 0);
                    } else if (jString.contains("<h1>Object not found!</h1>")) {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                    } else {
                        try {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            // Expects an array whose first element is a JSON object or a string
                            // holding one, e.g. [{"mensagem":"ok"}] shows a toast reading ok.
                            JSONArray json = new JSONArray(jString);
                            JSONObject c = new JSONObject(json.getString(0));
                            FuncoesGlobal.showToast(c.getString("mensagem"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #001.", 0, 0);
                        }
                    }
                }).start();
            }
        });

        alert.show();
    }

    /**
     * Imprime o texto pela impressão Android BOX.
     */
    private static void imprimirAndroidBox(String bufferImpressao, boolean gerarLogoImpressao, String qrCodeImpressao, JSONObject posicaoLogo) {
        try {
            FuncoesGlobal.impressaoAndroidBOX(Constantes.getCtxAtual(), bufferImpressao, gerarLogoImpressao, qrCodeImpressao, posicaoLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
