/*
 * OkHttp interceptor that rebuilds each request with an Accept: application/json header, replacing
 * any existing Accept, and adds nothing else.
 */
package com.evmevik.dataoffice1.config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 第三方接口（百度OCR）使用的拦截器：不带本系统的token，只声明接收JSON
 */
public class CommonInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .build();
        return chain.proceed(request);
    }
}
