// Stand-in for the list-ad library's ad row holder. The app builds each ad row's view itself in
// wrapAdView, so the holder carries nothing.
package com.clockbyte.admobadapter.expressads;

public class NativeExpressAdViewHolder {
}
