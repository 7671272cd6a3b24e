/*
 * Checks the tables the print code chooses layouts, densities and widths from. Factories are built
 * through LabelPrintContext and ReceiptPrintContext and run as the print service runs them:
 * formatMessage with the parsed product or receipt, then formatPrint into a gprinter command. The
 * command bytes are decoded as GB18030 and searched for expected text. Sizes or directions with no
 * layout make buildPrint return null, which shows up as a NullPointerException when the class is
 * read.
 */
package com.welrirel.zhijianjxc.util.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.welrirel.zhijianjxc.PrintJobs;
import com.welrirel.zhijianjxc.bean.LabelPrintConfig;
import com.welrirel.zhijianjxc.bean.ProductPrintMessage;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintMessage;
import com.welrirel.zhijianjxc.service.BluetoothPrintSocketService;
import com.welrirel.zhijianjxc.util.EscCommandUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * The tables the print service formats by: layout per label size and direction, layout per receipt
 * size, the density per setting, and the receipt column widths.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintLayoutRulesTest {

    /**
     * The Robolectric application context handed to every factory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the class of the layout chosen for this width, height and direction. A null factory
     * throws NullPointerException at getClass, which the unsupported cases rely on.
     */
    private Class<?> label(int width, int height, LabelCommand.ROTATION direction) {
        LabelPrintConfig config = new LabelPrintConfig();
        config.width = width;
        config.height = height;
        config.textDirection = direction;
        return new LabelPrintContext().buildPrint(context, config).getClass();
    }

    private ReceiptPrintFactory receipt(int size) {
        ReceiptPrintConfig config = new ReceiptPrintConfig(false);
        config.size = size;
        return new ReceiptPrintContext().buildPrint(context, config);
    }

    @Test
    public void labelLayoutFollowsSizeAndDirection() {
        LabelCommand.ROTATION r0 = LabelCommand.ROTATION.ROTATION_0;
        LabelCommand.ROTATION r90 = LabelCommand.ROTATION.ROTATION_90;
        // Width and height go into the config in that order, so the layout names need not match
        // it. For example, width 60 and height 40 rotated picks the 40x60 layout, and width 50 and
        // height 80 picks the 50x80 layout when rotated and the 80x50 layout when upright.
        assertEquals(LabelPrintFactory40x60.class, label(60, 40, r90));
        assertEquals(LabelPrintFactory50x80.class, label(50, 80, r90));
        assertEquals(LabelPrintFactory80x50.class, label(50, 80, r0));
        assertEquals(LabelPrintFactory70x40.class, label(40, 70, r0));
        assertEquals(LabelPrintFactoryDiaopai40x60.class, label(40, 60, r0));
        assertEquals(LabelPrintFactoryNomal80x51.class, label(80, 51, r0));
        assertEquals(LabelPrintFactoryNomal40x30.class, label(40, 30, r0));
        assertEquals(LabelPrintFactoryNew80x50.class, label(80, 50, r0));
        // One more millimetre, 81 instead of 80, picks the picture variants.
        assertEquals(LabelPrintFactoryNew80x50Pic.class, label(81, 50, r0));
        assertEquals(LabelPrintFactoryNew50x80Pic.class, label(50, 81, r90));
        // Width 80 and height 50 has no rotated layout, and 180 degrees has no layout at all.
        assertThrows(NullPointerException.class, () -> label(80, 50, r90));
        assertThrows(NullPointerException.class, () -> label(50, 80, LabelCommand.ROTATION.ROTATION_180));
    }

    /**
     * Every label layout prints and previews a product with the optional fields turned off, an
     * empty colour, a custom line with no colon and a value holding a colon, as the print service
     * and the preview screen run it.
     */
    @Test
    public void everyLabelLayoutTakesHiddenAndEmptyFields() {
        // Each row is width, height and 0 or 90 for the direction, covering the same ten layouts
        // as labelLayoutFollowsSizeAndDirection.
        int[][] sizes = {{60, 40, 90}, {50, 80, 90}, {50, 80, 0}, {40, 70, 0}, {40, 60, 0}, {80, 51, 0},
                {40, 30, 0}, {80, 50, 0}, {81, 50, 0}, {50, 81, 90}};
        // The model holds a colon, and the colour and origin_specification are empty.
        ProductPrintMessage product = new Gson().fromJson("{\"model\":\"T:101\",\"color\":\"\",\"size\":\"M\",\"material\":\"棉\","
                + "\"barcode\":\"6901234567892\",\"origin_specification\":\"\",\"otherAttrList\":[]}", ProductPrintMessage.class);
        for (int[] size : sizes) {
            // Each pass hides one of model, colour, size and material, in that order, so pass 0
            // hides the model.
            for (int hidden = 0; hidden < 4; hidden++) {
                LabelPrintConfig config = new LabelPrintConfig();
                config.width = size[0];
                config.height = size[1];
                config.textDirection = size[2] == 0 ? LabelCommand.ROTATION.ROTATION_0 : LabelCommand.ROTATION.ROTATION_90;
                config.isShowModel = hidden != 0;
                config.isShowColor = hidden != 1;
                config.isShowSize = hidden != 2;
                config.isShowMaterial = hidden != 3;
                // A custom line with no colon.
                config.checkedCustomAdditionInfoList.add("备注");
                LabelPrintFactory factory = new LabelPrintContext().buildPrint(context, config);
                factory.formatMessage(product, config);
                LabelCommand command = new LabelCommand();
                factory.formatPrint(config, command);
                factory.preview(config, product);
                // Decoded as GB18030 so that the Chinese text and the model can be searched in the
                // sent bytes.
                String sent = new String(toBytes(command.getCommand()), java.nio.charset.Charset.forName("GB18030"));
                // The model text preceded by a quote appears exactly when the model is shown,
                // which is every pass but 0.
                assertEquals(Arrays.toString(size) + " hidden " + hidden, hidden != 0,
                        sent.contains("\"T:101"));
            }
        }
    }

    /**
     * The needle layouts print head, products and footer as the print service runs them: a price
     * stays per base unit while the unit column is hidden, and a footer that leaves no room for
     * products still lets each page print one.
     */
    @Test
    public void needleReceiptsPrintEveryProduct() {
        // Sizes 240, 241 and 210 select the 241x93, 241x140 and A4 layouts, as
        // receiptLayoutFollowsTheSize checks.
        for (int size : new int[]{240, 241, 210}) {
            ReceiptPrintConfig config = config(size, false);
            for (int i = 0; i < 14; i++) {
                config.checkedCustomAdditionInfoList.add("附加" + i + ":" + i);
            }
            String sent = printed(config, RATIO_RECEIPT);
            // The product name, the per-base-unit price 1.25 and the receipt's person name must
            // all appear.
            assertTrue(size + ": " + sent, sent.contains("纯棉T恤") && sent.contains("1.25") && sent.contains("张三"));
        }
    }

    /** The sale receipt with a price of 1.25 in a unit of 12. */
    private static final String RATIO_RECEIPT = PrintJobs.RECEIPT.replace("\"amt\":59", "\"amt\":1.25")
            .replace("\"unitChooseRatio\":\"1\"", "\"unitChooseRatio\":\"12\"");

    /**
     * Builds a receipt config for a size, with the unit column shown or hidden.
     */
    private static ReceiptPrintConfig config(int size, boolean showUnit) {
        ReceiptPrintConfig config = new ReceiptPrintConfig(false);
        config.size = size;
        config.isShowUnit = showUnit;
        return config;
    }

    /** What the layout of the config sends for the receipt, as the print service runs it. */
    private String printed(ReceiptPrintConfig config, String receipt) {
        // Same order as the print service: the parsed receipt goes into the factory through
        // formatMessage before formatPrint writes the ESC commands.
        ReceiptPrintFactory factory = new ReceiptPrintContext().buildPrint(context, config);
        factory.formatMessage(new Gson().fromJson(receipt, ReceiptPrintMessage.class), config);
        EscCommand esc = new EscCommand();
        factory.formatPrint(config, esc);
        return new String(toBytes(esc.getCommand()), java.nio.charset.Charset.forName("GB18030"));
    }

    /** Roll receipts give price, quantity, subtotal and the base-unit count in the units they show. */
    @Test
    public void rollReceiptsKeepPriceQuantityAndSubtotalInOneUnit() {
        // Inserts sign_date just before ordersn, keeping the JSON well formed.
        String receipt = RATIO_RECEIPT.replace("\"ordersn\"", "\"sign_date\":\"2026-12-18\",\"ordersn\"");
        // On the 58 layout with the unit column hidden, the price stays 1.25 per base unit.
        assertTrue(printed(config(58, false), receipt).contains("单价:￥1.25 "));
        // With the unit shown but no unit name, the 81 layout is expected to print 2.5, which is
        // 1.25 times the base count 2, and not 30, which is 1.25 times 12 times 2.
        String noUnitName = printed(config(81, true), receipt.replace("\"unitChooseName\":\"件\"", "\"unitChooseName\":null"));
        assertTrue(noUnitName.contains("￥2.5"));
        assertFalse(noUnitName.contains("￥30"));
        // The total in base units reads 2, followed by whitespace.
        assertTrue(printed(config(81, true), receipt).matches("(?s).*总数量（主单位）： *2\\s.*"));
    }

    /** Bitmap bands for any height, and a page length that fits its two bytes. */
    @Test
    public void escCommandsFitTheirBytes() {
        Bitmap bitmap = Bitmap.createBitmap(100, 30, Bitmap.Config.ARGB_8888);
        // The expected lengths and the byte at index 637 are fixed values for this 100 by 30
        // bitmap.
        assertEquals(617, EscCommandUtil.draw2PxPoint(bitmap).length);
        assertEquals(0x32, EscCommandUtil.setAbsolutePositionOfImg(bitmap, 10, 5)[637]);
        byte[] length = new EscCommandUtil().new PagerFormat().setPageLengthInDefinedUnits(300);
        // Bytes 5 and 6 hold the page length low byte first. A request of 300 is expected to come
        // out as 182 times 360, which is 65520 and fits within the two bytes' maximum of 65535.
        assertEquals(182 * 360, (length[5] & 0xFF) + (length[6] & 0xFF) * 256);
    }

    /**
     * Unboxes the command list into the byte array that String decoding needs.
     */
    private static byte[] toBytes(List<Byte> command) {
        byte[] bytes = new byte[command.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = command.get(i);
        }
        return bytes;
    }

    @Test
    public void receiptLayoutFollowsTheSize() {
        // Parallel arrays: 58 picks the 58 layout, 110 picks the 116 layout, and 116 picks the
        // 116new one.
        int[] sizes = {58, 80, 81, 110, 116, 240, 241, 210};
        Class<?>[] layouts = {ReceiptPrintFactory58.class, ReceiptPrintFactory80.class, ReceiptPrintFactory80ForBigOrder.class,
                ReceiptPrintFactory116.class, ReceiptPrintFactory116new.class, ReceiptPrintFactory241x93.class,
                ReceiptPrintFactory241x140.class, ReceiptPrintFactoryA4.class};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(layouts[i], receipt(sizes[i]).getClass());
        }
        // Size 57 has no layout, so buildPrint returns null.
        assertThrows(NullPointerException.class, () -> receipt(57));
    }

    @Test
    public void densitySettingMapsToThePrinterDensity() throws Exception {
        // The mapping is private, so it is reached by reflection.
        Method density = BluetoothPrintSocketService.class.getDeclaredMethod("getDNESITY_From_Item", int.class);
        density.setAccessible(true);
        BluetoothPrintSocketService service = new BluetoothPrintSocketService();
        // Settings 0 to 7 map in order, with densities 7 and 9 skipped, so setting 6 gives
        // DNESITY8 and setting 7 gives DNESITY10.
        LabelCommand.DENSITY[] expected = {LabelCommand.DENSITY.DNESITY1, LabelCommand.DENSITY.DNESITY2,
                LabelCommand.DENSITY.DNESITY3, LabelCommand.DENSITY.DNESITY4, LabelCommand.DENSITY.DNESITY5,
                LabelCommand.DENSITY.DNESITY6, LabelCommand.DENSITY.DNESITY8, LabelCommand.DENSITY.DNESITY10};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], density.invoke(service, i));
        }
        // Setting 8, beyond the table, falls back to DNESITY4.
        assertEquals(LabelCommand.DENSITY.DNESITY4, density.invoke(service, 8));
    }

    @Test
    public void receiptColumnsShareTheLineInEvenWidths() {
        ReceiptPrintFactory factory = receipt(58);
        // A receipt with no products is enough for the width calculations that follow.
        factory.formatMessage(new Gson().fromJson("{\"origin_specification\":\"\",\"is_manager\":true,\"productlist\":[]}",
                ReceiptPrintMessage.class), new ReceiptPrintConfig(false));
        // The 58 layout has 32 columns per line.
        assertEquals(32, factory.getLineWidth());
        // Columns split the line by weight: weights 2, 1, 1 over 32 columns give 16, 8 and 8, and
        // weights 1, 1, 1 give 10 each, leaving 2 columns unused.
        assertEquals(Arrays.asList(16, 8, 8), factory.getItemLength(Arrays.asList(2, 1, 1)));
        assertEquals(Arrays.asList(10, 10, 10), factory.getItemLength(Arrays.asList(1, 1, 1)));
        // A Chinese character takes two columns.
        assertEquals(6, factory.getWordCount("合计ab"));
        // The two texts are padded apart to fill all 32 columns, with the right text at the very
        // end.
        String line = factory.formatSplitLayout("合计", "12.50");
        assertEquals(32, factory.getWordCount(line));
        assertEquals("12.50", line.substring(line.length() - 5));
        // Two Chinese characters take 4 columns, so four spaces pad the text to 8.
        assertEquals("白色    ", factory.formatStringWithWidthBlank("白色", 8));
    }
}
