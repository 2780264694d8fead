/*
 * Resolves the package's launch intent, builds that activity with setup, and prints one line for
 * each list row and one for the banner. Every row view is built before the looper is advanced two
 * seconds, so delayed ad fills land in the same views that are printed afterwards. Guide rows are
 * counted separately from ad rows to tell a row's own picture from a borrowed one; the cast to
 * GuideDetailActivity means the launcher must be that class.
 */
package com.cyrono.guideforstreetfighter2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start under Robolectric, its host here: the host creates App and the launcher activity
 * named in the manifest, the main looper runs until the ads have answered, and what the guide
 * screen shows is printed. Started by the README's start command; the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideScreenStart {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class comes from the manifest through the launch intent, not from a fixed
        // class in the test.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ListView list = activity.findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        // All row views are created now and kept, because ad rows fill themselves after a delay
        // and only these instances will see it.
        View[] views = new View[rows.getCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = rows.getView(i, null, list);
        }
        // Two seconds of looper time lets the delayed ad callbacks and the banner finish before
        // anything is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println(activity.getTitle() + " (" + launcher.getSimpleName() + "), " + views.length + " rows:");
        // Number of pictures the screen holds, used to tell which guide rows got a picture of
        // their own.
        int imageCount = ((GuideDetailActivity) activity).imgList.size();
        int guideRow = 0;
        for (int i = 0; i < views.length; i++) {
            TextView text = views[i].findViewById(R.id.txt_guide);
            if (text == null) {
                // An ad row has no guide text view; it prints its joined text when visible and
                // "hidden" otherwise.
                System.out.println(i + ": ad row, " + (views[i].getVisibility() == View.VISIBLE ? "shows [" + texts(views[i]) + "]" : "hidden"));
                continue;
            }
            ImageView picture = views[i].findViewById(R.id.imageview);
            // A guide row past the picture count that still shows a drawable is reported as
            // borrowed; with 2 pictures, the third guide row showing one prints "borrowed
            // picture".
            String pictureKind = picture.getDrawable() == null ? "no picture" : guideRow < imageCount ? "picture" : "borrowed picture";
            // Line breaks inside the guide text become " / " so each row prints on one line.
            System.out.println(i + ": guide row, " + pictureKind + ": " + text.getText().toString().trim().replace("\n", " / "));
            guideRow++;
        }
        View banner = activity.findViewById(R.id.bannerads);
        System.out.println("banner: " + (banner.getVisibility() == View.VISIBLE ? "shows [" + texts(banner) + "]" : "hidden"));
    }

    /**
     * Depth-first join of every TextView's text under the view; other leaf views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
