/*
 * Passes the Application to AndroidViewModel so subclasses can reach it through getApplication.
 */
package com.evmevik.dataoffice1;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class BaseViewModel extends AndroidViewModel {
    public BaseViewModel(@NonNull Application application) {
        super(application);
    }
}
