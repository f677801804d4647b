/*
 * Writes info-level log lines under the fixed tag "tophome" or under a tag the caller gives.
 */
package com.example.tophome_android.util;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "tophome";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
