/*
 * Hosts one web page in a WebView and acts as its native side, using a NativeHandler bridge for
 * calls from the page and named JavaScript functions (startUpload, uploadFile, ocrBase64,
 * scanResult, positionChanged and others) for answers back. Those answers are always posted to the
 * WebView's thread with webView.post, because uploads and network callbacks finish elsewhere.
 * Several flows share fields across calls: the file chooser parks its callback until
 * onActivityResult, batch uploads count down multiPicSize from worker threads, and Aria downloads
 * tie currentTaskId, currentFileUrl and fileDownloadPd together. onCreate must reach its end for
 * the page clients, download listener and Aria registration to exist; location is started either
 * there or on demand through restartLocation.
 */
package com.evmevik.dataoffice1.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.google.gson.Gson;
import com.king.zxing.CameraScan;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.utils.MediaUtils;
import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.BuildConfig;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.CommonApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.response.UploadResp;
import com.evmevik.dataoffice1.util.DeviceUtil;
import com.evmevik.dataoffice1.util.FileUtil;
import com.evmevik.dataoffice1.util.HttpClient;
import com.evmevik.dataoffice1.util.ImageUtil;
import com.evmevik.dataoffice1.util.NativeHandler;
import com.evmevik.dataoffice1.util.NetworkUtils;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;
import com.evmevik.dataoffice1.util.StatusBarUtil;
import com.evmevik.dataoffice1.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebViewActivity extends BaseActivity implements AMapLocationListener {
    /**
     * Request code for a helper activity whose "commonActivityRet" string extra is handed to the
     * page's commonActivityRet function on success.
     */
    public static final int COMMON_ACTIVITY_RET = 10;
    /**
     * Request code whose successful result triggers the ID-card OCR request, but only when
     * ocrBase64Str is non-null.
     */
    public static final int TO_OCR_ACTIVITY = 1006;
    /**
     * Base64 image sent as the front side to every idcard call, including the retry; being static
     * it is shared by all instances of this activity.
     */
    public static String ocrBase64Str;
    /**
     * Passed to the first idcard call made by requestOCRBase64; the retry inside idCardCallback
     * uses a freshly fetched token instead.
     */
    private static final String token = "YOUR_OCR_ACCESS_TOKEN";
    private static final String oldtoken = "YOUR_OLD_OCR_ACCESS_TOKEN";
    private WebView webView;
    private ImageView no_network_iv;
    /**
     * Registered as the page's NativeHandler object; also supplies the photo file read back for
     * REQUEST_CODE_CAMERA results.
     */
    private NativeHandler nativeHandler;
    public AMapLocationClient mlocationClient;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Read only at the end of onCreate to decide whether location starts at launch;
     * restartLocation can still create the client later.
     */
    public boolean needLocation;
    /**
     * True while a page-requested position is pending: onResume restarts location while it is set,
     * and onLocationChanged sends the next good fix to positionChanged and then clears it.
     */
    public boolean restartLocation;

    /**
     * When true, the back key is handed to the page's backPressIntercepted function and neither
     * navigates back nor finishes.
     */
    public boolean isBackIntercepted;
    // 打开的页面在本应用自己的域名下：只有这时UserAgent带登录token，页面也才能打开应用内的页面
    public boolean onAppHost;

    private int statusBarHeight;
    private static final int REQUEST_CODE_ALBUM = 2;
    private static final int REQUEST_CODE_CAMERA = 3;
    // 单个文件最大照片空间
    private static final long MAX_PHOTO_SPACE = 1024 * 1024 * 10;
    /**
     * When false, uploadOk halves both bitmap dimensions before upload, e.g. a 4000x3000 photo is
     * sent as 2000x1500.
     */
    public boolean isRawImg;

    /**
     * File-chooser callback saved by onShowFileChooser; onActivityResult answers it for request
     * code 15 on success and on cancel, then nulls it so it is used once.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    public String currentFileName;
    /**
     * Only the Aria task whose key equals this URL drives the progress text in running.
     */
    public String currentFileUrl;
    /**
     * Id of the active Aria download; while non-null, dismissing fileDownloadPd stops that task
     * and shows a cancel toast.
     */
    public Long currentTaskId;
    public ProgressDialog fileDownloadPd;
    /**
     * Uploads still outstanding in the current batch; set to the batch size before uploads start
     * and counted down by multiUploadDone.
     */
    private int multiPicSize = 0;
    /**
     * Raw upload responses collected for the current batch, flushed to the page and cleared when
     * the count reaches zero.
     */
    private List<String> multiPicUrlList = new ArrayList<>();

    /**
     * Sets up the header, WebView settings, bridge and user agent, loads the starting URL, then
     * installs page clients, download handling, Aria registration, the long-press hook and
     * optional location.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_ticket);
        statusBarHeight = DeviceUtil.getStatusBarHeight(this);
        // The title bar is shown only when the caller passed a title extra; otherwise it keeps its
        // layout visibility.
        boolean hasTitle = getIntent().hasExtra("title");
        boolean forceFinish = getIntent().getBooleanExtra("forceFinish", false);
        if (hasTitle) {
            findViewById(R.id.title_cl).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() does not leave onClick, so with forceFinish the history check below
                // still runs as well.
                if (forceFinish){
                    finish();
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        webView = findViewById(R.id.web_view_create_activity);
        no_network_iv = findViewById(R.id.no_network_iv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSettings.setDomStorageEnabled(true); // 开启DOM storage API 功能

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true); // 启用或禁用WebView中的内容URL访问。

        webSettings.setAllowFileAccessFromFileURLs(false); //禁止文件URL中的JavaScript访问其他文件
        // Exposed to page scripts under the name NativeHandler, so they can call its bridge
        // methods directly.
        nativeHandler = new NativeHandler(webView, this, null);
        webView.addJavascriptInterface(nativeHandler, "NativeHandler");
        //设置自定义UserAgent
        String userAgent = webSettings.getUserAgentString();
        String pageUrl = getIntent().getStringExtra("webViewUrl");
        // Computed once from the starting URL, so later navigation does not change whether the
        // login token is in the user agent.
        onAppHost = pageUrl != null && isAppHost(pageUrl);
        // An app-host page gets "<default UA> clientToken/<token> appId/<id>", any other only the
        // appId part; without an appId extra the id is com.evmevik.dataoffice.
        webSettings.setUserAgentString(userAgent + (onAppHost ? " clientToken/" + LoginRepository.getInstance().getToken() : "") +
                " appId/" + (getIntent().hasExtra("appId") ? getIntent().getStringExtra("appId") : "com.evmevik.dataoffice"));
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式
        webSettings.setLoadWithOverviewMode(true);
        String url = getIntent().getStringExtra("webViewUrl");
        // With no URL onCreate returns here, so the WebView clients, download listener, Aria
        // registration and location setup are all skipped.
        if (url == null){
            return;
        }
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.status_bar_color), 0);
        // With no network only the placeholder image is shown and onCreate returns, skipping the
        // same later setup as the missing-URL case.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            no_network_iv.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            return;
        } else {
            no_network_iv.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Absolute http(s) URLs load as given; anything else is treated as a path under
            // BuildConfig.frontHost, e.g. "/home" becomes frontHost + "/home". The cookie is set
            // for that same address before loading.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                syncCookie(this, url);
                webView.loadUrl(url);
            } else {
                syncCookie(this, BuildConfig.frontHost + url);
                webView.loadUrl(BuildConfig.frontHost + url);
            }
            // Defines a global clientType the page can check to know it runs in this Android
            // WebView; the returned value is ignored.
            webView.evaluateJavascript("javascript:clientType='androidWebView'", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http and https links are loaded; every other scheme is swallowed, because
                // true is returned for all URLs.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (onAppHost && !isAppHost(url)) {
                        // 本应用页面中指向外部网站的链接交给系统浏览器，带登录token的UserAgent不发给外部网站
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    // Same-host links, and any link when the starting page was not on the app
                    // host, stay inside this WebView.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load, so a page with a certificate problem is not
                // shown.
                handler.cancel();
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setAllowedOverMetered(true);
                    request.setVisibleInDownloadsUi(true);
                    //漫游网络是否可以下载
                    request.setAllowedOverRoaming(true);
                    // Either mobile data or Wi-Fi may carry the download.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    // 設置下載的路徑
                    request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(
                            new File(Environment.getExternalStorageDirectory().getPath()
                                    + File.separator + Environment.DIRECTORY_DOWNLOADS)), fileName));
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                    ToastUtil.longToast("开始下载，文件将保存到下载目录");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page title replaces the header text only when the intent supplied no title, so
                // a caller-given title stays fixed.
                if (TextUtils.isEmpty(getIntent().getStringExtra("title")) && title != null) {
                    ((TextView) findViewById(R.id.tv_title)).setText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Keeps the callback for the request-15 result and returns true to take over the
                // chooser; the page's accepted types in fileChooserParams are not applied, any
                // type is offered.
                uploadMessageAboveL = filePathCallback;
                selectImage();
                return true;
            }
        });
        // Progress text is updated by running; dismissing the dialog for any reason while
        // currentTaskId is set stops that Aria task.
        fileDownloadPd = new ProgressDialog(this);
        fileDownloadPd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (currentTaskId != null) {
                    // Inside the listener, this refers to the OnDismissListener, so that object is
                    // what is passed to Aria.download.
                    Aria.download(this).load(currentTaskId).stop();
                    ToastUtil.shortToast("文件下载取消");
                }
            }
        });

        // 下载之前注册
        Aria.download(this).register();

        // 设置长按
        webView.setOnLongClickListener(v -> {
            WebView.HitTestResult hit = webView.getHitTestResult();
            String json = new Gson().toJson(hit);
            // Posted so the script call runs after the long-click handler returns.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:userLongClickEvent('" + json + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            });
            return false;
        });

        // Same client setup as restartLocation, but restartLocation is left false, so fixes are
        // stored on the application and not sent to the page.
        if (needLocation) {
            //初始化定位
            mlocationClient = new AMapLocationClient(this);
            //初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 5 * 1000 = 5000 ms between fixes, though onLocationChanged stops the client after
            // the first successful one.
            mLocationOption.setInterval(5 * 1000);
            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }

    /**
     * 地址是否在本应用自己的域名下（BuildConfig中的域名，相对地址在前端域名下）
     */
    private static boolean isAppHost(String url) {
        // Relative addresses are resolved against frontHost first, so a path such as "/a/b" counts
        // as app host because frontHost is in the list below.
        Uri uri = Uri.parse(url.startsWith("http://") || url.startsWith("https://") ? url : BuildConfig.frontHost + url);
        for (String host : new String[]{BuildConfig.apiHost, BuildConfig.frontHost, BuildConfig.bcFrontHost, BuildConfig.imNavigationUrl}) {
            Uri app = Uri.parse(host);
            if (TextUtils.equals(app.getScheme(), uri.getScheme()) && TextUtils.equals(app.getEncodedAuthority(), uri.getEncodedAuthority())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 选择文件
     */
    private void selectImage() {
        // 选择文件
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Request code 15 routes the result to the branch that answers uploadMessageAboveL.
        startActivityForResult(Intent.createChooser(i, "请选择文件"), 15);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending page location request starts again whenever the activity returns to the
        // foreground.
        if (restartLocation) {
            restartLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // The client exists only after location was started once, so a null client is skipped.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Each successful fix updates the application-wide latitude and longitude, whether or not
        // the page asked for it.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                int locationType = amapLocation.getLocationType();
                double locationLat = amapLocation.getLatitude();
                double locationLon = amapLocation.getLongitude();
                MainApplication.getInstance().latitude = locationLat;
                MainApplication.getInstance().longitude = locationLon;
                String accuracy = amapLocation.getAccuracy() + "";
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                //定位时间
                String date = df.format(new Date(amapLocation.getTime()));
                if (restartLocation) {
                    // Sent as a JSON array in [longitude, latitude] order, e.g. [116.4, 39.9].
                    double[] lonLatArr = new double[]{locationLon, locationLat};
                    String json = new Gson().toJson(lonLatArr);
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("javascript:positionChanged('" + json + "')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        }
                    });
                    // Cleared so later fixes are not pushed to the page until restartLocation runs
                    // again.
                    restartLocation = false;
                }
                // Stopping after the first good fix makes each start a single request; on an error
                // the client keeps running and retries at its interval.
                mlocationClient.stopLocation();
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) //监控/拦截/屏蔽返回键
        {
            // While intercepting, back always returns true here and only the page's handler runs.
            if (isBackIntercepted) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:backPressIntercepted()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                });
                return true;
            }
            if (webView.canGoBack()) {
                String url = webView.getUrl();
                // finish() does not end this method, so on that page the history check below may
                // still call goBack.
                if (url.startsWith(BuildConfig.frontHost + "/workorder/publicComplaint/upgradeSucc")) {
                    finish();
                }
                WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                // goBack runs only when the current history index is above 0; at index 0 the
                // method falls through and returns false.
                if (mWebBackForwardList.getCurrentIndex() > 0) {
                    webView.goBack();
                    return true;
                }
            } else {
                //直接销毁
                finish();
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15 && resultCode != Activity.RESULT_OK && uploadMessageAboveL != null) {
            // 取消选择文件也要答复页面，否则页面之后的文件选择都不再响应
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        // Every branch below needs RESULT_OK, so a cancelled album, camera, OCR, scan or picker
        // request does nothing else.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ALBUM:
                    // 从相册获取图片
                    if (data != null) {
                        Uri uri = data.getData();
                        // The file is looked up from the Uri first and by path second; only its
                        // name is used here, since uploadOk resolves the Uri again itself.
                        File imgFile = FileUtil.getFileFromUri(uri, this);
                        if (imgFile == null) {
                            String path = FileUtil.getFilePathByUri(this, uri);
                            if (TextUtils.isEmpty(path)) {
                                Toast.makeText(this, "不能上传该张照片", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                try {
                                    imgFile = new File(path);
                                } catch (Exception e) {
                                    Toast.makeText(this, "不能上传该张照片", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        }
                        uploadOk(uri, imgFile.getName());
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    // 通过Camera获取图片路径
                    File photoFile = nativeHandler.getPhotoFile();
                    uploadOk(Uri.fromFile(photoFile), photoFile.getName());
                    break;
                case TO_OCR_ACTIVITY:
                    if (ocrBase64Str != null) {
                        requestOCRBase64();
                    }
                    break;
                case NativeHandler.SCAN_QR_CODE:
                    if (data != null) {
                        String text = CameraScan.parseScanResult(data);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // 扫码内容作为JS字符串字面量转义后传入
                                webView.evaluateJavascript("javascript:scanResult(" + new Gson().toJson(text) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        });

                    }
                    break;
                case COMMON_ACTIVITY_RET:
                    // Only a non-null commonActivityRet extra is forwarded to the page.
                    if (data != null && data.getStringExtra("commonActivityRet") != null) {
                        String ret = data.getStringExtra("commonActivityRet");
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:commonActivityRet('" + ret + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        });
                    }
                    break;
                case 15:
                    if (uploadMessageAboveL != null) {
                        // ClipData holds multi-selection; when dataString is also present it
                        // replaces the array with that single Uri. E.g. three picks with no
                        // dataString give a three-element array, and a null data gives the page
                        // null.
                        Uri[] results = null;
                        if (data != null) {
                            String dataString = data.getDataString();
                            ClipData clipData = data.getClipData();
                            if (clipData != null) {
                                results = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    Uri uri = item.getUri();
                                    results[i] = uri;
                                }
                            }

                            if (dataString != null)
                                results = new Uri[]{Uri.parse(dataString)};
                        }

                        uploadMessageAboveL.onReceiveValue(results);
                        uploadMessageAboveL = null;
                    }
                    break;
                // The result extra is a list of file paths; every one is uploaded as an image
                // (hasImg true).
                case NativeHandler.REQUEST_CODE_ALBUM_MULTI:
                    if (data != null) {
                        List<String> multiPicUrls = data.getStringArrayListExtra("result");
                        // Set before the uploads start so multiUploadDone counts down from the
                        // full batch size.
                        multiPicSize = multiPicUrls.size();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:startUpload()", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        });
                        for (String url : multiPicUrls) {
                            File picFile = new File(url);
                            multiUploadOk(Uri.fromFile(picFile), picFile.getName(), true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lets one token refresh and resend happen per requestOCRBase64 call; reset there.
     */
    private boolean ocrRetried;
    /**
     * On a clean response the whole body goes to the page's ocrBase64 as JSON; on an error_code
     * body it fetches a new token once, stores it as ocr_token and resends the same image with
     * this same callback.
     */
    private Callback<Object> idCardCallback = new Callback<Object>() {
        @Override
        public void onResponse(Call<Object> call, Response<Object> response) {
            dismissProgressDialog();
            Map<String, Object> responseBody = (Map<String, Object>) response.body();
            if (responseBody == null || responseBody.containsKey("error_code")) {
                // A null body fails at once; an error_code body fails only on the second attempt.
                if (ocrRetried || responseBody == null) {
                    ToastUtil.shortToast("识别失败，请重试");
                    return;
                }
                ocrRetried = true;
                // 重新获取token
                ServiceGenerator.getService(ApiService.class).baiduOcr().enqueue(new Callback<ApiCommonResult<Object>>() {
                    @Override
                    public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {
                        // When the token request fails or returns no body, nothing further
                        // happens.
                        if (response.body() != null) {
                            Map<String, Object> result = (Map<String, Object>) response.body().getResult();
                            String token = (String) result.get("token");
                            SharedPreferencesUtils.setParam(WebViewActivity.this, "ocr_token", token);
                            ServiceGenerator.getCommonService(CommonApiService.class, BuildConfig.ocrHost).idcard(token, ocrBase64Str, "front")
                                    .enqueue(idCardCallback);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {

                    }
                });
                return;
            }
            // The full response map is serialised and logged before being passed to the page.
            String json = new Gson().toJson(response.body());
            Log.e("result", json);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:ocrBase64('" + json + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            });
        }

        @Override
        public void onFailure(Call<Object> call, Throwable t) {
            dismissProgressDialog();
            ToastUtil.shortToast("识别失败，请重试");
        }
    };

    /**
     * 请求OCR
     */
    private void requestOCRBase64() {
        // Cleared so each new OCR request may refresh the token once more.
        ocrRetried = false;
        ServiceGenerator.getCommonService(CommonApiService.class, BuildConfig.ocrHost).idcard(token, ocrBase64Str, "front")
                .enqueue(idCardCallback);
    }

    /**
     * Uploads one photo: tells the page the upload started, reads and auto-rotates the image,
     * halves it unless isRawImg, rejects results over MAX_PHOTO_SPACE, then posts it on a new
     * thread and hands the raw response text to uploadFile.
     */
    private void uploadOk(Uri uri, String fileName) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:startUpload()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });

        byte[] bytes = new byte[0];
        try {
            // Any failure finding, decoding or rotating the image is reported to the page as
            // status 502 instead of propagating.
            File imgFile = FileUtil.getFileFromUri(uri, this);
            // 获取图片自动旋转的角度
            int rotateDegree = ImageUtil.getBitmapDegree(imgFile.getPath());

            // 将图片按角度自动旋转
            Bitmap rotatedBitmap = ImageUtil.rotateBitmapByDegree(imgFile.getPath(), rotateDegree);
            if (!isRawImg) {
                // Integer division halves each side, e.g. a width of 4001 becomes 2000.
                rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, rotatedBitmap.getWidth() / 2, rotatedBitmap.getHeight() / 2, true);
            }
            bytes = ImageUtil.bitmapToBytes(rotatedBitmap);

        } catch (Exception e) {
            e.printStackTrace();
            UploadResp uploadResp = new UploadResp();
            uploadResp.setStatus(502);
            String json = new Gson().toJson(uploadResp);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:uploadFile('" + json + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            });
            return;
        }
        // Over the limit only a toast appears; the page, already told startUpload, receives no
        // uploadFile call.
        if (bytes.length > MAX_PHOTO_SPACE) { // 图片空间大于限定量
            Toast.makeText(this, "照片不能超过10MB", Toast.LENGTH_LONG).show();
            return;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder();
        // Multipart form with the image as part "file" (image/jpeg, named fileName) plus a field
        // key=img.
        builder.setType(Objects.requireNonNull(MediaType.parse("multipart/form-data")))
                .addPart(MultipartBody.Part.createFormData("file", fileName,
                        RequestBody.create(MediaType.parse("image/jpeg"), bytes)));
        builder.addFormDataPart("key", "img");
        MultipartBody body = builder.build();
        // Authenticated with the current login token and a fixed app id header.
        Request request = new Request.Builder()
                .url(BuildConfig.apiHost + "/mobile/api/annex/upload")
                .addHeader("X-Base-Token", LoginRepository.getInstance().getToken())
                .addHeader("X-Base-AppId", "com.evmevik.dataoffice")
                .post(body)
                .build();
        // execute() blocks, so the request runs on its own thread and results are posted back, as
        // evaluateJavascript must be called on the WebView's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    okhttp3.Response response = HttpClient.getClient().newCall(request).execute();
                    // The response text is passed to the page unparsed, whatever the HTTP status.
                    String json = response.body().string();
                    if (json != null) {
                        Log.d("", json);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:uploadFile('" + json + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        });
                    }
                } catch (IOException e) {
                    // A network or read failure is reported to the page as status 502.
                    e.printStackTrace();
                    UploadResp uploadResp = new UploadResp();
                    uploadResp.setStatus(502);
                    String json = new Gson().toJson(uploadResp);
                    webView.post(() -> webView.evaluateJavascript("javascript:uploadFile('" + json + "')", null));
                }
            }
        }).start();
    }

    /**
     * 该方法描述：同步cookie(save)
     */
    public void syncCookie(Context context, String baseUrl) {
        // Removes every stored cookie, session and persistent, then sets one cookie for baseUrl,
        // so cookies from earlier pages do not carry over to this load.
        try {
            CookieSyncManager mCookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager mCookieManager = CookieManager.getInstance();
            mCookieManager.setAcceptCookie(true);
            mCookieManager.removeSessionCookie();
            mCookieManager.removeAllCookie();
            String cookieValue = "1111" + ";" + BuildConfig.apiHost + ";" + "/";
            Log.e("==cookieValue==", cookieValue);
            mCookieManager.setCookie(baseUrl, cookieValue);
            // Pushes the cookie change to storage through the older CookieSyncManager API.
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.e("==异常==", e.toString());
        }
    }


    /**
     * Aria reports progress for every task; only the one keyed by currentFileUrl updates the
     * dialog, e.g. 42 percent shows "42%".
     */
    protected void running(DownloadTask task) {
        if (task.getKey().equals(currentFileUrl)) {
            int percent = task.getPercent();    //任务进度百分比
            fileDownloadPd.setMessage(percent + "%");
        }
    }

    /**
     * 任务完成回调
     *
     * @param task
     */
    void taskComplete(DownloadTask task) {
        //在这里处理任务完成的状态
        ToastUtil.shortToast("文件下载完毕，保存路径：Download" + File.separator + currentFileName);
        // Cleared before dismiss so the dismiss listener neither stops the task nor shows the
        // cancel toast.
        currentTaskId = null;
        fileDownloadPd.dismiss();
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index a file Uri built from the separator plus
        // currentFileName.
        Uri uri = Uri.fromFile(new File(File.separator + currentFileName));
        scanIntent.setData(uri);
        this.sendBroadcast(scanIntent);
    }

    void taskFail(DownloadTask task) {
        //在这里处理任务失败的状态
        ToastUtil.shortToast("文件下载失败");
        // Cleared before dismiss for the same reason as in taskComplete.
        currentTaskId = null;
        fileDownloadPd.dismiss();
    }

    /**
     * Marks a page request pending and starts location, creating the client on first use with the
     * same high-accuracy 5 s options as onCreate; the next good fix goes to positionChanged.
     */
    public void restartLocation() {
        restartLocation = true;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            //初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(5 * 1000);
            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
        }
        //启动定位
        mlocationClient.startLocation();
    }

    /**
     * Uploads picker media as one batch: fills in missing sizes, chooses a path per item, sets
     * multiPicSize to the item count, then uploads each item with a path.
     */
    public void multiPicResult(ArrayList<LocalMedia> result) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:startUpload()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
        List<Map<String, String>> multiPicUrls = new ArrayList<>();
        for (LocalMedia localMedia : result) {
            Map<String, String> map = new HashMap<>();
            // A zero width or height is read from the file for images and videos; other types keep
            // zero.
            if (localMedia.getWidth() == 0 || localMedia.getHeight() == 0) {
                if (PictureMimeType.isHasImage(localMedia.getMimeType())) {
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(this, localMedia.getPath());
                    localMedia.setWidth(imageExtraInfo.getWidth());
                    localMedia.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(localMedia.getMimeType())) {
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(this, localMedia.getPath());
                    localMedia.setWidth(videoExtraInfo.getWidth());
                    localMedia.setHeight(videoExtraInfo.getHeight());
                }
            }
            map.put("type", localMedia.getMimeType());
            // The original path is preferred, falling back to the real path when it is empty.
            if (!TextUtils.isEmpty(localMedia.getOriginalPath())) {
                map.put("path", localMedia.getOriginalPath());
            } else {
                map.put("path", localMedia.getRealPath());
            }
            multiPicUrls.add(map);
        }
        // Set before any upload starts, since multiUploadDone may run on upload threads and counts
        // down from this size.
        multiPicSize = multiPicUrls.size();
        for (Map<String, String> map : multiPicUrls) {
            if (map.get("path") != null) {
                File mediaFile = new File(map.get("path"));
                // Video types go up as video; everything else is treated as an image.
                multiUploadOk(Uri.fromFile(mediaFile), mediaFile.getName(), !PictureMimeType.isHasVideo(map.get("type")));
            }
        }
    }

    /**
     * Uploads one file of a batch; each failure path below reports a 502 result through
     * multiUploadDone so the batch countdown still advances.
     */
    private void multiUploadOk(Uri uri, String fileName, boolean hasImg) {
        byte[] bytes = new byte[0];
        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (hasImg) {
            try {
                File imgFile = FileUtil.getFileFromUri(uri, this);
                // 获取图片自动旋转的角度
                int rotateDegree = ImageUtil.getBitmapDegree(imgFile.getPath());

                // 将图片按角度自动旋转
                Bitmap rotatedBitmap = ImageUtil.rotateBitmapByDegree(imgFile.getPath(), rotateDegree);
                bytes = ImageUtil.bitmapToBytes(rotatedBitmap);

            } catch (Exception e) {
                e.printStackTrace();
                UploadResp uploadResp = new UploadResp();
                uploadResp.setStatus(502);
                String json = new Gson().toJson(uploadResp);
                multiUploadDone(json);
                return;
            }
            // Images under 1024 bytes after encoding are rejected as too small; unlike uploadOk
            // there is no upper limit and no halving.
            if (bytes.length < 1024) {
                Toast.makeText(this, "照片过小，上传失败", Toast.LENGTH_LONG).show();
                UploadResp uploadResp = new UploadResp();
                uploadResp.setStatus(502);
                multiUploadDone(new Gson().toJson(uploadResp));
                return;
            }
            builder.setType(Objects.requireNonNull(MediaType.parse("multipart/form-data")))
                    .addPart(MultipartBody.Part.createFormData("file", fileName,
                            RequestBody.create(MediaType.parse("image/jpeg"), bytes)));
            builder.addFormDataPart("key", "img");
        } else {
            try {
                // 读取视频文件的字节
                bytes = FileUtil.inputStream2byte(new FileInputStream(FileUtil.getFileFromUri(uri, this)));
            } catch (Exception e) {
                e.printStackTrace();
                UploadResp uploadResp = new UploadResp();
                uploadResp.setStatus(502);
                String json = new Gson().toJson(uploadResp);
                multiUploadDone(json);
                return;
            }
            builder.setType(Objects.requireNonNull(MediaType.parse("multipart/form-data")))
                    .addPart(MultipartBody.Part.createFormData("file", fileName,
                            RequestBody.create(MediaType.parse("video/mpeg4"), bytes)));
            builder.addFormDataPart("key", "video");
        }
        MultipartBody body = builder.build();
        Request request = new Request.Builder()
                .url(BuildConfig.apiHost + "/mobile/api/annex/upload")
                .addHeader("X-Base-Token", LoginRepository.getInstance().getToken())
                .addHeader("X-Base-AppId", "com.evmevik.dataoffice")
                .post(body)
                .build();
        // Runs the blocking request off the UI thread; the response or a 502 result goes to
        // multiUploadDone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    okhttp3.Response response = HttpClient.getClient().newCall(request).execute();
                    String json = response.body().string();
                    if (json != null) {
                        Log.d("", json);

                        multiUploadDone(json);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    UploadResp uploadResp = new UploadResp();
                    uploadResp.setStatus(502);
                    multiUploadDone(new Gson().toJson(uploadResp));
                }
            }
        }).start();
    }

    /**
     * 记下一个文件的上传结果（各文件在各自的线程里上传完），全部上传完成后统一回调给页面
     */
    private synchronized void multiUploadDone(String json) {
        // synchronized because upload threads and the UI thread may call it at once; e.g. with 3
        // files the third call takes the count from 1 to 0 and posts all three results in
        // completion order.
        multiPicSize--;
        multiPicUrlList.add(json);
        if (multiPicSize == 0) {
            for (String s : multiPicUrlList) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:uploadFile('" + s + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                });
            }
            // Cleared after posting so the next batch starts empty; each Runnable already holds
            // its own string.
            multiPicUrlList.clear();
        }
    }
}
