/*
 * Keeps one process-wide Bluetooth helper that holds the default adapter, a LocalBroadcastManager,
 * the shared list of found devices and the MAC of the connected device. The static check overloads
 * filter each found device by name and type and append it to the shared list only when its MAC is
 * new. disConnect clears the stored MAC. Callers should test isSupport before isEnable or scan,
 * which use the adapter directly.
 */
package com.welrirel.zhijianjxc.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrirel.zhijianjxc.bean.Bluetooth;
import com.welrirel.zhijianjxc.config.APP;

import java.util.ArrayList;

public class BluetoothUtils {

    private static final String TAG = BluetoothUtils.class.getCanonicalName();

    public final static String INTENT_CONNECT_STATE = "INTENT_CONNECT_STATE";
    public final static String INTENT_SCANNER_READ = "INTENT_SCANNER_READ";


    public static final String ACTION_PRINTER_ERROR = "com.welrirel.zhijianjxc.ACTION_PRINTER_ERROR";
    public static final String ACTION_BARCODE_SPP_STATE_CHANGE = "com.welrirel.zhijianjxc.ACTION_BARCODE_SPP_STATE_CHANGE";
    public static final String ACTION_BARCODE_SPP_SCANNER_READ = "com.welrirel.zhijianjxc.ACTION_BARCODE_SPP_SCANNER_READ";


    /**
     * Created when the class is first initialized, so APP.getContext() must already return a
     * context at that time.
     */
    private static BluetoothUtils instance = new BluetoothUtils();
    /**
     * Filled here only by the check methods, which add but never remove entries.
     */
    public ArrayList<Bluetooth> bluetoothArrayList = new ArrayList<Bluetooth>();
    /**
     * Null when no device is recorded; disConnect sets it back to null.
     */
    public String connectDeviceMac = null;

    private BluetoothAdapter bluetoothAdapter;
    public LocalBroadcastManager localBroadcastManager;

    private BluetoothUtils(){
        localBroadcastManager = LocalBroadcastManager.getInstance(APP.getContext());
        // getDefaultAdapter returns null on hardware without Bluetooth, which isSupport reports.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothUtils getInstance(){
        if(instance == null){
            instance = new BluetoothUtils();
        }
        return instance;
    }

    public boolean isSupport(){
        return bluetoothAdapter != null;
    }

    public boolean isEnable(){
        return bluetoothAdapter.isEnabled();
    }

    public boolean scan(){
        // startDiscovery returns false if discovery could not start; found devices arrive later
        // through system broadcasts, not from this call.
        return bluetoothAdapter.startDiscovery();
    }

    public BluetoothAdapter getBluetoothAdapter(){
        return bluetoothAdapter;
    }

    /**
     * The name must be non-empty. An LE device passes only if its lowercased name contains
     * "barcode scanner", a classic one only with major class IMAGING, and a dual one always. Any
     * other type value falls through the switch and is kept. For example, LE "Barcode Scanner 01"
     * is added, LE "Headset" is dropped.
     */
    public static void check(Bluetooth bluetooth, int type, int majorDevice){
        if(TextUtils.isEmpty(bluetooth.getName())) return;
        switch (type){
            case BluetoothDevice.DEVICE_TYPE_LE:
                if(!bluetooth.getName().toLowerCase().contains("barcode scanner"))
                    return;
                break;
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                if(majorDevice!= BluetoothClass.Device.Major.IMAGING)
                    return;
                break;
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                break;
        }
        // The linear MAC comparison keeps the first entry for each address, so seeing the same
        // device again under a new name does not replace it.
        for(Bluetooth blue : BluetoothUtils.getInstance().bluetoothArrayList){
            if(blue.getMacAddress().equals(bluetooth.getMacAddress())){
                return;
            }
        }
        BluetoothUtils.getInstance().bluetoothArrayList.add(bluetooth);
    }

    /**
     * Same filter without the class test, so classic devices pass with any major class.
     */
    public static void check(Bluetooth bluetooth, int type){
        if(TextUtils.isEmpty(bluetooth.getName())) return;
        switch (type){
            case BluetoothDevice.DEVICE_TYPE_LE:
                if(!bluetooth.getName().toLowerCase().contains("barcode scanner"))
                    return;
                break;
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                break;
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                break;
        }
        for(Bluetooth blue : BluetoothUtils.getInstance().bluetoothArrayList){
            if(blue.getMacAddress().equals(bluetooth.getMacAddress())){
                return;
            }
        }
        BluetoothUtils.getInstance().bluetoothArrayList.add(bluetooth);
    }

    /**
     * Clears only the stored MAC; this class closes no connection here.
     */
    public void disConnect(){
        connectDeviceMac = null;
    }


}
