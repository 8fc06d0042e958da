/*
 * Tests the pay page's Alipay and WeChat flows through the script bridge. Each test initializes
 * the SDK, opens a type-1 page and passes the bridge the server's JSON answer. Alipay results come
 * from PayTask's test hook, which the base class resets after each test. WeChat pay needs WeChat
 * and a new enough pay plugin installed through the package manager shadow. Checks cover onPay
 * calls, the page's result code, dialogs, toasts and launches.
 */
package com.sy277.sdk.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sy277.sdk.SdkTestBase;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.JavaScriptinterface;
import com.sy277.sdk.utils.MResource;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends SdkTestBase {
    private static final String PLUGIN = "com.sy277.wxpay";
    /**
     * WeChat answer: the plugin package and required version code 5, the order number and URL
     * handed to the plugin, and the plugin's download URL.
     */
    private static final String WX = "{\"state\":\"ok\",\"data\":{\"wxPlugInPackageName\":\"" + PLUGIN
            + "\",\"wxPlugInVersionCode\":5,\"out_trade_no\":\"T77\",\"wx_url\":\"https://wx.example.com/p\","
            + "\"wx_plug_name\":\"wxplug\",\"wx_plug_icon\":\"i.png\",\"wx_plug_url\":\"https://dl.example.com/wx.apk\"}}";

    private H5WebActivity payPage() {
        initSdk("1001", "");
        return openPage(1);
    }

    private static String ali(String version) {
        return "{\"state\":\"ok\",\"data\":{\"version\":\"" + version + "\",\"pay_str\":\"order=1\"}}";
    }

    /**
     * A closed page is finishing and has set the given result code: 36867 after Alipay and 36868
     * after WeChat in these tests.
     */
    private void assertClosed(H5WebActivity page, int code) {
        assertTrue(page.isFinishing());
        assertEquals(code, shadowOf(page).getResultCode());
    }

    @Test
    public void aliPayPaidClosesPageWithSuccess() {
        H5WebActivity page = payPage();
        PayTask.answerForTest("9000");
        bridge(page).aliPay(ali("v1"));
        // A progress dialog shows while Alipay opens, and it must be dismissed once the callback
        // has run.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在跳转支付宝...", shadowOf((ProgressDialog) loading).getMessage());
        await(() -> !calls.isEmpty());
        assertEquals("[onPay true 支付成功]", calls.toString());
        assertClosed(page, 36867);
        assertFalse(loading.isShowing());
    }

    @Test
    public void aliPayResultCodesForV1AndV2() {
        // Both answer versions must map result statuses the same way; each round uses a fresh page
        // and a cleared call list.
        for (String version : new String[]{"v1", "v2"}) {
            calls.clear();
            H5WebActivity page = payPage();
            JavaScriptinterface bridge = bridge(page);
            ShadowToast.reset();
            PayTask.answerForTest("8000");
            bridge.aliPay(ali(version));
            // 8000 only shows a toast and sends no callback.
            await(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(calls.isEmpty());
            PayTask.answerForTest("6001");
            bridge.aliPay(ali(version));
            await(() -> calls.size() == 1);
            PayTask.answerForTest("4000");
            bridge.buoyAlipay(ali(version));
            await(() -> calls.size() == 2);
            // 6001 reports cancel and 4000 reports failure with its status, and neither closes the
            // page.
            assertEquals(version, "[onPay false pay cancel, onPay false 支付失败\nresultStatus=4000]", calls.toString());
            assertFalse(page.isFinishing());
            PayTask.answerForTest("9000");
            bridge.buoyAlipay(ali(version));
            await(() -> calls.size() == 3);
            assertEquals("onPay true 支付成功", calls.get(2));
            assertClosed(page, 36867);
        }
    }

    @Test
    public void alipayPayUrlOpensBrowser() {
        H5WebActivity page = payPage();
        String url = "https://pay.example.com/h5?o=1";
        bridge(page).aliPay("{\"state\":\"ok\",\"data\":{\"pay_url\":\"" + url + "\"}}");
        bridge(page).buoyAlipay("{\"state\":\"ok\",\"data\":{\"pay_url\":\"" + url + "2\"}}");
        // getNextStartedActivity returns the most recent start first, so the second URL is checked
        // first.
        for (String u : new String[]{url + "2", url}) {
            Intent browser = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(u, browser.getDataString());
        }
        assertTrue(calls.isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void alipayCancelFailureAndBadTextAnswerAndClose() {
        // A cancel, a failure message and a non-JSON answer each give one failed onPay, close the
        // page with 36867, and put the raw answer in callback_data.
        String[][] cases = {
                {"{\"state\":\"cancel\"}", "onPay false pay cancel"},
                {"{\"state\":\"fail\",\"msg\":\"余额不足\"}", "onPay false 余额不足"},
                {"not json", "onPay false 数据解析错误"}};
        for (String[] c : cases) {
            calls.clear();
            H5WebActivity page = payPage();
            bridge(page).aliPay(c[0]);
            assertEquals("[" + c[1] + "]", calls.toString());
            assertClosed(page, 36867);
            assertEquals(c[0], shadowOf(page).getResultIntent().getStringExtra("callback_data"));
        }
        calls.clear();
        H5WebActivity page = payPage();
        // The same cancel through buoyAlipay neither calls back nor closes the page.
        bridge(page).buoyAlipay("{\"state\":\"cancel\"}");
        assertTrue(calls.isEmpty() && !page.isFinishing());
    }

    @Test
    public void wxPayStartsPluginWithOrder() {
        install("com.tencent.mm", 1);
        install(PLUGIN, 5);
        H5WebActivity page = payPage();
        bridge(page).wxPay(WX);
        // The plugin is launched with the order number and the URL from the answer.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(PLUGIN, started.getComponent().getPackageName());
        assertEquals("T77", started.getStringExtra("out_trade_no"));
        assertEquals("https://wx.example.com/p", started.getStringExtra("wx_url"));
        bridge(page).buoyWxPay(WX);
        assertEquals(PLUGIN, shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * The plugin download prompt is showing, and nothing has been launched.
     */
    private void assertDownloadDialog(H5WebActivity page) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView msg = dialog.findViewById(MResource.getResourceId(page, "id", "tv_tips_message"));
        assertTrue(msg.getText().toString().contains("微信支付安全插件"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void wxPayWithoutWechatOrPluginOrOldPlugin() {
        H5WebActivity page = payPage();
        bridge(page).wxPay(WX);
        assertEquals("您还未安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        install("com.tencent.mm", 1);
        bridge(page).wxPay(WX);
        assertDownloadDialog(page);
        // Pressing download queues a DownloadManager request for the plugin's download URL.
        ShadowDialog.getLatestDialog().findViewById(MResource.getResourceId(page, "id", "btnDownload")).performClick();
        DownloadManager dm = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://dl.example.com/wx.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        ShadowDialog.reset();
        // A plugin at version 4, below the 5 the answer asks for, still gets the download prompt.
        install(PLUGIN, 4);
        bridge(page).buoyWxPay(WX);
        assertDownloadDialog(page);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void wxPayFailureAndBadTextAnswerAndClose() {
        // WeChat failures and unreadable answers fail onPay and close the page with 36868.
        String[][] cases = {
                {"{\"state\":\"fail\",\"msg\":\"订单过期\"}", "onPay false 订单过期"},
                {"<html>", "onPay false 数据解析错误"}};
        for (String[] c : cases) {
            calls.clear();
            H5WebActivity page = payPage();
            bridge(page).wxPay(c[0]);
            assertEquals("[" + c[1] + "]", calls.toString());
            assertClosed(page, 36868);
        }
    }
}
