/*
 * Exercises the mail screen's inbox and outbox fragments under Robolectric against a backend
 * seeded with mail. Tests log in with TestSupport.loginAs and then build MailListActivity. Helpers
 * wait for a fragment's swipe-menu list to reach a row count, synthesize finger drags on the
 * refresh layout or the list, and tap the buttons a swipe reveals while counting toasts.
 * Assertions mix UI state (tab colours, rows, placeholder visibility) with per-endpoint request
 * counts. The order of pulls and waits therefore matters: each pull must settle before the next
 * count is read.
 */
package com.evmevik.dataoffice1.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.BuildConfig;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.ui.BaseFragment;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.ui.message.entity.MailReceiveBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;

import backend.Backend;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The mail screen: tabs, compose, paging by pull gestures, rows, delete and recall by swipe.
 */
@RunWith(AppTestRunner.class)
public class MailListActivityTest {
    /**
     * Inbox list endpoint. The initial load, each load-more and each refresh add one request,
     * which the paging tests count.
     */
    private static final String INBOX = "/mobile/api/petition/mail/receiving/list";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.freshBackend();
    }

    /**
     * Logs in first and only then builds the activity, so its fragments start after that account
     * is signed in.
     */
    private MailListActivity open(String account, String password) {
        TestSupport.loginAs(backend, account, password);
        return Robolectric.buildActivity(MailListActivity.class).setup().get();
    }

    /**
     * Waits until the list reports exactly the given row count and has laid out at least one
     * child, so callers can use getChildAt(0) straight away.
     */
    private static ListView list(BaseFragment box, int rows) {
        ListView list = box.getView().findViewById(R.id.swipeMenuListView);
        TestSupport.waitUntil(() -> list.getCount() == rows && list.getChildCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger moved from (x0, y0) to (x1, y1) in four steps. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // All events share down time t: moves come at t+10 to t+40 ms and the up at t+50 ms. Each
        // move lands a further quarter of the way; for example, y from 250 to 50 passes 200, 150,
        // 100 and 50.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        // Idling the main looper runs whatever the gesture posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the bottom (1) or top (-1), then pulls up to load more (1) or down to refresh (-1). */
    private static void pull(BaseFragment box, int direction) {
        ListView list = box.getView().findViewById(R.id.swipeMenuListView);
        // Direction 1 selects the last row and -1 the first. The wait then ensures the list cannot
        // scroll further that way, so the drag acts as a pull at the edge rather than a scroll.
        list.setSelection(direction > 0 ? list.getCount() - 1 : 0);
        TestSupport.waitUntil(() -> !list.canScrollVertically(direction));
        // The drag runs from y = 150 + 100*direction to 150 - 100*direction. For 1 it moves up
        // from 250 to 50 (load more); for -1 it moves down from 50 to 250 (refresh).
        drag(box.getView().findViewById(R.id.refreshLayout), 100, 150 + 100 * direction, 100, 150 - 100 * direction);
    }

    /** Swipes row 0 left and taps the menu button it reveals; returns the toast. */
    private static String swipeAndTap(ListView list, String button) {
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        // Drags from 10 px inside the right edge to x = 10 along the row's vertical centre, which
        // opens the row's swipe menu.
        drag(list, list.getWidth() - 10, y, 10, y);
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the row must carry the button text, so the tap below is unambiguous.
        assertEquals(1, found.size());
        // The toast count is taken before the click, so the wait ends only on a new toast and not
        // on one already shown.
        int toasts = ShadowToast.shownToastCount();
        found.get(0).performClick();
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        return TestSupport.waitForToast();
    }

    private static int colorOf(View v) {
        return ((TextView) v).getCurrentTextColor();
    }

    @Test
    public void tabsSwitchAndComposeOpensAndBackCloses() {
        MailListActivity mail = open(TestSupport.ACCOUNT, TestSupport.PASSWORD);
        mail.outbox_tv.performClick();
        assertEquals(1, mail.mViewPager.getCurrentItem());
        // The selected tab turns red and the other black, and clicking the inbox tab swaps them
        // back.
        assertEquals(mail.getColor(R.color.red), colorOf(mail.outbox_tv));
        assertEquals(mail.getColor(R.color.black), colorOf(mail.inbox_tv));
        mail.inbox_tv.performClick();
        assertEquals(0, mail.mViewPager.getCurrentItem());
        assertEquals(mail.getColor(R.color.red), colorOf(mail.inbox_tv));

        mail.findViewById(R.id.v_write).performClick();
        Intent compose = shadowOf(mail).getNextStartedActivity();
        // The intent carries only the path; the loaded URL shows that WebViewActivity prefixes
        // BuildConfig.frontHost.
        assertEquals("/letters/mail/create", compose.getStringExtra("webViewUrl"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, compose).setup().get();
        assertEquals(BuildConfig.frontHost + "/letters/mail/create",
                shadowOf((WebView) web.findViewById(R.id.web_view_create_activity)).getLastLoadedUrl());
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
        mail.findViewById(R.id.v_backClick).performClick();
        assertTrue(mail.isFinishing());
    }

    @Test
    public void pullUpLoadsNextPagesOnceAndPullDownRefreshes() {
        MailListActivity mail = open(TestSupport.ACCOUNT, TestSupport.PASSWORD);
        list(mail.mailInboxFragment, 10);
        pull(mail.mailInboxFragment, 1);
        // The first page has 10 rows and one load-more reaches 12, so this account's inbox holds
        // 12 mails.
        ListView list = list(mail.mailInboxFragment, 12);
        HashSet<String> ids = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            ids.add(((MailReceiveBean) list.getItemAtPosition(i)).getId());
        }
        // Twelve distinct ids show that the second page repeated none of the first.
        assertEquals(12, ids.size());

        // past the end: nothing added, no placeholder
        pull(mail.mailInboxFragment, 1);
        // The third inbox request is the pull past the end; translationY back at 0 means the list
        // has come to rest.
        TestSupport.waitUntil(() -> backend.requestCount(INBOX) == 3 && list.getTranslationY() == 0);
        assertEquals(12, list.getCount());
        // The placeholder stays hidden because the old rows remain after an empty page.
        assertEquals(View.GONE, mail.mailInboxFragment.getView().findViewById(R.id.empty_ll).getVisibility());

        pull(mail.mailInboxFragment, -1);
        // A refresh reloads only the first page, so 12 rows become 10, and it is the fourth inbox
        // request.
        list(mail.mailInboxFragment, 10);
        assertEquals(4, backend.requestCount(INBOX));
    }

    @Test
    public void emptyBoxShowsPlaceholder() {
        // This account has two inbox mails and no sent mail, so only the outbox shows its
        // placeholder.
        MailListActivity mail = open("lina", "Ln654321");
        list(mail.mailInboxFragment, 2);
        View empty = mail.mailOutboxFragment.getView().findViewById(R.id.empty_ll);
        TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mail.mailInboxFragment.getView().findViewById(R.id.empty_ll).getVisibility());
    }

    @Test
    public void rowShowsAvatarNamePlainTextAndOpensDetail() {
        MailListActivity mail = open(TestSupport.ACCOUNT, TestSupport.PASSWORD);
        ListView list = list(mail.mailInboxFragment, 10);
        View row = list.getChildAt(0);
        assertEquals("王芳", text(row, R.id.send_name_tv));
        assertEquals("关于小区停车位划分的意见", text(row, R.id.content_tv));
        // The casts require the avatar to be a BitmapDrawable with an actual bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.head_iv)).getDrawable()).getBitmap());
        list.performItemClick(row, 0, 0);
        // Clicking row 0 opens the detail path ending in that mail's id, ml01.
        assertEquals("/letters/mail/detail/ml01", shadowOf(mail).getNextStartedActivity().getStringExtra("webViewUrl"));
    }

    @Test
    public void swipeDeletesFromInboxAndStaleDeleteFails() {
        MailListActivity mail = open(TestSupport.ACCOUNT, TestSupport.PASSWORD);
        // A second activity, loaded before the delete, keeps its own copy of the same ten rows.
        MailListActivity stale = Robolectric.buildActivity(MailListActivity.class).setup().get();
        ListView list = list(mail.mailInboxFragment, 10);
        ListView staleList = list(stale.mailInboxFragment, 10);
        assertEquals("删除成功", swipeAndTap(list, "删除"));
        list(mail.mailInboxFragment, 9);
        // The delete removes row 0, so the count drops to 9 and the next mail moves to the top.
        assertEquals("刘洋", text(list.getChildAt(0), R.id.send_name_tv));

        // Deleting the already-deleted mail from the old copy is refused, and that list keeps all
        // 10 rows.
        assertEquals("删除失败", swipeAndTap(staleList, "删除"));
        assertEquals(10, staleList.getCount());
        pull(mail.mailInboxFragment, -1);
        // The refresh shows 10 again because 11 mails remain, more than one page; the deleted mail
        // stays gone.
        list(mail.mailInboxFragment, 10);
        assertEquals("刘洋", text(list.getChildAt(0), R.id.send_name_tv));
    }

    @Test
    public void swipeRecallsFromOutboxOnce() {
        MailListActivity mail = open(TestSupport.ACCOUNT, TestSupport.PASSWORD);
        mail.outbox_tv.performClick();
        ListView list = list(mail.mailOutboxFragment, 2);
        assertEquals("撤回成功", swipeAndTap(list, "撤回"));
        // A recall leaves the row in the outbox (the count stays 2), and recalling the same mail a
        // second time fails.
        assertEquals(2, list.getCount());
        assertEquals("撤回失败", swipeAndTap(list, "撤回"));

        MailListActivity lina = open("lina", "Ln654321");
        // The recipient's inbox, which has two rows in emptyBoxShowsPlaceholder, now holds only
        // ml14.
        assertEquals("ml14", ((MailReceiveBean) list(lina.mailInboxFragment, 1).getItemAtPosition(0)).getId());
    }

    @Test
    public void failedLoadMoreIsAskedAgainByTheNextPull() {
        // Dropping the array's leading bracket lets each new object be put at the front with a
        // trailing comma; the bracket is restored before storing.
        StringBuilder mails = new StringBuilder(backend.dataText("mails")).deleteCharAt(0);
        for (int i = 0; i < 10; i++) { // ten more sent mails, so the outbox has a second page
            mails.insert(0, "{\"id\":\"s" + i + "\",\"senderId\":\"u1001\",\"senderName\":\"张伟\",\"receiverId\":\"c001\",\"content\":\"回复\"},");
        }
        backend.putData("mails", "[" + mails);
        MailListActivity mail = open(TestSupport.ACCOUNT, TestSupport.PASSWORD);
        // A Retrofit service aimed at port 1 on the loopback address, where the connection fails,
        // used to make exactly one load-more fail.
        ApiService offline = new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
        // The working service is kept so it can be swapped back in after the failed pull.
        ApiService online = mail.mailInboxFragment.apiService;
        ListView inbox = list(mail.mailInboxFragment, 10);
        mail.mailInboxFragment.apiService = offline;
        pull(mail.mailInboxFragment, 1);
        // Once the failed pull settles, the next pull with the working service must still fetch
        // page two and reach 12 rows. So a failed page is not counted as loaded.
        TestSupport.waitUntil(() -> inbox.getTranslationY() == 0);
        mail.mailInboxFragment.apiService = online;
        pull(mail.mailInboxFragment, 1);
        list(mail.mailInboxFragment, 12);

        mail.outbox_tv.performClick();
        // The outbox now holds 2 seeded plus 10 added sent mails, so it pages the same way: 10,
        // then 12.
        ListView outbox = list(mail.mailOutboxFragment, 10);
        mail.mailOutboxFragment.apiService = offline;
        pull(mail.mailOutboxFragment, 1);
        TestSupport.waitUntil(() -> outbox.getTranslationY() == 0);
        mail.mailOutboxFragment.apiService = online;
        pull(mail.mailOutboxFragment, 1);
        list(mail.mailOutboxFragment, 12);
    }

    @Test
    public void refreshToAnEmptyBoxClearsTheOldRows() {
        MailListActivity mail = open(TestSupport.ACCOUNT, TestSupport.PASSWORD);
        // Both fragments load on start; the outbox shows its two sent mails before the data is
        // emptied.
        ListView inbox = list(mail.mailInboxFragment, 10), outbox = mail.mailOutboxFragment.getView().findViewById(R.id.swipeMenuListView);
        TestSupport.waitUntil(() -> outbox.getCount() == 2);
        backend.putData("mails", "[]"); // all mail deleted elsewhere
        pull(mail.mailInboxFragment, -1);
        // The second inbox request is the refresh. Its empty reply must clear the ten old rows and
        // show the placeholder.
        TestSupport.waitUntil(() -> backend.requestCount(INBOX) == 2 && inbox.getTranslationY() == 0);
        assertEquals(0, inbox.getCount());
        assertEquals(View.VISIBLE, mail.mailInboxFragment.getView().findViewById(R.id.empty_ll).getVisibility());
        mail.outbox_tv.performClick();
        pull(mail.mailOutboxFragment, -1);
        // The outbox uses its own list path, which reaches its second request on this refresh.
        TestSupport.waitUntil(() -> backend.requestCount("/mobile/api/petition/mail/list") == 2 && outbox.getTranslationY() == 0);
        assertEquals(0, outbox.getCount());
        assertEquals(View.VISIBLE, mail.mailOutboxFragment.getView().findViewById(R.id.empty_ll).getVisibility());
    }
}
