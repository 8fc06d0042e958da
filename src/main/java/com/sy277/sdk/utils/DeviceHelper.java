/*
 * Reads the Android ID through the content resolver of the activity stored by SY277SDK.init, so
 * init must run first.
 */
package com.sy277.sdk.utils;

import android.provider.Settings;

import com.sy277.sdk.core.SY277SDK;

public class DeviceHelper {

    /**
     * 本机的 Android ID
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(SY277SDK.getInstance().sdkActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
