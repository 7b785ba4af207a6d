package com.evmevik.dataoffice1.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.qssq666.voiceutil.record.RecordFactory;
import cn.qssq666.voiceutil.record.RecordManagerI;
import cn.qssq666.voiceutil.utils.MediaDirectoryUtils;

import com.amap.walkroute.WalkRouteActivity;
import com.arialyy.aria.core.Aria;
import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ForwardScope;
import com.evmevik.dataoffice1.BuildConfig;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.dialog.VoiceRecordDialog;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.response.CheckMeetingResponse;
import com.evmevik.dataoffice1.ui.ImageActivity;
import com.evmevik.dataoffice1.ui.OCRCameraActivity;
import com.evmevik.dataoffice1.ui.QRCodeActivity;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.ui.login.LoginActivity;
import com.evmevik.dataoffice1.util.engine.GlideEngine;
import com.evmevik.dataoffice1.util.engine.ImageFileCompressEngine;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.os.Environment.DIRECTORY_DOWNLOADS;

public class NativeHandler {

    /**
     * Log tag used by the speech recognition code in this class.
     */
    private final static String TAG = "NativeHandler";
    /**
     * Package name that haveAMap looks for among installed apps before openRoute chooses between
     * the external map app and the in-app walking route screen.
     */
    private static final String GAODE_PACKAGE_NAME = "com.autonavi.minimap";
    /**
     * Static, so it is shared by every NativeHandler in the process; initPackageManager fills it
     * only while it is empty, so it keeps the package list from the first lookup.
     */
    private static List<String> mPackageNames = new ArrayList<>();
    /**
     * Host activity used for intents, permission requests, system services and runOnUiThread.
     */
    private final Activity context;
    private final WebView webView;
    /**
     * May be null; when set, activity results for album, camera, custom activity and multi-select
     * requests are delivered to this fragment instead of the activity.
     */
    private final Fragment fragment;
    /**
     * In-memory key/value store that the page reads and writes through changeState and getState;
     * it lives only as long as this handler instance and starts with "tab" set to "0".
     */
    private final Map<String, String> pageState = new HashMap<>();
        /**
         * Request code for the camera capture intent; the host handling it reads the saved image
         * path from getPhotoFile.
         */
        private static final int REQUEST_CODE_CAMERA = 3;
    private RecordManagerI recordManager;
    /**
     * File the camera app is asked to write the full-size photo into; replaced on each takeCamera
     * call.
     */
    private File photoFile;
    /**
     * Set by the recording dialog buttons and read by the recorder's stop listener to decide
     * whether the recording is uploaded.
     */
    private boolean isCancel;
    /**
     * Whole seconds recorded so far in the current recording, updated by the recorder's timing
     * callback and checked by the confirm button.
     */
    private int recSeconds=0;
    VoiceRecordDialog voiceRecDlg;
    /**
     * The constructor seeds pageState so getState("tab") returns "0" before the page ever writes
     * it.
     */
    public NativeHandler(WebView webView, Activity context, Fragment fragment) {
        this.webView = webView;
        this.context = context;
        this.fragment = fragment;
        pageState.put("tab", "0");
    }

    /**
     * Request code used when launching QRCodeActivity; the host activity receives the scan result
     * under this code.
     */
    public static final int SCAN_QR_CODE = 1005;

    @JavascriptInterface
    public void nativeRequest(String url, String data, String cb) {
        Log.d("CallFromFront", "url:" + url + " data:" + data);
        String fullUrl = BuildConfig.apiHost + url;
        HttpClient.sendHttpRequest(url.startsWith("http://") || url.startsWith("https://") ? url : fullUrl, "POST", data, new HttpClient.HttpRespCallBack() {
            @Override
            public void onResp(String res) {
                // escapeJava rewrites backslashes, double quotes, control characters such as
                // newlines, and non-ASCII characters as escape sequences that JavaScript also
                // understands, so a multi-line response can sit inside the single-quoted literal
                // built below.
                res = StringEscapeUtils.escapeJava(res);
                Log.d("CallFromFront", "url:" + url + " data:" + data + " resp:" + res);
                String finalRes = res;
                // evaluateJavascript has to run on the WebView's UI thread and the HTTP callback
                // may not, hence the post. With cb "onList" and response {"a":1} the page runs
                // onList('{\"a\":1}'). The evaluation result is ignored.
                webView.post(() -> webView.evaluateJavascript("javascript:" + cb + "('" + finalRes + "')", value -> {
                }));
            }
        }, context);
    }

    /**
     * GET variant of nativeRequest; it uses the same absolute-or-apiHost URL rule and passes the
     * escaped response to the page function cb.
     */
    @JavascriptInterface
    public void getNativeRequest(String url, String cb) {
        Log.d("CallFromFront", "url:" + url);
        String fullUrl = BuildConfig.apiHost + url;
        HttpClient.sendHttpRequestGet(url.startsWith("http://") || url.startsWith("https://") ? url : fullUrl, "GET", new HttpClient.HttpRespCallBack() {
            @Override
            public void onResp(String res) {
                res = StringEscapeUtils.escapeJava(res);
                Log.d("CallFromFront", "url:" + url + " resp:" + res);
                String finalRes = res;
                webView.post(() -> webView.evaluateJavascript("javascript:" + cb + "('" + finalRes + "')", value -> {
                }));
            }
        }, context);
    }

    @JavascriptInterface
    public void getNativeRequest(String url, String host, String cb) {
        Log.d("CallFromFront", "url:" + url);
        String fullUrl = (host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host) + url;
        HttpClient.sendHttpRequestGet(fullUrl, "GET", new HttpClient.HttpRespCallBack() {
            @Override
            public void onResp(String res) {
                res = StringEscapeUtils.escapeJava(res);
                Log.d("CallFromFront", "url:" + url + " resp:" + res);
                String finalRes = res;
                webView.post(() -> webView.evaluateJavascript("javascript:" + cb + "('" + finalRes + "')", value -> {
                }));
            }
        }, context);
    }

    /**
     * POST to an explicit host, using the same scheme rule as the GET overload; data is sent as
     * the request body and the escaped response goes to cb.
     */
    @JavascriptInterface
    public void nativeRequest(String url, String host, String data, String cb) {
        Log.d("CallFromFront", "url:" + url + " data:" + data);
        String fullUrl = (host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host) + url;
        HttpClient.sendHttpRequest(fullUrl, "POST", data, new HttpClient.HttpRespCallBack() {
            @Override
            public void onResp(String res) {
                res = StringEscapeUtils.escapeJava(res);
                Log.d("CallFromFront", "url:" + url + " data:" + data + " resp:" + res);
                String finalRes = res;
                webView.post(() -> webView.evaluateJavascript("javascript:" + cb + "('" + finalRes + "')", value -> {
                }));
            }
        }, context);
    }

    /**
     * Shared request code for openAlbum and openAlbumRaw; the host tells the two apart only by the
     * isRawImg flag set just before launching.
     */
    private final static int REQUEST_CODE_ALBUM = 2;
    /**
     * Request code for the ISNav multi-image list opened by openAlbumMulti.
     */
    public final static int REQUEST_CODE_ALBUM_MULTI = 5;

    //===============语音转写===================
    private Toast mToast;
    // 语音配置对象
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    /**
     * Shared by the recognizer and the dialog created in openVoiceRecRecognize; on a non-success
     * init code it shows the code through showTip, which needs mToast to exist already.
     */
    private final InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * Reuses one Toast so consecutive tips replace its text instead of queueing new toasts; mToast
     * is only created in openVoiceRecRecognize, so this is callable only after that.
     */
    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Gson target for one recognizer JSON result; Gson fills the fields by matching JSON keys of
     * the same names through reflection, so they need no setters. Only ws is read.
     */
    public static class RecognizerResultBean {
        private String sn;
        private String ls;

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

        private Word[] ws;

        /**
         * One entry of ws; cw holds its candidates, and only the first candidate's w is appended
         * to the transcript.
         */
        public static class Word {
            /**
             * Gson fills w and sc by reflection; the listeners read w directly, which Java allows
             * because the nested class sits inside NativeHandler.
             */
            public static class CnWord {
                private String w;
                private String sc;
            }

            private CnWord[] cw;

            public CnWord[] getCw() {
                return cw;
            }

            public void setCw(CnWord[] cw) {
                this.cw = cw;
            }
        }
    }

    /**
     * Transcript of the current recognition session. Each result appends to it and the whole
     * accumulated text, not only the new piece, is sent to the page; openVoiceRecRecognize
     * replaces it so each session starts empty.
     */
    private StringBuilder sb = new StringBuilder();

    /**
     * Configures mIat for cloud dictation with JSON results in Mandarin. It must run after
     * createRecognizer and before startListening, because the parameters apply to the recognizer
     * instance that exists at the time.
     */
    public void setParam() {
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // 设置语言
        Log.e(TAG, "language:" + "zh_cn");
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // 设置语言区域
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        // Reads the language back from the recognizer to log the value it actually holds.
        Log.e(TAG, "last language:" + mIat.getParameter(SpeechConstant.LANGUAGE));

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "4000");

        mIat.setParameter(SpeechConstant.ASR_PTT,"1");

        // 设置音频保存格式及路径
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT,"wav");
        // Saves the session audio as a wav file under the msc folder at the root of external
        // storage.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * Runs one dictation session. It builds the listeners, creates mToast before the recognizer
     * (mInitListener may call showTip), creates a new recognizer, clears sb, applies setParam and
     * starts listening. recognizerListener, the listener passed to startListening, drives the page
     * callback cb(text, isLast).
     */
    private void openVoiceRecRecognize(String cb){
        RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
            /**
             * @param results
             * @param isLast  是否说话结束
             */
            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                Log.d(TAG, results.getResultString());

                // Each result string is a JSON object of the RecognizerResultBean shape.
                RecognizerResultBean result = new Gson().fromJson(results.getResultString(), RecognizerResultBean.class);

                RecognizerResultBean.Word[] wordArr = result.getWs();
                // Appends the first candidate of every word, so ws entries whose cw[0].w are "你"
                // and "好" add "你好" to sb.
                for (RecognizerResultBean.Word word : wordArr) {
                    sb.append(word.cw[0].w);
                }

                Log.d(TAG, sb.toString());
                // Backslashes are doubled before single quotes are escaped, so the backslash added
                // for a quote is not doubled again; text it's is sent as 'it\'s'. isLast is
                // appended as a bare JavaScript boolean.
                webView.post(() -> webView.evaluateJavascript("javascript:" + cb + "('" + sb.toString().replace("\\", "\\\\").replace("'", "\\'") + "'," + isLast + ")", value -> {
                }));
            }

            @Override
            public void onError(SpeechError speechError) {
                showTip(speechError.getPlainDescription(true));
            }
        };

        // Callbacks for the listening session started below; every volume change, speech start,
        // end, error and result shows feedback to the user.
        RecognizerListener recognizerListener = new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] bytes) {
                // Fires repeatedly while audio is captured, so the tip text is continuously
                // replaced with the current volume.
                showTip("当前正在说话，音量大小：" + volume);
                Log.d(TAG, "返回音频数据：" + bytes.length);
            }

            @Override
            public void onBeginOfSpeech() {
                // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
                showTip("开始说话");
            }

            @Override
            public void onError(SpeechError error) {
                showTip(error.getPlainDescription(true));
            }

            @Override
            public void onEndOfSpeech() {
                // 说话结束回调
                Toast.makeText(context, "录音结束", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                // Same parsing as the dialog listener: JSON into RecognizerResultBean, first
                // candidate of each word appended to sb.
                Log.d(TAG, recognizerResult.getResultString());

                RecognizerResultBean result = new Gson().fromJson(recognizerResult.getResultString(), RecognizerResultBean.class);

                RecognizerResultBean.Word[] wordArr = result.getWs();
                for (RecognizerResultBean.Word word : wordArr) {
                    sb.append(word.cw[0].w);
                }

                Log.d(TAG, sb.toString());
                // Sends the escaped accumulated transcript and the isLast flag to the page
                // function cb on the UI thread.
                webView.post(() -> webView.evaluateJavascript("javascript:" + cb + "('" + sb.toString().replace("\\", "\\\\").replace("'", "\\'") + "'," + isLast + ")", value -> {
                }));
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

            }
        };

        // Created before createRecognizer because mInitListener's failure path calls showTip,
        // which uses mToast.
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        // A new recognizer is created per session; mIat then refers to it, so stopVoiceRecognize
        // stops the latest session.
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        mIatDialog = new RecognizerDialog(context, mInitListener);

        // Fresh buffer so text from an earlier session is not resent.
        sb = new StringBuilder();
        // 设置参数
        setParam();
        // 开始听写
        mIat.startListening(recognizerListener);
        showTip("请开始说话...");
    }

    /**
     * Entry point for dictation. It asks for RECORD_AUDIO on the UI thread; if the user has
     * permanently denied it, PermissionX shows a dialog leading to settings. Only a full grant
     * starts the session, which reports to the page function cb(text, isLast).
     */
    @JavascriptInterface
    public void voiceRecRecognize(String cb) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionX.init((FragmentActivity) context)
                        .permissions(Manifest.permission.RECORD_AUDIO)
                        .onForwardToSettings(new ForwardToSettingsCallback() {
                            @Override
                            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                                // Shown by PermissionX when the permission can only be granted
                                // from system settings.
                                scope.showForwardToSettingsDialog(deniedList, "您需要手动授予录音权限", "确认", "取消");
                            }
                        })
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                if (allGranted) {
                                    openVoiceRecRecognize(cb);
                                } else {
                                    Toast.makeText(context, "请授予录音权限", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Stops the recognizer created by the last voiceRecRecognize session; before any session mIat
     * is null and this call throws.
     */
    @JavascriptInterface
    public void stopVoiceRecognize() {
        mIat.stopListening();
    }

    /**
     * The return value goes straight back to the calling script as a string.
     */
    @JavascriptInterface
    public String getUserId() {
        return LoginRepository.getInstance().getUser().getUserId();
    }

    /**
     * Serializes the whole logged-in user object to JSON with Gson for the page.
     */
    @JavascriptInterface
    public String getUserInfo() {
        return new Gson().toJson(LoginRepository.getInstance().getUser());
    }

    @JavascriptInterface
    public void finishActivity() {
        context.finish();
    }

    /**
     * Opens the system image picker. Before launching it marks the host's isRawImg false, which is
     * the only difference from openAlbumRaw. Hosts other than WebViewActivity and MainActivity
     * keep their own state, and the result comes back under REQUEST_CODE_ALBUM.
     */
    @JavascriptInterface
    public void openAlbum() {
        if (context instanceof WebViewActivity) {
            ((WebViewActivity) context).isRawImg = false;
        } else if (context instanceof MainActivity) {
            ((MainActivity) context).isRawImg = false;
        }
        // ACTION_PICK on the external images collection limits the picker to images.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Launching through the fragment routes the result to the fragment's onActivityResult
        // rather than the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } else {
            context.startActivityForResult(intent, REQUEST_CODE_ALBUM);
        }
        Log.d("", intent.toString());
    }

    /**
     * Same picker as openAlbum, but marks isRawImg true before launching.
     */
    @JavascriptInterface
    public void openAlbumRaw() {
        if (context instanceof WebViewActivity) {
            ((WebViewActivity) context).isRawImg = true;
        } else if (context instanceof MainActivity) {
            ((MainActivity) context).isRawImg = true;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } else {
            context.startActivityForResult(intent, REQUEST_CODE_ALBUM);
        }
        Log.d("", intent.toString());
    }

    /**
     * Sets isRawImg false, then asks for storage and camera permission on the UI thread and opens
     * the camera. If the user denies, no camera opens and no message is shown.
     */
    @JavascriptInterface
    public void takePhoto() {
        if (context instanceof WebViewActivity) {
            ((WebViewActivity) context).isRawImg = false;
        } else if (context instanceof MainActivity) {
            ((MainActivity) context).isRawImg = false;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionX.init((FragmentActivity) context)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .onForwardToSettings(new ForwardToSettingsCallback() {
                            @Override
                            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                                scope.showForwardToSettingsDialog(deniedList, "您需要手动授予储存及相机权限", "确认", "取消");
                            }
                        })
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                if (allGranted) {
                                    takeCamera();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Camera capture like takePhoto, except the host's isRawImg is set true first.
     */
    @JavascriptInterface
    public void takePhotoRaw() {
        if (context instanceof WebViewActivity) {
            ((WebViewActivity) context).isRawImg = true;
        } else if (context instanceof MainActivity) {
            ((MainActivity) context).isRawImg = true;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionX.init((FragmentActivity) context)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .onForwardToSettings(new ForwardToSettingsCallback() {
                            @Override
                            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                                scope.showForwardToSettingsDialog(deniedList, "您需要手动授予储存及相机权限", "确认", "取消");
                            }
                        })
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                if (allGranted) {
                                    takeCamera();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Builds an image capture intent and launches it under REQUEST_CODE_CAMERA. When a camera app
     * resolves and FileUtil creates a target file, a FileProvider content Uri for that file is
     * passed as EXTRA_OUTPUT, so the camera writes the full-size image there and photoFile points
     * to it.
     */
    private void takeCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Only attaches an output file when some activity can handle the capture intent.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            photoFile = FileUtil.createImageFile();
            if (photoFile != null) {
                // FileProvider throws IllegalArgumentException unless the authority
                // "<package>.fileProvider" is declared and its configured paths cover photoFile.
                Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
        }
        if (fragment != null) {
            fragment.startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
        } else {
            context.startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * Read by the host after a REQUEST_CODE_CAMERA result to find the captured image; null if no
     * output file was created.
     */
    public File getPhotoFile() {
        return photoFile;
    }

    /**
     * Opens ImageActivity with the given url in the "imgUrl" extra.
     */
    @JavascriptInterface
    public void displayImage(String url) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("imgUrl", url);
        context.startActivity(intent);
    }

    /**
     * Opens a new WebViewActivity with title and url passed as the "title" and "webViewUrl"
     * extras.
     */
    @JavascriptInterface
    public void openWebView(String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra("title", title)
                .putExtra("webViewUrl", url);
        context.startActivity(intent);
    }

    /**
     * Same as openWebView, plus an "appId" extra.
     */
    @JavascriptInterface
    public void openWebViewWithAppId(String url, String title, String appId) {
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra("title", title)
                .putExtra("webViewUrl", url)
                .putExtra("appId", appId);
        context.startActivity(intent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so it needs no call permission;
     * the user places the call.
     */
    @JavascriptInterface
    public void outCall(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        context.startActivity(intent);
    }

    /**
     * Overwrites any earlier value for the key; values live only in this handler's pageState.
     */
    @JavascriptInterface
    public void changeState(String key, String value) {
        Log.d("changeState", "key:" + key + " value:" + value);
        pageState.put(key, value);
    }

    /**
     * Returns null for a key that was never set.
     */
    @JavascriptInterface
    public String getState(String key) {
        return pageState.get(key);
    }

    /**
     * Persists key in SharedPreferences under "lastAttend", so unlike pageState it survives
     * restarts.
     */
    @JavascriptInterface
    public void doAttend(String key) {
        SharedPreferencesUtils.setParam(context, "lastAttend", key);
    }

    /**
     * Returns "" when nothing has been stored yet.
     */
    @JavascriptInterface
    public String getLastAttend() {
        return (String) SharedPreferencesUtils.getParam(context, "lastAttend", "");
    }

    /**
     * Puts the link on the clipboard as a raw Uri clip and confirms with a short toast.
     */
    @JavascriptInterface
    public void copyLink(String link) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = ClipData.newRawUri("Label",
                Uri.parse(link));
        cmb.setPrimaryClip(cd);
        ToastUtil.shortToast("链接已复制");
    }

    /**
     * File produced by the latest recording; set when the recorder stops, played by
     * playLastAudioUri and uploaded by uploadAudioFile.
     */
    private File mAudioFile;

    /**
     * Recording flow. After RECORD_AUDIO is granted it shows VoiceRecordDialog and starts an mp3
     * recording. Cancel sets isCancel true and releases the recorder. Confirm needs at least 5
     * recorded seconds, then sets isCancel false and stops the recorder. The recorder's stop
     * listener uploads the file only when isCancel is false.
     */
    @JavascriptInterface
    public void showAudioRecordDialog() {
        context.runOnUiThread(() -> {
            PermissionX.init((FragmentActivity) context)
                    .permissions(Manifest.permission.RECORD_AUDIO)
                    .onForwardToSettings(new ForwardToSettingsCallback() {
                        @Override
                        public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                            scope.showForwardToSettingsDialog(deniedList, "您需要手动授予录音权限", "确认", "取消");
                        }
                    })
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            voiceRecDlg = new VoiceRecordDialog(context, R.style.CustomDialog);
                            voiceRecDlg.setTitle("提示");
                            voiceRecDlg.setMessage("录音中");
                            voiceRecDlg.setOnButtonClickListener(new VoiceRecordDialog.ButtonClickListener() {
                                @Override
                                public void negativeButtonClickListener() {
                                    // Dismissing the dialog also runs the dismiss listener below,
                                    // which releases the recorder and the player again.
                                    voiceRecDlg.dismiss();
                                    isCancel = true;
                                    RecordFactory.release(recordManager);//释放
                                }

                                @Override
                                public void positiveButtonClickListener() {
                                    // With 3 recorded seconds this only shows a toast and returns;
                                    // the dialog stays open and recording continues.
                                    if (recSeconds < 5) {
                                        ToastUtil.shortToast("请至少录制5秒");
                                        return;
                                    }
                                    // The flag is cleared before stopRecord so the stop listener
                                    // sees it as not cancelled.
                                    isCancel = false;
                                    recordManager.stopRecord();
                                    voiceRecDlg.dismiss();
                                }
                            });
                            // Runs on every dismissal, from either button or by any other means,
                            // and frees both the recorder and PlayEngine.
                            voiceRecDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    RecordFactory.release(recordManager);//释放
                                    PlayEngine.destory();//释放
                                }
                            });
                            // The dialog is shown before recording starts because the recorder's
                            // timing callback writes its elapsed time into this dialog.
                            voiceRecDlg.show();
                            try {
                                startAudioRecord();//开始录音
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, "请授予录音权限", Toast.LENGTH_LONG).show();
                        }
                    });
        });
    }


    /**
     * Resets the counter and creates a new mp3 recorder with its listeners. It makes sure the
     * cache directory exists, then starts recording with a limit of 180 (three minutes, as noted
     * below). Start failures are shown in a toast.
     */
    private void startAudioRecord() {
        recSeconds = 0;
        recordManager = RecordFactory.getMp3RecordInstance();
        recordManager.setOnTimeSecondChanage(new RecordManagerI.OnTimeSecondChanage() {
            @Override
            public void onSecondChnage(int ms) {
                // Integer division truncates, so 5999 ms gives 5 seconds, which already passes the
                // 5-second check on confirm.
                recSeconds = ms / 1000;
                voiceRecDlg.setMessage("录音中……:" + recSeconds + "秒");
            }
        });

        recordManager.setOnTimeOutStopListener(new RecordManagerI.OnTimeOutStopListener() {
            @Override
            public void onStop() {
                // Takes the recorded file from the recorder so playback and upload use the same
                // file.
                mAudioFile = recordManager.getFile();
                File tempMp3FileName = MediaDirectoryUtils.getTempMp3FileName();
                try {
                    tempMp3FileName.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A cancelled recording is kept in mAudioFile for playback but is not uploaded.
                if (!isCancel){
                    uploadAudioFile(mAudioFile);
                }

            }
        });

        // The directory is created before recording starts so the recorder has a place to write
        // its file.
        if (!MediaDirectoryUtils.getCachePath().exists()) {
            MediaDirectoryUtils.getCachePath().mkdirs();
        }
        try {
            recordManager.startRecordCreateFile(180);//3分钟
        } catch (Exception e) {
            ToastUtil.longToast("录音失败" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole content Uri into memory and uploads it as a multipart form. The "file" part
     * is typed audio/mpeg and a "key" field is set to "audio", with the login token and app id as
     * headers. The server's escaped reply goes to the page's global uploadAudioFile function.
     */
    private void uploadAudio(Uri uri, String fileName) throws FileNotFoundException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        byte[] bts = FileUtil.inputStream2byte(inputStream);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(Objects.requireNonNull(MediaType.parse("multipart/form-data")))
                .addPart(MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse("audio/mpeg"), bts)));
        builder.addFormDataPart("key", "audio");
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder()
                .url(BuildConfig.apiHost + "/mobile/api/annex/upload")
                .addHeader("X-Base-Token", LoginRepository.getInstance().getToken())
                .addHeader("X-Base-AppId", "YOUR_APP_ID")
                .post(multipartBody)
                .build();

        // 执行异步请求
        new Thread(new Runnable() {
            // OkHttp's execute blocks, and Android forbids network calls on the main thread, so
            // the request runs on its own thread.
            @Override
            public void run() {
                try {
                    // An IOException is only logged; the page gets no callback in that case.
                    okhttp3.Response response = HttpClient.getClient().newCall(request).execute();
                    String res = response.body().string();
                    Log.d("", res);
                    String escapedRes = StringEscapeUtils.escapeJava(res);
                    webView.post(() -> webView.evaluateJavascript("javascript:uploadAudioFile('" + escapedRes + "')", value -> {
                    }));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Uploads a recorded file the same way uploadAudio uploads a content Uri. If the file cannot
     * be opened it returns silently, and the page gets no callback.
     */
    private void uploadAudioFile(File audioFile) {
        byte[] bts;
        try {
            bts = FileUtil.inputStream2byte(new FileInputStream(audioFile));
        } catch (FileNotFoundException e) {
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(Objects.requireNonNull(MediaType.parse("multipart/form-data")))
                .addPart(MultipartBody.Part.createFormData("file", audioFile.getName(), RequestBody.create(MediaType.parse("audio/mpeg"), bts)));
        builder.addFormDataPart("key", "audio");
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder()
                .url(BuildConfig.apiHost + "/mobile/api/annex/upload")
                .addHeader("X-Base-Token", LoginRepository.getInstance().getToken())
                .addHeader("X-Base-AppId", "YOUR_APP_ID")
                .post(multipartBody)
                .build();

        // 执行异步请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking call on the worker thread; the escaped response is handed to
                    // uploadAudioFile on the UI thread.
                    okhttp3.Response response = HttpClient.getClient().newCall(request).execute();
                    String res = response.body().string();
                    Log.d("", res);
                    String escapedRes = StringEscapeUtils.escapeJava(res);
                    webView.post(() -> webView.evaluateJavascript("javascript:uploadAudioFile('" + escapedRes + "')", value -> {
                    }));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Plays the latest recording through PlayEngine and does nothing with the playback events. It
     * shows a toast instead when no recording exists or its file has been removed.
     */
    @JavascriptInterface
    public void playLastAudioUri() {
        if (mAudioFile == null || !mAudioFile.exists()) {
            ToastUtil.longToast("播放失败，找不到音频文件");
            return;
        }

        PlayEngine.play(mAudioFile.getAbsolutePath(), null, new PlayEngine.PlayListener() {
            @Override
            public void onStart(boolean isExsitFile) {

            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }

            @Override
            public void onPause(int position, boolean isPause) {

            }
        });
    }

    /**
     * Pauses whatever PlayEngine is playing.
     */
    @JavascriptInterface
    public void stopLastAudio() {
        PlayEngine.pausePlay();//暂停
    }

    /**
     * Returns cached coordinates from the application object as a JSON array in longitude,
     * latitude order, so 121.5 and 31.2 give "[121.5,31.2]".
     */
    @JavascriptInterface
    public String getLocation() {
        double[] location = new double[2];
        location[0] = MainApplication.getInstance().longitude;
        location[1] = MainApplication.getInstance().latitude;
        return new Gson().toJson(location);
    }

    /**
     * Asks for fine location. When granted, it navigates with the external map app if that package
     * is installed, else opens WalkRouteActivity with "lon" and "lat" extras. There is no settings
     * fallback, and a denial does nothing.
     */
    @JavascriptInterface
    public void openRoute(final double lon, final double lat) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionX.init((FragmentActivity) context)
                        .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                if (allGranted) {
                                    if (haveAMap()) {
                                        openAMapToGuide(lon, lat);
                                    } else {
                                        context.startActivity(
                                                new Intent(context, WalkRouteActivity.class)
                                                        .putExtra("lon", lon).putExtra("lat", lat));
                                    }
                                }
                            }
                        });
            }
        });
    }

    //高德地图导航
    private void openAMapToGuide(double lon, double lat) {
        // The destination goes in as dlat and dlon, latitude first, so lon 121.5 and lat 31.2
        // yield "...&dlat=31.2&dlon=121.5&...".
        String uri = "androidamap://route?sourceApplication=amap&dlat=" + lat + "&dlon=" + lon + "&t=4&dev=0&t=1";

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    /**
     * Makes sure the static package list is loaded, then checks it for GAODE_PACKAGE_NAME.
     */
    public boolean haveAMap() {
        initPackageManager();
        return mPackageNames.contains(GAODE_PACKAGE_NAME);
    }

    /**
     * Queries installed packages only while the static list is empty; later calls reuse the list
     * from the first query.
     */
    public void initPackageManager() {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            if (mPackageNames.size() == 0)
                for (int i = 0; i < packages.size(); i++) {
                    mPackageNames.add(packages.get(i).packageName);
                }
        }
    }

    /**
     * Sets the app-wide tokenExpired flag, then opens LoginActivity with a "tokenExpire" extra set
     * to true.
     */
    @JavascriptInterface
    public void tokenExpired() {
        Constants.tokenExpired = true;
        Intent intent = new Intent(MainApplication.getInstance().getBaseContext(), LoginActivity.class);
        intent.putExtra("tokenExpire", true);
        context.startActivity(intent);
    }

    /**
     * Always launches from the activity, never the fragment, so the SCAN_QR_CODE result reaches
     * the host activity.
     */
    @JavascriptInterface
    public void scanQRCode() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionX.init((FragmentActivity) context)
                        .permissions(android.Manifest.permission.CAMERA)
                        .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "您需要手动授予相机权限", "确认", "取消"))
                        .request((allGranted, grantedList, deniedList) -> {
                            if (allGranted) {
                                context.startActivityForResult(new Intent(context, QRCodeActivity.class), SCAN_QR_CODE);
                            }
                        });
            }
        });
    }

    /**
     * After camera permission it opens OCRCameraActivity for a result under
     * WebViewActivity.TO_OCR_ACTIVITY on the activity.
     */
    @JavascriptInterface
    public void openOCRCamera() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionX.init((FragmentActivity) context)
                        .permissions(android.Manifest.permission.CAMERA)
                        .onForwardToSettings(new ForwardToSettingsCallback() {
                            @Override
                            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                                scope.showForwardToSettingsDialog(deniedList, "您需要手动相机权限", "确认", "取消");
                            }
                        })
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                if (allGranted) {
                                    Intent intent = new Intent(context, OCRCameraActivity.class);
                                    context.startActivityForResult(intent, WebViewActivity.TO_OCR_ACTIVITY);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Starts any activity class named by activityName, loaded through this class's ClassLoader,
     * and passes params as a JSON object of string extras. Inside a WebViewActivity it only runs
     * when onAppHost is true; other host types are not checked. Any error while reading params is
     * swallowed and the activity still opens. An unknown class name is logged and nothing opens.
     */
    @JavascriptInterface
    public void openActivity(String activityName, String params) {
        if (context instanceof WebViewActivity && !((WebViewActivity) context).onAppHost) {
            return; // 只有本应用域名下的页面可以打开应用内的页面
        }
        try {
            Intent intent = new Intent(context, getClass().getClassLoader().loadClass(activityName));
            try {
                // For params {"id":"7"} the intent gets extra "id" = "7"; an empty or null params
                // string adds nothing.
                Map<String, String> paramsMap = new Gson().fromJson(params, Map.class);
                if (paramsMap != null && !paramsMap.isEmpty()) {
                    for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
            }
            // The result comes back under WebViewActivity.COMMON_ACTIVITY_RET, to the fragment
            // when there is one.
            if (fragment != null) {
                fragment.startActivityForResult(intent, WebViewActivity.COMMON_ACTIVITY_RET);
            } else {
                context.startActivityForResult(intent, WebViewActivity.COMMON_ACTIVITY_RET);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks an avatar color from the first four entries by hashCode % 4. "a" has hashCode 97 and
     * gets index 1. An empty id, and any id whose hash is zero or negative, also gets index 1.
     */
    @JavascriptInterface
    public String getColorStrByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return Constants.avatarBgColors[1];
        }
        int hashCode = userId.hashCode();
        return hashCode > 0 ? Constants.avatarBgColors[hashCode % 4] : Constants.avatarBgColors[1];
    }

    /**
     * After storage permission it passes the page's string to ImageUtil.saveBitmap; a denial does
     * nothing.
     */
    @JavascriptInterface
    public void saveImage(final String imageString) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionX.init((FragmentActivity) context)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "您需要手动授予储存权限", "确认", "取消"))
                        .request((allGranted, grantedList, deniedList) -> {
                            if (allGranted) {
                                ImageUtil.saveBitmap(imageString, context);
                            }
                        });
            }
        });
    }

    /**
     * Status bar height from DeviceUtil, returned to the page as a string.
     */
    @JavascriptInterface
    public String getStatusBarHeight() {
        return String.valueOf(DeviceUtil.getStatusBarHeight(context));
    }

    /**
     * Only the exact string "true" enables interception; any other value, null included, clears it
     * on the WebViewActivity host.
     */
    @JavascriptInterface
    public void interceptBackPress(String isIntercept) {
        boolean intercept = "true".equals(isIntercept);
        ((WebViewActivity) context).isBackIntercepted = intercept;
    }

    /**
     * Downloads fileUrl into the external Downloads folder after storage permission. Names that
     * resolve outside that folder are rejected. The URL and name are stored on the WebViewActivity
     * host. An existing file of the same name makes the download go to "name(1).ext" instead. The
     * Aria task id is kept on the host and its progress dialog is shown at 0%.
     */
    @JavascriptInterface
    public void downloadFile(String fileUrl, String fileName) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionX.init((FragmentActivity) context)
                        .permissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onForwardToSettings(new ForwardToSettingsCallback() {
                            @Override
                            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                                scope.showForwardToSettingsDialog(deniedList, "您需要手动授予储存权限", "确认", "取消");
                            }
                        })
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                if (allGranted) {
                                    File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + DIRECTORY_DOWNLOADS);
                                    String targetPath = Environment.getExternalStorageDirectory().getPath() + File.separator + DIRECTORY_DOWNLOADS + File.separator + fileName;
                                    // A name such as "../x.pdf" canonicalizes outside Downloads,
                                    // so the user gets a toast and nothing is downloaded.
                                    if (!isInsideDirectory(downloadDir, new File(targetPath))) {
                                        ToastUtil.shortToast("文件名无效");
                                        return;
                                    }
                                    ((WebViewActivity) context).currentFileUrl = fileUrl;
                                    ((WebViewActivity) context).currentFileName = fileName;
                                    try {
                                        File previousFile = new File(targetPath);
                                        if (previousFile.exists()) {
                                            // 已存在同名文件时改存为 "名称(1).扩展名"
                                            String[] nameParts = fileName.split("\\.");
                                            // Example: when report.pdf already exists, the target
                                            // becomes report(1).pdf in the same folder.
                                            targetPath = Environment.getExternalStorageDirectory().getPath() + File.separator + DIRECTORY_DOWNLOADS + File.separator + nameParts[0] + "(1)." + nameParts[1];
                                            File file = new File(targetPath);
                                            // The derived name is checked again because it was
                                            // built from parts of the original name.
                                            if (!isInsideDirectory(downloadDir, file)) {
                                                ToastUtil.shortToast("文件名无效");
                                                return;
                                            }
                                            // Any earlier "(1)" copy is deleted so the new
                                            // download can take its place; only this one suffix
                                            // level is ever used.
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            ((WebViewActivity) context).currentFileName = nameParts[0] + "(1)." + nameParts[1];
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ((WebViewActivity) context).currentTaskId = Aria.download(this)
                                            .load(fileUrl)     //读取下载地址
                                            .resetState()
                                            .ignoreFilePathOccupy()
                                            .setFilePath(targetPath)
                                            .create();   //创建并启动下载
                                    ((WebViewActivity) context).fileDownloadPd.setTitle("文件下载中……");
                                    ((WebViewActivity) context).fileDownloadPd.setMessage("0%");
                                    ((WebViewActivity) context).fileDownloadPd.setCancelable(true);
                                    ((WebViewActivity) context).fileDownloadPd.show();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops a sibling folder with the same prefix, such as Download2 next to Download, from
     * passing. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Makes the WebViewActivity status bar translucent and transparent, then calls
     * setStatusBarDarkTheme with false for "light" and true for "dark"; any other mode leaves that
     * setting alone.
     */
    @JavascriptInterface
    public void changeStatusBarMode(String mode) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusBarUtil.setTranslucentStatus(((WebViewActivity) context));
                StatusBarUtil.setStatusBarColor(((WebViewActivity) context), Color.TRANSPARENT);
                if ("light".equals(mode)) {
                    StatusBarUtil.setStatusBarDarkTheme(context, false);
                } else if ("dark".equals(mode)) {
                    StatusBarUtil.setStatusBarDarkTheme(context, true);
                }
            }
        });
    }

    /**
     * Starts location updates on the WebViewActivity host. With fine location already granted, it
     * prompts to turn on GPS if it is off and restarts location. Otherwise it requests the
     * permission. Before the settings dialog it sets the host's restartLocation flag, and on
     * denial it sends the cached coordinates to the page's positionChanged as a JSON array of
     * longitude then latitude.
     */
    @JavascriptInterface
    public void showLocationDialog() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GPS state is read once here and reused in the permission callback, even if the
                // request dialog takes a while.
                boolean gpsOpen = GpsUtil.isOPen(context);
                int permissionCheckFineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheckFineLocation == PackageManager.PERMISSION_GRANTED) {
                    if (!gpsOpen) {
                        ToastUtil.longToast("请打开GPS开关");
                        GpsUtil.openGPS(context);
                    }
                    ((WebViewActivity) context).restartLocation();
                } else {
                    PermissionX.init((FragmentActivity) context)
                            .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                            .onForwardToSettings(new ForwardToSettingsCallback() {
                                @Override
                                public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                                    ((WebViewActivity) context).restartLocation = true;
                                    scope.showForwardToSettingsDialog(deniedList, "您需要手动授予定位权限才能使用该功能", "确认", "取消");
                                }
                            })
                            .request(new RequestCallback() {
                                @Override
                                public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                    if (allGranted) {
                                        if (!gpsOpen) {
                                            ToastUtil.longToast("请打开GPS开关");
                                            GpsUtil.openGPS(context);
                                        }
                                        ((WebViewActivity) context).restartLocation();
                                    } else {
                                        double[] location = new double[2];
                                        location[0] = MainApplication.getInstance().longitude;
                                        location[1] = MainApplication.getInstance().latitude;
                                        String json = new Gson().toJson(location);
                                        // Fallback when permission is refused: the page still
                                        // receives the last cached position in the same JSON
                                        // format as getLocation.
                                        webView.post(() -> webView.evaluateJavascript("javascript:positionChanged('" + json + "')", value -> {
                                        }));
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Copies content as plain text and confirms with a short toast.
     */
    @JavascriptInterface
    public void copyContent(String content) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = ClipData.newPlainText("lable", content);
        cmb.setPrimaryClip(cd);
        ToastUtil.shortToast("内容已复制");
    }

    /**
     * Asks the server through Retrofit whether the room code and password match, asynchronously. A
     * non-null result joins the returned room id. Without a result, status 501 shows a
     * wrong-password toast and any other status shows a room-not-found toast. A response without a
     * body does nothing. Network failures show a retry toast for ConnectException and a generic
     * join failure otherwise.
     */
    @JavascriptInterface
    public void checkMeetingCode(String roomCode, String password) {
        ApiService apiService = ServiceGenerator.getService(ApiService.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", roomCode);
        params.put("password", password);
        apiService.checkMeetingCode(params)
                .enqueue(new Callback<ApiCommonResult<CheckMeetingResponse>>() {
                    @Override
                    public void onResponse(Call<ApiCommonResult<CheckMeetingResponse>> call,
                                           Response<ApiCommonResult<CheckMeetingResponse>> response) {
                        if (response.body() != null) {
                            CheckMeetingResponse result = response.body().getResult();
                            if (result != null) {
                                enterJitsiRoom(result.getRoomId());
                            } else {
                                if (response.body().getStatus() == 501) {
                                    ToastUtil.shortToast("密码错误！");
                                } else {
                                    ToastUtil.shortToast("房间不存在！");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiCommonResult<CheckMeetingResponse>> call, Throwable t) {
                        if (t instanceof ConnectException) {
                            ToastUtil.longLeftImageToast("网络/服务器不太给力，请稍后重试！", R.mipmap.toast_wrong_icon);
                        } else {
                            ToastUtil.longLeftImageToast("加入会议失败！", R.mipmap.toast_wrong_icon);
                        }
                    }
                });
    }

    /**
     * Joins the given room id directly, without the server check that checkMeetingCode does.
     */
    @JavascriptInterface
    public void enterMeetingRoom(String roomId, String roomCode) {
        enterJitsiRoom(roomId);
    }

    /**
     * Sets Jitsi default options with the server from BuildConfig.meetHost, several features
     * switched off and the login token, then launches a conference for roomId with the logged-in
     * user's real name as display name. The SDK applies the defaults to every launch, so the
     * per-call options only carry room and user. Any error, such as a malformed meetHost, is
     * rethrown as a RuntimeException.
     */
    private void enterJitsiRoom(String roomId) {
        try {
            JitsiMeetUserInfo userInfo = new JitsiMeetUserInfo();
            userInfo.setDisplayName(MainApplication.getInstance().getmLoggedInUser().getRealName());
            // Configure default options to be used for the jitsi meet.
            URL serverURL = new URL(BuildConfig.meetHost);
            JitsiMeetConferenceOptions defaultOptions
                    = new JitsiMeetConferenceOptions.Builder()
                    .setServerURL(serverURL)
                    .setFeatureFlag("filmstrip.enabled", false)
                    .setFeatureFlag("add-people.enabled", false)
                    .setFeatureFlag("invite.enabled", false)
                    .setFeatureFlag("calendar.enabled", false)
                    .setFeatureFlag("car-mode.enabled", false)
                    .setFeatureFlag("pip.enabled", false)
                    .setFeatureFlag("prejoinpage.enabled", false)
                    .setFeatureFlag("recording.enabled", false)
                    .setFeatureFlag("server-url-change.enabled", false)
                    .setFeatureFlag("live-streaming.enabled", false)
                    .setToken(LoginRepository.getInstance().getToken())
                    .build();
            JitsiMeet.setDefaultConferenceOptions(defaultOptions);
            JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder()
                    .setRoom(roomId)
                    .setUserInfo(userInfo)
                    .build();
            JitsiMeetActivity.launch(context, options);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the PictureSelector gallery after storage permission. fileType "image" or "video"
     * narrows the media type and any other value allows all. The limits come from max and
     * videoMaxNum, and the chosen items are passed to the WebViewActivity host's multiPicResult.
     * Cancelling does nothing.
     */
    @JavascriptInterface
    public void openAlbumMultiByType(String max, String videoMaxNum, String fileType) {
        int mineType = SelectMimeType.ofAll();
        int maxNumInt = 5, videoMaxNumInt = 0;
        try {
            // Defaults are 5 total and 0 videos; parsing stops at the first bad number, so max "9"
            // with videoMaxNum "" keeps 9 and leaves videos at 0.
            maxNumInt = Integer.parseInt(max);
            videoMaxNumInt = Integer.parseInt(videoMaxNum);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if ("image".equals(fileType)) {
            mineType = SelectMimeType.ofImage();
        } else if ("video".equals(fileType)) {
            mineType = SelectMimeType.ofVideo();
        }

        // Final copies are needed because the values are captured by the anonymous classes below.
        final int finalMineType = mineType;
        final int finalMaxNumInt = maxNumInt;
        final int finalVideoMaxNumInt = videoMaxNumInt;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionX.init((FragmentActivity) context)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onForwardToSettings(new ForwardToSettingsCallback() {
                            @Override
                            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                                scope.showForwardToSettingsDialog(deniedList, "您需要手动授予储存权限", "确认", "取消");
                            }
                        })
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                if (allGranted) {
                                    PictureSelector.create(context)
                                            .openGallery(finalMineType)
                                            .setImageEngine(GlideEngine.createGlideEngine())
                                            .setCompressEngine(new ImageFileCompressEngine())
                                            .isMaxSelectEnabledMask(true)
                                            .setMaxSelectNum(finalMaxNumInt)
                                            .setMaxVideoSelectNum(finalVideoMaxNumInt)
                                            .isOriginalControl(true)
                                            .setSelectMaxFileSize(50 * 1024)
                                            .setVideoQuality(0)
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    ((WebViewActivity) context).multiPicResult(result);
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                }
                            }
                        });
            }
        });
    }

    /**
     * Opens the ISNav multi-select image list after storage permission and returns results under
     * REQUEST_CODE_ALBUM_MULTI to the fragment or activity. The maximum defaults to 5 when max is
     * empty or not a number.
     */
    @JavascriptInterface
    public void openAlbumMulti(String max) {
        int maxNumInt = 5;
        if (!TextUtils.isEmpty(max)) {
            try {
                maxNumInt = Integer.parseInt(max);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        final int finalMaxNumInt = maxNumInt;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionX.init((FragmentActivity) context)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onForwardToSettings(new ForwardToSettingsCallback() {
                            @Override
                            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                                scope.showForwardToSettingsDialog(deniedList, "您需要手动授予储存权限", "确认", "取消");
                            }
                        })
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                if (allGranted) {
                                    // Multi-select with no camera entry and no cropping. The
                                    // previous selection is not remembered, and the title bar and
                                    // status bar use the color1F2D3D resource.
                                    ISListConfig config = new ISListConfig.Builder()
                                            .multiSelect(true)
                                            .rememberSelected(false)
                                            .btnBgColor(Color.TRANSPARENT)
                                            .btnTextColor(Color.WHITE)
                                            .statusBarColor(context.getResources().getColor(R.color.color1F2D3D))
                                            .backResId(R.drawable.ic_back)
                                            .title("上传图片")
                                            .titleColor(Color.WHITE)
                                            .titleBgColor(context.getResources().getColor(R.color.color1F2D3D))
                                            .cropSize(1, 1, 200, 200)
                                            .needCrop(false)
                                            .needCamera(false)
                                            .maxNum(finalMaxNumInt)
                                            .build();
                                    if (fragment != null) {
                                        ISNav.getInstance().toListActivity(fragment, config, REQUEST_CODE_ALBUM_MULTI);
                                    } else {
                                        ISNav.getInstance().toListActivity(context, config, REQUEST_CODE_ALBUM_MULTI);
                                    }
                                }
                            }
                        });
            }
        });
    }
}
