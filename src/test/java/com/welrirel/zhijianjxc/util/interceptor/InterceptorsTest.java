/*
 * Runs ScanCookiesInterceptor and RequestInterceptor in a real OkHttpClient. A second interceptor
 * stores the request it receives in sent and answers with an empty 200, so no network is used and
 * the test reads the headers and URL the interceptor produced. The default locale is set to China
 * for each test and restored afterwards, because Content-Language follows it.
 */
package com.welrirel.zhijianjxc.util.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welrirel.zhijianjxc.util.H5ConfigStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The header and host rewrites, on real OkHttp calls whose last interceptor keeps the request
 * that would go out.
 */
@RunWith(RobolectricTestRunner.class)
public class InterceptorsTest {

    /**
     * The request as the interceptor under test passed it on, set by the capturing interceptor.
     */
    private Request sent;
    /**
     * The default locale saved in setUp so that tearDown can restore it.
     */
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Application interceptors run in the order they were added, so the interceptor under test
     * sees the request first and the capturing one receives its result. The response is closed to
     * release its body.
     */
    private void call(okhttp3.Interceptor interceptor, Request request) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(chain -> {
                    sent = chain.request();
                    return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.get("text/plain"), "")).build();
                })
                .build();
        client.newCall(request).execute().close();
    }

    @Test
    public void barcodeLookupSendsTheCookieAndItsTokenCopy() throws IOException {
        // Two ecp_cookie fields are sent, and only the first is expected in the headers.
        FormBody body = new FormBody.Builder()
                .add("depot_id", "1")
                .add("ecp_cookie", "ecp_cookie=abc; JSESSIONID=9")
                .add("ecp_cookie", "second")
                .build();
        call(new ScanCookiesInterceptor(), new Request.Builder()
                .url("http://127.0.0.1/ECP-OPEN/scm/product/qryOpByBarcode.json").post(body).build());
        // For the barcode lookup, the first ecp_cookie value is sent as a Cookie header, followed
        // by a copy whose leading name is replaced by accessToken.
        assertEquals(Arrays.asList("ecp_cookie=abc; JSESSIONID=9", "accessToken=abc; JSESSIONID=9"), sent.headers("Cookie"));
        assertEquals("zh_CN", sent.header("Content-Language"));
    }

    @Test
    public void otherCallsGetNoCookieAndEnglishFollowsTheLocale() throws IOException {
        // Overrides the China locale from setUp, and tearDown restores the original.
        Locale.setDefault(Locale.US);
        FormBody body = new FormBody.Builder().add("ecp_cookie", "ecp_cookie=abc").build();
        call(new ScanCookiesInterceptor(), new Request.Builder()
                .url("http://127.0.0.1/ECP-OPEN/userInit/getApplication_conf.json").post(body).build());
        // Other paths get no Cookie even though the body has ecp_cookie. Content-Language is the
        // language and country joined by an underscore.
        assertNull(sent.header("Cookie"));
        assertEquals("en_US", sent.header("Content-Language"));
    }

    @Test
    public void requestGoesToTheConfiguredHostWithItsToken() throws IOException {
        // Host and token are set in the static H5ConfigStore that RequestInterceptor reads.
        H5ConfigStore.setHost("http://127.0.0.1:8123");
        H5ConfigStore.setUserToken("token-1");
        call(new RequestInterceptor(), new Request.Builder()
                .url("https://example.invalid/erp/sharesetting/qryShareMiniSunCodeWithOutToken?scene=a").build());
        // The host and port are replaced by the configured ones while the path and query stay. The
        // scheme stays https even though the configured host uses http.
        assertEquals("https://127.0.0.1:8123/erp/sharesetting/qryShareMiniSunCodeWithOutToken?scene=a", sent.url().toString());
        assertEquals("token-1", sent.header("Authorization"));
        assertEquals("zh_CN", sent.header("Content-Language"));
    }

    @Test
    public void noTokenSendsNoAuthorization() throws IOException {
        call(new RequestInterceptor(), new Request.Builder().url("http://example.invalid/x").build());
        // With no token configured, no Authorization header is added.
        assertNull(sent.header("Authorization"));
    }
}
