/*
 * Harness for the native-ad builder tests. Each build call turns key/value pairs into a NativeAd,
 * gives it to the subclass's builder and steps the main looper until the listener reports success
 * or failure. text and hasImage then read views from the attached layout.
 */
package com.dorvero.android.ads.nativeHelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.NativeViewListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Hands a native ad to a builder as the SDK would, and waits for the builder's answer. */
abstract class NativeAdBuilding {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    String png, missing;
    ViewGroup attached;
    String failure;

    @Before
    public void images() throws Exception {
        File f = new File(tmp.getRoot(), "ad.png");
        // A relative path resolves against the working directory, so the tests must run where
        // src/main/assets can be reached.
        Files.copy(Paths.get("src/main/assets/app_data/img/01.png"), f.toPath());
        png = f.toURI().toString();
        missing = new File(tmp.getRoot(), "missing.png").toURI().toString();
    }

    abstract void setNativeAd(VmaxAdView view, NativeViewListener listener);

    void build(String... keyValues) throws Exception {
        JSONObject json = new JSONObject();
        // Keys and values alternate: build("type", "NATIVE_AD", "title", "Ryu") gives {type:
        // NATIVE_AD, title: Ryu}. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) json.put(keyValues[i], keyValues[i + 1]);
        NativeAd ad = new NativeAd(json);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reset so that tests calling build in a loop wait for this build's answer, not the last
        // one.
        attached = null;
        failure = null;
        setNativeAd(new VmaxAdView(activity, "native", VmaxAdView.UX_NATIVE) {
            @Override public NativeAd getNativeAd() { return ad; }
        }, new NativeViewListener() {
            @Override public void onAttachSuccess(ViewGroup v) { attached = v; }
            // Concatenating with "" turns a null message into "null", so the wait loop still
            // stops.
            @Override public void onAttachFailed(String m) { failure = "" + m; }
        });
        // Runs at most 250 rounds, each advancing the main looper one simulated second and
        // sleeping 20 ms so other threads can post back. After about five real seconds it gives up
        // with both fields null.
        for (int i = 0; i < 250 && attached == null && failure == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) attached.findViewById(id)).getText().toString();
    }

    boolean hasImage(int id) {
        return ((ImageView) attached.findViewById(id)).getDrawable() != null;
    }
}
