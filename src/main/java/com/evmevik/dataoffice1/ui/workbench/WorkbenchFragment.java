/*
 * Builds the workbench screen: a status-bar spacer, a title fed by WorkbenchViewModel, a strip of
 * common-app icons and a four-column grid of all apps. onActivityCreated runs initView, initData
 * and addListener in that order, because the listeners are set on adapters that initData creates.
 * Tapping the edit entry swaps the icon strip for an editable, draggable grid. Adding and deleting
 * move beans between the two adapters, matched by app name and tracked through each bean's
 * addOrDel flag. The finish button submits the edited list, and the view model's result map
 * decides whether edit mode closes. The strip's view tag holds the latest common-app list, which
 * edit mode later reads.
 */
package com.evmevik.dataoffice1.ui.workbench;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.request.ClickLogReq;
import com.evmevik.dataoffice1.ui.BaseFragment;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.ui.workbench.adapter.WorkbenchAppItemDecoration;
import com.evmevik.dataoffice1.ui.workbench.adapter.WorkbenchApplicationAdapter;
import com.evmevik.dataoffice1.ui.workbench.adapter.WorkbenchItemTouchHelperCallback;
import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean;
import com.evmevik.dataoffice1.ui.workbench.widget.FlowLayout;
import com.evmevik.dataoffice1.util.CollectionUtil;
import com.evmevik.dataoffice1.util.DeviceUtil;
import com.evmevik.dataoffice1.util.jump.JumpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Both adapters hold AppBean objects that are matched across lists by getAppName, never by appId,
 * so two apps sharing a name are treated as one.
 */
public class WorkbenchFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; initView looks up every child from it, so it must exist
     * before onActivityCreated runs.
     */
    private View mContentView;

    /**
     * Spacer whose height initData sets to the status bar height.
     */
    private TextView mTvFiller;
    private TextView mTvTitle;
    private TextView mTvCancelEdit;
    private TextView mTvEditComplete;
    private TextView mTvCommonApplicationsSubtitle;
    /**
     * Shown outside edit mode; its tag caches the last list from getCommonAreaData for
     * clickEditFunction and the submit observer.
     */
    private FlowLayout mFlCommonApplicationsArea;
    /**
     * Visible only in edit mode; backed by mCommonApplicationsAdapter and made draggable by
     * mItemTouchHelper.
     */
    private RecyclerView mRvCommonApplicationsArea;
    private RecyclerView mRvAllApplicationsArea;

    /**
     * Its list is the working copy that clickItemAdd and clickItemDel change and
     * clickHeadEditCompleteButton submits.
     */
    private WorkbenchApplicationAdapter mCommonApplicationsAdapter;
    /**
     * Each item's addOrDel flag decides whether tapping its button adds it (true) or does nothing.
     */
    private WorkbenchApplicationAdapter mAllAppAdapter;
    private ItemTouchHelper mItemTouchHelper;

    private WorkbenchViewModel mWorkbenchViewModel;
    private FragmentActivity mFragmentActivity;

    private DisplayMetrics mDisplayMetrics;

    /**
     * Used only to send click logs; the responses are ignored.
     */
    private ApiService apiService = ServiceGenerator.getService(ApiService.class);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as the context for new views, toasts, Glide and intents throughout the fragment.
        mFragmentActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; this view is returned and the super call's return
        // value is discarded.
        mContentView = inflater.inflate(R.layout.fragment_notifications, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // addListener must come after initData, since mAllAppAdapter and
        // mCommonApplicationsAdapter are null until initData creates them.
        initView();
        initData();
        addListener();
    }

    private void initView() {
        mTvFiller = mContentView.findViewById(R.id.tv_filler);
        mTvTitle = mContentView.findViewById(R.id.tv_title);
        mTvCancelEdit = mContentView.findViewById(R.id.tv_cancel_edit);
        mTvEditComplete = mContentView.findViewById(R.id.tv_edit_complete);
        mTvCommonApplicationsSubtitle = mContentView.findViewById(R.id.tv_common_applications_subtitle);
        mFlCommonApplicationsArea = mContentView.findViewById(R.id.fl_common_applications_area);
        mRvCommonApplicationsArea = mContentView.findViewById(R.id.rv_common_applications_area);
        mRvAllApplicationsArea = mContentView.findViewById(R.id.rv_all_applications_area);
    }

    /**
     * Must run after initView, because it sizes mTvFiller and wires observers that write into the
     * looked-up views.
     */
    private void initData() {
        //获取屏幕信息
        mDisplayMetrics = getResources().getDisplayMetrics();

        //设置占位View的高度
        float statusBarHeight = DeviceUtil.getStatusBarHeight(mFragmentActivity);
        // Height is rounded to whole pixels, so a 63.5 px status bar gives a 64 px spacer.
        ConstraintLayout.LayoutParams fillerLayoutParams =
                new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(statusBarHeight));
        this.mTvFiller.setLayoutParams(fillerLayoutParams);

        //view model
        mWorkbenchViewModel = new ViewModelProvider(this, new WorkbenchViewModelFactory()).get(WorkbenchViewModel.class);

        //title
        mWorkbenchViewModel.getHeadTitleText().observe(getViewLifecycleOwner(), titleText -> this.mTvTitle.setText(titleText));

        //all app area
        initCommonApplicationsArea();
        initAllAppArea();

        //从服务器获取工作台应用项数据
        mWorkbenchViewModel.getWorkbenchAppData();

        //提交常用应用Data
        mWorkbenchViewModel.getSubmitCommonAppData().observe(getViewLifecycleOwner(), submitCommonApp -> {
            // A valid result is a map with exactly one entry, a status code to a message; any
            // other size shows the generic network failure toast.
            if (submitCommonApp.size() == 1) {
                Map.Entry<Integer, String> entry = submitCommonApp.entrySet().iterator().next();
                Integer submitCommonAppStatus = entry.getKey();
                String submitCommonAppStateStr = entry.getValue();
                // Status 0 leaves edit mode; any other code only shows the returned message and
                // keeps edit mode open.
                if (submitCommonAppStatus == 0) {
                    //修改head
                    this.resetHeadTitle();

                    //修改应用区样式
                    this.resetAppArea2EditComplete();

                    //通知data变更
                    mCommonApplicationsAdapter.setEditState(false);

                    //取出缓存数据
                    Object tag = mFlCommonApplicationsArea.getTag();
                    List<WorkbenchItemBean.AppBean> appBeans;
                    // The tag is only checked and cast here; the list passed to editComplete is
                    // the adapter's edited list. If the cast returns null the handler returns
                    // early and mAllAppAdapter stays in edit state.
                    if (tag instanceof List) {
                        appBeans = mCommonApplicationsAdapter.getWorkbenchItemBeans();
                        List<WorkbenchItemBean.AppBean> appBeanList = CollectionUtil.castList(tag, WorkbenchItemBean.AppBean.class);
                        if (appBeanList == null) {
                            return;
                        }
                        // The strip's icons are cleared before editComplete receives the edited
                        // list.
                        this.mFlCommonApplicationsArea.removeAllViews();
                        //修改缓存数据
                        mWorkbenchViewModel.editComplete(appBeans);
                        Toast.makeText(mFragmentActivity, submitCommonAppStateStr, Toast.LENGTH_SHORT).show();
                    }
                    // Reached whether or not the tag held a list, provided the early return above
                    // was not taken.
                    mAllAppAdapter.setEditState(false);
                } else {
                    // Failure path: the server message is shown and both adapters remain in edit
                    // state.
                    Toast.makeText(mFragmentActivity, submitCommonAppStateStr, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mFragmentActivity, "网络/服务器不太给力，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets up the edit-mode grid; the view-mode strip is filled by the observer registered first.
     */
    private void initCommonApplicationsArea() {
        initCommonApplicationsFlowData();
        //RecyclerView-adapter
        //定义一个显示四列Item的布局管理器
        GridLayoutManager manager = new GridLayoutManager(mFragmentActivity, 4);

        //设置布局管理器
        mRvCommonApplicationsArea.setLayoutManager(manager);

        //item decoration
        mRvCommonApplicationsArea.addItemDecoration(new WorkbenchAppItemDecoration(mFragmentActivity));
        // Zero durations and no change animations make the frequent notifyData refreshes from add,
        // delete and drag redraw at once. The cast holds for RecyclerView's default
        // DefaultItemAnimator.
        RecyclerView.ItemAnimator itemAnimator = mRvCommonApplicationsArea.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setAddDuration(0L);
            itemAnimator.setChangeDuration(0L);
            itemAnimator.setMoveDuration(0L);
            itemAnimator.setRemoveDuration(0L);
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        //创建适配器
        mCommonApplicationsAdapter = new WorkbenchApplicationAdapter(mFragmentActivity, null);

        //设置适配器
        mRvCommonApplicationsArea.setAdapter(mCommonApplicationsAdapter);

        //创建 ItemTouchHelper 并设置回调
        mItemTouchHelper = new ItemTouchHelper(new WorkbenchItemTouchHelperCallback(mCommonApplicationsAdapter, null));
        //ItemHelper与RecyclerView绑定
        mItemTouchHelper.attachToRecyclerView(mRvCommonApplicationsArea);
    }

    /**
     * Rebuilds the strip each time getCommonAreaData emits, so the strip always mirrors the latest
     * list.
     */
    private void initCommonApplicationsFlowData() {
        // Sizes are given in points, a physical unit, so pixels scale with xdpi: at 320 xdpi, 18
        // pt is 80 px, 2 pt is about 8.9, rounded to 9, and 1 pt is about 4.4, rounded to 4.
        int iconSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 18, mDisplayMetrics));
        int margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 2, mDisplayMetrics));
        int marginVertical = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 1, mDisplayMetrics));
        mWorkbenchViewModel.getCommonAreaData().observe(getViewLifecycleOwner(), workbenchAppList -> {
            this.mFlCommonApplicationsArea.removeAllViews();
            if (workbenchAppList != null) {
                boolean showMoreApplications = false;
                int workbenchAppListSize = workbenchAppList.size();
                // Only the first four apps get icons: with 6 apps, icons 0 to 3 are drawn and a
                // "more" icon follows; with exactly 4 there is no "more" icon.
                if (workbenchAppListSize > 4) {
                    workbenchAppListSize = 4;
                    showMoreApplications = true;
                }
                for (int x = 0; x < workbenchAppListSize; x++) {
                    ImageView imageView = new ImageView(mFragmentActivity);
                    imageView.setId(View.generateViewId());
                    ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(iconSize, iconSize);
                    marginLayoutParams.setMargins(margin, marginVertical, margin, marginVertical);
                    imageView.setLayoutParams(marginLayoutParams);
                    WorkbenchItemBean.AppBean appBean = workbenchAppList.get(x);
                    // Each icon carries its bean as its tag.
                    imageView.setTag(appBean);
                    int resId = appBean.getResId();
                    // A resId of 0 means there is no local drawable, so the URL is loaded with
                    // Glide; an empty URL leaves the icon blank.
                    if (resId == 0) {
                        String appIcon = appBean.getAppIcon();
                        if (!TextUtils.isEmpty(appIcon)) {
                            Glide.with(mFragmentActivity).load(appIcon).into(imageView);
                        }
                    } else {
                        imageView.setImageResource(resId);
                    }
                    this.mFlCommonApplicationsArea.addView(imageView);
                }
                if (showMoreApplications) {
                    // Placeholder bean for the "more" icon; it is not added to workbenchAppList,
                    // so edit mode never sees it.
                    WorkbenchItemBean.AppBean appBean = new WorkbenchItemBean.AppBean();
                    appBean.setAppId("");
                    appBean.setAddOrDel(false);
                    appBean.setResId(R.mipmap.workbench_more_app);
                    appBean.setAppName("更多");
                    appBean.setCommonAppArea(true);
                    appBean.setItemMainTitle("");
                    appBean.setItemType(1);
                    appBean.setLinkType("4");
                    appBean.setAppLink("");
                    appBean.setLinkParam("");

                    ImageView imageView = new ImageView(mFragmentActivity);
                    imageView.setId(View.generateViewId());
                    ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(iconSize, iconSize);
                    // Unlike the app icons, the "more" icon has no vertical margin.
                    marginLayoutParams.setMargins(margin, 0, margin, 0);
                    imageView.setLayoutParams(marginLayoutParams);
                    imageView.setTag(appBean);
                    int resId = appBean.getResId();
                    if (resId == 0) {
                        String appIcon = appBean.getAppIcon();
                        if (!TextUtils.isEmpty(appIcon)) {
                            Glide.with(mFragmentActivity).load(appIcon).into(imageView);
                        }
                    } else {
                        imageView.setImageResource(resId);
                    }
                    this.mFlCommonApplicationsArea.addView(imageView);
                }
            } else {
                // A null list is replaced with an empty one so the tag is always a List, letting
                // edit mode open with no common apps.
                workbenchAppList = new ArrayList<>(2);
            }

            //暂时存储数据,编辑状态时使用
            this.mFlCommonApplicationsArea.setTag(workbenchAppList);
        });
    }

    private void initAllAppArea() {
        RecyclerView.ItemAnimator itemAnimator = mRvAllApplicationsArea.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setAddDuration(0L);
            itemAnimator.setChangeDuration(0L);
            itemAnimator.setMoveDuration(0L);
            itemAnimator.setRemoveDuration(0L);
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        //定义一个显示四列Item的布局管理器
        GridLayoutManager manager = new GridLayoutManager(mFragmentActivity, 4);
        mRvAllApplicationsArea.setLayoutManager(manager);
        mRvAllApplicationsArea.addItemDecoration(new WorkbenchAppItemDecoration(mFragmentActivity));

        mAllAppAdapter = new WorkbenchApplicationAdapter(mFragmentActivity, null);
        mRvAllApplicationsArea.setAdapter(mAllAppAdapter);

        mWorkbenchViewModel.getAllAppAreaData().observe(getViewLifecycleOwner(), workbenchItemBeans -> {
            // Each emission replaces the grid's data wholesale.
            this.mAllAppAdapter.notifyData(workbenchItemBeans);
        });
    }

    /**
     * Ignores null beans and taps made in edit mode. The edit entry, matched by app name, opens
     * edit mode; any other app is first click-logged and then opened according to its linkType.
     */
    private void clickApplicationModule(WorkbenchItemBean.AppBean workbenchItemBean) {
        //点击应用
          if (workbenchItemBean == null) return;
        //编辑状态时不响应点击
        if (workbenchItemBean.isChangeEdit()) {
            return;
        }

        String appName = workbenchItemBean.getAppName();
        if (TextUtils.equals("编辑", appName)) {
            this.clickEditFunction();
        } else {
            // The link parameter string is parsed as JSON. Gson reads JSON numbers as Double, so
            // {"burriedKey":"crm"} gives "crm" but {"burriedKey":12} gives "12.0".
            HashMap linkParamMap;
            String burriedKey = "";
            if (!TextUtils.isEmpty(workbenchItemBean.getLinkParam())) {
                Gson gson = new Gson();
                linkParamMap = gson.fromJson(workbenchItemBean.getLinkParam(), HashMap.class);
                if (linkParamMap.get("burriedKey") != null) {
                    burriedKey = String.valueOf(linkParamMap.get("burriedKey"));
                }
            }
             if (!TextUtils.isEmpty(burriedKey)) {
                ClickLogReq clickLogReq = new ClickLogReq();
                clickLogReq.setApplication(burriedKey);
                clickLogReq.setSrcSystem("1");
                 // Logging is enqueued asynchronously and does not delay the navigation below.
                 apiService.clickLog(clickLogReq).enqueue(ApiService.ignoreRespCallBack);
            }

                String linkType = workbenchItemBean.getLinkType();
                String appLink = workbenchItemBean.getAppLink();

                // Link type "4" hands the link and its raw parameters to JumpManager, "31" opens a
                // plain web page, and "32" opens a web page titled with the app name. Any other
                // type does nothing.
                if (TextUtils.equals(linkType, "4")) {
                String linkParam = workbenchItemBean.getLinkParam();
                JumpManager.getInstance().jumpTo(mFragmentActivity, appLink, linkParam, null);
            } else if (TextUtils.equals(linkType, "31")) {
                Intent intent = new Intent(mFragmentActivity, WebViewActivity.class);
                intent.putExtra("webViewUrl", appLink);
                startActivity(intent);
            } else if (TextUtils.equals(linkType, "32")) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("webViewUrl", appLink);
                intent.putExtra("title", appName);
                intent.putExtra("hasTitle", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Switches the layout to edit mode and reloads the cached common list into the editable grid.
     * If the tag is not a list or cannot be cast, only the visibility changes happen.
     */
    private void clickEditFunction() {
        this.mFlCommonApplicationsArea.setVisibility(View.GONE);
        this.mRvCommonApplicationsArea.setVisibility(View.VISIBLE);
        this.mTvCommonApplicationsSubtitle.setVisibility(View.VISIBLE);
        this.mTvCancelEdit.setVisibility(View.VISIBLE);
        this.mTvEditComplete.setVisibility(View.VISIBLE);

        Object tag = this.mFlCommonApplicationsArea.getTag();
        List<WorkbenchItemBean.AppBean> appBeans;
        if (tag instanceof List) {
            appBeans = CollectionUtil.castList(tag, WorkbenchItemBean.AppBean.class);
            if (appBeans != null) {
                // Every cached bean is marked for edit display as a common-area item of type 1
                // whose button means delete.
                for (WorkbenchItemBean.AppBean appBean : appBeans) {
                    appBean.setChangeEdit(true);
                    appBean.setAddOrDel(false);
                    appBean.setCommonAppArea(true);
                    appBean.setItemType(1);
                }
                mCommonApplicationsAdapter.notifyData(appBeans);
                List<WorkbenchItemBean.AppBean> workbenchItemBeans = mAllAppAdapter.getWorkbenchItemBeans();
                // All-app entries whose names match a common app get addOrDel false, so they
                // cannot be added twice. Other entries keep their current flag: with common [A, B]
                // and all [A, B, C], A and B become false and C is unchanged.
                for (int x = 0; x < appBeans.size(); x++) {
                    WorkbenchItemBean.AppBean appBean = appBeans.get(x);
                    for (int y = 0; y < workbenchItemBeans.size(); y++) {
                        WorkbenchItemBean.AppBean workbenchItemBean = workbenchItemBeans.get(y);
                        if (TextUtils.equals(appBean.getAppName(), workbenchItemBean.getAppName())) {
                            workbenchItemBean.setAddOrDel(false);
                        }
                    }
                }
                // Every all-app tile is put into edit display as well.
                for (WorkbenchItemBean.AppBean workbenchItemBean : workbenchItemBeans) {
                    workbenchItemBean.setChangeEdit(true);
                }
                mAllAppAdapter.notifyData(workbenchItemBeans);
            }
        }
    }

    /**
     * Item taps are wired only on the all-app grid, so clickApplicationModule, including the edit
     * entry, is reached only from there.
     */
    private void addListener() {
        //完成
        this.mTvEditComplete.setOnClickListener(v -> {
            this.clickHeadEditCompleteButton();
        });
        //取消编辑
        this.mTvCancelEdit.setOnClickListener(v -> {
            this.clickHeadCancelEditButton();
        });

        //添加
        this.mAllAppAdapter.setOnItemAddOrDelClickListener((view, position, workbenchItemBean) -> {
            this.clickItemAdd(workbenchItemBean);
        });

        this.mCommonApplicationsAdapter.setOnItemAddOrDelClickListener((view, position, workbenchItemBean) -> this.clickItemDel(workbenchItemBean));
        //点击事件
        this.mAllAppAdapter.setOnItemClickListener((view, position, workbenchItemBean) -> {
            this.clickApplicationModule(workbenchItemBean);
        });
    }

    private void clickHeadEditCompleteButton() {
        // The result arrives asynchronously through the getSubmitCommonAppData observer registered
        // in initData.
        this.mWorkbenchViewModel.submitCommonAppData(mCommonApplicationsAdapter.getWorkbenchItemBeans());
    }

    /**
     * Restores the normal layout and edit flags without reverting the adapters' lists;
     * clickEditFunction reloads the common grid from the strip's tag the next time edit mode
     * opens.
     */
    private void clickHeadCancelEditButton() {
        this.resetHeadTitle();
        this.resetAppArea2CancelEdit();
        this.mCommonApplicationsAdapter.setEditState(false);
        this.mAllAppAdapter.setEditState(false);
    }

    /**
     * Acts only on common-area beans whose addOrDel is false. It removes the last entry with the
     * same name, scanning from the end, then sets the matching all-app entry back to addOrDel true
     * so it can be added again.
     */
    private void clickItemDel(WorkbenchItemBean.AppBean workbenchItemBean) {
        if (!workbenchItemBean.isAddOrDel()) {
            List<WorkbenchItemBean.AppBean> workbenchItemBeansComMod = mCommonApplicationsAdapter.getWorkbenchItemBeans();
            for (int index = workbenchItemBeansComMod.size() - 1; index >= 0; index--) {
                WorkbenchItemBean.AppBean appBean = workbenchItemBeansComMod.get(index);
                if (TextUtils.equals(workbenchItemBean.getAppName(), appBean.getAppName())) {
                    workbenchItemBeansComMod.remove(index);
                    this.mCommonApplicationsAdapter.notifyData(workbenchItemBeansComMod);
                    break;
                }
            }
            List<WorkbenchItemBean.AppBean> workbenchItemBeansAll = mAllAppAdapter.getWorkbenchItemBeans();
            for (int index = 0; index < workbenchItemBeansAll.size(); index++) {
                WorkbenchItemBean.AppBean appBean = workbenchItemBeansAll.get(index);
                if (TextUtils.equals(workbenchItemBean.getAppName(), appBean.getAppName())) {
                    appBean.setAddOrDel(true);
                    this.mAllAppAdapter.notifyData(workbenchItemBeansAll);
                    break;
                }
            }
        }
    }

    /**
     * Acts only when the tapped all-app bean has addOrDel true, and copies it into the common list
     * as a new bean so the two lists never share that object.
     */
    private void clickItemAdd(WorkbenchItemBean.AppBean workbenchItemBean) {
        if (workbenchItemBean.isAddOrDel()) {
            List<WorkbenchItemBean.AppBean> workbenchItemBeansComMod = mCommonApplicationsAdapter.getWorkbenchItemBeans();
            // Adding is refused with a toast when the common list already holds 7 entries.
            if (workbenchItemBeansComMod.size() == 7) {
                Toast.makeText(mFragmentActivity, "请先清理已有常用应用", Toast.LENGTH_LONG).show();
                return;
            }
            boolean equalsDumplicate = false;

            WorkbenchItemBean.AppBean commonApp;
            for (Iterator<WorkbenchItemBean.AppBean> iterator = workbenchItemBeansComMod.iterator(); iterator.hasNext(); ) {
                commonApp = iterator.next();
                if (TextUtils.equals(commonApp.getAppName(), workbenchItemBean.getAppName())) {
                    equalsDumplicate = true;
                    break;
                }
            }

            // A name already in the common list makes the tap a silent no-op.
            if (equalsDumplicate) {
                return;
            }

            WorkbenchItemBean.AppBean newCommonApp = new WorkbenchItemBean.AppBean();
            newCommonApp.setAppId(workbenchItemBean.getAppId());
            newCommonApp.setAddOrDel(false);
            newCommonApp.setResId(workbenchItemBean.getResId());
            newCommonApp.setAppName(workbenchItemBean.getAppName());
            newCommonApp.setCommonAppArea(true);
            newCommonApp.setItemMainTitle("");
            newCommonApp.setItemType(1);
            // Copies the source's edit flag so the new tile shows in the same edit state as the
            // grid.
            newCommonApp.setChangeEdit(workbenchItemBean.isChangeEdit());
            newCommonApp.setAppIcon(workbenchItemBean.getAppIcon());
            newCommonApp.setLinkType(workbenchItemBean.getLinkType());
            newCommonApp.setAppLink(workbenchItemBean.getAppLink());
            newCommonApp.setLinkParam(workbenchItemBean.getLinkParam());
            workbenchItemBeansComMod.add(newCommonApp);
            this.mCommonApplicationsAdapter.notifyData(workbenchItemBeansComMod);

            List<WorkbenchItemBean.AppBean> workbenchItemBeansAll = this.mAllAppAdapter.getWorkbenchItemBeans();
            // The first all-app entry with that name is flipped to false, which disables its add
            // button until the app is deleted again.
            for (int i = 0; i < workbenchItemBeansAll.size(); i++) {
                WorkbenchItemBean.AppBean appBean = workbenchItemBeansAll.get(i);
                if (TextUtils.equals(appBean.getAppName(), workbenchItemBean.getAppName())) {
                    appBean.setAddOrDel(false);
                    this.mAllAppAdapter.notifyData(workbenchItemBeansAll);
                    break;
                }
            }
        }
    }

    /**
     * The new title text reaches mTvTitle through the getHeadTitleText observer, not from here.
     */
    private void resetHeadTitle() {
        this.mTvCancelEdit.setVisibility(View.GONE);
        this.mWorkbenchViewModel.changeHeadTitle2NormalState();
        this.mTvEditComplete.setVisibility(View.GONE);
    }

    /**
     * Lays out the same views as resetAppArea2CancelEdit; the submit observer uses this one.
     */
    private void resetAppArea2EditComplete() {
        this.mTvCommonApplicationsSubtitle.setVisibility(View.GONE);
        this.mRvCommonApplicationsArea.setVisibility(View.GONE);
        this.mFlCommonApplicationsArea.setVisibility(View.VISIBLE);
    }

    private void resetAppArea2CancelEdit() {
        this.mTvCommonApplicationsSubtitle.setVisibility(View.GONE);
        this.mRvCommonApplicationsArea.setVisibility(View.GONE);
        this.mFlCommonApplicationsArea.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false for every key without handling any of them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
