/*
 * Application subclass that starts third-party SDKs and holds app-wide state: a static instance
 * set in attachBaseContext, a list of open activities, the logged-in user kept in memory and in a
 * file, and the latest location fix. Umeng configuration and the image-selector loader are set up
 * in every process. Token restore, speech, location, crash reporting, the refresh header and the
 * meeting receiver are set up only when the current process name equals the package name. Once
 * doOpenRealTimeTrack starts the location client, fixes arrive every 30 s, and each successful fix
 * posts its coordinates to the server if a token is stored. MyReceiver turns meeting broadcasts
 * into fire-and-forget server calls keyed by room id.
 */
package com.evmevik.dataoffice1;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.iflytek.cloud.SpeechUtility;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.helper.PushHelper;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.request.UploadTrackRequest;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;
import com.evmevik.dataoffice1.util.StreamUtil;
import com.evmevik.dataoffice1.util.jump.JumpManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.common.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Application基类, 一些第三方库的初始化就放这里面吧
 * */
public class MainApplication extends Application {
    /**
     * Assigned in attachBaseContext, which runs before onCreate, so getInstance returns null only
     * before that point.
     */
    private static MainApplication mInstance;

    /**
     * MainActivity is never added to this list, so exit() finishes every other tracked activity
     * and leaves MainActivity open.
     */
    private ArrayList<Activity> activities = new ArrayList<>();

    /**
     * Written by setmLoggedInUser together with the file "mLoggedInUser" under getFilesDir; the
     * getter falls back to that file when this is null.
     */
    private LoggedInUser mLoggedInUser;

    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before onCreate and before any activity exists, so every activity starts in the
        // light theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        mInstance = this;

        JumpManager.getInstance().init();
    }

    public static MainApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化友盟SDK埋点
        initUmengSDK();

        // getCurProcessName returns "" when no running process matches this pid, so the equals
        // check fails and all main-process setup is skipped.
        if (getCurProcessName(this).equals(getPackageName())) {
            // 检查token
            initToken();
            // 初始化讯飞SDK
            SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID");
            // 初始化高德地图定位
            initLocationClient();

            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
            // 设置设备型号，方便排查问题
            strategy.setDeviceModel(Build.MODEL);
            // The third argument turns Bugly's debug mode off.
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);

            // 设置twinkling-refresh-layout上拉下拉时的头 部
            TwinklingRefreshLayout.setDefaultHeader(ProgressLayout.class.getName());

            // 监听会议回调
            regMeetingReceiver();

            // A static setting that turns off remote DevTools inspection for every WebView in this
            // process.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        //加载图片的处理类
        ISNav.getInstance().init(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });

    }

    private void initUmengSDK() {
        UMConfigure.setLogEnabled(true);
        // preInit runs before initPushSDK, which does the full push init only after its own checks
        // pass.
        PushHelper.preInit(this);
        //建议在子线程中调用
        initPushSDK();
    }

    // 初始化登录token
    private void initToken() {
        // The stored token is copied into LoginRepository only when the repository has none yet,
        // so a token already set in memory is never overwritten.
        if (LoginRepository.getInstance().getToken()==null){
            Object token = SharedPreferencesUtils.getParam(getApplicationContext(), "token", "");
            if (token != null){
                LoginRepository.getInstance().setToken(String.valueOf(token));
            }
        }
    }

    public ArrayList<Activity> getActivities() {
        return activities;
    }

    public void addActivity(Activity activity) {
        // Calling this with MainActivity does nothing.
        if (activity instanceof MainActivity) {
            return;
        }
        activities.add(activity);
    }

    public void deleteActivity(Activity activity) {
        // remove drops only the first matching entry, so an activity added twice leaves one copy
        // behind.
        if (activities.contains(activity))
            activities.remove(activity);
    }

    // 结束Activity
    public void exit() {
        // Null entries are skipped. The list is cleared only after every activity has been asked
        // to finish.
        for (Activity activity : activities) {
            if (null != activity) {
                activity.finish();
            }
        }
        activities.clear();
    }

    private void initPushSDK() {
        //只在主进程进行初始化
        if (MyPreferences.getInstance(this).hasAgreePrivacyAgreement()
                && PushHelper.isMainProcess(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushHelper.init(getApplicationContext());
                }
            }).start();
        }
    }

    /**
     * 获得当前用户的信息mLoggedInUser
     * @return current LoggedInUser
     */
    public LoggedInUser getmLoggedInUser() {
        // A value restored from the file is returned but not stored in the field, so each call
        // reads the file again until setmLoggedInUser is called. The path matches the one the
        // setter writes.
        if (mLoggedInUser!=null) {
            return mLoggedInUser;
        }else {
                LoggedInUser user = (LoggedInUser) StreamUtil.restoreObject(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "mLoggedInUser");
                return user;
        }
    }

    /**
     * 设置当前用户,并保存到文件
     */
    public void setmLoggedInUser(LoggedInUser user) {
        this.mLoggedInUser = user;
        StreamUtil.saveObject(getApplicationContext().getFilesDir() + File.separator + "mLoggedInUser",user);
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // An error code of 0 marks a successful fix. Only then are the coordinates updated
                // and uploaded.
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。

                    latitude = amapLocation.getLatitude();
                    longitude = amapLocation.getLongitude();

                    Log.d("",amapLocation.toString());

                    // Called once per successful fix, so one upload request is sent per 30 s
                    // interval while tracking is on.
                    uploadTrack();


                }else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError","location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * Both stay 0 until the first successful fix and then hold the most recent one.
     */
    public double latitude = 0;
    public double longitude = 0;

    /*
     上传轨迹
     */
    private void uploadTrack(){
        // 没有登录就不管了
        String token = (String) SharedPreferencesUtils.getParam(getApplicationContext(), "token", "");
        // Reads the token from preferences, not from LoginRepository. A null or empty token means
        // no request is sent.
        if (TextUtils.isEmpty(token))return;

        ApiService service = ServiceGenerator.getService(ApiService.class);
        UploadTrackRequest request  = new UploadTrackRequest();
        request.setLatitude(latitude);
        request.setLongitude(longitude);
        Call<ApiCommonResult<Object>> call = service.uploadTrack(request);
        // Both callbacks are empty: the result and any failure are ignored and the upload is not
        // retried.
        call.enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {
            }

            @Override
            public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {
            }
        });
    }

    /**
     * 开启实时轨迹
     */
    public void doOpenRealTimeTrack(){
        // Requires initLocationClient to have run, which happens only in the main process.
        mlocationClient.startLocation();
    }
    /**
     * 关闭实时轨迹
     */
    public void doCloseRealTimeTrack(){
        mlocationClient.stopLocation();
    }


    /**
     * 初始化高德地图相关功能
     */
    private void initLocationClient() {
        //初始化client
        mlocationClient = new AMapLocationClient(this);
        // The option is filled in with high-accuracy mode and a 30*1000 = 30000 ms interval, then
        // handed to the client. No fix is requested until startLocation is called.
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(locationListener);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒

        mLocationOption.setInterval(30*1000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
    }



    /**
     * Static, so the null check in regMeetingReceiver registers at most one receiver per process.
     */
    static MyReceiver receiver;

    void regMeetingReceiver() {
        if(receiver == null) {
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("onExitRoomActive");
            filter.addAction("onEnterRoom");
            filter.addAction("onDissolveRoom");//解散会议
            filter.addAction("onEnterMeetingRoom");
            filter.addAction("onRecordPresenter");
            filter.addAction("onLeaveRoom");//离开房间
            filter.addAction("onDissmissRoom");//关闭房间
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app's own
            // package, for the seven actions listed.
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    // 获取当前进程名
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for the running process whose pid matches this one and returns its name.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    public static class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String roomId = intent.getStringExtra("roomId");
            String action = intent.getAction();
            // Each action maps to one server call. Actions without a case are ignored, and roomId
            // is passed on even if the extra is absent.
            switch (action) {
                case "onDissolveRoom":
                    dissolveRoom(roomId);
                    break;
                case "onEnterRoom":
                    confirmVideoRoomEnter(roomId);
                    break;
                case "onExitRoomActive":
                    exitVideoRoom(roomId);
                    break;
                case "onEnterMeetingRoom":
                    enterMeetingRoom(roomId);
                    break;
                case "onLeaveRoom":
                    leaveMeetingRoom(roomId);
                    break;
                case "onRecordPresenter":
                    recordMeetingPresenter(roomId);
                    break;
                case "onDissmissRoom":
                    dismissMeetingRoom(roomId);
                    break;
            }
        }

    }


    // region 视频会议

    //解散组织
    public static void dissolveRoom(String mRoomId) {
        // Calls in the video-room group send the id under "roomId" and use inline empty callbacks.
        // The meeting-room calls below send it under "code" and use ApiService.ignoreRespCallBack.
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", mRoomId);
        ServiceGenerator.getService(ApiService.class).dissolveVideoRoom(map).enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {

            }

            @Override
            public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {

            }
        });

    }

    //会议开启
    public static void confirmVideoRoomEnter(String mRoomId) {
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", mRoomId);
        ServiceGenerator.getService(ApiService.class).confirmVideoRoomEnter(map).enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {

            }

            @Override
            public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {

            }
        });
    }

    //加入会议室
    public static void enterMeetingRoom(String mRoomId) {
        Map<String, Object> map = new HashMap<>();
        // The id is sent under "code", not "roomId".
        map.put("code", mRoomId);
        ServiceGenerator.getService(ApiService.class).enterMeetingRoom(map).enqueue(ApiService.ignoreRespCallBack);
    }

    //解散群组
    public static void dismissMeetingRoom(String mRoomId) {

        HashMap<String, Object> map = new HashMap<>();

        map.put("code", mRoomId);

        // As in the other meeting-room calls, the response is handled by the shared ignoring
        // callback.
        ServiceGenerator.getService(ApiService.class).dismissMeetingRoom(map).enqueue(ApiService.ignoreRespCallBack);
    }

    //录制视频
    public static void recordMeetingPresenter(String mRoomId) {

        HashMap<String, Object> map = new HashMap<>();

        map.put("code", mRoomId);

        ServiceGenerator.getService(ApiService.class).recordMeetingPresenter(map).enqueue(ApiService.ignoreRespCallBack);
    }

    //离开房间
    public static void leaveMeetingRoom(String mRoomId) {

        HashMap<String, Object> map = new HashMap<>();

        map.put("code", mRoomId);

        ServiceGenerator.getService(ApiService.class).leaveMeetingRoom(map).enqueue(ApiService.ignoreRespCallBack);
    }

    //退出通知
    public static void exitVideoRoom(String mRoomId) {
        Map<String, Object> map = new HashMap<>();
        // Like dissolveRoom, this sends "roomId", and both outcomes are discarded.
        map.put("roomId", mRoomId);
        ServiceGenerator.getService(ApiService.class).exitVideoRoom(map).enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {

            }

            @Override
            public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {

            }
        });
    }

    // endregion
}
