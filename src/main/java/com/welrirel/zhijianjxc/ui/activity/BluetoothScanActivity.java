/*
 * Lists nearby Bluetooth devices and, once the user picks one, either bonds with it as a printer
 * or hands it to the barcode scanner link, depending on the mode passed in the intent. onCreate
 * checks permissions first and may show a dialog whose outcome comes back through
 * onRequestPermissionsResult. It then binds views, builds the list, registers the receiver and
 * starts a scan if permission is already held. The list shows the BluetoothUtils singleton's
 * device list, refreshed by the receiver on each discovery broadcast. Bond and SPP connection
 * broadcasts drive the button text and end the activity with RESULT_OK and the print data.
 */
package com.welrirel.zhijianjxc.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.itonapp.uart.SppUart;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.adapter.BluetoothDeviceAdapter;
import com.welrirel.zhijianjxc.bean.Bluetooth;
import com.welrirel.zhijianjxc.service.BluetoothPrintSocketService;
import com.welrirel.zhijianjxc.util.BluetoothUtils;
import com.welrirel.zhijianjxc.util.LogUtil;
import com.welrirel.zhijianjxc.util.barcodeScan.BarcodeScannerHelper;
import com.welrirel.zhijianjxc.util.barcodeScan.BarcodeUartCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙扫描
 */
public class BluetoothScanActivity extends Activity {

    private static final String TAG = "BluetoothScanActivity";
    /**
     * Matches the system enable-Bluetooth prompt with its result in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 111;
    private static final int REQUEST_CODE_REQUEST_PERMISSIONS = 911;
    /**
     * Intent extra key for the scan mode; a missing extra gives 0, which matches neither
     * MODE_NORMAL nor MODE_SPP.
     */
    public static final String INTENT_MODE = "INTENT_MODE";
    public static final int MODE_NORMAL = 1;    // 常规
    public static final int MODE_SPP = 2;       // 透传SPP

    private RecyclerView recyclerView;
    private Button buttonScan;
    private TextView textViewConfigReceipt, textViewBack;

    /**
     * Compared with PRINT_RECEIPT to decide whether the receipt settings link is shown; 0 when the
     * extra is absent.
     */
    private int printType = 0;
    private BluetoothDeviceAdapter adapter;
    private BluetoothReceiver bluetoothReceiver;
    private int mode = 0;   // 蓝牙扫描模式

    /**
     * JSON-like print payload from the caller, passed on to the receipt settings screen and
     * returned unchanged in the result intent.
     */
    private String data;

    /**
     * One Timer for the delayed finish after an SPP connection; onDestroy cancels it so no finish
     * runs after destruction.
     */
    private Timer timer = new Timer();
    /**
     * Set when an SPP link drops or resets, so a finish already scheduled on the timer does
     * nothing.
     */
    private boolean isCanceled = false;
    /**
     * Blocks further list taps while a bond or connection is in progress; cleared on failure,
     * disconnect or an unusable mode.
     */
    private boolean isConnecting = false;
    /**
     * Address of the device being bonded in normal mode, used to ignore bond broadcasts for other
     * devices.
     */
    private String pairingMac;

    /**
     * Number of permission results still expected; reaches 0 or less when every request has
     * answered.
     */
    private int permissionsResultCount = 0;
    /**
     * Denied permissions so far; the scan button only starts a scan while this is 0.
     */
    private int permissionsResultDeniedCount = 0;
    /**
     * Permissions still to request one by one on Android 10 and 11; stays null on other versions.
     */
    private String[] pendingPermissions;

    /**
     * Returns true when every permission needed for this OS version is granted. Otherwise it
     * starts the request dialog for the missing ones and returns false, so the scan waits for
     * onRequestPermissionsResult. Below Android 6.0 the list is empty and the result is always
     * true.
     */
    private boolean checkBluetoothPermission() {
        String[] permissions = {};
        String[] permissionsName = {};
        int osVersion = Build.VERSION.SDK_INT;
        if (osVersion >= Build.VERSION_CODES.M) {
            if (osVersion <= Build.VERSION_CODES.P) { // Android 6.0 ~ 9.0
                permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                permissionsName = new String[]{getString(R.string.bluetooth_permission_access_coarse_location)};
            } else if (osVersion <= Build.VERSION_CODES.R) {
                permissions = new String[]{ // Android 10.0 or 11.0
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                };
                permissionsName = new String[]{
                        getString(R.string.bluetooth_permission_access_fine_location),
                        getString(R.string.bluetooth_permission_access_coarse_location),
                        getString(R.string.bluetooth_permission_access_background_location),
                };
            } else if (osVersion >= Build.VERSION_CODES.R) {
                // Only versions above R reach this branch, since R itself is taken by the branch
                // before.
                permissions = new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                };
                permissionsName = new String[]{
                        getString(R.string.bluetooth_permission_bluetooth_scan),
                        getString(R.string.bluetooth_permission_bluetooth_connect),
                };
            }
        }

        List<String> deniedPermissionList = new ArrayList<>();
        List<String> deniedPermissionNameList = new ArrayList<>();
        // permissions and permissionsName are parallel arrays, so index i keeps each permission
        // paired with its display name.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // 检查权限是否已授予
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
                deniedPermissionNameList.add(permissionsName[i]);
            }
        }
        // 权限请求
        if (!deniedPermissionList.isEmpty()) {    // 是否已给予权限
            // For example, on Android 12 with only BLUETOOTH_CONNECT missing, one permission and
            // one name go to the dialog.
            requestBluetoothPermission(deniedPermissionList.toArray(new String[0]), deniedPermissionNameList.toArray(new String[0]));
            return false;
        }

        return true;
    }

    // 权限申请
    private void requestBluetoothPermission(String[] permissions, String[] permissionsName) {
        // Both counters start at the number asked for. If the user declines or dismisses the
        // dialog, the denied count stays nonzero, so the scan button keeps showing the rejection
        // text.
        permissionsResultDeniedCount = permissionsResultCount = permissions.length;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.bluetooth_permission_dialog_title);
        builder.setMessage(getString(R.string.bluetooth_permission_dialog_message_left) + String.join("、", permissionsName) + getString(R.string.bluetooth_permission_dialog_message_right));
        builder.setPositiveButton(R.string.bluetooth_permission_dialog_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Accepting the dialog clears the denial state; the system results then count it
                // up again.
                permissionsResultDeniedCount = 0;
                int osVersion = Build.VERSION.SDK_INT;
                // On Android 10 and 11 each permission gets its own request, one after the other:
                // a request made while another is open is refused. onRequestPermissionsResult asks
                // for the next, so three permissions give three callbacks of one result each, and
                // the pending count goes 3, 2, 1, 0 before the outcome is decided.
                if (osVersion > Build.VERSION_CODES.P && osVersion <= Build.VERSION_CODES.R) {
                    // Android 10、11 中逐个请求权限
                    pendingPermissions = permissions;
                    ActivityCompat.requestPermissions(BluetoothScanActivity.this, new String[]{permissions[0]}, REQUEST_CODE_REQUEST_PERMISSIONS);
                } else {
                    // All other versions ask for everything at once and get a single callback
                    // carrying every result.
                    ActivityCompat.requestPermissions(BluetoothScanActivity.this, permissions, REQUEST_CODE_REQUEST_PERMISSIONS);
                }
            }
        });

        builder.setNegativeButton(R.string.bluetooth_permission_dialog_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setText(R.string.bluetooth_scanned_reject);
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scan);

        // 获取打印信息
        data = getIntent().getStringExtra(BluetoothPrintSocketService.INTENT_DATA);
        printType = getIntent().getIntExtra(BluetoothPrintSocketService.INTENT_PRINT_TYPE, 0);

        // A missing mode only shows a warning here; the activity stays open, and a later tap on a
        // device hits the default case.
        mode = getIntent().getIntExtra(INTENT_MODE, 0);
        if (mode == 0) {
            Toast.makeText(this, R.string.bluetooth_mode_error, Toast.LENGTH_SHORT).show();
        }

        // The permission check runs before the views are bound, but its dialog result arrives
        // later, after the button exists.
        boolean permitted = checkBluetoothPermission();
        findViewById();
        initRecyclerView();
        initReceiver();
        // Without permission the scan is started later from onRequestPermissionsResult once
        // everything is granted.
        if (permitted) startScan();
        // Runs after initRecyclerView because it sets a listener on the adapter created there.
        monitor();
    }

    /**
     * 控件获取
     */
    private void findViewById() {
        textViewBack = findViewById(R.id.textViewBack);
        textViewConfigReceipt = findViewById(R.id.textViewConfigReceipt);
        buttonScan = findViewById(R.id.buttonScan);
        recyclerView = findViewById(R.id.recyclerView);

        // For a receipt the intent_data extra must be present, otherwise contains is called on
        // null.
        if (printType == BluetoothPrintSocketService.PRINT_RECEIPT && !data.contains("\"hex\"")) {   // 非16进制需要配置
            // Shows a link to PrintReceiptMessageSetActivity when the receipt data has no "hex"
            // key.
            textViewConfigReceipt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 监听器设置
     */
    private void monitor() {
        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textViewConfigReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configReceipt();
            }
        });
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a rejection the button only shows the rejection again; permissions are not
                // asked for a second time.
                if (permissionsResultDeniedCount == 0) startScan();
                else setText(R.string.bluetooth_scanned_reject);
            }
        });
        adapter.setOnClickListener(new BluetoothDeviceAdapter.OnClickListener() {
            @Override
            public void click(Bluetooth bluetooth) {
                // Ignores taps while an earlier device is still bonding or connecting.
                if (isConnecting) return;
                isConnecting = true;
                BluetoothAdapter bluetoothAdapter = BluetoothUtils.getInstance().getBluetoothAdapter();
                BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(bluetooth.getMacAddress());
                // Discovery is stopped before bonding or connecting; the scan button stays
                // disabled unless a discovery-finished broadcast arrives.
                bluetoothAdapter.cancelDiscovery();

                // Bluetooth may have been turned off since the scan, so the busy flag is reset
                // before returning.
                if (!BluetoothUtils.getInstance().isEnable()) {
                    Toast.makeText(BluetoothScanActivity.this, R.string.bluetooth_disable, Toast.LENGTH_SHORT).show();
                    isConnecting = false;
                    return;
                }

                switch (mode) {
                    case MODE_NORMAL:
                        try {
                            // Stored before createBond so the bond-state broadcast can be matched
                            // to this device.
                            pairingMac = bluetoothDevice.getAddress();
                            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                setText(R.string.bluetooth_pairing);
                                // The outcome arrives as ACTION_BOND_STATE_CHANGED in the
                                // receiver. A device already in the bonding state takes neither
                                // branch and waits for that broadcast too.
                                bluetoothDevice.createBond();
                            } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                setText(R.string.bluetooth_paired);
                                // Stores the chosen printer address on the singleton for code
                                // outside this activity.
                                BluetoothUtils.getInstance().connectDeviceMac = bluetoothDevice.getAddress();
                                setFinish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MODE_SPP:
                        setText(R.string.bluetooth_pairing);
                        // Replaces the shared scanner UART with a new SppUart for this device. The
                        // activity then follows the link through ACTION_BARCODE_SPP_STATE_CHANGE
                        // broadcasts on the local broadcast manager.
                        BarcodeScannerHelper.getInstance().uart = new SppUart(BluetoothScanActivity.this, new BarcodeUartCallback());
                        BarcodeScannerHelper.getInstance().uart.uartAccept();
                        BarcodeScannerHelper.getInstance().bluetoothDevice = bluetoothDevice;
                        BarcodeScannerHelper.getInstance().reConnect();
                        break;
                    default:
                        Toast.makeText(BluetoothScanActivity.this, R.string.bluetooth_mode_error, Toast.LENGTH_SHORT).show();
                        isConnecting = false;
                }
            }
        });
    }

    /**
     * 扫描蓝牙
     */
    private void startScan() {
        // The button stays disabled until discovery finishes, Bluetooth turns out to be
        // unsupported, or the user refuses to enable it.
        buttonScan.setClickable(false); // 禁用按钮
        if (BluetoothUtils.getInstance().isSupport()) {
            if (BluetoothUtils.getInstance().isEnable()) {
                scanBluetooth();
            } else {    // 启动蓝牙
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // If the user agrees, onActivityResult starts the scan.
                startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
            }
        } else {
            Toast.makeText(this, R.string.bluetooth_not_support, Toast.LENGTH_SHORT).show();
            buttonScan.setClickable(true);
        }
    }

    /**
     * 初始化显示列表
     */
    private void initRecyclerView() {
        // 设置适配
        adapter = new BluetoothDeviceAdapter(this, BluetoothUtils.getInstance().bluetoothArrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this)); // 设置布局管理器
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL)); // 添加Item分割线
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化接收机
     */
    private void initReceiver() {
        // Needs the adapter from initRecyclerView, so it must run after it.
        bluetoothReceiver = new BluetoothReceiver(adapter);

        // 监听蓝牙配对状态
        IntentFilter intentFilterStateChanged = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        // 蓝牙发现，适配器状态改变
        IntentFilter intentFilterDiscovery = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter intentFilterDiscoveryFinished = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // 扫码模块相关
        IntentFilter intentFilterBarcodeScannerDeviceChange = new IntentFilter(BluetoothUtils.ACTION_BARCODE_SPP_STATE_CHANGE);

        // The same receiver is registered once per system action; one unregisterReceiver call in
        // onDestroy removes all three.
        registerReceiver(bluetoothReceiver, intentFilterStateChanged);
        registerReceiver(bluetoothReceiver, intentFilterDiscovery);
        registerReceiver(bluetoothReceiver, intentFilterDiscoveryFinished);

        // The scanner state action goes through the local broadcast manager, so it is registered
        // and unregistered there separately.
        BluetoothUtils.getInstance().localBroadcastManager.registerReceiver(bluetoothReceiver, intentFilterBarcodeScannerDeviceChange);
    }

    private void scanBluetooth() {
        // The list is shared with the adapter, so clearing it drops the previous scan's results
        // before new devices arrive.
        BluetoothUtils.getInstance().bluetoothArrayList.clear();
        BluetoothUtils.getInstance().scan();
        if (mode == MODE_SPP) setText(R.string.bluetooth_scanning_spp);
        else setText(R.string.bluetooth_scanning);
    }

    /**
     * 配置扫描信息
     */
    private void setText(int resId) {
        // Guards calls made before findViewById has bound the button.
        if (buttonScan != null) buttonScan.setText(resId);
    }

    /**
     * 配置打印信息
     */
    private void configReceipt() {
        Intent intent = new Intent(BluetoothScanActivity.this, PrintReceiptMessageSetActivity.class);
        intent.putExtra(BluetoothPrintSocketService.INTENT_DATA, data);
        intent.putExtra(BluetoothPrintSocketService.INTENT_PRINT_TYPE, printType);
        startActivity(intent);
    }

    /**
     * 卸载
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations must be undone here; the shared device list is cleared too, so the
        // next screen starts empty.
        unregisterReceiver(bluetoothReceiver);    // 监听蓝牙配对
        BluetoothUtils.getInstance().localBroadcastManager.unregisterReceiver(bluetoothReceiver);
        BluetoothUtils.getInstance().bluetoothArrayList.clear();
        // Cancels a pending delayed finish so it cannot run on a destroyed activity.
        timer.cancel();
    }

    /**
     * 结束本活动
     */
    private void setFinish() {
        LogUtil.e(TAG, "setFinish.");
        // Called from the UI thread in normal mode and from the timer thread after an SPP
        // connection.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(BluetoothPrintSocketService.INTENT_DATA, data);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }


    /**
     * 蓝牙的Receiver
     * 1. 扫描广播接收器
     * 2. 扫码模块广播接收器
     */
    private class BluetoothReceiver extends BroadcastReceiver {

        /**
         * The same adapter instance shown by the RecyclerView; notified after each discovered
         * device.
         */
        private BluetoothDeviceAdapter adapter;

        public BluetoothReceiver(BluetoothDeviceAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a null String would throw, so broadcasts without an action are dropped.
            if (intent.getAction() == null) return;
            switch (intent.getAction()) {
                // 发现
                case BluetoothDevice.ACTION_FOUND:
                    try {
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
                        int majorDeviceClass = bluetoothClass.getMajorDeviceClass();
                        // Passes the device together with the mode and major device class to
                        // BluetoothUtils.check before the list is refreshed.
                        BluetoothUtils.check(new Bluetooth(bluetoothDevice.getName(), bluetoothDevice.getAddress()), mode, majorDeviceClass);

                        // 刷新Adapter
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // Any exception while reading one device is printed and only that device
                        // is skipped; discovery goes on.
                        e.printStackTrace();
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    // Discovery over: the button becomes usable again and prompts the user to pick
                    // a device.
                    setText(R.string.bluetooth_scanned_select);
                    buttonScan.setClickable(true);
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only the printer that this screen is pairing counts.
                    if (mode != MODE_NORMAL || !device.getAddress().equals(pairingMac)) break;
                    // BOND_NONE after a bond attempt means it failed or was removed, so the saved
                    // address is cleared and another tap is allowed.
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_NONE:
                            setText(R.string.bluetooth_un_pair);
                            BluetoothUtils.getInstance().connectDeviceMac = null;
                            isConnecting = false;

                            break;
                        case BluetoothDevice.BOND_BONDING:
                            setText(R.string.bluetooth_pairing);
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            setText(R.string.bluetooth_paired);
                            try {
                                BluetoothUtils.getInstance().connectDeviceMac = device.getAddress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Bonding done: the result carries the print data back to the caller.
                            setFinish();
                            break;
                    }
                    break;
                case BluetoothUtils.ACTION_BARCODE_SPP_STATE_CHANGE:
                    // A missing state extra reads as STATE_NONE and is handled as unpaired.
                    switch (intent.getIntExtra(BluetoothUtils.INTENT_CONNECT_STATE, BarcodeUartCallback.STATE_NONE)) {
                        case BarcodeUartCallback.STATE_NONE:
                            // 未配对
                            isCanceled = true;
                            // Setting isCanceled here stops a finish that the connected state may
                            // already have scheduled.
                            setText(R.string.bluetooth_un_pair);
                            isConnecting = false;
                            break;
                        case BarcodeUartCallback.STATE_CONNECTING:
                            // 配对中
                            setText(R.string.bluetooth_pairing);
                            break;
                        case BarcodeUartCallback.STATE_CONNECTED:
                            // 已配对，延时结束
                            setText(R.string.bluetooth_paired);
                            // The finish waits 1500 ms and runs on the Timer's thread. A state
                            // none or disconnected arriving within that time stops it through
                            // isCanceled, which each new connection clears.
                            isCanceled = false;
                            // Runs on the Timer thread, not the UI thread.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (isCanceled) return;
                                    setFinish();
                                }
                            }, 1500);
                            break;
                        case BarcodeUartCallback.STATE_DISCONNECTED:
                            // 断开连接
                            isCanceled = true;
                            // Unlike STATE_NONE, a disconnect also makes the scan button usable
                            // again.
                            buttonScan.setClickable(true);
                            setText(R.string.bluetooth_disconnected);
                            isConnecting = false;
                            break;
                    }
                    break;
            }
        }

    }


    /**
     * 设置回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the enable-Bluetooth prompt started in startScan.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                scanBluetooth();
            } else {
                LogUtil.i(TAG, "onActivityResult: 用户拒绝打开蓝牙");
                Toast.makeText(this, R.string.bluetooth_disable, Toast.LENGTH_SHORT).show();
                // Refusal re-enables the button that startScan disabled.
                buttonScan.setClickable(true);
            }
        }
    }


    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSIONS) {
            // 拒绝权限
            if (grantResults.length == 0) {
                // An empty result means the request was cancelled; it is counted as one denial
                // with nothing left pending, so the outcome below is rejection.
                permissionsResultDeniedCount =1;
                permissionsResultCount = 0;
            } else {
                // Subtracts the answers received. On Android 12 asking for two permissions, one
                // callback brings 2 results and the count drops from 2 to 0.
                permissionsResultCount -= grantResults.length;
                for (int i : grantResults) {
                    if (i == PackageManager.PERMISSION_DENIED) permissionsResultDeniedCount++;
                }
                if (permissionsResultCount > 0 && pendingPermissions != null) {
                    // The next permission index is total minus remaining. With three permissions,
                    // remaining goes 2 then 1, requesting index 1 then index 2.
                    ActivityCompat.requestPermissions(this, new String[]{pendingPermissions[pendingPermissions.length - permissionsResultCount]}, REQUEST_CODE_REQUEST_PERMISSIONS);
                }
            }
            // Decided only after the last expected result; a single denial anywhere blocks the
            // scan.
            if (permissionsResultCount <= 0) {
                if (permissionsResultDeniedCount == 0) {
                    setText(R.string.bluetooth_scanned_allowed);
                    startScan();
                } else {
                    setText(R.string.bluetooth_scanned_reject);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
