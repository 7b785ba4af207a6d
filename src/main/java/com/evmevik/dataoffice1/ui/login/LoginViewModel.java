/*
 * Sits between the login screens and LoginRepository. Both login calls pass straight through with
 * the caller's callback, so results never touch this ViewModel's state. loginDataChanged checks
 * account and password, loginDataChanged2 checks phone and SMS code. Both publish to the one
 * loginFormState, so an observer sees whichever ran last. setValue must run on the main thread.
 */
package com.evmevik.dataoffice1.ui.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.data.model.login.LoginCallBack;
import com.evmevik.dataoffice1.util.ValidatorUtil;

/**
 * 登录页的ViewModel：校验输入并通过LoginRepository登录
 */
public class LoginViewModel extends ViewModel {

    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    private LoginRepository loginRepository;

    LoginViewModel(LoginRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    /**
     * 帐号密码登录，结果通过回调返回
     */
    public void login(String username, String password, LoginCallBack loginCallBack) throws Exception {
        loginRepository.login(username, password, loginCallBack);
    }

    /**
     * 手机验证码登录，结果通过回调返回
     */
    public void loginWithSMSCode(String phone, String code, LoginCallBack loginCallBack) {
        loginRepository.loginWithSMSCode(phone, code, loginCallBack);
    }

    /**
     * Checks run in order and stop at the first failure, so a blank username hides a password
     * error. A whitespace-only username counts as blank, but a whitespace-only password does not.
     */
    public void loginDataChanged(String username, String password) {
        if (username == null || username.trim().isEmpty()) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null, null));
        } else if (password == null || password.isEmpty()) {
            loginFormState.setValue(new LoginFormState(null, R.string.invalid_password, null));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    /**
     * The phone is checked first, then the code must be exactly 6 characters long: "12345" and
     * "1234567" both fail, and the characters themselves are not checked.
     */
    public void loginDataChanged2(String phone, String code) {
        if (!ValidatorUtil.isMobile(phone)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_phone, null, null));
        } else if (code == null || code.length() != 6) {
            loginFormState.setValue(new LoginFormState(null, null, R.string.invalid_sms_code));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }
}
