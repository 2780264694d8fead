// Stand-in for the StartApp ad service: showing an ad only logs it.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    /** Made as a field initialiser, before its activity is attached: the context is not touched. */
    public StartAppAd(Context context) {
    }

    public static void showAd(Context context) {
        Log.i("StartApp", "ad shown");
    }

    public void onPause() {
        Log.i("StartApp", "paused");
    }

    public void onResume() {
        Log.i("StartApp", "resumed");
    }
}
