/*
 * Drives the sale screen end to end against the local ServidorPdv back end: customer lookup and
 * signup, paying a customer's fiado account on a card terminal, tables, comandas and delivery
 * orders. Each test gets a freshly started server and a CaixaActivity reached through login via
 * the setup helpers, then checks results by reading the server's database rows. Flows are
 * asynchronous, so each step waits on a row, a static field of CaixaActivity or a dialog before
 * the next one. Private helpers bundle repeated flows such as adding an item, paying a sale
 * credit, opening a fiado account and sending a Firebase push.
 */
package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.recyclerview.widget.RecyclerView;

import raj.ImpressaoPushApoio;
import raj.controller.Constantes;
import raj.controller.TextosIdiomas;
import rajtecnologia.pdv.R;
import servidorpdv.ServidorPdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raj.view.ApoioClientesMesasDelivery.*;
import static raj.view.LoginTestSupport.dialogCom;

/** The sale screen's customer, table/comanda and delivery jobs, from login, against the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
public class CaixaClientesMesasDeliveryTest {

    /**
     * A new server per test, stopped in fechar, so seed data starts unchanged each time.
     */
    private ServidorPdv servidor;
    /**
     * The register screen that each test drives.
     */
    private CaixaActivity caixa;

    @Before
    public void abrir() throws Exception {
        servidor = iniciarServidor();
        // Link 7 must be in the configuration before login; the pending payment pushed in the
        // fiado test names link 7, which is how the device knows it is meant for it.
        servidor.getBanco().objeto("configuracao").put("tefnovo_codigo_link", 7);
        caixa = abrirCaixa();
    }

    @After
    public void fechar() {
        // Stopping the server frees its port; the static CaixaActivity fields are not reset here.
        servidor.stop();
    }

    /**
     * Reads the sale row straight from the server's database, so asserts see what the app actually
     * saved.
     */
    private JSONObject venda(int codigo) {
        return servidor.getBanco().buscar("vendas", "codigo_venda", codigo);
    }

    /** Scans a barcode in the header and waits for the item to reach the back-end. */
    private void adicionarProduto(String codigoBarras) {
        // The item count is taken before the scan so the wait can detect one new row rather than
        // any rows.
        int antes = servidor.getBanco().linhas("venda_itens").size();
        digitar(caixa.getWindow().getDecorView(), R.id.edtCodigoBarraHeader, codigoBarras);
        caixa.findViewById(R.id.btnPesquisarProdHeader).performClick();
        // codigoVenda > 0 also ensures a sale exists, since the first scan opens one.
        esperar(() -> servidor.getBanco().linhas("venda_itens").size() > antes && CaixaActivity.codigoVenda > 0, "item na venda");
    }

    @Test
    public void clienteEncontradoPeloCpfEAssociadoAVenda() {
        adicionarProduto("7891000100103");
        caixa.findViewById(R.id.btnAdicionarCliente).performClick();
        AlertDialog d = esperarDialogoCom(R.id.btnBuscarCliente);
        ((EditText) d.findViewById(R.id.edtCpfCliente)).setText("529.982.247-25");
        // Searching takes the CPF as typed with punctuation; the match shows up in the name field.
        d.findViewById(R.id.btnBuscarCliente).performClick();
        esperar(() -> "Maria Souza".equals(texto(d.getWindow().getDecorView(), R.id.edtNomeCliente)), "cliente achado");
        d.findViewById(R.id.btnAssociarCliente).performClick();
        // Maria Souza is customer 1 in the seed, so the sale row must point at code 1 once
        // associated.
        esperar(() -> venda(CaixaActivity.codigoVenda).optInt("codigo_cliente") == 1, "cliente gravado na venda");
        assertFalse(d.isShowing());
        assertTrue(texto(caixa.getWindow().getDecorView(), R.id.lblClienteVenda).startsWith("Maria Souza"));
        // The CPF for the receipt is stored as digits only: 529.982.247-25 becomes 52998224725.
        assertEquals("52998224725", venda(CaixaActivity.codigoVenda).optString("cpf_nota"));
    }
    @Test
    public void clienteNovoComEnderecoPeloCepECpfInvalidoRecusado() throws Exception {
        caixa.findViewById(R.id.btnAdicionarCliente).performClick();
        esperarDialogoCom(R.id.btnCadastrarCliente).findViewById(R.id.btnCadastrarCliente).performClick();
        AlertDialog cad = esperarDialogoCom(R.id.btnSalvarCadastro);
        ((EditText) cad.findViewById(R.id.edtNomeCadastro)).setText("Lucas Prado");
        ((EditText) cad.findViewById(R.id.edtCpfCadastro)).setText("714.602.380-00");
        ((EditText) cad.findViewById(R.id.edtTelefoneCadastro)).setText("(11) 98765-4321");
        // Saving with an invalid CPF shows the preencher_cpf message and writes nothing.
        cad.findViewById(R.id.btnSalvarCadastro).performClick();
        assertEquals(TextosIdiomas.msg_preencher_cpf, esperarMensagem());
        // The seed holds two customers, so 2 confirms the refused signup added no row.
        assertEquals(2, servidor.getBanco().linhas("clientes").size());

        cad.findViewById(R.id.btnAdicionarEnderecoCadastro).performClick();
        AlertDialog end = esperarDialogoCom(R.id.btnSalvarEndereco);
        EditText cep = end.findViewById(R.id.edtCepEndereco);
        cep.setText("01001-000");
        // The CEP lookup runs when the field loses focus; the listener is called directly because
        // no real focus change happens in the test.
        cep.getOnFocusChangeListener().onFocusChange(cep, false);
        // The street arrives from the server's CEP answer, not from the user.
        esperar(() -> "Praca da Se".equals(texto(end.getWindow().getDecorView(), R.id.edtLogradouroEndereco)), "CEP consultado");
        ((EditText) end.findViewById(R.id.edtNumeroEndereco)).setText("10");
        end.findViewById(R.id.btnSalvarEndereco).performClick();
        ((EditText) cad.findViewById(R.id.edtCpfCadastro)).setText("714.602.380-01");
        cad.findViewById(R.id.btnSalvarCadastro).performClick();
        // A third row means this save went through.
        esperar(() -> servidor.getBanco().linhas("clientes").size() == 3, "cliente gravado");
        JSONObject novo = servidor.getBanco().linhas("clientes").get(2);
        // The customer's CPF keeps its punctuation, unlike cpf_nota on a sale.
        assertEquals("714.602.380-01", novo.getString("cpf_cnpj"));
        JSONObject e = novo.getJSONArray("enderecos").getJSONObject(0);
        // The address CEP is stored as digits only: 01001-000 becomes 01001000.
        assertEquals("01001000", e.getString("cep"));
        assertEquals("Sao Paulo", e.getString("cidade"));
        assertEquals("10", e.getString("numero_endereco"));
        esperar(() -> texto(caixa.getWindow().getDecorView(), R.id.lblClienteVenda).startsWith("Lucas Prado"), "cliente na venda");
    }

    /**
     * Fiado pago no cartão, na Stone e na GetNet: a conta fica paga e o pagamento leva o NSU da maquineta. O cartão do
     * fiado recusado, ou desistido com o diálogo do Fiado fechado, não leva o crédito seguinte da venda: ele fica na venda.
     */
    @Test
    public void fiadoPagoNoCartaoDaStoneEDaGetNet() {
        // Stone (conta 1, crédito): o app de pagamento responde por deep link à StonePaymentActivity
        ShadowActivity.IntentForResult pedido = pagarFiadoNoCartao("stone", 1);
        // The request sent to the Stone terminal starts StonePaymentActivity, which is what the
        // phone would launch.
        ActivityController<StonePaymentActivity> stone = Robolectric.buildActivity(StonePaymentActivity.class, pedido.intent).setup();
        // The payment app's reply is the deep link the application started next; it is fetched
        // from the application, not from the activity.
        Intent resposta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Delivering the deep link through newIntent imitates the payment app returning to the
        // already open activity.
        stone.newIntent(resposta);
        // StonePaymentActivity's result is handed back to the register as the answer to its
        // original request.
        shadowOf(caixa).receiveResult(pedido.intent, shadowOf(stone.get()).getResultCode(), shadowOf(stone.get()).getResultIntent());
        // Account 1 must be paid with the NSU being the deep link's atk value.
        esperarFiadoPago(1, "STONE", resposta.getData().getQueryParameter("atk"));

        // A GetNet recusa o cartão da conta 2 (o crédito da venda que vem depois fica na venda); o cliente desiste no
        // terminal e o diálogo do Fiado é fechado (idem)
        adicionarProduto("7891000100103");
        pedido = pagarFiadoNoCartao("getnet", 2);
        // A declined GetNet answer carries result 1 and a denial detail; account 2 must stay open.
        shadowOf(caixa).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().putExtra("result", "1").putExtra("resultDetails", "TRANSACAO NEGADA"));
        // After the refusal, the next credit must be recorded as this sale's first GetNet payment
        // rather than going to the fiado account.
        pagarVendaNaGetNet(1);
        // Both dialogs are closed before retrying, since the refused flow leaves them open.
        fecharFiado();
        pedido = pagarFiadoNoCartao("getnet", 2);
        // A canceled result with no data means the customer gave up at the terminal.
        shadowOf(caixa).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        fecharFiado();
        // O pagamento pendente 50 que a retaguarda manda a este aparelho (link TEF 7) fica com o seu código, não no fiado
        pushFirebase("TEF", "Pagamento pendente", "{\"valido\":1,\"tefnovo_codigo_link\":7,\"codigo_venda_forma_pagamento_buscar\":50}");
        // The push opens a dialog titled Pagamento pendente; polling waits for it since the
        // service may show it asynchronously.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Pagamento pendente".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), "pagamento pendente");
        // Confirming the pending payment sends a new request to the terminal, read after the
        // looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pedido = shadowOf(caixa).getNextStartedActivityForResult();
        // The GetNet approval carries NSU 000555111 for the pending payment.
        shadowOf(caixa).receiveResult(pedido.intent, Activity.RESULT_OK, ImpressaoPushApoio.aprovadoNaGetNet(pedido.intent, "000555111"));
        // Status 2 on pending payment 50 is the paid state this test waits for.
        esperar(() -> servidor.getBanco().buscar("pagamentos_pendentes", "codigo_venda_forma_pagamento", 50).optInt("status") == 2, "pendente pago");
        // The pending row records which payment row paid it; that row is fetched by its code.
        JSONObject pendente = servidor.getBanco().buscar("venda_pagamentos", "codigo_venda_forma_pagamento",
                servidor.getBanco().buscar("pagamentos_pendentes", "codigo_venda_forma_pagamento", 50).optInt("codigo_venda_forma_pagamento_pago"));
        assertEquals("000555111", pendente.optString("NSU_SITEF"));
        // The payment belongs to sale 102 from the pending record, not to the sale open on screen.
        assertEquals(102, pendente.optInt("codigo_venda"));
        // Still one fiado payment, the Stone one; neither the refusal, the cancel nor the pending
        // payment added a fiado row.
        assertEquals(1, servidor.getBanco().linhas("fiado_pagamentos").size());
        // The next sale credit must still land on the sale, now as its second GetNet payment.
        pagarVendaNaGetNet(2);

        // GetNet (conta 2, débito): o app GetNet aprova o que foi pedido
        pedido = pagarFiadoNoCartao("getnet", 2);
        // The GetNet request carries the amount as a zero-padded twelve-digit string.
        assertEquals("000000003290", pedido.intent.getStringExtra("amount"));
        // This time the approval is for the fiado request itself.
        shadowOf(caixa).receiveResult(pedido.intent, Activity.RESULT_OK, ImpressaoPushApoio.aprovadoNaGetNet(pedido.intent, "000123456"));
        esperarFiadoPago(2, "GETNET", "000123456");
    }

    /** Crédito de R$ 1,00 da venda aberta pelo botão Pagamento, aprovado no app GetNet: fica como o pagamento n da venda. */
    private void pagarVendaNaGetNet(int n) {
        // The payment dialog charges R$ 1,00 of the open sale on credit.
        caixa.findViewById(R.id.btnPagamento).performClick();
        AlertDialog pagamento = esperarDialogoCom(R.id.btnPagCredito);
        ((EditText) pagamento.findViewById(R.id.edtValorPagamento)).setText("1,00");
        pagamento.findViewById(R.id.btnPagCredito).performClick();
        ShadowLooper.idleMainLooper();
        // Reads the request sent to the GetNet app, then answers it approved.
        ShadowActivity.IntentForResult pedido = shadowOf(caixa).getNextStartedActivityForResult();
        // Appending n gives each approval its own NSU, so payments 1 and 2 differ.
        shadowOf(caixa).receiveResult(pedido.intent, Activity.RESULT_OK, ImpressaoPushApoio.aprovadoNaGetNet(pedido.intent, "00098765" + n));
        // Counts this sale's GetNet payments; waiting for exactly n catches a credit that went
        // elsewhere or was doubled.
        esperar(() -> servidor.getBanco().filtrar("venda_pagamentos", p -> p.optInt("codigo_venda") == CaixaActivity.codigoVenda
                && "GETNET".equalsIgnoreCase(p.optString("sNomeProvedor"))).size() == n, "crédito " + n + " na venda");
    }

    /** A retaguarda manda ao aparelho, pelo Firebase, a notificação dada com estes atualizar_dados. */
    private static void pushFirebase(String titulo, String mensagem, String dados) {
        // The back end's instructions travel as JSON in the atualizar_dados data field.
        java.util.Map<String, String> push = new java.util.HashMap<>();
        push.put("atualizar_dados", dados);
        // The messaging service is built directly and handed the message, so no real Firebase
        // connection is used.
        Robolectric.setupService(raj.firebase.FirebaseNotificationsService.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(push, new com.google.firebase.messaging.RemoteMessage.Notification(titulo, mensagem)));
    }

    /** Fechar no diálogo do Fiado e no dos clientes. */
    private static void fecharFiado() {
        // The Fiado dialog is closed first, then the customer list behind it.
        esperarDialogoCom(R.id.btnFecharFiado).findViewById(R.id.btnFecharFiado).performClick();
        esperarDialogoCom(R.id.btnFecharClientesFiado).findViewById(R.id.btnFecharClientesFiado).performClick();
    }

    /**
     * Com o aparelho na maquineta dada: Mais opções, Fiado, Maria Souza, marca a primeira conta em aberto, a forma
     * (1 crédito, 2 débito) e Pagar; devolve o pedido que foi à maquineta.
     */
    private ShadowActivity.IntentForResult pagarFiadoNoCartao(String maquineta, int forma) {
        // flagCartao selects which terminal's app the card request goes to.
        Constantes.flagCartao = maquineta;
        caixa.findViewById(R.id.btnMaisOpcoes).performClick();
        ListView opcoes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The options list is searched by label rather than by a fixed position.
        for (int i = 0; i < opcoes.getAdapter().getCount(); i++) {
            // The loop keeps going after a match, so every item labeled Fiado is clicked.
            if ("Fiado".equals(opcoes.getAdapter().getItem(i))) clicarItem(opcoes, i);
        }
        // The customers with fiado are listed by a RecyclerView that fills once the server
        // answers.
        RecyclerView clientes = esperarDialogoCom(R.id.recyclerClientesFiado).findViewById(R.id.recyclerClientesFiado);
        esperar(() -> linha(clientes, 0) != null, "clientes com fiado");
        // Maria Souza is the first row; the positive button then confirms the choice.
        linha(clientes, 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog fiado = esperarDialogoCom(R.id.recyclerFiado);
        RecyclerView contas = fiado.findViewById(R.id.recyclerFiado);
        esperar(() -> linha(contas, 0) != null, "contas em aberto");
        // Only the first open account is ticked.
        linha(contas, 0).findViewById(R.id.checkBox1).performClick();
        ((Spinner) fiado.findViewById(R.id.spinnerFormaPagFiado)).setSelection(forma);
        // Paying starts the terminal request; idling lets it be posted before the request is read.
        fiado.findViewById(R.id.btnPagarFiado).performClick();
        ShadowLooper.idleMainLooper();
        // May be null if no terminal request was started.
        return shadowOf(caixa).getNextStartedActivityForResult();
    }

    private void esperarFiadoPago(int conta, String maquineta, String nsu) {
        // Status 1 marks the account as paid.
        esperar(() -> servidor.getBanco().buscar("fiado_contas", "codigo_contas", conta).optInt("status") == 1, "conta " + conta + " paga");
        // The account row names its payment row, which holds the provider and NSU.
        JSONObject pago = servidor.getBanco().buscar("fiado_pagamentos", "codigo_fiado_pagamento",
                servidor.getBanco().buscar("fiado_contas", "codigo_contas", conta).optInt("codigo_fiado_pagamento"));
        assertEquals(maquineta, pago.optString("sNomeProvedor"));
        assertEquals(nsu, pago.optString("NSU_SITEF"));
    }

    private ListView abrirMesas() {
        // The dialog already open is remembered so the wait below only accepts a new one.
        android.app.Dialog antes = dialogCom(R.id.listMesas);
        caixa.findViewById(R.id.btnMesas).performClick();
        // The adapter is also awaited, since the list fills after the server answers.
        esperar(() -> dialogCom(R.id.listMesas) != null && dialogCom(R.id.listMesas) != antes
                && ((ListView) dialogCom(R.id.listMesas).findViewById(R.id.listMesas)).getAdapter() != null, "mesas");
        return dialogCom(R.id.listMesas).findViewById(R.id.listMesas);
    }

    @Test
    public void mesaAbertaRecebeItemEETransferidaParaOutraMesa() {
        ListView mesas = abrirMesas();
        // The seed holds four tables.
        assertEquals(4, mesas.getAdapter().getCount());
        clicarItem(mesas, 0);
        // statusVenda 10 marks a sale opened for a table.
        esperar(() -> CaixaActivity.codigoVenda > 0 && CaixaActivity.statusVenda == 10, "mesa aberta");
        int venda = CaixaActivity.codigoVenda;
        assertEquals(1, venda(venda).optInt("codigo_mesa"));
        adicionarProduto("7891000100103");
        // Adding an item must not start a new sale; it stays on the table's sale.
        assertEquals(venda, CaixaActivity.codigoVenda);

        ListView l2 = abrirMesas();
        android.view.View linha = l2.getAdapter().getView(0, null, l2);
        // The first table shows occupied with the value of the one item, R$ 6,50.
        assertEquals("Ocupada - R$ 6,50", texto(linha, R.id.lblStatusMesa));
        assertEquals("#" + venda, texto(linha, R.id.lblPedidoMesa));
        // A long press opens the table's options; the first is transfer.
        l2.getOnItemLongClickListener().onItemLongClick(l2, linha, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        esperar(() -> "Transferir para a mesa".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), "mesas destino");
        // The first entry in the destination list is table 2, the first free one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Both the stored sale and the screen's table must move to table 2.
        esperar(() -> venda(venda).optInt("codigo_mesa") == 2 && CaixaActivity.codigoMesa == 2, "mesa transferida");
        // The transfer keeps the single item on the same sale.
        assertEquals(1, servidor.getBanco().filtrar("venda_itens", i -> i.optInt("codigo_venda") == venda).size());
    }

    @Test
    public void comandaPeloNumeroEComandaDesconhecidaRecusada() {
        // Comandas, then search by number.
        caixa.findViewById(R.id.btnComandas).performClick();
        esperarDialogoCom(R.id.btnPesquisarComanda).findViewById(R.id.btnPesquisarComanda).performClick();
        AlertDialog p = esperarDialogoCom(R.id.btnPesquisarComandaNumero);
        ((EditText) p.findViewById(R.id.edtNumeroPesquisaComanda)).setText("999");
        p.findViewById(R.id.btnPesquisarComandaNumero).performClick();
        // An unknown number is refused with a message naming it.
        assertEquals("Comanda 999 nao cadastrada.", esperarMensagem());
        // codigoVenda 0 means no sale was opened for the refused comanda.
        assertEquals(0, CaixaActivity.codigoVenda);

        caixa.findViewById(R.id.btnComandas).performClick();
        esperarDialogoCom(R.id.btnPesquisarComanda).findViewById(R.id.btnPesquisarComanda).performClick();
        AlertDialog p2 = esperarDialogoCom(R.id.btnPesquisarComandaNumero);
        ((EditText) p2.findViewById(R.id.edtNumeroPesquisaComanda)).setText("100");
        p2.findViewById(R.id.btnPesquisarComandaNumero).performClick();
        // statusVenda 11 marks a sale opened for a comanda.
        esperar(() -> CaixaActivity.codigoVenda > 0 && CaixaActivity.statusVenda == 11, "comanda aberta");
        // Comanda number 100 is comanda code 1 in the seed.
        assertEquals(1, venda(CaixaActivity.codigoVenda).optInt("codigo_comanda"));
        adicionarProduto("7894900011517");
        int venda100 = CaixaActivity.codigoVenda;
        // The comanda's sale gets exactly the one scanned item.
        assertEquals(1, servidor.getBanco().filtrar("venda_itens", i -> i.optInt("codigo_venda") == venda100).size());

        // A new comanda: an empty number is refused naming what is missing; comanda 57 gets a coffee.
        caixa.findViewById(R.id.btnComandas).performClick();
        esperarDialogoCom(R.id.btnNovaComanda).findViewById(R.id.btnNovaComanda).performClick();
        AlertDialog nova = esperarDialogoCom(R.id.btnSalvarComanda);
        // Saving with an empty number is refused.
        nova.findViewById(R.id.btnSalvarComanda).performClick();
        // The message names the missing field.
        assertEquals("Número da comanda", esperarMensagem());
        ((EditText) nova.findViewById(R.id.edtDescriComanda)).setText("57");
        nova.findViewById(R.id.btnSalvarComanda).performClick();
        // A larger codigoVenda than comanda 100's shows a new sale was opened for 57.
        esperar(() -> CaixaActivity.codigoVenda > venda100 && CaixaActivity.statusVenda == 11, "comanda 57 aberta");
        adicionarProduto("7891000100103");

        // Both closed together with a service fee of 5,00: 6,00 + 6,50 + 5,00 paid in cash, the sale finishes.
        caixa.findViewById(R.id.btnComandas).performClick();
        esperarDialogoCom(R.id.btnFinalizarComandas).findViewById(R.id.btnFinalizarComandas).performClick();
        AlertDialog fechar = esperarDialogoCom(R.id.btnConfirmarFinalizarComandas);
        // Both comandas are added to the close list one at a time through the same field.
        for (String numero : new String[]{"100", "57"}) {
            ((EditText) fechar.findViewById(R.id.edtNumeroComandaFinalizar)).setText(numero);
            fechar.findViewById(R.id.btnAdicionarComandaFinalizar).performClick();
        }
        ((EditText) fechar.findViewById(R.id.edtTaxaFinalizarComandas)).setText("5,00");
        fechar.findViewById(R.id.btnConfirmarFinalizarComandas).performClick();
        AlertDialog pagamento = esperarDialogoCom(R.id.btnPagDinheiro);
        // The balance is 6,00 + 6,50 for the two items plus the 5,00 fee: 17,50.
        assertTrue(texto(pagamento.getWindow().getDecorView(), R.id.lblSaldoPagamento).endsWith("R$ 17,50"));
        pagamento.findViewById(R.id.btnPagDinheiro).performClick();
        // The combined close finishes the sale of comanda 100; status 1 is finished, with up to 30
        // seconds allowed.
        esperar(() -> venda(venda100).optInt("status") == 1, "venda das comandas finalizada", 30000);
        // The service fee is stored as valor_tarifa on that sale.
        assertEquals(5.0, venda(venda100).optDouble("valor_tarifa"), 0.001);

        // By NFC card on the Caixa terminal: the card read while the search dialog is open is looked up.
        System.setProperty("standin.nfc.uid", "0A1B2C3D");
        // NFC reading is enabled for the comanda search on the Caixa terminal.
        raj.controller.Constantes.flag_usar_nfc = 1;
        raj.controller.Constantes.flagCartao = "caixa";
        caixa.findViewById(R.id.btnComandas).performClick();
        esperarDialogoCom(R.id.btnPesquisarComanda).findViewById(R.id.btnPesquisarComanda).performClick();
        // The read value is looked up as a comanda number, so the message names the card's UID.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Comanda 0A1B2C3D nao cadastrada.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), "cartao NFC lido");
        // The static flag is reset so later tests do not start with NFC on.
        raj.controller.Constantes.flag_usar_nfc = 0;
    }

    /** Menu Pedidos -> the platform's list. */
    private RecyclerView abrirPedidos(int plataforma) {
        // The delivery menu first offers a list of platforms.
        caixa.findViewById(R.id.btnDelivery).performClick();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), "plataformas");
        AlertDialog escolha = ShadowAlertDialog.getLatestAlertDialog();
        // Position 0 opens iFood orders and position 1 opens Uber orders.
        shadowOf(escolha).clickOnItem(plataforma);
        // Waits for an order list with an adapter, since it fills after the server answers.
        esperar(() -> dialogCom(R.id.recyclerPedidos) != null && ((RecyclerView) dialogCom(R.id.recyclerPedidos).findViewById(R.id.recyclerPedidos)).getAdapter() != null, "pedidos");
        return dialogCom(R.id.recyclerPedidos).findViewById(R.id.recyclerPedidos);
    }

    @Test
    public void pedidoIFoodConfirmadoEPedidoUberRejeitadoComMotivo() throws Exception {
        RecyclerView ifood = abrirPedidos(0);
        // The seed has two iFood orders.
        assertEquals(2, ifood.getAdapter().getItemCount());
        // a new iFood order (status 1) can be rejected from its card
        android.view.View novo = linha(ifood, 0);
        // Only a new order shows the reject button on its card.
        assertEquals(android.view.View.VISIBLE, novo.findViewById(R.id.btnRemoverPedido).getVisibility());
        novo.findViewById(R.id.btnRemoverPedido).performClick();
        // The reject dialog is dismissed without rejecting, so the order stays as it was.
        esperarDialogoCom(R.id.btnCancelarPedido).dismiss();
        android.view.View card = linha(ifood, 1);
        assertEquals("4522", texto(card, R.id.lblPedidoDelivery));
        card.findViewById(R.id.btnAceitarPedido).performClick();
        // Accepting asks for confirmation with the order number in the message.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("4522"), "confirmar");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // status_delivery 3 is what the server stores for the confirmed order.
        esperar(() -> venda(202).optInt("status_delivery") == 3, "pedido confirmado");
        // The app reloads the iFood list after the back-end's answer; the user closes it.
        esperar(() -> dialogCom(R.id.recyclerPedidos) != null && dialogCom(R.id.recyclerPedidos).findViewById(R.id.recyclerPedidos) != ifood, "lista do iFood recarregada");
        ((AlertDialog) dialogCom(R.id.recyclerPedidos)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A print push for sale 202 must print the order once.
        pushFirebase("Impressao", "Pedido 4522", "{\"valido\":1,\"impressao_virtual\":1,\"codigo_venda\":202}");
        esperar(() -> venda(202).optInt("qtd_impressoes") == 1, "pedido impresso pelo push");

        RecyclerView uber = abrirPedidos(1);
        android.view.View cardUber = linha(uber, 0);
        // The Uber card shows the sale code 203.
        assertEquals("203", texto(cardUber, R.id.lblCodVenda));
        cardUber.findViewById(R.id.btnRemoverPedido).performClick();
        AlertDialog cancelar = esperarDialogoCom(R.id.btnCancelarPedido);
        ((android.widget.Spinner) cancelar.findViewById(R.id.spnMotivoCancelamento)).setSelection(1, false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        cancelar.findViewById(R.id.btnCancelarPedido).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // With the free-text reason chosen and no note, rejecting is refused and the dialog stays
        // open.
        assertTrue(cancelar.isShowing());
        // The order is still at status_delivery 1, unchanged.
        assertEquals(1, venda(203).optInt("status_delivery"));
        ((EditText) cancelar.findViewById(R.id.edtObservacao)).setText("Cliente desistiu");
        cancelar.findViewById(R.id.btnCancelarPedido).performClick();
        // With the note filled in, the rejection goes through to status_delivery 9.
        esperar(() -> venda(203).optInt("status_delivery") == 9, "pedido rejeitado");
        assertEquals("Outro motivo (descrever)", venda(203).getString("motivo_cancelamento"));
        assertEquals("Cliente desistiu", venda(203).getString("observacao_cancelamento"));
        // Rejecting the order also sets the sale's status to 2.
        assertEquals(2, venda(203).getInt("status"));
    }
}
