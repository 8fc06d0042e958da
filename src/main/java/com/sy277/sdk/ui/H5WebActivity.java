/*
 * Shows the SDK's web pages for account, payment, login, floating-ball and exit flows in a WebView
 * inside a mostly transparent activity. Callers start it through goToWebActivity with a url and an
 * int type; onCreate turns the type into a TYPE, sizes the root view, then webViewSetting installs
 * the clients and the JavaScript bridge and loads the url. cyWebViewClient intercepts payment
 * schemes and hands them to external apps or the cloud-game helper, while GameWebChromeClient
 * drives the loading dialog and a five-second connectTimeout that reveals the error page. The
 * static activity field and currentUrl are shared across callbacks, and onDestroy tears the
 * WebView down in a fixed order.
 */
package com.sy277.sdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.CloudSdkHelper;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.pay.wechat.Sy277WeChatMethod;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.NetworkUtils;
import com.sy277.sdk.utils.SizeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class H5WebActivity extends BaseSdkActivity implements View.OnClickListener {
    private static final String TAG = "277sdk";
    private WebView webView;
    private FrameLayout rootLayout;
    private LinearLayout rootView;
    private FrameLayout layoutWebTitle;
    private int type = 0;
    private String url;
    /**
     * Page modes picked in onCreate from the "type" extra: 0 ACCOUNT, 1 PAY, 2 LOGIN, 3 FLOAT, -1
     * EXIT. Any other value leaves types null.
     */
    enum TYPE{
        PAY, //支付
        EXIT, //退出
        LOGIN, //登录
        ACCOUNT, //会员中心
        FLOAT //悬浮球
    }
    private TYPE types;
    private ImageView ivNoNetwork;

    /**
     * Main-thread handler used only to post, delay and cancel connectTimeout.
     */
    private Handler mHandler = new Handler();
    private boolean isDestroyWebView = false;//是否webview =null
    /**
     * Overlay shown over the WebView while a page fails, times out or the device is offline;
     * hidden again when loading reaches 100 or a new http url is accepted.
     */
    private FrameLayout flErrorPage;

    private LoadingAlertDialog progressDialog;
    JavaScriptinterface ajsi;


    private static final String AlipayH5Field = "alipay.com";


    /**
     * Set in onCreate and cleared in onDestroy, so other code sees the live instance only between
     * those calls; onResume and the WeChat availability check read it.
     */
    public static Activity activity;
    private int orientation;


    public static final int requestCode = 36865;//打开
    public static final int resultCode_login = 36866;//登陆关闭页面
    public static final int resultCode_pay = 36867;//游戏支付关闭页面
    public static final int resultCode_wechat_pay = 36868;//游戏微信支付关闭页面
    public static final int resultCode_exit = 36869;//游戏退出登陆关闭页面

    //activity跳转
    public static void goToWebActivity(Activity context, String url) {
        goToWebActivity(context, url, 0);
    }

    /**
     * Unlike the Activity overloads, this one adds FLAG_ACTIVITY_NEW_TASK, which Android requires
     * when an activity is started from a non-Activity context.
     */
    public static void goToWebActivity(Context context, String url, int type) {
        Intent intent = new Intent(context, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goToWebActivity(Activity context, String url, int type) {
        Intent intent = new Intent(context, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void goToWebActivity(Activity context, String url, int type, String kefuInfo) {
        Intent intent = new Intent(context, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("kefuInfo", kefuInfo);
        context.startActivity(intent);
    }

    /**
     * The orientation extra only affects the EXIT type (-1): 0 forces landscape and any other
     * value forces portrait.
     */
    public static void goToWebActivity(Activity context, String url, int orientation, int type, String kefuInfo) {
        Intent intent = new Intent(context, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("orientation", orientation);
        intent.putExtra("kefuInfo", kefuInfo);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getResourceId(this, "layout", "yqsdk_load_new_page_activity"));


        activity = this;
        // type drives both the TYPE mapping below and every layout and url decision later, so it
        // must be read before initViews and webViewSetting run.
        type = getIntent().getIntExtra("type", 0);
        orientation = getIntent().getIntExtra("orientation", 0);

        initViews();
        //获取模式
        switch (type) {
            case 0:
                types = TYPE.ACCOUNT;
                break;
            case 1:
                types = TYPE.PAY;
                break;
            case 2:
                types = TYPE.LOGIN;
                break;
            case 3:
                types = TYPE.FLOAT;
                break;
            case -1:
                types = TYPE.EXIT;
                break;
            default:
                break;
        }


        //类型判断，-1 按 orientation 设置屏幕方向
        if (type == -1) {
            // EXIT keeps the root's default layout and only locks the screen orientation; every
            // other type stretches rootView to fill the frame.
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            if (orientation == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(params);
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
        }


        // The url must be set before webViewSetting, because that method loads it immediately.
        url = getIntent().getStringExtra("url");
        L.e("H5WebActivity url = " + url);


       webViewSetting();


    }

    /**
     * Sizes rootView and appends an orientation flag to the url; flag "0" means landscape, "1"
     * portrait. Example in landscape with a 1920x1080 screen and a 72-dp margin of 216 px: height
     * is 1080-216=864, PAY width is 1920-216=1704, while LOGIN, FLOAT and EXIT use screen height
     * for width, giving an 864x864 box. In portrait, PAY takes three quarters of the screen
     * height.
     */
    private void setWebViewParam() {
        String flag = "0";//默认是横屏
        int o = getResources().getConfiguration().orientation;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (o == Configuration.ORIENTATION_LANDSCAPE) {
            if (type == 1 || type == -1 || type == 2 || type == 3) {
                flag = "0";
                params.height = SizeUtils.getScreenHeight(this) - SizeUtils.dp2px(this, 72);
                if (type == 1) {
                    params.width = SizeUtils.getScreenWidth(this) - SizeUtils.dp2px(this, 72);
                } else {
                    params.width = SizeUtils.getScreenHeight(this) - SizeUtils.dp2px(this, 72);
                }
            }

        } else if (o == Configuration.ORIENTATION_PORTRAIT) {
            if (type == 1 || type == -1 || type == 2 || type == 3) {
                flag = "1";
                if (type == 1) {
                    params.height = SizeUtils.getScreenHeight(this) * 3 / 4;
                } else {
                    params.height = SizeUtils.getScreenWidth(this) - SizeUtils.dp2px(this, 72);
                }

                params.width = SizeUtils.getScreenWidth(this) - SizeUtils.dp2px(this, 72);
            }

        }

        params.gravity = Gravity.CENTER;
        rootView.setLayoutParams(params);
        webviewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if(type==-1){
            webviewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        webView.setLayoutParams(webviewParams);
        flErrorPage.setLayoutParams(webviewParams);
        // PAY urls already carry a query, so the flag is added as "&orientation=0"; the other
        // dialog types use a path segment "/orientation/0". ACCOUNT and unknown types are forced
        // to portrait and keep the raw url.
        if (type == 1 || type == -1 || type == 2 || type == 3) {
            if (type == 1) {
                url = getIntent().getStringExtra("url") + "&orientation=" + flag;
            } else {
                url = getIntent().getStringExtra("url") + "/orientation/" + flag;
            }

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            url = getIntent().getStringExtra("url");
        }

        L.e("H5WebActivity url = " + url);

    }
    private void initViews() {

        progressDialog = new LoadingAlertDialog(this);
        webView = findViewById(MResource.getResourceId(this, "id", "cy_wv_load_page"));
        rootLayout = findViewById(MResource.getResourceId(this, "id", "yqsdk_frame"));
        ivNoNetwork = findViewById(MResource.getResourceId(this, "id", "iv_no_network"));
        flErrorPage = findViewById(MResource.getResourceId(this, "id", "fl_error_page"));
        rootView = findViewById(MResource.getResourceId(this, "id", "rootView"));
        ivNoNetwork.setOnClickListener(this);

    }


    /**
     * Last url accepted by shouldOverrideUrlLoading; it is only updated there, so a rotation
     * before any in-page navigation reloads nothing.
     */
    private String currentUrl = "";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(TextUtils.isEmpty(currentUrl)){
            return;
        }
        // Rewrites the single character after "orientation" and its separator. Example:
        // "...&orientation=0&a=1" gives onePart "...&orientation=" (index+12 covers the 11 letters
        // and "=") and twoPart "&a=1" (skipping index+12, the old flag); in portrait the result is
        // "...&orientation=1&a=1". This relies on one separator and one flag character following
        // the word.
        int indexOf = currentUrl.lastIndexOf("orientation");
        if(indexOf==-1){
            webView.loadUrl(currentUrl);
            return;
        }
        // 替换 url 中 orientation 后的一位取值
        String onePart = currentUrl.substring(0,indexOf+12);
        String twoPart = currentUrl.substring(indexOf+13,currentUrl.length());


        int o = getResources().getConfiguration().orientation;
        if (o == Configuration.ORIENTATION_LANDSCAPE) {
            onePart+="0";
        } else {
            onePart+="1";
        }
        onePart+=twoPart;

        webView.loadUrl(onePart);

        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

        }
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

        }
    }

    public void loading(int message) {
        loading(getResources().getString(message));
    }


    /**
     * The message is updated even when the dialog is already visible, so repeated calls change the
     * text without stacking dialogs; calls after finish() are ignored.
     */
    public void loading(String message) {
        if (isFinishing()) return;
        progressDialog.setMessage(message);
        if (progressDialog.isShowing()) return;
        progressDialog.show();

    }

    public void loading() {
        loading("正在加载中...");
    }

    /**
     * Called from many callbacks, including after onDestroy has started, so it tolerates a
     * dismissed dialog and swallows failures from a detached window.
     */
    public void loadingComplete() {
        try{
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }



    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @JavascriptInterface
    private void webViewSetting() {
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Remote WebView debugging follows the app's debuggable manifest flag, so release builds
        // normally disable it.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Clients and the download listener are installed before loadUrl so the very first load
        // goes through the progress, timeout and scheme handling.
        webView.setWebChromeClient(new GameWebChromeClient());
        webView.setWebViewClient(new cyWebViewClient());
        webView.setDownloadListener(new cyWebViewDownLoadListener());


        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //将图片调整到适合webview的大小
        webView.getSettings().setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webView.getSettings().setLoadWithOverviewMode(true);
        //支持缩放
        webView.getSettings().setSupportZoom(true);
        //设置内置的缩放控件,若为false，则该webview不可缩放
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        //访问assets目录下的
        webView.getSettings().setAllowFileAccess(true);
        //支持js
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //支持通过js打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //缓存
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            webView.getSettings().setSafeBrowsingEnabled(false);
        // Exposes the bridge object under the name it reports itself; destroyWebView removes it
        // again using the same name.
        ajsi = new JavaScriptinterface(this);
        webView.addJavascriptInterface(ajsi, ajsi.getInterface());
        webView.loadUrl(url);
        // Runs after loadUrl, so offline devices still start loading but immediately get a dialog
        // offering wireless settings and the error overlay.
        checkNetWorkConnected();



    }

    private void checkNetWorkConnected() {
        if (!NetworkUtils.isConnected(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("当前无网络连接")
                    .setPositiveButton("设置",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    NetworkUtils.openWirelessSettings(H5WebActivity.this);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
            flErrorPage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // hideSoftInputFromWindow needs a window token; with nothing focused a fresh unattached
        // view is used, which carries no token.
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) return;
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            SY277Callback callback = SY277SDK.getInstance().getCallback();
            if (callback != null) {
                switch (types) {
                    case PAY:
                        callback.onPay(false, "cancel");
                        break;
                    case EXIT:
                        callback.onExit(false, "cancel");
                        break;
                    case LOGIN:
                        callback.onLogin(false, "", "", "cancel");
                        break;
                    default:
                        break;
                }

            } else {
                if (webView.canGoBack()) {
                    webView.goBack();// 返回上一页面
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        // The timeout is cancelled before the WebView is destroyed so a pending run cannot touch a
        // dead page, and the static activity reference is cleared last.
        mHandler.removeCallbacks(connectTimeout);
        destroyWebView();
        loadingComplete();
        activity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The bridge is told to dismiss its UI only on a plain pause, not while the activity is
        // finishing.
        if (ajsi != null&&!isFinishing()) {
            ajsi.dismiss();
        }
    }

    /**
     * Blanks the page, clears history and removes the JavaScript bridge before detaching and
     * destroying, then nulls webView so later callbacks that check for null skip it.
     */
    private void destroyWebView() {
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
    public void onClick(View v) {
        // Tapping the no-network image re-checks connectivity and reloads the current page.
        if (v.getId() == MResource.getResourceId(this, "id", "iv_no_network")) {
            checkNetWorkConnected();
            if (webView != null)
                webView.reload();
        }
    }

    private void setLayout() {
        // Reuses the retry path by simulating a tap on the no-network image.
        ivNoNetwork.performClick();
    }

    class GameWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.e(TAG, "onJsAlert : " + message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.e(TAG, "onConsoleMessage : " + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged( WebView view, int newProgress) {
            //加载加载每次连接
            if (newProgress < 100) {
                loading();
                if (webView != null) {
                    mHandler.postDelayed(connectTimeout, 5000);
                }


            }
            // At 100 the page is only shown if the network is up; otherwise the timeout runs
            // immediately so the error overlay appears.
            if (newProgress == 100) {
                mHandler.removeCallbacks(connectTimeout);
                if (webView != null) {
                    if (NetworkUtils.isConnected(H5WebActivity.this)) {
                        webView.setVisibility(View.VISIBLE);
                    } else {
                        mHandler.post(connectTimeout);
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
        public void onReceivedTitle( WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Dismisses the loader and, while the WebView is still alive, shows the error overlay; runs
     * after five seconds without reaching 100, or at once on load errors.
     */
    private Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            loadingComplete();
            if (webView != null) {
                if (flErrorPage != null)
                    flErrorPage.setVisibility(View.VISIBLE);

            }


        }
    };


    class cyWebViewClient extends WebViewClient {
        String referer = "https://pay.gamepay.example";

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url) {

            //加载内容
            loading();
            // "alipay" also matches the "alipays:" prefix. In a cloud game the url goes to
            // CloudSdkHelper.pay and the page closes; otherwise an external app is started, and if
            // no app can take the intent a dialog offers to install one.
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                if(CloudSdkHelper.isCloudGame){
                    CloudSdkHelper.pay(url);
                    finish();
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    new AlertDialog.Builder(H5WebActivity.this)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                }
                            }).setNegativeButton("取消", null).show();
                }
                loadingComplete();
                return true;
            }
            // These payment pages are reloaded with an explicit Referer header, and returning true
            // stops the WebView from also loading the url without it.
            if (url.contains("https://wx.tenpay.com")) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", referer);
                view.loadUrl(url, extraHeaders);
                return true;
            }
            // 判断https或http
            try {
                if (!url.startsWith("http") && url.contains("://")) {
                    if (url.contains("weixin:")) {
                        if(CloudSdkHelper.isCloudGame){
                            CloudSdkHelper.pay(url);
                            finish();
                            return true;
                        }

                        if (!Sy277WeChatMethod.getMethod().isWeixinAvailable(activity)) {
                            Toast.makeText(SY277SDK.getInstance().sdkActivity, "微信未安装", Toast.LENGTH_LONG).show();

                            SY277Callback callback = SY277SDK.getInstance().getCallback();
                            if (callback != null) {
                                callback.onPay(false, "微信未安装");

                            }
                            finish();
                            return false;
                        }
                    }

                    if(CloudSdkHelper.isCloudGame){
                        CloudSdkHelper.pay(url);
                        finish();
                        return true;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    finish();
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            // A PAY page that reaches an alipay.com url expands rootView to the full frame.
            if (type == 1 && url.contains(AlipayH5Field)) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                rootView.setLayoutParams(params);
            }
            flErrorPage.setVisibility(View.GONE);
            // Recorded so onConfigurationChanged can reload this page with the new orientation
            // flag.
            currentUrl = url;
            return super.shouldOverrideUrlLoading(view, url);
        }


        @Override
        public void onPageStarted( WebView view, String url,  Bitmap favicon) {
        }

        @Override
        public void onPageFinished( WebView view, String url) {
        }

        @Override
        public void onLoadResource( WebView view, String url) {
            //加载资源

        }


        /**
         * 报告错误信息
         */
        @Override
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl) {
            // Load failures show the error overlay and also post the timeout, which dismisses the
            // loader again and keeps the overlay visible.
            loadingComplete();
            L.e("onReceivedError , " + errorCode);
            L.e("onReceivedError , " + description);
            L.e("onReceivedError , " + failingUrl);
            flErrorPage.setVisibility(View.VISIBLE);
            mHandler.post(connectTimeout);

        }


        @Override
        public void onReceivedSslError( WebView view,  SslErrorHandler handler,  SslError error) {
            L.e("onReceivedSslError");
            // Cancelling the handler stops the load, so pages with certificate errors never render
            // and usually end in the error callbacks.
            handler.cancel(); // 证书校验失败时不继续加载
        }
    }

    public int getType() {
        return type;
    }


    //是否是中文
    public boolean isChz(String detail) {
        // True only when every character falls in U+4E00 to U+9FA5; empty or null input returns
        // false from isMatch before the pattern runs.
        return isMatch("^[\\u4e00-\\u9fa5]+$", detail);
    }

    //匹配字符串
    public boolean isMatch(String item, String str) {
        // Pattern.matches must match the whole string, so callers do not need to anchor the
        // pattern themselves.
        if (TextUtils.isEmpty(str)) return false;
        return Pattern.matches(item, str);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult");
        // Code 1 follows a request for the overlay permission; only once it is granted does the
        // bridge build its floating view.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //判断是否已经赋予权限
                if (Settings.canDrawOverlays(this)) {
                    Log.e(TAG, "已经打开悬浮窗权限");
                    if (ajsi != null) {
                        ajsi.initFloatView(this);
                    }
                } else {
                    Toast.makeText(this, "悬浮窗已禁止使用!如需使用，请在系统设置里打开", Toast.LENGTH_LONG).show();
                }
            }
        }else if(requestCode==0xABCD){
            boolean is_login = data != null && data.getBooleanExtra("state", false);
            if (is_login) {
                int uid = data.getIntExtra("uid", 0);
                String token = data.getStringExtra("token");

                if (uid > 0&&!TextUtils.isEmpty(token)&&token.length()>10) {
                    if (webView != null) {
                        webView.post(()->{
                            String jsonData = "{\"uid\":\"" + uid + "\",\"token\":\""+ token +"\"}";
                            webView.loadUrl("javascript:authorizedLoginResult('" + jsonData + "')");
                        });
                        return;
                    }
                }

            }
            // Any other outcome, including a null data intent, calls authorizedLoginFailure with
            // the "error" extra or a default message.
            if (webView != null) {
                webView.post(()->{
                    String error = data == null ? null : data.getStringExtra("error");
                    if (error == null) error = "授权失败";
                    webView.loadUrl("javascript:authorizedLoginFailure(\"" + error + "\")");
                });

            }

        }
    }

    private class cyWebViewDownLoadListener implements DownloadListener {

        public cyWebViewDownLoadListener() {

        }

        /**
         * Downloads are not handled in the WebView; the url is handed to whatever app handles
         * ACTION_VIEW for it.
         */
        @Override
        public void onDownloadStart(String url,  String userAgent, String contentDisposition,
                                     String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }
    }


}
