/*
 * Static bridge to SpeedLibrary. applySpeedChange passes a multiplier straight through, and
 * debugInit passes a SpeedBean's three hook flags. Both log before they call the library.
 */
package com.sy277.sdk.speed;

import android.app.Activity;

import com.sy277.sdk.speed.bean.SpeedBean;
import com.sy277.sdk.utils.L;

import nativespeed.SpeedLibrary;

/**
 * 驱动变速库：倍数 1..20
 */
public class YqSpeedHelper {
    public static int mSpeed = 1;
    public static boolean mIsPlaying = false;

    public static void applySpeedChange(int speed) {
        L.d("applySpeedChange " + speed);
        SpeedLibrary.setMultiplier(speed);
    }

    public static void debugInit(Activity activity, SpeedBean bean) {
        L.d("debugInit engine=" + bean.engine + " time=" + bean.time + " clock=" + bean.clock);
        SpeedLibrary.setHooks(bean.engine, bean.time, bean.clock);
    }
}
