/*
 * Hosts the work-order web page in a WebView and acts as the native side of its script bridge.
 * Page script calls a NativeHandler registered under the name NativeHandler, which opens pickers,
 * the camera or a scanner, and their results come back through onActivityResult. Picked or
 * captured images are decoded, rotated upright, encoded as JPEG bytes and posted as multipart
 * uploads on a background thread. The server's JSON then reaches the page through startUpload and
 * uploadFile calls posted to the UI thread. Multi-picture picks share a countdown and a result
 * list, so the page receives their results only after every picture has one.
 */
package com.evmevik.dataoffice1.ui.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.king.zxing.CameraScan;
import com.evmevik.dataoffice1.BuildConfig;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.remote.response.UploadResp;
import com.evmevik.dataoffice1.ui.BaseFragment;
import com.evmevik.dataoffice1.util.DeviceUtil;
import com.evmevik.dataoffice1.util.FileUtil;
import com.evmevik.dataoffice1.util.HttpClient;
import com.evmevik.dataoffice1.util.ImageUtil;
import com.evmevik.dataoffice1.util.NativeHandler;
import com.evmevik.dataoffice1.util.NetworkUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WorkOrderFragment extends BaseFragment {

    private TextView mTvFiller;
    private WebView webView;
    private View root;
    /**
     * Named page values; onCreateView stores the selected tab here as a string, for example "0"
     * when no tab argument is passed.
     */
    private Map<String, String> pageState = new HashMap<>();
    private static final int REQUEST_CODE_ALBUM = 2;
    private static final int REQUEST_CODE_CAMERA = 3;
    public static String ocrBase64Str;
    private ImageView no_network_iv;
    /**
     * Pending file-chooser callback for request code 15; it is answered once with the chosen URIs
     * or null, then cleared.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Countdown of multi-picture uploads that still have no result. onActivityResult sets it to
     * the pick count, multiPicResult lowers it, and the batch goes to the page when it reaches
     * zero.
     */
    private int multiPicSize = 0;
    /**
     * Holds each multi-picture upload's JSON result, and also serves as the lock guarding both the
     * countdown and this list.
     */
    private List<String> multiPicUrlList = new ArrayList<>();
    /**
     * Largest album photo accepted, 10 × 1024 × 1024 = 10,485,760 bytes; larger files are refused
     * before any upload.
     */
    private static final long MAX_PHOTO_SPACE = 1024 * 1024 * 10;


    /**
     * Bridge object that page script can call; the camera result reads the output file back from
     * it.
     */
    private NativeHandler nativeHandler;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history only when an earlier entry exists and the current page is
        // not the work-order entry page. Otherwise the whole task is moved to the background
        // rather than finished, and the key is consumed either way. Other keys return false so the
        // caller can handle them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            String url = webView.getUrl();
            if (webView.canGoBack()) {
                if (webView.copyBackForwardList().getCurrentIndex() > 0 && !url.startsWith(BuildConfig.frontHost + "/data/workorderfrontentry")) {
                    webView.goBack();
                    return true;
                }
            }
            getActivity().moveTaskToBack(true);
            return true;
        }
        return false;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The tab argument defaults to 0 when no arguments are given, and the same index becomes
        // the page's initialPage; tab 2 loads the entry page with initialPage=2.
        int index = 0;
        if (getArguments() != null) {
            index = getArguments().getInt("tab");
        }
        pageState.put("tab", index + "");

        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        mTvFiller = view.findViewById(R.id.tv_filler);
        int statusHeight = DeviceUtil.getStatusBarHeight(getActivity());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
        mTvFiller.setLayoutParams(llp);
        webView = view.findViewById(R.id.web_view_dashboard);
        no_network_iv = view.findViewById(R.id.no_network_iv);

        // File access is enabled, but file URLs may not read other files; DOM storage backs the
        // page's H5 cache.
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);//允许使用js
        webSetting.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSetting.setDisplayZoomControls(false);//不显示webview缩放按钮
        webSetting.setAllowFileAccess(true);//允许访问asset,res,file等资源
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSetting.setDomStorageEnabled(true);//启用本地DOM存储api，H5缓存
        webSetting.setAllowContentAccess(true);//启用或禁用WebView内容URL访问
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSetting.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSetting.setLoadWithOverviewMode(true);
        // The handler is built and given the tab before it is registered, so the bridge and its
        // state exist before the first load.
        nativeHandler = new NativeHandler(webView, getActivity(), this);
        nativeHandler.changeState("tab", index + "");
        webView.addJavascriptInterface(nativeHandler, "NativeHandler");
        // The login token and app id are appended to the user agent, so they travel with every
        // request the page makes.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " clientToken/" + LoginRepository.getInstance().getToken() + " appId/YOUR_APP_ID");
        super.onCreateView(inflater, container, savedInstanceState);
        // With no network the fallback image is shown and the WebView gets no URL and no client.
        // onResume then skips its reload too, because getUrl is empty.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            no_network_iv.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            return view;
        } else {
            no_network_iv.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            webView.loadUrl(BuildConfig.frontHost + "/data/workorderfrontentry?initialPage=" + index);
            // Sets the page's clientType global to androidWebView; the same script runs again
            // after each reload in onResume.
            webView.evaluateJavascript("javascript:clientType='androidWebView'", value -> {
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only the app's own host loads here, with the bridge and the token; other links
                    // open outside the app.
                    if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(BuildConfig.frontHost).getHost())) {
                        view.loadUrl(url);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    return true;
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String url = webView.getUrl();
        // Reloads the current URL only while it is on the work-order entry page; any other page
        // keeps its state when the fragment resumes.
        if (!TextUtils.isEmpty(url) && url.startsWith(BuildConfig.frontHost + "/data/workorderfrontentry")) {
            webView.loadUrl(url);
            webView.evaluateJavascript("javascript:clientType='androidWebView'", value -> {
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; each request code below matches a launch made by
        // the bridge or the page.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ALBUM) {
                if (data != null) {
                    Uri uri = data.getData();
                    // The album URI is resolved to a file first so its size can be checked. A URI
                    // that cannot be resolved, or a file over MAX_PHOTO_SPACE, only shows a toast
                    // and uploads nothing.
                    File file = FileUtil.getFileFromUri(uri, getContext());
                    if (file == null) {
                        Toast.makeText(getContext(), "不能上传该张照片", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (file.length() > MAX_PHOTO_SPACE) {
                        Toast.makeText(getContext(), "照片不能超过10MB", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        uploadOk(uri, file.getName());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                // The camera writes to the file the handler prepared before launching it, so the
                // result intent's data is not read here.
                File file = nativeHandler.getPhotoFile();
                Uri uri = Uri.fromFile(file);
                try {
                    uploadOk(uri, file.getName());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == NativeHandler.SCAN_QR_CODE) { //scan result callback
                if (data != null) {
                    // The scanned text goes to the page's scanResult function, called on the UI
                    // thread through post.
                    String result = CameraScan.parseScanResult(data);
                    webView.post(() -> {
                        // quoted as a JS string literal so scanned text cannot inject script
                        webView.evaluateJavascript("javascript:scanResult(" + JSONObject.quote(result) + ")", value -> {
                        });
                    });
                }
            } else if (requestCode == 10) { //commonActivity result callback
                // The extra commonActivityRet is passed to the page's function of the same name,
                // quoted so any text stays a string literal.
                if (data != null && data.getStringExtra("commonActivityRet") != null) {
                    String result = data.getStringExtra("commonActivityRet");
                    webView.post(() -> {
                        webView.evaluateJavascript("javascript:commonActivityRet(" + JSONObject.quote(result) + ")", value -> {
                        });
                    });
                }
            } else if (requestCode == 15) { //文件类型
                if (null == uploadMessageAboveL) {
                    return;
                }
                // If the intent carries both clip data and a data string, the single data-string
                // URI replaces the clip list. With no intent data at all, the chooser receives
                // null.
                Uri[] results = null;
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                uploadMessageAboveL.onReceiveValue(results);
                // Clearing the callback lets the next chooser request install a new one.
                uploadMessageAboveL = null;
            } else if (requestCode == NativeHandler.REQUEST_CODE_ALBUM_MULTI) {
                if (data != null) {
                    List<String> paths = data.getStringArrayListExtra("result");
                    // The countdown is set before any upload starts, so every later multiPicResult
                    // call counts against the whole batch. For example, three paths give 3, and
                    // the third result to arrive flushes all three.
                    multiPicSize = paths.size();
                    webView.post(() -> {
                        webView.evaluateJavascript("javascript:startUpload()", value -> {
                        });
                    });
                    // Each path is uploaded as an image; each one reports back through
                    // multiPicResult, whether it succeeds or fails.
                    for (String p : paths) {
                        File file = new File(p);
                        Uri uri = Uri.fromFile(file);
                        multiUploadOk(uri, file.getName(), true);
                    }
                }
            }
        }
    }

    /**
     * Uploads one picture or video as multipart form data whose key field is img or video.
     * Preparing the bytes runs on the caller's thread, and only the network call runs on a new
     * thread.
     */
    private void multiUploadOk(Uri uri, String fileName, boolean isImg) {

        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (isImg) {
            byte[] compressByte;
            try {
                File srcFile = FileUtil.getFileFromUri(uri, getActivity());
                // The bitmap is rotated by the angle ImageUtil reads from the file, so the
                // uploaded JPEG stands upright.
                Bitmap bitmap = ImageUtil.rotateBitmapByDegree(srcFile.getPath(), ImageUtil.getBitmapDegree(srcFile.getPath()));
                compressByte = ImageUtil.bitmapToBytes(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                UploadResp uploadResp = new UploadResp();
                uploadResp.setStatus(502);
                multiPicResult(new Gson().toJson(uploadResp));
                return;
            }
            // An image that encodes to under 1024 bytes is refused with a toast. It is still
            // recorded as a 502 result so the batch countdown can reach zero.
            if (compressByte.length < 1024) {
                Toast.makeText(getActivity(), "照片过小，上传失败", Toast.LENGTH_LONG).show();
                UploadResp uploadResp = new UploadResp();
                uploadResp.setStatus(502);
                multiPicResult(new Gson().toJson(uploadResp));
                return;
            }
            builder.setType(Objects.requireNonNull(MediaType.parse("multipart/form-data")))
                    .addPart(MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse("image/jpeg"), compressByte))); //添加图片信息的参数
            builder.addFormDataPart("key", "img");
        } else {
            // A video is read whole into memory and sent with the type video/mpeg4.
            byte[] videoBytes;
            try {
                InputStream is = new FileInputStream(FileUtil.getFileFromUri(uri, getActivity()));
                videoBytes = FileUtil.inputStream2byte(is);
            } catch (Exception e) {
                e.printStackTrace();
                UploadResp uploadResp = new UploadResp();
                uploadResp.setStatus(502);
                String jsonObj = new Gson().toJson(uploadResp);
                webView.post(() -> {
                    webView.evaluateJavascript("javascript:uploadFile('" + jsonObj + "')", value -> {
                    });
                });
                return;
            }
            builder.setType(Objects.requireNonNull(MediaType.parse("multipart/form-data")))
                    .addPart(MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse("video/mpeg4"), videoBytes))); //添加视频信息的参数
            builder.addFormDataPart("key", "video");
        }
        MultipartBody mBody = builder.build();
        //创建请求
        Request request = new Request.Builder()
                .url(BuildConfig.apiHost + "/mobile/api/annex/upload")
                .addHeader("X-Base-Token", LoginRepository.getInstance().getToken())
                .addHeader("X-Base-AppId", "YOUR_APP_ID")
                .post(mBody)
                .build();
        //发起请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                // execute blocks until the server answers, which is why it runs off the main
                // thread. An I/O failure becomes a 502 result, so the batch still completes.
                try {
                    //同步请求
                    Response response = HttpClient.getClient().newCall(request).execute();
                    String jsonObj = Objects.requireNonNull(response.body()).string();
                    Log.d("", jsonObj);
                    multiPicResult(jsonObj);
                } catch (IOException e) {
                    e.printStackTrace();
                    UploadResp uploadResp = new UploadResp();
                    uploadResp.setStatus(502);
                    multiPicResult(new Gson().toJson(uploadResp));
                }
            }
        }).start();
    }

    /**
     * Keeps one picked picture's upload result (from the main thread or an upload thread). Once
     * every picture has one, all results go to the page, each quoted as a JS string literal.
     */
    private void multiPicResult(String jsonObj) {
        synchronized (multiPicUrlList) {
            multiPicSize--;
            multiPicUrlList.add(jsonObj);
            // Each result is posted separately, so the page's uploadFile runs once per picture, in
            // the order the results arrived rather than the order they were picked.
            if (multiPicSize == 0) {
                for (String j : multiPicUrlList) {
                    webView.post(() -> {
                        webView.evaluateJavascript("javascript:uploadFile(" + JSONObject.quote(j) + ")", value -> {
                        });
                    });
                }
                // Emptying the list readies it for the next batch.
                multiPicUrlList.clear();
            }
        }
    }

    /**
     * Handles single-image uploads for album and camera results. It tells the page an upload has
     * started and prepares the JPEG on the calling thread. It then posts the JPEG on a new thread
     * and passes the server's JSON, or a 502 status, to uploadFile.
     */
    private void uploadOk(Uri uri, String fileName) throws FileNotFoundException {
        webView.post(() -> {
            webView.evaluateJavascript("javascript:startUpload()", value -> {
            });
        });
        byte[] imageBytes = new byte[0];
        try {
            File srcFile = FileUtil.getFileFromUri(uri, getActivity());
            Bitmap bitmap = ImageUtil.rotateBitmapByDegree(srcFile.getPath(), ImageUtil.getBitmapDegree(srcFile.getPath()));
            // Unless the activity asks for raw images, width and height are halved; 4000 × 3000
            // becomes 2000 × 1500, a quarter of the pixels.
            if (!((MainActivity) getActivity()).isRawImg) {   //需要压缩
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            }
            imageBytes = ImageUtil.bitmapToBytes(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            UploadResp uploadResp = new UploadResp();
            uploadResp.setStatus(502);
            String jsonObj = new Gson().toJson(uploadResp);
            webView.post(() -> {
                webView.evaluateJavascript("javascript:uploadFile('" + jsonObj + "')", value -> {
                });
            });
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(Objects.requireNonNull(MediaType.parse("multipart/form-data")))
                .addPart(MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse("image/jpeg"), imageBytes))); //添加图片信息的参数
        builder.addFormDataPart("key", "img");
        MultipartBody mBody = builder.build();
        Request request = new Request.Builder()
                .url(BuildConfig.apiHost + "/mobile/api/annex/upload")
                .addHeader("X-Base-Token", LoginRepository.getInstance().getToken())
                .addHeader("X-Base-AppId", "YOUR_APP_ID")
                .post(mBody)
                .build();
        // The network call runs on its own thread, and each answer is handed back to the WebView
        // through post, because WebView calls belong on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = HttpClient.getClient().newCall(request).execute();
                    String jsonObj = Objects.requireNonNull(response.body()).string();
                    Log.d("", jsonObj);
                    webView.post(() -> {
                        webView.evaluateJavascript("javascript:uploadFile(" + JSONObject.quote(jsonObj) + ")", value -> {
                        });
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    UploadResp uploadResp = new UploadResp();
                    uploadResp.setStatus(502);
                    String failJson = new Gson().toJson(uploadResp);
                    webView.post(() -> {
                        webView.evaluateJavascript("javascript:uploadFile('" + failJson + "')", value -> {
                        });
                    });
                }
            }
        }).start();
    }
}
