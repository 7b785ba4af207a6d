/*
 * Loading indicator shown as a DialogFragment whose dialog contains just a spinning ProgressBar.
 */
package com.evmevik.dataoffice1.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 加载中对话框
 */
public class ProgressDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(new ProgressBar(requireContext()));
        // Only outside touches are blocked; the fragment itself stays cancelable, so the back key
        // can still dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
