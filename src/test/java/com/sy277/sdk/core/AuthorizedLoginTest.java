/*
 * Tests how the SDK finds accounts held by other installed platform apps and turns one into a
 * login for the page. Each test registers fake auth services that answer with JSON, initializes
 * the SDK, opens a type-2 page and drives its script bridge. The bridge lists accounts and starts
 * the chosen app's auth activity for a result. That result becomes a script call loaded into the
 * page's web view.
 */
package com.sy277.sdk.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sy277.sdk.IYqGameAuth;
import com.sy277.sdk.SdkTestBase;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.JavaScriptinterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;

public class AuthorizedLoginTest extends SdkTestBase {
    /**
     * The tests treat this token as valid, while "short" is rejected.
     */
    private static final String TOKEN = "tok-1234567890";

    /**
     * Runs before and after each test, and once mid-test, nulling the private static singleton.
     * The next SySDKAuthHelper.get() then builds a new helper that queries the apps again.
     */
    @Before
    @After
    public void freshHelper() throws Exception {
        Field f = SySDKAuthHelper.class.getDeclaredField("_helper");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void loginThroughInstalledPlatformApp() throws Exception {
        // uid 5 with time 1000 is a valid answer, so one account is expected.
        app("com.game277.btgame", 5, TOKEN, 1000);
        initSdk("1001", null);
        H5WebActivity page = openPage(2);
        JavaScriptinterface js = bridge(page);
        assertTrue(js.isCanAuthorizedLogin());
        JSONObject acc = new JSONArray(js.authorizedAccounts()).getJSONObject(0);
        assertEquals(5, acc.getInt("uid"));
        assertEquals(TOKEN, acc.getString("token"));
        assertEquals("com.game277.btgame", acc.getString("pkg"));
        assertEquals("277游戏", acc.getString("pkgName"));
        Intent req = requestAuth(page);
        // The request targets the auth activity inside the chosen app and carries the game id and
        // the game's name.
        assertEquals(new ComponentName("com.game277.btgame", "com.sy277.sdk.auth.YqSDKAuthActivity"), req.getComponent());
        assertEquals(1001, req.getIntExtra("game_id", 0));
        assertEquals("三国志测试服", req.getStringExtra("game_name"));
        answer(page, req, new Intent().putExtra("state", true).putExtra("uid", 5).putExtra("token", TOKEN));
        // Success is reported to the page script with the uid as a JSON string, not a number.
        assertEquals("javascript:authorizedLoginResult('{\"uid\":\"5\",\"token\":\"" + TOKEN + "\"}')",
                shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void invalidAnswersLeftOutAndNewestAppChosen() throws Exception {
        // Of these six answers only two accounts are expected; a zero uid, a short token and a
        // zero time are among the kinds left out.
        app("com.game277.btgame", 5, TOKEN, 100);
        app("com.jiuwan.game", 6, TOKEN, 300);
        app("com.kly.dot1.gapp", 0, TOKEN, 500);
        app("com.generic.custom", 7, "short", 500);
        app("com.srdz.zdy16", 8, TOKEN, 0);
        app("com.game277.bytes", 6, TOKEN, 200);
        initSdk("1002", null);
        H5WebActivity page = openPage(2);
        JSONArray accounts = new JSONArray(bridge(page).authorizedAccounts());
        assertEquals(accounts.toString(), 2, accounts.length());
        // The first account is uid 6 from com.jiuwan.game, with time 300, and the auth request
        // goes to that same app.
        assertEquals(6, accounts.getJSONObject(0).getInt("uid"));
        for (int i = 0; i < 2; i++) {
            JSONObject a = accounts.getJSONObject(i);
            assertEquals(a.getInt("uid") == 6 ? "久玩游戏" : "277游戏", a.getString("pkgName"));
        }
        Intent req = requestAuth(page);
        assertEquals("com.jiuwan.game", req.getComponent().getPackageName());
        assertEquals(1002, req.getIntExtra("game_id", 0));
    }

    @Test
    public void failedAuthorizationReachesThePage() throws Exception {
        initSdk("1001", null);
        assertFalse(bridge(openPage(2)).isCanAuthorizedLogin());
        app("com.game277.btgame", 5, TOKEN, 1000);
        // The helper already searched while no apps existed, so it is reset and asked again for
        // the newly registered one.
        freshHelper();
        SySDKAuthHelper.get().readyAuth(game);
        await(() -> SySDKAuthHelper.get().isCanAuth());
        H5WebActivity page = openPage(2);
        Intent req = requestAuth(page);
        Intent[] answers = {new Intent().putExtra("state", false).putExtra("error", "用户取消"),
                new Intent().putExtra("state", true).putExtra("uid", 5).putExtra("token", "short"), null};
        // An explicit refusal passes its error text through; a short token or null data both give
        // the generic failure text.
        String[] want = {"用户取消", "授权失败", "授权失败"};
        for (int i = 0; i < answers.length; i++) {
            answer(page, req, answers[i]);
            assertEquals("javascript:authorizedLoginFailure(\"" + want[i] + "\")",
                    shadowOf(webView(page)).getLastLoadedUrl());
        }
    }

    /** The other platform app's auth service, as that app would answer. */
    private void app(String pkg, int uid, String token, long time) throws Exception {
        String json = new JSONObject().put("uid", uid).put("username", "u" + uid)
                .put("token", token).put("time", time).toString();
        ComponentName service = new ComponentName(pkg, "com.sy277.sdk.auth.YqSDKAuthService");
        // Robolectric hands back this binder whenever the SDK binds a service with that component,
        // so auth() returns the prepared JSON.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(service), service, new IYqGameAuth.Stub() {
                    @Override
                    public String auth() {
                        return json;
                    }
                });
    }

    private static Intent requestAuth(Activity page) {
        bridge(page).onAppAuthorizedLogin();
        IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(0xABCD, started.requestCode);
        return started.intent;
    }

    private static void answer(Activity page, Intent req, Intent data) {
        shadowOf(page).receiveResult(req, Activity.RESULT_OK, data);
        // Idling the main looper lets the page load the script call before the caller reads the
        // last URL.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
