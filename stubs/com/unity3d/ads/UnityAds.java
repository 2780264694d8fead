// Stand-in for Unity Ads' entry point. Initializing with a non-empty game id makes every placement
// ready at once; showing a ready placement starts and completes it at once.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
    private static final String TAG = "unityads";

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    private static IUnityAdsListener listener;
    private static boolean ready;

    /**
     * Fixed value here; the real Unity Ads returns its SDK version.
     */
    public static String getVersion() {
        return "stand-in 1.0";
    }

    public static boolean isSupported() {
        return true;
    }

    /** Each call replaces the last: placements are ready only if this game id is not empty. */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        UnityAds.listener = listener;
        ready = gameId != null && !gameId.isEmpty();
        Log.i(TAG, "initialize " + gameId + (testMode ? " (test mode)" : "") + (ready ? "" : ": no game id, no ads"));
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static boolean isReady(String placementId) {
        return ready && placementId != null;
    }

    public static void show(Activity activity, String placementId) {
        if (listener == null) {
            Log.i(TAG, "show " + placementId + " without a listener");
            return;
        }
        if (!isReady(placementId)) {
            listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, placementId + " is not ready");
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
