/*
 * Checks what the page bridge keeps from one page to the next: saved accounts, saved phone
 * numbers, a key-value store and the signed, encrypted SDK data string. It also covers screenshots
 * and opening the platform app. Each test calls initSdk, opens H5WebActivity pages with openPage
 * and talks to each page through the JavaScriptinterface that bridge returns. A value saved
 * through one page's bridge is often read back through a newly opened page, so the asserts show
 * that it outlives that page. The helpers at the end build the expected JSON as exact strings, so
 * key order and spacing matter.
 */
package com.sy277.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.widget.TextView;

import com.sy277.sdk.SdkTestBase;
import com.sy277.sdk.encrypt.AESEncrypt;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.utils.MResource;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.*;

public class PageDataTest extends SdkTestBase {

    @Test
    public void savedAccountsOutliveThePage() {
        initSdk("1001", "tg1");
        JavaScriptinterface js = bridge(openPage(2));
        // The apostrophe in the name means the round trip also covers quoting.
        js.saveSdkUser("o'neil", "pw1");
        // The two-argument save is listed with appid 5001 under game 1001.
        assertEquals("[" + user("o'neil", "pw1", "5001") + "]", bridge(openPage(2)).getSdkUser());
        js.delSdkUser("o'neil");
        // With the only account deleted, the list reads as an empty string, not "[]". In the next
        // test an entry under another appid is still stored, and there the filtered list reads
        // "[]".
        assertEquals("", bridge(openPage(2)).getSdkUser());
    }

    @Test
    public void savingANameAgainReplacesItAndListsFilterByAppId() {
        initSdk("1001", "tg1");
        JavaScriptinterface js = bridge(openPage(2));
        assertEquals("", js.getSdkUser());
        js.saveSdkUser("amy", "old");
        js.saveSdkUser("zed", "z1", "5002");
        // Saving amy again replaces the old password instead of adding a second entry.
        js.saveSdkUser("amy", "new");
        assertEquals("[" + user("amy", "new", "5001") + "]", js.getSdkUser());
        js.delSdkUser("amy");
        assertEquals("[]", js.getSdkUser());
        // Re-initialising with game 1002 changes the appid the listing filters on, so only zed,
        // saved under 5002, comes back.
        initSdk("1002", "tg1");
        assertEquals("[" + user("zed", "z1", "5002") + "]", bridge(openPage(2)).getSdkUser());
    }

    @Test
    public void savedPhoneNumbersOutliveThePage() {
        initSdk("1001", "tg1");
        JavaScriptinterface js = bridge(openPage(2));
        assertEquals("", js.getSdkMobile());
        js.saveSdkMobile("13800000001");
        js.saveSdkMobile("13800000002", "5002");
        js.saveSdkMobile("13800000003", "5001");
        // tick moves the main looper clock on by one second before ...0001 is saved again. The
        // expected list holds that number once, after ...0003, and leaves out the 5002 entry.
        tick();
        js.saveSdkMobile("13800000001");
        assertEquals("[" + mobile("13800000003") + "," + mobile("13800000001") + "]", bridge(openPage(2)).getSdkMobile());
        js.delSdkMobile("13800000001");
        js.delSdkMobile("13800000003");
        // The 5002 number is still stored, so the filtered list is "[]" rather than "".
        assertEquals("[]", bridge(openPage(2)).getSdkMobile());
    }

    @Test
    public void pageStorageKeepsValuesForOtherPages() {
        initSdk("1001", "tg1");
        JavaScriptinterface js = bridge(openPage(0));
        js.putSomething("vip", "3");
        js.putSomething("empty", "");
        JavaScriptinterface other = bridge(openPage(0));
        assertEquals("3", other.getSomething("vip", "0"));
        // With an empty default the bridge is expected to answer "-1", not the stored "3".
        assertEquals("-1", other.getSomething("vip", ""));
        // A stored empty string counts as absent and gives the default.
        assertEquals("d", other.getSomething("empty", "d"));
        other.removeSomething("vip");
        // The removal was made through the other page's bridge and is seen here, so both pages
        // share one store.
        assertEquals("0", js.getSomething("vip", "0"));
    }

    @Test
    public void sdkDataIsSignedAndEncrypted() throws Exception {
        // Clearing the channel first lets await tell when initSdk has set it to tg77, so the SDK
        // info and its time exist before they are read.
        SDKModel.getInstance().channel = null;
        initSdk("1001", "tg77");
        await(() -> "tg77".equals(SDKModel.getInstance().channel));
        String time = SDKModel.getInstance().getSDKInfo().getTime();
        JavaScriptinterface js = bridge(openPage(0));
        // Before setSdkData, mobile and auth are empty strings in both the query and the
        // signature.
        assertEquals(sdkData("", "", time), decrypt(js.getSdkData()));
        js.setSdkData("13800000000", "auth-abc");
        assertEquals(sdkData("13800000000", "auth-abc", time), decrypt(bridge(openPage(0)).getSdkData()));
    }

    @Test
    public void screenShotSavesPngInPicturesAndTellsWhere() {
        initSdk("1001", "tg1");
        bridge(openPage(0)).screenShot();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.endsWith(".png"));
        // Exactly one .png must appear in the public Pictures folder, and it must not be empty.
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
        assertEquals("截图已保存到 " + files[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openAppWithoutPlatformAppOffersTheDownload() {
        initSdk("1001", "tg1");
        H5WebActivity page = openPage(0);
        JavaScriptinterface js = bridge(page);
        // 0 means the platform app is missing; the next test installs it and expects 1.
        assertEquals(0, js.isAppInstall());
        js.openApp("{\"page\":\"gift\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog);
        assertEquals("您未安装APP，无法正常启动。请先下载安装", ((TextView) dialog.findViewById(id(page, "tv_tips_message"))).getText().toString().trim());
        // Clicking download closes the dialog and queues one DownloadManager request, whose title
        // and URL are checked below.
        dialog.findViewById(id(page, "btnDownload")).performClick();
        assertFalse(dialog.isShowing());
        ShadowDownloadManager dm = shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
        assertEquals("277游戏", request.getTitle().toString());
        assertEquals("https://sdkapi.example.com/app/277game.apk", request.getUri().toString());
    }

    @Test
    public void installedPlatformAppIsReportedAndOpenedWithTheJson() {
        initSdk("1001", "tg1");
        H5WebActivity page = openPage(0);
        // The package is installed after the page opens but before its bridge is taken.
        install("com.g277.yyb", 1);
        JavaScriptinterface js = bridge(page);
        assertEquals(1, js.isAppInstall());
        js.openApp("{\"page\":\"gift\"}");
        // openApp starts the app's Main activity and passes the JSON unchanged as the json extra.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(new ComponentName("com.g277.yyb", "com.g277.yyb.Main"), started.getComponent());
        assertEquals("{\"page\":\"gift\"}", started.getStringExtra("json"));
    }

    /**
     * Builds the exact JSON text expected for one account, with keys in username, password, appid
     * order and no spaces.
     */
    private static String user(String name, String password, String appid) {
        return "{\"username\":\"" + name + "\",\"password\":\"" + password + "\",\"appid\":\"" + appid + "\"}";
    }

    /**
     * Same for a phone number, with appid fixed at 5001, the value game 1001 gives in these tests.
     */
    private static String mobile(String number) {
        return "{\"mobile\":\"" + number + "\",\"appid\":\"5001\"}";
    }

    /**
     * Rebuilds the expected plain text of getSdkData. The MD5 covers auth, game id 1001, mobile,
     * tgid tg77, the time and the sign key, joined with no separators. %032x pads the hex to 32
     * digits because BigInteger drops leading zeros: a digest starting with byte 0x0f would
     * otherwise print only 31 digits.
     */
    private static String sdkData(String mobile, String auth, String time) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                (auth + "1001" + mobile + "tg77" + time + "test-sign-key").getBytes(StandardCharsets.UTF_8));
        return "gameid=1001&tgid=tg77&mobile=" + mobile + "&time=" + time
                + "&sign=" + String.format("%032x", new BigInteger(1, md5));
    }

    /**
     * Base64-decodes the data, then reverses the AES step with the transformation, key and IV that
     * AESEncrypt exposes. A wrong key or padding makes doFinal throw, which fails the test.
     */
    private static String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(AESEncrypt.TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AESEncrypt.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AESEncrypt.IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    /**
     * Resolves a view id from its resource name with MResource.
     */
    private static int id(Context context, String name) {
        return MResource.getResourceId(context, "id", name);
    }

    /**
     * Advances the main looper's clock by one second, running any tasks that fall due in that
     * time.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
