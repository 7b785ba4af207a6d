/*
 * Changes the phone number or email of an account, each in two steps: request a code, then submit
 * the new value with that code. getSMSCode and sendEmail both report into one verification
 * LiveData, and updatePhone and updateEmail both report into one update LiveData. A screen that
 * mixes flows therefore cannot tell from a value which call produced it. Each method only forwards
 * its arguments to ModifyAccountRepository and turns the callback into a result bean, and a later
 * result replaces an earlier one.
 */
package com.evmevik.dataoffice1.ui.my.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.evmevik.dataoffice1.BaseViewModel;
import com.evmevik.dataoffice1.ui.my.model.bean.GetVerifyResultBean;
import com.evmevik.dataoffice1.ui.my.model.bean.UpdateAccountResultBean;
import com.evmevik.dataoffice1.ui.my.model.inter.IGetCodeCallback;
import com.evmevik.dataoffice1.ui.my.model.inter.IUpdateAccountCallback;
import com.evmevik.dataoffice1.ui.my.repository.ModifyAccountRepository;

public class ModifyAccountViewModel extends BaseViewModel {

    private ModifyAccountRepository mModifyAccountRepository;
    /**
     * Shared by the SMS and email code requests. A value of true with an empty message means the
     * repository reported the code as sent.
     */
    private MutableLiveData<GetVerifyResultBean> mVerifyMutableLiveData;
    /**
     * Shared by phone and email updates. A false value carries the repository's error text.
     */
    private MutableLiveData<UpdateAccountResultBean> mUpdateAccountMutableLiveData;

    public ModifyAccountViewModel(@NonNull Application application) {
        super(application);
        if (mModifyAccountRepository == null) {
            mModifyAccountRepository = new ModifyAccountRepository();
        }

        if (mVerifyMutableLiveData == null) {
            mVerifyMutableLiveData = new MutableLiveData<>();
        }

        if (mUpdateAccountMutableLiveData == null) {
            mUpdateAccountMutableLiveData = new MutableLiveData<>();
        }
    }

    public void getSMSCode(String phoneNumber, String verifyType) {
        // success(false, ...) leaves the LiveData untouched, and only success(true, ...) or
        // failed(...) post a result. The message passed with a success is dropped in favour of an
        // empty string.
        mModifyAccountRepository.getSMSCode(phoneNumber, verifyType, new IGetCodeCallback() {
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

    public void sendEmail(String email,   String verifyType) {
        // Same handling as getSMSCode, and it posts into the same LiveData, so an email code
        // result and an SMS code result look identical to an observer.
        mModifyAccountRepository.sendEmail(email, verifyType, new IGetCodeCallback() {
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

    /**
     * The result goes to the update LiveData, not the verification one, so observers of getSMSCode
     * never see it.
     */
    public void updatePhone(String userId, String phoneNumber, String smsCode) {
        mModifyAccountRepository.updatePhone(
                userId,
                phoneNumber,
                smsCode,
                new IUpdateAccountCallback() {
                    @Override
                    public void success(boolean success, String msg) {
                        if (success) {
                            mUpdateAccountMutableLiveData.setValue(new UpdateAccountResultBean(true, ""));
                        }
                    }

                    @Override
                    public void failed(String msg) {
                        mUpdateAccountMutableLiveData.setValue(new UpdateAccountResultBean(false, msg));
                    }
                });
    }

    /**
     * Mirrors updatePhone with email and emailCode and posts into the same update LiveData, so a
     * phone result not yet read can be replaced by an email result.
     */
    public void updateEmail(String userId, String email, String emailCode) {
        mModifyAccountRepository.updateEmail(
                userId,
                email,
                emailCode,
                new IUpdateAccountCallback() {
                    @Override
                    public void success(boolean success, String msg) {
                        if (success) {
                            mUpdateAccountMutableLiveData.setValue(new UpdateAccountResultBean(true, ""));
                        }
                    }

                    @Override
                    public void failed(String msg) {
                        mUpdateAccountMutableLiveData.setValue(new UpdateAccountResultBean(false, msg));
                    }
                });
    }

    /**
     * Exposed as MutableLiveData, so observers can also write to it.
     */
    public MutableLiveData<GetVerifyResultBean> getVerifyMutableLiveData() {
        return mVerifyMutableLiveData;
    }

    public MutableLiveData<UpdateAccountResultBean> getUpdateAccountMutableLiveData() {
        return mUpdateAccountMutableLiveData;
    }
}
