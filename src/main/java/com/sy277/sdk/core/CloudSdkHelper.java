/*
 * Sends payment URLs and messages as broadcasts. Each is an Intent with the given action and the
 * text in its data extra, sent through the activity stored by SY277SDK.init. init must run first,
 * or sdkActivity is null when send uses it.
 */
package com.sy277.sdk.core;

import android.content.Intent;

/**
 * 云游戏时把支付地址和消息交给云游戏客户端
 */
public class CloudSdkHelper {
    public static final String ACTION_PAY = "com.sy277.sdk.cloud.PAY";
    public static final String ACTION_MESSAGE = "com.sy277.sdk.cloud.MESSAGE";

    public static boolean isCloudGame = false;

    public static void pay(String url) {
        send(ACTION_PAY, url);
    }

    public static void sendCloudMessage(String msg) {
        send(ACTION_MESSAGE, msg);
    }

    private static void send(String action, String data) {
        Intent intent = new Intent(action);
        intent.putExtra("data", data);
        SY277SDK.getInstance().sdkActivity.sendBroadcast(intent);
    }
}
