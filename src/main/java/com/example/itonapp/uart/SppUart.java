/*
 * Connects to a Bluetooth device over RFCOMM and relays its traffic through UartCallback. A timed
 * search collects devices by name, a ConnectThread opens a client socket, an AcceptThread waits
 * for incoming ones, and a ConnectedSocketThread reads each link and pushes every chunk to the
 * callback. start, stop, connected and the connect methods are synchronized on the instance, and
 * each closes the threads it replaces before starting new ones, so each of the three thread fields
 * holds at most one thread. mState records the phase and decides what the accept thread does with
 * an incoming socket. The latest chunk is kept in allbuffer and length so uartRead(byte[]) can
 * copy it out.
 */
package com.example.itonapp.uart;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.example.itonapp.util.CHexConver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SppUart extends Uart {
	/**
	 * Held by the reader thread around each blocking read and the dispatch of that chunk.
	 */
	public Object lock = new Object();

	private Context context;

	private UartCallback uartcallback;

	/**
	 * Current phase, one of the STATE_ constants, written only through setState.
	 */
	private int mState;
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_CONNECTING = 3;

	private static final String NAME = "SppUart";
	/**
	 * The same UUID is used to listen and to build client sockets, so both ends must use this one
	 * service.
	 */
	private UUID UART_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public BluetoothAdapter mAdapter;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedSocketThread mConnectedThread;

	/**
	 * Output stream of the newest reader thread's socket, set in that thread's constructor; null
	 * until the first link is made.
	 */
	private OutputStream mmOutputStream;

	/**
	 * Byte count of the most recent chunk, set by the reader thread before it calls the callbacks.
	 */
	public int length;

	/**
	 * The most recent chunk's buffer; only its first length bytes are meaningful.
	 */
	public byte[] allbuffer;

	private boolean isplalay;

	private String deviceName, deviceAdd;

	/**
	 * Devices found by the current search; cleared when a new search starts and handed to
	 * uartFindDeviceEnd when it ends.
	 */
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	// Ends the running search; an inquiry takes about 12 s.
	private Handler searchHandler;
	/**
	 * Pending end-of-search task; it is non-null only while a search runs, which tells
	 * replaceRunningSearch to cancel it and unregister the receiver.
	 */
	private Runnable searchEnd;
	private static final long SEARCH_MILLIS = 12000;

	/**
	 * Registered only for the length of a search. ACTION_DISCOVERY_FINISHED is in its filter but
	 * is ignored, so a search ends only by the timed task.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only an exact, non-empty name match is kept; deviceAdd is never compared, and a
				// device reported twice is stored once.
				if (device != null && device.getName() != null
						&& !device.getName().equals("")
						&& device.getName().equals(deviceName)) {
					if (!devices.contains(device))
						devices.add(device);
				}
			}
		}
	};

	/**
	 * Starts in STATE_NONE with the default adapter; no thread runs until uartAccept, a connect
	 * call or a search.
	 */
	public SppUart(Context context, UartCallback uartcallback) {
		super(context, uartcallback);
		this.context = context;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		setState(STATE_NONE);
		this.uartcallback = uartcallback;
	}

	/**
	 * Begins listening for incoming links; it opens no client connection.
	 */
	@Override
	public void uartAccept() {
		super.uartAccept();
		start();
	}

	private synchronized void setState(int state) {
		mState = state;
	}

	/**
	 * A pending connect is closed only while the state is still CONNECTING, any reader is always
	 * closed, and the accept thread keeps running. The outcome arrives later: connected() and
	 * CONNECTED on success, or DISCONNECTED and a return to listening on failure.
	 */
	@Override
	public synchronized void uartConnected(BluetoothDevice device) {
		if (mState == STATE_CONNECTING) {
			if (mConnectThread != null) {
				mConnectThread.cancle();
				mConnectThread = null;
			}
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
		uartcallback.uartState("CONNECTING");
	}

	/**
	 * Same as uartConnected, except the socket is built with isFake true, which skips the public
	 * insecure UUID call and starts from the reflective ones.
	 */
	public synchronized void uartFakeConnected(BluetoothDevice device) {
		if (mState == STATE_CONNECTING) {
			if (mConnectThread != null) {
				mConnectThread.cancle();
				mConnectThread = null;
			}
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectThread = new ConnectThread(device, true);
		mConnectThread.start();
		setState(STATE_CONNECTING);
		uartcallback.uartState("CONNECTING");
	}

	/**
	 * The choice lives in the static BTgloal flag, so every instance shares it, and each reader
	 * thread checks it once per chunk.
	 */
	@Override
	public void uartHexDisplay(boolean isDliplay) {
		BTgloal.isDliplay =  isDliplay;
	}

		/**
		 * Only closes the threads; stop itself sends no state callback.
		 */
		@Override
		public void uartDisconnected() {
		stop();
		}

	/**
	 * An IOException is only printed, so the caller gets no sign that the write failed.
	 */
	@Override
	public void uartWirte(byte[] buffer) {
		try {
			mmOutputStream.write(buffer);
			mmOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the first length bytes of the last chunk into the caller's array, which must hold at
	 * least length bytes, and returns that same array. After a 5-byte chunk, length is 5 and
	 * buffer[0..4] receive it.
	 */
	@Override
	public byte[] uartRead(byte[] buffer) {
		System.arraycopy(allbuffer, 0, buffer, 0, length);
		return buffer;
	}

	/**
	 * Installs a new link. It closes every connect, reader and accept thread first, so accepting
	 * stops while connected, then starts a max-priority reader and reports CONNECTED. Both
	 * ConnectThread, after connect() succeeds, and AcceptThread, for an incoming socket, call it.
	 */
	public synchronized void connected(BluetoothSocket socket,
			BluetoothDevice device) {
		if (mConnectThread != null) {
			mConnectThread.cancle();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}

		mConnectedThread = new ConnectedSocketThread(socket);
		mConnectedThread.setPriority(Thread.MAX_PRIORITY);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
		uartcallback.uartState("CONNECTED");
	}

	/**
	 * Returns to listening: it closes any connect or reader thread and starts an accept thread
	 * only if none exists, so repeated calls keep one listener.
	 */
	public synchronized void start() {
		if (mConnectThread != null) {
			mConnectThread.cancle();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/**
	 * Closing each socket makes the thread's blocking call fail so it ends. A reader whose read
	 * then fails finds no newer reader, so it still reports DISCONNECTED and sets LISTEN after
	 * this NONE.
	 */
	public synchronized void stop() {
		if (mConnectThread != null) {
			mConnectThread.cancle();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		setState(STATE_NONE);
	}

	/**
	 * Later events go to the new callback, including those from threads already running.
	 */
	@Override
	public void uartCallback(UartCallback callback) {
		super.uartCallback(callback);
		uartcallback = callback;
	}

	/**
	 * Runs one timed search for devices named deviceName without connecting. Any earlier search is
	 * dropped, the receiver is registered, and discovery restarts; after SEARCH_MILLIS the task
	 * stops discovery, reports matches and unregisters. With no match this variant reports
	 * nothing, unlike the two-argument one.
	 */
	@Override
	public void uartAutoConnected(String deviceName) {
		this.deviceName = deviceName;
		replaceRunningSearch();
		IntentFilter mFilter = new IntentFilter(); /* 找到设备的广播 */
		mFilter.addAction(BluetoothDevice.ACTION_FOUND);
		mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(mReceiver, mFilter);
		// new Handler() binds to the calling thread's Looper, so the end task runs on that thread,
		// and the caller must be a thread that has one.
		final Handler h = searchHandler = new Handler();

		// An inquiry already in progress is cancelled so that startDiscovery begins a fresh one.
		if (mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}

		h.postDelayed(searchEnd = new Runnable() {
			@Override
			public void run() {
				// Cleared first so that a later replaceRunningSearch does not unregister the
				// receiver a second time.
				searchEnd = null;
				if (mAdapter.isDiscovering()) {
					mAdapter.cancelDiscovery();
				}
				if (devices.size() > 0) {
					uartcallback.uartFindDeviceEnd(devices);
				} 
				context.unregisterReceiver(mReceiver);
			}
		}, SEARCH_MILLIS);

		mAdapter.startDiscovery();
	}

	/**
	 * deviceAdd is stored, but matching still uses only the name.
	 */
	@Override
	public void uartAutoConnected(String deviceName, String deviceAdd) {
		super.uartAutoConnected(deviceName, deviceAdd);
		this.deviceName = deviceName;
		this.deviceAdd = deviceAdd;
		replaceRunningSearch();
		IntentFilter mFilter = new IntentFilter(); /* 找到设备的广播 */
		mFilter.addAction(BluetoothDevice.ACTION_FOUND);
		mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(mReceiver, mFilter);
		final Handler h = searchHandler = new Handler();

		if (mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}

		h.postDelayed(searchEnd = new Runnable() {
			@Override
			public void run() {
				searchEnd = null;
				if (mAdapter.isDiscovering()) {
					mAdapter.cancelDiscovery();
				}
				// Exactly one outcome callback fires: the matches, or uartFindEndNg when nothing
				// matched.
				if (devices.size() > 0) {
					uartcallback.uartFindDeviceEnd(devices);
				} else {
					uartcallback.uartFindEndNg();
				}
				context.unregisterReceiver(mReceiver);
			}
		}, SEARCH_MILLIS);

		mAdapter.startDiscovery();
	}

	/**
	 * A new search replaces one still running, and lists only what it finds itself.
	 */
	private void replaceRunningSearch() {
		// A non-null searchEnd means the receiver is still registered; unregistering an
		// unregistered receiver throws IllegalArgumentException.
		if (searchEnd != null) {
			searchHandler.removeCallbacks(searchEnd);
			context.unregisterReceiver(mReceiver);
		}
		devices.clear();
	}

	@Override
	public boolean uartIsDisplay() {
		return BTgloal.isDliplay;
	}

	/**
	 * Reader for one connected socket. Its constructor also publishes the socket's output stream
	 * to the outer class, so writes go to the newest link.
	 */
	private class ConnectedSocketThread extends Thread {
		private BluetoothSocket mSocket;
		private InputStream mInputStream;
		private OutputStream mOutputStream;

		public ConnectedSocketThread(BluetoothSocket socket) {
			InputStream mmInputStream = null;
			OutputStream mmOutputStream = null;
			try {
				this.mSocket = socket;
				// If getting a stream fails, the exception is swallowed and that stream stays
				// null.
				mmInputStream = socket.getInputStream();
				mmOutputStream = socket.getOutputStream();
			} catch (IOException e) {

			}
			mInputStream = mmInputStream;
			mOutputStream = mmOutputStream;
			SppUart.this.mmOutputStream = mmOutputStream;
		}

		@Override
		public void run() {
			while (true) {
				synchronized (lock) {
					// A fresh 1024-byte buffer per read keeps a chunk already published in
					// allbuffer from being overwritten by the next read.
					byte[] buffer = new byte[1024];
					int length = -1;
					try {
						// Blocks until data arrives and returns up to 1024 bytes; closing the
						// socket through cancel makes it throw.
						length = mInputStream.read(buffer);
					} catch (IOException e) {
						synchronized (SppUart.this) {
							// A reader that a newer connection replaced stays quiet.
							if (mConnectedThread != this && mConnectedThread != null) {
								break;
							}
							setState(STATE_LISTEN);
						}
						uartcallback.uartState("DISCONNECTED");
						break;
					}
					// Only a positive count is dispatched. With 3 bytes, the callbacks get 3, then
					// either the hex text of those 3 bytes or a String decoded from them with the
					// platform default charset.
					if (length > 0) {
						allbuffer = buffer;
						System.arraycopy(buffer, 0, allbuffer, 0, length);
						SppUart.this.length = length;
						// The count is reported first, after allbuffer and length are set, so a
						// handler can fetch the bytes through uartRead(byte[]) right away.
						uartcallback.uartRead(length);
						if (SppUart.this.uartIsDisplay()) {
							uartcallback.uartRead(CHexConver.byte2HexStr(
									buffer, length));
						} else {
							uartcallback.uartRead(new String(buffer, 0, length));
						}
					}
				}
			}
		}

		/**
		 * Closing the socket makes the blocking read throw, which ends run.
		 */
		public void cancel() {
			try {
				mSocket.close();
			} catch (IOException e) {

			}
		}
	}

	/**
	 * One client attempt to a single device; the socket is built in the constructor and connect()
	 * runs on this thread.
	 */
	private class ConnectThread extends Thread {
		private BluetoothDevice device;
		private BluetoothSocket mSocket;

		public ConnectThread(BluetoothDevice device) {
			this.device = device;
			mSocket = createRfcommSocket(device, UART_UUID, false);
		}

		public ConnectThread(BluetoothDevice device, boolean isFake) {
			this.device = device;
			mSocket = createRfcommSocket(device, UART_UUID, isFake);
		}

		@Override
		public void run() {
			super.run();

			// A running discovery competes with the connection attempt, so it is stopped first.
			mAdapter.cancelDiscovery();
			try {
				// Blocks until the link is up; it throws on failure or when cancle() closes the
				// socket.
				mSocket.connect();
			} catch (IOException e) {
				synchronized (SppUart.this) {
					// An attempt that a newer connect replaced leaves that one alone.
					if (mConnectThread != this && mConnectThread != null) {
						return;
					}
				}
				// A failed attempt that is still current reports DISCONNECTED and goes back to
				// listening through start().
				setState(STATE_LISTEN);
				uartcallback.uartState("DISCONNECTED");
				e.printStackTrace();
				try {
					mSocket.close();
				} catch (IOException e2) {
				}
				start();
				return;
			}
			// Cleared before connected() so that it does not close this thread's now-open socket
			// through cancle().
			synchronized (SppUart.this) {
				mConnectThread = null;
			}

			connected(mSocket, device);

		}

		public void cancle() {
			try {
				mSocket.close();
			} catch (IOException e) {

			}
		}

		/**
		 * Tries socket factories in order, each only if the one before it gave null: unless
		 * isFake, the public insecure UUID call; then, by reflection, insecure by UUID, insecure
		 * by int, secure by UUID and secure by int. The result can still be null.
		 */
		private BluetoothSocket createRfcommSocket(BluetoothDevice device,
				UUID UART_UUID, boolean isFake) {
			BluetoothSocket socket = null;
			try {
				if (!isFake) {
					socket = device
							.createInsecureRfcommSocketToServiceRecord(UART_UUID);
					System.out.println("socket from uuid");
				}
				if (null == socket) {
					socket = fanxieNewInsecureSocket(device);
					System.out
							.println("socket from createInsecureRfcommSocketToServiceRecord");
					if (null == socket) {
						socket = fanxieOldInsecureSocket(device);
						System.out
								.println("socket from createInsecureRfcommSocket");
						if (null == socket) {
							socket = fanxieNewSecureSocket(device);
							System.out
									.println("socket from createRfcommSocketToServiceRecord");
							if (null == socket) {
								socket = fanxieOldSecureSocket(device);
								System.out
										.println("socket from createRfcommSocket");
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached with null only when the public call threw IOException, because the
			// reflective helpers catch their own errors; this chain starts from the insecure int
			// variant.
			if (null == socket) {
				socket = fanxieOldInsecureSocket(device);
				System.out.println("socket from createInsecureRfcommSocket");
				if (null == socket) {
					socket = fanxieNewSecureSocket(device);
					System.out
							.println("socket from createRfcommSocketToServiceRecord");
					if (null == socket) {
						socket = fanxieOldSecureSocket(device);
						System.out.println("socket from createRfcommSocket");
					}
				}
			}
			return socket;
		}

		/**
		 * Calls createInsecureRfcommSocketToServiceRecord(UUID) by reflection; a failure to look
		 * it up or invoke it, including an exception thrown inside the call, yields null.
		 */
		private BluetoothSocket fanxieNewInsecureSocket(BluetoothDevice device) {
			Class<?>[] parameterTypes = new Class[1];
			parameterTypes[0] = UUID.class;
			Method method = null;

			try {
				method = BluetoothDevice.class.getMethod(
						"createInsecureRfcommSocketToServiceRecord",
						parameterTypes);
			} catch (SecurityException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			}

			Object[] args = new Object[1];
			args[0] = UART_UUID;
			BluetoothSocket socket = null;
			try {
				socket = (BluetoothSocket) method.invoke(
						device, args);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return null;
			}
			return socket;
		}

		/**
		 * Calls createInsecureRfcommSocket(int) by reflection with the value 1; any failure yields
		 * null.
		 */
		private BluetoothSocket fanxieOldInsecureSocket(BluetoothDevice device) {
			Class<?>[] parameterTypes = new Class[1];
			parameterTypes[0] = Integer.TYPE;
			Method method = null;

			try {
				method = BluetoothDevice.class.getMethod(
						"createInsecureRfcommSocket", parameterTypes);
			} catch (SecurityException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			}

			Object[] args = new Object[1];
			args[0] = 1;
			BluetoothSocket socket = null;

			try {
				socket = (BluetoothSocket) method.invoke(
						device, args);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return null;
			}
			return socket;
		}

		/**
		 * Calls createRfcommSocketToServiceRecord(UUID) by reflection; any failure yields null.
		 */
		private BluetoothSocket fanxieNewSecureSocket(BluetoothDevice device) {
			Class<?>[] parameterTypes = new Class[1];
			parameterTypes[0] = UUID.class;
			Method method = null;
			try {
				method = BluetoothDevice.class.getMethod(
						"createRfcommSocketToServiceRecord", parameterTypes);
			} catch (SecurityException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			}

			Object[] args = new Object[1];
			args[0] = UART_UUID;
			BluetoothSocket socket = null;

			try {
				socket = (BluetoothSocket) method.invoke(
						device, args);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return null;
			}
			return socket;
		}

		/**
		 * Calls createRfcommSocket(int) by reflection with the value 1; any failure yields null.
		 */
		private BluetoothSocket fanxieOldSecureSocket(BluetoothDevice device) {
			Class<?>[] parameterTypes = new Class[1];
			parameterTypes[0] = Integer.TYPE;
			Method method = null;

			try {
				method = BluetoothDevice.class.getMethod("createRfcommSocket",
						parameterTypes);
			} catch (SecurityException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			}

			Object[] args = new Object[1];
			args[0] = 1;
			BluetoothSocket socket = null;

			try {
				socket = (BluetoothSocket) method.invoke(
						device, args);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return null;
			}
			return socket;
		}

	}

	/**
	 * Server side: the listening socket is opened in the constructor and stays null if that fails.
	 */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;

		public AcceptThread() {
			BluetoothServerSocket tmp = null;
			try {
				tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME,
						UART_UUID);
			} catch (IOException e) {
			}
			mmServerSocket = tmp;
		}

		public void run() {
			setName("AcceptThread");
			BluetoothSocket socket = null;

			// Without a server socket (the adapter is off or listening failed) there is nothing to
			// accept.
			while (mState != STATE_CONNECTED && mmServerSocket != null) {
				try {
					socket = mmServerSocket.accept();
				} catch (IOException e) {
					break;
				}

				if (socket != null) {
					synchronized (SppUart.this) {
						// In LISTEN or CONNECTING the socket is taken through connected(), which
						// also closes a pending client attempt and this thread's server socket, so
						// the loop ends. In NONE or CONNECTED the socket is closed.
						switch (mState) {
						case STATE_LISTEN:
							// 当收到一个连接申请
							connected(socket, socket.getRemoteDevice());
							break;
						case STATE_CONNECTING:
							connected(socket, socket.getRemoteDevice());
							break;
						case STATE_NONE:
						case STATE_CONNECTED:
							try {
								socket.close();
							} catch (IOException e) {
							}
							break;
						}
					}
				}
			}
		}

		/**
		 * Closing the server socket makes the blocking accept throw, which ends run.
		 */
		public void cancel() {
			try {
				if (mmServerSocket != null) mmServerSocket.close();
			} catch (IOException e) {
			}
		}
	}

}
