/*
 * Runs a self-service card payment screen. A background thread keeps asking the web service for
 * payment requests pending for this terminal, checks each one, and hands the first valid one to
 * the PlugPag helper to charge the card. The static solicitacaoAtual and fluxoPagamentoFinalizado
 * carry the state shared by the polling loop, the cancel button and logout. Polling only asks for
 * work while the flow is marked finished, and cancelling clears the request and marks the flow
 * finished again. A manager login, checked by the server, guards an options menu whose logout
 * stops polling and returns to the login screen.
 */
package raj.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.SolicitacaoPagamentoAuto;
import raj.pagseguro_novo.PagseguroAutoatendimentoHelper;

import rajtecnologia.pdv.R;

public class PagamentoAutoActivity extends AppCompatActivity {
    /**
     * The request being charged. The polling loop sets it only after validarSolicitacaoCarregada
     * accepts it, and it is cleared by a confirmed cancel or when polling ends after logout. Being
     * static, it outlives any single instance of this screen.
     */
    public static SolicitacaoPagamentoAuto solicitacaoAtual;
    /**
     * Gate for the server query: while false, the loop only sleeps 1 s per pass and sends nothing.
     * It starts true, and this class sets it true again on cancel and when polling is stopped.
     */
    public static boolean fluxoPagamentoFinalizado = true;
    private TextView statusPagamento;
    PagseguroAutoatendimentoHelper pagseguroHelper;
    private Button btnDebugPagar;
    private Button btCancelarOperacao;
    private TextView textViewTotal;
    private LinearLayout areaPagamento, background;
    private ImageView btnConfigs;
    private TextView valorUltimaConexao;
    /**
     * Debounce for the cancel button. It is set on the first tap and cleared after that tap's 2 s
     * wait, so any tap inside those 2 s returns at once.
     */
    boolean esperaBtnCancelar = false;
    /**
     * The polling thread. It is kept so consultarSolicitacoesPagamento can tell whether one is
     * still running and onDestroy can interrupt it.
     */
    Thread threadLoopPrograma;
    /**
     * Static, so a value of false set by logout stays false for later instances until a fresh
     * onCreate sets it back.
     */
    static boolean rodarLoopConsulta = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagamento_autoatendimento);
        // Registered as the current context first, because the cancel toast and the manager
        // login's connection check read it back through Constantes.getCtxAtual().
        Constantes.setCtxAtual(this);

        try {
            /*permite ignorar otimização da bateria*/
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // On API 23 and above, if the app is not yet exempt from battery optimisation, it
            // opens the system screen asking for that exemption on each create. Any failure to do
            // so is only logged and the screen carries on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

        // Only a fresh start switches polling back on. Views, the helper, the listeners and polling
        // are set up on every create, a restore from saved state included.
        if (savedInstanceState == null) {
            rodarLoopConsulta = true;
        }

        /*Mantém a tela ligada enquanto a activity estiver aberta*/
        try {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        areaPagamento = findViewById(R.id.areaPagamento);
        background = findViewById(R.id.background);
        statusPagamento = findViewById(R.id.statusPagamento);
        textViewTotal = findViewById(R.id.textViewTotal);
        btnDebugPagar = findViewById(R.id.btDebugPagamento);
        btCancelarOperacao = findViewById(R.id.btCancelarOperacao);
        btnConfigs = findViewById(R.id.btnConfigs);
        valorUltimaConexao = findViewById(R.id.valorUltimaConexao);
        // The helper receives the views it drives: status text, payment area, total, cancel button
        // and background. These are the same views cancelarSolicitacao resets by hand.
        PlugPag plugPag = new PlugPag(this);
        pagseguroHelper = new PagseguroAutoatendimentoHelper(this, plugPag, statusPagamento, areaPagamento, textViewTotal, btCancelarOperacao, background);

        // Test button that goes through pagamentoCartao, not the debug variant. It sends 10.50
        // with 1050, the same amount-and-amount-times-100 pair a loaded request carries, then card
        // type 0, 1 installment and sale code 123.
        btnDebugPagar.setOnClickListener(view -> {
            pagseguroHelper.pagamentoCartao(10.50f, 1050, 0, 1, 123);
        });

        btCancelarOperacao.setOnClickListener(view -> {
            cancelarSolicitacao();
        });

        // 22 is the only action code used on this screen, and the login dialog opens the options
        // menu only for it.
        btnConfigs.setOnClickListener(v ->{montarDialogConfirmaGerencia(22);});
        consultarSolicitacoesPagamento();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is aborted before the thread is stopped. A failure there is only logged, so
        // the interrupt below still runs.
        try {
            if (pagseguroHelper != null) {
                pagseguroHelper.abort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Polling belongs to this screen: the loop ends once it is destroyed, and the interrupt
        // cuts its current wait short.
        if (threadLoopPrograma != null) {
            threadLoopPrograma.interrupt();
        }
    }

    @Override
    protected void onResume() {
        // Rebinds the helper to this instance before polling is checked. The helper's context is a
        // plain field, so whichever instance resumed last owns it.
        pagseguroHelper.ctx = this;
        consultarSolicitacoesPagamento();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // onCreate, onStart and onResume all call the polling check. On a normal launch onCreate
        // starts the thread, and the other two find it alive and do nothing.
        pagseguroHelper.ctx = this;
        consultarSolicitacoesPagamento();
        super.onStart();
    }

    /**
     * Starts a new polling thread only when there is none yet or the last one has ended. The null
     * test comes first so isAlive is never called on null. Calling it while the thread runs has no
     * effect.
     */
    private void consultarSolicitacoesPagamento() {
        if (threadLoopPrograma == null) {
            iniciarThread();
        }

        if (!threadLoopPrograma.isAlive()) {
            iniciarThread();
        }
    }

    private void iniciarThread() {
        // Polling cadence per pass: a flow still in progress waits 1 s and queries nothing; no
        // reply or an HTML "not found" page waits 5 s; a parsed reply waits 10 s, whether or not a
        // payment was started. For example, a request picked up at 0 s means the next query comes
        // 10 s later, and then only if the flow is finished by then.
        threadLoopPrograma = new Thread(() -> {
            try {
                // The loop ends when logout clears the flag or the activity is destroyed. The
                // interrupt from onDestroy breaks any sleep, the inner catch logs it, and this
                // check then fails.
                while (rodarLoopConsulta && !isDestroyed()) {
                    try {
                        if (fluxoPagamentoFinalizado) {
                            List<Pair<String, String>> nameValuePairs;
                            String mapRetorno;
                            // Identifies the store, user and terminal so the server returns only
                            // requests aimed at this device.
                            nameValuePairs = new ArrayList<>();
                            nameValuePairs.add(new Pair<>("metodo", "carregarPagamentoPendenteAuto"));
                            nameValuePairs.add(new Pair<>("cliente_conexao", Constantes.clienteConexao));
                            nameValuePairs.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                            nameValuePairs.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                            nameValuePairs.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                            nameValuePairs.add(new Pair<>("imei_terminal_pagamento_auto", Constantes.imei));
                            nameValuePairs.add(new Pair<>("versao_app", "4.0.25"));

                            // The same configured constant is given for both timeout arguments. A
                            // null result is handled as no reply.
                            mapRetorno = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, Constantes.flag_tempo_consulta_pagamento_auto, Constantes.flag_tempo_consulta_pagamento_auto);
                            // The last-contact time is refreshed on the UI thread after every
                            // attempt, including failed ones, so it shows when the server was last
                            // tried.
                            runOnUiThread(() -> {
                                try {
                                    valorUltimaConexao.setText(FuncoesGlobal.getDataAtual("dd/MM/yyyy HH:mm:ss"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });

                            if (mapRetorno == null) {
                                try {
                                    Thread.sleep(5000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An HTML error page instead of JSON would fail to parse, so it is
                                // treated like no reply and retried after 5 s.
                                if (mapRetorno.contains("<h1>Object not found!</h1>")) {
                                    try {
                                        Thread.sleep(5000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    JSONObject jObject = new JSONObject(mapRetorno);
                                    int valido = jObject.getInt("valido");
                                    // Only valido 1 carries a request list. Any other value goes
                                    // straight to the 10 s wait.
                                    if (valido == 1) {
                                        //Tratar retorno de resultado
                                        try {
                                            JSONArray jArraySolicitacoes = new JSONArray(jObject.getString("array_solicitacao"));
                                            if (jArraySolicitacoes.length() > 0) {
                                                for (int indice = 0; indice < jArraySolicitacoes.length(); indice++) {
                                                    JSONObject jSolicitacao = new JSONObject(jArraySolicitacoes.getString(indice));
                                                    SolicitacaoPagamentoAuto novaSolicitacao = new SolicitacaoPagamentoAuto();
                                                    // These casts need integer JSON values. A string,
                                                    // decimal or long-sized number throws
                                                    // ClassCastException, which the catch below logs,
                                                    // dropping the rest of this batch until the next
                                                    // poll.
                                                    novaSolicitacao.codigo_pag_pend_autoatendimento = (int) jSolicitacao.get("codigo_pag_pend_autoatendimento");
                                                    novaSolicitacao.parcelas = (int) jSolicitacao.get("parcelas");
                                                    // getDouble also accepts numeric strings, unlike the
                                                    // int casts around it.
                                                    novaSolicitacao.valor = jSolicitacao.getDouble("valor");
                                                    novaSolicitacao.valor_formato_pagseguro = (int) jSolicitacao.get("valor_formato_pagseguro");
                                                    novaSolicitacao.imei_equip_solicitante = (String) jSolicitacao.get("imei_equip_solicitante");
                                                    novaSolicitacao.imei_terminal_pagamento_auto = (String) jSolicitacao.get("imei_terminal_pagamento_auto");
                                                    novaSolicitacao.flag_tipo_cartao = (int) jSolicitacao.get("flag_tipo_cartao");
                                                    novaSolicitacao.status = (int) jSolicitacao.get("status");
                                                    novaSolicitacao.codigo_venda = (int) jSolicitacao.get("codigo_venda");
                                                    novaSolicitacao.codigo_loja = (int) jSolicitacao.get("codigo_loja");
                                                    novaSolicitacao.flag_pagamento_debug = (int) jSolicitacao.get("flag_pagamento_debug");

                                                    // The first request that passes becomes current and
                                                    // its payment starts, then break stops the scan, so
                                                    // at most one payment begins per poll.
                                                    if (validarSolicitacaoCarregada(novaSolicitacao)) {
                                                        solicitacaoAtual = novaSolicitacao;

                                                        //Iniciar pagseguro
                                                        if (solicitacaoAtual.flag_pagamento_debug == 1) {
                                                            pagseguroHelper.pagamentoCartaoDebug((float) solicitacaoAtual.valor, solicitacaoAtual.valor_formato_pagseguro, solicitacaoAtual.flag_tipo_cartao, solicitacaoAtual.parcelas, solicitacaoAtual.codigo_venda);
                                                        } else {
                                                            pagseguroHelper.pagamentoCartao((float) solicitacaoAtual.valor, solicitacaoAtual.valor_formato_pagseguro, solicitacaoAtual.flag_tipo_cartao, solicitacaoAtual.parcelas, solicitacaoAtual.codigo_venda);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        Thread.sleep(10000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // A payment is under way, so the loop re-checks the gate every second
                            // without contacting the server.
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // After logout the shared state is reset, marking the flow finished with no
                // current request, so a later screen's loop can poll again. Otherwise, such as
                // after the activity is destroyed, control goes to consultarSolicitacoesPagamento,
                // which starts a thread only if the stored one is no longer alive.
                if (!rodarLoopConsulta) {
                    fluxoPagamentoFinalizado = true;
                    solicitacaoAtual = null;
                } else {
                    consultarSolicitacoesPagamento();
                }
            } catch (Exception e) {
                // An exception escaping the loop takes the same path as a loop that ended while
                // polling was still enabled.
                consultarSolicitacoesPagamento();
            }

        });
        threadLoopPrograma.start();
    }

    /**
     * Accepts a request only if both codes are non-zero, both identifier strings are non-empty,
     * and amount, scaled amount, installments and pending id are all positive. For example, valor
     * 10.5 with valor_formato_pagseguro 0 is rejected. A null identifier string throws
     * NullPointerException, which is caught and also returns false.
     */
    private boolean validarSolicitacaoCarregada(SolicitacaoPagamentoAuto novaSolicitacao) {
        try {
            if (novaSolicitacao.codigo_venda == 0) {
                return false;
            }

            if (novaSolicitacao.codigo_loja == 0) {
                return false;
            }

            if (novaSolicitacao.imei_terminal_pagamento_auto.isEmpty()) {
                return false;
            }

            if (novaSolicitacao.imei_equip_solicitante.isEmpty()) {
                return false;
            }

            if (novaSolicitacao.valor <= 0) {
                return false;
            }

            if (novaSolicitacao.valor_formato_pagseguro <= 0) {
                return false;
            }

            if (novaSolicitacao.parcelas <= 0) {
                return false;
            }

            if (novaSolicitacao.codigo_pag_pend_autoatendimento <= 0) {
                return false;
            }
        } catch (Exception erro) {
            erro.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Runs on its own thread because it sleeps and makes an HTTP call. With a current request it
     * asks the server to cancel it; with none it only resets the screen locally.
     */
    private void cancelarSolicitacao() {

        if (esperaBtnCancelar) {
            return;
        }

        esperaBtnCancelar = true;

        new Thread(() -> {
            try {
                runOnUiThread(() -> {
                    Toast.makeText(Constantes.getCtxAtual(), "Validando...", Toast.LENGTH_SHORT).show();
                });

                // The 2 s pause is the window during which further taps are ignored; the flag is
                // cleared right after it.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                esperaBtnCancelar = false;
                if (solicitacaoAtual != null) {
                    try {
                        // Cancelling is refused while the PlugPag service is busy and the helper's
                        // eventoAtual is non-zero; state is left untouched and the user is asked
                        // to retry. If this check itself throws, the error is only logged and
                        // cancelling goes ahead.
                        if (pagseguroHelper.plugpag.isServiceBusy()) {
                            if (pagseguroHelper.eventoAtual != 0) {
                                runOnUiThread(() -> {
                                    FuncoesGlobal.showToast("Não é possível cancelar nesse momento: por favor tente novamente em instantes.");
                                });
                                return;
                            }
                        }
                    } catch (Exception erro) {
                        erro.printStackTrace();
                    }

                    // The dialog call with code 5 comes before each dialog shown in this file.
                    // Here it is followed by the "Cancelando..." wait dialog.
                    runOnUiThread(() -> {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Cancelando...", 0, 0);
                    });

                    try {
                        List<Pair<String, String>> nameValuePairs;
                        String mapRetorno;
                        nameValuePairs = new ArrayList<>();
                        // Same identity fields as the polling query, plus the pending id of the
                        // request to cancel.
                        nameValuePairs.add(new Pair<>("metodo", "cancelarPagamentoPendenteAuto"));
                        nameValuePairs.add(new Pair<>("cliente_conexao", Constantes.clienteConexao));
                        nameValuePairs.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                        nameValuePairs.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        nameValuePairs.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                        nameValuePairs.add(new Pair<>("imei_terminal_pagamento_auto", Constantes.imei));
                        nameValuePairs.add(new Pair<>("versao_app", "4.0.25"));
                        nameValuePairs.add(new Pair<>("codigo_pag_pend_autoatendimento", Integer.toString(solicitacaoAtual.codigo_pag_pend_autoatendimento)));

                        // Fixed 20 s timeouts, unlike the configurable ones used for polling.
                        mapRetorno = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 20000, 20000);

                        // With no reply, the request stays current and the payment flow is not
                        // touched; only a connection error, tagged #057, is shown.
                        if (mapRetorno == null) {
                            runOnUiThread(() -> {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #057", 0, 0);
                            });
                            return;
                        }

                        if (mapRetorno.contains("<h1>Object not found!</h1>")) {
                            runOnUiThread(() -> {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                            });
                            return;
                        }

                        JSONObject jObject = new JSONObject(mapRetorno);
                        int valido = jObject.getInt("valido");
                        // Both valido 1 and 2 reset the screen, clear the request, mark the flow
                        // finished and abort the helper; they differ only in whether the UI reset
                        // is posted before or after the shared state changes. Once the flag is
                        // true, the polling loop resumes queries on its next 1 s check.
                        if (valido == 1) {
                            runOnUiThread(() -> {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                areaPagamento.setVisibility(View.GONE);
                                btCancelarOperacao.setVisibility(View.GONE);
                                textViewTotal.setText("");
                                statusPagamento.setText("");
                                background.setBackgroundColor(Color.parseColor("#021421"));
                            });

                            solicitacaoAtual = null;
                            fluxoPagamentoFinalizado = true;

                            pagseguroHelper.abort();
                        } else if (valido == 2) {
                            solicitacaoAtual = null;
                            fluxoPagamentoFinalizado = true;
                            runOnUiThread(() -> {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                areaPagamento.setVisibility(View.GONE);
                                btCancelarOperacao.setVisibility(View.GONE);
                                textViewTotal.setText("");
                                statusPagamento.setText("");
                                background.setBackgroundColor(Color.parseColor("#021421"));
                            });
                            pagseguroHelper.abort();
                        } else {
                            // Any other value leaves the request current and shows the server's
                            // msg. If msg is missing, the JSONException is only logged.
                            runOnUiThread(() -> {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                try {
                                    FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", jObject.getString("msg"), 0, 4000);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                        }

                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                } else {
                    // No current request, so there is nothing to cancel on the server. The screen
                    // is reset and the helper aborted locally.
                    fluxoPagamentoFinalizado = true;
                    runOnUiThread(() -> {
                        areaPagamento.setVisibility(View.GONE);
                        btCancelarOperacao.setVisibility(View.GONE);
                        textViewTotal.setText("");
                        statusPagamento.setText("");
                        background.setBackgroundColor(Color.parseColor("#021421"));
                    });
                    pagseguroHelper.abort();
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }).start();
    }

    /**
     * tipoAcao is sent to the server as acao_login and decides what a successful login opens. Each
     * failure path builds a fresh dialog with the same tipoAcao, so the prompt returns until the
     * login succeeds or the close icon is used.
     */
    private void montarDialogConfirmaGerencia(int tipoAcao) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_login_gerencia, null);
        // Not cancelable, so only the close icon or the login button can dismiss it.
        alert.setCancelable(false);
        alert.setView(dialoglayout);
        final AlertDialog dialogLoginGerencia = alert.create();

        ImageView btnFecharDialog = (ImageView) dialoglayout.findViewById(R.id.btnFecharDialog);
        btnFecharDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLoginGerencia.dismiss();
                System.gc();
            }
        });

        final EditText edtLoginGerente = (EditText) dialoglayout.findViewById(R.id.edtLoginGerente);
        final EditText edtSenhaGerente = (EditText) dialoglayout.findViewById(R.id.edtSenhaGerente);
        FuncoesGlobal.verificarTecladoVirtualEditText(edtLoginGerente, edtSenhaGerente);

        LinearLayout btnLogar = (LinearLayout) dialoglayout.findViewById(R.id.btnLogar);
        btnLogar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the fields are checked. Each retry builds a new dialog, so the
                // text typed before is not kept.
                dialogLoginGerencia.dismiss();
                if (edtLoginGerente.getText().toString().trim().equals("")) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_login_obrigatorio, 0, 0);
                    montarDialogConfirmaGerencia(tipoAcao);
                } else if (edtSenhaGerente.getText().toString().trim().equals("")) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_senha_obrigatorio, 0, 0);
                    montarDialogConfirmaGerencia(tipoAcao);
                } else {
                    FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando + "...", 0, 0);
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            if (!FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                                runOnUiThread(() -> montarDialogConfirmaGerencia(tipoAcao));
                            } else {
                                try {
                                    List<Pair<String, String>> nameValuePairs;
                                    String mapRetorno;
                                    nameValuePairs = new ArrayList<Pair<String, String>>();
                                    nameValuePairs.add(new Pair<>("metodo", "verificarLoginGerencia"));
                                    nameValuePairs.add(new Pair<>("cliente_conexao", Constantes.clienteConexao));
                                    nameValuePairs.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                                    nameValuePairs.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                                    nameValuePairs.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                                    // The login is trimmed and passed through tratarApostrofe; the
                                    // password is only trimmed.
                                    nameValuePairs.add(new Pair<>("login", FuncoesGlobal.tratarApostrofe(edtLoginGerente.getText().toString().trim()).trim()));
                                    nameValuePairs.add(new Pair<>("senha", edtSenhaGerente.getText().toString().trim()));
                                    nameValuePairs.add(new Pair<>("imei_dispositivo", Constantes.imei));
                                    nameValuePairs.add(new Pair<>("acao_login", Integer.toString(tipoAcao)));
                                    nameValuePairs.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));

                                    // Allows up to 60 s, since the person at the terminal waits
                                    // behind the wait dialog.
                                    mapRetorno = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 60000, 60000);
                                    if (mapRetorno == null) {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #012", 0, 0);
                                        runOnUiThread(() -> montarDialogConfirmaGerencia(tipoAcao));
                                    } else {
                                        if (mapRetorno.contains("<h1>Object not found!</h1>")) {
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente + "\n URL: " + Constantes.getURLWebService(), 0, 0);
                                            runOnUiThread(() -> montarDialogConfirmaGerencia(tipoAcao));
                                        } else {
                                            // Unlike the polling and cancel replies, this one is a
                                            // JSON array whose first element holds the result
                                            // object.
                                            JSONArray consultaXML = new JSONArray(mapRetorno);
                                            JSONObject jObject = new JSONObject(consultaXML.getString(0));
                                            int valido = jObject.getInt("valido");
                                            if (valido == 1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                            // o retorno precisa trazer o código do gerente
                                                            jObject.getInt("codigo_usuario_gerencia");
                                                            if (tipoAcao == 22) {
                                                                opcoesDialog();
                                                            }
                                                            System.gc();
                                                        } catch (Exception error) {
                                                            error.printStackTrace();
                                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #010", 0, 0);
                                                            montarDialogConfirmaGerencia(tipoAcao);
                                                        }
                                                    }
                                                });
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jObject.getString("mensagem"), 0, 0);
                                                            montarDialogConfirmaGerencia(tipoAcao);
                                                        } catch (Exception error) {
                                                            error.printStackTrace();
                                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #011", 0, 0);
                                                            montarDialogConfirmaGerencia(tipoAcao);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                System.gc();
                            }
                        }
                    });
                    thread.start();
                }
            }
        });
        dialogLoginGerencia.show();
    }

    /**
     * A two-item menu: the first item logs out, the second only closes the menu.
     */
    private void opcoesDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choose an animal");
            String[] animals = {"Deslogar", "Voltar"};
            builder.setItems(animals, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logout order: the helper is aborted first, then polling is switched off. The
                    // loop sees the flag at its next check, exits and resets the shared state.
                    // Finishing afterwards runs onDestroy, which aborts the helper again and
                    // interrupts the thread to cut short any sleep.
                    if (which == 0) {
                        try {
                            if (pagseguroHelper != null) {
                                pagseguroHelper.abort();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        rodarLoopConsulta = false;
                        runOnUiThread(() -> {
                            dialog.dismiss();
                        });

                        //Deslogar
                        Intent intent = new Intent(PagamentoAutoActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (which == 1) {
                        runOnUiThread(() -> {
                            dialog.dismiss();
                        });
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
