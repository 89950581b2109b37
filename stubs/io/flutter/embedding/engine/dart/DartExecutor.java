/*
 * Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor (not served by the
 * project's registries). No Dart VM runs: the default entrypoint stands for the main of the
 * app's Flutter module (which the project doesn't hold), listening on the app's channel
 * "channel". It answers "printText" (a JSON text with the printer's "ip" and the order's
 * "txt_imprimir") by sending the text in plain ESC/POS, with a cut, to the network printer at
 * that IP on the raw port 9100, one call after another on its own thread, as Dart runs beside
 * the app's UI thread. The executor is the messenger the app's MethodChannels use: each call
 * sent on a channel is handed to the handler listening on that channel name, if any.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DartExecutor {

    /** The Dart function to run: only the default entrypoint (main) is used. */
    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        private DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }

    /** The raw port a network receipt printer listens on. */
    private static final int PORTA_IMPRESSORA = 9100;

    private boolean executandoDart = false;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public synchronized void executeDartEntrypoint(DartEntrypoint entrypoint) {
        if (entrypoint == null) {
            throw new IllegalArgumentException("entrypoint is null");
        }
        if (executandoDart) {
            return;
        }
        executandoDart = true;
        // main: the module's handler on "channel"
        ExecutorService dart = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "dart-main");
            t.setDaemon(true);
            return t;
        });
        handlers.put("channel", call -> {
            if ("printText".equals(call.method)) {
                dart.execute(() -> printText(String.valueOf(call.arguments)));
            }
        });
    }

    /**
     * The order's text to the printer at the call's IP: initialise, code page WPC1252, the text,
     * feed and cut. The app's invokeMethod takes no result, so a failed print reaches nobody.
     */
    private static void printText(String argumentos) {
        try {
            JSONObject impressao = new JSONObject(argumentos);
            try (Socket impressora = new Socket()) {
                impressora.connect(new InetSocketAddress(impressao.getString("ip"), PORTA_IMPRESSORA), 5000);
                OutputStream out = impressora.getOutputStream();
                out.write(new byte[]{0x1B, 0x40, 0x1B, 0x74, 16});
                out.write(impressao.getString("txt_imprimir").getBytes("windows-1252"));
                out.write(new byte[]{0x1D, 0x56, 0x41, 4});
                out.flush();
            }
        } catch (Exception e) {
            // no listener at the IP, or arguments without ip/txt_imprimir: nothing printed
        }
    }

    public void send(String channel, MethodCall call) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler != null) {
            handler.onMethodCall(call);
        }
    }
}
