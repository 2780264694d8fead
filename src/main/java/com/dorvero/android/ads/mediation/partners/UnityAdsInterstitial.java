/*
 * Adapts Unity Ads full-screen placements to the VmaxCustomAd lifecycle. loadAd reads the game id
 * and placement from the server extras and optional settings from the local extras, records
 * mediation metadata, initializes the SDK with this object as its listener, and starts a
 * once-per-second readiness poll. A load ends in one of two ways: onUnityAdsReady (onAdLoaded or
 * 1004), or the poll timing out into onUnityAdsError, which maps SDK errors to onAdFailed codes.
 * The poll and the ready callback share isCallBackGiven and the executor. Listener calls are
 * posted to the UI thread of the context, so nothing is reported when that context is not an
 * Activity.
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

public class UnityAdsInterstitial extends VmaxCustomAd implements IUnityAdsListener {
    private Context context;
    private static final String GAME_ID_KEY = "gameid";
    private static final String PLACEMENT_ID = "placementid";
    /**
     * Set when the poll has been scheduled, or when scheduling was skipped because the executor
     * was already shut down. Only onInvalidate clears it, so a second loadAd on the same instance
     * schedules no new poll until then.
     */
    private boolean mIsLoading;
    /**
     * Reset by each loadAd. It is set by the first matching ready event or by the poll timeout,
     * and once true, onUnityAdsReady does nothing.
     */
    private boolean isCallBackGiven;
    /**
     * Counts poll ticks on which the placement was not ready. It is compared against timeout,
     * which is a number of one-second ticks.
     */
    private int attempt = 0;
    /**
     * Defaults to 20 ticks and can be overridden by localExtras "timeOut". With 20, the failure
     * fires on the 21st unready tick, roughly 21 seconds after scheduling.
     */
    private int timeout = 20;
    /**
     * Created by the no-argument Handler constructor, so it posts to the Looper of the thread that
     * built the adapter. That thread must have a Looper.
     */
    private Handler mHandler;
    private String gameId;
    private String placementid;
    private Map<String, Object> serverExtras;
    private Map<String, Object> localExtras;
    private boolean testMode = false;
    /**
     * Holds the last SDK error, which the UI-thread runnable in onUnityAdsError reads later.
     * Another error arriving before that runnable runs changes what gets reported.
     */
    private UnityAds.UnityAdsError unityAdsInterstitialError;
    /**
     * Only one periodic task is ever scheduled on it. After shutdownNow it is never replaced.
     */
    private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(10);
    private VmaxCustomAdListener customListener;
    private VmaxAdPartner vmaxAdPartner;
    private VmaxAdView vmaxAdView;


    private final String TAG = "vmax";
    private final boolean LOGS_ENABLED = true;

    public UnityAdsInterstitial() {
        mHandler = new Handler();
    }


    @Override
    public  void loadAd(Context context, final VmaxCustomAdListener customEventListener, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {

            if (LOGS_ENABLED) Log.i(TAG,"loadAd Unity Ads verion: "+UnityAds.getVersion());
            if(UnityAds.isSupported()) {

                // Cleared before initialize so that a ready event from this load can be reported
                // again.
                isCallBackGiven=false;
                this.context = context;
                this.customListener = customEventListener;
                this.localExtras = localExtras;
                this.serverExtras = serverExtras;
                if (extrasAreValid(serverExtras)) {
                    // Only the presence of the key was checked. A null value throws here and ends
                    // in 1012.
                    gameId = serverExtras.get(GAME_ID_KEY).toString();
                    if (serverExtras.containsKey(PLACEMENT_ID) && serverExtras.get(PLACEMENT_ID) != null) {
                        placementid = serverExtras.get(PLACEMENT_ID).toString();
                    }else placementid = defaultPlacementId;

                    if(localExtras != null) {
                        if (localExtras.containsKey("vmaxAdPartner")) {
                            vmaxAdPartner = (VmaxAdPartner) localExtras.get("vmaxAdPartner");
                            if (LOGS_ENABLED) Log.d(TAG, "VmaxAdPartnerName UnityAds");
                            vmaxAdPartner.setPartnerName("UnityAds");
                            if (LOGS_ENABLED) Log.d(TAG, "VmaxAdPartnerSDKVersion " + UnityAds.getVersion());
                            vmaxAdPartner.setPartnerSDKVersion(UnityAds.getVersion());
                        }
                        if(localExtras.containsKey("timeOut")) {
                            // Unboxes the value as an Integer. Any other type throws
                            // ClassCastException and ends in 1012.
                            timeout = (int) localExtras.get("timeOut");
                            if (LOGS_ENABLED) Log.i(TAG, "UnityAds timeOut::  " + timeout);
                        }
                        if( localExtras.containsKey( "adview" )) {
                            vmaxAdView = (VmaxAdView) localExtras.get("adview");
                        }
                        if(localExtras.containsKey("test")) {
                            // Only the key's presence matters, not its value. If localExtras is
                            // null, testMode keeps whatever value a previous load left.
                            testMode = true;
                        }else testMode = false;
                    }
                    // Metadata is committed before initialize.
                    MediationMetaData meta = new MediationMetaData(context);
                    meta.setName("VMAX");
                    meta.setVersion("A-AN-3.6.2");
                    meta.commit();
                    UnityAds.initialize((Activity)context,gameId,this,testMode);
                    UnityAds.setListener(this);
                    // If the placement is already ready, the result is reported at once.
                    // onUnityAdsReady then shuts the executor down, so the following scheduling
                    // call skips the poll but still sets mIsLoading.
                    if(UnityAds.isReady(placementid)){
                        if (LOGS_ENABLED) Log.i(TAG,"UnityAds.isReady is true");
                        onUnityAdsReady(placementid);
                    }
                    scheduleOnInterstitialLoaded();
                } else if(context != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (customEventListener != null) {
                                if (LOGS_ENABLED) Log.i(TAG, "extras invalid onAdFailed");
                                customEventListener.onAdFailed("1009", "UnityAdsInterstitial Mandatory parameters missing");
                            }
                        }
                    });
                }

            }else if(context != null && context instanceof Activity){
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (customEventListener != null) {
                            if(LOGS_ENABLED) Log.i(TAG,"Unity Ads not supported onAdFailed");
                            customEventListener.onAdFailed("1002","UnityAdsInterstitial Unity Ads not supported");
                        }
                    }
                });
            }

        } catch (Exception e) {
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (customEventListener != null) {
                            if (LOGS_ENABLED) Log.i(TAG, "LoadAD Exception onAdFailed");
                            customEventListener.onAdFailed("1012", "UnityAdsInterstitial LoadAD Exception");
                        }
                    }
                });
            }
        }
    }

    /**
     * Used only when the server extras give no placement id.
     */
    private String defaultPlacementId = "video";

    @Override
    public void showAd() {
        try {
            if(LOGS_ENABLED) Log.i(TAG,"showAd Unity");
            if(vmaxAdView.getContext() instanceof MutableContextWrapper){
                UnityAds.show((Activity) ((MutableContextWrapper) vmaxAdView.getContext()).getBaseContext(),placementid);
            }else {
                UnityAds.show((Activity) vmaxAdView.getContext(), placementid);
            }
        }catch (Exception e){
            e.printStackTrace();
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (customListener != null) {
                            if (LOGS_ENABLED) Log.i(TAG, "inside showAd failed");
                            customListener.onAdFailed("1010", "UnityAdsInterstitial ShowAd Exception");
                        }
                    }
                });
            }
        }
    }

    private void scheduleOnInterstitialLoaded() {
        try{
            if(LOGS_ENABLED) Log.i(TAG," scheduleOnInterstitialLoaded:: " );

            // Polls once per second until the placement is ready or the timeout attempts run out.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (UnityAds.isReady(placementid)) {
                        if (LOGS_ENABLED)
                            Log.d(TAG, "Unity Ads successfully loaded.");
                        // A successful poll only stops polling. The load result itself comes from
                        // onUnityAdsReady.
                        mScheduledThreadPoolExecutor.shutdownNow();
                    } else {
                        if (LOGS_ENABLED) Log.d(TAG, "Unity ads not loaded yet.Trying to load...");
                        attempt++;
                        if (attempt > timeout) {
                            if (LOGS_ENABLED)Log.d(TAG, "Unity ads fetching timeout failed.");
                            mScheduledThreadPoolExecutor.shutdownNow();
                            // The timeout failure is posted to the Handler's thread rather than
                            // run on the executor thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The timeout is this load's outcome; a later ready event is ignored.
                                    isCallBackGiven = true;
                                    // Goes through the same error mapping as SDK errors, so a
                                    // timeout reaches the listener as 1006.
                                    onUnityAdsError(UnityAds.UnityAdsError.INITIALIZE_FAILED, "Unity ads fetching timeout failed.");
                                }
                            });
                        }
                    }
                }
            };
            // Prevents a second periodic task while one is active. The first tick comes one second
            // after scheduling.
            if (!mIsLoading) {
                if (!mScheduledThreadPoolExecutor.isShutdown()) {
                    mScheduledThreadPoolExecutor.scheduleAtFixedRate(runnable, 1, 1, TimeUnit.SECONDS);
                }
                mIsLoading = true;
            }
        }catch (Exception e){ e.printStackTrace();
            if(LOGS_ENABLED) Log.i(TAG," scheduleOnInterstitialLoaded Exception:: " +e);
        }
    }

    @Override
    public void onInvalidate() {
        if(LOGS_ENABLED) Log.i(TAG,"Unity ADs onInvalidate");
        try {
            if (mScheduledThreadPoolExecutor != null) {
                mScheduledThreadPoolExecutor.shutdownNow();
            }
            mIsLoading = false;
        } catch (Exception e) {
        }
    }

    /**
     * Checks only that the key exists, not that its value is non-null.
     */
    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        if (serverExtras.containsKey(GAME_ID_KEY)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Left empty, so lifecycle changes do not affect the SDK or the poll.
     */
    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    @Override
    public void onUnityAdsReady(String placementId) {
        // The first call for this adapter's placement after loadAd decides the outcome; ready
        // events for other placements, and later ones, are ignored until the next load.
        if(!isCallBackGiven && placementid.equals(placementId)) {
            // Set before any reporting, so repeated ready events for the placement cannot report
            // twice.
            isCallBackGiven = true;

            try {
                if (LOGS_ENABLED) Log.i(TAG, "onUnityAdsReady");

                if (mScheduledThreadPoolExecutor != null) {
                    // Stopping the poll here keeps the timeout from also raising a failure after a
                    // successful load.
                    mScheduledThreadPoolExecutor.shutdownNow();
                }

                // Readiness is checked again for this adapter's own placement; if it is no longer
                // ready, the load ends with 1004.
                if (UnityAds.isReady(placementid)) {
                    if (context != null && context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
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
                            public void run() {
                                if (customListener != null) {
                                    customListener.onAdFailed("1004","UnityAdsInterstitial timeout error");
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // An exception here is only printed, and the listener gets no result for this
                // load.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        try {
            if(LOGS_ENABLED) Log.i(TAG,"Unity ADs onUnityAdsStart");
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (customListener != null) {
                            if(LOGS_ENABLED) Log.i(TAG,"onUnityAdsStart onAdShown");
                            customListener.onAdShown();
                        }
                    }
                });
            }

        }catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        try {
            if (LOGS_ENABLED) Log.i(TAG,"Video Completed skipped : "+finishState.toString());

            // Only COMPLETED counts as complete. A skipped or failed video is reported as
            // incomplete.
            if (finishState != UnityAds.FinishState.COMPLETED) {
                vmaxAdView.isVideoComplete=false;
                if (context != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (customListener != null) {
                                customListener.onVideoAdEnd(false);
                                customListener.onAdDismissed();
                            }
                        }
                    });
                }
            } else {
                vmaxAdView.isVideoComplete=true;
                if (context != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (customListener != null) {
                                customListener.onVideoAdEnd(true);
                                customListener.onAdDismissed();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (LOGS_ENABLED) Log.i(TAG,"Unity ADs onUnityAdsFinish exception");
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        try {
            unityAdsInterstitialError = unityAdsError;
            if (LOGS_ENABLED)  Log.i(TAG,"onUnityAdsError: "+ unityAdsError.toString());

            if(context != null && context instanceof Activity){
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if(customListener != null) {
                            // Matches on the enum constant's name string, so any constant not
                            // named here falls to "Unknown error".
                            if (unityAdsInterstitialError.toString().equals("NOT_INITIALIZED")) {
                                customListener.onAdFailed("1006", "UnityAdsInterstitial "+unityAdsInterstitialError.toString());
                            } else if (unityAdsInterstitialError.toString().equals("INITIALIZE_FAILED")) {
                                customListener.onAdFailed("1006", "UnityAdsInterstitial "+unityAdsInterstitialError.toString());
                            } else if (unityAdsInterstitialError.toString().equals("INVALID_ARGUMENT")) {
                                customListener.onAdFailed("1009", "UnityAdsInterstitial "+unityAdsInterstitialError.toString());
                            } else if (unityAdsInterstitialError.toString().equals("VIDEO_PLAYER_ERROR")) {
                                customListener.onAdFailed("1010", "UnityAdsInterstitial "+unityAdsInterstitialError.toString());
                            } else if (unityAdsInterstitialError.toString().equals("INIT_SANITY_CHECK_FAIL")) {
                                customListener.onAdFailed("1006", "UnityAdsInterstitial "+unityAdsInterstitialError.toString());
                            } else if (unityAdsInterstitialError.toString().equals("AD_BLOCKER_DETECTED")) {
                                customListener.onAdFailed("1002", "UnityAdsInterstitial "+unityAdsInterstitialError.toString());
                            } else if (unityAdsInterstitialError.toString().equals("FILE_IO_ERROR")) {
                                customListener.onAdFailed("1012", "UnityAdsInterstitial "+unityAdsInterstitialError.toString());
                            } else if (unityAdsInterstitialError.toString().equals("DEVICE_ID_ERROR")) {
                                customListener.onAdFailed("1012", "UnityAdsInterstitial "+unityAdsInterstitialError.toString());
                            } else if (unityAdsInterstitialError.toString().equals("SHOW_ERROR")) {
                                customListener.onAdFailed("1010", "UnityAdsInterstitial "+unityAdsInterstitialError.toString());
                            } else if (unityAdsInterstitialError.toString().equals("INTERNAL_ERROR")) {
                                customListener.onAdFailed("1012", "UnityAdsInterstitial "+unityAdsInterstitialError.toString());
                            } else {
                                customListener.onAdFailed("1012", "UnityAdsInterstitial Unknown error");
                            }
                        }
                    }
                });
            }

            // The executor is shut down after the failure is posted. Any SDK error therefore also
            // ends the readiness poll.
            if (mScheduledThreadPoolExecutor != null) {
                mScheduledThreadPoolExecutor.shutdownNow();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
