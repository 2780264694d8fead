/*
 * Shows the guide list with ads mixed into it and launches the emulator activity. onCreate sets
 * everything up in order: an interstitial on entry, the rate prompt, the share button, an
 * ad-wrapping adapter around a DetailAdapter built from the app_data/text and app_data/img
 * listings, a banner, the start triggers, and a cached interstitial. A list tap and the start
 * button both start the emulator activity, then show the cached interstitial if it is ready, or
 * else a StartAppAd one. The lifecycle methods forward to both VmaxAdView fields, and the back
 * button goes through the rating prompt first.
 */
package com.cyrono.guideforstreetfighter2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.clockbyte.admobadapter.expressads.AdmobExpressAdapterWrapper;
import com.clockbyte.admobadapter.expressads.NativeExpressAdViewHolder;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.dorvero.android.ads.api.VmaxAdSettings;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.nativeHelper.ContentStream.VmaxNativeContentStream;
import com.dorvero.android.ads.nativeads.NativeViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GuideDetailActivity extends Activity {
    DetailAdapter adapter;
    /**
     * Wraps adapter and adds ad rows; the ListView is given this wrapper, not adapter itself.
     */
    AdmobExpressAdapterWrapper adapterWrapper;
    private StartAppAd startAppAd = new StartAppAd(this);
    private VmaxAdView vmaxAdView;
    /**
     * Read by both click handlers. It is assigned further down in onCreate, but clicks can only
     * arrive after onCreate returns, so it is set by then.
     */
    private VmaxAdView vmaxInterstitial;
    List<String> mList = new ArrayList<>();
    List<String> imgList = new ArrayList<>();

    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This cast depends on App being the application class; if it were not, it would throw
        // ClassCastException.
        app = (App) getApplication();

        StartAppAd.showAd(this);

        // Done before the callback is set below and before onBackPressed can ask
        // shouldShowRateDialog.
        RateThisApp.Config config = new RateThisApp.Config(3, 2);
        RateThisApp.init(config);
        RateThisApp.onStart(this);
        setContentView(R.layout.layout_view);

        ImageView Share = findViewById(R.id.share);

        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a plain-text link to this app's store page, built from the running
                // package name, through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Play Classic Dinosaurs and Cadillacs Arcade games http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });

        String[] testDevicesIds = {"D7ED643D1B15CC704EC886B894016145", "B3EEABB8EE11C2BE770B684D95219ECB"};

        // The anonymous subclass overrides wrapAdView, so each ad slot the wrapper asks for
        // becomes a full-width, centred LinearLayout whose content arrives later from a native
        // VmaxAdView.
        adapterWrapper = new AdmobExpressAdapterWrapper(this, testDevicesIds) {

            @Override
            protected ViewGroup wrapAdView(NativeExpressAdViewHolder adViewHolder, ViewGroup parent, int position) {
                // Responsible for 'wrapping' the AdView to fit it in a row
                // i.e. wrap feed ad into LinearLayout and fill width
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final LinearLayout container = new LinearLayout(GuideDetailActivity.this);
                container.setGravity(Gravity.CENTER);
                container.setLayoutParams(lp);

                // A new native ad view is created and cached on every call, and the container goes
                // back empty; the listener below fills it or collapses it once the ad loads.
                VmaxAdView vmaxNativeAdView = new VmaxAdView(GuideDetailActivity.this, "YOUR_VMAX_NATIVE_ADSPOT_ID", VmaxAdView.UX_NATIVE);
                VmaxAdSettings vmaxAdSettings = new VmaxAdSettings();
                vmaxAdSettings.setAdmobNativeExpressAdSize(ViewGroup.LayoutParams.MATCH_PARENT, 250);
                vmaxNativeAdView.setAdSettings(vmaxAdSettings);
                vmaxNativeAdView.setAdListener(new VmaxAdListener() {
                    @Override
                    public void onAdReady(VmaxAdView vmaxAdView) {
                        VmaxNativeContentStream vmaxNativeContentStream = new VmaxNativeContentStream(vmaxAdView);
                        vmaxNativeContentStream.setNativeViewListener(new NativeViewListener() {
                            @Override
                            public void onAttachSuccess(ViewGroup viewGroup) {
                                // Clearing first ensures the container holds only the newly
                                // attached ad view.
                                container.removeAllViews();
                                container.setVisibility(View.VISIBLE);
                                container.addView(viewGroup);
                            }

                            @Override
                            public void onAttachFailed(String message) {
                                Log.i("vmax", "onAttachFailed : " + message);
                                // Setting GONE on failure means the empty ad slot takes no space
                                // in the list.
                                container.removeAllViews();
                                container.setVisibility(View.GONE);
                            }
                        });
                        vmaxNativeContentStream.setNativeAd();
                    }

                    @Override
                    public void onAdError(VmaxAdError vmaxAdError) {

                    }

                    @Override
                    public void onAdEnd(boolean b, long l) {

                    }

                    @Override
                    public void onAdDismissed(VmaxAdView vmaxAdView) {

                    }
                });
                vmaxNativeAdView.cacheAd();
                return container;


            }
        };

        // The text names set the number of rows, and the image names are matched to them by
        // position inside DetailAdapter.
        mList = app.listAssetFiles("app_data" + File.separator + "text");
        imgList = app.listAssetFiles("app_data" + File.separator + "img");

        adapter = new DetailAdapter(GuideDetailActivity.this, mList, imgList);

        adapterWrapper.setAdapter(adapter);
        // Caps the wrapper at 10 ads, with 3 data rows between ads and the first ad at index 0.
        adapterWrapper.setLimitOfAds(10);
        adapterWrapper.setNoOfDataBetweenAds(3);
        adapterWrapper.setFirstAdIndex(0);


        ListView listView = findViewById(R.id.list);
        listView.setAdapter(adapterWrapper);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row tap starts the emulator activity the same way, whatever its position
                // or id.
                Intent i = new Intent(GuideDetailActivity.this, com.mame4all.mlsug2.MAME4all.class);
                startActivity(i);


                // startActivity runs first, then an ad: the cached interstitial if its state is
                // STATE_AD_READY, or else a StartAppAd interstitial.
                if (vmaxInterstitial.getAdState() == VmaxAdView.AdState.STATE_AD_READY){
                    vmaxInterstitial.showAd();
                }else{
                    StartAppAd.showAd(GuideDetailActivity.this);
                }
            }
        });

        // The banner layout is filled and shown only once an ad is ready, and hidden again when
        // the ad is dismissed.
        LinearLayout bannerAdLayout = findViewById(R.id.bannerads);
        vmaxAdView = new VmaxAdView(this, "YOUR_VMAX_BANNER_ADSPOT_ID", VmaxAdView.UX_BANNER);
        vmaxAdView.setAdListener(new VmaxAdListener() {
            @Override
            public void onAdReady(VmaxAdView vmaxAdView) {
                // Removing all views first means a repeated onAdReady can add the same view again,
                // since addView rejects a view that already has a parent.
                bannerAdLayout.removeAllViews();
                bannerAdLayout.addView(vmaxAdView);
                bannerAdLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdError(VmaxAdError vmaxAdError) {

            }

            @Override
            public void onAdEnd(boolean b, long l) {

            }

            @Override
            public void onAdStarted(VmaxAdView vmaxAdView) {
                bannerAdLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdDismissed(VmaxAdView vmaxAdView) {
                bannerAdLayout.setVisibility(View.GONE);
            }
        });
        vmaxAdView.loadAd();


        ImageView btnStart = findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same as a row tap: start the emulator, then show whichever interstitial
                // is available.
                Intent i = new Intent(GuideDetailActivity.this, com.mame4all.mlsug2.MAME4all.class);
                startActivity(i);
                if (vmaxInterstitial.getAdState() == VmaxAdView.AdState.STATE_AD_READY){
                    vmaxInterstitial.showAd();
                }else{
                    StartAppAd.showAd(GuideDetailActivity.this);
                }
            }
        });

        vmaxInterstitial = new VmaxAdView(this, "YOUR_VMAX_INTERSTITIAL_ADSPOT_ID", VmaxAdView.UX_INTERSTITIAL);
        vmaxInterstitial.setAdListener(new VmaxAdListener() {
            @Override
            public void onAdReady(VmaxAdView vmaxAdView) {

            }

            @Override
            public void onAdError(VmaxAdError vmaxAdError) {
            }

            @Override
            public void onAdEnd(boolean b, long l) {
            }

            @Override
            public void onAdDismissed(VmaxAdView vmaxAdView) {
                // Caches a fresh interstitial after each dismissal, so a later start can show one
                // again.
                vmaxInterstitial.cacheAd();
            }
        });

        // First caching; until it reaches STATE_AD_READY, the click handlers fall back to
        // StartAppAd.
        vmaxInterstitial.cacheAd();

        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {

            }

            @Override
            public void onNoClicked() {
                // Declining or cancelling the rating prompt closes the screen, the same result as
                // pressing back when no prompt is due.
                finish();
            }

            @Override
            public void onCancelClicked() {
                finish();
            }
        });


    }

    /**
     * Pauses both ad views before the activity itself, then startAppAd, the instance created with
     * this activity when the field was set.
     */
    protected void onPause() {
        if (vmaxAdView != null) {
            vmaxAdView.onPause();
        }
        if (vmaxInterstitial != null) {
            vmaxInterstitial.onPause();
        }
        super.onPause();
        startAppAd.onPause();
    }

    /**
     * Resumes the ad views before super.onResume and startAppAd after it, matching the order in
     * onPause.
     */
    protected void onResume() {
        if (vmaxAdView != null) {
            vmaxAdView.onResume();
        }
        if (vmaxInterstitial != null) {
            vmaxInterstitial.onResume();
        }
        super.onResume();
        startAppAd.onResume();

    }

    /**
     * Releases both ad views before the activity is destroyed.
     */
    protected void onDestroy(){
        if (vmaxAdView != null) {
            vmaxAdView.onDestroy();
        }
        if (vmaxInterstitial != null) {
            vmaxInterstitial.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (vmaxAdView != null) {
            vmaxAdView.finish();
        }
        if (vmaxInterstitial != null) {
            vmaxInterstitial.finish();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // When a prompt is due, the screen stays open; it closes only if the prompt's No or Cancel
        // callback calls finish, and Yes leaves it open.
        if (RateThisApp.shouldShowRateDialog()) {
            RateThisApp.showRateDialogIfNeeded(this);
        } else {
            finish();
        }
    }
}
