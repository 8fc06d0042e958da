/*
 * Callbacks a game hands to SY277SDK.init to hear about login, payment, exit and logout.
 */
package com.sy277.sdk.callback;

public interface SY277Callback {
    void onLogin(boolean ok, String username, String token, String msg);

    void onPay(boolean ok, String msg);

    void onExit(boolean ok, String msg);

    void onUserLogout();
}
