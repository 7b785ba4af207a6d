/*
 * Logs a user in by password or by SMS code through the remote ApiService and keeps the returned
 * token, a device id and the current user in one shared in-memory instance reached through
 * getInstance. Password login prepends the current millisecond timestamp to the password,
 * AES-encrypts the result and sends the timestamp with the request. If that reply is not a success
 * carrying a result, it retries once on the plain login endpoint with the same ciphertext. Every
 * outcome goes to the caller's LoginCallBack: onLoginSuccess with a flag and either a token or a
 * message, or onLoginException when the call itself fails. The login calls store only the token;
 * isLoggedIn depends on the user set through setUser.
 */
package com.evmevik.dataoffice1.data;

import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.data.model.login.LoginCallBack;
import com.evmevik.dataoffice1.data.model.login.LoginModel;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.RemoteErrorCode;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.util.AESUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class that requests authentication and user information from the remote data source and
 * maintains an in-memory cache of login status and user credentials information.
 */

public class LoginRepository {

    /**
     * Media type for JSON bodies encoded as UTF-8.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static volatile LoginRepository instance;

    /**
     * Created on the first getClient call and reused afterwards.
     */
    private static volatile OkHttpClient client;
    /**
     * Null means logged out. isLoggedIn checks only this field, and the login methods never set
     * it.
     */
    private LoggedInUser user = null;

    // token：令牌
    private String token = null;
    // 友盟设备码：umengDeviceId
    private String umengDeviceId = null;

    /**
     * Null until a login succeeds or setToken is called; each successful login overwrites it.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public String getUmengDeviceId() {
        return umengDeviceId;
    }

    public void setUmengDeviceId(String umengDeviceId) {
        this.umengDeviceId = umengDeviceId;
    }

    // private constructor : singleton access
    private LoginRepository() {
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static LoginRepository getInstance() {
        if (instance == null) {
            instance = new LoginRepository();
        }
        return instance;
    }

    private static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * A token from a successful login does not count here; only a user set through setUser or
     * setLoggedInUser does.
     */
    public boolean isLoggedIn() {
        return user != null;
    }

    /**
     * Clears only the user. The token and device id keep their values.
     */
    public void logout() {
        user = null;
    }

    private void setLoggedInUser(LoggedInUser user) {
        this.user = user;
    }

    /**
     * 密码加时间戳后AES加密登录，失败时再走普通登录接口，密码仍只传密文
     * @param username
     * @param password
     * @param loginCallBack
     * @throws Exception
     */
    public void login(String username, String password, LoginCallBack loginCallBack) throws Exception {

        // Request body for the encrypted login: account, encrypted password and login type.
        Map<String, String> map = new HashMap<>();
        //以此作为本次传输密钥
        String secret = String.valueOf(new Date().getTime());

        //AES 密钥
        String key = "AES_KEY_PLACEHOLDER";

        map.put("account", username);
        // 密码加密规则:
        // 	在密码明文前加入会话标识，该会话标识为当前时间戳的毫秒数
        // 	然后进行AES算法加密
        String encryptData = AESUtil.encrypt(secret+password,key);
        // Only the ciphertext is sent. For example, secret "123" and password "abc" give AES of
        // "123abc".
        map.put("password",encryptData);
        map.put("loginType", "PASSWORD");
        ApiService apiService = ServiceGenerator.getService(ApiService.class);
        // The same timestamp string goes with the request as its own argument, because it is the
        // prefix inside the encrypted plaintext.
        Call<ApiCommonResult<LoginModel>> call = apiService.loginSecurity(map,secret);
        // The call is asynchronous. login returns at once, and token is written later from the
        // callback.
        call.enqueue(new Callback<ApiCommonResult<LoginModel>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<LoginModel>> call, Response<ApiCommonResult<LoginModel>> response) {
                // Success needs a non-null body, a status equal to SUCCESS and a non-null result.
                // Objects.equals keeps a null status from throwing.
                if (response != null && response.body() != null && Objects.equals(response.body().getStatus(), RemoteErrorCode.SUCCESS)
                        && response.body().getResult() != null) {
                    // The token is stored before the callback runs, so getToken already returns it
                    // inside onLoginSuccess.
                    token = response.body().getResult().getToken();
                    loginCallBack.onLoginSuccess(true, null, token, null);
                }else{
                    /**
                     * 加密登录失败时，改用普通登录接口重试，不传明文密码
                     */
                    Map<String, String> map = new HashMap<>();
                    // The retry body has the same three fields but no separate secret, and it goes
                    // to the plain login endpoint.
                    map.put("account", username);
                    //仍传密文
                    map.put("password",encryptData);
                    map.put("loginType", "PASSWORD");
                    ApiService apiService = ServiceGenerator.getService(ApiService.class);
                    // The retry's outcome is final; no further fallback follows.
                    apiService.login(map).enqueue(new Callback<ApiCommonResult<LoginModel>>() {
                        @Override
                        public void onResponse(Call<ApiCommonResult<LoginModel>> call, Response<ApiCommonResult<LoginModel>> response) {
                            if (response != null && response.body() != null && Objects.equals(response.body().getStatus(), RemoteErrorCode.SUCCESS)
                                    && response.body().getResult() != null) {
                                token = response.body().getResult().getToken();
                                loginCallBack.onLoginSuccess(true, null, token, null);
                            } else if (response != null && response.body() != null && response.body().getMessage() != null) {
                                loginCallBack.onLoginSuccess(false, response.body().getMessage(), null, null);
                            } else {
                                loginCallBack.onLoginSuccess(false, "帐号或密码错误！", null, null);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiCommonResult<LoginModel>> call, Throwable t) {
                            // A transport failure on the retry is reported as an exception, not as
                            // a failed login.
                            loginCallBack.onLoginException(t);
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call<ApiCommonResult<LoginModel>> call, Throwable t) {
                // A transport failure on the first call skips the retry. Only a reply that arrives
                // but is not a success leads to the fallback.
                loginCallBack.onLoginException(t);
            }
        });
    }

    /**
     * SMS login is a single call on the plain login endpoint with phone, smsCode and type
     * SMS_CODE. It has no encryption and no fallback.
     */
    public void loginWithSMSCode(String username, String SMSCode, LoginCallBack loginCallBack) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", username);
        map.put("smsCode", SMSCode);
        map.put("loginType", "SMS_CODE");
        ApiService apiService = ServiceGenerator.getService(ApiService.class);
        Call<ApiCommonResult<LoginModel>> call = apiService.login(map);
        call.enqueue(new Callback<ApiCommonResult<LoginModel>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<LoginModel>> call, Response<ApiCommonResult<LoginModel>> response) {
                if (response != null && response.body() != null && Objects.equals(response.body().getStatus(), RemoteErrorCode.SUCCESS)
                        && response.body().getResult() != null) {
                    token = response.body().getResult().getToken();
                    loginCallBack.onLoginSuccess(true, null, token, null);
                } else if (response != null && response.body() != null && response.body().getMessage() != null) {
                    // As in the password path, a server message wins over the fixed
                    // verification-code-error text below.
                    loginCallBack.onLoginSuccess(false, response.body().getMessage(), null, null);
                } else {
                    loginCallBack.onLoginSuccess(false, "验证码错误！", null, null);
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<LoginModel>> call, Throwable t) {
                loginCallBack.onLoginException(t);
            }
        });
    }

    public LoggedInUser getUser() {
        return user;
    }

    /**
     * Public form of setLoggedInUser. Setting a non-null user here is what makes isLoggedIn return
     * true.
     */
    public void setUser(LoggedInUser user) {
        this.user = user;
    }
}
