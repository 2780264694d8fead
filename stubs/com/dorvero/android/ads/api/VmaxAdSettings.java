// Stand-in for the ad SDK's per-view settings: only the native express size is used.
package com.dorvero.android.ads.api;

public class VmaxAdSettings {
    int nativeExpressAdWidth;
    int nativeExpressAdHeight;

    public void setAdmobNativeExpressAdSize(int width, int height) {
        nativeExpressAdWidth = width;
        nativeExpressAdHeight = height;
    }
}
