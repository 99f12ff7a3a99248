// Stand-in for Unity Ads' UnityAds: initialises, but no video is ever ready here.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    private static boolean initialized;
    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    /**
     * This marks the SDK initialised at once and ignores the game ID and test mode; Unity Ads
     * initialises in the background.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener l, boolean testMode) {
        initialized = true;
        listener = l;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setListener(IUnityAdsListener l) {
        listener = l;
    }

    public static void setDebugMode(boolean debugMode) {
    }

    /**
     * This is always false, unlike Unity Ads.
     */
    public static boolean isReady() {
        return false;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    /** Nothing is ready: posts onUnityAdsError(SHOW_ERROR, "not ready"). */
    public static void show(Activity activity) {
        postNotReady();
    }

    /** Nothing is ready: posts onUnityAdsError(SHOW_ERROR, "not ready"). */
    public static void show(Activity activity, String placementId) {
        postNotReady();
    }

    private static void postNotReady() {
        final IUnityAdsListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "not ready");
            }
        });
    }
}
