/*
 * OkHttp interceptor that sends every request to the host and port parsed from H5ConfigStore,
 * keeping the path and query. It adds an Authorization header when a user token is stored, and a
 * Content-Language header chosen from the device's default locale.
 */
package com.welrirel.zhijianjxc.util.interceptor;

import com.welrirel.zhijianjxc.util.H5ConfigStore;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Request.Builder builder = request.newBuilder();
		//将请求地址的主机和端口替换为配置的主机
		HttpUrl configuredUrl = HttpUrl.parse(H5ConfigStore.getHost());
		HttpUrl httpUrl = request.url().newBuilder()
				.host(configuredUrl.host())
				.port(configuredUrl.port())
				.build();

		if (!H5ConfigStore.getUserToken().equals("")) {
			builder.addHeader("Authorization", H5ConfigStore.getUserToken());
		}
		String language = Locale.getDefault().getLanguage();
		// Any language code without EN or en sends zh_CN.
		if (!language.contains("EN") && !language.contains("en")) {
			builder.addHeader("Content-Language", "zh_CN");
		} else {
			builder.addHeader("Content-Language", "en_US");
		}
		return chain.proceed(builder.url(httpUrl).build());
	}
}
