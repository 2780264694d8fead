// Stand-in for the ad SDK's native ad image: where the image is served from.
package com.dorvero.android.ads.nativeads;

public class NativeImage {
    private final String url;

    public NativeImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
