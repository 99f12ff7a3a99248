/*
 * Coordinates every ad network the app uses through one shared instance bound to the most recent
 * Activity: AdMob start, action and banner interstitials, AdMob native and rewarded ads, and Unity
 * Ads exit and rewarded videos. Callers get it from getInstance, prepare ads with onReload,
 * loadStartInterstitial, initializeAdMobNative or initAdMobRewardedVideo, and later call the show
 * methods. The static flags isInterstitialFired and isInterstitialDisplayed are shared by all of
 * these; they are set when an ad fires or opens and cleared by the close or finish callbacks. The
 * activity's finishing is handled by this class when an exit ad ends, and reward results reach the
 * activity through RewardListener.
 */
package com.app.ringtonesnew.start;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.UIApplication;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.misc.Utilities;

import java.util.ArrayList;

public class AdHelper {

    /**
     * Set when an action interstitial is shown and cleared when any interstitial closes or a Unity
     * ad finishes; while set, no further action ad is shown.
     */
    public static boolean isInterstitialFired;
    /**
     * True while an AdMob interstitial or Unity ad is on screen; it blocks the exit ad and action
     * ads from stacking.
     */
    public static boolean isInterstitialDisplayed;
    private static AdHelper mInstance;
    Activity mContext;
    AdMobRewardedListener adMobRewardedListener;
    UnityAdsListener unityAdsListener;
    ArrayList<UnifiedNativeAd> unifiedNativeAds;
    ArrayList<MyInterstitial> actionsAd;
    MyInterstitial startAd;
    RewardedVideoAd mRewardedVideoAd;
    boolean debug = false;
     /**
      * Passed to ad requests as a test device only when debug is true; otherwise an empty id is
      * added.
      */
     String testRequestId = "7E3E957E7EA3C47C62238B796F4A6B3E";

    /**
     * Network extras sent with every AdMob request; its "npa" value is refreshed from shared
     * preferences on each getInstance call, defaulting to "1".
     */
    Bundle consent;
    SharedPreferences prefs;
    /**
     * Modes for onReload, compared by equality only.
     */
    public static int LOAD_ALL = 3;
    public static int EXIT_AD_ONLY = 1;
    public static int ACTION_AD_ONLY = 2;

    public AdHelper(Activity activity) {
        actionsAd = new ArrayList<>();
        mContext = activity;
        consent = new Bundle();
        prefs = mContext.getSharedPreferences(UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance once but rebinds it to the calling activity on every call, so dialogs,
     * toasts and finish() act on the latest screen.
     */
    public static synchronized AdHelper getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new AdHelper(activity);
        }
        mInstance.mContext = activity;
        mInstance.consent.putString("npa", mInstance.prefs.getString("npa","1"));
        return mInstance;
    }

    /**
     * Clears the on-screen flag only when the activity is leaving, so a stale true does not block
     * ads on the next screen.
     */
    public void onStop() {
        if (mContext.isFinishing())
            isInterstitialDisplayed = false ;
    }

    public void onDestroy() {
        // Only while its current activity is finishing is the shared instance cleared, so a newer
        // activity that took it over keeps it. Clearing the singleton means the next getInstance
        // builds fresh state. Calling any method on this instance afterwards throws, because
        // mContext is null.
        if (!mContext.isFinishing())
            return;
        mInstance = null;
        mContext = null ;
        actionsAd.clear();
    }

    /**
     * Loading starts at once inside MyInterstitial; with a fire value of 1, the first
     * showInterstitial call would show it.
     */
    public void loadStartInterstitial() {
        if (mContext.getString(R.string.showAppStart).equalsIgnoreCase("YES")) {
            startAd = new MyInterstitial("start", mContext.getString(R.string.appStart_adMob),1);
        }
    }

    /**
     * Shows only if the ad has already finished loading; false tells the caller to continue
     * without waiting.
     */
    public boolean showStartInterstitial() {
        if (startAd != null && startAd.adMobAd != null && startAd.adMobAd.isLoaded()) {
            startAd.adMobAd.show();
            return true ;
        }
        return false ;
    }

    /**
     * EXIT_AD_ONLY initialises Unity Ads only, ACTION_AD_ONLY builds the action interstitials only,
     * and LOAD_ALL does both. The action list is built once; later calls keep it.
     */
    public void onReload(int state) {
        if (state == EXIT_AD_ONLY || state == LOAD_ALL) {
            if (!UnityAds.isInitialized()) {
                unityAdsListener = new UnityAdsListener();
                UnityAds.initialize(mContext, mContext.getString(R.string.unityAd), unityAdsListener, debug);
                UnityAds.setListener(unityAdsListener);
                UnityAds.setDebugMode(debug);
            }
        }
        if (state == ACTION_AD_ONLY || state == LOAD_ALL) {
            if (actionsAd.size() == 0) {
                String[] actionNames = mContext.getResources().getStringArray(R.array.actionNames);
                String[] actionAdMob = mContext.getResources().getStringArray(R.array.actionAdMob);
                String[] actionFire = mContext.getResources().getStringArray(R.array.actionFire);
                // If the three resource arrays differ in length, nothing is built and the list
                // stays empty, so a later call tries again.
                if (actionNames.length == actionAdMob.length && actionNames.length == actionFire.length) {
                    for (int i = 0; i < actionNames.length; i++) {
                        // Each actionFire entry must be numeric; Integer.valueOf throws otherwise.
                        actionsAd.add(new MyInterstitial(actionNames[i], actionAdMob[i], Integer.valueOf(actionFire[i])));
                    }
                }
            }
        }

    }

    /**
     * When a Unity ad is shown, the activity is not finished here; onUnityAdsFinish finishes it
     * for any placement other than "rewardedVideo". In every other case the activity is finished
     * at once.
     */
    public void showAppExitInterstitial() {
            if (mContext.getString(R.string.showAppExit).equalsIgnoreCase("YES") && !isInterstitialDisplayed) {
                if (UnityAds.isReady()) {
                    UnityAds.show(mContext);
                } else {
                    if (mContext != null && !mContext.isFinishing()) {
                        mContext.finish();
                    }
                }
            } else {
                if (mContext != null && !mContext.isFinishing()) {
                    mContext.finish();
                }
            }
    }

    /**
     * Uses the first ad whose name matches, ignoring case. If an action ad has already fired and
     * not yet closed, nothing matches and false is returned; otherwise the flag records whether
     * this call actually showed an ad.
     */
    public boolean showInterstitalForActionName(String name) {
        boolean res = false ;
        for (int i = 0; i < actionsAd.size(); i++) {
            if (actionsAd.get(i).name.equalsIgnoreCase(name) && !isInterstitialFired) {
                res = actionsAd.get(i).showInterstitial();
                isInterstitialFired = res;
                break;
            }
        }
        return res ;
    }

    /**
     * The old container contents are cleared right away, but the banner is added only after it
     * loads, so a failed load leaves the container empty.
     */
    public void addAdMobBanner(final ViewGroup viewGroup) {
        if (viewGroup != null && mContext.getString(R.string.showBanner).equalsIgnoreCase("YES")) {
            //Ensure that all operations on the View run on the main thread UI.
            Utilities.runOnUiThread(new Runnable() {
                public void run() {
                   viewGroup.removeAllViews();
                }
            });
            final AdView adViewAdMob = new AdView(mContext);
            adViewAdMob.setAdUnitId(mContext.getString(R.string.banner_adMob));
            adViewAdMob.setAdSize(AdSize.SMART_BANNER);
            adViewAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    viewGroup.removeAllViews();
                    viewGroup.addView(adViewAdMob);
                    if (debug)
                        Log.e("TEST", "AdMob Banner Loaded");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (debug)
                        Log.e("TEST", "AdMob Interstitial Failed");
                }
            });
             AdRequest adRequest = new AdRequest.Builder().addTestDevice(debug?testRequestId:"")
                     .addNetworkExtrasBundle(AdMobAdapter.class, consent)
                     .build();
            adViewAdMob.loadAd(adRequest);
        }

    }

    /**
     * Replaces the list on each call. The listener's nativeLoaded fires once the count reaches
     * nativeNo exactly, e.g. with nativeNo 3 it fires on the third loaded ad; each failure calls
     * nativeFailed.
     */
    public void initializeAdMobNative(final AdsListener listener, final int nativeNo) {
        unifiedNativeAds = new ArrayList<>();
        AdLoader adLoader = new AdLoader.Builder(mContext, mContext.getResources().getString(R.string.nativeAds_adMob))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        unifiedNativeAds.add(unifiedNativeAd);
                        if (unifiedNativeAds.size() == nativeNo)
                            listener.nativeLoaded();
                        if (debug)
                            Log.e("TEST", "AdMob Native Loaded");
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        listener.nativeFailed();
                        if (debug)
                            Log.e("TEST", "AdMob Native Failed: "+String.valueOf(i));
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(debug?testRequestId:"")
                .addNetworkExtrasBundle(AdMobAdapter.class, consent)
                .build();
        adLoader.loadAds(adRequest, nativeNo);
    }

    /**
     * Returns the live list, which is null before initializeAdMobNative and may still be filling.
     */
    public ArrayList<UnifiedNativeAd> getAdMobNativeAds() {
        return unifiedNativeAds;
    }

    /**
     * Called again from the closed callback so that a fresh video is always loading after one is
     * watched.
     */
    public void initAdMobRewardedVideo() {
        adMobRewardedListener = new AdMobRewardedListener();
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        mRewardedVideoAd.setRewardedVideoAdListener(adMobRewardedListener);
        mRewardedVideoAd.loadAd(mContext.getString(R.string.rewarded_adMob), new AdRequest.Builder()
                .addTestDevice(debug?testRequestId:"")
                .addNetworkExtrasBundle(AdMobAdapter.class, consent)
                .build());
    }

    /**
     * Returns false while the AdMob rewarded ad is uninitialised, even if a Unity video is ready.
     */
    public boolean isVideoReady() {
        return mRewardedVideoAd != null && (mRewardedVideoAd.isLoaded() || UnityAds.isReady("rewardedVideo"));
    }

    /**
     * A priority of "0" tries Unity first, then AdMob, and shows no message when neither is ready.
     * Any other value tries AdMob first, then Unity, then a toast. initAdMobRewardedVideo must
     * have run first, since mRewardedVideoAd is read on both branches.
     */
    public void showRewardedVideo() {
        if (mContext.getString(R.string.reward_video_priority).equals("0")) {
            if (UnityAds.isReady("rewardedVideo"))
                UnityAds.show(mContext, "rewardedVideo");
            else if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        } else {
            if (mRewardedVideoAd.isLoaded())
                mRewardedVideoAd.show();
            else if (UnityAds.isReady("rewardedVideo"))
                UnityAds.show(mContext, "rewardedVideo");
            else
                Toast.makeText(mContext, mContext.getString(R.string.video_unavailable), Toast.LENGTH_SHORT).show();
        }

    }

    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            if (debug)
                Log.e("TEST", "UnityAds Video Ready");
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            isInterstitialDisplayed = true ;
            if (debug)
                Log.e("TEST", "UnityAds Video Start");
        }

        /**
         * Both shared flags are reset for every placement, so action and exit ads are allowed
         * again once a Unity ad ends.
         */
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            isInterstitialDisplayed = false ;
            isInterstitialFired = false ;
            // For the rewarded placement, only a COMPLETED finish grants the reward. The current
            // activity must implement RewardListener or the cast fails; any other finish state
            // shows an error toast.
            if (placementId.equals("rewardedVideo")) {
                if (finishState == UnityAds.FinishState.COMPLETED)
                    ((RewardListener) mContext).onRewardCompleted();
                else
                    Toast.makeText(mContext, mContext.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
            } else {
                // Any non-rewarded placement is the exit ad from showAppExitInterstitial, so the
                // activity finishes once it ends.
                if (mContext != null && !mContext.isFinishing()) {
                    if (debug)
                        Log.e("TEST", "UnityAds Video App Finish");
                    mContext.finish();
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            if (debug)
                Log.e("TEST", "UnityAds Video Error");
        }
    }

    private class AdMobRewardedListener implements RewardedVideoAdListener {

        /**
         * Same RewardListener requirement on the current activity as the Unity reward path.
         */
        @Override
        public void onRewarded(RewardItem rewardItem) {
            ((RewardListener) mContext).onRewardCompleted();
            if (debug)
                Log.e("TEST", "AdMob Reward Video Rewarded");
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (debug)
                Log.e("TEST", "AdMob Reward Video Left Application");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (debug)
                Log.e("TEST", "AdMob Reward Video Closed");
            initAdMobRewardedVideo();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            if (debug)
                Log.e("TEST", "AdMob Reward Video Failed");
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (debug)
                Log.e("TEST", "AdMob Reward Video Completed");
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (debug)
                Log.e("TEST", "AdMob Reward Video Loaded");
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (debug)
                Log.e("TEST", "AdMob Reward Video Opened");
        }

        @Override
        public void onRewardedVideoStarted() {
            if (debug)
                Log.e("TEST", "AdMob Reward Video Started");
        }
    }

    /**
     * One AdMob interstitial tied to an action name. It begins loading in its constructor, reloads
     * itself after each close, and is shown only on every actionFire-th request.
     */
    public class MyInterstitial {

        int currentActionFire = 0 ;  //counts show requests, shown on every actionFire-th one
        InterstitialAd adMobAd;
        /**
         * Consecutive load failures. Example: failures 1, 2 and 3 each trigger a reload, and the
         * fourth stops retrying until the counter is reset by a close.
         */
        int adMobAdTryCounter = 0;
        int actionFire ;
        String name ;

        private MyInterstitial(final String name,String id,int fire)
        {
            this.name = name ;
            actionFire = fire;
            adMobAd = new InterstitialAd(mContext);
            adMobAd.setAdUnitId(id);
            adMobAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Preloads the next ad right after closing and releases both shared flags so
                    // the next action can show.
                    adMobAdTryCounter = 0;
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(debug?testRequestId:"")
                            .addNetworkExtrasBundle(AdMobAdapter.class, consent)
                            .build();
                    if (adMobAd != null)
                        adMobAd.loadAd(adRequest);
                    isInterstitialDisplayed = false;
                    isInterstitialFired = false;
                    if (debug)
                        Log.e("TEST", "AdMob Interstitial Closed");
                }


                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adMobAdTryCounter++;
                    if (adMobAdTryCounter < 4 && adMobAd != null) {
                        AdRequest adRequest = new AdRequest.Builder().addTestDevice(debug?testRequestId:"")
                                .addNetworkExtrasBundle(AdMobAdapter.class, consent)
                                .build();
                        adMobAd.loadAd(adRequest);
                    }
                    if (debug)
                        Log.e("TEST", "AdMob Interstitial Failed to Load");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (debug)
                        Log.e("TEST", "AdMob Interstitial Left Application");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (debug)
                        Log.e("TEST", "AdMob Interstitial Loaded");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Marks the ad as on screen so exit and other action ads are held back until
                    // it closes.
                    isInterstitialDisplayed = true;
                    if (debug)
                        Log.e("TEST", "AdMob Interstitial Opened");
                }
            });
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(debug?testRequestId:"")
                    .addNetworkExtrasBundle(AdMobAdapter.class, consent)
                    .build();
            adMobAd.loadAd(adRequest);
        }

        /**
         * A fire value of 0 disables the ad entirely. The counter rises even when the ad is not
         * loaded, so a missed turn waits a full cycle.
         */
        private boolean showInterstitial() {
            if (actionFire != 0) {
                currentActionFire++;
                // Example with actionFire 3: requests 1 and 2 skip, request 3 shows if the ad is
                // loaded; if it is not, the next try is request 6.
                if (currentActionFire % actionFire == 0) {
                    if (!isInterstitialDisplayed && adMobAd != null && adMobAd.isLoaded()) {
                        adMobAd.show();
                        return true;
                    }
                }
            }
            return false ;
        }
    }

    /**
     * Implemented by callers of initializeAdMobNative to learn when the requested number of native
     * ads has arrived or a load failed.
     */
    public interface AdsListener {
        void nativeLoaded();
        void nativeFailed();
    }

    /**
     * Must be implemented by any activity that shows rewarded videos, because both reward paths
     * cast the current activity to it.
     */
    public interface RewardListener {
        void onRewardCompleted();
    }
}
