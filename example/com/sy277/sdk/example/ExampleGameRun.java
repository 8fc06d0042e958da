/*
 * Runs the example game under Robolectric and checks that the SDK fetched game settings from the
 * stub server. It builds ExampleGameActivity and waits until the background init request stores an
 * SDKInfoBean in SDKModel, then prints those settings. It then replays the intent the game started
 * to build H5WebActivity and prints the URL its WebView last loaded. Last, it stops the stub
 * server.
 */
package com.sy277.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sy277.sdk.model.SDKInfoBean;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.utils.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric, the Android host here:
 * mvn -q test -Dtest=ExampleGameRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Polls at most 100 times, 50 ms apart, so about five seconds in all, because init loads
        // settings on its own thread; the loop ends as soon as the value appears.
        for (int i = 0; i < 100 && SDKModel.getInstance().getSDKInfo() == null; i++) {
            Thread.sleep(50);
        }
        SDKInfoBean info = SDKModel.getInstance().getSDKInfo();
        if (info == null) {
            throw new AssertionError("the SDK loaded no game settings");
        }
        System.out.println("SDK 加载的游戏设置: appid=" + info.getAppid() + " gamename=" + info.getGamename()
                + " time=" + info.getTime() + " is_show_buoy=" + info.is_show_buoy()
                + " app_package_list=" + info.getApp_package_list() + " app_name=" + info.getApp_name()
                + " app_url=" + info.getApp_url());
        // This is the intent the game passed when it opened the login page, so the page is built
        // exactly as the game asked.
        Intent next = shadowOf(game).getNextStartedActivity();
        H5WebActivity page = Robolectric.buildActivity(H5WebActivity.class, next).setup().get();
        WebView webView = page.findViewById(MResource.getResourceId(page, "id", "cy_wv_load_page"));
        System.out.println("打开的页面: " + page.getClass().getSimpleName() + " type=" + page.getType()
                + " url=" + shadowOf(webView).getLastLoadedUrl());
        game.server.stop();
    }
}
