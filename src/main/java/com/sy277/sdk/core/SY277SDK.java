/*
 * Singleton entry point for the game. init stores the game's activity and callback and puts the
 * game id and sign key in SDKModel. It then reads the channel, prepares auth, and fetches game
 * settings on a new thread. Later calls use that stored activity: onLogin adds or shows a float
 * button when the settings allow it, hideGameFloat hides it, and doAnalytics reports an event.
 * Every server call goes through request, which reads Constant.BASE_URL at the moment it runs.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.channel.ApkChannelReader;
import com.sy277.sdk.model.SDKInfoBean;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.speed.view.SpeedFloatingMenu;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.SizeUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 游戏调用 SDK 的入口
 */
public class SY277SDK {
    private static final SY277SDK instance = new SY277SDK();

    /**
     * Set by init and used as the context for the float button, broadcasts, the cache database and
     * the device ID; null until init runs.
     */
    public Activity sdkActivity;
    private SY277Callback callback;
    private ImageView floatView;

    public static SY277SDK getInstance() {
        return instance;
    }

    /**
     * 初始化 SDK，tgid 为空时使用 APK 里的渠道
     */
    public void init(Activity activity, String gameId, String signKey, String tgid, SY277Callback callback) {
        // A view belongs to the activity it was added to, so a new activity drops the old button
        // and onLogin builds a fresh one.
        if (activity != sdkActivity) floatView = null;
        this.sdkActivity = activity;
        this.callback = callback;
        SDKModel.getInstance().gameID = gameId;
        SDKModel.getInstance().setSignKey(signKey);
        ApkChannelReader.read(activity, tgid);
        SySDKAuthHelper.get().readyAuth(activity);
        // request blocks on the network, so settings load off the calling thread; getSDKInfo keeps
        // its old value until this succeeds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSDKInfo(gameId);
            }
        }).start();
    }

    private void loadSDKInfo(String gameId) {
        try {
            // The id is URL-encoded, so "a b" goes out as a+b. The reply must be a JSON object: a
            // state of ok stores the parsed data object, and any other state only logs msg.
            JSONObject json = new JSONObject(request("/sdk/init?gameid=" + URLEncoder.encode(gameId, "UTF-8")));
            if ("ok".equals(json.optString("state"))) {
                SDKModel.getInstance().setSDKInfo(SDKInfoBean.parse(json.getJSONObject("data")));
                L.d("SDK init ok, game " + gameId);
            } else {
                L.e("SDK init failed: " + json.optString("msg"));
            }
        } catch (Exception e) {
            // Network, JSON and missing-data errors all end here, so a failed init only logs and
            // the game's callback is not called.
            L.e("SDK init failed: " + e);
        }
    }

    public SY277Callback getCallback() {
        return callback;
    }

    /**
     * 登录成功后按设置显示浮球
     */
    public void onLogin() {
        SDKInfoBean info = SDKModel.getInstance().getSDKInfo();
        // Nothing happens until settings have loaded and the server sent is_show_buoy as 1.
        if (info == null || !info.is_show_buoy()) return;
        if (floatView == null) {
            floatView = new ImageView(sdkActivity);
            floatView.setImageResource(MResource.getResourceId(sdkActivity, "drawable", "yqsdk_speed_action_float"));
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SpeedFloatingMenu(sdkActivity, null);
                }
            });
            // The button is 48 dp square, converted by SizeUtils, and sits at the start edge,
            // centred vertically over the content.
            int size = SizeUtils.dp2px(sdkActivity, 48);
            sdkActivity.addContentView(floatView, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        // This also brings back a button hidden by hideGameFloat. onLogin touches views directly,
        // so it must be called on the UI thread.
        floatView.setVisibility(View.VISIBLE);
    }

    public void hideGameFloat() {
        // Posted to the UI thread so any thread may call it.
        sdkActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (floatView != null) floatView.setVisibility(View.GONE);
            }
        });
    }

    public int isFloatShow() {
        // 1 only when the button exists and is visible; before the first onLogin it is 0.
        return floatView != null && floatView.getVisibility() == View.VISIBLE ? 1 : 0;
    }

    /**
     * 用系统 DownloadManager 下载文件
     */
    public void fileDownload(Activity activity, String url, String fileName, String icon) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName + ".apk");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The system download service runs the download; this method returns at once and reports
        // no progress or completion.
        manager.enqueue(request);
    }

    /**
     * 向 SDK 服务器上报加速事件
     */
    public void doAnalytics() {
        // Read on the caller's thread, so the worker sends the id that was current when the call
        // was made.
        final String gameId = SDKModel.getInstance().gameID;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply body is thrown away; only IO failures are logged.
                    request("/sdk/analytics?gameid=" + URLEncoder.encode(gameId, "UTF-8") + "&event=speed");
                } catch (IOException e) {
                    L.e("doAnalytics failed: " + e);
                }
            }
        }).start();
    }

    /**
     * Blocking GET of BASE_URL plus path, with 10-second connect and read timeouts, returning the
     * whole body decoded as UTF-8. An HTTP error status makes getInputStream throw IOException, so
     * callers treat it as a failure.
     */
    private String request(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constant.BASE_URL + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs even when reading throws, so the connection is released on both paths.
            connection.disconnect();
        }
    }
}
