/*
 * Base for the app's activities. On creation it applies status-bar styling, registers with
 * MainApplication and marks a message read when the launch intent carries a messageId. Status-bar
 * styling is applied again after every setContentView overload, reading isReservedTop each time.
 * dispatchTouchEvent drops a repeated ACTION_DOWN that lands near the previous one shortly after,
 * using isFastClick and the stored touch position together. It also offers one progress dialog
 * fragment, default Resources configuration, and fire-and-forget calls for read state and click
 * logs.
 */
package com.evmevik.dataoffice1;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.dialog.ProgressDialogFragment;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.request.ClickLogReq;
import com.evmevik.dataoffice1.remote.request.ReadMessageRequest;
import com.evmevik.dataoffice1.ui.BaseFragment;
import com.evmevik.dataoffice1.ui.message.MessageFragment;
import com.evmevik.dataoffice1.util.StatusBarUtil;
import com.evmevik.dataoffice1.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Read at each setStatusBar call, so a subclass must change it before onCreate or before
     * setContentView for the change to show.
     */
    private boolean isReservedTop = true;
    public BaseFragment currentFragment;
    public void setCurrentFragment(BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    private static final String TAG = "progress_load";
    private ProgressDialogFragment mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any content is set and again after each setContentView overload, so the same
        // styling calls are repeated once a layout exists.
        setStatusBar();
        // Pairs with deleteActivity in onDestroy.
        MainApplication.getInstance().addActivity(this);
        getMessageIdIntent();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getInstance().deleteActivity(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setStatusBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setStatusBar();
    }

    private void setStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, isReservedTop);
        StatusBarUtil.setTranslucentStatus(this);
        // White colour plus light mode when isReservedTop is true; otherwise colour 0 and light
        // mode is not set.
        StatusBarUtil.setStatusBarColor(this, isReservedTop() ? getColor(android.R.color.white) : 0);
        if (isReservedTop) {
            StatusBarUtil.setStatusBarLightMode(getWindow());
        }
    }

    public boolean isReservedTop() {
        return isReservedTop;
    }

    public void setReservedTop(boolean reservedTop) {
        isReservedTop = reservedTop;
    }

    protected void showProgressDialog() {
        // Creates a new fragment unless the current one is visible, so mProgressDialog refers to
        // the latest dialog shown and dismissProgressDialog acts on that one.
        if (mProgressDialog == null || !mProgressDialog.isVisible()) {
            mProgressDialog = new ProgressDialogFragment();
            mProgressDialog.show(getSupportFragmentManager(), TAG);
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            // Once the state is saved, dismiss() would throw; dismissAllowingStateLoss() still works.
            if (!getSupportFragmentManager().isStateSaved()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public Resources getResources() {
        // Each call resets the shared Resources to a default Configuration before returning, so
        // lookups use default values such as a font scale of 1.0.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Position of the last ACTION_DOWN that was let through; -1 means none yet, which disables the
     * position check.
     */
    float touchX = -1, touchY = -1;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 判断程序与位置确保只有点击同一处的时候才触发
            if (isFastClick() && (touchX != -1 && touchY != -1) && ev.getX() <= touchX + poi && ev.getX() >= touchX - poi && ev.getY() <= touchY + poi && ev.getY() >= touchY - poi) {
                return true;
            }
            touchX = ev.getX();
            touchY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Starts at 0, so the first call sees a huge interval and counts as not fast.
     */
    private long lastClickTime;
    // 定义一个多次点击的阈值
    private final static int FAST_CLICK_DELAY_TIME = 800;
    // 定义位置误差
    float poi = 100;

    // 防止快速点击
    private boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        // 点击间隔
        long clickIntervalTime = (currentClickTime - lastClickTime);
        // Only a non-fast click moves lastClickTime, so the window is measured from the last slow
        // click: after a slow click at time T, a down at T+500 is fast and one at T+900 is not. A
        // negative interval, from a clock set back, also counts as not fast and resets the base
        // time.
        if (clickIntervalTime >= 0 && clickIntervalTime <= FAST_CLICK_DELAY_TIME) {
            flag = true;
        } else {
            lastClickTime = currentClickTime;
            flag = false;
        }
        return flag;
    }

    public void getMessageIdIntent() {
        String messageId = getIntent().getStringExtra("messageId");
        // Only a non-empty messageId extra triggers the request, sent as a one-element list.
        if (!TextUtils.isEmpty(messageId)) {
            List<String> list = new ArrayList<>();
            list.add(messageId);
            sendReadStateByMessageIds(list);
        }
    }

    public void sendReadStateByMessageIds(List<String> messageIds) {
        ReadMessageRequest request = new ReadMessageRequest();
        // With no logged-in user the id is sent as an empty string rather than skipping the
        // request.
        request.setUserId(MainApplication.getInstance().getmLoggedInUser() == null ? ""
                : MainApplication.getInstance().getmLoggedInUser().getUserId());
        request.setIsAllRead("0");
        request.setMessageIds(messageIds);
        ServiceGenerator.getService(ApiService.class).
                readMessage(request).enqueue(new Callback<ApiCommonResult<Object>>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiCommonResult<Object>> call, @NonNull Response<ApiCommonResult<Object>> response) {
                        // Broadcasts the refresh on any response, including HTTP errors, since the
                        // body is not checked.
                        sendBroadcast(new Intent(MessageFragment.REFRESH_READED_NUM));
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiCommonResult<Object>> call, @NonNull Throwable t) {
                        // Network or conversion failures only show a short toast; no broadcast is
                        // sent.
                        ToastUtil.shortToast(t.getMessage());
                    }
                });
    }

    public void submitClickLog(String burriedKey){
        ApiService as = ServiceGenerator.getService(ApiService.class);
        ClickLogReq request = new ClickLogReq();
        request.setSrcSystem("1");
        request.setApplication(burriedKey);
        // Source system is fixed to "1", and the shared ignoreRespCallBack receives the response.
        as.clickLog(request).enqueue(ApiService.ignoreRespCallBack);
    }
}
