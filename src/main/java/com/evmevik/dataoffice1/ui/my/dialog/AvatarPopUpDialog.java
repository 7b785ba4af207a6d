/*
 * Shows a bottom sheet with three choices. Album and camera taps go unchanged to the one listener
 * set through setImageSelect, which tells them apart by the clicked view's id. Cancel dismisses
 * the dialog itself, while the other two leave dismissal to the listener.
 */
package com.evmevik.dataoffice1.ui.my.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evmevik.dataoffice1.R;

/**
 * 底部弹出的图片来源选择：相册（tv_from_album）或拍照（tv_from_camera）。
 * 选择交给调用方的监听处理，由调用方决定何时关闭；取消只关闭弹窗。
 */
public class AvatarPopUpDialog extends DialogFragment {

    /**
     * May be null, in which case taps do nothing. It is not saved with the fragment state, so a
     * recreated dialog has no listener until setImageSelect is called again.
     */
    private View.OnClickListener mImageSelect;

    public void setImageSelect(View.OnClickListener imageSelect) {
        this.mImageSelect = imageSelect;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_avatar_pop_up, container, false);
        // One wrapper serves both choices, so the listener can be set or replaced after the view
        // exists.
        View.OnClickListener select = v -> {
            if (mImageSelect != null) {
                mImageSelect.onClick(v);
            }
        };
        view.findViewById(R.id.tv_from_album).setOnClickListener(select);
        view.findViewById(R.id.tv_from_camera).setOnClickListener(select);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //贴底、铺满宽度
        Window window = getDialog().getWindow();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
