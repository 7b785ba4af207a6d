/*
 * Holds the workbench screen's state as LiveData: the head title, the common-app list, a flattened
 * all-apps list and the result of submitting common apps. getWorkbenchAppData first reads the
 * cached WorkbenchItemBean for the logged-in user through RoomHelper. It passes the result to a
 * main-looper Handler, which shows cached data if there is any and then requests fresh data from
 * WorkbenchRepository. Fresh data is saved through RoomHelper before analysisWorkbenchData
 * publishes it. Submission turns the chosen apps into a list of app ids and reports the outcome as
 * a one-entry map keyed by a status code.
 */
package com.evmevik.dataoffice1.ui.workbench;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evmevik.dataoffice1.BaseViewModel;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.data.WorkbenchRepository;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.data.model.workbench.ISubmitCommonAppDataCallBack;
import com.evmevik.dataoffice1.data.model.workbench.IWorkbenchDataCallBack;
import com.evmevik.dataoffice1.ui.workbench.bean.SubmitCommonAppDataBean;
import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean;
import com.evmevik.dataoffice1.util.RoomHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkbenchViewModel extends BaseViewModel {

    /**
     * Used for both the network fetch and the submission; the factory supplies a new instance.
     */
    private final WorkbenchRepository mWorkbenchRepository;

    private MutableLiveData<String> mHeadTitleText;

    /**
     * Each posted map is built fresh per submitCommonAppData call; key 0 means success, 1 a
     * failure or missing input, 2 an exception, and the value is the message to show.
     */
    private final MutableLiveData<Map<Integer, String>> mSubmitCommonAppData;

    /**
     * Fed both by cached or server data through analysisWorkbenchData and by editComplete after
     * the user edits.
     */
    private MutableLiveData<List<WorkbenchItemBean.AppBean>> mCommonAppData;

    /**
     * A flat list in which each group header (item type 0) is followed by that group's apps (item
     * type 1).
     */
    private MutableLiveData<List<WorkbenchItemBean.AppBean>> mAllAppDefaultData;

    /**
     * Runs on the main looper, so the handling below happens on the main thread whichever thread
     * RoomHelper calls afterGetting on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A what of 0 carries a cached bean and a what of 1 means nothing was cached; both
            // paths end in a network request, so the screen is later refreshed from the server.
            switch (msg.what) {
                case 0:
                    if (msg.obj instanceof WorkbenchItemBean) {
                        analysisWorkbenchData((WorkbenchItemBean) msg.obj);
                        // Cached data is shown first, then replaced once the network response has
                        // been saved.
                        getWorkbenchDataFromNet();
                    }
                    break;
                case 1:
                    // 数据库无数据
                    getWorkbenchDataFromNet();
                    break;
                default:
                    break;
            }
        }
    };

    public WorkbenchViewModel(Application application, WorkbenchRepository workbenchRepository) {
        super(application);
        this.mWorkbenchRepository = workbenchRepository;
        mSubmitCommonAppData = new MutableLiveData<>();
        mCommonAppData = new MutableLiveData<>();
        mAllAppDefaultData = new MutableLiveData<>();
        initHeadTitleText();
    }

    private void initHeadTitleText() {
        mHeadTitleText = new MutableLiveData<>();
        mHeadTitleText.postValue("工作台");
    }

    public LiveData<String> getHeadTitleText() {
        return mHeadTitleText;
    }

    // 编辑完成返回的常用应用数据
    public void editComplete(List<WorkbenchItemBean.AppBean> data) {
        // The edited list replaces the common-area data directly; nothing here saves or submits
        // it, which submitCommonAppData does separately.
        mCommonAppData.postValue(data);
    }

    /*
     * 常用区域
     */
    public LiveData<List<WorkbenchItemBean.AppBean>> getCommonAreaData() {
        return mCommonAppData;
    }

    /*
     * 添加常用应用区域
     */
    public LiveData<List<WorkbenchItemBean.AppBean>> getAllAppAreaData() {
        return mAllAppDefaultData;
    }

    /*
     * 获取工作台数据  业务流程: 先加载本地数据, 再从网络获取最新数据
     */
    public void getWorkbenchAppData() {
        // Without a logged-in user with a non-empty id there is no key to read the cache by, so
        // the method returns and no LiveData changes.
        LoggedInUser loggedInUser = MainApplication.getInstance().getmLoggedInUser();
        if (loggedInUser == null) {
            return;
        }
        String userId = loggedInUser.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // 先从数据库中获取本地数据进行加载
        RoomHelper.getData(userId, WorkbenchItemBean.class, new RoomHelper.IDatabaseGetDataCallback<WorkbenchItemBean>() {
            @Override
            public void afterGetting(WorkbenchItemBean workbenchItemBean) {
                // The message targets mHandler, so sending it moves the result onto the main
                // thread before analysisWorkbenchData and the network call run.
                Message message = mHandler.obtainMessage();
                if (workbenchItemBean != null) {
                    message.what = 0;
                    message.obj = workbenchItemBean;
                } else {
                    message.what = 1;
                }
                mHandler.sendMessage(message);
            }

            @Override
            public void beforeGetting() {
            }
        });
    }

    private void getWorkbenchDataFromNet() {
        // The fail and exception callbacks are empty, so a failed refresh leaves whatever the
        // cache already showed.
        mWorkbenchRepository.getWorkbenchData(new IWorkbenchDataCallBack() {
            @Override
            public void onGetWorkbenchDataSuccess(WorkbenchItemBean workbenchItemBean) {
                // 获取成功后解析并刷新界面
                LoggedInUser loggedInUser = MainApplication.getInstance().getmLoggedInUser();
                if (loggedInUser == null) {
                    return;
                }
                String userId = loggedInUser.getUserId();
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                // 保存到数据库后刷新界面
                RoomHelper.saveData(userId, workbenchItemBean, new RoomHelper.IDatabaseSaveDataCallback() {
                    @Override
                    public void beforeSaving() {

                    }

                    @Override
                    public void afterSaving() {
                        // Publishing only after saving means the screen shows data that has
                        // already been written under this userId.
                        analysisWorkbenchData(workbenchItemBean);
                    }
                });
            }

            @Override
            public void onGetWorkbenchDataFail() {

            }

            @Override
            public void onGetWorkbenchDataException(Throwable ex) {

            }
        });
    }

    // 解析数据
    private void analysisWorkbenchData(WorkbenchItemBean workbenchItemBean) {
        // Common apps are posted exactly as returned, possibly null; only the all-apps list is
        // rebuilt.
        mCommonAppData.postValue(workbenchItemBean.getCommonApp());
        List<WorkbenchItemBean.AllAppBean> allAppBeans = workbenchItemBean.getAllApp();
        // With no all-apps list, mAllAppDefaultData keeps its previous value.
        if (allAppBeans != null) {
            List<WorkbenchItemBean.AppBean> allAppList = new ArrayList<>();
            for (int i = 0; i < allAppBeans.size(); i++) {
                WorkbenchItemBean.AllAppBean allAppBean = allAppBeans.get(i);
                // A group whose app list is absent counts as a group with no apps.
                List<WorkbenchItemBean.AppBean> appList = allAppBean.getGroupApps() == null ? new ArrayList<>() : allAppBean.getGroupApps();
                // A synthetic header row that carries the group name as its main title and item
                // type 0.
                WorkbenchItemBean.AppBean appBean = new WorkbenchItemBean.AppBean();
                appBean.setItemMainTitle(allAppBean.getGroupName());
                appBean.setCommonAppArea(false);
                appBean.setChangeEdit(false);
                appBean.setAddOrDel(true);
                appBean.setItemType(0); // 分组标题
                allAppList.add(appBean);
                // The group's own AppBean objects are changed in place, so the same objects inside
                // workbenchItemBean carry these flags too. Groups A with two apps and B with none
                // give four rows: header A, a1, a2, header B.
                for (int j = 0; j < appList.size(); j++) {
                    WorkbenchItemBean.AppBean groupApp = appList.get(j);
                    groupApp.setAddOrDel(true);
                    groupApp.setItemMainTitle(allAppBean.getGroupName());
                    groupApp.setItemType(1);
                    groupApp.setChangeEdit(false);
                    groupApp.setCommonAppArea(false);
                    groupApp.setResId(0);
                }
                allAppList.addAll(appList);
            }
            mAllAppDefaultData.postValue(allAppList);
        }
    }

    /*
     * 提交常用应用数据到服务器
     */
    public void submitCommonAppData(List<WorkbenchItemBean.AppBean> data) {
        // Each call builds a new map with room for its single entry, so observers always see a
        // fresh object whose key is the status.
        final Map<Integer, String> map = new HashMap<>(2);
        // A null list is reported as failure (key 1) without contacting the server; an empty list
        // is still submitted, with no app ids.
        if (data == null) {
            map.put(1, "网络/服务器不太给力，请稍后重试！");
            mSubmitCommonAppData.postValue(map);
            return;
        }
        LoggedInUser loggedInUser = MainApplication.getInstance().getmLoggedInUser();
        if (loggedInUser == null) {
            map.put(1, "网络/服务器不太给力，请稍后重试！");
            mSubmitCommonAppData.postValue(map);
            return;
        }
        String userId = loggedInUser.getUserId();
        SubmitCommonAppDataBean submitCommonAppDataBean = new SubmitCommonAppDataBean();
        submitCommonAppDataBean.setUserId(userId);
        List<String> apps = new ArrayList<>();
        // Ids are collected in the order of data, so the server receives them in that order.
        for (WorkbenchItemBean.AppBean appBean : data) {
            apps.add(appBean.getAppId());
        }
        submitCommonAppDataBean.setAppIds(apps);
        mWorkbenchRepository.submitCommonAppData(submitCommonAppDataBean, new ISubmitCommonAppDataCallBack() {
            @Override
            public void onSubmitCommonAppDataSuccess() {
                map.put(0, "提交成功");
                mSubmitCommonAppData.postValue(map);
            }

            @Override
            public void onSubmitCommonAppDataFail() {
                map.put(1, "网络/服务器不太给力，请稍后重试！");
                mSubmitCommonAppData.postValue(map);
            }

            @Override
            public void onSubmitCommonAppDataException(Throwable ex) {
                // Key 2 tells exceptions apart from plain failures, although the message text is
                // the same.
                map.put(2, "网络/服务器不太给力，请稍后重试！");
                mSubmitCommonAppData.postValue(map);
            }
        });
    }

    public LiveData<Map<Integer, String>> getSubmitCommonAppData() {
        return mSubmitCommonAppData;
    }

    /**
     * Restores the title posted at construction.
     */
    public void changeHeadTitle2NormalState() {
        mHeadTitleText.postValue("工作台");
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // 移除未处理的消息, 避免 Handler 内存泄漏
        mHandler.removeCallbacksAndMessages(null);
    }
}
