/*
 * Runs the login screen where the user signs in with a phone number and an SMS code. On API 23 and
 * above, onCreate first asks for the storage and phone-call permissions, then inflates the layout,
 * gets the LoginViewModel and wires the listeners. The SMS button checks the phone number and
 * sends a sendSMSCode request through Retrofit; a countdown starts on the button only if the
 * server reports success. The login button checks both fields and hands them to the view model's
 * loginWithSMSCode. That callback stores the returned token under "token" and opens MainActivity
 * in a fresh task. A separate LiveData observer on the view model's login result shows toasts and
 * finishes the screen. Every text change feeds both field values to loginDataChanged2.
 */
package com.evmevik.dataoffice1.ui.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.data.model.login.LoginCallBack;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.RemoteErrorCode;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.util.CountDownTimerUtils;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;
import com.evmevik.dataoffice1.util.ToastUtil;
import com.evmevik.dataoffice1.util.ValidatorUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginByPhoneActivity extends BaseActivity {

    /**
     * Created in onCreate through LoginViewModelFactory. It supplies the observed login result,
     * receives every text change and performs the SMS-code login.
     */
    private LoginViewModel loginViewModel;

    ProgressBar loadingProgressBar;
    Button loginButton;
    Button accountLoginButton;
    Button btnSmsCodeButton;
    EditText phoneEditText;
    EditText smsCodeEditText;
    private MainApplication mMainApplication;
    /**
     * Built once per activity instance when the field is initialised. Only the SMS-code request
     * below uses it directly.
     */
    private final ApiService apiService = ServiceGenerator.getService(ApiService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 一开始就申请权限
        setReservedTop(false);
        //动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions go into one request. The loop stops at the first permission that is
            // not granted, so requestPermissions runs at most once per onCreate. It then asks for
            // the whole array, including any permission already granted.
            String[] permisArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CALL_PHONE};
            for (String permission : permisArray) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permisArray, 101);
                    break;
                }
            }
        }
        // The layout must be inflated before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_phone_login);
        // Scoping the provider to this activity returns the same view model instance across
        // configuration changes.
        loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);

        phoneEditText = findViewById(R.id.phoneNumber);
        smsCodeEditText = findViewById(R.id.smsCode);
        loginButton = findViewById(R.id.login);
        accountLoginButton = findViewById(R.id.accountLogin);
        btnSmsCodeButton = findViewById(R.id.btnSmsCode);
        loadingProgressBar = findViewById(R.id.login_loading);

        loginViewModel.getLoginResult().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(@Nullable LoginResult loginResult) {
                // A null result is ignored and leaves the progress bar as it was.
                if (loginResult == null) {
                    return;
                }
                // Error and success are checked separately, so a result carrying both shows both
                // toasts. Whatever the result holds, the activity reports RESULT_OK and closes.
                loadingProgressBar.setVisibility(View.GONE);
                if (loginResult.getError() != null) {
                    showLoginFailed(loginResult.getError());
                }
                if (loginResult.getSuccess() != null) {
                    updateUiWithUser(loginResult.getSuccess());
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // A single watcher is shared by both fields. Only afterTextChanged acts, and it re-reads
        // both fields so the view model always receives the current pair, whichever field changed.
        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {

                loginViewModel.loginDataChanged2(phoneEditText.getText().toString(),
                        smsCodeEditText.getText().toString());
            }
        };
        phoneEditText.addTextChangedListener(afterTextChangedListener);
        smsCodeEditText.addTextChangedListener(afterTextChangedListener);
        // Returning false means the keyboard action is not consumed, so the editor's default
        // handling still runs.
        smsCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        accountLoginButton.setOnClickListener(view -> {
            // Ends only this activity, so the activity beneath it in the back stack shows again.
            finish();
        });
        
        btnSmsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty number fails before isMobile is consulted. Focus moves back to the
                // phone field so the user can correct it.
                if (TextUtils.isEmpty(phoneEditText.getText().toString()) ||
                !ValidatorUtil.isMobile(phoneEditText.getText().toString())) {
                    ToastUtil.longLeftImageToast("请输入正确手机号！", R.mipmap.toast_wrong_icon);
                    phoneEditText.requestFocus();
                    return;
                }
                loadingProgressBar.setVisibility(View.VISIBLE);
                // The request body carries the typed number and a fixed verifyType of "1".
                Map<String, String> map = new HashMap<>();
                map.put("phoneNumber", phoneEditText.getText().toString());
                map.put("verifyType", "1");
                apiService.sendSMSCode(map).enqueue(new Callback<ApiCommonResult<Object>>() {
                    @Override
                    public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {
                        loadingProgressBar.setVisibility(View.GONE);
                        // The countdown starts only when the server reports success. Otherwise the
                        // server's own message is shown; a null body only hides the progress bar.
                        if (response.body() != null && response.body().getStatus().intValue() == RemoteErrorCode.SUCCESS.intValue()) {
                            new CountDownTimerUtils(btnSmsCodeButton, 60000, 1000).start();
                            ToastUtil.shortToast("验证码已发送");
                        } else if (response.body() != null) {
                            ToastUtil.longLeftImageToast(response.body().getMessage(), R.mipmap.toast_wrong_icon);
                        }
                    }
                    @Override
                    public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {
                        // Only a ConnectException produces a network message. Any other failure
                        // just hides the progress bar.
                        if(t instanceof ConnectException){
                            ToastUtil.longLeftImageToast("网络/服务器不太给力，请稍后重试！", R.mipmap.toast_wrong_icon);
                        }
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On invalid input inputLegal has already shown a toast, so nothing is sent.
                if(!inputLegal()) {
                    return;
                }
                loginViewModel.loginWithSMSCode(phoneEditText.getText().toString(),
                        smsCodeEditText.getText().toString(), new LoginCallBack() {
                            @Override
                            public void onLoginSuccess(boolean bRet, String msg, String token, LoggedInUser user) {
                                // On success the token is saved before MainActivity starts.
                                // NEW_TASK together with CLEAR_TASK empties the current task, so
                                // Back cannot return to this login screen.
                                loadingProgressBar.setVisibility(View.GONE);
                                if(bRet) {
                                    SharedPreferencesUtils.setParam(LoginByPhoneActivity.this, "token", token);
                                    Intent intent = new Intent(LoginByPhoneActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // The server's message is preferred; a null or empty message
                                    // falls back to the fixed wrong-code text.
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtil.longLeftImageToast(msg, R.mipmap.toast_wrong_icon);
                                    } else {
                                        ToastUtil.longLeftImageToast("验证码错误！", R.mipmap.toast_wrong_icon);
                                    }
                                }
                            }

                            @Override
                            public void onRefreshBaiduOcrToken(String ocr_token) {
                                // Saves the OCR token under the "ocr_token" key, separately from
                                // the login token.
                                SharedPreferencesUtils.setParam(LoginByPhoneActivity.this, "ocr_token", ocr_token);
                            }

                            @Override
                            public void onLoginException(Throwable t) {
                                loadingProgressBar.setVisibility(View.GONE);
                                // Connection failures get the network message; every other
                                // exception gets the generic login-failure toast.
                                if(t instanceof ConnectException){
                                    ToastUtil.longLeftImageToast("网络/服务器不太给力，请稍后重试！", R.mipmap.toast_wrong_icon);
                                } else {
                                    ToastUtil.longLeftImageToast("登录失败！", R.mipmap.toast_wrong_icon);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows one toast. The phone number
     * must be non-empty and pass isMobile. The code must be exactly six characters: "12345" fails
     * and "123456" passes, and no digit check is made here. Unlike the SMS button, this method
     * does not move focus.
     */
    private boolean inputLegal() {
        if(TextUtils.isEmpty(phoneEditText.getText().toString()) ||
                !ValidatorUtil.isMobile(phoneEditText.getText().toString())) {
            ToastUtil.longLeftImageToast("请输入正确手机号！", R.mipmap.toast_wrong_icon);
            return false;
        }
        if(TextUtils.isEmpty(smsCodeEditText.getText().toString()) ||
        smsCodeEditText.getText().toString().length() != 6) {
            ToastUtil.longLeftImageToast("请输入6位验证码！", R.mipmap.toast_wrong_icon);
            return false;
        }
        return true;
    }

    private void updateUiWithUser(LoggedInUserView model) {
        // Appends the display name directly to the welcome string resource.
        String welcome = getString(R.string.welcome) + model.getDisplayName();
        Toast.makeText(getApplicationContext(), welcome, Toast.LENGTH_LONG).show();
    }

    private void showLoginFailed(@StringRes Integer errorString) {
        // The Integer unboxes to int, which selects the resource-id overload of makeText. The
        // observer calls this only when the error is non-null.
        Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }
}
