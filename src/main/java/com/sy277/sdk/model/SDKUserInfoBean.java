/*
 * Username and token read from a JSON object by parse; optString means a missing key does not
 * throw.
 */
package com.sy277.sdk.model;

import org.json.JSONObject;

public class SDKUserInfoBean {
    private String username;
    private String token;

    public static SDKUserInfoBean parse(JSONObject data) {
        SDKUserInfoBean bean = new SDKUserInfoBean();
        bean.username = data.optString("username");
        bean.token = data.optString("token");
        return bean;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
