/*
 * Runs the home screen. On creation it records first-run and upgrade state in the "shared_prefs"
 * preferences and copies the unlocked-ringtone count and set into static fields of UIApplication.
 * It then styles the texts and asks AdHelper to load native ads. The nativeLoaded callback fills
 * the looping pager with a NativeAdsAdapter, and animateNative starts a self-reposting Handler
 * callback that advances the pager; touching the pager or onDestroy cancels it. If native ads
 * fail, only the banner is added. Rate, share and more-apps clicks open Play Store intents with
 * fallbacks, and a consent change relaunches StartActivity.
 */
package com.app.ringtonesnew;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ringtonesnew.adapters.NativeAdsAdapter;
import com.app.ringtonesnew.alarm.AlarmService;
import com.app.ringtonesnew.dialogs.ExitDialog;
import com.app.ringtonesnew.helpers.UIApplication;
import com.app.ringtonesnew.start.AdHelper;
import com.app.ringtonesnew.start.ConsentAds;
import com.app.ringtonesnew.start.StartActivity;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;

import java.util.HashSet;

public class MainActivity extends Activity  implements AdHelper.AdsListener, View.OnClickListener, ConsentAds.ConsentListener{
    TextView title, rateText, shareText, moreText, privacyPolicyTextView;
    RelativeLayout shareLayout;
    LoopRecyclerViewPager mRecyclerView;
    /**
     * animateLoopHandler is non-null only while an auto-scroll loop is armed; animateNative treats
     * null as the signal to start a new loop, and the touch listener resets it so a later
     * nativeAdsSetup call can restart scrolling.
     */
    Handler animateLoopHandler;
    Runnable animateCallback;
    SharedPreferences prefs;
    /**
     * Shared by onCreate and the rate handler, so writes from both go through the same editor.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The pager stays invisible until nativeAdsSetup's fade-in ends and sets it VISIBLE.
        findViewById(R.id.native_view).setVisibility(View.INVISIBLE);
        mRecyclerView = ((LoopRecyclerViewPager) findViewById(R.id.native_view));

        // The ad count comes from the nativeMainNo integer resource; the outcome is reported back
        // through nativeLoaded or nativeFailed.
        AdHelper.getInstance(this).initializeAdMobNative(this,getResources().getInteger(R.integer.nativeMainNo));

        prefs = getSharedPreferences("shared_prefs", MODE_PRIVATE);
        editor = prefs.edit();

        // When "Unlocked" was never stored, the default is the total minus the notification count,
        // e.g. 20 total and 5 notifications gives 15.
        int NUM_OF_UNLOCKED = prefs.getInt("Unlocked", UIApplication.TOTAL_NUM_OF_RINGTONES-UIApplication.NUM_OF_NOTIFICATIONS);
        boolean firstPut = prefs.getBoolean("PrviPut", true);
        // Runs on the first launch, or after an upgrade (stored versionCode, default 1, below
        // VERSION_CODE) while at least one ringtone is still locked; e.g. stored 2, current 3 and
        // 15 of 20 unlocked enters the block, but 20 of 20 does not.
        if (firstPut || (prefs.getInt("versionCode", 1) < BuildConfig.VERSION_CODE && NUM_OF_UNLOCKED <= UIApplication.TOTAL_NUM_OF_RINGTONES-1)) {
            new AlarmService(this).startAlarm();
            // Only the first launch resets "Unlocked"; an upgrade keeps the count the user already
            // has.
            if(firstPut)
                editor.putInt("Unlocked", UIApplication.TOTAL_NUM_OF_RINGTONES-UIApplication.NUM_OF_NOTIFICATIONS);
            editor.putInt("RngNumber", UIApplication.TOTAL_NUM_OF_RINGTONES);
            editor.putInt("versionCode", BuildConfig.VERSION_CODE);
            firstPut=false;
            editor.putBoolean("PrviPut", firstPut);
            editor.apply();

        }

        // NUM_OF_UNLOCKED was read before the block above, but on a first launch it already equals
        // the default that the block writes, so the static value matches the stored one.
        UIApplication.NUM_OF_UNLOCKED_RNGS = NUM_OF_UNLOCKED;
        // A missing key yields an empty set.
        UIApplication.UNLOCKED_RNGS = prefs.getStringSet("UnlockedRngs", new HashSet<String>());

        Typeface titleTypeface = UIApplication.getTypeface(this, 1);
        Typeface textTypeface = UIApplication.getTypeface(this, 2);

        title = (TextView)findViewById(R.id.appTitle);
        rateText = (TextView)findViewById(R.id.rateText);
        shareText = (TextView)findViewById(R.id.shareText);
        moreText = (TextView)findViewById(R.id.moreAppsText);
        shareLayout = (RelativeLayout)findViewById(R.id.shareLayout);

        findViewById(R.id.rateLayout).setOnClickListener(this);
        findViewById(R.id.shareLayout).setOnClickListener(this);
        findViewById(R.id.moreAppsLayout).setOnClickListener(this);

        title.setTypeface(titleTypeface);
        rateText.setTypeface(textTypeface);
        shareText.setTypeface(textTypeface);
        moreText.setTypeface(textTypeface);

        // The comparison is exact and case-sensitive, so only the string resource value "YES"
        // switches to the pattern background.
        if (getString(R.string.bg_pattern).equals("YES"))
            findViewById(R.id.activity_main).setBackgroundResource(R.drawable.pattern_bg);

        adjustPrivacyPolicyText();
    }

    /**
     * Its single View parameter gives it the shape of a click handler; it opens RingtonesActivity.
     */
    public void startRingtoneActivity(View view) {
        startActivity(new Intent(this, RingtonesActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; it shows ExitDialog with a transparent
        // window background so only the dialog's own layout is drawn, and the dismiss listener
        // does nothing.
        final ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        exitDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.note).startAnimation(AnimationUtils.loadAnimation(this, R.anim.icon_animate));
        // Each resume restarts the note icon animation and asks AdHelper to reload only the exit
        // ad.
        AdHelper.getInstance(this).onReload(AdHelper.EXIT_AD_ONLY);
    }

    private void nativeAdsSetup(){
        // The first call configures the pager, touch handling and fade-in; later calls only
        // replace the adapter with the current ad list.
        if (mRecyclerView != null && mRecyclerView.getAdapter() == null) {
            LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setTriggerOffset(0.1f);
            mRecyclerView.setFlingFactor(0.1f);
            mRecyclerView.setLayoutManager(layout);
            mRecyclerView.setAdapter(new NativeAdsAdapter(this, AdHelper.getInstance(this).getAdMobNativeAds()));
            mRecyclerView.setSinglePageFling(false);
            // Touching the pager stops the automatic scrolling
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (animateLoopHandler != null) {
                        animateLoopHandler.removeCallbacks(animateCallback);
                    }
                    animateLoopHandler = null;
                    return false;
                }
            });
            // The progress view is hidden and the pager fades to full alpha over 1000 ms, becoming
            // VISIBLE when the animation ends.
            findViewById(R.id.nativeProgress).setVisibility(View.INVISIBLE);
            findViewById(R.id.native_view).animate().alpha(1F).setDuration(1000).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    findViewById(R.id.nativeProgress).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    findViewById(R.id.native_view).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }else{
            mRecyclerView.setAdapter(new NativeAdsAdapter(this, AdHelper.getInstance(this).getAdMobNativeAds()));
        }
        // Called in both branches; animateNative does nothing if a loop is already running, so
        // repeated loads do not stack scroll callbacks.
        animateNative(getResources().getInteger(R.integer.nativeScrollTime));
    }
    public void animateNative(final long scrollItemTimeInMillisec) {
        // The null check keeps at most one scroll loop armed.
        if (animateLoopHandler == null) {
            animateCallback = new Runnable() {
                @Override
                public void run() {
                    // The next position wraps around the item count, e.g. with 4 items at position
                    // 3, (3 + 1) % 4 = 0 returns to the first item.
                    mRecyclerView.smoothScrollToPosition((mRecyclerView.getCurrentPosition() + 1) % mRecyclerView.getAdapter().getItemCount());
                    // The callback reposts itself, so scrolling repeats every
                    // scrollItemTimeInMillisec until the touch listener or onDestroy removes it.
                    animateLoopHandler.postDelayed(this, scrollItemTimeInMillisec);
                }
            };
            // new Handler() binds to the calling thread's Looper, so the scroll callbacks run on
            // that thread; the first scroll happens one interval after arming.
            animateLoopHandler = new Handler();
            animateLoopHandler.postDelayed(animateCallback, scrollItemTimeInMillisec);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending scroll callbacks are removed so none runs against the pager after the activity
        // is destroyed.
        if (animateLoopHandler != null) {
            animateLoopHandler.removeCallbacks(animateCallback);
        }
        super.onDestroy();
    }

    @Override
    public void nativeLoaded() {
        nativeAdsSetup();
        // The banner is added only after the native pager is set up.
        AdHelper.getInstance(this).addAdMobBanner((RelativeLayout) findViewById(R.id.rlAdViewHolder));
    }

    @Override
    public void nativeFailed() {
        // runOnUiThread moves the view changes to the main thread whichever thread reports the
        // failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.nativeProgress).setVisibility(View.INVISIBLE);
                AdHelper.getInstance(MainActivity.this).addAdMobBanner((RelativeLayout) findViewById(R.id.rlAdViewHolder));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.rateLayout:
            {
                findViewById(R.id.rate).startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_effect));
                try
                {
                    // The market: URI is tried first; ActivityNotFoundException falls back to the
                    // web URL. "rateCounter" is set to 100 when either opens and to 1 when both
                    // fail.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
                    startActivity(rateIntent);
                    editor.putInt("rateCounter", 100);
                    editor.commit();
                }
                catch (ActivityNotFoundException e)
                {
                    try {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
                        startActivity(rateIntent);
                        editor.putInt("rateCounter", 100);
                        editor.commit();
                    }catch (Exception e1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.rating_error), Toast.LENGTH_SHORT).show();
                        editor.putInt("rateCounter", 1);
                        editor.commit();
                    }
                }
                break;
            }
            case R.id.shareLayout:
            {
                findViewById(R.id.share).startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_effect));
                // The share row is disabled for 1000 ms so rapid repeated taps open only one
                // chooser.
                shareLayout.setEnabled(false);
                shareLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareLayout.setEnabled(true);
                    }
                }, 1000);
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setType("text/plain");
                // The shared text is this package's Play Store web link.
                String shareBody="https://play.google.com/store/apps/details?id="+getPackageName();
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                }catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.share_error), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.moreAppsLayout:
            {
                findViewById(R.id.moreApps).startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_effect));
                Intent moreApps = new Intent(Intent.ACTION_VIEW);
                moreApps.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Searches the store by the publisher name in the moreAppsChannel resource; if the
                // market: URI fails, the same intent is retried with the http URL, and a toast is
                // shown if that also fails.
                moreApps.setData(Uri.parse("market://search?q=pub:" + getString(R.string.moreAppsChannel)));
                try {
                    startActivity(moreApps);
                } catch (Exception e) {
                    try {
                        moreApps.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getString(R.string.moreAppsChannel)));
                        startActivity(moreApps);
                    } catch (Exception e1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    private void adjustPrivacyPolicyText() {
        privacyPolicyTextView = (TextView) findViewById(R.id.privacyPolicyTextView);
        // The underline flag is OR-ed into the existing paint flags so the other flags are kept.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsentAds consentAds = new ConsentAds(MainActivity.this);
                // The consent dialog is opened with true; a resulting change comes back through
                // consentUpdated.
                consentAds.showMyConsentDialog(true);
            }
        });
    }

    @Override
    public void consentUpdated() {
        // Finishes this screen and launches StartActivity with a cross-fade, so the app passes
        // through its start screen again after consent changes.
        finish();
        Intent startActivity = new Intent(this, StartActivity.class);
        startActivity(startActivity);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
