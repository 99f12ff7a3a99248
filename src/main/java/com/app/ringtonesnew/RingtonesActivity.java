/*
 * Shows a grid of bundled ringtones, previews them in a play dialog, unlocks locked entries
 * through a rewarded video and assigns a chosen ringtone to a contact. Taps from the grid adapter
 * open a PlayDialog, and that dialog's callbacks drive one static MediaPlayer through
 * prepareMelody, playMelody and stopPlayback. While a melody plays, a Handler-posted
 * PlaybackUpdater pushes its progress to the dialog every 10 ms. Lock state comes from the
 * `unlocked` counter plus the UnlockedRngs string set kept in SharedPreferences, and
 * unlockRingtone updates both. Permission results and the contact-chooser result come back here to
 * finish the options dialog's ringtone flow, and a background task fills a latest-apps list.
 */
package com.app.ringtonesnew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.app.ringtonesnew.adapters.LatestAppListAdapter;
import com.app.ringtonesnew.adapters.RingtoneAdapter;
import com.app.ringtonesnew.dialogs.OptionsDialog;
import com.app.ringtonesnew.dialogs.PlayDialog;
import com.app.ringtonesnew.dialogs.RewardDialog;
import com.app.ringtonesnew.helpers.LatestAppsParser;
import com.app.ringtonesnew.helpers.UIApplication;
import com.app.ringtonesnew.start.AdHelper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;

/**
 * The four interfaces make this activity the receiver of grid taps, play-dialog controls,
 * native-ad load results and reward completion; each callback routes into the shared player,
 * dialog and lock state below.
 */
public class RingtonesActivity extends Activity implements RingtoneAdapter.OnRingtoneClickListener, PlayDialog.OnItemClickListener, AdHelper.AdsListener, AdHelper.RewardListener {

    /**
     * -1 can never be a grid index, so mPlayingPosition equal to this value means no melody is
     * running; onProgressChanged and PlaybackUpdater check it before they touch the player.
     */
    public static final int NOT_PLAYING = -1;
    /**
     * Assigned in onCreate; unlockRingtone takes a fresh editor from it on each call and stores it
     * in the static editor field.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static MediaPlayer mMediaPlayer;
    /**
     * Index of the melody started by playMelody; a second play tap on the same index compares
     * equal and stops playback instead of restarting it.
     */
    public static int mPlayingPosition;
    GridLayoutManager gridLayoutManager;
    RecyclerView gridView;
    RingtoneAdapter ringtoneAdapter;
    ListView latestAppList;
    LatestAppListAdapter latestAppListAdapter;
    LatestAppsParser lap;
    /**
     * Icon codes handed to PlayDialog.setPlayingIcon: PLAY after a stop, STOP while playing, LOCK
     * for a locked entry with no video ready, and VIDEO for a locked entry whose rewarded video is
     * ready.
     */
    int PLAY = 1;
    int STOP = 2;
    int LOCK = 3;
    int VIDEO = 4;
    OptionsDialog od;
    PlayDialog pd;
    /**
     * True from openPlayDialog until the play dialog's dismiss listener runs; onPlayClicked uses
     * it to decide whether a play tap plays the melody or opens the dialog first.
     */
    boolean playDialogOpen = false;
    /**
     * Raised by onClickDelay for 500 ms; openPlayDialog and onOptionsClicked return early while it
     * is set, so quick repeated taps cannot stack dialogs.
     */
    boolean clickDelay = false;
    Handler mHandler = new Handler();
    PlaybackUpdater mProgressUpdater = new PlaybackUpdater();
    AudioManager audioManager = null;
    /**
     * Number of ringtones unlocked in order from index 0, so positions 0 to unlocked - 1 are
     * always open; copied from UIApplication.NUM_OF_UNLOCKED_RNGS in onCreate and raised with it
     * in unlockRingtone.
     */
    public int unlocked;
    /**
     * Index shown in the most recent dialog; openOptionsDialog, unlockRingtone, onResume and the
     * play dialog's dismiss listener all read it instead of taking a parameter.
     */
    public int position = 0;
    /**
     * Read from R.integer.nativeGridNo and passed to both AdHelper and RingtoneAdapter so both
     * receive the same number.
     */
    int nativeNo;
    /**
     * Set by nativeLoaded and cleared by nativeFailed; it decides whether dialogs receive a native
     * ad and whether showDialog also hides the latest-apps list.
     */
    boolean nativeAdsLoaded = false;
    SettingsContentObserver settingsObserver;
    /**
     * Filled by DownloadLatestApps when parsing or list setup throws, then logged from
     * onPostExecute.
     */
    String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtones);
        // Volume keys then change the music stream, the same stream the dialog's volume control
        // writes and the settings observer reads.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        prefs = getSharedPreferences("shared_prefs", MODE_PRIVATE);
        // The saved set holds decimal strings of positions unlocked one by one, outside the
        // sequential counter; isLocked checks it, and an empty set is used when nothing was saved
        // yet.
        UIApplication.UNLOCKED_RNGS = prefs.getStringSet("UnlockedRngs", new HashSet<String>());
        unlocked = UIApplication.NUM_OF_UNLOCKED_RNGS;
        // The column count comes from a resource, so it can differ between screen configurations
        // without code changes.
        gridLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));
        gridView = findViewById(R.id.ringtoneView);
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(gridLayoutManager);
        nativeNo = getResources().getInteger(R.integer.nativeGridNo);
        // Native ads are requested before the adapter exists; the outcome arrives later through
        // nativeLoaded or nativeFailed, which hand the ads to the adapter.
        AdHelper.getInstance(this).initializeAdMobNative(this, nativeNo);
        ringtoneAdapter = new RingtoneAdapter(this, nativeNo, UIApplication.NUM_OF_UNLOCKED_RNGS);
        gridView.setAdapter(ringtoneAdapter);
        ringtoneAdapter.setOnRingtoneClickListener(this);
        // The player field is static, so an earlier instance's player is released and dropped
        // before a new one is created.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaPlayer = new MediaPlayer();
        // Nothing counts as playing until playMelody sets a position.
        mPlayingPosition = NOT_PLAYING;
        latestAppList = findViewById(R.id.latestAppList);
        // The string resource switches the latest-apps download on when it reads YES in any letter
        // case, and the download runs only while a network is available.
        if (UIApplication.isNetworkAvailable(this) && getString(R.string.parseXML).equalsIgnoreCase("YES")) {
            new DownloadLatestApps().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are reloaded on every return to the screen.
        AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
        // If the options dialog is still over the play dialog, the play dialog is dismissed; its
        // dismiss listener then stops playback and clears playDialogOpen without restoring the
        // grid, because the options dialog is still visible.
        if (od != null && od.isShowing() && pd != null) {
            pd.dismiss();
        }
        // A play dialog still showing gets its lock icon and background recomputed, since a
        // rewarded video may have become ready or the ringtone may have been unlocked while the
        // screen was away.
        if ((pd != null && pd.isShowing())) {
            setPlayDialog(position);
        }
    }

    @Override
    protected void onPause() {
        // Stopping before super.onPause halts the audio and the progress updates whenever the
        // screen leaves the foreground; the player object itself is kept so it can be reused.
        stopPlayback();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The static player is released only when the activity is finishing; a stop caused by
        // going to the background keeps it, and the next onCreate releases any leftover instance
        // anyway.
        if (isFinishing() && mMediaPlayer != null) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes the observer that setVolume registers; it exists only once a play dialog has
        // been opened, hence the null check.
        if (settingsObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
        }
        super.onDestroy();
    }

    /**
     * A new main-thread Handler clears the flag after 500 ms. Callers test the flag and then call
     * this, so a tap at 0 ms opens a dialog, a tap at 300 ms is ignored and a tap at 600 ms is
     * accepted.
     */
    public void onClickDelay() {
        clickDelay = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickDelay = false;
            }
        }, 500);
    }

    @Override
    public void onPlayClicked(int position) {
        if (playDialogOpen) {
            if (isLocked(position)) {
                if (AdHelper.getInstance(this).isVideoReady()) {
                    // Stored before the reward dialog appears, so unlockRingtone, which runs after
                    // the reward completes, unlocks this index.
                    this.position = position;
                    showRewardDialog();
                } else Toast.makeText(this, getString(R.string.locked), Toast.LENGTH_SHORT).show();
            } else playMelody(position);
        } else openPlayDialog(position);
    }

    @Override
    public void onRingtoneClicked(int position) {
        openPlayDialog(position);
    }

    @Override
    public void onOptionsClicked(int position) {
        if (clickDelay) return;
        onClickDelay();
        if (isLocked(position)) {
            Toast.makeText(this, getString(R.string.locked), Toast.LENGTH_SHORT).show();
        } else {
            // hide keeps the play dialog object alive, so the options dialog's dismiss listener
            // can bring it back with showDialog instead of building a new one.
            if (pd != null && pd.isShowing()) pd.hide();
            this.position = position;
            openOptionsDialog();
        }
    }

    /**
     * Ignored during the click delay or while the options dialog is showing; otherwise a fresh
     * PlayDialog is built on each call, and the pd field then refers to it.
     */
    public void openPlayDialog(final int position) {
        if (clickDelay) return;
        onClickDelay();
        if (od != null && od.isShowing()) return;
        pd = new PlayDialog(this, position);
        showDialog(pd);
        this.position = position;
        if (nativeAdsLoaded) {
            // The modulo maps any ringtone index onto the loaded ads, so with 3 ads position 7
            // gets ad 1 and position 9 gets ad 0, and a ringtone keeps the same ad while the ad
            // list stays the same size.
            int adPosition = position % AdHelper.getInstance(this).getAdMobNativeAds().size();
            pd.setNativeAd(AdHelper.getInstance(this).getAdMobNativeAds().get(adPosition));
        }
        pd.setOnItemClickListener(this);
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The grid and list come back only when no options dialog is covering the screen;
                // scrolling to the stored position shows the ringtone the user last moved to with
                // next or previous.
                if (od == null || !od.isShowing()) {
                    findViewById(R.id.content).setVisibility(View.VISIBLE);
                    gridView.scrollToPosition(RingtonesActivity.this.position);
                    findViewById(R.id.latestAppList).setVisibility(View.VISIBLE);
                }
                stopPlayback();
                playDialogOpen = false;
            }
        });

        // prepareMelody loads the audio without starting it and fills the dialog's title, buttons,
        // duration and lock state, and setVolume then syncs the volume control and registers the
        // settings observer once.
        playDialogOpen = true;
        prepareMelody(position);
        setVolume();
    }

    public void openOptionsDialog() {
        // The dismiss listener reshows the play dialog if it was only hidden by onOptionsClicked;
        // otherwise it restores the grid content and the latest-apps list.
        od = new OptionsDialog(this, position);
        od.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (pd != null && pd.isShowing()) {
                    showDialog(pd);
                } else {
                    findViewById(R.id.content).setVisibility(View.VISIBLE);
                    findViewById(R.id.latestAppList).setVisibility(View.VISIBLE);
                }
            }
        });
        showDialog(od);
        // The title is the asset name without its extension, e.g. "Bell.mp3" becomes "Bell";
        // replace removes every ".mp3" in the name, not just a trailing one.
        od.setTitle(UIApplication.arrayOfMelodyNames[position].replace(".mp3", ""));
        if (nativeAdsLoaded) {
            int adPosition = position % AdHelper.getInstance(this).getAdMobNativeAds().size();
            od.setNativeAd(AdHelper.getInstance(this).getAdMobNativeAds().get(adPosition));
        }
    }

    @Override
    public void onMelodyChanged(int melodyPosition, boolean isNext) {
        // The new melody is loaded but not started, and position is updated so the dismiss
        // listener scrolls the grid to it; an interstitial may then appear for this action.
        stopPlayback();
        prepareMelody(melodyPosition);
        this.position = melodyPosition;
        AdHelper.getInstance(this).showInterstitalForActionName("onMelodyChanged");
    }

    @Override
    public void onProgressChanged(int progress) {
        if (mPlayingPosition != NOT_PLAYING) { // are we really playing ?
            try {
                mMediaPlayer.seekTo(progress); // set progress
            } catch (IllegalStateException e) {
                Log.d("PLAYER Error", e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public void onVolumeChanged(int volume) {

        // Flag 0 changes the music stream volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Forces the dialog window to fill the screen with a transparent background, then hides the
     * activity content behind it; the latest-apps list is hidden only when native ads have loaded.
     */
    public void showDialog(android.app.Dialog dialog) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.copyFrom(dialog.getWindow().getAttributes());
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        findViewById(R.id.content).setVisibility(View.INVISIBLE);
        if (nativeAdsLoaded) {
            findViewById(R.id.latestAppList).setVisibility(View.INVISIBLE);
        }
    }

    private void showRewardDialog() {
        // The transparent background leaves only the dialog's own layout visible over the grid.
        RewardDialog rd = new RewardDialog(this);
        rd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rd.show();
    }

    @Override
    public void nativeLoaded() {
        // Banner and rewarded video are set up on both the success and the failure path, so a
        // native-ad failure still leaves a banner and the unlock-by-video flow.
        ringtoneAdapter.setNativeAds();
        AdHelper.getInstance(this).addAdMobBanner(findViewById(R.id.rlAdViewHolder));
        AdHelper.getInstance(this).initAdMobRewardedVideo();
        nativeAdsLoaded = true;
    }

    @Override
    public void nativeFailed() {
        AdHelper.getInstance(this).addAdMobBanner(findViewById(R.id.rlAdViewHolder));
        AdHelper.getInstance(this).initAdMobRewardedVideo();
        nativeAdsLoaded = false;
    }


    @Override
    public void onRewardCompleted() {
        unlockRingtone();
    }

    /**
     * The saved set is removed and applied first, then written again after
     * UIApplication.unlockRingtone runs. The sequential counter only grows when the unlocked index
     * is exactly the next one in line: with a count of 5, unlocking position 5 saves Unlocked = 5
     * and raises the count to 6, opening 0 to 5, while unlocking position 9 leaves the count at 5.
     */
    public void unlockRingtone() {

        editor = prefs.edit();
        editor.remove("UnlockedRngs");
        editor.apply();
        if (position == UIApplication.NUM_OF_UNLOCKED_RNGS) {
            editor.putInt("Unlocked", position);
            unlocked = ++UIApplication.NUM_OF_UNLOCKED_RNGS;
        }
        // The index is handed over through UIApplication.UNLOCKED_RNG before
        // UIApplication.unlockRingtone runs, and the UNLOCKED_RNGS set is saved after that call.
        UIApplication.UNLOCKED_RNG = position;
        UIApplication.unlockRingtone();
        editor.putStringSet("UnlockedRngs", UIApplication.UNLOCKED_RNGS);
        editor.apply();
        Toast.makeText(this, getString(R.string.notif_title), Toast.LENGTH_SHORT).show();

        // An open play dialog reloads the melody so prepareInfo and setPlayDialog clear the locked
        // background, and the icon returns to play; refreshView redraws the grid's lock marks.
        if (pd != null && pd.isShowing()) {
            prepareMelody(position);
            pd.setPlayingIcon(PLAY);
        }
        ringtoneAdapter.refreshView();
    }

    /**
     * Called only while the play dialog is open, so pd is set. The same index stops playback;
     * otherwise the order matters: prepareMelody resets and reloads the player, so start must come
     * after it, and the progress updater is posted just before playback begins.
     */
    void playMelody(int melodyPosition) {
        if (melodyPosition == mPlayingPosition) {
            stopPlayback();
            pd.stopPlayAnim();
        } else {
            if (pd.isShowing()) {
                pd.setPlayingIcon(STOP);
                pd.setProgressTouchEnabled(true);
            }
            // Set before prepareMelody, because a failed load there calls stopPlayback, which puts
            // it back to NOT_PLAYING and cancels the updater posted next.
            mPlayingPosition = melodyPosition;
            prepareMelody(melodyPosition);
            mHandler.postDelayed(mProgressUpdater, 10);
            mMediaPlayer.start();
            pd.startPlayAnim();
            // When the melody ends, playback state and dialog controls are reset and the play
            // animation stops.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onMelodyComplete();
                    pd.stopPlayAnim();
                }
            });
        }
    }

    /**
     * Previous is disabled at index 0 and next at the last index, so with 20 ringtones next is off
     * at 19; the duration in milliseconds comes from the just-prepared player. The lock visuals
     * are applied even when the dialog is not showing.
     */
    public void prepareInfo(int position) {
        if (pd.isShowing()) {
            pd.setPreviousEnabled(position != 0);
            pd.setNextEnabled(position != UIApplication.TOTAL_NUM_OF_RINGTONES - 1);
            pd.setTitle(UIApplication.arrayOfMelodyNames[position].replace(".mp3", ""));
            pd.setDuration(mMediaPlayer.getDuration());
        }
        setPlayDialog(position);
    }

    /**
     * Locked entries get the VIDEO or LOCK icon and a locked background; unlocked entries only
     * lose the background, and their icon is left as it is.
     */
    private void setPlayDialog(int position) {
        if (isLocked(position)) {
            if (AdHelper.getInstance(this).isVideoReady()) {
                pd.setPlayingIcon(VIDEO);
            } else {
                pd.setPlayingIcon(LOCK);
            }
            pd.setLockedBackground(true);
        } else {
            pd.setLockedBackground(false);
        }
    }

    // this is ACTUALLY a PROGRESSUPDATER
    private class PlaybackUpdater implements Runnable {
        @Override
        public void run() {
            // update playing progress
            if ((mPlayingPosition != NOT_PLAYING) && (pd != null) && (mMediaPlayer != null)) {
                // Progress is scaled to 0 to 500 in integer math, e.g. 15000 ms into a 30000 ms
                // melody gives 250; a zero duration yields 0 instead of dividing by zero. The task
                // reposts itself every 10 ms until the condition fails or stopPlayback removes it.
                pd.setProgress(mMediaPlayer.getDuration() == 0 ? 0 : (500 * mMediaPlayer.getCurrentPosition()) / mMediaPlayer.getDuration());
                pd.setTime(mMediaPlayer.getCurrentPosition());
                mHandler.postDelayed(this, 10);
            }
        }
    }

    public void prepareMelody(int position) {
        // An index at or past the end of the resource array returns without touching the player,
        // e.g. position 20 when the array has 20 entries.
        if (UIApplication.arrayOfMelodyResources.length <= position) {
            return;
        }
        // onStop may have released and nulled the static player, so a new one is made on demand.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        // reset returns the player to its idle state, which setDataSource needs, whether it was
        // playing, stopped or freshly prepared.
        mMediaPlayer.reset();
        try {
            AssetFileDescriptor afd;
            afd = getAssets().openFd(UIApplication.arrayOfMelodyResources[position]);
            // The asset descriptor points into the packaged app file, so the offset and length
            // select just this asset's bytes.
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(false);
            prepareInfo(position);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed load resets the dialog controls and clears the playing marker, so nothing
            // tries to start or seek an unprepared player.
            stopPlayback();
        }
    }

    /**
     * Resets the dialog controls only if the dialog is showing, but always clears the marker and
     * cancels progress updates. A stopped player cannot start again without reset and prepare,
     * which is why playMelody reloads through prepareMelody each time.
     */
    private void stopPlayback() {
        if ((pd != null) && (pd.isShowing())) {
            pd.setProgressTouchEnabled(false);
            pd.setPlayingIcon(PLAY);
            pd.setProgress(0);
            pd.setTime(0);
        }

        mPlayingPosition = NOT_PLAYING;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mProgressUpdater);
        }
    }

    private void onMelodyComplete() {
        stopPlayback();
    }

    private void setVolume() {
        try {
            // Both values are read from the music stream so the dialog's range matches what
            // setStreamVolume accepts in onVolumeChanged.
            pd.setMaxVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            pd.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first call registers one observer on the system settings, so volume changes made
        // elsewhere update the open dialog; onDestroy unregisters it.
        if (settingsObserver == null) {
            settingsObserver = new SettingsContentObserver(getApplicationContext(), new Handler());
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        }
    }

    private boolean isLocked(int position) {
        // Locked means outside the sequential range and not in the saved set: with unlocked = 5,
        // positions 0 to 4 are open, and position 7 is locked unless "7" is in UNLOCKED_RNGS.
        return (position > unlocked - 1 && !(UIApplication.UNLOCKED_RNGS.contains(String.valueOf(position))));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            // A granted storage or contacts permission retries setting the ringtone from the
            // options dialog.
            if (requestCode == UIApplication.REQUEST_EXTERNAL_STORAGE_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (od != null) {
                        od.setRingtone();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    // This is true when the user denied before without choosing not to be asked
                    // again, so an explanation followed by a new request can still bring up the
                    // system prompt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.permission_denied));
                        alertDialog.setMessage(getString(R.string.permission_storage_ringtone));
                        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(RingtonesActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, UIApplication.REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
                        alertDialog.show();
                    } else {
                        //goto settings
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.permission_denied));
                        alertDialog.setMessage(getString(R.string.permission_storage_ringtone_settings));
                        alertDialog.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The app's own details page is opened for the result, so
                                // returning from it lands in onActivityResult with the storage
                                // code, which retries if the permission is now granted.
                                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                i.setData(uri);
                                startActivityForResult(i, UIApplication.REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
                        alertDialog.show();
                    }
                }
            }
            // Same pattern for contacts access; onActivityResult has no case for this code, so
            // returning from settings here reaches its default branch and no retry happens there.
            if (requestCode == UIApplication.REQUEST_WRITE_CONTACTS_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (od != null) {
                        od.setRingtone();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.permission_denied));
                        alertDialog.setMessage(getString(R.string.permission_write_contacts));
                        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(RingtonesActivity.this, new String[]{Manifest.permission.WRITE_CONTACTS}, UIApplication.REQUEST_WRITE_CONTACTS_CODE);
                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
                        alertDialog.show();
                    } else {
                        //goto settings
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.permission_denied));
                        alertDialog.setMessage(getString(R.string.permission_write_contacts_settings));
                        alertDialog.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                i.setData(uri);
                                startActivityForResult(i, UIApplication.REQUEST_WRITE_CONTACTS_CODE);
                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UIApplication.CONTACT_CHOOSER_ACTIVITY_CODE:
                if (resultCode == RESULT_OK) {
                    Cursor c = null;
                    String rawContactId = "";
                    try {
                        String name = "";
                        // The picked contact's URI comes from the result; its last path segment is
                        // written below as the raw contact id, and the options dialog's title is
                        // used as the ringtone's media title.
                        Uri contactData = data.getData();
                        String ringtoneFriendlyName = od.getTitle();
                        rawContactId = contactData.getLastPathSegment();
                        String[] PROJECTION = new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                        };
                        // Queries the picked contact for its id and display name; moveToFirst
                        // positions the cursor for the reads made after the media entry is
                        // resolved.
                        c = getContentResolver().query(contactData, PROJECTION, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                        c.moveToFirst();


                        // The media entry points at a file in the app's external files directory
                        // named after the title; File.length gives 0 when no file is there, and
                        // that value goes into SIZE.
                        final File file = new File(getExternalFilesDir(null), ringtoneFriendlyName + ".mp3");

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, ringtoneFriendlyName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                        values.put(MediaStore.MediaColumns.SIZE, file.length());
                        values.put(MediaStore.MediaColumns.ARTIST, getString(R.string.app_name));
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);

                        // getContentUriForPath picks the internal or the external audio table from
                        // the path, and an insert goes there.
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

                        ContentResolver resolver = getContentResolver();
                        Uri newUri = null;

                        int updatedExternal = 0;
                        int updatedInternal = 0;
                        //insert or update the data
                        try {
                            // Existing rows with the same title are updated in both stores first,
                            // so assigning the same ringtone again reuses its media row; an insert
                            // happens only when neither update touched a row.
                            updatedExternal = resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "TITLE=?", new String[]{ringtoneFriendlyName});
                            updatedInternal = resolver.update(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values, "TITLE=?", new String[]{ringtoneFriendlyName});

                        } catch (Exception e) {
                            // If either update throws, the counts already returned are kept.
                        }

                        if (updatedExternal <= 0 && updatedInternal <= 0)
                            newUri = resolver.insert(uri, values);
                        else {
                            Cursor cursor = null;
                            Uri ringtoneUri = null;

                            if (updatedExternal == 1) {
                                cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                                ringtoneUri = Uri.parse("content://media/external/audio/media");
                            } else if (updatedInternal == 1) {
                                cursor = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
                                ringtoneUri = Uri.parse("content://media/internal/audio/media");
                            }

                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                String column = cursor.getString(cursor.getColumnIndex("TITLE"));
                                if (ringtoneFriendlyName.compareToIgnoreCase(column) == 0) {
                                    String currentId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)) + "";
                                    newUri = Uri.withAppendedPath(ringtoneUri, "" + currentId);
                                    break;
                                }
                                cursor.moveToNext();
                            }
                            cursor.close();

                            // With no matching row there is no URI to assign, so the error toast
                            // is shown and the method returns; the outer finally still closes the
                            // contact cursor.
                            if (newUri == null) {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                        int updatedRows = 0;

                        try {
                            // The contact's _ID builds its Contacts URI, and CUSTOM_RINGTONE is
                            // set to the media URI; any exception leaves updatedRows at 0, which
                            // shows the error toast below.
                            String contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                            Uri contactDataUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);

                            ContentValues updateValues = new ContentValues();
                            updateValues.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);
                            updateValues.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, newUri.toString());

                            updatedRows = getContentResolver().update(contactDataUri, updateValues, null, null);


                        } catch (Exception e) {
                        }
                        if (updatedRows > 0) {
                            Toast.makeText(this, (getString(R.string.successfully_assign_to_1) + " " + ringtoneFriendlyName + " " + getString(R.string.successfully_assign_to_2) + " " + name), Toast.LENGTH_SHORT).show();
                            // The interstitial is delayed one second so the success toast appears
                            // first.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AdHelper.getInstance(RingtonesActivity.this).showInterstitalForActionName("onSet");
                                }
                            }, 1000);

                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("on onActivityResult: ", e.toString());
                        Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT).show();
                    } finally {
                        if (c != null)
                            c.close();
                    }
                }
                break;
            case UIApplication.REQUEST_EXTERNAL_STORAGE_CODE:
                // Returning from the settings page retries setting the ringtone only if storage
                // access is now granted.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    od.setRingtone();
                }
                break;
            case UIApplication.REQUEST_WRITE_SETTINGS_CODE:
                // The write-settings return is handed to UIApplication.checkPermissionAndRun,
                // which decides what happens next.
                UIApplication.checkPermissionAndRun(this);
                break;
            default:

                break;
        }
    }

    /**
     * Parses the latest-apps feed off the main thread and builds the list on it afterwards. Status
     * 1 means the parse finished and -1 means it threw, with errorMessage filled. The lap field is
     * written on the worker thread and read in onPostExecute.
     */
    class DownloadLatestApps extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {

            lap = new LatestAppsParser(getApplicationContext(),0, null);

            int success = 1;

            try {
                lap.parseXML(getApplicationContext());
            } catch (Exception e) {
                // The logged text is the exception's own message, or its type name when the
                // message is null.
                if (e.getMessage() != null) errorMessage = e.getMessage();
                else if (e instanceof NullPointerException) errorMessage = "NullPointerException";
                else if (e instanceof IOException) errorMessage = "IOException";
                else if (e instanceof MalformedURLException) errorMessage = "MalformedURLException";
                else errorMessage = "Exception";
                success = -1;
            }

            return success;

        }


        @Override
        protected void onPostExecute(Integer status) {
            if (status == 1) {
                // A successful parse can still leave no titles, which is only logged.
                if (lap == null || lap.appTitles == null) {
                    Log.e("RNG_LOG", "Titles list null");
                } else {
                    try {
                        // The adapter takes three parallel lists, titles, icon links and market
                        // links, indexed by the same row position; the slide-up animation runs
                        // only if the list was GONE.
                        latestAppListAdapter = new LatestAppListAdapter(getApplicationContext(), lap.appTitles, lap.appIconLinks, lap.appMarketLinks);
                        latestAppList.setAdapter(latestAppListAdapter);
                        if (latestAppList.getVisibility() == View.GONE) {
                            latestAppList.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
                            latestAppList.setVisibility(View.VISIBLE);
                        }
                        // Row clicks are wired only when link lists exist and at least one icon
                        // link was parsed; each click opens that row's market link with
                        // ACTION_VIEW, and a device with no app to handle it gets a toast.
                        if (latestAppList != null && lap != null && lap.appMarketLinks != null && lap.appIconLinks.size() > 0) {
                            latestAppList.setOnItemClickListener(new ListView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (lap.appMarketLinks.get(position) != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(lap.appMarketLinks.get(position)));
                                        try {
                                            startActivity(intent);
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
                                            Log.e("RNG_LOG", getString(R.string.gp_error));
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        if (e.getMessage() != null) errorMessage = e.getMessage();
                        else if (e instanceof NullPointerException)
                            errorMessage = "NullPointerException";
                        else if (e instanceof IOException) errorMessage = "IOException";
                        else if (e instanceof MalformedURLException)
                            errorMessage = "MalformedURLException";
                        else errorMessage = "Exception";
                        Log.e("RNG_LOG", errorMessage);
                    }
                }
            } else {
                Log.e("RNG_LOG", errorMessage);
            }

        }

    }

    /**
     * Registered by setVolume on the whole Settings.System tree, descendants included; any change
     * there re-reads the music volume and pushes it to the play dialog. It is registered only
     * after a PlayDialog has been created, so pd is set when onChange runs.
     */
    public class SettingsContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingsContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes that this observer itself causes are not delivered to
            // onChange.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            pd.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }
}
