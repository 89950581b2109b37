/*
 * Drives whole sales through the cashier screen under Robolectric against a local ServidorPdv.
 * Each test logs in and opens the register through abrirCaixa, then adds products through
 * catalogue dialogs or the barcode field, then pays or cancels. It checks both the screen labels
 * and the rows in the server's tables. The app works on its own threads, so every step polls the
 * static fields of CaixaActivity (codigoVenda, arrRelacaoProdutos, arrRelacaoFormaPagamento)
 * through aguardar. Dialogs are always taken as the latest AlertDialog still showing, so each step
 * must open its dialog before reading it.
 */
package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.epos2.printer.Printer;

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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.RelacaoProdutos;
import rajtecnologia.pdv.R;
import servidorpdv.ServidorPdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A venda na tela do caixa, do login ao comprovante, contra o servidor substituto (stubs/servidorpdv). */
@RunWith(RobolectricTestRunner.class)
public class CaixaVendaTest {

    /**
     * Created in iniciar and stopped in parar, so each test talks to its own server instance.
     */
    private ServidorPdv servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = new ServidorPdv(0).start();
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives the app the same device id on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Grants every permission the manifest requests, so no permission prompt stops the login
        // flow.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The context is set first, then the server address, and only then is the configuration
        // saved, so the saved settings carry this server's URL.
        Constantes.setCtxAtual(app);
        Constantes.setServidorLocal(servidor.getUrlBase());
        FuncoesGlobal.salvarTXTConfiguracoes();
    }

    @After
    public void parar() {
        servidor.stop();
    }

    /**
     * Pagar sem itens é recusado; 2 águas pela grade de Bebidas e um café pelo código de barras;
     * dinheiro R$ 20,00 com troco; venda finalizada no servidor, comprovante na impressora
     * (stand-in Epson) e a tela zerada para a próxima venda.
     */
    @Test
    public void vendaEmDinheiroComTroco() throws Exception {
        CaixaActivity caixa = abrirCaixa();
        // Jobs already sent are counted so that this sale's receipt is the job at index impressos
        // afterwards.
        int impressos = Printer.getSentJobs().size();

        // With an empty cart, Pagamento only shows the warning; codigoVenda stays 0 because no
        // sale was opened.
        caixa.findViewById(R.id.btnPagamento).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(textos(caixa).contains(TextosIdiomas.msg_selecione_produto));
        assertEquals(0, CaixaActivity.codigoVenda);

        AlertDialog catalogo = abrirTipo(caixa, 0);
        View agua = cardDoProduto(catalogo, "103");
        // Two taps set quantity 2 on the card; btnAdicionarProdutos then sends it as a single cart
        // line, which is why itensEnviados reaches 1, not 2.
        agua.findViewById(R.id.btnAdicionarQtdProd).performClick();
        agua.findViewById(R.id.btnAdicionarQtdProd).performClick();
        catalogo.findViewById(R.id.btnAdicionarProdutos).performClick();
        assertTrue(aguardar(() -> itensEnviados() == 1, 20000));
        // The barcode search adds the coffee as the second line; the helper returns at once, so
        // the next line waits for the server.
        porCodigoDeBarras(caixa, "7891000100103");
        assertTrue(aguardar(() -> itensEnviados() == 2, 20000));
        int venda = CaixaActivity.codigoVenda;
        assertEquals("R$ 14,50", texto(caixa, R.id.lblTotalVenda));

        // R$ 20,00 is typed into the payment dialog before the cash button is tapped.
        abrirPagamento(caixa, "20,00").findViewById(R.id.btnPagDinheiro).performClick();
        // The sale is done when codigoVenda is reset to 0 and a new print job exists; both happen
        // after the server call, hence the longer limit.
        assertTrue(aguardar(() -> CaixaActivity.codigoVenda == 0 && Printer.getSentJobs().size() > impressos, 30000));

        // The change dialog may already be closed, so every dialog shown so far is searched: 20,00
        // − 14,50 = 5,50.
        assertTrue(dialogosMostrados().contains("Troco: R$ 5,50"));
        assertEquals("Venda " + venda + " finalizada.", ShadowToast.getTextOfLatestToast());
        String comprovante = Printer.getSentJobs().get(impressos).text;
        // The receipt pads values into columns, so the exact spacing is part of the assertion.
        assertTrue(comprovante, comprovante.contains("Venda " + venda) && comprovante.contains("TOTAL R$                   14,50")
                && comprovante.contains("Troco R$                    5,50"));
        assertEquals("0", texto(caixa, R.id.lblQtdItens));
        assertEquals("R$ 0,00", texto(caixa, R.id.lblTotalVenda));
        assertEquals("", texto(caixa, R.id.lblCodigoVenda));

        JSONObject v = servidor.getBanco().buscar("vendas", "codigo_venda", venda);
        assertEquals(1, v.getInt("status"));
        // The change is stored on the sale row, while the payment row keeps the amount due (14.5)
        // apart from the amount received (20.0).
        assertEquals(5.5, v.getDouble("valor_troco"), 0.001);
        List<JSONObject> pagos = pagamentos(venda);
        assertEquals(1, pagos.size());
        assertEquals(14.5, pagos.get(0).getDouble("valor_pago"), 0.001);
        assertEquals(20.0, pagos.get(0).getDouble("valor_recebido"), 0.001);
        assertEquals(2, servidor.getBanco().filtrar("venda_itens", i -> i.optInt("codigo_venda") == venda).size());
        // Stock is read from warehouse 1 only; see estoque.
        assertEquals(58.0, estoque("103"), 0.001);
    }

    /**
     * Carrinho e pagamentos parciais: X-Burguer com bacon (adicional) removido do carrinho; um
     * refrigerante com desconto de exatamente 10% (o limite do operador, sem gerente) e R$ 2,00 na
     * maquineta avulsa (POS); cancelar a venda estorna os pagamentos e devolve o estoque.
     */
    @Test
    public void removerItemDescontoPosECancelar() throws Exception {
        CaixaActivity caixa = abrirCaixa();

        AlertDialog catalogo = abrirTipo(caixa, 1);
        View lanche = cardDoProduto(catalogo, "201");
        lanche.findViewById(R.id.btnAdicionarQtdProd).performClick();
        // Opens the add-ons dialog for the sandwich card.
        lanche.findViewById(R.id.btnProdutosFilhos).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog adicionais = dialogo();
        // The add-ons list has no child views until it is measured and laid out; its first child
        // is a group whose areaItens holds the add-on rows.
        ViewGroup grupo = (ViewGroup) medir(adicionais.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.areaItens);
        // Picks the first add-on of the group, which the server row below shows as Bacon.
        grupo.getChildAt(0).findViewById(R.id.btnAdicionarQtdProd).performClick();
        adicionais.findViewById(R.id.btnAdicionarSubItens).performClick();
        catalogo.findViewById(R.id.btnAdicionarProdutos).performClick();
        assertTrue(aguardar(() -> itensEnviados() == 1, 20000));
        int venda = CaixaActivity.codigoVenda;
        JSONObject lancheServidor = servidor.getBanco().filtrar("venda_itens", i -> i.optInt("codigo_venda") == venda).get(0);
        assertEquals("Bacon", lancheServidor.getJSONArray("produtos_adicionais").getJSONObject(0).getString("descricao"));
        assertEquals("R$ 26,90", texto(caixa, R.id.lblTotalVenda));

        ListView carrinho = caixa.findViewById(R.id.listProdutosCarrinho);
        // The ListView is never laid out, so the adapter builds the row 0 view directly to reach
        // its remove button.
        carrinho.getAdapter().getView(0, null, carrinho).findViewById(R.id.btnRemoverItem).performClick();
        ShadowLooper.idleMainLooper();
        // Confirms the removal prompt.
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(aguardar(() -> CaixaActivity.arrRelacaoProdutos.isEmpty(), 20000));
        assertEquals(0, lancheServidor.getInt("situacao"));

        porCodigoDeBarras(caixa, "7894900011517");
        assertTrue(aguardar(() -> itensEnviados() == 1, 20000));
        // One soft drink (product 102) took one unit out of stock.
        assertEquals(47.0, estoque("102"), 0.001);
        abrirPagamento(caixa, null).findViewById(R.id.btnPagDesconto).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) dialogo().findViewById(R.id.edt_valor)).setText("0,60");
        // A discount of 0,60 is recorded as a payment entry, so the count of payment forms becomes
        // 1.
        dialogo().findViewById(R.id.btnDesconto).performClick();
        assertTrue(aguardar(() -> CaixaActivity.arrRelacaoFormaPagamento.size() == 1, 20000));
        // R$ 2,00 on the manual POS machine, with the card brand typed in the next dialog.
        abrirPagamento(caixa, "2,00").findViewById(R.id.btnPagPosManual).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) dialogo().findViewById(R.id.edtBandeiraPos)).setText("Visa");
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(aguardar(() -> CaixaActivity.arrRelacaoFormaPagamento.size() == 2, 20000));
        // Price 6,00 minus the 0,60 discount (10%) minus the 2,00 POS payment leaves 3,40.
        assertEquals("R$ 3,40", texto(caixa, R.id.lblSaldoPagar));
        List<JSONObject> pagos = pagamentos(venda);
        // The discount is stored as a negative valor_pago.
        assertEquals(-0.6, pagos.get(0).getDouble("valor_pago"), 0.001);
        assertEquals(2, pagos.get(1).getInt("codigo_forma_pagamento"));

        caixa.findViewById(R.id.btnCancelarVenda).performClick();
        ShadowLooper.idleMainLooper();
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(aguardar(() -> CaixaActivity.codigoVenda == 0, 20000));
        assertEquals("R$ 0,00", texto(caixa, R.id.lblTotalVenda));
        // Status 2 on the sale row marks the cancellation.
        assertEquals(2, servidor.getBanco().buscar("vendas", "codigo_venda", venda).getInt("status"));
        for (JSONObject f : pagos) assertEquals(1, f.getInt("flag_cancelado"));
        // Cancelling returns the unit taken by the soft drink: 47 back to 48.
        assertEquals(48.0, estoque("102"), 0.001);
    }

    /** Pão de queijo (kg): o peso digitado depois de tocar a balança do card entra na venda. */
    @Test
    public void pesoDigitadoNaBalancaAdicionaOProduto() throws Exception {
        CaixaActivity caixa = abrirCaixa();
        AlertDialog catalogo = abrirTipo(caixa, 1);
        // The scale button on the card opens the weight dialog instead of adding a unit.
        cardDoProduto(catalogo, "203").findViewById(R.id.btnBalancaProdQtd).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog balanca = dialogo();
        ((EditText) balanca.findViewById(R.id.edtPesoBalanca)).setText("0,640");
        balanca.findViewById(R.id.btnConfirmarPeso).performClick();
        catalogo.findViewById(R.id.btnAdicionarProdutos).performClick();
        assertTrue(aguardar(() -> itensEnviados() == 1, 20000));
        assertEquals("R$ 31,94", texto(caixa, R.id.lblTotalVenda));
        JSONObject item = servidor.getBanco().filtrar("venda_itens", i -> i.optInt("codigo_venda") == CaixaActivity.codigoVenda).get(0);
        assertEquals("203", item.getString("codigo_produto"));
        // The stored quantity is the weight itself, not a count of units.
        assertEquals(0.64, item.getDouble("quantidade"), 0.0001);
    }

    // ---------------------------------------------------------------- apoio

    /** Login caixa/1234 (abrindo o caixa), menu, botão Caixa: a tela de venda com os tipos de produto. */
    private static CaixaActivity abrirCaixa() {
        // setup() runs the activity through create, start and resume.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ClienteConexao)).setText("lojademo");
        ((EditText) login.findViewById(R.id.Login)).setText("caixa");
        ((EditText) login.findViewById(R.id.Senha)).setText("1234");
        login.findViewById(R.id.BtLogar).performClick();
        // o login grava o catálogo no banco local: leva dezenas de segundos com a máquina ocupada
        assertTrue("login", aguardar(() -> dialogo() != null && dialogo().findViewById(R.id.btnAbrirCaixa) != null, 120000));
        ((EditText) dialogo().findViewById(R.id.edtValorAbrirCaixa)).setText("100,00");
        dialogo().findViewById(R.id.btnAbrirCaixa).performClick();
        // Robolectric does not launch the next activity; the test takes the started Intent and
        // builds MenuActivity itself.
        assertTrue("abrir caixa", aguardar(() -> shadowOf(login).peekNextStartedActivity() != null, 20000));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        menu.findViewById(R.id.ivCaixa).performClick();
        assertTrue("menu -> caixa", aguardar(() -> shadowOf(menu).peekNextStartedActivity() != null, 20000));
        Intent i = shadowOf(menu).getNextStartedActivity();
        // Checks that the menu button targets the cashier screen before building it from the same
        // Intent.
        assertEquals(CaixaActivity.class.getName(), i.getComponent().getClassName());
        CaixaActivity caixa = Robolectric.buildActivity(CaixaActivity.class, i).setup().get();
        GridView grid = caixa.findViewById(R.id.gridTipoProdutos);
        // The product-type grid is filled asynchronously after the screen opens.
        assertTrue("tipos de produto", aguardar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 20000));
        return caixa;
    }

    /** Toca no tipo de produto da grade e devolve o catálogo aberto (com os cards medidos). */
    private static AlertDialog abrirTipo(CaixaActivity caixa, int posicao) {
        GridView grid = caixa.findViewById(R.id.gridTipoProdutos);
        // The grid is not laid out, so the item view is built by the adapter and passed to
        // performItemClick.
        grid.performItemClick(grid.getAdapter().getView(posicao, null, grid), posicao, 0);
        assertTrue(aguardar(() -> dialogo() != null && dialogo().findViewById(R.id.recyclerProdutosCatalogo) != null, 20000));
        // Without measuring, the catalogue has no child cards for cardDoProduto to find.
        medir(dialogo().findViewById(R.id.recyclerProdutosCatalogo));
        return dialogo();
    }

    private static RecyclerView medir(RecyclerView rv) {
        // Measures exactly 800×3000 and lays out, so the RecyclerView creates views only for cards
        // that fit in that area.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 3000);
        return rv;
    }

    /** O card do catálogo com o código do produto. */
    private static View cardDoProduto(AlertDialog catalogo, String codigo) {
        RecyclerView rv = catalogo.findViewById(R.id.recyclerProdutosCatalogo);
        // Only attached children are scanned, so a card outside the laid-out 3000 px raises the
        // error below.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View card = rv.getChildAt(i);
            // trim() lets a label with padding spaces still match the code.
            if (codigo.equals(((TextView) card.findViewById(R.id.lblCodProduto)).getText().toString().trim())) return card;
        }
        throw new AssertionError("produto " + codigo + " fora do catálogo");
    }

    private static void porCodigoDeBarras(CaixaActivity caixa, String codigo) {
        ((EditText) caixa.findViewById(R.id.edtCodigoBarraHeader)).setText(codigo);
        caixa.findViewById(R.id.btnPesquisarProdHeader).performClick();
    }

    /** Botão Pagamento; valor (se dado) no campo do diálogo de pagamento aberto. */
    private static AlertDialog abrirPagamento(CaixaActivity caixa, String valor) {
        caixa.findViewById(R.id.btnPagamento).performClick();
        ShadowLooper.idleMainLooper();
        // With null the field keeps whatever the dialog put there.
        if (valor != null) ((EditText) dialogo().findViewById(R.id.edtValorPagamento)).setText(valor);
        return dialogo();
    }

    /** Itens do carrinho já aceitos pelo servidor (com codigo_venda_item). */
    private static int itensEnviados() {
        int n = 0;
        // The list is copied before iterating because app threads may change it meanwhile; a line
        // counts only once the server gave it a codigoVendaItem above 0.
        for (RelacaoProdutos r : new ArrayList<>(CaixaActivity.arrRelacaoProdutos)) if (r.codigoVendaItem > 0) n++;
        return n;
    }

    private List<JSONObject> pagamentos(int venda) {
        return servidor.getBanco().filtrar("venda_pagamentos", f -> f.optInt("codigo_venda") == venda);
    }

    private double estoque(String produto) {
        for (JSONObject e : servidor.getBanco().linhas("estoque")) {
            if (e.optInt("codigo_armazem") == 1 && e.optString("codigo_produto").equals(produto)) return e.optDouble("quantidade");
        }
        // NaN makes any assertEquals on a missing stock row fail.
        return Double.NaN;
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialogo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog yields null, so wait conditions see only a dialog that is actually
        // showing.
        return d != null && d.isShowing() ? d : null;
    }

    /** Roda a fila da tela e espera as threads do app até a condição valer (no máximo ms). */
    private static boolean aguardar(BooleanSupplier condicao, long ms) {
        return LoginTestSupport.aguardar(condicao, ms);
    }

    /** Os textos de todos os diálogos mostrados até agora. */
    private static String dialogosMostrados() {
        StringBuilder sb = new StringBuilder();
        // Dismissed dialogs are included, which lets short-lived messages such as the change
        // notice be checked afterwards.
        for (Dialog d : ShadowDialog.getShownDialogs()) LoginTestSupport.juntar(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Textos visíveis da tela e do último diálogo aberto. */
    private static String textos(Activity a) {
        StringBuilder sb = new StringBuilder();
        LoginTestSupport.juntar(a.getWindow().getDecorView(), sb);
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog is added only while it is still showing.
        if (d != null && d.isShowing()) LoginTestSupport.juntar(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }
}
