/*
 * Retrofit endpoints that each return the raw response body as an Observable. Callers parse the
 * body themselves. Each endpoint resolves against the Retrofit base URL, except the barcode
 * lookup, which takes its full target through @Url.
 */
package com.welrirel.zhijianjxc.httpService;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IUtil {

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> qryOpByBarcode(
            @Field(value = "depot_id") String depot_id,
            @Field(value = "barcode") String barcode,
            @Field(value = "ecp_cookie") String ecp_cookie,
            @Field(value = "customer_id") String customer_id,
            @Field(value = "ordertype") int ordertype,
            @Field(value = "type") int type,
            @Field(value = "submit_status") int submit_status,
            @Field(value = "isphone") int isphone,
            @Field(value = "tracking_type") int tracking_type,
            @Url String url
    );


    /**
     * The leading slash resolves this path from the host root, dropping any path in the base URL.
     */
    @GET("/erp/sharesetting/qryShareMiniSunCodeWithOutToken")
    Observable<ResponseBody> qryShareMiniSunCodeWithOutToken(
            @Query("env_version") String env_version,
            @Query("scene") String scene,
            @Query("page") String page,
            @Query("width") String width
    );

    /**
     * Also rooted at the host because of the leading slash. Sends device, version and exception
     * text as form fields.
     */
    @FormUrlEncoded
    @POST("/ECP-OPEN/recordException.json")
    Observable<ResponseBody> sendCrashInfo(
            @Field(value = "device") String device,
            @Field(value = "version") String version,
            @Field(value = "exception_info") String exceptionInfo
    );

    /**
     * Without a leading slash, this path resolves relative to the base URL's own path.
     */
    @POST("userInit/getApplication_conf.json")
    Observable<ResponseBody> getApplicationInfo();
}
