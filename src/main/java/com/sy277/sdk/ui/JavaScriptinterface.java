/*
 * Bridges a WebView page to the native SDK: each @JavascriptInterface method lets the page read
 * signed SDK data, report login, pay and exit results, start native Alipay or WeChat payments,
 * store key-value pairs and cached accounts, and launch other apps or intents. Page results arrive
 * as JSON strings with "state", "msg" and "data". Most handlers parse them on the UI thread and
 * pass the outcome to the callback from SY277SDK.getInstance().getCallback(), and many then finish
 * the hosting Activity with a result code and the raw JSON in the "callback_data" extra. Native
 * Alipay results return through mHandler, which closes the loading dialog and turns the result
 * status into a pay callback. The host activity, the per-platform preferences file named by spName
 * (written by setSdkData, read by getSdkData) and the loading dialog are shared by all methods.
 */
package com.sy277.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.CloudSdkHelper;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.core.SySDKAuthHelper;
import com.sy277.sdk.db.MobileBean;
import com.sy277.sdk.db.UserBean;
import com.sy277.sdk.encrypt.AESEncrypt;
import com.sy277.sdk.encrypt.MD5Utils;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.model.SDKInfoBean;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.model.SY277Model;
import com.sy277.sdk.pay.alipay.AliPayBean;
import com.sy277.sdk.pay.alipay.AliPayInstance;
import com.sy277.sdk.pay.alipay.Result;
import com.sy277.sdk.pay.wechat.Sy277WeChatMethod;
import com.sy277.sdk.pay.wechat.WechatPay;
import com.sy277.sdk.screenshots.GlobalScreenShot;
import com.sy277.sdk.utils.AppsUtils;
import com.sy277.sdk.utils.DeviceHelper;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.SPUtils;
import com.sy277.sdk.utils.SizeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptinterface {
    private static final String TAG = JavaScriptinterface.class.getSimpleName();
    private Activity mActivity;
    /**
     * Created on the first screenShot call and reused after that.
     */
    GlobalScreenShot screenshot;
    /**
     * Base name only; the constructor appends the platform tag, so setSdkData and getSdkData share
     * one preferences file for each platform tag.
     */
    private String spName = "qy_sdk_sp";
    /**
     * Shown by doAliPay while the payment service starts; closed by mHandler when a result
     * arrives, or by dismiss().
     */
    LoadingAlertDialog loadingAlertDialog;

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that creates
     * this object, so that thread must have one. AliPayInstance is given this handler, and its
     * result messages arrive here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The dialog is closed before the result is handled, so it goes away even if
                // handling throws; any exception is printed and swallowed.
                if (loadingAlertDialog != null && loadingAlertDialog.isShowing()) {
                    loadingAlertDialog.dismiss();
                }
                handlerAlipay(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Keeps the activity that every intent, toast, dialog and preferences lookup in this class
     * uses.
     */
    public JavaScriptinterface(Activity activity) {
        this.mActivity = activity;
        if (loadingAlertDialog == null) {
            loadingAlertDialog = new LoadingAlertDialog(this.mActivity);
        }

        // For example, with platform tag "a" the preferences file becomes "qy_sdk_sp_a".
        spName = spName + "_" + SDKModel.getInstance().getSdkPlatformTag();

    }

    /**
     * Booleans and versions cross the bridge as plain strings or 1/0 ints, since the page reads
     * these return values directly.
     */
    @JavascriptInterface
    public String sdkVersion() {
        return "5.0";
    }

    /**
     * Returns 1 for an emulator and 0 otherwise.
     */
    @JavascriptInterface
    public int isEmulator() {
        //云游戏时返回0
        if (CloudSdkHelper.isCloudGame) {
            return 0;
        }
        return SDKModel.getInstance().isEmulator() ? 1 : 0;
    }

    /**
     * Returns 1 while the cloud-game flag is set, otherwise 0.
     */
    @JavascriptInterface
    public int isCloudGame() {
        return CloudSdkHelper.isCloudGame ? 1 : 0;
    }

    /**
     * The JSON is passed on to CloudSdkHelper.pay without being parsed here.
     */
    @JavascriptInterface
    public void onCloudGamePay(String json) {
        CloudSdkHelper.pay(json);
    }

    /**
     * Returns an AES-encoded query string the page can forward; the sign field is the MD5 of auth,
     * gameID, mobile, channel, time and the SDK sign key joined in that order.
     */
    @JavascriptInterface
    public String getSdkData() {
        SPUtils spUtils = new SPUtils(mActivity, spName);
        String auth = spUtils.getString("auth");
        String gameID = SDKModel.getInstance().gameID;
        String channel = SDKModel.getInstance().channel;
        String mobile = spUtils.getString("mobile");
        String time = SDKModel.getInstance().getSDKInfo().getTime();
        // An empty or null mobile becomes "", so string concatenation never inserts the text
        // "null".
        mobile = TextUtils.isEmpty(mobile) ? "" : mobile;

        // auth goes into the signature only and is never sent as a plain field.
        String checkSign = TextUtils.isEmpty(auth) ? "" : auth;
        checkSign = checkSign + gameID + mobile + channel + time + SDKModel.getInstance().getSignKey();
        checkSign = MD5Utils.encode(checkSign);
        // Example: auth "A", gameID "10", mobile "138", channel "5" and time "99" sign the text
        // "A10138599" followed by the key, and give
        // "gameid=10&tgid=5&mobile=138&time=99&sign=<md5>".
        String str = "gameid=" + gameID + "&tgid=" + channel + "&mobile=" + mobile + "&time=" + time + "&sign=" + checkSign;
        L.e("getSdkData\nstr:" + str);
        String desStr = AESEncrypt.encodeBytes(str.getBytes());
        L.e("desStr:" + desStr);
        return desStr;
    }

    @JavascriptInterface
    public String sdkGeneration() {
        return "2";
    }

    /**
     * Same login handling as loginCallBack, but the activity stays open afterwards and no result
     * is set.
     */
    @JavascriptInterface
    public void newLoginCallBack(String json) {
        L.e("newLoginCallback");
        L.e("json：" + json);
        // Bridge methods are called on a WebView background thread, so the callback and model
        // updates are posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no callback registered, the JSON is not even parsed and nothing is stored.
                SY277Callback loginCallback = SY277SDK.getInstance().getCallback();
                if (loginCallback != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        String state = jsonObj.optString("state");
                        // On "ok", the model's username and token are set before the game's
                        // onLogin runs; the raw JSON is then stored as user info and
                        // SY277SDK.onLogin is called.
                        if ("ok".equals(state)) {
                            JSONObject data = jsonObj.optJSONObject("data");
                            SDKUserInfoBean sdkUserInfoBean = SDKUserInfoBean.parse(data);
                            SY277Model.getInstance().setUsername(sdkUserInfoBean.getUsername());
                            SY277Model.getInstance().setToken(sdkUserInfoBean.getToken());
                            loginCallback.onLogin(true, sdkUserInfoBean.getUsername(), sdkUserInfoBean.getToken(), "login success");
                            SDKModel.getInstance().setUserInfo(json);
                            SY277SDK.getInstance().onLogin();
                        } else {
                            String msg = jsonObj.optString("msg");
                            loginCallback.onLogin(false, "", "", msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginCallback.onLogin(false, "", "", "数据解析错误");
                    } catch (Exception e) {
                        loginCallback.onLogin(false, "", "", "未知错误");
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @JavascriptInterface
    public void sendCloudMessage(String msg) {
        CloudSdkHelper.sendCloudMessage(msg);
    }

    /**
     * Handles the login result just as newLoginCallBack does, then closes the page.
     */
    @JavascriptInterface
    public void loginCallBack(String json) {
        L.e("loginCallback : " + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SY277Callback loginCallback = SY277SDK.getInstance().getCallback();
                if (loginCallback != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        String state = jsonObj.optString("state");
                        if ("ok".equals(state)) {
                            JSONObject data = jsonObj.optJSONObject("data");
                            SDKUserInfoBean sdkUserInfoBean = SDKUserInfoBean.parse(data);
                            SY277Model.getInstance().setUsername(sdkUserInfoBean.getUsername());
                            SY277Model.getInstance().setToken(sdkUserInfoBean.getToken());
                            loginCallback.onLogin(true, sdkUserInfoBean.getUsername(), sdkUserInfoBean.getToken(), "login success");
                            SDKModel.getInstance().setUserInfo(json);
                            SY277SDK.getInstance().onLogin();
                        } else {
                            String msg = jsonObj.optString("msg");
                            loginCallback.onLogin(false, "", "", msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginCallback.onLogin(false, "", "", "数据解析错误");
                    } catch (Exception e) {
                        loginCallback.onLogin(false, "", "", "未知错误");
                        e.printStackTrace();
                    }
                }
                // Runs whatever the outcome and even with no callback registered, so the activity
                // always finishes with resultCode_login and the raw JSON.
                Intent intent = new Intent();
                intent.putExtra("callback_data", json);
                mActivity.setResult(H5WebActivity.resultCode_login, intent);
                mActivity.finish();
            }
        });
    }

    /**
     * H5支付后的回调
     */
    @JavascriptInterface
    public void payCallBack(final String json) {
        // Maps the page's pay state to onPay: "ok" passes the page's msg, "cancel" sends a fixed
        // "pay cancel", and any other state passes msg as a failure. The activity stays open in
        // every case.
        L.e("payCallback");
        L.e("json：" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SY277Callback payCallback = SY277SDK.getInstance().getCallback();
                if (payCallback != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        String msg = jsonObj.optString("msg");
                        String state = jsonObj.optString("state");
                        if ("ok".equals(state)) {
                            payCallback.onPay(true, msg);
                        } else if ("cancel".equals(state)) {
                            payCallback.onPay(false, "pay cancel");
                        } else {
                            payCallback.onPay(false, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        payCallback.onPay(false, "数据解析错误");
                    }
                }
            }
        });
    }

    /**
     * Starts an Alipay payment the page prepared. For "ok" with a data object, the activity stays
     * open because the result arrives later through mHandler or the page; cancel, failure and
     * parse errors report onPay(false) and finish with resultCode_pay.
     */
    @JavascriptInterface
    public void aliPay(final String json) {
        L.e("aliPay");
        L.e("json：" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SY277Callback payCallback = SY277SDK.getInstance().getCallback();
                // Everything, including starting the payment, is skipped when no callback is
                // registered.
                if (payCallback != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        JSONObject data = jsonObj.optJSONObject("data");
                        String msg = jsonObj.optString("msg");
                        String state = jsonObj.optString("state");
                        // "ok" without a data object is not a success here; it falls through to
                        // the last branch and is reported as a failure with the page's msg.
                        if ("ok".equals(state) && data != null) {
                            // The "" default makes a missing key and an empty value take the same
                            // path, e.g. data {"version":"v2","pay_str":"..."} goes to doAliPay.
                            String payUrl = data.optString("pay_url", "");
                            if (payUrl.equals("")) {//没有pay_url，直接走支付流程
                                doAliPay(data);
                            } else {//有pay_url，走汇付天下H5支付
                                openBrowser(payUrl);
                            }

                        } else if ("cancel".equals(state)) {
                            payCallback.onPay(false, "pay cancel");
                            exitH5Activity(json, H5WebActivity.resultCode_pay);
                        } else {
                            payCallback.onPay(false, msg);
                            exitH5Activity(json, H5WebActivity.resultCode_pay);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        payCallback.onPay(false, "数据解析错误");
                        exitH5Activity(json, H5WebActivity.resultCode_pay);
                    }
                }
            }
        });

    }

    /**
     * Values go into the separate "yqsdk" preferences file, not spName. An empty key or value is
     * ignored, so removeSomething is the only way to clear a key.
     */
    @JavascriptInterface
    public void putSomething(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            SPUtils spUtils = new SPUtils(mActivity, "yqsdk");
            spUtils.putString(key, value);
        }
    }

    /**
     * Returns "-1" whenever defValue is empty, whatever the key. With a non-empty default and an
     * empty key it returns the default, e.g. getSomething("", "x") gives "x".
     */
    @JavascriptInterface
    public String getSomething(String key, String defValue) {
        if (!TextUtils.isEmpty(defValue)) {
            if (!TextUtils.isEmpty(key)) {
                SPUtils spUtils = new SPUtils(mActivity, "yqsdk");
                return spUtils.getString(key, defValue);
            }
            return defValue;
        }
        return "-1";
    }

    /**
     * An empty key is ignored.
     */
    @JavascriptInterface
    public void removeSomething(String key) {
        if (!TextUtils.isEmpty(key)) {
            SPUtils spUtils = new SPUtils(mActivity, "yqsdk");
            spUtils.remove(key);
        }

    }

    /**
     * H5微信支付回调
     */
    @JavascriptInterface
    public void wxPay(final String json) {
        // Unlike aliPay, the JSON is parsed even when no callback is registered. On success
        // wechatPay runs and the activity stays open; failure and parse errors finish it with
        // resultCode_wechat_pay.
        L.e("wxPay");
        L.e("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject data = jsonObj.optJSONObject("data");
                    String state = jsonObj.optString("state");
                    String msg = jsonObj.optString("msg");
                    if ("ok".equals(state) && data != null) {
                        wechatPay(data);
                    } else {
                        SY277Callback payCallback = SY277SDK.getInstance().getCallback();
                        if (payCallback != null) {
                            payCallback.onPay(false, msg);
                        }
                        exitH5Activity(json, H5WebActivity.resultCode_wechat_pay);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SY277Callback payCallback = SY277SDK.getInstance().getCallback();
                    if (payCallback != null) {
                        payCallback.onPay(false, "数据解析错误");
                    }
                    exitH5Activity(json, H5WebActivity.resultCode_wechat_pay);
                }
            }
        });
    }


    @JavascriptInterface
    public void exitCallback(String json) {
        // Exit confirmation from the page.
        L.e("exitCallback");
        L.e("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is finished before parsing; finish() only schedules the close, so
                // the rest of this runnable still runs. With malformed JSON the activity closes
                // and no exit callback is sent.
                exitH5Activity(json, H5WebActivity.resultCode_exit);
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String state = jsonObj.optString("state");
                    SY277Callback exitCallback = SY277SDK.getInstance().getCallback();
                    if (exitCallback != null) {
                        if ("ok".equals(state)) {
                            // On "ok" the stored SDK info is cleared and the Constant init flag is
                            // reset before onExit(true), so the next start begins from a fresh
                            // state.
                            SDKModel.getInstance().clearSDKInfo();
                            Constant.IS_TOUTIAOSDK_INITED = false;
                            exitCallback.onExit(true, "exit");
                        } else {
                            exitCallback.onExit(false, "cancel");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 保存账号密码
     */
    @JavascriptInterface
    public void saveSdkUser(String username, String password) {
        // Caches a username and password for the current app id; the current time becomes the
        // entry's addTime, which getSdkUser sorts on.
        L.e("saveSdkUser");
        L.e("username：" + username);
        L.e("password：***");
        SDKInfoBean sdkInfoBean = SDKModel.getInstance().getSDKInfo();
        // Used only when no SDK info is loaded.
        String appid = "1";
        if (sdkInfoBean != null) {
            appid = sdkInfoBean.getAppid();
        }
        UserBean userBean = new UserBean(username, password, System.currentTimeMillis(), appid);
        CacheManager.getInstance().cacheUsers(userBean);
    }

    @JavascriptInterface
    public void saveSdkMobile(String mobile) {
        // Same as saveSdkUser but for a phone number, with the same "1" fallback when no SDK info
        // is loaded.
        L.e("saveSdkUserMobile");
        L.e("mobile：" + mobile);
        SDKInfoBean sdkInfoBean = SDKModel.getInstance().getSDKInfo();
        String appid = "1";
        if (sdkInfoBean != null) {
            appid = sdkInfoBean.getAppid();
        }
        MobileBean userMobileBean = new MobileBean(mobile, System.currentTimeMillis(), appid);
        CacheManager.getInstance().cacheMobiles(userMobileBean);
    }

    @JavascriptInterface
    public void saveSdkMobile(String mobile, String appid) {
        // Saves under the app id the page passes, with no fallback.
        L.e("saveSdkUserMobile");
        L.e("mobile：" + mobile);
        L.e("appid：" + appid);
        MobileBean userMobileBean = new MobileBean(mobile, System.currentTimeMillis(), appid);
        CacheManager.getInstance().cacheMobiles(userMobileBean);
    }

    /**
     * getSDKInfo() must be non-null here, because getAppid is called on it directly and there is
     * no "1" fallback as in the save methods.
     */
    @JavascriptInterface
    public String getSdkMobile() {
        SDKInfoBean sdkInfoBean = SDKModel.getInstance().getSDKInfo();
        String appid = sdkInfoBean.getAppid();
        return getSdkUserMobile(appid);
    }

    /**
     * Not annotated, so the page cannot call it; getSdkMobile is the bridge entry point.
     */
    public String getSdkUserMobile(String appid) {
        List<MobileBean> mobileList = CacheManager.getInstance().getCacheUserMobiles();
        // An empty cache gives "", but a filter that matches nothing gives "[]", so the page has
        // to handle both.
        if (mobileList == null || mobileList.size() == 0) {
            return "";
        }
        List<MobileBean> tmpList = new ArrayList<>();
        // An empty appid skips the filter and returns entries for every app id.
        if (!TextUtils.isEmpty(appid)) {
            for (MobileBean mobileBean : mobileList) {
                if (appid.equals(mobileBean.getAppId())) {
                    tmpList.add(mobileBean);
                }
            }
        } else {
            tmpList.addAll(mobileList);
        }
        // Ascending by addTime, so the oldest entry comes first. Example: for app id "1" with
        // entries added at 200 and 100, and one for app id "2" at 150, the result is [t100, t200].
        Collections.sort(tmpList, new Comparator<MobileBean>() {
            @Override
            public int compare(MobileBean o1, MobileBean o2) {
                return Long.compare(o1.getAddTime(), o2.getAddTime());
            }
        });
        return transformSdkMobileData(tmpList);
    }

    @JavascriptInterface
    public void saveSdkUser(String username, String password, String appid) {
        L.e("saveSdkUser");
        L.e("username：" + username);
        L.e("password：***");
        L.e("appid：" + appid);
        UserBean userBean = new UserBean(username, password, System.currentTimeMillis(), appid);
        CacheManager.getInstance().cacheUsers(userBean);
    }

    @JavascriptInterface
    public String getSdkUser() {
        SDKInfoBean sdkInfoBean = SDKModel.getInstance().getSDKInfo();
        String appid = sdkInfoBean.getAppid();
        return getSdkUser(appid);
    }

    /**
     * Same filter-and-sort as getSdkUserMobile, but over cached accounts; the result includes the
     * stored passwords.
     */
    public String getSdkUser(String appid) {
        List<UserBean> userList = CacheManager.getInstance().getCacheUsers();
        if (userList == null || userList.size() == 0) {
            return "";
        }
        List<UserBean> tmpList = new ArrayList<>();
        if (!TextUtils.isEmpty(appid)) {
            for (UserBean sdkUserBean : userList) {
                if (appid.equals(sdkUserBean.getAppId())) {
                    tmpList.add(sdkUserBean);
                }
            }
        } else {
            tmpList.addAll(userList);
        }
        Collections.sort(tmpList, new Comparator<UserBean>() {
            @Override
            public int compare(UserBean o1, UserBean o2) {
                return Long.compare(o1.getAddTime(), o2.getAddTime());
            }
        });
        return transformSdkUserData(tmpList);
    }

    /**
     * Builds the JSON array by hand. JSONObject.quote escapes each value and adds its surrounding
     * quotes; e.g. one user "u", "p", "1" gives [{"username":"u","password":"p","appid":"1"}]. A
     * null list gives "".
     */
    private String transformSdkUserData(List<UserBean> userlist) {
        StringBuilder stringBuilder = new StringBuilder();
        if (userlist != null) {
            stringBuilder.append("[");
            for (UserBean sdkUser : userlist) {
                stringBuilder.append("{");
                stringBuilder.append("\"username\":" + JSONObject.quote(sdkUser.getUsername()) + ",\"password\":" + JSONObject.quote(sdkUser.getPassword()) + ",\"appid\":" + JSONObject.quote(sdkUser.getAppId()));
                stringBuilder.append("}");
                stringBuilder.append(",");
            }
            // 去掉最后一个逗号
            if (!userlist.isEmpty()) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            stringBuilder.append("]");
        }
        return stringBuilder.toString();
    }

    /**
     * Same hand-built array as transformSdkUserData, with mobile and appid fields only.
     */
    private String transformSdkMobileData(List<MobileBean> mobileList) {
        StringBuilder stringBuilder = new StringBuilder();
        if (mobileList != null) {
            stringBuilder.append("[");
            for (MobileBean mobileBean : mobileList) {
                stringBuilder.append("{");
                stringBuilder.append("\"mobile\":" + JSONObject.quote(mobileBean.getMobile()) + ",\"appid\":" + JSONObject.quote(mobileBean.getAppId()));
                stringBuilder.append("}");
                stringBuilder.append(",");
            }
            // 去掉最后一个逗号
            if (!mobileList.isEmpty()) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            stringBuilder.append("]");
        }
        return stringBuilder.toString();
    }

    /**
     * Deletion is by username alone; no app id is passed to the cache.
     */
    @JavascriptInterface
    public void delSdkUser(String username) {
        CacheManager.getInstance().deleteUser(username);
    }

    /**
     * Deletion is by number alone; no app id is passed to the cache.
     */
    @JavascriptInterface
    public void delSdkMobile(String mobile) {
        CacheManager.getInstance().deleteUserMobile(mobile);
    }

    /**
     * 把手机号和auth保存到SP文件
     */
    @JavascriptInterface
    public void setSdkData(String mobile, String auth) {
        // Writes the two values that getSdkData reads to build and sign its query string; auth is
        // masked in the log.
        L.e("setSdkData\nmobile:" + mobile + "\nauth:***");
        SPUtils spUtils = new SPUtils(mActivity, spName);
        spUtils.putString("mobile", mobile);
        spUtils.putString("auth", auth);
    }

    @JavascriptInterface
    public void onEventPurchase(double amount) {

    }


    @JavascriptInterface
    public void onEventRegister(String method) {

    }


    /**
     * The clipboard service is cast to android.text.ClipboardManager, the parent of
     * android.content.ClipboardManager, so the cast holds for the returned service.
     */
    @JavascriptInterface
    public void copyTxt(String msg) {
        L.e("copyTxt :" + msg);
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(msg);
        Toast.makeText(mActivity, "复制成功", Toast.LENGTH_LONG).show();
    }

    /**
     * Captures the window's decor view. The completion Runnable does nothing, and the two flags
     * are passed straight through to GlobalScreenShot.
     */
    @JavascriptInterface
    public void screenShot() {
        L.e("screenShot");
        if (screenshot == null)
            screenshot = new GlobalScreenShot(mActivity);
        screenshot.takeScreenshot(mActivity, mActivity.getWindow().getDecorView(), new Runnable() {
            @Override
            public void run() {
            }
        }, true, true);
    }

    /**
     * Launches an explicit component named by a package and an activity class name.
     */
    @JavascriptInterface
    public void jumpOtherApp(String packageName, String appName) {

        // A request for this app's own package is ignored.
        if (mActivity.getPackageName().equals(packageName)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(packageName, appName);
        mActivity.startActivity(intent);
    }

    /**
     * Passes the request to SY277SDK.
     */
    @JavascriptInterface
    public void closeFloatWindow() {
        SY277SDK.getInstance().hideGameFloat();
    }

    /**
     * Finishes without setResult, so the caller receives the default canceled result.
     */
    @JavascriptInterface
    public void goBackGame() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * 唤起qq
     */
    @JavascriptInterface
    public void qqOnline(String qq) {
        // Checks for QQ by package name first, so a missing client gets a toast rather than a
        // failed intent; session still catches launch failures.
        L.e("qqOnline  qq:" + qq);
        //判断qq已经安装
        if (isQQAvilible(mActivity)) {
            session(qq);
        } else {
            Toast.makeText(mActivity, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void qqZone(String zone, String key) {
        // zone is only logged; only key is used, to build the group-join URI.
        L.e("qqZone  zone:" + zone + "----key" + key);
        //判断qq已经安装
        if (isQQAvilible(mActivity)) {
            joinQQGroup(key);
        } else {
            Toast.makeText(mActivity, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void telCall(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        L.e("telCall  phone:" + phone);

        dial(mActivity, phone);
    }

    /**
     * 浮球支付宝支付回调
     */
    @JavascriptInterface
    public void buoyAlipay(final String json) {
        // Floating-ball Alipay uses the same pay_url routing as aliPay, but cancel and error
        // states return without any callback or closing the activity; only malformed JSON reports
        // a failure and finishes with resultCode_pay.
        L.e("buoyAlipay");
        L.e("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject data = jsonObj.optJSONObject("data");
                    String msg = jsonObj.optString("msg");
                    String state = jsonObj.optString("state");
                    if ("ok".equals(state) && data != null) {
                        String payUrl = data.optString("pay_url", "");
                        if (payUrl.equals("")) {
                            L.e("No pay_url alipay");
                            doAliPay(data);
                        } else {
                            L.e("huifu alipay : " + payUrl);
                            openBrowser(payUrl);//H5支付宝支付
                        }

                    } else if ("cancel".equals(state)) {
                        // Returns without calling the callback or closing the page.
                        return;
                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SY277Callback payCallback = SY277SDK.getInstance().getCallback();
                    if (payCallback != null) {
                        payCallback.onPay(false, "数据解析错误");
                    }
                    exitH5Activity(json, H5WebActivity.resultCode_pay);
                }
            }
        });

    }

    /**
     * 浮球微信支付
     */
    @JavascriptInterface
    public void buoyWxPay(final String json) {
        // Floating-ball WeChat pay launches only on "ok" with data; every other state and
        // malformed JSON are dropped with no callback and no finish.
        L.e("buoyWxPay");
        L.e("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject data = jsonObj.optJSONObject("data");
                    String state = jsonObj.optString("state");
                    String msg = jsonObj.optString("msg");
                    // msg is not used on either path.
                    if ("ok".equals(state) && data != null) {
                        wechatPay(data);
                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 用浏览器打开网址
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        // In a cloud game the URL is sent as a cloud message instead of opening a local browser.
        if (CloudSdkHelper.isCloudGame) {
            //云游戏时把网址传递过去
            CloudSdkHelper.sendCloudMessage(url);
        } else {
            // FLAG_ACTIVITY_NEW_TASK opens the browser in its own task, separate from the game's.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Common exit path: puts the raw JSON in the "callback_data" extra, sets the given result code
     * and finishes the host activity.
     */
    private void exitH5Activity(String json, int code) {
        Intent intent = new Intent();
        intent.putExtra("callback_data", json);
        mActivity.setResult(code, intent);
        mActivity.finish();
    }

    /**
     * Falls back to a log line when no activity is held.
     */
    @JavascriptInterface
    public void toast(String val) {
        if (mActivity != null) {
            Toast.makeText(mActivity, val, Toast.LENGTH_SHORT).show();
        } else {
            Log.e(TAG, "Toast failed , because mActivity is null!");
        }
    }

    /**
     * Unlike the login and pay handlers, nothing here is posted to the UI thread, so onUserLogout
     * runs on the bridge's calling thread.
     */
    @JavascriptInterface
    public void logout() {
        Log.e("LOGOUT", "xxxxLogOut");
        SY277Callback callback = SY277SDK.getInstance().getCallback();
        // The username and token are cleared before the callback, so the game sees a logged-out
        // model when onUserLogout runs.
        SY277Model.getInstance().setUsername(null);
        SY277Model.getInstance().setToken(null);
        if (callback != null) {
            callback.onUserLogout();
        }
        // Finishes with result code 1 and an empty "callback_data" extra.
        exitH5Activity("", 1);
    }

    @JavascriptInterface
    public void loadUrl(String url) {
        L.e("---JSInterFace---loadUrl : " + url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starting an activity from the application context requires the FLAG_ACTIVITY_NEW_TASK
        // flag set above.
        mActivity.getApplicationContext().startActivity(intent);
    }

    /**
     * Opens the URL inside HomeWebActivity rather than an external browser; type is passed through
     * unchanged.
     */
    @JavascriptInterface
    public void loadLocalUrl(String url, int type) {
        L.e("---JSInterFace---loadUrl : " + url);
        HomeWebActivity.goToWebActivity(mActivity, url, type);
    }

    /**
     * Returns DeviceHelper's device id directly.
     */
    @JavascriptInterface
    public String getDeviceIdA() {
        return DeviceHelper.getDeviceId();
    }

    /**
     * Returns 1 as soon as any package in the configured list is installed, otherwise 0.
     */
    @JavascriptInterface
    public int isAppInstall() {
        // Unlike openApp, there is no null check, so the SDK info and its package list must both
        // be present.
        List<String> appPackages = SDKModel.getInstance().getSDKInfo().getApp_package_list();
        for (String appPackage : appPackages) {
            if (isAppAvailable(mActivity, appPackage)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Opens the first installed package from the configured list, passing the page's JSON to
     * AppsUtils.toApp; if none is installed, it offers a download using the configured app name,
     * icon and URL.
     */
    @JavascriptInterface
    public void openApp(String json) {
        List<String> packages = SDKModel.getInstance().getSDKInfo().getApp_package_list();
        String save_app_name = SDKModel.getInstance().getSDKInfo().getApp_name();
        String save_app_icon = SDKModel.getInstance().getSDKInfo().getApp_icon();
        String download_url = SDKModel.getInstance().getSDKInfo().getApp_url();
        L.e("---JSInterFace---openApp-JSON : " + json);
        // A null list skips the search and goes straight to the download dialog.
        if (packages != null) {
            for (String appPackage : packages) {
                if (isAppAvailable(mActivity, appPackage)) {
                    Log.e("277sy", "installed");
                    AppsUtils.toApp(mActivity, json, appPackage);
                    return;
                }
            }
        }
        showDownloadApp("您未安装APP，无法正常启动。请先下载安装", save_app_name, save_app_icon, download_url);
    }

    // dialog confirm
    private void showDownloadApp(String msg, final String fileName, final String icon, final String url) {
        // The layout and view ids are looked up by name at runtime through MResource rather than
        // through generated resource constants.
        View contentView = LayoutInflater.from(mActivity).inflate(MResource.getResourceId(mActivity, "layout", "yqsdk_dialog_no_app"), null);
        // The dialog is 320dp wide, converted to pixels for this screen, with wrap-content height
        // and centered.
        final CommonDialog dialog = new CommonDialog(mActivity, contentView, SizeUtils.dp2px(mActivity, 320), WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        TextView tv_msg = dialog.findViewById(MResource.getResourceId(mActivity, "id", "tv_tips_message"));
        if (tv_msg != null) {
            // The leading spaces indent the first line of the message.
            tv_msg.setText("         " + msg);
        }
        dialog.findViewById(MResource.getResourceId(mActivity, "id", "btnCancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(MResource.getResourceId(mActivity, "id", "btnDownload")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Log.e("OPENAPP", fileName + "---" + icon + "---" + url);
                download(fileName, icon, url);
            }
        });
        // Neither back nor an outside touch closes the dialog, so only Cancel or Download can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Note the argument order: SY277SDK.fileDownload takes url before fileName and icon.
     */
    @JavascriptInterface
    public void download(String fileName, String icon, String url) {
        SY277SDK.getInstance().fileDownload(mActivity, url, fileName, icon);
    }

    /**
     * 判断浮窗是否是显示的
     */
    @JavascriptInterface
    public int isFloatShow() {
        // Returns whatever int SY277SDK reports for the float window.
        return SY277SDK.getInstance().isFloatShow();
    }

    @JavascriptInterface
    public void registerSuccess() {
        L.d("registerSuccess");

    }

    /**
     * Returns the account list from SySDKAuthHelper as a string.
     */
    @JavascriptInterface
    public String authorizedAccounts() {
        return SySDKAuthHelper.get().getAccounts();
    }

    @JavascriptInterface
    public boolean isCanAuthorizedLogin() {
        return SySDKAuthHelper.get().isCanAuth();
    }

    /**
     * Starts the authorization request from the host activity.
     */
    @JavascriptInterface
    public void onAppAuthorizedLogin() {
        SySDKAuthHelper.get().doReuqestAuth(mActivity);
    }

    /**
     * Fixed capability flags that always return 1.
     */
    @JavascriptInterface
    public int isContainsWeiXinH5() {
        return 1;
    }

    @JavascriptInterface
    public int isContainsHuiFuAlipay() {
        return 1;
    }

    @JavascriptInterface
    public String getInterface() {
        return "sdkcall";
    }


    @JavascriptInterface
    public void autoLogin(String username, String password) {
    }

    /**
     * Calls SY277SDK.onLogin only when the SDK info's is_show_buoy flag is set.
     */
    public void initFloatView(Activity activity) {
        L.e("initFloatView start");
        // getSDKInfo() is used here before the null check below, so it must be non-null on entry.
        if (!SDKModel.getInstance().getSDKInfo().is_show_buoy()) return;
        if (SDKModel.getInstance().getSDKInfo() == null) {

        } else {
            SY277SDK.getInstance().onLogin();
        }
    }

    /**
     * Parses the WeChat order, checks that WeChat and the required pay plugin are present, then
     * hands the plugin package, trade number and URL to Sy277WeChatMethod. The activity is never
     * finished here; the result comes back through other paths.
     */
    public void wechatPay(JSONObject data) {
        final WechatPay wechatPay = WechatPay.prase(data);
        // WeChat is checked before the order is used, so a missing client stops with a toast and
        // no callback.
        if (!isWeixinAvilible(mActivity)) {
            Toast.makeText(mActivity, "您还未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        // A null parse result does nothing, with no toast and no callback.
        if (null != wechatPay) {
            // 检测微信支付插件合法性
            if (isAppAvailable(mActivity, wechatPay.getWxPlugInPackageName(),
                    wechatPay.getWxPlugInVersionCode())) {
                // 合法就走微信app支付
                Sy277WeChatMethod.getMethod().startPay(mActivity, wechatPay.getWxPlugInPackageName(), wechatPay.getOut_trade_no(), wechatPay.getWx_url());
            } else {
                // 不合法就拦截充值
                showDownloadApp("检测您未安装最新版微信支付安全插件，请先下载！", wechatPay.getWx_plug_name(), wechatPay.getWx_plug_icon(), wechatPay.getWx_plug_url());
            }
        }
    }

    /**
     * 检测是否安装微信
     */
    public boolean isWeixinAvilible(Context context) {
        // Checks for WeChat by its package name.
        return isAppAvailable(context, "com.tencent.mm");
    }

    /**
     * 检测是否安装QQ
     */
    public boolean isQQAvilible(Context context) {
        // Checks for QQ by its package name.
        return isAppAvailable(context, "com.tencent.mobileqq");
    }

    /**
     * 检测应用是否安装
     */
    public boolean isAppAvailable(Context context, String packageName) {
        // Scans every installed package and returns true on the first exact name match; a null
        // list or no match returns false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 检测应用是否安全/合法
     *
     * @return true安全/合法的，false：不安全/不合法的
     */
    public boolean isAppAvailable(Context context, String packageName, int versionCode) {
        // Like the two-argument isAppAvailable, but the installed versionCode must be at least the
        // required one.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                int verCode = pinfo.get(i).versionCode;
                if (pn.equals(packageName)) {
                    Log.e(TAG, "packageName = " + packageName);
                    Log.i(TAG, "本地包versionCode = " + verCode);
                    Log.i(TAG, "线上包versionCode = " + versionCode);
                    // Example: required 5 and installed 7 gives true, installed 4 gives false, and
                    // a package that is not installed gives false.
                    return versionCode <= verCode;
                }
            }
        }

        return false;
    }

    /**
     * Shows the loading dialog, then starts the Alipay SDK call that matches the order's version.
     * The result arrives later through mHandler and handlerAlipay.
     */
    public void doAliPay(JSONObject data) {
        try {
            // A failure to show the dialog is printed and ignored, so the payment still starts.
            if (loadingAlertDialog != null) loadingAlertDialog.show("正在跳转支付宝...");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Any version other than "v1" or "v2" starts no payment, and the dialog stays up because
        // only mHandler or dismiss() closes it.
        AliPayBean aliPayBean = AliPayBean.prase(data);
        if ("v1".equals(aliPayBean.getVersion())) {
            AliPayInstance.getInstance(mActivity).pay(aliPayBean.getPay_str(), mHandler);
        } else if ("v2".equals(aliPayBean.getVersion())) {
            AliPayInstance.getInstance(mActivity).payV2(aliPayBean.getPay_str(), mHandler);
        }

    }

    /**
     * Turns an Alipay result message into a pay callback. Messages with any other what value are
     * ignored, and a status that is neither "9000", "8000" nor "6001" counts as a failure.
     */
    private void handlerAlipay(Message msg) {
        String resultStatus = "";
        switch (msg.what) {
            case AliPayInstance.SDK_PAY_FLAG:
            case AliPayInstance.SDK_PAY_V2_FLAG:
                // The result can come as a String or a Map. Any other object leaves resultStatus
                // as "", which falls to the failure branch.
                if (msg.obj instanceof String) {
                    Result result = new Result((String) msg.obj);
                    resultStatus = result.resultStatus;
                } else if (msg.obj instanceof Map) {
                    Result result = new Result((Map) msg.obj);
                    resultStatus = result.resultStatus;
                }
                // Only the "9000" path finishes the activity, and only when a callback exists; it
                // passes resultCode_pay and the built JSON.
                if (TextUtils.equals(resultStatus, "9000")) {
                    // TreeMap orders keys alphabetically, so the JSON is
                    // {"data":"","msg":"支付成功","state":"1"}.
                    TreeMap<String, String> params = new TreeMap<>();
                    params.put("state", "1");
                    params.put("msg", "支付成功");
                    params.put("data", "");
                    String json = map2Json(params);

                    SY277Callback payCallback = SY277SDK.getInstance().getCallback();
                    if (payCallback != null) {
                        payCallback.onPay(true, "支付成功");
                        doCallback(json, H5WebActivity.resultCode_pay);
                    }
                } else {
                    // The "8000" status shows a toast only: no callback, and the activity stays
                    // open.
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mActivity, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // The cancel path calls onPay(false, "pay cancel") and leaves the activity
                        // open.
                        TreeMap<String, String> params = new TreeMap<>();
                        params.put("state", "1099");
                        params.put("msg", "取消支付");
                        params.put("data", "");
                        String json = map2Json(params);

                        SY277Callback payCallback = SY277SDK.getInstance().getCallback();
                        if (payCallback != null) {
                            payCallback.onPay(false, "pay cancel");
                        }
                    } else {
                        // 其他值判断为支付失败
                        TreeMap<String, String> params = new TreeMap<>();
                        params.put("state", "-1");
                        params.put("msg", "支付失败");
                        params.put("data", "");
                        String json = map2Json(params);

                        SY277Callback payCallback = SY277SDK.getInstance().getCallback();
                        if (payCallback != null) {
                            payCallback.onPay(false, "支付失败\nresultStatus=" + resultStatus);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Puts each key and value in quotes and joins the pairs with commas; values are inserted as
     * they are, with no escaping.
     */
    private String map2Json(Map<String, String> map) {
        String json = "";
        json += "{";
        for (String key : map.keySet()) {
            String value = map.get(key);
            json += "\"" + key + "\"" + ":" + "\"" + value + "\",";
        }
        // Drops the trailing comma; the map needs at least one entry, because this removes the
        // last character whatever it is.
        json = json.substring(0, json.length() - 1);
        json += "}";

        return json;
    }


    /**
     * Passes straight through to exitH5Activity with the given result code.
     */
    private void doCallback(String json, int what) {
        exitH5Activity(json, what);
    }

    /**
     * 启动第三方QQ
     */
    private void session(String qq) {
        // Opens a QQ chat with the given number through its URI scheme; a launch failure shows a
        // toast instead of throwing.
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    private void joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended after the percent-encoded inner URL without any further encoding.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_CALL places the call at once and needs the CALL_PHONE permission, unlike dial.
     */
    private void call(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + phone));
        context.startActivity(intent);
    }

    /**
     * ACTION_DIAL only fills in the number in the dialer and needs no permission.
     */
    public void dial(Context context, String phone) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(callIntent);
    }

    /**
     * Lets the host close the loading dialog itself; any exception from dismissing is printed and
     * ignored.
     */
    public void dismiss() {
        try {
            if (loadingAlertDialog != null) loadingAlertDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
