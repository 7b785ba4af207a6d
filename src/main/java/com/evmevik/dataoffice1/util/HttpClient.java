/*
 * Shared OkHttp client with one-minute connect, read and write timeouts, plus asynchronous
 * requests that attach the current login token and an app id header. JSON and GET requests both go
 * through send. Success hands the raw body text to the caller's callback on OkHttp's worker
 * thread. On failure the request is only logged and, when the context is an Activity, a toast is
 * shown.
 */
package com.evmevik.dataoffice1.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evmevik.dataoffice1.data.LoginRepository;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网页桥接请求与文件上传共用的 OkHttp 客户端
 */
public class HttpClient {
    private static OkHttpClient client;

    public interface HttpRespCallBack {
        void onResp(String res);
    }

    /**
     * Synchronized lazy creation makes every caller share one client and its connection pool.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .build();
        }
        return client;
    }

    /**
     * 以 JSON 请求体发送请求，应答内容交给回调（在网络线程上）
     */
    public static void sendHttpRequest(String url, String method, String data, HttpRespCallBack callBack, Context context) {
        // The media type comes from LoginRepository.JSON.
        send(url, method, RequestBody.create(LoginRepository.JSON, data), callBack, context);
    }

    public static void sendHttpRequestGet(String url, String method, HttpRespCallBack callBack, Context context) {
        // A null body is required for GET, since OkHttp rejects a body on GET.
        send(url, method, null, callBack, context);
    }

    private static void send(String url, String method, RequestBody body, HttpRespCallBack callBack, Context context) {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("X-Base-Token", Objects.toString(LoginRepository.getInstance().getToken(), ""))
                .addHeader("X-Base-AppId", "YOUR_APP_ID")
                .method(method, body)
                .build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("HttpClient", url + " " + e);
                // The callback is never called on failure, so callers waiting for onResp get
                // nothing. The toast runs only for Activity contexts because it needs
                // runOnUiThread.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！"));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on a background thread, and non-2xx responses are delivered like successes.
                // callBack must not be null.
                callBack.onResp(response.body().string());
            }
        });
    }
}
