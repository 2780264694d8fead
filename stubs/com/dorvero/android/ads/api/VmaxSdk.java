// Stand-in for the ad SDK's entry point: the reward listeners are the SDK's, so this only logs.
package com.dorvero.android.ads.api;

import android.util.Log;

public class VmaxSdk {
    public static void notifyVmaxAdRewardListeners(long virtualCurrency) {
        Log.d("vmax", "reward listeners notified: " + virtualCurrency);
    }
}
