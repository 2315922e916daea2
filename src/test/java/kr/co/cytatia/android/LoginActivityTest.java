/*
 * Drives LoginActivity under Robolectric by typing into its ID and password fields and clicking
 * the login button, then checks the result code the screen finishes with and the preferences it
 * leaves behind. loginFrom takes the route used from MainActivity: the page's goLogin bridge call
 * asks for LoginActivity, Host.startNext starts it, and Host.finishInto hands its result back to
 * MainActivity. MainActivityTest reuses loginFrom to reach a logged-in state.
 */
package kr.co.cytatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void reset() {
        // Foreground.instance is static, so it is cleared before each test to keep a value left by
        // one test out of the next.
        Foreground.instance = null;
    }

    static void login(Activity login, String id, String password) {
        ((EditText) login.findViewById(R.id.editID)).setText(id);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.BtnLogin).performClick();
    }

    int loginResult(String id, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(login, id, password);
        // Blocks until the screen is finishing, so getResultCode reads the code the login attempt
        // set rather than the default.
        Host.waitFor(login::isFinishing);
        return shadowOf(login).getResultCode();
    }

    /** Logs in through the page's goLogin call and hands LoginActivity's result back to MainActivity. */
    static int loginFrom(MainActivity main, String id, String password) {
        // Drops intents started while MainActivity launched, so the next one peeked is the one
        // goLogin started.
        shadowOf(main).clearNextStartedActivities();
        ((MainActivity.MyJavaScriptInterface) shadowOf(main.mainWeb).getJavascriptInterface("appRun")).goLogin();
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        ActivityController<LoginActivity> login = Host.startNext(main, LoginActivity.class);
        login(login.get(), id, password);
        return Host.finishInto(main, login);
    }

    @Test
    public void goLoginWithTheRightPasswordSavesTheUserAndReturns21() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertEquals(21, loginFrom(main, "seller1", "pass1"));
        assertEquals("seller1", Host.pref("_ID"));
        assertEquals("판매왕", Host.pref("_NICK"));
        assertEquals("stream-seller1", Host.pref("_STREAM"));
        assertEquals("Y", Host.pref("_LV"));
        assertEquals("https://app-host.example/", shadowOf(main.mainWeb).getLastLoadedUrl());
    }

    @Test
    public void wrongPasswordOrUnknownIdReturns22AndBlockedUserReturns23() {
        assertEquals(22, loginResult("seller1", "wrong"));
        assertEquals(22, loginResult("nobody", "pass1"));
        assertEquals(23, loginResult("blocked1", "pass3"));
        // Neither a failed nor a blocked login leaves an ID saved.
        assertEquals("", Host.pref("_ID"));
    }

    @Test
    public void closeButtonFinishesWithoutResult() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.BtnLoginClose).performClick();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }
}
