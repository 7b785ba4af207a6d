/*
 * Shows the account and security page: whether a password is set, the phone number and the email.
 * onCreate binds the views and click listeners once, while onResume re-reads the logged-in user
 * from MainApplication on every return, so edits made in the modify screens appear afterwards. The
 * phone and email rows open the same ModifyAccountActivity, told apart by an int extra.
 */
package com.evmevik.dataoffice1.ui.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.LoggedInUser;

public class SecuritySettingActivity extends BaseActivity {

    private TextView mTvIsSetPwd;
    private TextView mTvPhone;

    private TextView mTvMail;
    /**
     * Rebuilt on each phone or email tap, so a value from an earlier tap never carries over.
     */
    private Bundle mJumpActivityData;
    private MainApplication mMainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
        mTvIsSetPwd = findViewById(R.id.tv_is_set_pwd);
        mTvPhone = findViewById(R.id.tv_current_account);
        mTvMail = findViewById(R.id.tv_email);
        setListener();
    }

    private void initData() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("账号与安全");

        mMainApplication = MainApplication.getInstance();
        LoggedInUser mLoggedInUser = mMainApplication.getmLoggedInUser();
        if (mLoggedInUser != null) {
            String enablePassword = mLoggedInUser.getEnablePassword();
            // Only the exact string "1" counts as set; null or any other value shows not set.
            if ("1".equals(enablePassword)) {
                mTvIsSetPwd.setText("已设置");
            } else {
                mTvIsSetPwd.setText("未设置");
            }
            String phone = mLoggedInUser.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                // Like the profile page, only the part after the first dash is shown, so
                // "86-5551234" becomes "5551234".
                if (phone.split("-").length > 1) {
                    mTvPhone.setText(phone.split("-")[1]);
                } else {
                    mTvPhone.setText(phone);
                }
            } else {
                // An empty or null phone clears the text, whereas a null email below leaves the
                // previous text unchanged.
                mTvPhone.setText("");
            }
            String email = mLoggedInUser.getEmail();
            if (email != null) {
                mTvMail.setText(email);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void setListener() {
        /** 返回键 */
        findViewById(R.id.iv_back).setOnClickListener(view -> {
            // The back arrow uses the activity's plain back-press handling.
            super.onBackPressed();
        });
        /** 修改密码 */
        findViewById(R.id.cl_password).setOnClickListener(view -> {
            startActivity(new Intent(this, ModifyPasswordActivity.class));
        });
        /** 修改电话 */
        findViewById(R.id.cl_phone).setOnClickListener(view -> {
            mJumpActivityData = new Bundle();
            // The value 0 selects phone editing; the email row below sends 1 under the same key.
            mJumpActivityData.putInt("modify phone or email", 0);
            startActivity(new Intent(this, ModifyAccountActivity.class).putExtras(mJumpActivityData));
        });
        /** 修改邮箱 */
        findViewById(R.id.cl_email).setOnClickListener(view -> {
            mJumpActivityData = new Bundle();
            mJumpActivityData.putInt("modify phone or email", 1);
            startActivity(new Intent(this, ModifyAccountActivity.class).putExtras(mJumpActivityData));
        });
        /** 注销*/
        findViewById(R.id.cl_close).setOnClickListener(view -> {
            startActivity(new Intent(this, CloseAccountActivity.class));
        });


    }
}
