/*
 * Defines the serial-link operations as do-nothing defaults: every method is empty or returns
 * null, 0 or false. A transport overrides the operations it supports, and calls to the others have
 * no effect.
 */
package com.example.itonapp.uart;

import android.bluetooth.BluetoothDevice;

public abstract class UartMethod {

    public void uartWirte(byte[] buffer) {

    }


    /**
     *  读数据,返回有效长度buffer,参数采用引用
     * @param buffer
     * @return
     */
    public byte[] uartRead(byte[] buffer) {
       // null means this transport has no data to return.
       return null;
    }

    public void uartRead() {}

    /*HEX显示*/
    public void uartHexDisplay(boolean isDliplay){}

    /*连接*/
    public void uartConnected(BluetoothDevice device) {}

    /*断开*/
    public void uartDisconnected() {}

    /*打开关闭蓝牙*/
    public void uartSwitch() {}

    /*串口事件接口*/
    public void uartCallback(UartCallback uartcallback) {}

    /*串口状态*/
    public int uartState(){
        // 0 equals SppUart's STATE_NONE, and since SppUart does not override this method,
        // uartState() returns 0 whatever its mState is.
        return 0;
    };

    /*主动监听*/
    public void uartAccept() {};

    /*客户端自动连接*/
    public void uartAutoConnected(String deviceName) {};

    /*客户端自动连接*/
    public void uartAutoConnected(String deviceName, String deviceAdd) {}

    /*是否hex显示*/
    public boolean uartIsDisplay() {return false;}

    /*是否hex显示*/
    public void uartsetDisplay(boolean display) {}
}
