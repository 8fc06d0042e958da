/*
 * Global SDK settings kept in mutable static fields; SY277SDK puts BASE_URL in front of every path
 * it requests.
 */
package com.sy277.sdk.api;

public class Constant {
    public static boolean IS_TOUTIAOSDK_INITED = false;

    /**
     * SDK 服务器地址，游戏或测试可以把它指向本机
     */
    public static String BASE_URL = "https://sdkapi.example.com";
}
