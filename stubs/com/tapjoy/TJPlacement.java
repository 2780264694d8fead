// Stand-in for a Tapjoy placement. A request made while connected always finds content; it is
// answered on the main looper, as a network answer would be. Showing is immediate: the content
// shows, plays its video and is dismissed.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean contentAvailable;
    private boolean contentReady;

    /** A listener that is also a TJPlacementVideoListener gets the video events too. */
    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        handler.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError("Tapjoy not connected"));
                return;
            }
            contentAvailable = true;
            listener.onRequestSuccess(this);
            contentReady = true;
            listener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /** Shows ready content once; it must be requested again before the next show. */
    public void showContent() {
        if (!contentReady) {
            Log.i(Tapjoy.TAG, name + " showContent without ready content");
            return;
        }
        contentAvailable = false;
        contentReady = false;
        TJPlacementVideoListener videoListener =
                listener instanceof TJPlacementVideoListener ? (TJPlacementVideoListener) listener : null;
        listener.onContentShow(this);
        if (videoListener != null) {
            videoListener.onVideoStart(this);
            videoListener.onVideoComplete(this);
        }
        listener.onContentDismiss(this);
    }
}
