// Stand-in for AdMob's RewardedVideoAd: never ready in the app; only a test can make it ready.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Made by MobileAds.getRewardedVideoAdInstance, which shares one instance. */
    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Posts onRewardedVideoAdLoaded when ready (set by a test), else onRewardedVideoAdFailedToLoad(3). */
    public void loadAd(String adUnitId, AdRequest request) {
        final boolean ready = loaded;
        post(l -> {
            if (ready) {
                l.onRewardedVideoAdLoaded();
            } else {
                l.onRewardedVideoAdFailedToLoad(3);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * only tests call this. true makes the video ready, so loadAd reports it loaded and show()
     * plays it once; false makes it not ready again.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** On a loaded ad: marks it not loaded and plays it through the listener. Otherwise does nothing. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(RewardedVideoAdListener::onRewardedVideoAdOpened);
        post(RewardedVideoAdListener::onRewardedVideoStarted);
        post(l -> l.onRewarded(new RewardItem()));
        post(RewardedVideoAdListener::onRewardedVideoCompleted);
        post(RewardedVideoAdListener::onRewardedVideoAdClosed);
    }

    private interface Call {
        void on(RewardedVideoAdListener l);
    }

    /** Posts a call to the listener set now, if any. */
    private void post(final Call call) {
        final RewardedVideoAdListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                call.on(l);
            }
        });
    }
}
