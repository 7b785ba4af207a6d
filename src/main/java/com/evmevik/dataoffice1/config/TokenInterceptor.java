/*
 * Runs as an OkHttp interceptor on every request. It adds the login token and an app-id header,
 * and it moves requests tagged with an "urlname" header of "frontHost" onto the frontHost base
 * address. After the response arrives it leaves three conference-room endpoints untouched. On the
 * first HTTP 401 it clears the logged-in user and opens LoginActivity. The shared
 * Constants.tokenExpired flag makes that redirect happen only once until something else resets it.
 */
package com.evmevik.dataoffice1.config;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evmevik.dataoffice1.BuildConfig;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.ui.login.LoginActivity;
import com.evmevik.dataoffice1.util.Constants;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A null token becomes an empty header value, so the header is always present.
        Request.Builder builder = chain.request()
                .newBuilder()
                .addHeader("X-Base-Token", Objects.toString(LoginRepository.getInstance().getToken(), ""))
                .addHeader("X-Base-AppId", "YOUR_APP_ID");
        HttpUrl oldUrl = request.url();
        // 这里获取请求的 header 里配置的名字
        List<String> headerValues = request.headers("urlname");
        // The "urlname" header is only a routing hint for this interceptor; it is stripped so the
        // server never sees it.
        if (headerValues != null && headerValues.size() > 0) {
            // 如果有这个header，先将配置的header删除，不发给服务器
            builder.removeHeader("urlname");

            // 若为 frontHost，将老的url中的 scheme、host 和 port 替换，构建成新的 HttpUrl
            String headerValue = headerValues.get(0);
            if ("frontHost".equals(headerValue)) {
                HttpUrl newBaseUrl = HttpUrl.parse(BuildConfig.frontHost);
                HttpUrl newFullUrl = oldUrl.newBuilder()
                        .scheme(newBaseUrl.scheme())
                        .host(newBaseUrl.host())
                        .port(newBaseUrl.port())
                        .build();
                builder.url(newFullUrl);
            }
        }

        Response response = chain.proceed(builder.build());

        // 会议室相关接口的响应直接返回，不做登录过期处理
        if(response.request().url().url().getPath().contains("/mobile/api/notice/conference/room/into/confirm")){
            return response;
        }
        if(response.request().url().url().getPath().contains("/mobile/api/notice/conference/room/out/active")){
            return response;
        }

        if(response.request().url().url().getPath().contains("/mobile/api/notice/conference/room/dissolve")){
            return response;
        }
        // Once tokenExpired is true, later 401s pass straight through to the caller without
        // another redirect.
        if (response.code() == 401 &&
        !Constants.tokenExpired){
            java.util.List<Activity> activities=MainApplication.getInstance().getActivities();
            // Activity names are compared in package-relative form. If a LoginActivity is already
            // tracked, the response is returned and the flag stays unset, so a later 401 can still
            // trigger the redirect.
            for (Activity activity:activities){
                if(activity.getLocalClassName().equals("ui.login.LoginActivity")){
                    return response;
                }
            }
            MainApplication.getInstance().setmLoggedInUser(null);
            Intent intent=new Intent(MainApplication.getInstance().getBaseContext(), LoginActivity.class);
            // The intent is started from the application's base context rather than from an
            // Activity, which requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The tokenExpire extra is set only when a non-empty token was actually sent. That
            // lets the login screen tell an expired session apart from a request made without one.
            if(!TextUtils.isEmpty(builder.build().header("X-Base-Token"))){
                intent.putExtra("tokenExpire", true);
            }
            MainApplication.getInstance().getBaseContext().startActivity(intent);
            // The flag is set after the redirect, and the original 401 response is still returned
            // to the caller.
            Constants.tokenExpired=true;
        }


        return response;
    }
}
