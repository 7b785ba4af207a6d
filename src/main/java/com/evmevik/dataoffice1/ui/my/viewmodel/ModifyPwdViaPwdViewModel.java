/*
 * Changes a password by passing the old password, the new password and its confirmation, along
 * with a verification code, change type and phone number, to ModifyPasswordRepository. The outcome
 * is written as a ModifyResultBean into one LiveData that the screen observes through
 * getResultBeanMutableLiveData.
 */
package com.evmevik.dataoffice1.ui.my.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.evmevik.dataoffice1.BaseViewModel;
import com.evmevik.dataoffice1.ui.my.model.bean.ModifyResultBean;
import com.evmevik.dataoffice1.ui.my.model.inter.IModifyPwdCallback;
import com.evmevik.dataoffice1.ui.my.repository.ModifyPasswordRepository;

public class ModifyPwdViaPwdViewModel extends BaseViewModel {

    private ModifyPasswordRepository mModifyPwdRepository;
    private MutableLiveData<ModifyResultBean> mResultBeanMutableLiveData;

    public ModifyPwdViaPwdViewModel(@NonNull Application application) {
        super(application);
        if (mModifyPwdRepository == null) {
            mModifyPwdRepository = new ModifyPasswordRepository();
        }

        if (mResultBeanMutableLiveData == null) {
            mResultBeanMutableLiveData = new MutableLiveData<>();
        }
    }

    public void modifyPwd(
            String userId,
            String verifyCode,
            String changeType,
            String phoneNumber,
            String oldPassword,
            String newPassword,
            String confirmPassword) {
        mModifyPwdRepository.modifyPwdViaPwd(
                userId,
                verifyCode,
                changeType,
                phoneNumber,
                oldPassword,
                newPassword,
                confirmPassword,
                new IModifyPwdCallback() {
                    @Override
                    public void onSuccess(boolean success) {
                        // Unlike the other ViewModels here, a success callback always posts and
                        // carries the flag as given. The error message is left at the bean's
                        // default.
                        ModifyResultBean bean = new ModifyResultBean();
                        bean.setSuccess(success);
                        mResultBeanMutableLiveData.setValue(bean);
                    }

                    @Override
                    public void onFailed(boolean success, String msg) {
                        // Only the message is set. success is not written, so it keeps whatever
                        // default ModifyResultBean has, and the success argument of this callback
                        // is not used.
                        ModifyResultBean bean = new ModifyResultBean();
                        bean.setErrorMsg(msg);
                        mResultBeanMutableLiveData.setValue(bean);
                    }
                });
    }

    /**
     * Returns the mutable object, so holders can also post into it.
     */
    public MutableLiveData<ModifyResultBean> getResultBeanMutableLiveData() {
        return mResultBeanMutableLiveData;
    }
}
