/*
 * Tests BluetoothScanActivity in each mode with Robolectric's Bluetooth shadows. found fakes a
 * discovery by naming and classing a device and sending ACTION_FOUND. tapFirst lays out the list
 * and clicks its first row. The tests then send bond-state broadcasts or feed the gun's socket.
 * MODE_NORMAL lists printers, bonds the tapped one and returns the job and address. MODE_SPP lists
 * the scanner, connects over SPP and forwards its reads as local broadcasts. Mode 0 is refused.
 * Further tests cover a disabled adapter and a denied scan permission.
 */
package com.welrirel.zhijianjxc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.welrirel.zhijianjxc.PrintJobs;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.util.BluetoothUtils;
import com.welrirel.zhijianjxc.util.barcodeScan.BarcodeScannerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The pairing screen started as MainActivity (mode 1, a printer) and the gun page (mode 2) start
 * it; Robolectric's Bluetooth adapter, devices and socket play the radio, printer and gun.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScanActivityTest {

    /**
     * Three addresses, so the printer, a phone that must be filtered out and the gun are separate
     * remote devices.
     */
    private static final String PRINTER = "00:11:22:33:44:01";
    private static final String PHONE = "00:11:22:33:44:02";
    private static final String GUN = "00:11:22:33:44:03";

    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // This adapter is enabled so that the screen starts discovery; the tests check
        // isDiscovering on it.
        adapter = BluetoothUtils.getInstance().getBluetoothAdapter();
        shadowOf(adapter).setEnabled(true);
        // BluetoothUtils keeps the adapter of the test that made it; the socket code asks for
        // this test's default adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        if (BarcodeScannerHelper.getInstance().uart != null) {
            // Closes the SPP link that the gun test opened; uart stays null in tests that never
            // connect.
            BarcodeScannerHelper.getInstance().disConnect();
        }
        // Set by the printer and gun flows; cleared so it does not reach the next test.
        BluetoothUtils.getInstance().connectDeviceMac = null;
    }

    private ActivityController<BluetoothScanActivity> open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothScanActivity.class)
                .putExtra(BluetoothScanActivity.INTENT_MODE, mode)
                .putExtra("intent_data", PrintJobs.LABELS)
                .putExtra("intent_print_type", 1);
        return Robolectric.buildActivity(BluetoothScanActivity.class, intent).setup();
    }

    private BluetoothDevice found(Activity activity, String mac, String name, int deviceClass) throws Exception {
        // The remote device is a shadowed object whose name and class the test sets.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The int constructor is not in the SDK's public API, so it is reached by reflection with
        // the raw class value.
        shadowOf(device).setBluetoothClass(BluetoothClass.class.getConstructor(int.class).newInstance(deviceClass));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling delivers the broadcast to the screen's receiver before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    private static void tapFirst(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measured and laid out by hand so that row 0 has a view holder; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void printerIsBondedAndItsAddressReturned() throws Exception {
        BluetoothScanActivity screen = open(BluetoothScanActivity.MODE_NORMAL).get();
        // Opening in MODE_NORMAL starts discovery at once.
        assertTrue(adapter.isDiscovering());
        // The imaging-class device is listed and the phone is not, so the list holds one row.
        BluetoothDevice printer = found(screen, PRINTER, "Printer-1", BluetoothClass.Device.Major.IMAGING | 0x80);
        found(screen, PHONE, "Phone", BluetoothClass.Device.PHONE_SMART);
        assertEquals(1, list(screen).getAdapter().getItemCount());

        // Another device bonding does not answer for the printer.
        BluetoothDevice phone = adapter.getRemoteDevice(PHONE);
        // A bond event for the phone must not finish the screen.
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());

        // With a created bond reported for the printer, tapping its row switches the button to the
        // pairing text.
        shadowOf(printer).setCreatedBond(true);
        tapFirst(screen);
        assertEquals(screen.getString(R.string.bluetooth_pairing), ((Button) screen.findViewById(R.id.buttonScan)).getText().toString());
        // The printer's own bond event finishes the screen with RESULT_OK, the job data and the
        // saved address.
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(PrintJobs.LABELS, shadowOf(screen).getResultIntent().getStringExtra("intent_data"));
        assertEquals(PRINTER, BluetoothUtils.getInstance().connectDeviceMac);
    }

    @Test
    public void gunIsConnectedOverSppAndItsReadsAreBroadcast() throws Exception {
        BluetoothScanActivity screen = open(BluetoothScanActivity.MODE_SPP).get();
        // In SPP mode the peripheral named as a scanner is listed and the phone again is not.
        found(screen, GUN, "Barcode Scanner 01", BluetoothClass.Device.Major.PERIPHERAL);
        found(screen, PHONE, "Phone", BluetoothClass.Device.PHONE_SMART);
        assertEquals(1, list(screen).getAdapter().getItemCount());
        List<String> reads = new ArrayList<>();
        // Registered on the same local manager that gun reads are broadcast on, so each read lands
        // in reads.
        BluetoothUtils.getInstance().localBroadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reads.add(intent.getStringExtra("INTENT_SCANNER_READ"));
            }
        }, new IntentFilter("com.welrirel.zhijianjxc.ACTION_BARCODE_SPP_SCANNER_READ"));

        tapFirst(screen);
        // The connection is made off the test thread, so the test polls for up to 2 s for the
        // address to be saved.
        for (int i = 0; i < 100 && !GUN.equals(BluetoothUtils.getInstance().connectDeviceMac); i++) {
            Thread.sleep(20);
        }
        assertEquals(GUN, BluetoothUtils.getInstance().connectDeviceMac);
        // Reached by reflection; null means the uart's connected thread does not exist yet.
        BluetoothSocket socket = connectedSocket();
        assertNotNull(socket);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.bluetooth_paired), ((Button) screen.findViewById(R.id.buttonScan)).getText().toString());

        // The framing around the code is stripped: " [6901234567892]#\r\n" must come out as
        // 6901234567892.
        shadowOf(socket).getInputStreamFeeder().write(" [6901234567892]#\r\n".getBytes());
        for (int i = 0; i < 100 && reads.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("6901234567892", reads.get(0));

        // CONNECTED finishes the screen 1.5 s later, also after a drop and a new connection.
        for (int state : new int[]{1, 2}) {
            // sendBroadcastSync delivers state 1 and then state 2 in order on this thread, before
            // the wait below.
            BluetoothUtils.getInstance().localBroadcastManager.sendBroadcastSync(
                    new Intent("com.welrirel.zhijianjxc.ACTION_BARCODE_SPP_STATE_CHANGE").putExtra("INTENT_CONNECT_STATE", state));
        }
        // Up to 150 rounds of 20 ms, 3 s, twice the 1.5 s delay.
        for (int i = 0; i < 150 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The socket SppUart reads the gun from, once it is connected. */
    private static BluetoothSocket connectedSocket() throws Exception {
        // Depends on the private field names of the uart's class and its connected thread;
        // renaming either one makes this throw NoSuchFieldException.
        Field thread = BarcodeScannerHelper.getInstance().uart.getClass().getDeclaredField("mConnectedThread");
        thread.setAccessible(true);
        Object connected = thread.get(BarcodeScannerHelper.getInstance().uart);
        if (connected == null) {
            return null;
        }
        Field socket = connected.getClass().getDeclaredField("mSocket");
        socket.setAccessible(true);
        return (BluetoothSocket) socket.get(connected);
    }

    @Test
    public void withoutAModeDevicesAreRefused() throws Exception {
        // 0 matches neither mode constant, and the screen shows a toast on opening.
        BluetoothScanActivity screen = open(0).get();
        assertEquals(screen.getString(R.string.bluetooth_mode_error), ShadowToast.getTextOfLatestToast());
        // Mode 0 reads as the classic type: the printer is listed, and a tap is refused.
        found(screen, PRINTER, "Printer-1", BluetoothClass.Device.Major.IMAGING | 0x80);
        ShadowToast.reset();
        tapFirst(screen);
        assertEquals(screen.getString(R.string.bluetooth_mode_error), ShadowToast.getTextOfLatestToast());
        // The device is still BOND_NONE, so the refused tap never started bonding.
        assertEquals(BluetoothDevice.BOND_NONE, adapter.getRemoteDevice(PRINTER).getBondState());
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        // Disabled before opening, so the screen asks to enable Bluetooth instead of scanning.
        shadowOf(adapter).setEnabled(false);
        BluetoothScanActivity screen = open(BluetoothScanActivity.MODE_NORMAL).get();
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        // A cancelled request only toasts; a later RESULT_OK for the same request, with the
        // adapter now on, starts discovery.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.bluetooth_disable), ShadowToast.getTextOfLatestToast());
        shadowOf(adapter).setEnabled(true);
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void refusedPermissionsStopTheScan() {
        // Denied before opening, so no discovery starts and a dialog is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        BluetoothScanActivity screen = open(BluetoothScanActivity.MODE_NORMAL).get();
        Button scan = screen.findViewById(R.id.buttonScan);
        assertTrue(!adapter.isDiscovering());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button leads to a runtime request for BLUETOOTH_SCAN.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed back directly; after that, the button shows the rejected text and
        // clicking it does not start discovery.
        screen.onRequestPermissionsResult(911, new String[]{Manifest.permission.BLUETOOTH_SCAN},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.bluetooth_scanned_reject), scan.getText().toString());
        scan.performClick();
        assertTrue(!adapter.isDiscovering());
    }
}
