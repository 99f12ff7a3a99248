/*
 * Unlocks one more ringtone number each time the scheduled alarm fires, and keeps that alarm
 * armed. Every broadcast first finds the next number from the stored "Unlocked" counter and the
 * "UnlockedRngs" set, and stops once that number passes "RngNumber". A boot broadcast only re-arms
 * the alarm through AlarmService. The broadcast whose action is the package name, which is the one
 * AlarmService schedules, also posts a notification that opens StartActivity and saves the number.
 */
package com.app.ringtonesnew.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.UIApplication;
import com.app.ringtonesnew.start.StartActivity;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context c, Intent intent) {
        SharedPreferences pref = c.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);

        // With nothing saved, the counter starts at the total less the notification count, so
        // unlocking begins just above that.
        int i = pref.getInt("Unlocked", UIApplication.TOTAL_NUM_OF_RINGTONES - UIApplication.NUM_OF_NOTIFICATIONS);
        int rngNum = pref.getInt("RngNumber", UIApplication.TOTAL_NUM_OF_RINGTONES);
        Set<String> set = pref.getStringSet("UnlockedRngs", new HashSet<>());

        // Steps past numbers already in the set; e.g. Unlocked 5 with set {"6","7"} gives i = 8.
        i++;
        while (set.contains(String.valueOf(i)))
          i++;

        // Once the next number is beyond rngNum, neither branch runs and no alarm is re-armed.
        if (i > rngNum)
            return;

        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            // Re-arms while i is still to be unlocked, up to the last unlock when i equals rngNum.
            if (i <= rngNum) {
                AlarmService myAlarm = new AlarmService(c);
                // AlarmManager alarms do not survive a reboot, so the schedule is rebuilt here.
                myAlarm.stopAlarm();
                myAlarm.startAlarm();
            }
        } else if (intent.getAction().equalsIgnoreCase(c.getPackageName())){
            Intent notificationIntent = new Intent(c, StartActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(c, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(c.getString(R.string.notif_title))
                    .setContentText(c.getString(R.string.notif_text))
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL);

            mBuilder.setContentIntent(contentIntent);
            mBuilder.addAction(R.drawable.ic_launcher, c.getString(R.string.notif_icon_text), contentIntent);
            // A fixed id makes each new notification replace the previous one.
            mNotificationManager.notify(1250, mBuilder.build());

            AlarmService myAlarm = new AlarmService(c);
            // When i equals rngNum this is the last unlock, so no further alarm is set.
            if (i < rngNum) {
                myAlarm.stopAlarm();
                myAlarm.startAlarm();
            }

            set.add(String.valueOf(i));

            Assert.assertTrue(i <= rngNum);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("Unlocked", i);
            editor.remove("UnlockedRngs");
            editor.putStringSet("UnlockedRngs", set);
            editor.commit();
            editor.apply();

        }

    }
}
