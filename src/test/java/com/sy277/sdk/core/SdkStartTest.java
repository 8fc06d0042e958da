/*
 * Tests SDK start-up: init keeps the game activity and callback, loads server settings, and works
 * out the channel from the APK file. The channel tests build small APK-shaped zips that carry the
 * channel as a zip comment or as a pair in an APK signing block. They point the app's sourceDir at
 * each zip and rerun init. The bridge tests check the encrypted data and device facts the pages
 * read, and cloud-game mode, where pays, messages and links go out as broadcasts.
 */
package com.sy277.sdk.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebView;

import com.sy277.sdk.SdkTestBase;
import com.sy277.sdk.channel.ApkChannelReader;
import com.sy277.sdk.encrypt.AESEncrypt;
import com.sy277.sdk.encrypt.MD5Utils;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.JavaScriptinterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SdkStartTest extends SdkTestBase {
    /**
     * The shared SDKModel singleton keeps its channel fields across init calls, so start() clears
     * them first.
     */
    private static final SDKModel M = SDKModel.getInstance();

    @After
    public void notCloud() {
        CloudSdkHelper.isCloudGame = false;
    }

    @Test
    public void initKeepsGameAndLoadsServerSettingsForThePage() throws Exception {
        start("1001", "tg9", apk(null, null));
        assertSame(game, SY277SDK.getInstance().sdkActivity);
        assertSame(callback, SY277SDK.getInstance().getCallback());
        assertEquals("5001", M.getSDKInfo().getAppid());
        assertTrue(M.getSDKInfo().is_show_buoy());
        assertEquals(List.of("com.game277.btgame", "com.g277.yyb"), M.getSDKInfo().getApp_package_list());
        String time = M.getSDKInfo().getTime();
        // The settings time is in seconds and must be within 60 of now.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(time), 60);
        String data = sdkData(bridge(openPage(2)));
        // The sign is the MD5 of game id, tgid, time and sign key joined with no separator, e.g.
        // "1001" + "tg9" + time + "test-sign-key".
        String sign = MD5Utils.encode("1001tg9" + time + "test-sign-key");
        assertEquals("gameid=1001&tgid=tg9&mobile=&time=" + time + "&sign=" + sign, data);
    }

    @Test
    public void unknownGameGetsNoSettingsAndLogsTheError() {
        SY277SDK.getInstance().init(game, "9999", "k", null, callback);
        // The failure shows up as a log line under the SDK tag, which the test waits for before
        // checking that no settings were kept.
        await(() -> ShadowLog.getLogsForTag("SY277SDK").stream().anyMatch(l -> l.msg.startsWith("SDK init failed")));
        assertNull(M.getSDKInfo());
    }

    @Test
    public void channelIsReadFromApkCommentAndStored() throws Exception {
        start("1001", null, apk("{\"tgid\":\"tgc1\"}", null));
        assertEquals("tgc1", M.channel);
        // The channel read from the APK is also saved in the CHANNEL preferences under TGID.
        assertEquals("tgc1", game.getSharedPreferences("CHANNEL", 0).getString("TGID", null));
        assertTrue(sdkData(bridge(openPage(2))).contains("&tgid=tgc1&"));
    }

    @Test
    public void storedChannelWinsAndInitTgidOverridesOnlyChannel() throws Exception {
        // First start: nothing is stored, so tgA from the APK becomes oldChannel, while the
        // non-empty init tgid becomes channel.
        start("1001", "tgInit", apk("{\"tgid\":\"tgA\"}", null));
        assertEquals("tgInit", M.channel);
        assertEquals("tgA", M.oldChannel);
        // Second start: the stored tgA wins over the APK's tgB, and the empty init tgid leaves it
        // as the channel.
        start("1001", "", apk("{\"tgid\":\"tgB\"}", null));
        assertEquals("tgA", M.channel);
        assertEquals("tgA", M.oldChannel);
        // Third start: a non-empty init tgid replaces channel only; oldChannel stays the stored
        // tgA.
        start("1001", "tgX", apk(null, "{\"tgid\":\"tgC\"}"));
        assertEquals("tgX", M.channel);
        assertEquals("tgA", M.oldChannel);
    }

    @Test
    public void signingBlockPairAndDefaultChannel() throws Exception {
        start("1001", null, apk(null, "{\"tgid\":\"tgs1\"}"));
        assertEquals("tgs1", M.channel);
        game.getSharedPreferences("CHANNEL", 0).edit().clear().commit();
        start("1001", null, apk(null, null));
        // With neither a comment nor a pair, the SDK falls back to a fixed default channel.
        assertEquals("ea0000002", M.channel);
        game.getSharedPreferences("CHANNEL", 0).edit().clear().commit();
        File trailing = apk(null, "{\"tgid\":\"tgs2\"}");
        // Two stray bytes after the end-of-central-directory record must not stop the pair from
        // being found.
        Files.write(trailing.toPath(), new byte[]{1, 0}, StandardOpenOption.APPEND);
        start("1001", null, trailing);
        assertEquals("tgs2", M.channel);
    }

    @Test
    public void platformFactsForThePages() throws Exception {
        initSdk("1001", null);
        JavaScriptinterface js = bridge(openPage(2));
        ShadowBuild.setFingerprint("samsung/a52/a52:13/TP1A/1:user/release-keys");
        ShadowBuild.setHardware("qcom");
        // isEmulator gives 1 for ranchu hardware or a generic fingerprint, and 0 here.
        assertEquals(0, js.isEmulator());
        ShadowBuild.setHardware("ranchu");
        assertEquals(1, js.isEmulator());
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setFingerprint("generic/sdk_gphone/x:13/1:user/dev-keys");
        assertEquals(1, js.isEmulator());
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", js.getDeviceIdA());
        assertEquals(0, js.isCloudGame());
        js.openBrowser("https://a.cn/x");
        assertEquals("https://a.cn/x", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void cloudGameHandsPaysAndMessagesToTheCloudClient() throws Exception {
        initSdk("1001", null);
        CloudSdkHelper.isCloudGame = true;
        Activity page = openPage(1);
        JavaScriptinterface js = bridge(page);
        // In cloud mode isEmulator gives 0 even with a generic fingerprint.
        ShadowBuild.setFingerprint("generic/sdk");
        assertEquals(1, js.isCloudGame());
        assertEquals(0, js.isEmulator());
        js.onCloudGamePay("{\"order\":1}");
        js.sendCloudMessage("hello");
        js.openBrowser("https://a.cn/y");
        WebView web = webView(page);
        // Returning true means the web view does not load the alipays link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://pay?x=1"));
        List<Intent> sent = shadowOf(game.getApplication()).getBroadcastIntents();
        // Each of the four actions becomes one broadcast, in call order, with its text in the data
        // extra; the browser link goes out as a message, and no activity is started.
        String[][] want = {{CloudSdkHelper.ACTION_PAY, "{\"order\":1}"}, {CloudSdkHelper.ACTION_MESSAGE, "hello"},
                {CloudSdkHelper.ACTION_MESSAGE, "https://a.cn/y"}, {CloudSdkHelper.ACTION_PAY, "alipays://pay?x=1"}};
        assertEquals(want.length, sent.size());
        for (int i = 0; i < want.length; i++) {
            assertEquals(want[i][0], sent.get(i).getAction());
            assertEquals(want[i][1], sent.get(i).getStringExtra("data"));
        }
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(page.isFinishing());
    }

    /**
     * Resets ApkChannelReader's static cached comment and directory offset so the new file is read
     * afresh. It then waits until both the channel and the settings are set again.
     */
    private void start(String gameId, String tgid, File apk) throws Exception {
        game.getApplicationInfo().sourceDir = apk.getPath();
        for (String f : new String[]{"comment", "offsetDirectory"}) {
            Field field = ApkChannelReader.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, f.equals("comment") ? "" : (Object) 0L);
        }
        M.channel = M.oldChannel = null;
        SY277SDK.getInstance().init(game, gameId, "test-sign-key", tgid, callback);
        await(() -> M.oldChannel != null && M.getSDKInfo() != null);
    }

    /** A zip with an optional channel comment and signing-block pair. */
    private File apk(String comment, String pair) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("classes.dex"));
            z.write(new byte[300]);
        }
        byte[] zip = b.toByteArray(), v = pair == null ? new byte[0] : pair.getBytes(UTF_8);
        byte[] c = comment == null ? new byte[0] : comment.getBytes(UTF_8);
        // With no zip comment, the end-of-central-directory record is the last 22 bytes, and its
        // central directory offset sits 6 bytes from the end.
        int cd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(zip.length - 6);
        // Size is 59 plus the value: 8 size + (8 + 7) first pair + (8 + 4 + value) second pair + 8
        // size + 16 magic.
        ByteBuffer block = ByteBuffer.allocate(pair == null ? 0 : 59 + v.length).order(ByteOrder.LITTLE_ENDIAN);
        if (pair != null) {
            long size = block.capacity() - 8;
            // First pair: length 7, a 4-byte id and 3 value bytes. Second pair: a 4-byte id, then
            // the channel JSON. After those come the size again, which excludes the leading size
            // field, and the signing block magic.
            block.putLong(size).putLong(7).put(new byte[]{0x1a, (byte) 0x87, 0x09, 0x71, 1, 2, 3})
                    .putLong(4 + v.length).put(new byte[]{(byte) 0xff, 0x55, 0x11, (byte) 0x88}).put(v)
                    .putLong(size).put("APK Sig Block 42".getBytes(UTF_8));
        }
        int extra = comment == null ? 0 : c.length + 2;
        ByteBuffer f = ByteBuffer.allocate(zip.length + block.capacity() + extra).order(ByteOrder.LITTLE_ENDIAN);
        // Local entries, then the block, then the central directory and end record, so the block
        // sits just before the central directory.
        f.put(zip, 0, cd).put(block.array()).put(zip, cd, zip.length - cd);
        // The central directory offset moves forward by the block size, and the comment length
        // covers the comment plus its 2-byte trailer.
        f.putInt(f.position() - 6, cd + block.capacity()).putShort(f.position() - 2, (short) extra);
        // The comment is the JSON followed by its own length as a little-endian short; e.g.
        // {"tgid":"tgc1"} is 15 bytes, so 17 is the comment length.
        if (comment != null) f.put(c).putShort((short) c.length);
        File file = File.createTempFile("base", ".apk", game.getCacheDir());
        Files.write(file.toPath(), f.array());
        return file;
    }

    /**
     * Undoes getSdkData: Base64 without wrapping, then AES with the SDK's own transformation, key
     * and IV, read as UTF-8.
     */
    private static String sdkData(JavaScriptinterface js) throws Exception {
        Cipher cipher = Cipher.getInstance(AESEncrypt.TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AESEncrypt.KEY.getBytes(UTF_8), "AES"),
                new IvParameterSpec(AESEncrypt.IV.getBytes(UTF_8)));
        return new String(cipher.doFinal(Base64.decode(js.getSdkData(), Base64.NO_WRAP)), UTF_8);
    }
}
