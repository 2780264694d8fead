// Stand-in for the ad SDK's ad error; the stand-in ad server always has an ad, so none is raised.
package com.dorvero.android.ads.exception;

public class VmaxAdError extends Exception {
}
