// Stand-in for AdMob's UnifiedNativeAd: a made-up ad numbered by its loader ("Ad 1", "Ad 2", ...).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class UnifiedNativeAd {

    private static final int[] COLOURS = {0xFF4CAF50, 0xFF2196F3, 0xFFFF9800, 0xFF9C27B0, 0xFFF44336};

    private final int number;
    private final Image icon;

    /** Made by AdLoader; number starts at 1. */
    public UnifiedNativeAd(int number) {
        this.number = number;
        this.icon = new Image(new ColorDrawable(COLOURS[(number - 1 + COLOURS.length) % COLOURS.length]));
    }

    public String getHeadline() {
        return "Ad " + number;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getBody() {
        return "A sample ad.";
    }

    /**
     * These are always set here, while AdMob's getPrice and getIcon can return null when the ad
     * has none.
     */
    public String getPrice() {
        return "Free";
    }

    public Image getIcon() {
        return icon;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /** The ad's icon: a solid colour, a different one per ad. */
    public static class Image {

        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
