/*
 * Robolectric tests for the product list opened from the side menu's live button. They run against
 * the stub server and expect it to hold three products for seller1. Each test starts from a fresh
 * Foreground instance and an empty static selection, enters through MainActivity as a user would,
 * and waits through Host until the background load has filled the list and the progress dialog has
 * closed. The tests cover the rows' text and icons, the search filter, selection toggling, and the
 * live flow of posting the selection, opening BroadActivity and closing the live on return.
 */
package kr.co.cytatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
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
public class BroadListActivityTest {
    ActivityController<BroadListActivity> controller;
    BroadListActivity list;

    @Before
    public void openFromTheLiveButton() {
        Foreground.instance = null;
        // SELECT is static, so without this the selections made in an earlier test would carry
        // over.
        BroadListActivity.SELECT.clear();
        Host.saveId("seller1");
        // The stream key saved here is the value the live test later expects as BroadActivity's
        // "stream" extra.
        Host.context().getSharedPreferences("CHAJANG", 0).edit()
                .putString("CHAJANG_LV", "Y").putString("CHAJANG_STREAM", "stream-seller1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Drops whatever MainActivity started during setup, so startNext sees only the activity
        // started by the live button.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.SideBtnLive).performClick();
        controller = Host.startNext(main, BroadListActivity.class);
        list = controller.get();
        waitForRows(3);
    }

    ListAdapter adapter() {
        return ((ListView) list.findViewById(R.id.listview)).getAdapter();
    }

    void waitForRows(int count) {
        // Polls until the adapter exists, holds exactly count rows and the progress dialog is
        // gone, so no test reads a half-loaded list.
        Host.waitFor(() -> adapter() != null && adapter().getCount() == count && !list.mProgressDialog.isShowing());
    }

    View row(int position) {
        // Builds a new view for the position on each call, with no view to reuse, so two calls
        // give two separate views of the same row.
        return adapter().getView(position, null, (ListView) list.findViewById(R.id.listview));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int selectIcon(View row) {
        // Compares icons by the resource id that each drawable was created from, which Robolectric
        // records.
        return shadowOf(((ImageView) row.findViewById(R.id.BtnSelect)).getDrawable()).getCreatedFromResId();
    }

    void goLive() {
        list.findViewById(R.id.BtnListLive).performClick();
        Host.waitFor(() -> !list.mProgressDialog.isShowing());
    }

    @Test
    public void showsTheSellersProducts() {
        View first = row(0);
        assertEquals("겨울 코트", text(first, R.id.ProductTitle));
        assertEquals("울 100%", text(first, R.id.ProductSub));
        assertEquals("15,000원", text(first, R.id.ProductPrice));
        assertEquals(R.drawable.broad_btn_unselect, selectIcon(first));
        ImageView thumb = (ImageView) first.findViewById(R.id.ProductThumb);
        // The thumbnail arrives later than the text, so the test only waits for a drawable to
        // appear.
        Host.waitFor(() -> thumb.getDrawable() != null);
    }

    @Test
    public void searchBoxFiltersByTitleAndClearingReloads() {
        EditText search = (EditText) list.findViewById(R.id.inputSearch);
        // The filter applies at once, with no wait: two of the three titles match this term, and
        // one matches the next.
        search.setText("코트");
        assertEquals(2, adapter().getCount());
        search.setText("장갑");
        assertEquals(1, adapter().getCount());
        assertEquals("가죽 장갑", text(row(0), R.id.ProductTitle));
        // Clearing the box brings back all three rows only after a wait, unlike the filtering
        // steps above it.
        search.setText("");
        waitForRows(3);
    }

    @Test
    public void theSearchBoxWorksBeforeTheFirstLoadEnds() throws Exception {
        // Built directly, without MainActivity. Host.setup queues the load so that it runs only
        // after setup has finished.
        BroadListActivity early = Host.setup(Robolectric.buildActivity(BroadListActivity.class)).get();
        early.mProgressDialog.cancel();
        // Sleeps without idling the main looper, so the text below is typed before the load's
        // result can be delivered to the screen.
        while (early.arraylist == null) {
            Thread.sleep(5);
        }
        ((EditText) early.findViewById(R.id.inputSearch)).setText("코트");
        // Expects all three rows once the load arrives, not the two rows that the same filter
        // gives on a loaded list.
        Host.waitFor(() -> early.listview.getAdapter().getCount() == 3);
    }

    @Test
    public void tappingARowTogglesItsSelection() {
        View row = row(1);
        row.performClick();
        // Tapping row 1 adds its product key, printed here as 2, to the static SELECT set, and the
        // second tap removes it.
        assertEquals("[2]", BroadListActivity.SELECT.toString());
        assertEquals(R.drawable.broad_btn_select, selectIcon(row));
        // A newly built view of the same row also shows the selected icon, so the selection
        // outlasts the view that was tapped.
        assertEquals(R.drawable.broad_btn_select, selectIcon(row(1)));
        row.performClick();
        assertTrue(BroadListActivity.SELECT.isEmpty());
        assertEquals(R.drawable.broad_btn_unselect, selectIcon(row));
    }

    @Test
    public void liveWithSelectedProductsOpensTheBroadcastAndReturningClosesIt() throws Exception {
        row(0).performClick();
        row(2).performClick();
        goLive();
        // The stub server's log must record the seller and the product keys of rows 0 and 2, in
        // that order.
        assertTrue(Host.serverLog().contains("products live: userid=seller1 products=[1, 3]"));
        ActivityController<BroadActivity> broad = Host.startNext(list, BroadActivity.class);
        assertEquals("stream-seller1", broad.get().getIntent().getStringExtra("stream"));

        broad.get().findViewById(R.id.BtnBroadClose).performClick();
        // Hands BroadActivity's result back to the list. The list then clears the selection and
        // closes the live, and the log line waited on below is the reply to that close.
        Host.finishInto(list, broad);
        assertTrue(BroadListActivity.SELECT.isEmpty());
        Host.waitFor(() -> ShadowLog.getLogsForTag("CHAJANG").stream().anyMatch(l -> l.msg.startsWith("CLOSE RESULT : {\"result\":\"1\"}")));
        waitForRows(3);

        // The close's "1" is no answer to the next live request.
        row(0).performClick();
        // Every request now gets a 500 HTML page, so the live request fails and no new activity
        // may start.
        try (Host.ErrorPages server = new Host.ErrorPages(false)) {
            goLive();
        }
        assertEquals("방송 초기화 중 오류가 발생했습니다. 다시 시도해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, shadowOf(list).peekNextStartedActivity());

        list.findViewById(R.id.BtnListClose).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void liveWithoutSelectionOrWithAnotherSellersProductAlerts() {
        list.findViewById(R.id.BtnListLive).performClick();
        assertEquals("방송할 상품을 선택하세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Key 7 belongs to none of the three listed rows. Because the selection is not empty, the
        // request goes out, and the server's refusal brings the error alert.
        BroadListActivity.SELECT.add("7");
        goLive();
        assertEquals("방송 초기화 중 오류가 발생했습니다. 다시 시도해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, shadowOf(list).peekNextStartedActivity());
    }
}
