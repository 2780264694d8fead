/*
 * Builds an in-feed native ad view for a VmaxAdView and attaches it, choosing how by the native
 * ad's type. setNativeAd sizes a new RelativeLayout container and hands it to attachNativeAd. For
 * app-install and content ads that fills the container with a single image, for express ads it
 * adds nothing, for the carousel type it reports failure, and for every other type it inflates the
 * vmax_in_feed layout through registerAndShowNewsFeed. Image requests collect in the shared
 * nativeImageDownloads set through addImgDownloadUrl, and one ImageLoader fetches them together.
 * The NativeViewListener is read when each outcome is reported, so it should be set before
 * setNativeAd.
 */
package com.dorvero.android.ads.nativeHelper.Infeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.ImageLoader;
import com.dorvero.android.ads.api.NativeImageDownload;
import com.dorvero.android.ads.api.NativeImageDownloadListener;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.util.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Per-attach state lives in fields (container, inflated view, its child views, copied texts,
 * download set and banner flag) that attachNativeAd, registerAndShowNewsFeed and registerClick
 * hand to one another, so a second attach overwrites the first one's state.
 */
public class VmaxNativeInfeed {
    private Context context;
    private NativeAd nativeAd;
    private TextView titleTextView;

    private ViewGroup.LayoutParams containerlayoutParams;
	private ImageView vmax_iv_icon;
	private ImageView vmax_adchoice;
	private Button vmax_cta;
    private RatingBar ratingBar;
    private RelativeLayout containerView;
    private RelativeLayout nativeView;

    /**
     * Copied from the ad in the layout path before inflation; a null rating hides the rating bar.
     */
    private String title = "";
    private String cta = "";
    private String description = "";
    private String rating = null;

    /**
     * Found in the inflated layout: the text and icon block, and a banner image that replaces it
     * when the ad has a banner URL but no icon URL.
     */
    LinearLayout infeedElementContainer;
    ImageView recoverBannerImage;
    private String adType;

    private VmaxAdView vmaxAdView;
    private HashSet<NativeImageDownload> nativeImageDownloads;
    private String nativeAdPartner;
    private NativeViewListener nativeViewListener;

    /**
     * Set only by the banner fallback in registerAndShowNewsFeed; registerClick then registers the
     * banner image instead of the call-to-action button.
     */
    private boolean attemptingNativeBanner = false;

    /**
     * Takes the ad, its context and its partner name from the given view once, and later calls use
     * those values.
     */
    public VmaxNativeInfeed(VmaxAdView vmaxadview) {
        nativeAd = vmaxadview.getNativeAd();
        context = vmaxadview.getContext();
        nativeAdPartner = nativeAd.getNativeAdPartner();
        this.vmaxAdView = vmaxadview;
        if (vmaxadview != null) {
            adType = vmaxadview.getAdType();
        }
    }

    public void setNativeViewListener(NativeViewListener nViewListener) {
        nativeViewListener = nViewListener;
    }

    public void setNativeAd() {

        try {
            ViewGroup.LayoutParams vgLayoutParams = null;
            // Express ads are sized from the view; other types always get 320x80 dp.
            if (nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equals("EXPRESS_AD")) {
                int expressAdWidth = 320;
                // A nativeAdWidth of 1 means full screen width. Any other value is treated as dp,
                // so nativeAdWidth 300 gives convertDpToPixel(300). The 320 default, in raw
                // pixels, is kept only when there is no view.
                if (vmaxAdView != null && vmaxAdView.nativeAdWidth == 1) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    Context contextTemp = context;
                    // The context may be a MutableContextWrapper, so its base context is unwrapped
                    // before the cast; a context that is not an Activity throws
                    // ClassCastException, which is caught below and reported as a failure.
                    if (context instanceof MutableContextWrapper) {
                        contextTemp = ((MutableContextWrapper) context).getBaseContext();
                    }
                    Activity activity = (Activity) contextTemp;
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    expressAdWidth = metrics.widthPixels;
                }
                else if (vmaxAdView != null) {
                    expressAdWidth = Utility.convertDpToPixel(vmaxAdView.nativeAdWidth);
                }

                int expressAdHeight = 80;
                // A nativeAdHeight of 2 means wrap content, and any other value is read as dp; 80
                // raw pixels stays only when there is no view.
                if (vmaxAdView != null && vmaxAdView.nativeAdHeight == 2) {
                    expressAdHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                else if (vmaxAdView != null){
                    expressAdHeight = Utility.convertDpToPixel(vmaxAdView.nativeAdHeight);
                }


                vgLayoutParams = new ViewGroup.LayoutParams(expressAdWidth, expressAdHeight);
            }
            else {
                vgLayoutParams = new ViewGroup.LayoutParams(Utility.convertDpToPixel(320), Utility
                        .convertDpToPixel(80));
            }

        	// This local container shadows the field; attachNativeAd stores it in the field.
        	RelativeLayout containerView = new RelativeLayout(context);
            containerView.setLayoutParams(vgLayoutParams);
            attachNativeAd(containerView);
        }
        catch (Exception e) {
            // A sizing or attach failure cancels rendering on the ad and passes the exception
            // message to the listener, if one is set.
            e.printStackTrace();
            if (nativeAd != null) {
                nativeAd.cancelRenderingNativeAd(vmaxAdView);
            }
            if (nativeViewListener != null) {
                nativeViewListener.onAttachFailed(e.getMessage());
            }
        }
    }

    private void attachNativeAd(RelativeLayout t_containerView) {
    	try {
            // Reset so a banner fallback or downloads from a previous attach do not change which
            // views registerClick uses or which images load.
            attemptingNativeBanner = false;
            nativeImageDownloads = null;
            containerView = t_containerView;
            Log.i("vmax", "Inside attachNativeAd");
            // Clears any earlier children so a reused container holds only this ad.
            if (containerView.getChildCount() > 0){
                containerView.removeAllViews();
            }
            
            String nativeAdType = null;
            if (nativeAd != null && nativeAd.getNativeAdType() != null) {
            	nativeAdType = nativeAd.getNativeAdType();
            }
            
            // The container itself is the ad view, tagged "Infeed", and is passed in both view
            // slots with no click list.
            if (nativeAdType != null && (nativeAdType.equals("APP_INSTALL_AD") || nativeAdType.equals("CONTENT_AD"))) {
            	containerView.setTag("Infeed");
                // As in the layout path: the icon at 48x48, or with no icon the banner at 320x80.
                ImageView adImage = new ImageView(context);
                containerView.addView(adImage);
                if (nativeAd.getIcon() != null && nativeAd.getIcon().getUrl() != null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl())) {
                    addImgDownloadUrl(nativeAd.getIcon().getUrl(), adImage, 48, 48);
                }
                else if (nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())) {
                    addImgDownloadUrl(nativeAd.getImageBanner().getUrl(), adImage, 320, 80);
                }
            	nativeAd.registerViewForInteraction(vmaxAdView, containerView, containerView, null);
            	// new Handler() binds to the calling thread's Looper, so setNativeAd must run on a
            	// thread that has one, usually the main thread. After one second the queued images
            	// load; if neither an icon URL nor a banner URL was queued, failure is reported
            	// instead.
            	new Handler().postDelayed(new Runnable() {
    				@Override
    		        public void run() {
    					try {
                            if (nativeImageDownloads != null && nativeImageDownloads.size() != 0) {
                                ImageLoader task = new ImageLoader(nativeImageDownloads);
                                // onTaskDone reports success with the filled container, and
                                // onTaskError reports a fixed message.
                                task.setNativeImageDownloadListener(new NativeImageDownloadListener() {

                                    @Override
                                    public void onTaskDone() {
                                        if (nativeViewListener != null) {
                                            nativeViewListener.onAttachSuccess(containerView);
                                        }
                                    }

                                    @Override
                                    public void onTaskError() {
                                        if (nativeViewListener != null) {
                                            nativeViewListener.onAttachFailed("Native ad rendition error");
                                        }
                                    }
                                });
                                task.execute();
                            }
                            else {
                                if (nativeViewListener != null) {
                                    nativeViewListener.onAttachFailed("Insufficient elements for Native Ad");
                                }
                            }
                        }
                        catch (Exception e) {

                        }
    		        }
    			}, 1000);
            }
        	else if (nativeAdType != null && nativeAdType.equals("EXPRESS_AD")) {
        		if (vmaxAdView != null) {
	        		// Express content is not built here: the empty container is tagged "Express"
	        		// and registered as-is, and success is reported one second later without
	        		// loading any image.
	        		containerView.setTag("Express");
	        		nativeAd.registerViewForInteraction(vmaxAdView, containerView, null, null);

	    			new Handler().postDelayed(new Runnable() {
		    			@Override
	    		  	      public void run() {
	    		  	      		try {
	                                if (nativeViewListener != null) {
                                                nativeViewListener.onAttachSuccess(containerView);
                                    }
	    		  	      		}
	    		  	      		catch (Exception e) {

	    		  	      		}
	    		            }
	    		  	}, 1000);
        		}
            }
        	else if (nativeAdType != null && nativeAdType.equals("Inmobi Carousel")) {
            	// This type is always refused: one second later rendering is cancelled and the
            	// listener hears the size limit as the reason.
            	new Handler().postDelayed(new Runnable() {
    				@Override
    		        public void run() {
    					try {
                            if (nativeAd != null) {
                                nativeAd.cancelRenderingNativeAd(vmaxAdView);
                            }
                            if (nativeViewListener != null) {
                                nativeViewListener.onAttachFailed("Cannot Render Inmobi carousel Ads in Vmax Infeed Container(320x80)");
                            }
                        }
                        catch (Exception e) {

                        }
    		        }
    			}, 1000);
            }
        	else {
            	// Any other type, a null type included, takes the layout path; the inflated view
            	// wraps its content inside the sized container.
            	containerlayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                		ViewGroup.LayoutParams.WRAP_CONTENT);


                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Copied into fields before inflation because registerAndShowNewsFeed reads them
                // from there.
                title = nativeAd.getTitle();
                cta = nativeAd.getCtaText();
                if (nativeAd.getRating() != null) {
                    rating = nativeAd.getRating();
                }
                description = nativeAd.getDesc();

                // The layout is looked up by name in the host app's package. If the app has no
                // vmax_in_feed layout the id is 0, inflate throws Resources.NotFoundException, and
                // the catch below reports the failure.
                RelativeLayout nativeView = (RelativeLayout) inflater.inflate(context.getResources()
                        .getIdentifier("vmax_in_feed", "layout", context.getPackageName()), null, false);
				registerAndShowNewsFeed(nativeView);
            }
        }
        catch (Exception e) {
            Log.i("vmax", "Inside attachNativeAd Exception: "+e);
            e.printStackTrace();
            if (nativeAd != null) {
                nativeAd.cancelRenderingNativeAd(vmaxAdView);
            }
            if (nativeViewListener != null) {
                nativeViewListener.onAttachFailed(e.getMessage());
            }
        }
	}

	/**
	 * Each child view is found by resource name. recoverBannerImage and infeedElementContainer are
	 * null-checked and so optional; a missing description, title, rating bar, ad-choice image or
	 * button throws NullPointerException on first use, which ends in the catch below.
	 */
	private void registerAndShowNewsFeed(RelativeLayout nativeView) {
        try {
            Log.i("vmax", "Inside registerAndShowNewsFeed");
            this.nativeView = nativeView;
            TextView desc = nativeView.findViewById(context.getResources().getIdentifier("vmax_tv_desc", "id", context.getPackageName()));
            titleTextView = nativeView.findViewById(context.getResources().getIdentifier("vmax_tv_title", "id", context.getPackageName()));

            vmax_iv_icon = nativeView.findViewById(context.getResources().getIdentifier("vmax_iv_icon", "id", context.getPackageName()));
            vmax_adchoice = nativeView.findViewById(context.getResources().getIdentifier("vmax_adchoice", "id", context.getPackageName()));
            ratingBar = nativeView.findViewById(context.getResources().getIdentifier("vmax_rating_bar", "id", context.getPackageName()));
            recoverBannerImage = nativeView.findViewById(context.getResources().getIdentifier("recoverBannerImage", "id", context.getPackageName()));
            infeedElementContainer = nativeView.findViewById(context.getResources().getIdentifier("infeedElementContainer", "id", context.getPackageName()));

            // A null or empty rating hides the bar. Otherwise the string is parsed as a float, so
            // "4.5" shows four and a half stars; text that is not a number throws
            // NumberFormatException and the attach fails.
            if (rating == null || rating.equals("")) {
                ratingBar.setVisibility(View.GONE);
            }
            else {
                ratingBar.setRating(Float.parseFloat(rating));
                ratingBar.setVisibility(View.VISIBLE);
            }

            vmax_adchoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad-choice URL is read on each click, not at attach time.
                    String adChoiceActionUrl = nativeAd.getAdChoiceUrl();
                    Uri uri = Uri.parse(adChoiceActionUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });

            vmax_cta = nativeView.findViewById(context.getResources().getIdentifier("vmax_cta", "id", context.getPackageName()));

            titleTextView.setText(title);
            desc.setText(description);
            vmax_cta.setText(cta);

            // The icon is queued at 48x48; with no icon URL it may be replaced by the banner
            // fallback below.
            if (nativeAd.getIcon() != null && nativeAd.getIcon().getUrl() != null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl())) {
                addImgDownloadUrl(nativeAd.getIcon().getUrl(), vmax_iv_icon, 48, 48);
            }

            // Only for the partner matched here is the ad-choice image queued at 15x15 and shown.
            // Every other partner gets a title resized to 223x24 dp; the change is posted so it
            // runs through the title view's message queue after the current work.
            if (nativeAdPartner.equals("facebook")) {
                if (nativeAd.getImageAdChoice() != null && nativeAd.getImageAdChoice().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageAdChoice().getUrl())) {
                    addImgDownloadUrl(nativeAd.getImageAdChoice().getUrl(), vmax_adchoice, 15, 15);
                    vmax_adchoice.setVisibility(View.VISIBLE);
                }
            }
            else {
                titleTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utility.convertDpToPixel(223), Utility.convertDpToPixel(24));
                        titleTextView.setLayoutParams(layoutParams);
                    }
                });
            }

            // Banner fallback needs three things: no usable icon URL, a usable banner URL, and
            // both fallback views present. An ad with an empty icon URL and a banner URL shows the
            // banner, hides the elements, queues the banner at 320x80 and sets the flag.
            if ((nativeAd.getIcon() == null || nativeAd.getIcon().getUrl() == null || TextUtils.isEmpty(nativeAd.getIcon().getUrl()))
                    && (nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl()))
                    && (recoverBannerImage != null) && (infeedElementContainer != null)
                    ) {
                recoverBannerImage.setVisibility(View.VISIBLE);
                infeedElementContainer.setVisibility(View.GONE);
                addImgDownloadUrl(nativeAd.getImageBanner().getUrl(), recoverBannerImage, 320, 80);
                attemptingNativeBanner = true;
            }

            // Added with the wrap-content params set in attachNativeAd; registerClick runs after
            // the fallback decision because it reads the flag set above.
            containerView.addView(nativeView, containerlayoutParams);

            registerClick();

            // The same load-and-report step as the app-install path, but run at once rather than
            // after a delay. An empty set, meaning no icon, banner or ad-choice image, reports
            // failure.
            if (nativeImageDownloads != null && nativeImageDownloads.size() != 0) {
                 ImageLoader task = new ImageLoader(nativeImageDownloads);
                 task.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                            @Override
                            public void onTaskDone() {
                                if (nativeViewListener != null) {
                                        nativeViewListener.onAttachSuccess(containerView);
                                }
                            }

                            @Override
                            public void onTaskError() {
                                if (nativeViewListener != null) {
                                    nativeViewListener.onAttachFailed("Native ad rendition error");
                                }
                            }
                    });
                    task.execute();
            }
            else {
                if (nativeViewListener != null) {
                   nativeViewListener.onAttachFailed("Insufficient element for Native Ad");
                }
            }
        }
		catch (Exception e) {
			Log.i("vmax", "Inside registerAndShowNewsFeed Exception: "+e);
            e.printStackTrace();
            if (nativeAd != null) {
                nativeAd.cancelRenderingNativeAd(vmaxAdView);
            }
            if (nativeViewListener != null) {
                nativeViewListener.onAttachFailed(e.getMessage());
            }
		}
	}

	/**
	 * The click list holds either the call-to-action button or the banner image, never both, as
	 * the flag decides. It is empty when there is no button and no banner. The inflated view fills
	 * both view slots.
	 */
	private void registerClick() {
        try {
            List<View> listOfView = new ArrayList<View>();
            if (vmax_cta != null && !attemptingNativeBanner) {
                listOfView.add(vmax_cta);
            }
            if (attemptingNativeBanner && recoverBannerImage != null) {
                listOfView.add(recoverBannerImage);
            }
            if (nativeAd != null) {
                nativeAd.registerViewForInteraction(vmaxAdView, nativeView, nativeView, listOfView);
            }
        }
        catch (Exception e) {
            // Errors here are only printed, so the attach still goes on to load its images.
            e.printStackTrace();
        }
    }

    /**
     * The set is created on first use and cleared at the start of each attach.
     */
    private void addImgDownloadUrl(String url, ImageView imageView, int imgWidth, int imageHeight) {
        // HashSet keeps no order, so the loader gets the requests in no fixed order.
        if (nativeImageDownloads == null) {
            nativeImageDownloads = new HashSet<NativeImageDownload>();
        }

        nativeImageDownloads.add(new NativeImageDownload(url, imageView, imgWidth, imageHeight));
    }


}
