package com.example.itonapp.uart;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * 事件回调接口
 */
public interface UartCallback {

    void uartState(String state);//串口状态返回

    /**
     * 数据返回
     * @param length
     */
    void uartRead(int length);//返回已读到字节长度

    void uartRead(byte[] buffer);//返回完整缓冲区

    void uartRead(String str);//返回值根据设置类型设定


    /*发现设备*/
    void uartFindDeviceEnd(List<BluetoothDevice> blueDevice);//发现设备结束，返回发现设备列表

    void uartFindEndNg();
}
