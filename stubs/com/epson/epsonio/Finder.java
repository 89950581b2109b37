/*
 * Stand-in for the Epson epsonio class com.epson.epsonio.Finder (SDK not served by any registry).
 * No port is scanned: start finds one device at once, named by the filter when one is given, or
 * else "printer-<deviceType>-0"; getDeviceInfoList hands it back until the next start. Asking for
 * the list before any start throws EpsonIoException.
 */
package com.epson.epsonio;

import android.content.Context;

public class Finder {

    private static DeviceInfo[] encontrados = null;

    public static synchronized void start(Context context, int deviceType, String filter) throws EpsonIoException {
        if (context == null || deviceType < 0) {
            throw new EpsonIoException(EpsonIoException.ERR_PARAM);
        }
        String nome = (filter != null && !filter.trim().isEmpty()) ? filter.trim() : "printer-" + deviceType + "-0";
        encontrados = new DeviceInfo[] { new DeviceInfo(nome) };
    }

    public static synchronized DeviceInfo[] getDeviceInfoList(int filter) throws EpsonIoException {
        if (encontrados == null) {
            throw new EpsonIoException(EpsonIoException.ERR_ILLEGAL);
        }
        return encontrados.clone();
    }
}
