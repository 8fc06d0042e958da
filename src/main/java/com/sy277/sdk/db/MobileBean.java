/*
 * Immutable row of the mobiles cache table: a phone number, the time it was added and an app id,
 * as CacheManager stores it and reads it back.
 */
package com.sy277.sdk.db;

public class MobileBean {
    private final String mobile;
    private final long addTime;
    private final String appId;

    public MobileBean(String mobile, long addTime, String appId) {
        this.mobile = mobile;
        this.addTime = addTime;
        this.appId = appId;
    }

    public String getMobile() {
        return mobile;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getAppId() {
        return appId;
    }
}
