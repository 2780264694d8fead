// Stand-in for the ad SDK's native view listener: how a native-ad builder reports its result.
package com.dorvero.android.ads.nativeads;

import android.view.ViewGroup;

public interface NativeViewListener {
    void onAttachSuccess(ViewGroup viewGroup);

    void onAttachFailed(String message);
}
