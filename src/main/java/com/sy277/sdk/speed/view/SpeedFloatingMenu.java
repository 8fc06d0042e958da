/*
 * Shows a speed control dialog that edits the static speed state kept in YqSpeedHelper: a
 * multiplier mSpeed from 1 to MAX and a flag mIsPlaying. The seek bar, the down and up buttons and
 * the action button each change that state. Each pushes the change to
 * YqSpeedHelper.applySpeedChange only while acceleration is on, then refreshes the label and bar
 * so all the controls agree. The action button toggles acceleration, applying either the chosen
 * multiplier or 1. As in the debug dialog, the constructor shows the dialog before setting its
 * content and size.
 */
package com.sy277.sdk.speed.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.SizeUtils;

public class SpeedFloatingMenu {
    private static final String TAG = "SpeedFloatingMenu";
    private final Activity mActivity;
    private final AlertDialog mAlertDialog;

    /**
     * Highest multiplier. The seek bar runs from progress 0 to MAX - 1, so progress p means speed
     * p + 1.
     */
    private int MAX = 20;

    public SpeedFloatingMenu(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        this.mActivity = activity;
        final int resId = MResource.getResourceId(mActivity, "layout", "yqsdk_speed_dialog");
        View view = LayoutInflater.from(mActivity).inflate(resId, null, false);

        this.mAlertDialog = new AlertDialog.Builder(mActivity).create();
        // Returning false leaves keys unconsumed, so back still gets the default dialog handling.
        mAlertDialog.setOnKeyListener((dialog, keyCode, event) -> false);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.setOnDismissListener(onDismissListener);
        mAlertDialog.show();

        // Set after show() because AlertDialog installs its own layout on first show and would
        // overwrite an earlier content view.
        mAlertDialog.setContentView(view);

        final int hPadding = SizeUtils.dp2px(activity, 12);
        // Using the shorter screen side gives the same width in portrait and landscape; the dialog
        // is that side less 12 dp.
        final int minSize = Math.min(SizeUtils.getScreenWidth(activity), SizeUtils.getScreenHeight(activity));

        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        lp.width = minSize - hPadding;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mAlertDialog.getWindow().setAttributes(lp);
        mAlertDialog.getWindow().setGravity(Gravity.CENTER);
        initViews(view);

        Log.e("SY277", "speed float dialog ok");
    }

    private void initViews(View view) {
        // Read once, only to choose the action button's starting icon and label; the click handler
        // reads the live flag instead.
        boolean isPlaying = YqSpeedHelper.mIsPlaying;

        final int resId_icon_pause = MResource.getResourceId(mActivity, "drawable", "yqsdk_speed_action_pause");
        final int resId_icon_play = MResource.getResourceId(mActivity, "drawable", "yqsdk_speed_action_play");
        final int resId_seekbar = MResource.getResourceId(mActivity, "id", "yqsdk_id_seekbar");
        SpeedTouchedProgressBar vSeek = view.findViewById(resId_seekbar);
        // Example: MAX 20 gives a bar max of 19, and a current speed of 5 shows as progress 4.
        vSeek.setMax(MAX - 1);
        vSeek.setProgress(YqSpeedHelper.mSpeed - 1);
        final int resId_speed = MResource.getResourceId(mActivity, "id", "yqsdk_id_speed");
        TextView tvSpeed = view.findViewById(resId_speed);
        tvSpeed.setText("X" + YqSpeedHelper.mSpeed);
        vSeek.setListener(new SpeedTouchedProgressBar.ProgressChangeListener() {
            @Override
            public void onProgressChange(int progress) {

                try {
                    // While acceleration is off, the new speed is only stored, and the next start
                    // applies it.
                    YqSpeedHelper.mSpeed = progress + 1;
                    if (YqSpeedHelper.mIsPlaying)
                        YqSpeedHelper.applySpeedChange(YqSpeedHelper.mSpeed);
                    tvSpeed.setText("X" + YqSpeedHelper.mSpeed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final int resId_down = MResource.getResourceId(mActivity, "id", "yqsdk_id_action_down");
        View ivDown = view.findViewById(resId_down);
        ivDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Clamped at 1. setProgress on the bar does not call its listener, so syncing
                    // the bar here does not run onProgressChange again.
                    if (YqSpeedHelper.mSpeed > 1)
                        YqSpeedHelper.mSpeed--;
                    if (YqSpeedHelper.mIsPlaying)
                        YqSpeedHelper.applySpeedChange(YqSpeedHelper.mSpeed);
                    tvSpeed.setText("X" + YqSpeedHelper.mSpeed);
                    vSeek.setProgress(YqSpeedHelper.mSpeed - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final int resId_up = MResource.getResourceId(mActivity, "id", "yqsdk_id_action_up");
        View ivUp = view.findViewById(resId_up);
        ivUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clamped at MAX. For example, at 20 a tap leaves the speed at 20 and just
                    // reapplies it if playing.
                    if (YqSpeedHelper.mSpeed < MAX)
                        YqSpeedHelper.mSpeed++;
                    if (YqSpeedHelper.mIsPlaying)
                        YqSpeedHelper.applySpeedChange(YqSpeedHelper.mSpeed);
                    tvSpeed.setText("X" + YqSpeedHelper.mSpeed);
                    vSeek.setProgress(YqSpeedHelper.mSpeed - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        final int resId_action = MResource.getResourceId(mActivity, "id", "yqsdk_id_action");
        View viewAction = view.findViewById(resId_action);
        final int resId_action_icon = MResource.getResourceId(mActivity, "id", "yqsdk_id_icon_action");
        final ImageView ivAction = view.findViewById(resId_action_icon);

        final int resId_text_action = MResource.getResourceId(mActivity, "id", "yqsdk_id_text_action");
        final TextView tvAction = view.findViewById(resId_text_action);
        ivAction.setImageResource(isPlaying ? resId_icon_pause : resId_icon_play);
        // The label reads stop acceleration while playing and start acceleration while stopped.
        tvAction.setText(isPlaying ? "停止加速" : "开启加速");

        viewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Stopping applies 1 to return to the normal rate but keeps mSpeed, so the
                    // next start restores the same multiplier. Starting applies mSpeed.
                    int value = YqSpeedHelper.mSpeed;
                    if (YqSpeedHelper.mIsPlaying)
                        value = 1;
                    YqSpeedHelper.applySpeedChange(value);
                    // The flag flips only after applySpeedChange returns. If that call throws, the
                    // flag, icon and labels stay as they were.
                    YqSpeedHelper.mIsPlaying = !YqSpeedHelper.mIsPlaying;
                    // Analytics are reported on every toggle, both start and stop.
                    SY277SDK.getInstance().doAnalytics();
                    ivAction.setImageResource(YqSpeedHelper.mIsPlaying ? resId_icon_pause : resId_icon_play);
                    tvAction.setText(YqSpeedHelper.mIsPlaying ? "停止加速" : "开启加速");
                    tvSpeed.setText("X" + YqSpeedHelper.mSpeed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    protected Context getContext() {
        return mActivity;
    }

    public void show() {
        mAlertDialog.show();
    }

}
