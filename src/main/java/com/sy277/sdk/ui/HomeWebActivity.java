/*
 * Shows a web page in a full-screen WebView, opened through goToWebActivity with a "url" and a
 * "type" extra. onCreate reads the type, binds the views, then webViewSetting configures the
 * WebView, registers a JavaScript bridge, loads the url and checks connectivity. The chrome client
 * drives a loading dialog and schedules connectTimeout, which reveals the error page unless
 * progress reaches 100. The WebViewClient keeps every navigation inside the same WebView and
 * records currentUrl, which onConfigurationChanged rewrites with an orientation flag on rotation.
 * The static activity field exposes the live instance until onDestroy clears it.
 */
package com.sy277.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.NetworkUtils;
import com.sy277.sdk.utils.SizeUtils;

import java.util.regex.Pattern;

public class HomeWebActivity extends BaseSdkActivity implements View.OnClickListener {

    /**
     * Set to null by destroyWebView, which is why the callbacks and click handlers check it before
     * use.
     */
    private WebView webView;

    private LoadingAlertDialog progressDialog;

    /**
     * Loaded by webViewSetting; setWebViewParam can rebuild it from the intent extra with an
     * orientation suffix.
     */
    private String url;

    private FrameLayout headerView;
    private TextView tvTitle;
    private ImageView ivFresh, ivBack;
    private ImageView ivNoNetwork;
    private FrameLayout flErrorPage;
    private LinearLayout rootView;

    /**
     * Created with the constructing thread's looper, the main thread here, and used only to post
     * or cancel connectTimeout.
     */
    private Handler mHandler = new Handler();

    /**
     * Assigned in onCreate and cleared in onDestroy, so other code can reach the running instance;
     * a newer instance overwrites it.
     */
    public static Activity activity;
    /**
     * Taken from the "type" extra with default 0; 0 hides the header bar, any other value shows
     * it.
     */
    private int type = 0;

    /**
     * FLAG_ACTIVITY_NEW_TASK starts the page in a new task.
     */
    public static void goToWebActivity(Activity activity, String url, int type) {
        Intent intent = new Intent(activity, HomeWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout and every view id are looked up by name at runtime through MResource rather
        // than through R constants.
        setContentView(MResource.getResourceId(this, "layout", "yqsdk_home_page_activity"));

        activity = this;

        // Must be read before initViews, which uses type to decide whether the header is visible.
        type = getIntent().getIntExtra("type", 0);

        initViews();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Read before webViewSetting because that method loads this url at once.
        url = getIntent().getStringExtra("url");

        L.e("HomeWebActivity url = " + url);

        webViewSetting();

    }

    /**
     * 根据不同类型调用不同url 和 设置webView 的高度
     */
    private void setWebViewParam() {
        // Sizes the root container for types 1, -1, 2 and 3 and appends the orientation flag to
        // the url. In landscape at 1920x1080, with 72dp as 216px, type 2 gets 864 by 864 because
        // its width also uses the screen height, while type 1 gets 1704 wide.
        int orientation = this.getResources().getConfiguration().orientation;
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams webLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // "0" means landscape and "1" portrait; it stays "0" when the orientation is undefined.
        String orientation_url = "0";// 0为横屏，1为竖屏

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (type == 1 || type == -1 || type == 2 || type == 3) {
                rootLp.height = SizeUtils.getScreenHeight(this) - SizeUtils.dp2px(this, 72);
                if (type == 1) {
                    rootLp.width = SizeUtils.getScreenWidth(this) - SizeUtils.dp2px(this, 72);
                } else {
                    rootLp.width = SizeUtils.getScreenHeight(this) - SizeUtils.dp2px(this, 72);
                }
            }
            orientation_url = "0";

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (type == 1 || type == -1 || type == 2 || type == 3) {
                if (type == 1) {
                    // In portrait at 1080x1920, type 1 gets 1920*3/4 = 1440 px of height; other
                    // listed types get the screen width minus 72dp, making a square.
                    rootLp.height = SizeUtils.getScreenHeight(this) * 3 / 4;
                } else {
                    rootLp.height = SizeUtils.getScreenWidth(this) - SizeUtils.dp2px(this, 72);
                }
                rootLp.width = SizeUtils.getScreenWidth(this) - SizeUtils.dp2px(this, 72);
            }

            orientation_url = "1";
        }
        rootLp.gravity = Gravity.CENTER;
        rootView.setLayoutParams(rootLp);
        webLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Type -1 lets the page height follow its content instead of filling the container.
        if (type == -1) {
            webLp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }

        webView.setLayoutParams(webLp);
        // The error page shares the WebView's params, so it covers exactly the same area.
        flErrorPage.setLayoutParams(webLp);

        // Type 1 adds a query parameter ("&orientation=1"); types -1, 2 and 3 add a path segment
        // ("/orientation/1"). Any other type is locked to portrait and keeps the raw url.
        if (type == 1 || type == -1 || type == 2 || type == 3) {
            if (type == 1) {
                url = getIntent().getStringExtra("url") + "&orientation=" + orientation_url;
            } else {
                url = getIntent().getStringExtra("url") + "/orientation/" + orientation_url;
            }
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            url = getIntent().getStringExtra("url");
        }
        L.e("HomeWebActivity url = " + url);
    }

    private void initViews() {
        progressDialog = new LoadingAlertDialog(this);
        webView = this.findViewById(MResource.getResourceId(this, "id", "cy_wv_load_page"));
        tvTitle = findViewById(MResource.getResourceId(this, "id", "tvTitle"));
        ivBack = this.findViewById(MResource.getResourceId(this, "id", "ivBack"));
        ivFresh = this.findViewById(MResource.getResourceId(this, "id", "ivFresh"));
        headerView = this.findViewById(MResource.getResourceId(this, "id", "fl_title_1"));
        ivNoNetwork = this.findViewById(MResource.getResourceId(this, "id", "iv_no_network"));
        flErrorPage = this.findViewById(MResource.getResourceId(this, "id", "fl_error_page"));
        rootView = findViewById(MResource.getResourceId(this, "id", "rootView"));

        // Both views route to onClick, which rechecks the network and reloads.
        ivNoNetwork.setOnClickListener(this);
        ivFresh.setOnClickListener(this);

        if (type == 0) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }

        // Steps back through the WebView history first and closes the screen only when there is
        // nothing to go back to.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });

    }

    /**
     * Empty until the first navigation passes through shouldOverrideUrlLoading, so rotating before
     * that reloads nothing.
     */
    private String currentUrl = "";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }

        // lastIndexOf uses the final "orientation" occurrence in the url.
        int index = currentUrl.lastIndexOf("orientation");
        if (index == -1) {
            webView.loadUrl(currentUrl);
            return;
        }

        // "orientation" has 11 characters, so url1 keeps the following separator and url2 skips
        // one character, the old flag. For ".../orientation/1/x", url1 is ".../orientation/" and
        // url2 is "/x", giving ".../orientation/0/x" in landscape.
        String url1 = currentUrl.substring(0, index + 12);
        String url2 = currentUrl.substring(index + 13, currentUrl.length());

        int orientation = this.getResources().getConfiguration().orientation;
        // Defaults to portrait when the configuration reports neither orientation.
        String orientation_url = "1";// 0为横屏，1为竖屏

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation_url = "0";

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            orientation_url = "1";
        }


        String newUrl = url1 + orientation_url + url2;
        webView.loadUrl(newUrl);


        if (newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
            switch (newConfig.hardKeyboardHidden) {
                case Configuration.HARDKEYBOARDHIDDEN_NO:
                    // 硬键盘已经打开
                    break;
                case Configuration.HARDKEYBOARDHIDDEN_UNDEFINED:
                    // 硬键盘打开是我们所未知的
                    break;
                case Configuration.HARDKEYBOARDHIDDEN_YES:
                    // 硬键盘处于关闭状态
                    break;
            }
        }
    }

    public void loading(int resId) {
        loading(this.getResources().getString(resId));
    }

    /**
     * A dialog is not shown on a finishing activity, whose window is going away; when already
     * visible, only the message is updated.
     */
    public void loading(String msg) {
        if (this.isFinishing())
            return;
        progressDialog.setMessage(msg);
        if (progressDialog.isShowing())
            return;
        progressDialog.show();
    }

    public void loading() {
        this.loading("正在加载中...");
    }

    /**
     * Exceptions are caught because dismissing can fail once the dialog's window is gone, for
     * example during onDestroy.
     */
    public void loadingComplete() {

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Kept as a field because onPause and destroyWebView need it again after registration.
     */
    JavaScriptinterface ajsi;

    //初始化WebView配置
    @JavascriptInterface
    private void webViewSetting() {
        // A transparent background lets the layout behind the page show through until content is
        // drawn.
        webView.setBackgroundColor(Color.TRANSPARENT);// 网页背景设置成透明

        webView.setWebChromeClient(new GameWebChromeClient());
        webView.setWebViewClient(new cyWebViewClient());

        webView.setDownloadListener(new cyWebViewDownLoadListener());

        // Wide viewport plus overview mode fits the page to the screen width; pinch zoom works
        // while the on-screen zoom buttons stay hidden.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);//支持缩放
        webView.getSettings().setDisplayZoomControls(false);//不显示缩放按钮
        webView.getSettings().setAllowFileAccess(true);
        //支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // The bridge is registered before loadUrl so scripts on the first page can reach it under
        // the name from getInterface().
        ajsi = new JavaScriptinterface(this);
        webView.addJavascriptInterface(ajsi, ajsi.getInterface());
        L.e("---web---do this");
        webView.loadUrl(url);
        L.e("---web---do this load url : " + url);
        // The load is started first, so without a connection the error page and the settings
        // dialog appear over it.
        this.checkNetWorkConnected();
    }

    private void checkNetWorkConnected() {

        // When offline, the dialog offers the wireless settings screen, and the header is hidden
        // so the error page stands alone.
        if (!NetworkUtils.isConnected(this)) {
            new AlertDialog.Builder(HomeWebActivity.this)
                    .setTitle("提示")
                    .setMessage("当前无网络连接")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 跳到无线网络设置
                            NetworkUtils.openWirelessSettings(HomeWebActivity.this);

                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();

            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            flErrorPage.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Keeps every link inside this WebView and reports load failures through connectTimeout.
     */
    class cyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after calling loadUrl itself lets the code show the loading dialog,
            // hide the error page and record currentUrl before each navigation.
            loading();
            flErrorPage.setVisibility(View.GONE);
            currentUrl = url;
            L.e("shouldOverrideUrlLoading---> url:" + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadingComplete();
            L.e("onReceivedError");
            // Posted without delay so the error page appears at once instead of waiting for the
            // timeout.
            mHandler.post(connectTimeout);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Every certificate error is declined, so such a page does not load.
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    class GameWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Every update under 100 posts another 5000 ms timeout; removeCallbacks at 100 drops
            // all pending ones, so the error page shows only if no completion arrives within 5 s
            // of the last update.
            if (newProgress < 100) {
                loading();
                if (webView != null && headerView != null) {
                    headerView.setVisibility(View.GONE);
                }
                mHandler.postDelayed(connectTimeout, 5000);
            }

            if (newProgress == 100) {
                mHandler.removeCallbacks(connectTimeout);
                // If the network dropped during the load, connectTimeout runs after this handler
                // returns, so the error page hidden below reappears.
                if (webView != null && NetworkUtils.isConnected(HomeWebActivity.this)) {
                    webView.setVisibility(View.VISIBLE);
                    if (headerView != null && type != 0) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mHandler.post(connectTimeout);
                }
                loadingComplete();
                flErrorPage.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles containing "http" are skipped, since the WebView can report the page address
            // as the title before a real one arrives.
            if (tvTitle != null && title != null && !title.contains("http") && !title.contains("https")) {
                tvTitle.setText(title);
            }
        }
    }

    private boolean isDestroyWebView = false;

    //加载超时或出错时显示错误页
    private Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            // Shared by the 5 s timeout, load errors and a finished load with no network: closes
            // the dialog, hides the header and reveals the error page.
            loadingComplete();
            if (webView != null && headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            if (flErrorPage != null) {
                flErrorPage.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history before falling back to the default action that
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending timeouts are removed first so connectTimeout cannot touch views after the
        // WebView is destroyed.
        mHandler.removeCallbacks(connectTimeout);
        this.destroyWebView();
        this.loadingComplete();
        activity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bridge is dismissed when the screen is only paused, not when it is finishing.
        if (ajsi != null && !isFinishing()) {
            ajsi.dismiss();
        }
    }

    //摧毁WebView
    private void destroyWebView() {
        // Blanks the page, clears history, removes the bridge and detaches the WebView from its
        // parent before destroying it; nulling the field makes later null checks skip it.
        if (webView != null) {
            isDestroyWebView = true;
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.removeJavascriptInterface(ajsi.getInterface());
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onClick(View v) {
        // Ids are resolved by name at click time, matching the listeners set in initViews.
        if (v.getId() == MResource.getResourceId(this, "id", "iv_no_network")
                || v.getId() == MResource.getResourceId(this, "id", "ivFresh")) {
            this.checkNetWorkConnected();
            if (webView != null) {
                webView.reload();
            }
        }
    }

    /**
     * Lets outside code, such as the JavaScript bridge, read the launch type.
     */
    public int getType() {
        return type;
    }


    //调用webView后的 下载文件 回调方法
    private class cyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {

            // The download is handed to whichever app handles ACTION_VIEW for the url; nothing is
            // saved by this activity.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    //正则匹配 是否为中文
    public boolean isChz(String content) {
        // True only when every character lies in U+4E00 to U+9FA5: "中文" matches, while "中a" and an
        // empty string do not.
        String reg = "^[\\u4e00-\\u9fa5]+$";
        return isMatch(reg, content);
    }

    /**
     * Null or empty content is false; otherwise Pattern.matches requires the whole string to match
     * the regex.
     */
    public boolean isMatch(String regex, String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        } else {
            return Pattern.matches(regex, content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
