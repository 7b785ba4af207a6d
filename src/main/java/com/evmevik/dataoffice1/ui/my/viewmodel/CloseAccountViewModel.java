/*
 * Drives a two-step account closing flow: getSMSCode asks CloseAccountRepository for a
 * verification code, and closeAccount submits the phone number together with that code. Each
 * request goes through a callback that wraps the outcome in a result bean and pushes it into its
 * own LiveData, which the screen reads through the two getters. The ViewModel keeps no other
 * state, so a result is seen only by observers registered on those LiveData objects.
 */
package com.evmevik.dataoffice1.ui.my.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.evmevik.dataoffice1.BaseViewModel;
import com.evmevik.dataoffice1.ui.my.model.bean.CloseAccountBean;
import com.evmevik.dataoffice1.ui.my.model.bean.GetVerifyResultBean;
import com.evmevik.dataoffice1.ui.my.model.inter.ICloseAccountCallback;
import com.evmevik.dataoffice1.ui.my.model.inter.IGetCodeCallback;
import com.evmevik.dataoffice1.ui.my.repository.CloseAccountRepository;

public class CloseAccountViewModel extends BaseViewModel {
    /**
     * Created once in the constructor, so every request from this ViewModel goes through the same
     * repository instance.
     */
    private CloseAccountRepository closeAccountRepository;

    private MutableLiveData<GetVerifyResultBean> mVerifyMutableLiveData;
    private MutableLiveData<CloseAccountBean> closeAccountMutableLiveData;

    public CloseAccountViewModel(@NonNull Application application) {
        super(application);
        if (closeAccountRepository == null) {
            closeAccountRepository = new CloseAccountRepository();
        }

        if (mVerifyMutableLiveData == null) {
            mVerifyMutableLiveData = new MutableLiveData<>();
        }

        if (closeAccountMutableLiveData == null) {
            closeAccountMutableLiveData = new MutableLiveData<>();
        }
    }

    public void getSMSCode(String phoneNumber, String verifyType) {
        // Only success(true, ...) and failed(...) post a value. A success call with false posts
        // nothing, so observers keep their previous value. setValue is only allowed on the main
        // thread, so the callback must arrive there.
        closeAccountRepository.getSMSCode(phoneNumber, verifyType, new IGetCodeCallback() {
            @Override
            public void success(boolean success, String msg) {
                if (success) {
                    mVerifyMutableLiveData.setValue(new GetVerifyResultBean(true, ""));
                }
            }

            @Override
            public void failed(String msg) {
                mVerifyMutableLiveData.setValue(new GetVerifyResultBean(false, msg));
            }
        });
    }

    public void closeAccount(String phoneNumber, String smsCode) {
        closeAccountRepository.closeAccount(phoneNumber, smsCode, new ICloseAccountCallback() {
            @Override
            public void onSuccess(boolean success) {
                if (success) {
                    closeAccountMutableLiveData.setValue(new CloseAccountBean(true, ""));
                }
            }

            @Override
            public void onFailed(boolean success, String msg) {
                // The repository's failure message is passed through unchanged for the screen to
                // show, and the success argument is not used.
                closeAccountMutableLiveData.setValue(new CloseAccountBean(false, msg));
            }
        });
    }

    /**
     * Returns the mutable object itself, so any holder can also set values on it.
     */
    public MutableLiveData<GetVerifyResultBean> getmVerifyMutableLiveData() {
        return mVerifyMutableLiveData;
    }

    public MutableLiveData<CloseAccountBean> getCloseAccountMutableLiveData() {
        return closeAccountMutableLiveData;
    }
}
