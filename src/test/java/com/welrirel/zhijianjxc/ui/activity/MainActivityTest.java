/*
 * Drives MainActivity under Robolectric with the test server running. The test plays the web page
 * by calling methods of the JavaScript interface registered as "zhijianjxc", and plays the system
 * by delivering activity results, broadcasts and service starts. setUp clears FileProvider's
 * static cache and sets CommonConst.webdir before building the activity. tearDown resets the
 * CommonConst and BluetoothUtils statics that tests change, because statics outlive a test in the
 * same JVM. A test that needs another app-info response sets it and builds a second activity with
 * restartWith. Service starts are found by draining the recorded start queue up to the wanted
 * class, then run with Robolectric.buildService to check what they do.
 */
package com.welrirel.zhijianjxc.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.welrirel.zhijianjxc.PrintJobs;
import com.welrirel.zhijianjxc.TestServer;
import com.welrirel.zhijianjxc.bean.response.ApplicationResponse;
import com.welrirel.zhijianjxc.service.BluetoothPrintSocketService;
import com.welrirel.zhijianjxc.service.DownloadIntentService;
import com.welrirel.zhijianjxc.service.PushIntentService;
import com.welrirel.zhijianjxc.service.PushService;
import com.welrirel.zhijianjxc.util.BluetoothUtils;
import com.welrirel.zhijianjxc.util.CommonConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

/**
 * MainActivity started as the app starts it, the page's part played by calling the bridge that
 * MainActivity registers on the runtime's WebView, the server stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // FileProvider keeps the roots of the first app it served, and each test has its own
        // directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible, and get(null) reads its
        // value with no instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Set before the activity is built, so the page it loads is baseURL plus this path, as the
        // first test asserts.
        CommonConst.webdir = "/h5/index.html";
        // setup() takes the activity through create, start and resume, so the WebView, the bridge
        // and the startup work all exist before any test runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        // Without these resets, a response left by restartWith would make the next test's activity
        // show the update dialog at startup. A printer address left set would also send the page's
        // print job straight to the print service instead of to pairing.
        CommonConst.applicationResponse = null;
        CommonConst.webdir = "";
        BluetoothUtils.getInstance().connectDeviceMac = null;
    }

    /** What the page calls: a method of the registered bridge. */
    private void page(String method, Object... args) throws Exception {
        // Looks up the bridge under the name the page uses. Every parameter type is String because
        // every bridge method called here takes only strings. A call with no arguments, such as
        // jsCallWebViewForCashClean, therefore resolves to the method with no parameters.
        Object bridge = shadowOf(main.getWebView()).getJavascriptInterface("zhijianjxc");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method call = bridge.getClass().getMethod(method, types);
        // Without this, invoking a public method fails if the bridge's own class is not public.
        call.setAccessible(true);
        call.invoke(bridge, args);
    }

    /** The next service started of that class; MainActivity also starts the push service. */
    private static Intent nextService(Class<?> type) {
        // Pulls started services in order and drops any of another class, until one matches or the
        // queue is empty. Dropped entries are gone for good, so later lookups only see starts
        // recorded after the match.
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(type.getName()));
        // Fails the test if no service of that class was started.
        assertNotNull(started);
        return started;
    }

    private MainActivity restartWith(String appInfo) {
        // The response is parsed into the static that the new activity reads during setup, so it
        // must be stored before the build. The controller field then points at the new activity.
        CommonConst.applicationResponse = new Gson().fromJson(appInfo, ApplicationResponse.class);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void showsTheWebAppWithItsBridgeAndOffersANewerVersion() {
        assertEquals(CommonConst.baseURL + "/h5/index.html", shadowOf(main.getWebView()).getLastLoadedUrl());
        assertNotNull(shadowOf(main.getWebView()).getJavascriptInterface("zhijianjxc"));
        // With no application response stored, startup shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The test treats version_code 5286 as newer than the installed app. The title is built
        // from version_info_and_size, and adv_type, ad_id and addition1 are expected in the
        // preferences under adv_type, InterteristalPosID and SplashPosID.
        MainActivity newer = restartWith("{\"status\":200,\"data\":{\"webdir\":\"h5\",\"version_code\":5286,"
                + "\"version_txt\":\"修复若干问题\",\"version_info_and_size\":\"5.2.86 12MB\",\"adv_type\":1,"
                + "\"ad_id\":\"ad-1\",\"addition1\":\"splash-1\"}}");
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals("发现新版本:5.2.86 12MB", shadowOf(update).getTitle().toString());
        SharedPreferences settings = newer.getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE);
        assertEquals(1, settings.getInt("adv_type", 0));
        assertEquals("ad-1", settings.getString("InterteristalPosID", ""));
        assertEquals("splash-1", settings.getString("SplashPosID", ""));
    }

    @Test
    public void upgradeDownloadsTheApkAndOpensTheInstaller() throws Exception {
        MainActivity newer = restartWith("{\"status\":200,\"data\":{\"version_code\":5286,\"version_info_and_size\":\"5.2.86\"}}");
        // Accepting the update posts work to the main looper, so the looper is idled before the
        // service start is looked for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity also started the push service, and nextService skips past it.
        Intent download = nextService(DownloadIntentService.class);

        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(DownloadIntentService.class, download).create().startCommand(0, 1);
        Intent install = null;
        // The download finishes asynchronously. Each of up to 100 rounds idles the main looper,
        // checks for a started activity and sleeps 50 ms, which gives the install intent about
        // five seconds to appear.
        for (int i = 0; i < 100 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install data is a content URI carrying the FileProvider authority, not a file path.
        assertEquals("com.welrirel.zhijianjxc", install.getData().getAuthority());
        File apk = new File(newer.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "进销存.apk");
        // The saved APK must match the test server's stub file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/zhijianjxc.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void pagePrintsThroughPairingOrThePrintService() throws Exception {
        // The printer address is null after tearDown, so a label job goes to the pairing screen
        // with mode 1 and the job JSON.
        page("jsCallWebView", PrintJobs.LABELS);
        Intent pairing = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothScanActivity.class.getName(), pairing.getComponent().getClassName());
        assertEquals(1, pairing.getIntExtra("INTENT_MODE", 0));
        assertEquals(PrintJobs.LABELS, pairing.getStringExtra("intent_data"));

        // With an address set, a receipt job skips pairing and reaches the print service with
        // print type 2.
        BluetoothUtils.getInstance().connectDeviceMac = "00:11:22:33:44:55";
        page("jsCallWebViewForPrintReceipt", PrintJobs.RECEIPT);
        Intent print = nextService(BluetoothPrintSocketService.class);
        assertEquals(PrintJobs.RECEIPT, print.getStringExtra("intent_data"));
        assertEquals(2, print.getIntExtra("intent_print_type", 0));
    }

    @Test
    public void pageOpensLabelSettingsAndClearsItsData() throws Exception {
        page("jsCallWebViewForPrintLabelConfig", PrintJobs.LABELS);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(PrintLabelMessageSetActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(PrintJobs.LABELS, settings.getStringExtra("intent_data"));

        CookieManager.getInstance().setCookie("http://127.0.0.1/", "ecp_cookie=abc");
        // Clearing the cache is expected to remove the cookie and show a toast once the main
        // looper has run the posted work.
        page("jsCallWebViewForCashClean");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        assertEquals("缓存清除完成！", ShadowToast.getTextOfLatestToast());
    }

    /** What the page asks its file chooser for: an image, taken with the camera or picked. */
    private static WebChromeClient.FileChooserParams chooserParams(boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return capture;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    public void pageFileChooserIsAnsweredWithThePickOrNull() throws Exception {
        // One-element arrays act as holders the lambda can write to. The separate answered flag
        // tells a null answer apart from no answer at all.
        Uri[][] answer = new Uri[1][];
        boolean[] answered = {false};
        ValueCallback<Uri[]> callback = value -> {
            answer[0] = value;
            answered[0] = true;
        };
        WebChromeClient client = shadowOf(main.getWebView()).getWebChromeClient();
        WebChromeClient.FileChooserParams pickImage = chooserParams(false);
        // Returning true means the activity has taken charge of the callback and will answer it.
        assertTrue(client.onShowFileChooser(main.getWebView(), callback, pickImage));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Delivering the chooser result with picked data answers the page with exactly that one
        // URI.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer[0]);

        // More than half a second passes before the chooser is opened again.
        Thread.sleep(600);
        // Reset so that the next check proves the cancel itself answered the page.
        answered[0] = false;
        client.onShowFileChooser(main.getWebView(), callback, pickImage);
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled chooser still has to answer, and it answers with null, so the page is not
        // left waiting.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
        assertNull(answer[0]);

        // Without the camera permission a capture asks for it, storage granted or not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        client.onShowFileChooser(main.getWebView(), callback, chooserParams(true));
        // Only storage is granted, so the capture stops at a camera permission request, which
        // Robolectric records as a started activity.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // A page that asks for a capture gets the camera, writing through the FileProvider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        client.onShowFileChooser(main.getWebView(), callback, chooserParams(true));
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes to a FileProvider URI, which works because setUp cleared the
        // provider's cached roots.
        assertEquals("com.welrirel.zhijianjxc", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
    }

    @Test
    public void pushClientIdAndMessagesReachTheApp() {
        // Running the push service that MainActivity started leads to a PushIntentService start
        // carrying the client id, which is logged under the tag intentSer.
        Intent start = nextService(PushService.class);
        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        Intent clientId = nextService(PushIntentService.class);
        Robolectric.buildService(PushIntentService.class, clientId).create().startCommand(0, 1);
        String cid = main.getPushServiceClientId().toString();
        assertTrue(logged("clientid = " + cid));

        // A message from the push server reaches the SDK's service, which hands it on.
        Intent push = new Intent(main, PushService.class).setAction(com.igexin.sdk.PushService.ACTION_MESSAGE)
                .putExtra("taskid", "t1").putExtra("messageid", "m1").putExtra("payload", "新订单".getBytes());
        // Start id 2 makes this the service's second command.
        Robolectric.buildService(PushService.class, push).create().startCommand(0, 2);
        Intent message = nextService(PushIntentService.class);
        Robolectric.buildService(PushIntentService.class, message).create().startCommand(0, 1);
        assertTrue(logged("receiver payload = 新订单"));
    }

    private static boolean logged(String text) {
        // Matches on a substring of any message logged under intentSer, so a longer log line with
        // extra text still counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("intentSer")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void broadcast(Intent intent) {
        // setPackage limits delivery to this app, and idling the main looper runs the receivers
        // before the test asserts anything.
        main.sendBroadcast(intent.setPackage(main.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenEventsReopenPairingShowProgressAndDisconnect() {
        // A printer error carrying the job and print type 2 reopens pairing with both extras
        // passed on.
        broadcast(new Intent("com.welrirel.zhijianjxc.ACTION_PRINTER_ERROR").putExtra("data", PrintJobs.RECEIPT).putExtra("printType", 2));
        Intent pairing = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothScanActivity.class.getName(), pairing.getComponent().getClassName());
        assertEquals(PrintJobs.RECEIPT, pairing.getStringExtra("intent_data"));
        assertEquals(2, pairing.getIntExtra("intent_print_type", 0));

        broadcast(new Intent("com.welrirel.zhijianjxc.ACTION_SHOW_PROGRESS_DIALOG").putExtra("msg", "正在打印…"));
        ProgressDialog progress = (ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        broadcast(new Intent("com.welrirel.zhijianjxc.ACTION_HIDE_PROGRESS_DIALOG"));
        assertFalse(progress.isShowing());

        BluetoothUtils.getInstance().connectDeviceMac = "00:11:22:33:44:55";
        // Bluetooth turning off must clear the remembered printer address and tell the user with a
        // toast.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertNull(BluetoothUtils.getInstance().connectDeviceMac);
        assertEquals("蓝牙已经关闭", ShadowToast.getTextOfLatestToast());
    }
}
