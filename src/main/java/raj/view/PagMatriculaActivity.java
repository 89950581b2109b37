/*
 * Runs a self-service screen where a student enters an enrollment number and password, loads that
 * student's open bills from the web service and pays one of them through an external payment flow.
 * A search posts on a worker thread and hands the results to the UI thread. There, one posted
 * runnable fills the bill list, and a second, queued after it, shows the list and hides the login
 * fields. Tapping a bill asks for confirmation and opens a payment dialog that starts
 * TransacaoPagSeguro with request code 19, and onActivityResult then reloads the bills. A second
 * payment path sends a PaymentInfo deeplink and gets the answer in onNewIntent, which saves it
 * through TransacaoStone against a pending bill code kept in a field, then reloads. Tapping the
 * logo opens a manager login dialog that leaves for LoginActivity once the web service accepts it.
 */
package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.stone.posandroid.paymentapp.deeplink.PaymentDeeplink;
import br.com.stone.posandroid.paymentapp.deeplink.model.InstallmentType;
import br.com.stone.posandroid.paymentapp.deeplink.model.PaymentInfo;
import br.com.stone.posandroid.paymentapp.deeplink.model.PaymentResponse;
import br.com.stone.posandroid.paymentapp.deeplink.model.TransactionType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.adapter.ContasPagarListAdapter;
import raj.controller.BloqueioTeclasActivityLogin;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.mascaras.EditTextMoeda;
import raj.model.ContasPagar;
import raj.pagseguro.DemoInternoUseCase;
import raj.pagseguro.TransacaoPagSeguro;
import raj.stone.TransacaoStone;

import rajtecnologia.pdv.R;

/**
 * The instance fields hold both the screen's views and the state of one payment in progress. That
 * state has to outlive the dialog that starts a payment so the callback that later receives the
 * result can use it.
 */
public class PagMatriculaActivity extends BloqueioTeclasActivityLogin {

    private TextView txtOla;
    private EditText matriculaAluno, senhaAluno;
    private Button btnPesquisar, btnLimpar, btnSair;
    private RelativeLayout background;
    private ImageView imgLogo;
    /**
     * Filled from the search response's nome_aluno and shown in the greeting once bills are
     * listed; stays empty until a search succeeds, and a restart through the exit button drops it.
     */
    private String nomeAluno = "";


    /**
     * Inflates the layout, registers this activity as the current context and wires the buttons.
     * The two input fields are looked up last, which works because the listeners only read them
     * when clicked, after onCreate has returned.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagamento_matricula);
        // Must run before anything that calls Constantes.getCtxAtual(), such as the dialogs, the
        // ListView, its adapters and the connection checks below, so they all attach to this
        // activity.
        Constantes.setCtxAtual(this);
        try{
            // Keeps the display awake while the screen is open; if adding the flag fails, the
            // error is only printed and the rest of the setup still runs.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){
            e.printStackTrace();
        }
        txtOla = findViewById(R.id.txtOla);
        imgLogo = findViewById(R.id.imgLogo);
        imgLogo.setOnClickListener(view -> montarDialogConfirmaGerencia());
        background = findViewById(R.id.background);
        // Giving focus to the background layout is how the buttons close the soft keyboard: they
        // request focus here, and this listener hides the input method for the focused view's
        // window.
        background.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus){
                InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        btnPesquisar = findViewById(R.id.btnPesquisar);
        // Focus moves to the background first so the keyboard closes before the validation
        // warnings or the waiting dialog of the search appear.
        btnPesquisar.setOnClickListener(view -> {
            background.requestFocus();
            buscarContasEmAberto();
        });
        btnSair = findViewById(R.id.btnSair);
        // Resets the screen by finishing and relaunching the same intent with no transition
        // animation. This brings back the search fields hidden by a successful search and drops
        // the list, nomeAluno and the payment fields of this instance.
        btnSair.setOnClickListener(v -> {
            finish();
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        });
        btnLimpar = findViewById(R.id.btnLimpar);
        btnLimpar.setOnClickListener(view -> {
            background.requestFocus();
            // Clears both inputs; called from a click on the main thread, runOnUiThread runs the
            // block at once rather than queueing it.
            runOnUiThread(() -> {
                matriculaAluno.setText("");
                senhaAluno.setText("");
            });
        });
        matriculaAluno = (EditText) findViewById(R.id.matriculaAluno);
        senhaAluno = (EditText) findViewById(R.id.senhaAluno);
    }

    /**
     * Shows a non-cancelable manager login dialog. Every validation or server failure dismisses it
     * and builds a fresh one by calling this method again, so the user stays in the flow until the
     * login is accepted or the close icon is pressed. On acceptance it starts LoginActivity and
     * finishes this screen.
     */
    private void montarDialogConfirmaGerencia() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(PagMatriculaActivity.this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_login_gerencia, null);
        builder.setCancelable(false);
        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();
        ImageView btnFecharDialog = (ImageView) dialogLayout.findViewById(R.id.btnFecharDialog);
        // The close icon is the only way out without logging in, since setCancelable(false) makes
        // back presses and outside taps ignored.
        btnFecharDialog.setOnClickListener(view -> {
            alertDialog.dismiss();
            System.gc();
        });
        EditText edtLoginGerente = (EditText) dialogLayout.findViewById(R.id.edtLoginGerente);
        EditText edtSenhaGerente = (EditText) dialogLayout.findViewById(R.id.edtSenhaGerente);
        FuncoesGlobal.verificarTecladoVirtualEditText(edtLoginGerente, edtSenhaGerente);
        LinearLayout areaLogin = (LinearLayout) dialogLayout.findViewById(R.id.btnLogar);
        areaLogin.setOnClickListener(view -> {
            // The dialog is dismissed before validation. Each error branch builds a new dialog
            // from a freshly inflated layout, so what was typed in the old one is not carried
            // over.
            alertDialog.dismiss();
            // A blank login is checked before a blank password, so with both empty only the login
            // warning appears; because of trim, spaces alone count as blank.
            if (edtLoginGerente.getText().toString().trim().equals("")) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_login_obrigatorio, 0, 0);
                montarDialogConfirmaGerencia();
            } else if (edtSenhaGerente.getText().toString().trim().equals("")) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_senha_obrigatorio, 0, 0);
                montarDialogConfirmaGerencia();
            } else {
                FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando+"...", 0, 0);
                // The connection check and the post run off the main thread. Work that touches
                // views, such as reopening the dialog or starting LoginActivity, goes back through
                // runOnUiThread, while the AtivaDialogHandler calls are made straight from this
                // thread.
                new Thread(() -> {
                    if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                        try {
                            // Parameters go as name/value pairs in this order. The login is
                            // trimmed, passed through tratarApostrofe and trimmed again, while the
                            // password is only trimmed.
                            List<Pair<String, String>> nvp = new ArrayList<>();
                            nvp.add(new Pair<>("metodo", "verificarLoginGerencia"));
                            nvp.add(new Pair<>("cliente_conexao", Constantes.clienteConexao));
                            nvp.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                            nvp.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                            nvp.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                            nvp.add(new Pair<>("login", FuncoesGlobal.tratarApostrofe(edtLoginGerente.getText().toString().trim()).trim()));
                            nvp.add(new Pair<>("senha", edtSenhaGerente.getText().toString().trim()));
                            nvp.add(new Pair<>("imei_dispositivo", Constantes.imei));
                            nvp.add(new Pair<>("acao_login", Integer.toString(21)));
                            nvp.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                            // Both timeout arguments are 60000 here, three times the 20 * 1000
                            // used by the bill search; a null result is handled as a connection
                            // failure.
                            String result = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nvp, 60000, 60000);
                            // The response has three outcomes: null, a server HTML page containing
                            // the "Object not found" heading (the message then shows the URL so it
                            // can be checked), or a JSON body.
                            if (result == null) {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #012", 0, 0);
                                runOnUiThread(this::montarDialogConfirmaGerencia);
                            } else if (result.contains("<h1>Object not found!</h1>")) {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente + "\n URL: " + Constantes.getURLWebService(), 0, 0);
                                runOnUiThread(this::montarDialogConfirmaGerencia);
                            } else {
                                // The body is a JSON array whose first element is itself a JSON
                                // object serialized as a string, hence getString(0) followed by a
                                // second parse. A body in any other shape throws into the outer
                                // catch, which shows the generic error and reopens the dialog.
                                JSONArray jsArray = new JSONArray(result);
                                JSONObject obj = new JSONObject(jsArray.getString(0));
                                // Only valido equal to 1 counts as accepted; any other value shows
                                // the server's mensagem text and reopens the dialog for another
                                // try.
                                if (obj.getInt("valido") == 1) {
                                    runOnUiThread(() -> {
                                        try {
                                            runOnUiThread(() -> {
                                                // Finishing right after starting LoginActivity takes
                                                // this screen off the back stack, so back from the
                                                // login screen does not return here.
                                                Intent intent = new Intent(PagMatriculaActivity.this, LoginActivity.class);
                                                startActivity(intent);
                                                finish();
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            System.gc();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #010", 0, 0);
                                            montarDialogConfirmaGerencia();
                                        }
                                    });
                                } else {
                                    runOnUiThread(() -> {
                                        try {
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            // JSONObject.getString throws when mensagem is absent,
                                            // so a refusal without a message falls to the catch
                                            // and shows the generic web service error instead.
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, obj.getString("mensagem"), 0, 0);
                                            montarDialogConfirmaGerencia();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #011", 0, 0);
                                            montarDialogConfirmaGerencia();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Reached by parse failures and by any exception thrown while building
                            // or sending the request; the user gets the generic error and a fresh
                            // dialog.
                            e.printStackTrace();
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice, 0, 0);
                            runOnUiThread(this::montarDialogConfirmaGerencia);
                        }
                        System.gc();
                    } else {
                        // Without a connection nothing is sent; the message says the operation is
                        // not allowed offline, and a fresh dialog is opened on the UI thread.
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                        runOnUiThread(this::montarDialogConfirmaGerencia);
                    }
                }).start();
            }
        });
        // The listeners are attached before show(), so the dialog responds as soon as it appears.
        alertDialog.show();
    }

    /**
     * Validates the two inputs, shows an empty list at once, then on a worker thread posts
     * consultarContasPendPagMatricula and turns the response into ContasPagar rows. It runs from
     * the search button and again after each payment, from onActivityResult and onNewIntent. A
     * successful search only hides the inputs without clearing them, so those later refreshes
     * resend the same credentials.
     */
    public void buscarContasEmAberto() {
        try{
            // Enrollment is checked before password, and each failure returns before any view or
            // network work; whitespace-only input counts as empty.
            if(matriculaAluno.getText().toString().trim().equals("")){
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Campo matrícula obrigatório!", 0, 0);
                return;
            }
            if(senhaAluno.getText().toString().trim().equals("")){
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_senha_obrigatorio, 0, 0);
                return;
            }

        // A new list and ListView are made on every call, and the lambdas below capture these
        // locals, so a refresh never appends to the rows of an earlier search.
        final ArrayList<ContasPagar> contasPendList = new ArrayList<>();
        final ListView contasPendListView = new ListView(Constantes.getCtxAtual());
        final LinearLayout areaContasListView = (LinearLayout) findViewById(R.id.areaPagPendContasListView);
            // Clears whatever the previous search put in the area and shows an empty adapter, so
            // stale bills vanish while the request is running.
            runOnUiThread(()-> {
                areaContasListView.removeAllViews();
                ContasPagarListAdapter adapterInicial = new ContasPagarListAdapter(Constantes.getCtxAtual(), R.layout.card_forma_pag, contasPendList);
                contasPendListView.setAdapter(adapterInicial);
                areaContasListView.addView(contasPendListView);
            });

            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "aguarde...", 0, 0);

            new Thread(() -> {
                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    try {
                        List<Pair<String, String>> nameValuePairs = new ArrayList<>();

                        // Parameters include the app version string and the raw matricula and
                        // senha texts; only the emptiness checks above trim them, so surrounding
                        // spaces are sent as typed.
                        nameValuePairs.add(new Pair<>("metodo", "consultarContasPendPagMatricula"));
                        nameValuePairs.add(new Pair<>("cliente_conexao", Constantes.getClienteConexao()));
                        nameValuePairs.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                        nameValuePairs.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        nameValuePairs.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                        nameValuePairs.add(new Pair<>("codigo_caixa", Integer.toString(Constantes.codigo_caixa_venda)));
                        nameValuePairs.add(new Pair<>("imei_dispositivo", Constantes.imei));
                        nameValuePairs.add(new Pair<>("versao_app", "4.0.25"));
                        nameValuePairs.add(new Pair<>("matricula", matriculaAluno.getText().toString()));
                        nameValuePairs.add(new Pair<>("senha", senhaAluno.getText().toString()));

                        // 20 * 1000 gives 20000 for each timeout argument, a third of the manager
                        // login's value.
                        String result = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 20 * 1000, 20 * 1000);

                        // On a null result or the "Object not found" page no rows are built, and
                        // the empty list put up before the request stays on screen.
                        if (result == null) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #057", 0, 0);
                        } else if (result.contains("<h1>Object not found!</h1>")) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                        } else {
                            // Same envelope as the manager login: the first array element is a
                            // JSON string holding the real response object.
                            JSONArray jsArray = new JSONArray(result);
                            JSONObject obj = new JSONObject(jsArray.getString(0));
                            if (obj.getInt("valido") == 1) {
                                // Rows are added on the UI thread because contasPendList is the
                                // list handed to the adapters shown there.
                                runOnUiThread(() -> {
                                    try {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        // nomeAluno is stored even when array_contas turns out to
                                        // be empty, but it only becomes visible when at least one
                                        // bill is listed.
                                        nomeAluno = obj.getString("nome_aluno");
                                        // array_contas is read as a string and parsed again, so
                                        // the bill list arrives as a serialized JSON array inside
                                        // the object.
                                        JSONArray arrayContas = new JSONArray(obj.getString("array_contas"));
                                        // With zero bills nothing is added, and the display step
                                        // below keeps the search form and the empty list.
                                        if (arrayContas.length() > 0) {
                                            for (int i = 0; i < arrayContas.length(); i++) {
                                                // Each element is also a JSON string parsed into its
                                                // own object. A missing key or a non-string
                                                // vencimento or descricao throws, and the catch
                                                // below ends the loop; rows added before that one
                                                // stay in the list and are still shown.
                                                JSONObject arrayObj = new JSONObject(arrayContas.getString(i));
                                                final ContasPagar contasPagar = new ContasPagar();
                                                contasPagar.codigo_contas = arrayObj.getInt("codigo_contas");
                                                contasPagar.vencimento = (String) arrayObj.get("vencimento");
                                                contasPagar.descricao = (String) arrayObj.get("descricao");
                                                // saldo_contas later becomes the default amount in
                                                // the payment dialog when this bill is tapped.
                                                contasPagar.saldo_contas = arrayObj.getDouble("saldo_contas");
                                                contasPendList.add(contasPagar);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha ao consultar pagamentos #001", 0, 0);
                                    }
                                });
                            } else {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                // A refused search (valido other than 1) shows the server's
                                // message in a crouton for 4000 and leaves the list empty.
                                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", obj.getString("mensagem"), 0, 4000);
                            }
                            // This runnable is queued after the one that fills contasPendList, and
                            // the main thread runs posted runnables in order, so the size check
                            // sees the filled list. Moving it ahead of that post would always take
                            // the empty branch.
                            runOnUiThread(() -> {
                                if (contasPendList.size() > 0) {
                                    areaContasListView.removeAllViews();
                                    ContasPagarListAdapter adapter = new ContasPagarListAdapter(Constantes.getCtxAtual(), R.layout.card_forma_pag, contasPendList);
                                    // The click handler receives the tapped position, which picks
                                    // the bill from the same list the adapter shows.
                                    contasPendListView.setOnItemClickListener((adapterView, view, i, l) -> parContasListViewOnClickMethod(contasPendList, i));
                                    contasPendListView.setAdapter(adapter);
                                    areaContasListView.addView(contasPendListView);
                                    // The list area is stretched to fill its parent, taking the
                                    // space freed by the hidden inputs and buttons.
                                    ViewGroup.LayoutParams params = areaContasListView.getLayoutParams();
                                    params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    areaContasListView.setLayoutParams(params);
                                    // The search controls are hidden, not cleared, which lets the
                                    // refresh after a payment resend the same enrollment and
                                    // password.
                                    btnPesquisar.setVisibility(View.GONE);
                                    btnLimpar.setVisibility(View.GONE);
                                    matriculaAluno.setVisibility(View.GONE);
                                    senhaAluno.setVisibility(View.GONE);
                                    txtOla.setVisibility(View.VISIBLE);
                                    txtOla.setText("Olá, "+nomeAluno);
                                    btnSair.setVisibility(View.VISIBLE);
                                }else{
                                    // No rows: the search form stays and an empty list is put back
                                    // in the area.
                                    areaContasListView.removeAllViews();
                                    ContasPagarListAdapter adapterVazio = new ContasPagarListAdapter(Constantes.getCtxAtual(), R.layout.card_forma_pag, contasPendList);
                                    contasPendListView.setAdapter(adapterVazio);
                                    areaContasListView.addView(contasPendListView);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Ends here on a failure in the request or in reading the response
                        // envelope; the message carries its own numbered suffix so the path can be
                        // told apart.
                        e.printStackTrace();
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #002", 0, 0);
                    }
                } else {
                    // Offline: nothing is sent, and a crouton reports it for 3000 instead of the
                    // longer 4000 used for a refused search.
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),R.id.areaCustomToastCrouton, "Ops!", TextosIdiomas.msg_sem_conexao_internet, 0, 3000);
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before paying the bill at position. The positive button is labelled
     * VOLTAR and only closes, while the negative PAGAR opens the payment dialog with setRadio
     * true, the only mode in which that dialog starts a transaction.
     */
    private void parContasListViewOnClickMethod(final ArrayList<ContasPagar> contasPendList, final int position) {
        try{
            DialogInterface.OnClickListener dialogClickListenerContasPend = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            System.gc();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // position indexes the list captured when the rows were shown, and a
                            // later search builds a new list, so the chosen bill stays tied to the
                            // rows that were tapped.
                            dialogPagamentoCartaoPagseguroAlternativo(true, contasPendList.get(position));
                            dialog.dismiss();
                            System.gc();
                            break;
                    }
                }
            };
            // Built on Constantes.getCtxAtual(), which onCreate set to this activity, so the
            // dialog appears over this screen.
            AlertDialog.Builder builderContasPend = new AlertDialog.Builder(Constantes.getCtxAtual());
            String msg = "Deseja realizar o pagamento?";
            builderContasPend.setMessage(msg).setPositiveButton("VOLTAR", dialogClickListenerContasPend)
                    .setNegativeButton("PAGAR", dialogClickListenerContasPend).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static, so it is shared by every instance of this activity. onNewIntent reads responses
     * through it and dialogPagamentoCartaoStoneAlternativo sends requests with it, so it must be
     * assigned before either runs.
     */
    private static PaymentDeeplink paymentDeeplink;
    /**
     * The ceiling the payment dialogs check the typed amount against, and the value they show
     * before a bill's own balance replaces it. It is also sent as the balance in the deeplink
     * save.
     */
    private float vlSaldoAPagar=0;
    int codigo_venda_forma_pagamento_pendente = 0;
    String codigoVendaDinamico = "";
    /**
     * Links a deeplink payment to the bill it pays. dialogPagamentoCartaoStoneAlternativo sets it,
     * and onNewIntent reads it, then zeroes it after saving or when the answer is not a success.
     */
    int codigo_contas_pendente = 0;
    /**
     * These fields gather one deeplink response in onNewIntent before it is saved. Each one is
     * overwritten only when the response carries a value, so an optional value missing from a
     * later response keeps the one from before.
     */
    String stoneType ="";
    String stoneTypeCartaoText = "";
    /**
     * Starts at "1"; a reported installment count of 0 is also turned into "1".
     */
    String stoneInstallments = "1";
    int stoneFlagPix = 0;
    String nsuStone = "";
    String stoneBrand = "";
    String stoneAuthorizationCode = "";
    String stoneCardHolderName = "";
    String stoneCvNumber = "";
    String stoneAuthDateTime = "";
    /**
     * Set to false before each deeplink payment; as a static field its value is shared by all
     * instances.
     */
    static boolean isCancelamentoStone = false;
    /**
     * Amount of the last successful response in currency units, the cents value times 0.01.
     */
    double valorPago = 0;

    /**
     * Handles the return from the TransacaoPagSeguro activity started with request code 19. Bills
     * are reloaded only when DemoInternoUseCase.salvarDadosTransacao is true; resultCode and data
     * are not looked at.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 19 && DemoInternoUseCase.salvarDadosTransacao){
            buscarContasEmAberto();
        }
    }

    /**
     * Receives the payment app's deeplink answer. Only a non-null PaymentResponse whose code query
     * parameter equals "0" is processed; any other answer just zeroes the pending ids without
     * reloading. A successful response is copied into the payment fields on the UI thread, then a
     * further worker thread saves it with TransacaoStone.salvarPagamentoMatricula and reloads the
     * bills.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try{
            // A missing code parameter becomes "-1", so it is handled like any code other than
            // "0".
            String code = "-1";
            if (intent.getData() != null) {
                final String code_raw = intent.getData().getQueryParameter("code");
                code = code_raw != null ? code_raw : "-1";
                // receiveDeeplinkResponse is called twice on the same intent, once for this check
                // and once for the value that is used.
                if (paymentDeeplink.receiveDeeplinkResponse(intent) != null && code.equals("0")) {
                    final PaymentResponse response = paymentDeeplink.receiveDeeplinkResponse(intent);
                    if (response != null) {
                        try{
                            //PAGAMENTO COM CARTÃO RECEBIDO COM SUCESSO, HORA DE ENVIAR AS INFORMAÇÕES PARA O O WEBSERVICE
                            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Inserindo forma de pagamento...", 0, 0);
                            // This thread only posts the work below back to the main thread, so
                            // the field copying and formatting run there, and only the save gets
                            // its own thread.
                            new Thread(() -> {
                                try{
                                    runOnUiThread(() -> {
                                        try {
                                            // Type strings are matched exactly, accents included.
                                            // Each match sets a text label and a numeric code
                                            // string, PIX also sets stoneFlagPix to 1, and an
                                            // unmatched type leaves both fields as the previous
                                            // response set them.
                                            if(response.getType().equals("DÉBITO")){
                                                stoneTypeCartaoText = "Debito";
                                                stoneType = "2";
                                            }else if(response.getType().equals("CRÉDITO")){
                                                stoneTypeCartaoText = "Credito";
                                                stoneType = "11";
                                            }else if(response.getType().equals("VOUCHER")){
                                                stoneTypeCartaoText = "Voucher";
                                                stoneType = "3";
                                            }else if(response.getType().equals("PIX")){
                                                stoneTypeCartaoText = "PIX";
                                                stoneType = "4";
                                                stoneFlagPix = 1;
                                            }
                                            // Installment examples: a null count keeps the current
                                            // value, 3 gives "3", and 0 gives "1".
                                            if(response.getInstallmentCount() != null){
                                                stoneInstallments = String.valueOf(response.getInstallmentCount());
                                                if(stoneInstallments.equals("0")){
                                                    stoneInstallments = "1";
                                                }
                                            }
                                            if(response.getAtk() != null){
                                                nsuStone = response.getAtk();
                                            }
                                            if(response.getBrand() != null){
                                                stoneBrand = response.getBrand();
                                            }
                                            if(response.getAuthorizationCode() != null){
                                                stoneAuthorizationCode = response.getAuthorizationCode();
                                            }
                                            if(response.getCardholderName() != null){
                                                stoneCardHolderName = response.getCardholderName();
                                            }
                                            if(response.getPan() != null){
                                                stoneCvNumber = response.getPan();
                                            }
                                            if(response.getAuthorizationDateTime() != null){
                                                try{
                                                    Date stoneDate = response.getAuthorizationDateTime();
                                                    // The authorization time is formatted as yyyy/MM/dd
                                                    // HH:mm:ss in the device's default time zone; if
                                                    // formatting fails, stoneAuthDateTime keeps its old
                                                    // value and the save still goes ahead.
                                                    DateFormat outputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                                    TimeZone timezone = TimeZone.getDefault();
                                                    outputFormat.setTimeZone(timezone);
                                                    String outputText = outputFormat.format(stoneDate);
                                                    stoneAuthDateTime = outputText;
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }

                                            // The amount arrives in cents: 1550 * 0.01 gives 15.5,
                                            // which %.2f renders with two decimals.
                                            valorPago = ((double) (response.getAmount() * 0.01));
                                            // String.format follows the default locale, which may
                                            // write 15,50 with a comma; turning the comma into a
                                            // dot gives 15.50, which Float.parseFloat in the save
                                            // thread can read.
                                            String valorStr = String.format("%.2f", valorPago).replace(",", ".");

                                            // The response is stored only when a bill was
                                            // registered as pending; with 0 the bills are just
                                            // reloaded and nothing is saved.
                                            if(codigo_contas_pendente > 0){
                                                // The save runs on its own worker thread, so the
                                                // network work stays off the main thread where this
                                                // block runs.
                                                new Thread(() -> {
                                                    // The field values are copied into locals when the
                                                    // thread starts and passed by position, so their
                                                    // order must match salvarPagamentoMatricula's
                                                    // parameters. The empty strings and the 0 fill
                                                    // positions with no value from the response.
                                                    String client_conexao = Constantes.getClienteConexao();
                                                    String stoneQtParcelas = stoneInstallments;
                                                    String formaPag = stoneTypeCartaoText;
                                                    float valor = Float.parseFloat(valorStr);
                                                    String stoneDataRegistro = stoneAuthDateTime;
                                                    String nsuTefStone = nsuStone;
                                                    String saldoApagarStone = String.valueOf(vlSaldoAPagar);
                                                    String cardBrand = stoneBrand;
                                                    String cardHolderName = stoneTypeCartaoText;
                                                    int credDebVou = Integer.parseInt(stoneType);
                                                    String aid = nsuStone;
                                                    String tc = stoneAuthorizationCode;
                                                    String label = stoneCardHolderName;
                                                    String codigoLoja = stoneCardHolderName;

                                                    TransacaoStone.salvarPagamentoMatricula(
                                                            client_conexao,
                                                            stoneQtParcelas,
                                                            formaPag,
                                                            valor,
                                                            stoneDataRegistro,
                                                            "",
                                                            nsuTefStone,
                                                            saldoApagarStone,
                                                            cardBrand,
                                                            cardHolderName,
                                                            credDebVou,
                                                            aid,
                                                            "",
                                                            tc,
                                                            "",
                                                            "",
                                                            "",
                                                            "",
                                                            label,
                                                            codigoLoja,
                                                            "",
                                                            "",
                                                            "",
                                                            "",
                                                            stoneFlagPix,
                                                            0,
                                                            stoneCvNumber,
                                                            codigo_contas_pendente
                                                    );
                                                    //REINICIA AS VARIÁVEIS DO PAGAMENTO
                                                    codigo_venda_forma_pagamento_pendente = 0;
                                                    codigoVendaDinamico = "";
                                                    codigo_contas_pendente = 0;
                                                    // The reload is posted only after the save call
                                                    // returns, so the refreshed list is fetched after
                                                    // the payment was sent.
                                                    try{
                                                        runOnUiThread(() -> {
                                                            //OCULTA O DIALOG DE AGUARDE E ATUALIZA AS CONTAS
                                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                            buscarContasEmAberto();
                                                        });
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }).start();
                                            }else{
                                                // With no pending bill, the same code-5 handler call
                                                // and the reload still run, so the screen ends in
                                                // the same state as after a save.
                                                try{
                                                    runOnUiThread(() -> {
                                                        //OCULTA O DIALOG DE AGUARDE E ATUALIZA AS CONTAS
                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                        buscarContasEmAberto();
                                                    });
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }

                                        }catch (Exception e){
                                            // On any failure while reading the response, the
                                            // pending ids are zeroed so a later answer cannot be
                                            // saved against this bill.
                                            if(codigo_venda_forma_pagamento_pendente > 0 || codigoVendaDinamico != ""){
                                                //REINICIA AS VARIÁVEIS DO PAGAMENTO CASO ALGUM ERRO OCORRA
                                                codigo_venda_forma_pagamento_pendente = 0;
                                                codigoVendaDinamico = "";
                                            }
                                            if(codigo_contas_pendente > 0){
                                                //REINICIA AS VARIÁVEIS DO PAGAMENTO CASO ALGUM ERRO OCORRA
                                                codigo_contas_pendente = 0;
                                            }
                                            e.printStackTrace();
                                        }
                                    });
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try{
                                    System.gc();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1,"Aviso", "ERRO GERAL #003 - "+e, 0,0);
                                }
                            }).start();
                        }catch (Exception e){
                            e.printStackTrace();
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1,"Aviso", "ERRO GERAL #004 - "+e, 0,0);
                        }
                    }else{
                        // The second read returned null: nothing is saved and the pending ids are
                        // cleared.
                        if(codigo_venda_forma_pagamento_pendente > 0 || codigoVendaDinamico != ""){
                            //REINICIA AS VARIÁVEIS DO PAGAMENTO
                            codigo_venda_forma_pagamento_pendente = 0;
                            codigoVendaDinamico = "";
                        }
                        if(codigo_contas_pendente > 0){
                            codigo_contas_pendente = 0;
                        }
                    }
                }else{
                    // A code other than "0" or an intent without a response is handled as no
                    // payment: the pending ids are cleared and no reload takes place.
                    if(codigo_venda_forma_pagamento_pendente > 0 || codigoVendaDinamico != ""){
                        //REINICIA AS VARIÁVEIS DO PAGAMENTO
                        codigo_venda_forma_pagamento_pendente = 0;
                        codigoVendaDinamico = "";
                    }
                    if(codigo_contas_pendente > 0){
                        codigo_contas_pendente = 0;
                    }
                }
            }
        }catch (Exception e){
            // An exception on the calling thread, such as one from receiveDeeplinkResponse, is
            // only logged under the Deeplink error tag.
            Log.e("Deeplink error", e.toString());
        }
    }

    /**
     * Builds the payment dialog for one bill. On confirm with setRadio true, it starts
     * TransacaoPagSeguro with request code 19 and passes the bill and the amount in a Bundle, and
     * onActivityResult picks up the return. Only the PIX option is shown and the installment and
     * received-amount areas are hidden, though the handler still maps every option.
     */
    private void dialogPagamentoCartaoPagseguroAlternativo(boolean setRadio, ContasPagar contasPagar){
        try{
            //Pegando o valor do aluno que escolheu as contas
            String valorAluno = Double.toString(contasPagar.saldo_contas);
            // An AtomicInteger lets the click lambdas change the count they capture. It starts at
            // 1 and is never allowed below 1.
            AtomicInteger parcela = new AtomicInteger(1);
            LayoutInflater layoutInflater = ((Activity)Constantes.getCtxAtual()).getLayoutInflater();
            // The same layout serves both payment dialogs; each one hides and relabels its parts
            // in code.
            View view = layoutInflater.inflate(R.layout.dialog_cartao_pagamento_pagseguro, null);
            AlertDialog.Builder builder2 = new AlertDialog.Builder(Constantes.getCtxAtual());
            builder2.setView(view);
            // Not cancelable, so the dialog closes only through the close icon or when a payment
            // is started.
            builder2.setCancelable(false);

            AlertDialog alertDialog2 = builder2.create();

            // Pega a imagem de fechar e implementa a função de clique
            ImageView btnFecharDialog3 = (ImageView)view.findViewById(R.id.btnFecharDialog);
            btnFecharDialog3.setOnClickListener(view1 -> {
                System.gc();
                alertDialog2.dismiss();
            });
            // Fim da Imagem


            //REQUISITANDO ELEMENTOS
            //FORMA DE PAGAMENTO
            TextView lblSelecioneTipoCartao = (TextView)view.findViewById(R.id.lblSelecioneTipoCartao);
            lblSelecioneTipoCartao.setText("SELECIONE A FORMA DE PAGAMENTO");
            //VALOR RESTANTE DO PAGAMENTO
            LinearLayout areaSaldoPagarStone = (LinearLayout) view.findViewById(R.id.areaSaldoPagar);
            areaSaldoPagarStone.setGravity(Gravity.CENTER);
            //QUANTIDADE DE PARCELAS
            LinearLayout areaParcela = (LinearLayout) view.findViewById(R.id.areaParcela);
            // INVISIBLE keeps the space of the installment row while hiding it, unlike GONE used
            // for the received-amount area.
            areaParcela.setVisibility(View.INVISIBLE);
            //CRÉDITO
            RadioButton radio30 = (RadioButton) view.findViewById(R.id.radioCredito);
            radio30.setText("CRÉDITO");
            radio30.setTextSize(16f);
            radio30.setTypeface(radio30.getTypeface(), Typeface.BOLD);
            radio30.setHeight(60);
            //DEBITO
            RadioButton radioDebito = (RadioButton) view.findViewById(R.id.radioDebito);
            radioDebito.setText("DÉBITO");
            radioDebito.setTextSize(16f);
            radioDebito.setTypeface(radioDebito.getTypeface(), Typeface.BOLD);
            radioDebito.setHeight(60);
            //VOUCHER
            RadioButton radio31 =  (RadioButton) view.findViewById(R.id.radioVoucher);
            radio31.setText("VOUCHER");
            radio31.setTextSize(16f);
            radio31.setHeight(60);
            //PIX
            RadioButton radio32 =  (RadioButton) view.findViewById(R.id.radioPix);
            radio32.setText("PIX");
            radio32.setTextSize(16f);
            radio32.setHeight(60);

            //Setando visibilidade dos radios
            radio30.setVisibility(View.GONE);
            radioDebito.setVisibility(View.GONE);
            radio31.setVisibility(View.GONE);
            // Only the PIX radio is shown; credit, debit and voucher stay in the group but are
            // GONE.
            radio32.setVisibility(View.VISIBLE);

            //VALOR RECEBIDO
            LinearLayout areaValorReceberStone = (LinearLayout) view.findViewById(R.id.areaValorReceber);
            areaValorReceberStone.setVisibility(View.GONE);

            //ATUALIZA O VALOR RESTANTE COM O SALDO DO DEVEDOR
            TextView lblSaldoPagarStone;
            lblSaldoPagarStone = (TextView) view.findViewById(R.id.lblSaldoPagarCartao);
            // Starts with vlSaldoAPagar; with setRadio true both the label and the field are
            // overwritten below by the bill's own balance.
            lblSaldoPagarStone.setText(FuncoesGlobal.doubleToReal(vlSaldoAPagar));

            //PEGANDO OS RADIOS
            final RadioGroup radioGroupCartao;
            radioGroupCartao = (RadioGroup) view.findViewById(R.id.radioGroupCartao);
            radioGroupCartao.setLayoutParams(new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT));

            //BUSCANDO O VALOR RECEBIDO PELO O EDITTEXT
            final EditTextMoeda edtValorRecebidoStone;
            edtValorRecebidoStone = (EditTextMoeda) view.findViewById(R.id.edtValorRecebido);
            // The entry field gets the formatted amount with spaces and the R$ prefix removed.
            String formatadr = FuncoesGlobal.doubleToReal(vlSaldoAPagar).replace(" ", "").replace("R$", "");
            edtValorRecebidoStone.setText(formatadr);

            //BUSCANDO OS ELEMENTOS PARA ESCOLHA DE PARCELA
            final TextView lblParcela;
            lblParcela = (TextView) view.findViewById(R.id.lblParcela);
            lblParcela.setText("" + parcela);
            LinearLayout btnRemParcela;
            btnRemParcela = (LinearLayout) view.findViewById(R.id.btnRemoverParcela);
            btnRemParcela.setOnClickListener(view1 -> {
                // Minus example: 1 drops to 0 and is clamped back to 1, while 3 becomes 2; the
                // label is refreshed after each press.
                parcela.getAndDecrement();
                if (parcela.get() <= 1) {
                    parcela.set(1);
                }
                lblParcela.setText("" + parcela);
                System.gc();
            });


            LinearLayout btnAddParcela;
            btnAddParcela = (LinearLayout) view.findViewById(R.id.btnAdicionarParcela);
            btnAddParcela.setOnClickListener(view1 -> {
                // Plus never lowers the count, so the clamp only acts if the count was already
                // below 1.
                parcela.getAndIncrement();
                if (parcela.get() <= 1) {
                    parcela.set(1);
                }
                lblParcela.setText("" + parcela);
                System.gc();
            });


            LinearLayout btnAddCartao = view.findViewById(R.id.btnAdicionarCartao);
            // The confirm button is given full width and a fixed height of 100 pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    100);
            btnAddCartao.setLayoutParams(layoutParams);

            LinearLayout areaRadioDireita = (LinearLayout) view.findViewById(R.id.areaRadioDireita);
            // areaRadioDireita is shown only in setRadio mode, the mode used when a bill is
            // tapped.
            if(setRadio){
                areaRadioDireita.setVisibility(View.VISIBLE);
            }else{
                areaRadioDireita.setVisibility(View.GONE);
            }

            TextView txtAddCartao = (TextView) view.findViewById(R.id.addCartaoTxt);
            txtAddCartao.setText("REALIZAR PAGAMENTO");
            txtAddCartao.setTextSize(16f);

            // In setRadio mode the bill's balance replaces vlSaldoAPagar in both the label and the
            // field; if parsing fails, the earlier values stay.
            if(setRadio){
                try{
                    lblSaldoPagarStone.setText(FuncoesGlobal.doubleToReal(Double.parseDouble(valorAluno)));
                    formatadr = FuncoesGlobal.doubleToReal(Double.parseDouble(valorAluno)).replace(" ", "").replace("R$", "");
                    edtValorRecebidoStone.setText(formatadr);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            btnAddCartao.setOnClickListener(view1 -> {
                final int valorCheckedRadioButton;
                // getCheckedRadioButtonId returns -1 when nothing is checked, which the first
                // check below catches.
                valorCheckedRadioButton = radioGroupCartao.getCheckedRadioButtonId();
                String strVlRecebidoStone = "";
                strVlRecebidoStone = edtValorRecebidoStone.getText().toString();
                // An empty amount field counts as "0", so it reaches the zero check and is refused
                // there.
                if (strVlRecebidoStone.trim().equals("")) {
                    strVlRecebidoStone = "0";
                }
                float valorPagamento = (float) FuncoesGlobal.realToDouble(strVlRecebidoStone);
                if(setRadio){
                    // In setRadio mode the ceiling is first set to the typed amount itself, so the
                    // greater-than-balance test below cannot fail; only the type and zero checks
                    // can stop the payment.
                    vlSaldoAPagar = valorPagamento;
                }
                //VERIFICA SE O MÉTODO DE PAGAMENTO FOI PREENCHIDO
                if (valorCheckedRadioButton <= -1) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Selecione o tipo de cartão!", 0, 0);
                } else {
                    //VERIFICA SE O VALOR DIGITADO É MENOR QUE O SALDO A PAGAR
                    if(valorPagamento == 0){
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_valor_pagar, 0, 0);
                    }else if (valorPagamento > vlSaldoAPagar) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_valor_pagar_maior_que_saldo, 0, 0);
                    } else {
                        //DEFINE A FORMA DE PAGAMENTO
                        int formaPag = 0;
                        // Codes sent as tipo_cartao are credit 0, debit 1, voucher 2 and PIX 3;
                        // every type except credit forces a single installment.
                        if (valorCheckedRadioButton == R.id.radioCredito) {
                            formaPag = 0;
                        } else if (valorCheckedRadioButton == R.id.radioDebito) {
                            parcela.set(1);
                            formaPag = 1;
                        } else if (valorCheckedRadioButton == R.id.radioVoucher) {
                            parcela.set(1);
                            formaPag = 2;
                        } else if (valorCheckedRadioButton == R.id.radioPix){
                            parcela.set(1);
                            formaPag = 3;
                        }  else {
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Selecione o tipo de cartão!", 0, 0);
                            return;
                        }
                        // Only the setRadio path starts the transaction; otherwise a valid confirm
                        // leaves the dialog open and starts nothing.
                        Intent intentTransacao = new Intent(PagMatriculaActivity.this, TransacaoPagSeguro.class);
                        if (setRadio) {
                            //CRIA UM BUNDLE QUE VAI SER PASSADO PARA TRANSACAOPAGSEGURO
                            Bundle b_dados_pagamento = new Bundle();
                            // acao 1 marks a payment, flag_pag_matricula 1 and
                            // codigo_contas_pendente tie it to the bill, and the two sale codes
                            // are sent as 0; the amount goes both as a float and as the typed
                            // text.
                            b_dados_pagamento.putInt("acao", 1);//ENVIA 1 PARA DIZER QUE É PAGAMENTO
                            b_dados_pagamento.putInt("tipo_cartao", formaPag);
                            b_dados_pagamento.putInt("qtd_parcelas", parcela.get());
                            b_dados_pagamento.putFloat("valor_pagamento", valorPagamento);
                            b_dados_pagamento.putString("str_valor_pagamento", strVlRecebidoStone);
                            b_dados_pagamento.putInt("aux_codigo_venda", Integer.parseInt("0"));
                            b_dados_pagamento.putInt("flag_pag_matricula", 1);
                            b_dados_pagamento.putInt("codigo_contas_pendente", contasPagar.codigo_contas);
                            b_dados_pagamento.putInt("codigo_loja", Constantes.codigo_loja);
                            b_dados_pagamento.putInt("vendaCodigo", Integer.parseInt("0"));
                            b_dados_pagamento.putInt("codigoUsuario", Constantes.getCodUsuario());
                            intentTransacao.putExtras(b_dados_pagamento);
                            alertDialog2.dismiss();
                            // Request code 19 is the value onActivityResult checks before
                            // reloading the bills.
                            startActivityForResult(intentTransacao, 19);
                        }
                    }
                }
                System.gc();
            });
            alertDialog2.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same dialog and checks as dialogPagamentoCartaoPagseguroAlternativo, but confirming
     * sends a PaymentInfo through paymentDeeplink in any mode instead of starting an activity. The
     * answer arrives in onNewIntent, which uses codigo_contas_pendente to know which bill the
     * payment belongs to.
     */
    private void dialogPagamentoCartaoStoneAlternativo(boolean setRadio, ContasPagar contasPagar){
        try{
            // Recorded as soon as the dialog opens, and again on confirm in setRadio mode;
            // onNewIntent reads the value and zeroes it.
            codigo_contas_pendente = contasPagar.codigo_contas;

            //Pegando o valor do aluno que escolheu as contas
            String valorAluno = Double.toString(contasPagar.saldo_contas);
            AtomicInteger parcela = new AtomicInteger(1);
            LayoutInflater layoutInflater = ((Activity)Constantes.getCtxAtual()).getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.dialog_cartao_pagamento_pagseguro, null);
            AlertDialog.Builder builder2 = new AlertDialog.Builder(Constantes.getCtxAtual());
            builder2.setView(view);
            builder2.setCancelable(false);

            AlertDialog alertDialog2 = builder2.create();

            // Pega a imagem de fechar e implementa a função de clique
            ImageView btnFecharDialog3 = (ImageView)view.findViewById(R.id.btnFecharDialog);
            btnFecharDialog3.setOnClickListener(view1 -> {
                System.gc();
                alertDialog2.dismiss();
            });
            // Fim da Imagem


            //REQUISITANDO ELEMENTOS
            //FORMA DE PAGAMENTO
            TextView lblSelecioneTipoCartao = (TextView)view.findViewById(R.id.lblSelecioneTipoCartao);
            lblSelecioneTipoCartao.setText("SELECIONE A FORMA DE PAGAMENTO");
            //VALOR RESTANTE DO PAGAMENTO
            LinearLayout areaSaldoPagarStone = (LinearLayout) view.findViewById(R.id.areaSaldoPagar);
            areaSaldoPagarStone.setGravity(Gravity.CENTER);
            //QUANTIDADE DE PARCELAS
            LinearLayout areaParcela = (LinearLayout) view.findViewById(R.id.areaParcela);
            areaParcela.setVisibility(View.INVISIBLE);
            //CRÉDITO
            RadioButton radio30 = (RadioButton) view.findViewById(R.id.radioCredito);
            radio30.setText("CRÉDITO");
            radio30.setTextSize(16f);
            radio30.setTypeface(radio30.getTypeface(), Typeface.BOLD);
            radio30.setHeight(60);
            //DEBITO
            RadioButton radioDebito = (RadioButton) view.findViewById(R.id.radioDebito);
            radioDebito.setText("DÉBITO");
            radioDebito.setTextSize(16f);
            radioDebito.setTypeface(radioDebito.getTypeface(), Typeface.BOLD);
            radioDebito.setHeight(60);
            //VOUCHER
            RadioButton radio31 =  (RadioButton) view.findViewById(R.id.radioVoucher);
            radio31.setText("VOUCHER");
            radio31.setTextSize(16f);
            radio31.setHeight(60);
            //PIX
            RadioButton radio32 =  (RadioButton) view.findViewById(R.id.radioPix);
            radio32.setText("PIX");
            radio32.setTextSize(16f);
            radio32.setHeight(60);

            //Setando visibilidade dos radios
            radio30.setVisibility(View.GONE);
            radioDebito.setVisibility(View.GONE);
            radio31.setVisibility(View.GONE);
            radio32.setVisibility(View.VISIBLE);

            //VALOR RECEBIDO
            LinearLayout areaValorReceberStone = (LinearLayout) view.findViewById(R.id.areaValorReceber);
            areaValorReceberStone.setVisibility(View.GONE);

            //ATUALIZA O VALOR RESTANTE COM O SALDO DO DEVEDOR
            TextView lblSaldoPagarStone;
            lblSaldoPagarStone = (TextView) view.findViewById(R.id.lblSaldoPagarCartao);
            // As in the other dialog, vlSaldoAPagar is shown first and replaced by the bill's
            // balance in setRadio mode.
            lblSaldoPagarStone.setText(FuncoesGlobal.doubleToReal(vlSaldoAPagar));

            //PEGANDO OS RADIOS
            final RadioGroup radioGroupCartao;
            radioGroupCartao = (RadioGroup) view.findViewById(R.id.radioGroupCartao);
            radioGroupCartao.setLayoutParams(new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT));

            //BUSCANDO O VALOR RECEBIDO PELO O EDITTEXT
            final EditTextMoeda edtValorRecebidoStone;
            edtValorRecebidoStone = (EditTextMoeda) view.findViewById(R.id.edtValorRecebido);
            edtValorRecebidoStone.setText(FuncoesGlobal.doubleToReal(vlSaldoAPagar).replace(" ", "").replace("R$", ""));

            //BUSCANDO OS ELEMENTOS PARA ESCOLHA DE PARCELA
            final TextView lblParcela;
            lblParcela = (TextView) view.findViewById(R.id.lblParcela);
            lblParcela.setText("" + parcela);
            LinearLayout btnRemParcela;
            btnRemParcela = (LinearLayout) view.findViewById(R.id.btnRemoverParcela);
            btnRemParcela.setOnClickListener(view1 -> {
                parcela.getAndDecrement();
                if (parcela.get() <= 1) {
                    parcela.set(1);
                }
                lblParcela.setText("" + parcela);
                System.gc();
            });


            LinearLayout btnAddParcela;
            btnAddParcela = (LinearLayout) view.findViewById(R.id.btnAdicionarParcela);
            btnAddParcela.setOnClickListener(view1 -> {
                parcela.getAndIncrement();
                if (parcela.get() <= 1) {
                    parcela.set(1);
                }
                lblParcela.setText("" + parcela);
                System.gc();
            });


            LinearLayout btnAddCartao = view.findViewById(R.id.btnAdicionarCartao);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    100);
            btnAddCartao.setLayoutParams(layoutParams);

            LinearLayout areaRadioDireita = (LinearLayout) view.findViewById(R.id.areaRadioDireita);
            if(setRadio){
                areaRadioDireita.setVisibility(View.VISIBLE);
            }else{
                areaRadioDireita.setVisibility(View.GONE);
            }

            TextView txtAddCartao = (TextView) view.findViewById(R.id.addCartaoTxt);
            txtAddCartao.setText("REALIZAR PAGAMENTO");
            txtAddCartao.setTextSize(16f);

            if(setRadio){
                try{
                    lblSaldoPagarStone.setText(FuncoesGlobal.doubleToReal(Double.parseDouble(valorAluno)));
                    edtValorRecebidoStone.setText(FuncoesGlobal.doubleToReal(Double.parseDouble(valorAluno)).replace(" ", "").replace("R$", ""));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            btnAddCartao.setOnClickListener(view1 -> {
                final int valorCheckedRadioButton;
                valorCheckedRadioButton = radioGroupCartao.getCheckedRadioButtonId();
                String strVlRecebidoStone = "";
                strVlRecebidoStone = edtValorRecebidoStone.getText().toString();
                if (strVlRecebidoStone.trim().equals("")) {
                    strVlRecebidoStone = "0";
                }
                float valorPagamento = (float) FuncoesGlobal.realToDouble(strVlRecebidoStone);
                // As in the other dialog, setRadio mode makes the ceiling equal to the typed
                // amount, so only the type and zero checks can refuse it.
                if(setRadio){
                    vlSaldoAPagar = valorPagamento;
                }
                //VERIFICA SE O MÉTODO DE PAGAMENTO FOI PREENCHIDO
                if (valorCheckedRadioButton <= -1) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Selecione o tipo de cartão!", 0, 0);
                } else {
                    //VERIFICA SE O VALOR DIGITADO É MENOR QUE O SALDO A PAGAR
                    if(valorPagamento == 0){
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_valor_pagar, 0, 0);
                    }else if (valorPagamento > vlSaldoAPagar) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_valor_pagar_maior_que_saldo, 0, 0);
                    } else {
                        //DEFINE A FORMA DE PAGAMENTO
                        TransactionType transactionType = null;
                        // Maps the checked radio to the deeplink TransactionType; unlike the other
                        // dialog, the parcela counter is not read or reset here.
                        if (valorCheckedRadioButton == R.id.radioCredito) {
                            transactionType = TransactionType.CREDIT;
                        } else if (valorCheckedRadioButton == R.id.radioDebito) {
                            transactionType = TransactionType.DEBIT;
                        } else if (valorCheckedRadioButton == R.id.radioVoucher) {
                            transactionType = TransactionType.VOUCHER;
                        } else if(valorCheckedRadioButton == R.id.radioPix){
                            transactionType = TransactionType.PIX;
                        } else {
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Selecione o tipo de cartão!", 0, 0);
                            return;
                        }
                        // Cleared before every payment that is sent.
                        isCancelamentoStone = false;
                        // The amount is formatted as currency, stripped of spaces and R$, and
                        // turned into whole cents by converterReaisParaCentavosPagStone;
                        // onNewIntent multiplies the returned cents by 0.01 to get back to
                        // currency units.
                        long amountInCents = FuncoesGlobal.converterReaisParaCentavosPagStone(FuncoesGlobal.doubleToReal(valorPagamento).replace(" ", "").replace("R$", ""));
                        // The three nulls and the fixed scheme string are passed as they are, and
                        // InstallmentType.MERCHANT is used for every payment.
                        final PaymentInfo info = new PaymentInfo(amountInCents,
                                transactionType,
                                null,
                                null,
                                null,
                                "stonescheme3",
                                InstallmentType.MERCHANT);

                        // Hands control to the payment app without waiting for it; the result
                        // comes back as a new intent delivered to onNewIntent.
                        paymentDeeplink.sendDeepLink(info);
                        if (setRadio) {
                            // Set again just before the dialog closes, so the pending bill matches
                            // the one whose payment was sent.
                            codigo_contas_pendente = contasPagar.codigo_contas;
                        }
                        alertDialog2.dismiss();
                    }
                }
                System.gc();
            });
            alertDialog2.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
