// Stand-in for the ad SDK's image loading listener.
package com.dorvero.android.ads.api;

public interface NativeImageDownloadListener {
    void onTaskDone();

    void onTaskError();
}
