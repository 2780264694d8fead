/*
 * Robolectric tests of RateThisApp's two triggers, the launch count and the days since install,
 * and of the No answer ending the prompts for good. Each test sets its own Config first, because
 * the class keeps configuration and counts in static fields while onStart reloads the counts from
 * stored preferences.
 */
package com.cyrono.guideforstreetfighter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateThisAppTest {
    /**
     * A real activity is needed because the dialog is built with an AlertDialog.Builder on this
     * context.
     */
    private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();

    @Test
    public void dueByLaunchesUntilNo() {
        // Three days or two launches: the first onStart gives count 1 and no elapsed days, so
        // nothing shows; the second gives 2, which meets the limit.
        RateThisApp.init(new RateThisApp.Config(3, 2));
        RateThisApp.setCallback(new RateThisApp.Callback() {
            public void onYesClicked() { answers.add("yes"); }
            public void onNoClicked() { answers.add("no"); }
            public void onCancelClicked() { answers.add("cancel"); }
        });
        RateThisApp.onStart(context);
        assertFalse(RateThisApp.showRateDialogIfNeeded(context));
        RateThisApp.onStart(context);
        assertTrue(RateThisApp.showRateDialogIfNeeded(context));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click handler runs only once the looper drains, and it stores the opt-out and calls
        // onNoClicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("no"), answers);
        RateThisApp.onStart(context);
        // onStart reads the stored opt-out back, so the count of 3 launches no longer matters.
        assertFalse(RateThisApp.shouldShowRateDialog());
        assertFalse(RateThisApp.showRateDialogIfNeeded(context));
    }

    @Test
    public void dueByDaysSinceInstall() {
        // A limit of 100 launches cannot be reached here, so only the day rule can make the prompt
        // due.
        RateThisApp.init(new RateThisApp.Config(3, 100));
        RateThisApp.onStart(context);
        assertFalse(RateThisApp.shouldShowRateDialog());
        SharedPreferences prefs = context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
        long installed = prefs.getLong(RateThisApp.KEY_INSTALL_DATE, 0);
        // Moves the stored install date back exactly three days; commit writes it before the next
        // onStart reads it.
        prefs.edit().putLong(RateThisApp.KEY_INSTALL_DATE, installed - TimeUnit.DAYS.toMillis(3)).commit();
        // onStart copies the older date into the static field, and 3 days elapsed meets the 3-day
        // limit.
        RateThisApp.onStart(context);
        assertTrue(RateThisApp.shouldShowRateDialog());
    }
}
