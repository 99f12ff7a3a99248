/*
 * Gives tests in another package access to AdHelper's actionsAd list: find picks the entry with
 * the given name, count reads its currentActionFire, and ready sets its actionFire and puts in an
 * InterstitialAd whose isLoaded always answers true.
 */
package com.app.ringtonesnew.start;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

/** Package access to AdHelper's action interstitials for RingtonesActivityTest. */
public final class ActionAds {

    private ActionAds() {
    }

    private static AdHelper.MyInterstitial find(Activity a, String name) {
        for (AdHelper.MyInterstitial m : AdHelper.getInstance(a).actionsAd) {
            if (m.name.equals(name)) {
                return m;
            }
        }
        // An unknown name fails the test with the name as its message.
        throw new AssertionError(name);
    }

    public static int count(Activity a, String name) {
        return find(a, name).currentActionFire;
    }

    /** Gives the action a loaded interstitial and the given actionFire. */
    public static void ready(Activity a, String name, int fire) {
        AdHelper.MyInterstitial m = find(a, name);
        m.actionFire = fire;
        m.adMobAd = new InterstitialAd(a) {
            @Override
            public boolean isLoaded() {
                return true;
            }
        };
    }
}
