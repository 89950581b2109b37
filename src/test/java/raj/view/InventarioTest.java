/*
 * Drives the monthly and daily inventory screens end to end through the menu. Each test logs in
 * through the real login screen, then checks the screen text and the records the substitute server
 * keeps. setUp gives each test its own server started on port 0, and tearDown stops it. The daily
 * tests also read the app's local SQLite through linhasLocais, to see which counting lines stay on
 * the device and how they are flagged. The private contar helper adds one counting line under a
 * product row and types its closed quantity. The daily tests chain pausing, reopening, removing
 * and sending in the order the screen requires.
 */
package raj.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import raj.banco.BD;
import rajtecnologia.pdv.R;
import servidorpdv.ServidorPdv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static raj.view.InventarioApoio.*;

/** Contagens de inventário mensal e diária abertas pelo menu, contra o servidor substituto. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class InventarioTest {

    /**
     * Server for the current test: created in setUp, stopped in tearDown, and read back through
     * getBanco() after the app has sent its data.
     */
    private ServidorPdv servidor;

    @Before
    public void setUp() throws Exception {
        // iniciarServidor points Constantes at this server's URL and saves the configuration file,
        // so the logins below reach this instance.
        servidor = iniciarServidor();
    }

    @After
    public void tearDown() {
        // As an @After method this also runs when an assertion failed, so the server is stopped
        // after every test.
        servidor.stop();
    }

    @Test
    public void contagemMensalDeTresProdutosFicaNoServidor() throws Exception {
        // Logs in as caixa (opening the till if the login asks for it), then opens the monthly
        // screen through the btnMensal choice of the inventory dialog.
        InventarioActivity inv = abrirInventario(entrarNoMenu("caixa", "1234"), R.id.btnMensal, InventarioActivity.class);
        escolherArmazem(inv, "Deposito principal");
        View lista = inv.findViewById(R.id.recyclerViewIventarioMensal);
        assertTrue(aguardar(() -> todos(lista, R.id.edtQtdLoja).size() == 6, 5000));
        assertTrue(textos(inv).contains("Cafe expresso"));
        ((EditText) todos(lista, R.id.edtQtdLoja).get(0)).setText("480,00");
        ((EditText) todos(lista, R.id.edtQtdLoja).get(1)).setText("50,00");
        ((EditText) todos(lista, R.id.edtQtdLoja).get(3)).setText("12,50");
        // The note typed here must come back as the observacao of the stored count.
        digitar(inv, R.id.edtObservacao, "contagem do mes");
        inv.findViewById(R.id.btSalvar).performClick();
        // Saving first asks for confirmation; textos also reads the last shown dialog, which is
        // why the question text is found through the activity.
        aguardar(() -> dialogo() != null, 3000);
        assertTrue(textos(inv).contains("finalizar a contagem"));
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Success is detected by its text, because the save runs in the background and only the
        // message marks its end.
        assertTrue(aguardar(() -> textos(inv).contains("Contagem 1 salva"), 5000));
        // The exact constant is compared, so the button has to become INVISIBLE here, not GONE.
        assertEquals(View.INVISIBLE, inv.findViewById(R.id.btSalvar).getVisibility());
        // copia returns the table as a JSONArray; index 0 is the count saved above.
        JSONObject c = servidor.getBanco().copia("inventarios_mensais").getJSONObject(0);
        assertEquals("contagem do mes", c.getString("observacao"));
        // Warehouse code 1 is what choosing "Deposito principal" sends.
        assertEquals(1, c.getInt("codigo_armazem"));
        JSONArray l = c.getJSONArray("linhas");
        assertEquals("101", l.getJSONObject(0).getString("codigo_produto"));
        assertEquals(480, l.getJSONObject(0).getDouble("qtd_loja"), 0.001);
        assertEquals(50, l.getJSONObject(1).getDouble("qtd_loja"), 0.001);
        assertEquals("203", l.getJSONObject(3).getString("codigo_produto"));
        assertEquals(12.5, l.getJSONObject(3).getDouble("qtd_loja"), 0.001);
    }

    @Test
    public void contagemMensalSemArmazemNaoSalva() {
        InventarioActivity inv = abrirInventario(entrarNoMenu("caixa", "1234"), R.id.btnMensal, InventarioActivity.class);
        // Only the adapter is awaited, so the screen has finished loading but no warehouse is
        // chosen when save is pressed.
        aguardar(() -> ((AutoCompleteTextView) inv.findViewById(R.id.aucArmazem)).getAdapter() != null, 5000);
        inv.findViewById(R.id.btSalvar).performClick();
        // With no warehouse there are no products, so the screen reports it and nothing reaches
        // inventarios_mensais.
        assertTrue(aguardar(() -> textos(inv).contains("Não encontramos produtos"), 3000));
        assertEquals(0, servidor.getBanco().copia("inventarios_mensais").length());
    }

    @Test
    public void contagemDiariaPausadaRetomadaRemovidaPeloGerenteEEnviada() throws Exception {
        // o caixa conta dois produtos e pausa
        InventarioDiarioActivity inv = abrirInventario(entrarNoMenu("caixa", "1234"), R.id.btnDiario, InventarioDiarioActivity.class);
        escolherArmazem(inv, "Deposito principal");
        // Caixa's two lines: position 0 with 7 and position 1 with 3; user code 1 is later checked
        // on the line that is sent.
        contar(inv, 0, "7,00");
        contar(inv, 1, "3,00");
        inv.findViewById(R.id.btnPausar).performClick();
        aguardar(() -> dialogo() != null, 3000);
        // Confirming the pause leaves the screen, seen below as a started activity.
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(aguardar(() -> shadowOf(inv).peekNextStartedActivity() != null, 3000));
        // Both paused lines stay local and unsent: situacao '1' and enviado_web '0'.
        assertEquals(2, linhasLocais("contagem_inventario_diario", "situacao = '1' AND enviado_web = '0'"));

        // o vendedor reabre a tela: a contagem volta do SQLite, no mesmo armazém, só para leitura
        InventarioDiarioActivity inv2 = abrirInventario(entrarNoMenu("vendedor", "4321"), R.id.btnDiario, InventarioDiarioActivity.class);
        View lista = inv2.findViewById(R.id.recyclerViewIventarioDiario);
        // One detail button per paused line restored from SQLite, so two.
        assertTrue(aguardar(() -> todos(lista, R.id.btnDetalhesContagem).size() == 2, 5000));
        assertEquals("Deposito principal", ((AutoCompleteTextView) inv2.findViewById(R.id.aucArmazem)).getText().toString());
        assertTrue(textos(inv2).contains("7,00"));
        // The vendedor adds a third line on position 2; it is sent later with user code 3, while
        // caixa's line carries 1.
        contar(inv2, 2, "5,00");

        // remover a contagem do caixa: senha de gerente errada, depois a certa
        todos(lista, R.id.btnDetalhesContagem).get(0).performClick();
        // The detail dialog of caixa's first line (product 101, 7) offers removal, which then asks
        // for a manager login.
        aguardar(() -> dialogo() != null, 3000);
        dialogo().findViewById(R.id.btnRemoverInventario).performClick();
        aguardar(() -> dialogo() != null && dialogo().findViewById(R.id.edtSenhaGerente) != null, 3000);
        // Held in a variable because the test reuses the same dialog for the second attempt after
        // the refusal.
        AlertDialog login = dialogo();
        ((EditText) login.findViewById(R.id.edtLoginGerente)).setText("gerente");
        ((EditText) login.findViewById(R.id.edtSenhaGerente)).setText("1111");
        login.findViewById(R.id.btnLogar).performClick();
        assertTrue(aguardar(() -> textos(inv2).contains("invalidos"), 5000));
        // A wrong manager password removes nothing: still two detail buttons.
        assertEquals(2, todos(lista, R.id.btnDetalhesContagem).size());
        ((EditText) login.findViewById(R.id.edtSenhaGerente)).setText("9999");
        login.findViewById(R.id.btnLogar).performClick();
        assertTrue(aguardar(() -> todos(lista, R.id.btnDetalhesContagem).size() == 1, 5000));
        // With gerente/9999 the product 101 line is gone from both local tables.
        assertEquals(0, linhasLocais("contagem_inventario_diario", "codigo_produto = '101' AND situacao = '1'"));
        assertEquals(0, linhasLocais("produto_contagem_inventario_diario", "codigo_produto = '101' AND situacao = '1'"));

        // enviar
        inv2.findViewById(R.id.btnConfirmar).performClick();
        aguardar(() -> dialogo() != null, 3000);
        // Sending also asks for confirmation first; the result text counts the lines sent, here 2.
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(aguardar(() -> textos(inv2).contains("2 contagem(ns) registrada(s)"), 5000));
        JSONArray enviadas = servidor.getBanco().copia("contagens_diarias");
        assertEquals(2, enviadas.length());
        // Server order: product 102 (caixa's 3, user 1), then 103 (vendedor's 5, user 3); the
        // removed 101 line is absent.
        assertEquals("102", enviadas.getJSONObject(0).getString("codigo_produto"));
        assertEquals(3, enviadas.getJSONObject(0).getDouble("qtd_fechado"), 0.001);
        assertEquals(1, enviadas.getJSONObject(0).getInt("codigo_usuario"));
        assertEquals("103", enviadas.getJSONObject(1).getString("codigo_produto"));
        assertEquals(5, enviadas.getJSONObject(1).getDouble("qtd_fechado"), 0.001);
        assertEquals(3, enviadas.getJSONObject(1).getInt("codigo_usuario"));
        // After sending, the two lines remain in SQLite, now flagged enviado_web '1'.
        assertEquals(2, linhasLocais("contagem_inventario_diario", "enviado_web = '1'"));
    }

    @Test
    public void contagemDiariaNoArmazemTrocadoEEnviada() throws Exception {
        // o caixa abre o depósito principal, troca para a câmara fria e conta o refrigerante,
        // produto que está nos dois armazéns
        InventarioDiarioActivity inv = abrirInventario(entrarNoMenu("caixa", "1234"), R.id.btnDiario, InventarioDiarioActivity.class);
        View lista = inv.findViewById(R.id.recyclerViewIventarioDiario);
        escolherArmazem(inv, "Deposito principal");
        // More than two add buttons for the first warehouse, then exactly two after the switch,
        // which shows the list is rebuilt for the new warehouse.
        assertTrue(aguardar(() -> todos(lista, R.id.btnAdicionarProdutoContagem).size() > 2, 5000));
        escolherArmazem(inv, "Camara fria");
        assertTrue(aguardar(() -> todos(lista, R.id.btnAdicionarProdutoContagem).size() == 2, 5000));
        // Refrigerante comes before Sorvete, so position 0 in contar is the Refrigerante row.
        assertTrue(textos(inv).indexOf("Refrigerante") < textos(inv).indexOf("Sorvete"));
        contar(inv, 0, "4,00");

        inv.findViewById(R.id.btnConfirmar).performClick();
        aguardar(() -> dialogo() != null, 3000);
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(aguardar(() -> textos(inv).contains("1 contagem(ns) registrada(s)"), 5000));
        JSONObject c = servidor.getBanco().copia("contagens_diarias").getJSONObject(0);
        assertEquals("102", c.getString("codigo_produto"));
        // Code 2 ties the count to the warehouse chosen last, not to the first one, which sent 1
        // in the monthly test.
        assertEquals(2, c.getInt("codigo_armazem"));
        assertEquals(4, c.getDouble("qtd_fechado"), 0.001);
    }

    @Test
    public void contagemDiariaDescartadaSaiDoSQLite() {
        InventarioDiarioActivity inv = abrirInventario(entrarNoMenu("caixa", "1234"), R.id.btnDiario, InventarioDiarioActivity.class);
        escolherArmazem(inv, "Deposito principal");
        contar(inv, 0, "7,00");
        inv.findViewById(R.id.btnPausar).performClick();
        aguardar(() -> dialogo() != null, 3000);
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        aguardar(() -> shadowOf(inv).peekNextStartedActivity() != null, 3000);

        // proxima takes the menu that the pause opened, so no second login is needed.
        InventarioDiarioActivity inv2 = abrirInventario(proxima(inv, MenuActivity.class), R.id.btnDiario, InventarioDiarioActivity.class);
        // One remove button: the single paused line is back from SQLite.
        assertTrue(aguardar(() -> todos(inv2.findViewById(R.id.recyclerViewIventarioDiario), R.id.btnRemoverContagem).size() == 1, 5000));
        inv2.findViewById(R.id.btnVoltar).performClick();
        aguardar(() -> dialogo() != null, 3000);
        // Leaving with unsent lines asks whether to discard them; confirming removes the situacao
        // '1' rows locally and sends nothing.
        assertTrue(textos(inv2).contains("Deseja descartar"));
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(aguardar(() -> shadowOf(inv2).peekNextStartedActivity() != null, 3000));
        assertEquals(0, linhasLocais("contagem_inventario_diario", "situacao = '1'"));
        assertEquals(0, servidor.getBanco().copia("contagens_diarias").length());
    }

    /** Toca em + no produto da posição e digita a quantidade fechada na contagem nova. */
    private static void contar(InventarioDiarioActivity inv, int produto, String qtd) {
        View lista = inv.findViewById(R.id.recyclerViewIventarioDiario);
        // Waits until the row at index produto exists, that is, until there are more add buttons
        // than the index.
        aguardar(() -> todos(lista, R.id.btnAdicionarProdutoContagem).size() > produto, 5000);
        // linha climbs from the button up to the direct child of the RecyclerView, so the lookups
        // below stay inside that product's row.
        View linha = linha(todos(lista, R.id.btnAdicionarProdutoContagem).get(produto));
        // antes counts the row's quantity fields before the click, and the new field is the one at
        // index antes: with 0 before, the new field is at index 0.
        int antes = todos(linha, R.id.edtQtdLoja).size();
        linha.findViewById(R.id.btnAdicionarProdutoContagem).performClick();
        aguardar(() -> todos(linha, R.id.edtQtdLoja).size() > antes, 3000);
        EditText campo = (EditText) todos(linha, R.id.edtQtdLoja).get(antes);
        campo.requestFocus();
        campo.setText(qtd);
    }

    private static int linhasLocais(String tabela, String onde) {
        SQLiteDatabase db = BD.AbreBanco();
        // tabela and onde are joined into the SQL text as given, so callers pass quoted literals
        // such as situacao = '1'.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + tabela + " WHERE " + onde, null);
        // COUNT(*) always yields exactly one row, so the result of moveToFirst is not checked.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        BD.FechaBanco(db);
        return n;
    }
}
