/*
 * Holds the app's shared static settings. A static block picks the server base URL from the fixed
 * environment constant, and the Retrofit field is then built on that URL. A set of helpers read
 * and write launch state in the private "zhijianjxc" preferences. Because environment is a final
 * RELEASE_HTTPS, only that branch of the static block runs. Launch tracking depends on call order:
 * getStartTimes stores the app version under "zjversion", and isFistOpen and showAd read what it
 * left behind.
 */
package com.welrirel.zhijianjxc.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.welrirel.zhijianjxc.bean.response.ApplicationResponse;
import com.welrirel.zhijianjxc.util.interceptor.ScanCookiesInterceptor;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class CommonConst {

    public static ApplicationResponse applicationResponse;

    public static final String fackyou3 = "jianj";
    public static String packageName;
    enum Environment {
        DEV,//开发环境
        TEST,//测试环境
        TEST_CLUSTER,//测试集群环境
        BETA,//预发布环境
        RELEASE,//生产环境http不加密
        RELEASE_HTTPS//生产环境https加密
    }
    public static final Environment environment = Environment.RELEASE_HTTPS;
    public static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static final Boolean CRASH_SWITCH = true;//捕获异常开关
    public static final Boolean LOG_SWITCH = CRASH_SWITCH;//日志打印开关
    public static final Boolean LOG_WRITE_TO_FILE = false;//日志录入文件开关
    public static final char LOG_TYPE = 'v';//输入日志类型，v代表输出所有信息,w则只输出警告...
    public static final String BASE_DIR_PATH = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/zhijianjxc";//日志文件在sdcard中的路径
    public static String baseURL;//服务器地址
    public static final String APPID = "YOUR_APP_ID";
    public static String baseECPURL;
    public static String InterteristalPosID = "";
    /**
     * These are plain in-memory flags; the preference-backed methods of the same names below
     * neither read nor write them.
     */
    public static boolean isFirstOpen = false;
    public static boolean isAgreeUserContract = false;
    public static boolean isSkipBootPage = false;
    private static int maxStartTimes = 8;//达到该启动次数后才显示广告
    public static boolean isDebug = false;
    public static int lastPage = 0;
    public static int ordertype_type = 0;
    public static boolean banDecoding = false;//是否关闭防抓包解码
    public static boolean for_qq_market_check = false;
    public static boolean isPDA = false;//是否开启PDA版，默认是false（非PDA版）非PDA版皆选择该值
    public static String pda_device = "8916";
    public static String webdir = "";

    static {
        if (Environment.DEV.compareTo(environment) == 0) {
            baseURL = "http://192.168.31.120:80";
            baseECPURL = baseURL + "/ECP-OPEN/";
        } else if (Environment.TEST.compareTo(environment) == 0) {
            baseURL = "http://req.test-server.example:8002";
            baseECPURL = baseURL + "/ECP-OPEN/";
        } else if (Environment.TEST_CLUSTER.compareTo(environment) == 0) {
            baseURL = "http://203.0.113.10:80";
            baseECPURL = baseURL + "/ECP-OPEN/";
        } else if (Environment.BETA.compareTo(environment) == 0) {
            baseURL = "http://req.app-server.example:8002";
            baseECPURL = baseURL + "/ECP-OPEN/";
        } else if (Environment.RELEASE_HTTPS.compareTo(environment) == 0) {
            // The system property zhijianjxc.baseURL points the app at another server (README).
            baseURL = System.getProperty("zhijianjxc.baseURL", "https://req.app-server.example");
            // The trailing slash matters because Retrofit rejects a base URL that does not end in
            // "/", and retrofit below is built from this value.
            baseECPURL = baseURL + "/ECP-OPEN/";
        } else {
            baseURL = "http://req.app-server.example";
            baseECPURL = baseURL + "/ECP-OPEN/";
        }
    }

    /**
     * Returns true once the stored launch counter reaches maxStartTimes. The counter only grows
     * through getStartTimes, so with 8 the ad first shows after eight counted launches of the same
     * version. A missing counter reads as 0 and gives false.
     */
    public static boolean showAd(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE);
        int startTimes = sp.getInt("startTimes",0);
        if(startTimes >= maxStartTimes){//只有满足一定启动次数才显示广告
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false whenever getStartTimes has already stored a positive version code. Otherwise
     * it clears both the first-open flag and the contract agreement and returns the flag's
     * previous value: true on the first call of a fresh install, false after. A first open is
     * therefore only reported if this runs before getStartTimes stores a version.
     */
    public static boolean isFistOpen(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE);
        boolean fistOpen = sp.getBoolean("isFistOpen",true);
        int versionCode = sp.getInt("zjversion", 0);
        if(versionCode > 0){
            return false;
        } else {
            sp.edit().putBoolean("isFistOpen", false).apply();
            sp.edit().putBoolean("isAgreeUserContract", false).apply();
            return fistOpen;
        }
    }

    public static boolean isAgreeUserContract(Activity activity){
        SharedPreferences sp = activity.getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE);
        return sp.getBoolean("isAgreeUserContract",false);
    }

    public static void setAgreeUserContract(Activity activity, boolean yes){
        SharedPreferences sp = activity.getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isAgreeUserContract", yes).apply();
    }

    /**
     * Counts launches per app version. It returns the counter as it was before this launch and
     * stores that value plus one, restarting from 0 whenever the installed version code differs
     * from the saved one. Example: saved 3 with the same version returns 3 and saves 4; after an
     * update it returns 0, saves 1 and saves the new version.
     */
    public static int getStartTimes(Activity activity){
        SharedPreferences sp = activity.getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE);
        int startTimes = sp.getInt("startTimes", 0);
        int versionCode = ToolUtils.getCodeVersion(activity.getBaseContext());
        if (versionCode != sp.getInt("zjversion", 0)) {
            startTimes = 0;
        }
        sp.edit().putInt("startTimes", startTimes + 1).apply();
        sp.edit().putInt("zjversion", versionCode).apply();
        return startTimes;
    }

    public static boolean isSkipBootPage(Activity activity){
        SharedPreferences sp = activity.getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE);
        return sp.getBoolean("isSkipBootPage",false);
    }

    public static void setSkipBootPage(Activity activity, boolean yes){
        SharedPreferences sp = activity.getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isSkipBootPage", yes).apply();
    }

    public static boolean checkPackage(Context context, String appPackageName){
        return false;
    }

    /**
     * Static field initialisers and static blocks run in textual order, so this sees the
     * baseECPURL set above; moved above the block, it would read null. Connects and writes time
     * out after 2 s and reads after 10 s. Every request passes through ScanCookiesInterceptor, and
     * service methods may return RxJava 2 types. No converter factory is added.
     */
    public static Retrofit retrofit = new Retrofit.Builder().baseUrl(baseECPURL)
            .client(
                    new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .connectTimeout(2, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(2, TimeUnit.SECONDS)
                            .addInterceptor(new ScanCookiesInterceptor())
                            .build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();

    //下载通知
    public static String NOTIFICATION_CHANNEL_ID_DOWNLOAD = "zhijianjxc-Download";
    public static String NOTIFICATION_CHANNEL_NAME_DOWNLOAD = "下载";
    public static String NOTIFICATION_CHANNEL_DESCRIPTION_DOWNLOAD = "用于应用内更新下载";

    /**
     * Formats with at most two decimals and drops trailing zeros, e.g. 3.10 gives "3.1" and 2.0
     * gives "2".
     */
    public static DecimalFormat df = new DecimalFormat("#.##");
}
