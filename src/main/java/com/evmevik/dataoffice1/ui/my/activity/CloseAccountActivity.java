package com.evmevik.dataoffice1.ui.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.ui.login.LoginActivity;
import com.evmevik.dataoffice1.ui.my.dialog.MessageDialog;
import com.evmevik.dataoffice1.ui.my.model.bean.CloseAccountBean;
import com.evmevik.dataoffice1.ui.my.model.bean.GetVerifyResultBean;
import com.evmevik.dataoffice1.ui.my.viewmodel.CloseAccountViewModel;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;
import com.evmevik.dataoffice1.util.ToastUtil;

/**
 * 注销账号
 */
public class CloseAccountActivity extends BaseActivity {
    private TextView tvTiltle;
    private TextView tvTextNewType;
    private TextView tvTextNewAccount;
    private TextView tvGetCode;
    private EditText etNewAccount;
    private EditText etCode;
    private TextView tvConfirm;

    private CountDownTimer mTimer;//倒计时

    private CloseAccountViewModel closeAccountViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_account);
        // Observers are registered before the views are looked up. LiveData only delivers once the
        // activity is started, so tvGetCode is already set when onChanged runs.
        closeAccountViewModel = new ViewModelProvider(this).get(CloseAccountViewModel.class);
        observeResult();
        // initView must run before initData and initListener, because both use the fields it
        // assigns.
        initView();
        initData();
        initListener();
    }

    private void observeResult() {
        //获取验证码结果
        closeAccountViewModel.getmVerifyMutableLiveData().observe(this, new Observer<GetVerifyResultBean>() {
            @Override
            public void onChanged(GetVerifyResultBean getVerifyResultBean) {
                if (getVerifyResultBean != null) {
                    if (getVerifyResultBean.isSuccess()) {
                        ToastUtil.shortImageToast("验证码已发送");
                        // The countdown starts only after the server confirms the code was sent.
                        // On failure the button is made clickable again straight away.
                        countDownTimer();
                    } else {
                        showMessageDialog(getVerifyResultBean.getMsg());
                        tvGetCode.setClickable(true);
                    }
                }
            }
        });
        //注销账号结果
        closeAccountViewModel.getCloseAccountMutableLiveData().observe(this, new Observer<CloseAccountBean>() {
            @Override
            public void onChanged(CloseAccountBean closeAccountBean) {
                if (closeAccountBean != null) {
                    if (closeAccountBean.isSuccess()) {
                        // The stored token and the in-memory user are cleared before the task is
                        // rebuilt, so the login screen opens with no session left.
                        SharedPreferencesUtils.remove(CloseAccountActivity.this, "token");
                        MainApplication.getInstance().setmLoggedInUser(null);
                        MainApplication.getInstance().exit();
                        // NEW_TASK together with CLEAR_TASK leaves LoginActivity as the only
                        // activity, so Back cannot return to an account that was closed.
                        startActivity(new Intent(CloseAccountActivity.this, LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        showMessageDialog(closeAccountBean.getMsg());
                    }
                }
            }
        });
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        //获取验证码
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneValue = etNewAccount.getText().toString().trim();
                // An empty number does nothing and shows no message.
                if (TextUtils.isEmpty(phoneValue)) return;
                //获取短信验证码
                closeAccountViewModel.getSMSCode(phoneValue, "8");
                // This stays unclickable until the request fails or the 60 second countdown ends.
                tvGetCode.setClickable(false);
            }
        });
        //注销
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codeValue = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(codeValue)) {
                    showMessageDialog("请输入验证码！");
                    return;
                }
                // Nothing is sent yet. The close request goes out only from the confirmation
                // dialog's right button.
                showMessageDialog();
            }
        });

    }

    private void showMessageDialog() {
        MessageDialog messageDialog =
                MessageDialog.getInstance("是否确定注销?", "注销账号后，您将无法使用“示例应用”账号，您账号的历史数据将无法找回。", "取消", "确认");
        messageDialog.setOnViewClick(view -> {
            switch (view.getId()) {
                case R.id.tv_right_operation: {
                    // Both fields are read again at confirm time, so the request uses what is on
                    // screen when the user confirms.
                    String codeValue = etCode.getText().toString().trim();
                    String phoneValue = etNewAccount.getText().toString().trim();

                    closeAccountViewModel.closeAccount(phoneValue,codeValue);
                }
                break;
                default:
                    break;
            }
        });
        messageDialog.show(getSupportFragmentManager(), "error msg");
    }

    private void showMessageDialog(String message) {
        MessageDialog messageDialog = MessageDialog.getInstance(message, "", "确认");
        messageDialog.setOnViewClick(view -> {
            switch (view.getId()) {
                case R.id.tv_right_operation: {
                    messageDialog.dismiss();
                }
                break;
                default:
                    break;
            }
        });
        messageDialog.show(getSupportFragmentManager(), "error msg");
    }

    private void initData() {
        tvTiltle.setText("注销账号");
        tvTextNewType.setText("账号注销");
        tvTextNewAccount.setText("手机号　");
        tvConfirm.setText("账号注销");

        LoggedInUser mLoggedInUser =
                MainApplication.getInstance().getmLoggedInUser();
        if (mLoggedInUser != null) {
            String phone = mLoggedInUser.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                String currentAccount;
                // A stored value like "86-13912345678" gives "13912345678". A value with no "-" is
                // used whole.
                String[] split = phone.split("-");
                if (split.length > 1) {
                    currentAccount = split[1];
                } else {
                    currentAccount = phone;
                }
                etNewAccount.setText(currentAccount);
            } else {
                etNewAccount.setText("");
            }
        }
        // The number field cannot be edited, so the code always goes to the number taken from the
        // logged-in user. With no user the field keeps its layout text.
        etNewAccount.setFocusable(false);
        etNewAccount.setFocusableInTouchMode(false);
    }

    private void initView() {
        tvTiltle = findViewById(R.id.tv_title);
        tvTextNewType = findViewById(R.id.tv_text_new_type);
        tvTextNewAccount = findViewById(R.id.tv_text_new_account);
        tvGetCode = findViewById(R.id.tv_get_code);
        etNewAccount = findViewById(R.id.et_new_account);
        etCode = findViewById(R.id.et_code);
        tvConfirm = findViewById(R.id.tv_confirm);
    }

    private void cancelCountDown() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void countDownTimer() {
        // 总时长,计时的时间间隔
        mTimer = null;
        // The countdown runs 60000 ms with a tick every 1000 ms. A tick at 59999 ms shows "59S".
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText((int) millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                tvGetCode.setText("重新获取验证码");
                tvGetCode.setClickable(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so onTick does not write to the views after the activity is
        // gone.
        cancelCountDown();
        super.onDestroy();
    }
}
