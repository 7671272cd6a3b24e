/*
 * Stand-in for the printer maker's receipt command builder (its SDK can't be had here): a small
 * working replacement, written from the app's calls, that builds real ESC/POS commands. Each call
 * appends its command; getCommand() returns the bytes to send. Text is encoded in GB18030.
 */
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

    private static final Charset CHARSET = Charset.forName("GB18030");

    private final Vector<Byte> command = new Vector<>();

    public enum ENABLE {
        OFF, ON
    }

    public enum FONT {
        FONTA
    }

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1);

        private final int value;

        JUSTIFICATION(int value) {
            this.value = value;
        }
    }

    private void add(byte... bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add((byte) 0x1B, (byte) '@');
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add((byte) 0x1B, (byte) 'a', (byte) justification.value);
    }

    /** ESC ! n: font, emphasized, double height, double width and underline in one mode byte. */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        int mode = (font == FONT.FONTA ? 0 : 0x01)
                | (emphasized == ENABLE.ON ? 0x08 : 0)
                | (doubleHeight == ENABLE.ON ? 0x10 : 0)
                | (doubleWidth == ENABLE.ON ? 0x20 : 0)
                | (underline == ENABLE.ON ? 0x80 : 0);
        add((byte) 0x1B, (byte) '!', (byte) mode);
    }

    public void addText(String text) {
        add(text.getBytes(CHARSET));
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add((byte) 0x0A);
    }

    public void addUserCommand(byte[] bytes) {
        add(bytes);
    }

    /**
     * GS v 0: the picture scaled to width dots as a raster bit image, a 1 bit printed (dark
     * pixels).
     */
    public void addOriginRastBitImage(Bitmap bitmap, int width, int mode) {
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int widthBytes = (width + 7) / 8;
        add((byte) 0x1D, (byte) 'v', (byte) '0', (byte) mode,
                (byte) (widthBytes & 0xFF), (byte) (widthBytes >> 8), (byte) (height & 0xFF), (byte) (height >> 8));
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < widthBytes; col++) {
                int bits = 0;
                for (int bit = 0; bit < 8 && col * 8 + bit < width; bit++) {
                    int pixel = scaled.getPixel(col * 8 + bit, row);
                    int grey = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                    if (Color.alpha(pixel) > 127 && grey < 128) {
                        bits |= 0x80 >> bit;
                    }
                }
                command.add((byte) bits);
            }
        }
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
