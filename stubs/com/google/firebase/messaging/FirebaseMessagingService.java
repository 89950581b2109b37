/*
 * Stand-in for the Firebase Cloud Messaging class
 * com.google.firebase.messaging.FirebaseMessagingService (not served by the project's
 * registries). A plain android.app.Service: a push is delivered by starting the service with an
 * Intent whose String extras are the push's data, except "notification_title" and
 * "notification_body", which make its notification part (present when either is given). As FCM
 * does, onMessageReceived runs off the main thread, one push at a time; the service stops itself
 * when the push has been handled. onNewToken is the hook for a new registration token.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FirebaseMessagingService extends Service {

    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_BODY = "notification_body";

    private final ExecutorService fila = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "fcm-message");
        t.setDaemon(true);
        return t;
    });

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final RemoteMessage mensagem = paraMensagem(intent);
        fila.execute(() -> {
            try {
                if (mensagem != null) {
                    onMessageReceived(mensagem);
                }
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        fila.shutdown();
        super.onDestroy();
    }

    private static RemoteMessage paraMensagem(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        for (String chave : extras.keySet()) {
            if (chave.equals(EXTRA_NOTIFICATION_TITLE) || chave.equals(EXTRA_NOTIFICATION_BODY)) {
                continue;
            }
            Object valor = extras.get(chave);
            if (valor instanceof String) {
                data.put(chave, (String) valor);
            }
        }
        String titulo = extras.getString(EXTRA_NOTIFICATION_TITLE);
        String corpo = extras.getString(EXTRA_NOTIFICATION_BODY);
        RemoteMessage.Notification notificacao = (titulo != null || corpo != null) ? new RemoteMessage.Notification(titulo, corpo) : null;
        return new RemoteMessage(data, notificacao);
    }
}
