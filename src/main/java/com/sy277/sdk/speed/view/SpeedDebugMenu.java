/*
 * Shows a fixed-size debug dialog with two check boxes and an apply button. Pressing apply packs
 * the check box states into a SpeedBean with engine set and passes it to YqSpeedHelper.debugInit.
 * The constructor inflates the layout, shows the dialog and then sizes it, so the dialog is
 * already visible when construction returns. show() redisplays that same dialog after it has been
 * dismissed.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.speed.bean.SpeedBean;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.SizeUtils;

public class SpeedDebugMenu {
    private static final String TAG = "SpeedDebugMenu";
    private final Activity mActivity;
    private final AlertDialog mAlertDialog;

    private int MAX = 20;

    public SpeedDebugMenu(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        this.mActivity = activity;
        final int resId = MResource.getResourceId(mActivity, "layout", "yqsdk_speed_debug_dialog");
        View view = LayoutInflater.from(mActivity).inflate(resId, null, false);

        this.mAlertDialog = new AlertDialog.Builder(mActivity).create();
        // Returning false leaves every key unconsumed, so the back key keeps the dialog's default
        // handling.
        mAlertDialog.setOnKeyListener((dialog, keyCode, event) -> false);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.setOnDismissListener(onDismissListener);
        mAlertDialog.show();

        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, and that would replace a view set earlier.
        mAlertDialog.setContentView(view);

        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        // The size is fixed at 280 by 260 dp, converted to pixels for this activity.
        lp.width = SizeUtils.dp2px(activity, 280);
        lp.height = SizeUtils.dp2px(activity, 260);
        mAlertDialog.getWindow().setAttributes(lp);
        mAlertDialog.getWindow().setGravity(Gravity.CENTER);
        initViews(view);

        Log.e("SY277", "speed float debug dialog ok");
    }

    private void initViews(View view) {
        final int resId_cb_time = MResource.getResourceId(mActivity, "id", "yqsdk_id_debug_cb_time");
        final int resId_cb_clock = MResource.getResourceId(mActivity, "id", "yqsdk_id_debug_cb_clock");
        final int resId_btn_apply = MResource.getResourceId(mActivity, "id", "yqsdk_id_debug_btn_apply");

        CheckBox cbTime;
        CheckBox cbClock;
        cbTime = view.findViewById(resId_cb_time);
        cbClock = view.findViewById(resId_cb_clock);
        Button button = view.findViewById(resId_btn_apply);
        // Each view lookup is null-checked. If a check box is missing from the layout, that
        // SpeedBean field keeps the bean's default value.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SpeedBean bean=new SpeedBean();
                        bean.engine=true;
                        if (cbTime != null)
                            bean.time = cbTime.isChecked();
                        if (cbClock != null)
                            bean.clock = cbClock.isChecked();
                        YqSpeedHelper.debugInit(mActivity,bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    protected Context getContext() {
        return mActivity;
    }

    public void show() {
        // Reuses the same dialog and view, so check box states carry over between showings.
        mAlertDialog.show();
    }

}
