/*
 * Receives events from the Bluetooth serial scanner and turns them into local broadcasts. Text
 * reads are cleaned and sent under ACTION_BARCODE_SPP_SCANNER_READ. State strings are mapped to
 * the STATE_ constants and sent under ACTION_BARCODE_SPP_STATE_CHANGE, while
 * BluetoothUtils.connectDeviceMac is kept in step. The device-list, failed-search, byte and int
 * callbacks do nothing.
 */
package com.welrirel.zhijianjxc.util.barcodeScan;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.example.itonapp.uart.UartCallback;
import com.welrirel.zhijianjxc.util.BluetoothUtils;
import com.welrirel.zhijianjxc.util.LogUtil;

import java.util.List;
import java.util.regex.Pattern;

public class BarcodeUartCallback implements UartCallback {
    private static final String TAG = "BarcodeUartCallback";

    public static final int STATE_NONE = 0; // we're doing nothing
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CONNECTING = 3;

    @Override
    public void uartFindDeviceEnd(List<BluetoothDevice> list) {

    }

    @Override
    public void uartFindEndNg() {

    }

    @Override
    public void uartRead(String s) {
        LogUtil.e(TAG, "uartRead: " + s);
        //去掉特殊字符及首尾空白
        s = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]").matcher(s).replaceAll("").trim();
        // Every character in the class above, ASCII and full-width, is removed, then the ends are
        // trimmed. For example, " AB.12; " is broadcast as "AB12". Hyphens and underscores are not
        // in the class, so they stay.
        Intent intent = new Intent(BluetoothUtils.ACTION_BARCODE_SPP_SCANNER_READ);
        intent.putExtra(BluetoothUtils.INTENT_SCANNER_READ, s);

        BluetoothUtils.getInstance().localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void uartRead(byte[] bytes) {

    }

    @Override
    public void uartRead(int i) {

    }

    @Override
    public void uartState(String state) {
        LogUtil.e(TAG, "uartState: " + state);
        Intent stateChangeIntent = new Intent(BluetoothUtils.ACTION_BARCODE_SPP_STATE_CHANGE);

        // Any state string other than the three named ones falls to default, which reports
        // STATE_NONE and forgets the connected address.
        switch (state) {
            case "CONNECTED":
                //已连接
                //判断是否在主动断开, 如果是, 不处理这个消息, 防止蓝牙闪ui

                if (BarcodeScannerHelper.getInstance().bluetoothDevice == null) {
                    return;
                }
                // If the stored device is null, the early return above skips the broadcast
                // entirely. A failure while reading the address is only printed, and
                // STATE_CONNECTED is still broadcast.
                try {
                    BluetoothUtils.getInstance().connectDeviceMac = BarcodeScannerHelper.getInstance().bluetoothDevice.getAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stateChangeIntent.putExtra(BluetoothUtils.INTENT_CONNECT_STATE, STATE_CONNECTED);
                break;

            case "DISCONNECTED":
                BluetoothUtils.getInstance().connectDeviceMac = null;
                stateChangeIntent.putExtra(BluetoothUtils.INTENT_CONNECT_STATE, STATE_DISCONNECTED);
                break;

            // CONNECTING leaves connectDeviceMac as it was.
            case "CONNECTING":
                stateChangeIntent.putExtra(BluetoothUtils.INTENT_CONNECT_STATE, STATE_CONNECTING);
                break;
            default:

                BluetoothUtils.getInstance().connectDeviceMac = null;
                stateChangeIntent.putExtra(BluetoothUtils.INTENT_CONNECT_STATE, STATE_NONE);
                break;
        }

        // Every path except the ignored CONNECTED case reaches this single broadcast.
        BluetoothUtils.getInstance().localBroadcastManager.sendBroadcast(stateChangeIntent);
    }
}
