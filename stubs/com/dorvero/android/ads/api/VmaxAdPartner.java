// Stand-in for the ad SDK's partner record: it only logs what the adapters tell it.
package com.dorvero.android.ads.api;

import android.util.Log;

public class VmaxAdPartner {
    public void setPartnerName(String name) {
        Log.d("vmax", "partner name " + name);
    }

    public void setPartnerSDKVersion(String version) {
        Log.d("vmax", "partner SDK version " + version);
    }
}
