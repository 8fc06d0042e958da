package com.sy277.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.JavaScriptinterface;
import com.sy277.sdk.utils.MResource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServerStub;

/**
 * Starts the SDK server stand-in and a game activity, as a game would, for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkServerStub server;
    protected Activity game;
    /** What the game's callback received, e.g. "onLogin true alice tok123 login success". */
    protected final List<String> calls = new ArrayList<>();
    protected final SY277Callback callback = new SY277Callback() {
        @Override
        public void onLogin(boolean ok, String username, String token, String msg) {
            calls.add("onLogin " + ok + " " + username + " " + token + " " + msg);
        }

        @Override
        public void onPay(boolean ok, String msg) {
            calls.add("onPay " + ok + " " + msg);
        }

        @Override
        public void onExit(boolean ok, String msg) {
            calls.add("onExit " + ok + " " + msg);
        }

        @Override
        public void onUserLogout() {
            calls.add("onUserLogout");
        }
    };

    @Before
    public void startServerAndGame() throws Exception {
        server = SdkServerStub.start(0);
        // The SDK builds its requests from BASE_URL, so it must point at this server before init
        // runs.
        Constant.BASE_URL = server.baseUrl();
        // Clearing first means initSdk's wait for settings sees this test's load, not settings
        // left over from an earlier test.
        SDKModel.getInstance().clearSDKInfo();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
        // Resets the stubbed Alipay answer so one test's answer never carries into the next.
        PayTask.answerForTest(PayTask.UNPAID);
    }

    /** The game's SY277SDK.init, then waits until the server's settings are loaded. */
    protected void initSdk(String gameId, String tgid) {
        SY277SDK.getInstance().init(game, gameId, "test-sign-key", tgid, callback);
        // Settings arrive later than init returns, and pages opened before they arrive would lack
        // them.
        await(() -> SDKModel.getInstance().getSDKInfo() != null);
    }

    /** Opens an SDK page of the given type as the game does, and returns the started activity. */
    protected H5WebActivity openPage(int type) {
        H5WebActivity.goToWebActivity(game, Constant.BASE_URL + "/page", type);
        // Under Robolectric, starting an activity only records the intent, so the page is built
        // from that intent here.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(H5WebActivity.class, intent).setup().get();
    }

    protected static WebView webView(Activity page) {
        return page.findViewById(MResource.getResourceId(page, "id", "cy_wv_load_page"));
    }

    /** The bridge that the page registered as "sdkcall", which the page's script calls. */
    protected static JavaScriptinterface bridge(Activity page) {
        return (JavaScriptinterface) shadowOf(webView(page)).getJavascriptInterface("sdkcall");
    }

    /** Installs another app at that version, with a launcher activity pkg.Main. */
    protected void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The MAIN/LAUNCHER filter gives the package a launch intent, as a real installed app has.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Runs the main looper until the condition holds, for up to 5 seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling runs work posted to the main thread, and the sleep gives work on other
            // threads time to finish between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is tested before the deadline, so a condition that already holds never
            // times out.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
