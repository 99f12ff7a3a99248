/*
 * Robolectric tests of the ringtone grid and its play dialog: ad rows woven among twelve
 * ringtones, playback and volume through the dialog, the lock rule and rewarded unlock, and the
 * per-action interstitial counting in AdHelper and ActionAds. Each test sets three-second media
 * first and resets the static ad state after.
 */
package com.app.ringtonesnew;

import static com.app.ringtonesnew.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.ringtonesnew.adapters.RingtoneAdapter;
import com.app.ringtonesnew.dialogs.RewardDialog;
import com.app.ringtonesnew.helpers.UIApplication;
import com.app.ringtonesnew.start.ActionAds;
import com.app.ringtonesnew.start.AdHelper;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingtonesActivityTest {

    @Before
    public void setUp() {
        mediaInfo();
    }

    @After
    public void tearDown() {
        reset();
    }

    @Test
    public void gridShowsEveryRingtoneWithAdsWovenIn() {
        RingtonesActivity activity = openRingtones();
        assertEquals("Angel Choir", ((TextView) gridItem(activity, 0).findViewById(R.id.itemTitle)).getText().toString());
        // Position 2 is a native ad, so position 3 holds ringtone index 2.
        assertNotNull(gridItem(activity, 2).findViewById(R.id.native_layout));
        assertEquals("Candle Light", ((TextView) gridItem(activity, 3).findViewById(R.id.itemTitle)).getText().toString());
    }

    /**
     * Reads which resource an ImageView's drawable, or any other view's background, was created
     * from, to tell the play, stop, lock and video icons apart.
     */
    private static int res(View v) {
        return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Waits past the adapter's press animation, then returns the dialog that the tap opened.
     */
    private static Dialog open(RingtonesActivity a, int position) {
        tapGridItem(a, position, R.id.container);
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        // One second lets playback and the progress updates advance.
        idle(1000);
    }

    private static int volume(RingtonesActivity a) {
        return a.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** Job 9: play, stop, seek, next, mute, outside volume change, and a locked ringtone. */
    @Test
    public void playDialogPlaysSeeksChangesMelodyAndShowsLock() {
        RingtonesActivity a = openRingtones();
        a.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Dialog d = open(a, 0);
        SeekBar progress = d.findViewById(R.id.progress);
        SeekBar bar = d.findViewById(R.id.volumeBar);
        assertEquals("Angel Choir", text(d, R.id.playTitle));
        assertEquals("3 sec", text(d, R.id.totalTime));
        // The first ringtone has no previous one, so that button is disabled.
        assertFalse(d.findViewById(R.id.previous).isEnabled());
        assertTrue(d.findViewById(R.id.next).isEnabled());
        assertEquals(5, bar.getProgress());
        tap(d, R.id.playButton);
        assertTrue(RingtonesActivity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.stop, res(d.findViewById(R.id.playButton)));
        assertTrue(progress.getProgress() > 150);
        assertEquals("1 sec", text(d, R.id.currentTime));
        // Calls the listener as a user drag would, with fromUser true, so the player seeks.
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 400, true);
        idle(10);
        assertEquals(2400, RingtonesActivity.mMediaPlayer.getCurrentPosition(), 50);
        // No idle here: stopping takes effect at once.
        d.findViewById(R.id.playButton).performClick();
        assertFalse(RingtonesActivity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.play, res(d.findViewById(R.id.playButton)));
        tap(d, R.id.next);
        assertEquals("Bells", text(d, R.id.playTitle));
        assertTrue(d.findViewById(R.id.previous).isEnabled());
        // Mute sets both volume and bar to 0; a second tap restores the earlier 5.
        tap(d, R.id.speaker);
        assertEquals(0, volume(a));
        assertEquals(0, bar.getProgress());
        tap(d, R.id.speaker);
        assertEquals(5, volume(a));
        a.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // A volume change made elsewhere reaches the dialog through its observer on
        // Settings.System, which moves the bar to 2.
        a.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle(100);
        assertEquals(2, bar.getProgress());
        d.dismiss();
        // Grid position 14 holds index 11, the last of twelve, so next is off.
        d = open(a, 14);
        // Reopening leaves one observer, so the dismissed dialog's observer was not kept alongside
        // the new one.
        assertEquals(1, shadowOf(a.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
        assertFalse(d.findViewById(R.id.next).isEnabled());
        assertEquals(R.drawable.lock, res(d.findViewById(R.id.playButton)));
        assertEquals(R.drawable.play_bg_locked, res(d.findViewById(R.id.ringtoneDialog)));
        // With no video loaded, tapping the lock only shows a toast.
        tap(d, R.id.playButton);
        assertEquals(a.getString(R.string.locked), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Job 13: a ready video offered on a locked ringtone unlocks it, also after a restart; the
     * helper that this screen shares stays whole when the screen behind is destroyed meanwhile.
     */
    @Test
    public void rewardedVideoUnlocksRingtoneForGood() {
        RingtonesActivity a = openRingtones();
        // A loaded rewarded video turns the lock icon into a video offer.
        MobileAds.getRewardedVideoAdInstance(a).setLoaded(true);
        Dialog d = open(a, 14);
        assertEquals(R.drawable.video, res(d.findViewById(R.id.playButton)));
        tap(d, R.id.playButton);
        Dialog r = ShadowDialog.getLatestDialog();
        assertTrue(r instanceof RewardDialog);
        // Destroying the helper between the offer and yes must not lose the reward.
        AdHelper.getInstance(a).onDestroy();
        tap(r, R.id.yes);
        assertEquals(R.drawable.play, res(d.findViewById(R.id.playButton)));
        // Position 14 maps to index 11, which is saved in UnlockedRngs.
        assertTrue(a.getSharedPreferences("shared_prefs", 0).getStringSet("UnlockedRngs", null).contains("11"));
        assertEquals(R.drawable.play, res(gridItem(a, 14).findViewById(R.id.listen)));
        // After reset, a fresh screen still shows it unlocked from the saved set.
        reset();
        assertEquals(R.drawable.play, res(gridItem(openRingtones(), 14).findViewById(R.id.listen)));
    }

    /** Job 16: melody changes are counted per action; with no interstitial ready none shows. */
    @Test
    public void actionsAreCountedAndNoAdShowsWhenNoneReady() {
        RingtonesActivity a = openRingtones();
        Dialog d = open(a, 0);
        for (int i = 0; i < 3; i++) {
            tap(d, R.id.next);
        }
        // Three nexts pass Bells and Candle Light to reach index 3.
        assertEquals("Frosty Morning", text(d, R.id.playTitle));
        assertEquals(3, ActionAds.count(a, "onMelodyChanged"));
        assertEquals(0, ActionAds.count(a, "onSet"));
        assertFalse(AdHelper.isInterstitialFired);
        // No ad dialog appeared over the play dialog.
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    /**
     * Ad rows sit at 2, 7 and 12; the other rows map to the ringtones in order and taps reach them.
     * Before any ad has loaded the grid stays plain; a hundred ringtones all get a row.
     */
    @Test
    public void adRowsAndPositionMapping() {
        RingtonesActivity a = openRingtones();
        RingtoneAdapter adapter = a.ringtoneAdapter;
        // Twelve ringtones plus three ad rows.
        assertEquals(15, adapter.getItemCount());
        int index = 0;
        for (int p = 0; p < 15; p++) {
            boolean ad = p == 2 || p == 7 || p == 12;
            assertEquals(ad ? 1 : 0, adapter.getItemViewType(p));
            if (!ad) {
                // getPosition maps a grid position to a ringtone index, skipping ad rows.
                assertEquals(index++, adapter.getPosition(p));
            }
        }
        assertEquals(12, index);
        // Position 8 minus the ads at 2 and 7 is index 6.
        assertEquals("Midnight Carol", text(open(a, 8), R.id.playTitle));
        // Native ads are set up afresh and none has loaded yet, so an adapter built now has no ad
        // rows and position 2 shows index 2.
        AdHelper.getInstance(a).initializeAdMobNative(a, 3);
        RingtoneAdapter early = new RingtoneAdapter(a, 3, 5);
        early.setNativeAds();
        a.gridView.setAdapter(early);
        assertEquals("Candle Light", ((TextView) gridItem(a, 2).findViewById(R.id.itemTitle)).getText().toString());
        idle(100);
        // After idling, calling setNativeAds again weaves the loaded ad in at position 2.
        early.setNativeAds();
        assertNotNull(gridItem(a, 2).findViewById(R.id.native_layout));
        String[] names = UIApplication.arrayOfMelodyNames;
        // The name array is swapped only while the adapter is built and restored before anything
        // else reads it; the last position maps to index 99, so no ringtone is lost to ad rows.
        UIApplication.arrayOfMelodyNames = new String[100];
        RingtoneAdapter hundred = new RingtoneAdapter(a, 3, 5);
        UIApplication.arrayOfMelodyNames = names;
        hundred.setNativeAds();
        assertEquals(99, hundred.getPosition(hundred.getItemCount() - 1));
    }

    /** Locked unless the index is below the "Unlocked" count or in UnlockedRngs. */
    @Test
    public void lockRule() {
        // Unlocked 4 frees indexes 0 to 3; "9" frees index 9 alone.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", 0).edit().putInt("Unlocked", 4)
                .putBoolean("PrviPut", false).putStringSet("UnlockedRngs", new HashSet<>(Arrays.asList("9"))).commit();
        RingtonesActivity a = openRingtones();
        // Positions 4, 5, 11 and 13 are indexes 3, 4, 9 and 10: below 4, not below, saved, and
        // neither.
        int[] positions = {4, 5, 11, 13};
        boolean[] locked = {false, true, false, true};
        for (int i = 0; i < 4; i++) {
            assertEquals(locked[i] ? R.drawable.lock : R.drawable.play, res(gridItem(a, positions[i]).findViewById(R.id.listen)));
            Dialog d = open(a, positions[i]);
            assertEquals(locked[i] ? R.drawable.play_bg_locked : R.drawable.play_bg, res(d.findViewById(R.id.ringtoneDialog)));
            d.dismiss();
            idle(500);
        }
    }

    /** The unlocked count grows only for the next index in line; any index is saved in UnlockedRngs. */
    @Test
    public void unlockRingtoneBookkeeping() {
        RingtonesActivity a = openRingtones();
        // The count stays 7 for index 9, which is not next in line; 7 and then 8 each raise it by
        // one.
        a.position = 9;
        a.unlockRingtone();
        assertEquals(7, a.unlocked);
        a.position = 7;
        a.unlockRingtone();
        assertEquals(8, a.unlocked);
        a.position = 8;
        a.unlockRingtone();
        assertEquals(9, a.unlocked);
        assertEquals(new HashSet<>(Arrays.asList("7", "8", "9")), a.getSharedPreferences("shared_prefs", 0).getStringSet("UnlockedRngs", null));
        // Grid position 13 is index 10, above the count of 9 and not saved, so it stays locked.
        assertEquals(R.drawable.lock, res(gridItem(a, 13).findViewById(R.id.listen)));
    }

    /** An action ad shows on every actionFire-th request while none is on screen; actionFire 0 never. */
    @Test
    public void actionAdEveryNthAndZeroGuard() {
        RingtonesActivity a = openRingtones();
        AdHelper h = AdHelper.getInstance(a);
        ActionAds.ready(a, "onSet", 2);
        ActionAds.ready(a, "onMelodyChanged", 0);
        assertFalse(h.showInterstitalForActionName("onMelodyChanged"));
        assertFalse(h.showInterstitalForActionName("onMelodyChanged"));
        assertFalse(h.showInterstitalForActionName("onSet"));
        assertTrue(h.showInterstitalForActionName("onSet"));
        // The ad just shown is still flagged as fired, so this request cannot show one.
        assertFalse(h.showInterstitalForActionName("onSet"));
        // Clearing the flag as if the ad had closed; the next two requests again give false, then
        // true.
        AdHelper.isInterstitialFired = false;
        assertFalse(h.showInterstitalForActionName("onSet"));
        assertTrue(h.showInterstitalForActionName("onSet"));
    }
}
