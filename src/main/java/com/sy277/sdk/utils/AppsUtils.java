/*
 * Launches an installed app by package name, passing the page's json as an extra. A missing
 * package or launcher is only logged, and nothing starts.
 */
package com.sy277.sdk.utils;

import android.app.Activity;
import android.content.Intent;

public class AppsUtils {

    /**
     * 打开已安装的平台 APP，并把页面传来的 json 交给它
     */
    public static void toApp(Activity activity, String json, String pkg) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            L.e("toApp: no launcher in " + pkg);
            return;
        }
        intent.putExtra("json", json);
        activity.startActivity(intent);
    }
}
