/*
 * Finds accounts already signed in through other installed host apps and hands one of them the
 * login step. readyAuth binds to an auth service in each listed package. Each service reply is
 * checked and kept in authBeans with at most one entry per uid, sorted newest first. isCanAuth,
 * getAuthPkg, getAccounts and doReuqestAuth then read that shared list. doReuqestAuth launches the
 * auth screen of the newest package and tags it with request code 0xABCD.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sy277.sdk.IYqGameAuth;
import com.sy277.sdk.db.AuthBean;
import com.sy277.sdk.model.SDKModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class SySDKAuthHelper {

    /**
     * Lazily created single instance shared by every caller of get().
     */
    private static SySDKAuthHelper _helper;
    /**
     * Candidate host packages; each one is probed once per readyAuth pass.
     */
    private final String[] pkgs;
    /**
     * Valid accounts found so far; callbacks and readers all use this one list, kept newest first.
     */
    private ArrayList<AuthBean> authBeans;
    /**
     * Set at the start of the first readyAuth, so later calls return at once, even if no account
     * was found.
     */
    private boolean isReady;

    private SySDKAuthHelper() {
        this.pkgs = new String[]{
                "com.game277.btgame",
                "com.kly.dot1.gapp",//0.1
                "com.game277.fungame",
                "com.generic.custom",//灵猫游戏
                "com.srdz.zdy16",//0元游戏
                "com.jiuwan.game",//久玩游戏
                "com.generic.btgame",//灵猫BTgame
                "com.generic.btgame666",//BTgame
                "com.game277.bytes",
                "com.game277.ks1",
                "com.game277.ks",
                "com.g277.yyb"
        };
        this.authBeans = new ArrayList<>();
        this.isReady = false;
    }

    /**
     * The class lock means concurrent first calls still create only one instance.
     */
    synchronized public static SySDKAuthHelper get() {
        synchronized (SySDKAuthHelper.class) {
            if (null == _helper) {
                _helper = new SySDKAuthHelper();
            }
            return _helper;
        }
    }

    public void readyAuth(Activity activity) {
        if (isReady) return;

        isReady = true;
        authBeans.clear();
        //01.各种连接检测
        for (String pkg : pkgs) {
            // bindService returns before any reply arrives, so accounts are added later by each
            // connection callback.
            doCheck(activity, pkg);
        }

        if (!authBeans.isEmpty()) {
            //尝试去重
            HashMap<Integer, AuthBean> newestByUid = new HashMap<>();
            for (int i = 0; i < authBeans.size(); i++) {
                AuthBean bean = authBeans.get(i);
                int uid = bean.getUid();
                if (newestByUid.containsKey(uid)) {
                    AuthBean saved = newestByUid.get(uid);
                    if (saved.getTime() < bean.getTime()) {
                        newestByUid.put(uid, bean);
                    }
                } else {
                    newestByUid.put(uid, bean);
                }
            }
            authBeans.clear();
            authBeans.addAll(newestByUid.values());
            //按时间 倒叙排序 时间最新的放在第一位
            Collections.sort(authBeans, new Comparator<AuthBean>() {
                @Override
                public int compare(AuthBean o1, AuthBean o2) {
                    return Long.compare(o2.getTime(), o1.getTime());//时间越新 排前面
                }
            });

            getAccounts();
        }
    }

    private void doCheck(Activity activity, String pkg) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, "com.sy277.sdk.auth.YqSDKAuthService"));
        activity.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                try {
                    IYqGameAuth serverRemote = IYqGameAuth.Stub.asInterface(iBinder);
                    // The reply is expected as a JSON object; a parse error is caught below and
                    // the package is skipped.
                    String result = serverRemote.auth();
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // Missing fields fall back to 0 or empty, so they fail the validity check
                        // that follows.
                        int uid = jsonObject.optInt("uid", 0);
                        String username = jsonObject.optString("username", "");
                        String nickname = jsonObject.optString("nickname", "");
                        String icon = jsonObject.optString("icon", "");
                        String token = jsonObject.optString("token", "");
                        long time = jsonObject.optLong("time", 0);

                        if (uid > 0 && token.length() > 10 && time > 0) {//只有这样的数据才有效
                            AuthBean bean = new AuthBean();
                            bean.setIcon(icon);
                            bean.setNickname(nickname);
                            bean.setUsername(username);
                            bean.setPkg(pkg);
                            bean.setPkgName(getPkgName(pkg));
                            bean.setTime(time);
                            bean.setToken(token);
                            bean.setUid(uid);
                            //尝试去重：同一 uid 只留时间最新的一条
                            for (int i = authBeans.size() - 1; i >= 0; i--) {
                                if (authBeans.get(i).getUid() != uid) continue;
                                if (authBeans.get(i).getTime() >= time) return;
                                authBeans.remove(i);
                            }
                            authBeans.add(bean);
                            //按时间 倒叙排序 时间最新的放在第一位
                            Collections.sort(authBeans, (o1, o2) -> Long.compare(o2.getTime(), o1.getTime()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, on early return and on failure, so each connection is
                    // released after one reply.
                    activity.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        }, Context.BIND_AUTO_CREATE);
    }

    private String getPkgName(String pkg) {
        // Label used for any package not matched below.
        String name = "277游戏";
        switch (pkg) {
            case "com.jiuwan.game":
                name = "久玩游戏";
                break;
            case "com.generic.custom":
                name = "灵猫游戏";
                break;
            case "com.generic.btgame":
                name = "灵猫BTgame";
                break;
            case "com.kly.dot1.gapp":
                name = "0.1折游戏";
                break;
            case "com.srdz.zdy16":
                name = "0元游戏";
                break;
            case "com.generic.btgame666":
                name = "BTgame";
                break;
        }
        return name;
    }

    /**
     * True once at least one valid account has arrived.
     */
    public boolean isCanAuth() {
        return authBeans.size() > 0;
    }

    public String getAuthPkg() {
        String pkg = "";
        if (isCanAuth()) {//选取最新的一个
            //按时间 倒序 排序 时间最新的放在第一位
            Collections.sort(authBeans, new Comparator<AuthBean>() {
                @Override
                public int compare(AuthBean o1, AuthBean o2) {
                    return Long.compare(o2.getTime(), o1.getTime());
                }
            });

            // After the descending sort, index 0 holds the largest time.
            pkg = authBeans.get(0).getPkg();
        }
        // Empty string when no account is known.
        return pkg;
    }

    public void doReuqestAuth(Activity activity) {
        String pkg = getAuthPkg();
        // An empty result has no dot, so nothing is launched when no account exists.
        if (pkg.contains(".")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("game_id", Integer.valueOf(SDKModel.getInstance().gameID));
            intent.putExtra("game_name", SDKModel.getInstance().getSDKInfo().getGamename());
            intent.setComponent(new ComponentName(pkg, "com.sy277.sdk.auth.YqSDKAuthActivity"));
            // The result comes back to this activity's onActivityResult with request code 0xABCD
            // (43981).
            activity.startActivityForResult(intent, 0xABCD);
        }
    }

    public String getAccounts() {
        // Serialises the current list in its present order, giving "[]" when it is empty.
        return new Gson().toJson(authBeans);
    }
}
