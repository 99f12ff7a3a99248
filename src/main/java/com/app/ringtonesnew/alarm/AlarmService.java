/*
 * Arms and cancels one wake-up alarm that broadcasts to AlarmReceiver with the package name as its
 * action. startAlarm picks a delay from the hour of day and sets it on the elapsed-realtime clock,
 * while stopAlarm rebuilds a matching PendingIntent in order to cancel it.
 */
package com.app.ringtonesnew.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

public class AlarmService {
    public PendingIntent mAlarmSender;
    public AlarmManager am;
    public Context context;

    public AlarmService(Context context) {
        this.context = context;
    }

    public void startAlarm() {

//  hour of day one minute from now decides the delay
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 1);

//  14 hours from 20:00 on, 24 hours from 10:00 on, 34 hours before 10:00
        int time_interval = 14 * 60 * 60 * 1000;
        // E.g. at 21:30 the hour is 21, so the alarm fires 14 hours later at 11:30; at 08:00 it is
        // 34 hours, firing at 18:00 the next day. 34 hours is 122,400,000 ms, inside int range.
        int mHour = cal.get(Calendar.HOUR_OF_DAY);
        if (mHour < 10) {
            time_interval = 34 * 60 * 60 * 1000;
        } else if (mHour < 20) {
            time_interval = 24 * 60 * 60 * 1000;
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(context.getPackageName());
        mAlarmSender = PendingIntent.getBroadcast(context, 0, intent, 0);
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time_interval, mAlarmSender);
    }

    public void stopAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmInt = new Intent(context, AlarmReceiver.class);
        alarmInt.setAction(context.getPackageName());
        // Uses the same component, action and request code 0 as startAlarm, so cancel removes that
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                alarmInt, 0);
        alarmManager.cancel(pendingIntent);
    }
}
