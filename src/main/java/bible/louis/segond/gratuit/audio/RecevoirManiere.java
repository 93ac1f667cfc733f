/*
 * On each alarm broadcast it reads today's verse from AppUtils.getDailyVerse. It builds the title
 * from the book name, chapter and verse number and the body from the text. It makes sure the
 * channel exists on Android 8 and later, then posts a notification whose tap opens SplashActivity.
 */
package bible.louis.segond.gratuit.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

/**
 * The daily-verse alarm's receiver (set by AppUtils.setAlarm): posts today's verse as
 * notification 3010; a tap starts the app with "ExtraData" = "Daily", so the home screen opens
 * the verse.
 */
public class RecevoirManiere extends BroadcastReceiver {

    public static final int NOTIFICATION_ID = 3010;
    public static final String CHANNEL_ID = "daily_verse";

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> verse = AppUtils.INSTANCE.getDailyVerse(context);
        // An empty list means there is no verse for today, so no notification is posted.
        if (verse.isEmpty()) {
            return;
        }
        // [chapQuant, text, bookId, bookName, verseNumber, chapter, refId, imgBg]
        String title = verse.get(3) + " " + verse.get(5) + ":" + verse.get(4);
        // For example, book name Jean at index 3, chapter 3 at index 5 and verse 16 at index 4
        // give the title Jean 3:16.
        String text = verse.get(1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does nothing, so calling this on every alarm
            // leaves the existing channel as it is.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent open = new Intent(context, SplashActivity.class);
        open.putExtra("ExtraData", "Daily");
        // NEW_TASK is required because a receiver has no activity task to start in. CLEAR_TOP
        // removes the screens above an existing SplashActivity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes
        // its extras each time. FLAG_IMMUTABLE stops the receiving side from changing it.
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_list)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(pending)
                .setAutoCancel(true);

        // The fixed id makes each day's notification replace the previous one instead of piling
        // up.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
