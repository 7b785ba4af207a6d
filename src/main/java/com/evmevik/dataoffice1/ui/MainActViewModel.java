/*
 * View model that passes a token and callback straight to the MainActRepository it creates in its
 * constructor; login details arrive through the callback, not as a return value.
 */
package com.evmevik.dataoffice1.ui;

import android.app.Application;

import com.evmevik.dataoffice1.BaseViewModel;
import com.evmevik.dataoffice1.MainActRepository;
import com.evmevik.dataoffice1.data.model.login.LoginCallBack;

public class MainActViewModel extends BaseViewModel {

    private MainActRepository mMainActRepository;

    public MainActViewModel(Application application) {
        super(application);
        mMainActRepository = new MainActRepository();
    }

    public void getLoggedDetail(String token, LoginCallBack loginCallBack) {
        mMainActRepository.login(token, loginCallBack);
    }

}
