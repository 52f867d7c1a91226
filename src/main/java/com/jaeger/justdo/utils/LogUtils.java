/*
 * Sends debug messages to the Android log under one fixed tag shared across the app.
 */
package com.jaeger.justdo.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "JustDo";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
