/*
 * Robolectric tests for the broadcast settings screen. The screen loads the user's saved live
 * settings from the stub server, lets the user edit the title, password, type, fan level and
 * category, and on start posts the form and opens BroadActivity. open saves an ID, builds the
 * screen through Host.setup so that the load runs after the first frame, and waits for the
 * progress dialog to close. The tests check the loaded values, the error alert for an unknown user
 * or a server error page, when the fan-level area shows, the start-and-return round trip that
 * keeps the posted settings, and the keyboard and back buttons.
 */
package kr.co.cytatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BroadSetActivityTest {

    @Before
    public void reset() {
        // Clearing the static instance makes each test register a new Foreground with that test's
        // Application.
        Foreground.instance = null;
    }

    static BroadSetActivity open(String userid) {
        Host.saveId(userid);
        BroadSetActivity set = Host.setup(Robolectric.buildActivity(BroadSetActivity.class)).get();
        // The dialog closes after both a good load and a failed one (see the error test), so
        // waiting for that is enough before reading the fields.
        Host.waitFor(() -> !set.mProgressDialog.isShowing());
        return set;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Broadcast selected(Activity activity, int id) {
        // Spinner entries are Broadcast objects: getId gives the key sent to the server and
        // toString gives the label.
        return (Broadcast) ((Spinner) activity.findViewById(id)).getSelectedItem();
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void goBroadLiveLoadsTheSavedSettings() {
        Host.saveId("seller1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(main).clearNextStartedActivities();
        ((MainActivity.MyJavaScriptInterface) shadowOf(main.mainWeb).getJavascriptInterface("appRun")).goBroadLive();
        // Keeps idling the looper until MainActivity has started the next activity.
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        BroadSetActivity set = Host.startNext(main, BroadSetActivity.class).get();
        Host.waitFor(() -> !set.mProgressDialog.isShowing());

        assertEquals("주말 특가 방송", text(set, R.id.editTitle));
        assertEquals("1234", text(set, R.id.editPswd));
        assertEquals("2", selected(set, R.id.spinPan).getId());
        assertEquals("골드 팬", selected(set, R.id.spinPan).toString());
        assertEquals("20", selected(set, R.id.spinCategory).getId());
        // The stream key is in preferences by the end of this flow, although the test itself saved
        // only the ID.
        assertEquals("stream-seller1", Host.pref("_STREAM"));
    }

    @Test
    public void unknownUserOrAnErrorPageGetsAnAlertThatClosesTheScreen() throws Exception {
        BroadSetActivity set = open("nobody");
        assertEquals("방송정보를 가져오는 중 오류가 발생했습니다. 다시 시도해 주세요.", alert());
        // Pressing OK on the alert finishes the screen.
        Host.pressOk();
        assertTrue(set.isFinishing());

        // With every request answered by a 500 page, the same alert appears for a user whose
        // settings otherwise load.
        try (Host.ErrorPages server = new Host.ErrorPages(false)) {
            open("seller1");
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("방송정보를 가져오는 중 오류가 발생했습니다. 다시 시도해 주세요.", alert());
    }

    @Test
    public void typeSpinnerShowsTheFanLevelOnlyForFanBroadcasts() {
        BroadSetActivity set = open("seller1");
        Spinner type = (Spinner) set.findViewById(R.id.spinType);
        View fanLevel = set.findViewById(R.id.AreaFanLevel);
        // Position 1 is a type that shows the fan-level area, and position 0 hides it again. Each
        // change goes through the looper, hence the waits.
        type.setSelection(1);
        Host.waitFor(() -> fanLevel.getVisibility() == View.VISIBLE);
        type.setSelection(0);
        Host.waitFor(() -> fanLevel.getVisibility() == View.GONE);
    }

    @Test
    public void startPostsTheFormOpensTheBroadcastAndReturningClosesTheLive() {
        BroadSetActivity set = open("seller2");
        ((EditText) set.findViewById(R.id.editTitle)).setText("새 방송");
        ((Spinner) set.findViewById(R.id.spinCategory)).setSelection(2);
        // The selection listener runs through the looper, so the test waits until position 2 has
        // set the category key to 30.
        Host.waitFor(() -> "30".equals(set.live_category));
        set.findViewById(R.id.btnBroadcast).performClick();
        Host.waitFor(() -> !set.mProgressDialog.isShowing());

        ActivityController<BroadActivity> broad = Host.startNext(set, BroadActivity.class);
        assertEquals("stream-seller2", text(broad.get(), R.id.BroadStream));
        // BroadActivity shows the entry of R.array.bitrate that the "bitrate" extra points to.
        assertEquals("1000 kbps", text(broad.get(), R.id.BroadBitrate));
        broad.get().findViewById(R.id.BtnBroadClose).performClick();
        Host.finishInto(set, broad);
        // Handing back BroadActivity's result makes the settings screen close the live, and the
        // logged reply shows the server accepted the close.
        Host.waitFor(() -> ShadowLog.getLogsForTag("CHAJANG").stream().anyMatch(l -> l.msg.startsWith("CLOSE RESULT : {\"result\":\"1\"}")));

        // Reopening shows the title and category that start posted, so the server kept them for
        // seller2.
        BroadSetActivity again = open("seller2");
        assertEquals("새 방송", text(again, R.id.editTitle));
        assertEquals("30", selected(again, R.id.spinCategory).getId());
    }

    @Test
    public void startWithoutTitleOrWithAnErrorPageAlertsAndOpensNothing() throws Exception {
        BroadSetActivity set = open("seller1");
        // Start is pressed while every request gets a 500 page, so no BroadActivity may start.
        try (Host.ErrorPages server = new Host.ErrorPages(false)) {
            set.findViewById(R.id.btnBroadcast).performClick();
            Host.waitFor(() -> !set.mProgressDialog.isShowing());
        }
        assertEquals("방송 초기화 중 오류가 발생했습니다. 다시 시도해 주세요.", alert());
        assertNull(shadowOf(set).peekNextStartedActivity());

        ((EditText) set.findViewById(R.id.editTitle)).setText("");
        set.findViewById(R.id.btnBroadcast).performClick();
        Host.waitFor(() -> !set.mProgressDialog.isShowing());
        assertEquals("방송 초기화 중 오류가 발생했습니다. 다시 시도해 주세요.", alert());
        assertNull(shadowOf(set).peekNextStartedActivity());
    }

    @Test
    public void emptySpaceHidesTheKeyboardAndBackCloses() {
        BroadSetActivity set = open("seller1");
        InputMethodManager imm = (InputMethodManager) set.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(set.findViewById(R.id.editTitle), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // A click on the empty settings area hides the soft keyboard.
        set.findViewById(R.id.settingArea).performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());

        set.findViewById(R.id.BtnBack).performClick();
        assertTrue(set.isFinishing());
    }
}
