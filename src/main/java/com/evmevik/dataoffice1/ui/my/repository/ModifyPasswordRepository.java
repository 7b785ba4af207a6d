/*
 * Sends a password change through one shared instance. changeType decides how identity is proven:
 * by the old password, or by a phone number and verification code. Every password value is
 * AES-encrypted with AESUtil before it goes into the map. The result arrives later on an
 * IModifyPwdCallback.
 */
package com.evmevik.dataoffice1.ui.my.repository;

import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.RemoteErrorCode;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.ui.my.model.inter.IModifyPwdCallback;
import com.evmevik.dataoffice1.util.AESUtil;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description 修改密码（忘记密码）
 */
public class ModifyPasswordRepository {
    /**
     * Created on the first getInstance call and held in a static field from then on.
     */
    private static ModifyPasswordRepository instance;

    public static ModifyPasswordRepository getInstance() {
        if (instance == null) {
            instance = new ModifyPasswordRepository();
        }
        return instance;
    }

    /**
     * 修改密码：changeType为"1"时校验原密码，否则校验手机验证码
     */
    public void modifyPwdViaPwd(String userId, String verifyCode, String changeType, String phoneNumber, String oldPassword, String newPassword, String confirmPassword, IModifyPwdCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // Only the exact string "1" selects the old-password path. For example, "2" or "01" sends
        // verifyCode and phoneNumber and leaves out oldPassword.
        if (changeType.equals("1")) {
            params.put("oldPassword", AESUtil.encrypt(oldPassword, "YOUR_AES_KEY"));
        } else {
            params.put("verifyCode", verifyCode);
            params.put("phoneNumber", phoneNumber);
        }
        params.put("changeType", changeType);
        // Both new values are encrypted and sent; no check that they match is made here.
        params.put("newPassword", AESUtil.encrypt(newPassword, "YOUR_AES_KEY"));
        params.put("confirmPassword", AESUtil.encrypt(confirmPassword, "YOUR_AES_KEY"));
        // The ApiService is fetched on each call instead of being stored in a field.
        ApiService apiService = ServiceGenerator.getService(ApiService.class);
        Call<ApiCommonResult<Object>> call = apiService.modifyPwdViaPwd(params);
        call.enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(@NotNull Call<ApiCommonResult<Object>> call, @NotNull Response<ApiCommonResult<Object>> response) {
                // A null body calls neither onSuccess nor onFailed.
                if (response.body() != null) {
                    if (response.body().getStatus() == RemoteErrorCode.SUCCESS.intValue()) {
                        callback.onSuccess(true);
                    } else {
                        callback.onFailed(false, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<ApiCommonResult<Object>> call, @NotNull Throwable t) {
                // Network failures also pass false as isRegistered, with the fixed retry message.
                callback.onFailed(false, "网络/服务器不太给力，请稍后重试！");
            }
        });
    }
}
