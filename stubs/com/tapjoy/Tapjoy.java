// Stand-in for Tapjoy's entry point. Connecting succeeds for any non-empty sdk key, and the
// currency balance starts at 0. Every answer comes posted on the main looper, as a network answer
// would.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    static final String TAG = "tapjoy";
    private static final String CURRENCY_NAME = "Coins";

    private static boolean connected;
    private static int balance;

    /**
     * Fixed value here; the real Tapjoy returns its SDK version.
     */
    public static String getVersion() {
        return "stand-in 1.0";
    }

    public static void setDebugEnabled(boolean enabled) {
        Log.d(TAG, "debug enabled " + enabled);
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        Log.i(TAG, "connect " + sdkKey + " " + flags);
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = sdkKey != null && !sdkKey.isEmpty();
            if (listener == null) {
                return;
            }
            if (connected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        boolean answered = connected;
        int current = balance;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answered) {
                listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, current);
            } else {
                listener.onGetCurrencyBalanceResponseFailure("Tapjoy not connected");
            }
        });
    }

    /** Takes amount off the balance, or fails when amount is more than the balance. */
    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        String error = null;
        if (!connected) {
            error = "Tapjoy not connected";
        } else if (amount > balance) {
            error = "Balance too low: " + balance + " < " + amount;
        } else {
            balance -= amount;
        }
        String failure = error;
        int left = balance;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure == null) {
                listener.onSpendCurrencyResponse(CURRENCY_NAME, left);
            } else {
                listener.onSpendCurrencyResponseFailure(failure);
            }
        });
    }

    /** For tests: adds amount to the balance at once, as if the user had earned it. */
    public static void awardCurrency(int amount) {
        balance += amount;
    }

    /** For tests: forgets the connection and the balance, which otherwise last from test to test. */
    public static void reset() {
        connected = false;
        balance = 0;
    }
}
