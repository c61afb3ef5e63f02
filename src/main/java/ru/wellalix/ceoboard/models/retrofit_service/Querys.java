/*
 * Builds CEOBoardApi instances on top of OkHttp and Retrofit. Every overload funnels into the
 * four-argument createApi, which normalises the base URL, optionally adds two interceptors and
 * sets the timeouts. The first interceptor signs each request with the device id, a timestamp and
 * the token; the second aborts the call with AccountChangedException if the current user changed
 * while the call was in flight. Each call builds a fresh client and Retrofit instance.
 */
package ru.wellalix.ceoboard.models.retrofit_service;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.utils.HashSHA1;

public class Querys {

    /**
     * Builds a client without interceptors and with an empty token, using Gson because the factory
     * is null.
     */
    public static CEOBoardApi createApi(String urlService) {
        return createApi("", urlService, null, false);
    }

    /**
     * Enables the auth interceptors and defaults to Gson.
     */
    public static CEOBoardApi createApi(String token, String urlService) {
        return createApi(token, urlService, null);
    }

    public static CEOBoardApi createApi(String token, String urlService, Converter.Factory jacksonFactory) {
        return createApi(token, urlService, jacksonFactory, true);
    }

    public static CEOBoardApi createApi(String token, String urlService, Converter.Factory jacksonFactory, boolean withAuthInterceptor) {

        CEOBoardApi apiService;
        // A null URL yields a null service rather than an exception, so callers must check the
        // result.
        if (urlService == null) {
            apiService = null;
        } else {
            // Retrofit rejects a base URL that does not end in "/", and relative paths resolve
            // against it; for example, …/api becomes …/api/, so "reports" maps to …/api/reports.
            if (!urlService.endsWith("/")) {
                urlService = urlService + "/";
            }
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            if (withAuthInterceptor) {
                clientBuilder.addInterceptor(chain -> {
                    Request request = chain.request();
                    // Seconds since the epoch, for example 12345678 ms gives 12345; the same
                    // string goes into the header and into the hash, so both agree.
                    Long tsLong = System.currentTimeMillis() / 1000;
                    Request.Builder requestBuilder = request.newBuilder()
                            .addHeader("X-Auth-Key", MyApp.getApp().getAndroidId())
                            .addHeader("X-Auth-Timestamp", tsLong.toString());
                    try {
                        // The hash covers the device id, then the timestamp, then the token
                        // concatenated; if hashing throws, the request still proceeds, only
                        // without X-Auth-Token.
                        String sha1Token = HashSHA1.SHA1(MyApp.getApp().getAndroidId() + tsLong.toString() + token);
                        requestBuilder.addHeader("X-Auth-Token", sha1Token);
                    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return chain.proceed(requestBuilder.build());
                });
                // Interceptors run in the order they were added, so this one sees the request
                // already signed by the first.
                clientBuilder.addInterceptor(chain -> {
                    User userBeforeRequest = MyApp.getApp().getCurrentUser();
                    Response response = chain.proceed(chain.request());

                    // The check is skipped when no user was set before the call; otherwise the
                    // users are compared with equals.
                    if (userBeforeRequest != null && !userBeforeRequest.equals(MyApp.getApp().getCurrentUser())) {
                        // Closing the response releases its connection before the error is thrown.
                        response.close();
                        throw new AccountChangedException("Произошла смена аккаунта!");
                    }
                    return response;
                });
            }
            // The same 60-second limit applies separately to connect, read and write.
            final int TIME_OUT = 60;
            clientBuilder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(TIME_OUT, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(TIME_OUT, TimeUnit.SECONDS);

            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(urlService)
                    .addConverterFactory(jacksonFactory == null ? GsonConverterFactory.create() : jacksonFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(clientBuilder.build());

            Retrofit retrofit = builder.build();
            apiService = retrofit.create(CEOBoardApi.class);
        }

        return apiService;
    }

    /**
     * Extends IOException because an OkHttp interceptor may throw only that checked type; the
     * Single then receives it through onError.
     */
    public static class AccountChangedException extends IOException {
        public AccountChangedException(String message) {
            super(message);
        }
    }

}
