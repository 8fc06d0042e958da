/*
 * Holds the game settings that SY277SDK.init fetches. parse builds it once from the data object of
 * the init reply, and the getters only read. parse uses only the opt accessors, so a missing key
 * never makes it throw.
 */
package com.sy277.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器 init 接口返回的游戏设置
 */
public class SDKInfoBean {
    private String appid;
    private String gamename;
    private String time;
    private boolean show_buoy;
    private List<String> app_package_list;
    private String app_name;
    private String app_icon;
    private String app_url;

    public static SDKInfoBean parse(JSONObject data) {
        SDKInfoBean bean = new SDKInfoBean();
        bean.appid = data.optString("appid");
        bean.gamename = data.optString("gamename");
        bean.time = data.optString("time");
        // Only the number 1 turns the float button on; 0, 2 or a missing key all give false.
        bean.show_buoy = data.optInt("is_show_buoy") == 1;
        bean.app_package_list = new ArrayList<>();
        JSONArray packages = data.optJSONArray("app_package_list");
        // The null check leaves the list empty when app_package_list is missing or not an array.
        for (int i = 0; packages != null && i < packages.length(); i++) {
            bean.app_package_list.add(packages.optString(i));
        }
        bean.app_name = data.optString("app_name");
        bean.app_icon = data.optString("app_icon");
        bean.app_url = data.optString("app_url");
        return bean;
    }

    public String getAppid() {
        return appid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getTime() {
        return time;
    }

    /**
     * Named after the JSON key; onLogin reads it to decide whether to show the float button.
     */
    public boolean is_show_buoy() {
        return show_buoy;
    }

    public List<String> getApp_package_list() {
        // Returns the stored list itself, so a caller that changes it changes the bean.
        return app_package_list;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public String getApp_url() {
        return app_url;
    }
}
