/*
 * Immutable row of the users cache table that CacheManager saves and reads back. username is the
 * table's primary key, so saving the same username again replaces the whole row, password and time
 * included.
 */
package com.sy277.sdk.db;

public class UserBean {
    private final String username;
    private final String password;
    private final long addTime;
    private final String appId;

    public UserBean(String username, String password, long addTime, String appId) {
        this.username = username;
        this.password = password;
        this.addTime = addTime;
        this.appId = appId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getAppId() {
        return appId;
    }
}
