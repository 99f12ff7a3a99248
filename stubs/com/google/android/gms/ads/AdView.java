// Stand-in for AdMob's banner AdView: a plain bar with the word "Ad" that always loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setBackgroundColor(0xFFEEEEEE);
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        addView(label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Posts onAdLoaded to the listener. */
    public void loadAd(AdRequest request) {
        // Unlike AdMob's AdView, which throws unless ad unit ID and size are set and can fail,
        // this ignores both and always reports onAdLoaded.
        final AdListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                l.onAdLoaded();
            }
        });
    }
}
