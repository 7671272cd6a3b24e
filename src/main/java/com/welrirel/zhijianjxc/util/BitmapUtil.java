package com.welrirel.zhijianjxc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Pictures for the printers: black-and-white conversion, side-by-side joins, text drawn as a
 * picture.
 */
public class BitmapUtil {

    /**
     * The picture scaled to width x height in pure black and white: a pixel darker than 128 + tmp
     * (its grey level) turns black, the rest white. Transparent pixels are white.
     */
    public static Bitmap convertToBMW(Bitmap bmp, int width, int height, int tmp) {
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = scaled.getPixel(x, y);
                int grey = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                boolean black = Color.alpha(pixel) > 127 && grey < 128 + tmp;
                result.setPixel(x, y, black ? Color.BLACK : Color.WHITE);
            }
        }
        return result;
    }

    /**
     * The two pictures side by side, tops aligned, on white.
     */
    public static Bitmap mergeBitmap(Bitmap left, Bitmap right) {
        return mergeBitmap(left, right, 0);
    }

    /**
     * The two pictures side by side with gap white pixels between them.
     */
    public static Bitmap mergeBitmap(Bitmap left, Bitmap right, int gap) {
        Bitmap result = Bitmap.createBitmap(left.getWidth() + gap + right.getWidth(),
                Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(left, 0, 0, null);
        canvas.drawBitmap(right, left.getWidth() + gap, 0, null);
        return result;
    }

    /**
     * The text drawn in large bold black letters on white, as wide as the text.
     */
    public static Bitmap StringtoBitmap(Context context, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        String shown = text == null ? "" : text;
        int width = Math.max(1, (int) Math.ceil(paint.measureText(shown)));
        Bitmap bitmap = Bitmap.createBitmap(width, fm.bottom - fm.top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(shown, 0, -fm.top, paint);
        return bitmap;
    }
}
