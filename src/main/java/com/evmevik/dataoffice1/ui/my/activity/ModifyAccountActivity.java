package com.evmevik.dataoffice1.ui.my.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.ui.my.dialog.MessageDialog;
import com.evmevik.dataoffice1.ui.my.viewmodel.ModifyAccountViewModel;
import com.evmevik.dataoffice1.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改
 */
public class ModifyAccountActivity extends BaseActivity {

    private TextView mTvTitle;
    private ImageView mIvBack;

    private ImageView mIvTypeIcon;
    private TextView mTvCurrentAccount;
    private TextView mTvTip;
    private TextView mTvModify;

    private View mVsModifyView;

    private TextView mTvTextNewType;
    private TextView mTvTextNewAccount;
    private EditText mEtNewAccount;
    private EditText mEtCode;
    private TextView mTvGetCode;
    private TextView mTvConfirm;

    /**
     * This is -1 until it is read from the extras. 0 means phone and 1 means email. Any other
     * value leaves the screen unconfigured and makes confirm do nothing.
     */
    private int mModifyType = -1;

    /**
     * This holds the account the last code was requested for. confirmModify requires the entered
     * account to still match it.
     */
    private String mCodeAccount;

    private CountDownTimer mTimer;//倒计时

    private ModifyAccountViewModel mModifyAccountViewModel;

    private String mNewAccount;
    private String mUserId;
    private String mSmsCode;
    private LoggedInUser mUser;
    private MainApplication mMainApplication;
    private FinishActBroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_account_number);
        mTvTitle = findViewById(R.id.tv_title);
        mIvBack = findViewById(R.id.iv_back);
        mIvTypeIcon = findViewById(R.id.iv_modify_icon);
        mTvCurrentAccount = findViewById(R.id.tv_current_account);
        mTvTip = findViewById(R.id.tv_current_bind);
        mTvModify = findViewById(R.id.tv_modify);
        mIvBack.setOnClickListener(v -> finish());
        // The "finish_activity" broadcast closes this screen. The receiver is unregistered in
        // onDestroy.
        registerBroadcast();
        mModifyAccountViewModel = new ViewModelProvider(this).get(ModifyAccountViewModel.class);
        observeResult();
        initView();
        setListener();
    }

    private void observeResult() {
        //获取验证码结果
        // A recreated screen gets the stored result again before its stub is inflated; with no
        // get-code view there is nothing to update, so that result is skipped.
        mModifyAccountViewModel.getVerifyMutableLiveData().observe(this, getVerifyResultBean -> {
            if (getVerifyResultBean != null && mTvGetCode != null) {
                if (getVerifyResultBean.isSuccess()) {
                    // Any mode other than 0 gets the email wording.
                    if (mModifyType == 0) {
                        ToastUtil.shortImageToast("验证码已发送");
                    } else {
                        ToastUtil.shortImageToast("已发送至邮箱");
                    }
                    countDownTimer();
                } else {
                    showMessageDialog(getVerifyResultBean.getMsg());
                    mTvGetCode.setClickable(true);
                }
            }
        });
        //修改账号结果
        mModifyAccountViewModel.getUpdateAccountMutableLiveData().observe(this,
                updateAccountResultBean -> {
                    if (updateAccountResultBean != null) {
                        if (updateAccountResultBean.isSuccess()) {
                            // Mode 1 maps to result code 2, because modifyFinish and the result
                            // screen use 0 for phone and 2 for email.
                            if (mModifyType == 0) {
                                modifyFinish(mCodeAccount, 0);
                            } else if (mModifyType == 1) {
                                modifyFinish(mCodeAccount, 2);
                            }
                        } else {
                            showMessageDialog(updateAccountResultBean.getMsg());
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        cancelCountDown();
        unRegisterBroadcast();
        super.onDestroy();
    }

    private void cancelCountDown() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void initView() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing, so extras without it select phone mode.
            mModifyType = extras.getInt("modify phone or email");
            if (mModifyType == 0) {
                mTvTitle.setText("修改手机号");
            } else {
                mTvTitle.setText("修改邮箱");
            }
        }
        mMainApplication = MainApplication.getInstance();
        mUser = mMainApplication.getmLoggedInUser();

        if (mModifyType == 0) {
            mTvTip.setText("您绑定的手机号码");
            mTvModify.setText("修改绑定手机");
            mIvTypeIcon.setImageResource(R.mipmap.modify_phone_icon_3x);

            if (mUser != null) {
                String phone = mUser.getPhone();
                if (!TextUtils.isEmpty(phone)) {
                    String[] split = phone.split("-");
                    if (split.length > 1) {
                        // "86-13912345678" is shown as "13912345678", and a value with no "-" is
                        // shown whole.
                        mTvCurrentAccount.setText(phone.split("-")[1]);
                    } else {
                        mTvCurrentAccount.setText(phone);
                    }
                } else {
                    mTvCurrentAccount.setText("");
                }
            }
        } else if (mModifyType == 1) {
            mTvTip.setText("您绑定的邮箱");
            mTvModify.setText("修改绑定邮箱");
            mIvTypeIcon.setImageResource(R.mipmap.modify_mail_icon_3x);

            if (mUser != null) {
                String email = mUser.getEmail();
                // A null email leaves the layout's text in place.
                if (email != null) {
                    mTvCurrentAccount.setText(email);
                }
            }
        }
    }

    private void setListener() {
        findViewById(R.id.tv_modify).setOnClickListener(v -> {
            ViewStub viewStub = findViewById(R.id.vb_modify_Account);
            // The stub can be inflated only once. Later clicks find the view already set and do
            // nothing.
            if (mVsModifyView == null) {
                mVsModifyView = viewStub.inflate();
                ConstraintLayout includePrepare = findViewById(R.id.include_prepare);
                includePrepare.setVisibility(View.GONE);
                initVsView();
            }
        });
    }

    private void initVsView() {
        mTvTextNewType = mVsModifyView.findViewById(R.id.tv_text_new_type);
        mTvTextNewAccount = mVsModifyView.findViewById(R.id.tv_text_new_account);
        mEtNewAccount = mVsModifyView.findViewById(R.id.et_new_account);
        mEtCode = mVsModifyView.findViewById(R.id.et_code);
        mTvGetCode = mVsModifyView.findViewById(R.id.tv_get_code);
        mTvConfirm = mVsModifyView.findViewById(R.id.tv_confirm);
        if (mModifyType == 0) {
            mTvTextNewType.setText("新手机号");
            mTvTextNewAccount.setText("新手机号");
            mEtNewAccount.setHint("请输入新手机号");
            mEtNewAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Digits only and at most 11 characters, matching the 11-digit check in getCode.
            mEtNewAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

            //发送验证码
            mTvGetCode.setOnClickListener(view -> getCode(0));

        } else if (mModifyType == 1) {
            mTvTextNewType.setText("新邮箱");
            mTvTextNewAccount.setText("新邮箱　");
            mEtNewAccount.setHint("请输入新邮箱号");
            mEtNewAccount.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            //发送验证码
            mTvGetCode.setOnClickListener(view -> getCode(1));

        }

        findViewById(R.id.tv_confirm).setOnClickListener(v -> confirmModify());
    }

    private void confirmModify() {
        if (mModifyType == 0) {
            mNewAccount = mEtNewAccount.getText().toString().trim();
            if (mUser != null) {
                mUserId = mUser.getUserId();
            }
            mSmsCode = mEtCode.getText().toString().trim();
            // A missing user id is reported as a network problem, before any field is checked.
            if (TextUtils.isEmpty(mUserId)) {
                ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
                return;
            }
            if (TextUtils.isEmpty(mNewAccount)) {
                showMessageDialog("请输入新手机号码！");
                return;
            }
            if (TextUtils.isEmpty(mSmsCode)) {
                showMessageDialog("请输入验证码！");
                return;
            }
            // When no code has been requested yet, mCodeAccount is null and this comparison is
            // skipped.
            if (mCodeAccount != null && !mNewAccount.equals(mCodeAccount)) {
                //手机号码已变更,请重新发送验证码
                showMessageDialog("手机号码已变更，请重新获取验证码！");
                return;
            }
            // The code is sent together with the new account it was requested for.
            updatePhone(mUserId, mNewAccount, mSmsCode);

        } else if (mModifyType == 1) {
            mNewAccount = mEtNewAccount.getText().toString().trim();
            if (mUser != null) {
                mUserId = mUser.getUserId();
            }
            mSmsCode = mEtCode.getText().toString().trim();
            if (TextUtils.isEmpty(mUserId)) {
                ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
                return;
            }
            if (TextUtils.isEmpty(mNewAccount)) {
                showMessageDialog("请输入新邮箱！");
                return;
            }
            if (TextUtils.isEmpty(mSmsCode)) {
                showMessageDialog("请输入验证码！");
                return;
            }
            if (mCodeAccount != null && !mNewAccount.equals(mCodeAccount)) {
                //邮箱已变更,请重新发送验证码
                showMessageDialog("邮箱已变更，请重新获取验证码！");
                return;
            }
            updateEmail(mUserId, mNewAccount, mSmsCode);
        }
    }

    private boolean checkPhone(String phone) {

        // A listed prefix followed by exactly 8 digits, 11 digits in total. "13912345678" matches.
        Pattern pattern = Pattern.compile(
                "^((13[0-9])|(14[0|5|6|7|9])|(15[0-3])|(15[5-9])|(16[6|7])|(17[2|3|5|6|7|8])" +
                        "|(18[0-9])|(19[1|8|9]))\\d{8}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    private boolean checkEmail(String email) {
        Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private void getCode(int codeType) {
        mNewAccount = mEtNewAccount.getText().toString().trim();
        // This is recorded before validation, so even rejected input becomes the account that
        // confirm compares against.
        mCodeAccount = mNewAccount;
        if (codeType == 0) {
            if (TextUtils.isEmpty(mNewAccount)) {
                showMessageDialog("请输入新手机号码！");
                return;
            }
            if (!checkPhone(mCodeAccount)) {
                showMessageDialog("非法的手机号码格式！");
                return;
            }
            if (mCodeAccount.length() != 11) {
                showMessageDialog("请输入11位手机号码！");
                return;
            }

            if (mUser != null) {
                String currentAccount;
                String phone = mUser.getPhone() == null ? "" : mUser.getPhone();
                String[] split = phone.split("-");
                if (split.length > 1) {
                    currentAccount = mUser.getPhone().split("-")[1];
                } else {
                    currentAccount = phone;
                }
                // The bound number is stripped of its "86-" part before comparing, so
                // "86-13912345678" equals an entry of "13912345678".
                if (mCodeAccount.equals(currentAccount)) {
                    showMessageDialog("新号码与当前绑定号码一致！");
                    return;
                }
                //获取短信验证码
                mModifyAccountViewModel.getSMSCode(mCodeAccount, "2");
                // This stays unclickable until the request fails or the countdown ends.
                mTvGetCode.setClickable(false);

            } else {
                ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
            }
        } else if (codeType == 1) {
            if (TextUtils.isEmpty(mNewAccount)) {
                showMessageDialog("请输入新邮箱！");
                return;
            }
            if (!checkEmail(mCodeAccount)) {
                showMessageDialog("非法的邮箱格式！");
                return;
            }

            if (mUser != null) {
                // The email is compared exactly as stored, with no case folding.
                if (mCodeAccount.equals(mUser.getEmail())) {
                    showMessageDialog("新邮箱与当前绑定邮箱一致！");
                    return;
                }
                //发送邮箱
                mModifyAccountViewModel.sendEmail(mCodeAccount, "3");
                // This stays unclickable until the request fails or the countdown ends.
                mTvGetCode.setClickable(false);

            } else {
                ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
            }
        }
    }

    private void updatePhone(String userId, String phone, String smsCode) {
        mModifyAccountViewModel.updatePhone(userId, phone, smsCode);
    }

    private void updateEmail(String userId, String email, String emailCode) {
        mModifyAccountViewModel.updateEmail(userId, email, emailCode);
    }

    private void modifyFinish(String account, int modifyCode) {
        if (modifyCode == 0) {
            // The "86-" prefix matches the form that initView and getCode split on. Account keeps
            // the bare number, so "13912345678" becomes phone "86-13912345678".
            mUser.setPhone("86" + "-" + account);
            mUser.setAccount(account);
        } else if (modifyCode == 2) {
            mUser.setEmail(account);
        } else {
            ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
            return;
        }
        Bundle bundle = new Bundle();
        // The result screen reads this key exactly as written, spaces included.
        bundle.putInt("phone, email or pwd result", modifyCode);
        Intent intent = new Intent(ModifyAccountActivity.this, ModifyResultActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void countDownTimer() {
        // 总时长,计时的时间间隔
        mTimer = null;
        // 60000 ms total with a tick every 1000 ms. A tick at 59999 ms shows "59S".
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvGetCode.setText((int) millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                mTvGetCode.setText("重新获取验证码");
                mTvGetCode.setClickable(true);
            }
        }.start();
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

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_activity");
        mReceiver = new FinishActBroadcastReceiver();
        registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * This closes the activity whenever "finish_activity" is broadcast while it is registered.
     */
    class FinishActBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_activity")) {
                finish();
            }
        }
    }
}
