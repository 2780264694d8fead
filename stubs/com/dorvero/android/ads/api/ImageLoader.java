// Replacement for the ad SDK's image loader: fetches and decodes each image off the main thread,
// then sets them all on their views on the main thread and reports once.
package com.dorvero.android.ads.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageLoader {
    private final List<NativeImageDownload> downloads;
    private NativeImageDownloadListener listener;

    public ImageLoader(Set<NativeImageDownload> downloads) {
        this.downloads = new ArrayList<>(downloads);
    }

    public void setNativeImageDownloadListener(NativeImageDownloadListener listener) {
        this.listener = listener;
    }

    public void execute() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Map<NativeImageDownload, Bitmap> bitmaps = new LinkedHashMap<>();
            try {
                for (NativeImageDownload download : downloads) {
                    bitmaps.put(download, decode(download));
                }
            } catch (IOException e) {
                Log.i("vmax", "image download failed: " + e);
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onTaskError();
                    }
                });
                return;
            }
            mainHandler.post(() -> {
                for (Map.Entry<NativeImageDownload, Bitmap> entry : bitmaps.entrySet()) {
                    entry.getKey().imageView.setImageBitmap(entry.getValue());
                }
                if (listener != null) {
                    listener.onTaskDone();
                }
            });
        }).start();
    }

    private static Bitmap decode(NativeImageDownload download) throws IOException {
        try (InputStream in = new URL(download.url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + download.url);
            }
            return Bitmap.createScaledBitmap(bitmap, download.width, download.height, true);
        }
    }
}
