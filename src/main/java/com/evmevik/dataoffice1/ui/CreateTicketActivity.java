/*
 * Turns speech into ticket text using the iFlytek speech SDK. Tapping the record button resets the
 * text buffer, applies the recognizer settings through setParam and opens the recognition dialog.
 * Gson parses each JSON result chunk into RecognizerResultBean, and the first candidate of every
 * word is appended to the buffer. The buffer is then copied into the EditText. showTip reuses a
 * single Toast that is created in onCreate.
 */
package com.evmevik.dataoffice1.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.R;

public class CreateTicketActivity extends BaseActivity {
    private static final String TAG = "CreateTicketActivity";
    // 语音听写对象
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog mIatDialog;

    /**
     * Shows the recognized text, rewritten in full after each result chunk.
     */
    private EditText regResult;


    /**
     * The single Toast used by showTip; it is created in onCreate, so showTip relies on that
     * having run.
     */
    private Toast mToast;

    /**
     * Preference store read by setParam for the accent, endpoint timeouts and punctuation; a
     * missing key falls back to the default given in each call.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * 初始化监听器。
     */
    private final InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // Only a failing init code is shown to the user; a successful one is just logged.
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Collects recognized text across the chunks of one dictation; each button press replaces it
     * with a new builder so a new dictation does not append to the old one.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * 听写UI监听器
     */
    private final RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {


        // Runs once per result chunk, with isLast marking the final one, and every chunk is
        // appended the same way. For each entry in ws, only cw[0].w is taken. For example, words
        // whose first candidates are "你" and then "好" add "你好" to the buffer.
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            Gson gson = new Gson();
            RecognizerResultBean recognizerResultBean = gson.fromJson(results.getResultString(), RecognizerResultBean.class);
            for (RecognizerResultBean.Word word:recognizerResultBean.getWs()){
                 sb.append(word.cw[0].w);
            }
            Log.d(TAG, sb.toString());
            // The whole buffer is written each time, so the field shows everything said so far in
            // this dictation.
            regResult.setText(sb.toString());
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            showTip(error.getPlainDescription(true));
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ticket);
        Button recordBtn = findViewById(R.id.record_btn);
        regResult = findViewById(R.id.reg_result);
        // 初始化识别对象
        mIat = SpeechRecognizer.createRecognizer(CreateTicketActivity.this, mInitListener);

        // 初始化听写Dialog
        mIatDialog = new RecognizerDialog(CreateTicketActivity.this, mInitListener);

        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        mSharedPreferences = getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh buffer and fresh settings for each press; the listener is set again
                // before show so results reach mRecognizerDialogListener.
                sb = new StringBuilder();
                setParam();
                mIatDialog.setListener(mRecognizerDialogListener);
                mIatDialog.show();
                showTip("请开始说话...");
            }
        });
    }

    /**
     * Pushes these settings into mIat: cloud engine, JSON results, language and accent, endpoint
     * timeouts, punctuation, and the audio format and save path.
     */
    public void setParam() {
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // lag is used only as the accent below; the language itself is always the fixed string
        // zh_cn, whatever this preference holds.
        String lag = mSharedPreferences.getString("iat_language_preference", "mandarin");
        Log.e(TAG, "language:" + "zh_cn");// 设置语言
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // 设置语言区域
        mIat.setParameter(SpeechConstant.ACCENT, lag);

        Log.e(TAG, "last language:" + mIat.getParameter(SpeechConstant.LANGUAGE));


        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "4000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "1"));

        // 设置音频保存格式和路径
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // The audio is saved as iat.wav in an msc folder on external storage, and every dictation
        // uses this same file name.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }


    /**
     * Gson target for one JSON result chunk; Gson maps by field name, so sn, ls and ws must match
     * the JSON keys exactly, and the class is static so it can be built without an activity
     * instance.
     */
    public static class RecognizerResultBean {

        private String sn;
        private String ls;
        private Word[] ws;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getLs() {
            return ls;
        }

        public void setLs(String ls) {
            this.ls = ls;
        }


        public Word[] getWs() {
            return ws;
        }

        public void setWs(Word[] ws) {
            this.ws = ws;
        }

        /**
         * One recognized word slot whose cw array holds candidate words; the listener reads only
         * cw[0], so each slot needs at least one candidate.
         */
        public static class Word {

            private CnWord[] cw;

            public CnWord[] getCw() {
                return cw;
            }

            public void setCw(CnWord[] cw) {
                this.cw = cw;
            }

            /**
             * w is the text the listener appends; the fields have no accessors and are read
             * directly from the enclosing activity's code, which nesting in the same top-level
             * class allows.
             */
            public static class CnWord {
                private String sc;
                private String w;
            }
        }
    }
}
