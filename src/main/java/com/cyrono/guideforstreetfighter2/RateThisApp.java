package com.cyrono.guideforstreetfighter2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

/**
 * Asks the user to rate the app once it has been installed for installDays days or launched
 * launchTimes times. The install date, the launch count and the answer are kept in
 * SharedPreferences, so they survive restarts.
 */
public class RateThisApp {
    private static final String PREF_NAME = "RateThisApp";
    static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";

    /**
     * Defaults prompt after 7 days or 10 launches, whichever comes first; init replaces both
     * values.
     */
    private static Config sConfig = new Config(7, 10);
    private static Callback sCallback;
    /**
     * These statics hold the stored values and are only loaded by onStart. Before it runs,
     * sInstallDate is 0, so the days test already passes.
     */
    private static long sInstallDate;
    private static int sLaunchTimes;
    private static boolean sOptOut;

    public static void init(Config config) {
        sConfig = config;
    }

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    /** Counts one launch; the first launch also records the install date. */
    public static void onStart(Context context) {
        SharedPreferences pref = prefs(context);
        // The current time is used only when no date is stored, so the first launch's time is
        // written once and kept after that.
        sInstallDate = pref.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        // The count includes this launch, so the first call stores 1.
        sLaunchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0) + 1;
        sOptOut = pref.getBoolean(KEY_OPT_OUT, false);
        // apply() writes in the background. The statics already hold the new values, so later
        // checks in this process need not wait for the write.
        pref.edit().putLong(KEY_INSTALL_DATE, sInstallDate).putInt(KEY_LAUNCH_TIMES, sLaunchTimes).apply();
    }

    /** False once the user has rated or said no; else true when enough launches or days passed. */
    public static boolean shouldShowRateDialog() {
        if (sOptOut) {
            return false;
        }
        // Either test is enough. With Config(7, 10), the 10th launch on day one shows the prompt,
        // and so does the 3rd launch after 7 days.
        return sLaunchTimes >= sConfig.launchTimes
                || System.currentTimeMillis() - sInstallDate >= TimeUnit.DAYS.toMillis(sConfig.installDays);
    }

    /** Shows the rate dialog when it is due, and tells whether it did. */
    public static boolean showRateDialogIfNeeded(final Context context) {
        if (!shouldShowRateDialog()) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.rta_dialog_title)
                .setMessage(R.string.rta_dialog_message)
                .setPositiveButton(R.string.rta_dialog_ok, (dialog, which) -> {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    // Yes also opts out, so rating once ends the prompts for good.
                    stopAsking(context);
                    if (sCallback != null) {
                        sCallback.onYesClicked();
                    }
                })
                .setNeutralButton(R.string.rta_dialog_cancel, (dialog, which) -> askLater(context))
                .setNegativeButton(R.string.rta_dialog_no, (dialog, which) -> {
                    stopAsking(context);
                    if (sCallback != null) {
                        sCallback.onNoClicked();
                    }
                })
                .setOnCancelListener(dialog -> askLater(context))
                .show();
        // True means the dialog was shown, not that the user answered. Answers arrive through
        // Callback.
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static void stopAsking(Context context) {
        sOptOut = true;
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    /** Starts the count again, so the prompt comes back after the same number of days or launches. */
    private static void askLater(Context context) {
        sInstallDate = System.currentTimeMillis();
        // The count goes to 0, not 1, so the next onStart makes it 1. With launchTimes 10, the
        // prompt returns on the 10th launch after this.
        sLaunchTimes = 0;
        prefs(context).edit().putLong(KEY_INSTALL_DATE, sInstallDate).putInt(KEY_LAUNCH_TIMES, 0).apply();
        if (sCallback != null) {
            sCallback.onCancelClicked();
        }
    }

    /**
     * The values are not checked. A launchTimes of 0 or less makes every check true until the user
     * opts out.
     */
    public static class Config {
        private final int installDays;
        private final int launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }
}
