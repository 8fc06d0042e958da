/*
 * Singleton that opens a payment plugin app by package name with out_trade_no and wx_url as
 * extras. It also checks whether the package com.tencent.mm is installed.
 */
package com.sy277.sdk.pay.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sy277.sdk.utils.L;

public class Sy277WeChatMethod {
    private static final Sy277WeChatMethod method = new Sy277WeChatMethod();

    public static Sy277WeChatMethod getMethod() {
        return method;
    }

    /**
     * 打开微信支付插件，把订单号和支付地址交给它
     */
    public void startPay(Activity activity, String pluginPackage, String outTradeNo, String wxUrl) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pluginPackage);
        // A package that is missing or has no launcher activity is only logged; startPay returns
        // nothing, so the caller gets no signal.
        if (intent == null) {
            L.e("startPay: no launcher in " + pluginPackage);
            return;
        }
        intent.putExtra("out_trade_no", outTradeNo);
        intent.putExtra("wx_url", wxUrl);
        activity.startActivity(intent);
    }

    public boolean isWeixinAvailable(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not found, and that
            // becomes false.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
