/*
 * Lets a logged-in user change the password by entering the current one and the new one twice.
 * Confirm runs modifyPwd, which checks the three trimmed fields locally and only then asks
 * ModifyPwdViaPwdViewModel to submit. The outcome arrives through that ViewModel's LiveData,
 * observed in setListener. Success opens ModifyResultActivity with result code 1; failure shows
 * the returned error in a dialog. The phone-code link opens the SMS flow and finishes this screen,
 * so the two screens replace each other instead of stacking.
 */
package com.evmevik.dataoffice1.ui.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.ui.my.dialog.MessageDialog;
import com.evmevik.dataoffice1.ui.my.viewmodel.ModifyPwdViaPwdViewModel;
import com.evmevik.dataoffice1.util.ToastUtil;

/**
 * 修改密码页面
 */
public class ModifyPasswordActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    private ModifyPwdViaPwdViewModel mModifyPwdViaPwdViewModel;
    /**
     * Set only when modifyPwd runs; it is used there to read the cached logged-in user.
     */
    private MainApplication mMainApplication;
    private EditText mEtOriginPwd;
    private EditText mEtNewPwd;
    private EditText mEtNewPwdAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
        setListener();
    }

    private void initView() {
        TextView title = findViewById(R.id.tv_title);
        title.setText("修改密码");
        mEtOriginPwd = findViewById(R.id.et_origin_pwd);
        mEtNewPwd = findViewById(R.id.et_new_pwd);
        mEtNewPwdAgain = findViewById(R.id.et_new_pwd_again);
    }

    private void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        findViewById(R.id.btn_modify_via_phone).setOnClickListener(view -> {
            startActivity(new Intent(this, ModifyPasswordViaPhoneActivity.class));
            finish();
        });
        findViewById(R.id.tv_confirm).setOnClickListener(view -> modifyPwd());
        // Observing with this activity as lifecycle owner delivers results only while it is active
        // and detaches the observer when it is destroyed.
        mModifyPwdViaPwdViewModel = new ViewModelProvider(this).get(ModifyPwdViaPwdViewModel.class);
        mModifyPwdViaPwdViewModel
                .getResultBeanMutableLiveData()
                .observe(this, modifyResultBean -> {
                    if (modifyResultBean.isSuccess()) {
                        Bundle bundle = new Bundle();
                        // Code 1 makes ModifyResultActivity show the password-changed text and
                        // start its ten-second return to login.
                        bundle.putInt("phone, email or pwd result", 1);
                        startActivity(new Intent(this, ModifyResultActivity.class).putExtras(bundle));
                        finish();
                    } else {
                        showMessageDialog(modifyResultBean.getErrorMsg());
                    }
                });
    }

    /**
     * 修改密码
     */
    private void modifyPwd() {
        // userId stays empty when no user is cached, and the first check turns that into a retry
        // toast instead of a request.
        mMainApplication = MainApplication.getInstance();
        LoggedInUser user = mMainApplication.getmLoggedInUser();
        String userId = "";
        if(user != null) userId = user.getUserId();
        String originPwd = getText(mEtOriginPwd);
        String newPwd = getText(mEtNewPwd);
        String newPwdAgain = getText(mEtNewPwdAgain);
        // Checks run in order and stop at the first failure, so each tap shows one message; e.g.
        // an empty new password with a different repeat entry reports only the empty field.
        if (userId.equals("")) {
            ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
        } else if (originPwd.equals("")) {
            showMessageDialog("请输入原密码！");
        } else if (newPwd.equals("")) {
            showMessageDialog("请输入新密码！");
        } else if (newPwdAgain.equals("")) {
            showMessageDialog("请再次输入新密码！");
        } else if (!newPwd.equals(newPwdAgain)) {
            showMessageDialog("新密码输入不一致！");
        } else if (originPwd.length() < 6 || newPwd.length() < 6 || newPwdAgain.length() < 6) {
            showMessageDialog("请输入6～18位密码！");
        } else {
            // On this path code and phone are empty and the type argument is "1"; the reply comes
            // back through the observer in setListener, not as a return value.
            mModifyPwdViaPwdViewModel.modifyPwd(userId, "", "1", "", originPwd, newPwd, newPwdAgain);
        }
    }

    /**
     * Builds a new dialog on each call; only a click on the right-hand operation view dismisses
     * it, and other clicks are ignored here.
     */
    private void showMessageDialog(String message) {
        MessageDialog messageDialog = MessageDialog.getInstance(message, "", "确认");
        messageDialog.setOnViewClick(v -> {
            if(v.getId() == R.id.tv_right_operation){
                messageDialog.dismiss();
            }
        });
        messageDialog.show(getSupportFragmentManager(),"error msg");
    }

    /**
     * Trims the text, so an entry of only spaces counts as empty; a null or non-EditText view also
     * yields an empty string.
     */
    private String getText(View v) {
        if (v != null && v instanceof EditText) {
            return ((EditText) v).getText().toString().trim();
        }
        return "";
    }
}
