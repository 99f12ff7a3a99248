/*
 * Robolectric tests of the alarm chain: a fired alarm posts notification 1250, moves the unlock
 * state kept in the "Unlocked", "RngNumber" and "UnlockedRngs" preferences, and arms the next
 * alarm until all are unlocked, which a boot broadcast also re-arms; the last test checks the
 * delay chosen from the local hour.
 */
package com.app.ringtonesnew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.app.ringtonesnew.alarm.AlarmReceiver;
import com.app.ringtonesnew.alarm.AlarmService;
import com.app.ringtonesnew.start.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Arrays;
import java.util.HashSet;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    private ScheduledAlarm alarm() {
        return shadowOf(am).getNextScheduledAlarm();
    }

    private Object notification() {
        return shadowOf(nm).getNotification(1250);
    }

    /**
     * Idling the main looper lets the registered receivers handle the broadcast before the
     * assertions.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        AppTestSupport.idle(10);
    }

    /** The main screen's alarm notifies, unlocks the next ringtone and re-arms; so does boot. */
    @Test
    public void alarmUnlocksNextAndRearms() throws Exception {
        AppTestSupport.startMain();
        ScheduledAlarm armed = alarm();
        // Cancelled first, so a later alarm() can only be one armed by the firing itself.
        am.cancel(armed.operation);
        armed.operation.send();
        AppTestSupport.idle(10);
        assertEquals(StartActivity.class.getName(), shadowOf(shadowOf(nm).getNotification(1250).contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(8, prefs.getInt("Unlocked", 0));
        assertTrue(prefs.getStringSet("UnlockedRngs", null).contains("8"));
        // Cleared so the non-null check after boot proves that boot armed it.
        am.cancel(alarm().operation);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarm());
    }

    /**
     * Unlocked indexes are skipped; boot re-arms the alarm still due for the last unlock, which
     * arms nothing; past the end nothing happens.
     */
    @Test
    public void unlockSkipsUnlockedAndChainStops() {
        prefs.edit().putInt("Unlocked", 5).putInt("RngNumber", 6).commit();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        am.cancel(alarm().operation);
        // Starting from 3 with 4 and 5 already saved, one firing lifts the count past them to 6,
        // equal to RngNumber, so no further alarm is armed.
        prefs.edit().putInt("Unlocked", 3).putInt("RngNumber", 6).putStringSet("UnlockedRngs", new HashSet<>(Arrays.asList("4", "5"))).commit();
        Intent alarm = new Intent(app.getPackageName()).setClass(app, AlarmReceiver.class);
        send(alarm);
        assertEquals(6, prefs.getInt("Unlocked", 0));
        assertNotNull(notification());
        assertNull(alarm());
        // Clearing notifications lets the null checks show that neither a second firing nor boot
        // does anything once every ringtone is unlocked.
        nm.cancelAll();
        send(alarm);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(notification());
        assertNull(alarm());
    }

    /** Delay by the hour one minute ahead: before 10:00 34 h, until 19:59 24 h, then 14 h. */
    @Test
    public void delayFollowsHourOneMinuteAhead() {
        TimeZone zone = TimeZone.getDefault();
        long day = 86400000L;
        try {
            for (int[] c : new int[][] {{598, 34}, {599, 24}, {1198, 24}, {1199, 14}}) {
                long now = Calendar.getInstance().getTimeInMillis();
                // The offset ((target - now + half a day) mod a day) - half a day puts local time
                // at c[0] minutes plus 30 s after midnight, within plus or minus 12 h; e.g. 598
                // gives 09:58:30, one minute ahead 09:59:30, before 10:00, so 34 h, while 1199
                // gives 20:00:30 ahead, past 19:59, so 14 h. The 30 s keeps the clock away from
                // minute edges.
                TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(c[0] * 60000L + 30000 - now + day / 2, day) - day / 2), "T"));
                new AlarmService(app).startAlarm();
                assertEquals(c[1] * 3600000L, alarm().triggerAtTime - SystemClock.elapsedRealtime());
            }
        } finally {
            // Restoring the default zone keeps later tests in the same JVM on the real zone.
            TimeZone.setDefault(zone);
        }
    }
}
