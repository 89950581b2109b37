package raj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Deque;

import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import raj.view.CaixaActivity;
import raj.view.LoginActivity;
import raj.view.MenuActivity;
import rajtecnologia.pdv.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Apoio dos testes de impressão e push: o que fica do outro lado dos fios neste computador
 * (127.0.0.1) — uma impressora de rede (TCP) que responde ao pedido de status da biblioteca
 * Prinolia e guarda o que recebe, o anúncio dela na busca UDP da biblioteca, um ouvinte TCP para a
 * gaveta — e a leitura de um QR code impresso.
 */
public final class ImpressaoPushApoio {

    private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

    private ImpressaoPushApoio() {
    }

    /** Espera (no máximo ms) a condição, rodando a fila da tela enquanto isso. */
    public static boolean esperar(BooleanSupplier condicao, long ms) {
        long fim = System.currentTimeMillis() + ms;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) return false;
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** Faz do app GetNet: a resposta que aprova o pedido (deep link getnet://pagamento) com o NSU dado. */
    public static Intent aprovadoNaGetNet(Intent pedido, String nsu) {
        return new Intent().putExtra("result", "0").putExtra("amount", pedido.getStringExtra("amount")).putExtra("type", pedido.getStringExtra("paymentType"))
                .putExtra("installments", "1").putExtra("nsu", nsu).putExtra("brand", "VISA").putExtra("authorizationCode", "A1B2C3").putExtra("gmtDateTime", "1217143005");
    }

    /** Nenhum diálogo de progresso (Aguarde...) aberto sobre a tela dada. */
    public static boolean semAguarde(Activity tela) {
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()
                && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == tela);
    }

    /**
     * Ouvinte TCP em 127.0.0.1: guarda os bytes de todas as conexões; na porta 0 pega uma livre.
     * Com statusPrinolia, responde ao pedido de status (GS 0xF8 0x31) com 5 bytes "pronta", como a
     * impressora Prinolia, e não guarda o pedido.
     */
    public static class OuvinteTcp implements Closeable {
        private final ServerSocket servidor;
        private final ByteArrayOutputStream recebido = new ByteArrayOutputStream();
        private final boolean statusPrinolia;

        public OuvinteTcp(int porta, boolean statusPrinolia) throws IOException {
            this.servidor = new ServerSocket(porta, 50, LOCAL);
            this.statusPrinolia = statusPrinolia;
            Thread t = new Thread(this::aceitar, "ouvinte-tcp-" + servidor.getLocalPort());
            t.setDaemon(true);
            t.start();
        }

        public int porta() {
            return servidor.getLocalPort();
        }

        public synchronized byte[] bytes() {
            return recebido.toByteArray();
        }

        public String texto() {
            return new String(bytes(), StandardCharsets.UTF_8);
        }

        private void aceitar() {
            while (!servidor.isClosed()) {
                try (Socket s = servidor.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    byte[] ultimos = new byte[3];
                    int b;
                    while ((b = in.read()) != -1) {
                        ultimos[0] = ultimos[1];
                        ultimos[1] = ultimos[2];
                        ultimos[2] = (byte) b;
                        synchronized (this) {
                            recebido.write(b);
                        }
                        if (statusPrinolia && ultimos[0] == 0x1D && ultimos[1] == (byte) 0xF8 && ultimos[2] == 0x31) {
                            synchronized (this) {
                                byte[] tudo = recebido.toByteArray();
                                recebido.reset();
                                recebido.write(tudo, 0, tudo.length - 3);
                            }
                            out.write(new byte[5]);
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                    // conexão encerrada pelo app, ou o ouvinte foi fechado
                }
            }
        }

        @Override
        public void close() throws IOException {
            servidor.close();
        }
    }

    /**
     * Uma impressora Prinolia MP4200TH na rede desta máquina: responde à busca UDP da biblioteca
     * (pedido "MP4200FIND" na porta 1460) com o MAC dado, o IP 127.0.0.1 e a porta do seu ouvinte
     * TCP, onde recebe a impressão.
     */
    public static class ImpressoraPrinoliaNaRede implements Closeable {
        public final OuvinteTcp impressao = new OuvinteTcp(0, true);
        private final DatagramSocket busca = new DatagramSocket(1460, LOCAL);

        public ImpressoraPrinoliaNaRede(byte[] mac) throws IOException {
            Thread t = new Thread(() -> {
                while (!busca.isClosed()) {
                    try {
                        DatagramPacket pedido = new DatagramPacket(new byte[64], 64);
                        busca.receive(pedido);
                        if (!"MP4200FIND".equals(new String(pedido.getData(), 0, pedido.getLength(), StandardCharsets.US_ASCII))) continue;
                        int porta = impressao.porta();
                        ByteBuffer resposta = ByteBuffer.allocate(34).put("MP4200FOUND".getBytes(StandardCharsets.US_ASCII)).put(mac)
                                .put(new byte[2]).put(LOCAL.getAddress()).put(new byte[]{-1, -1, -1, 0}).put(LOCAL.getAddress())
                                .put((byte) porta).put((byte) (porta >> 8));
                        busca.send(new DatagramPacket(resposta.array(), 34, pedido.getSocketAddress()));
                    } catch (IOException e) {
                        // busca encerrada
                    }
                }
            }, "prinolia-busca");
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void close() throws IOException {
            busca.close();
            impressao.close();
        }
    }

    /**
     * Do login (caixa/1234, abrindo o caixa; com o caixa já aberto neste aparelho o login vai direto ao
     * menu) à tela de venda, como o operador: login, menu, botão Caixa. O servidor substituto já deve
     * estar apontado nas configurações. Devolve o controle da tela de venda.
     */
    public static ActivityController<CaixaActivity> abrirCaixa() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        try {
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<LoginActivity> telaLogin = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = telaLogin.get();
        ((EditText) login.findViewById(R.id.ClienteConexao)).setText("lojademo");
        ((EditText) login.findViewById(R.id.Login)).setText("caixa");
        ((EditText) login.findViewById(R.id.Senha)).setText("1234");
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        login.findViewById(R.id.BtLogar).performClick();
        if (!esperar(() -> shadowOf(login).peekNextStartedActivity() != null
                || dialogo() != null && dialogo() != antes && dialogo().findViewById(R.id.btnAbrirCaixa) != null, 40000)) {
            throw new AssertionError("login: " + ShadowToast.getTextOfLatestToast());
        }
        if (shadowOf(login).peekNextStartedActivity() == null) {
            ((EditText) dialogo().findViewById(R.id.edtValorAbrirCaixa)).setText("100,00");
            dialogo().findViewById(R.id.btnAbrirCaixa).performClick();
            if (!esperar(() -> shadowOf(login).peekNextStartedActivity() != null, 10000)) throw new AssertionError("abrir caixa");
        }
        telaLogin.pause(); // como no aparelho, o login sai de cena quando o menu abre
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, abertaPor(login)).setup().get();
        menu.findViewById(R.id.ivCaixa).performClick();
        if (!esperar(() -> shadowOf(menu).peekNextStartedActivity() != null, 5000)) throw new AssertionError("menu -> caixa");
        ActivityController<CaixaActivity> tela = Robolectric.buildActivity(CaixaActivity.class, abertaPor(menu)).setup();
        GridView grid = tela.get().findViewById(R.id.gridTipoProdutos);
        if (!esperar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 10000)) throw new AssertionError("tipos de produto");
        return tela;
    }

    /** A tela que a origem abriu, tirada das duas filas de telas abertas (a tela de venda só vê os seus pedidos). */
    private static Intent abertaPor(Activity origem) {
        shadowOf(origem).getNextStartedActivityForResult();
        return shadowOf(origem).getNextStartedActivity();
    }

    private static AlertDialog dialogo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Um servidor HTTP em 127.0.0.1 que entrega a imagem dada (a foto de um produto) em /foto.png. */
    public static HttpServer servirImagem(byte[] png) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(LOCAL, 0), 0);
        http.createContext("/foto.png", troca -> {
            troca.getResponseHeaders().set("Content-Type", "image/png");
            troca.sendResponseHeaders(200, png.length);
            try (OutputStream os = troca.getResponseBody()) {
                os.write(png);
            }
        });
        http.start();
        return http;
    }

    /**
     * A gaveta USB de teste: a ligação USB (UsbDeviceConnection) com um conversor USB-serial ligado à
     * gaveta. Guarda o que o app escreve na porta e, a cada pedido de status ({"comando": "20"}) e ao
     * abrir ({"comando": "25"}), responde como a gaveta: {"status":0} (aberta) depois de um {"comando": "25"}, senão {"status":1}.
     */
    @Implements(UsbDeviceConnection.class)
    public static class GavetaUsbDeTeste {
        public static final ByteArrayOutputStream RECEBIDO = new ByteArrayOutputStream();
        private static final Deque<byte[]> RESPOSTAS = new ArrayDeque<>();

        public static synchronized String recebido() {
            return new String(RECEBIDO.toByteArray(), StandardCharsets.UTF_8);
        }

        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            return true;
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface intf) {
            return true;
        }

        /** Ligação fechada: o que a gaveta ainda não tinha entregue se perde. */
        @Implementation
        protected void close() {
            synchronized (GavetaUsbDeTeste.class) {
                RESPOSTAS.clear();
            }
        }

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            return length;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                byte[] r;
                synchronized (GavetaUsbDeTeste.class) {
                    r = RESPOSTAS.poll();
                }
                if (r == null) {
                    try {
                        Thread.sleep(Math.min(timeout, 50));
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    return 0;
                }
                System.arraycopy(r, 0, buffer, 0, r.length);
                return r.length;
            }
            synchronized (GavetaUsbDeTeste.class) {
                RECEBIDO.write(buffer, 0, length);
                String tudo = recebido();
                String comando = new String(buffer, 0, length, StandardCharsets.UTF_8);
                if (comando.contains("{\"comando\": \"20\"}") || comando.contains("{\"comando\": \"25\"}")) {
                    String status = tudo.contains("{\"comando\": \"25\"}") ? "{\"status\":0}\r\n" : "{\"status\":1}\r\n";
                    RESPOSTAS.add(status.getBytes(StandardCharsets.UTF_8));
                }
            }
            return length;
        }

        /** O conversor USB-serial (CDC-ACM, produto "USB2.0-Serial") com as duas pontas bulk. */
        public static UsbDevice conversor() {
            UsbInterface dados = new UsbInterface(0, 0, "dados", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
            dados.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                    new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
            UsbConfiguration config = new UsbConfiguration(1, "serial", 0, 50);
            config.setInterfaces(new Parcelable[]{dados});
            return ReflectionHelpers.callConstructor(UsbDevice.class,
                    ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 0x067B),
                    ClassParameter.from(int.class, 0x2303), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "Prolific"),
                    ClassParameter.from(String.class, "USB2.0-Serial"), ClassParameter.from(String.class, "1.0"),
                    ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{config}),
                    ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Default()), ClassParameter.from(boolean.class, false),
                    ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                    ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
        }
    }

    /** O texto do QR code da imagem, ou null quando não há um legível. */
    public static String lerQrCode(Bitmap bmp) {
        if (bmp == null) return null;
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> dicas = new EnumMap<>(DecodeHintType.class);
        dicas.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), dicas).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** O texto do QR code de uma imagem gravada (lida em Java puro, sem os gráficos do Android). */
    public static String lerQrCode(File imagem) {
        try {
            BufferedImage im = ImageIO.read(imagem);
            int w = im.getWidth(), h = im.getHeight();
            Map<DecodeHintType, Object> dicas = new EnumMap<>(DecodeHintType.class);
            dicas.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            int[] pixels = im.getRGB(0, 0, w, h, null, 0, w);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), dicas).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** Arquivos gravados desde o instante dado na pasta de uma maquineta (<tmp>/impressoes/<nome>/). */
    public static List<File> impressoes(String maquineta, long desde) {
        File[] arquivos = new File(new File(System.getProperty("java.io.tmpdir"), "impressoes"), maquineta).listFiles();
        List<File> lista = new ArrayList<>();
        for (File f : arquivos == null ? new File[0] : arquivos) {
            if (f.lastModified() >= desde) lista.add(f);
        }
        return lista;
    }
}
