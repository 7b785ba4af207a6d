/*
 * Builds a home screen whose sections are chosen by the server. onCreateView inflates a fixed
 * header and top banner, then requests the workbench "widget" category. For each entry in the
 * first returned group, it appends a matching section to main_ll in the order the server lists
 * them. Each section inflates its own layout, joins main_ll with a 12 dp top margin, and starts
 * its own Retrofit request; that request's callback fills the section's adapter or text views. A
 * daily petition report and a current important actions section follow the server-chosen ones, and
 * a QR code returned from the scanner opens a web page or starts a meeting sign-in.
 */
package com.evmevik.dataoffice1.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.evmevik.dataoffice1.BuildConfig;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.data.model.HomeBannerResponse;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.RemoteErrorCode;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.request.ClickLogReq;
import com.evmevik.dataoffice1.remote.request.TicketListRequest;
import com.evmevik.dataoffice1.remote.response.ActionListResponse;
import com.evmevik.dataoffice1.remote.response.DocAnnounceResponse;
import com.evmevik.dataoffice1.remote.response.MeetingResponse;
import com.evmevik.dataoffice1.remote.response.NewsResponse;
import com.evmevik.dataoffice1.remote.response.NoticeResponse;
import com.evmevik.dataoffice1.remote.response.PetitionDailyReportResponse;
import com.evmevik.dataoffice1.remote.response.TicketListResponse;
import com.evmevik.dataoffice1.remote.response.WeatherResponse;
import com.evmevik.dataoffice1.ui.BaseFragment;
import com.evmevik.dataoffice1.ui.QRCodeActivity;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.ui.workbench.adapter.WorkbenchAppItemDecoration;
import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean;
import com.evmevik.dataoffice1.util.DeviceUtil;
import com.evmevik.dataoffice1.util.NoScrollListView;
import com.evmevik.dataoffice1.util.PermissionDispatcher;
import com.evmevik.dataoffice1.util.PhoneUtil;
import com.evmevik.dataoffice1.util.ValidatorUtil;
import com.evmevik.dataoffice1.util.jump.JumpManager;
import com.youth.banner.Banner;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most section views are created at run time inside main_ll, so fields that point at a section's
 * views stay null until the menu response creates that section.
 */
public class HomeFragmentNew extends BaseFragment {
    /**
     * Captured in onAttach and used as the context for jumps, grid layout managers, toasts and
     * dialogs.
     */
    private FragmentActivity mFragmentActivity;
    LayoutInflater mInflater;
    private View root;
    Banner top_banner, vice_banner;
    /**
     * Holds what the common-app grid shows; fetchCommonApp replaces it with at most seven server
     * apps plus a trailing "more" entry.
     */
    private List<WorkbenchItemBean.AppBean> commonApp = new ArrayList<>();
    /**
     * Replaced by the scenarios response; sceneCategoryBeans is the flattened form that the
     * adapter actually shows.
     */
    private List<WorkbenchItemBean.AllAppBean> sceneCategoryApp = new ArrayList<>();
    private List<WorkbenchItemBean.AllAppBean> homeMenuAllBeans = new ArrayList<>();
    /**
     * Static, so PermissionDispatcher hands out this code once, when the class loads;
     * onActivityResult compares against it to pick out scanner results.
     */
    private static final int SCAN_REQUEST = PermissionDispatcher.getRequestCode();
    private TextView tvTemperature;
    private TextView tvWeather;
    private ImageView weatherIcon;
    private EditText searchEdit;
    private TextView taskCount, ticketCount, superviseCount;
    private TextView no_news_tv;
    NoScrollListView news_lv;
    /**
     * The grid adapter is built with this initial empty list. fetchImportantGvData later points
     * the field at the server's group apps, and the click handler and count callbacks index into
     * whichever list the field holds at that moment.
     */
    List<WorkbenchItemBean.AppBean> importantGvItemBeans = new ArrayList<>();

    /**
     * Each fragment instance obtains its own service proxy when its fields are initialised; every
     * request below goes through it.
     */
    ApiService apiService = ServiceGenerator.getService(ApiService.class);
    /**
     * Passed to the top banner adapter when it is built; fetchBannerData clears and refills this
     * same list object, then notifies that adapter.
     */
    private List<HomeBannerResponse.Data> bannerData = new ArrayList<>();
    /**
     * Same role as bannerData, but for the vice banner, whose adapter is only built if the menu
     * includes a vice_banner entry.
     */
    private List<HomeBannerResponse.Data> bannerData2 = new ArrayList<>();
    /**
     * Reassigned wholesale by fetchNews together with the adapter's data, so news item clicks read
     * the same list the adapter was last given.
     */
    List<NewsResponse.Data> homeNewsData = new ArrayList<>();
    List<DocAnnounceResponse.Data> homeDocAnnounceData = new ArrayList<>();
    List<WorkbenchItemBean.AppBean> sceneCategoryBeans = new ArrayList<>();
    LinearLayout main_ll, title_ll;
    NestedScrollView nsv;
    /**
     * Drives the notice auto-scroll. Each successful fetchNotice cancels it and creates a new one,
     * and onDestroyView cancels it.
     */
    private Timer timer;
    HomeImportantAdapter homeImportantAdapter;
    AppGridAdapter appGridAdapter;
    SceneCategoryApplicationAdapter sceneCategoryApplicationAdapter;
    HomeNewsAdapter homeNewsAdapter;
    HomeDocAnnounceAdapter homeDocAnnounceAdapter;
    GridView importantGv;
    private ListView autoScrollListView;
    NoScrollListView document_announcement_lv;
    RecyclerView sceneCategoryRv;
    private View filler;
    View focusView;
    HomeActionRepeatAdapter homeActionRepeatAdapter;
    HomeActionSupervisionHandlingAdapter homeActionSupervisionHandlingAdapter;
    HomeActionCityLeaderAdapter homeActionCityLeaderAdapter;
    HomeActionCountyLeaderAdapter homeActionCountyLeaderAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored at attach time so later callbacks can still use the activity as a context without
        // calling getActivity each time.
        mFragmentActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        mInflater = inflater;
        root = inflater.inflate(R.layout.fragment_home_new, viewGroup, false);
        // 滚动条滚动监听器
        nsv = root.findViewById(R.id.nsv);
        // The listener only fires on scrolling, which happens after onCreateView has returned, so
        // title_ll is already assigned by the time it is used below.
        nsv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Past 10 px of scroll the title bar gets a solid background so it stands out over
                // the content; at 10 px or less it is transparent again.
                if (scrollY > 10) {
                    title_ll.setBackgroundColor(getResources().getColor(R.color.color3399ff));
                } else {
                    title_ll.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        });
        // 状态栏高度设为占位布局的高度
        filler = root.findViewById(R.id.filler);
        // The filler view takes the status bar height, for example 72 px if DeviceUtil reports 72,
        // which pushes the title row below the status bar area.
        int statusBarHeight = DeviceUtil.getStatusBarHeight(mFragmentActivity);
        LinearLayout.LayoutParams fillerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        filler.setLayoutParams(fillerLayoutParams);
        // banner
        top_banner = root.findViewById(R.id.top_banner);
        // The top banner needs no server menu, so it is set up before the menu request and its
        // data fetch starts at once.
        useBanner();
        // 主布局
        main_ll = root.findViewById(R.id.main_ll);
        title_ll = root.findViewById(R.id.title_ll);
        // Bound here so the menu callback can move focus onto it after the sections have been
        // added.
        focusView = root.findViewById(R.id.focusView);
        // 请求首页菜单
        requestHomeMenu();
        // 初始化头部
        initHeader();
        super.onCreateView(inflater, viewGroup, bundle);
        return root;
    }

    /**
     * Asks for the "widget" category and reads only the first group. Each app's appLink picks a
     * section and its appName becomes that section's title; links not listed in the switch are
     * skipped. For example, links [news_list, comm_app] produce the news section followed by the
     * common apps section. A failed request, a non-success status or an empty group leaves only
     * the header and the top banner.
     */
    private void requestHomeMenu() {
        Map<String, Object> request = new HashMap<>();
        request.put("catagory", "widget");
        apiService.getWorkbenchQuery(request).enqueue(new Callback<ApiCommonResult<WorkbenchItemBean>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<WorkbenchItemBean>> call, Response<ApiCommonResult<WorkbenchItemBean>> response) {
                if (response.body() != null) {
                    Integer status = response.body().getStatus();
                    WorkbenchItemBean result = response.body().getResult();
                    // The boxed status is compared by intValue, so two separate Integer objects
                    // holding the success code still match.
                    if (status.intValue() == RemoteErrorCode.SUCCESS.intValue() && result != null) {
                        // Stored in a field; a missing list is treated as empty on the next line,
                        // which means no section is added.
                        homeMenuAllBeans = result.getAllApp();
                        if (homeMenuAllBeans == null) {
                            homeMenuAllBeans = new ArrayList<>();
                        }
                        // The petition report and important action sections are only appended
                        // inside this branch, after the server-chosen sections, so they always end
                        // up at the bottom of main_ll.
                        if (homeMenuAllBeans.size() > 0) {
                            List<WorkbenchItemBean.AppBean> groupApps = homeMenuAllBeans.get(0).getGroupApps();
                            for (WorkbenchItemBean.AppBean appBean : groupApps) {
                                String appLink = appBean.getAppLink();
                                // 获取隔离字段，指向不同的区域，不同的区域布局不同
                                switch (appLink) {
                                    case "notify":
                                        // 通知公告区域
                                        initNoticeArea(appBean.getAppName());
                                        break;
                                    case "notice_list":
                                        // 公文区域
                                        initDocumentArea(appBean.getAppName());
                                        break;
                                    case "comm_app":
                                        // 常用应用区域
                                        initCommonAppArea(appBean.getAppName());
                                        break;
                                    case "special_index":
                                        // 重点指标区域
                                        initImportantIndexArea(appBean.getAppName());
                                        break;
                                    case "news_list":
                                        // 新闻区域
                                        initNewsArea(appBean.getAppName());
                                        break;
                                    case "scenarios":
                                        // 场景分类查询区域
                                        initSceneCategoryArea(appBean.getAppName());
                                        break;
                                    case "vice_banner":
                                        // vice_banner
                                        initViceBanner(appBean.getAppName());
                                        break;
                                }
                            }
                            // 初始化 日动态信访数据占位区域
                            initDailyPetitionReport();
                            // 初始化当前重要事项数据区域
                            initCurrentImportantAction();
                            // Making focusView focusable in touch mode and requesting focus moves
                            // focus onto it, away from any view in the sections just added.
                            focusView.setFocusable(true);
                            focusView.setFocusableInTouchMode(true);
                            focusView.requestFocus();
                        }
                    }
                }
            }

            // A failed menu request is ignored, leaving the page with only the header and the top
            // banner.
            @Override
            public void onFailure(Call<ApiCommonResult<WorkbenchItemBean>> call, Throwable t) {

            }
        });
    }

    /**
     * Binds the weather and search views, then starts the weather request. The scan icon opens
     * QRCodeActivity for a result under SCAN_REQUEST, and onActivityResult handles what it
     * returns.
     */
    private void initHeader() {
        tvTemperature = root.findViewById(R.id.tv_temperature);
        tvWeather = root.findViewById(R.id.tv_weather);
        weatherIcon = root.findViewById(R.id.weather_icon);
        searchEdit = root.findViewById(R.id.search_edt);
        root.findViewById(R.id.scan_iv).setOnClickListener(v -> startActivityForResult(new Intent(getContext(), QRCodeActivity.class), SCAN_REQUEST));
        // Only the keyboard's search action is handled. For any other action the listener returns
        // false and the default handling applies.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed even when the trimmed text is empty; in that case
                // nothing is opened.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        // The single-argument encode uses the platform default charset and turns
                        // spaces into '+', so "a b" becomes "a+b".
                        String encode = URLEncoder.encode(text);
                        // The field loses focus and is emptied before the web view opens, so
                        // returning to this screen shows a blank search box.
                        searchEdit.clearFocus();
                        searchEdit.setText("");
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        // The encoded text is appended as the title query of a relative path, and
                        // the whole value is passed as the webViewUrl extra.
                        intent.putExtra("webViewUrl", "/workorder/searchList?title=" + encode);
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });
        fetchWeather();
    }

    // 重点指标区域
    private void initImportantIndexArea(String appName) {
        // Inflated with no parent, so the LayoutParams passed to addView below set the width,
        // wrap-content height and 12 dp top margin.
        View inflate = mInflater.inflate(R.layout.home_important_index_ll, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // dp2px scales 12 dp by the display density; at density 3.0 the margin comes to about 36
        // px.
        layoutParams.topMargin = PhoneUtil.dp2px(getContext(), 12f);
        main_ll.addView(inflate, layoutParams);
        importantGv = inflate.findViewById(R.id.gv);
        homeImportantAdapter = new HomeImportantAdapter(getContext(), importantGvItemBeans);
        importantGv.setAdapter(homeImportantAdapter);
        // Navigation depends on linkType. "4" passes appLink and linkParam to JumpManager; "31"
        // opens appLink in a web view; "32" does the same but also passes the app name as a title
        // and sets hasTitle. Any other type does nothing.
        importantGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the field as it currently stands, which after fetchImportantGvData is
                // the server list the adapter also shows.
                WorkbenchItemBean.AppBean appBean = importantGvItemBeans.get(position);
                String linkType = appBean.getLinkType();
                String link = appBean.getAppLink();
                if (TextUtils.equals(linkType, "4")) {
                    String linkParam = appBean.getLinkParam();
                    JumpManager.getInstance().jumpTo(mFragmentActivity, link, linkParam, null);
                } else if (TextUtils.equals(linkType, "31")) {
                    Intent intent = new Intent(mFragmentActivity, WebViewActivity.class);
                    intent.putExtra("webViewUrl", link);
                    startActivity(intent);
                } else if (TextUtils.equals(linkType, "32")) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("webViewUrl", link);
                    intent.putExtra("title", appBean.getAppName());
                    intent.putExtra("hasTitle", true);
                    startActivity(intent);
                }
            }
        });
        // Runs after the adapter is attached, because the fetch callback updates
        // homeImportantAdapter.
        fetchImportantGvData();
    }

    /**
     * Requests the "special_index" category and uses the first group's apps as the grid items.
     * Each item whose linkParam JSON carries a non-empty apiUrl then gets its own count request,
     * tagged with the item's index. For example, linkParam {"apiUrl":"/x/count"} on item 2 calls
     * requestImportantGvDataCount("/x/count", 2).
     */
    private void fetchImportantGvData() {
        Map<String, Object> request = new HashMap<>();
        request.put("catagory", "special_index");
        apiService.getWorkbenchQuery(request).enqueue(new Callback<ApiCommonResult<WorkbenchItemBean>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<WorkbenchItemBean>> call, Response<ApiCommonResult<WorkbenchItemBean>> response) {
                if (response.body() != null) {
                    Integer status = response.body().getStatus();
                    WorkbenchItemBean result = response.body().getResult();
                    if (status.intValue() == RemoteErrorCode.SUCCESS.intValue() && result != null) {
                        List<WorkbenchItemBean.AllAppBean> allBeans = result.getAllApp();
                        if (allBeans == null) {
                            allBeans = new ArrayList<>();
                        }
                        if (allBeans.size() > 0) {
                            // The field is pointed at the server list before the count loop, so
                            // the indexes sent with each count request refer to this list.
                            importantGvItemBeans = allBeans.get(0).getGroupApps();
                            homeImportantAdapter.updateData(importantGvItemBeans);
                            // One count request is started per qualifying item, and they finish in
                            // any order; each one writes only to its own index.
                            for (int i = 0; i < importantGvItemBeans.size(); i++) {
                                // 根据appBean内的paramLink字段，请求接口
                                String linkParam = importantGvItemBeans.get(i).getLinkParam();
                                // Gson parses into an untyped HashMap, and a null linkParam gives
                                // a null map, which the check below handles.
                                HashMap hashMap = new Gson().fromJson(linkParam, HashMap.class);
                                // Items with no JSON, or without an apiUrl string, keep whatever
                                // count the adapter shows by default.
                                if (hashMap != null && !TextUtils.isEmpty((String) hashMap.get("apiUrl"))) {
                                    requestImportantGvDataCount((String) hashMap.get("apiUrl"), i);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<WorkbenchItemBean>> call, Throwable t) {
            }
        });
    }

    /**
     * Fetches one number for one grid cell. importantGvPos is the item's position in
     * importantGvItemBeans as it stood when the request was started.
     */
    private void requestImportantGvDataCount(String apiUrl, int importantGvPos) {
        HashMap<String, Object> request = new HashMap<>();
        // The endpoint comes from the item's linkParam and is sent with an empty parameter map.
        apiService.getImportantCount(apiUrl, request).enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {
                if (response.body() != null) {
                    try {
                        // Any missing result, a non-map result or a missing total throws inside
                        // the try; the stack trace is printed and the cell keeps its previous
                        // count.
                        Map result = (Map) response.body().getResult();
                        // Gson reads JSON numbers inside untyped maps as Double, hence the cast; a
                        // total of 12 arrives as 12.0 and is shown as "12".
                        int total = ((Double) result.get("total")).intValue();
                        // The count is stored as text on the bean and the whole list is handed to
                        // the adapter again so the cell redraws.
                        importantGvItemBeans.get(importantGvPos).setAppCount(String.valueOf(total));
                        homeImportantAdapter.updateData(importantGvItemBeans);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {
            }
        });
    }

    // 常用应用区域
    private void initCommonAppArea(String appName) {
        // Inflated without a parent; the section takes its size and 12 dp top margin from the
        // LayoutParams given to addView.
        View inflate = mInflater.inflate(R.layout.home_common_app_layout, null);
        TextView title_tv = inflate.findViewById(R.id.title_tv);
        // The layout's own title stays when the server sends an empty app name.
        if (!TextUtils.isEmpty(appName)) {
            title_tv.setText(appName);
        }
        RecyclerView commonAppRv = inflate.findViewById(R.id.common_app_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = PhoneUtil.dp2px(getContext(), 12f);
        main_ll.addView(inflate, layoutParams);
        // Four columns, so the seven apps plus "more" kept by fetchCommonApp fill exactly two
        // rows.
        commonAppRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        appGridAdapter = new AppGridAdapter(getContext());
        // The adapter starts with the current commonApp list; fetchCommonApp later gives it the
        // replacement list and notifies it.
        appGridAdapter.setAppList(commonApp);
        commonAppRv.setAdapter(appGridAdapter);
        fetchCommonApp();
    }

    // vice_banner
    private void initViceBanner(String appName) {
        // This local root hides the fragment's root field. vice_banner is therefore searched for
        // only inside the newly inflated section.
        View root = mInflater.inflate(R.layout.home_vice_banner, null);
        // vice_banner has to be assigned before useBanner2, which configures it and passes it to
        // the fetch callback.
        vice_banner = root.findViewById(R.id.vice_banner);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = PhoneUtil.dp2px(getContext(), 12f);
        main_ll.addView(root, layoutParams);
        useBanner2();
    }

    // 通知公告区域
    private void initNoticeArea(String appName) {
        // The notice list and its empty-state text are bound before fetchNotice runs, because its
        // callback toggles both.
        View root = mInflater.inflate(R.layout.home_notice_layout, null);
        autoScrollListView = root.findViewById(R.id.news_autosroll_lv);
        no_news_tv = root.findViewById(R.id.no_news_tv);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = PhoneUtil.dp2px(getContext(), 12f);
        main_ll.addView(root, layoutParams);
        fetchNotice();
    }

    // 公文区域
    private void initDocumentArea(String appName) {
        // Adds the document section with the server name as its title when one is given, using the
        // same 12 dp spacing as the other sections.
        View inflate = mInflater.inflate(R.layout.home_document_announcement_layout, null);
        TextView title_tv = inflate.findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(appName)) {
            title_tv.setText(appName);
        }
        document_announcement_lv = inflate.findViewById(R.id.document_announcement_lv);
        homeDocAnnounceAdapter = new HomeDocAnnounceAdapter(getContext(), homeDocAnnounceData);
        document_announcement_lv.setAdapter(homeDocAnnounceAdapter);
        document_announcement_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        TextView doc_more_tv = inflate.findViewById(R.id.doc_more_tv);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = PhoneUtil.dp2px(getContext(), 12f);
        main_ll.addView(inflate, layoutParams);
        fetchDoc();
    }

    private void fetchDoc() {
        homeDocAnnounceAdapter.setData(homeDocAnnounceData);
    }

    // 新闻区域
    private void initNewsArea(String appName) {
        // Builds the news section with its title, its list adapter, item clicks that open the
        // detail page and a "more" link that opens the full list.
        View inflate = mInflater.inflate(R.layout.home_news_list_layout, null);
        TextView title_tv = inflate.findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(appName)) {
            title_tv.setText(appName);
        }
        TextView more_tv = inflate.findViewById(R.id.news_more_tv);
        news_lv = inflate.findViewById(R.id.news_lv);
        homeNewsAdapter = new HomeNewsAdapter(getContext(), homeNewsData);
        news_lv.setAdapter(homeNewsAdapter);
        // A click builds the detail page address from bcFrontHost, a fixed path and the news id,
        // and opens it only if ValidatorUtil accepts it as a URL.
        news_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes homeNewsData, which fetchNews keeps in step with the adapter's
                // data.
                if (homeNewsData.get(position) != null) {
                    String url = BuildConfig.bcFrontHost + "/hgj-h5/pages/detail/index?id=" + homeNewsData.get(position).getId();
                    if (!TextUtils.isEmpty(url) && ValidatorUtil.isUrl(url)) {
                        // 跳转到webview
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("webViewUrl", url);
                        startActivity(intent);
                    }
                }
            }
        });
        // The "more" link opens the full news list page on the same bcFrontHost.
        more_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("webViewUrl", BuildConfig.bcFrontHost + "/hgj-h5/pages/index/moreNewList/index");
                startActivity(intent);
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = PhoneUtil.dp2px(getContext(), 12f);
        main_ll.addView(inflate, layoutParams);
        // Called after addView; the request fills the adapter that was attached above.
        fetchNews();
    }

    // 日动态信访情况
    private void initDailyPetitionReport() {
        // Builds a fixed section that is not taken from the menu. Its "more" link opens a
        // frontHost page, its header shows today's date, and a request for today fills its three
        // counts.
        View inflate = mInflater.inflate(R.layout.home_daily_petition_situation_layout, null);
        inflate.findViewById(R.id.more_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("webViewUrl", BuildConfig.frontHost + "/lv/newsdetaillist");
                startActivity(intent);
            }
        });
        TextView date_tv = inflate.findViewById(R.id.date_tv);
        // Two patterns are applied to the same Calendar instant: a Chinese year-month-day form for
        // display and a dashed year-month-day form for the query. The shown date and the requested
        // day therefore always agree.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        SimpleDateFormat queryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        // Locale.CHINA pins the month and day digits regardless of the device locale.
        String todayDateString = simpleDateFormat.format(calendar.getTime());
        date_tv.setText(todayDateString + "访情日报");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = PhoneUtil.dp2px(getContext(), 12f);
        main_ll.addView(inflate, layoutParams);
        // The inflated section is passed along so the response can find its text views within this
        // section only.
        requestDailyPetitionReportData(inflate, queryFormat.format(calendar.getTime()));
    }

    /**
     * Fills the three report lines from the first data row for dailyTime. Every link in the
     * response chain is checked before use, and any exception is swallowed, so on failure the
     * layout's placeholder text stays.
     */
    private void requestDailyPetitionReportData(View root, String dailyTime) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // dailyTime comes in the dashed year-month-day form produced by initDailyPetitionReport.
        hashMap.put("dailyTime", dailyTime);
        apiService.getDailyPetitionReport(hashMap).enqueue(new Callback<ApiCommonResult<PetitionDailyReportResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<PetitionDailyReportResponse>> call, Response<ApiCommonResult<PetitionDailyReportResponse>> response) {
                try {
                    // A 200 status alone is not enough; the result must also contain at least one
                    // data row.
                    if (response.code() == 200 &&
                            response.body() != null &&
                            response.body().getResult() != null &&
                            response.body().getResult().getData() != null &&
                            response.body().getResult().getData().size() > 0) {
                        TextView skip_level_visits_tv = root.findViewById(R.id.skip_level_visits_tv);
                        // Only get(0) is read; any extra rows in the response are not shown.
                        skip_level_visits_tv.setText("越级访情况：" + response.body().getResult().getData().get(0).getSkipLevelVisits());
                        TextView county_visits_tv = root.findViewById(R.id.county_visits_tv);
                        county_visits_tv.setText("来县访情况：" + response.body().getResult().getData().get(0).getCountyVisits());
                        TextView online_petition_tv = root.findViewById(R.id.online_petition_tv);
                        online_petition_tv.setText("网上信访：" + response.body().getResult().getData().get(0).getOnlinePetition());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<PetitionDailyReportResponse>> call, Throwable t) {

            }
        });
    }

    // 当前重要事项
    private void initCurrentImportantAction() {
        // Builds a fixed section with two summaries. Each "more" link opens ActionListActivity
        // with a display title and a type key, and one request with empty parameters fills both
        // summaries.
        View inflate = mInflater.inflate(R.layout.home_current_important_action_list_layout, null);
        TextView repeat_more_tv = inflate.findViewById(R.id.repeat_more_tv);
        TextView supervision_handling_more_tv = inflate.findViewById(R.id.supervision_handling_more_tv);
        // The type key passed as an extra tells ActionListActivity which list to load; here it is
        // the repeated-matters list.
        repeat_more_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This intent carries the supervision type key rather than the repeated-matters
                // one.
                Intent intent = new Intent(getActivity(), ActionListActivity.class);
                intent.putExtra("title", "重复信访事项治理");
                intent.putExtra("type", "REPETITIVE_MATTERS");
                startActivity(intent);
            }
        });
        supervision_handling_more_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActionListActivity.class);
                intent.putExtra("title", "督查督办");
                intent.putExtra("type", "SUPERVISION_HANDLING");
                startActivity(intent);
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = PhoneUtil.dp2px(getContext(), 12f);
        main_ll.addView(inflate, layoutParams);
        // The callback captures inflate so setCurrentImportantActionData writes into this
        // section's views.
        apiService.getActionList(new HashMap<String, Object>()).enqueue(new Callback<ApiCommonResult<ActionListResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<ActionListResponse>> call, Response<ApiCommonResult<ActionListResponse>> response) {
                // Responses that are not 200 or have no result leave the layout's default text and
                // empty lists.
                if (response.code() == 200 &&
                        response.body() != null &&
                        response.body().getResult() != null) {
                    setCurrentImportantActionData(inflate, response.body().getResult());
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<ActionListResponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Fills two parallel blocks, repeated matters and supervision handling, with the same steps:
     * resolved and unresolved counts, a progress bar and a percentage label from the rate string,
     * and a list.
     */
    private void setCurrentImportantActionData(View inflate, ActionListResponse actionListResponse) {
        // 重复信访事项治理 item
        TextView repeat_case_solved_cnt_tv = inflate.findViewById(R.id.repeat_case_solved_cnt_tv);
        // Repeated-matters views are looked up inside the given section view, not the fragment
        // root.
        TextView repeat_case_unsolved_cnt_tv = inflate.findViewById(R.id.repeat_case_unsolved_cnt_tv);
        ProgressBar repeat_case_solve_rate_pb = inflate.findViewById(R.id.repeat_case_solve_rate_pb);
        TextView repeat_solve_rate_tv = inflate.findViewById(R.id.repeat_solve_rate_tv);
        NoScrollListView repeat_case_lv = inflate.findViewById(R.id.repeat_case_lv);
        repeat_case_solved_cnt_tv.setText("已化解：" + actionListResponse.getRepetitiveMattersResolved() + "件");
        repeat_case_unsolved_cnt_tv.setText("未化解：" + actionListResponse.getRepetitiveMattersUnresolved() + "件");
        // The rate arrives as text such as "66.67%". Removing "%" and parsing gives 66.67, and the
        // int cast truncates it to 66 for the progress bar.
        repeat_case_solve_rate_pb.setProgress((int) Double.parseDouble(actionListResponse.getRepetitiveMattersResolutionRate().replace("%", "")));
        // The same truncated value is shown, so "66.67%" reads as 66%; values are truncated, not
        // rounded.
        repeat_solve_rate_tv.setText("化解率：" + (int) Double.parseDouble(actionListResponse.getRepetitiveMattersResolutionRate().replace("%", "")) + "%");
        // A new adapter starts from an empty list each time a response arrives, and setData then
        // supplies the rows.
        homeActionRepeatAdapter = new HomeActionRepeatAdapter(getContext(), new ArrayList<>(), false);
        repeat_case_lv.setAdapter(homeActionRepeatAdapter);
        homeActionRepeatAdapter.setData(actionListResponse.getRepetitiveMattersList());
        // 督查督办 item
        TextView supervision_handling_case_solved_cnt_tv = inflate.findViewById(R.id.supervision_handling_case_solved_cnt_tv);
        TextView supervision_handling_case_unsolved_cnt_tv = inflate.findViewById(R.id.supervision_handling_case_unsolved_cnt_tv);
        ProgressBar supervision_handling_case_solve_rate_pb = inflate.findViewById(R.id.supervision_handling_case_solve_rate_pb);
        TextView supervision_handling_solve_rate_tv = inflate.findViewById(R.id.supervision_handling_solve_rate_tv);
        NoScrollListView supervision_handling_case_lv = inflate.findViewById(R.id.supervision_handling_case_lv);
        // The supervision block repeats the repeated-matters steps with the supervision fields of
        // the same response.
        supervision_handling_case_solved_cnt_tv.setText("已化解：" + actionListResponse.getSupervisionHandlingResolved() + "件");
        supervision_handling_case_unsolved_cnt_tv.setText("未化解：" + actionListResponse.getSupervisionHandlingUnresolved() + "件");
        // Same parse as the repeated-matters rate: "80.5%" becomes 80 on the bar and in the label.
        supervision_handling_case_solve_rate_pb.setProgress((int) Double.parseDouble(actionListResponse.getSupervisionHandlingResolutionRate().replace("%", "")));
        supervision_handling_solve_rate_tv.setText("化解率：" + (int) Double.parseDouble(actionListResponse.getSupervisionHandlingResolutionRate().replace("%", "")) + "%");
        homeActionSupervisionHandlingAdapter = new HomeActionSupervisionHandlingAdapter(getContext(), new ArrayList<>(), false);
        supervision_handling_case_lv.setAdapter(homeActionSupervisionHandlingAdapter);
        // The last argument false is passed to both action adapters the same way.
        homeActionSupervisionHandlingAdapter.setData(actionListResponse.getSupervisionHandlingList());
    }

    /**
     * Builds a two-column grid for the scenarios category. Clicks go to clickApplicationModule,
     * and fetchSceneCategory fills the adapter with flattened group headers and apps.
     */
    private void initSceneCategoryArea(String appName) {
        View inflate = mInflater.inflate(R.layout.home_scene_category_layout, null);
        sceneCategoryRv = inflate.findViewById(R.id.rv_applications_area);
        // Two spans per row; the decoration from WorkbenchAppItemDecoration is applied to every
        // item.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mFragmentActivity, 2);
        sceneCategoryRv.setLayoutManager(gridLayoutManager);
        sceneCategoryRv.addItemDecoration(new WorkbenchAppItemDecoration(mFragmentActivity));
        sceneCategoryApplicationAdapter = new SceneCategoryApplicationAdapter(getContext(), sceneCategoryBeans);
        // 点击子项
        sceneCategoryApplicationAdapter.setOnItemClickListener(new SceneCategoryApplicationAdapter.OnItemClickListener() {
            // Clicks pass the clicked bean, so the handler does not depend on the position in
            // sceneCategoryBeans.
            @Override
            public void onItemClickListener(View view, int position, WorkbenchItemBean.AppBean workbenchItemBean) {
                clickApplicationModule(workbenchItemBean);
            }
        });
        sceneCategoryRv.setAdapter(sceneCategoryApplicationAdapter);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = PhoneUtil.dp2px(getContext(), 12f);
        main_ll.addView(inflate, layoutParams);
        // Started after the adapter exists, since the callback calls notifyData on it.
        fetchSceneCategory();
    }

    /**
     * First logs the click when linkParam carries "burriedKey", then navigates by linkType using
     * the same "4"/"31"/"32" rules as the important grid. Any other type only logs.
     */
    private void clickApplicationModule(WorkbenchItemBean.AppBean workbenchItemBean) {
        String appName = workbenchItemBean.getAppName();
        HashMap hashMap;
        // Stays empty unless linkParam yields a non-null "burriedKey"; an empty key skips the
        // click log.
        String buriedKey = "";
        if (!TextUtils.isEmpty(workbenchItemBean.getLinkParam())) {
            // The JSON goes into an untyped map, so a numeric key value becomes a Double.
            hashMap = new Gson().fromJson(workbenchItemBean.getLinkParam(), HashMap.class);
            // String.valueOf turns a string key "abc" into "abc", but a numeric 5 into "5.0".
            if (hashMap.get("burriedKey") != null) {
                buriedKey = String.valueOf(hashMap.get("burriedKey"));
            }
        }
        if (!TextUtils.isEmpty(buriedKey)) {
            ClickLogReq clickLog = new ClickLogReq();
            clickLog.setApplication(buriedKey);
            // The source system is always "1" for clicks from this screen.
            clickLog.setSrcSystem("1");
            // The log call is sent and its response discarded. Navigation below does not wait for
            // it.
            apiService.clickLog(clickLog).enqueue(ApiService.ignoreRespCallBack);
        }
        // linkType
        String linkType = workbenchItemBean.getLinkType();
        // appLink means different things by type: a jump target for type "4", a web address for
        // "31" and "32".
        String link = workbenchItemBean.getAppLink();
        // Type "4" hands both the link and the raw linkParam JSON to JumpManager.
        if (TextUtils.equals(linkType, "4")) {
            // activity跳转
            String linkParam = workbenchItemBean.getLinkParam();
            JumpManager.getInstance().jumpTo(mFragmentActivity, link, linkParam, null);
        } else if (TextUtils.equals(linkType, "31")) {
            Intent intent = new Intent(mFragmentActivity, WebViewActivity.class);
            intent.putExtra("webViewUrl", link);
            startActivity(intent);
        } else if (TextUtils.equals(linkType, "32")) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("webViewUrl", link);
            intent.putExtra("title", appName);
            intent.putExtra("hasTitle", true);
            startActivity(intent);
        }
    }

    /**
     * Requests the "scenarios" category, flattens its groups and hands the result to the adapter;
     * a failure or non-success status leaves the grid empty.
     */
    private void fetchSceneCategory() {
        Map<String, Object> request = new HashMap<>();
        request.put("catagory", "scenarios");
        apiService.getWorkbenchQuery(request).enqueue(new Callback<ApiCommonResult<WorkbenchItemBean>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<WorkbenchItemBean>> call, Response<ApiCommonResult<WorkbenchItemBean>> response) {
                if (response.body() != null) {
                    Integer status = response.body().getStatus();
                    WorkbenchItemBean result = response.body().getResult();
                    if (status.intValue() == RemoteErrorCode.SUCCESS.intValue() && result != null) {
                        // A missing list becomes empty, which flattens to an empty grid.
                        sceneCategoryApp = result.getAllApp();
                        if (sceneCategoryApp == null) {
                            sceneCategoryApp = new ArrayList<>();
                        }
                        // The field is replaced, and notifyData receives the new list.
                        sceneCategoryBeans = analysisWorkbenchData(sceneCategoryApp);
                        sceneCategoryApplicationAdapter.notifyData(sceneCategoryBeans);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<WorkbenchItemBean>> call, Throwable t) {
            }
        });
    }

    /**
     * 把分组数据展开成带分组标题的列表
     *
     * @param appBeans 返回体
     * @return WorkbenchItemBean集合
     */
    private List<WorkbenchItemBean.AppBean> analysisWorkbenchData(List<WorkbenchItemBean.AllAppBean> appBeans) {
        // A null argument returns a new empty list, so callers always get a non-null list.
        if (appBeans != null) {
            // Each group adds one header row followed by its apps. For groups A with two apps and
            // B with none, the result is [header A, a1, a2, header B], four rows in all.
            List<WorkbenchItemBean.AppBean> dataList = new ArrayList<>();
            for (int i = 0; i < appBeans.size(); i++) {
                WorkbenchItemBean.AllAppBean allAppBean = appBeans.get(i);
                // A group whose app list is absent counts as a group with no apps.
                List<WorkbenchItemBean.AppBean> beans = allAppBean.getGroupApps() == null ? new ArrayList<>() : allAppBean.getGroupApps();
                // 循环添加分界线
                WorkbenchItemBean.AppBean divider = new WorkbenchItemBean.AppBean();
                // The header row is a new bean that carries only the group name and flags; item
                // type 0 marks it as a header.
                divider.setItemMainTitle(allAppBean.getGroupName());
                divider.setCommonAppArea(false);
                divider.setChangeEdit(false);
                divider.setAddOrDel(true);
                divider.setItemType(0);
                dataList.add(divider);
                // Each server bean is changed in place: type 1 marks an app cell, the group name
                // is copied in, and the edit flags and resource id are reset.
                for (int j = 0; j < beans.size(); j++) {
                    WorkbenchItemBean.AppBean bean = beans.get(j);
                    bean.setAddOrDel(true);
                    bean.setItemMainTitle(allAppBean.getGroupName());
                    bean.setItemType(1);
                    bean.setChangeEdit(false);
                    bean.setCommonAppArea(false);
                    bean.setResId(0);
                }
                // Apps are appended after their header, in the order the server returned them.
                dataList.addAll(beans);
            }
            return dataList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Asks for page 1 with three NEWS articles. A non-empty result replaces homeNewsData and the
     * adapter data, but only while the fragment is attached; an empty result keeps what was shown
     * before.
     */
    private void fetchNews() {
        Map<String, Object> data = new HashMap<>();
        data.put("articleType", "NEWS");
        data.put("current", 1);
        // The section shows at most three items because the request asks for a page size of three.
        data.put("pageSize", 3);
        apiService.getNewsList(data).enqueue(new Callback<ApiCommonResult<NewsResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<NewsResponse>> call, Response<ApiCommonResult<NewsResponse>> response) {
                if (response.body() != null && response.body().getResult() != null && response.body().getResult().getData() != null) {
                    List<NewsResponse.Data> data = response.body().getResult().getData();
                    // getActivity() is null once the fragment has been detached, so late responses
                    // are dropped.
                    if (data != null && data.size() > 0 && getActivity() != null) {
                        homeNewsData = response.body().getResult().getData();
                        homeNewsAdapter.setData(homeNewsData);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<NewsResponse>> call, Throwable t) {
                Log.e("e", "");
            }
        });
    }

    /**
     * Asks for the first three notices. A non-empty result shows the list and restarts the
     * auto-scroll timer; an empty list shows the no-news text. A missing result body changes
     * nothing.
     */
    public void fetchNotice() {
        Map<String, Object> data = new HashMap<>();
        data.put("current", 1);
        data.put("pageSize", 3);
        apiService.getNoticeList(data).enqueue(new Callback<ApiCommonResult<NoticeResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<NoticeResponse>> call, Response<ApiCommonResult<NoticeResponse>> response) {
                if (response.body() != null && response.body().getResult() != null && response.body().getResult().getData() != null) {
                    List<NoticeResponse.Data> data = response.body().getResult().getData();
                    // The views used here exist only after initNoticeArea has run, which happens
                    // before this request is sent.
                    if (data != null && data.size() > 0 && getActivity() != null) {
                        no_news_tv.setVisibility(View.GONE);
                        autoScrollListView.setVisibility(View.VISIBLE);
                        // The old timer is cancelled first so repeated calls never leave two
                        // scroll tasks running together.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // A cancelled Timer cannot schedule new tasks, so a fresh one is created.
                        timer = new Timer();
                        // The first scroll step runs 5000 ms after scheduling, then every 5000 ms,
                        // through TimeTaskScroll with the activity, the list view and the notices.
                        timer.schedule(new TimeTaskScroll(getActivity(), autoScrollListView, data), 5000, 5000);
                    } else {
                        // An empty notice list hides the list and shows the no-news text.
                        autoScrollListView.setVisibility(View.GONE);
                        no_news_tv.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<NoticeResponse>> call, Throwable t) {
                Log.e("e", "");
            }
        });
    }

    /**
     * Each new view gets its own timer from fetchNotice, so the one cancelled here belongs to the
     * view being destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 视图销毁时停止通知滚动，重建视图时 fetchNotice 会重新开始
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Builds the top banner adapter over bannerData, wires clicks, configures the banner and
     * starts the type 11 fetch.
     */
    private void useBanner() {
        BannerImageAdapter bannerImageAdapter = new BannerImageAdapter(getContext(), bannerData);
        // Empty links are ignored. http/https links open in a web view with forceFinish, and any
        // other link is taken as a class name to start as an activity.
        bannerImageAdapter
                .setOnBannerItemClickListener(new BannerImageAdapter.OnBannerItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The data object comes from the adapter by position rather than from
                        // bannerData directly.
                        HomeBannerResponse.Data data = bannerImageAdapter.getData(position);
                        String url = data.getBannerLink();
                        if (TextUtils.isEmpty(url)) return;
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            String title = data.getName();
                            Intent intent = new Intent(getContext(), WebViewActivity.class)
                                    .putExtra("forceFinish", true)
                                    .putExtra("webViewUrl", url);
                            // A title is added only when the banner's link type equals the Byte
                            // 32; otherwise the web view gets no title extra.
                            if (Byte.valueOf((byte) 32).equals(data.getLinkType())) {
                                intent.putExtra("title", TextUtils.isEmpty(title) ? null : title);
                            }
                            startActivity(intent);
                        } else {
                            // A non-web link such as "a.b.SomeActivity" is loaded through this
                            // class's loader. A class that cannot be found is logged and nothing
                            // opens.
                            try {
                                ClassLoader classLoader = Objects.requireNonNull(getClass().getClassLoader());
                                startActivity(new Intent(getContext(), classLoader.loadClass(url)));
                            } catch (ClassNotFoundException | NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // Slides advance every 5000 ms with a 1000 ms scroll animation; the lifecycle observer
        // ties the banner to this fragment's lifecycle.
        top_banner.setAdapter(bannerImageAdapter)
                .addBannerLifecycleObserver(this).setIndicator(new MyCircleIndicator(getContext()))
                .setLoopTime(5000).setScrollTime(1000);
        // The fetch receives the adapter so its callback can notify it after bannerData changes.
        fetchBannerData(bannerImageAdapter);
    }

    /**
     * Same setup as useBanner, but for vice_banner, bannerData2 and banner type 12.
     */
    private void useBanner2() {
        BannerImageAdapter2 bannerImageAdapter = new BannerImageAdapter2(getContext(), bannerData2);
        bannerImageAdapter
                .setOnBannerItemClickListener(new BannerImageAdapter2.OnBannerItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Only links that pass ValidatorUtil.isUrl open; everything else is
                        // ignored.
                        String url = bannerImageAdapter.getData(position).getBannerLink();
                        // Unlike the top banner, the title extra is always passed here, as null
                        // when the name is empty.
                        if (!TextUtils.isEmpty(url) && ValidatorUtil.isUrl(url)) {
                            String title = bannerImageAdapter.getData(position).getName();
                            startActivity(new Intent(getContext(), WebViewActivity.class)
                                    .putExtra("forceFinish", true)
                                    .putExtra("webViewUrl", url)
                                    .putExtra("title", TextUtils.isEmpty(title) ? null : title));
                        }
                    }
                });
        // Uses the same 5000 ms loop and 1000 ms scroll time as the top banner.
        vice_banner.setAdapter(bannerImageAdapter)
                .addBannerLifecycleObserver(this).setIndicator(new MyCircleIndicator(getContext()))
                .setLoopTime(5000).setScrollTime(1000);
        fetchBannerData2(bannerImageAdapter);
    }

    /**
     * Requests up to ten banners of type 11, drops those flagged deleted and keeps at most six. An
     * empty or missing response shows a single default image.
     */
    private void fetchBannerData(BannerImageAdapter bannerImageAdapter) {
        Map<String, Object> data = new HashMap<>();
        data.put("current", 1);
        data.put("pageSize", 10);
        // Type 11 feeds the top banner; fetchBannerData2 asks for type 12.
        data.put("bannerType", 11);
        apiService.queryBanner(data).enqueue(new Callback<ApiCommonResult<HomeBannerResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<HomeBannerResponse>> call, Response<ApiCommonResult<HomeBannerResponse>> response) {
                // Any missing level, or an empty list, falls through to the default image.
                if (response.body() != null && response.body().getResult() != null && response.body().getResult().getData() != null && response.body().getResult().getData().size() > 0) {
                    // The list is cleared before refilling, so a response replaces earlier content
                    // instead of adding to it.
                    bannerData.clear();
                    List<HomeBannerResponse.Data> tempData = new ArrayList<>();
                    for (HomeBannerResponse.Data tempDatum : response.body().getResult().getData()) {
                        // Only entries whose isDeleted value is not 1 are kept.
                        if (tempDatum.getIsDeleted() != 1) {
                            tempData.add(tempDatum);
                        }
                    }
                    // With ten entries returned and three deleted, seven remain, and only the
                    // first six are shown.
                    if (tempData.size() > 6) {
                        bannerData.addAll(tempData.subList(0, 6));
                    } else
                        bannerData.addAll(tempData);
                } else {
                    // The default entry carries only a drawable id, the home background image.
                    HomeBannerResponse.Data defaultBanner = new HomeBannerResponse.Data();
                    defaultBanner.setDrawableId(R.mipmap.home_background);
                    bannerData.add(defaultBanner);
                }
                // The pager is moved to position 1 without animation before the adapter is
                // notified.
                top_banner.setCurrentItem(1, false);
                bannerImageAdapter.notifyDataSetChanged();
            }

            // On failure the default image is added to whatever bannerData already holds, and the
            // page is not repositioned.
            @Override
            public void onFailure(Call<ApiCommonResult<HomeBannerResponse>> call, Throwable t) {
                Log.e("bannerDataFail", t.getMessage());
                HomeBannerResponse.Data defaultBanner = new HomeBannerResponse.Data();
                defaultBanner.setDrawableId(R.mipmap.home_background);
                bannerData.add(defaultBanner);
                bannerImageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Mirrors fetchBannerData for the vice banner: type 11 becomes 12 and the results go into
     * bannerData2 and vice_banner.
     */
    private void fetchBannerData2(BannerImageAdapter2 bannerImageAdapter) {
        Map<String, Object> data = new HashMap<>();
        data.put("current", 1);
        data.put("pageSize", 10);
        // Type 12 selects the entries for the vice banner.
        data.put("bannerType", 12);
        apiService.queryBanner(data).enqueue(new Callback<ApiCommonResult<HomeBannerResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<HomeBannerResponse>> call, Response<ApiCommonResult<HomeBannerResponse>> response) {
                if (response.body() != null && response.body().getResult() != null && response.body().getResult().getData() != null && response.body().getResult().getData().size() > 0) {
                    bannerData2.clear();
                    List<HomeBannerResponse.Data> tempData = new ArrayList<>();
                    for (HomeBannerResponse.Data tempDatum : response.body().getResult().getData()) {
                        // The same rules as the top banner apply: entries with isDeleted equal to
                        // 1 are dropped and at most six are kept.
                        if (tempDatum.getIsDeleted() != 1) {
                            tempData.add(tempDatum);
                        }
                    }
                    if (tempData.size() > 6) {
                        bannerData2.addAll(tempData.subList(0, 6));
                    } else
                        bannerData2.addAll(tempData);
                } else {
                    HomeBannerResponse.Data defaultBanner = new HomeBannerResponse.Data();
                    defaultBanner.setDrawableId(R.mipmap.home_background);
                    bannerData2.add(defaultBanner);
                }
                // Uses vice_banner, so this only runs after initViceBanner has assigned it.
                vice_banner.setCurrentItem(1, false);
                bannerImageAdapter.notifyDataSetChanged();
            }

            // As with the top banner, a failure appends the default image without clearing.
            @Override
            public void onFailure(Call<ApiCommonResult<HomeBannerResponse>> call, Throwable t) {
                Log.e("bannerDataFail", t.getMessage());
                HomeBannerResponse.Data defaultBanner = new HomeBannerResponse.Data();
                defaultBanner.setDrawableId(R.mipmap.home_background);
                bannerData2.add(defaultBanner);
                bannerImageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the temperature and the weather text, then picks an icon named after the returned icon
     * code.
     */
    private void fetchWeather() {
        apiService.weather().enqueue(new Callback<ApiCommonResult<WeatherResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<WeatherResponse>> call, Response<ApiCommonResult<WeatherResponse>> response) {
                // Nothing changes in the header when the body or the result is missing.
                if (response.body() != null && response.body().getResult() != null) {
                    WeatherResponse result = response.body().getResult();
                    tvTemperature.setText(result.getTemperature());
                    tvWeather.setText(result.getWeather());
                    try {
                        // 按图标编号反射查找 R.mipmap 中的天气图标
                        Class mipmapClass = Class.forName(getContext().getPackageName() + ".R$mipmap");
                        // The icon code becomes part of a field name: code "3" looks up
                        // weather_icon_3 in the app package's R.mipmap class.
                        Field field = mipmapClass.getField("weather_icon_" + result.getIcon());
                        // Resource id fields are static, hence the null instance passed to getInt.
                        Integer id = field.getInt(null);
                        weatherIcon.setImageDrawable(getResources().getDrawable(id));
                    } catch (Exception e) {
                        // A code with no matching drawable throws, is logged with the code, and
                        // leaves the current icon in place.
                        Log.e("", "cannot find weather icon for code:" + result.getIcon(), e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<WeatherResponse>> call, Throwable t) {
                Log.e("", "fetchWeather failed", t);
            }
        });
    }

    /**
     * Fetches the user's common apps, keeps at most seven and appends a fixed "more" entry. With
     * ten apps the grid shows seven plus "more"; with none it shows only "more".
     */
    private void fetchCommonApp() {
        apiService.getCommonWorkbenchQuery(new HashMap<String, Object>()).enqueue(new Callback<ApiCommonResult<WorkbenchItemBean>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<WorkbenchItemBean>> call, Response<ApiCommonResult<WorkbenchItemBean>> response) {
                if (response.body() != null) {
                    Integer status = response.body().getStatus();
                    WorkbenchItemBean result = response.body().getResult();
                    if (status.intValue() == RemoteErrorCode.SUCCESS.intValue() && result != null) {
                        // A missing list becomes empty so "more" is still added.
                        commonApp = result.getCommonApp();
                        if (commonApp == null) {
                            commonApp = new ArrayList<>();
                        }
                        // 最多展示7个，以及一个更多
                        if (commonApp.size() > 7) {
                            // subList gives a view of the first seven; adding "more" to it places
                            // the entry at index 7.
                            commonApp = commonApp.subList(0, 7);
                        }
                        // The "more" entry is built locally with a fixed icon, name and link code.
                        WorkbenchItemBean.AppBean moreApp = new WorkbenchItemBean.AppBean();
                        moreApp.setAppIcon("https://assets.example/smart-city/event-file-upload/20210422/c234325bda2f73f01cc110efd84bebf1.png");
                        moreApp.setAppName("更多");
                        moreApp.setAppLink("SCAPP_001_999");
                        // Type "4" marks the "more" entry as a jump target rather than a web link.
                        moreApp.setLinkType("4");
                        commonApp.add(moreApp);
                        // The adapter receives the new list object and is told to redraw.
                        appGridAdapter.setAppList(commonApp);
                        appGridAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<WorkbenchItemBean>> call, Throwable t) {
            }
        });
    }

    private void fetchTicketCount() {
        TicketListRequest request = new TicketListRequest();
        request.setCurrentPage(1);
        request.setPageSize(1);
        List<String> taskTypeIds = new ArrayList<>();
        taskTypeIds.add("ff8080817762c3660177ba6b0e240a3f");
        taskTypeIds.add("402880bf7737710f01773774cca90000");
        taskTypeIds.add("4028e3817849a788017849b594200006");
        taskTypeIds.add("ff808081783dfce801784e787f830856");
        taskTypeIds.add("ff808081783dfce80178480dea8b05fb");
        taskTypeIds.add("ff808081783dfce801783e19c7140013");
        taskTypeIds.add("4028e3817849a788017849b6e3da0007");
        taskTypeIds.add("ff8080817989f864017992da3ee502e3");
        taskTypeIds.add("ff80808179c1de8f0179f5138d501804");
        request.setTaskTypeIds(taskTypeIds);

        List<String> statusIds = new ArrayList<>();
        statusIds.add("Task_accept");
        statusIds.add("Task_handle");
        statusIds.add("Task_examine");
        request.setStatusIds(statusIds);
        apiService.ticketList(request).enqueue(new Callback<ApiCommonResult<TicketListResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<TicketListResponse>> call, Response<ApiCommonResult<TicketListResponse>> response) {
                if (response.code() == 200) {
                    if (response.body().getResult() != null
                            && response.body().getResult().getTotal() != null) {
                        Long total = response.body().getResult().getTotal();
                        ticketCount.setText("" + total);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<TicketListResponse>> call, Throwable t) {
                Log.e("", "ticketList failed");
            }
        });
    }

    private void fetchTaskCount() {
        Map<String, Object> map = new HashMap<>();
        apiService.taskList(map).enqueue(new Callback<ApiCommonResult<TicketListResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<TicketListResponse>> call, Response<ApiCommonResult<TicketListResponse>> response) {
                if (response.code() == 200) {
                    if (response.body().getResult() != null
                            && response.body().getResult().getTotal() != null) {
                        Long total = response.body().getResult().getTotal();
                        taskCount.setText("" + total);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<TicketListResponse>> call, Throwable t) {
                Log.e("", "taskList failed");
            }
        });
    }

    private void fetchSuperviseCount() {
        TicketListRequest request = new TicketListRequest();
        request.setCurrentPage(1);
        request.setPageSize(1);
        List<String> taskTypeIds = new ArrayList<>();
        taskTypeIds.add("ff80808178b770f40178c3bb87d70066");
        request.setTaskTypeIds(taskTypeIds);

        List<String> statusIds = new ArrayList<>();
        statusIds.add("Task_accept");
        statusIds.add("Task_handle");
        statusIds.add("Task_examine");
        request.setStatusIds(statusIds);
        apiService.ticketList(request).enqueue(new Callback<ApiCommonResult<TicketListResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<TicketListResponse>> call, Response<ApiCommonResult<TicketListResponse>> response) {
                if (response.code() == 200) {
                    if (response.body().getResult() != null
                            && response.body().getResult().getTotal() != null) {
                        Long total = response.body().getResult().getTotal();
                        superviseCount.setText("" + total);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<TicketListResponse>> call, Throwable t) {
                Log.e("", "superviseList failed");
            }
        });
    }

    /**
     * Handles only the scanner result. A URL opens in a web view; a string with no URI scheme is
     * treated as a meeting id and checked with the server; anything else, or no data, shows the
     * unsupported-code toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCAN_REQUEST) {
            // Set true as soon as a case is chosen, so the toast below only shows for content that
            // matched neither case.
            boolean recognize = false;
            if (data != null) {
                // The scanner returns the decoded text in the "content" extra.
                String content = data.getStringExtra("content");
                Log.e("HomeFragment", "content=" + content);
                // Strings that start with http, https, ftp or ftps, then "://" and a host, count
                // as web addresses.
                if (Pattern.matches("(ht|f)tp(s?)\\:\\/\\/[0-9a-zA-Z]([-.\\w]*[0-9a-zA-Z])*(:(0-9)*)*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\'\\/\\\\\\+&amp;%\\$#_=]*)?", content)) {
                    // 是网址
                    startActivity(new Intent(getContext(), WebViewActivity.class)
                            .putExtra("forceFinish", true)
                            .putExtra("webViewUrl", content));
                    // The web view opens with forceFinish set, like the banner links.
                    recognize = true;
                } else {
                    // Non-URL text is parsed only to read its scheme. Plain text such as "12345"
                    // has none, so it is treated as a meeting id, while text such as "tel:123" has
                    // a scheme and falls through to the toast.
                    Uri uri = Uri.parse(content);
                    String scheme = uri.getScheme();
                    // 否则是个id
                    if (scheme == null) {
                        // id
                        Map<String, Object> params = new HashMap<>();
                        // The same params map is reused later for the sign-in call, so both
                        // requests send the same conferenceId.
                        params.put("conferenceId", content);
                        // The dialog opens only if the server confirms the user is a participant;
                        // otherwise a toast says they are not.
                        apiService.queryIsMeetings(params).enqueue(new Callback<ApiCommonResult<MeetingResponse>>() {
                            @Override
                            public void onResponse(Call<ApiCommonResult<MeetingResponse>> call, Response<ApiCommonResult<MeetingResponse>> response) {
                                if (response.body() != null &&
                                        response.body().getResult() != null &&
                                        response.body().getResult().getMine()) {
                                    MeetingResponse result = response.body().getResult();
                                    // createDialog sets the dialog's content, so the views below
                                    // are looked up through the dialog.
                                    Dialog dialog = createDialog(R.layout.dialog_sign_in);
                                    TextView headline = dialog.findViewById(R.id.headline);// 标题
                                    TextView start_name = dialog.findViewById(R.id.start_name);// 发起人
                                    TextView start_unit = dialog.findViewById(R.id.start_unit);// 单位
                                    TextView meeting_place = dialog.findViewById(R.id.meeting_place);// 会议地点
                                    TextView meeting_time = dialog.findViewById(R.id.meeting_time);// 会议时间
                                    headline.setText(result.getTitle());
                                    start_name.setText(result.getCareateName());
                                    start_unit.setText(result.getMeettingUnit());
                                    meeting_place.setText(result.getAddress());
                                    meeting_time.setText(result.getStartTime());
                                    // The dialog is shown before its buttons are wired; the
                                    // listeners are attached right after.
                                    dialog.show();
                                    // Cancel simply closes the dialog without contacting the
                                    // server.
                                    dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Sign-in sends the conferenceId again and acts on the
                                    // returned status.
                                    dialog.findViewById(R.id.meetings).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            apiService.meetingSignIn(params).enqueue(new Callback<ApiCommonResult<Object>>() {
                                                @Override
                                                public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {
                                                    // 签到
                                                    if (response.body() != null &&
                                                            response.body().getStatus().intValue() == RemoteErrorCode.SUCCESS.intValue()) {
                                                        // On success the meeting dialog closes and a success
                                                        // dialog takes its place.
                                                        dialog.dismiss();
                                                        // 签到成功提示
                                                        Dialog dlg = createDialog(R.layout.dialog_succeed);
                                                        dlg.show();
                                                        // The success dialog closes itself after 2000 ms,
                                                        // and the task then cancels its own timer so the
                                                        // timer thread ends.
                                                        Timer dismissTimer = new Timer();
                                                        dismissTimer.schedule(new TimerTask() {
                                                            @Override
                                                            public void run() {
                                                                dlg.dismiss();
                                                                dismissTimer.cancel();
                                                            }
                                                        }, 2000);
                                                    } else {
                                                        // A non-success status closes the dialog without any
                                                        // message.
                                                        dialog.dismiss();
                                                    }
                                                }

                                                // A network failure leaves the meeting dialog open,
                                                // so the user can try again or cancel.
                                                @Override
                                                public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {

                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // 不是参会人
                                    Toast.makeText(mFragmentActivity, "不是参会人！", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiCommonResult<MeetingResponse>> call, Throwable t) {

                            }
                        });
                        // Set right after the request is queued, before any reply, so an id never
                        // triggers the unsupported toast.
                        recognize = true;
                    }
                }
            }
            // Reached with recognize false for null data and for text that has a scheme but is not
            // a matching URL.
            if (!recognize) {
                Toast.makeText(getContext(), "暂不支持扫描此类二维码", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Wraps the given layout in a dialog using the dialog_custom style, sized to three quarters of
     * the screen width with wrap-content height.
     */
    private Dialog createDialog(int id) {
        // The stored activity is the context, so the dialog stays usable in callbacks that run
        // after the request returns.
        Dialog dialog = new Dialog(mFragmentActivity, R.style.dialog_custom);
        View view = View.inflate(mFragmentActivity, id, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Width is 75 % of the display width in pixels: a 1080 px screen gives an 810 px dialog.
        layoutParams.width = (int) (dm.widthPixels * 0.75); // 窗口宽度
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;  //窗口高度
        dialogWindow.setAttributes(layoutParams);
        // Touches outside do not close the dialog; the buttons or the back key are needed to
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private float getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * Returns false for every key, so this fragment never reports a key event as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
