/*
 * Custom dialog with a title, a message line and cancel and confirm buttons whose taps are handed
 * to a ButtonClickListener.
 */
package com.evmevik.dataoffice1.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.evmevik.dataoffice1.R;

/**
 * 录音提示框：标题、不断刷新的录音秒数，以及取消/确定两个按钮。
 * 只能通过这两个按钮关闭，返回键和点击外部不会关闭。
 */
public class VoiceRecordDialog extends Dialog {

    private final TextView titleTv;
    private final TextView messageTv;
    /**
     * May stay null, in which case taps are ignored. Neither button dismisses the dialog, so the
     * listener must call dismiss itself.
     */
    private ButtonClickListener buttonClickListener;

    public interface ButtonClickListener {
        void negativeButtonClickListener();

        void positiveButtonClickListener();
    }

    public VoiceRecordDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Must run before setContentView, since Android only accepts window features before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_voice_record);
        // Being non-cancelable also stops outside touches from closing it, leaving the two buttons
        // as the only way out.
        setCancelable(false);
        titleTv = findViewById(R.id.voice_record_title);
        messageTv = findViewById(R.id.voice_record_message);
        findViewById(R.id.voice_record_cancel).setOnClickListener(v -> {
            if (buttonClickListener != null) {
                buttonClickListener.negativeButtonClickListener();
            }
        });
        findViewById(R.id.voice_record_confirm).setOnClickListener(v -> {
            if (buttonClickListener != null) {
                buttonClickListener.positiveButtonClickListener();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {
        buttonClickListener = listener;
    }
}
