/*
 * Posts a high-priority system notification whose tap launches the class of the passed context;
 * the messaging service uses it for plain pushes, TEF messages and trade-in printing.
 */
package raj.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.library.R;

public class NotificationHelper {
    public static void displayNotification(Context context, String title, String body) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context.getApplicationContext(), "notify_001");

        Intent intent_notificationMaisTarde = new Intent(context.getApplicationContext(), context.getClass());

        int codigo_pending_intent_notification_venda = 0;

        // Request code 0 with FLAG_IMMUTABLE, so the receiver can't alter the intent; Android 12
        // and later require a mutability flag.
        PendingIntent pendingIntentFollowUp =
                PendingIntent.getActivity(
                        context,
                        codigo_pending_intent_notification_venda,
                        intent_notificationMaisTarde,
                        PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(pendingIntentFollowUp);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0, and creating a channel that already
        // exists has no effect, so doing it on every call is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Your_channel_id", "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId("Your_channel_id");
        }

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
