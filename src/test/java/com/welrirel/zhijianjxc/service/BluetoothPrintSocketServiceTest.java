/*
 * Tests the print service on Robolectric. connectPrinter opens the shadow SPP socket to a fixed
 * address and starts a Printer thread on its far end. print builds and starts the service with a
 * job and its type. awaitPrinted and awaitToast then pump the main looper until the expected bytes
 * or toast appear. The Printer thread keeps every byte the service writes and answers one status
 * query, so the service sees a printer of the language the test chose. tearDown stops that thread
 * and clears the shared address.
 */
package com.welrirel.zhijianjxc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.welrirel.zhijianjxc.PrintJobs;
import com.welrirel.zhijianjxc.TestServer;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.util.BluetoothUtils;
import com.welrirel.zhijianjxc.util.print.PrintConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The print service started as MainActivity.startPrint starts it, with Robolectric's Bluetooth
 * socket playing the printer: it answers the status query of its own language and keeps what it
 * is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintSocketServiceTest {

    /**
     * setUp gives BluetoothUtils this address, and connectPrinter opens its socket to the same
     * address.
     */
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Printer.text decodes with this charset, so Chinese receipt text compares equal to the test's
     * string literals.
     */
    private static final Charset GB18030 = Charset.forName("GB18030");
    private Application app;
    private Printer printer;
    private ServiceController<BluetoothPrintSocketService> service;

    /** The printer's side of the SPP socket. */
    private static class Printer extends Thread {
        /**
         * Written by the Printer thread and read by the test thread through text(); it only grows
         * during a test.
         */
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final InputStream fromApp;
        final OutputStream toApp;
        /**
         * Chooses which status query this printer answers: the ESC-language query when true, the
         * other query when false.
         */
        final boolean esc;
        /**
         * Volatile so that the thread's loop sees the false value that tearDown sets on the test
         * thread.
         */
        volatile boolean running = true;

        Printer(BluetoothSocket socket, boolean esc) {
            // The shadow's sink holds what the app writes and the feeder supplies what the app
            // reads, hence the crossed names.
            fromApp = shadowOf(socket).getOutputStreamSink();
            toApp = shadowOf(socket).getInputStreamFeeder();
            this.esc = esc;
        }

        @Override
        public void run() {
            // Only the first status query gets a reply; any later query is left unanswered.
            boolean answered = false;
            try {
                while (running) {
                    // Drains whatever has arrived without blocking, then searches the whole
                    // history, so a query split across two polls is still matched.
                    while (fromApp.available() > 0) {
                        received.write(fromApp.read());
                    }
                    byte[] all = received.toByteArray();
                    if (!answered && contains(all, esc ? new byte[]{0x10, 0x04, 0x02} : new byte[]{0x1B, '!', '?'})) {
                        // One fixed byte is written back and flushed at once, so the service's
                        // read sees it without waiting.
                        toApp.write(0x12);
                        toApp.flush();
                        answered = true;
                    }
                    // Polls every 10 ms instead of blocking on read, so the running flag is
                    // checked regularly.
                    Thread.sleep(10);
                }
            } catch (IOException | InterruptedException e) {
                // An I/O error or interrupt ends only this thread; the text then stops growing and
                // the test's assertions fail after the wait.
                throw new RuntimeException(e);
            }
        }

        String text() {
            return new String(received.toByteArray(), GB18030);
        }
    }

    /**
     * Byte-wise substring search that tries each start where part still fits. For example, with
     * all of length 5 and part of length 3 it tries i = 0, 1 and 2. An empty part matches at once.
     */
    private static boolean contains(byte[] all, byte[] part) {
        for (int i = 0; i + part.length <= all.length; i++) {
            boolean same = true;
            for (int j = 0; j < part.length && same; j++) {
                same = all[i + j] == part[j];
            }
            if (same) {
                return true;
            }
        }
        return false;
    }

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // BluetoothUtils is a singleton, so the address set here is visible to the service. The
        // no-printer test clears it again.
        BluetoothUtils.getInstance().connectDeviceMac = MAC;
        // Each start must not look like a double click of the one before (500 ms).
        Thread.sleep(600);
    }

    @After
    public void tearDown() {
        if (printer != null) {
            // Ends the Printer loop; without this, each test would leave a polling thread behind.
            printer.running = false;
        }
        // Reset because the singleton outlives the test.
        BluetoothUtils.getInstance().connectDeviceMac = null;
    }

    private void connectPrinter(boolean esc) throws IOException {
        // Must run before print, so the Printer thread is already reading the socket when the
        // service writes to it.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        printer = new Printer(socket, esc);
        printer.start();
    }

    /** As MainActivity.startPrint starts it. */
    private void print(String data, int printType) {
        Intent intent = new Intent(app, BluetoothPrintSocketService.class);
        intent.putExtra("intent_data", data);
        intent.putExtra("intent_print_type", printType);
        // create then startCommand follows the system's order; startId 1 because each test starts
        // the service once.
        service = Robolectric.buildService(BluetoothPrintSocketService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper until the printer holds the text, or 8 s have passed. */
    private String awaitPrinted(String expected) throws InterruptedException {
        return awaitPrinted(expected, 1);
    }

    private String awaitPrinted(String expected, int times) throws InterruptedException {
        // Up to 160 rounds of 50 ms, about 8 s. Each round idles the main looper so work posted by
        // the service can run. The loop stops once expected has arrived the given number of times.
        for (int i = 0; i < 160 && count(printer.text(), expected) < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs anything posted after the final bytes before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return printer.text();
    }

    private void awaitToast(String expected) throws InterruptedException {
        // The same 8 s budget as awaitPrinted, checking the latest toast instead of the printed
        // bytes.
        for (int i = 0; i < 160 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static int count(String text, String part) {
        // Pattern.quote makes the part literal, so CR LF, quotes and commas in printer commands
        // are not read as regex. Matches are counted without overlap.
        Matcher m = Pattern.compile(Pattern.quote(part)).matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    @Test
    public void labelsGoToATsplPrinterAsTspl() throws Exception {
        connectPrinter(false);
        print(PrintJobs.LABELS, BluetoothPrintSocketService.PRINT_LABEL);
        // Waits for the final PRINT 1,1, which the assertions below expect to end the output.
        String sent = awaitPrinted("PRINT 1,1\r\n");

        assertTrue(sent.contains("SIZE 60 mm,40 mm\r\nGAP 3 mm,0 mm\r\nDIRECTION 0,0\r\nDENSITY 4\r\n"));
        assertTrue(sent.contains("\"T-101 \""));
        assertTrue(sent.contains("\"J-202 \""));
        assertTrue(sent.contains("BARCODE 90,235,\"128\",60,1,0,2,2,\"6901234567892\""));
        assertTrue(sent.contains("BARCODE 90,235,\"128\",60,1,0,2,2,\"6909876543210\""));
        // One CLS for each of the two labels; the first label's PRINT 1,2 must come before the
        // second label's model text.
        assertEquals(2, count(sent, "CLS\r\n"));
        assertTrue(sent.indexOf("PRINT 1,2\r\n") < sent.indexOf("\"J-202 \""));
        assertTrue(sent.endsWith("PRINT 1,1\r\n"));
    }

    @Test
    public void receiptGoesToAnEscPrinterNumTimes() throws Exception {
        ReceiptPrintConfig config = PrintConfigUtil.getReceiptConfig();
        // num is the copy count. It is saved so that the service picks it up from the stored
        // config.
        config.num = 2;
        PrintConfigUtil.saveReceiptConfig(config);
        connectPrinter(true);
        print(PrintJobs.RECEIPT, BluetoothPrintSocketService.PRINT_RECEIPT);
        // Waits until the item name has arrived twice, once per copy.
        String sent = awaitPrinted("纯棉T恤", 2);

        // The ESC @ sequence appears once per copy, so two copies give two.
        assertEquals(2, count(sent, "\u001B@"));
        assertEquals(2, count(sent, "纯棉T恤"));
        assertEquals(2, count(sent, "客户:张三"));
    }

    @Test
    public void receiptWithTheShareCodeFetchesItFirst() throws Exception {
        ReceiptPrintConfig config = PrintConfigUtil.getReceiptConfig();
        // With this flag on, the service calls the share-code endpoint before it prints.
        config.isShowCheckWChatSharePrint = true;
        PrintConfigUtil.saveReceiptConfig(config);
        // Read before the job, so the assertion checks for exactly one new call whatever earlier
        // tests sent to the shared server.
        int before = TestServer.get().calls("/erp/sharesetting/qryShareMiniSunCodeWithOutToken");
        connectPrinter(true);
        print(PrintJobs.RECEIPT, BluetoothPrintSocketService.PRINT_RECEIPT);
        String sent = awaitPrinted("纯棉T恤");

        assertEquals(before + 1, TestServer.get().calls("/erp/sharesetting/qryShareMiniSunCodeWithOutToken"));
        assertTrue(sent.contains("\u001Dv0"));
    }

    @Test
    public void hexJobIsSentAsItIs() throws Exception {
        connectPrinter(false);
        // A hex job's string is sent as the bytes it spells; the assertion reads them back as ESC
        // @, newline, HI, newline.
        print("{\"type\":\"hex\",\"hex\":\"1B400A48490A\"}", BluetoothPrintSocketService.PRINT_LABEL);
        String sent = awaitPrinted("HI\n");
        assertTrue(sent.endsWith("\u001B@\nHI\n"));
    }

    @Test
    public void labelJobToAReceiptPrinterIsRefused() throws Exception {
        connectPrinter(true);
        // A label job sent to a printer that answers only the ESC query ends in a toast.
        print(PrintJobs.LABELS, BluetoothPrintSocketService.PRINT_LABEL);
        awaitToast("打印机模式不正确，请调整为标签模式！");
        // No SIZE command means the label setup was never sent.
        assertFalse(printer.text().contains("SIZE"));
    }

    @Test
    public void withNoPrinterTheJobComesBackInTheErrorBroadcast() {
        // No address and no Printer thread, so the service has no printer to reach.
        BluetoothUtils.getInstance().connectDeviceMac = null;
        print(PrintJobs.LABELS, BluetoothPrintSocketService.PRINT_LABEL);

        // The error broadcast is the last one sent, and it carries the original job text and print
        // type.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent error = sent.get(sent.size() - 1);
        assertEquals("com.welrirel.zhijianjxc.ACTION_PRINTER_ERROR", error.getAction());
        assertEquals(PrintJobs.LABELS, error.getStringExtra("data"));
        assertEquals(BluetoothPrintSocketService.PRINT_LABEL, error.getIntExtra("printType", 0));
        // The service stops itself after broadcasting the error.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
