/*
 * Adapts a Flurry interstitial to the mediation layer's custom-ad contract. loadAd reads the app
 * id and ad space from serverExtras and applies optional partner info and targeting from
 * localExtras. It then starts a Flurry session and fetches the ad, with this object registered as
 * the Flurry listener. Flurry callbacks are forwarded to the stored VmaxCustomAdListener: fetched
 * becomes loaded, rendered becomes shown, close becomes dismissed, and errors become onAdFailed
 * codes. showAd only works after loadAd has created the ad, and onInvalidate destroys it, ends the
 * session and drops the listener.
 */
package com.dorvero.android.ads.mediation.partners;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.dorvero.android.ads.api.VmaxAdPartner;

import java.util.Map;

/**
 * <p/>mediation for Flurry interstitial ads.
 */
public class FlurryInterstitial extends VmaxCustomAd implements FlurryAdInterstitialListener {

    /**
     * Public and mutable; it gates most log calls, but the partner-name, location and onError logs
     * are written regardless.
     */
    public boolean LOGS_ENABLED = true;
    private Context mcontext;
    private FlurryAdInterstitial mFlurryAdInterstitial = null;
    private VmaxCustomAdListener mInterstitialListener;


    private FrameLayout adLayout;


    /**
     * serverExtras key for the optional ad space; when absent, DEFAULT_ADSPACE_NAME is used.
     */
    private static final String ADSPACE_NAME = "adspace";
    private static final String DEFAULT_ADSPACE_NAME = "Interstitial";

    /**
     * serverExtras key for the mandatory Flurry app id, checked by extrasAreValid.
     */
    private static final String APP_ID = "appid";
    /**
     * Taken from localExtras when present and stamped with the Flurry partner name and SDK release
     * version.
     */
    private VmaxAdPartner vmaxAdPartner;


    private String adSpace;
    private String appid;

    @Override
    public void loadAd(Context context, VmaxCustomAdListener customEventListener, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            mcontext = context;
            Log.i("vmax", "FlurryInterstitial SDK verison:: " + FlurryAgent.getReleaseVersion());


            mInterstitialListener = customEventListener;
            adLayout = new FrameLayout(mcontext);


            // A null serverExtras and a missing app id both report code 1009, differing only in
            // the message.
            if (serverExtras != null) {
                if (extrasAreValid(serverExtras)) {
                    /**
                     * Extract the parameters from serverExtras.
                     *
                     * **/

                    appid = serverExtras.get(APP_ID).toString();
                    if (serverExtras.containsKey(ADSPACE_NAME))
                        adSpace = serverExtras.get(ADSPACE_NAME).toString();
                    else
                        adSpace = DEFAULT_ADSPACE_NAME;
                    if (localExtras != null) {

                        // The value is cast without a type check; a value of another type throws
                        // ClassCastException, which the catch reports as 1012, and the fetch is
                        // skipped.
                        if (localExtras.containsKey("vmaxAdPartner")) {
                            vmaxAdPartner = (VmaxAdPartner) localExtras.get("vmaxAdPartner");
                            Log.d("vmax", "VmaxAdPartnerName Flurry");
                            vmaxAdPartner.setPartnerName("Flurry");
                            Log.d("vmax", "VmaxAdPartnerSDKVersion " + FlurryAgent.getReleaseVersion());
                            vmaxAdPartner.setPartnerSDKVersion(FlurryAgent.getReleaseVersion());
                        }
                        if (localExtras.containsKey("gender")) {
                            if (LOGS_ENABLED)
                                Log.i("vmax", "Gender : " + localExtras.get("gender").toString());
                            // Case-insensitive mapping: "Male" gives 1, "FEMALE" gives 0, and any
                            // other text, such as "other", gives -1.
                            if (localExtras.get("gender").toString().equalsIgnoreCase("male"))
                                FlurryAgent.setGender((byte) 1);
                            else if (localExtras.get("gender").toString().equalsIgnoreCase("female"))
                                FlurryAgent.setGender((byte) 0);
                            else
                                FlurryAgent.setGender((byte) -1);
                        }
                        if (localExtras.containsKey("age")) {
                            if (LOGS_ENABLED)
                                Log.i("vmax", "Age : " + localExtras.get("age").toString());
                            // A non-integer age such as "25.5" throws NumberFormatException, which
                            // lands in the catch as 1012 before any session starts or ad is
                            // fetched.
                            FlurryAgent.setAge(Integer.parseInt(localExtras.get("age").toString()));
                        }
                        if (localExtras.containsKey("location")) {
                            Log.i("vmax", "location : " + String.valueOf(((Location) localExtras.get("location")).getLatitude()) + String.valueOf(((Location) localExtras.get("location")).getLongitude()));
                            // Latitude and longitude go from double to String to float, so they
                            // keep only float precision, about seven significant digits.
                            FlurryAgent.setLocation(Float.parseFloat(String.valueOf(((Location) localExtras.get("location")).getLatitude())), Float.parseFloat(String.valueOf(((Location) localExtras.get("location")).getLongitude())));
                        }
                    }


                    // Flurry is initialised and the session opened with the same app id before the
                    // ad object is built; the session is closed again in onInvalidate.
                    FlurryAgent.setLogEnabled(true);
                    FlurryAgent.init(mcontext, appid);
                    FlurryAgent.onStartSession(mcontext, appid);

                    mFlurryAdInterstitial = new FlurryAdInterstitial(context, adSpace);
                    // The listener is attached before fetchAd so the asynchronous result reaches
                    // onFetched or onError on this object.
                    mFlurryAdInterstitial.setListener(this);
                    mFlurryAdInterstitial.fetchAd();


                } else {
                    if (mInterstitialListener != null)
                        mInterstitialListener.onAdFailed("1009", "FlurryInterstitial Mandatory parameter missing");
                }
            } else {
                if (mInterstitialListener != null)
                    mInterstitialListener.onAdFailed("1009", "FlurryInterstitial serverExtras missing");
            }

        } catch (Exception e) {
            // Maps the exception message to a code: "fetch" in any case gives 1013, "render" gives
            // 1010, and anything else, including a null message, gives 1012, because
            // equalsIgnoreCase(null) is false.
            if (mInterstitialListener != null) {
                if ("FETCH".equalsIgnoreCase(e.getMessage()))
                    mInterstitialListener.onAdFailed("1013", "FlurryInterstitial " + e.getMessage());
                else if ("RENDER".equalsIgnoreCase(e.getMessage()))
                    mInterstitialListener.onAdFailed("1010", "FlurryInterstitial " + e.getMessage());
                else
                    mInterstitialListener.onAdFailed("1012", "FlurryInterstitial " + e.getMessage());
            }
            if (LOGS_ENABLED)
                Log.i("vmax", "load Flurry Interstitial Exception:: " + e);
            e.printStackTrace();
        }


    }

    @Override
    public void showAd() {

        try {
            if (LOGS_ENABLED)
                Log.i("vmax", "show Flurry Interstitial:: ");
            // If loadAd never built the ad, this throws NullPointerException, which the catch
            // reports as 1012.
            mFlurryAdInterstitial.displayAd();
        } catch (Exception e) {
            e.printStackTrace();
            if (mInterstitialListener != null) {
                if ("FETCH".equalsIgnoreCase(e.getMessage()))
                    mInterstitialListener.onAdFailed("1013", "FlurryInterstitial " + e.getMessage());
                else if ("RENDER".equalsIgnoreCase(e.getMessage()))
                    mInterstitialListener.onAdFailed("1010", "FlurryInterstitial " + e.getMessage());
                else
                    mInterstitialListener.onAdFailed("1012", "FlurryInterstitial " + e.getMessage());
            }

        }

    }

    @Override
    public void onInvalidate() {
        /**
         * Releases the Flurry interstitial and ends the Flurry session.
         */

        try {
            if (LOGS_ENABLED)
                Log.i("vmax", "onInvalidate Interstitial:: ");
            if (mFlurryAdInterstitial != null)
                mFlurryAdInterstitial.destroy();
            // Clears the global FlurryAds listener as well as the per-ad one released by destroy.
            FlurryAds.setAdListener(null);
            FlurryAgent.onEndSession(mcontext);
            // Once these references are null, any later Flurry callback is skipped by the null
            // checks in the handlers.
            mInterstitialListener = null;
            mFlurryAdInterstitial = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the key's presence is checked; a key mapped to null passes here, then throws on
     * toString in loadAd and is reported as 1012.
     */
    private boolean extrasAreValid(Map<String, Object> serverExtras) {

        return (serverExtras.containsKey(APP_ID));


    }

    /**
     * These three lifecycle hooks do nothing; the Flurry session ends only through onInvalidate.
     */
    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    @Override
    public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {

        if (LOGS_ENABLED)
            Log.d("vmax", "Flurry interstitial ad onFetched.");

        // A completed fetch is reported as loaded, which is the point at which the caller may call
        // showAd.
        if (mInterstitialListener != null)
            mInterstitialListener.onAdLoaded();

    }

    @Override
    public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {


        if (LOGS_ENABLED)
            Log.d("vmax", "Flurry interstitial onRendered.");
        // Rendering, not onDisplay, is what the mediation layer receives as the ad being shown.
        if (mInterstitialListener != null)
            mInterstitialListener.onAdShown();

    }

    /**
     * Only logged; the shown event is sent from onRendered.
     */
    @Override
    public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {

        if (LOGS_ENABLED)
            Log.d("vmax", "Flurry interstitial onDisplay.");
    }

    @Override
    public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
        if (LOGS_ENABLED)
            Log.d("vmax", "Flurry interstitial onClose.");
        // Closing the interstitial is reported as dismissal; the Flurry session stays open until
        // onInvalidate.
        if (mInterstitialListener != null)
            mInterstitialListener.onAdDismissed();

    }

    @Override
    public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {

        if (LOGS_ENABLED)
            Log.d("vmax", "Flurry interstitial onAppExit.");
        if (mInterstitialListener != null)
            mInterstitialListener.onLeaveApplication();
    }

    @Override
    public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {

        if (LOGS_ENABLED)
            Log.d("vmax", "Flurry interstitial ad onClicked.");
        if (mInterstitialListener != null)
            mInterstitialListener.onAdClicked();

    }

    @Override
    public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
        if (LOGS_ENABLED)
            Log.d("vmax", "Flurry interstitial onVideoCompleted.");
        // Always reports the video as fully completed, since Flurry signals only completion here.
        if (mInterstitialListener != null)
            mInterstitialListener.onVideoAdEnd(true);
    }

    @Override
    public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int errorCode) {
        Log.d("vmax", "Flurry onError: " + flurryAdErrorType + " ErrorCode= " + errorCode);

        // The ad is destroyed on every error type, including click errors, before the listener is
        // told.
        if (mFlurryAdInterstitial != null)
            mFlurryAdInterstitial.destroy();


        if (mInterstitialListener != null) {
            // Compares the enum's exact name, case-sensitively, unlike the catch blocks: FETCH
            // gives 1013, RENDER gives 1010, and CLICK or any other type gives 1012.
            if (flurryAdErrorType.toString().equals("FETCH"))
                mInterstitialListener.onAdFailed("1013", "FlurryInterstitial " + flurryAdErrorType);
            else if (flurryAdErrorType.toString().equals("RENDER"))
                mInterstitialListener.onAdFailed("1010", "FlurryInterstitial " + flurryAdErrorType);

            else if (flurryAdErrorType.toString().equals("CLICK"))
                mInterstitialListener.onAdFailed("1012", "FlurryInterstitial " + flurryAdErrorType);


            else
                mInterstitialListener.onAdFailed("1012", "FlurryInterstitial " + flurryAdErrorType);
        }
    }
}
