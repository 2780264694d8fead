/*
 * Runs the infeed native builder through the shared harness, checking that the same JSON fields
 * fill the infeed layout's views. Unlike the content stream, carousel ads are refused outright. A
 * rating must parse as a number for the rating bar to show. An image banner with no icon replaces
 * the element container.
 */
package com.dorvero.android.ads.nativeHelper;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrono.guideforstreetfighter2.R;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeHelper.Infeed.VmaxNativeInfeed;
import com.dorvero.android.ads.nativeads.NativeViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VmaxNativeInfeedTest extends NativeAdBuilding {
    @Override
    void setNativeAd(VmaxAdView view, NativeViewListener listener) {
        // Set before setNativeAd, as in the content-stream test, so the answer reaches the
        // harness.
        VmaxNativeInfeed builder = new VmaxNativeInfeed(view);
        builder.setNativeViewListener(listener);
        builder.setNativeAd();
    }

    @Test
    public void buildsInfeedViewFromLayoutAndAttachesOnceIconIsSet() throws Exception {
        build("type", "NATIVE_AD", "partner", "Vmax", "title", "Ken", "desc", "Tatsumaki", "ctaText", "Play", "icon", png);
        assertNull(failure);
        assertEquals("Ken", text(R.id.vmax_tv_title));
        assertEquals("Tatsumaki", text(R.id.vmax_tv_desc));
        assertEquals("Play", text(R.id.vmax_cta));
        assertTrue(hasImage(R.id.vmax_iv_icon));
    }

    @Test
    public void expressAdAttachesWithItsPlaceholder() throws Exception {
        build("type", "EXPRESS_AD", "partner", "Vmax");
        assertNull(failure);
        assertEquals("Ad", ((TextView) attached.getChildAt(0)).getText().toString());
    }

    @Test
    public void appInstallAndContentAdsFailWithoutImages() throws Exception {
        // Only these two types need an image here; the carousel is refused separately.
        for (String type : new String[] {"APP_INSTALL_AD", "CONTENT_AD"}) {
            build("type", type, "partner", "Vmax", "title", "Ken");
            assertEquals(type, "Insufficient elements for Native Ad", failure);
        }
    }

    @Test
    public void appInstallAndContentAdsAttachOnceTheirIconLoads() throws Exception {
        for (String type : new String[] {"APP_INSTALL_AD", "CONTENT_AD"}) {
            build("type", type, "partner", "Vmax", "title", "Ken", "icon", png);
            assertNull(type, failure);
            assertNotNull(type, attached);
        }
    }

    @Test
    public void carouselIsRefused() throws Exception {
        // Refused even though an icon is given.
        build("type", "Inmobi Carousel", "partner", "Vmax", "icon", png);
        assertEquals("Cannot Render Inmobi carousel Ads in Vmax Infeed Container(320x80)", failure);
    }

    @Test
    public void layoutFailsOnNullPartnerOrUnreadableIcon() throws Exception {
        build("type", "NATIVE_AD", "title", "Ken", "icon", png);
        assertNull(attached);
        assertNotNull(failure);
        // An icon file that does not exist gives the rendition error.
        build("type", "NATIVE_AD", "partner", "Vmax", "title", "Ken", "icon", missing);
        assertEquals("Native ad rendition error", failure);
    }

    @Test
    public void numericRatingShowsRatingBarOtherwiseAttachFails() throws Exception {
        // "3.5" must show the bar at exactly 3.5, with zero tolerance. The non-numeric "good"
        // below makes the whole attach fail instead of hiding the bar.
        build("type", "NATIVE_AD", "partner", "Vmax", "rating", "3.5", "icon", png);
        RatingBar bar = attached.findViewById(R.id.vmax_rating_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(3.5f, bar.getRating(), 0f);
        build("type", "NATIVE_AD", "partner", "Vmax", "rating", "good", "icon", png);
        // attached is null here because build clears it before each run.
        assertNull(attached);
        assertNotNull(failure);
    }

    @Test
    public void bannerReplacesElementsWhenThereIsNoIcon() throws Exception {
        // With imageBanner and no icon, recoverBannerImage is shown and infeedElementContainer is
        // GONE.
        build("type", "NATIVE_AD", "partner", "Vmax", "title", "Ken", "imageBanner", png);
        assertNull(failure);
        assertEquals(View.VISIBLE, attached.findViewById(R.id.recoverBannerImage).getVisibility());
        assertEquals(View.GONE, attached.findViewById(R.id.infeedElementContainer).getVisibility());
    }
}
