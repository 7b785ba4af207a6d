/*
 * Sets up Umeng push in two stages and reports the device token to the server. preInit runs first
 * and collects no device data. init is meant to follow privacy consent: it starts the SDK and
 * registers for push. On success the token is saved in LoginRepository and sent with the package
 * name in a device-register request whose response goes to a shared callback that ignores it.
 * isMainProcess lets callers limit this work to the main process.
 */
package com.evmevik.dataoffice1.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.request.DeviceRegisterRequest;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * 友盟推送：预初始化、初始化，注册成功后把设备码登记到服务端
 */
public class PushHelper {
    private static final String TAG = "PushHelper";
    private static final String APP_KEY = "YOUR_UMENG_APPKEY";
    private static final String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";
    private static final String CHANNEL = "Umeng";

    // 预初始化，不采集设备信息
    public static void preInit(Context context) {
        UMConfigure.preInit(context, APP_KEY, CHANNEL);
    }

    // 初始化并注册推送，同意隐私协议后调用
    public static void init(Context context) {
        UMConfigure.init(context, APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, MESSAGE_SECRET);
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "注册成功 deviceToken:" + deviceToken);
                LoginRepository.getInstance().setUmengDeviceId(deviceToken);
                DeviceRegisterRequest request = new DeviceRegisterRequest();
                request.setUmengDeviceId(deviceToken);
                request.setApplicationId(context.getPackageName());
                ServiceGenerator.getService(ApiService.class).deviceRegister(request).enqueue(ApiService.ignoreRespCallBack);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                // A failure is only logged; nothing is retried and the server is not told.
                Log.e(TAG, "注册失败 code:" + errCode + ", desc:" + errDesc);
            }
        });
    }

    // 当前进程名等于包名即为主进程
    public static boolean isMainProcess(Context context) {
        // Finds this process by pid in the running-process list and compares its name with the
        // package name; if the pid is not listed, the result is false.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return context.getPackageName().equals(appProcess.processName);
            }
        }
        return false;
    }
}
