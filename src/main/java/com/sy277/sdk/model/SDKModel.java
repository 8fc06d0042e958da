/*
 * Process-wide singleton for SDK state: the game id and sign key set by init, channel fields, the
 * settings bean and the user info JSON. sdkInfo is volatile because init's background thread
 * writes it while other threads, such as the test's polling loop, read it.
 */
package com.sy277.sdk.model;

import android.os.Build;

public class SDKModel {
    private static final SDKModel instance = new SDKModel();

    public String gameID;
    public String channel;
    public String oldChannel;
    private String signKey;
    private volatile SDKInfoBean sdkInfo;
    private String userInfo;

    public static SDKModel getInstance() {
        return instance;
    }

    public SDKInfoBean getSDKInfo() {
        return sdkInfo;
    }

    public void setSDKInfo(SDKInfoBean sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public String getSdkPlatformTag() {
        return "sy277";
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setUserInfo(String json) {
        this.userInfo = json;
    }

    public void clearSDKInfo() {
        // Clears settings and user info together, so onLogin shows no float button until settings
        // load again.
        sdkInfo = null;
        userInfo = null;
    }

    /**
     * 按 Build 的取值判断是否模拟器
     */
    public boolean isEmulator() {
        // True if any one of these Build checks matches. The brand and device check counts only
        // when both start with generic.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
