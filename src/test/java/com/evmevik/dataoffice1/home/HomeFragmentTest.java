/*
 * Exercises MainActivity's home tab through Robolectric against a fresh Backend, after logging in
 * with the default test account. openHome builds MainActivity, stores the current fragment's root
 * view in root, and waits until the main container holds nine sections. The other helpers read
 * from root or main, so openHome must run first, and calling it again replaces both. Before
 * opening the tab, tests reshape backend data with putData, often by editing the homeWorkbench
 * JSON. They then assert on views, on the class and extras of the next started Intent, and on the
 * backend's request and click counters, using TestSupport.waitUntil polling rather than fixed
 * delays.
 */
package com.evmevik.dataoffice1.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.data.model.HomeBannerResponse;
import com.evmevik.dataoffice1.ui.QRCodeActivity;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.ui.home.ActionListActivity;
import com.evmevik.dataoffice1.ui.home.BannerImageAdapter;
import com.evmevik.dataoffice1.ui.home.HomeFragmentNew;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import backend.Backend;

/**
 * The home tab (MainActivity's start destination) against the stand-in backend.
 */
@RunWith(AppTestRunner.class)
public class HomeFragmentTest {
    private Backend backend;
    private MainActivity main;
    /**
     * Root view of the home fragment captured by the latest openHome. Most lookups search under
     * it, and it is not refreshed when the tab changes.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.freshBackend();
        TestSupport.loginAs(backend, TestSupport.ACCOUNT, TestSupport.PASSWORD);
    }

    /** Opens MainActivity and waits for the 7 seeded sections plus the 2 fixed ones. */
    private void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = main.currentFragment.getView();
        TestSupport.waitUntil(() -> v(R.id.main_ll, ViewGroup.class).getChildCount() == 9);
    }

    /**
     * type.cast throws ClassCastException when the view has a different class. It returns null
     * when the id is not found under root.
     */
    private <T extends View> T v(int id, Class<T> type) {
        return type.cast(root.findViewById(id));
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started Intent, so consecutive calls see launches in the order they
     * happened. A null means nothing was launched and fails the test.
     */
    private Intent next() {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    /**
     * Builds the row view and passes its position as both position and id, as a real tap would.
     */
    private static void clickRow(ListView lv, int pos) {
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    /**
     * A holder may not exist until the RecyclerView lays out that position, so this waits for it
     * before taking itemView.
     */
    private static View holder(RecyclerView rv, int pos) {
        TestSupport.waitUntil(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void clickBanner(Banner b) {
        // The ViewPager2's first child is its inner RecyclerView. Clicking the holder at the
        // current page clicks the banner item on screen.
        holder((RecyclerView) b.getViewPager2().getChildAt(0), b.getViewPager2().getCurrentItem()).performClick();
    }

    /**
     * Checks that the next launch is the web screen with the given URL and title. Passing null for
     * the title expects the extra to be absent, since getStringExtra returns null then.
     */
    private void assertWeb(String url, String title) {
        Intent i = next();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("webViewUrl"));
        assertEquals(title, i.getStringExtra("title"));
    }

    @Test
    public void headerShowsWeatherColoursOnScrollAndSearches() {
        openHome();
        // The temperature is polled before the other weather fields are read. The icon is compared
        // by the resource id its drawable was created from.
        TestSupport.waitUntil(() -> text(root, R.id.tv_temperature).equals("26℃"));
        assertEquals("多云", text(root, R.id.tv_weather));
        assertEquals(R.mipmap.weather_icon_101, shadowOf(v(R.id.weather_icon, ImageView.class).getDrawable()).getCreatedFromResId());

        NestedScrollView nsv = v(R.id.nsv, NestedScrollView.class);
        View title = v(R.id.title_ll, View.class);
        // Scrolling to y=200 turns the title bar's background to the blue colour, and scrolling
        // back to 0 makes it transparent again, so the header colour follows the scroll position.
        nsv.scrollTo(0, 200);
        assertEquals(main.getColor(R.color.color3399ff), ((ColorDrawable) title.getBackground()).getColor());
        nsv.scrollTo(0, 0);
        assertEquals(main.getColor(R.color.transparent), ((ColorDrawable) title.getBackground()).getColor());

        EditText search = v(R.id.search_edt, EditText.class);
        // The term is entered with surrounding spaces. The expected URL holds only the trimmed
        // term, percent-encoded.
        search.setText(" 信访 ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // peek leaves the Intent queued so assertWeb can still consume it, while this reference is
        // used to build the web activity.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        assertWeb("/workorder/searchList?title=%E4%BF%A1%E8%AE%BF", null);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        // The web view loads the relative search path resolved against the backend's base URL.
        assertEquals(backend.baseUrl() + "/workorder/searchList?title=%E4%BF%A1%E8%AE%BF",
                shadowOf((WebView) web.findViewById(R.id.web_view_create_activity)).getLastLoadedUrl());
    }

    @Test
    public void bannersSkipDeletedOpenLinksAndFallBack() {
        openHome();
        Banner top = v(R.id.top_banner, Banner.class);
        BannerImageAdapter adapter = (BannerImageAdapter) top.getAdapter();
        // Two banners come back from the backend, in the order asserted below.
        TestSupport.waitUntil(() -> adapter.getRealCount() == 2);
        assertEquals("平安建设专题", adapter.getData(0).getName());
        assertEquals("基层治理", adapter.getData(1).getName());

        // Pages are offset by one from data indexes: page 1 opens data item 0 with its name as
        // title, and page 2 opens data item 1.
        top.setCurrentItem(1, false);
        clickBanner(top);
        Intent withTitle = next();
        assertEquals(backend.baseUrl() + "/portal/topic/1", withTitle.getStringExtra("webViewUrl"));
        assertEquals("平安建设专题", withTitle.getStringExtra("title"));
        // The titled banner also sets forceFinish. The untitled one sends no title extra at all.
        assertTrue(withTitle.getBooleanExtra("forceFinish", false));
        top.setCurrentItem(2, false);
        clickBanner(top);
        Intent noTitle = next();
        assertEquals(backend.baseUrl() + "/portal/topic/3", noTitle.getStringExtra("webViewUrl"));
        assertFalse(noTitle.hasExtra("title"));

        Banner vice = root.findViewById(R.id.vice_banner);
        TestSupport.waitUntil(() -> vice.getRealCount() == 1);
        clickBanner(vice);
        assertWeb(backend.baseUrl() + "/portal/guide", "便民服务指南");

        // With no banners from the backend, reopening the tab fills both banners with exactly one
        // item carrying the home background drawable. vice2 is looked up again because openHome
        // replaced root.
        backend.putData("homeBanners", "[]");
        openHome();
        Banner vice2 = root.findViewById(R.id.vice_banner);
        for (Banner b : new Banner[]{v(R.id.top_banner, Banner.class), vice2}) {
            TestSupport.waitUntil(() -> b.getRealCount() == 1);
            assertEquals(Integer.valueOf(R.mipmap.home_background), ((HomeBannerResponse.Data) b.getAdapter().getData(0)).getDrawableId());
        }
    }

    @Test
    public void sectionsComeUpInServerOrderWithNoticesDocsAndNews() {
        openHome();
        ViewGroup mainLl = v(R.id.main_ll, ViewGroup.class);
        // Marker view expected under each child of main_ll in order, which checks that server
        // sections keep their order and that the two fixed sections sit at indexes 7 and 8.
        int[] marks = {R.id.news_autosroll_lv, R.id.common_app_layout, R.id.gv, R.id.document_announcement_lv,
                R.id.news_lv, R.id.rv_applications_area, R.id.vice_banner, R.id.skip_level_visits_tv, R.id.repeat_case_lv};
        for (int i = 0; i < marks.length; i++) {
            assertNotNull("section " + i, mainLl.getChildAt(i).findViewById(marks[i]));
        }
        assertEquals("公文公告", text(mainLl.getChildAt(3), R.id.title_tv));
        // The announcement section exists, but its list has no rows.
        assertEquals(0, ((ListView) root.findViewById(R.id.document_announcement_lv)).getAdapter().getCount());

        ListView notices = root.findViewById(R.id.news_autosroll_lv);
        TestSupport.waitUntil(() -> notices.getAdapter() != null);
        assertEquals(View.GONE, root.findViewById(R.id.no_news_tv).getVisibility());
        // Row 4 of the notice ticker is notice n2. Clicking it opens a relative detail path with
        // no title.
        View row = notices.getAdapter().getView(4, null, notices);
        assertEquals("五月份网格员例会安排", text(row, R.id.tv_title));
        clickRow(notices, 4);
        assertWeb("/announce/announcedetail?id=n2", null);

        ListView news = root.findViewById(R.id.news_lv);
        assertEquals("新闻动态", text(mainLl.getChildAt(4), R.id.title_tv));
        TestSupport.waitUntil(() -> news.getAdapter().getCount() == 3);
        View first = news.getAdapter().getView(0, null, news);
        assertEquals("城关区召开基层治理推进会", text(first, R.id.title_tv));
        assertEquals("幸福社区完成老旧小区改造", text(news.getAdapter().getView(2, null, news), R.id.title_tv));
        clickRow(news, 2);
        // News detail opens an absolute URL on the backend base, unlike the relative notice path.
        assertWeb(backend.baseUrl() + "/hgj-h5/pages/detail/index?id=a4", null);
    }

    @Test
    public void commonAppsShowFirstSevenPlusMoreAndOpenByLinkType() {
        openHome();
        RecyclerView apps = root.findViewById(R.id.common_app_layout);
        // Eight items are seven apps plus the trailing more entry, so index 6 is the last app and
        // 7 is more.
        TestSupport.waitUntil(() -> apps.getAdapter().getItemCount() == 8);
        assertEquals("民情日志", text(holder(apps, 6), R.id.app_name));
        assertEquals("更多", text(holder(apps, 7), R.id.app_name));

        // Item 0 opens the native list with type and title, item 1 an untitled web page and item 2
        // a titled one. The more entry switches the bottom tab instead of starting an activity.
        holder(apps, 0).performClick();
        Intent list = next();
        assertEquals(ActionListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("COUNTY_LEADER", list.getStringExtra("type"));
        assertEquals("县级包联", list.getStringExtra("title"));
        holder(apps, 1).performClick();
        assertWeb("/event/report", null);
        holder(apps, 2).performClick();
        assertWeb("/policy/center", "政策中心");
        holder(apps, 7).performClick();
        assertEquals(R.id.navigation_notifications, main.getNavController().getCurrentDestination().getId());
    }

    @Test
    public void keyIndicatorsShowCountsFromTheirApiUrls() {
        openHome();
        GridView gv = root.findViewById(R.id.gv);
        List<String> counts = new ArrayList<>();
        // The lambda clears and rebuilds counts on every poll, so the comparison always uses the
        // adapter's latest values. The fourth indicator shows the placeholder --.
        TestSupport.waitUntil(() -> {
            counts.clear();
            for (int i = 0; i < gv.getAdapter().getCount(); i++) {
                counts.add(text(gv.getAdapter().getView(i, null, gv), R.id.count_tv));
            }
            return counts.equals(List.of("3", "2", "1", "--"));
        });
        assertEquals("督查督办", text(gv.getAdapter().getView(1, null, gv), R.id.name_tv));

        // Passing null for the view clicks by position alone.
        gv.performItemClick(null, 0, 0);
        Intent list = next();
        assertEquals(ActionListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("REPETITIVE_MATTERS", list.getStringExtra("type"));
        gv.performItemClick(null, 1, 1);
        Intent web = next();
        assertEquals("督查督办", web.getStringExtra("title"));
        // The second indicator's Intent asks the web screen for a title bar through hasTitle.
        assertTrue(web.getBooleanExtra("hasTitle", false));
    }

    @Test
    public void scenarioTileSendsClickLogThenOpensTheApp() {
        openHome();
        RecyclerView rv = root.findViewById(R.id.rv_applications_area);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        View patrol = holder(rv, 1);
        assertEquals("巡查上报", text(patrol, R.id.tv_item_sub_title));
        // The click goes to cl_item_layout inside the holder, not to the holder's root view.
        patrol.findViewById(R.id.cl_item_layout).performClick();
        assertWeb("/grid/patrol", null);
        // The click log arrives separately from the launch, so its counter is polled. Three tiles
        // are clicked in this test, but only two clickLog requests are counted.
        TestSupport.waitUntil(() -> backend.clickCount("scene_grid_patrol") == 1);

        holder(rv, 2).findViewById(R.id.cl_item_layout).performClick();
        assertWeb("/grid/mediation", "矛盾调解");
        holder(rv, 4).findViewById(R.id.cl_item_layout).performClick();
        assertWeb("/workorder/toBeBuild", "志愿者服务");
        TestSupport.waitUntil(() -> backend.clickCount("scene_volunteer") == 1);
        assertEquals(2, backend.requestCount("/mobile/api/dbp/clickLog/add"));
    }

    @Test
    public void scenarioTileWithoutLinkParamShowsNoSubtitleAndOpens() throws Exception {
        JSONObject catalogue = new JSONObject(backend.dataText("homeWorkbench"));
        // Removes linkParam from the second app of the first scenario group. That app, at adapter
        // index 2, then shows an empty subtitle but still opens its page.
        catalogue.getJSONArray("scenarios").getJSONObject(0).getJSONArray("groupApps").getJSONObject(1).remove("linkParam");
        backend.putData("homeWorkbench", catalogue.toString());
        openHome();
        RecyclerView rv = root.findViewById(R.id.rv_applications_area);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        View mediation = holder(rv, 2);
        assertEquals("矛盾调解", text(mediation, R.id.tv_item_title));
        assertEquals("", text(mediation, R.id.tv_item_sub_title));
        mediation.findViewById(R.id.cl_item_layout).performClick();
        assertWeb("/grid/mediation", "矛盾调解");
    }

    @Test
    public void scenarioGroupWithoutAppListShowsItsTitleOnly() throws Exception {
        JSONObject catalogue = new JSONObject(backend.dataText("homeWorkbench"));
        // Dropping the second group's app list leaves four items, one fewer than the full
        // catalogue.
        catalogue.getJSONArray("scenarios").getJSONObject(1).remove("groupApps");
        backend.putData("homeWorkbench", catalogue.toString());
        openHome();
        RecyclerView rv = root.findViewById(R.id.rv_applications_area);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("矛盾调解", text(holder(rv, 2), R.id.tv_item_title));
    }

    @Test
    public void leavingTheHomeTabStopsTheNoticeTicker() throws Exception {
        openHome();
        TestSupport.waitUntil(() -> ((ListView) root.findViewById(R.id.news_autosroll_lv)).getAdapter() != null);
        // The fragment's private timer is read by reflection before leaving the tab.
        // java.util.Timer throws IllegalStateException on schedule once it has been cancelled, so
        // the assertion proves the switch cancelled it.
        Field field = HomeFragmentNew.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(main.currentFragment);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        TestSupport.waitUntil(() -> main.getNavController().getCurrentDestination().getId() == R.id.navigation_notifications);
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }

    @Test
    public void fixedSectionsShowTodaysReportAndKeyActions() {
        // The report is seeded with today's date from the device clock so the section treats it as
        // the current day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        backend.putData("homeDailyReports", "[{\"dailyTime\":\"" + today
                + "\",\"skipLevelVisits\":\"无\",\"countyVisits\":\"来县2批3人\",\"onlinePetition\":\"网上信访1件\"}]");
        openHome();
        // Index 7 of main_ll is the daily report, following the section order checked in the
        // sections test.
        View daily = v(R.id.main_ll, ViewGroup.class).getChildAt(7);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date()) + "访情日报", text(daily, R.id.date_tv));
        TestSupport.waitUntil(() -> text(daily, R.id.county_visits_tv).equals("来县访情况：来县2批3人"));
        assertEquals("越级访情况：无", text(daily, R.id.skip_level_visits_tv));
        assertEquals("网上信访：网上信访1件", text(daily, R.id.online_petition_tv));

        // 1 solved and 2 unsolved give 1/3, shown as 33% with progress 33. Supervision shows 50%
        // with 1 of its 2 cases unsolved.
        TestSupport.waitUntil(() -> text(root, R.id.repeat_solve_rate_tv).equals("化解率：33%"));
        assertEquals("已化解：1件", text(root, R.id.repeat_case_solved_cnt_tv));
        assertEquals("未化解：2件", text(root, R.id.repeat_case_unsolved_cnt_tv));
        assertEquals(33, v(R.id.repeat_case_solve_rate_pb, ProgressBar.class).getProgress());
        assertEquals(3, v(R.id.repeat_case_lv, ListView.class).getAdapter().getCount());
        assertEquals("化解率：50%", text(root, R.id.supervision_handling_solve_rate_tv));
        assertEquals("未化解：1件", text(root, R.id.supervision_handling_case_unsolved_cnt_tv));
        assertEquals(50, v(R.id.supervision_handling_case_solve_rate_pb, ProgressBar.class).getProgress());
        assertEquals(2, v(R.id.supervision_handling_case_lv, ListView.class).getAdapter().getCount());

        root.findViewById(R.id.repeat_more_tv).performClick();
        Intent repeat = next();
        assertEquals(ActionListActivity.class.getName(), repeat.getComponent().getClassName());
        assertEquals("REPETITIVE_MATTERS", repeat.getStringExtra("type"));
        root.findViewById(R.id.supervision_handling_more_tv).performClick();
        assertEquals("督查督办", next().getStringExtra("title"));
        daily.findViewById(R.id.more_tv).performClick();
        assertWeb(backend.baseUrl() + "/lv/newsdetaillist", null);
    }

    /**
     * Starts the scanner for a result, then returns RESULT_OK with the given content extra, as if
     * a code had been read.
     */
    private void scan(String content) {
        root.findViewById(R.id.scan_iv).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("content", content));
    }

    @Test
    public void scannedConferenceIdSignsTheParticipantIn() {
        openHome();
        // A bare meeting id opens the sign-in dialog with the meeting's details. Confirming it
        // records the logged-in user's id in the backend's meeting data.
        scan("MT2024052001");
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog signIn = ShadowDialog.getLatestDialog();
        View content = signIn.getWindow().getDecorView();
        assertEquals("基层治理工作推进会", text(content, R.id.headline));
        assertEquals("王强", text(content, R.id.start_name));
        assertEquals("区政府三楼会议室", text(content, R.id.meeting_place));
        signIn.findViewById(R.id.meetings).performClick();
        TestSupport.waitUntil(() -> !signIn.isShowing());
        assertTrue(backend.dataText("homeMeetings").contains("\"signedIn\":[\"u1001\"]"));
        Dialog done = ShadowDialog.getLatestDialog();
        // A second, different dialog is showing once the sign-in dialog closes.
        assertTrue(done != signIn && done.isShowing());
    }

    @Test
    public void scannedWebAddressWithQueryOpensThePage() {
        openHome();
        // Scanned content that is a web address with a query string opens unchanged in the web
        // screen, with forceFinish set.
        String url = "https://www.portal.example/meeting/sign?id=MT2024052001&from=qr";
        scan(url);
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("webViewUrl"));
        assertTrue(web.getBooleanExtra("forceFinish", false));
    }

    @Test
    public void scannedConferenceIdRefusesNonParticipant() {
        // Logs in with another account before opening the tab. The scan then ends in a toast: no
        // dialog opens and the sign-in endpoint is never called.
        TestSupport.loginAs(backend, "lina", "Ln654321");
        openHome();
        scan("MT2024052001");
        assertEquals("不是参会人！", TestSupport.waitForToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, backend.requestCount("/mobile/api/grid/conference/signIn"));
    }

    @Test
    public void failedIndicatorCallLeavesItsSectionEmptyAndTheRestWorks() throws Exception {
        JSONObject catalogue = new JSONObject(backend.dataText("homeWorkbench"));
        // Removing special_index from the catalogue leaves the indicator grid with no items while
        // news still loads. Three workbench queries are still made, and no statistics count
        // request is sent.
        catalogue.remove("special_index");
        backend.putData("homeWorkbench", catalogue.toString());
        openHome();
        ListView news = root.findViewById(R.id.news_lv);
        TestSupport.waitUntil(() -> news.getAdapter().getCount() == 3);
        TestSupport.waitUntil(() -> backend.requestCount("/mobile/api/workbench/query") == 3);
        assertEquals(0, ((GridView) root.findViewById(R.id.gv)).getAdapter().getCount());
        assertEquals(0, backend.requestCount("/mobile/api/petition/statistics/count/REPETITIVE_MATTERS"));
    }
}
