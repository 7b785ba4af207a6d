/*
 * About screen: shows the installed version name, opens the terms-of-service and privacy pages in
 * WebViewActivity, and asks the server whether a newer build exists. The back and check-update
 * rows are wired by hand in init. The two policy links use @OnClick methods that
 * AboutActivity_ViewBinding attaches when ButterKnife.bind runs. An update check sends one request
 * and answers with a failure dialog, an up-to-date dialog, or an update offer whose upgrade button
 * opens the APK URL.
 */
package com.evmevik.dataoffice1.ui.my.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.BuildConfig;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.response.CheckNewVerResponse;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.ui.my.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutActivity extends BaseActivity {

    TextView currentVerTv;
    LinearLayout checkNewVerLl;
    LinearLayout newVerLl;
    TextView newVerTv;
    LinearLayout dividerLl;
    ImageView mIvBack;
    ApiService apiService = ServiceGenerator.getService(ApiService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView, because the binding looks up the policy text views in the
        // window's decor view and fails if they are absent.
        ButterKnife.bind(this);
        init();

    }

    private void init() {
        ((TextView) findViewById(R.id.tv_title)).setText("关于示例应用");
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        currentVerTv = findViewById(R.id.current_ver_tv);
        // Shows the version name compiled into this build; the update check compares the separate
        // VERSION_CODE instead.
        currentVerTv.setText(BuildConfig.VERSION_NAME);
        checkNewVerLl = findViewById(R.id.check_new_ver_ll);
        checkNewVerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNewVer();
            }
        });
    }

    @OnClick(R.id.term_of_service_tv)
    public  void navTermOfService(){
        // Passes the page title and a server path as extras; turning the path into a full URL is
        // left to WebViewActivity.
        startActivity(new Intent(this, WebViewActivity.class).putExtra("title", "服务条款").putExtra("webViewUrl", "/support/service/qy"));
    }

    @OnClick(R.id.term_of_privacy_tv)
    public void navPrivacyAgreement() {
        startActivity(new Intent(this, WebViewActivity.class).putExtra("title", "用户协议&隐私政策").putExtra("webViewUrl", "/support/privacy/qy"));
    }

    private void checkNewVer(){
        Map<String, Object> map = new HashMap<>();
        map.put("appEnd", "com.evmevik.dataoffice");
        apiService.checkNewVer(map).enqueue(new Callback<ApiCommonResult<CheckNewVerResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<CheckNewVerResponse>> call, Response<ApiCommonResult<CheckNewVerResponse>> response) {
                // The dialogs are committed allowing state loss: one that arrives after the screen
                // stopped shows when it starts again, and one that arrives after it is destroyed is
                // dropped.
                // A missing body or a missing result counts as a failed check, not as being up to
                // date.
                if(response.body() == null || response.body().getResult() == null){
                    getSupportFragmentManager().beginTransaction().add(MessageDialog.getInstance("检测更新失败！", "", "确认"), "check fail").commitAllowingStateLoss();
                    return;
                }
                CheckNewVerResponse checkNewVerResponse = response.body().getResult();
                // An offer is made only when the server's versionCode is strictly greater than
                // this build's and an APK URL is present. For example, 12 against an installed 11
                // offers an update, while 11 against 11, or 12 with an empty URL, gives the
                // up-to-date dialog.
                if(checkNewVerResponse != null && checkNewVerResponse.getVersionCode() > BuildConfig.VERSION_CODE && !TextUtils.isEmpty(checkNewVerResponse.getApkUrl())){
                    MessageDialog messageDialog;
                    // pushMode 02 gives an optional update with cancel and upgrade buttons, and 01
                    // gives a forced one with no left button and cancelling turned off. Any other
                    // mode returns without showing any dialog.
                    if ("02".equals(checkNewVerResponse.getPushMode())) {
                        messageDialog = MessageDialog.getInstance("检测到有新版本", checkNewVerResponse.getDescription(), "取消", "升级");
                    } else if ("01".equals(checkNewVerResponse.getPushMode())) {
                        messageDialog = MessageDialog.getInstance("检测到有新版本", checkNewVerResponse.getDescription(), "", "升级", true);
                        messageDialog.setCancelable(false);
                    } else {
                        return;
                    }
                    // Only the upgrade button acts: it hands the APK URL to whichever app handles
                    // ACTION_VIEW for it. Clicks on other views do nothing here.
                    messageDialog.setOnViewClick(view -> {
                        if (view.getId() == R.id.tv_right_operation) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(checkNewVerResponse.getApkUrl()));
                            startActivity(intent);
                        }
                    });
                    getSupportFragmentManager().beginTransaction().add(messageDialog, "already new").commitAllowingStateLoss();
                }else{
                    getSupportFragmentManager().beginTransaction().add(MessageDialog.getInstance("已经是最新版本啦！", "", "确认"), "already new").commitAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<CheckNewVerResponse>> call, Throwable t) {
                // Covers network errors and responses that could not be converted, and shows the
                // same failure dialog as a missing body.
                getSupportFragmentManager().beginTransaction().add(MessageDialog.getInstance("检测更新失败！", "", "确认"), "check fail").commitAllowingStateLoss();
            }
        });
    }
}
