/*
 * Holds the fields of a payment reply as parsed by prase: plugin package name and version code,
 * trade number, pay URL, and the plugin's name, icon and URL. The package name, trade number and
 * wx_url line up with the last three arguments of Sy277WeChatMethod.startPay.
 */
package com.sy277.sdk.pay.wechat;

import org.json.JSONObject;

public class WechatPay {
    private String wxPlugInPackageName;
    private int wxPlugInVersionCode;
    private String out_trade_no;
    private String wx_url;
    private String wx_plug_name;
    private String wx_plug_icon;
    private String wx_plug_url;

    public static WechatPay prase(JSONObject data) {
        WechatPay pay = new WechatPay();
        pay.wxPlugInPackageName = data.optString("wxPlugInPackageName");
        // optInt turns a missing or non-numeric version code into 0.
        pay.wxPlugInVersionCode = data.optInt("wxPlugInVersionCode");
        pay.out_trade_no = data.optString("out_trade_no");
        pay.wx_url = data.optString("wx_url");
        pay.wx_plug_name = data.optString("wx_plug_name");
        pay.wx_plug_icon = data.optString("wx_plug_icon");
        // Every text field comes from optString, so a missing key does not throw.
        pay.wx_plug_url = data.optString("wx_plug_url");
        return pay;
    }

    public String getWxPlugInPackageName() {
        return wxPlugInPackageName;
    }

    public int getWxPlugInVersionCode() {
        return wxPlugInVersionCode;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getWx_url() {
        return wx_url;
    }

    public String getWx_plug_name() {
        return wx_plug_name;
    }

    public String getWx_plug_icon() {
        return wx_plug_icon;
    }

    public String getWx_plug_url() {
        return wx_plug_url;
    }
}
