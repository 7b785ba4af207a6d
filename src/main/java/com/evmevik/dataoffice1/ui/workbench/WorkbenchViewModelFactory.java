/*
 * Builds WorkbenchViewModel for ViewModelProvider from the application instance and a new
 * WorkbenchRepository; a request for any other class throws IllegalArgumentException.
 */
package com.evmevik.dataoffice1.ui.workbench;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.data.WorkbenchRepository;

public class WorkbenchViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // True for WorkbenchViewModel itself or any supertype such as ViewModel, so the unchecked
        // cast to T holds.
        if (modelClass.isAssignableFrom(WorkbenchViewModel.class)) {
            //noinspection unchecked
            return (T) new WorkbenchViewModel(MainApplication.getInstance(), new WorkbenchRepository());
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
