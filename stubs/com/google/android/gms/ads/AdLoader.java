// Stand-in for AdMob's AdLoader: delivers plain made-up native ads, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener) {
        this.nativeListener = nativeListener;
    }

    /** Posts n ads ("Ad 1" .. "Ad n"), one post each, to the native ad listener. */
    public void loadAds(AdRequest request, int n) {
        Handler handler = new Handler(Looper.getMainLooper());
        // There is no cap on n here, unlike AdMob's loadAds, which loads at most five ads.
        for (int i = 1; i <= n; i++) {
            final UnifiedNativeAd ad = new UnifiedNativeAd(i);
            handler.post(() -> {
                if (nativeListener != null) {
                    nativeListener.onUnifiedNativeAdLoaded(ad);
                }
            });
        }
    }

    public static class Builder {

        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        /** Kept for the call chain only: loads here never fail. */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeListener);
        }
    }
}
