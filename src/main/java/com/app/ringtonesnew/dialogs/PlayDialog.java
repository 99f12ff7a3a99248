/*
 * A player dialog for one melody in a list: it shows the title, elapsed time and duration, a seek
 * bar, a volume bar with a mute toggle, previous/next and options buttons, and an optional native
 * ad. User actions are not handled here. They are forwarded through OnItemClickListener, and the
 * host pushes playback state back through setters such as setDuration, setProgress, setTime and
 * setPlayingIcon. position starts at the constructor's index and is moved by previous/next. millis
 * must be set by setDuration before seek-bar drags can map to milliseconds.
 */
package com.app.ringtonesnew.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.UIApplication;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class PlayDialog extends Dialog implements View.OnClickListener {

    /**
     * Activity used as the context for typefaces, animations and drawables.
     */
    public Activity c;
    RelativeLayout dialog;
    ImageView play;
    ImageView previous;
    ImageView next;
    ImageView speaker;
    ImageView options;
    TextView title;
    TextView titleSlide;
    TextView time;
    TextView duration;
    SeekBar progressBar;
    SeekBar volumeBar;

    UnifiedNativeAdView nativeLayout;

    /**
     * handler1 and handler2 schedule the two delayed steps of startPlayAnim; stopPlayAnim clears
     * both.
     */
    Handler handler1;
    Handler handler2;

    /**
     * Set only by setDuration; millis is the full length used to turn a seek-bar position into a
     * playback position.
     */
    int seconds;
    int millis;

    /**
     * Starts at 0, so unmuting before any mute restores volume 0.
     */
    int volume;//stores previous value
    int position;//stores melody position;

    /**
     * The listener is called without a null check from the seek bars and buttons, so it must be
     * set before the user can touch the dialog.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    OnItemClickListener onItemClickListener;

    /**
     * Views exist only after onCreate runs, so setters that touch views must be called after the
     * dialog is shown.
     */
    public PlayDialog(Activity activity, int position) {
        super(activity);
        c = activity;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.play_dialog);
        // Hardware volume keys adjust the music stream while the dialog has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Turns off dimming of the activity behind the dialog.
        getWindow().getAttributes().dimAmount = 0.0f;

        dialog = (RelativeLayout) findViewById(R.id.play_dialog);
        nativeLayout = (UnifiedNativeAdView) findViewById(R.id.native_dialog);
        title = (TextView) findViewById(R.id.playTitle);
        titleSlide = (TextView) findViewById(R.id.slideTitle);
        play = (ImageView) findViewById(R.id.playButton);
        previous = (ImageView) findViewById(R.id.previous);
        next = (ImageView) findViewById(R.id.next);
        speaker = (ImageView) findViewById(R.id.speaker);
        options = (ImageView) findViewById(R.id.optionsButton);
        progressBar = (SeekBar) findViewById(R.id.progress);
        time = (TextView) findViewById(R.id.currentTime);
        duration = (TextView) findViewById(R.id.totalTime);
        volumeBar = (SeekBar) findViewById(R.id.volumeBar);

        // The ad stays hidden until setNativeAd binds one.
        nativeLayout.setVisibility(View.GONE);

        Typeface typeface = UIApplication.getTypeface(c, 2);
        title.setTypeface(typeface);
        titleSlide.setTypeface(typeface);
        time.setTypeface(typeface);
        duration.setTypeface(typeface);

        // The handlers are bound to the thread running onCreate, which is the UI thread, so posted
        // runnables may touch views.
        handler1 = new Handler();
        handler2 = new Handler();

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic updates through setProgress are ignored, so only user drags seek.
                if (!fromUser) {
                    return;
                }
                // Treats the bar position as a share of 500 of the duration: with millis 30000 and
                // progress 250, it seeks to 250 * 30000 / 500 = 15000 ms.
                onItemClickListener.onProgressChanged(progress * millis / 500);
            }
        });

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The icon follows both user and programmatic changes, but the listener hears only
                // user changes, so setVolume does not echo back to the host.
                setVolumeIcon(progress);
                if (!fromUser) {
                    return;
                }
                onItemClickListener.onVolumeChanged(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        play.setOnClickListener(this);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        speaker.setOnClickListener(this);
        options.setOnClickListener(this);
        // Seeking is off until the host calls setProgressTouchEnabled(true).
        progressBar.setEnabled(false);
    }

    public void setTitle(String text) {
        title.setText(text);
        titleSlide.setText(text);
    }

    /**
     * 1 shows play and restores full options opacity, 2 shows stop, 3 shows a lock and dims
     * options, and 4 shows a pulsing video icon and dims options. Any other value leaves the
     * button unchanged.
     */
    public void setPlayingIcon(int type) {
        switch (type) {
            case 1:
                play.setImageResource(R.drawable.play);
                play.clearAnimation();
                setOptionsEnabled(true);
                break;
            case 2:
                play.setImageResource(R.drawable.stop);
                play.clearAnimation();
                break;
            case 3:
                play.setImageResource(R.drawable.lock);
                play.clearAnimation();
                setOptionsEnabled(false);
                break;
            case 4:
                play.setImageResource(R.drawable.video);
                play.startAnimation(AnimationUtils.loadAnimation(c, R.anim.icon_animate));
                setOptionsEnabled(false);
                break;
        }
    }

    public void setOptionsEnabled(boolean optionsEnabled) {
        options.setAlpha(optionsEnabled ? 1f : 0.7f);
    }

    public void setLockedBackground(boolean isLocked) {
        int bgImage = isLocked ? R.drawable.play_bg_locked : R.drawable.play_bg;
        findViewById(R.id.ringtoneDialog).setBackground(ContextCompat.getDrawable(c, bgImage));
    }

    /**
     * Example: after 150, a late update of 120 is dropped, but 0 always resets the bar.
     */
    public void setProgress(int progress) {
        if (progress > progressBar.getProgress() || progress == 0) {//sets progress only if it increases or is 0 - after playing finished
            progressBar.setProgress(progress);
        }
    }

    public void setTime(int millis) {
        // Rounds to the nearest second: 1499 ms gives floor(1.999) = 1, and 1500 ms gives
        // floor(2.0) = 2.
        int seconds = (int) Math.floor(millis / 1000.0F + 0.5F);
        String text = String.valueOf(seconds) + " sec";
        time.setText(text);
    }

    public void setDuration(int duration) {
        // millis keeps the raw length for the seek-bar mapping, while seconds is the rounded value
        // shown.
        millis = duration;
        seconds = (int) Math.floor(duration / 1000.0F + 0.5F);
        String text = String.valueOf(seconds) + " sec";
        this.duration.setText(text);
    }

    public void setPreviousEnabled(boolean enabled) {
        // A disabled button is drawn at half opacity and ignores clicks.
        previous.setEnabled(enabled);
        if (enabled) previous.setAlpha(1f);
        else previous.setAlpha(0.5f);
    }

    public void setNextEnabled(boolean enabled) {
        next.setEnabled(enabled);
        if (enabled) next.setAlpha(1f);
        else next.setAlpha(0.5f);
    }

    public void setMaxVolume(int volume) {
        volumeBar.setMax(volume);
    }

    /**
     * The thresholds are absolute steps, not shares of the bar's max: 0 is mute, 1–4 low, 5–9
     * medium, and 10 or more high.
     */
    private void setVolumeIcon(int volume) {
        if (volume == 0) speaker.setImageResource(R.drawable.mute);
        else if (volume < 5) speaker.setImageResource(R.drawable.low_volume);
        else if (volume < 10) speaker.setImageResource(R.drawable.medium_volume);
        else speaker.setImageResource(R.drawable.high_volume);
    }

    public void setVolume(int volume) {
        volumeBar.setProgress(volume);
    }

    public void setProgressTouchEnabled(boolean enabled) {
        progressBar.setEnabled(enabled);
    }

    /**
     * Play and options report the current position directly. Previous and next change position
     * only through slideTitleAnim, which reports it once its animation ends.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playButton:
                onItemClickListener.onPlayClicked(position);
                break;
            case R.id.previous:
                previous.startAnimation(AnimationUtils.loadAnimation(c, R.anim.click_effect));
                slideTitleAnim(false, R.anim.slide_right, R.anim.slide_from_left);
                break;
            case R.id.next:
                next.startAnimation(AnimationUtils.loadAnimation(c, R.anim.click_effect));
                slideTitleAnim(true, R.anim.slide_left, R.anim.slide_from_right);
                break;
            case R.id.speaker:
                toggleVolume();
                break;
            case R.id.optionsButton:
                onItemClickListener.onOptionsClicked(position);
                break;
        }
    }

    private void slideTitleAnim(final boolean direction, int slideOutAnim, final int slideInAnim) {
        // Next always increments position. Previous stops at 0, so pressing previous at 0 still
        // animates and reports 0.
        if (direction) position++;
        else if (position > 0) position--;
        // Cancels any running play animation so it cannot overlap the title slide.
        stopPlayAnim();
        Animation slideOut = AnimationUtils.loadAnimation(c, slideOutAnim);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // The host is told only after the slide-out ends, so it can change the melody
                // while the title is off-screen; the slide-in then plays.
                onItemClickListener.onMelodyChanged(position, direction);
                title.startAnimation(AnimationUtils.loadAnimation(c, slideInAnim));
            }
        });
        title.startAnimation(slideOut);
    }

    /**
     * The title plays its start animation at once. At 500 ms the sliding title is shown and
     * animated, and at 3500 ms the title slides back.
     */
    public void startPlayAnim() {
        // Clears pending runnables from an earlier call so the two sequences do not interleave.
        stopPlayAnim();
        final Animation startAnim = AnimationUtils.loadAnimation(c, R.anim.slide_play_start);
        final Animation slideRight = AnimationUtils.loadAnimation(c, R.anim.slide_play_1);
        // A separate Animation instance from slideRight, even though both load the same resource,
        // so each view runs its own animation object.
        final Animation slideTitleBack = AnimationUtils.loadAnimation(c, R.anim.slide_play_1);

        title.startAnimation(startAnim);
        handler1.postDelayed(new Runnable() {
            public void run() {
                titleSlide.setVisibility(View.VISIBLE);
                titleSlide.startAnimation(slideRight);
            }
        }, 500);
        handler2.postDelayed(new Runnable() {
            public void run() {
                title.startAnimation(slideTitleBack);
            }
        }, 3500);
    }

    public void stopPlayAnim() {
        // A null token removes every pending runnable on each handler.
        handler1.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
        title.clearAnimation();
        titleSlide.clearAnimation();
        titleSlide.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles mute: a nonzero level is saved in volume and replaced by 0, and at 0 the saved level
     * is restored. Both paths also inform the listener, since setVolume changes are not user
     * changes and the seek-bar callback stays silent.
     */
    public void toggleVolume() {
        int volumeProgress = volumeBar.getProgress();
        if (volumeProgress > 0) {
            volume = volumeProgress;
            setVolume(0);
            onItemClickListener.onVolumeChanged(0);
        } else {
            setVolume(volume);
            onItemClickListener.onVolumeChanged(volume);
        }
    }

    /**
     * Binds the ad's headline and call-to-action to the dialog's views and registers them with the
     * ad view before showing it and the spacer. The layout must contain these ids.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
        TextView nativeTitle = (TextView) findViewById(R.id.nativeTitle);
        MediaView nativeLogo = (MediaView) findViewById(R.id.nativeCover);

        TextView nativeButton = (TextView) findViewById(R.id.nativeButton);
        nativeTitle.setText(ad.getHeadline());
        nativeButton.setText(ad.getCallToAction());

        nativeLayout.setHeadlineView(nativeTitle);
        nativeLayout.setCallToActionView(nativeButton);

        nativeLayout.setMediaView(nativeLogo);
        nativeLayout.setNativeAd(ad);

        nativeLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.space).setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks through which the dialog hands every user action to its host.
     */
    public interface OnItemClickListener {
        void onPlayClicked(int position);

        void onMelodyChanged(int position, boolean direction);

        void onOptionsClicked(int position);

        void onProgressChanged(int progress);

        void onVolumeChanged(int progress);
    }
}
