/*
 * OkHttp interceptor for POST requests whose URL contains qryOpByBarcode: it URL-decodes the
 * ecp_cookie form field and sends it as a Cookie header, plus a second Cookie header in which the
 * first ecp_cookie name is replaced by accessToken. Every request, matched or not, also gets a
 * Content-Language header, en_US for English locales and zh_CN otherwise.
 */
package com.welrirel.zhijianjxc.util.interceptor;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ScanCookiesInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Request.Builder builder = request.newBuilder();
		if (request.method().equals("POST") && request.url().toString().contains("qryOpByBarcode")) {
			// These requests must carry a FormBody; any other body type makes this cast throw.
			FormBody formBody = (FormBody) request.body();
			String cookie = null;
			// Only the first ecp_cookie field is used, and names are compared in encoded form.
			for (int i = 0; i < formBody.size(); i++) {
				String name = formBody.encodedName(i);
				String value = formBody.encodedValue(i);
				if (name.equals("ecp_cookie")) {
					cookie = URLDecoder.decode(value, "utf-8");
					break;
				}
			}
			if (cookie != null) {
				builder.addHeader("Cookie", cookie);
				if (cookie != null && cookie.contains("ecp_cookie")) {
					builder.addHeader("Cookie", cookie.replaceFirst("ecp_cookie", "accessToken"));
				}
			}
		}
		String language = Locale.getDefault().getLanguage();
		if (language != null && (language.contains("EN") || language.contains("en"))) {
			builder.addHeader("Content-Language", "en_US");
		} else {
			builder.addHeader("Content-Language", "zh_CN");
		}
		return chain.proceed(builder.build());
	}
}
