// Stand-in for the ad SDK's image request: one image URL and the view it goes into.
package com.dorvero.android.ads.api;

import android.widget.ImageView;

public class NativeImageDownload {
    final String url;
    final ImageView imageView;
    final int width;
    final int height;

    public NativeImageDownload(String url, ImageView imageView, int width, int height) {
        this.url = url;
        this.imageView = imageView;
        this.width = width;
        this.height = height;
    }
}
