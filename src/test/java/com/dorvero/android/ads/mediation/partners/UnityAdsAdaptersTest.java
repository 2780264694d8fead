/*
 * Drives the Unity Ads interstitial and rewarded-video adapters inside a Robolectric activity and
 * checks the ordered events each run records. Every test starts from the load helper, which gives
 * both adapters the same extras. It then shows the ad, calls the Unity listener callbacks
 * directly, or lets the load time out. Expected events are strings such as "loaded", "credit:25"
 * or "failed:1009", compared with the calls list, which can gather events from several adapters in
 * one test.
 */
package com.dorvero.android.ads.mediation.partners;

import static com.dorvero.android.ads.mediation.partners.FlurryInterstitialTest.idle;
import static com.unity3d.ads.UnityAds.UnityAdsError.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsAdaptersTest {
    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test;
     * tests that load two adapters into it check their combined events in load order.
     */
    private final FlurryInterstitialTest.Calls calls = new FlurryInterstitialTest.Calls();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
    }

    /**
     * Passes the listener's ad view, a reward of 25 and the given timeOut as local extras, and
     * calls idle() before returning, so tests read calls only after that.
     */
    private <T extends VmaxCustomAd> T load(T ad, FlurryInterstitialTest.Calls listener, String gameId, int timeOut) {
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("adview", listener.adView(activity));
        // The rewarded test expects this amount back as "credit:25" when a video completes.
        localExtras.put("rewardAmount", 25L);
        localExtras.put("timeOut", timeOut);
        // A null gameId becomes an empty server map instead of a "gameid" entry, because Map.of
        // throws NullPointerException on a null value.
        ad.loadAd(activity, listener, localExtras, gameId == null ? Map.of() : Map.of("gameid", gameId));
        idle();
        return ad;
    }

    @Test
    public void interstitialLoadsShowsAndFinishes() {
        UnityAdsInterstitial ad = load(new UnityAdsInterstitial(), calls, "game", 20);
        assertEquals(List.of("loaded"), calls);
        // No idle() follows showAd, so shown, end:true and dismissed are expected to be recorded
        // during the call itself.
        ad.showAd();
        assertEquals(List.of("loaded", "shown", "end:true", "dismissed"), calls);
    }

    @Test
    public void rewardedCompletedVideoCreditsRewardAmount() {
        UnityAdsRewardedVideo ad = load(new UnityAdsRewardedVideo(), calls, "game", 20);
        ad.showAd();
        // The credit comes between "shown" and "end:true".
        assertEquals(List.of("loaded", "shown", "credit:25", "end:true", "dismissed"), calls);
    }

    @Test
    public void missingGameIdFailsWith1009() {
        load(new UnityAdsInterstitial(), calls, null, 20);
        load(new UnityAdsRewardedVideo(), calls, null, 20);
        // 1009 is also the code INVALID_ARGUMENT maps to in assertErrorCodes.
        assertEquals(List.of("failed:1009", "failed:1009"), calls);
    }

    @Test
    public void placementReadyOnlyAfterTheTimeoutStaysFailed() throws InterruptedException {
        FlurryInterstitialTest.Calls rewardedCalls = new FlurryInterstitialTest.Calls();
        // With a timeOut of 0 the load gives up before any ready event. The interstitial reports
        // 1006 and the rewarded video 1013, the codes each uses for initialization errors in
        // errorNamesMapToCodes.
        UnityAdsInterstitial interstitial = load(new UnityAdsInterstitial(), calls, "", 0);
        UnityAdsRewardedVideo rewarded = load(new UnityAdsRewardedVideo(), rewardedCalls, "", 0);
        // Polls real time for at most 5000 ms in 20 ms steps and leaves early once both lists hold
        // an event, so a failure that never arrives shows up as an assertion failure, not a hang.
        for (long end = System.currentTimeMillis() + 5000;
             (calls.isEmpty() || rewardedCalls.isEmpty()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(List.of("failed:1006"), calls);
        assertEquals(List.of("failed:1013"), rewardedCalls);

        // Ready events for each adapter's own placement, arriving after the timeout, must not add
        // "loaded".
        UnityAds.initialize(activity, "game", interstitial, false);
        interstitial.onUnityAdsReady("video");
        rewarded.onUnityAdsReady("rewardedVideo");
        idle();
        assertEquals(List.of("failed:1006"), calls);
        assertEquals(List.of("failed:1013"), rewardedCalls);
    }

    @Test
    public void readyEventForAnotherPlacementDoesNotEndTheLoad() {
        UnityAdsInterstitial interstitial = load(new UnityAdsInterstitial(), calls, "", 20);
        UnityAdsRewardedVideo rewarded = load(new UnityAdsRewardedVideo(), calls, "", 20);
        // Ready events for the placement "other" must record nothing. Only "video" for the
        // interstitial and "rewardedVideo" for the rewarded ad end the load.
        interstitial.onUnityAdsReady("other");
        rewarded.onUnityAdsReady("other");
        idle();
        UnityAds.initialize(activity, "game", interstitial, false);
        interstitial.onUnityAdsReady("video");
        rewarded.onUnityAdsReady("rewardedVideo");
        idle();
        // onInvalidate after a successful load must add nothing, so the list ends with exactly one
        // "loaded" per adapter.
        interstitial.onInvalidate();
        rewarded.onInvalidate();
        assertEquals(List.of("loaded", "loaded"), calls);
    }

    @Test
    public void skippedOrFailedVideoEndsIncompleteWithoutReward() {
        // After "loaded", a SKIPPED or ERROR finish gives "end:false" then "dismissed", with no
        // "credit" entry even for the rewarded video.
        load(new UnityAdsInterstitial(), calls, "game", 20).onUnityAdsFinish("video", UnityAds.FinishState.SKIPPED);
        load(new UnityAdsRewardedVideo(), calls, "game", 20).onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        load(new UnityAdsRewardedVideo(), calls, "game", 20).onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.ERROR);
        assertEquals(List.of("loaded", "end:false", "dismissed", "loaded", "end:false", "dismissed",
                "loaded", "end:false", "dismissed"), calls);
    }

    @Test
    public void errorNamesMapToCodes() {
        assertErrorCodes(load(new UnityAdsInterstitial(), calls, "game", 20), "1006");
        assertErrorCodes(load(new UnityAdsRewardedVideo(), calls, "game", 20), "1013");
    }

    /**
     * Feeds every UnityAdsError constant to ad and expects one "failed:" entry with its code.
     * Clearing first also drops the "loaded" left by the load. Map.of accepts at most ten pairs
     * and this map already has ten, so another entry needs Map.ofEntries. A constant left out of
     * the map is expected as "failed:null".
     */
    private void assertErrorCodes(IUnityAdsListener ad, String initCode) {
        Map<UnityAds.UnityAdsError, String> codes = Map.of(NOT_INITIALIZED, initCode, INITIALIZE_FAILED, initCode,
                INIT_SANITY_CHECK_FAIL, initCode, INVALID_ARGUMENT, "1009", VIDEO_PLAYER_ERROR, "1010",
                SHOW_ERROR, "1010", AD_BLOCKER_DETECTED, "1002", FILE_IO_ERROR, "1012", DEVICE_ID_ERROR, "1012",
                INTERNAL_ERROR, "1012");
        for (UnityAds.UnityAdsError error : UnityAds.UnityAdsError.values()) {
            calls.clear();
            ad.onUnityAdsError(error, "test");
            // The constant's name labels the assertion, so a mismatch names the error that mapped
            // wrongly.
            assertEquals(error.name(), List.of("failed:" + codes.get(error)), calls);
        }
    }
}
