/*
 * Runs the account/password sign-in screen. Each keystroke sends both fields to LoginViewModel,
 * and the form state it publishes through LiveData comes back as field errors. The login button
 * re-checks the fields and the privacy box itself before calling LoginViewModel.login. That call's
 * callback stores the token and starts MainActivity in a fresh task, or shows the failure as a
 * toast. The checkbox is preloaded from the saved privacy consent, and consent is saved as soon as
 * an attempt passes the local checks.
 */
package com.evmevik.dataoffice1.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.MyPreferences;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.data.model.login.LoginCallBack;
import com.evmevik.dataoffice1.util.Constants;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;
import com.evmevik.dataoffice1.util.ToastUtil;

import java.net.ConnectException;

/**
 * 帐号密码登录页。可进入验证码登录和忘记密码；登录过期时带着tokenExpire打开
 */
public class LoginActivity extends BaseActivity {

    private LoginViewModel loginViewModel;

    EditText usernameEditText;
    EditText passwordEditText;
    Button loginButton;
    CheckBox privacyCheckBox;
    ProgressBar loadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReservedTop(false);
        setContentView(R.layout.activity_login);
        loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);

        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        loginButton = findViewById(R.id.login);
        privacyCheckBox = findViewById(R.id.cb_privacy);
        loadingProgressBar = findViewById(R.id.login_loading);
        TextView smsLogin = findViewById(R.id.tv_sms_login);
        TextView forgetPwd = findViewById(R.id.tv_forget_pwd);

        // 登录过期被踢回登录页：提示并复位过期标记，重新登录后可再次提示
        if (getIntent().getBooleanExtra("tokenExpire", false)) {
            Constants.tokenExpired = false;
            ToastUtil.longToast("登录已过期，请重新登录");
        }
        // A user who agreed before finds the box ticked; anyone else must tick it before login()
        // goes on.
        privacyCheckBox.setChecked(MyPreferences.getInstance(this).hasAgreePrivacyAgreement());

        loginViewModel.getLoginFormState().observe(this, loginFormState -> {
            if (loginFormState == null) {
                return;
            }
            // Only the field named in the state gets an error; a valid state sets none.
            if (loginFormState.getUsernameError() != null) {
                usernameEditText.setError(getString(loginFormState.getUsernameError()));
            }
            if (loginFormState.getPasswordError() != null) {
                passwordEditText.setError(getString(loginFormState.getPasswordError()));
            }
        });
        // One watcher serves both fields and always sends the pair, so the ViewModel judges the
        // username before the password.
        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loginViewModel.loginDataChanged(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString());
            }
        };
        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);

        loginButton.setOnClickListener(v -> login());
        smsLogin.setOnClickListener(v -> startActivity(new Intent(this, LoginByPhoneActivity.class)));
        forgetPwd.setOnClickListener(v -> startActivity(new Intent(this, LoginForgetPwd.class)));
    }

    private void login() {
        // The username is trimmed but the password is kept as typed, so leading or trailing spaces
        // stay part of the password.
        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.longLeftImageToast("请输入帐号！", R.mipmap.toast_wrong_icon);
            usernameEditText.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.longLeftImageToast("请输入密码！", R.mipmap.toast_wrong_icon);
            passwordEditText.requestFocus();
            return;
        }
        // Consent is checked last, so an empty field is reported before a missing tick.
        if (!privacyCheckBox.isChecked()) {
            ToastUtil.longLeftImageToast("请先阅读并同意隐私政策！", R.mipmap.toast_wrong_icon);
            return;
        }
        // Consent is saved before the server answers, so it stays saved even if this login fails.
        MyPreferences.getInstance(this).setAgreePrivacyAgreement(true);
        loadingProgressBar.setVisibility(View.VISIBLE);
        try {
            loginViewModel.login(username, password, new LoginCallBack() {
                @Override
                public void onLoginSuccess(boolean bRet, String msg, String token, LoggedInUser user) {
                    loadingProgressBar.setVisibility(View.GONE);
                    if (bRet) {
                        // Clears the expiry flag so the new session does not start out marked as
                        // expired.
                        Constants.tokenExpired = false;
                        SharedPreferencesUtils.setParam(LoginActivity.this, "token", token);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every activity beneath, so Back from
                        // MainActivity cannot return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // A false result with an empty msg falls back to the wrong-credentials
                        // text.
                        ToastUtil.longLeftImageToast(TextUtils.isEmpty(msg) ? "帐号或密码错误！" : msg, R.mipmap.toast_wrong_icon);
                    }
                }

                @Override
                public void onRefreshBaiduOcrToken(String ocr_token) {
                    // The OCR token is stored under its own key, separate from the login token.
                    SharedPreferencesUtils.setParam(LoginActivity.this, "ocr_token", ocr_token);
                }

                @Override
                public void onLoginException(Throwable t) {
                    loadingProgressBar.setVisibility(View.GONE);
                    // Only a ConnectException gets the network message; any other error, timeouts
                    // included, shows the generic failure.
                    if (t instanceof ConnectException) {
                        ToastUtil.longLeftImageToast("网络/服务器不太给力，请稍后重试！", R.mipmap.toast_wrong_icon);
                    } else {
                        ToastUtil.longLeftImageToast("登录失败！", R.mipmap.toast_wrong_icon);
                    }
                }
            });
        } catch (Exception e) {
            // login declares throws Exception, so a synchronous failure lands here and must also
            // hide the spinner.
            loadingProgressBar.setVisibility(View.GONE);
            ToastUtil.longLeftImageToast("登录失败！", R.mipmap.toast_wrong_icon);
        }
    }
}
