/*
 * Tests the float that appears on the game after login and the speed dialog it opens, which drives
 * the native speed multiplier. login() initializes the SDK and feeds the page's login callback.
 * The float is the ImageView added to the game's content view, and clicking it shows a dialog
 * whose views are found by resource name. Starting speed is reported to the server as speed
 * events.
 */
package com.sy277.sdk.speed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sy277.sdk.SdkTestBase;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.speed.view.SpeedDebugMenu;
import com.sy277.sdk.ui.JavaScriptinterface;
import com.sy277.sdk.utils.MResource;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nativespeed.SpeedLibrary;

public class FloatAndSpeedTest extends SdkTestBase {
    private Dialog menu;

    @Before
    public void resetSpeed() {
        // Speed and play state are static fields, so they and the native multiplier would
        // otherwise carry over between tests.
        YqSpeedHelper.mSpeed = 1;
        YqSpeedHelper.mIsPlaying = false;
        SpeedLibrary.setMultiplier(1);
    }

    private JavaScriptinterface login(String gameId) {
        initSdk(gameId, "");
        JavaScriptinterface bridge = bridge(openPage(2));
        // Simulates the page script reporting a successful login with username u and token t.
        bridge.loginCallBack("{\"state\":\"ok\",\"data\":{\"username\":\"u\",\"token\":\"t\"}}");
        await(() -> !calls.isEmpty());
        assertEquals("onLogin true u t login success", calls.get(0));
        return bridge;
    }

    private ImageView floatView() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // The first ImageView child of the content view is taken to be the float.
            if (content.getChildAt(i) instanceof ImageView) return (ImageView) content.getChildAt(i);
        }
        throw new AssertionError("no float on the game activity");
    }

    private <T extends View> T view(String id) {
        return menu.findViewById(MResource.getResourceId(game, "id", id));
    }

    private String shown() {
        return this.<TextView>view("yqsdk_id_speed").getText().toString();
    }

    private void openMenu() {
        login("1001");
        floatView().performClick();
        menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        View bar = view("yqsdk_id_seekbar");
        // The seek bar gets a fixed 190 by 20 pixel size so that a touch's x maps to a known
        // position.
        bar.measure(View.MeasureSpec.makeMeasureSpec(190, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 190, 20);
    }

    private void touchBar(float x) {
        view("yqsdk_id_seekbar").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    private void press(String id) {
        view(id).performClick();
    }

    @Test
    public void floatShowsAfterLoginAndHides() {
        JavaScriptinterface bridge = login("1001");
        assertEquals(View.VISIBLE, floatView().getVisibility());
        // Both the SDK and the bridge report 1 while the float is shown and 0 after it is closed;
        // initFloatView shows it again.
        assertEquals(1, SY277SDK.getInstance().isFloatShow());
        assertEquals(1, bridge.isFloatShow());
        bridge.closeFloatWindow();
        assertEquals(0, bridge.isFloatShow());
        bridge.initFloatView(game);
        assertEquals(1, bridge.isFloatShow());
    }

    @Test
    public void noFloatWhenSettingsSayNo() {
        // Game 1002's settings turn the float off, so even initFloatView adds nothing to the
        // content view.
        JavaScriptinterface bridge = login("1002");
        bridge.initFloatView(game);
        assertEquals(0, bridge.isFloatShow());
        assertEquals(0, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void speedDialogFromFloatSetsAndStartsSpeed() {
        openMenu();
        assertEquals("X1", shown());
        press("yqsdk_id_action_up");
        assertEquals("X2", shown());
        // Touching at x 100 of the 190-pixel bar picks speed 11; the multiplier stays 1 until the
        // action button starts speed.
        touchBar(100);
        assertEquals(11, YqSpeedHelper.mSpeed);
        assertEquals("X11", shown());
        assertEquals(1, SpeedLibrary.getMultiplier());
        press("yqsdk_id_action");
        assertEquals(11, SpeedLibrary.getMultiplier());
        assertEquals("停止加速", this.<TextView>view("yqsdk_id_text_action").getText().toString());
        assertEquals(MResource.getResourceId(game, "drawable", "yqsdk_speed_action_pause"),
                shadowOf(this.<ImageView>view("yqsdk_id_icon_action").getDrawable()).getCreatedFromResId());
        // Starting speed sends one speed event for game 1001 to the server.
        await(() -> server.eventCount("1001", "speed") == 1);
        floatView().performClick();
        menu = ShadowDialog.getLatestDialog();
        assertEquals("停止加速", this.<TextView>view("yqsdk_id_text_action").getText().toString());
    }

    @Test
    public void speedBoundsAndStopResumesLastSpeed() {
        openMenu();
        // Speed stays between 1 and 20: a step down at 1 and a step up at 20 change nothing.
        press("yqsdk_id_action_down");
        assertEquals(1, YqSpeedHelper.mSpeed);
        assertEquals("X1", shown());
        touchBar(190);
        press("yqsdk_id_action_up");
        assertEquals(20, YqSpeedHelper.mSpeed);
        assertEquals("X20", shown());
        press("yqsdk_id_action");
        // While speed is running, a step down reaches the native multiplier at once.
        press("yqsdk_id_action_down");
        assertEquals("X19", shown());
        assertEquals(19, SpeedLibrary.getMultiplier());
        // Stopping puts the multiplier back to 1 and shows the play icon; starting again resumes
        // at the last speed, 19.
        press("yqsdk_id_action");
        assertEquals(1, SpeedLibrary.getMultiplier());
        assertEquals("开启加速", this.<TextView>view("yqsdk_id_text_action").getText().toString());
        assertEquals(MResource.getResourceId(game, "drawable", "yqsdk_speed_action_play"),
                shadowOf(this.<ImageView>view("yqsdk_id_icon_action").getDrawable()).getCreatedFromResId());
        press("yqsdk_id_action");
        assertEquals(19, SpeedLibrary.getMultiplier());
        await(() -> server.eventCount("1001", "speed") == 3);
    }

    @Test
    public void speedDebugDialogSetsHooks() {
        // All hooks start off so that the test can see which ones apply turns on.
        SpeedLibrary.setHooks(false, false, false);
        new SpeedDebugMenu(game, null);
        menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        this.<CheckBox>view("yqsdk_id_debug_cb_time").setChecked(true);
        press("yqsdk_id_debug_btn_apply");
        // With only the time box checked, apply hooks the engine and time but not the clock.
        assertTrue(SpeedLibrary.isEngineHooked());
        assertTrue(SpeedLibrary.isTimeHooked());
        assertFalse(SpeedLibrary.isClockHooked());
    }
}
