/*
 * Opens a cash drawer and tracks whether it is open, either through a network printer address or
 * through a USB serial port. When Constantes.ip_gaveta is set, abrirGaveta sends to that address
 * on port 9100; otherwise commands go to the serial port as newline-terminated JSON lines.
 * onResumeGaveta finds a port, opens it and starts a SerialInputOutputManager; onPauseGaveta stops
 * it and closes the port. Replies come back through mListener into updateReceivedData, which
 * recolours the drawer icon. The port, the manager and the executor are static, so every instance
 * shares one connection, and the Context passed in must be an Activity.
 */
package raj.controller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONObject;

import raj.usb_portco.SerialInputOutputManager;
import raj.usb_portco.UsbSerialDriver;
import raj.usb_portco.UsbSerialPort;
import raj.usb_portco.UsbSerialProber;

public class GavetaUSB {
    /**
     * TAG is used only for decode and parse errors in updateReceivedData; TAGUsb is used for
     * connection and traffic logs.
     */
    private static final String TAG = "MainUSB";
    private static final String TAGUsb = "USB_CTR";

    /**
     * These fields are static, so onPauseGaveta on any instance closes the port that every other
     * instance writes to.
     */
    private static UsbManager mUsbManager;
    private static SerialInputOutputManager mSerialIoManager;
    private static UsbSerialPort sPort = null;

    /**
     * This executor has a single thread, so a newly submitted manager runs only after the previous
     * task on that thread returns. onDeviceStateChange stops the old manager before submitting a
     * new one.
     */
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Context mCtx;
    private ImageView mImgGaveta;

    /**
     * Received bytes are handed to the UI thread before parsing, and this relies on mCtx being an
     * Activity for the cast.
     */
    private final SerialInputOutputManager.Listener mListener =
        new SerialInputOutputManager.Listener() {

            // This only logs the error. Nothing here clears or restarts mSerialIoManager; a new
            // manager is created only through onResumeGaveta.
            @Override
            public void onRunError(Exception e) {
                e.printStackTrace();
                Log.i(TAGUsb, "Comunicação com a gaventa foi parada." + e);
            }

            @Override
            public void onNewData(final byte[] data) {
                ((Activity) mCtx).runOnUiThread(() -> {
                    try{
                        updateReceivedData(data);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                });
            }
    };

    /**
     * Without an icon, mImgGaveta stays null and status replies change nothing on screen.
     */
    public GavetaUSB(Context ctx){
        mCtx = ctx;
    }

    /**
     * The icon starts black, which is the same colour used for status 1.
     */
    public GavetaUSB(Context ctx, ImageView imgGaveta){
        mCtx = ctx;
        mImgGaveta = imgGaveta;
        hideShowIconGaveta(false);
    }

    /**
     * When reestart is true, this re-reads UsbManager and reselects sPort as the first port of all
     * probed drivers. When it is false, it reuses mUsbManager from an earlier call; if that is
     * still null, the NullPointerException is caught below. In both cases it then requests
     * permission for unpermitted devices whose product name is "USB2.0-Serial". It does not open
     * the port or start the manager.
     */
    public void startGavetaUSB(boolean reestart) {
        try{
            if(reestart){
                mUsbManager = (UsbManager) mCtx.getSystemService(Context.USB_SERVICE);
                //Find all available drivers from attached devices.
                List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);

                List<UsbSerialPort> allPorts = new ArrayList<>();
                // The counter i only numbers the drivers in the log output.
                int i = 0;
                for (final UsbSerialDriver driver : availableDrivers) {
                    List<UsbSerialPort> ports = driver.getPorts();
                    Log.i(TAGUsb, "USB DETECTED-> " + String.format("+ %s: %s port%s", driver, ports.size(), ports.size() == 1 ? "" : "s"));
                    allPorts.addAll(ports);
                    Log.i(TAGUsb, "USB DETECTED-> I: " + i + " -- P: " + ports);
                    i++;
                }

                // If no port is found, sPort keeps whatever value it held before.
                if (allPorts.size() > 0) {
                    UsbSerialPort port0 = allPorts.get(0);
                    sPort = port0;
                }
            }

            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            if (!deviceList.isEmpty()) {
                for (UsbDevice device : deviceList.values()) {
                    UsbManager usbManager = (UsbManager) mCtx.getSystemService(Context.USB_SERVICE);
                    if (!usbManager.hasPermission(device)) {
                        if ("USB2.0-Serial".equals(device.getProductName())) {
                            // The grant or denial arrives as a broadcast with this action string,
                            // and nothing in this class listens for it.
                            PendingIntent pi = PendingIntent.getBroadcast(mCtx, 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
                            usbManager.requestPermission(device, pi);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * The network path is tried first and returns true as soon as openCashDrawer returns. If
     * ip_gaveta is empty or that call throws, the method falls back to serial. Example: ip empty
     * and no manager gives false; a running manager gives true once command 25 is queued.
     */
    public boolean abrirGaveta(){
        boolean retorno = true;
        try{
            if(!Constantes.ip_gaveta.isEmpty()){
                FuncoesGlobal.openCashDrawer(Constantes.ip_gaveta, 9100);
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            if(mSerialIoManager == null){
                return false;
            }
            // A ".\n" line goes out before every command, followed by a 500 ms sleep. The sleep
            // blocks the calling thread, so a call from the UI thread stalls the screen for half a
            // second.
            String cdStr = ".\n";
            byte[] cdByte = cdStr.getBytes();
            mSerialIoManager.writeAsync(cdByte);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The manager is checked again after the sleep because onPauseGaveta can null it in
            // the meantime.
            if(mSerialIoManager != null && mSerialIoManager.getState() == SerialInputOutputManager.State.RUNNING){
                String cdStr1 = "{\"comando\": \"25\"}\n";
                byte[] cdByte1 = cdStr1.getBytes();
                mSerialIoManager.writeAsync(cdByte1);
                Log.i(TAGUsb, "SEND -> {\"comando\": \"25\"}\n" );
            }else{
                Log.i(TAGUsb, "SEND FAIL -> SEM CONEXÃO SERIAL\n" );
                retorno = false;
            }
        }catch (Exception e){
            retorno = false;
            e.printStackTrace();
            Log.i(TAGUsb, "FALHA AO ENVIAR COMANDO COM2 -> " + e);
        }
        return retorno;
    }

    /**
     * This follows the same sequence as abrirGaveta but sends command 20 and has no network path.
     * A return of true only means the command was queued. The drawer's state arrives later through
     * onNewData and updateReceivedData, which set the icon colour.
     */
    public boolean statusGaveta(){
        boolean retorno = false;
        try{
            if(mSerialIoManager == null){
                return false;
            }
            String cdStr = ".\n";
            byte[] cdByte = cdStr.getBytes();
            mSerialIoManager.writeAsync(cdByte);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(mSerialIoManager != null && mSerialIoManager.getState() == SerialInputOutputManager.State.RUNNING){
                String cdStr1 = "{\"comando\": \"20\"}\n";
                byte[] cdByte1 = cdStr1.getBytes();
                mSerialIoManager.writeAsync(cdByte1);
                Log.i(TAGUsb, "SEND -> {\"comando\": \"20\"}\n" );
                retorno = true;
            }else{
                Log.i(TAGUsb, "SEND FAIL -> SEM CONEXÃO SERIAL\n" );
            }
        }catch (Exception e){
            retorno = false;
            e.printStackTrace();
            Log.i(TAGUsb, "FALHA AO ENVIAR COMANDO COM2 -> " + e);
        }
        return retorno;
    }

    /**
     * Nulling the field makes abrirGaveta and statusGaveta return false until a new manager is
     * started.
     */
    private void stopIoManager() {
        try{
            if (mSerialIoManager != null) {
                Log.i(TAGUsb, "Stopping io manager ..");
                mSerialIoManager.stop();
                mSerialIoManager = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This requires sPort to be already opened and configured, which onResumeGaveta does first.
     */
    private void startIoManager() {
        try{
            if (sPort != null) {
                Log.i(TAGUsb, "Starting io manager ..");
                mSerialIoManager = new SerialInputOutputManager(sPort, mListener);
                mExecutor.submit(mSerialIoManager);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stopping before starting keeps at most one manager created by this class reading sPort.
     */
    private void onDeviceStateChange() {
        try{
            stopIoManager();
            startIoManager();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * sPort is left null afterwards, so the next onResumeGaveta probes the drivers again.
     */
    public void onPauseGaveta() {
        try{
            stopIoManager();
            if (sPort != null) {
                try {
                    sPort.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sPort = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Steps: probe for a port if sPort is null, open a connection, set 115200 8N1, then restart
     * the manager. If no port is found, onDeviceStateChange still runs; it stops any old manager,
     * and startIoManager skips because sPort is null.
     */
    public void onResumeGaveta() {
        Log.i(TAGUsb, "Resumed, port=" + sPort);
        if (sPort == null) {
            try{
                mUsbManager = (UsbManager) mCtx.getSystemService(Context.USB_SERVICE);
                //Find all available drivers from attached devices.
                List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);

                List<UsbSerialPort> allPorts = new ArrayList<>();
                int i = 0;
                for (final UsbSerialDriver driver : availableDrivers) {
                    List<UsbSerialPort> ports = driver.getPorts();
                    Log.i(TAGUsb, "USB DETECTED-> " + String.format("+ %s: %s port%s", driver, ports.size(), ports.size() == 1 ? "" : "s"));
                    allPorts.addAll(ports);
                    Log.i(TAGUsb, "USB DETECTED-> I: " + i + " -- P: " + ports);
                    i++;
                }

                if (allPorts.size() > 0) {
                    UsbSerialPort port0 = allPorts.get(0);
                    sPort = port0;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (sPort == null) {
            Log.i(TAGUsb, "Resumed, port=" + sPort);
        } else {
            final UsbManager usbManager = (UsbManager) mCtx.getSystemService(Context.USB_SERVICE);
            // openDevice returns null when the device cannot be opened, for example when
            // permission was never granted.
            UsbDeviceConnection connection = usbManager.openDevice(sPort.getDriver().getDevice());
            if (connection == null) {
                Log.i(TAGUsb, "Opening device failed");
                stopIoManager();
                if (sPort != null) {
                    try {
                        sPort.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sPort = null;
                }
                return;
            }

            try {
                sPort.open(connection);
                // 115200 baud, 8 data bits, 1 stop bit, no parity
                sPort.setParameters(115200, 8, 1, 0);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAGUsb, "Error setting up device: " + e.getMessage());
                try {
                    sPort.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                sPort = null;
                return;
            }
            Log.i(TAGUsb, "Serial device: " + sPort.getClass().getSimpleName());
        }
        onDeviceStateChange();
    }

    /**
     * The data is decoded as UTF-8, split on CRLF, and each piece is parsed as JSON. {"status":1}
     * turns the icon black, any other status turns it orange, and JSON without "status" turns it
     * black. Text that is not JSON throws inside the loop and leaves the icon unchanged. Example:
     * "{\"status\":0}\r\n{\"x\":1}" sets orange, then black. A line split across two reads fails
     * to parse in both halves.
     */
    private void updateReceivedData(byte[] data) {
        try{
            String dataString = "";
            try{
                dataString = new String(data, "UTF-8");
            }catch (UnsupportedEncodingException eu){
                eu.printStackTrace();
            }catch (Exception ed){
                Log.e(TAG, "Erro 2 -> " + ed);
                ed.printStackTrace();
                return;
            }

            String strings[] = dataString.split(Pattern.quote("\r\n"));
            for(int i =0;i < strings.length;i++){
                System.out.println(strings[i]);
                try{
                    if(strings[i] != null){
                        JSONObject jObj = new JSONObject(strings[i]);
                        if(jObj.has("status")){
                            int status = jObj.getInt("status");
                            if(status == 1){
                                hideShowIconGaveta(false);
                            }else{
                                hideShowIconGaveta(true);
                            }
                        }else{
                            hideShowIconGaveta(false);
                        }
                    }else{
                        hideShowIconGaveta(false);
                    }
                }catch (Exception je){
                    je.printStackTrace();
                }
            }
        }catch (Exception e){
            try{
                Log.e(TAG, "Erro -> " + e);
                e.printStackTrace();
            } catch (Exception t){
                try {
                    Log.e(TAG, "Erro 1 -> " + t);
                    t.printStackTrace();
                }catch (Exception ee){
                    Log.e(TAG, "Erro 2 -> " + ee);
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * When show is true the icon is tinted orange (#FF9600); when false it is tinted black. The
     * change is posted to the UI thread, and a null image is ignored.
     */
    private void hideShowIconGaveta(boolean show){
        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                if (mImgGaveta != null) {
                    if (show)
                        mImgGaveta.setColorFilter(Color.parseColor("#FF9600"));
                    else
                        mImgGaveta.setColorFilter(Color.parseColor("#000000"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
