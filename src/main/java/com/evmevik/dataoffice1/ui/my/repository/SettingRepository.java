/*
 * Changes the user's avatar in two steps. uploadFile sends a photo as a multipart form and returns
 * the server's attachment id. modifyAvatar then sends that id for the user as headPicId and
 * returns the new picture URL. Both report later through their callbacks: a SUCCESS status goes to
 * onSuccess, while other statuses and transport errors go to onFailed. A null body calls neither.
 */
package com.evmevik.dataoffice1.ui.my.repository;

import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.RemoteErrorCode;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.ui.my.model.bean.ModifyAvatarResultBean;
import com.evmevik.dataoffice1.ui.my.model.bean.UploadFileBean;
import com.evmevik.dataoffice1.ui.my.model.inter.IModifyAvatarCallback;
import com.evmevik.dataoffice1.ui.my.model.inter.IUploadFileCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description 设置仓库
 */
public class SettingRepository {
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. A file of exactly that size passes; 5,242,881 bytes is
     * refused.
     */
    private static final long MAX_PHOTO_SPACE = 5 * 1024 * 1024;
    private final ApiService apiService;

    public SettingRepository() {
        apiService = ServiceGenerator.getService(ApiService.class);
    }


    public void uploadFile(File photoFile, IUploadFileCallback callback) {
        // The size check runs before any request is built, so an oversized photo fails at once on
        // the caller's thread without a network call.
        if (photoFile.length() > MAX_PHOTO_SPACE) {
            callback.onFailed("照片不能超过5MB");
            return;
        }

        // The form has three parts: text fields "name" (the file name) and "key" = "img", and a
        // "file" part sent with the image/jpeg media type.
        MultipartBody appRequestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", photoFile.getName())
                .addFormDataPart("key", "img")
                .addPart(MultipartBody.Part.createFormData("file", photoFile.getName(), RequestBody.create(MediaType.parse("image/jpeg"), photoFile)))
                .build();

        Call<ApiCommonResult<UploadFileBean>> call = apiService.uploadFile(appRequestBody);
        call.enqueue(new Callback<ApiCommonResult<UploadFileBean>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<UploadFileBean>> call, Response<ApiCommonResult<UploadFileBean>> response) {

                if (response.body() != null) {
                    if (response.body().getStatus() == RemoteErrorCode.SUCCESS.intValue()) {
                        // Only the annexId of the result is passed on; its url field is not used
                        // here.
                        callback.onSuccess(true, response.body().getResult().getAnnexId());
                    } else {
                        callback.onFailed(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<UploadFileBean>> call, Throwable t) {
                callback.onFailed("网络/服务器不太给力，请稍后重试！");
            }
        });
    }


    /**
     * annexId is the value returned by uploadFile; it is sent under the key "headPicId".
     */
    public void modifyAvatar(String userId, String annexId, IModifyAvatarCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("headPicId", annexId);
        Call<ApiCommonResult<ModifyAvatarResultBean>> call = apiService.uploadAvatar(params);
        call.enqueue(new Callback<ApiCommonResult<ModifyAvatarResultBean>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<ModifyAvatarResultBean>> call, Response<ApiCommonResult<ModifyAvatarResultBean>> response) {

                if (response.body() != null) {
                    if (response.body().getStatus() == RemoteErrorCode.SUCCESS.intValue()) {
                        // Only the new URL from ModifyAvatarResultBean is passed on; its msg is
                        // not.
                        callback.onSuccess(true, response.body().getResult().getHeadPicUrl());
                    } else {
                        callback.onFailed(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<ModifyAvatarResultBean>> call, Throwable t) {
                callback.onFailed("网络/服务器不太给力，请稍后重试！");
            }
        });
    }

}
