/*
 * Uploads a file and then sets an uploaded attachment as the user's avatar, reporting each step
 * through its own LiveData. upload yields an annexId, and modifyAvatar takes an annexId and yields
 * a head picture URL, so an annexId posted by upload can be fed into modifyAvatar. Both steps
 * ignore the repository's success flag and tell outcomes apart by which of the bean's two strings
 * is empty.
 */
package com.evmevik.dataoffice1.ui.my.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.evmevik.dataoffice1.BaseViewModel;
import com.evmevik.dataoffice1.ui.my.model.bean.ModifyAvatarResultBean;
import com.evmevik.dataoffice1.ui.my.model.bean.UploadFileResultBean;
import com.evmevik.dataoffice1.ui.my.model.inter.IModifyAvatarCallback;
import com.evmevik.dataoffice1.ui.my.model.inter.IUploadFileCallback;
import com.evmevik.dataoffice1.ui.my.repository.SettingRepository;

import java.io.File;

public class SettingViewModel extends BaseViewModel {

    private SettingRepository mSettingRepository;
    private MutableLiveData<UploadFileResultBean> mUploadResultMutableLiveData;
    private MutableLiveData<ModifyAvatarResultBean> mAvatarResultMutableLiveData;

    public SettingViewModel(@NonNull Application application) {
        super(application);
        initLiveData();
    }

    /**
     * Called once from the constructor to create the repository and both LiveData objects before
     * any request can use them.
     */
    private void initLiveData() {
        if (mSettingRepository == null) {
            mSettingRepository = new SettingRepository();
        }

        if (mUploadResultMutableLiveData == null) {
            mUploadResultMutableLiveData = new MutableLiveData<>();
        }

        if (mAvatarResultMutableLiveData == null) {
            mAvatarResultMutableLiveData = new MutableLiveData<>();
        }
    }

    public void upload(File file) {
        mSettingRepository.uploadFile(file, new IUploadFileCallback() {
            @Override
            public void onSuccess(boolean success, String annexId) {
                // Posts even when success is false. The empty second string marks this as a
                // non-error result.
                mUploadResultMutableLiveData.setValue(new UploadFileResultBean(annexId, ""));
            }

            @Override
            public void onFailed(String msg) {
                // An empty annexId together with msg marks a failed upload.
                mUploadResultMutableLiveData.setValue(new UploadFileResultBean("", msg));
            }
        });
    }

    public void modifyAvatar(String userId, String annexId) {
        mSettingRepository.modifyAvatar(userId, annexId, new IModifyAvatarCallback() {
            @Override
            public void onSuccess(boolean success, String headPicUrl) {
                // The returned headPicUrl goes to observers with an empty error string. A failure
                // posts an empty URL with the message instead.
                mAvatarResultMutableLiveData.setValue(new ModifyAvatarResultBean(headPicUrl, ""));
            }

            @Override
            public void onFailed(String msg) {
                mAvatarResultMutableLiveData.setValue(new ModifyAvatarResultBean("", msg));
            }
        });
    }

    public MutableLiveData<UploadFileResultBean> getUploadResultMutableLiveData() {
        return mUploadResultMutableLiveData;
    }

    public MutableLiveData<ModifyAvatarResultBean> getModifyResultMutableLiveData() {
        return mAvatarResultMutableLiveData;
    }
}
