/*
 * Builds and posts a notification with the given title and body that opens SplashActivity when
 * tapped. On Android O and later it first registers a high-importance channel and ties the builder
 * to it, and older versions use a builder without a channel. Each call takes a fresh ID from
 * NotificationID, so new notifications are added alongside earlier ones instead of replacing them.
 */
package com.lanletia.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.lanletia.R;
import com.lanletia.SplashActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class NotifManager {
    public static void sendNotification(Context context, String title, String body) {

        Intent intent = new Intent(context, SplashActivity.class);
        // If SplashActivity is already in the task, the activities above it are cleared and the
        // existing instance receives the intent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The current time cast to int serves as the request code, giving each notification its
        // own PendingIntent. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder;
        NotificationManager notificationManager;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel ID is fixed, but the channel name is set from this notification's title
            // on every call.
            String channelId = "staff_up_channel";
            NotificationChannel channel = new NotificationChannel(channelId,
                    title,
                    NotificationManager.IMPORTANCE_HIGH);
            // The vibrate pattern alternates wait and vibrate times in milliseconds: a 1 s wait,
            // then 1 s vibrate, 1 s pause, 1 s vibrate, 1 s pause.
            builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_notif_logo)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setLargeIcon(icon)
                    .setContentIntent(pendingIntent)
                    .setColor(ContextCompat.getColor(context, R.color.primary_dark))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setChannelId(channelId);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On O and later the channel must exist before notify is called, or the notification
            // is not shown.
            notificationManager.createNotificationChannel(channel);
        } else {

            // Builder without a channel for versions before O. This branch uses a different accent
            // colour resource from the O branch.
            builder =  new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notif_logo)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setLargeIcon(icon)
                    .setContentIntent(pendingIntent)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        }
        notificationManager.notify(NotifManager.NotificationID.getID(), builder.build());
    }
    static class NotificationID {
        /**
         * Starts at 0, and incrementAndGet returns the new value, so IDs run 1, 2, 3 for the life
         * of the process. The atomic increment keeps concurrent calls from getting the same ID.
         */
        private static final AtomicInteger counter = new AtomicInteger(0);
        public static int getID() {
            return counter.incrementAndGet();
        }
    }
}
