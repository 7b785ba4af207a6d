/*
 * Exchanges an access token for the user's details through ApiService.getUserId. The outcome goes
 * to the single LoginCallBack method, whose first argument is the success flag.
 */
package com.evmevik.dataoffice1;

import android.util.Log;

import androidx.annotation.NonNull;

import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.data.model.login.LoginCallBack;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActRepository {

    public void login(String accessToken, LoginCallBack loginCallBack) {
        ApiService apiService = ServiceGenerator.getService(ApiService.class);
        apiService.getUserId(accessToken)
                .enqueue(new Callback<ApiCommonResult<LoggedInUser>>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiCommonResult<LoggedInUser>> call,
                                           @NonNull Response<ApiCommonResult<LoggedInUser>> response) {
                        // Success needs both a body and a non-null result. A Retrofit error
                        // response such as HTTP 401 has a null body and lands in the else branch
                        // with the failure message.
                        if (response.body() != null && response.body().getResult() != null) {
                            LoggedInUser loggedInUser = response.body().getResult();
                            // The token passed in is handed back unchanged alongside the user.
                            loginCallBack.onLoginSuccess(true, null, accessToken, loggedInUser);
                        } else {
                            Log.e("login", "获取用户信息失败");
                            loginCallBack.onLoginSuccess(false, "获取用户信息失败", null, null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiCommonResult<LoggedInUser>> call, @NonNull Throwable t) {
                        // Transport failures report false with every other argument null; unlike
                        // the else branch above, no message is passed.
                        loginCallBack.onLoginSuccess(false, null, null, null);
                    }
                });
    }
}
