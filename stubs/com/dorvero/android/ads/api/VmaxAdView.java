// Stand-in for the ad SDK's ad view. Its ad server always has an ad: each request is answered on
// the main looper, as a network answer would be, and the served ad is a plain "Ad" placeholder.
package com.dorvero.android.ads.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.nativeads.NativeAd;

import org.json.JSONException;
import org.json.JSONObject;

public class VmaxAdView extends RelativeLayout {
    public static final int UX_BANNER = 1;
    public static final int UX_INTERSTITIAL = 2;
    public static final int UX_NATIVE = 3;

    public enum AdState { STATE_AD_NOT_REQUESTED, STATE_AD_REQUESTED, STATE_AD_READY, STATE_AD_DISMISSED }

    private static final String SERVED_NATIVE_AD = "{\"type\":\"EXPRESS_AD\",\"partner\":\"Vmax\"}";

    public int nativeAdWidth;
    public int nativeAdHeight;
    public boolean isVideoComplete;

    private final String adSpotId;
    private final int uxType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VmaxAdListener adListener;
    private AdState adState = AdState.STATE_AD_NOT_REQUESTED;
    private NativeAd nativeAd;

    public VmaxAdView(Context context, String adSpotId, int uxType) {
        super(context);
        this.adSpotId = adSpotId;
        this.uxType = uxType;
    }

    /** The served ad's placeholder: a solid block with the word "Ad". */
    public static TextView adPlaceholder(Context context) {
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0x55, 0x55, 0x99));
        return placeholder;
    }

    /** Full width is kept as 1 and wrapped height as 2; other sizes are in dp. */
    public void setAdSettings(VmaxAdSettings adSettings) {
        nativeAdWidth = adSettings.nativeExpressAdWidth == LayoutParams.MATCH_PARENT ? 1 : adSettings.nativeExpressAdWidth;
        nativeAdHeight = adSettings.nativeExpressAdHeight == LayoutParams.WRAP_CONTENT ? 2 : adSettings.nativeExpressAdHeight;
    }

    public void setAdListener(VmaxAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        requestAd();
    }

    public void cacheAd() {
        requestAd();
    }

    private void requestAd() {
        adState = AdState.STATE_AD_REQUESTED;
        handler.post(() -> {
            if (uxType == UX_NATIVE) {
                try {
                    nativeAd = new NativeAd(new JSONObject(SERVED_NATIVE_AD));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            } else if (uxType == UX_BANNER) {
                removeAllViews();
                addView(adPlaceholder(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            adState = AdState.STATE_AD_READY;
            Log.i("vmax", adSpotId + " ad ready");
            if (adListener != null) {
                adListener.onAdReady(this);
            }
        });
    }

    /** A ready ad starts and, being a placeholder, closes at once. */
    public void showAd() {
        if (adState != AdState.STATE_AD_READY) {
            Log.i("vmax", adSpotId + " showAd without a ready ad");
            return;
        }
        if (adListener != null) {
            adListener.onAdStarted(this);
        }
        adState = AdState.STATE_AD_DISMISSED;
        if (adListener != null) {
            adListener.onAdDismissed(this);
        }
    }

    public AdState getAdState() {
        return adState;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public String getAdType() {
        return nativeAd == null ? null : nativeAd.getNativeAdType();
    }

    public void onPause() {
        Log.i("vmax", adSpotId + " paused");
    }

    public void onResume() {
        Log.i("vmax", adSpotId + " resumed");
    }

    /** A destroyed or finished view answers no pending request. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }

    public void finish() {
        onDestroy();
    }

    public void onUpdateVirtualCurrency(long virtualCurrency) {
        Log.i("vmax", adSpotId + " virtual currency " + virtualCurrency);
    }

    public void hitConverionURLRequest() {
        Log.i("vmax", adSpotId + " conversion URL hit");
    }
}
