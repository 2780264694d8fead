/*
 * Drives four mediation adapters and the in-feed native helper through load, show and invalidate
 * under Robolectric, printing every listener callback and credit with the class name in front.
 * Each adapter gets a fresh interstitial ad view, a partner object and, when given, a reward
 * amount in its local extras, while server extras carry its ids. The main looper is drained after
 * load and after show so posted callbacks print in order; the in-feed part also waits on the wall
 * clock for its answer.
 */
package com.dorvero.android.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvero.android.ads.api.VmaxAdPartner;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.mediation.partners.FlurryInterstitial;
import com.dorvero.android.ads.mediation.partners.TapjoyRewarded;
import com.dorvero.android.ads.mediation.partners.UnityAdsInterstitial;
import com.dorvero.android.ads.mediation.partners.UnityAdsRewardedVideo;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAd;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.nativeHelper.Infeed.VmaxNativeInfeed;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.tapjoy.Tapjoy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/** Plays the ad SDK's part for the four adapters and the in-feed native ad, printing what they report. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {
    private Activity activity;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        play(new FlurryInterstitial(), Map.of("appid", "flurry-app", "adspace", "Interstitial"), null);
        // Puts 50 into the balance before the rewarded adapter runs, so showing it has something
        // to credit to the ad view.
        Tapjoy.awardCurrency(50);
        play(new TapjoyRewarded(), Map.of("placementname", "rewarded", "sdkkey", "tapjoy-key"), null);
        play(new UnityAdsInterstitial(), Map.of("gameid", "1234567", "placementid", "video"), null);
        // Only this adapter gets a reward amount, passed as 25 in its local extras.
        play(new UnityAdsRewardedVideo(), Map.of("gameid", "1234567", "placementid", "rewardedVideo"), 25L);

        System.out.println("-- FlurryInterstitial without appid:");
        // Without "appid" and with no local extras the load is refused, so only a failure line is
        // printed here.
        new FlurryInterstitial().loadAd(activity, printer("FlurryInterstitial"), null, Map.of("adspace", "Interstitial"));
        idle();

        infeed();
    }

    /**
     * rewardAmount is added to the local extras only when not null.
     */
    private void play(VmaxCustomAd ad, Map<String, Object> serverExtras, Long rewardAmount) {
        String name = ad.getClass().getSimpleName();
        System.out.println("-- " + name + ":");
        // Overridden so credits the adapter passes to its ad view are printed as well.
        VmaxAdView adView = new VmaxAdView(activity, name, VmaxAdView.UX_INTERSTITIAL) {
            @Override
            public void onUpdateVirtualCurrency(long virtualCurrency) {
                System.out.println(name + ": ad view credited " + virtualCurrency);
            }
        };
        Map<String, Object> localExtras = new HashMap<>();
        // The keys "vmaxAdPartner", "adview" and "rewardAmount" are the names the adapters look up
        // in their local extras.
        localExtras.put("vmaxAdPartner", new VmaxAdPartner());
        localExtras.put("adview", adView);
        if (rewardAmount != null) {
            localExtras.put("rewardAmount", rewardAmount);
        }
        ad.loadAd(activity, printer(name), localExtras, serverExtras);
        // Idling before showAd lets a load that answers through posted callbacks finish first.
        idle();
        ad.showAd();
        idle();
        // Invalidated last, after show has run.
        ad.onInvalidate();
    }

    private void infeed() throws Exception {
        // The bundled picture is copied to a temporary file so the native ad's icon can be given
        // as a file URI.
        File icon = File.createTempFile("icon", ".png");
        icon.deleteOnExit();
        try (InputStream in = activity.getAssets().open("app_data/img/01.png")) {
            Files.copy(in, icon.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        NativeAd nativeAd = new NativeAd(new JSONObject()
                .put("type", "NATIVE_AD").put("partner", "Vmax")
                .put("title", "Street Fighter II").put("ctaText", "Install")
                .put("desc", "The arcade classic").put("icon", icon.toURI().toString()));
        // Overridden so the in-feed helper receives the NativeAd built above from this view.
        VmaxAdView adView = new VmaxAdView(activity, "infeed", VmaxAdView.UX_NATIVE) {
            @Override
            public NativeAd getNativeAd() {
                return nativeAd;
            }
        };
        // One-element array so the listener's anonymous methods can store the outcome.
        String[] result = {null};
        System.out.println("-- VmaxNativeInfeed:");
        VmaxNativeInfeed infeed = new VmaxNativeInfeed(adView);
        infeed.setNativeViewListener(new NativeViewListener() {
            @Override
            public void onAttachSuccess(ViewGroup viewGroup) {
                result[0] = "attached [" + texts(viewGroup).trim() + "]";
            }

            @Override
            public void onAttachFailed(String message) {
                result[0] = "attach failed: " + message;
            }
        });
        infeed.setNativeAd();
        // Checks at most five seconds of wall time, idling the main looper and sleeping 20 ms per
        // round, and stops at the first answer.
        for (long end = System.currentTimeMillis() + 5000; result[0] == null && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        System.out.println("VmaxNativeInfeed: " + (result[0] == null ? "no answer" : result[0]));
    }

    private static String texts(View view) {
        // Each TextView adds its text with a leading space, so joined words stay apart; the caller
        // trims the first one.
        String texts = view instanceof TextView ? " " + ((TextView) view).getText() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /**
     * Prints every callback with the adapter's name, including the error code and description of a
     * failure.
     */
    private static VmaxCustomAdListener printer(String name) {
        return new VmaxCustomAdListener() {
            public void onAdLoaded() { System.out.println(name + ": loaded"); }
            public void onAdFailed(String code, String description) { System.out.println(name + ": failed " + code + " (" + description + ")"); }
            public void onAdShown() { System.out.println(name + ": shown"); }
            public void onAdDismissed() { System.out.println(name + ": dismissed"); }
            public void onAdClicked() { System.out.println(name + ": clicked"); }
            public void onLeaveApplication() { System.out.println(name + ": left the app"); }
            public void onVideoAdEnd(boolean completed) { System.out.println(name + ": video ended, completed " + completed); }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
