/*
 * Walks the app's start-up and login journeys as a user does: the permission screen and language
 * choice, login, opening the till, device settings and the main menu, against a substitute server
 * started in setUp and stopped in tearDown. Each test builds real activities with Robolectric,
 * clicks their views and follows the started intents with proximaTela. It then checks screen text,
 * the server's tables through getBanco(), and app state in Constantes, the local SQLite file or
 * the configuration file. Several tests overwrite Constantes values in memory before restarting a
 * screen, so a passing check shows the value was reloaded from the saved file.
 */
package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import rajtecnologia.pdv.R;
import servidorpdv.ServidorPdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raj.view.LoginTestSupport.*;

/**
 * Início do app, login, abertura do caixa, configurações do aparelho e menu principal, como o
 * usuário faz, contra o servidor substituto.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginMenuTest {

    /**
     * Per-test server; its caixas, pdvs, usuarios, produtos and configuracao records are what the
     * assertions read and what some tests change before logging in.
     */
    private ServidorPdv servidor;

    @Before
    public void setUp() throws Exception {
        // iniciarServidor here comes from the LoginTestSupport static import, not from the
        // inventory helper.
        servidor = iniciarServidor();
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    // J1: aparelho novo pede as permissões; liberadas, abre o login com o cliente e o login salvos.
    @Test
    public void inicioPedePermissoesECarregaConfiguracoesSalvas() throws Exception {
        // Saves the client and last login to the configuration file, then blanks them in memory,
        // so the filled fields checked below can only come from reading that file.
        Constantes.clienteConexao = "lojademo";
        Constantes.ultimoLogin = "caixa";
        FuncoesGlobal.salvarTXTConfiguracoes();
        Constantes.clienteConexao = "";
        Constantes.ultimoLogin = "";
        // With these permissions denied, the start screen has to ask for them instead of moving
        // on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissoes());

        PermissionsActivity inicio = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(inicio).getNextStartedActivity().getAction());
        // The request must use code 101, the same code passed back to onRequestPermissionsResult
        // below.
        assertEquals(101, shadowOf(inicio).getLastRequestedPermission().requestCode);

        String[] pedidas = shadowOf(inicio).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pedidas);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // reads as granted.
        inicio.onRequestPermissionsResult(101, pedidas, new int[pedidas.length]);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, proximaTela(inicio, LoginActivity.class, 1)).setup().get();

        assertEquals("lojademo", ((EditText) login.findViewById(R.id.ClienteConexao)).getText().toString());
        assertEquals("caixa", ((EditText) login.findViewById(R.id.Login)).getText().toString());
        assertTrue(textos(login).contains(IMEI));
    }

    // J1: permissões negadas de vez (o sistema não pergunta mais): o app segue para o login.
    @Test
    public void permissoesNegadasDeVezSegueParaOLogin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissoes());

        PermissionsActivity inicio = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // The request intent is kept so that the denial can be delivered as the result of that
        // same request.
        Intent pedido = shadowOf(inicio).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, pedido.getAction());
        String[] pedidas = shadowOf(inicio).getLastRequestedPermission().requestedPermissions;
        int[] negadas = new int[pedidas.length];
        Arrays.fill(negadas, PackageManager.PERMISSION_DENIED);
        // a resposta do diálogo de permissões do sistema
        shadowOf(inicio).receiveResult(pedido, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, pedidas)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, negadas));

        // Passes only if the login screen still starts after every permission was refused.
        proximaTela(inicio, LoginActivity.class, 1);
    }

    // J3, J4, J13, J14: login, catálogo no SQLite, abertura do caixa, imagens e menu.
    @Test
    public void loginAbreCaixaBaixaCatalogoEMostraMenu() throws Exception {
        LoginActivity login = abrirLogin();
        // The client is typed as " LojaDemo" with a leading space and capitals; the rest of the
        // test passes only if that still logs into lojademo.
        entrar(login, " LojaDemo", "caixa", "1234");

        Dialog abrir = dialogo(R.id.edtValorAbrirCaixa);
        ((EditText) abrir.findViewById(R.id.edtValorAbrirCaixa)).setText("150,00");
        ((EditText) abrir.findViewById(R.id.edtObservacaoAbrirCaixa)).setText("troco inicial");
        abrir.findViewById(R.id.btnAbrirCaixa).performClick();
        // Opening the till leads to the menu; "150,00" with its comma decimal must be stored as
        // 150.0 on the server.
        Intent paraMenu = proximaTela(login, MenuActivity.class, ESPERA);

        // The till is looked up by the code now held in Constantes.codigo_caixa_venda, and must
        // show status 1 with the typed value, note and the device's IMEI.
        JSONObject caixa = servidor.getBanco().buscar("caixas", "codigo_caixa_venda", Constantes.codigo_caixa_venda);
        assertEquals(1, caixa.getInt("status"));
        assertEquals(150.0, caixa.getDouble("valor_abertura"), 0.001);
        assertEquals("troco inicial", caixa.getString("observacao_abertura"));
        assertEquals(IMEI, caixa.getString("imei"));
        // Reads the app's SQLite file directly, read-only, to show the login stored the catalogue
        // per price table: product 101 in table 1 at 6.5.
        try (SQLiteDatabase bd = SQLiteDatabase.openDatabase(Constantes.getCaminhoArquivoBD(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = bd.rawQuery("SELECT nome_produto, valor_venda FROM produto WHERE codigo_produto = ? AND codigo_tabela_preco = ?",
                     new String[]{"101", "1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Cafe expresso", c.getString(0));
            assertEquals(6.5, c.getDouble(1), 0.001);
        }

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, paraMenu).setup().get();
        assertTrue(textos(menu).contains("caixa"));
        // Images are fetched in the background, so each of the three checks waits: the flag on the
        // pdvs record, a non-empty image folder, and baixar_imagens back at 0.
        assertTrue(aguardar(() -> servidor.getBanco().buscar("pdvs", "imei", IMEI).optInt("imagens_baixadas") == 1, ESPERA));
        assertTrue(new File(Constantes.getPathImagemProduto()).list().length > 0);
        assertTrue(aguardar(() -> Constantes.baixar_imagens == 0, ESPERA));

        // os módulos: cada toque abre a tela e fecha o menu (o menu volta pela tela aberta)
        abrirModulo(menu, R.id.ivCaixa, 0, CaixaActivity.class);
        abrirModulo(Robolectric.buildActivity(MenuActivity.class).setup().get(), R.id.ivFechamento, 0, FechamentoActivity.class);
        abrirModulo(Robolectric.buildActivity(MenuActivity.class).setup().get(), R.id.ivRelatorio, 0, RelatorioActivity.class);
        // The inventory icon needs a second choice in its dialog (btnDiario or btnMensal); the
        // other modules pass 0 for no choice.
        abrirModulo(Robolectric.buildActivity(MenuActivity.class).setup().get(), R.id.ivInventario, R.id.btnDiario, InventarioDiarioActivity.class);
        abrirModulo(Robolectric.buildActivity(MenuActivity.class).setup().get(), R.id.ivInventario, R.id.btnMensal, InventarioActivity.class);
    }

    /**
     * Clicks a menu icon, then, when escolha is non-zero, the button with that id in the dialog it
     * opened, and waits for the intent of the expected screen.
     */
    private static void abrirModulo(MenuActivity menu, int botao, int escolha, Class<?> tela) {
        menu.findViewById(botao).performClick();
        if (escolha != 0) dialogo(escolha).findViewById(escolha).performClick();
        proximaTela(menu, tela, ESPERA);
    }

    // J3: campos vazios e senha errada não entram.
    @Test
    public void loginRecusaCampoVazioESenhaErrada() throws Exception {
        LoginActivity login = abrirLogin();
        entrar(login, "", "caixa", "1234");
        // Each empty field has its own message: client first, then password.
        naTela(login, TextosIdiomas.msg_cliente_obrigatorio);
        entrar(login, "lojademo", "caixa", "");
        naTela(login, TextosIdiomas.msg_senha_obrigatorio);

        entrar(login, "lojademo", "caixa", "4321");
        naTela(login, "Usuario ou senha invalidos.");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login must leave no codigo_usuario_logado on the server's pdvs record and the
        // button enabled for another try.
        assertFalse(servidor.getBanco().buscar("pdvs", "imei", IMEI).has("codigo_usuario_logado"));
        assertTrue(login.findViewById(R.id.BtLogar).isEnabled());
    }

    // J5, J6, J7: os modos marcados nas configurações entram pelo seu método e abrem a sua tela.
    @Test
    public void modosTefRapidoAutoatendimentoEMatricula() throws Exception {
        // Three parallel arrays indexed by i: the checkbox to mark, the screen it must open, and
        // the modo value the server records for the device.
        int[] caixas = {R.id.checkModoTefRapido, R.id.checkPagamentoAutoatendimento, R.id.checkPagamentoMatricula};
        Class<?>[] telas = {ModoTefRapidoActivity.class, PagamentoAutoActivity.class, PagMatriculaActivity.class};
        String[] modos = {"tef_rapido", "autoatendimento", "pagamento_matricula"};
        for (int i = 0; i < caixas.length; i++) {
            LoginActivity login = abrirLogin();
            login.findViewById(R.id.textViewVersao).performClick();
            // The settings dialog opens with a click on the version text.
            Dialog config = dialogo(caixas[i]);
            if (i > 0) config.findViewById(caixas[i - 1]).performClick(); // desmarca o modo anterior
            config.findViewById(caixas[i]).performClick();
            config.findViewById(R.id.imgFechar).performClick();
            // Only the first pass also tries a wrong password, and waits for BtLogar to be enabled
            // again before the correct login.
            if (i == 0) {
                entrar(login, "lojademo", "caixa", "0000");
                naTela(login, "Usuario ou senha invalidos.");
                assertTrue(aguardar(() -> login.findViewById(R.id.BtLogar).isEnabled(), ESPERA));
            }
            entrar(login, "lojademo", "caixa", "1234");
            proximaTela(login, telas[i], ESPERA);
            // modo on the pdvs record shows which entry path this login used.
            assertEquals(modos[i], servidor.getBanco().buscar("pdvs", "imei", IMEI).getString("modo"));
        }
    }

    // J8, J9, J10: operadora TEF, impressora e IP da gaveta ficam salvos para o próximo início.
    @Test
    public void configuracoesDoAparelhoFicamSalvas() throws Exception {
        LoginActivity login = abrirLogin();
        login.findViewById(R.id.textViewVersao).performClick();
        Dialog config = dialogo(R.id.btnPagseguro);
        config.findViewById(R.id.btnPagseguro).performClick();

        config.findViewById(R.id.btnImpressora).performClick();
        // The printer button opens its own dialog; choosing virtual printing is later read back as
        // impressora_utilizada 2 and flagImpressaoVirtual 1.
        dialogo(R.id.btnImpressaoVirtualPDV).findViewById(R.id.btnImpressaoVirtualPDV).performClick();

        config.findViewById(R.id.btnInformarGaveta).performClick();
        Dialog gaveta = dialogo(R.id.edtIp);
        ((EditText) gaveta.findViewById(R.id.edtIp)).setText("192.168.0.50");
        gaveta.findViewById(R.id.btnSalvar).performClick();
        // Saving the drawer IP shows a toast and closes its dialog.
        assertTrue(aguardar(() -> "Salvo com sucesso".equals(ShadowToast.getTextOfLatestToast()), ESPERA));
        assertFalse(gaveta.isShowing());

        // novo início do app: o lançador lê o arquivo de configuração
        Constantes.flagCartao = "sitef";
        // The three values are overwritten in memory, so the checks below pass only if abrirLogin
        // reloads them from the saved file.
        Constantes.impressora_utilizada = 0;
        Constantes.ip_gaveta = "";
        LoginActivity novo = abrirLogin();
        assertEquals("pagseguro", Constantes.flagCartao);
        assertEquals(2, Constantes.impressora_utilizada);
        assertEquals(1, Constantes.flagImpressaoVirtual);
        assertEquals("192.168.0.50", Constantes.ip_gaveta);

        // girar a tela salva a orientação e reinicia pelo lançador
        int orientacao = Constantes.flagOrientacaoTela;
        novo.findViewById(R.id.textViewVersao).performClick();
        dialogo(R.id.btOrientacaoTela).findViewById(R.id.btOrientacaoTela).performClick();
        proximaTela(novo, PermissionsActivity.class, 1);
        Constantes.flagOrientacaoTela = orientacao;
        FuncoesGlobal.verificarTXTConfiguracoes();
        // The old value is restored in memory and the file reread; 1 - orientacao expects the
        // flipped value, so 0 becomes 1 and 1 becomes 0.
        assertEquals(1 - orientacao, Constantes.flagOrientacaoTela);
    }

    // J11: reimpressão do último fechamento pela tela de login (senha errada primeiro).
    @Test
    public void reimprimeUltimoFechamento() throws Exception {
        LoginActivity login = abrirLogin();
        login.findViewById(R.id.textViewVersao).performClick();
        dialogo(R.id.btImprimirUltimoFechamento).findViewById(R.id.btImprimirUltimoFechamento).performClick();
        // The reprint dialog asks for client, login and password.
        Dialog d = dialogo(R.id.edtSenha);
        ((EditText) d.findViewById(R.id.edtCliente)).setText("lojademo");
        ((EditText) d.findViewById(R.id.edtLogin)).setText("caixa");
        ((EditText) d.findViewById(R.id.edtSenha)).setText("0000");
        d.findViewById(R.id.btnProseguir).performClick();
        naTela(login, "Usuario ou senha invalidos.");
        // After the wrong password the message shows, but the dialog stays open for another try.
        assertTrue(d.isShowing());

        ((EditText) d.findViewById(R.id.edtSenha)).setText("1234");
        d.findViewById(R.id.btnProseguir).performClick();
        assertTrue(aguardar(() -> !d.isShowing(), ESPERA));
        // The reprint stores texto_fechamento on till 1 on the server; the check looks for the
        // closing-report heading in it.
        assertTrue(servidor.getBanco().buscar("caixas", "codigo_caixa_venda", 1).getString("texto_fechamento").contains("FECHAMENTO DE CAIXA"));
    }

    // J12: o gerente fecha o caixa aberto deste aparelho a partir do login (não gerente e servidor fora do ar primeiro).
    @Test
    public void gerenteFechaCaixaPeloLogin() throws Exception {
        // The helper prepares an open till on the server and returns its code, which is compared
        // with the intent extra at the end.
        int caixa = caixaAbertoNoServidor(servidor);
        LoginActivity login = abrirLogin();
        login.findViewById(R.id.textViewVersao).performClick();
        dialogo(R.id.btFecharPdv).findViewById(R.id.btFecharPdv).performClick();
        loginGerente("caixa", "1234");
        // A user without manager rights is refused with a permission message.
        naTela(login, "nao tem permissao de gerente");

        Constantes.setServidorLocal("http://127.0.0.1:1"); // porta fechada: sem resposta
        loginGerente("gerente", "9999");
        // With the server unreachable, the screen shows the text checked as "#010"; the real URL
        // is restored right after.
        naTela(login, "#010");
        Constantes.setServidorLocal(servidor.getUrlBase());

        loginGerente("gerente", "9999");
        Intent fechar = proximaTela(login, FechamentoActivity.class, ESPERA);
        assertEquals(String.valueOf(caixa), fechar.getStringExtra("codigo_caixa_venda"));
        assertEquals("2", fechar.getStringExtra("codigo_usuario_gerencia"));
        // The closing screen receives the till code as a string, the manager's user code 2 and
        // acao_login 19 as extras.
        assertEquals(19, fechar.getIntExtra("acao_login", 0));
    }

    /** Preenche o diálogo de login do gerente (aberto de novo após cada recusa) e toca em Logar. */
    private static void loginGerente(String usuario, String senha) {
        Dialog d = dialogo(R.id.edtLoginGerente);
        ((EditText) d.findViewById(R.id.edtLoginCliente)).setText("lojademo");
        ((EditText) d.findViewById(R.id.edtLoginGerente)).setText(usuario);
        ((EditText) d.findViewById(R.id.edtSenhaGerente)).setText(senha);
        d.findViewById(R.id.btnLogar).performClick();
    }

    // J15: troca de senha no menu (vazia é recusada); a nova senha entra.
    @Test
    public void menuTrocaSenha() throws Exception {
        MenuActivity menu = logarAteMenu(servidor);
        menu.findViewById(R.id.imageSenha).performClick();
        // Confirming with the field empty is refused with msg_informe_senha.
        tocarBotao(AlertDialog.BUTTON_POSITIVE);
        naTela(menu, TextosIdiomas.msg_informe_senha);

        menu.findViewById(R.id.imageSenha).performClick();
        campo(ShadowAlertDialog.getLatestAlertDialog()).setText("4321");
        tocarBotao(AlertDialog.BUTTON_POSITIVE);
        // Two positive clicks: the first on the password dialog, the second on the dialog that
        // follows it.
        tocarBotao(AlertDialog.BUTTON_POSITIVE);
        naTela(menu, "alterada com sucesso");
        // The server stores the new password as typed.
        assertEquals("4321", servidor.getBanco().buscar("usuarios", "login", "caixa").getString("senha"));

        LoginActivity login = abrirLogin();
        entrar(login, "lojademo", "caixa", "4321");
        // Logging in again with 4321 shows that the change applies to the next login.
        proximaTela(login, MenuActivity.class, ESPERA_LOGIN);
    }

    // J16: um aviso de atualização mostra o botão; tocar nele traz o preço novo para o SQLite.
    @Test
    public void menuAplicaAtualizacaoPendenteDoCatalogo() throws Exception {
        MenuActivity menu = logarAteMenu(servidor);
        View botao = menu.findViewById(R.id.btnAtualizarDados);
        // The update button stays GONE until an update is announced.
        assertEquals(View.GONE, botao.getVisibility());

        // Changes only the server's first price entry of product 101; the local SQLite still holds
        // 6.5 until the update runs.
        servidor.getBanco().buscar("produtos", "codigo_produto", "101").getJSONArray("precos").getJSONObject(0).put("valor_venda", 7.25);
        Constantes.temAtualizacaoBanco = 1;
        // The update flag plus a new value on the observable make the menu show the button.
        Constantes.observableAtualizarDados.setValue(1);
        assertTrue(aguardar(() -> botao.getVisibility() == View.VISIBLE, ESPERA));
        botao.performClick();
        // The button is GONE again once the update has been applied.
        assertTrue(aguardar(() -> botao.getVisibility() == View.GONE, ESPERA));

        try (SQLiteDatabase bd = SQLiteDatabase.openDatabase(Constantes.getCaminhoArquivoBD(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = bd.rawQuery("SELECT valor_venda FROM produto WHERE codigo_produto = ? AND codigo_tabela_preco = ?",
                     new String[]{"101", "1"})) {
            assertTrue(c.moveToFirst());
            // The local price is now 7.25, and the server records when the device last updated.
            assertEquals(7.25, c.getDouble(0), 0.001);
        }
        assertTrue(servidor.getBanco().buscar("pdvs", "imei", IMEI).has("data_ultima_atualizacao"));
    }

    // J17: sair do menu num PDV sem caixa próprio libera o PDV no servidor e limpa o banco local.
    @Test
    public void menuSairLiberaPdvSemCaixa() throws Exception {
        // Single-till and no-own-till flags are set before login, so the login and the menu see
        // them.
        servidor.getBanco().objeto("configuracao").put("flag_utiliza_caixa_unico", 1).put("flag_is_pdv_sem_caixa", 1);
        MenuActivity menu = logarAteMenu(servidor);
        // Without its own till the device hides the closing area.
        assertEquals(View.GONE, menu.findViewById(R.id.areaBtnFechamento).getVisibility());
        // After login, the pdvs record holds user 1 as logged in.
        assertEquals(1, servidor.getBanco().buscar("pdvs", "imei", IMEI).getInt("codigo_usuario_logado"));

        menu.findViewById(R.id.imageFechar).performClick();
        tocarBotao(AlertDialog.BUTTON_POSITIVE);
        proximaTela(menu, LoginActivity.class, ESPERA);
        // Leaving resets codigo_usuario_logado to 0 and deletes the local database file.
        assertEquals(0, servidor.getBanco().buscar("pdvs", "imei", IMEI).getInt("codigo_usuario_logado"));
        assertFalse(new File(Constantes.getCaminhoArquivoBD()).exists());
    }

    // J2 e a tela de passagem: escolha do idioma e CarregandoActivity -> tela de venda.
    @Test
    public void escolhaDeIdiomaETelaDePassagem() {
        SplashConfigActivity idioma = Robolectric.buildActivity(SplashConfigActivity.class).setup().get();
        // The finally block resets the language to pt-BR, so the Spanish choice does not reach the
        // rest of the test or later tests.
        try {
            ((RadioButton) idioma.findViewById(R.id.radio_bt_es)).setChecked(true);
            idioma.findViewById(R.id.btnConectar).performClick();
            proximaTela(idioma, LoginActivity.class, 1);
            assertEquals("es", Constantes.IdiomaCliente);
        } finally {
            Constantes.setIdioma("pt", "BR");
        }

        CarregandoActivity carregando = Robolectric.buildActivity(CarregandoActivity.class).setup().get();
        // CarregandoActivity only passes through: it starts CaixaActivity and finishes itself.
        proximaTela(carregando, CaixaActivity.class, 1);
        assertTrue(carregando.isFinishing());
    }
}
