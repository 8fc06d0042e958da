/*
 * Drives the SDK's web pages. The login, pay and exit pages report results to the game through
 * callbacks recorded in calls, links are routed to other apps, and the home page manages its title
 * bar and history. Both page classes show an error page when there is no network or loading fails.
 * Each test opens an H5WebActivity with openPage, then calls its bridge or the WebView's clients
 * taken from Robolectric shadows. It checks the callbacks, the result code, whether the page is
 * finishing and which activity it started. HomeWebActivity is reached only through openHome, which
 * replays the intent that a page's loadLocalUrl starts.
 */
package com.sy277.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import com.sy277.sdk.SdkTestBase;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.*;
import com.sy277.sdk.model.*;
import com.sy277.sdk.utils.MResource;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.List;

public class WebPagesTest extends SdkTestBase {
    /**
     * A successful login answer; tests swap the name to make other users.
     */
    private static final String LOGIN_OK = "{\"state\":\"ok\",\"data\":{\"username\":\"alice\",\"token\":\"tok123\"}}";

    @Before
    public void setUp() {
        // These statics keep their values across tests, so each test starts with no cloud game and
        // no logged-in user.
        CloudSdkHelper.isCloudGame = false;
        SY277Model.getInstance().setUsername(null);
        SY277Model.getInstance().setToken(null);
        initSdk("1001", "tg1");
    }

    @Test
    public void loginPageReportsUserAndCloses() {
        H5WebActivity page = openPage(2);
        bridge(page).loginCallBack(LOGIN_OK);
        // A good login reaches the game, is stored in SY277Model, sets isFloatShow to 1 and result
        // code 36866, and closes the page.
        assertEquals(List.of("onLogin true alice tok123 login success"), calls);
        assertEquals("alice", SY277Model.getInstance().getUsername());
        assertEquals("tok123", SY277Model.getInstance().getToken());
        assertEquals(1, SY277SDK.getInstance().isFloatShow());
        assertEquals(36866, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginPageFailuresAndBackKey() {
        H5WebActivity page = openPage(2);
        JavaScriptinterface js = bridge(page);
        // newLoginCallBack reports each result but leaves the page open, as the isFinishing check
        // after the back key shows.
        js.newLoginCallBack(LOGIN_OK.replace("alice", "bob"));
        js.newLoginCallBack("{\"state\":\"fail\",\"msg\":\"密码错误\"}");
        // On the login page the back key reports a cancelled login without closing the page.
        back(page);
        assertFalse(page.isFinishing());
        // Text that is not JSON reports a parse error, and through loginCallBack the page closes.
        js.loginCallBack("not json");
        assertEquals(List.of("onLogin true bob tok123 login success", "onLogin false   密码错误",
                "onLogin false   cancel", "onLogin false   数据解析错误"), calls);
        // The failed login leaves bob stored.
        assertEquals("bob", SY277Model.getInstance().getUsername());
        assertTrue(page.isFinishing());
    }

    @Test
    public void payPageResultsReachTheGame() {
        H5WebActivity page = openPage(1);
        JavaScriptinterface js = bridge(page);
        js.payCallBack("{\"state\":\"ok\",\"msg\":\"支付成功\"}");
        // State cancel is reported as "pay cancel", while the back key below gives plain "cancel".
        // Each call reaches the game once, in order.
        js.payCallBack("{\"state\":\"cancel\"}");
        js.payCallBack("{\"state\":\"fail\",\"msg\":\"余额不足\"}");
        js.payCallBack("oops");
        back(page);
        assertEquals(List.of("onPay true 支付成功", "onPay false pay cancel", "onPay false 余额不足",
                "onPay false 数据解析错误", "onPay false cancel"), calls);
    }

    @Test
    public void payPageLinks() {
        H5WebActivity page = openPage(1);
        WebView wv = webView(page);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // A tenpay link stays in the WebView and is loaded again with a Referer header.
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://wx.tenpay.com/pay?id=1"));
        assertEquals("https://wx.tenpay.com/pay?id=1", shadowOf(wv).getLastLoadedUrl());
        assertEquals("https://pay.gamepay.example", shadowOf(wv).getLastAdditionalHttpHeaders().get("Referer"));
        String ali = "alipays://platformapi/startapp?x=1";
        // With activity checking off, the Alipay intent starts and the last dialog is no longer
        // showing.
        assertTrue(client.shouldOverrideUrlLoading(wv, ali));
        assertEquals(ali, shadowOf(page).getNextStartedActivity().getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With activity checking on, an intent that no installed app handles fails to start, so
        // the page shows an alert instead.
        shadowOf(page.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(wv, ali));
        assertEquals("未检测到支付宝客户端，请安装后重试。", message(ShadowAlertDialog.getLatestAlertDialog()));
        // Checking is switched off again so the QQ link can start.
        shadowOf(page.getApplication()).checkActivities(false);
        assertFalse(page.isFinishing());
        // Unlike the Alipay link, the mqqapi link closes the page after starting.
        assertTrue(client.shouldOverrideUrlLoading(wv, "mqqapi://pay?x=1"));
        assertStarted(page, Intent.ACTION_VIEW, "mqqapi://pay?x=1");
        assertTrue(page.isFinishing());
    }

    @Test
    public void weixinLinkWithoutWeChatFailsThePay() {
        H5WebActivity page = openPage(1);
        WebView wv = webView(page);
        // Without WeChat the weixin link is not overridden. The player gets a toast, the game gets
        // a failed pay, nothing starts and the page closes.
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "weixin://wap/pay?x=1"));
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("onPay false 微信未安装"), calls);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
    }

    @Test
    public void exitPageOkClearsSettingsAndCloses() {
        // Set first so the test can see the exit reset it.
        Constant.IS_TOUTIAOSDK_INITED = true;
        H5WebActivity page = openPage(-1);
        bridge(page).exitCallback("{\"state\":\"ok\"}");
        assertEquals(List.of("onExit true exit"), calls);
        assertNull(SDKModel.getInstance().getSDKInfo());
        assertFalse(Constant.IS_TOUTIAOSDK_INITED);
        assertEquals(36869, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void exitPageCancelAndBackKey() {
        H5WebActivity page = openPage(-1);
        // The back key and a cancel answer each report a cancelled exit. The SDK info stays, but
        // result code 36869 is still set.
        back(page);
        bridge(page).exitCallback("{\"state\":\"cancel\"}");
        assertEquals(List.of("onExit false cancel", "onExit false cancel"), calls);
        assertNotNull(SDKModel.getInstance().getSDKInfo());
        assertEquals(36869, shadowOf(page).getResultCode());
    }

    @Test
    public void logoutClearsUserAndCloses() {
        SY277Model.getInstance().setUsername("alice");
        SY277Model.getInstance().setToken("tok123");
        H5WebActivity page = openPage(0);
        // Logout reports onUserLogout with no arguments and ends the page with result code 1.
        bridge(page).logout();
        assertEquals(List.of("onUserLogout"), calls);
        assertNull(SY277Model.getInstance().getUsername());
        assertNull(SY277Model.getInstance().getToken());
        assertEquals(1, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void homePageShowsTitleGoesBackAndRefreshes() {
        // Type 3 shows the title bar; type 0 in the next test keeps it hidden.
        HomeWebActivity home = openHome(openPage(0), 3);
        WebView wv = webView(home);
        assertTrue(shown(home, "fl_title_1"));
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        chrome.onReceivedTitle(wv, "礼包中心");
        // A title that looks like a URL is ignored, so the earlier title stays.
        chrome.onReceivedTitle(wv, "https://h5.example/home");
        assertEquals("礼包中心", ((TextView) view(home, "tvTitle")).getText().toString());
        view(home, "ivFresh").performClick();
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        // With two history entries, the first back press goes back inside the WebView. The second
        // press has nothing left behind and closes the page.
        shadowOf(wv).pushEntryToHistory("u1");
        shadowOf(wv).pushEntryToHistory("u2");
        view(home, "ivBack").performClick();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(home.isFinishing());
        view(home, "ivBack").performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homePageType0KeepsTitleBarHidden() {
        HomeWebActivity home = openHome(openPage(0), 0);
        assertFalse(shown(home, "fl_title_1"));
        // Even a finished load does not show the bar for type 0.
        shadowOf(webView(home)).getWebChromeClient().onProgressChanged(webView(home), 100);
        assertFalse(shown(home, "fl_title_1"));
    }

    @Test
    public void noNetworkShowsDialogAndErrorPageThenChecksAgain() {
        // With no active network on the game's ConnectivityManager, the page shows an alert and
        // its error page as it opens.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        H5WebActivity page = openPage(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前无网络连接", message(dialog));
        assertTrue(shown(page, "fl_error_page"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings activity starts only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        // The retry icon reloads the WebView, and a new alert appears because the network is still
        // down.
        view(page, "iv_no_network").performClick();
        assertEquals(1, shadowOf(webView(page)).getReloadInvocations());
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // HomeWebActivity does the same and keeps its title bar hidden while the error page is up.
        HomeWebActivity home = openHome(page, 3);
        assertEquals("当前无网络连接", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(shown(home, "fl_error_page"));
        assertFalse(shown(home, "fl_title_1"));
    }

    @Test
    public void loadErrorOrSlowLoadShowsErrorPage() {
        H5WebActivity page = openPage(0);
        WebView wv = webView(page);
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        chrome.onProgressChanged(wv, 30);
        // Reaching 100 percent before five seconds pass keeps the error page hidden.
        chrome.onProgressChanged(wv, 100);
        idleFor(5);
        assertFalse(shown(page, "fl_error_page"));
        // Stuck at 30 percent for five seconds, the load counts as failed.
        chrome.onProgressChanged(wv, 30);
        idleFor(5);
        assertTrue(shown(page, "fl_error_page"));
        H5WebActivity page2 = openPage(0);
        // A reported load error shows the error page with no wait.
        shadowOf(webView(page2)).getWebViewClient().onReceivedError(webView(page2), -2, "err", "https://x");
        assertTrue(shown(page2, "fl_error_page"));
        HomeWebActivity home = openHome(page2, 3);
        shadowOf(webView(home)).getWebChromeClient().onProgressChanged(webView(home), 30);
        idleFor(5);
        assertTrue(shown(home, "fl_error_page"));
    }

    @Test
    public void playerActionsFromPage() {
        H5WebActivity page = openPage(0);
        JavaScriptinterface js = bridge(page);
        js.copyTxt("GIFT-123");
        assertEquals("GIFT-123", ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        js.toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // Dialing, opening a browser and loadUrl each leave the page for another app through an
        // intent carrying the given data.
        js.telCall("10086");
        assertStarted(page, Intent.ACTION_DIAL, "tel:10086");
        js.openBrowser("https://e.com/a");
        assertStarted(page, Intent.ACTION_VIEW, "https://e.com/a");
        js.loadUrl("https://e.com/b");
        assertStarted(page, Intent.ACTION_VIEW, "https://e.com/b");
        js.jumpOtherApp("com.g277.yyb", "com.g277.yyb.Main");
        assertEquals("com.g277.yyb.Main", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Asking to open this app's own HomeWebActivity starts nothing.
        js.jumpOtherApp(page.getPackageName(), HomeWebActivity.class.getName());
        assertNull(shadowOf(page).getNextStartedActivity());
        boolean[] confirmed = {false};
        // The page confirms a JavaScript alert at once, and the JsResult handler records true.
        shadowOf(webView(page)).getWebChromeClient().onJsAlert(webView(page), "https://x", "hi",
                new JsResult(r -> confirmed[0] = r.getResult()));
        assertTrue(confirmed[0]);
        assertFalse(page.isFinishing());
        js.goBackGame();
        assertTrue(page.isFinishing());
    }

    @Test
    public void qqActionsNeedQq() {
        H5WebActivity page = openPage(0);
        JavaScriptinterface js = bridge(page);
        // Without the QQ package, both calls only show a toast and start nothing.
        js.qqOnline("12345");
        js.qqZone("zone", "KEY9");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        // Once com.tencent.mobileqq is installed, the chat opens with the number as uin.
        install("com.tencent.mobileqq", 1);
        js.qqOnline("12345");
        assertStarted(page, Intent.ACTION_VIEW, "mqqwpa://im/chat?chat_type=wpa&uin=12345");
        js.qqZone("zone", "KEY9");
        // The key is URL-encoded into the data, so the URI ends in the encoded form of &k=KEY9.
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().endsWith("%26k%3DKEY9"));
    }

    /**
     * Builds the HomeWebActivity from the intent the page started, so that intent is consumed from
     * the page's queue.
     */
    private HomeWebActivity openHome(H5WebActivity page, int type) {
        bridge(page).loadLocalUrl("https://h5.example/home", type);
        return Robolectric.buildActivity(HomeWebActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /**
     * Takes the next started activity from the queue, so each call consumes one; if nothing
     * started, the null intent throws.
     */
    private static void assertStarted(Activity page, String action, String data) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    /**
     * Calls onKeyDown directly with a down event, so only the page's own back handling runs.
     */
    private static void back(Activity page) {
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Advances the looper clock so tasks posted with a delay up to then run.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static View view(Activity page, String id) {
        return page.findViewById(MResource.getResourceId(page, "id", id));
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(Activity page, String id) {
        return view(page, id).getVisibility() == View.VISIBLE;
    }
}
