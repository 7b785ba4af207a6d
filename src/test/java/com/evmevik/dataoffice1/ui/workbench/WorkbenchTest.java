/*
 * Tests the workbench tab of MainActivity: the grouped app catalogue and the common-apps row,
 * tapping apps, and editing the common list. The catalogue is shown first from the Room cache row
 * keyed by user id, then from the server. openWorkbench navigates to the tab and stores the
 * fragment's view in root, which every helper reads, so it must run before any lookup. Grids are
 * read through their adapters' bean lists, and the common row through the tags on its FlowLayout
 * children. Holding the backend's lock holds back server replies, so the cached copy can be seen
 * on its own.
 */
package com.evmevik.dataoffice1.ui.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.database.CacheDataDao;
import com.evmevik.dataoffice1.database.CacheDataEntity;
import com.evmevik.dataoffice1.database.DataOfficeDatabase;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.ui.workbench.adapter.WorkbenchApplicationAdapter;
import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/**
 * The workbench tab (issue 6): catalogue from the Room cache then the server, opening apps and
 * editing the common apps, against the stand-in backend.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h900dp") // tall enough for both grids in edit mode
public class WorkbenchTest {
    private static final int ALL = R.id.rv_all_applications_area;
    private static final int COMMON = R.id.rv_common_applications_area;
    /**
     * Endpoint that receives the edited common list; counted to show that cancel sends nothing.
     */
    private static final String MANAGE = "/mobile/api/workbench/common/manage";
    /**
     * The five common apps the logged-in user starts with, in the order the edit grid lists them.
     */
    private static final List<String> SEED_COMMON = List.of("工作签到", "人脸识别", "社区活动", "通知公告", "网格任务");
    private Backend backend;
    private MainActivity main;
    private View root;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.freshBackend();
        TestSupport.loginAs(backend, TestSupport.ACCOUNT, TestSupport.PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the logged-in user to be loaded before any test opens the tab, since the
        // catalogue is cached under that user's id.
        TestSupport.waitUntil(() -> MainApplication.getInstance().getmLoggedInUser() != null);
    }

    private void openWorkbench() {
        main.getNavController().navigate(R.id.navigation_notifications);
        idle();
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The workbench fragment is the nav host's primary navigation fragment; its view becomes
        // root for every helper.
        root = ((WorkbenchFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()).requireView();
    }

    private void openLoaded() {
        openWorkbench();
        // Loaded means the server's first group title is in the grid and the common row has five
        // icons.
        TestSupport.waitUntil(() -> names(ALL).contains("#工单办理") && flowNames().size() == 5);
    }

    /** Runs the main looper past the next frames, so lists lay out their updates. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private List<WorkbenchItemBean.AppBean> beans(int rv) {
        // Reads the adapter's bean list rather than the views, so off-screen items are included.
        return ((WorkbenchApplicationAdapter) ((RecyclerView) root.findViewById(rv)).getAdapter()).getWorkbenchItemBeans();
    }

    /** A grid as shown: "#group" for a group title, else the app name. */
    private List<String> names(int rv) {
        List<String> names = new ArrayList<>();
        for (WorkbenchItemBean.AppBean b : beans(rv)) {
            // itemType 0 marks a group title.
            names.add(b.getItemType() == 0 ? "#" + b.getItemMainTitle() : b.getAppName());
        }
        return names;
    }

    /** The common row's icons (FlowLayout), by their beans' names. */
    private List<String> flowNames() {
        View fl = root.findViewById(R.id.fl_common_applications_area);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) fl).getChildCount(); i++) {
            // Each child carries its AppBean as its tag, including a trailing 更多 tile when one is
            // shown.
            names.add(((WorkbenchItemBean.AppBean) ((ViewGroup) fl).getChildAt(i).getTag()).getAppName());
        }
        return names;
    }

    private RecyclerView.ViewHolder holder(int rv, String name) {
        int pos = names(rv).indexOf(name);
        RecyclerView view = root.findViewById(rv);
        // Scrolls to the item first, because only a laid-out position has a view holder; the idle
        // lets that layout happen.
        view.scrollToPosition(pos);
        idle();
        return view.findViewHolderForAdapterPosition(pos);
    }

    private void tap(String name) {
        holder(ALL, name).itemView.performClick();
        idle();
    }

    private void badge(int rv, String name) {
        // Clicks the named cell's corner badge. As the tests show, the badge adds the app in the
        // all-apps grid and removes it in the common grid.
        holder(rv, name).itemView.findViewById(R.id.iv_edit).performClick();
        idle();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return root.findViewById(id).getVisibility();
    }

    private static <T> T onWorker(java.util.concurrent.Callable<T> job) throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        // Runs the job on a new thread and joins it, storing either its result or its exception in
        // one reference.
        Thread t = new Thread(() -> {
            try {
                out.set(job.call());
            } catch (Exception e) {
                out.set(e);
            }
        });
        t.start();
        t.join();
        // An exception is rethrown on the caller's thread, so a failing DAO call fails the test.
        if (out.get() instanceof Exception) {
            throw (Exception) out.get();
        }
        @SuppressWarnings("unchecked") T result = (T) out.get();
        return result;
    }

    private static CacheDataDao dao() {
        return DataOfficeDatabase.getInstance(MainApplication.getInstance()).getCacheDataDao();
    }

    @Test
    public void catalogueShowsCachedCopyFirstThenServerReplyCachedUnderUserId() throws Exception {
        // A minimal cache entry: one common app and one group, 缓存分组, that no server reply
        // contains, so the grid shows where its content came from.
        String cached = "{\"commonApp\":[{\"appId\":\"a01\",\"appName\":\"工作签到\"}],"
                + "\"allApp\":[{\"groupName\":\"缓存分组\",\"groupApps\":[{\"appId\":\"a01\",\"appName\":\"工作签到\"}]}]}";
        onWorker(() -> {
            dao().insertCacheData(new CacheDataEntity(TestSupport.USER_ID, cached));
            return null;
        });
        synchronized (backend) { // the server answers nothing while the test holds its lock
            openWorkbench();
            // While the lock is held only the cached copy can appear.
            TestSupport.waitUntil(() -> names(ALL).equals(List.of("#缓存分组", "工作签到")));
            assertEquals(List.of("工作签到"), flowNames());
        }
        // Releasing the lock lets the server reply replace the cached grid.
        TestSupport.waitUntil(() -> names(ALL).contains("#工单办理"));
        // Three groups, each led by its title; the last group holds only the 编辑 tile.
        assertEquals(List.of("#工单办理", "工作签到", "网格任务", "督查督办", "待办中心", "事件上报",
                "#便民服务", "人脸识别", "社区活动", "通知公告", "政策解读", "#设置", "编辑"), names(ALL));
        TestSupport.waitUntil(() -> flowNames().size() == 5);
        // The row shows four common apps and then a 更多 tile, although the user has five.
        assertEquals(List.of("工作签到", "人脸识别", "社区活动", "通知公告", "更多"), flowNames());
        assertEquals("工作台", text(root, R.id.tv_title));
        assertEquals("便民服务", text(holder(ALL, "#便民服务").itemView, R.id.tv_app_main_title));
        assertEquals("政策解读", text(holder(ALL, "政策解读").itemView, R.id.tv_item_title));
        // The server reply is written to the cache row for this user id, replacing the inserted
        // entry: three groups and five common apps.
        WorkbenchItemBean saved = new Gson().fromJson(onWorker(() -> dao().getCacheDataDes(TestSupport.USER_ID).cacheData), WorkbenchItemBean.class);
        assertEquals(3, saved.getAllApp().size());
        assertEquals(5, saved.getCommonApp().size());
    }

    @Test
    public void tappingAppLogsBurriedKeyAndOpensByLinkType() {
        openLoaded();
        tap("工作签到"); // linkType 4 through JumpManager, burriedKey work_attend
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("/workorder/attend", i.getStringExtra("webViewUrl"));
        assertEquals("工作签到", i.getStringExtra("title"));
        TestSupport.waitUntil(() -> backend.clickCount("work_attend") == 1);
        tap("通知公告"); // 31, no burriedKey
        i = shadowOf(main).getNextStartedActivity();
        assertEquals("/notice/list", i.getStringExtra("webViewUrl"));
        assertNull(i.getStringExtra("title"));
        tap("政策解读"); // 32
        i = shadowOf(main).getNextStartedActivity();
        assertEquals("/policy/list", i.getStringExtra("webViewUrl"));
        assertEquals("政策解读", i.getStringExtra("title"));
        // Only this link type also passes hasTitle, set to true.
        assertTrue(i.getBooleanExtra("hasTitle", false));
        TestSupport.waitUntil(() -> backend.clickCount("policy") == 1);
        // The click log is sent in the background, hence the waits. Only two of the three apps
        // have a key, so the log endpoint saw exactly 2 requests.
        assertEquals(2, backend.requestCount("/mobile/api/dbp/clickLog/add"));
    }

    @Test
    public void editAppStartsEditModeWithTheWholeCommonList() {
        openLoaded();
        tap("编辑");
        // Edit mode hides the icon row and shows the editable common grid, its subtitle, and the
        // cancel and complete actions.
        assertEquals(View.GONE, visibility(R.id.fl_common_applications_area));
        for (int id : new int[]{COMMON, R.id.tv_common_applications_subtitle, R.id.tv_cancel_edit, R.id.tv_edit_complete}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        assertEquals(SEED_COMMON, names(COMMON));
        assertEquals(View.VISIBLE, holder(COMMON, "网格任务").itemView.findViewById(R.id.iv_edit).getVisibility());
        // In the all-apps grid the add badge is INVISIBLE for an app already common and VISIBLE
        // for the others.
        assertEquals(View.INVISIBLE, holder(ALL, "网格任务").itemView.findViewById(R.id.iv_edit).getVisibility());
        assertEquals(View.VISIBLE, holder(ALL, "督查督办").itemView.findViewById(R.id.iv_edit).getVisibility());
        tap("督查督办"); // taps open nothing while editing
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void addPutsAppsInUpToSeven() {
        openLoaded();
        tap("编辑");
        badge(ALL, "督查督办");
        badge(ALL, "督查督办"); // already in: ignored
        badge(ALL, "待办中心");
        List<String> seven = new ArrayList<>(SEED_COMMON);
        seven.addAll(List.of("督查督办", "待办中心"));
        assertEquals(seven, names(COMMON));
        badge(ALL, "事件上报");
        // Seven apps is the limit: an eighth add shows a toast and leaves the list unchanged.
        assertEquals("请先清理已有常用应用", ShadowToast.getTextOfLatestToast());
        assertEquals(seven, names(COMMON));
    }

    @Test
    public void deleteBadgeTakesAppOutAndFreesItsAdd() {
        openLoaded();
        tap("编辑");
        badge(COMMON, "社区活动");
        assertEquals(List.of("工作签到", "人脸识别", "通知公告", "网格任务"), names(COMMON));
        badge(ALL, "社区活动");
        // Removing an app makes it addable again, and adding it back appends it at the end rather
        // than in its old place.
        assertEquals(List.of("工作签到", "人脸识别", "通知公告", "网格任务", "社区活动"), names(COMMON));
    }

    @Test
    public void draggingReordersCommonApps() {
        openLoaded();
        tap("编辑");
        RecyclerView rv = root.findViewById(COMMON);
        View from = holder(COMMON, "工作签到").itemView;
        View to = holder(COMMON, "社区活动").itemView;
        long t = SystemClock.uptimeMillis();
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down event followed by 800 ms of idling is a long press, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)); // long press starts the drag
        float tx = to.getLeft() + to.getWidth() * 0.75f; // past the target's middle
        for (int s = 1; s <= 10; s++) {
            // Ten moves 20 ms apart carry the finger horizontally to 75% of the target cell's
            // width.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 800 + s * 20, MotionEvent.ACTION_MOVE, x + (tx - x) * s / 10, y, 0));
            idle();
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, tx, y, 0));
        idle();
        // 工作签到 moves from first to third, where 社区活动 was, and the two apps between shift forward
        // by one.
        assertEquals(List.of("人脸识别", "社区活动", "工作签到", "通知公告", "网格任务"), names(COMMON));
    }

    @Test
    public void completeSubmitsUserIdAndAppIdsAndNextQueryReturnsThem() {
        openLoaded();
        tap("编辑");
        badge(COMMON, "通知公告");
        badge(ALL, "督查督办");
        click(R.id.tv_edit_complete);
        TestSupport.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, visibility(R.id.tv_edit_complete));
        assertEquals(View.VISIBLE, visibility(R.id.fl_common_applications_area));
        TestSupport.waitUntil(() -> flowNames().equals(List.of("工作签到", "人脸识别", "社区活动", "网格任务", "更多")));
        // The stored list holds the edited grid's app ids in order: the four kept apps, then a03
        // for 督查督办.
        assertEquals("{\"u1001\":[\"a01\",\"a06\",\"a07\",\"a02\",\"a03\"]}", backend.dataText("wbCommonApps"));
        main.getNavController().navigate(R.id.navigation_home);
        openWorkbench();
        // Leaving and re-entering the tab reloads from the server, which now returns the saved
        // list.
        TestSupport.waitUntil(() -> flowNames().equals(List.of("工作签到", "人脸识别", "社区活动", "网格任务", "更多"))
                && names(ALL).contains("编辑"));
        tap("编辑");
        // The edit grid shows all five apps, including 督查督办, which the icon row hides behind 更多.
        assertEquals(List.of("工作签到", "人脸识别", "社区活动", "网格任务", "督查督办"), names(COMMON));
    }

    @Test
    public void userWithNoCommonAppsCanAddSomeInEditMode() {
        // An empty stored list makes this user's common row start empty.
        backend.putData("wbCommonApps", "{\"u1001\":[]}");
        openWorkbench();
        TestSupport.waitUntil(() -> names(ALL).contains("编辑"));
        tap("编辑");
        badge(ALL, "督查督办");
        badge(ALL, "待办中心");
        assertEquals(List.of("督查督办", "待办中心"), names(COMMON));
        click(R.id.tv_edit_complete);
        TestSupport.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{\"u1001\":[\"a03\",\"a04\"]}", backend.dataText("wbCommonApps"));
        // Two apps give two icons and no 更多 tile.
        TestSupport.waitUntil(() -> flowNames().equals(List.of("督查督办", "待办中心")));
        assertEquals(View.GONE, visibility(R.id.tv_edit_complete));
        assertEquals(View.VISIBLE, visibility(R.id.fl_common_applications_area));
    }

    @Test
    public void refusedSubmitKeepsEditModeAndStoredList() {
        openLoaded();
        tap("编辑");
        badge(ALL, "督查督办");
        // the server withdraws 网格任务 while the user edits, so it refuses the list
        backend.putData("wbAppGroups", backend.dataText("wbAppGroups").replace("\"a02\"", "\"a02x\""));
        click(R.id.tv_edit_complete);
        TestSupport.waitUntil(() -> backend.requestCount(MANAGE) == 1 && ShadowToast.getTextOfLatestToast() != null);
        idle();
        assertEquals("网络/服务器不太给力，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.tv_edit_complete));
        // The refused submit keeps edit mode on, with the complete action and the common grid
        // still shown.
        assertEquals(View.VISIBLE, visibility(COMMON));
        // The stored list is still the five seeded ids in their original order.
        assertEquals("{\"u1001\":[\"a01\",\"a06\",\"a07\",\"a08\",\"a02\"]}", backend.dataText("wbCommonApps"));
    }

    @Test
    public void cancelRestoresTheRowWithoutSubmitting() {
        openLoaded();
        tap("编辑");
        badge(COMMON, "通知公告");
        badge(ALL, "督查督办");
        click(R.id.tv_cancel_edit);
        for (int id : new int[]{COMMON, R.id.tv_common_applications_subtitle, R.id.tv_cancel_edit, R.id.tv_edit_complete}) {
            // Cancel hides every edit-mode view and brings the icon row back unchanged.
            assertEquals(View.GONE, visibility(id));
        }
        assertEquals(View.VISIBLE, visibility(R.id.fl_common_applications_area));
        assertEquals(List.of("工作签到", "人脸识别", "社区活动", "通知公告", "更多"), flowNames());
        // Once edit mode ends, the add badge is hidden again.
        assertEquals(View.INVISIBLE, holder(ALL, "督查督办").itemView.findViewById(R.id.iv_edit).getVisibility());
        // No submit request was made, and reopening edit mode shows the original five apps.
        assertEquals(0, backend.requestCount(MANAGE));
        tap("编辑");
        assertEquals(SEED_COMMON, names(COMMON));
    }

    @Test
    public void eachUserGetsOwnCommonRowAndCacheRowAndFourAppsNeedNoMoreTile() throws Exception {
        openLoaded();
        TestSupport.loginAs(backend, "lina", "Ln654321");
        backend.putData("wbCommonApps", "{\"u1002\":[\"a03\",\"a04\",\"a05\",\"a09\"]}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new MainActivity is used only after its logged-in user is u1002, so the tab loads
        // her catalogue.
        TestSupport.waitUntil(() -> "u1002".equals(MainApplication.getInstance().getmLoggedInUser().getUserId()));
        openWorkbench();
        TestSupport.waitUntil(() -> names(ALL).contains("编辑") && !flowNames().isEmpty());
        // Four apps fit in the row, so no 更多 tile is added.
        assertEquals(List.of("督查督办", "待办中心", "事件上报", "政策解读"), flowNames());
        // Each user keeps a separate cache row: u1001 still has five common apps and u1002 has
        // four.
        assertEquals(5, new Gson().fromJson(onWorker(() -> dao().getCacheDataDes(TestSupport.USER_ID).cacheData),
                WorkbenchItemBean.class).getCommonApp().size());
        assertEquals(4, new Gson().fromJson(onWorker(() -> dao().getCacheDataDes("u1002").cacheData),
                WorkbenchItemBean.class).getCommonApp().size());
    }

    @Test
    public void groupWithoutAnAppListShowsAsAnEmptyGroup() throws Exception {
        // The first group has no groupApps key at all, yet its title must still appear.
        String cached = "{\"commonApp\":[],\"allApp\":[{\"groupName\":\"空分组\"},"
                + "{\"groupName\":\"缓存分组\",\"groupApps\":[{\"appId\":\"a01\",\"appName\":\"工作签到\"}]}]}";
        onWorker(() -> {
            dao().insertCacheData(new CacheDataEntity(TestSupport.USER_ID, cached));
            return null;
        });
        // The lock keeps the server reply from replacing the cached catalogue before the check.
        synchronized (backend) {
            openWorkbench();
            TestSupport.waitUntil(() -> names(ALL).equals(List.of("#空分组", "#缓存分组", "工作签到")));
        }
    }

    @Test
    public void returningToTheTabAnswersASubmitOnce() {
        openLoaded();
        main.getNavController().navigate(R.id.navigation_home);
        idle();
        main.getNavController().popBackStack(); // the same fragment builds a new view
        idle();
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // root must be read again, because the earlier view was replaced.
        root = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        TestSupport.waitUntil(() -> names(ALL).contains("编辑") && flowNames().size() == 5);
        tap("编辑");
        int toasts = ShadowToast.shownToastCount();
        click(R.id.tv_edit_complete);
        TestSupport.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // The count must rise by exactly one, so the reply to one submit is answered once even
        // though the fragment has built its view twice.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void cellRecycledToALocalIconIsNotOverwrittenByTheEarlierRemoteIcon() throws Exception {
        WorkbenchItemBean.AppBean remote = new WorkbenchItemBean.AppBean(), local = new WorkbenchItemBean.AppBean();
        remote.setItemType(1);
        remote.setAppIcon(backend.baseUrl() + "/annex/avatar-u1001");
        local.setItemType(1);
        local.setResId(R.mipmap.workbench_more_app);
        WorkbenchApplicationAdapter adapter = new WorkbenchApplicationAdapter(main, new ArrayList<>(List.of(remote, local)));
        // Creates a type-1 view holder straight from the adapter, with a throwaway parent and no
        // RecyclerView.
        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(new FrameLayout(main), 1);
        adapter.onBindViewHolder(cell, 0);
        // The cell is bound to the remote icon first and then rebound to the local resource, as
        // when a cell is recycled.
        adapter.onBindViewHolder(cell, 1);
        ImageView icon = cell.itemView.findViewById(R.id.iv_item_icon);
        // Over 40 rounds of 50 ms, the icon must remain the local resource every time.
        for (int i = 0; i < 40; i++) { // the remote picture would arrive well within two seconds
            idle();
            assertEquals(R.mipmap.workbench_more_app, shadowOf(icon.getDrawable()).getCreatedFromResId());
            // A real sleep lets background image loading run between main-looper idles.
            Thread.sleep(50);
        }
    }
}
