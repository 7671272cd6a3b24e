/*
 * Hosts the web app inside the framework's entry activity and bridges the page to native features.
 * A JavaScript interface named zhijianjxc takes print, label-config and cache-clearing requests. A
 * chrome client turns the page's file inputs into camera or image-picker activities, and
 * onActivityResult hands the chosen Uri back to the callback that client stored. Printing goes to
 * BluetoothPrintSocketService when BluetoothUtils has a connected device MAC, else to
 * BluetoothScanActivity. printType is shared state: bridge methods and printer-error broadcasts
 * write it, and startPrint reads it. One PrintErrorReceiver is registered in onCreate once the
 * package check passes and is unregistered in onDestroy.
 */
package com.welrirel.zhijianjxc.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.bean.ApplicationInfo;
import com.welrirel.zhijianjxc.bean.response.ApplicationResponse;
import com.welrirel.zhijianjxc.config.APP;
import com.welrirel.zhijianjxc.service.BarcodeScannerAddProductIntentService;
import com.welrirel.zhijianjxc.service.BluetoothPrintSocketService;
import com.welrirel.zhijianjxc.service.DownloadIntentService;
import com.welrirel.zhijianjxc.util.BluetoothUtils;
import com.welrirel.zhijianjxc.util.CommonConst;
import com.welrirel.zhijianjxc.util.LogUtil;
import com.welrirel.zhijianjxc.util.PermissionUtil;
import com.welrirel.zhijianjxc.util.ToolUtils;
import com.welrirel.zhijianjxc.util.barcodeScan.BarcodeScannerHelper;
import com.welrirel.zhijianjxc.util.barcodeScan.BarcodeUartCallback;
import com.igexin.sdk.PushManager;

import io.dcloud.EntryProxy;
import io.dcloud.PandoraEntryActivity;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.util.BaseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends PandoraEntryActivity {
    /**
     * Created in onCreate; onCreateOptionsMenu forwards menu creation to it.
     */
    private EntryProxy proxy;
    private static final String TAG = "MainActivity";
    /**
     * 0 means no type has been set yet, and startPrint refuses to print while it stays 0. The
     * bridge methods set it to PRINT_LABEL or PRINT_RECEIPT, and a printer-error broadcast sets it
     * from its own extra.
     */
    private  int printType = 0;
    /**
     * Pending single-Uri callback from the openFileChooser path; answered once in onActivityResult
     * and then set back to null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending array callback from onShowFileChooser. Every branch that answers it also nulls it,
     * so a stored callback is answered at most once.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * These request codes route onActivityResult and onRequestPermissionsResult, so each must stay
     * distinct from the others.
     */
    private final static int FILE_CAMERA_RESULT_CODE = 355;
    private final static int PERMISSION_REQUEST_CODE_FIRST = 4539;
    private static final int WRITE_EXTERNAL_STORAGE = 4538;
    private final static int FILE_CHOOSER_RESULT_CODE = 376;
    private final static int REQUEST_BLUETOOTH = 999;
    private final static int REQUEST_BARCODE_SCAN = 777;
    private final static int REQUEST_PRODUCT_SCAN = 888;
    /**
     * Set by takeCamera before the camera starts, and read in onActivityResult when the result
     * Intent carries no Uri.
     */
    private String cameraFielPath;
    private PrintErrorReceiver receiver;
    ProgressDialog progressDialog;
    private static final List<String> showContractChannels = new ArrayList();

    static {
        showContractChannels.add("Tencent");
        showContractChannels.add("VIVO");
        showContractChannels.add("huawei");
        showContractChannels.add("zonghe");
    }

    /**
     * Order matters: the proxy and the bridge are installed before the page loads, and packageName
     * must be stored before the package check that gates everything after it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxy = EntryProxy.init(this);
        // The page reaches the app through the bridge named zhijianjxc (README).
        getWebView().addJavascriptInterface(new JavaScriptInterface(), "zhijianjxc");
        getWebView().setWebChromeClient(new FileChooserClient());
        // The page address is CommonConst.baseURL followed by CommonConst.webdir, both read at
        // this moment.
        getWebView().loadUrl(CommonConst.baseURL + CommonConst.webdir);
        CommonConst.packageName = getPackageName();
        // A device name containing the PDA marker switches the shared flags to PDA mode and sets
        // lastPage to 1.
        if (Build.DEVICE.contains(CommonConst.pda_device)) {
            CommonConst.isPDA = true;
            CommonConst.lastPage = 1;
        }
        // A package name without "jianj" returns here. In that case no receiver is registered and
        // there is no push init, update check or permission request.
        if (!CommonConst.packageName.contains("jianj")) return;
        // Stores the Application in a static field of APP.
        APP.app = getApplication();
        initReceiver();
        // 初始化推送服务
        runPushService();
        getApplicationConf();
        getResources(); //修复某些手机修改字体导致的字体过大问题，直接在app中禁止更改。
        storePermissions();
    }

    // 修复某些手机修改字体导致的字体过大问题，直接在app中禁止更改。

    @Override
    public Resources getResources() {
        // Any fontScale other than 1 replaces the whole configuration with defaults on the shared
        // Resources. For example, a user fontScale of 1.3 becomes 1.0 on the next call, so system
        // font-size changes never enlarge the app's text.
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();///设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation is handed to the framework proxy, which decides the return value; this
        // needs proxy to be set, so it only works after onCreate.
        return proxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
    }

    private String ecp_cookie;
    private boolean isPushServiceInitStatus = false;
    private ProgressBar progressBar;
    private String vIPServiceUrl = "";
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * 注册打印错误、蓝牙状态、扫码枪连接状态及进度对话框的广播
     */
    private void initReceiver() {
        // One receiver instance serves all six actions; its onReceive switches on the action
        // string.
        receiver = new PrintErrorReceiver();
        IntentFilter filter = new IntentFilter(BluetoothUtils.ACTION_PRINTER_ERROR);
        IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        IntentFilter adapterFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter bluetoothFilter = new IntentFilter(BluetoothUtils.ACTION_BARCODE_SPP_STATE_CHANGE);
        IntentFilter progressFilter = new IntentFilter("com.welrirel.zhijianjxc.ACTION_SHOW_PROGRESS_DIALOG");
        IntentFilter hideFilter = new IntentFilter("com.welrirel.zhijianjxc.ACTION_HIDE_PROGRESS_DIALOG");

        // From API 33 the flagged overload registers each system-routed filter as not exported.
        // Below it, ContextCompat applies the same flag to the app's own actions, while the bond
        // and adapter-state filters, which carry system broadcasts, are registered without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ApiCompat.registerReceiver(this, receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            ApiCompat.registerReceiver(this, receiver, bondFilter, Context.RECEIVER_NOT_EXPORTED);
            ApiCompat.registerReceiver(this, receiver, adapterFilter, Context.RECEIVER_NOT_EXPORTED);
            // The scanner link action arrives through BluetoothUtils' local broadcast manager, not
            // the system. That is why onDestroy unregisters the receiver from both.
            BluetoothUtils.getInstance().localBroadcastManager.registerReceiver(receiver, bluetoothFilter);
            ApiCompat.registerReceiver(this, receiver, progressFilter, Context.RECEIVER_NOT_EXPORTED);
            ApiCompat.registerReceiver(this, receiver, hideFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            registerReceiver(receiver, bondFilter);
            registerReceiver(receiver, adapterFilter);
            BluetoothUtils.getInstance().localBroadcastManager.registerReceiver(receiver, bluetoothFilter);
            ContextCompat.registerReceiver(this, receiver, progressFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, receiver, hideFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * One dialog is created lazily and reused, so a second show broadcast only replaces the
     * message. It cannot be cancelled by the user and stays until a hide broadcast arrives.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message); // 设置提示信息
        progressDialog.setCancelable(false); // 设置是否可以通过点击对话框外部来取消该对话框
        progressDialog.show(); // 显示进度条对话框
    }

    // 隐藏进度条
    private void hideProgressDialog() {
        // The guard makes a hide with no dialog, or a repeated hide, a no-op.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss(); // 隐藏进度条对话框
        }
    }

    /**
     * 初始化推送服务
     */
    private void runPushService() {
        // The flag stops the push SDK from being initialized twice when both onCreate and
        // getPushServiceClientId call this.
        if (!isPushServiceInitStatus) {
            PushManager.getInstance().initialize(this);
            isPushServiceInitStatus = true;
        }
    }


    /**
     * 获取推送客户端ID
     *
     * @return 推送客户端ID
     */
    public CharSequence getPushServiceClientId() {
        // Initializes push first if needed, so the client id can be asked for even before onCreate
        // reached its push step.
        runPushService();
        return PushManager.getInstance().getClientid(MainActivity.this);
    }

    private AlertDialog alertDialog;

    /**
     * 获取更新版本信息和广告信息
     */
    private void getApplicationConf() {
        // Reads the response already stored in CommonConst. Nothing happens unless the status is
        // 200 and the data is present.
        ApplicationResponse applicationResponse = CommonConst.applicationResponse;
        if (applicationResponse == null || applicationResponse.getStatus() != 200) return;
        ApplicationInfo info = applicationResponse.getData();
        if (info == null) return;
        // The ad ID is kept in CommonConst for this run and written, with the ad type and splash
        // ID, to the "zhijianjxc" preferences for later launches.
        CommonConst.InterteristalPosID = info.getAdID();
        //保存广告信息
        getSharedPreferences("zhijianjxc", MODE_PRIVATE)
                .edit()
                .putInt("adv_type", info.getAdvType())
                .putString("InterteristalPosID", CommonConst.InterteristalPosID)
                .putString("SplashPosID", info.getAddition1())
                .apply();
        if (CommonConst.showAd(MainActivity.this)) {
            if ((info.getAdvType() == 1 || info.getAdvType() == 3) && CommonConst.InterteristalPosID.equals(""))
                ;
        }
        //版本信息
        if (ToolUtils.getCodeVersion(MainActivity.this) < info.getVersionCode()) {
            //发现新版本
            new AlertDialog.Builder(MainActivity.this).setTitle("发现新版本:" + info.getVersionInfoAndSize())
                    .setMessage(info.getVersionTxt()).setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The download service gets the app name and a relative APK path.
                            Intent downloadIntent = new Intent(MainActivity.this, DownloadIntentService.class);
                            downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            downloadIntent.putExtra("appname", getString(R.string.app_name));
                            downloadIntent.putExtra("appurl", "download/zhijianjxc.apk");
                            startService(downloadIntent);
                        }
                    }).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }

    }


    private long firstTime = 0;

    /**
     * 开始打印
     *
     * @param data 打印内容
     */
    private void startPrint(String data) {
        // With printType still 0, nothing tells the service how to format the data, so the print
        // is refused with a toast.
        if (printType == 0) {
            Toast.makeText(this, "打印类型错误！", Toast.LENGTH_SHORT).show();
            return;
        }
        // A call that ToolUtils reports as a fast repeat prints nothing and shows no toast.
        if (ToolUtils.isFastDoubleClick()) return;
        Toast.makeText(this, R.string.bluetooth_printing, Toast.LENGTH_SHORT).show();
        // The service receives the raw page data plus the type. It is a started service, so each
        // call delivers a new Intent to it.
        Intent labelPrintIntent = new Intent(MainActivity.this, BluetoothPrintSocketService.class);
        labelPrintIntent.putExtra("intent_data", data);
        labelPrintIntent.putExtra("intent_print_type", printType);
        startService(labelPrintIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.onResume();

        // When the shared status-bar background still holds this marker value, the window's
        // current status-bar color is copied in.
        if (BaseInfo.mDeStatusBarBackground == -111111) {
            // 非TitleBar模式下如果状态栏没有设置背景色则取当前状态栏背景色
            BaseInfo.mDeStatusBarBackground = getWindow().getStatusBarColor();
        }
    }

    @Override
    public void onDestroy(){
        // Stops the scanner service and drops the receiver from both the system and the local
        // broadcast manager. It then closes the Bluetooth link only if a device MAC is recorded.
        super.onDestroy();
        Intent intent = new Intent(this, BarcodeScannerAddProductIntentService.class);
        stopService(intent);
        unregisterReceiver(receiver);
        BluetoothUtils.getInstance().localBroadcastManager.unregisterReceiver(receiver);
        // If the scanner helper holds a UART, only the scanner is disconnected. Otherwise the
        // print service is stopped before BluetoothUtils drops the connection.
        if (BluetoothUtils.getInstance().connectDeviceMac != null) {
            if (BarcodeScannerHelper.getInstance().uart != null) {
                BarcodeScannerHelper.getInstance().disConnect();
            } else {
                intent = new Intent(this, BluetoothPrintSocketService.class);
                stopService(intent);
                BluetoothUtils.getInstance().disConnect();
            }
        }
    }

    private void openImageChooserActivity() {
        // GET_CONTENT with CATEGORY_OPENABLE offers only images that can be opened as a stream.
        // The pick comes back under FILE_CHOOSER_RESULT_CODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * 申请运行时权限
     */
    private void storePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();

            int size = permissions.size();
            String[] permissionArr = new String[size];
            permissionArr = permissions.toArray(permissionArr);
            // The request goes out only when at least one permission was collected, so an empty
            // array is never sent.
            if (size != 0) {
                ActivityCompat.requestPermissions(this, permissionArr, PERMISSION_REQUEST_CODE_FIRST);
            }
        }
    }

    /**
     * 唤起相机
     */
    private void takeCamera() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The camera needs its permission; storage is asked for too below Android 10, where
            // the photo file is read through it.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested under code 4534 and the method returns without
                // opening the camera. That code matches no case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4534);
                return;
            }
        }
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named after the current time in milliseconds, so each capture gets a new
        // file in the external storage root.
        cameraFielPath = Environment.getExternalStorageDirectory() + "//"
                + System.currentTimeMillis() + ".jpg";
        File file = new File(cameraFielPath);
        // From API 23 the file is shared as a content Uri from the FileProvider whose authority is
        // this string; FileProvider requires that authority to match the provider's declaration.
        // Older versions pass a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(getContext(), "com.welrirel.zhijianjxc", file));
        } else {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(file));
        }
        startActivityForResult(captureIntent, FILE_CAMERA_RESULT_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_FIRST:
                // permissions and grantResults are parallel arrays, so index i pairs each name
                // with its result.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    // Only a denied storage permission is recorded by PermissionUtil; a granted
                    // one leaves nothing.
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //对用户拒绝存储权限的记录
                        PermissionUtil.rememberDeniedPermissionDate(this, permission);
                    } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                        int result = grantResults[i];
                    }
                }
                break;

            default:
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.e(TAG, "onActivityResult: requestCode:" + requestCode + "<==>resultCode:" + resultCode);
        // When ToolUtils reports a fast repeat, the result is dropped before any branch runs.
        if (ToolUtils.isFastDoubleClick()) {
            LogUtil.e(TAG, "isFastDoubleCall ");
            return;
        }
        if (requestCode == FILE_CAMERA_RESULT_CODE) {
            if (resultCode != RESULT_OK) { // 这里注意!!   当你点击取消按钮的时候
                // 选择了取消文件上传，回传null
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                return;
            }
            Uri result = null;
            if (intent != null && intent.getData() != null) {
                //如果为空，不一定不存在，也有可能是系统自己直接在指定路径了，所以后续做文件是否存在的判断
                result = intent.getData();
            }
            // Camera apps given EXTRA_OUTPUT often return no data, so the file at cameraFielPath
            // is used if it exists. If it does not exist, result stays null.
            if (result == null) {
                if (ToolUtils.hasFile(cameraFielPath)) {
                    result = Uri.fromFile(new File(cameraFielPath));
                }
            }

            // The array callback takes the single Uri wrapped as a one-element array; the older
            // callback takes it as is.
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no pending callback there is no one to deliver to, so the result is dropped.
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            // Cancel or a missing Intent gives null, which still answers the older callback.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                // The array callback is answered in onActivityResultAboveL, which also reads
                // multi-selection ClipData.
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }else if (requestCode == REQUEST_BLUETOOTH) {
            // Any returned Intent from BluetoothScanActivity is shown as paired; a null Intent
            // shows nothing.
            if (intent == null) return;
            Toast.makeText(this, R.string.bluetooth_paired, Toast.LENGTH_SHORT).show();
            LogUtil.d(TAG, "onActivityResult bluetooth_paired");

        }else if (requestCode == REQUEST_BARCODE_SCAN || requestCode == REQUEST_PRODUCT_SCAN) {
            // Each extra is read only when present, so a missing key leaves its variable null.
            if (intent == null) return;
            String barcode = null, colorId = null, sizeId = null, jsonResult = null;
            if (intent.hasExtra("barcode")) {
                barcode = intent.getStringExtra("barcode");
            }
            if (intent.hasExtra("color_id")) {
                colorId = intent.getStringExtra("color_id");
            }
            if (intent.hasExtra("size_id")) {
                sizeId = intent.getStringExtra("size_id");
            }
            if (intent.hasExtra("json_result")) {
                jsonResult = intent.getStringExtra("json_result");
            }

        }


    }

    /**
     * Builds the Uri array: one entry per ClipData item for a multi-selection, but a non-null data
     * string replaces it with that single Uri. Cancel or a null Intent leaves results null, which
     * still answers and clears the callback.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // The array is sized from getItemCount, so for example three picked images
                    // give three entries, one Uri each.
                    results = new Uri[clipData.getItemCount()];
                    for (int k = 0; k < clipData.getItemCount(); k++) {
                        ClipData.Item item = clipData.getItemAt(k);
                        results[k] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * WebStorage must be used on the UI thread, which is why the bridge posts this call through
     * runOnUiThread.
     */
    private void clearLocalStorage() {
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * The page's file chooser: the camera when the page asks for a capture, else the image picker.
     * onActivityResult answers the callback kept here.
     */
    private class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is stored before the chooser activity starts, so onActivityResult can
            // answer it.
            uploadMessageAboveL = filePathCallback;
            if (fileChooserParams.isCaptureEnabled()) {
                takeCamera();
            } else {
                openImageChooserActivity();
            }
            // Returning true tells the WebView the app will answer the callback itself.
            return true;
        }

        // The WebView of Android 4.1 to 4.4 calls this one.
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // Goes straight to the image picker; acceptType and capture are not read.
            uploadMessage = valueCallback;
            openImageChooserActivity();
        }
    }

    class PrintErrorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String would throw, so an action-less Intent is ignored.
            if (intent.getAction() == null) {
                return;
            }
            LogUtil.i(TAG, "onReceive: " + intent.getAction());
            switch (intent.getAction()) {
                case BluetoothUtils.ACTION_PRINTER_ERROR:
                    // The failed data and the type from the broadcast are passed on to
                    // BluetoothScanActivity. The type also overwrites printType for later
                    // startPrint calls; a missing type extra gives 0.
                    String data = intent.getStringExtra("data");
                    printType = intent.getIntExtra("printType", 0);
                    Intent bluetoothScanIntent = new Intent(MainActivity.this, BluetoothScanActivity.class);
                    bluetoothScanIntent.putExtra(BluetoothScanActivity.INTENT_MODE, BluetoothScanActivity.MODE_NORMAL);
                    bluetoothScanIntent.putExtra("intent_print_type", printType);
                    bluetoothScanIntent.putExtra("intent_data", data);
                    //传送一个要写到页面的信息。
                    startActivityForResult(bluetoothScanIntent, REQUEST_BLUETOOTH);
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: //监听系统广播
                    //获取到配对结果的广播
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only BOND_NONE, meaning the pairing was removed, drops both the scanner and
                    // the printer links; other bond states are ignored.
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        //配对已解除，断开连接
                        BarcodeScannerHelper.getInstance().disConnect();
                        BluetoothUtils.getInstance().disConnect();
                    }
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing state extra reads as 0, which matches none of the four cases
                    // below, so nothing happens.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Toast.makeText(context, "蓝牙正在打开", Toast.LENGTH_SHORT).show();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Toast.makeText(context, "蓝牙已经打开", Toast.LENGTH_SHORT).show();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Toast.makeText(context, "蓝牙正在关闭", Toast.LENGTH_SHORT).show();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            Toast.makeText(context, "蓝牙已经关闭", Toast.LENGTH_SHORT).show();
                            // Once the adapter is off, both helpers are told to disconnect.
                            BarcodeScannerHelper.getInstance().disConnect();
                            BluetoothUtils.getInstance().disConnect();
                            break;
                    }
                    break;
                case BluetoothUtils.ACTION_BARCODE_SPP_STATE_CHANGE:
                    // A missing extra defaults to STATE_NONE.
                    int connectState = intent.getIntExtra(BluetoothUtils.INTENT_CONNECT_STATE, BarcodeUartCallback.STATE_NONE);
                    // Only a disconnect is acted on; other states are ignored.
                    switch (connectState) {
                        case BarcodeUartCallback.STATE_DISCONNECTED:
                            BarcodeScannerHelper.getInstance().disConnect();
                            BluetoothUtils.getInstance().disConnect();
                            break;
                    }
                    break;
                case "com.welrirel.zhijianjxc.ACTION_SHOW_PROGRESS_DIALOG":
                    String msg = intent.getStringExtra("msg");
                    // Only an empty message falls back to "Loading..."; a null message is passed
                    // on unchanged.
                    if(Objects.equals(msg, "")) msg = "Loading...";
                    showProgressDialog(msg);
                    break;
                case "com.welrirel.zhijianjxc.ACTION_HIDE_PROGRESS_DIALOG":
                    hideProgressDialog();
                    break;
            }
        }
    }

    /**
     * The WebView calls these methods on a background thread, not the UI thread, which is why
     * cache clearing posts its storage call.
     */
    private class JavaScriptInterface {

        /**
         * 向原生发送消息
         */
        @JavascriptInterface
        public void jsCallWebView(String data) {
            // Fast repeats are dropped first. printType is then set before the branch, so
            // startPrint, or a later printer-error broadcast, works from the label type.
            if (ToolUtils.isFastDoubleClick()) return;
            LogUtil.i(TAG, "jsCallWebView: " + data);
            printType = BluetoothPrintSocketService.PRINT_LABEL;
            // No recorded MAC means no printer connection, so the page data goes to
            // BluetoothScanActivity instead of being printed.
            if (BluetoothUtils.getInstance().connectDeviceMac == null) {
                //跳转蓝牙连接页面
                Intent bluetoothScanIntent = new Intent(MainActivity.this, BluetoothScanActivity.class);
                bluetoothScanIntent.putExtra(BluetoothScanActivity.INTENT_MODE, BluetoothScanActivity.MODE_NORMAL);
                bluetoothScanIntent.putExtra("intent_data", data);
                //传送一个要写到页面的信息。
                startActivityForResult(bluetoothScanIntent, REQUEST_BLUETOOTH);
            } else {
                //蓝牙已连接
                startPrint(data);
            }
        }

        /**
         * 向原生发送消息【打印小票】
         */
        @JavascriptInterface
        public void jsCallWebViewForPrintReceipt(String data) {
            if (ToolUtils.isFastDoubleClick()) return;
            LogUtil.i(TAG, "jsCallWebViewForPrintReceipt: " + data);
            // Same flow as jsCallWebView but with PRINT_RECEIPT, and here the type is also handed
            // to the scan activity.
            printType = BluetoothPrintSocketService.PRINT_RECEIPT;
            if (BluetoothUtils.getInstance().connectDeviceMac == null) {
                //跳转蓝牙连接页面
                Intent bluetoothScanIntent = new Intent(MainActivity.this, BluetoothScanActivity.class);
                bluetoothScanIntent.putExtra(BluetoothScanActivity.INTENT_MODE, BluetoothScanActivity.MODE_NORMAL);
                bluetoothScanIntent.putExtra("intent_data", data);
                bluetoothScanIntent.putExtra("intent_print_type", printType);
                //传送一个要写到页面的信息。
                startActivityForResult(bluetoothScanIntent, REQUEST_BLUETOOTH);
            } else {
                //蓝牙已连接
                startPrint(data);
            }
        }

        /**
         * 向原生发送消息
         */
        @JavascriptInterface
        public void jsCallWebViewForPrintLabelConfig(String data) {
            if (ToolUtils.isFastDoubleClick()) return;
            LogUtil.i(TAG, "jsCallWebViewForPrintLabelConfig: " + data);
            // Opens the label settings screen with the data and the label type, whatever the
            // Bluetooth connection state.
            printType = BluetoothPrintSocketService.PRINT_LABEL;
            Intent labelConfigIntent = new Intent(MainActivity.this, PrintLabelMessageSetActivity.class);
            labelConfigIntent.putExtra("intent_data", data);
            labelConfigIntent.putExtra("intent_print_type", printType);
            //传送一个要写到页面的信息。
            startActivity(labelConfigIntent);
        }

        /**
         * 清除缓存、重置APP
         */
        @JavascriptInterface
        public void jsCallWebViewForCashClean() {
            if (ToolUtils.isFastDoubleClick()) return;
            //清除cookies
            CookieManager.getInstance().removeAllCookie();
            //清除h5中localStorage
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the UI thread, after this method has returned.
                    clearLocalStorage();
                }
            });
            // The toast follows right after the clear is posted, so it can appear before local
            // storage has actually been deleted.
            Toast.makeText(MainActivity.this, "缓存清除完成！", Toast.LENGTH_SHORT).show();
        }

    }
}
