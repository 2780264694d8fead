/*
 * Builds and attaches the view for a native ad taken from a VmaxAdView, then reports the outcome
 * to a NativeViewListener. setNativeAd sizes a RelativeLayout container and passes it to
 * attachNativeAd, which picks a path by the ad's type string: carousel, app-install and content
 * ads get bare image views, express ads are only registered, and every other type inflates the
 * vmax_content_stream layout, which registerAndShowContentStream fills with text, media and
 * images. Image URLs are gathered through addImgDownloadUrl into the shared nativeImageDownloads
 * set. On the image paths an ImageLoader fetches them and onAttachSuccess fires when it finishes,
 * while an empty set or a caught exception leads to onAttachFailed.
 */
package com.dorvero.android.ads.nativeHelper.ContentStream;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.ImageLoader;
import com.dorvero.android.ads.api.NativeImageDownload;
import com.dorvero.android.ads.api.NativeImageDownloadListener;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;
import com.dorvero.android.ads.util.Utility;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VmaxNativeContentStream{
	private RelativeLayout nativeView;
	private String title = "";
	private String cta = "";
	private String description = "";
	/**
	 * Pending image downloads. attachNativeAd resets it to null and addImgDownloadUrl creates it
	 * lazily, so null or empty after queuing means no image URL was usable and the attach is
	 * reported as failed.
	 */
	private HashSet<NativeImageDownload> nativeImageDownloads;
	private Context context;
	private ImageView vmax_iv_icon_cs,vmax_iv_largeimg_cs;
	private ImageView vmax_adchoice;
	private Button vmax_cta_cs;
	private RelativeLayout adMediaLayout;
	/**
	 * Class object for the Facebook MediaView, or null when it could not be loaded or constructed;
	 * registerAndShowContentStream looks up setAutoplay on it.
	 */
	private Class fbMediaView = null;
	private Object fbMediaViewObject = null;
	/**
	 * The ad's media view as returned by getMediaView, set only when fbMediaClassFound; later cast
	 * to View and RelativeLayout when placed in adMediaLayout.
	 */
	private Object fbMediaViewAd = null;
	private RelativeLayout containerView;
	/**
	 * Wrap-content params set on the layout path and used when the inflated view is added to
	 * containerView.
	 */
	private ViewGroup.LayoutParams containerlayoutParams;
	private VmaxNativeMediaView vmaxNativeMediaView = null;
	private VmaxAdView vmaxAdView;
	private NativeViewListener nativeViewListener;
	private String adType;
	private TextView titleTextView;
	private NativeAd nativeAd;
	private String nativeAdPartner;
	private boolean fbMediaClassFound;

	public void setNativeViewListener(NativeViewListener nativeViewListener) {
		this.nativeViewListener = nativeViewListener;
	}

	/**
	 * The view must not be null, because getNativeAd and getContext are called on it before the
	 * null check below.
	 */
	public VmaxNativeContentStream(VmaxAdView view) {
		nativeAd=view.getNativeAd();
		this.context = view.getContext();
		nativeAdPartner = nativeAd.getNativeAdPartner();
		vmaxAdView=view;
		if(vmaxAdView != null){
			adType = view.getAdType();
		}
		// Loading MediaView and building one with this context tests whether the Facebook library
		// is present; any failure, such as ClassNotFoundException, goes to the catch, which clears
		// all three fields.
		try{
			fbMediaView = Class.forName("com.facebook.ads.MediaView");
			Constructor<?> fbMediaViewConstructor = fbMediaView.getConstructor(Context.class);
			fbMediaViewObject = fbMediaViewConstructor.newInstance(context);
			fbMediaClassFound = true;
		}catch (Exception e)
		{
			Log.i("vmax","VmaxNativeContentStream check mediaview class exception: "+e.getMessage());
			fbMediaClassFound = false;
			fbMediaView = null;
			fbMediaViewObject = null;
		}
	}

	public void setNativeAd(){

		// Defaults of 300 by 250; non-express ads treat them as dp and convert, while express ads
		// replace them with the view's nativeAdWidth and nativeAdHeight.
		int itemwidth = 300;
		int itemheight = 250;
		try {

			ViewGroup.LayoutParams layoutParams = null;

			if(nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equals("EXPRESS_AD"))
			{
				// A width of 1 means full screen width: the Activity is unwrapped from a
				// MutableContextWrapper and its display's widthPixels used, so the context must be
				// an Activity or wrap one, otherwise the cast throws and the catch reports
				// failure.
				if(vmaxAdView != null && vmaxAdView.nativeAdWidth == 1)
				{
					DisplayMetrics metrics = new DisplayMetrics();
					Activity activity = (Activity) ((context instanceof MutableContextWrapper) ? ((MutableContextWrapper) context).getBaseContext() : context);
					activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					itemwidth = metrics.widthPixels;
				}else if(vmaxAdView != null)
					itemwidth = Utility.convertDpToPixel(vmaxAdView.nativeAdWidth);

				// A height of 2 means WRAP_CONTENT; any other value is taken as dp and converted.
				if(vmaxAdView != null && vmaxAdView.nativeAdHeight == 2)
					itemheight = ViewGroup.LayoutParams.WRAP_CONTENT;
				else if(vmaxAdView != null)
					itemheight = Utility.convertDpToPixel(vmaxAdView.nativeAdHeight);

				layoutParams = new ViewGroup.LayoutParams(itemwidth, itemheight);

			}else
				layoutParams = new ViewGroup.LayoutParams(Utility.convertDpToPixel(itemwidth), Utility.convertDpToPixel(itemheight));

			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setLayoutParams(layoutParams);
			attachNativeAd(relativeLayout);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure cancels rendering through the ad and passes the exception message to the
			// listener.
			if(nativeAd != null)
				nativeAd.cancelRenderingNativeAd(vmaxAdView);
			if (nativeViewListener != null)
				nativeViewListener.onAttachFailed(e.getMessage());
		}
	}


	private void attachNativeAd(RelativeLayout t_containerView) {
		try {
			containerView = t_containerView;
			// Cleared so downloads queued by an earlier attach are not loaded again.
			nativeImageDownloads = null;
			Log.i("vmax","Inside attachNativeAd");

			// The container may be reused, so old children are removed before new ones are added.
			if (containerView.getChildCount() > 0)
				containerView.removeAllViews();

			String nativeAdType = null;

			if(nativeAd != null && nativeAd.getNativeAdType() != null)
				nativeAdType = nativeAd.getNativeAdType();

			if(nativeAdType != null && nativeAdType.equals("Inmobi Carousel"))
			{
				Log.i("vmax","Attach Inmobi Carousel");

				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				containerView.setLayoutParams(layoutParams);
				addContainerImages();

				// The container is passed as both view arguments with no click list; images are
				// queued first so the loader below sees them.
				nativeAd.registerViewForInteraction(vmaxAdView,containerView,containerView,null);

				if (nativeImageDownloads == null || nativeImageDownloads.size() == 0) {
					if (nativeViewListener != null)
						nativeViewListener.onAttachFailed("Insufficient elements for Native Ad");
				} else {
					ImageLoader imageLoader = new ImageLoader(nativeImageDownloads);
					imageLoader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
						@Override
						public void onTaskDone() {
							if (nativeViewListener != null)
								nativeViewListener.onAttachSuccess(containerView);
						}

						@Override
						public void onTaskError() {
							if (nativeViewListener != null)
								nativeViewListener.onAttachFailed("Native ad rendition error");
						}
					});
					imageLoader.execute();
				}

			}else if(nativeAdType != null && (nativeAdType.equals("APP_INSTALL_AD") || nativeAdType.equals("CONTENT_AD"))) {
				containerView.setTag("ContentStream");
				addContainerImages();
				nativeAd.registerViewForInteraction(vmaxAdView, containerView, containerView,null);

				// Image loading is delayed by 1000 ms on a Handler bound to the calling thread's
				// Looper, so this must run on a thread with a Looper; an exception inside the
				// runnable is swallowed and then no callback fires.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (nativeImageDownloads == null || nativeImageDownloads.size() == 0) {
								if (nativeViewListener != null)
									nativeViewListener.onAttachFailed("Insufficient elements for Native Ad");
							} else {
								ImageLoader imageLoader = new ImageLoader(nativeImageDownloads);
								imageLoader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
									@Override
									public void onTaskDone() {
										if (nativeViewListener != null)
											nativeViewListener.onAttachSuccess(containerView);
									}

									@Override
									public void onTaskError() {
										if (nativeViewListener != null)
											nativeViewListener.onAttachFailed("Native ad rendition error");
									}
								});
								imageLoader.execute();
							}
						} catch (Exception e) {
						}
					}
				}, 1000);
			}else if(nativeAdType != null && nativeAdType.equals("EXPRESS_AD"))
			{
				// Express ads queue no images: the container is registered with null as the third
				// argument and success is posted after 1000 ms. With no vmaxAdView this path sends
				// no callback.
				if(vmaxAdView != null){
					containerView.setTag("Express");
					nativeAd.registerViewForInteraction(vmaxAdView, containerView, null,null);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (nativeViewListener != null)
									nativeViewListener.onAttachSuccess(containerView);

							} catch (Exception e) {
							}
						}
					}, 1000);
				}
			}else{
				// Fallback path for every other type string, including a null type: text is read
				// from the ad before inflation, then the layout is filled.
				containerlayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				title = nativeAd.getTitle();
				cta = nativeAd.getCtaText();
				description = nativeAd.getDesc();
				// An empty or null first description falls back to getDesc2.
				if(description == null || (description!= null && description.equals("")))
				{
					Log.i("vmax","get second desc");
					description = nativeAd.getDesc2();
				}

				// getMediaView is only asked for when the Facebook class exists; an exception
				// there leaves fbMediaViewAd null so the static image path can be used.
				if(fbMediaClassFound)
				{
					try{
						fbMediaViewAd = nativeAd.getMediaView();
					}catch (Exception e){
						fbMediaViewAd = null;
					}
				}else
					fbMediaViewAd = null;

				// For the Vmax partner the same getMediaView result is cast to
				// VmaxNativeMediaView.
				if(nativeAdPartner != null && nativeAdPartner.equals("Vmax") && nativeAd.getMediaView() != null)
				{
					vmaxNativeMediaView = (VmaxNativeMediaView)nativeAd.getMediaView();
				}

				// The layout is found by name at runtime in the context's package; if it is
				// missing, getIdentifier returns 0, inflate throws and the catch reports failure.
				nativeView = (RelativeLayout) inflater.inflate(context.getResources().getIdentifier("vmax_content_stream", "layout", context.getPackageName()), null);
				registerAndShowContentStream(nativeView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(nativeAd != null)
				nativeAd.cancelRenderingNativeAd(vmaxAdView);
			if (nativeViewListener != null)
				nativeViewListener.onAttachFailed(e.getMessage());
		}


	}

	private void registerAndShowContentStream(RelativeLayout nativeView) {

		try{
			this.nativeView = nativeView;
			// View ids are resolved by name; a missing title, CTA, description or adchoice view
			// gives null and a NullPointerException below, which the catch turns into
			// onAttachFailed.
			titleTextView = nativeView.findViewById(context.getResources().getIdentifier("vmax_tv_title_cs", "id", context.getPackageName()));
			vmax_iv_icon_cs = nativeView.findViewById(context.getResources().getIdentifier("vmax_iv_icon_cs", "id", context.getPackageName()));
			vmax_cta_cs = nativeView.findViewById(context.getResources().getIdentifier("vmax_cta_cs", "id", context.getPackageName()));
			vmax_iv_largeimg_cs = nativeView.findViewById(context.getResources().getIdentifier("vmax_iv_largeimg_cs", "id", context.getPackageName()));
			vmax_adchoice = nativeView.findViewById(context.getResources().getIdentifier("vmax_adchoice", "id", context.getPackageName()));

			vmax_adchoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tapping the adchoice view opens the ad's choice URL with ACTION_VIEW in
					// whatever activity handles it.
					String adChoiceActionUrl = nativeAd.getAdChoiceUrl();
					Uri uri = Uri.parse(adChoiceActionUrl);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					context.startActivity(intent);

				}
			});

			adMediaLayout=nativeView.findViewById(context.getResources().getIdentifier("fb_media_view", "id", context.getPackageName()));

			TextView vmax_tv_desc_cs = nativeView.findViewById(context.getResources().getIdentifier("vmax_tv_desc_cs", "id", context.getPackageName()));

			titleTextView.setText(title);
			vmax_cta_cs.setText(cta);
			vmax_tv_desc_cs.setText(description);

			if (vmax_iv_icon_cs != null && nativeAd.getIcon() != null && nativeAd.getIcon().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl())) {
				addImgDownloadUrl(nativeAd.getIcon().getUrl(), vmax_iv_icon_cs, 48, 48);
			}
			// Media priority: Facebook media view for the facebook partner, then a Vmax media view
			// for the Vmax partner, otherwise a static large image.
			if (fbMediaViewAd != null && adMediaLayout != null && nativeAdPartner != null && nativeAdPartner.equals("facebook")) {

				Log.i("vmax","add fb media view to layout");
				try {
					View view = (View)fbMediaViewAd;
					Log.i("vmax","add fb media view to layout");
					// A view can have only one parent and addView throws IllegalStateException
					// otherwise, so it is detached from any earlier parent first.
					if (view.getParent() != null) {
						((ViewGroup) view.getParent()).removeView(view);
					}
					adMediaLayout.removeAllViews();
					adMediaLayout.addView((RelativeLayout) fbMediaViewAd);
					Class[] params = new Class[1];
	        			params[0] = boolean.class;
					// Autoplay is enabled on the ad's media view just added.
					Method method = fbMediaView.getDeclaredMethod("setAutoplay", params);
					method.invoke(fbMediaViewAd, true);
					adMediaLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (vmaxNativeMediaView != null && adMediaLayout != null && nativeAdPartner != null && nativeAdPartner.equals("Vmax")) {

				Log.i("vmax","add vmax media view to layout");
				try {
					View view = vmaxNativeMediaView;
					if (view.getParent() != null) {
						((ViewGroup) view.getParent()).removeView(view);
					}
					adMediaLayout.removeAllViews();
					adMediaLayout.addView(vmaxNativeMediaView);
					adMediaLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				// Static image order is main, then medium, then banner; medium and banner are only
				// tried when no Facebook media view was obtained. For example, with a Facebook
				// media view but no fb_media_view layout, only the main image is tried.
				if (nativeAd.getImageMain() != null && nativeAd.getImageMain().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())) {
					addImgDownloadUrl(nativeAd.getImageMain().getUrl(), vmax_iv_largeimg_cs, 320, 200);
				} else if (fbMediaViewAd == null && nativeAd.getImageMedium() != null && nativeAd.getImageMedium().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())) {
					addImgDownloadUrl(nativeAd.getImageMedium().getUrl(), vmax_iv_largeimg_cs, 320, 200);
				} else if (fbMediaViewAd == null && nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())) {
					addImgDownloadUrl(nativeAd.getImageBanner().getUrl(), vmax_iv_largeimg_cs, 320, 200);
				}
				vmax_iv_largeimg_cs.setVisibility(View.VISIBLE);
			}
			// Facebook ads get a 15 by 15 adchoice icon; for other partners the title width is
			// fixed at 233 dp instead.
			if (nativeAdPartner.equals("facebook")) {
				if (vmax_adchoice != null && nativeAd.getImageAdChoice() != null && nativeAd.getImageAdChoice().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageAdChoice().getUrl())) {
					addImgDownloadUrl(nativeAd.getImageAdChoice().getUrl(), vmax_adchoice, 15, 15);
					vmax_adchoice.setVisibility(View.VISIBLE);
				}
			} else {
				// Posted to the title view so the new params are applied from its message queue
				// rather than during this setup.
				titleTextView.post(new Runnable() {
					@Override
					public void run() {
						LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
								Utility.convertDpToPixel(233.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
						titleTextView.setLayoutParams(pm);
					}
				});
			}

			// The view must be in the container before registerClick, and the loader's success
			// callback hands out containerView, not nativeView.
			containerView.addView(nativeView, containerlayoutParams);
			registerClick();

			// Text alone is not enough: if no icon or large image URL was queued the attach fails
			// even though title and description were set.
			if (nativeImageDownloads == null || nativeImageDownloads.size() == 0) {
                if(nativeViewListener !=null)
					nativeViewListener.onAttachFailed("Insufficient elements for Native Ad");
            } else {
				ImageLoader imageLoader = new ImageLoader(nativeImageDownloads);
                imageLoader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                    @Override
                    public void onTaskDone() {
                        if(nativeViewListener!=null)
                            nativeViewListener.onAttachSuccess(containerView);
                    }

                    @Override
                    public void onTaskError() {
                        if(nativeViewListener!=null)
                            nativeViewListener.onAttachFailed("Native ad rendition error");
                    }
                } );
                imageLoader.execute();
            }
		}catch(Exception e){

			// Failures here are not printed, only cancelled and reported with the exception
			// message.
			if(nativeAd != null)
				nativeAd.cancelRenderingNativeAd(vmaxAdView);
			if (nativeViewListener != null)
				nativeViewListener.onAttachFailed(e.getMessage());
		}
	}

	/**
	 * Registers the inflated view for interaction with the CTA button as the only clickable view;
	 * if the button is missing the list is empty. Exceptions are printed and do not fail the
	 * attach.
	 */
	private void registerClick() {
		try {
			List<View> listOfView = new ArrayList<View>();
			if (vmax_cta_cs != null)
				listOfView.add(vmax_cta_cs);

			if (nativeAd != null)
				nativeAd.registerViewForInteraction(vmaxAdView, nativeView, nativeView,listOfView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For the carousel, app-install and content paths, which inflate no layout: queues the icon
	 * and the large image (main, then medium, then banner) into image views added to the
	 * container, as the layout path does.
	 */
	private void addContainerImages() {
		// Both image views sit in a RelativeLayout with no rules, so they overlap at the top left
		// and the icon, added later, is drawn above the large image.
		vmax_iv_largeimg_cs = new ImageView(context);
		vmax_iv_icon_cs = new ImageView(context);
		containerView.addView(vmax_iv_largeimg_cs);
		containerView.addView(vmax_iv_icon_cs);
		if (nativeAd.getIcon() != null && nativeAd.getIcon().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl()))
			addImgDownloadUrl(nativeAd.getIcon().getUrl(), vmax_iv_icon_cs, 48, 48);
		if (nativeAd.getImageMain() != null && nativeAd.getImageMain().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl()))
			addImgDownloadUrl(nativeAd.getImageMain().getUrl(), vmax_iv_largeimg_cs, 320, 200);
		else if (nativeAd.getImageMedium() != null && nativeAd.getImageMedium().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl()))
			addImgDownloadUrl(nativeAd.getImageMedium().getUrl(), vmax_iv_largeimg_cs, 320, 200);
		else if (nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl()))
			addImgDownloadUrl(nativeAd.getImageBanner().getUrl(), vmax_iv_largeimg_cs, 320, 200);
	}

	/**
	 * Queues one download that the ImageLoader will place into the given view; width and height
	 * are passed on to NativeImageDownload unchanged.
	 */
	private void addImgDownloadUrl(String url, ImageView imageView,int imgWidth,int imageHeight) {
		if(nativeImageDownloads==null)
			nativeImageDownloads = new HashSet<NativeImageDownload>();
		nativeImageDownloads.add(new NativeImageDownload(url, imageView, imgWidth, imageHeight));
	}

}
