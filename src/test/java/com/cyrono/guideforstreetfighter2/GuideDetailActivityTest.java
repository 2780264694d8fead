/*
 * Robolectric tests of the guide detail screen: its list of seven guide rows with an ad row at
 * every fourth position, delayed native ads, the banner, sharing, the emulator start followed by
 * an interstitial or a fallback ad, the rate prompt on back, and how lifecycle calls reach the ad
 * views. Ad activity is checked by counting log lines whose message ends with a given suffix, so
 * most assertions compare counts before and after an action. Launches within one test share stored
 * preferences, which is what lets later launches see the earlier ones.
 */
package com.cyrono.guideforstreetfighter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.mame4all.mlsug2.MAME4all;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GuideDetailActivityTest {
    /**
     * Guide names in row order; each guide row's text must begin with the matching name and a line
     * break.
     */
    private static final String[] NAMES = {"Ryu", "Ken", "Chun-Li", "Guile", "Blanka", "E. Honda", "Zangief"};

    /**
     * Runs every task already due on the main looper without moving the clock, so callbacks posted
     * with a delay stay pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates, starts and resumes the activity, then drains the looper so work posted during
     * start-up has run.
     */
    private static GuideDetailActivity launch() {
        GuideDetailActivity activity = Robolectric.buildActivity(GuideDetailActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Counts rather than finds, so callers can compare a count before and after an action even
     * when earlier launches logged the same message.
     */
    private static long logs(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.endsWith(message)).count();
    }

    /**
     * Joins the text of every TextView under the view, depth first; a view with no text gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void guideRowsShowTextAndPictureBetweenAdRows() {
        ListView list = launch().findViewById(R.id.list);
        // Ten rows are seven guides plus ad rows at 0, 4 and 8; for example row 5 is the fourth
        // guide row and must start with "Guile".
        assertEquals(10, list.getAdapter().getCount());
        int guide = 0;
        for (int i = 0; i < 10; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.txt_guide);
            assertEquals("row " + i, i % 4 == 0, text == null);
            if (text != null) {
                assertTrue(text.getText().toString(), text.getText().toString().startsWith(NAMES[guide++] + "\n"));
                assertNotNull("row " + i, ((ImageView) row.findViewById(R.id.imageview)).getDrawable());
            }
        }
    }

    /**
     * The adapter is built directly, so the list of texts and the list of pictures can be given
     * different lengths.
     */
    @Test
    public void rowsPastTwoOrFewerPicturesBorrowOneOrShowNone() {
        List<String> texts = List.of("01_ryu.txt", "02_ken.txt", "03_chun_li.txt");
        DetailAdapter two = new DetailAdapter(RuntimeEnvironment.getApplication(), texts, List.of("01.png", "02.png"));
        // Position 2 lies past the two pictures yet still has a drawable, while with no pictures
        // at all it has none.
        assertNotNull(((ImageView) two.getView(2, null, null).findViewById(R.id.imageview)).getDrawable());
        DetailAdapter none = new DetailAdapter(RuntimeEnvironment.getApplication(), texts, List.of());
        assertNull(((ImageView) none.getView(2, null, null).findViewById(R.id.imageview)).getDrawable());
    }

    @Test
    public void adRowShowsNativeAdAfterDelay() {
        ListView list = launch().findViewById(R.id.list);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(4, null, list);
        idle();
        // Idling without advancing the clock leaves the ad row empty, so the native ad is added
        // only by a delayed callback.
        assertEquals(0, row.getChildCount());
        // One second of looper time is enough for that callback to fill the row and make it
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("Ad", texts(row));
    }

    @Test
    public void bannerShowsAdAndHidesWhenDismissed() {
        ViewGroup banner = launch().findViewById(R.id.bannerads);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", texts(banner));
        ((VmaxAdView) banner.getChildAt(0)).showAd();
        // After showAd on the ad view held as the banner's first child, the whole banner container
        // is GONE, not just the ad view.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void shareOpensChooserWithPackageName() {
        GuideDetailActivity activity = launch();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must end in "=" followed by the package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("=" + activity.getPackageName()));
    }

    /**
     * Each tap starts the emulator; the fallback count is the expected number of StartApp "ad
     * shown" lines since the baseline.
     */
    @Test
    public void tapStartsEmulatorThenInterstitialElseStartApp() {
        GuideDetailActivity activity = launch();
        ListView list = activity.findViewById(R.id.list);
        Runnable row = () -> list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Runnable start = activity.findViewById(R.id.btnStart)::performClick;
        // Baseline taken after launch, so ads logged during start-up do not count.
        long shown = logs("StartApp", "ad shown");
        // Trace: tap 0 uses the interstitial loaded at launch (0); tap 1 finds none ready, so
        // StartApp shows (1); the null entry only idles so a new interstitial loads; tap 3 uses it
        // (still 1); tap 4 finds none again (2).
        Runnable[] taps = {row, start, null, start, row};
        long[] fallbacks = {0, 1, 1, 1, 2};
        for (int i = 0; i < taps.length; i++) {
            if (taps[i] == null) {
                idle();
            } else {
                taps[i].run();
                // Every tap, from either the row or the start button, must launch the MAME4all
                // activity.
                assertEquals(MAME4all.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
            assertEquals("tap " + i, shown + fallbacks[i], logs("StartApp", "ad shown"));
        }
    }

    /**
     * The three launches share stored preferences, so the prompt depends on the running launch
     * count and on the stored "No".
     */
    @Test
    public void backPromptsFromSecondLaunchUntilNo() {
        GuideDetailActivity first = launch();
        first.onBackPressed();
        assertTrue(first.isFinishing());
        // On the first launch back finishes the screen at once and no dialog is ever built.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        GuideDetailActivity second = launch();
        second.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(second.isFinishing());
        // Choosing No lets the screen finish only after the looper runs the click handler.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(second.isFinishing());

        GuideDetailActivity third = launch();
        third.onBackPressed();
        assertTrue(third.isFinishing());
        // The latest dialog is still the one from the second launch, so after No no new prompt is
        // built.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cancelOrLaterFinishesScreen() {
        // Two launches are needed to reach the prompt again, because Cancel or Later restarts the
        // launch count.
        launch();
        GuideDetailActivity activity = launch();
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(activity.isFinishing());

        // The cancel above reset the count, so again one launch is spent before the one that
        // prompts.
        launch();
        activity = launch();
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Resume counts are 2 because setup already resumed each ad view once before this pause and
     * resume.
     */
    @Test
    public void lifecycleReachesAdViews() {
        ActivityController<GuideDetailActivity> controller = Robolectric.buildActivity(GuideDetailActivity.class).setup();
        idle();
        controller.pause();
        assertEquals(1, logs("vmax", "BANNER_ADSPOT_ID paused"));
        assertEquals(1, logs("vmax", "INTERSTITIAL_ADSPOT_ID paused"));
        assertEquals(1, logs("StartApp", "paused"));
        controller.resume();
        assertEquals(2, logs("vmax", "BANNER_ADSPOT_ID resumed"));
        assertEquals(2, logs("vmax", "INTERSTITIAL_ADSPOT_ID resumed"));
        assertEquals(2, logs("StartApp", "resumed"));

        // Tapping start uses the interstitial, and the ready count is then compared after the
        // activity is destroyed before the looper runs.
        long ready = logs("vmax", "INTERSTITIAL_ADSPOT_ID ad ready");
        controller.get().findViewById(R.id.btnStart).performClick();
        controller.pause().stop().destroy();
        idle();
        // No "ad ready" line may appear once the activity is destroyed, so a reload started by the
        // tap must not finish after destroy.
        assertEquals(ready, logs("vmax", "INTERSTITIAL_ADSPOT_ID ad ready"));

        // Same check when the activity finishes by itself instead of going through stop and
        // destroy.
        GuideDetailActivity finished = launch();
        ready = logs("vmax", "INTERSTITIAL_ADSPOT_ID ad ready");
        finished.findViewById(R.id.btnStart).performClick();
        finished.finish();
        idle();
        assertEquals(ready, logs("vmax", "INTERSTITIAL_ADSPOT_ID ad ready"));
    }

    /**
     * The activity is never created here, so its views and ad views do not exist when the
     * lifecycle calls arrive.
     */
    @Test
    public void lifecycleSafeBeforeCreate() {
        ActivityController<GuideDetailActivity> controller = Robolectric.buildActivity(GuideDetailActivity.class);
        controller.get().finish();
        assertTrue(controller.get().isFinishing());
        // The test passes only if none of these calls throws on the never-created activity.
        controller.pause().resume().pause().stop().destroy();
    }
}
