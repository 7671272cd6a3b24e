package com.welrirel.zhijianjxc.util;

import com.welrirel.zhijianjxc.util.interceptor.RequestInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The client for the ERP calls: base CommonConst.baseURL, with the host and token that the web
 * pages set (RequestInterceptor).
 */
public class Request {

    public static Retrofit retrofit = new Retrofit.Builder().baseUrl(CommonConst.baseURL)
            .client(new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new RequestInterceptor())
                    .build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();
}
