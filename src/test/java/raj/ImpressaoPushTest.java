/*
 * Robolectric tests that drive the printing, cash drawer, barcode reader, product photo and push
 * notification paths end to end against a local ServidorPdv. Before each test, preparar snapshots
 * the Constantes fields named in GLOBAIS by reflection, starts the server, builds a bare Activity
 * as the current context and writes the settings file. After each test, encerrar stops the server
 * and writes the snapshot back, so tests may change those globals freely. Most printing tests
 * first fetch the receipt of sale 1 from the server with comprovanteVenda1, then poll with esperar
 * until the printer path has recorded the job, because printing runs on other threads. The push
 * tests deliver messages through the Firebase service or the Pushy broadcast, then check the local
 * SQLite catalogue, the notification manager and Constantes flags.
 */
package raj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raj.ImpressaoPushApoio.esperar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.hardware.usb.UsbManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Pair;

import br.com.itfast.tectoy.TecToy;
import br.com.prinolia.android.miniprinter.NetworkPrinterInfo;
import br.com.prinolia.android.miniprinter.PrinterModel;
import br.com.prinolia.android.miniprinter.exception.ConnectionException;
import com.citizen.sdk.ESCPOSPrinter;
import com.epson.epos2.printer.Printer;
import com.epson.eposprint.Print;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.messaging.FirebaseMessagingService;
import me.pushy.sdk.Pushy;

import raj.ImpressaoPushApoio.OuvinteTcp;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.banco.BD;
import raj.controller.GavetaUSB;
import raj.firebase.FirebaseNotificationsService;
import raj.observable.ObservableAtualizarDados;
import raj.impressora.ImpressoraCitzen;
import raj.impressora.ImpressoraEpson;
import raj.justa.JustaTerminalHelper;
import raj.impressora.prinolia.mp4200th.DialogBuilderPrinolia;
import raj.tectoy.ImpressoraTectoy;
import raj.view.CaixaActivity;
import raj.view.LayoutFullImage;
import raj.view.QrCodeActivity;
import raj.view.RelatorioActivity;
import rajtecnologia.pdv.R;
import servidorpdv.ServidorPdv;

@RunWith(RobolectricTestRunner.class)
public class ImpressaoPushTest {

    /** Estado global que os testes mudam (configurações de impressora, gaveta, leitor, push) e o @After devolve. */
    private static final String[] GLOBAIS = {"impressora_utilizada", "flagImpressaoVirtual", "printerPrinoliaRede", "macImpressora",
            "arrPrinterPrinolia", "ip_gaveta", "flag_equipamento_tectoy", "flag_bipar_prod_camera_continuo", "flag_usar_bipagem_onde_camera",
            "permiteAtualizarDadosFCM", "observableAtualizarDados", "flag_visualiza_estoque_maquineta", "rodarLoopChatMsgNaoVisualizada",
            "temAtualizacaoBanco", "flag_rodar_atualizar_prod_prox_venda", "codigo_equipamento_delivery", "impressorasDisponivies", "channel",
            "justa_activation_code", "justa_aplication_token"};
    /**
     * Filled in preparar and read back in encerrar. JUnit builds a new test instance per test, so
     * each test restores only its own snapshot. Every name in GLOBAIS must be a public field of
     * Constantes, or getField throws and setup fails.
     */
    private final Map<String, Object> globaisAntes = new HashMap<>();

    /**
     * Started fresh for every test and stopped in encerrar. Tests edit its in-memory tables
     * (getBanco) to change what the app receives next.
     */
    private ServidorPdv servidor;
    /**
     * A plain Activity that serves as the context for dialogs, toasts and system services in tests
     * that don't open a real screen.
     */
    private Activity tela;

    @Before
    public void preparar() throws Exception {
        // Only references are kept for object fields. A later reassignment, like the new list
        // below, is undone by encerrar, but changes made inside the kept object would not be.
        for (String g : GLOBAIS) globaisAntes.put(g, Constantes.class.getField(g).get(null));
        // The app is pointed at this server through getUrlBase below, so no test builds the
        // address from the port argument.
        servidor = new ServidorPdv(0).start();
        // setup runs create, start and resume, so the Activity can host dialogs straight away.
        tela = Robolectric.buildActivity(Activity.class).setup().get();
        // The context and the server URL have to be in place before salvarTXTConfiguracoes writes
        // the settings file below.
        Constantes.setCtxAtual(tela);
        Constantes.setServidorLocal(servidor.getUrlBase());
        Constantes.setClienteConexao("lojademo");
        Constantes.imei = "a1b2c3d4e5f60718";
        Constantes.codigo_loja = 1;
        // Every test starts from this printer choice. impressaoVirtualMandaOComprovanteAoPdv
        // switches it to 2, and picking a Prinolia from the list turns it into 1.
        Constantes.impressora_utilizada = 0;
        Constantes.printerPrinoliaRede = null;
        Constantes.arrPrinterPrinolia = new ArrayList<>();
        // With no drawer IP and no USB device, abrirGaveta has nowhere to send and returns false,
        // as gavetaUsbAbreEMostraOStatus asserts at its end.
        Constantes.ip_gaveta = "";
        Constantes.setCodUsuario(1);
        FuncoesGlobal.salvarTXTConfiguracoes(); // como na abertura do app (e FuncoesGlobal carregada na thread da tela)
        // como no aparelho, a pasta Download existe (as maquinetas imprimem a imagem gravada nela)
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
    }

    @After
    public void encerrar() throws Exception {
        // The server is stopped before the globals are restored, so nothing still running can
        // reach it with restored settings.
        servidor.stop();
        for (Map.Entry<String, Object> g : globaisAntes.entrySet()) Constantes.class.getField(g.getKey()).set(null, g.getValue());
        // These CaixaActivity statics are not in GLOBAIS, so they are reset to a known state here
        // by hand.
        CaixaActivity.statusVenda = 0;
        CaixaActivity.arrRelacaoProdutos = new ArrayList<>();
    }

    /** O comprovante da venda 1 como o back-end o manda imprimir (gerarResumoVenda). */
    private JSONObject comprovanteVenda1() throws Exception {
        // Form fields of the POST, in the order they are sent. The store, user and IMEI match the
        // values set in preparar.
        List<Pair<String, String>> p = new ArrayList<>();
        p.add(new Pair<>("metodo", "gerarResumoVenda"));
        p.add(new Pair<>("cliente_conexao", "lojademo"));
        p.add(new Pair<>("imei_dispositivo", Constantes.imei));
        p.add(new Pair<>("codigo_loja", "1"));
        p.add(new Pair<>("codigo_usuario", "1"));
        p.add(new Pair<>("codigo_venda", "1"));
        p.add(new Pair<>("flag_desbloqueia_nf", "1"));
        // This call blocks the test thread until the server answers or either 5000 value runs out.
        String r = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), p, 5000, 5000);
        // The body is a JSON array whose first element is a string that holds the JSON object, so
        // it is parsed twice.
        JSONObject o = new JSONObject(new JSONArray(r).getString(0));
        // The raw response is the failure message, so a rejected request shows what the server
        // sent back.
        assertEquals(r, 1, o.getInt("valido"));
        return o;
    }

    /** impressaoAndroidBOX fora da fila da tela, como o app a chama (ela espera a impressão). */
    private void imprimirBox(JSONObject venda) throws Exception {
        // The QR code is optional here: when it is missing, an empty string is passed instead.
        String texto = venda.getString("textoImprimir"), qr = venda.optString("QrCodeImprimir", "");
        // The thread is never joined and its exceptions don't reach the test. Callers find out the
        // result only by polling the printer records.
        new Thread(() -> FuncoesGlobal.impressaoAndroidBOX(tela, texto, false, qr, venda)).start();
    }

    @Test
    public void reciboDaVendaNaEpson() throws Exception {
        JSONObject venda = comprovanteVenda1();
        // Jobs from earlier tests stay in the shared list, so the new job is looked for at index
        // antes. For example, with 3 jobs before, the new one is at index 3.
        int antes = Printer.getSentJobs().size();
        imprimirBox(venda);
        assertTrue(esperar(() -> Printer.getSentJobs().size() > antes, 8000));
        Printer.SentJob job = Printer.getSentJobs().get(antes);
        // The job went to a network target on the loopback address.
        assertEquals("TCP:127.0.0.1", job.target);
        assertTrue(job.text, job.text.contains("101 Cafe expresso") && job.text.contains("2 x 6,50"));
        // Exactly one paper cut per receipt.
        assertEquals(1, job.cuts);
        // The first image of the job must decode back to the same QR text the server sent.
        assertEquals(venda.getString("QrCodeImprimir"), ImpressaoPushApoio.lerQrCode(job.images.get(0)));
    }

    @Test
    public void pareamentoPrinoliaSemImpressoraNaRedeAvisa() throws Exception {
        // Discovery broadcasts only on loopback, where no printer answers.
        anunciarNaRedeLocal();
        // Sem impressora na rede: o app avisa que não encontrou.
        FuncoesGlobal.parearImpressoraPrinoliaRede(tela, null);
        // The title is taken from the app resources. String.valueOf keeps the comparison working
        // while the dialog title is still null.
        String naoEncontrada = tela.getString(R.string.dialog_printer_not_found_title);
        assertTrue(esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && naoEncontrada.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 30000));
    }

    @Test
    public void prinoliaMudaDesisteNoPrazoDadoEmSetTimeout() throws Exception {
        // a impressora aceita a conexão e não responde ao pedido de status
        try (OuvinteTcp muda = new OuvinteTcp(0, false)) {
            // Built directly on the listener's port, which accepts the connection and never
            // replies.
            br.com.prinolia.android.miniprinter.Printer printer = new br.com.prinolia.android.miniprinter.Printer(tela,
                    new NetworkPrinterInfo(PrinterModel.MP4200TH, "127.0.0.1", muda.porta(), "00:1A:2B:3C:4D:5E"));
            // The timeout is set before print. The elapsed-time check below allows three times
            // this value.
            printer.setTimeout(1000);
            long inicio = System.currentTimeMillis();
            try {
                printer.print("teste".getBytes(java.nio.charset.StandardCharsets.UTF_8));
                // Thrown when print returns normally. An AssertionError is not a
                // ConnectionException, so the catch below lets it through.
                throw new AssertionError("impressão sem resposta da impressora");
            } catch (ConnectionException esperado) {
                // A ConnectionException alone is not enough: it must also arrive within 3000 ms.
                assertTrue(System.currentTimeMillis() - inicio < 3000);
            }
        }
    }

    @Test
    public void prinoliaEscolhidaNaListaImprimeOReciboEOPedidoDaCozinhaPeloMac() throws Exception {
        // a loja tem a Prinolia (pelo MAC) como impressora de delivery; o login a traz
        servidor.getBanco().inserir("impressoras", new JSONObject().put("codigo_loja", 1).put("descricao", "Cozinha Prinolia")
                .put("codigo_equipamento", 3).put("codigo_local_impressao", 1).put("imei", "00:1A:2B:3C:4D:5E"));
        // The MAC bytes match the text stored as the kitchen printer's imei above, which lets the
        // delivery order find this printer by MAC.
        try (ImpressaoPushApoio.ImpressoraPrinoliaNaRede prinolia = new ImpressaoPushApoio.ImpressoraPrinoliaNaRede(
                new byte[]{0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E})) {
            // Opening the sale screen logs in, and the login brings the store's printer list from
            // the server.
            ImpressaoPushApoio.abrirCaixa();
            anunciarNaRedeLocal();
            // Configurações > Prinolia: a busca lista a impressora achada e o operador a escolhe
            FuncoesGlobal.parearImpressoraPrinoliaRede(Constantes.getCtxAtual(), null);
            // Discovery over UDP can be slow, so the wait is 40 s.
            assertTrue(esperar(() -> ShadowDialog.getLatestDialog() instanceof DialogBuilderPrinolia, 40000));
            ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.lv_options);
            assertTrue(String.valueOf(lista.getItemAtPosition(0)).endsWith("MAC: 00:1A:2B:3C:4D:5E"));
            // Choosing the first row stores its MAC and switches the printer in use to 1, as the
            // next two asserts check.
            shadowOf(lista).performItemClick(0);
            assertEquals("00:1A:2B:3C:4D:5E", Constantes.macImpressora);
            assertEquals(1, Constantes.impressora_utilizada);
            // o recibo vai à Prinolia escolhida; o pedido de delivery, à cozinha achada pelo MAC
            imprimirBox(comprovanteVenda1());
            assertTrue(esperar(() -> prinolia.impressao.texto().contains("101 Cafe expresso"), 15000));
            // Sale 201 is a delivery order. Its text must reach the same printer through the MAC
            // match, not through the printer chosen in the list.
            RelatorioActivity.gerarResumoVenda(201, "lojademo", 0, true, 0, 0, 0);
            assertTrue(esperar(() -> prinolia.impressao.texto().contains("PEDIDO IFOOD 4521"), 40000));
        }
    }

    @Test
    public void reciboDaVendaNasMaquinetas() throws Exception {
        JSONObject venda = comprovanteVenda1();
        String texto = venda.getString("textoImprimir"), qr = venda.getString("QrCodeImprimir");
        // Six terminals are checked in the loop below. TecToy is left out of the list because it
        // is checked by counting images instead.
        String[] maquinetas = {"pagseguro", "getnet", "stone", "caixa", "cielo", "justa"};
        // como no aparelho: os serviços da GetNet e da Justa são ligados na abertura das telas
        com.getnet.posdigital.PosDigital.register(tela.getApplicationContext(), null);
        // The Justa service needs these two values set before it starts.
        Constantes.justa_activation_code = "JUSTA-ATIV-01";
        Constantes.justa_aplication_token = "token-loja-demo";
        JustaTerminalHelper.startBrinetraSdkService();
        // Printing to Justa goes through its service, so the test waits until the service is up
        // before any printing call.
        assertTrue(esperar(JustaTerminalHelper::isServiceRunning, 8000));
        // Rounded down to a whole second. For example, 1 234 567 ms becomes 1 234 000, so the
        // lower bound never falls after something recorded earlier in the same second.
        long inicio = System.currentTimeMillis() / 1000 * 1000;
        // TecToy prints on one shared roll, so progress is measured as growth in its image count.
        int tectoyAntes = imagensNaTecToy();
        FuncoesGlobal.impressaoPagseguro(tela, "EasyPDV", texto, -1, false, qr, venda);
        FuncoesGlobal.impressaoGetnet(tela, "EasyPDV", texto, -1, false, qr, venda);
        FuncoesGlobal.impressaoStone(tela, "EasyPDV", texto, -1, false, qr, venda);
        FuncoesGlobal.impressaoCaixa(tela, "EasyPDV", texto, -1, false, qr, venda);
        FuncoesGlobal.impressaoCielo(tela, "EasyPDV", texto, -1, false, qr, venda);
        FuncoesGlobal.impressaoJusta(tela, "EasyPDV", texto, -1, false, qr, venda);
        // The TecToy printing call checks this flag, so it must be set first.
        Constantes.flag_equipamento_tectoy = 1;
        FuncoesGlobal.impressaoTerminalTecToy(tela, "EasyPDV", texto, -1, false, qr, venda);
        for (int i = 0; i < maquinetas.length; i++) {
            // Copied to a local variable so the lambda can capture it. It is also the assert
            // message, naming the terminal that printed nothing.
            String m = maquinetas[i];
            assertTrue(m, esperar(() -> !ImpressaoPushApoio.impressoes(m, inicio).isEmpty(), 8000));
        }
        // Only the PagSeguro output is decoded to confirm the QR content.
        assertEquals(qr, ImpressaoPushApoio.lerQrCode(ImpressaoPushApoio.impressoes("pagseguro", inicio).get(0)));
        assertTrue(esperar(() -> imagensNaTecToy() > tectoyAntes, 8000));
    }

    @Test
    public void gavetaPelaRede() throws Exception {
        // Port 9100 is fixed, so the test fails if something else is already listening on it.
        try (OuvinteTcp gaveta = new OuvinteTcp(9100, false)) {
            Constantes.ip_gaveta = "127.0.0.1";
            assertTrue(new GavetaUSB(tela).abrirGaveta());
            // Waits until exactly five bytes have arrived. A partial write would not satisfy this
            // check.
            assertTrue(esperar(() -> gaveta.bytes().length == 5, 3000));
            assertEquals("[27, 112, 0, 25, 25]", java.util.Arrays.toString(gaveta.bytes()));
        }
        // com o IP da gaveta sem ninguém escutando, o app avisa
        new GavetaUSB(tela).abrirGaveta();
        // The listener is closed by now but the IP is still set, so the connection fails and the
        // app shows this toast.
        assertTrue(esperar(() -> "Erro ao abrir gaveta".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }



    @Test
    @Config(shadows = ImpressaoPushApoio.GavetaUsbDeTeste.class)
    public void gavetaUsbAbreEMostraOStatus() throws Exception {
        UsbManager usb = (UsbManager) tela.getSystemService(Context.USB_SERVICE);
        // The second argument grants USB permission, so the app can open the device without
        // asking.
        shadowOf(usb).addOrUpdateUsbDevice(ImpressaoPushApoio.GavetaUsbDeTeste.conversor(), true);
        ImageView icone = new ImageView(tela);
        // The icon passed here is the one whose color filter shows the drawer status.
        GavetaUSB gaveta = new GavetaUSB(tela, icone);
        // Opens the USB connection. onPauseGaveta in finally closes it even when an assert fails.
        gaveta.onResumeGaveta();
        try {
            assertTrue(gaveta.abrirGaveta());
            // Only the end of the received data is checked: it must end with the JSON command.
            assertTrue(esperar(() -> ImpressaoPushApoio.GavetaUsbDeTeste.recebido().endsWith(".\n{\"comando\": \"25\"}\n"), 3000));
            assertTrue(gaveta.statusGaveta());
            int laranja = Color.parseColor("#FF9600");
            // Orange is the color expected once statusGaveta has read the state.
            assertTrue(esperar(() -> icone.getColorFilter() instanceof PorterDuffColorFilter
                    && ((PorterDuffColorFilter) icone.getColorFilter()).getColor() == laranja, 3000));
        } finally {
            gaveta.onPauseGaveta();
        }
        // sem gaveta USB nem IP, não há para onde mandar o comando
        assertFalse(new GavetaUSB(tela).abrirGaveta());
    }

    /** Gaveta USB ligada desde o início: na tela de venda, Mais opções -> Abrir gaveta a abre e o ícone mostra o estado. */
    @Test
    @Config(shadows = ImpressaoPushApoio.GavetaUsbDeTeste.class)
    public void gavetaUsbPelaTelaDeVenda() throws Exception {
        UsbManager usb = (UsbManager) tela.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(ImpressaoPushApoio.GavetaUsbDeTeste.conversor(), true);
        // This local shadows the tela field. From here on, tela refers to the sale screen
        // controller.
        ActivityController<CaixaActivity> tela = ImpressaoPushApoio.abrirCaixa();
        CaixaActivity caixa = tela.get();
        ImageView icone = caixa.findViewById(R.id.imgGaveta);
        // Before anything is sent, the icon is tinted black.
        assertEquals(Color.BLACK, ((PorterDuffColorFilter) icone.getColorFilter()).getColor());
        caixa.findViewById(R.id.btnMaisOpcoes).performClick();
        AlertDialog opcoes = ShadowAlertDialog.getLatestAlertDialog();
        // The item is found by its label. If the label is missing, indexOf gives -1 and the click
        // fails.
        shadowOf(opcoes).clickOnItem(java.util.Arrays.asList(shadowOf(opcoes).getItems()).indexOf("Abrir gaveta"));
        assertTrue(esperar(() -> ImpressaoPushApoio.GavetaUsbDeTeste.recebido().endsWith(".\n{\"comando\": \"25\"}\n"), 3000));
        int laranja = Color.parseColor("#FF9600");
        assertTrue(esperar(() -> ((PorterDuffColorFilter) icone.getColorFilter()).getColor() == laranja, 3000));
        caixa.findViewById(R.id.btnVoltarMenu).performClick();
        // Pausing the sale screen releases the USB port before the test ends.
        tela.pause(); // de volta ao menu, a tela de venda solta a porta
    }

    @Test
    public void reciboNasImpressorasUsbENaTecToy() throws Exception {
        JSONObject venda = comprovanteVenda1();
        String texto = venda.getString("textoImprimir"), qr = venda.getString("QrCodeImprimir");
        // Records for all three printers are counted first, so only jobs made by this test are
        // read.
        int citizen = ESCPOSPrinter.getSentJobs().size(), epson = Print.getSentJobs().size(), tectoy = imagensNaTecToy();
        // The Citizen and Epson calls return only after the job is recorded, so their records are
        // read with no wait.
        assertTrue(ImpressoraCitzen.imprimirCitzen(texto));
        assertTrue(ESCPOSPrinter.getSentJobs().get(citizen).text.contains("101 Cafe expresso"));
        assertTrue(ImpressoraEpson.imprimirEpson(texto, false));
        assertTrue(Print.getSentJobs().get(epson).text.contains("2 x 6,50"));
        Constantes.flag_equipamento_tectoy = 1;
        // The TecToy path prints on another thread, so it is checked only after waiting.
        new ImpressoraTectoy(texto, qr, false, null, false, null, 0, false, null).impressaoTermica();
        assertTrue(esperar(() -> imagensNaTecToy() > tectoy, 3000));
        TecToy.SentJob rolo = TecToy.getSentJobs().get(TecToy.getSentJobs().size() - 1);
        assertTrue(rolo.text, rolo.text.contains("101 Cafe expresso"));
        // The QR code is the last image on the roll.
        assertEquals(qr, ImpressaoPushApoio.lerQrCode(rolo.images.get(rolo.images.size() - 1)));
    }

    /** O papel da TecToy é um rolo só: conta as imagens impressas nele até agora. */
    private static int imagensNaTecToy() {
        // Sums the images of all jobs. For example, jobs holding 2 and 1 images give 3.
        int n = 0;
        for (TecToy.SentJob j : TecToy.getSentJobs()) n += j.images.size();
        return n;
    }

    @Test
    public void impressaoVirtualMandaOComprovanteAoPdv() throws Exception {
        // impressora escolhida nas configurações: "Impressão virtual PDV" (como o diálogo de impressoras grava)
        Constantes.impressora_utilizada = 2;
        Constantes.flagImpressaoVirtual = 1;
        // A report screen is set up before the static gerarResumoVenda call below.
        RelatorioActivity relatorio = Robolectric.buildActivity(RelatorioActivity.class).setup().get();
        // The condition is always false, so this is a 500 ms pause and its result is ignored.
        esperar(() -> false, 500);
        RelatorioActivity.gerarResumoVenda(1, "lojademo", 0, true, 0, 1, 0);
        assertTrue(esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("impressora do PDV"), 5000));
        // The positive button confirms sending the receipt to the PDV.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Exactly one row: a second send would fail this wait.
        assertTrue(esperar(() -> servidor.getBanco().linhas("impressoes_virtuais").size() == 1, 5000));
        JSONObject impressao = servidor.getBanco().linhas("impressoes_virtuais").get(0);
        assertEquals(1, impressao.getInt("codigo_venda"));
        assertTrue(impressao.getString("texto").contains("101 Cafe expresso"));
    }

    // ---------------------------------------------------------------- leitor, câmera, imagem

    @Test
    public void codigoDeBarrasDoLeitorEntraNaVenda() throws Exception {
        // loja com leitor sem câmera (pistola / código digitado)
        servidor.getBanco().objeto("configuracao").put("flag_usar_bipagem_onde_camera", 1);
        // Opening the sale screen logs in and reads the configuration, including the scanner flag
        // set above.
        CaixaActivity caixa = ImpressaoPushApoio.abrirCaixa().get();
        // Emptied so that the size checks below count only the products scanned here.
        CaixaActivity.arrRelacaoProdutos.clear();
        caixa.findViewById(R.id.btnCameraCodigoBarras).performClick();
        // The barcode screen is started for a result, and its intent is replayed below to build
        // that screen.
        Intent pedido = shadowOf(caixa).getNextStartedActivityForResult().intent;
        QrCodeActivity leitor = Robolectric.buildActivity(QrCodeActivity.class, pedido).setup().get();
        ((EditText) leitor.findViewById(R.id.edtCodigoBarraDigitar)).setText("7891000100103");
        leitor.findViewById(R.id.BtValidar).performClick();
        assertTrue(leitor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(leitor).getResultCode());
        assertEquals("7891000100103", shadowOf(leitor).getResultIntent().getStringExtra("qrCode"));
        // Passes the reader's result back to the sale screen, which looks up the code and adds the
        // product.
        shadowOf(caixa).receiveResult(pedido, Activity.RESULT_OK, shadowOf(leitor).getResultIntent());
        assertTrue(esperar(() -> CaixaActivity.arrRelacaoProdutos.size() == 1, 5000));
        // The typed barcode maps to product 101 in the server's catalogue.
        assertEquals("101", CaixaActivity.arrRelacaoProdutos.get(0).codigoProduto);

        // bipagem contínua: o código vai direto para a venda e o leitor continua aberto
        Constantes.flag_bipar_prod_camera_continuo = 1;
        caixa.findViewById(R.id.btnCameraCodigoBarras).performClick();
        // With continuous scanning on, the reader adds the product itself instead of returning a
        // result.
        QrCodeActivity continuo = Robolectric.buildActivity(QrCodeActivity.class, shadowOf(caixa).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) continuo.findViewById(R.id.edtCodigoBarraHeader)).setText("7894900011517");
        continuo.findViewById(R.id.btnPesquisarProdHeader).performClick();
        assertTrue(esperar(() -> CaixaActivity.arrRelacaoProdutos.size() == 2, 5000));
        assertEquals("102", CaixaActivity.arrRelacaoProdutos.get(1).codigoProduto);
        // The reader stays open after a continuous scan.
        assertFalse(continuo.isFinishing());
    }

    @Test
    public void fotoDoProdutoEmTelaCheiaComOEstoque() throws Exception {
        // The stock lookup reads the store connection from this static.
        CaixaActivity.mClienteConexao = "lojademo";
        // With this flag set, the full-screen photo also shows the stock.
        Constantes.flag_visualiza_estoque_maquineta = 1;
        // A 40 by 30 image. Its width is checked again after loading.
        Bitmap foto = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.RED);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        foto.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Served over local HTTP so the screen loads it exactly as it would load a product photo
        // URL.
        HttpServer http = ImpressaoPushApoio.servirImagem(png.toByteArray());
        try {
            Intent i = new Intent(tela, LayoutFullImage.class)
                    .putExtra("urlImg", "http://127.0.0.1:" + http.getAddress().getPort() + "/foto.png")
                    .putExtra("codigo_produto", "101");
            // This local shadows the tela field inside this block.
            LayoutFullImage tela = Robolectric.buildActivity(LayoutFullImage.class, i).setup().get();
            TextView estoque = tela.findViewById(R.id.qtdEstoqueApenasExibir);
            ImageView imagem = tela.findViewById(R.id.imgAltaResolucao);
            // Stock for product 101 as the server reports it, together with its unit.
            assertTrue(esperar(() -> estoque.getText().toString().equals("500 UN"), 5000));
            assertTrue(esperar(() -> imagem.getDrawable() != null, 5000));
            // The width matches the 40-pixel bitmap, which shows the served image itself was
            // decoded.
            assertEquals(40, imagem.getDrawable().getIntrinsicWidth());
        } finally {
            // The argument 0 stops the server at once, with no delay.
            http.stop(0);
        }
    }

    // ---------------------------------------------------------------- push

    private void pushFirebase(String titulo, String mensagem, String dados) {
        // The command payload always goes in atualizar_dados.
        Intent i = new Intent(tela, FirebaseNotificationsService.class).putExtra("atualizar_dados", dados);
        // A null title sends a data-only message. pushFirebaseRegrasDosComandos expects that kind
        // of message to be ignored.
        if (titulo != null) {
            i.putExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_TITLE, titulo).putExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_BODY, mensagem);
        }
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(FirebaseNotificationsService.class, i).create().startCommand(0, 1);
    }

    private void pushy(String titulo, String mensagem, String dados) {
        // The package is set so the broadcast reaches only this app's receivers.
        Intent i = new Intent("pushy.me").setPackage(tela.getPackageName()).putExtra("atualizar_dados", dados);
        if (titulo != null) i.putExtra("title", titulo).putExtra("message", mensagem);
        tela.sendBroadcast(i);
        // Runs the receivers before returning, so callers can assert right away without polling.
        ShadowLooper.idleMainLooper();
    }

    /** O nome do produto no banco local do aparelho (o catálogo da tela de venda). */
    private static String nomeNoAparelho(String codigoProduto) {
        // Opens the device's local database. It is closed again in finally on every path.
        SQLiteDatabase db = BD.AbreBanco();
        try (Cursor c = db.rawQuery("SELECT nome_produto FROM produto WHERE codigo_produto = ?", new String[]{codigoProduto})) {
            // null when the product is missing.
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            // Any failure, such as the table not existing yet, also gives null, so polling callers
            // keep waiting.
            return null;
        } finally {
            BD.FechaBanco(db);
        }
    }

    private static Notification notificacao() {
        // The application's NotificationManager is used because the notifications are posted
        // through it.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> todas = shadowOf(nm).getAllNotifications();
        // Returns the most recently posted notification, or null when none has been posted.
        return todas.isEmpty() ? null : todas.get(todas.size() - 1);
    }

    /** O estado do aparelho depois do login (banco local criado, comandos por push liberados), sem venda aberta. */
    private void pdvSemVendaAberta() {
        // Creates the local database so push commands have tables to write to without a login.
        BD.CriarBanco();
        // Push commands run only while this flag is true, as the last part of
        // pushyAtualizaCatalogoEChat shows.
        Constantes.permiteAtualizarDadosFCM = true;
        CaixaActivity.mClienteConexao = "lojademo";
        CaixaActivity.arrRelacaoProdutos = new ArrayList<>();
        CaixaActivity.statusVenda = 0;
    }

    @Test
    public void pushFirebaseAtualizaOCatalogoNaTelaDeVenda() throws Exception {
        ImpressaoPushApoio.abrirCaixa();
        // Changing the server's copy in memory is what the next catalogue download will return.
        servidor.getBanco().buscar("produtos", "codigo_produto", "101").put("nome_produto", "Cafe expresso duplo");
        // tem_atualizacao2 asks for a catalogue update, and only while no sale is open.
        pushFirebase("Loja Demo Centro", "Produtos alterados", "{\"valido\":1,\"tem_atualizacao2\":1}");
        assertTrue(esperar(() -> "Cafe expresso duplo".equals(nomeNoAparelho("101")), 10000));
        assertTrue(esperar(() -> notificacao() != null, 2000));
        assertEquals("Loja Demo Centro", notificacao().extras.getString(Notification.EXTRA_TITLE));

        // com uma venda em andamento, a atualização fica para a próxima venda
        CaixaActivity.statusVenda = 1;
        // Reset to 0 so the wait below shows that this push set the flag.
        Constantes.flag_rodar_atualizar_prod_prox_venda = 0;
        servidor.getBanco().buscar("produtos", "codigo_produto", "101").put("nome_produto", "Cafe coado");
        pushFirebase("Loja", "Produtos alterados", "{\"valido\":1,\"tem_atualizacao2\":1}");
        assertTrue(esperar(() -> Constantes.flag_rodar_atualizar_prod_prox_venda == 1, 3000));
        // The local name keeps the earlier value: the catalogue was not downloaded during the open
        // sale.
        assertEquals("Cafe expresso duplo", nomeNoAparelho("101"));
    }

    @Test
    public void pushFirebaseRegrasDosComandos() throws Exception {
        pdvSemVendaAberta();
        // Starts at 0 so any change can only come from the pushes below.
        Constantes.temAtualizacaoBanco = 0;
        // A fresh observable, so its value reflects only this test.
        Constantes.observableAtualizarDados = new ObservableAtualizarDados();
        // sem a parte de notificação, o push é ignorado
        pushFirebase(null, null, "{\"valido\":1,\"tem_atualizacao\":1}");
        // A fixed 500 ms pause, because the test expects nothing to change.
        esperar(() -> false, 500);
        assertEquals(0, Constantes.temAtualizacaoBanco);
        // com ela, o aviso de dados novos chega à tela do menu
        pushFirebase("Loja", "Dados novos", "{\"valido\":1,\"tem_atualizacao\":1}");
        // The menu screen is told through the observable, while temAtualizacaoBanco records the
        // update.
        assertTrue(esperar(() -> Constantes.observableAtualizarDados.getValue() == 1, 3000));
        assertEquals(1, Constantes.temAtualizacaoBanco);
        // valido diferente de 1: nada muda
        pushFirebase("Loja", "Dados novos", "{\"valido\":0,\"tem_atualizacao\":2}");
        // A fixed pause, then a check that the earlier value 1 is still there.
        esperar(() -> false, 500);
        assertEquals(1, Constantes.temAtualizacaoBanco);
    }

    @Test
    public void pushDeTrocaImprimeOValeComQrCode() throws Exception {
        pdvSemVendaAberta();
        // Rounded down to a whole second so the voucher printed below counts as after it.
        long inicio = System.currentTimeMillis() / 1000 * 1000;
        // Template with two placeholders: the target device's IMEI and the promo code that ends up
        // in the QR code.
        String troca = "{\"valido\":1,\"troca\":1,\"imei\":\"%s\",\"codigo_promocional\":\"%s\",\"texto_troca\":\"Vale troca R$ 10,00\"}";
        // para outro aparelho: nada é impresso nem avisado
        pushy("Troca", "Vale", String.format(troca, "outroaparelho000", "TROCA-0001"));
        // Waits a full second for any notification before asserting there is none.
        esperar(() -> false, 1000);
        // A voucher for another device neither notifies nor prints.
        assertEquals(null, notificacao());

        // The same kind of message arrives over Firebase this time, addressed to this device's
        // IMEI.
        pushFirebase("Troca", "Vale", String.format(troca, Constantes.imei, "TROCA-7781"));
        assertTrue(esperar(() -> !ImpressaoPushApoio.impressoes("pagseguro", inicio).isEmpty(), 10000));
        // The voucher's QR code carries the promo code.
        assertEquals("TROCA-7781", ImpressaoPushApoio.lerQrCode(ImpressaoPushApoio.impressoes("pagseguro", inicio).get(0)));
        assertEquals("Impressão troca", notificacao().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushyAtualizaCatalogoEChat() throws Exception {
        // The login registers with Pushy and sends the token to the server.
        ImpressaoPushApoio.abrirCaixa();
        // o login registrou o aparelho no Pushy e mandou o token ao servidor
        assertEquals(Pushy.register(tela), servidor.getBanco().buscar("pdvs", "imei", Constantes.imei).optString("token_firebase"));
        // Chat state is cleared so the asserts below see only what these pushes change.
        Constantes.rodarLoopChatMsgNaoVisualizada = false;
        Constantes.codigo_venda_chat_ecomm_aberto = 0;
        Constantes.dialog_ecommerce_pedidos_aberto = 0;
        servidor.getBanco().buscar("produtos", "codigo_produto", "102").put("nome_produto", "Refrigerante lata 350ml");
        // Pushy delivers the same catalogue command as the Firebase path.
        pushy("Loja", "Produtos alterados", "{\"valido\":1,\"tem_atualizacao2\":1}");
        assertTrue(esperar(() -> "Refrigerante lata 350ml".equals(nomeNoAparelho("102")), 10000));
        // mensagem nova no chat do e-commerce, com o chat fechado: passa a apitar
        pushy("Chat", "Nova mensagem", "{\"valido\":1,\"codigo_msg\":9231,\"cod_venda_ecom\":\"77\",\"titulo_dinamico\":\"Chat\",\"mensagem_dinamica\":\"Cliente escreveu\"}");
        // Asserted at once, because the pushy helper has already run the receivers.
        assertTrue(Constantes.rodarLoopChatMsgNaoVisualizada);
        // A message with no sale code marks it as read, and the alert loop stops.
        pushy("Chat", "Lida", "{\"valido\":1,\"codigo_msg\":9232}");
        assertFalse(Constantes.rodarLoopChatMsgNaoVisualizada);
        // fora do login (permiteAtualizarDadosFCM desligado) os comandos não rodam
        Constantes.permiteAtualizarDadosFCM = false;
        // Same new-message push, but with permiteAtualizarDadosFCM false it must be dropped.
        pushy("Chat", "Nova mensagem", "{\"valido\":1,\"codigo_msg\":9231,\"cod_venda_ecom\":\"77\"}");
        assertFalse(Constantes.rodarLoopChatMsgNaoVisualizada);
    }

    /** A busca UDP da biblioteca vai ao endereço de broadcast da rede: aqui, a rede só de 127.0.0.1. */
    private void anunciarNaRedeLocal() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        // With an all-ones mask, the broadcast address works out to the IP itself, so the search
        // packets go to loopback.
        dhcp.netmask = 0xFFFFFFFF;
        // Set on the Activity's WifiManager and on the Application's below, so the search finds
        // the same network whichever context it uses.
        shadowOf((WifiManager) tela.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }
}
