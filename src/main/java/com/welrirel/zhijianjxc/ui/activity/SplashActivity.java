/*
 * Launch screen that starts a throttled app-info request, loads the first-open, agreement and
 * skip-boot-page flags into CommonConst, and then picks the next screen. A positive start count,
 * or a boot page that is not skipped, sends the user to WelcomeGuideActivity. Otherwise it creates
 * the download notification channel. If the "zhijianjxc" preferences hold an adv_type of 1 or 2
 * and a non-empty SplashPosID, it shows a timed, skippable splash and requests permissions. In
 * every other case it goes straight to MainActivity. Results are shared through CommonConst static
 * fields and those preferences, and the back and home keys are swallowed while the screen is up.
 */
package com.welrirel.zhijianjxc.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.bean.response.ApplicationResponse;
import com.welrirel.zhijianjxc.httpService.IUtil;
import com.welrirel.zhijianjxc.util.CommonConst;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;

public class SplashActivity extends Activity {


    private static final String TAG = "SplashActivity";

    /**
     * 开屏页面停顿时间
     */
    private int minSplashTimeWhenNoAD = 2000;
    private static final String SKIP_TEXT = "点击跳过 %d";
    /**
     * Read from preferences at 177. It is only tested for emptiness before the splash layout is
     * chosen.
     */
    String SplashPosID;

    /** 开屏页容器 **/
    ViewGroup container;

    /** 跳过按钮 **/
    private TextView skipView;

    /** 闪屏的背景图 **/
    private ImageView splashHolder;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the routing decision, so the request is made whichever screen follows. Its
        // result arrives later, on the main thread.
        getApplicationInfoResponse();

        CommonConst.isFirstOpen = CommonConst.isFistOpen(this);
        CommonConst.isAgreeUserContract = CommonConst.isAgreeUserContract(this);
        CommonConst.isSkipBootPage = CommonConst.isSkipBootPage(this);
        int nStartTimes = CommonConst.getStartTimes(this);


        // For example, a start count of 0 with the skip flag set takes the else branch. A start
        // count of 1 goes to the guide whatever the flag says.
        if (nStartTimes > 0 ||
                !CommonConst.isSkipBootPage) {
            startActivity(new Intent(this, WelcomeGuideActivity.class));
            finish();
        } else {
            // The channel is created only on this branch, never before moving to the guide screen.
            initNotificationChannel();
            SharedPreferences settings = getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE);
            // A missing key reads as 0, which falls through to enterHomeActivity at 195.
            int adv_type = settings.getInt("adv_type",0);
            SplashPosID = settings.getString("SplashPosID", "");

            if (((adv_type == 1) || (adv_type == 2)) &&
                    !SplashPosID.isEmpty()) {
                setContentView(R.layout.activity_splash);
                container = findViewById(R.id.splash_container);
                skipView = findViewById(R.id.skip_view);
                splashHolder = findViewById(R.id.splash_holder);
                // The permission request is asynchronous, so the timer below starts while the
                // dialog may still be showing.
                checkAndRequestPermission();
                // The splash leaves for MainActivity when skipped or after minSplashTimeWhenNoAD,
                // unless the permission result has already left.
                Runnable leave = () -> {
                    // Both the skip click and the delayed post call this. Checking isFinishing
                    // stops a second start of MainActivity once one path has already finished the
                    // activity.
                    if (!isFinishing()) enterHomeActivity();
                };
                // With 2000 ms the label reads "点击跳过 2". It is set once and does not count down.
                skipView.setText(String.format(SKIP_TEXT, minSplashTimeWhenNoAD / 1000));
                skipView.setOnClickListener(v -> leave.run());
                // The callback is posted on the container's handler and is never removed, which is
                // why leave checks isFinishing.
                container.postDelayed(leave, minSplashTimeWhenNoAD);
            } else {
                enterHomeActivity();
            }
        }
    }

    /**
     * Does nothing below API 26. Creating a channel whose id already exists does not reset its
     * importance, so running this on each launch does not change a channel the user has edited.
     */
    private void initNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CommonConst.NOTIFICATION_CHANNEL_ID_DOWNLOAD, CommonConst.NOTIFICATION_CHANNEL_NAME_DOWNLOAD, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);

            notificationChannel.setDescription(CommonConst.NOTIFICATION_CHANNEL_DESCRIPTION_DOWNLOAD);

            //设置通知出现时的闪光（如果 android 设备支持的话）
            notificationChannel.setLightColor(Color.GREEN);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    private void getApplicationInfoResponse() {
        // A missing timestamp reads as 0, so the first launch always makes the request.
        long lTime = getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE).getLong("last_request_time", 0);
        long lCurrentTime = System.currentTimeMillis();
        // 7200000 ms is two hours. For example, a last request one hour ago gives a difference of
        // 3600000, so the method returns without a call.
        if (lCurrentTime - lTime < 7200000L) {// 两小时内不重复请求
            return;
        }
        // The time is saved before the call is made, so a request that fails still blocks retries
        // for two hours.
        getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE).edit().putLong("last_request_time", lCurrentTime).apply();

        Retrofit retrofit = CommonConst.retrofit;
        IUtil iUtil = retrofit.create(IUtil.class);

        // The network call and the JSON parsing in map both run on a new thread, and results are
        // delivered on the main thread.
        Observable<ApplicationResponse> observable = iUtil.getApplicationInfo().subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.newThread())
                .map(new Function<ResponseBody, ApplicationResponse>() {
                    @Override
                    public ApplicationResponse apply(ResponseBody responseBody) throws Exception {
                        try {
                            return new Gson().fromJson(new InputStreamReader(responseBody.byteStream()), ApplicationResponse.class);
                        } finally {
                            responseBody.close();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());

        Observer<ApplicationResponse> observer = new Observer<ApplicationResponse>() {
            @Override
            public void onSubscribe(Disposable d) { //开始订阅

            }

            @Override
            public void onNext(ApplicationResponse response) {
                // onComplete reads the response stored here, not a parameter.
                CommonConst.applicationResponse = response;
            }

            @Override
            public void onError(Throwable e) {
                //java.net.ConnectException: 网络连接失败等异常发生时	会反馈其中e	也可根据 instanceof 区分异常。
            }

            @Override
            public void onComplete() {
                if (CommonConst.applicationResponse != null &&
                        CommonConst.applicationResponse.getStatus() == 200) {
                    // webdir gets a leading slash, so "shop" becomes "/shop". It changes only for
                    // a status of 200, non-null data and a non-empty webdir.
                    if (CommonConst.applicationResponse.getData() != null && !CommonConst.applicationResponse.getData().getWebdir().isEmpty()) {
                        CommonConst.webdir = "/" + CommonConst.applicationResponse.getData().getWebdir();
                    }
                }
            }
        };
        observable.subscribe(observer);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 开屏页屏蔽返回键和Home键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes the key, so it never reaches the default back handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void enterHomeActivity() {
        // finish keeps the splash off the back stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only permissions not yet granted are requested. If none are missing, no dialog appears and
     * the timer alone leaves the splash.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (lackedPermission.size() != 0) {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The code 1024 must match the check in onRequestPermissionsResult.
            requestPermissions(requestPermissions, 1024);
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty results array, as happens when the request is cancelled, passes this loop and
        // counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A full grant leaves the splash in place until the skip or the timer. A denial or a
        // different request code shows the toast and leaves at once.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            return;
        }
        Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here makes the pending timer's isFinishing check skip a second start.
        finish();
    }
}
