/*
 * Provides empty or pass-through versions of every UartMethod operation: uartRead returns null,
 * the constructor keeps neither argument, and the rest defer to the UartMethod defaults. SppUart
 * builds on this class and overrides the operations it supports, so any it leaves alone keep these
 * no-op results.
 */
package com.example.itonapp.uart;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class Uart extends UartMethod {

	/**
	 * Neither argument is kept; a subclass must store its own context and callback.
	 */
	public Uart(Context context, UartCallback uartcallback) {
		// 构造函数
	}

	@Override
	public void uartWirte(byte[] buffer) {
	}

	@Override
	public byte[] uartRead(byte[] buffer) {
		return null;
	}

	@Override
	public void uartHexDisplay(boolean isDliplay) {
	}

	@Override
	public void uartConnected(BluetoothDevice device) {
	}

	@Override
	public void uartDisconnected() {
	}

	@Override
	public void uartCallback(UartCallback uartcallback) {
	}

	@Override
	public int uartState() {
		return super.uartState();
	}

	@Override
	public void uartAutoConnected(String deviceName) {
		super.uartAutoConnected(deviceName);
	}

	@Override
	public void uartAutoConnected(String deviceName, String deviceAdd) {
		super.uartAutoConnected(deviceName, deviceAdd);
	}

	@Override
	public boolean uartIsDisplay() {
		return super.uartIsDisplay();
	}

	@Override
	public void uartsetDisplay(boolean display) {
		super.uartsetDisplay(display);
	}
}
