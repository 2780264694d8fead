// Stand-in for Flurry's interstitial ad. Its ad server always has an ad: each fetch is answered on
// the main looper, as a network answer would be; display is immediate.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class FlurryAdInterstitial {
    private static final String TAG = "flurry";

    private final String adSpace;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FlurryAdInterstitialListener listener;
    private boolean destroyed;

    public FlurryAdInterstitial(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        handler.post(() -> {
            Log.i(TAG, adSpace + " ad fetched");
            if (listener != null) {
                listener.onFetched(this);
            }
        });
    }

    /** Shows the ad at once; a destroyed interstitial cannot be shown. */
    public void displayAd() {
        if (destroyed) {
            throw new IllegalStateException("FlurryAdInterstitial " + adSpace + " is destroyed");
        }
        if (listener != null) {
            listener.onDisplay(this);
        }
        if (listener != null) {
            listener.onRendered(this);
        }
    }

    /** A destroyed interstitial answers no pending fetch. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        listener = null;
        Log.i(TAG, adSpace + " destroyed");
    }
}
