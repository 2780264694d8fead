/*
 * Adapts a Tapjoy placement to the mediation custom-ad contract and converts the Tapjoy
 * virtual-currency balance into a reward. loadAd validates the server extras and starts an
 * asynchronous Tapjoy connect. On success, TapjoyConnectionListener creates a TJPlacement with
 * this class as its listener and requests content. The placement callbacks are then forwarded to
 * the stored VmaxCustomAdListener as loaded, shown, dismissed or failed. After a video completes,
 * and again 10 seconds after dismissal, the balance is read and spent in full, and the spent
 * amount is reported to the ad view and the reward listeners. The flags isGetCurrencyCalled and
 * isSpendCurrencyCalled mark a currency call that waited for a reconnect so onConnectSuccess can
 * resume it. showAd needs the placement created by a successful connect, so it must follow loadAd.
 */
package com.dorvero.android.ads.mediation.partners;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;
import com.dorvero.android.ads.api.VmaxAdPartner;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxSdk;

import java.util.Hashtable;
import java.util.Map;

public class TapjoyRewarded extends VmaxCustomAd implements TJPlacementVideoListener, TJPlacementListener {
    /**
     * Replaced with a new instance before every connect; the field only holds the most recent one.
     */
    private TapjoyConnectionListener mTapjoyListener = null;
    /**
     * Public and mutable; it gates the Log.i calls only, while the Log.d calls in loadAd always
     * run.
     */
    public boolean LOGS_ENABLED = true;
    private final static String TAG = "vmax";
    Context mContext = null;
    private TJPlacement mTjplacement;
    private static final String PLACEMENTNAME = "placementname";
    private static final String SDK_KEY = "sdkkey";
    private String placementName = null;
    private String sdkKey = null;
    /**
     * isTapPointsUpdated is set true by every currency callback and by connect failure. The other
     * two flags record which currency call is waiting for a connect to finish.
     */
    private boolean isTapPointsUpdated = false, isGetCurrencyCalled=false, isSpendCurrencyCalled=false;
    private VmaxCustomAdListener mVmaxCustomAdListener;
    /**
     * Set true by a successful balance query after dismissal and reset to false on each connect
     * success; while true, a later failed query after dismissal reports nothing.
     */
    private boolean isPointsUpdatedSuccessfully = false;
    /**
     * Static, so it is shared by every adapter instance: while one getCurrency connect is in
     * flight, getCurrency on any instance fails with 1013 instead of connecting again. Connect
     * success or failure clears it.
     */
    private static boolean isTapjoyRequested = false;
    /**
     * Holds the amount of a spendCurrency call made while disconnected, so onConnectSuccess can
     * retry with the same amount.
     */
    private int spendcurrency = 0;
    private VmaxAdPartner vmaxAdPartner;
    private VmaxAdView vmaxAdView;

    @Override
    public void loadAd(Context context, final VmaxCustomAdListener customEventListener, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            if (LOGS_ENABLED)
                Log.i(TAG, "TapjoyOffer loadad inter.");
            // Debug output is enabled every time, before the extras are checked.
            Tapjoy.setDebugEnabled(true);
            mContext = context;
            mVmaxCustomAdListener = customEventListener;
            mTapjoyListener = new TapjoyConnectionListener();

        /* Extract desired parameters from the serverExtras map. */
            if (extrasAreValid(serverExtras)) {
                // extrasAreValid has already ensured both values are non-null with a non-empty
                // string form, so toString cannot throw here.
                placementName = serverExtras.get(PLACEMENTNAME).toString();
                sdkKey = serverExtras.get(SDK_KEY).toString();

                // localExtras and both of its keys are optional. A value of the wrong type throws
                // ClassCastException, which the outer catch reports as 1012.
                if (localExtras != null) {
                    if (localExtras.containsKey("vmaxAdPartner")) {
                        vmaxAdPartner = (VmaxAdPartner) localExtras.get("vmaxAdPartner");
                        Log.d("vmax", "VmaxAdPartnerName Tapjoy");
                        vmaxAdPartner.setPartnerName("Tapjoy");
                        Log.d("vmax", "VmaxAdPartnerSDKVersion " + Tapjoy.getVersion());
                        vmaxAdPartner.setPartnerSDKVersion(Tapjoy.getVersion());
                    }
                    if (localExtras.containsKey("adview")) {
                        vmaxAdView = (VmaxAdView) localExtras.get("adview");
                    }
                }

                Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

                // Returns before connecting finishes; the outcome arrives in
                // TapjoyConnectionListener, and loading succeeds only later, through
                // onContentReady.
                Tapjoy.connect(mContext, sdkKey, connectFlags, mTapjoyListener);
            } else {
                // When the context is an Activity, failures go through runOnUiThread; otherwise
                // the listener is called directly on the current thread. The same pattern repeats
                // in every callback below.
                if (mContext != null && mContext instanceof Activity) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mVmaxCustomAdListener != null)
                                mVmaxCustomAdListener.onAdFailed("1009", "TapjoyRewarded Mandatory parameters missing");
                        }
                    });
                } else {
                    if (mVmaxCustomAdListener != null)
                        mVmaxCustomAdListener.onAdFailed("1009", "TapjoyRewarded Mandatory parameters missing");
                }
            }
        } catch (final Exception e) {
            if (mContext != null && mContext instanceof Activity) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mVmaxCustomAdListener != null)
                            mVmaxCustomAdListener.onAdFailed("1012", "TapjoyRewarded Unknown error");
                    }
                });
            } else {
                if (mVmaxCustomAdListener != null)
                    mVmaxCustomAdListener.onAdFailed("1012", "TapjoyRewarded Unknown error");
            }
            e.printStackTrace();
        }
    }

    @Override
    public void showAd() {
        if (LOGS_ENABLED)
            Log.i(TAG, "TapjoyOffer Process Rewarded.");
        // The Tapjoy content must report itself ready; if it is not, no show is attempted and the
        // failure is code 1010.
        if (mTjplacement.isContentReady()) {
            mTjplacement.showContent();
        } else {
            if (mContext != null && mContext instanceof Activity) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mVmaxCustomAdListener != null)
                            mVmaxCustomAdListener.onAdFailed("1010", "TapjoyRewarded content not ready");
                    }
                });
            }else {
                if (mVmaxCustomAdListener != null)
                    mVmaxCustomAdListener.onAdFailed("1010", "TapjoyRewarded content not ready");
            }
        }
    }

    @Override
    public void onInvalidate() {
        if (LOGS_ENABLED)
            Log.i(TAG, "onInvalidate ");
        // Only the references are cleared. Later Tapjoy callbacks and the delayed balance check
        // still run, but they find a null listener and report nothing, because every delivery
        // checks for null first.
        if (mTapjoyListener != null) {
            mTapjoyListener = null;
        }
        if (mVmaxCustomAdListener != null)
            mVmaxCustomAdListener = null;
    }

    /**
     * Spends amount from the Tapjoy balance and, on success, reports the same amount as the
     * reward. For example, a balance of 50 spends 50 and credits 50.
     */
    public void spendCurrency(int amount, String placementname, String sdkkey) {
        if (LOGS_ENABLED)
            Log.i(TAG, "tapjoy SpendCurrency." + amount);

        try {
            // Stored before the connection check so that the disconnected branch can resume with
            // this amount after reconnecting.
            spendcurrency = amount;

            if (Tapjoy.isConnected()) {
                if (LOGS_ENABLED)
                    Log.i(TAG, "tapjoy connected");
                // The success handler reports the requested amount, not the remaining balance it
                // receives. Spending 50 from a balance of 50 yields balance 0, and 50 is credited.
                Tapjoy.spendCurrency(amount, new TJSpendCurrencyListener() {
                    @Override
                    public void onSpendCurrencyResponse(String currencyName, int balance) {
                        isTapPointsUpdated = true;
                        if (LOGS_ENABLED)
                            Log.i(TAG, "getSpendPointsResponse " + amount);
                        runOnListenerThread(new Runnable() {
                            @Override
                            public void run() {
                                // vmaxAdView is null when loadAd got no "adview" extra; the reward
                                // listeners are notified either way.
                                if (vmaxAdView != null) {
                                    vmaxAdView.onUpdateVirtualCurrency(amount);
                                }
                                VmaxSdk.notifyVmaxAdRewardListeners(amount);
                            }
                        });
                    }

                    @Override
                    public void onSpendCurrencyResponseFailure(final String error) {
                        isTapPointsUpdated = true;
                        if (LOGS_ENABLED)
                            Log.i(TAG, "getSpendPointsResponseFailed " + error);
                        runOnListenerThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mVmaxCustomAdListener != null)
                                    mVmaxCustomAdListener.onAdFailed("1012", error);
                            }
                        });
                    }
                });
            } else {
                if (LOGS_ENABLED)
                    Log.i(TAG, "tapjoy not connected");
                // Unlike getCurrency, this branch does not check isTapjoyRequested, so each
                // disconnected call starts its own connect.
                isSpendCurrencyCalled = true;
                mTapjoyListener = new TapjoyConnectionListener();
                placementName = placementname;
                sdkKey = sdkkey;

                Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

                // Uses the context stored by loadAd. The new placement name and key replace those
                // from loadAd; onConnectSuccess creates no new placement while this flag is set.
                Tapjoy.connect(mContext, sdkKey, connectFlags, mTapjoyListener);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Reads the whole Tapjoy balance and spends all of it through spendCurrency, so a balance of
     * 30 becomes a spend of 30 and a reward of 30. When disconnected, the first call connects and
     * is resumed by onConnectSuccess. Later calls fail with 1013 until that connect succeeds or
     * fails.
     */
    public void getCurrency(String placementname, String sdkkey) {
        if (LOGS_ENABLED)
            Log.i(TAG, "tapjoy getCurrency.");
        if (LOGS_ENABLED)
            Log.i(TAG, "tapjoy isGetCurrencyCalled" + isGetCurrencyCalled);
        try {
            if (Tapjoy.isConnected()) {
                if (LOGS_ENABLED)
                    Log.i(TAG, "tapjoy connected");
                Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
                    @Override
                    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                        isTapPointsUpdated = true;
                        if (LOGS_ENABLED)
                            Log.i(TAG, "tapjoy getCurrency getUpdatePoints " + balance);
                        // Uses the fields, not the parameters, so in the connected case the
                        // arguments passed to getCurrency are ignored. A balance of 0 is passed on
                        // as a spend of 0.
                        spendCurrency(balance, placementName, sdkKey);
                    }


                    @Override
                    public void onGetCurrencyBalanceResponseFailure(final String error) {
                        isTapPointsUpdated = true;
                        if (LOGS_ENABLED)
                            Log.i(TAG, "tapjoy getCurrency getUpdatePointsFailed " + error);
                        runOnListenerThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mVmaxCustomAdListener != null)
                                    mVmaxCustomAdListener.onAdFailed("1012", error);
                            }
                        });
                    }
                });
            } else {
                if (LOGS_ENABLED)
                    Log.i(TAG, "tapjoy not connected");
                // Sets the static guard before connecting, so overlapping calls do not start more
                // connects.
                if (!isTapjoyRequested) {
                    isTapjoyRequested = true;
                    isGetCurrencyCalled = true;
                    mTapjoyListener = new TapjoyConnectionListener();
                    placementName = placementname;
                    sdkKey = sdkkey;

                    Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                    connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

                    Tapjoy.connect(mContext, sdkKey, connectFlags, mTapjoyListener);
                } else {
                    // A connect started by an earlier getCurrency is still pending, so this call
                    // fails at once and is not retried.
                    runOnListenerThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mVmaxCustomAdListener != null)
                                mVmaxCustomAdListener.onAdFailed("1013", "Tapjoy not initialised yet");
                        }
                    });

                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Both values must be present and non-empty. A null map throws NullPointerException.
     */
    boolean extrasAreValid(Map<String, Object> serverExtras) {
        // Read as Object so that non-string values are accepted as long as their string form is
        // non-empty.
        final Object placementName = serverExtras.get(PLACEMENTNAME);
        final Object sdkKey = serverExtras.get(SDK_KEY);
        return ((placementName != null) && (placementName.toString().length() > 0))
                && ((sdkKey != null) && (sdkKey.toString().length() > 0));
    }

    /**
     * A non-static inner class, so its callbacks read and write the adapter's fields directly.
     */
    class TapjoyConnectionListener implements TJConnectListener {
        @Override
        public void onConnectFailure() {
            isTapPointsUpdated = true;
            if (LOGS_ENABLED)
                Log.i(TAG, "connectFail");
            // Clears the static guard so that a later getCurrency can try to connect again.
            isTapjoyRequested = false;
            runOnListenerThread(new Runnable() {
                @Override
                public void run() {
                    if (mVmaxCustomAdListener != null)
                        mVmaxCustomAdListener.onAdFailed("1013", "Tapjoy connection failure");
                }
            });
        }

        @Override
        public void onConnectSuccess() {
            if (LOGS_ENABLED)
                Log.i(TAG, "connectSuccess");
            // The adapter itself is both the placement listener and the video listener, so content
            // events arrive in this class. A reconnect for a currency call requests no new content.
            if (!isGetCurrencyCalled && !isSpendCurrencyCalled) {
                // mContext and placementName are whatever loadAd or the last currency call stored.
                mTjplacement = new TJPlacement(mContext, placementName, TapjoyRewarded.this);
                mTjplacement.requestContent();
            }
            // Resets the dismissal-success flag, so after a reconnect a failed post-dismissal
            // balance query can report failure again.
            isPointsUpdatedSuccessfully = false;
            isTapjoyRequested = false;
            // Each flag is cleared before its call. The call then runs with Tapjoy connected and
            // does not set the flag again, so there is no reconnect loop. If both flags are set,
            // the balance query goes out first, then the stored spend.
            if (isGetCurrencyCalled) {
                isGetCurrencyCalled = false;
                getCurrency(placementName, sdkKey);
            }
            // Likewise resumes a spendCurrency call with the amount it was given.
            if (isSpendCurrencyCalled) {
                isSpendCurrencyCalled = false;
                spendCurrency(spendcurrency, placementName, sdkKey);
            }
        }
    }

    /**
     * Reports failure 1001 only when the request returns no content. The success case reports
     * nothing here and waits for onContentReady.
     */
    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        if (LOGS_ENABLED)
            Log.i(TAG, "TapjoyRewarded onRequestSuccess");
        if (!tjPlacement.isContentAvailable()) {
            if (mContext != null && mContext instanceof Activity) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mVmaxCustomAdListener != null)
                            mVmaxCustomAdListener.onAdFailed("1001", "TapjoyRewarded content not available");
                    }
                });
            } else {
                if (mVmaxCustomAdListener != null)
                    mVmaxCustomAdListener.onAdFailed("1001", "TapjoyRewarded content not available");
            }
        }
    }

    /**
     * Code 1012 carries Tapjoy's error message, prefixed with the adapter name.
     */
    @Override
    public void onRequestFailure(TJPlacement tjPlacement, final TJError tjError) {
        if (LOGS_ENABLED)
            Log.i(TAG, "TapjoyRewarded onRequestFailure, " + tjError.message);
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVmaxCustomAdListener != null)
                        mVmaxCustomAdListener.onAdFailed("1012", "TapjoyRewarded " + tjError.message);
                }
            });
        } else {
            if (mVmaxCustomAdListener != null)
                mVmaxCustomAdListener.onAdFailed("1012", "TapjoyRewarded " + tjError.message);
        }
    }

    /**
     * The only place that reports onAdLoaded; showAd is expected only after this.
     */
    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        if (LOGS_ENABLED)
            Log.i(TAG, "TapjoyRewarded onContentReady");
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVmaxCustomAdListener != null)
                        mVmaxCustomAdListener.onAdLoaded();
                }
            });
        } else {
            if (mVmaxCustomAdListener != null)
                mVmaxCustomAdListener.onAdLoaded();
        }
    }

    /**
     * Forwards the show event unchanged; the reward is handled in onVideoComplete and
     * onContentDismiss.
     */
    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        if (LOGS_ENABLED)
            Log.i(TAG, "TapjoyRewarded onContentShow");
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mVmaxCustomAdListener != null) {
                        mVmaxCustomAdListener.onAdShown();
                    }
                }
            });
        } else {

            if (mVmaxCustomAdListener != null) {
                mVmaxCustomAdListener.onAdShown();
            }
        }
    }

    /**
     * onAdDismissed is posted at once. The balance check it schedules fires 10000 ms (10 s) later
     * and may find a listener already cleared by onInvalidate.
     */
    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {

        if (LOGS_ENABLED)
            Log.i(TAG, "TapjoyRewarded onContentDismiss");
        // new Handler() binds to the looper of the thread delivering this callback. That thread
        // must have one.
        // Query the balance a while after dismissal so the earned reward can be credited
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception thrown by this call is caught and dropped, so a failed delayed
                    // check reports nothing.
                    Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
                        @Override
                        public void onGetCurrencyBalanceResponse(final String currencyName, final int balance) {
                            isTapPointsUpdated = true;
                            isPointsUpdatedSuccessfully = true;
                            if (LOGS_ENABLED)
                                Log.i(TAG, "getUpdatePoints 1= " + currencyName + "2= " + balance);
                            // A balance already spent after the video leaves nothing to credit.
                            if (balance > 0)
                                spendCurrency(balance, placementName, sdkKey);
                        }

                        @Override
                        public void onGetCurrencyBalanceResponseFailure(final String error) {
                            isTapPointsUpdated = true;
                            // Only the first failure after a connect reports 1012; once a balance
                            // query has succeeded, later failures stay silent.
                            if (!isPointsUpdatedSuccessfully) {
                                if (LOGS_ENABLED)
                                    Log.i(TAG, "getUpdatePointsFailed " + error);
                                runOnListenerThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mVmaxCustomAdListener != null)
                                            mVmaxCustomAdListener.onAdFailed("1012", error);
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }, 10000L);
        // Runs right after the delayed task is scheduled, so dismissal is reported before any
        // reward from this path.
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVmaxCustomAdListener != null)
                        mVmaxCustomAdListener.onAdDismissed();
                }
            });
        } else {
            if (mVmaxCustomAdListener != null)
                mVmaxCustomAdListener.onAdDismissed();
        }
    }

    /**
     * Purchase and reward action requests are only logged; no purchase or item reward is
     * processed.
     */
    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
        if (LOGS_ENABLED)
            Log.i(TAG, "TapjoyRewarded onPurchaseRequest");
    }

    /**
     * Logged only; no item reward is credited here.
     */
    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {
        if (LOGS_ENABLED)
            Log.i(TAG, "TapjoyRewarded onRewardRequest");
    }

    /**
     * onVideoStart and onVideoError only log; a video error does not reach the ad listener.
     */
    @Override
    public void onVideoStart(TJPlacement tjPlacement) {
        if (LOGS_ENABLED)
            Log.i(TAG, "video has started");
    }

    @Override
    public void onVideoError(TJPlacement tjPlacement, String message) {
        if (LOGS_ENABLED)
            Log.i(TAG, "there was an error with the video: " + message);
    }

    /**
     * Reads the balance and spends all of it without the balance > 0 check used after dismissal,
     * so a balance of 0 leads to spendCurrency(0, ...).
     */
    @Override
    public void onVideoComplete(TJPlacement tjPlacement) {
        if (LOGS_ENABLED)
            Log.i(TAG, "video has completed");
        try {
            Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
                @Override
                public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                    isTapPointsUpdated = true;
                    if (LOGS_ENABLED)
                        Log.i(TAG, "video getUpdatePoints");
                    // Uses the placement name and key stored by loadAd or the last reconnect.
                    spendCurrency(balance, placementName, sdkKey);
                }


                @Override
                public void onGetCurrencyBalanceResponseFailure(final String error) {
                    isTapPointsUpdated = true;
                    if (LOGS_ENABLED)
                        Log.i(TAG, "video getUpdatePointsFailed");
                    runOnListenerThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mVmaxCustomAdListener != null)
                                mVmaxCustomAdListener.onAdFailed("1012", error);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while issuing the query land here; failures reported by
            // Tapjoy go through the failure callback above.
            if (LOGS_ENABLED)
                Log.i(TAG, "Exception in setTapjoyCallback");
            if (mContext != null && mContext instanceof Activity) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mVmaxCustomAdListener != null)
                            mVmaxCustomAdListener.onAdFailed("1012", "TapjoyRewarded Unknown error");
                    }
                });
            } else {
                if (mVmaxCustomAdListener != null)
                    mVmaxCustomAdListener.onAdFailed("1012", "TapjoyRewarded Unknown error");
            }
        }


    }

    /** Runs r on the UI thread when mContext is an Activity, otherwise at once on this thread. */
    private void runOnListenerThread(Runnable r) {
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(r);
        } else {
            r.run();
        }
    }

    /**
     * These lifecycle hooks do nothing; the Tapjoy connection and the placement are left as they
     * are.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
