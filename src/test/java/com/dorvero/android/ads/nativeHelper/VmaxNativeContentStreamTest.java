package com.dorvero.android.ads.nativeHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrono.guideforstreetfighter2.R;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeHelper.ContentStream.VmaxNativeContentStream;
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
public class VmaxNativeContentStreamTest {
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
        VmaxNativeContentStream builder = new VmaxNativeContentStream(new VmaxAdView(activity, "cs", VmaxAdView.UX_NATIVE) {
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

    private boolean hasImage(int id) {
        return ((ImageView) attached.findViewById(id)).getDrawable() != null;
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
        build("type", "EXPRESS_AD", "partner", "Vmax");
        assertNull(failure);
        assertEquals("Ad", ((TextView) attached.getChildAt(0)).getText().toString());
    }

    @Test
    public void adsNeedingImagesFailWithoutThem() throws Exception {
        for (String type : new String[] {"APP_INSTALL_AD", "CONTENT_AD", "Inmobi Carousel"}) {
            build("type", type, "partner", "Vmax", "title", "Ryu");
            assertEquals(type, "Insufficient elements for Native Ad", failure);
        }
    }

    @Test
    public void layoutFailsOnNullPartnerOrUnreadableIcon() throws Exception {
        build("type", "NATIVE_AD", "title", "Ryu", "icon", png);
        assertNull(attached);
        assertNotNull(failure);
        build("type", "NATIVE_AD", "partner", "Vmax", "title", "Ryu", "icon", missing);
        assertEquals("Native ad rendition error", failure);
    }

    @Test
    public void emptyDescriptionFallsBackToDesc2() throws Exception {
        build("type", "NATIVE_AD", "partner", "Vmax", "desc", "", "desc2", "Shoryuken", "icon", png);
        assertEquals("Shoryuken", text(R.id.vmax_tv_desc_cs));
    }

    @Test
    public void largeImagePrefersMainThenMediumThenBanner() throws Exception {
        String[][] cases = {
                {"imageMain", png, "imageMedium", missing, "imageBanner", missing},
                {"imageMedium", png, "imageBanner", missing},
                {"imageBanner", png}};
        for (String[] images : cases) {
            String[] ad = new String[4 + images.length];
            System.arraycopy(new String[] {"type", "NATIVE_AD", "partner", "Vmax"}, 0, ad, 0, 4);
            System.arraycopy(images, 0, ad, 4, images.length);
            build(ad);
            assertNull(images[0], failure);
            assertTrue(images[0], hasImage(R.id.vmax_iv_largeimg_cs));
        }
    }
}
