/*
 * Sends the two requests for closing an account: one asks for an SMS code, and the close request
 * then sends that code back with the phone number. Each call is queued through Retrofit, so
 * results arrive later on the given callback. A SUCCESS status goes to the success method; any
 * other status, or a transport error, goes to the failure method with a message. A null body calls
 * neither.
 */
package com.evmevik.dataoffice1.ui.my.repository;

import androidx.annotation.NonNull;

import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.RemoteErrorCode;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.ui.my.model.inter.ICloseAccountCallback;
import com.evmevik.dataoffice1.ui.my.model.inter.IGetCodeCallback;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的-注销账号仓库
 */
public class CloseAccountRepository {
    /**
     * Created once in the constructor and reused for both requests.
     */
    private final ApiService apiService;

    public CloseAccountRepository() {
        apiService = ServiceGenerator.getService(ApiService.class);
    }

    /**
     * phoneNumber and verifyType are sent as given, in a string map.
     */
    public void getSMSCode(String phoneNumber, String verifyType, IGetCodeCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        params.put("verifyType", verifyType);
        Call<ApiCommonResult<Object>> call = apiService.sendSMSCode(params);
        call.enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(@NonNull Call<ApiCommonResult<Object>> call, @NonNull Response<ApiCommonResult<Object>> response) {

                // A null body, as Retrofit gives for a non-2xx HTTP response, leaves the callback
                // uncalled.
                if (response.body() != null) {
                    if (response.body().getStatus() == RemoteErrorCode.SUCCESS.intValue()) {
                        callback.success(true, response.body().getMessage());
                    } else {
                        callback.failed(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiCommonResult<Object>> call, @NonNull Throwable t) {
                // Transport and parsing errors get a fixed retry message rather than the
                // throwable's text.
                callback.failed("网络/服务器不太给力，请稍后重试！");
            }
        });
    }

    public void closeAccount(String phoneNumber, String smsCode, ICloseAccountCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("smsCode", smsCode);
        params.put("phoneNumber", phoneNumber);
        Call<ApiCommonResult<Object>> call = apiService.closeAccount(params);
        call.enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(@NonNull Call<ApiCommonResult<Object>> call, @NonNull Response<ApiCommonResult<Object>> response) {
                if (response.body() != null) {
                    if (response.body().getStatus() == RemoteErrorCode.SUCCESS.intValue()) {
                        callback.onSuccess(true);
                    } else {
                        // isRegistered is false here and in onFailure, so only msg differs between
                        // a server rejection and a network error.
                        callback.onFailed(false, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiCommonResult<Object>> call, @NonNull Throwable t) {
                callback.onFailed(false, "网络/服务器不太给力，请稍后重试！");
            }
        });
    }
}
