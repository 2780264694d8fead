// Stand-in for Flurry's global ad settings: it keeps no listener and only logs the call.
package com.flurry.android;

import android.util.Log;

public class FlurryAds {
    /** The adapter only ever clears the global listener, so its type is left open here. */
    public static void setAdListener(Object listener) {
        Log.d("flurry", "global ad listener " + (listener == null ? "cleared" : "set"));
    }
}
