/*
 * Robolectric tests of TapjoyRewarded: loading, showing and crediting the whole balance to the ad
 * view, failure codes for empty or missing extras and for content that is not ready, and currency
 * calls made while disconnected. Tapjoy keeps its balance and connection in static state, so setUp
 * resets it before each test, and several tests reset it again midway to drop the connection.
 * Callbacks and credits are recorded by FlurryInterstitialTest's Calls and compared as whole
 * lists.
 */
package com.dorvero.android.ads.mediation.partners;

import static com.dorvero.android.ads.mediation.partners.FlurryInterstitialTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TapjoyRewardedTest {
    /**
     * Both values must be non-empty for a load to start.
     */
    private static final Map<String, Object> EXTRAS = Map.of("placementname", "rewarded", "sdkkey", "key");

    private final FlurryInterstitialTest.Calls calls = new FlurryInterstitialTest.Calls();
    private final TapjoyRewarded ad = new TapjoyRewarded();
    private Activity activity;

    @Before
    public void setUp() {
        // Clears the SDK's static balance and connection left by an earlier test.
        Tapjoy.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
    }

    private void load() {
        // The ad view from Calls goes in under "adview", so credits land in the same list as the
        // callbacks.
        ad.loadAd(activity, calls, Map.of("adview", calls.adView(activity)), EXTRAS);
    }

    @Test
    public void loadsShowsAndCreditsTheWholeBalance() {
        Tapjoy.awardCurrency(50);
        load();
        idle();
        assertEquals(List.of("loaded"), calls);
        ad.showAd();
        idle();
        // Showing gives shown and dismissed, then one credit for the whole balance of 50.
        assertEquals(List.of("loaded", "shown", "dismissed", "credit:50"), calls);
        Tapjoy.awardCurrency(30);
        // A later award of 30 is credited without another show, within ten seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("loaded", "shown", "dismissed", "credit:50", "credit:30"), calls);
    }

    @Test
    public void emptyOrMissingExtrasFailWith1009() {
        // Empty placement name, empty SDK key and missing SDK key each fail with 1009; fresh
        // instances are used for the second and third.
        ad.loadAd(activity, calls, null, Map.of("placementname", "", "sdkkey", "key"));
        new TapjoyRewarded().loadAd(activity, calls, null, Map.of("placementname", "rewarded", "sdkkey", ""));
        new TapjoyRewarded().loadAd(activity, calls, null, Map.of("placementname", "rewarded"));
        idle();
        assertEquals(List.of("failed:1009", "failed:1009", "failed:1009"), calls);
    }

    @Test
    public void contentNotReadyOrNotAvailableFails() {
        load();
        // Running only the first posted task leaves the content not ready, so showAd fails with
        // 1010 before the rest of the load reports loaded.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ad.showAd();
        idle();
        // A success for a new placement whose content is not available reports 1001.
        ad.onRequestSuccess(new TJPlacement(activity, "rewarded", ad));
        assertEquals(List.of("failed:1010", "loaded", "failed:1001"), calls);
    }

    @Test
    public void spendWhileDisconnectedRunsAfterTheReconnect() {
        load();
        idle();
        // The reset drops the connection, so the spend of 20 waits and the credit of 20 arrives
        // only after the reconnect.
        Tapjoy.reset();
        Tapjoy.awardCurrency(20);
        ad.spendCurrency(20, "rewarded", "key");
        idle();
        assertEquals(List.of("loaded", "credit:20"), calls);
    }

    @Test
    public void applicationContextStillGetsCreditsAndFailures() {
        Tapjoy.awardCurrency(50);
        // Loaded with the application context instead of the activity, yet credits and failures
        // still reach the listener.
        ad.loadAd(RuntimeEnvironment.getApplication(), calls, Map.of("adview", calls.adView(activity)), EXTRAS);
        idle();
        ad.showAd();
        idle();
        Tapjoy.reset();
        // After the reset, asking with an empty key fails with 1013.
        ad.getCurrency("rewarded", "");
        idle();
        assertEquals(List.of("loaded", "shown", "dismissed", "credit:50", "failed:1013"), calls);
    }

    @Test
    public void currencyCallsThatCannotBeServedFail() {
        load();
        idle();
        // Spending 10 from a zero balance fails with 1012.
        ad.spendCurrency(10, "rewarded", "key");
        idle();
        Tapjoy.reset();
        // While disconnected, two back-to-back requests report 1013 only once.
        ad.getCurrency("rewarded", "key");
        ad.getCurrency("rewarded", "key");
        assertEquals(List.of("loaded", "failed:1012", "failed:1013"), calls);

        idle();
        Tapjoy.reset();
        calls.clear();
        // After the looper has run and the SDK is reset once more, a new request no longer fails
        // with 1013.
        ad.getCurrency("rewarded", "key");
        idle();
        assertFalse(calls.toString(), calls.contains("failed:1013"));
    }
}
