/*
 * Stand-in for the printer maker's label command builder (its SDK can't be had here): a small
 * working replacement, written from the app's calls, that builds real TSPL commands. Each call
 * appends its command; getCommand() returns the bytes to send. Text is encoded in GB18030.
 */
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Each enum holds only the constants the app uses, fewer than the SDK's. The SDK also has, for
 * example, DIRECTION.BACKWARD, MIRROR.MIRROR, FOOT.F2, the OR and XOR bitmap modes and many more
 * barcode types.
 */
public class LabelCommand {

    private static final Charset CHARSET = Charset.forName("GB18030");

    private final Vector<Byte> command = new Vector<>();

    public enum FONTMUL {
        MUL_1(1), MUL_2(2), MUL_3(3), MUL_4(4);

        private final int value;

        FONTMUL(int value) {
            this.value = value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

        private final int value;

        ROTATION(int value) {
            this.value = value;
        }
    }

    public enum BARCODETYPE {
        CODE128("128");

        private final String value;

        BARCODETYPE(String value) {
            this.value = value;
        }
    }

    /** Whether the code's text is printed under the bars. */
    public enum READABEL {
        DISABLE(0), EANBEL(1);

        private final int value;

        READABEL(int value) {
            this.value = value;
        }
    }

    /** Print darkness, as the app spells it. */
    public enum DENSITY {
        DNESITY1(1), DNESITY2(2), DNESITY3(3), DNESITY4(4), DNESITY5(5), DNESITY6(6), DNESITY8(8),
        DNESITY10(10), DNESITY12(12);

        private final int value;

        DENSITY(int value) {
            this.value = value;
        }
    }

    public enum MIRROR {
        NORMAL(0);

        private final int value;

        MIRROR(int value) {
            this.value = value;
        }
    }

    /** The cash drawer's pin. */
    public enum FOOT {
        F5(1);

        private final int value;

        FOOT(int value) {
            this.value = value;
        }
    }

    public enum FONTTYPE {
        SIMPLIFIED_CHINESE("TSS24.BF2");

        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }
    }

    public enum DIRECTION {
        FORWARD(0);

        private final int value;

        DIRECTION(int value) {
            this.value = value;
        }
    }

    public enum BITMAP_MODE {
        OVERWRITE(0);

        private final int value;

        BITMAP_MODE(int value) {
            this.value = value;
        }
    }

    private void add(String line) {
        for (byte b : (line + "\r\n").getBytes(CHARSET)) {
            command.add(b);
        }
    }

    public void clrCommand() {
        command.clear();
    }

    public void addSize(int width, int height) {
        add("SIZE " + width + " mm," + height + " mm");
    }

    public void addGap(int gap) {
        add("GAP " + gap + " mm,0 mm");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        add("DIRECTION " + direction.value + "," + mirror.value);
    }

    public void addDensity(DENSITY density) {
        add("DENSITY " + density.value);
    }

    public void addSound(int level, int interval) {
        add("SOUND " + level + "," + interval);
    }

    public void addCashdrwer(FOOT foot, int onTime, int offTime) {
        add("CASHDRAWER " + foot.value + "," + onTime + "," + offTime);
    }

    public void addCls() {
        add("CLS");
    }

    public void addPrint(int sets, int copies) {
        add("PRINT " + sets + "," + copies);
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xMul, FONTMUL yMul, String text) {
        add("TEXT " + x + "," + y + ",\"" + font.value + "\"," + rotation.value + "," + xMul.value + ","
                + yMul.value + ",\"" + text + "\"");
    }

    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation, String content) {
        add1DBarcode(x, y, type, height, readable, rotation, 2, 2, content);
    }

    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation,
                             int narrow, int wide, String content) {
        add("BARCODE " + x + "," + y + ",\"" + type.value + "\"," + height + "," + readable.value + ","
                + rotation.value + "," + narrow + "," + wide + ",\"" + content + "\"");
    }

    /**
     * The picture scaled to width dots, one bit a dot, a 0 bit printed (dark pixels).
     */
    public void addBitmap(int x, int y, BITMAP_MODE mode, int width, Bitmap bitmap) {
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int widthBytes = (width + 7) / 8;
        byte[] head = ("BITMAP " + x + "," + y + "," + widthBytes + "," + height + "," + mode.value + ",").getBytes(CHARSET);
        for (byte b : head) {
            command.add(b);
        }
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < widthBytes; col++) {
                int bits = 0xFF;
                for (int bit = 0; bit < 8 && col * 8 + bit < width; bit++) {
                    int pixel = scaled.getPixel(col * 8 + bit, row);
                    int grey = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                    if (Color.alpha(pixel) > 127 && grey < 128) {
                        bits &= ~(0x80 >> bit);
                    }
                }
                command.add((byte) bits);
            }
        }
        command.add((byte) '\r');
        command.add((byte) '\n');
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
