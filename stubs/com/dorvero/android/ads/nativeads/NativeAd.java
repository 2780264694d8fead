// Stand-in for the ad SDK's native ad: one served ad's fields, read from the ad server's JSON answer.
package com.dorvero.android.ads.nativeads;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dorvero.android.ads.api.VmaxAdView;

import org.json.JSONObject;

import java.util.List;

/**
 * getMediaView is always null, and registering a non-express ad or cancelling rendering only logs,
 * so unlike the ad SDK no clicks are tracked; an express ad instead gets
 * VmaxAdView.adPlaceholder's view added to adView.
 */
public class NativeAd {
    private final JSONObject ad;

    public NativeAd(JSONObject ad) {
        this.ad = ad;
    }

    private String text(String name) {
        return ad.has(name) ? ad.optString(name) : null;
    }

    private NativeImage image(String name) {
        return ad.has(name) ? new NativeImage(ad.optString(name)) : null;
    }

    public String getNativeAdType() {
        return text("type");
    }

    public String getNativeAdPartner() {
        return text("partner");
    }

    public String getTitle() {
        return text("title");
    }

    public String getCtaText() {
        return text("ctaText");
    }

    public String getDesc() {
        return text("desc");
    }

    public String getDesc2() {
        return text("desc2");
    }

    public String getRating() {
        return text("rating");
    }

    public String getAdChoiceUrl() {
        return text("adChoiceUrl");
    }

    public NativeImage getIcon() {
        return image("icon");
    }

    public NativeImage getImageMain() {
        return image("imageMain");
    }

    public NativeImage getImageMedium() {
        return image("imageMedium");
    }

    public NativeImage getImageBanner() {
        return image("imageBanner");
    }

    public NativeImage getImageAdChoice() {
        return image("imageAdChoice");
    }

    public Object getMediaView() {
        return null;
    }

    /** An express ad renders itself: its placeholder goes into the ad view it is given. */
    public void registerViewForInteraction(VmaxAdView vmaxAdView, ViewGroup adView, View clickView, List<View> clickableViews) {
        if ("EXPRESS_AD".equals(getNativeAdType())) {
            adView.addView(VmaxAdView.adPlaceholder(adView.getContext()));
        } else {
            Log.i("vmax", "registered for interaction: " + (clickableViews == null ? clickView : clickableViews));
        }
    }

    public void cancelRenderingNativeAd(VmaxAdView vmaxAdView) {
        Log.i("vmax", "native ad rendering cancelled");
    }
}
