/*
 * Process-wide singleton for the current user's username and token; both start null and stay until
 * a setter replaces them.
 */
package com.sy277.sdk.model;

/**
 * 当前登录的用户
 */
public class SY277Model {
    private static final SY277Model instance = new SY277Model();
    private String username;
    private String token;

    public static SY277Model getInstance() {
        return instance;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
