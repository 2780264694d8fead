// Stand-in for the ad SDK's listener that a partner adapter reports to.
package com.dorvero.android.ads.mediation.partners;

public interface VmaxCustomAdListener {
    void onAdLoaded();

    void onAdFailed(String errorCode, String errorDescription);

    void onAdShown();

    void onAdDismissed();

    void onAdClicked();

    void onLeaveApplication();

    void onVideoAdEnd(boolean isVideoCompleted);
}
