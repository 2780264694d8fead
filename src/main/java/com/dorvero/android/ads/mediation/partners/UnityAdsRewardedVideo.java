/*
 * Adapts the Unity Ads rewarded-video SDK to the mediation layer's custom-ad contract. loadAd
 * reads the game id, placement and options from the two extras maps and initializes the SDK with
 * this object as its listener. It then waits for the placement to become ready, either through the
 * SDK's ready callback or a once-per-second poll. showAd plays the placement and the SDK callbacks
 * turn into listener events: loaded, shown, reward and dismissal, or a numbered failure code. Each
 * listener call is posted to the UI thread of the Activity passed to loadAd, so nothing is
 * reported when that context is not an Activity.
 */
package com.dorvero.android.ads.mediation.partners;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;
import com.dorvero.android.ads.api.VmaxAdPartner;
import com.dorvero.android.ads.api.VmaxAdView;

import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UnityAdsRewardedVideo extends VmaxCustomAd implements IUnityAdsListener {
    private final String TAG = "vmax";
    private final boolean LOGS_ENABLED = true;
    /**
     * Set once the readiness poll has been scheduled, so further calls do not schedule it again;
     * only onInvalidate clears it.
     */
    private boolean mIsLoading;
    /**
     * True once this load has an outcome (ready or timed out); shared between the SDK callback
     * thread and the handler that posts the timeout.
     */
    private boolean isCallBackGiven;
    private Map<String, Object> serverExtras;
    private Context context;
    private VmaxCustomAdListener customListener;
    private Map<String, Object> localExtras;
    private static final String GAME_ID_KEY = "gameid";
    private static final String PLACEMENT_ID = "placementid";
    private String gameId;
    private String placementid;
    /**
     * Amount credited to the ad view when a video completes; stays 0 unless localExtras supplies
     * "rewardAmount".
     */
    private long reward = 0;
    private VmaxAdPartner vmaxAdPartner;
    private VmaxAdView vmaxAdView;

    /**
     * Kept in a field because the failure mapping runs later, inside a runnable on the UI thread.
     */
    private UnityAds.UnityAdsError unityAdsRewardedError;
    /**
     * Counts not-ready polls; compared against timeout, so each poll stands for about one second.
     */
    private int attempt = 0;
    /**
     * Number of one-second polls before the load fails; localExtras "timeOut" can override it.
     */
    private int timeout = 20;
    private boolean testMode = false;
    private String defaultPlacementId = "rewardedVideo";

    @Override
    public void loadAd(Context context, final VmaxCustomAdListener customListener, Map<String, Object> localExtras,
                       Map<String, Object> serverExtras) {
        try {
            Log.i(TAG, "loadAd Unity Ads verion: " + UnityAds.getVersion());

            // This check runs before any state is stored, so an unsupported device reports "1002"
            // and leaves the fields from any earlier load untouched.
            if (!(UnityAds.isSupported())) {
                if (context != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (customListener != null) {
                                Log.i(TAG, "Unity Ads not supported onAdFailed");
                                customListener.onAdFailed("1002", "UnityAdsRewardedVideo Unity Ads not supported");
                            }
                        }
                    });
                }
                return;
            }

            // Cleared for each load so the first ready event of this load can reach the listener.
            isCallBackGiven = false;
            this.context = context;
            this.customListener = customListener;
            this.localExtras = localExtras;
            this.serverExtras = serverExtras;

            // Only presence of the game id key is checked; a null value makes toString throw, and
            // a null map throws inside extrasAreValid, both ending in the "1012" catch below.
            if (extrasAreValid(serverExtras)) {
                gameId = serverExtras.get(GAME_ID_KEY).toString();
                if (serverExtras.containsKey(PLACEMENT_ID) && serverExtras.get(PLACEMENT_ID) != null) {
                    placementid = serverExtras.get(PLACEMENT_ID).toString();
                } else {
                    // Used when the server gives no placement or gives a null one.
                    placementid = defaultPlacementId;
                }
                if (localExtras != null) {
                    if (localExtras.containsKey("vmaxAdPartner")) {
                        // The partner object is told which network and SDK version served the
                        // request.
                        vmaxAdPartner = (VmaxAdPartner) localExtras.get("vmaxAdPartner");
                        if (LOGS_ENABLED) Log.d(TAG, "VmaxAdPartnerName " + "UnityAds");
                        vmaxAdPartner.setPartnerName("UnityAds");
                        if (LOGS_ENABLED) Log.d(TAG, "VmaxAdPartnerSDKVersion " + UnityAds.getVersion());
                        vmaxAdPartner.setPartnerSDKVersion(UnityAds.getVersion());
                    }
                    //Timeout
                    if (localExtras.containsKey("timeOut")) {
                        // The value must be an Integer; any other type throws ClassCastException
                        // and the load fails with "1012".
                        timeout = (int) localExtras.get("timeOut");
                        Log.i(TAG, "UnityAds timeOut::  " + timeout);
                    }
                    if (localExtras.containsKey("adview")) {
                        // Needed by showAd and by onUnityAdsFinish; without it showAd throws and
                        // reports "1010".
                        vmaxAdView = (VmaxAdView)localExtras.get("adview");
                    }

                    if (localExtras.containsKey("rewardAmount")) {
                        // The value must be a Long; an Integer here throws and fails the load with
                        // "1012".
                        reward = (Long) localExtras.get("rewardAmount");
                    }

                    // Only the key's presence matters, not its value; when localExtras is null,
                    // testMode keeps its previous value.
                    if (localExtras.containsKey("test")) {
                        testMode = true;
                    } else {
                        testMode = false;
                    }
                }
                // Mediation metadata is committed before initialize.
                MediationMetaData mediationMetaData = new MediationMetaData(context);
                mediationMetaData.setName("VMAX");
                mediationMetaData.setVersion("A-AN-3.6.2");

                mediationMetaData.commit();
                // The context must be an Activity here; any other context makes the cast throw,
                // which is handled by the catch below.
                UnityAds.initialize((Activity) context, gameId, this,testMode);
                UnityAds.setListener(this);


                // onUnityAdsReady decides the load only for this adapter's own placement.
                if (UnityAds.isReady(placementid)) {
                    Log.i(TAG, "UnityAds.isReady is true");
                    // When the placement is already ready, the load is reported right away.
                    // onUnityAdsReady shuts the executor down first, so the scheduling call that
                    // follows finds it shut down and starts no poll.
                    onUnityAdsReady(placementid);
                }
                scheduleOnRewardedVideoLoaded();
            } else {
                if (context != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (customListener != null) {
                                Log.i(TAG, "extras invalid onAdFailed");
                                customListener.onAdFailed("1009", "UnityAdsRewardedVideo Mandatory parameters missing");
                            }
                        }
                    });
                }
                return;
            }
        } catch (Exception e) {
            // Any exception during loading, including bad casts in the extras, becomes failure
            // "1012".
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (customListener != null) {
                            Log.i(TAG, "LoadAD Exception onAdFailed");
                            customListener.onAdFailed("1012", "UnityAdsRewardedVideo LoadAD Exception");
                        }
                    }
                });
            }
            return;
        }
    }

    @Override
    public void showAd() {
        try {
            Log.i(TAG, "showAd Unity");
            // The ad view may hold a MutableContextWrapper, so the wrapped base context is
            // unwrapped to get the Activity that show needs.
            if (vmaxAdView.getContext() instanceof MutableContextWrapper) {
                UnityAds.show((Activity) ((MutableContextWrapper) vmaxAdView.getContext()).getBaseContext(), placementid);
            } else {
                UnityAds.show((Activity) vmaxAdView.getContext(), placementid);
            }
        } catch (Exception e) {
            // Covers a null vmaxAdView and a context that is not an Activity; both are reported as
            // "1010".
            e.printStackTrace();
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (customListener != null) {
                            Log.i(TAG, "inside showAd failed");
                            customListener.onAdFailed("1010", "UnityAdsRewardedVideo ShowAd Exception");
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs the single periodic readiness poll. The ready, error and invalidate paths all call
     * shutdownNow on it, and a shut-down executor accepts no new tasks.
     */
    private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(10);
    /**
     * Created with the instance, so it posts to the looper of the thread that constructed this
     * adapter.
     */
    private Handler mHandler = new Handler();

    private void scheduleOnRewardedVideoLoaded() {

        try {
            Log.i(TAG, " scheduleOnRewardedVideoLoaded:: ");
            // Polls readiness once per second; gives up after "timeout" attempts
            Runnable runnable = new Runnable() {
                public void run() {
                    // A successful poll only stops polling; the load itself is reported through
                    // onUnityAdsReady.
                    if (UnityAds.isReady(placementid)) {
                        Log.d(TAG, "Unity Ads successfully loaded.");
                        mScheduledThreadPoolExecutor.shutdownNow();
                    } else {
                        Log.d(TAG, "Unity ads not loaded yet.Trying to load...");
                        attempt++;
                        // With the default timeout of 20 and attempt starting at 0, the 21st
                        // not-ready poll, about 21 seconds after scheduling, fails the load.
                        if (attempt > timeout) {
                            Log.d(TAG, "Unity ads fetching timeout failed.");
                            mScheduledThreadPoolExecutor.shutdownNow();
                            // The failure is posted through the handler instead of being reported
                            // from the executor's worker thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The timeout is reported as INITIALIZE_FAILED, which
                                    // onUnityAdsError maps to code "1013". It is this load's
                                    // outcome, so a later ready event is ignored.
                                    isCallBackGiven = true;
                                    onUnityAdsError(UnityAds.UnityAdsError.INITIALIZE_FAILED,"Unity ads fetching timeout failed.");
                                }
                            });
                        }
                    }
                }
            };

            // Scheduling happens at most once while mIsLoading is set. If the executor was already
            // shut down, no poll runs but the flag is still set.
            if (!mIsLoading) {
                if (!mScheduledThreadPoolExecutor.isShutdown()) {
                    // First poll after one second, then once per second until shutdownNow.
                    mScheduledThreadPoolExecutor.scheduleAtFixedRate(runnable, 1, 1, TimeUnit.SECONDS);
                }
                mIsLoading = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " scheduleOnRewardedVideoLoaded Exception:: "+e);
        }
    }

    @Override
    public void onInvalidate() {
        Log.i(TAG, "Unity ADs onInvalidate");
        try {
            // Stops polling so no timeout failure arrives after the ad is invalidated.
            if (mScheduledThreadPoolExecutor != null) {
                mScheduledThreadPoolExecutor.shutdownNow();
            }
            mIsLoading = false;
        } catch (Exception ex) {

        }
    }

    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        // Only the game id is required; the placement falls back to the default.
        return serverExtras.containsKey(GAME_ID_KEY);
    }

    /**
     * Lifecycle hooks take no action.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        // The SDK may report readiness more than once, and for other placements. This flag lets
        // only the first report for this adapter's placement per load reach the listener, and
        // loadAd resets it.
        if (!isCallBackGiven && placementid.equals(placementId)) {
            isCallBackGiven = true;
            try {

                Log.i(TAG, "onUnityAdsReady");
                // Stopping the poll here keeps the timeout path from reporting a failure after a
                // successful load.
                if (mScheduledThreadPoolExecutor != null) {
                    mScheduledThreadPoolExecutor.shutdownNow();
                }
                // Readiness is checked again for the configured placement; if it is no longer
                // ready, the load fails with "1004".
                if (UnityAds.isReady(placementid)) {
                    if (context != null && context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (customListener != null) {
                                    customListener.onAdLoaded();
                                }
                            }
                        });
                    }
                } else {
                    if (context != null && context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (customListener != null) {
                                    customListener.onAdFailed("1004", "UnityAdsRewardedVideo timeout error");
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        try {

            Log.i(TAG, "Unity ADs onUnityAdsStart");
            // Listener calls are posted to the UI thread because the SDK may call back on another
            // thread.
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (customListener != null) {
                            Log.i(TAG, "onUnityAdsStart onAdShown");
                            customListener.onAdShown();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnityAdsFinish(String rewardItemKey, UnityAds.FinishState finishState) {
        try
        {

            Log.i(TAG, "Video Completed rewardItemKey : " + rewardItemKey);
            Log.i(TAG, "Video Completed skipped : " + finishState.toString());
            // Only COMPLETED earns the reward. A skipped or failed video is treated as
            // incomplete.
            if (finishState != UnityAds.FinishState.COMPLETED) {
                if (vmaxAdView != null) {
                    // The ad view records completion so it can read the result later.
                    vmaxAdView.isVideoComplete = false;
                }
                if (context != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (customListener != null) {
                                customListener.onVideoAdEnd(false);
                                customListener.onAdDismissed();
                            }
                        }
                    });
                }
            } else {
                if (vmaxAdView != null) {
                    vmaxAdView.isVideoComplete = true;
                }

                if(vmaxAdView!=null) {

                    Log.d(TAG, "Unity onUnityAdsFinish reward: " + reward);
                    // Credits the amount from localExtras, or 0 when none was given.
                    vmaxAdView.onUpdateVirtualCurrency(reward);
                }

                Log.d(TAG, "Unity onUnityAdsFinish delegate: ");
                if (vmaxAdView != null) {
                    // The conversion request is sent only for completed videos.
                    vmaxAdView.hitConverionURLRequest();
                }

                if (context != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (customListener != null) {
                                // onVideoAdEnd always runs before onAdDismissed, so the completion
                                // result is known before dismissal.
                                customListener.onVideoAdEnd(true);
                                customListener.onAdDismissed();
                            }
                        }
                    });
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            Log.i(TAG, "Unity ADs onUnityAdsFinish exception");
        }

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, final String message) {
        try {

            // Each new error overwrites this field, so a runnable still queued reads the latest
            // error, not the one it was posted for.
            unityAdsRewardedError = unityAdsError;
            Log.i(TAG, "onUnityAdsError: " + unityAdsError.toString());
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (customListener != null) {
                            // Errors are matched by enum name: initialization errors map to
                            // "1013", INVALID_ARGUMENT to "1009", player and show errors to
                            // "1010", AD_BLOCKER_DETECTED to "1002", and all others to "1012".
                            if(unityAdsRewardedError.toString().equals("NOT_INITIALIZED"))
                            {
                                customListener.onAdFailed("1013", "UnityAdsRewardedVideo "+unityAdsRewardedError.toString());
                            }
                            else if(unityAdsRewardedError.toString().equals("INITIALIZE_FAILED"))
                            {
                                customListener.onAdFailed("1013", "UnityAdsRewardedVideo "+unityAdsRewardedError.toString());
                            }
                            else if(unityAdsRewardedError.toString().equals("INVALID_ARGUMENT"))
                            {
                                customListener.onAdFailed("1009", "UnityAdsRewardedVideo "+unityAdsRewardedError.toString());
                            }
                            else if(unityAdsRewardedError.toString().equals("VIDEO_PLAYER_ERROR"))
                            {
                                customListener.onAdFailed("1010", "UnityAdsRewardedVideo "+unityAdsRewardedError.toString());
                            }
                            else if(unityAdsRewardedError.toString().equals("INIT_SANITY_CHECK_FAIL"))
                            {
                                customListener.onAdFailed("1013", "UnityAdsRewardedVideo "+unityAdsRewardedError.toString());
                            }
                            else if(unityAdsRewardedError.toString().equals("AD_BLOCKER_DETECTED"))
                            {
                                customListener.onAdFailed("1002", "UnityAdsRewardedVideo "+unityAdsRewardedError.toString());
                            }
                            else if(unityAdsRewardedError.toString().equals("FILE_IO_ERROR"))
                            {
                                customListener.onAdFailed("1012", "UnityAdsRewardedVideo "+unityAdsRewardedError.toString());
                            }
                            else if(unityAdsRewardedError.toString().equals("DEVICE_ID_ERROR"))
                            {
                                customListener.onAdFailed("1012", "UnityAdsRewardedVideo "+unityAdsRewardedError.toString());
                            }
                            else if(unityAdsRewardedError.toString().equals("SHOW_ERROR"))
                            {
                                customListener.onAdFailed("1010", "UnityAdsRewardedVideo "+unityAdsRewardedError.toString());
                            }
                            else if(unityAdsRewardedError.toString().equals("INTERNAL_ERROR"))
                            {
                                customListener.onAdFailed("1012", "UnityAdsRewardedVideo "+unityAdsRewardedError.toString());
                            }
                            else
                            {
                                // Any enum name not listed above falls back to "1012".
                                customListener.onAdFailed("1012", "UnityAdsRewardedVideo Unknown error");
                            }
                        }
                    }
                });
            }


            // Any reported error also stops the readiness poll, so a timeout failure cannot follow
            // it.
            if (mScheduledThreadPoolExecutor != null) {
                mScheduledThreadPoolExecutor.shutdownNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
