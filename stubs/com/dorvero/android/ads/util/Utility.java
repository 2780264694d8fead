// Stand-in for the ad SDK's utilities: only the dp conversion is used.
package com.dorvero.android.ads.util;

import android.content.res.Resources;

public class Utility {
    public static int convertDpToPixel(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
