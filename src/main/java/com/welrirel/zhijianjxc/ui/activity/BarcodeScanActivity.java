/*
 * Hosts a two-page scanner, with camera scanning on page 0 and a barcode gun on page 1, configured
 * from the query parameters of an ACTION_VIEW intent. onCreate reads the intent into fields and
 * packs them into one Bundle that both fragments receive. It then tries to reconnect a Bluetooth
 * scanner that was used before. Selecting a page sets the camera fragment's isPreview flag. The
 * current page is saved to CommonConst.lastPage on finish and restored on the next launch, and
 * some values are also written to static CommonConst fields.
 */
package com.welrirel.zhijianjxc.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.itonapp.uart.SppUart;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.adapter.ScanPagerAdapter;
import com.welrirel.zhijianjxc.ui.fragment.BarcodeGunFragment;
import com.welrirel.zhijianjxc.ui.fragment.CameraScanFragment;
import com.welrirel.zhijianjxc.util.BluetoothUtils;
import com.welrirel.zhijianjxc.util.CommonConst;
import com.welrirel.zhijianjxc.util.barcodeScan.BarcodeScannerHelper;
import com.welrirel.zhijianjxc.util.barcodeScan.BarcodeUartCallback;

public class BarcodeScanActivity extends FragmentActivity {

   /**
    * Set to true only when depot_id is non-empty, and then passed to both fragments.
    */
   boolean needToJson = false;

    private ViewPager viewPager;
    private CameraScanFragment cameraScanFragment;
    private BarcodeGunFragment barcodeGunFragment;

    private ScanPagerAdapter scanPagerAdapter;

    private String color_id;
    private String size_id;
    /**
     * getQueryParameter returns null for an absent key, so these defaults can be replaced by null.
     * TextUtils.isEmpty treats null and "" alike.
     */
    private String depot_id = "";
    private String depot_name = "";
    private String customer_id = "";
    private int ordertype = 0;
    private String ecp_cookie;
    private String h5host = "";
    private Integer sn_setting = 0;
    private Integer tracking_type = 0;
    private Integer ordertype_type = 0;

    /**
     * Stays true unless ordertype is 0 and the URI carries is_manager=false.
     */
    private boolean is_manager = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcodes_scan);

        initIntent();

        initView();

        connect();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // Fields are filled only for an ACTION_VIEW intent that has data. Otherwise every field
        // keeps its default.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if(uri!=null){
                customer_id = uri.getQueryParameter("customer_id");
                color_id = uri.getQueryParameter("color_id");
                size_id = uri.getQueryParameter("size_id");
                // The cookie and host come from intent extras, not from the URI.
                ecp_cookie = intent.getStringExtra("ecp_cookie");
                h5host = intent.getStringExtra("host");
                depot_id = uri.getQueryParameter("depot_id");
                depot_name = uri.getQueryParameter("depot_name");
                if (!TextUtils.isEmpty(uri.getQueryParameter("sn_setting"))) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric value, and
                    // nothing here catches it. The same holds for the parses below.
                    sn_setting = Integer.parseInt(uri.getQueryParameter("sn_setting"));
                }

                if (!TextUtils.isEmpty(uri.getQueryParameter("tracking_type"))) {
                    tracking_type = Integer.parseInt(uri.getQueryParameter("tracking_type"));
                }
                if (!TextUtils.isEmpty(uri.getQueryParameter("ordertype"))) {
                    this.ordertype = Integer.parseInt(uri.getQueryParameter("ordertype"));
                }
                // An absent "type" resets the value to 0. Either way the result is copied to
                // CommonConst.ordertype_type.
                if (!TextUtils.isEmpty(uri.getQueryParameter("type"))) {
                    this.ordertype_type = Integer.parseInt(uri.getQueryParameter("type"));
                } else {
                    ordertype_type = 0;
                }
                CommonConst.ordertype_type = ordertype_type;
                String is_manager = uri.getQueryParameter("is_manager");

                // Any value other than "false", including "", counts as true.
                if (is_manager != null) {
                    if(ordertype == 0) {
                        if (is_manager.equals("false")) {
                            this.is_manager = false;
                        } else {
                            this.is_manager = true;
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(depot_id)) {
            needToJson = true;
        }
        if (needToJson) {
            // permitAll lifts StrictMode's disk and network checks for the main thread while
            // needToJson is set.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        scanPagerAdapter = new ScanPagerAdapter(getSupportFragmentManager());
        // The same Bundle instance is passed to both fragment factories.
        Bundle bundle = new Bundle();
        bundle.putString("color_id", color_id);
        bundle.putString("size_id", size_id);
        bundle.putBoolean("needToJson", needToJson);
        bundle.putString("depot_id", depot_id);
        bundle.putString("depot_name", depot_name);
        bundle.putInt("ordertype", ordertype);
        bundle.putString("ecp_cookie", ecp_cookie);
        bundle.putString("h5host", h5host);
        bundle.putString("customer_id", customer_id);
        bundle.putBoolean("is_manager", this.is_manager);
        bundle.putInt("sn_setting", sn_setting);
        bundle.putInt("tracking_type", tracking_type);
        checkSnSetting();
        cameraScanFragment = CameraScanFragment.newInstance(bundle);
        barcodeGunFragment = BarcodeGunFragment.newInstance(bundle);
        // The order of insertion fixes the page indexes, camera at 0 and gun at 1. setItem(1) in
        // onResume and the saved lastPage rely on this order.
        scanPagerAdapter.addFragment(cameraScanFragment);
        scanPagerAdapter.addFragment(barcodeGunFragment);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPreview(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(scanPagerAdapter);
        // Reopens the page that was current when the activity last finished.
        setItem(CommonConst.lastPage);
    }

    public void setItem(int position) {
        // ViewPager does not fire onPageSelected when the page is already current, so setPreview
        // is called directly as well.
        viewPager.setCurrentItem(position, true);
        setPreview(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a PDA the gun page is forced on every resume. Otherwise only the preview flag is
        // re-synced.
        if (CommonConst.isPDA) {
            setItem(1);
        } else {
            setPreview(viewPager.getCurrentItem());
        }
    }

    @Override
    public void finish() {
        // Saved before super.finish, while viewPager still holds the page.
        CommonConst.lastPage = viewPager.getCurrentItem();
        super.finish();
    }

    private void setPreview(int index) {
        // isPreview is true only when the selected page is the camera fragment.
        cameraScanFragment.isPreview = scanPagerAdapter.getItem(index) instanceof CameraScanFragment;
    }

    private void connect() {
        // Runs only when neither the helper nor BluetoothUtils holds a device.
        if (BarcodeScannerHelper.getInstance().bluetoothDevice == null && BluetoothUtils.getInstance().connectDeviceMac == null) { //第一次进入扫描二维码界面时需要判断是否连接蓝牙
            String bluetoothAddress = BarcodeScannerHelper.getInstance().getLastConnectBluetooth();
            // No address is stored when no scanner was connected before, so nothing happens.
            if (bluetoothAddress == null)
                return;

            // With the Bluetooth adapter disabled, the reconnect is skipped.
            if (!BluetoothUtils.getInstance().isEnable())
                return;

            try {
                // getRemoteDevice throws IllegalArgumentException for a malformed address; the
                // catch below handles it.
                BluetoothDevice device = BluetoothUtils.getInstance().getBluetoothAdapter().getRemoteDevice(bluetoothAddress);

                //上一次连接过扫码枪，重新连接一次
                BarcodeScannerHelper.getInstance().uart = new SppUart(BarcodeScanActivity.this, new BarcodeUartCallback());
                // The new uart is created and accepting, and the device is assigned, before
                // reConnect is called.
                BarcodeScannerHelper.getInstance().uart.uartAccept();

                BarcodeScannerHelper.getInstance().bluetoothDevice = device;
                BarcodeScannerHelper.getInstance().reConnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkSnSetting() {
        // Applies only when sn_setting is positive and tracking_type is 0.
        if (sn_setting > 0 && tracking_type == 0) {
            {
                if (ordertype_type != null) {
                    // Copies the intent's type to the shared static field.
                    CommonConst.ordertype_type = ordertype_type;
                } else {
                    CommonConst.banDecoding = true;
                    CommonConst.ordertype_type = 0;
                    final String[] arr = new String[]{ordertype == 0 ? "采购" : "销售", "退货"};
                    new AlertDialog.Builder(this)
                            .setTitle("序列号已启用，请选择：")
                            .setSingleChoiceItems(arr, CommonConst.ordertype_type, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    CommonConst.ordertype_type = i;
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    CommonConst.banDecoding = false;
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes every permission result on to the camera fragment, whatever the requestCode.
        cameraScanFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
