/*
 * Base for fragments that register themselves with their host activity and must each handle key
 * presses.
 */
package com.evmevik.dataoffice1.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evmevik.dataoffice1.BaseActivity;

public abstract class BaseFragment extends Fragment {

    /**
     * Each time the view is created, the fragment marks itself as the activity's current fragment;
     * the context is cast to BaseActivity, so any other host throws ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity)getContext()).setCurrentFragment(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Every concrete fragment has to supply its own key handling.
     */
    public abstract boolean onKeyDown(int keyCode, KeyEvent keyEvent);
}
