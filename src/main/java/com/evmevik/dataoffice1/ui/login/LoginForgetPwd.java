/*
 * Resets a forgotten password without logging in. The user enters a phone number, requests an SMS
 * code, types a new password twice and confirms. onCreate inflates the layout and then calls
 * initView, which binds the views, sets the title and wires the back, SMS-send, two show-password
 * and confirm handlers. Both network requests go asynchronously through the shared ApiService.
 * Each shows the progress bar before it is sent and hides it in every callback path. Confirm first
 * runs inputLegal, then posts modifyPwdViaSMSNoLogin, and closes the screen when the server
 * reports success.
 */
package com.evmevik.dataoffice1.ui.login;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.RemoteErrorCode;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.util.CountDownTimerUtils;
import com.evmevik.dataoffice1.util.StatusBarUtil;
import com.evmevik.dataoffice1.util.ToastUtil;
import com.evmevik.dataoffice1.util.ValidatorUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginForgetPwd extends BaseActivity {

    ProgressBar loadingProgressBar;
    Button confirmButton;
    Button btnSmsCodeButton;
    CheckBox displayNewPwdCb;
    CheckBox displayNewPwdConfirmCb;
    EditText phoneEditText;
    EditText smsCodeEditText;
    EditText newPwdEditText;
    EditText confirmNewPwdEditText;
    ImageView mIvBack;
    TextView mTvTitle;
    /**
     * Created once per activity instance and used for both the SMS-code request and the
     * password-change request.
     */
    private final ApiService apiService = ServiceGenerator.getService(ApiService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before initView looks up its views.
        setContentView(R.layout.activity_forget_pwd);
        StatusBarUtil.setStatusBarLightMode(getWindow());
        initView();
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText("忘记密码");
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        phoneEditText = findViewById(R.id.phoneNumber);
        smsCodeEditText = findViewById(R.id.smsCode);
        newPwdEditText = findViewById(R.id.et_new_pwd);
        confirmNewPwdEditText = findViewById(R.id.et_new_pwd_confirm);
        confirmButton = findViewById(R.id.confirm);
        btnSmsCodeButton = findViewById(R.id.btnSmsCode);
        loadingProgressBar = findViewById(R.id.login_loading);
        displayNewPwdCb = findViewById(R.id.display_new_pwd_cb);
        displayNewPwdConfirmCb = findViewById(R.id.display_confirm_new_pwd_cb);

        // Empty and malformed numbers are checked separately so each gets its own message. Unlike
        // the phone-login screen, focus is not moved.
        btnSmsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 验证手机号
                if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
                    ToastUtil.longLeftImageToast("请输入手机号！", R.mipmap.toast_wrong_icon);
                    return;
                }
                if (!ValidatorUtil.isMobile(phoneEditText.getText().toString())) {
                    ToastUtil.longLeftImageToast("请输入正确手机号！", R.mipmap.toast_wrong_icon);
                    return;
                }
                loadingProgressBar.setVisibility(View.VISIBLE);
                Map<String, String> map = new HashMap<>();
                map.put("phoneNumber", phoneEditText.getText().toString());
                // Same request shape as the phone-login screen, but with verifyType "4" instead of
                // "1".
                map.put("verifyType", "4");
                apiService.sendSMSCode(map).enqueue(new Callback<ApiCommonResult<Object>>() {
                    @Override
                    public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {
                        loadingProgressBar.setVisibility(View.GONE);
                        if (response.body() != null && response.body().getStatus().intValue() == RemoteErrorCode.SUCCESS.intValue()) {
                            // The countdown starts only on server success. Otherwise the server's
                            // message is shown; a null body only hides the progress bar.
                            new CountDownTimerUtils(btnSmsCodeButton, 60000, 1000).start();
                            ToastUtil.shortToast("验证码已发送");
                        } else if (response.body() != null) {
                            ToastUtil.longLeftImageToast(response.body().getMessage(), R.mipmap.toast_wrong_icon);
                        }
                    }

                    // Any failure only hides the progress bar, and no message is shown.
                    @Override
                    public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Switching the input type between the visible-password and password variations shows or
        // masks the new-password text as the box is checked or cleared.
        displayNewPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    newPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // Same toggle as above, applied to the confirmation field only, so each field is revealed
        // on its own.
        displayNewPwdConfirmCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmNewPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    confirmNewPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!inputLegal())
                    return;
                // Shown here and hidden in both callbacks, so every outcome clears it.
                loadingProgressBar.setVisibility(View.VISIBLE);
                Map<String, String> map = new HashMap<>();
                map.put("phoneNumber", phoneEditText.getText().toString());
                // The body sends a fixed changeType of "2", along with the code and both password
                // entries, even though inputLegal has already compared the two entries.
                map.put("changeType", "2");
                map.put("verifyCode", smsCodeEditText.getText().toString());
                map.put("newPassword", newPwdEditText.getText().toString());
                map.put("confirmPassword", confirmNewPwdEditText.getText().toString());
                apiService.modifyPwdViaSMSNoLogin(map).enqueue(new Callback<ApiCommonResult<Object>>() {
                    @Override
                    public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {
                        loadingProgressBar.setVisibility(View.GONE);
                        // On success the screen closes and returns the user to the screen that
                        // opened it. Otherwise the server message is shown; a null body only hides
                        // the progress bar.
                        if (response.body() != null && response.body().getStatus().intValue() == RemoteErrorCode.SUCCESS.intValue()) {
                            ToastUtil.shortToast("密码修改成功");
                            finish();
                        } else if (response.body() != null) {
                            ToastUtil.longLeftImageToast(response.body().getMessage(), R.mipmap.toast_wrong_icon);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {
                        // Network failures are not reported to the user.
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with one toast: non-empty phone, isMobile,
     * a code of exactly six characters, a non-empty new password that passes isPassword, and a
     * non-empty confirmation. The confirmation must equal the new password exactly and
     * case-sensitively, so "abc12345" against "abc1234" fails the last check.
     */
    private boolean inputLegal() {
        if(TextUtils.isEmpty(phoneEditText.getText().toString())) {
            ToastUtil.longLeftImageToast("请输入手机号！", R.mipmap.toast_wrong_icon);
            return false;
        }
        if(!ValidatorUtil.isMobile(phoneEditText.getText().toString())) {
            ToastUtil.longLeftImageToast("请输入正确手机号！", R.mipmap.toast_wrong_icon);
            return false;
        }
        if(TextUtils.isEmpty(smsCodeEditText.getText().toString()) ||
                smsCodeEditText.getText().toString().length() != 6) {
            ToastUtil.longLeftImageToast("请输入6位验证码！", R.mipmap.toast_wrong_icon);
            return false;
        }
        if (TextUtils.isEmpty(newPwdEditText.getText().toString()) ||
                !ValidatorUtil.isPassword(newPwdEditText.getText().toString())) {
            ToastUtil.longLeftImageToast("新密码格式不符合要求！", R.mipmap.toast_wrong_icon);
            return false;
        }
        if (TextUtils.isEmpty(confirmNewPwdEditText.getText().toString()) ||
                !confirmNewPwdEditText.getText().toString().equals(newPwdEditText.getText().toString())) {
            ToastUtil.longLeftImageToast("您两次输入的新密码不一致！", R.mipmap.toast_wrong_icon);
            return false;
        }
        return true;
    }
}
