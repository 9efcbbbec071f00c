package com.dorvarix.utils;

import android.util.Log;

/**
 * The SDK's log: v, d and i are written only in debug mode, w and e always.
 */
public class Logr {

    private static final String TAG = "S4MAnalytic";
    private static boolean debug = false;

    public static void initLogr(boolean debugMode) {
        debug = debugMode;
    }

    public static void v(String msg) {
        if (debug) Log.v(TAG, msg);
    }

    public static void d(String msg) {
        if (debug) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (debug) Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
