/*
 * Downloads a file through Retrofit and RxJava while reporting byte progress. The constructor
 * builds an OkHttp client whose interceptor passes progress to the given listener. downloadAPK
 * runs the request, writes the body to the target file, and then hands the stream to the caller's
 * observer on the main thread. Each instance reports to one listener, because the listener is
 * fixed when the client is built.
 */
package com.welrirel.zhijianjxc.util.download;

import com.welrirel.zhijianjxc.httpService.IDownload;
import com.welrirel.zhijianjxc.util.CommonConst;
import com.welrirel.zhijianjxc.util.interceptor.DownloadProgressInterceptor;
import com.welrirel.zhijianjxc.util.mystery0Tools.FileTools;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class DownloadUtils {
    private static final int DEFAULT_TIMEOUT = 15;
    private Retrofit retrofit;

    public DownloadUtils(DownloadProgressListener listener) {
        //拦截下载的过程,得到下载中的进度
        DownloadProgressInterceptor interceptor = new DownloadProgressInterceptor(listener);

        // Connections are retried on failure and given 15 seconds to connect. Other timeouts stay
        // at OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        // Relative paths resolve against CommonConst.baseURL. The RxJava2 adapter lets
        // IDownload.download return an observable of response bodies.
        retrofit = new Retrofit.Builder()
                .baseUrl(CommonConst.baseURL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The request is made on a new thread, and its body is opened as a byte stream there.
     */
    public void downloadAPK(String url, final File saveFile, Observer<InputStream> observer) {
        IDownload downloadService = retrofit.create(IDownload.class);
        downloadService.download(url)
                .subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.newThread())
                .map(new Function<ResponseBody, InputStream>() {
                    @Override
                    public InputStream apply(ResponseBody responseBody) {
                        return responseBody.byteStream();
                    }
                })
                .observeOn(Schedulers.io())
                //保存到本地
                // 下游的观察者收到信息后交给Schedulers.io()进行处理
                .doOnNext(new Consumer<InputStream>() {
                    @Override
                    public void accept(InputStream body) {
                        // Saving runs on the io scheduler before the switch to the main thread, so
                        // file writing happens off the UI thread. The observer then receives the
                        // same stream object after saveFile has used it.
                        FileTools.INSTANCE.saveFile(body, saveFile);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//回到主线程去更新UI
                .subscribe(observer);
    }
}
