/*
 * Drives the action list and case detail screens through Robolectric against a fresh Backend per
 * test, after logging in with the default test account. Each test builds its activity from an
 * Intent, either through start, which pairs varargs into string extras, or from the Intent that
 * JumpManager starts on a bare host activity. It then polls with TestSupport.waitUntil until rows
 * or views appear. Between steps the tests swap the backend data under homeActionCases to produce
 * empty, refreshed and filtered states. The backend's per-path request count confirms that a
 * reload reached the list endpoint.
 */
package com.evmevik.dataoffice1.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.ui.home.ActionCaseDetailActivity;
import com.evmevik.dataoffice1.ui.home.ActionListActivity;
import com.evmevik.dataoffice1.util.jump.JumpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * ActionListActivity and ActionCaseDetailActivity against the stand-in backend.
 */
@RunWith(AppTestRunner.class)
public class ActionListTest {
    /**
     * Path whose request count shows whether a pull-down actually fetched the list again.
     */
    private static final String LIST = "/mobile/api/petition/petition/repetitive/matters/home/list";
    private Backend backend;
    /**
     * Most recently built activity. The text, list and waitForRows helpers all read from it, so
     * every start or manual build must assign it before those helpers run.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own Backend before logging in, so putData edits made in one test do
        // not reach the next.
        backend = TestSupport.freshBackend();
        TestSupport.loginAs(backend, TestSupport.ACCOUNT, TestSupport.PASSWORD);
    }

    /**
     * Extras come as alternating key and value: start(X, "title", "t", "type", "T") puts two
     * extras. An odd count reads past the array end and throws ArrayIndexOutOfBoundsException.
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private <T extends Activity> T start(Class<T> type, String... extras) {
        Intent i = new Intent(MainApplication.getInstance(), type);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        T a = Robolectric.buildActivity(type, i).setup().get();
        activity = a;
        return a;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ListView list() {
        return activity.findViewById(R.id.action_lv);
    }

    /**
     * The null check covers the time before an adapter is attached. Requiring exactly n rows means
     * an older, larger row count does not satisfy the wait.
     */
    private void waitForRows(int n) {
        TestSupport.waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == n);
    }

    /**
     * Simulates a pull-to-refresh: a down at y=100, two moves to y=400 and an up, at event times
     * 0, 50, 100 and 150 ms, so the gesture travels 300 pixels downward at x=100.
     */
    private void pullDown(View v) {
        float[] ys = {100, 400, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < ys.length; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, k * 50, actions[k], 100, ys[k], 0));
        }
    }

    @Test
    public void jumpManagerKeyOpensTypeWithEmptyViewThatRetries() {
        // The seeded case list is saved so it can be restored after forcing an empty response,
        // which lets one test cover both the empty view and its retry.
        String saved = backend.dataText("homeActionCases");
        backend.putData("homeActionCases", "[]");
        // A bare host activity records the Intent that JumpManager starts, and that Intent is then
        // used to build the list activity. The JSON argument carries the title and type.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JumpManager.getInstance().jumpTo(host, "com.evmevik.dataoffice1.ui.home.ActionListActivity",
                "{\"title\":\"县级包联\",\"type\":\"COUNTY_LEADER\"}", null);
        Intent jumped = shadowOf(host).getNextStartedActivity();
        activity = Robolectric.buildActivity(ActionListActivity.class, jumped).setup().get();
        // The screen title is a fixed prefix followed by the title passed in.
        assertEquals("当前重点行动-县级包联", text(R.id.tv_title));
        View empty = activity.findViewById(R.id.empty_ll);
        TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);

        // The data is restored before the empty view is clicked, so the retry returns one row and
        // the empty view goes back to GONE.
        backend.putData("homeActionCases", saved);
        empty.performClick();
        waitForRows(1);
        assertEquals(View.GONE, empty.getVisibility());
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("信访人：冯某", ((TextView) row.findViewById(R.id.letter_person_tv)).getText().toString());
    }

    @Test
    public void listRefreshesOnPullFiltersAndOpensDetailByRowType() {
        start(ActionListActivity.class, "title", "重复信访事项治理", "type", "REPETITIVE_MATTERS");
        assertEquals("当前重点行动-重复信访事项治理", text(R.id.tv_title));
        waitForRows(3);

        String cases = backend.dataText("homeActionCases");
        // Splices one more case of the same type in before the array's closing bracket, turning
        // three rows into four on the next reload. This relies on the stored text ending with ].
        backend.putData("homeActionCases", cases.substring(0, cases.length() - 1)
                + ",{\"id\":\"c9\",\"respType\":\"REPETITIVE_MATTERS\",\"caseNo\":\"CF2024009\",\"isDefuse\":0}]");
        // The count is taken before the pull so the assertion below proves the gesture caused a
        // new request, not just a redraw.
        int before = backend.requestCount(LIST);
        pullDown(activity.findViewById(R.id.refreshLayout));
        waitForRows(4);
        assertEquals(true, backend.requestCount(LIST) > before);

        // The filter dialog's item 2 is checked by its label. Choosing item 0 switches the title
        // to the all-types form and reloads the list to eight rows.
        activity.findViewById(R.id.iv_filter).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = filter.getListView();
        assertEquals("督查督办", choices.getAdapter().getItem(2).toString());
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        assertEquals("当前重点行动-全部", text(R.id.tv_title));
        waitForRows(8);

        // Position 3 of the merged list is the supervision case s1, so the detail Intent carries
        // that row's own type rather than the filter's.
        list().performItemClick(null, 3, 3);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionCaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s1", detail.getStringExtra("id"));
        assertEquals("SUPERVISION_HANDLING", detail.getStringExtra("type"));
    }

    @Test
    public void caseDetailShowsTheFieldsOfItsType() {
        // Three builds cover three case types. activity is reassigned on each build, so text
        // always reads the newest screen.
        start(ActionCaseDetailActivity.class, "title", "重复信访事项治理", "type", "REPETITIVE_MATTERS", "id", "c1");
        assertEquals("重复信访事项治理", text(R.id.tv_title));
        // Waiting on the case number view keeps the test from reading fields before the detail has
        // loaded.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.case_no_tv).getVisibility() == View.VISIBLE);
        assertEquals("案件编号：CF2024001", text(R.id.case_no_tv));
        assertEquals("主要诉求：\n要求补足征地补偿款", text(R.id.case_detail_tv));
        // For this type the remark is shown while the leader and phone fields stay hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remark_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.city_include_leader_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.person_phone_tv).getVisibility());

        start(ActionCaseDetailActivity.class, "title", "市级包联", "type", "CITY_LEADER", "id", "k1");
        TestSupport.waitUntil(() -> activity.findViewById(R.id.city_include_leader_tv).getVisibility() == View.VISIBLE);
        assertEquals("市级包联领导：郑华", text(R.id.city_include_leader_tv));
        assertEquals("信访人人数：12", text(R.id.person_number_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.remark_tv).getVisibility());

        // Requested under the supervision type, id c1 ends on the empty view and leaves the case
        // number hidden.
        start(ActionCaseDetailActivity.class, "title", "督查督办", "type", "SUPERVISION_HANDLING", "id", "c1");
        TestSupport.waitUntil(() -> activity.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.case_no_tv).getVisibility());
    }
}
