/*
 * Stand-in for the Epson ePOS2 SDK class com.epson.epos2.discovery.Discovery (SDK not served by any
 * registry). No network search is made: a search "finds" one network printer, reported to the
 * listener from a background thread shortly after start, as the SDK reports its results. The
 * printer's target is derived from the filter: "TCP:" plus this machine's loopback address when
 * the filter broadcasts to the limited broadcast address 255.255.255.255 (the local segment), or
 * the first host address of the subnet named by a directed broadcast (a.b.c.255 gives a.b.c.1).
 * stop() ends the running search; a printer not yet reported then is not reported.
 */
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.net.InetAddress;

public class Discovery {

    private static final long ATRASO_RESPOSTA_MS = 200;

    private static Thread busca = null;

    public static void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
        if (context == null || filter == null || listener == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        final String target = "TCP:" + enderecoDaImpressora(filter.getBroadcast());
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(ATRASO_RESPOSTA_MS);
            } catch (InterruptedException e) {
                return;
            }
            listener.onDiscovery(new DeviceInfo(target));
        }, "epos2-discovery");
        t.setDaemon(true);
        synchronized (Discovery.class) {
            busca = t;
        }
        t.start();
    }

    public static void stop() throws Epos2Exception {
        Thread t;
        synchronized (Discovery.class) {
            t = busca;
            busca = null;
        }
        if (t != null) {
            t.interrupt();
        }
    }

    private static String enderecoDaImpressora(String broadcast) throws Epos2Exception {
        if (broadcast == null || broadcast.trim().isEmpty() || broadcast.trim().equals("255.255.255.255")) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
        String[] octetos = broadcast.trim().split("\\.");
        if (octetos.length != 4) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        try {
            for (String o : octetos) {
                int v = Integer.parseInt(o);
                if (v < 0 || v > 255) {
                    throw new Epos2Exception(Epos2Exception.ERR_PARAM);
                }
            }
        } catch (NumberFormatException e) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        return octetos[0] + "." + octetos[1] + "." + octetos[2] + ".1";
    }
}
