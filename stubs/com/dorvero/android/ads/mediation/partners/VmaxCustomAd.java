// Stand-in for the ad SDK's mediation base class: the SDK loads each partner adapter through it.
package com.dorvero.android.ads.mediation.partners;

import android.content.Context;

import java.util.Map;

public abstract class VmaxCustomAd {
    public abstract void loadAd(Context context, VmaxCustomAdListener listener, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void showAd();

    public abstract void onInvalidate();
}
