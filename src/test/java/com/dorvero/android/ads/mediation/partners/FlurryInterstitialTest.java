/*
 * Robolectric tests of FlurryInterstitial's load, show and invalidate, the failure codes for bad
 * extras, and how SDK error types map to codes. Calls records callbacks and ad-view credits as
 * short strings in arrival order, and together with idle is reused by TapjoyRewardedTest in the
 * same package. Each test compares the whole recorded list, so both missing and extra callbacks
 * fail it.
 */
package com.dorvero.android.ads.mediation.partners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorvero.android.ads.api.VmaxAdPartner;
import com.dorvero.android.ads.api.VmaxAdView;
import com.flurry.android.ads.FlurryAdErrorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlurryInterstitialTest {
    /** Records listener callbacks, and credits to the ad views it makes, in the order they come. */
    static class Calls extends ArrayList<String> implements VmaxCustomAdListener {
        public void onAdLoaded() { add("loaded"); }
        public void onAdFailed(String code, String description) { add("failed:" + code); }
        public void onAdShown() { add("shown"); }
        public void onAdDismissed() { add("dismissed"); }
        public void onAdClicked() { add("clicked"); }
        public void onLeaveApplication() { add("left"); }
        public void onVideoAdEnd(boolean completed) { add("end:" + completed); }

        /**
         * Interstitial ad view whose credits are recorded as "credit:" plus the amount, in the
         * same list as the callbacks.
         */
        VmaxAdView adView(Context context) {
            return new VmaxAdView(context, "test", VmaxAdView.UX_INTERSTITIAL) {
                @Override
                public void onUpdateVirtualCurrency(long amount) { add("credit:" + amount); }
            };
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final Calls calls = new Calls();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Loads with the application context and drains the looper, so callbacks posted by the load
     * are already recorded on return.
     */
    private FlurryInterstitial load(Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        FlurryInterstitial ad = new FlurryInterstitial();
        ad.loadAd(context, calls, localExtras, serverExtras);
        idle();
        return ad;
    }

    @Test
    public void loadsShowsAndInvalidates() {
        FlurryInterstitial ad = load(Map.of("vmaxAdPartner", new VmaxAdPartner()), Map.of("appid", "app"));
        assertEquals(List.of("loaded"), calls);
        ad.showAd();
        assertEquals(List.of("loaded", "shown"), calls);
        ad.onInvalidate();
        // Neither the close after invalidation nor the next showAd adds a callback, so nothing is
        // left to show.
        ad.onClose(null);
        ad.showAd();
        assertEquals(List.of("loaded", "shown"), calls);
    }

    @Test
    public void missingAppIdOrServerExtrasFailWith1009() {
        // Server extras without "appid", and server extras that are null, each fail with 1009;
        // null local extras are accepted.
        load(null, Map.of("adspace", "Interstitial"));
        load(null, null);
        assertEquals(List.of("failed:1009", "failed:1009"), calls);
    }

    @Test
    public void nonNumericAgeFailsWith1012AndFetchesNothing() {
        // A non-numeric "age" in local extras fails with 1012 and no "loaded" follows, so no fetch
        // was made.
        load(Map.of("age", "old"), Map.of("appid", "app"));
        assertEquals(List.of("failed:1012"), calls);
    }

    @Test
    public void sdkErrorsMapToCodesAndLeaveNothingToShow() {
        FlurryInterstitial ad = load(null, Map.of("appid", "app"));
        ad.onError(null, FlurryAdErrorType.FETCH, 1);
        ad.onError(null, FlurryAdErrorType.RENDER, 2);
        ad.onError(null, FlurryAdErrorType.CLICK, 3);
        ad.showAd();
        // Trace: FETCH maps to 1013, RENDER to 1010, CLICK to 1012, and the showAd after these
        // errors fails with 1012 again.
        assertEquals(List.of("loaded", "failed:1013", "failed:1010", "failed:1012", "failed:1012"), calls);
    }
}
