package com.app.ringtonesnew.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.app.ringtonesnew.MainActivity;
import com.app.ringtonesnew.R;

/**
 * Launcher: shows the splash while the start interstitial loads, then that interstitial if it is
 * ready, and the main screen.
 */
public class StartActivity extends Activity {

    /**
     * Milliseconds.
     */
    static final int SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Loading starts before the delay so the interstitial has the whole splash time to arrive.
        AdHelper.getInstance(this).loadStartInterstitial();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdHelper.getInstance(StartActivity.this).showStartInterstitial();
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                // Finishing keeps back on the main screen from returning to the splash.
                finish();
            }
        }, SPLASH_TIME);
    }
}
