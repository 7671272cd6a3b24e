/*
 * Retrofit GET of a caller-given URL whose response body is streamed instead of buffered whole.
 */
package com.welrirel.zhijianjxc.httpService;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface IDownload {

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
