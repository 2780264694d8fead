// Stand-in for the Flurry analytics agent: it keeps no state and only logs what it is told.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Nothing reaches Flurry's servers, unlike the real agent, and the version string is fixed.
 */
public class FlurryAgent {
    private static final String TAG = "flurry";

    public static String getReleaseVersion() {
        return "stand-in 1.0";
    }

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "log enabled " + enabled);
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended");
    }

    public static void setGender(byte gender) {
        Log.d(TAG, "gender " + gender);
    }

    public static void setAge(int age) {
        Log.d(TAG, "age " + age);
    }

    public static void setLocation(float latitude, float longitude) {
        Log.d(TAG, "location " + latitude + "," + longitude);
    }
}
