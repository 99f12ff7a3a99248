package com.app.ringtonesnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.app.ringtonesnew.start.AdHelper;
import com.google.android.gms.ads.MobileAds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Starts the app's screens as a user reaches them and clears the state that outlives a test. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void idle(long millis) {
        // The main looper is paused under Robolectric; this moves its clock forward and runs what
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Every melody plays for three seconds under Robolectric's MediaPlayer. */
    public static void mediaInfo() {
        // A duration of 3000 ms and no preparation delay for any data source.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives work the activity posted during setup time to run.
        idle(100);
        return main;
    }

    /** Starts the activity that the given one asked for last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Built from the recorded intent so the new screen gets the extras it was started with.
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return next;
    }

    /** Main screen, then the ringtone grid through its start control, with the native ads woven in. */
    public static RingtonesActivity openRingtones() {
        MainActivity main = startMain();
        main.findViewById(R.id.note).performClick();
        return next(main, RingtonesActivity.class);
    }

    /** The grid's item view at an adapter position (rows of `columns` items in a scroll view). */
    public static View gridItem(RingtonesActivity activity, int position) {
        ViewGroup grid = activity.findViewById(R.id.ringtoneView);
        int span = activity.getResources().getInteger(R.integer.columns);
        // Child 0 of the grid holds the row container as its child 0. With a span of 3, position 7
        // is row 2, column 1.
        ViewGroup rows = (ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        return ((ViewGroup) rows.getChildAt(position / span)).getChildAt(position % span);
    }

    /** Taps a view of a grid item; the adapter hands the tap on after its 120 ms press animation. */
    public static void tapGridItem(RingtonesActivity activity, int position, int viewId) {
        gridItem(activity, position).findViewById(viewId).performClick();
        // 150 ms covers the 120 ms animation.
        idle(150);
    }

    /** Ad state is static in AdHelper and the ad stand-ins; each test starts without it. */
    public static void reset() {
        // A finished throwaway activity is only a context for getInstance; onDestroy then tears
        // the shared helper down.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        any.finish();
        AdHelper.getInstance(any).onDestroy();
        AdHelper.isInterstitialFired = false;
        AdHelper.isInterstitialDisplayed = false;
        // No test may begin with a rewarded video already loaded.
        MobileAds.getRewardedVideoAdInstance(RuntimeEnvironment.getApplication()).setLoaded(false);
    }
}
