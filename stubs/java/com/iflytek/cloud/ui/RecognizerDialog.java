// Stand-in for iFlytek MSC's RecognizerDialog (com.iflytek.cloud.ui): a plain stand-in. show()
// shows a plain Dialog built in code (no SDK assets) and starts a session on the shared
// SpeechRecognizer, whose parameters the app sets. Results given through the test hook
// SpeechRecognizer.deliverResult(json, isLast) go to the listener; the last one closes the dialog.
// Closing the dialog cancels the session.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog extends Dialog {
    private final SpeechRecognizer recognizer;
    private RecognizerDialogListener dialogListener;

    private final RecognizerListener sessionListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            if (dialogListener != null) {
                dialogListener.onResult(result, isLast);
            }
            if (isLast) {
                dismiss();
            }
        }

        @Override
        public void onError(SpeechError error) {
            if (dialogListener != null) {
                dialogListener.onError(error);
            }
            dismiss();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        TextView tip = new TextView(context);
        tip.setText("请说话…");
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        tip.setPadding(pad, pad, pad, pad);
        setContentView(tip);
    }

    public void setListener(RecognizerDialogListener listener) {
        dialogListener = listener;
    }

    @Override
    public void show() {
        super.show();
        recognizer.startListening(sessionListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        recognizer.cancel();
    }
}
