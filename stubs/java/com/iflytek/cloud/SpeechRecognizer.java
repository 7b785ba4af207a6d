// Stand-in for iFlytek MSC's SpeechRecognizer (com.iflytek.cloud): a plain stand-in for the speech
// service, which can't be had here (native libmsc, cloud). It hears nothing by itself.
// createRecognizer returns one shared recognizer (RecognizerDialog uses it too) and reports
// ErrorCode.SUCCESS to the InitListener. startListening records the listener as the active session
// and calls onBeginOfSpeech; stopListening calls onEndOfSpeech and keeps the session open for its
// last result.
// Test hook: SpeechRecognizer.deliverResult(json, isLast), called on the main thread, hands a
// result in iFlytek's shape {"sn":1,"ls":true,"ws":[{"cw":[{"sc":0,"w":"..."}]}]} to the active
// listener (the app's RecognizerListener, or the shown RecognizerDialog's listener) and ends the
// session when isLast. It returns false, delivering nothing, when no session is active.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static SpeechRecognizer recognizer;

    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        if (initListener != null) {
            initListener.onInit(ErrorCode.SUCCESS);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = true;
        listener.onBeginOfSpeech();
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        if (listening) {
            listening = false;
            listener.onEndOfSpeech();
        }
    }

    public void cancel() {
        listening = false;
        listener = null;
    }

    public static boolean deliverResult(String json, boolean isLast) {
        RecognizerListener target = recognizer == null ? null : recognizer.listener;
        if (target == null) {
            return false;
        }
        if (isLast) {
            recognizer.cancel();
        }
        target.onResult(new RecognizerResult(json), isLast);
        return true;
    }
}
