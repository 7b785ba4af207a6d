/*
 * Wraps the account-change requests. Verification codes are sent by SMS or by email, and the phone
 * number or email is then updated with the code the user received. Each method builds a string
 * map, queues the Retrofit call and reports later through its callback. The two send methods skip
 * the callback on a null body, while updatePhone and updateEmail report a null body as a failure.
 * Transport errors in every method go to failed with the fixed retry message.
 */
package com.evmevik.dataoffice1.ui.my.repository;

import androidx.annotation.NonNull;

import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.RemoteErrorCode;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.ui.my.model.inter.IGetCodeCallback;
import com.evmevik.dataoffice1.ui.my.model.inter.IUpdateAccountCallback;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description 修改账号（手机/邮箱）信息仓库
 */
public class ModifyAccountRepository {
    /**
     * Built once in the constructor and shared by all four requests.
     */
    private final ApiService apiService;

    public ModifyAccountRepository() {
        apiService = ServiceGenerator.getService(ApiService.class);
    }

    /**
     * 获取手机验证码
     */
    public void getSMSCode(String phoneNumber, String verifyType, IGetCodeCallback callback) {
        // Same request and result mapping as CloseAccountRepository.getSMSCode; a change to one is
        // not applied to the other.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        params.put("verifyType", verifyType);
        Call<ApiCommonResult<Object>> call = apiService.sendSMSCode(params);
        call.enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(@NonNull Call<ApiCommonResult<Object>> call, @NonNull Response<ApiCommonResult<Object>> response) {

                // success is only ever called with true here, together with the server message.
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
                callback.failed("网络/服务器不太给力，请稍后重试！");
            }
        });
    }

    /**
     * 发送邮箱验证码
     */
    public void sendEmail(String email, String verifyType, IGetCodeCallback callback) {
        // Differs from getSMSCode only in the "email" key and the sendEmail endpoint; verifyType
        // is sent unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("verifyType", verifyType);
        Call<ApiCommonResult<Object>> call = apiService.sendEmail(params);
        call.enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(@NonNull Call<ApiCommonResult<Object>> call, @NonNull Response<ApiCommonResult<Object>> response) {

                // As in getSMSCode, a null body calls neither method.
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
                callback.failed("网络/服务器不太给力，请稍后重试！");
            }
        });
    }

    /**
     * 修改手机
     */
    public void updatePhone(String userId, String phoneNumber, String smsCode, IUpdateAccountCallback callback) {
        // The userId, the new number and the SMS code go together in one map under the keys
        // "userId", "phoneNumber" and "smsCode".
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("phoneNumber", phoneNumber);
        params.put("smsCode", smsCode);
        Call<ApiCommonResult<Object>> call = apiService.updatePhone(params);
        call.enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {

                // Any status other than SUCCESS reaches failed with the server message. A null body,
                // as for a non-2xx HTTP response, fails with the fixed network message.
                if (response.body() == null) {
                    callback.failed("网络/服务器不太给力，请稍后重试！");
                } else if (response.body().getStatus() == RemoteErrorCode.SUCCESS.intValue()) {
                    callback.success(true, response.body().getMessage());
                } else {
                    callback.failed(response.body().getMessage());
                }

            }

            @Override
            public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {
                callback.failed("网络/服务器不太给力，请稍后重试！");
            }
        });
    }

    /**
     * 修改邮箱
     */
    public void updateEmail(String userId, String email, String emailCode, IUpdateAccountCallback callback) {
        // The email code is sent under "emailCode", not "smsCode"; it comes from the sendEmail
        // step.
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("email", email);
        params.put("emailCode", emailCode);
        Call<ApiCommonResult<Object>> call = apiService.updateEmail(params);
        call.enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {

                // Any status other than SUCCESS reaches failed with the server message. A null body,
                // as for a non-2xx HTTP response, fails with the fixed network message.
                if (response.body() == null) {
                    callback.failed("网络/服务器不太给力，请稍后重试！");
                } else if (response.body().getStatus() == RemoteErrorCode.SUCCESS.intValue()) {
                    callback.success(true, response.body().getMessage());
                } else {
                    callback.failed(response.body().getMessage());
                }

            }

            @Override
            public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {
                callback.failed("网络/服务器不太给力，请稍后重试！");
            }
        });
    }
}
