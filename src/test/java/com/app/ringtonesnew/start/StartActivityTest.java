/*
 * Robolectric tests of the splash screen and the main screen, using SharedPreferences, the shadow
 * AlarmManager and PackageManager, and shadow dialogs and toasts. Most tests open MainActivity
 * through the statically imported startMain, seed or read the prefs field, click a view, and check
 * the started intent, a toast or the prefs; reset runs after every test. The private helpers wrap
 * the shadow lookups so that each assertion reads as one call.
 */
package com.app.ringtonesnew.start;

import static com.app.ringtonesnew.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.app.AlertDialog.*;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.ringtonesnew.MainActivity;
import com.app.ringtonesnew.R;
import com.app.ringtonesnew.alarm.AlarmReceiver;
import com.app.ringtonesnew.dialogs.ExitDialog;
import com.google.android.gms.ads.AdView;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the tests seed keys in this file before startMain and read
     * afterwards what the screen wrote.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("shared_prefs", 0);

    @After
    public void tearDown() {
        reset();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // Null when no alarm is scheduled, which the update test relies on.
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    private Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Null when the click started nothing, as when checkActivities(true) finds no activity for
        // the intent.
        return shadowOf(main).getNextStartedActivity();
    }

    private void resolve(String uri) {
        // An empty ResolveInfo is enough for the shadow PackageManager to report this one
        // ACTION_VIEW uri as handled, so only that intent passes the activity check.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private static String cls(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static String font(MainActivity main, int id) {
        // The family name holds the asset path the typeface was made from, which is what the font
        // assertions compare.
        return shadowOf(((TextView) main.findViewById(id)).getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void splashThenMainScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Together with the next idle, this brackets the splash handoff: nothing is started at 1.9
        // s, and MainActivity is started by 2.1 s.
        idle(1900);
        assertNull(shadowOf(start).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivity.class.getName(), cls(shadowOf(start).getNextStartedActivity()));
        assertTrue(start.isFinishing());
    }

    @Test
    public void mainScreenSetsUpFontsPrefsAlarmAdsAndBanner() {
        MainActivity main = startMain();
        assertEquals("fonts/DejaVuSans-Bold.ttf", font(main, R.id.appTitle));
        assertEquals("fonts/DejaVuSans.ttf", font(main, R.id.rateText));
        // Unlocked is expected to be RngNumber minus 5, that is 12 - 5 = 7.
        assertEquals(12 - 5, prefs.getInt("Unlocked", -1));
        assertEquals(12, prefs.getInt("RngNumber", -1));
        assertEquals(3, prefs.getInt("versionCode", -1));
        assertFalse(prefs.getBoolean("PrviPut", true));
        assertEquals(AlarmReceiver.class.getName(), cls(shadowOf(alarm().operation).getSavedIntent()));
        assertTrue(((ViewGroup) main.findViewById(R.id.rlAdViewHolder)).getChildAt(0) instanceof AdView);
        LoopRecyclerViewPager pager = main.findViewById(R.id.native_view);
        // The pager is expected to be visible after 1 s and on position 1 after 3 s; a touch-down
        // then keeps it there through 9 s more.
        idle(1000);
        assertEquals(View.VISIBLE, pager.getVisibility());
        idle(2000);
        assertEquals(1, pager.getCurrentPosition());
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(9000);
        assertEquals(1, pager.getCurrentPosition());
        // A second screen destroyed after 1 s must leave its pager at position 0 even at 5 s, past
        // the 3 s at which the first pager moved.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        LoopRecyclerViewPager untouched = closed.get().findViewById(R.id.native_view);
        idle(1000);
        closed.pause().stop().destroy();
        idle(4000);
        assertEquals(0, untouched.getCurrentPosition());
    }

    @Test
    public void setupRunsAgainOnlyAfterAnUpdateWithLockedRingtones() {
        // The first start begins at versionCode 3 with 8 unlocked. The second, at versionCode 1
        // with all 12 unlocked, gives no alarm and keeps versionCode 1, so setup is skipped. The
        // third, with 11 unlocked, makes setup run: it schedules the alarm, writes versionCode 3
        // and keeps Unlocked at 11 rather than 7.
        prefs.edit().putBoolean("PrviPut", false).putInt("versionCode", 3).putInt("Unlocked", 8).commit();
        startMain();
        prefs.edit().putInt("versionCode", 1).putInt("Unlocked", 12).commit();
        startMain();
        assertNull(alarm());
        assertEquals(1, prefs.getInt("versionCode", -1));
        prefs.edit().putInt("Unlocked", 11).commit();
        startMain();
        assertNotNull(alarm());
        assertEquals(3, prefs.getInt("versionCode", -1));
        assertEquals(11, prefs.getInt("Unlocked", -1));
    }

    @Test
    public void rateOpensMarketElseWebElseToast() {
        MainActivity main = startMain();
        String id = "details?id=" + main.getPackageName();
        assertEquals("market://" + id, click(main, R.id.rateLayout).getDataString());
        // The counter is 100 after a successful open and 1 after the failed one, as the three
        // clicks show.
        assertEquals(100, prefs.getInt("rateCounter", -1));
        shadowOf(app).checkActivities(true);
        assertNull(click(main, R.id.rateLayout));
        assertEquals(main.getString(R.string.rating_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("rateCounter", -1));
        // Registering only the web URL makes the next click fall back to it.
        resolve("http://play.google.com/store/apps/" + id);
        assertEquals("http", click(main, R.id.rateLayout).getData().getScheme());
        assertEquals(100, prefs.getInt("rateCounter", -1));
    }

    @Test
    public void shareOpensChooserAndPausesButton() {
        MainActivity main = startMain();
        // The click starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = click(main, R.id.shareLayout).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        View share = main.findViewById(R.id.shareLayout);
        assertFalse(share.isEnabled());
        idle(1000);
        assertTrue(share.isEnabled());
    }

    @Test
    public void moreAppsOpensMarketElseWebElseToast() {
        MainActivity main = startMain();
        String q = "search?q=pub:" + main.getString(R.string.moreAppsChannel);
        assertEquals("market://" + q, click(main, R.id.moreAppsLayout).getDataString());
        shadowOf(app).checkActivities(true);
        assertNull(click(main, R.id.moreAppsLayout));
        assertEquals(main.getString(R.string.gp_error), ShadowToast.getTextOfLatestToast());
        resolve("http://play.google.com/store/" + q);
        assertEquals("http://play.google.com/store/" + q, click(main, R.id.moreAppsLayout).getDataString());
    }

    @Test
    public void consentIsStoredRestartsAppAndReachesAdRequests() {
        for (int button : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            MainActivity main = startMain();
            // The starting value follows the round order: "1" before any choice, then the "0" the
            // positive round stored; swapping the array entries breaks this.
            assertEquals(button == BUTTON_POSITIVE ? "1" : "0", AdHelper.getInstance(main).consent.getString("npa"));
            main.findViewById(R.id.privacyPolicyTextView).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle(100);
            // The stored value is the opposite of the button: positive gives "0", negative gives
            // "1".
            String npa = button == BUTTON_POSITIVE ? "0" : "1";
            assertEquals(npa, prefs.getString("npa", null));
            assertTrue(main.isFinishing());
            assertEquals(StartActivity.class.getName(), cls(shadowOf(main).getNextStartedActivity()));
            assertEquals(npa, AdHelper.getInstance(main).consent.getString("npa"));
        }
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity main = startMain();
        main.onBackPressed();
        // No must close the dialog and leave the screen open; a second back followed by Yes
        // finishes it.
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(main.isFinishing());
    }
}
