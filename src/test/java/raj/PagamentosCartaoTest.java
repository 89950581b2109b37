package raj;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talrezo.interfaceautomacao.SenderActivity;
import maquinetamp.TerminalMercadoPago;
import maquinetarede.AppPagamentoRede;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagActivationData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.justa.JustaTerminalHelper;
import raj.pagseguro.ActivationDialog;
import raj.pagseguro.TransacaoPagSeguro;
import raj.view.CaixaActivity;
import raj.view.StonePaymentActivity;
import rajtecnologia.pdv.R;
import servidorpdv.ServidorPdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cartão em cada maquineta (flag_cartao do arquivo de configurações do aparelho): a venda aberta na
 * tela de venda depois do login (4 x Cafe expresso de R$ 6,50 = R$ 26,00) recebe R$ 10,00 pelo botão Pagamento, o pagamento fica gravado no servidor
 * substituto e é estornado pelo botão de remover da lista de pagamentos. Os apps de pagamento
 * externos (GetNet, Cielo LIO, m-SiTef) que respondem por Intent são feitos aqui, a partir do pedido
 * que o app enviou; os SDKs (Stone, PagSeguro, Justa, PayGo, Mercado Pago) e o app da Rede são os
 * stand-ins de stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class PagamentosCartaoTest {

    private ServidorPdv servidor;
    private Application app;
    private ActivityController<CaixaActivity> tela;
    private CaixaActivity caixa;
    private String maquinetaAntes;

    @Before
    public void entrarNaTelaDeVenda() throws Exception {
        maquinetaAntes = Constantes.flagCartao;
        servidor = new ServidorPdv(0).start();
        app = RuntimeEnvironment.getApplication();
        Constantes.setCtxAtual(app);
        Constantes.setServidorLocal(servidor.getUrlBase());
    }

    @After
    public void parar() {
        CaixaActivity.limparDadosVenda(false);
        Constantes.flagCartao = maquinetaAntes;
        AppPagamentoRede.limiteCartaoCentavos = Long.MAX_VALUE;
        TerminalMercadoPago.limiteCartaoCentavos = Long.MAX_VALUE;
        System.clearProperty("standin.pagseguro.codigo_ativacao");
        servidor.stop();
    }

    // ------------------------------------------------------------------ uma maquineta por teste

    @Test
    public void stone_pagaPeloAppDePagamentoEEstorna() throws Exception {
        int venda = abrirVenda("stone");
        pagarNaTela(R.id.btnPagCredito, "10,00");
        ShadowActivity.IntentForResult pedido = shadowOf(caixa).getNextStartedActivityForResult();
        assertEquals(StonePaymentActivity.class.getName(), pedido.intent.getComponent().getClassName());
        // O app de pagamento responde por deep link (stonescheme://) à tela singleTop, que devolve o resultado
        ActivityController<StonePaymentActivity> stone = Robolectric.buildActivity(StonePaymentActivity.class, pedido.intent).setup();
        Intent resposta = shadowOf(app).getNextStartedActivity();
        assertEquals("stonescheme", resposta.getData().getScheme());
        stone.newIntent(resposta);
        assertEquals(13, shadowOf(stone.get()).getResultCode());
        shadowOf(caixa).receiveResult(pedido.intent, 13, shadowOf(stone.get()).getResultIntent());

        JSONObject pag = esperarPagamento(venda, "STONE");
        assertEquals(10.0, pag.getDouble("valor_pago"), 0.001);
        assertEquals("Credito", pag.getString("descricao_forma_pagamento"));
        assertFalse(pag.getString("nsu").isEmpty());
        esperar("saldo na tela", () -> FuncoesGlobal.doubleToReal(16).equals(texto(R.id.lblSaldoPagar)));

        removerPagamentoNaTela();
        esperarCancelado(pag);
    }

    @Test
    public void getnet_pagaPeloDeepLinkEEstorna() throws Exception {
        int venda = abrirVenda("getnet");
        pagarNaTela(R.id.btnPagDebito, "10,00");
        ShadowActivity.IntentForResult pedido = shadowOf(caixa).getNextStartedActivityForResult();
        assertEquals("getnet://pagamento/v1/payment", pedido.intent.getDataString());
        assertEquals("000000001000", pedido.intent.getStringExtra("amount"));
        // O app GetNet aprova o que foi pedido
        shadowOf(caixa).receiveResult(pedido.intent, android.app.Activity.RESULT_OK, ImpressaoPushApoio.aprovadoNaGetNet(pedido.intent, "000123456"));

        JSONObject pag = esperarPagamento(venda, "GETNET");
        assertEquals(10.0, pag.getDouble("valor_pago"), 0.001);
        assertEquals("000123456", pag.getString("nsu"));
        assertEquals("01", pag.getString("CODIGO_MODALIDADE_PAGAMENTO"));

        removerPagamentoNaTela();
        esperarCancelado(pag);
    }

    /**
     * GetNet, da tela de venda sem outra tela aberta antes (a retaguarda liga o NFC): o comprovante da venda paga sai
     * na impressora da GetNet, e a Nova comanda é cadastrada com o cartão lido no leitor NFC da GetNet.
     */
    @Test
    public void getnet_imprimeOComprovanteECadastraComandaPeloNfc() throws Exception {
        servidor.getBanco().objeto("configuracao").put("flag_usar_nfc", 1);
        abrirVenda("getnet");
        pagarEImprimirNaMaquineta("getnet", () -> {
            Intent pedido = shadowOf(caixa).getNextStartedActivityForResult().intent;
            shadowOf(caixa).receiveResult(pedido, android.app.Activity.RESULT_OK, ImpressaoPushApoio.aprovadoNaGetNet(pedido, "000654321"));
        });

        System.setProperty("standin.nfc.uid", "0C1D2E3F"); // o cartão da comanda no leitor
        caixa.findViewById(R.id.btnComandas).performClick();
        esperar("lista de comandas", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnNovaComanda) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnNovaComanda).performClick();
        esperar("comanda do cartão aberta", () -> CaixaActivity.statusVenda == 11 && servidor.getBanco().buscar("comandas", "numero_comanda", "0C1D2E3F") != null);
    }

    @Test
    public void cielo_pagaPelaLioEEstorna() throws Exception {
        int venda = abrirVenda("cielo");
        pagarNaTela(R.id.btnPagCredito, "10,00");
        ShadowActivity.IntentForResult pedido = shadowOf(caixa).getNextStartedActivityForResult();
        assertEquals("lio", pedido.intent.getData().getScheme());
        JSONObject ordem = new JSONObject(new String(Base64.decode(pedido.intent.getData().getQueryParameter("request"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals(1000, ordem.getLong("value"));
        // A LIO devolve o pedido pago em order://response?response=<base64>
        JSONObject pagamento = new JSONObject().put("amount", ordem.getLong("value")).put("cieloCode", "778899").put("authCode", "123456")
                .put("brand", "MASTERCARD").put("id", "pag-1").put("terminal", "T100")
                .put("paymentFields", new JSONObject().put("primaryProductName", "CREDITO").put("numberOfQuotas", "1"));
        JSONObject resposta = new JSONObject().put("id", "ordem-" + ordem.getString("reference")).put("payments", new JSONArray().put(pagamento));
        Intent volta = new Intent(Intent.ACTION_VIEW, Uri.parse("order://response?response="
                + Uri.encode(Base64.encodeToString(resposta.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))));
        shadowOf(caixa).receiveResult(pedido.intent, android.app.Activity.RESULT_OK, volta);

        JSONObject pag = esperarPagamento(venda, "CIELO");
        assertEquals(10.0, pag.getDouble("valor_pago"), 0.001);
        assertEquals("778899", pag.getString("nsu"));
        assertEquals("ordem-" + venda, pag.getString("orderID"));

        removerPagamentoNaTela();
        esperarCancelado(pag);
    }

    @Test
    public void caixaESitef_pagamPeloMSitefEEstornam() throws Exception {
        for (String maquineta : new String[]{"caixa", "sitef"}) {
            int venda = abrirVenda(maquineta);
            pagarNaTela(R.id.btnPagCredito, "10,00");
            ShadowActivity.IntentForResult pedido = shadowOf(caixa).getNextStartedActivityForResult();
            assertEquals("br.com.softwareexpress.sitef.msitef.ACTIVITY_CLISITEF", pedido.intent.getAction());
            assertEquals("1000", pedido.intent.getStringExtra("valor"));
            Intent resposta = new Intent().putExtra("CODRESP", "0").putExtra("NUM_PARC", "1").putExtra("NSU_SITEF", "55" + venda)
                    .putExtra("NSU_HOST", "66" + venda).putExtra("BANDEIRA", "ELO").putExtra("COD_AUTORIZACAO", "654321");
            shadowOf(caixa).receiveResult(pedido.intent, android.app.Activity.RESULT_OK, resposta);

            JSONObject pag = esperarPagamento(venda, maquineta.toUpperCase());
            assertEquals(10.0, pag.getDouble("valor_pago"), 0.001);
            assertEquals("55" + venda, pag.getString("nsu"));

            removerPagamentoNaTela();
            esperarCancelado(pag);
            // a venda é cancelada para trocar de maquineta no próximo início do app
            caixa.findViewById(R.id.btnCancelarVenda).performClick();
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            esperar("venda cancelada", () -> CaixaActivity.codigoVenda == 0);
            tela.pause().stop().destroy();
        }
    }

    @Test
    public void caixa_codigoSemMensagemPropriaAvisaNegada() throws Exception {
        abrirVenda("caixa");
        pagarNaTela(R.id.btnPagCredito, "10,00");
        ShadowActivity.IntentForResult pedido = shadowOf(caixa).getNextStartedActivityForResult();
        shadowOf(caixa).receiveResult(pedido.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("CODRESP", "5"));
        esperar("aviso de recusa", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Negada pelo autorizador".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void pagseguro_pagaNaPlugPagEEstornaNoTerminal() throws Exception {
        new PlugPag(app).initializeAndActivatePinpad(new PlugPagActivationData(servidor.getBanco().texto("codigo_ativacao_pagseguro", "")));
        int venda = abrirVenda("pagseguro");
        pagarNaTela(R.id.btnPagCredito, "10,00");
        ShadowActivity.IntentForResult pedido = shadowOf(caixa).getNextStartedActivityForResult();
        assertEquals(TransacaoPagSeguro.class.getName(), pedido.intent.getComponent().getClassName());
        ActivityController<TransacaoPagSeguro> ps = Robolectric.buildActivity(TransacaoPagSeguro.class, pedido.intent).setup();
        JSONObject pag = esperarPagamento(venda, "PAGSEGURO");
        assertEquals(10.0, pag.getDouble("valor_pago"), 0.001);
        assertFalse(pag.getString("transaction_code").isEmpty());
        fecharTelaPagSeguro(ps, pedido);
        esperar("saldo na tela", () -> FuncoesGlobal.doubleToReal(16).equals(texto(R.id.lblSaldoPagar)));

        removerPagamentoNaTela();
        ShadowActivity.IntentForResult estorno = shadowOf(caixa).getNextStartedActivityForResult();
        assertEquals(2, estorno.intent.getIntExtra("acao", 0));
        ActivityController<TransacaoPagSeguro> psEstorno = Robolectric.buildActivity(TransacaoPagSeguro.class, estorno.intent).setup();
        esperar("estorno no servidor", () -> pag.optInt("flag_cancelado") == 1);
        fecharTelaPagSeguro(psEstorno, estorno);
        esperarCancelado(pag);
    }

    /**
     * Gerenciar TEF na PagSeguro (Mais opções), com a entrada e as funções ligadas na retaguarda
     * ("Últimas transações" fica desligada e não aparece): a verificação mostra o terminal ativado, a
     * desativação faz o pagamento seguinte pedir a ativação, o código errado é recusado e o da loja
     * ativa de novo, as duas vias saem de novo na impressora da maquineta e o reenvio posta o último
     * pagamento aprovado outra vez ao servidor.
     */
    @Test
    public void pagseguro_gerenciarTefAtivaReimprimeEReenvia() throws Exception {
        String codigoDaLoja = servidor.getBanco().texto("codigo_ativacao_pagseguro", "");
        System.setProperty("standin.pagseguro.codigo_ativacao", codigoDaLoja); // o código que a PagSeguro deu à loja
        new PlugPag(app).initializeAndActivatePinpad(new PlugPagActivationData(codigoDaLoja));
        servidor.getBanco().objeto("configuracao").put("bt_gerenciar_tef", 1).put("flag_bt_tef_verificar_autenticacao", 1)
                .put("flag_bt_tef_solicitar_autenticacao", 1).put("flag_bt_tef_solicitar_desativacao", 1).put("flag_usar_reenvio_pag_perdido", 1);
        int venda = abrirVenda("pagseguro");
        assertEquals(Arrays.asList("Verificar autenticação", "Solicitar autenticação", "Solicitar desativação", "Reimprimir via cliente",
                "Reimprimir via estabelecimento", "Reenviar último pagamento"), gerenciarTef(null));

        gerenciarTef("Verificar autenticação");
        esperarToast("Autenticação realizada com sucesso!");
        gerenciarTef("Solicitar desativação");
        esperarToast("Desativado com sucesso");
        pagarNaTela(R.id.btnPagCredito, "10,00");
        ActivityController<TransacaoPagSeguro> semAtivacao = abrirTelaPagSeguro();
        esperar("pedido de ativação", () -> semAtivacao.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof ActivationDialog);
        semAtivacao.pause().stop().destroy();

        for (String codigo : new String[]{"000000", codigoDaLoja}) {
            gerenciarTef("Solicitar autenticação");
            AlertDialog pedirCodigo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(pedirCodigo).getView()).setText(codigo);
            pedirCodigo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            abrirTelaPagSeguro();
            if (codigo.equals("000000")) esperarToast("Código de ativação inválido");
        }
        esperar("terminal ativado", () -> new PlugPag(app).isAuthenticated());

        pagarNaTela(R.id.btnPagCredito, "10,00");
        abrirTelaPagSeguro();
        JSONObject pag = esperarPagamento(venda, "PAGSEGURO");
        fecharTelaPagSeguro(ultimaTelaPagSeguro, ultimoPedido);
        long inicio = System.currentTimeMillis() / 1000 * 1000;
        gerenciarTef("Reimprimir via cliente");
        gerenciarTef("Reimprimir via estabelecimento");
        for (String via : new String[]{"via-cliente", "via-estabelecimento"}) {
            esperar("reimpressão " + via, () -> ImpressaoPushApoio.impressoes("pagseguro", inicio).stream()
                    .anyMatch(f -> f.getName().equals("reimpressao-" + via + "-" + pag.optString("nsu") + ".txt")));
        }
        assertEquals(0, pag.optInt("reenvios"));
        gerenciarTef("Reenviar último pagamento");
        esperar("reenvio no servidor", () -> pag.optInt("reenvios") == 1);
        fecharTelaPagSeguro(ultimaTelaPagSeguro, ultimoPedido);
        esperarPagamento(venda, "PAGSEGURO");
    }

    /** Justa: paga, Gerenciar TEF reimprime as duas vias da cobrança na impressora da maquineta, e estorna. */
    @Test
    public void justa_pagaNoServicoDaMaquinetaReimprimeEEstorna() throws Exception {
        ligarGerenciarTef();
        int venda = abrirVenda("justa");
        esperar("serviço Justa ligado", JustaTerminalHelper::isServiceRunning);

        pagarNaTela(R.id.btnPagCredito, "10,00");
        JSONObject pag = esperarPagamento(venda, "JUSTA");
        assertEquals(10.0, pag.getDouble("valor_pago"), 0.001);
        assertFalse(pag.getString("nsu").isEmpty());
        esperar("nenhum Aguarde sobre a tela", () -> ImpressaoPushApoio.semAguarde(caixa));

        long inicio = System.currentTimeMillis() / 1000 * 1000;
        gerenciarTef("Reimprimir via cliente");
        esperar("via do cliente na impressora Justa", () -> ImpressaoPushApoio.impressoes("justa", inicio).size() >= 1);
        gerenciarTef("Reimprimir via estabelecimento");
        esperar("via do estabelecimento na impressora Justa", () -> ImpressaoPushApoio.impressoes("justa", inicio).size() >= 2);

        removerPagamentoNaTela();
        esperarCancelado(pag);
    }

    @Test
    public void justa_pagamentoDeCentavosGrava() throws Exception {
        int venda = abrirVenda("justa");
        esperar("serviço Justa ligado", JustaTerminalHelper::isServiceRunning);

        pagarNaTela(R.id.btnPagCredito, "0,05");
        assertEquals(0.05, esperarPagamento(venda, "JUSTA").getDouble("valor_pago"), 0.001);
    }

    @Test
    public void paygo_pagaPeloClientePayGoEEstorna() throws Exception {
        int venda = abrirVenda("paygo");
        pagarNaTela(R.id.btnPagCredito, "10,00");
        JSONObject pag = esperarPagamento(venda, "PAYGO");
        assertEquals(10.0, pag.getDouble("valor_pago"), 0.001);
        assertFalse(pag.getString("nsu").isEmpty());

        removerPagamentoNaTela();
        esperarCancelado(pag);
    }

    /**
     * Rede: o app de pagamento da maquineta (que o Android abre pelo Intent pedido) aprova R$ 10,00 e
     * estorna pelo botão de remover; o cartão sem saldo é recusado com a mensagem do app e nada fica gravado; os R$ 26,00
     * fecham a venda e o comprovante sai na impressora da maquineta.
     */
    @Test
    public void rede_pagaPeloAppDaMaquinetaEstornaEImprime() throws Exception {
        int venda = abrirVenda("rede");
        pagarNaTela(R.id.btnPagCredito, "10,00");
        abrirAppDaMaquineta();
        JSONObject pag = esperarPagamento(venda, "REDE");
        assertEquals(10.0, pag.getDouble("valor_pago"), 0.001);
        assertFalse(pag.getString("nsu").isEmpty());
        removerPagamentoNaTela();
        abrirAppDaMaquineta();
        esperarCancelado(pag);

        AppPagamentoRede.limiteCartaoCentavos = 500; // o cliente passa um cartão sem saldo
        pagarNaTela(R.id.btnPagCredito, "10,00");
        abrirAppDaMaquineta();
        esperarAviso("TRANSACAO NEGADA - SALDO INSUFICIENTE");
        assertNadaGravado(venda);

        AppPagamentoRede.limiteCartaoCentavos = Long.MAX_VALUE;
        pagarEImprimirNaMaquineta("rede", this::abrirAppDaMaquineta);
    }

    /**
     * Rede, Gerenciar TEF: os dois pagamentos feitos na tela aparecem em Últimas transações (o toque copia o NSU), a
     * via sai na impressora da maquineta e Estornar pagamento estorna no app da Rede o último aprovado, que fica
     * cancelado no servidor e sai do saldo da tela.
     */
    @Test
    public void rede_gerenciarTefListaReimprimeEEstorna() throws Exception {
        ligarGerenciarTef();
        int venda = abrirVenda("rede");
        pagarNaTela(R.id.btnPagCredito, "10,00");
        abrirAppDaMaquineta();
        JSONObject pag10 = esperarPagamento(venda, "REDE");
        pagarNaTela(R.id.btnPagCredito, "6,00");
        abrirAppDaMaquineta();
        esperar("segundo pagamento no servidor", () -> servidor.getBanco().filtrar("venda_pagamentos", p -> p.optInt("codigo_venda") == venda).size() == 2);
        JSONObject pag6 = servidor.getBanco().filtrar("venda_pagamentos", p -> p.optInt("codigo_venda") == venda).get(1);
        esperar("saldo na tela", () -> FuncoesGlobal.doubleToReal(10).equals(texto(R.id.lblSaldoPagar)));

        gerenciarTef("Últimas transações");
        esperar("Últimas transações", () -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyclerPedidos) != null);
        RecyclerView ultimas = medir(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyclerPedidos));
        assertEquals(2, ultimas.getChildCount());
        assertEquals("NSU: " + pag6.getString("nsu"), ((TextView) ultimas.getChildAt(0).findViewById(R.id.txtNsuPagamento)).getText().toString());
        ultimas.getChildAt(1).performClick();
        ClipboardManager clipboard = (ClipboardManager) caixa.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pag10.getString("nsu"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        long inicio = System.currentTimeMillis() / 1000 * 1000;
        gerenciarTef("Reimprimir via cliente");
        Intent reimpressao;
        do reimpressao = shadowOf(app).getNextStartedActivity(); while (!AppPagamentoRede.REIMPRESSAO.equals(reimpressao.getAction()));
        abrirApp(reimpressao);
        esperar("via na impressora da Rede", () -> !ImpressaoPushApoio.impressoes("rede", inicio).isEmpty());

        gerenciarTef("Estornar pagamento");
        abrirAppDaMaquineta();
        esperar("estorno do último aprovado no servidor", () -> pag6.optInt("flag_cancelado") == 1);
        assertEquals(0, pag10.optInt("flag_cancelado"));
        esperar("saldo na tela", () -> FuncoesGlobal.doubleToReal(16).equals(texto(R.id.lblSaldoPagar)));
    }

    /**
     * Mercado Pago: o terminal aprova R$ 10,00 e o botão de remover pede o estorno do pagamento
     * (estornoMercadoPagoMaquineta) e o cancela; o cartão sem saldo é recusado e nada fica gravado;
     * os R$ 26,00 fecham a venda e o comprovante sai na impressora do terminal.
     */
    @Test
    public void mercadoPago_pagaNoTerminalEstornaEImprime() throws Exception {
        int venda = abrirVenda("mercadopago");
        pagarNaTela(R.id.btnPagCredito, "10,00");
        JSONObject pag = esperarPagamento(venda, "MERCADOPAGO");
        assertEquals(10.0, pag.getDouble("valor_pago"), 0.001);
        removerPagamentoNaTela();
        esperarCancelado(pag);
        assertEquals(1, servidor.getBanco().filtrar("estornos_mercadopago", e -> e.optString("paymentId").equals(pag.optString("transaction_id"))).size());

        TerminalMercadoPago.limiteCartaoCentavos = 500;
        pagarNaTela(R.id.btnPagCredito, "10,00");
        esperarAviso("saldo insuficiente");
        assertNadaGravado(venda);

        TerminalMercadoPago.limiteCartaoCentavos = Long.MAX_VALUE;
        pagarEImprimirNaMaquineta("mercadopago", () -> { });
    }

    // ------------------------------------------------------------------ regras e recusas

    @Test
    public void recusas_valorAcimaDoSaldoEPagamentoNaoAprovadoNaoGravam() throws Exception {
        int venda = abrirVenda("getnet");
        pagarNaTela(R.id.btnPagCredito, "30,00");
        esperarAviso(TextosIdiomas.msg_valor_pagar_maior_que_saldo);
        assertNull(shadowOf(caixa).getNextStartedActivityForResult());

        pagarNaTela(R.id.btnPagCredito, "10,00");
        ShadowActivity.IntentForResult pedido = shadowOf(caixa).getNextStartedActivityForResult();
        shadowOf(caixa).receiveResult(pedido.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("result", "1").putExtra("resultDetails", "TRANSACAO NEGADA"));
        esperarAviso("TRANSACAO NEGADA");
        assertTrue(servidor.getBanco().filtrar("venda_pagamentos", p -> p.optInt("codigo_venda") == venda).isEmpty());
        assertEquals(FuncoesGlobal.doubleToReal(26), texto(R.id.lblSaldoPagar));
        caixa.findViewById(R.id.btnMaisOpcoes).performClick(); // bt_gerenciar_tef 0 na retaguarda: sem a entrada
        assertFalse(Arrays.asList(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("Gerenciar TEF"));
    }

    // ------------------------------------------------------------------ apoio

    /** Faz de Android: abre o app de pagamento que atende o Intent pedido e devolve a resposta dele à tela de venda. */
    private void abrirAppDaMaquineta() {
        ShadowActivity.IntentForResult pedido = shadowOf(caixa).getNextStartedActivityForResult();
        android.app.Activity maquineta = abrirApp(pedido.intent);
        shadowOf(caixa).receiveResult(pedido.intent, shadowOf(maquineta).getResultCode(), shadowOf(maquineta).getResultIntent());
    }

    /** Faz de Android: abre o app que atende o Intent. */
    private android.app.Activity abrirApp(Intent pedido) {
        try {
            String classe = app.getPackageManager().resolveActivity(pedido, 0).activityInfo.name;
            return Robolectric.buildActivity(Class.forName(classe).asSubclass(android.app.Activity.class), new Intent(pedido)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** O retaguarda libera Gerenciar TEF e as funções dele (lidas no login). */
    private void ligarGerenciarTef() throws Exception {
        servidor.getBanco().objeto("configuracao").put("bt_gerenciar_tef", 1).put("flag_bt_tef_reimpressao_via_cliente", 1)
                .put("flag_bt_tef_reimpressao_via_estabelecimento", 1).put("flag_bt_tef_estornar_pagamento", 1).put("flag_bt_tef_ultimas_transacoes", 1);
    }

    /** Recusado: nenhum pagamento ativo da venda no servidor e o saldo inteiro na tela. */
    private void assertNadaGravado(int venda) {
        assertTrue(servidor.getBanco().filtrar("venda_pagamentos", p -> p.optInt("codigo_venda") == venda && p.optInt("flag_cancelado") == 0).isEmpty());
        assertEquals(FuncoesGlobal.doubleToReal(26), texto(R.id.lblSaldoPagar));
    }

    /** Paga o saldo todo (R$ 26,00): a venda fecha e o comprovante (a loja imprime sempre, flag_imprimir_comprovante) sai na impressora da maquineta. */
    private void pagarEImprimirNaMaquineta(String maquineta, Runnable respostaDaMaquineta) {
        long inicio = System.currentTimeMillis() / 1000 * 1000;
        pagarNaTela(R.id.btnPagCredito, "26,00");
        respostaDaMaquineta.run();
        esperar("comprovante na impressora " + maquineta, () -> !ImpressaoPushApoio.impressoes(maquineta, inicio).isEmpty());
    }

    /**
     * Com a maquineta no arquivo de configurações do aparelho (flag_cartao), do login à tela de venda;
     * 4 x Cafe expresso (R$ 26,00) pelo + do card no catálogo de Bebidas.
     */
    private int abrirVenda(String maquineta) {
        Constantes.flagCartao = maquineta;
        FuncoesGlobal.salvarTXTConfiguracoes();
        tela = ImpressaoPushApoio.abrirCaixa();
        caixa = tela.get();
        GridView tipos = caixa.findViewById(R.id.gridTipoProdutos);
        tipos.performItemClick(tipos.getAdapter().getView(0, null, tipos), 0, 0);
        esperar("catálogo de Bebidas", () -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyclerProdutosCatalogo) != null);
        AlertDialog catalogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView produtos = medir(catalogo.findViewById(R.id.recyclerProdutosCatalogo));
        for (int i = 0; i < produtos.getChildCount(); i++) {
            View card = produtos.getChildAt(i);
            if (!"101".equals(((TextView) card.findViewById(R.id.lblCodProduto)).getText().toString().trim())) continue;
            for (int n = 0; n < 4; n++) card.findViewById(R.id.btnAdicionarQtdProd).performClick();
        }
        catalogo.findViewById(R.id.btnAdicionarProdutos).performClick();
        esperar("venda criada no servidor", () -> CaixaActivity.codigoVenda > 0 && CaixaActivity.arrRelacaoProdutos.size() == 1
                && CaixaActivity.arrRelacaoProdutos.get(0).enviadoWeb == 1);
        esperar("total na tela", () -> FuncoesGlobal.doubleToReal(26).equals(texto(R.id.lblSaldoPagar)));
        return CaixaActivity.codigoVenda;
    }

    /** Botão Pagamento, valor digitado e o botão da forma (crédito, débito...). */
    private void pagarNaTela(int botaoForma, String valor) {
        caixa.findViewById(R.id.btnPagamento).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(R.id.edtValorPagamento)).setText(valor);
        dialogo.findViewById(botaoForma).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Mais opções -> Gerenciar TEF: toca a função dada (null: nenhuma) e devolve os itens da lista; as da PagSeguro
     * (menos a ativação, que pede o código antes) abrem a tela PagSeguro.
     */
    private List<String> gerenciarTef(String funcao) {
        caixa.findViewById(R.id.btnMaisOpcoes).performClick();
        AlertDialog opcoes = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(opcoes).clickOnItem(Arrays.asList(shadowOf(opcoes).getItems()).indexOf("Gerenciar TEF"));
        AlertDialog tef = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<String> itens = new ArrayList<>();
        for (CharSequence item : shadowOf(tef).getItems()) itens.add(item.toString());
        if (funcao != null) shadowOf(tef).clickOnItem(itens.indexOf(funcao));
        ShadowLooper.idleMainLooper();
        if (funcao != null && Constantes.flagCartao.equals("pagseguro") && !funcao.equals("Solicitar autenticação")) abrirTelaPagSeguro();
        return itens;
    }

    private ActivityController<TransacaoPagSeguro> ultimaTelaPagSeguro;
    private ShadowActivity.IntentForResult ultimoPedido;

    /** Faz de Android: abre a tela PagSeguro que a tela de venda pediu. */
    private ActivityController<TransacaoPagSeguro> abrirTelaPagSeguro() {
        ultimoPedido = shadowOf(caixa).getNextStartedActivityForResult();
        assertEquals(TransacaoPagSeguro.class.getName(), ultimoPedido.intent.getComponent().getClassName());
        return ultimaTelaPagSeguro = Robolectric.buildActivity(TransacaoPagSeguro.class, ultimoPedido.intent).setup();
    }

    private void esperarToast(String texto) {
        esperar("aviso " + texto, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(texto));
    }

    /** A tela PagSeguro mostra o resultado; o botão Fechar do diálogo volta à tela de venda com o resultado. */
    private void fecharTelaPagSeguro(ActivityController<TransacaoPagSeguro> ps, ShadowActivity.IntentForResult pedido) {
        esperar("sucesso na tela PagSeguro", () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            TextView msg = d == null ? null : findTexto(d.getWindow().getDecorView());
            return d != null && d.isShowing() && msg != null && msg.getText().toString().toLowerCase().contains("sucesso");
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper(); // o botão (ButterKnife) só aceita outro toque depois deste passo da fila
        assertTrue(ps.get().isFinishing());
        shadowOf(caixa).receiveResult(pedido.intent, shadowOf(ps.get()).getResultCode(), shadowOf(ps.get()).getResultIntent());
        ps.pause().stop().destroy();
    }

    private static RecyclerView medir(RecyclerView lista) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 800, 3000);
        return lista;
    }

    private static TextView findTexto(View v) {
        if (v instanceof TextView && !(v instanceof android.widget.Button) && ((TextView) v).getText().length() > 0) return (TextView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView t = findTexto(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Botão de remover do primeiro pagamento da lista da tela, confirmado com Sim. */
    private void removerPagamentoNaTela() {
        RecyclerView lista = caixa.findViewById(R.id.recyclerPagamentosVenda);
        esperar("pagamento na lista da tela", () -> medir(lista).getChildCount() > 0);
        lista.getChildAt(0).findViewById(R.id.btnRemoverPagamento).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** O pagamento de cartão (forma 1) da venda, gravado pelo provedor dado. */
    private JSONObject esperarPagamento(int venda, String provedor) {
        JSONObject[] achado = new JSONObject[1];
        esperar("pagamento " + provedor + " no servidor", () -> {
            List<JSONObject> l = servidor.getBanco().filtrar("venda_pagamentos", p -> p.optInt("codigo_venda") == venda && p.optInt("codigo_forma_pagamento") == 1);
            if (l.isEmpty()) return false;
            achado[0] = l.get(0);
            return true;
        });
        assertEquals(1, servidor.getBanco().filtrar("venda_pagamentos", p -> p.optInt("codigo_venda") == venda && p.optInt("codigo_forma_pagamento") == 1).size());
        assertEquals(provedor, achado[0].optString("sNomeProvedor").toUpperCase());
        return achado[0];
    }

    /** Estornado no servidor e, na tela, o saldo volta a R$ 26,00. */
    private void esperarCancelado(JSONObject pag) {
        esperar("estorno no servidor", () -> pag.optInt("flag_cancelado") == 1);
        esperar("saldo de volta na tela", () -> FuncoesGlobal.doubleToReal(26).equals(texto(R.id.lblSaldoPagar)));
    }

    private void esperarAviso(String mensagem) {
        esperar("aviso " + mensagem, () -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(mensagem);
        });
    }

    private String texto(int id) {
        return ((TextView) caixa.findViewById(id)).getText().toString();
    }

    /**
     * Espera (até 10 s) rodando a fila da tela; faz de Android para o cliente PayGo: abre a
     * SenderActivity que o app pede.
     */
    private void esperar(String oQue, BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 10000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) fail("esperando " + oQue);
            ShadowLooper.idleMainLooper();
            Intent aberta = shadowOf(app).peekNextStartedActivity();
            if (aberta != null && aberta.getComponent() != null && aberta.getComponent().getClassName().equals(SenderActivity.class.getName())) {
                shadowOf(app).getNextStartedActivity();
                Robolectric.buildActivity(SenderActivity.class, aberta).setup();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
