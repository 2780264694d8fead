// Stand-in for the ad SDK's ad view listener.
package com.dorvero.android.ads.common;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.exception.VmaxAdError;

public abstract class VmaxAdListener {
    public abstract void onAdReady(VmaxAdView vmaxAdView);

    public abstract void onAdError(VmaxAdError vmaxAdError);

    public abstract void onAdEnd(boolean isVideoCompleted, long reward);

    public void onAdStarted(VmaxAdView vmaxAdView) {
    }

    public abstract void onAdDismissed(VmaxAdView vmaxAdView);
}
