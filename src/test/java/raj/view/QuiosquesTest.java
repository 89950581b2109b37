package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagActivationData;
import raj.ImpressaoPushApoio;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.justa.JustaTerminalHelper;
import raj.pagseguro.TransacaoPagSeguro;
import rajtecnologia.pdv.R;
import servidorpdv.ServidorPdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Os quiosques de pagamento: modo TEF rápido, terminal de autoatendimento e pagamento de matrícula, cada um a partir
 * do login com a opção ligada nas configurações, contra o servidor substituto (stubs/servidorpdv) e o terminal
 * PagSeguro substituto (já ativado com o código da retaguarda, como numa loja em uso).
 */
@RunWith(RobolectricTestRunner.class)
public class QuiosquesTest {

    /**
     * Written as the device `ANDROID_ID` in setup and copied into `Constantes.imei` by the test
     * that skips the login.
     */
    private static final String IMEI = "a1b2c3d4e5f60718";

    /**
     * A new server per test, stopped in `encerrar`.
     */
    private ServidorPdv servidor;
    private Application app;
    /**
     * Kept so that a test can deactivate the terminal with the same code that activated it.
     */
    private String codigoAtivacao;
    /**
     * Set only by the tests that open `PagamentoAutoActivity`, so that `encerrar` can stop its
     * polling thread; it stays null otherwise.
     */
    private PagamentoAutoActivity autoatendimento;

    @Before
    public void iniciar() {
        // Port 0 lets the system pick a free port, and `getUrlBase` returns the URL that the app
        // is pointed at.
        servidor = new ServidorPdv(0).start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, IMEI);
        Constantes.setCtxAtual(app);
        Constantes.setServidorLocal(servidor.getUrlBase());
        // The `Constantes` fields are static and survive between tests in the process, so every
        // kiosk flag is switched off and the card provider goes back to "sitef" before each test.
        Constantes.flag_modo_tef_rapido = 0;
        Constantes.flag_pagamento_autoatendimento = 0;
        Constantes.flag_pagamento_matricula = 0;
        Constantes.flagCartao = "sitef";
        // Saves these values to the configuration file so that the login screen starts from them.
        FuncoesGlobal.salvarTXTConfiguracoes();
        // The activation code is read from the server database, with "" when the key is absent.
        codigoAtivacao = servidor.getBanco().texto("codigo_ativacao_pagseguro", "");
        // An activated terminal approves the charges; the last test deactivates it to get a
        // refusal.
        new PlugPag(app).initializeAndActivatePinpad(new PlugPagActivationData(codigoAtivacao));
    }

    @After
    public void encerrar() throws InterruptedException {
        // Só a saída pelo gerente para a consulta do autoatendimento; a espera de 10 s entre consultas é interrompida.
        PagamentoAutoActivity.rodarLoopConsulta = false;
        // The thread is null if the screen never started its loop. The join waits at most 3 s, so
        // teardown cannot hang on it.
        if (autoatendimento != null && autoatendimento.threadLoopPrograma != null) {
            autoatendimento.threadLoopPrograma.interrupt();
            autoatendimento.threadLoopPrograma.join(3000);
        }
        // The server stops last, after the polling thread has been asked to end.
        servidor.stop();
    }

    @Test
    public void modoTefRapidoCobraGravaEEstorna() throws Exception {
        // PagSeguro runs both the charge and the refund through `TransacaoPagSeguro`, so both
        // steps end the terminal screen on the same success message.
        cobrarGravarEEstornarNoTefRapido("pagseguro", tef -> concluirNoTerminal(tef, "Transação realizada com sucesso."),
                tef -> concluirNoTerminal(tef, "Transação realizada com sucesso."));
    }

    /** Justa: o serviço da maquineta (ligado pelo login) aprova e estorna o que a tela pede. */
    @Test
    public void modoTefRapidoNaJustaGravaEEstorna() throws Exception {
        // Both callbacks are empty because the Justa service started by the login answers the
        // screen on its own.
        JSONObject pago = cobrarGravarEEstornarNoTefRapido("justa", tef -> { }, tef -> { });
        assertEquals("JUSTA", pago.getString("sNomeProvedor"));
        assertTrue(pago.getString("nsu").length() > 0);
    }

    /** Caixa: o m-SiTef do terminal aprova a cobrança; o estorno é só na retaguarda, como na tela de venda. */
    @Test
    public void modoTefRapidoNaCaixaGravaEEstorna() throws Exception {
        // The screen asks m-SiTef for a result: the action is checked, and the amount must be
        // "4290", the R$ 42,90 in cents. The test answers with CODRESP "0" and NSU_SITEF "778899",
        // which must come back as the saved payment's `nsu`.
        JSONObject pago = cobrarGravarEEstornarNoTefRapido("caixa", tef -> {
            Intent pedido = shadowOf(tef).getNextStartedActivityForResult().intent;
            assertEquals("br.com.softwareexpress.sitef.msitef.ACTIVITY_CLISITEF", pedido.getAction());
            assertEquals("4290", pedido.getStringExtra("valor"));
            shadowOf(tef).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("CODRESP", "0").putExtra("NUM_PARC", "1")
                    .putExtra("NSU_SITEF", "778899").putExtra("NSU_HOST", "112233").putExtra("BANDEIRA", "ELO").putExtra("COD_AUTORIZACAO", "654321"));
        }, tef -> { });
        assertEquals("CAIXA", pago.getString("sNomeProvedor"));
        assertEquals("778899", pago.getString("nsu"));
    }

    /** Rede: o app de pagamento da maquineta aprova a cobrança e desfaz a transação no estorno. */
    @Test
    public void modoTefRapidoNaRedeGravaEEstorna() throws Exception {
        // The same responder serves the charge and the refund, since both reach the Rede app as an
        // intent for result.
        JSONObject pago = cobrarGravarEEstornarNoTefRapido("rede", this::responderNoAppDaRede, this::responderNoAppDaRede);
        assertEquals("REDE", pago.getString("sNomeProvedor"));
        assertTrue(pago.getString("nsu").length() > 0);
    }

    /** Mercado Pago: o terminal aprova a cobrança; o estorno é pedido à retaguarda, como na tela de venda. */
    @Test
    public void modoTefRapidoNoMercadoPagoGravaEEstorna() throws Exception {
        JSONObject pago = cobrarGravarEEstornarNoTefRapido("mercadopago", tef -> { }, tef -> { });
        assertEquals("MERCADOPAGO", pago.getString("sNomeProvedor"));
        // The refund is proved by exactly one record in `estornos_mercadopago` whose `paymentId`
        // equals the payment's `transaction_id`.
        assertEquals(1, servidor.getBanco().filtrar("estornos_mercadopago", e -> e.optString("paymentId").equals(pago.optString("transaction_id"))).size());
    }

    @Test
    public void autoatendimentoPagaSolicitacaoPendenteESaiPeloGerente() throws Exception {
        // The activity is also stored in the field so that `encerrar` can stop its polling loop.
        PagamentoAutoActivity quiosque = autoatendimento = (PagamentoAutoActivity) entrarNoModo("pagseguro", R.id.checkPagamentoAutoatendimento, "caixa", "1234");
        // The polling loop finds pending request 1 on its own and pays it on the terminal; the
        // "Sucesso!" toast marks the end.
        esperar(() -> "Sucesso!".equals(ShadowToast.getTextOfLatestToast()));

        // Status 2 on the pending request marks it as paid, the same value that the quick TEF flow
        // leaves on `pagamentos_pendentes`.
        assertEquals(2, servidor.getBanco().buscar("pagamentos_pendentes_auto", "codigo_pag_pend_autoatendimento", 1).getInt("status"));
        JSONObject pago = servidor.getBanco().buscar("venda_pagamentos", "codigo_pag_pend_autoatendimento", 1);
        assertEquals(25.9, pago.getDouble("valor_pago"), 0.001);
        assertEquals(101, pago.getInt("codigo_venda"));
        assertEquals("PAGSEGURO", pago.getString("sNomeProvedor"));
        // After the payment the total field is cleared, ready for the next request.
        assertEquals("", texto(quiosque, R.id.textViewTotal));

        quiosque.findViewById(R.id.btnConfigs).performClick();
        // The settings button opens the manager login; "9999" is the password that passes, as the
        // wrong-password case with "8888" shows.
        AlertDialog login = entrarComoGerente(ShadowAlertDialog.getLatestAlertDialog(), "9999");
        // The options list is the first dialog, other than the login dialog, that becomes the
        // latest one and is showing.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != login && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog opcoes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deslogar", shadowOf(opcoes).getItems()[0].toString());
        shadowOf(opcoes).clickOnItem(0);
        Intent proxima;
        // Drains started intents that carry no component, stopping at the first explicit one,
        // which must be the login screen.
        while ((proxima = shadowOf(quiosque).getNextStartedActivity()) != null && proxima.getComponent() == null) { }
        assertEquals(LoginActivity.class.getName(), proxima.getComponent().getClassName());
        assertTrue(quiosque.isFinishing());
    }

    /** Autoatendimento recriado pelo sistema (giro da tela): sem servidor o login do gerente reabre; pelo Voltar a consulta para. */
    @Test
    public void autoatendimentoRecriadoReabreOGerenteSemServidorEParaAoSair() throws Exception {
        // With the server down the manager's credentials cannot be checked, so the manager login
        // dialog reopens instead of the options.
        servidor.stop();
        org.robolectric.android.controller.ActivityController<PagamentoAutoActivity> tela = Robolectric.buildActivity(PagamentoAutoActivity.class).setup();
        // `recreate` makes the system rebuild the screen, as on a rotation; the recreated instance
        // is the one that must keep working.
        PagamentoAutoActivity quiosque = autoatendimento = tela.recreate().get();
        quiosque.findViewById(R.id.btnConfigs).performClick();
        AlertDialog login = entrarComoGerente(ShadowAlertDialog.getLatestAlertDialog(), "9999");
        // Waits for a manager login dialog other than the one just filled, that is, the reopened
        // one.
        esperar(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d != login && d.isShowing() && d.findViewById(R.id.edtLoginGerente) != null));

        // The thread is captured before leaving, because the check needs it after the screen is
        // destroyed.
        Thread consulta = quiosque.threadLoopPrograma;
        quiosque.onBackPressed();
        tela.pause().stop().destroy();
        // The thread must have ended within 3 s of Back plus the end of the lifecycle, which shows
        // the loop stops on exit.
        consulta.join(3000);
        assertFalse(consulta.isAlive());
    }

    @Test
    public void matriculaListaAsContasDoAlunoEPagaUma() throws Exception {
        PagMatriculaActivity quiosque = (PagMatriculaActivity) entrarNoModo("pagseguro", R.id.checkPagamentoMatricula, "caixa", "1234");
        ((EditText) quiosque.findViewById(R.id.matriculaAluno)).setText("2024001");
        ((EditText) quiosque.findViewById(R.id.senhaAluno)).setText("1111");
        quiosque.findViewById(R.id.btnPesquisar).performClick();
        // The greeting appears only once the server has found student 2024001 with that password.
        esperar(() -> "Olá, Pedro Almeida".equals(texto(quiosque, R.id.txtOla)));
        ListView lista = contas(quiosque);
        // The student has two accounts; the first one (May) is the one paid below.
        assertEquals(2, lista.getAdapter().getCount());
        assertTrue(textos(lista.getAdapter().getView(0, null, lista)).contains("Mensalidade maio 2025"));

        lista.performItemClick(null, 0, 0);
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja realizar o pagamento?", shadowOf(pergunta).getMessage().toString());
        // After the negative button the latest dialog is the card dialog, which shows the account
        // balance, R$ 350,00.
        pergunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog cartao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("R$ 350,00", ((TextView) cartao.findViewById(R.id.lblSaldoPagarCartao)).getText().toString());
        cartao.findViewById(R.id.radioPix).performClick();
        cartao.findViewById(R.id.btnAdicionarCartao).performClick();
        concluirNoTerminal(quiosque, "Transação realizada com sucesso.");

        // The paid account leaves the list, so one remains, and it is June's.
        esperar(() -> contas(quiosque).getAdapter().getCount() == 1);
        assertTrue(textos(contas(quiosque).getAdapter().getView(0, null, contas(quiosque))).contains("Mensalidade junho 2025"));
        JSONObject aluno = servidor.getBanco().buscar("alunos", "matricula", "2024001");
        // On the server the paid account's balance drops to 0 and a payment of 350 is recorded for
        // account 1.
        assertEquals(0.0, aluno.getJSONArray("contas").getJSONObject(0).getDouble("saldo_contas"), 0.001);
        JSONObject pago = servidor.getBanco().buscar("pagamentos_matricula", "codigo_contas", 1);
        assertEquals(350.0, pago.getDouble("valor_pago"), 0.001);
    }

    @Test
    public void quiosquesConferemOsDadosEAceitamARecusaDoTerminal() throws Exception {
        // No login in this test: the session data a login would leave (client, store 1, user 1,
        // operator, IMEI, PagSeguro) is set directly so that the activities can be built on their
        // own.
        Constantes.setClienteConexao("lojademo");
        Constantes.clienteConexao = "lojademo";
        Constantes.codigo_loja = 1;
        Constantes.setCodUsuario(1);
        Constantes.setLoginUsuario("caixa");
        Constantes.imei = IMEI;
        Constantes.flagCartao = "pagseguro";

        // TEF rápido: sem o código do pagamento pendente nada vai para o terminal.
        ModoTefRapidoActivity tef = Robolectric.buildActivity(ModoTefRapidoActivity.class).setup().get();
        ((EditText) tef.findViewById(R.id.edtValorTefRapido)).setText("42,90");
        // Only the amount is filled, so the missing payment code must stop the charge.
        tef.findViewById(R.id.btnCobrarTefRapido).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Informe o código do pagamento.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Null shows that no activity was started for result, that is, nothing reached the
        // terminal.
        assertNull(shadowOf(tef).getNextStartedActivityForResult());

        // Matrícula: campo vazio e aluno desconhecido.
        PagMatriculaActivity matricula = Robolectric.buildActivity(PagMatriculaActivity.class).setup().get();
        // Both fields are still empty here.
        matricula.findViewById(R.id.btnPesquisar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Campo matrícula obrigatório!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) matricula.findViewById(R.id.matriculaAluno)).setText("2099999");
        ((EditText) matricula.findViewById(R.id.senhaAluno)).setText("1111");
        matricula.findViewById(R.id.btnPesquisar).performClick();
        // Unknown enrolment 2099999 leaves the list empty and the enrolment field visible for
        // another try.
        esperar(() -> textos(matricula.getWindow().getDecorView()).contains("Matricula ou senha invalida."));
        assertEquals(0, contas(matricula).getAdapter().getCount());
        assertEquals(View.VISIBLE, matricula.findViewById(R.id.matriculaAluno).getVisibility());
        // Saída pelo gerente: a senha errada é recusada e o login do gerente volta; a certa leva ao login do PDV.
        matricula.findViewById(R.id.imgLogo).performClick();
        // "8888" is the wrong password.
        AlertDialog primeiro = entrarComoGerente(ShadowAlertDialog.getLatestAlertDialog(), "8888");
        esperar(() -> "Usuario ou senha invalidos.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog denovo = null;
        // The loop keeps the last showing dialog, other than the first, that holds the manager
        // login field: the reopened login.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d != primeiro && d.isShowing() && d.findViewById(R.id.edtLoginGerente) != null) denovo = (AlertDialog) d;
        }
        // The correct password "9999" finishes the screen and opens the PDV login.
        entrarComoGerente(denovo, "9999");
        esperar(() -> matricula.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(matricula).getNextStartedActivity().getComponent().getClassName());

        // Autoatendimento: o terminal sem ativação recusa; o cliente cancela e a retaguarda cancela a solicitação.
        new PlugPag(app).deactivate(new PlugPagActivationData(codigoAtivacao));
        PagamentoAutoActivity quiosque = autoatendimento = Robolectric.buildActivity(PagamentoAutoActivity.class).setup().get();
        esperar(() -> texto(quiosque, R.id.statusPagamento).contains("TERMINAL NÃO ATIVADO"));
        assertEquals(View.VISIBLE, quiosque.findViewById(R.id.btCancelarOperacao).getVisibility());
        // The same pending request 1 that the successful self-service test pays; here it must end
        // cancelled.
        JSONObject pedido = servidor.getBanco().buscar("pagamentos_pendentes_auto", "codigo_pag_pend_autoatendimento", 1);
        quiosque.findViewById(R.id.btCancelarOperacao).performClick();
        // Status 3 marks the cancellation, after which the cancel button hides again.
        esperar(() -> pedido.optInt("status") == 3);
        esperar(() -> quiosque.findViewById(R.id.btCancelarOperacao).getVisibility() == View.GONE);
        // No payment was written for sale 101, the sale of that request.
        assertEquals(0, servidor.getBanco().filtrar("venda_pagamentos", x -> x.optInt("codigo_venda") == 101).size());
    }

    // ------------------------------------------------------------------ apoio

    /**
     * Modo TEF rápido com a maquineta dada: cobra R$ 42,90 do pagamento pendente 50 (o terminal faz o que lhe cabe em
     * noTerminal), que a retaguarda grava com esse código sem deixar Aguarde na tela, e o estorna pela lista (noTerminalEstorno).
     * Devolve o pagamento.
     */
    private JSONObject cobrarGravarEEstornarNoTefRapido(String maquineta, Consumer<Activity> noTerminal, Consumer<Activity> noTerminalEstorno) throws Exception {
        // Logs in with the quick TEF option on and gets the screen that the login opens.
        ModoTefRapidoActivity tef = (ModoTefRapidoActivity) entrarNoModo(maquineta, R.id.checkModoTefRapido, "caixa", "1234");
        assertEquals("Operador: caixa", texto(tef, R.id.lblOperadorTefRapido));
        // For Justa the service started by the login must be running before the charge, or nothing
        // would answer the screen.
        if (maquineta.equals("justa")) esperar(JustaTerminalHelper::isServiceRunning);

        ((EditText) tef.findViewById(R.id.edtValorTefRapido)).setText("42,90");
        ((EditText) tef.findViewById(R.id.edtCodigoPagamentoTefRapido)).setText("50");
        // The charge is sent; `noTerminal` then does what the chosen terminal needs to approve it.
        tef.findViewById(R.id.btnCobrarTefRapido).performClick();
        noTerminal.accept(tef);
        esperar(() -> "Pagamento aprovado e salvo.".equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, the wait requires that no "Aguarde" screen is left over.
        esperar(() -> ImpressaoPushApoio.semAguarde(tef));

        // The backend records the payment under the code typed in (50), for sale 102, and marks
        // pending request 50 with status 2.
        JSONObject pago = servidor.getBanco().buscar("venda_pagamentos", "codigo_venda_forma_pagamento", 50);
        assertEquals(42.9, pago.getDouble("valor_pago"), 0.001);
        assertEquals(102, pago.getInt("codigo_venda"));
        assertEquals(2, servidor.getBanco().buscar("pagamentos_pendentes", "codigo_venda_forma_pagamento", 50).getInt("status"));
        ListView lista = tef.findViewById(R.id.listPagamentosTefRapido);
        // The item text must start with the code and the amount separated by two spaces; the item
        // itself is the assertion message, so a failure shows what was listed.
        assertTrue(String.valueOf(lista.getAdapter().getItem(0)), String.valueOf(lista.getAdapter().getItem(0)).startsWith("#50  R$ 42,90"));

        // Tapping the item asks to confirm the refund of that payment.
        lista.performItemClick(null, 0, 0);
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja estornar o pagamento 50 no valor de R$ 42,90?", shadowOf(confirmar).getMessage().toString());
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        noTerminalEstorno.accept(tef);
        esperar(() -> "Estorno realizado com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refund the payment is flagged cancelled, and the list item ends with
        // "ESTORNADO".
        assertEquals(1, pago.getInt("flag_cancelado"));
        assertTrue(String.valueOf(lista.getAdapter().getItem(0)).endsWith("ESTORNADO"));
        return pago;
    }

    /**
     * Fills user "gerente" and the given password and taps Log in. The same dialog is returned so
     * that callers can tell later dialogs apart from it.
     */
    private static AlertDialog entrarComoGerente(AlertDialog login, String senha) {
        ((EditText) login.findViewById(R.id.edtLoginGerente)).setText("gerente");
        ((EditText) login.findViewById(R.id.edtSenhaGerente)).setText(senha);
        login.findViewById(R.id.btnLogar).performClick();
        return login;
    }

    private static ListView contas(Activity quiosque) {
        // The list has no id of its own: it is the first child of the container. Each call reads
        // it again, so a list that has been replaced is still found.
        return (ListView) ((ViewGroup) quiosque.findViewById(R.id.areaPagPendContasListView)).getChildAt(0);
    }

    /**
     * Escolhe a maquineta (a PagSeguro no diálogo; as outras, que o diálogo não oferece, no arquivo de configurações
     * do aparelho) e liga a opção do modo nas configurações do login, entra e abre a tela que o login abrir.
     */
    private Activity entrarNoModo(String maquineta, int opcao, String login, String senha) {
        // The settings dialog offers only PagSeguro, so any other provider is saved in the
        // configuration file before the login screen is built.
        if (!maquineta.equals("pagseguro")) {
            Constantes.flagCartao = maquineta;
            FuncoesGlobal.salvarTXTConfiguracoes();
        }
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping the version text opens the settings dialog that holds the mode options.
        tela.findViewById(R.id.textViewVersao).performClick();
        AlertDialog config = ShadowAlertDialog.getLatestAlertDialog();
        if (maquineta.equals("pagseguro")) config.findViewById(R.id.btnPagseguro).performClick();
        config.findViewById(opcao).performClick();
        // The options are set before the dialog is closed, and before the login that reads them.
        config.findViewById(R.id.imgFechar).performClick();
        ((EditText) tela.findViewById(R.id.ClienteConexao)).setText("lojademo");
        ((EditText) tela.findViewById(R.id.Login)).setText(login);
        ((EditText) tela.findViewById(R.id.Senha)).setText(senha);
        tela.findViewById(R.id.BtLogar).performClick();
        // Waits until the login starts its next activity, which depends on the mode and on the
        // server's answer.
        esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        // That activity is built from the intent the login started, with its extras.
        return abrir(shadowOf(tela).getNextStartedActivity());
    }

    private static Activity abrir(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(classe, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A tela chamou a TransacaoPagSeguro (pagamento ou estorno): abre-a, espera a mensagem final no diálogo do
     * terminal, toca "Fechar" e devolve o resultado à tela que chamou.
     */
    private void concluirNoTerminal(Activity chamadora, String mensagemFinal) {
        // Runs the main queue so that the pending start for result is recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent pedido = shadowOf(chamadora).getNextStartedActivityForResult().intent;
        assertEquals(TransacaoPagSeguro.class.getName(), pedido.getComponent().getClassName());
        TransacaoPagSeguro terminal = (TransacaoPagSeguro) abrir(pedido);
        // Waits until the latest dialog contains the final message shown by the terminal screen.
        esperar(() -> ShadowDialog.getLatestDialog() != null && textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(mensagemFinal));
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // `btn_cancel` is the "Fechar" button; tapping it must finish the terminal screen.
        dialogo.findViewById(R.id.btn_cancel).performClick();
        assertTrue(terminal.isFinishing());
        // The calling screen then receives `RESULT_CANCELED` with no data, and the queue is run so
        // it can handle that result.
        shadowOf(chamadora).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
    }

    /** Faz de Android: abre o app de pagamento da Rede que atende o Intent pedido pela tela e devolve a resposta dele. */
    private void responderNoAppDaRede(Activity tef) {
        ShadowLooper.idleMainLooper();
        Intent pedido = shadowOf(tef).getNextStartedActivityForResult().intent;
        // Resolves the requested intent through the package manager to the Rede activity that
        // handles it, copies the intent with that explicit class and builds the activity. Its
        // result code and result intent are then passed back to the calling screen.
        Activity appRede = abrir(new Intent(pedido).setClassName(app, app.getPackageManager().resolveActivity(pedido, 0).activityInfo.name));
        shadowOf(tef).receiveResult(pedido, shadowOf(appRede).getResultCode(), shadowOf(appRede).getResultIntent());
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the text of every `TextView` in the tree, one per line, with no visibility filter, so
     * hidden views count too.
     */
    private static String textos(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textos(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Roda a fila da tela principal até a condição valer (no máximo 15 s: o app chama System.gc() a cada pedido). */
    private static void esperar(BooleanSupplier condicao) {
        // Waits at most 15000 ms; a false result from the wait fails the test.
        if (!ImpressaoPushApoio.esperar(condicao, 15000)) throw new AssertionError("condição não atingida em 15 s");
    }
}
