/*
 * Drives register closing, the sales report, a sale's details, reprints and open-sale edits end to
 * end under Robolectric, each after a login through LoginActivity. Every test gets its own
 * ServidorPdv, and the assertions read its tables (caixas, vendas, venda_pagamentos, venda_itens,
 * emails_enviados) to confirm what the screens posted. Each screen is usually built from the
 * intent the previous screen started, so the flow follows the app's own navigation. Sales are
 * either posted straight to the back-end with venda or rung up on CaixaActivity tables. Settings
 * in Constantes are global; iniciar resets the e-mail flag to 0, so tests that need e-mail set it
 * to 1 after logging in.
 */
package raj.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import raj.ImpressaoPushApoio;
import raj.controller.Constantes;
import raj.controller.TextosIdiomas;
import rajtecnologia.pdv.R;
import servidorpdv.ServidorPdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raj.view.FechamentoRelatorioApoio.*;

/**
 * Closing the register, the sales report, a sale's details, reprints and sale edits, each from its screen against
 * the back-end replacement (stubs/servidorpdv), after a login through LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FechamentoRelatorioTest {

    private ServidorPdv servidor;

    @Before
    public void iniciarServidor() throws Exception {
        // Starting a new server per test means every test begins from the same seeded tables and
        // its own listening port.
        servidor = iniciar();
    }

    @After
    public void pararServidor() {
        // Stops the server after each test, including failed ones, so the next test's fresh
        // instance starts from the seed.
        servidor.stop();
    }

    /** Closing from the menu after a cash and a card sale: summary, declared amounts, print, login; then the reprint from login. */
    @Test
    public void fecharCaixaImprimeVoltaAoLoginEReimprime() throws Exception {
        // The login opens the register with 100,00 if asked, which is the opening amount
        // abrirFechamento later waits for.
        Intent menu = logar("caixa", "1234");
        // Cash sale of 22,90 with 30,00 received, so venda posts a change of 7,10. The card sale
        // below adds 13,00, making 35,90 sold.
        venda("201", 1, 22.9, 0, "Dinheiro", 22.9, 30.0);
        venda("101", 2, 6.5, 1, "Credito", 13.0, 13.0);

        FechamentoActivity tela = abrirFechamento(abrirDoMenu(menu, R.id.ivFechamento));
        // The withdrawal field starts at 0,00 because no withdrawal was posted on this register.
        assertEquals("0,00", ((EditText) tela.findViewById(R.id.edtValorSangria)).getText().toString());
        ((EditText) tela.findViewById(R.id.edtValorDinheiro)).setText("122,90");
        ((EditText) tela.findViewById(R.id.edtValorPOS)).setText("13,00");
        ((EditText) tela.findViewById(R.id.edtObservacao)).setText("Fim do turno");
        int antes = impressoes();
        // Clicks the close button and accepts the confirmation dialog that follows.
        confirmarFechamento(tela);
        // Tapping OK on the closing-done message starts the login screen. That intent is kept to
        // build the login for the reprint.
        Intent login = voltaAoLogin(tela);
        // The print runs off the main flow, so it is awaited after the screen has moved on.
        esperarImpressao(antes);

        // Looks up the row of the register the login opened. Status 2 is what this test expects
        // once the register is closed.
        JSONObject caixa = servidor.getBanco().buscar("caixas", "codigo_caixa_venda", Constantes.codigo_caixa_venda);
        assertEquals(2, caixa.getInt("status"));
        // The declared amounts reach the back-end as numbers: 122,90 becomes 122.9 (the 100,00
        // opening plus the 22,90 cash sale), and 13,00 becomes 13.0.
        assertEquals(122.9, caixa.getDouble("valor_fechamento_dinheiro"), 0.001);
        assertEquals(13.0, caixa.getDouble("valor_fechamento_pos"), 0.001);
        assertEquals("Fim do turno", caixa.getString("observacao_fechamento"));
        String texto = caixa.getString("texto_fechamento");
        // The closing text must show the 35,90 total (22,90 + 13,00) and a cash line for one sale
        // of 22,90.
        assertTrue(texto, texto.contains("Total vendido") && texto.contains("35,90") && texto.contains("Dinheiro (1)") && texto.contains("22,90"));

        LoginActivity telaLogin = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Tapping the version label opens the dialog that holds the last-closing reprint button.
        telaLogin.findViewById(R.id.textViewVersao).performClick();
        dialogoCom(R.id.btImprimirUltimoFechamento).findViewById(R.id.btImprimirUltimoFechamento).performClick();
        // The reprint asks again for login and password in a second dialog before it prints.
        Dialog reimpressao = dialogoCom(R.id.btnProseguir);
        ((EditText) reimpressao.findViewById(R.id.edtLogin)).setText("caixa");
        ((EditText) reimpressao.findViewById(R.id.edtSenha)).setText("1234");
        antes = impressoes();
        reimpressao.findViewById(R.id.btnProseguir).performClick();
        esperarImpressao(antes);
        // After printing, the credential dialog must close by itself within the wait.
        assertTrue(esperar(() -> !reimpressao.isShowing(), ESPERA));
    }

    /**
     * The manager closes from the login screen with e-mail allowed: an emptied amount goes as 0, an empty address is
     * refused; afterwards the menu's closing finds no open register.
     */
    @Test
    public void fechamentoPeloGerentePorEmailESemCaixaAberto() throws Exception {
        // The login in this test opens the register the manager closes later; the menu intent is
        // kept for the second visit to the closing screen.
        Intent menu = logar("caixa", "1234");
        venda("102", 1, 6.0, 0, "Dinheiro", 6.0, 10.0);
        // Captured while the register is still open, so the later lookup names that register
        // whatever the closing does to the global.
        int caixaAberto = Constantes.codigo_caixa_venda;
        // Set after the login, overriding the 0 from iniciar. With 1, the closing shows the e-mail
        // dialog instead of returning straight to login.
        Constantes.permiteEnvioEmailImpressao = 1;

        LoginActivity telaLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The same version-label tap as in the reprint test, here followed by the close-PDV
        // button.
        telaLogin.findViewById(R.id.textViewVersao).performClick();
        dialogoCom(R.id.btFecharPdv).findViewById(R.id.btFecharPdv).performClick();
        Dialog gerente = dialogoCom(R.id.edtSenhaGerente);
        ((EditText) gerente.findViewById(R.id.edtLoginCliente)).setText("lojademo");
        ((EditText) gerente.findViewById(R.id.edtLoginGerente)).setText("gerente");
        ((EditText) gerente.findViewById(R.id.edtSenhaGerente)).setText("9999");
        // After the manager's credentials are accepted, the login screen starts the closing screen
        // itself.
        gerente.findViewById(R.id.btnLogar).performClick();
        Intent[] fechamento = new Intent[1];
        assertTrue(esperar(() -> (fechamento[0] = shadowOf(telaLogin).getNextStartedActivity()) != null, ESPERA));
        // The closing started from the login screen carries acao_login 19, unlike the one started
        // from the menu.
        assertEquals(19, fechamento[0].getIntExtra("acao_login", 0));

        // The cash field is emptied and only the coin amount is filled in. The stored row shows an
        // empty field going through as 0.0.
        FechamentoActivity tela = abrirFechamento(fechamento[0]);
        ((EditText) tela.findViewById(R.id.edtValorDinheiro)).setText("");
        ((EditText) tela.findViewById(R.id.edtValorMoeda)).setText("6,00");
        confirmarFechamento(tela);
        Dialog envio = dialogoCom(R.id.btnEnviarEmail);
        envio.findViewById(R.id.btnEnviarEmail).performClick();
        // An empty address is refused with a toast, and the dialog stays open for a second try.
        assertEquals("Informe o Email para prosseguir.", ShadowToast.getTextOfLatestToast());
        assertTrue(envio.isShowing());
        ((EditText) envio.findViewById(R.id.edtEmail)).setText("gerente@lojademo.com.br");
        envio.findViewById(R.id.btnEnviarEmail).performClick();
        // The e-mail is sent and the same closing-done message leads back to login.
        voltaAoLogin(tela);

        JSONObject caixa = servidor.getBanco().buscar("caixas", "codigo_caixa_venda", caixaAberto);
        assertEquals(2, caixa.getInt("status"));
        assertEquals(0.0, caixa.getDouble("valor_fechamento_dinheiro"), 0.001);
        assertEquals(6.0, caixa.getDouble("valor_fechamento_moeda"), 0.001);
        JSONObject email = servidor.getBanco().buscar("emails_enviados", "email", "gerente@lojademo.com.br");
        assertEquals("Fechamento Caixa - " + Constantes.getNomeLoja(), email.getString("assunto"));
        // The e-mailed text is checked against the closing text stored on the register, so both
        // come from the same summary.
        assertEquals(caixa.getString("texto_fechamento"), email.getString("texto"));

        // The register was closed above, so opening the closing screen from the old menu now finds
        // none open.
        FechamentoActivity deNovo = Robolectric.buildActivity(FechamentoActivity.class, abrirDoMenu(menu, R.id.ivFechamento)).setup().get();
        AlertDialog semCaixa = esperarMensagem("Nenhum caixa aberto");
        deNovo.findViewById(R.id.btFecharCaixa).performClick();
        // The close button on that screen shows its own no-register message while the first
        // message is still up.
        esperarMensagem(TextosIdiomas.msg_nao_existe_caixa_para_fechar);
        tocar(semCaixa, DialogInterface.BUTTON_POSITIVE);
        // Accepting the first message returns the user to the menu.
        assertEquals(MenuActivity.class.getName(), shadowOf(deNovo).getNextStartedActivity().getComponent().getClassName());
    }

    /** The report lists exactly the sales of the chosen period, filters by payment form, and refuses an end date before the start. */
    @Test
    public void relatorioPorPeriodoEFormaDePagamento() throws Exception {
        Intent menu = logar("caixa", "1234");
        // Keeps both sales' codes to check which of them each filter lets through.
        String dinheiro = venda("201", 1, 22.9, 0, "Dinheiro", 22.9, 30.0).getString("codigo_venda");
        String cartao = venda("101", 2, 6.5, 1, "Credito", 13.0, 13.0).getString("codigo_venda");

        RelatorioActivity tela = Robolectric.buildActivity(RelatorioActivity.class, abrirDoMenu(menu, R.id.ivRelatorio)).setup().get();
        // Builds the expected list from the back-end itself: every sale of store 1 dated today,
        // not just the two posted here, because the default filter covers today.
        String hoje = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        List<String> deHoje = new ArrayList<>();
        for (JSONObject v : servidor.getBanco().linhas("vendas")) {
            if (v.optString("data_hora").startsWith(hoje) && v.optInt("codigo_loja") == 1) deHoje.add(String.valueOf(v.optInt("codigo_venda")));
        }
        assertTrue(deHoje.contains(dinheiro) && deHoje.contains(cartao));

        tela.findViewById(R.id.btnFiltrar).performClick();
        assertTrue(esperar(() -> codigos(tela).size() == deHoje.size(), ESPERA));
        // Compared as sets, because the order of cards in the list is not what is being tested.
        assertEquals(new HashSet<>(deHoje), new HashSet<>(codigos(tela)));

        ((Spinner) tela.findViewById(R.id.spinnerFormaPagamento)).setSelection(6);
        tela.findViewById(R.id.btnFiltrar).performClick();
        assertTrue(esperar(() -> !codigos(tela).contains(cartao), ESPERA));
        assertTrue(codigos(tela).contains(dinheiro));

        // Tomorrow's date as the start date puts the start after the end date, which the screen
        // must refuse.
        String amanha = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date(System.currentTimeMillis() + 86400000L));
        ((EditText) tela.findViewById(R.id.edtDataInicial)).setText(amanha);
        tela.findViewById(R.id.btnFiltrar).performClick();
        esperarMensagem("data inicial e maior que a data final");
        // The refused filter leaves the previous results on screen.
        assertTrue(codigos(tela).contains(dinheiro));
    }

    /** A sale's details list its items and payments; its receipt reprints; its invoice is generated and e-mailed. */
    @Test
    public void detalhesReimpressaoENotaDaVenda() throws Exception {
        Intent menu = logar("caixa", "1234");
        String codigo = venda("201", 1, 22.9, 0, "Dinheiro", 22.9, 30.0).getString("codigo_venda");
        // The controller is kept so the report can be paused and resumed after the details screen
        // closes.
        ActivityController<RelatorioActivity> relatorio = Robolectric.buildActivity(RelatorioActivity.class, abrirDoMenu(menu, R.id.ivRelatorio)).setup();
        RelatorioActivity tela = relatorio.get();
        ((EditText) tela.findViewById(R.id.edtCodigoVenda)).setText(codigo);
        // Filtering by the sale's code narrows the list, so its card is among the laid-out
        // children.
        tela.findViewById(R.id.btnFiltrar).performClick();
        assertTrue(esperar(() -> codigos(tela).contains(codigo), ESPERA));

        cartao(tela, codigo).findViewById(R.id.btnDetalhesVenda).performClick();
        Intent[] detalhes = new Intent[1];
        assertTrue(esperar(() -> (detalhes[0] = shadowOf(tela).getNextStartedActivity()) != null, ESPERA));
        // The details screen is built from the intent the card's button started, so it receives
        // the sale chosen in the report.
        DetalhesVendaActivity det = Robolectric.buildActivity(DetalhesVendaActivity.class, detalhes[0]).setup().get();
        assertEquals(codigo, ((TextView) det.findViewById(R.id.dvLabelCodVenda)).getText().toString());
        String vistos = textos(det);
        // Product 201 appears as X-Burguer at 22,90 with quantity 1, and the payment as cash 22,90
        // in one installment, which matches the venda call above.
        assertTrue(vistos, vistos.contains("X-Burguer - R$ 22,90\nQtd: 1") && vistos.contains("Dinheiro - R$ 22,90\nParcelas: 1"));
        det.findViewById(R.id.btnFecharDetalhesVenda).performClick();
        assertTrue(det.isFinishing());
        // Runs the report through pause and resume, as it would go when the details screen ends
        // and the report comes back into view.
        relatorio.pause().resume();

        int antes = impressoes();
        cartao(tela, codigo).findViewById(R.id.btnPrintVenda).performClick();
        esperarImpressao(antes);
        // A single reprint raises the sale's qtd_impressoes on the back-end to 1.
        assertEquals(1, servidor.getBanco().buscar("vendas", "codigo_venda", codigo).getInt("qtd_impressoes"));

        // The invoice button is checked for visibility only after e-mail is enabled.
        Constantes.permiteEnvioEmailImpressao = 1;
        View gerarNf = cartao(tela, codigo).findViewById(R.id.btnGerarNFVenda);
        assertEquals(View.VISIBLE, gerarNf.getVisibility());
        gerarNf.performClick();
        // Generating the invoice first asks for confirmation, and the latest alert dialog is that
        // question.
        tocar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Dialog envio = dialogoCom(R.id.btnEnviarEmail);
        ((EditText) envio.findViewById(R.id.edtEmail)).setText("cliente@exemplo.com.br");
        envio.findViewById(R.id.btnEnviarEmail).performClick();
        assertTrue(esperar(() -> "Comprovante enviado para cliente@exemplo.com.br.".equals(ShadowToast.getTextOfLatestToast()), ESPERA));
        JSONObject email = servidor.getBanco().buscar("emails_enviados", "email", "cliente@exemplo.com.br");
        assertEquals("Reimpressão Venda - " + Constantes.getNomeLoja(), email.getString("assunto"));
        String nota = servidor.getBanco().buscar("vendas", "codigo_venda", codigo).getString("numero_nf");
        // The e-mail must name the NFC-e number the back-end stored on the sale when the invoice
        // was generated.
        assertTrue(email.getString("texto").contains("NFC-e " + nota));
    }

    /** Two delivery orders printed from the report reach the kitchen printer at its IP (the Flutter module's printText); with the printer off nothing breaks. */
    @Test
    public void pedidosDeliveryDoRelatorioNaImpressoraDaCozinha() throws Exception {
        // The report is built straight from the menu intent, so its filters start at their
        // defaults, including the operator as seller.
        RelatorioActivity tela = Robolectric.buildActivity(RelatorioActivity.class, abrirDoMenu(logar("caixa", "1234"), R.id.ivRelatorio)).setup().get();
        // the delivery orders have no seller: the operator takes himself off the seller filter
        assertTrue(esperar(() -> ((TextView) tela.findViewById(R.id.aucVendedor)).length() > 0, ESPERA));
        tela.findViewById(R.id.clearAutocompleteVendedor).performClick();
        // The listener on port 9100 plays the kitchen printer. Try-with-resources closes it before
        // the last print, so sale 203 is printed with nothing listening.
        try (ImpressaoPushApoio.OuvinteTcp impressora = new ImpressaoPushApoio.OuvinteTcp(9100, false)) {
            imprimirDoRelatorio(tela, "201");
            imprimirDoRelatorio(tela, "202");
            // Sale 202 is printed second, so waiting for its header means both orders have arrived
            // before the full text is checked.
            assertTrue(esperar(() -> impressora.texto().contains("PEDIDO IFOOD 4522 - VENDA 202"), ESPERA));
            String recebido = impressora.texto();
            assertTrue(recebido, recebido.contains("PEDIDO IFOOD 4521 - VENDA 201") && recebido.contains("2 x X-Burguer") && recebido.contains("OBS: sem tomate"));
        }
        // the printer is off now: the app hears nothing back, its print ends as the others did
        imprimirDoRelatorio(tela, "203");
    }

    /** Finds the sale by its number in the report and taps its print button; waits until the print is done with no message on top. */
    private void imprimirDoRelatorio(RelatorioActivity tela, String codigo) {
        ((EditText) tela.findViewById(R.id.edtCodigoVenda)).setText(codigo);
        // Each call filters by code first, so the card to tap is found even when other sales are
        // listed.
        tela.findViewById(R.id.btnFiltrar).performClick();
        assertTrue(esperar(() -> codigos(tela).contains(codigo), ESPERA));
        cartao(tela, codigo).findViewById(R.id.btnPrintVenda).performClick();
        // Done means the back-end counted exactly one print of this sale and no dialog is left
        // showing. This holds for 203 too, with the printer off.
        assertTrue(dialogos(), esperar(() -> servidor.getBanco().buscar("vendas", "codigo_venda", codigo).optInt("qtd_impressoes") == 1
                && !ShadowDialog.getLatestDialog().isShowing(), ESPERA));
    }

    /** The sale screen's open-sales list (the back office's button): one sale's change is altered and reads back. */
    @Test
    public void trocoDeVendaAbertaAlteradoELidoDeNovo() throws Exception {
        String[] codigos = new String[2];
        // Creates two open sales on tables 1 and 2 and returns their open-sales dialog. The change
        // test uses the first, which was paid 5,00 in cash.
        Dialog lista = listaDeVendasAbertas(codigos);
        String codigo = codigos[0];

        Dialog troco = alterarTroco(lista, codigo);
        EditText valor = troco.findViewById(R.id.edtValor);
        // The coffee costs 6,50 and only 5,00 was paid, so the payment starts with no change.
        assertEquals("0,00", valor.getText().toString());
        valor.setText("1,00");
        troco.findViewById(R.id.btnSalvarValorAbertura).performClick();
        assertTrue(esperar(() -> "Troco alterado com successo.".equals(ShadowToast.getTextOfLatestToast()), ESPERA));
        assertFalse(troco.isShowing());
        // The sale has only the single cash payment vendaNaMesa waited for, so the first match is
        // the one that was edited.
        JSONObject pagamento = servidor.getBanco().filtrar("venda_pagamentos", f -> f.optString("codigo_venda").equals(codigo)).get(0);
        assertEquals(1.0, pagamento.getDouble("valor_troco"), 0.001);

        // Opening the change dialog again must read the saved 1,00 back from the back-end.
        Dialog deNovo = alterarTroco(lista, codigo);
        assertEquals("1,00", ((EditText) deNovo.findViewById(R.id.edtValor)).getText().toString());
    }

    /** Long-press on the sale's card, "Alterar Troco": the change dialog. */
    private Dialog alterarTroco(Dialog lista, String codigo) {
        // A long press opens an options list; the looper is idled so it shows, and its first item
        // opens the change dialog.
        cartaoNaLista(lista, codigo).findViewById(R.id.cardDetalhesVenda).performLongClick();
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return dialogoCom(R.id.btnSalvarValorAbertura);
    }

    /** Editing an open sale's payments from that list: a discount, a POS entry without its mandatory machine (refused), cash with change; then posted. */
    @Test
    public void edicaoDosPagamentosDeVendaAberta() throws Exception {
        String[] codigos = new String[2];
        Dialog lista = listaDeVendasAbertas(codigos);
        // The second sale, Misto quente at 12,00 with nothing paid, is the one whose payments are
        // edited.
        String codigo = codigos[1];

        cartaoNaLista(lista, codigo).findViewById(R.id.btnEditarVenda).performClick();
        Dialog edicao = dialogoCom(R.id.btnPagamentoPedido);
        TextView saldo = edicao.findViewById(R.id.lblSaldoPagamentoEntrega);
        ((RadioButton) edicao.findViewById(R.id.radioDesconto)).setChecked(true);
        ((EditText) edicao.findViewById(R.id.edtValorDesconto)).setText("2,00");
        edicao.findViewById(R.id.btnAdicionarPagamentoDesconto).performClick();
        ShadowLooper.idleMainLooper();
        // A 2,00 discount on 12,00 leaves a balance of 10,00.
        assertTrue(saldo.getText().toString(), saldo.getText().toString().contains("10,00"));

        ((RadioButton) edicao.findViewById(R.id.radioPOS)).setChecked(true);
        edicao.findViewById(R.id.btnAdicionarPagamentoPOS).performClick();
        // A POS payment without a machine chosen is refused with a message, and the balance stays
        // at 10,00.
        esperarMensagem(TextosIdiomas.msg_maquineta_obrigatorio);
        assertTrue(saldo.getText().toString().contains("10,00"));

        ((RadioButton) edicao.findViewById(R.id.radioDinheiro)).setChecked(true);
        // Idled after switching to cash so the cash fields are ready before an amount is typed.
        ShadowLooper.idleMainLooper();
        ((EditText) edicao.findViewById(R.id.edtValorDinheiro)).setText("50,00");
        // 50,00 received against the 10,00 balance gives 40,00 change. The currency sign is
        // stripped because only the amount is compared.
        assertEquals("40,00", ((EditText) edicao.findViewById(R.id.edtTrocoDinheiro)).getText().toString().replace("R$", "").trim());
        edicao.findViewById(R.id.btnAdicionarPagamentoDinheiro).performClick();
        ShadowLooper.idleMainLooper();
        // Adding the cash payment pays off the remaining 10,00.
        assertTrue(saldo.getText().toString().contains("0,00"));
        edicao.findViewById(R.id.btnPagamentoPedido).performClick();
        // Posting the edited payments shows a confirmation naming the sale, and the edit dialog
        // closes afterwards.
        esperarMensagem("Pagamentos da venda " + codigo + " atualizados");
        assertTrue(esperar(() -> !edicao.isShowing(), ESPERA));

        JSONObject venda = servidor.getBanco().buscar("vendas", "codigo_venda", codigo);
        // After the payments are posted, the sale's status is expected to be 1.
        assertEquals(1, venda.getInt("status"));
        StringBuilder ativos = new StringBuilder();
        // Only payments not flagged cancelled count, so the rows the edit replaced are ignored.
        for (JSONObject f : servidor.getBanco().filtrar("venda_pagamentos", f -> f.optString("codigo_venda").equals(codigo) && f.optInt("flag_cancelado") == 0)) {
            ativos.append(f.getInt("codigo_forma_pagamento")).append(':').append(f.getDouble("valor_pago")).append('/').append(f.getDouble("valor_troco")).append(' ');
        }
        // The expected active payments are the discount as form 4 at -2.0 with no change, then
        // cash as form 0 at 10.0 paid with 40.0 change.
        assertEquals("4:-2.0/0.0 0:10.0/40.0 ", ativos.toString());
    }

    /** The closing screen once the summary arrived (the opening amount the back-end holds, 100,00). */
    private FechamentoActivity abrirFechamento(Intent intent) {
        // The closing screen loads its summary from the back-end, so the opening field fills in
        // later than setup.
        FechamentoActivity tela = Robolectric.buildActivity(FechamentoActivity.class, intent).setup().get();
        EditText abertura = tela.findViewById(R.id.edtValorAbertura);
        // Waiting for the 100,00 opening the login recorded means the summary has arrived before
        // any field is edited.
        assertTrue(dialogos(), esperar(() -> abertura.getText().toString().equals("100,00"), ESPERA));
        return tela;
    }

    private void confirmarFechamento(FechamentoActivity tela) {
        // The close button asks for confirmation, and the positive button of that latest dialog
        // carries the closing on.
        tela.findViewById(R.id.btFecharCaixa).performClick();
        tocar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** OK on "closing done" starts the login screen. */
    private Intent voltaAoLogin(FechamentoActivity tela) {
        // The app must show the closing-done message before the login screen is started, so the
        // message is awaited first.
        tocar(esperarMensagem(TextosIdiomas.msg_fechamento_caixa_realizado), DialogInterface.BUTTON_POSITIVE);
        Intent login = shadowOf(tela).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    /**
     * The open-sales list of the sale screen, its button turned on by the back office: on the screen, table 1 gets a
     * coffee (6,50) with 5,00 paid in cash and table 2 a Misto quente (12,00); the button lists both open sales
     * (codes into codigos) in its dialog.
     */
    private Dialog listaDeVendasAbertas(String[] codigos) throws Exception {
        // Switches on the sale screen's open-sales button in the back-end configuration before
        // logging in and opening the sale screen.
        servidor.getBanco().objeto("configuracao").put("flag_bt_pdv_consultar_pedidos", 1);
        CaixaActivity caixa = Robolectric.buildActivity(CaixaActivity.class, abrirDoMenu(logar("caixa", "1234"), R.id.ivCaixa)).setup().get();
        // Table at row 0 gets barcode 7891000100103 with 5,00 in cash; the table at row 1 gets
        // barcode 2000000002028 with no payment.
        codigos[0] = vendaNaMesa(caixa, 0, "7891000100103", "5,00");
        codigos[1] = vendaNaMesa(caixa, 1, "2000000002028", null);
        caixa.findViewById(R.id.btnConsultarPedidos).performClick();
        Dialog lista = dialogoCom(R.id.recyclerPedidos);
        // Both calls fail if either sale's card is missing from the dialog.
        cartaoNaLista(lista, codigos[0]);
        cartaoNaLista(lista, codigos[1]);
        // Exactly two entries, so the list holds only the two sales opened here.
        assertEquals(2, ((RecyclerView) lista.findViewById(R.id.recyclerPedidos)).getAdapter().getItemCount());
        return lista;
    }

    /** On the sale screen: Mesas, the table at that row, the product by its barcode, optionally that much in cash; the sale's code. */
    private String vendaNaMesa(CaixaActivity caixa, int mesa, String codigoBarras, String dinheiro) {
        // The sale code is kept so the wait below can tell when the table has opened a new sale.
        int antes = CaixaActivity.codigoVenda;
        caixa.findViewById(R.id.btnMesas).performClick();
        ListView mesas = dialogoCom(R.id.listMesas).findViewById(R.id.listMesas);
        // The row view comes from the adapter, so the click goes through the list's item-click
        // handler as a tap would.
        mesas.performItemClick(mesas.getAdapter().getView(mesa, null, mesas), mesa, 0);
        // A higher sale code and statusVenda 10 together mean the table's sale is open on screen.
        assertTrue(esperar(() -> CaixaActivity.codigoVenda > antes && CaixaActivity.statusVenda == 10, ESPERA));
        int venda = CaixaActivity.codigoVenda;
        ((EditText) caixa.findViewById(R.id.edtCodigoBarraHeader)).setText(codigoBarras);
        caixa.findViewById(R.id.btnPesquisarProdHeader).performClick();
        // The barcode search adds one item row for this sale on the back-end; waiting for exactly
        // one guards against a double add.
        assertTrue(esperar(() -> servidor.getBanco().filtrar("venda_itens", i -> i.optInt("codigo_venda") == venda).size() == 1, ESPERA));
        if (dinheiro != null) {
            caixa.findViewById(R.id.btnPagamento).performClick();
            Dialog pagamento = dialogoCom(R.id.btnPagDinheiro);
            ((EditText) pagamento.findViewById(R.id.edtValorPagamento)).setText(dinheiro);
            pagamento.findViewById(R.id.btnPagDinheiro).performClick();
            // The cash payment counts once one payment row for the sale exists on the back-end.
            assertTrue(esperar(() -> servidor.getBanco().filtrar("venda_pagamentos", f -> f.optInt("codigo_venda") == venda).size() == 1, ESPERA));
        }
        return Integer.toString(venda);
    }

    /** The card of one sale in the open-sales dialog, laid out. */
    private static View cartaoNaLista(Dialog lista, String codigo) {
        RecyclerView rv = lista.findViewById(R.id.recyclerPedidos);
        // RecyclerView creates its child views only on layout, so the list is measured and laid
        // out before its children are searched.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 800, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            // Cards are matched by the sale code they display, not by position in the list.
            if (((TextView) c.findViewById(R.id.lblCodigoVenda)).getText().toString().equals(codigo)) return c;
        }
        throw new AssertionError("venda " + codigo + " fora da lista");
    }
}
