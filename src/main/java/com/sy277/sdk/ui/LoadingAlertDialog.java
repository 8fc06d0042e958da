/*
 * A progress dialog that back or a tap outside can't dismiss; show(message) sets the text and then
 * shows it.
 */
package com.sy277.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载中对话框
 */
public class LoadingAlertDialog extends ProgressDialog {

    public LoadingAlertDialog(Activity activity) {
        super(activity);
        setCancelable(false);
    }

    public void show(String message) {
        setMessage(message);
        show();
    }
}
