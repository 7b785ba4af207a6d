/*
 * Builds and caches Retrofit service implementations. getService binds an interface to the
 * build-time API host, using a one-minute client with logging and TokenInterceptor.
 * getCommonService binds it to a base URL the caller gives, using a 180-second client with logging
 * and CommonInterceptor. Both store results in one map keyed by the interface's class name, so the
 * first call for an interface fixes its host and client, and any later call through either method
 * returns that same object. The shared builders are touched only while holding the class lock.
 */
package com.evmevik.dataoffice1.remote;

import com.evmevik.dataoffice1.BuildConfig;
import com.evmevik.dataoffice1.config.CommonInterceptor;
import com.evmevik.dataoffice1.config.TokenInterceptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    /**
     * Fixed at build time through BuildConfig. If it carries a path, Retrofit rejects it unless it
     * ends with a slash.
     */
    public static final String API_BASE_URL = BuildConfig.apiHost;

    /**
     * Shared by every getService build. Its four one-minute limits apply to each service it
     * produces, and callTimeout bounds the whole call, retries included.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .callTimeout(1, TimeUnit.MINUTES);

    /**
     * Both factory methods read and write this map. ConcurrentHashMap lets the unlocked lookups
     * run while a locked thread writes.
     */
    private static Map<String, Object> map = new ConcurrentHashMap<>();

    private static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create());

    /**
     * Has no base URL of its own, so getCommonService must set baseUrl before each build.
     */
    private static Retrofit.Builder commonBuilder = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create());

    public static <S> S getService(Class<S> serviceClass) {
        if (map.containsKey(serviceClass.getName())) {
            return (S) map.get(serviceClass.getName());
        } else { // if in multithreaded
            synchronized (ServiceGenerator.class) {
                // Checked again under the lock because another thread may have built this service
                // between the first check and taking the lock. Without this check, two instances
                // with two clients could be made.
                if (map.containsKey(serviceClass.getName())) {
                    return (S) map.get(serviceClass.getName());
                }
                HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
                // BODY level would record headers and bodies, but this logger lambda discards
                // every message, so nothing is printed.
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {});
                loggingInterceptor.setLevel(level);
                // The builder is shared: drop the interceptors added for an earlier service.
                httpClient.interceptors().clear();
                httpClient.addInterceptor(loggingInterceptor);
                Retrofit retrofit;
                // Interceptors run in the order added: logging first, then TokenInterceptor. build
                // copies the interceptor list, so clearing the builder later leaves finished
                // clients untouched.
                retrofit = builder.client(httpClient
                        .addInterceptor(new TokenInterceptor())
                        .build()).build();
                S service = retrofit.create(serviceClass);
                map.put(serviceClass.getName(), service);
                return service;
            }
        }
    }

    /**
     * baseUrl matters only on the first call for an interface. Later calls return the cached
     * service whatever URL is passed.
     */
    public static <S> S getCommonService(Class<S> serviceClass, String baseUrl) {
        if (map.containsKey(serviceClass.getName())) {
            return (S) map.get(serviceClass.getName());
        } else { // if in multithreaded
            synchronized (ServiceGenerator.class) {
                if (map.containsKey(serviceClass.getName())) {
                    return (S) map.get(serviceClass.getName());
                }
                HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {});
                loggingInterceptor.setLevel(level);
                // A builder of its own with 180-second limits; the shared one stays for getService.
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS);
                httpClient.addInterceptor(loggingInterceptor);
                Retrofit retrofit;
                // No callTimeout is set here, so OkHttp's default applies and a call has no
                // overall limit. CommonInterceptor takes the place of TokenInterceptor.
                retrofit = commonBuilder.baseUrl(baseUrl).client(httpClient
                        .addInterceptor(new CommonInterceptor())
                        .build()).build();
                S service = retrofit.create(serviceClass);
                map.put(serviceClass.getName(), service);
                return service;
            }
        }
    }
}
