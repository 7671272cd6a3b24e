/*
 * A scanning screen hosted by BarcodeScanActivity takes barcodes from two sources: a Bluetooth SPP
 * scanner, whose reads and connection changes arrive as local broadcasts, and, on PDA devices, a
 * system broadcast carrying decoded data. The argument bundle read in onCreate chooses the mode
 * and supplies the values passed on. When needToJson is false, the first barcode is returned to
 * the host at once with the colour and size ids. Otherwise each barcode goes to
 * BarcodeScannerAddProductIntentService. The Finish button then turns the product list shared
 * through the BarcodeScannerHelper singleton into ScanResult objects and returns them as Gson
 * JSON. Connection-state broadcasts change the main button's text and click action between
 * connecting through BluetoothScanActivity and disconnecting.
 */
package com.welrirel.zhijianjxc.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.adapter.ProductRecyclerViewAdapter;
import com.welrirel.zhijianjxc.bean.Product;
import com.welrirel.zhijianjxc.bean.ScanResult;
import com.welrirel.zhijianjxc.service.BarcodeScannerAddProductIntentService;
import com.welrirel.zhijianjxc.ui.activity.BarcodeScanActivity;
import com.welrirel.zhijianjxc.ui.activity.BluetoothScanActivity;
import com.welrirel.zhijianjxc.util.BluetoothUtils;
import com.welrirel.zhijianjxc.util.CommonConst;
import com.welrirel.zhijianjxc.util.barcodeScan.BarcodeScannerHelper;
import com.welrirel.zhijianjxc.util.barcodeScan.BarcodeUartCallback;

import java.util.ArrayList;

public class BarcodeGunFragment extends Fragment {
    /**
     * Set by casting getActivity() in onActivityCreated, so hosting this fragment in any other
     * activity throws ClassCastException there.
     */
    private BarcodeScanActivity activity;
    private View rootView;
    private TextView textViewCamera;
    private RecyclerView recyclerView;

    private Button button;
    private BarcodeScannerReceiver barcodeScannerReceiver;

    /**
     * Request code used when starting BluetoothScanActivity; onActivityResult only reacts to
     * results that carry this code.
     */
    private static final int REQUEST_BLUETOOTH = 999;
    private SoundPool soundPool;
    private String color_id;
    private String size_id;
    /**
     * false means single-barcode mode, where the first scan finishes the activity. true means list
     * mode, where scans go to the add-product service and the Finish button returns JSON.
     */
    private boolean needToJson = false;
    /**
     * These defaults only survive when there is no argument bundle at all; otherwise onCreate
     * overwrites them, and Bundle.getString gives null for absent keys.
     */
    private String depot_id = "";
    private String depot_name = "";
    private int ordertype = 0;
    private String ecp_cookie;
    private String h5host = "";
    private String customer_id = "";
    /**
     * Bundle.getBoolean returns false for a missing key, so this stays true only when the fragment
     * has no arguments.
     */
    private boolean is_manager = true;
    private Button buttonFinish;
    private TextView textViewTotalMoney;
    private TextView textViewTotalNumber;
    /**
     * Passed on to the service, and in convertProductToResult any value above 0 switches to
     * building one item per serial number.
     */
    private int sn_setting = 0;
    private int tracking_type = 0;
    /**
     * Receiver for the PDA decode broadcast, registered only when CommonConst.isPDA. It applies
     * the same mode split as the Bluetooth read case in BarcodeScannerReceiver.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String barcodeStr = intent.getStringExtra("barcode_string");
            if (!needToJson) {
                finishScanBarcode(barcodeStr);
            } else {
                // The service gets every value it needs for its own lookup, and this receiver does
                // not wait for any result from it.
                Intent addProductIntent = new Intent(activity, BarcodeScannerAddProductIntentService.class);
                addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_BARCODE, barcodeStr);
                addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_CUSTOMER_ID, customer_id);
                addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_DEPOT_ID, depot_id);
                addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_COOKIE, ecp_cookie);
                addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_H5HOST, h5host);
                addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_ORDER_TYPE, ordertype);
                addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_SN_SETTING, sn_setting);
                addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_TRACKING_TYPE, tracking_type);

                activity.startService(addProductIntent);
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments travel through newInstance instead.
     */
    public BarcodeGunFragment() {

    }

    public static BarcodeGunFragment newInstance(Bundle args) {
        BarcodeGunFragment fragment = new BarcodeGunFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, onCreate keeps every field at its declared default.
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        color_id = bundle.getString("color_id");
        size_id = bundle.getString("size_id");
        needToJson = bundle.getBoolean("needToJson");
        depot_id = bundle.getString("depot_id");
        depot_name = bundle.getString("depot_name");
        ordertype = bundle.getInt("ordertype");
        ecp_cookie = bundle.getString("ecp_cookie");
        h5host = bundle.getString("h5host");
        customer_id = bundle.getString("customer_id");
        is_manager = bundle.getBoolean("is_manager");
        sn_setting = bundle.getInt("sn_setting");
        tracking_type = bundle.getInt("tracking_type");

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view reuses the same hierarchy while
        // onActivityCreated still rebinds everything.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_barcode_gun, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters here. Views must be found before initRecyclerView, which hands the
        // total views to the adapter, and before init and monitor, which attach listeners to the
        // buttons.
        activity = (BarcodeScanActivity) getActivity();

        findViewById();
        initRecyclerView();
        init();
        monitor();
    }

    private void findViewById() {
        textViewCamera = rootView.findViewById(R.id.textViewCamera);
        button = rootView.findViewById(R.id.buttonScan);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        buttonFinish = rootView.findViewById(R.id.buttonFinish);
        textViewTotalMoney = rootView.findViewById(R.id.textViewTotalMoney);
        textViewTotalNumber = rootView.findViewById(R.id.textViewTotalNumber);
        // View.INVISIBLE hides the money value but keeps its space in the layout, and the title
        // gets "---" appended in its place.
        if (is_manager) { //是否有价格的权限
            textViewTotalMoney.setVisibility(View.VISIBLE);
        } else {
            TextView totalMoneyTitle = rootView.findViewById(R.id.textViewTotalMoneyTxt);
            totalMoneyTitle.setText(totalMoneyTitle.getText() + "---");
            textViewTotalMoney.setVisibility(View.INVISIBLE);
        }
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter works directly on the helper's shared products list and updates the two
        // total views.
        ProductRecyclerViewAdapter adapter = new ProductRecyclerViewAdapter(activity,
                BarcodeScannerHelper.getInstance().products, textViewTotalMoney, textViewTotalNumber);
        // Storing the RecyclerView and adapter on the singleton lets other code reach this list's
        // display through the helper.
        BarcodeScannerHelper.getInstance().recyclerView = recyclerView;
        BarcodeScannerHelper.getInstance().adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    private void init() {
        // A new pool with up to 10 simultaneous streams on the system stream type, built each time
        // the view is set up.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(10)
                .setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_SYSTEM)
                                .build())
                .build();
        // finishScanBarcode plays sound ID 1, which relies on this being the first sound loaded
        // into the freshly built pool.
        soundPool.load(activity, R.raw.scan, 1);

        initReceiver();
        // The scanner counts as connected only when the helper holds a uart and BluetoothUtils has
        // a device MAC. The button then disconnects; otherwise it opens the Bluetooth device
        // picker in SPP mode.
        if (BarcodeScannerHelper.getInstance().uart != null && BluetoothUtils.getInstance().connectDeviceMac != null) {
            setText(R.string.bluetooth_paired_click_disconnect);
            button.setClickable(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BarcodeScannerHelper.getInstance().disConnect();
                }
            });
        } else {
            button.setClickable(true);
            button.setText(R.string.bluetooth_need_connect);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, BluetoothScanActivity.class);
                    intent.putExtra(BluetoothScanActivity.INTENT_MODE, BluetoothScanActivity.MODE_SPP);
                    startActivityForResult(intent, REQUEST_BLUETOOTH);
                }
            });
        }
        // On PDA devices only the button text changes; the listener chosen above is still
        // attached.
        if (CommonConst.isPDA) {
            button.setText(R.string.pda_info);
        }
    }

    private void monitor() {
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses whatever the shared products list holds at the moment of the click.
                finishScanBarcodeWithJSON();
            }
        });
        textViewCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host activity to switch to item 0.
                activity.setItem(0);
            }
        });
    }

    private void setText(int resId) {
        button.setText(resId);
    }

    private void initReceiver() {
        barcodeScannerReceiver = new BarcodeScannerReceiver();
        // Two filters go to the app-local broadcast manager. The decode-data action is registered
        // on the activity with RECEIVER_EXPORTED so it can receive broadcasts sent from outside
        // the app.
        IntentFilter scannerReadFilter = new IntentFilter(BluetoothUtils.ACTION_BARCODE_SPP_SCANNER_READ);
        IntentFilter stateChangeFilter = new IntentFilter(BluetoothUtils.ACTION_BARCODE_SPP_STATE_CHANGE);
        IntentFilter decodeDataFilter = new IntentFilter("android.intent.ACTION_DECODE_DATA");
        // One receiver instance is registered under both actions, and onReceive dispatches on the
        // action string.
        BluetoothUtils.getInstance().localBroadcastManager.registerReceiver(barcodeScannerReceiver, scannerReadFilter);
        BluetoothUtils.getInstance().localBroadcastManager.registerReceiver(barcodeScannerReceiver, stateChangeFilter);
        if (CommonConst.isPDA) {
            ContextCompat.registerReceiver(activity, mScanReceiver, decodeDataFilter, ContextCompat.RECEIVER_EXPORTED);
        }
    }

    private class BarcodeScannerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a null String would throw NullPointerException, so intents without an
            // action are dropped here.
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case BluetoothUtils.ACTION_BARCODE_SPP_SCANNER_READ:
                    String barcodeStr = intent.getStringExtra(BluetoothUtils.INTENT_SCANNER_READ);
                    if (!needToJson) {
                        finishScanBarcode(barcodeStr);
                    } else {
                        Intent addProductIntent = new Intent(activity, BarcodeScannerAddProductIntentService.class);
                        addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_BARCODE, barcodeStr);
                        addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_CUSTOMER_ID, customer_id);
                        addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_DEPOT_ID, depot_id);
                        addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_COOKIE, ecp_cookie);
                        addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_H5HOST, h5host);
                        addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_ORDER_TYPE, ordertype);
                        addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_SN_SETTING, sn_setting);
                        addProductIntent.putExtra(BarcodeScannerAddProductIntentService.INTENT_TRACKING_TYPE, tracking_type);

                        activity.startService(addProductIntent);
                    }
                    break;
                case BluetoothUtils.ACTION_BARCODE_SPP_STATE_CHANGE:
                    // A missing state extra falls back to STATE_NONE and shows the unpaired text.
                    int connectState = intent.getIntExtra(BluetoothUtils.INTENT_CONNECT_STATE, BarcodeUartCallback.STATE_NONE);

                    switch (connectState) {
                        // STATE_NONE and STATE_CONNECTING only change the text, so whichever click
                        // listener was set before stays in effect.
                        case BarcodeUartCallback.STATE_NONE://未配对
                            setText(R.string.bluetooth_un_pair);
                            break;
                        case BarcodeUartCallback.STATE_CONNECTED://已连接
                            setText(R.string.bluetooth_paired_click_disconnect);
                            button.setClickable(true);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BarcodeScannerHelper.getInstance().disConnect();
                                }
                            });
                            break;
                        case BarcodeUartCallback.STATE_CONNECTING://连接中
                            setText(R.string.bluetooth_pairing);
                            break;
                        // After a disconnect the button starts BluetoothScanActivity again, with
                        // the same request code checked in onActivityResult.
                        case BarcodeUartCallback.STATE_DISCONNECTED://已断开
                            setText(R.string.bluetooth_disconnected);
                            button.setClickable(true);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, BluetoothScanActivity.class);
                                    intent.putExtra(BluetoothScanActivity.INTENT_MODE, BluetoothScanActivity.MODE_SPP);
                                    startActivityForResult(intent, REQUEST_BLUETOOTH);
                                }
                            });
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // init makes a new pool with each view.
        soundPool.release();
        // Removes both local registrations, since one instance serves both filters. The PDA
        // receiver was registered on the activity, so it is removed there.
        BluetoothUtils.getInstance().localBroadcastManager.unregisterReceiver(barcodeScannerReceiver);
        if (CommonConst.isPDA) {
            activity.unregisterReceiver(mScanReceiver);
        }
    }

    private void finishScanBarcode(String barcodeStr) {
        // Plays sound ID 1 once at full left and right volume, priority 0, no loop, normal rate.
        soundPool.play(1, 1, 1, 0, 0, 1);
        Intent intent = new Intent();
        // color_id and size_id are sent back unchanged from the arguments, so the caller can match
        // the barcode to the row it opened the scanner for.
        intent.putExtra("barcode", barcodeStr);
        intent.putExtra("color_id", color_id);
        intent.putExtra("size_id", size_id);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void finishScanBarcodeWithJSON() {
        Intent intent = new Intent();
        // With an empty list the activity is asked to finish before any result is set here.
        if (BarcodeScannerHelper.getInstance().products.size() == 0) {
            activity.finish();
        }
        Gson gson = new Gson();
        // Gson serialises the converted ScanResult list, not the raw Product objects.
        String json = gson.toJson(convertProductToResult(BarcodeScannerHelper.getInstance().products));
        intent.putExtra("json_result", json);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Builds exactly one ScanResult per product, always on the product's main unit with a choose
     * ratio of 1.0. The product's colour, size and stock data is spread into its Item list.
     */
    private ArrayList<ScanResult> convertProductToResult(ArrayList<Product> products) {
        ArrayList<ScanResult> list = new ArrayList<>();
        for (Product product : products) {
            ScanResult scanResult = new ScanResult();
            scanResult.setProductName(product.getName());
            scanResult.setName(product.getName());
            scanResult.setModel(product.getModel());
            scanResult.setId(product.getId());
            scanResult.setDepotId(product.getDepot_id());
            scanResult.setPurchasePrice(product.getPurchase_price());
            scanResult.setSalePrice(product.getSale_price());
            // Order type 0 takes the purchase price as the amount and any other type takes the
            // sale price; for example, ordertype 1 with sale_price 12.5 gives amt 12.5.
            scanResult.setAmt(product.getOrdertype() == 0 ? product.getPurchase_price() : product.getSale_price());
            scanResult.setUnitChooseName(product.getMain_unit_name());
            scanResult.setUnitChooseId(product.getMain_unit());
            scanResult.setUnitMinName(product.getMain_unit_name());
            scanResult.setUnitChooseRatio(1.0);

            ArrayList<ScanResult.Item> items = new ArrayList<>();
            // With sn_setting above 0, each serial number becomes its own item with count 1.
            // Whatever amount those serials do not cover goes into one extra item with no serial.
            if (sn_setting > 0) { //启用序列号或者保质期批号
                if (product.getProductSnList() != null && !product.getProductSnList().isEmpty())
                    for (int i = 0; i < product.getProductSnList().size(); ++i) {
                        ScanResult.Item item = new ScanResult.Item();
                        item.setColorName(product.getColor());
                        item.setSizeName(product.getSize());
                        item.setColorId(product.getColor_id());
                        item.setSizeId(product.getSize_id());
                        item.setAmt(product.getSale_price());
                        item.setCount(1f); //每一条记录一个数量，不能合并
                        item.setOrdertype(product.getOrdertype());
                        item.setStock(product.getStock());
                        item.setType(CommonConst.ordertype_type);
                        item.setBarcode(product.getBarcode() == null ? "" : product.getBarcode());
                        // The stock-status list is read at the same index as the serial list, so
                        // it must hold at least as many entries or get(i) throws
                        // IndexOutOfBoundsException.
                        item.setStockStatus(product.getStockStatusList().get(i));
                        item.setProductSn(product.getProductSnList().get(i));
                        items.add(item);
                    }
                // Example: amount 5 with 3 serials gives three count-1 items plus one item of
                // count 2. Amount 3 with 3 serials adds nothing here. A null serial list gives one
                // item for the full amount.
                if (product.getProductSnList() == null || (product.getProductSnList() != null && product.getAmount() - product.getProductSnList().size() > 0)) { //存在非序列号商品
                    ScanResult.Item item = new ScanResult.Item();
                    item.setColorName(product.getColor());
                    item.setSizeName(product.getSize());
                    item.setColorId(product.getColor_id());
                    item.setSizeId(product.getSize_id());
                    item.setAmt(product.getSale_price());
                    // Same split as the condition above. A null serial list gives the whole
                    // amount, and otherwise the amount minus the number of serials.
                    item.setCount(product.getProductSnList() == null ? product.getAmount() : product.getAmount() - product.getProductSnList().size()); //非序列商品的数量
                    item.setOrdertype(product.getOrdertype());
                    item.setStock(product.getStock());
                    item.setType(CommonConst.ordertype_type);
                    item.setBarcode(product.getBarcode() == null ? "" : product.getBarcode());
                    item.setStockStatus(null);
                    item.setProductSn("");
                    items.add(item);
                }
            } else {
                // Without serial tracking a product becomes a single item for its full amount. Its
                // type is fixed at 0 rather than CommonConst.ordertype_type, and it carries the
                // product's single stock status and serial.
                ScanResult.Item item = new ScanResult.Item();
                item.setColorName(product.getColor());
                item.setSizeName(product.getSize());
                item.setColorId(product.getColor_id());
                item.setSizeId(product.getSize_id());
                item.setAmt(product.getSale_price());
                item.setCount(product.getAmount());
                item.setOrdertype(product.getOrdertype());
                item.setStock(product.getStock());
                item.setType(0);
                item.setBarcode(product.getBarcode() == null ? "" : product.getBarcode());
                item.setStockStatus(product.getStockStatus());
                item.setProductSn(product.getProductSn());
                items.add(item);
            }

            scanResult.setList(items);
            list.add(scanResult);
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (barcodeScannerReceiver != null) {
            BluetoothUtils.getInstance().localBroadcastManager.unregisterReceiver(barcodeScannerReceiver);
        }
        BarcodeScannerHelper.getInstance().products.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent leaves the button as it was, for example when the picker closes
        // without returning a result.
        if (requestCode == REQUEST_BLUETOOTH) {
            if (data == null) return;

            try {
                // Remembers the device the helper now holds. If that device is null, the
                // NullPointerException is only printed and the button still switches to disconnect
                // mode below.
                BarcodeScannerHelper.getInstance().saveLastConnectBluetooth(BarcodeScannerHelper.getInstance().bluetoothDevice.getAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }
            button.setClickable(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BarcodeScannerHelper.getInstance().disConnect();
                }
            });
            setText(R.string.bluetooth_paired_click_disconnect);
        }
    }
}
