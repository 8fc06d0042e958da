/*
 * Plain holder for an account authorised in another platform app. It has a setter for every field
 * but getters only for uid, time and pkg. Fields without getters still reach the page, because
 * Gson serialises fields directly, not through getters.
 */
package com.sy277.sdk.db;

/**
 * 其它平台 APP 授权的账号，Gson 把字段写给页面
 */
public class AuthBean {
    private int uid;
    private String username;
    private String nickname;
    private String icon;
    private String token;
    private long time;
    private String pkg;
    private String pkgName;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
