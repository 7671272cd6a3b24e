package com.welrirel.zhijianjxc.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/**
 * Draws a CODE128 barcode for the label previews.
 */
public class BarcodeCreator {

    private final int width;
    private final int height;

    /**
     * width and height in pixels; a code that needs more modules than width pixels is drawn
     * wider.
     */
    public BarcodeCreator(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The code's bars, black on white. An empty or unencodable code throws.
     */
    public Bitmap bitmap(String content) throws WriterException {
        BitMatrix matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, height);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
