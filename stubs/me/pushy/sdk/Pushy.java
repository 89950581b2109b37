/*
 * Stand-in for the Pushy SDK class me.pushy.sdk.Pushy (not served by the project's registries).
 * No push server is contacted. listen marks the app as listening; register hands back this
 * device's token, computed locally the first time (SHA-256 of the package name and the device's
 * ANDROID_ID, or of a random id when the device has none, as 32 hex digits) and kept in the app's
 * shared preferences, so every later call on the device returns the same token. Pushes reach the
 * app's BroadcastReceiver (raj.pushy.PushReceiver) as Intents with String extras.
 */
package me.pushy.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Pushy {

    private static final String PREFS = "pushy_standin";
    private static final String CHAVE_TOKEN = "token";

    private static volatile boolean escutando = false;

    public static void listen(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        escutando = true;
    }

    public static synchronized String register(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(CHAVE_TOKEN, null);
        if (token != null) {
            return token;
        }
        String idAparelho = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (idAparelho == null || idAparelho.isEmpty()) {
            idAparelho = UUID.randomUUID().toString();
        }
        token = hex(sha256(context.getPackageName() + ":" + idAparelho)).substring(0, 32);
        prefs.edit().putString(CHAVE_TOKEN, token).commit();
        return token;
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
