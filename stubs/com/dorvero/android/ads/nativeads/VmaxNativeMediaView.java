// Stand-in for the ad SDK's native media view; the stand-in's ads carry none.
package com.dorvero.android.ads.nativeads;

import android.content.Context;
import android.widget.RelativeLayout;

public class VmaxNativeMediaView extends RelativeLayout {
    public VmaxNativeMediaView(Context context) {
        super(context);
    }
}
