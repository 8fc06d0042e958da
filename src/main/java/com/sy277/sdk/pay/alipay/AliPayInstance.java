/*
 * PayTask calls block until the payment flow returns, so each call runs on a new thread and posts
 * the outcome to the caller's Handler. getInstance builds a new wrapper each time, holding only
 * the activity.
 */
package com.sy277.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * 在子线程调用支付宝 PayTask，结果通过 Handler 交回：what 1 为 pay 的结果文本，what 2 为 payV2 的结果 Map
 */
public class AliPayInstance {
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_PAY_V2_FLAG = 2;
    private final Activity activity;

    private AliPayInstance(Activity activity) {
        this.activity = activity;
    }

    public static AliPayInstance getInstance(Activity activity) {
        return new AliPayInstance(activity);
    }

    public void pay(final String orderInfo, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The second argument true asks PayTask to show its loading view.
                String result = new PayTask(activity).pay(orderInfo, true);
                // what is SDK_PAY_FLAG and obj is the raw result text, which Result(String) can
                // parse.
                handler.sendMessage(handler.obtainMessage(SDK_PAY_FLAG, result));
            }
        }).start();
    }

    public void payV2(final String orderInfo, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = new PayTask(activity).payV2(orderInfo, true);
                // Here obj is the result map, so the receiver tells the two cases apart by what
                // and can pass this one to Result(Map).
                handler.sendMessage(handler.obtainMessage(SDK_PAY_V2_FLAG, result));
            }
        }).start();
    }
}
