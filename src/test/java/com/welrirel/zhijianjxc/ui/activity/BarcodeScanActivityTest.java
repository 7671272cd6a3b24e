package com.welrirel.zhijianjxc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.TestServer;
import com.welrirel.zhijianjxc.service.BarcodeScannerAddProductIntentService;
import com.welrirel.zhijianjxc.ui.fragment.CameraScanFragment;
import com.welrirel.zhijianjxc.util.BluetoothUtils;
import com.welrirel.zhijianjxc.util.CommonConst;
import com.welrirel.zhijianjxc.util.barcodeScan.BarcodeScannerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import cn.simonlee.xcodescanner.core.CameraScanner;

/**
 * The scan screen opened by its ACTION_VIEW link as the web page opens it, with the server
 * stand-in behind the product lookups. The camera is shown pictures of barcodes; the gun and the
 * PDA are played by their broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanActivityTest {

    /**
     * Barcodes the stub server knows: SHIRT resolves to product 101 and JEANS to product 102, as
     * the assertions below show.
     */
    private static final String SHIRT = "6901234567892";
    private static final String JEANS = "6909876543210";

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The helper's product list outlives any one activity, so it is emptied before each test.
        BarcodeScannerHelper.getInstance().products.clear();
        // Static state: the serial-number test sets it to 1, so it is put back to 0 here.
        CommonConst.lastPage = 0;
    }

    private ActivityController<BarcodeScanActivity> screen;

    @After
    public void tearDown() {
        // Only the gun-and-PDA test sets this property; clearing it keeps the check off for later
        // tests.
        System.clearProperty("robolectric.validateReceiverExportFlags");
        // Every test must call open first, or screen is null here.
        screen.pause().stop().destroy();
        CommonConst.isPDA = false;
    }

    private BarcodeScanActivity open(String query) {
        // The query string carries the screen's options; the cookie and host go in as extras.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("zhijianjxc://scan?" + query))
                .putExtra("ecp_cookie", "ecp_cookie=abc")
                .putExtra("host", "");
        // setup runs create, start, resume and makes the screen visible, so views and fragments
        // exist when the test looks them up.
        screen = Robolectric.buildActivity(BarcodeScanActivity.class, intent).setup();
        return screen.get();
    }

    /** The camera page, as its preview surface comes up. */
    private static void surfaceReady(BarcodeScanActivity activity) {
        View preview = activity.findViewById(R.id.textureView);
        // The preview callback is delivered by hand, and only to the CameraScanFragment, with the
        // preview view's size.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CameraScanFragment) {
                ((CameraScanFragment) fragment).onSurfaceTextureAvailable(new SurfaceTexture(0), preview.getWidth(), preview.getHeight());
            }
        }
    }

    /**
     * Holds the code in front of the camera for three frames, as the page needs to take it. The
     * camera's frames are twice the preview's size, the code in their middle.
     */
    private static void showCode(String code) throws Exception {
        // A 400 by 120 image placed at x 120 and y 180 in a 640 by 480 frame sits centred: (640 -
        // 400) / 2 = 120 and (480 - 120) / 2 = 180.
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 400, 120);
        int width = 640, height = 480;
        // NV21 is a full-size luma plane followed by a half-size chroma plane: 640 * 480 * 3 / 2 =
        // 460800 bytes. Filling with 128 sets the chroma to neutral grey.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int bx = x - 120, by = y - 180;
                boolean black = bx >= 0 && by >= 0 && bx < bars.getWidth() && by < bars.getHeight() && bars.get(bx, by);
                // Only the luma plane is written: 0 for a bar pixel and 255 everywhere else.
                nv21[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        // The page pauses the decoder for 100 ms after each code it takes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (int i = 0; i < 3; i++) {
            CameraScanner.showFrame(nv21, width, height);
        }
    }

    private static void await(Activity activity, int totalId, String total) throws InterruptedException {
        TextView view = activity.findViewById(totalId);
        // Up to 100 rounds of 50 ms, about 5 s. Each round idles the main looper so that lookup
        // results posted to it can update the total.
        for (int i = 0; i < 100 && !total.equals(view.getText().toString().trim()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(total, view.getText().toString().trim());
    }

    private static JsonArray result(Activity activity) {
        // The result is read only from a screen that is finishing and has set RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // json_result holds a JSON array with one object per product id.
        return JsonParser.parseString(shadowOf(activity).getResultIntent().getStringExtra("json_result")).getAsJsonArray();
    }

    private static JsonObject product(JsonArray result, String id) {
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return result.get(i).getAsJsonObject();
            }
        }
        // The message includes the whole array, so a missing id shows what was returned instead.
        throw new AssertionError("no product " + id + " in " + result);
    }

    @Test
    public void withoutADepotTheCodeReadIsReturned() throws Exception {
        // No depot_id in the link, so the screen returns the raw code, with color_id and size_id
        // passed back unchanged.
        BarcodeScanActivity activity = open("color_id=11&size_id=21");
        surfaceReady(activity);
        showCode(SHIRT);
        // Plain sleeps without idling the looper, about 2 s in all.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(SHIRT, result.getStringExtra("barcode"));
        assertEquals("11", result.getStringExtra("color_id"));
        assertEquals("21", result.getStringExtra("size_id"));
    }

    @Test
    public void withADepotCodesAreLookedUpListedAndReturned() throws Exception {
        BarcodeScanActivity activity = open("depot_id=1&depot_name=总仓&customer_id=7&ordertype=1&is_manager=true");
        // The depot name from the link shows in the header.
        assertEquals("仓库：总仓", ((TextView) activity.findViewById(R.id.depot_name_text)).getText().toString());
        surfaceReady(activity);
        showCode(SHIRT);
        await(activity, R.id.camera_textViewTotalNumber, "1");
        // Waits before the next code; showCode itself only advances the looper by 200 ms.
        Thread.sleep(1100);
        showCode(JEANS);
        await(activity, R.id.camera_textViewTotalNumber, "2");
        Thread.sleep(1100);
        showCode(SHIRT);
        await(activity, R.id.camera_textViewTotalNumber, "3");
        Thread.sleep(1100);
        // A code the stub server does not know leaves the total at 3.
        showCode("UNKNOWN-1");
        Thread.sleep(300);
        await(activity, R.id.camera_textViewTotalNumber, "3");

        activity.findViewById(R.id.confirm_button).performClick();
        JsonArray result = result(activity);
        // Three reads of two products give two entries: the shirt is one entry with count 2.
        assertEquals(2, result.size());
        JsonObject shirt = product(result, "101");
        assertEquals(2f, shirt.getAsJsonArray("list").get(0).getAsJsonObject().get("count").getAsFloat(), 0f);
        assertEquals(25f, shirt.getAsJsonArray("list").get(0).getAsJsonObject().get("stock").getAsFloat(), 0f);
        assertEquals(59f, shirt.get("amt").getAsFloat(), 0f);
        assertEquals("1", shirt.get("depotId").getAsString());
        assertEquals(1f, product(result, "102").getAsJsonArray("list").get(0).getAsJsonObject().get("count").getAsFloat(), 0f);
    }

    /** What the gun (or the PDA) reads goes to the lookup service; the test runs the service. */
    private static void runLookup(Activity activity) {
        // Robolectric records started services without running them, so the next one is taken and
        // started here. A null intent means the read was never forwarded.
        Intent lookup = shadowOf(activity).getNextStartedService();
        assertEquals(BarcodeScannerAddProductIntentService.class.getName(), lookup.getComponent().getClassName());
        Robolectric.buildService(BarcodeScannerAddProductIntentService.class, lookup).create().startCommand(0, 1);
    }

    private static void gunReads(Activity activity, String code) {
        // Gun reads arrive as this local broadcast, with the same action and extra that the SPP
        // reader uses in BluetoothScanActivityTest.
        BluetoothUtils.getInstance().localBroadcastManager.sendBroadcast(
                new Intent("com.welrirel.zhijianjxc.ACTION_BARCODE_SPP_SCANNER_READ").putExtra("INTENT_SCANNER_READ", code));
        // Idling delivers the broadcast, so the screen can start its lookup service before
        // runLookup looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        runLookup(activity);
    }

    @Test
    public void gunAndPdaReadsAreLookedUpAndReturned() throws Exception {
        // The PDA read below depends on this flag; tearDown resets it.
        CommonConst.isPDA = true;
        // As Android 14 does for an app that targets 34: a receiver must say whether it is exported.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        BarcodeScanActivity activity = open("depot_id=1&ordertype=1");
        gunReads(activity, SHIRT);
        await(activity, R.id.textViewTotalNumber, "1");
        // The PDA path uses a system broadcast with its own action and extra name, unlike the
        // gun's local one.
        activity.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", JEANS));
        shadowOf(Looper.getMainLooper()).idle();
        runLookup(activity);
        await(activity, R.id.textViewTotalNumber, "2");

        activity.findViewById(R.id.buttonFinish).performClick();
        JsonArray result = result(activity);
        assertEquals(2, result.size());
        product(result, "101");
        product(result, "102");
    }

    @Test
    public void aListedPriceTakesDecimalsAndTheTotalFollows() throws Exception {
        BarcodeScanActivity activity = open("depot_id=1&ordertype=1&is_manager=true");
        gunReads(activity, JEANS);
        await(activity, R.id.textViewTotalNumber, "1");
        EditText price = activity.findViewById(R.id.product_line_price);
        // The stub's price for JEANS is shown as a float string.
        assertEquals("159.0", price.getText().toString());
        // The field is first shortened from 159.0 to 159. and then replaced with 159.5, so the
        // total is checked against the final text.
        price.getText().delete(price.length() - 1, price.length());
        price.setText("159.5");
        // One item at 159.5, so the total money equals the unit price.
        await(activity, R.id.textViewTotalMoney, "159.5");
    }

    @Test
    public void serialNumbersAreTakenOnceAndReturnedOneItemEach() throws Exception {
        // Set before opening; setUp puts it back to 0 for the other tests.
        CommonConst.lastPage = 1;
        BarcodeScanActivity activity = open("depot_id=1&ordertype=1&sn_setting=1&type=0");
        gunReads(activity, "SN202001");
        await(activity, R.id.textViewTotalNumber, "1");
        gunReads(activity, "SN202002");
        await(activity, R.id.textViewTotalNumber, "2");
        // A plain barcode of the same product is added too, as an item with an empty serial.
        gunReads(activity, JEANS);
        await(activity, R.id.textViewTotalNumber, "3");

        // A serial already listed is refused before any lookup.
        BluetoothUtils.getInstance().localBroadcastManager.sendBroadcast(
                new Intent("com.welrirel.zhijianjxc.ACTION_BARCODE_SPP_SCANNER_READ").putExtra("INTENT_SCANNER_READ", "SN202001"));
        shadowOf(Looper.getMainLooper()).idle();
        // Read after the duplicate is broadcast and before its lookup runs, so an unchanged count
        // shows that no request went out.
        int calls = TestServer.get().calls("/ECP-OPEN/scm/product/qryOpByBarcode.json");
        runLookup(activity);
        assertEquals("序列号重复录入！", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, TestServer.get().calls("/ECP-OPEN/scm/product/qryOpByBarcode.json"));

        activity.findViewById(R.id.buttonFinish).performClick();
        // All three reads are product 102 and stay separate items in read order, rather than one
        // merged count.
        JsonArray items = product(result(activity), "102").getAsJsonArray("list");
        assertEquals(3, items.size());
        assertEquals("SN202001", items.get(0).getAsJsonObject().get("productSn").getAsString());
        assertEquals(1f, items.get(0).getAsJsonObject().get("count").getAsFloat(), 0f);
        assertEquals("SN202002", items.get(1).getAsJsonObject().get("productSn").getAsString());
        assertEquals("", items.get(2).getAsJsonObject().get("productSn").getAsString());
        assertEquals(1f, items.get(2).getAsJsonObject().get("count").getAsFloat(), 0f);
        // The barcode item has no stockStatus key at all.
        assertNull(items.get(2).getAsJsonObject().get("stockStatus"));
    }
}
