/*
 * Turns the broadcast of the repeating alarm into one reminder notification; tapping it opens the
 * app's launch screen. Any other action, or notifications switched off in MyApplication, ends the
 * call before anything is posted.
 */
package com.quanolix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Gets the daily "AlarmRepeat" alarm set by MyApplication.setAlarm and, while notifications are
 * on, posts the reminder that opens the app.
 */
public class RecieveBroastCast extends BroadcastReceiver {
    private static final String CHANNEL_ID = "daily_quotes";

    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication myApplication = MyApplication.getInstance();
        if (!"AlarmRepeat".equals(intent.getAction()) || !myApplication.isNotification())
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;
        String appName = context.getString(R.string.app_name);
        // Channels exist only from Android O on; creating a channel with an existing id again does
        // not add a second one, so this runs on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With request code 0 and no flags, every alarm gets the same PendingIntent for the launch
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launch, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(appName)
                .setContentText(myApplication.txt_notification)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed id 1 makes each alarm replace the previous reminder instead of adding another.
        manager.notify(1, builder.build());
    }
}
