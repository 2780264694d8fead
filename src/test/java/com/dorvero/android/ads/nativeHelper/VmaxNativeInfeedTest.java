package com.dorvero.android.ads.nativeHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrono.guideforstreetfighter2.R;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeHelper.Infeed.VmaxNativeInfeed;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.NativeViewListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VmaxNativeInfeedTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private String png, missing;
    private ViewGroup attached;
    private String failure;

    @Before
    public void images() throws Exception {
        File f = new File(tmp.getRoot(), "ad.png");
        Files.copy(Paths.get("src/main/assets/app_data/img/01.png"), f.toPath());
        png = f.toURI().toString();
        missing = new File(tmp.getRoot(), "missing.png").toURI().toString();
    }

    private void build(String... keyValues) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) json.put(keyValues[i], keyValues[i + 1]);
        NativeAd ad = new NativeAd(json);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VmaxNativeInfeed builder = new VmaxNativeInfeed(new VmaxAdView(activity, "infeed", VmaxAdView.UX_NATIVE) {
            @Override public NativeAd getNativeAd() { return ad; }
        });
        attached = null;
        failure = null;
        builder.setNativeViewListener(new NativeViewListener() {
            @Override public void onAttachSuccess(ViewGroup v) { attached = v; }
            @Override public void onAttachFailed(String m) { failure = "" + m; }
        });
        builder.setNativeAd();
        for (int i = 0; i < 250 && attached == null && failure == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) attached.findViewById(id)).getText().toString();
    }

    @Test
    public void buildsInfeedViewFromLayoutAndAttachesOnceIconIsSet() throws Exception {
        build("type", "NATIVE_AD", "partner", "Vmax", "title", "Ken", "desc", "Tatsumaki", "ctaText", "Play", "icon", png);
        assertNull(failure);
        assertEquals("Ken", text(R.id.vmax_tv_title));
        assertEquals("Tatsumaki", text(R.id.vmax_tv_desc));
        assertEquals("Play", text(R.id.vmax_cta));
        assertNotNull(((ImageView) attached.findViewById(R.id.vmax_iv_icon)).getDrawable());
    }

    @Test
    public void expressAdAttachesWithItsPlaceholder() throws Exception {
        build("type", "EXPRESS_AD", "partner", "Vmax");
        assertNull(failure);
        assertEquals("Ad", ((TextView) attached.getChildAt(0)).getText().toString());
    }

    @Test
    public void appInstallAndContentAdsFailWithoutImages() throws Exception {
        for (String type : new String[] {"APP_INSTALL_AD", "CONTENT_AD"}) {
            build("type", type, "partner", "Vmax", "title", "Ken");
            assertEquals(type, "Insufficient elements for Native Ad", failure);
        }
    }

    @Test
    public void carouselIsRefused() throws Exception {
        build("type", "Inmobi Carousel", "partner", "Vmax", "icon", png);
        assertEquals("Cannot Render Inmobi carousel Ads in Vmax Infeed Container(320x80)", failure);
    }

    @Test
    public void layoutFailsOnNullPartnerOrUnreadableIcon() throws Exception {
        build("type", "NATIVE_AD", "title", "Ken", "icon", png);
        assertNull(attached);
        assertNotNull(failure);
        build("type", "NATIVE_AD", "partner", "Vmax", "title", "Ken", "icon", missing);
        assertEquals("Native ad rendition error", failure);
    }

    @Test
    public void numericRatingShowsRatingBarOtherwiseAttachFails() throws Exception {
        build("type", "NATIVE_AD", "partner", "Vmax", "rating", "3.5", "icon", png);
        RatingBar bar = attached.findViewById(R.id.vmax_rating_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(3.5f, bar.getRating(), 0f);
        build("type", "NATIVE_AD", "partner", "Vmax", "rating", "good", "icon", png);
        assertNull(attached);
        assertNotNull(failure);
    }

    @Test
    public void bannerReplacesElementsWhenThereIsNoIcon() throws Exception {
        build("type", "NATIVE_AD", "partner", "Vmax", "title", "Ken", "imageBanner", png);
        assertNull(failure);
        assertEquals(View.VISIBLE, attached.findViewById(R.id.recoverBannerImage).getVisibility());
        assertEquals(View.GONE, attached.findViewById(R.id.infeedElementContainer).getVisibility());
    }
}
