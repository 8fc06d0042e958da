/*
 * Holds the version and pay_str of a payment reply, filled by prase from a JSON object; optString
 * means a missing key does not throw.
 */
package com.sy277.sdk.pay.alipay;

import org.json.JSONObject;

public class AliPayBean {
    private String version;
    private String pay_str;

    public static AliPayBean prase(JSONObject data) {
        AliPayBean bean = new AliPayBean();
        bean.version = data.optString("version");
        bean.pay_str = data.optString("pay_str");
        return bean;
    }

    public String getVersion() {
        return version;
    }

    public String getPay_str() {
        return pay_str;
    }
}
