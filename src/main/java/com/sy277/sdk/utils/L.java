/*
 * Sends error and debug messages to Android's log under one fixed tag.
 */
package com.sy277.sdk.utils;

import android.util.Log;

public class L {
    public static final String TAG = "SY277SDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
