/*
 * Runs the content-stream native builder through the shared harness. The tests check which JSON
 * fields fill which card views, which ad types attach or fail, and with what message. Ad types
 * that need an image attach only once the icon loads.
 */
package com.dorvero.android.ads.nativeHelper;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.cyrono.guideforstreetfighter2.R;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeHelper.ContentStream.VmaxNativeContentStream;
import com.dorvero.android.ads.nativeads.NativeViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VmaxNativeContentStreamTest extends NativeAdBuilding {
    @Override
    void setNativeAd(VmaxAdView view, NativeViewListener listener) {
        // The listener is set before setNativeAd so the builder's answer reaches the harness.
        VmaxNativeContentStream builder = new VmaxNativeContentStream(view);
        builder.setNativeViewListener(listener);
        builder.setNativeAd();
    }

    @Test
    public void buildsCardFromLayoutAndAttachesOnceIconIsSet() throws Exception {
        build("type", "NATIVE_AD", "partner", "Vmax", "title", "Ryu", "desc", "Hadouken", "ctaText", "Install", "icon", png);
        assertNull(failure);
        assertEquals("Ryu", text(R.id.vmax_tv_title_cs));
        assertEquals("Hadouken", text(R.id.vmax_tv_desc_cs));
        assertEquals("Install", text(R.id.vmax_cta_cs));
        assertTrue(hasImage(R.id.vmax_iv_icon_cs));
    }

    @Test
    public void expressAdAttachesWithItsPlaceholder() throws Exception {
        // EXPRESS_AD needs no fields; its first child is expected to be the "Ad" text view.
        build("type", "EXPRESS_AD", "partner", "Vmax");
        assertNull(failure);
        assertEquals("Ad", ((TextView) attached.getChildAt(0)).getText().toString());
    }

    @Test
    public void adsNeedingImagesFailWithoutThem() throws Exception {
        // A title alone is not enough for any of these three types, the carousel included.
        for (String type : new String[] {"APP_INSTALL_AD", "CONTENT_AD", "Inmobi Carousel"}) {
            build("type", type, "partner", "Vmax", "title", "Ryu");
            assertEquals(type, "Insufficient elements for Native Ad", failure);
        }
    }

    @Test
    public void adsNeedingImagesAttachOnceTheirIconLoads() throws Exception {
        for (String type : new String[] {"APP_INSTALL_AD", "CONTENT_AD", "Inmobi Carousel"}) {
            // The icon alone is enough for each of them to attach.
            build("type", type, "partner", "Vmax", "title", "Ryu", "icon", png);
            assertNull(type, failure);
            assertNotNull(type, attached);
        }
    }

    @Test
    public void layoutFailsOnNullPartnerOrUnreadableIcon() throws Exception {
        // Without a partner the build must fail, though the message is not checked.
        build("type", "NATIVE_AD", "title", "Ryu", "icon", png);
        assertNull(attached);
        assertNotNull(failure);
        // An icon URI whose file was never created gives the rendition error.
        build("type", "NATIVE_AD", "partner", "Vmax", "title", "Ryu", "icon", missing);
        assertEquals("Native ad rendition error", failure);
    }

    @Test
    public void emptyDescriptionFallsBackToDesc2() throws Exception {
        // An empty desc counts as absent, so desc2 fills the description view.
        build("type", "NATIVE_AD", "partner", "Vmax", "desc", "", "desc2", "Shoryuken", "icon", png);
        assertEquals("Shoryuken", text(R.id.vmax_tv_desc_cs));
    }

    @Test
    public void largeImagePrefersMainThenMediumThenBanner() throws Exception {
        // Each row places its one readable image first and marks any lower-ranked image as
        // missing. The large image is therefore set only if the builder picks the highest one
        // present: main, then medium, then banner.
        String[][] cases = {
                {"imageMain", png, "imageMedium", missing, "imageBanner", missing},
                {"imageMedium", png, "imageBanner", missing},
                {"imageBanner", png}};
        for (String[] images : cases) {
            // Prefixes each row with the type and partner pairs. The first row gives 4 + 6 = 10
            // strings.
            String[] ad = new String[4 + images.length];
            System.arraycopy(new String[] {"type", "NATIVE_AD", "partner", "Vmax"}, 0, ad, 0, 4);
            System.arraycopy(images, 0, ad, 4, images.length);
            build(ad);
            // images[0] names the case in a failure message.
            assertNull(images[0], failure);
            assertTrue(images[0], hasImage(R.id.vmax_iv_largeimg_cs));
        }
    }
}
