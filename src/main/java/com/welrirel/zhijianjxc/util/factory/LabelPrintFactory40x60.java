/*
 * Lays out a landscape label with model, colour and size, material and a Code 128 barcode.
 * formatMessage appends three entries to printMessage and copies the barcode into the config.
 * formatPrint and preview must run after it, because they read those entries back from positions 0
 * to 2. An already filled list would be read from its older entries. formatPrint places each part
 * at fixed printer dots, and preview draws the same rows at 80-pixel spacing on a bitmap of 8
 * pixels per unit of the configured size.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.gprinter.command.LabelCommand;
import com.welrirel.zhijianjxc.bean.LabelPrintConfig;
import com.welrirel.zhijianjxc.bean.ProductPrintMessage;
import com.welrirel.zhijianjxc.util.BarcodeCreator;
import com.welrirel.zhijianjxc.util.mystery0Tools.FileTools;

/**
 * formatPrint and preview read printMessage entries 0, 1 and 2 by position, so model, colour/size
 * and material are always added, empty where the config turns them off.
 */
public class LabelPrintFactory40x60 extends LabelPrintFactory {
    @Override
    public void formatMessage(ProductPrintMessage productPrintMessage, LabelPrintConfig labelPrintConfig) {
        setTextDirection(labelPrintConfig.textDirection);
        // The model value keeps its trailing space; when the model is off, the empty entry still
        // prints a lone ":" label.
        labelPrintConfig.printMessage.add(labelPrintConfig.isShowModel ? "货号:" + productPrintMessage.getModel() + " " : "");
        // Colour and size are always joined by the marker "!~!~!", and info[1] later relies on
        // that marker.
        labelPrintConfig.printMessage.add((labelPrintConfig.isShowColor ? productPrintMessage.getColor() : "") + "!~!~!"
                + (labelPrintConfig.isShowSize ? productPrintMessage.getSize() : ""));
        labelPrintConfig.printMessage.add(labelPrintConfig.isShowMaterial ? "材质:" + productPrintMessage.getMaterial() + " " : "");
        // formatPrint prints the barcode and serial marker only when this value is non-empty.
        labelPrintConfig.barcode = productPrintMessage.getBarcode();
    }

    @Override
    public void formatPrint(LabelPrintConfig labelPrintConfig, LabelCommand labelCommand) {
        setCommand(labelCommand);
        // "货号:AB12 " splits into ["货号", "AB12 "].
        String[] modelStr = entry(labelPrintConfig.printMessage, 0, ":");
        String[] info = entry(labelPrintConfig.printMessage, 1, "!~!~!");
        println(modelStr[0] + ":", 10, 20, LabelCommand.FONTMUL.MUL_2);
        // The value starts after the label, at (label length + 1) * 50 + 10 dots, so for "货号" it
        // starts at (2 + 1) * 50 + 10 = 160.
        println(modelStr[1], (modelStr[0].length() + 1) * 50 + 10, 7, LabelCommand.FONTMUL.MUL_3);
        println(info[0], 10, 82, LabelCommand.FONTMUL.MUL_3);
        println(info[1], 320, 82, LabelCommand.FONTMUL.MUL_3);
        println(entry(labelPrintConfig.printMessage, 2), 10, 175, LabelCommand.FONTMUL.MUL_2);
        if (labelPrintConfig.barcode != null && !labelPrintConfig.barcode.isEmpty()) {
            printSnDOI(80, 297);
            // The barcode always uses ROTATION_0, whatever text direction was set.
            labelCommand.add1DBarcode(90, 235, LabelCommand.BARCODETYPE.CODE128, 60,
                    LabelCommand.READABEL.EANBEL, LabelCommand.ROTATION.ROTATION_0,
                    labelPrintConfig.barcode);
        }
    }

    @Override
    public Bitmap preview(LabelPrintConfig labelPrintConfig, ProductPrintMessage productPrintMessage) {
        // A 60 by 40 config gives a 480 by 320 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(labelPrintConfig.width * 8, labelPrintConfig.height
                * 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        String[] modelStr = entry(labelPrintConfig.printMessage, 0, ":");
        String[] info = entry(labelPrintConfig.printMessage, 1, "!~!~!");
        paint.setTextSize(50);
        // Rows are 80 pixels tall, starting at 0, 80 and 160, and each is baseline-centred with
        // centerText.
        canvas.drawText(modelStr[0] + ":", 10, centerText(paint, 80), paint);
        paint.setTextSize(75);
        canvas.drawText(modelStr[1], (modelStr[0].length() + 1) * 50 + 10, centerText(paint, 80), paint);
        paint.setTextSize(75);
        canvas.drawText(info[0], 10, 80 + centerText(paint, 80), paint);
        paint.setTextSize(75);
        canvas.drawText(info[1], 320, 80 + centerText(paint, 80), paint);
        paint.setTextSize(50);
        canvas.drawText(entry(labelPrintConfig.printMessage, 2), 10, 160 + centerText(paint, 80), paint);
        //条形码占80大小
        BarcodeCreator barcodeCreator = new BarcodeCreator(80, 60);
        // Any failure while building or drawing the barcode is only logged; the text and border
        // are still drawn and the bitmap returned.
        try {
            Bitmap bitmap1 = barcodeCreator.bitmap(labelPrintConfig.barcode);
            // The barcode is scaled to 320 by 60 and drawn at one sixth of the width, which is x
            // 80 for a 480-pixel bitmap, with its number below at y 300.
            canvas.drawBitmap(FileTools.INSTANCE.zoomBitmap(bitmap1, 320, 60), (bitmap.getWidth() / 6), 240, paint);
            paint.setTextSize(15);
            canvas.drawText(labelPrintConfig.barcode,
                    (bitmap.getWidth() / 6+15),
                    240 + 60 + centerText(paint, 15), paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The border is drawn last in stroke mode so it frames the label without filling it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        return bitmap;
    }
}
