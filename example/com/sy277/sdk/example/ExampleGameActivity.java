/*
 * Starts an example game screen. It starts SdkServerStub and points Constant.BASE_URL at it, then
 * initialises SY277SDK with a callback that only prints what it gets. Finally it opens the login
 * page in H5WebActivity. BASE_URL must be set before init, because the settings request that init
 * starts on another thread reads it.
 */
package com.sy277.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.ui.H5WebActivity;

import sdkserver.SdkServerStub;

/**
 * 示例游戏：启动 SDK 服务器替身，把 SDK 指向它，初始化 SDK，再打开登录页
 */
public class ExampleGameActivity extends Activity {
    public static final String GAME_ID = "1001";
    /**
     * Public so the test run can stop this server when it finishes.
     */
    public SdkServerStub server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A start failure is rethrown unchecked, so onCreate fails instead of going on without
            // a server.
            server = SdkServerStub.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Constant.BASE_URL = server.baseUrl();
        SY277SDK.getInstance().init(this, GAME_ID, "example-sign-key", "", new SY277Callback() {
            @Override
            public void onLogin(boolean ok, String username, String token, String msg) {
                System.out.println("游戏收到 onLogin: " + ok + " " + username + " " + msg);
            }

            @Override
            public void onPay(boolean ok, String msg) {
                System.out.println("游戏收到 onPay: " + ok + " " + msg);
            }

            @Override
            public void onExit(boolean ok, String msg) {
                System.out.println("游戏收到 onExit: " + ok + " " + msg);
            }

            @Override
            public void onUserLogout() {
                System.out.println("游戏收到 onUserLogout");
            }
        });
        // The login URL is built from the stub's base address and GAME_ID; the test run picks this
        // up as the game's next started activity.
        H5WebActivity.goToWebActivity(this, Constant.BASE_URL + "/sdk/login?gameid=" + GAME_ID, 2);
    }
}
