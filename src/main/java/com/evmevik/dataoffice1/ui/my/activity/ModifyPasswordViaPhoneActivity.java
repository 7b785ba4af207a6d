/*
 * Changes the password through an SMS code sent to the logged-in user's phone, without asking for
 * the old password. initView fills the phone label from the cached user, wires the buttons and
 * observes two ViewModels. ModifyAccountViewModel reports whether the code was sent, which starts
 * a sixty-second countdown on the get-code button. ModifyPwdViaPwdViewModel reports the password
 * change, which leads to ModifyResultActivity. The get-code button stays unclickable from the
 * request until a failure reply or the end of the countdown, and mTimer is shared with onDestroy
 * so the countdown stops with the screen.
 */
package com.evmevik.dataoffice1.ui.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.ui.my.dialog.MessageDialog;
import com.evmevik.dataoffice1.ui.my.viewmodel.ModifyAccountViewModel;
import com.evmevik.dataoffice1.ui.my.viewmodel.ModifyPwdViaPwdViewModel;
import com.evmevik.dataoffice1.util.ToastUtil;

/**
 * 通过手机号修改密码
 */
public class ModifyPasswordViaPhoneActivity extends BaseActivity {
    private ModifyAccountViewModel mModifyAccountViewModel;
    private ModifyPwdViaPwdViewModel mModifyPwdViaPwdViewModel;
    private TextView mTvGetCode;
    private TextView mTvPhone;
    private EditText mEtCode;
    private EditText mEtNewPwd;
    private EditText mEtNewPwdAgain;
    /**
     * Holds the running countdown so onDestroy can cancel it; it is null before the first code
     * request and after destroy.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password_via_phone);
        initView();
    }

    private void initView() {
        TextView title = findViewById(R.id.tv_title);
        mTvPhone = findViewById(R.id.tv_phone_number);
        mEtCode = findViewById(R.id.et_code);
        mEtNewPwd = findViewById(R.id.et_new_pwd);
        mEtNewPwdAgain = findViewById(R.id.et_new_pwd_again);
        mTvGetCode = findViewById(R.id.tv_get_code);
        title.setText("修改密码");
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        MainApplication mainApplication = MainApplication.getInstance();
        LoggedInUser user = mainApplication.getmLoggedInUser();
        if (user != null) {
            String phone;
            // A stored value such as "86-12345" shows only its second dash-separated part,
            // "12345". A value with no dash is shown whole, and a null phone leaves the label
            // unchanged.
            if (user.getPhone() != null && user.getPhone().split("-").length > 1) {
                phone = user.getPhone().split("-")[1];
            } else {
                phone = user.getPhone();
            }
            if (phone != null) mTvPhone.setText(phone);
        }
        mTvGetCode.setOnClickListener(view -> getCode());
        // Opens the old-password flow and finishes, so the two screens replace each other rather
        // than stack.
        findViewById(R.id.tv_modify_via_pwd).setOnClickListener(view -> {
            startActivity(new Intent(this, ModifyPasswordActivity.class));
            finish();
        });
        findViewById(R.id.tv_confirm).setOnClickListener(view -> modifyPwd());
        mModifyAccountViewModel = new ViewModelProvider(this).get(ModifyAccountViewModel.class);
        mModifyPwdViaPwdViewModel = new ViewModelProvider(this).get(ModifyPwdViaPwdViewModel.class);
        // A null value is ignored. On success the button stays disabled while the countdown runs;
        // on failure it is re-enabled right away so the user can ask again.
        mModifyAccountViewModel.getVerifyMutableLiveData()
                .observe(this, getVerifyResultBean -> {
                    if (getVerifyResultBean != null) {
                        if (getVerifyResultBean.isSuccess()) {
                            ToastUtil.shortImageToast("验证码已发送");
                            countDownTimer();
                        } else {
                            showMessageDialog(getVerifyResultBean.getMsg());
                            mTvGetCode.setClickable(true);
                        }
                    }
                });
        mModifyPwdViaPwdViewModel.getResultBeanMutableLiveData()
                .observe(this, modifyResultBean -> {
                    if (modifyResultBean.isSuccess()) modifyFinish();
                    else showMessageDialog(modifyResultBean.getErrorMsg());
                });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // The phone is read from the label filled in initView, not typed by the user, so an empty
        // label means no cached phone and gets the retry toast.
        String phone = mTvPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
        } else {
            // Disabling the button right after the request stops repeat taps while it is pending;
            // the observer or the countdown re-enables it. The second argument "4" is passed as
            // is.
            mModifyAccountViewModel.getSMSCode(phone, "4");
            mTvGetCode.setClickable(false);
        }
    }

    /**
     * 修改密码
     */
    private void modifyPwd() {
        // Validation follows the old-password screen and stops at the first failure. A missing
        // user id or phone gives a toast, missing or mismatched input gives a dialog, and new
        // entries under six characters are refused.
        MainApplication mainApplication = MainApplication.getInstance();
        LoggedInUser user = mainApplication.getmLoggedInUser();
        String userId = "";
        if (user != null) userId = user.getUserId();
        String code = mEtCode.getText().toString().trim();
        String phone = mTvPhone.getText().toString().trim();
        String newPwd = mEtNewPwd.getText().toString().trim();
        String newPwdAgain = mEtNewPwdAgain.getText().toString().trim();
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
        } else if (TextUtils.isEmpty(code)) {
            showMessageDialog("请输入验证码！");
        } else if (TextUtils.isEmpty(newPwd)) {
            showMessageDialog("请输入新密码！");
        } else if (TextUtils.isEmpty(newPwdAgain)) {
            showMessageDialog("请再次输入新密码！");
        } else if (!newPwd.equals(newPwdAgain)) {
            showMessageDialog("新密码输入不一致！");
        } else if (newPwd.length() < 6 || newPwdAgain.length() < 6) {
            showMessageDialog("请输入6～18位密码！");
        } else {
            // On this path the origin password is empty and the type argument is "2"; the phone
            // and the typed code are sent in its place.
            mModifyPwdViaPwdViewModel.modifyPwd(userId, code, "2", phone, "", newPwd, newPwdAgain);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later onTick and onFinish calls that would otherwise update the button
        // of a destroyed screen.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 获取验证码 - 倒计时
     */
    private void countDownTimer() {
        mTimer = null;
        // Ticks once a second over sixty seconds and shows whole seconds left by integer division,
        // e.g. 42,700 ms left shows "42S". onFinish restores the label and makes the button
        // clickable again.
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvGetCode.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                mTvGetCode.setText("重新获取验证码");
                mTvGetCode.setClickable(true);
            }
        };
        mTimer.start();
    }

    private void showMessageDialog(String message) {
        MessageDialog messageDialog = MessageDialog.getInstance(message, "", "确认");
        messageDialog.setOnViewClick(v -> {
            if (v.getId() == R.id.tv_right_operation) messageDialog.dismiss();
        });
        messageDialog.show(getSupportFragmentManager(), "error msg");
    }

    /**
     * 修改成功，跳转到修改结果页面
     */
    private void modifyFinish() {
        // Uses result code 1, the same as the old-password path, so the result screen shows the
        // password message and counts down to login.
        Bundle bundle = new Bundle();
        bundle.putInt("phone, email or pwd result", 1);
        startActivity(new Intent(this, ModifyResultActivity.class).putExtras(bundle));
        finish();
    }
}
