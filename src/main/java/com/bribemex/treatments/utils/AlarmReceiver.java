/*
 * Turns a scheduled alarm broadcast into a notification for one user. onReceive reads the user,
 * title, text and alarm id from the intent extras. It builds a notification with a custom expanded
 * layout and the user's avatar when one can be loaded, then posts it under the alarm id. Tapping
 * the notification opens MainActivity with the user id, which makes that user current. For
 * birthday alarms, the user's next birthday notifications are set up after posting.
 */
package com.bribemex.treatments.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bribemex.treatments.R;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.screens.MainActivity;
import com.rw.androidutils.Log;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String name = intent.getStringExtra("arg_user_fname");
        String date = intent.getStringExtra("arg_alarm_time");
        // The alarm id becomes the notification id, so a later alarm with the same id replaces a
        // notification still on screen.
        int scheduledAlarmId = intent.getIntExtra("arg_alarm_id", 0);
        int userId = intent.getIntExtra("arg_user_id", -1);
        String subText = intent.getStringExtra("arg_notification_text");
        String mainText = intent.getStringExtra("arg_notification_title");
        // Loading the avatar also initializes AppSettings, which createNextBirthdayAlarm relies
        // on, so this call must stay before that one.
        Bitmap userAvatar = getUserAvatar(context, userId);
        boolean isBirthday = intent.getBooleanExtra("arg_is_birthday", false);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "ch_01";

        Log.d("got alarm scheduled for: " + name + " on " + date);

        RemoteViews customLayout = new RemoteViews(context.getPackageName(), R.layout.custom_layout_notification);
        customLayout.setTextViewText(R.id.notification_main_text, mainText);
        customLayout.setTextViewText(R.id.notification_sub_text, subText);

        if (userAvatar != null)
        {
            customLayout.setImageViewBitmap(R.id.notification_image, userAvatar);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // Notification channels exist only from Android O; creating a channel that already exists
        // does not reset the settings the user chose for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (notificationManager != null)
            {
                NotificationChannel channel = new NotificationChannel(channelId, "Injection Reminders", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);

                builder.setChannelId(channel.getId());
            }
        }

        builder.setContentText(subText);
        builder.setContentTitle(mainText);
        builder.setSmallIcon(R.drawable.ic_notification_small2);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setCustomBigContentView(customLayout);
        // PRIORITY_MAX applies on devices before O, where the channel's IMPORTANCE_HIGH has no
        // effect.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("arg_user_id", userId);
        // Using the user id as the request code gives each user a separate PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of that user's existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, userId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);

        if (userAvatar != null)
        {
            builder.setLargeIcon(userAvatar);
        }

        if (notificationManager != null)
        {
            notificationManager.notify(scheduledAlarmId, builder.build());
        }

        if (isBirthday)
        {
            createNextBirthdayAlarm(userId);
        }
    }

    @Nullable
    private Bitmap getUserAvatar(Context context, int userId)
    {
        Bitmap userAvatar = null;
        try
        {
            // getInstance throws while no instance exists, so initialize is called first; it does
            // nothing once an instance exists.
            AppSettings.initialize(context);
            User user = AppSettings.getInstance().getUser(userId);
            if (user != null)
            {
                userAvatar = user.getAvatarBitmapForNotification(context);
            }
        }
        catch (Exception e)
        {
            // Any failure while loading the user or bitmap leaves the avatar null, and the
            // notification is then posted without an image.
            e.printStackTrace();
        }

        return userAvatar;
    }

    private void createNextBirthdayAlarm(int userId)
    {
        // An unknown id, including -1, schedules nothing.
        User user = AppSettings.getInstance().getUser(userId);
        if (user != null)
        {
            user.setBirthdayNotifications();
        }
    }
}
