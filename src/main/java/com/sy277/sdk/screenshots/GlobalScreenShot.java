/*
 * Draws a view into a PNG in the shared Pictures directory and shows a toast with the result. All
 * drawing and file work is posted to the UI thread of the activity passed to takeScreenshot. The
 * toasts use the activity given to the constructor. finisher runs after the save, whether it
 * worked or failed with an IOException.
 */
package com.sy277.sdk.screenshots;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.sy277.sdk.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把界面画成 PNG 保存到系统相册目录 Pictures
 */
public class GlobalScreenShot {
    private final Activity activity;

    public GlobalScreenShot(Activity activity) {
        this.activity = activity;
    }

    public void takeScreenshot(Activity activity, final View view, final Runnable finisher, boolean statusBarVisible, boolean navBarVisible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // createBitmap rejects a zero size, so each side is at least 1 pixel; a view not
                // laid out yet still gives a 1x1 image.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // A timestamp down to the millisecond gives shots taken in different milliseconds
                // distinct names; Locale.US keeps the digits ASCII.
                String name = "Screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".png";
                File file = new File(dir, name);
                // Makes Pictures if it is missing; its result is not checked, so a folder that
                // can't be made shows up as the IOException below.
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    Toast.makeText(GlobalScreenShot.this.activity, "截图已保存到 " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    L.e("screenshot failed: " + e);
                    Toast.makeText(GlobalScreenShot.this.activity, "截图保存失败", Toast.LENGTH_SHORT).show();
                }
                // Reached after both the success toast and the failure toast.
                finisher.run();
            }
        });
    }
}
