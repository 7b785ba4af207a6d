/*
 * Shows a modal message box with a main message, an optional sub-message and up to two text
 * buttons. A getInstance factory puts the strings, and optionally the force flag, into the
 * argument Bundle. onCreateView inflates the layout and finds the four TextViews.
 * onActivityCreated then reads the arguments into those views, so it depends on onCreateView
 * having run first. onStart sizes the window to three quarters of the screen width, and onResume
 * stops outside taps from cancelling it; button taps go to the ViewClick listener.
 */
package com.evmevik.dataoffice1.ui.my.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evmevik.dataoffice1.R;

public class MessageDialog extends DialogFragment {

    private TextView mTvTipMessage, mTvSubTipMessage;
    private TextView mTvLeftText;
    private TextView mTvRightText;
    /**
     * Bundle keys shared by the factories and onActivityCreated; a value only arrives if writer
     * and reader use the same key.
     */
    private static final String TIP_MSG = "tip msg";
    private static final String TIP_SUB_MSG = "tip sub msg";
    private static final String LEFT_TEXT = "left text";
    private static final String RIGHT_TEXT = "right text";
    private static final String FORCE = "force";

    private String mTipMsg, mSubTipMsg;
    private String mLeftText;
    private String mRightText;

    /**
     * Receives every tap on a visible button; when null, a tap only closes the dialog, and only if
     * it is not forced.
     */
    private ViewClick viewClick;
    //是否通过点击按钮关闭弹窗   true没有关闭   false 关闭
    private boolean isForce;

    /**
     * No sub-message and no force key are stored, so they read back as null and false: the
     * sub-message view keeps its layout visibility and both buttons dismiss on tap.
     */
    public static MessageDialog getInstance(String tipMsg, String leftText, String rightText) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TIP_MSG, tipMsg);
        bundle.putString(LEFT_TEXT, leftText);
        bundle.putString(RIGHT_TEXT, rightText);
        // Fragment arguments survive recreation of the fragment, unlike values set on fields of a
        // new instance.
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Adds the sub-message; force is still absent and reads as false.
     */
    public static MessageDialog getInstance(String tipMsg, String tipSubMsg, String leftText, String rightText) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TIP_MSG, tipMsg);
        bundle.putString(LEFT_TEXT, leftText);
        bundle.putString(RIGHT_TEXT, rightText);
        bundle.putString(TIP_SUB_MSG, tipSubMsg);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * force travels in the arguments as well and is read into this dialog's isForce. While it is
     * true, a button click calls the listener but leaves the dialog open.
     */
    public static MessageDialog getInstance(String tipMsg, String tipSubMsg, String leftText, String rightText, boolean force) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TIP_MSG, tipMsg);
        bundle.putString(LEFT_TEXT, leftText);
        bundle.putString(RIGHT_TEXT, rightText);
        bundle.putString(TIP_SUB_MSG, tipSubMsg);
        bundle.putBoolean(FORCE, force);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The fragment framework needs a public no-argument constructor to recreate the dialog;
     * content is passed through the getInstance factories instead.
     */
    public MessageDialog() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_message_dialog_corner);
        View view = inflater.inflate(R.layout.dialog_message, container, false);
        mTvTipMessage = view.findViewById(R.id.tv_tip_message);
        mTvLeftText = view.findViewById(R.id.tv_left_operation);
        mTvRightText = view.findViewById(R.id.tv_right_operation);
        mTvSubTipMessage = view.findViewById(R.id.tv_sub_tip_message);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //控制宽度
        Window window = getDialog().getWindow();
        // Width comes from the activity's display: on a 1080-pixel-wide screen, params.width =
        // (int) (1080 * 0.75) = 810.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (dm.widthPixels * 0.75);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the TextView fields are already assigned when the text is
        // applied.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTipMsg = bundle.getString(TIP_MSG);
            mLeftText = bundle.getString(LEFT_TEXT);
            mRightText = bundle.getString(RIGHT_TEXT);
            mSubTipMsg = bundle.getString(TIP_SUB_MSG);
            // With no FORCE key this is false, so dialogs from the two shorter factories close on
            // tap.
            isForce = bundle.getBoolean(FORCE);
            if (!mTipMsg.equals("")) {
                mTvTipMessage.setText(mTipMsg);
            }
            // The sub-message view is made visible only for non-null, non-empty text.
            if (!TextUtils.isEmpty(mSubTipMsg)) {
                mTvSubTipMessage.setVisibility(View.VISIBLE);
                mTvSubTipMessage.setText(mSubTipMsg);
            }
            // An empty label hides that button with GONE, so passing "" for one label gives a
            // single-button dialog.
            if (!mLeftText.equals("")) {
                mTvLeftText.setText(mLeftText);
                mTvLeftText.setOnClickListener(view -> {
                    if (viewClick != null) {
                        viewClick.onViewClick(view);
                    }
                    // The listener runs first. With isForce set the dialog stays open and must be
                    // closed by other code.
                    if (!isForce) dismiss();
                });
            } else {
                mTvLeftText.setVisibility(View.GONE);
            }

            if (!mRightText.equals("")) {
                mTvRightText.setText(mRightText);
                mTvRightText.setOnClickListener(view -> {
                    if (viewClick != null) {
                        viewClick.onViewClick(view);
                    }
                    if (!isForce) dismiss();
                });

            } else {
                mTvRightText.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
    }

    public interface ViewClick {
        void onViewClick(View v);
    }

    /**
     * The listener can be set before or after showing, because viewClick is only read when a
     * button is tapped.
     */
    public void setOnViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }

}
