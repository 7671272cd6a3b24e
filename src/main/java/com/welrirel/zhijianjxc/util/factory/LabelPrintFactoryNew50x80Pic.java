/*
 * Lays out a 50x80 label with a large model line, color and size lines, a barcode, and extra
 * attributes at the side. formatMessage keeps model, color and size in printMessage and sends
 * material and checked attributes to showAdditionalInfoList. formatPrint and preview read entries
 * 0 to 2 by position. In the printer commands the first coordinate steps between lines and the
 * second runs along them. Preview builds the bitmap from height * 8 by width * 8.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.gprinter.command.LabelCommand;
import com.welrirel.zhijianjxc.bean.LabelPrintConfig;
import com.welrirel.zhijianjxc.bean.ProductPrintMessage;
import com.welrirel.zhijianjxc.util.BarcodeCreator;
import com.welrirel.zhijianjxc.util.mystery0Tools.FileTools;

public class LabelPrintFactoryNew50x80Pic extends LabelPrintFactory {
    private final Context ctx_;

    public LabelPrintFactoryNew50x80Pic(Context ctx) {
        ctx_ = ctx;
    }

    @Override
    public void formatMessage(ProductPrintMessage message, LabelPrintConfig config) {
        setTextDirection(config.textDirection);
        if (config.isShowModel) config.printMessage.add("货号:" + message.getModel());
        if (config.isShowColor) config.printMessage.add("颜色:" + message.getColor());
        // The size heading is fixed here and does not depend on origin_specification.
        if (config.isShowSize) config.printMessage.add("尺码:" + message.getSize());

        config.showAdditionalInfoList.clear();
        for (ProductPrintMessage.AdditionalInfo otherAttr : message.getOtherAttrList()) {
            if (config.checkedAdditionalInfoList.contains(otherAttr.getAdditional_key_name())) {
                config.showAdditionalInfoList.add(otherAttr.getAdditional_key_name() + ":" + otherAttr.getAdditional_value() +" ");
            }
        }
        // Material is inserted at index 0 without the checked-key filter, so it is always the
        // first extra when shown.
        if(config.isShowMaterial) config.showAdditionalInfoList.add(0,"材质:"+message.getMaterial()+" ");
        config.barcode = message.getBarcode();
    }

    /**
     * Reads printMessage entries 0 to 2 (model, color and size); one that a turned-off field
     * leaves out, or an empty value, prints as empty.
     */
    @Override
    public void formatPrint(LabelPrintConfig config, LabelCommand tsc) {
        setCommand(tsc);
        // Centres the model line along the label: with height 80 (640 dots), a 2-character label
        // and 6-character value give (640 - 100 + 25 - 300) / 2 = 132.
        int textTop = (config.height * 8 - entry(config.printMessage, 0, ":")[0].length() * 50 + 25 - entry(config.printMessage, 0, ":")[1].length() * 50) / 2;

        String[] items = entry(config.printMessage, 0, ":");
        // The value follows the label at 50 per label character plus 25, e.g. 132 + 100 + 25 =
        // 257.
        int textLeft2 = textTop + items[0].length() * 50 + 25;
        println(items[0] + ":", 357, textTop, LabelCommand.FONTMUL.MUL_2);
        println(items[1], 382, textLeft2, LabelCommand.FONTMUL.MUL_4);


        items = entry(config.printMessage, 1, ":");
        // Color and size values start at 10 + 25 per label character + 15, e.g. 75 for a
        // two-character label.
        textLeft2 = 10 + (25) * (items[0].length()) + 15;
        println(items[0] + ":", 245, 10, LabelCommand.FONTMUL.MUL_1);
        println(items[1], 270, textLeft2, LabelCommand.FONTMUL.MUL_3);
        items = entry(config.printMessage, 2, ":");
        textLeft2 = 10 + (25) * (items[0].length()) + 15;
        println(items[0] + ":", 145, 10, LabelCommand.FONTMUL.MUL_1);
        println(items[1], 170, textLeft2, LabelCommand.FONTMUL.MUL_3);
        if (config.barcode != null && !config.barcode.isEmpty()) {
            printSnDOI(72, 87);
            // Unlike the text, the barcode's rotation comes straight from config.textDirection,
            // and it is 60 dots high.
            tsc.add1DBarcode(82, 25, LabelCommand.BARCODETYPE.CODE128, 60, LabelCommand.READABEL.EANBEL, config.textDirection, config.barcode);
        }

        for (int i = 0; i < config.showAdditionalInfoList.size(); i++) {
            String[] custom = config.showAdditionalInfoList.get(i).split(":", 2);
            // Extras start 40 past the middle of the label length, e.g. 360 for height 80.
            int customTextLeft = config.height * 8 / 2 + 40;
            int customTextLeft2 = customTextLeft + custom[0].length() * 25 + 25;
            // Each extra takes a 60-dot step: the label line is at 263 for i = 0 and 203 for i =
            // 1, and the value sits 12 higher.
            println(custom[0] + ":", 400 - (120 + 60 * i + 17), customTextLeft, LabelCommand.FONTMUL.MUL_1);
            println(custom[1], 400 - (120 + 60 * i + 5), customTextLeft2, LabelCommand.FONTMUL.MUL_2);
        }
        for (int i = 0; i < config.checkedCustomAdditionInfoList.size(); i++) {
            int customTextLeft = config.height * 8 / 2 + 40;
            // Custom entries print whole at 50-dot steps from 88 (i = 0) down to 38 (i = 1).
            println(config.checkedCustomAdditionInfoList.get(i), 400 - (300 + 50 * i + 12), customTextLeft, LabelCommand.FONTMUL.MUL_1);
        }
    }

    @Override
    public Bitmap preview(LabelPrintConfig config, ProductPrintMessage message) {
        // Width and height are swapped relative to the config so the preview is laid out
        // lengthwise.
        Bitmap bitmap = Bitmap.createBitmap(config.height * 8, config.width * 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        /**
         * 货号
         * 颜色 尺码
         * 条码
         */
        int initLeft = (config.width * 8) / 4;
        // The bitmap height is split into quarter bands: width 50 gives 400 / 4 = 100, so bands
        // start at 0, 100, 200 and 300.
        int initLeft2 = initLeft * 2;
        // Extras get rows of a third of two bands (66 for width 50), and custom entries get
        // half-band rows (50).
        int customTextHeight = initLeft2 / 3;
        int customBarcodeHeight = initLeft / 2;

        String[] items = entry(config.printMessage, 0, ":");
        // Uses the same centring formula as formatPrint, applied here as the x position.
        int textTop = (config.height * 8 - entry(config.printMessage, 0, ":")[0].length() * 50 + 25 - entry(config.printMessage, 0, ":")[1].length() * 50) / 2;
        int textLeft2 = textTop + items[0].length() * 50 + 25;
        textPaint.setTextSize(50);
        canvas.drawText(items[0] + ":", textTop, centerText(textPaint, initLeft), textPaint);
        textPaint.setTextSize(75);
        canvas.drawText(items[1], textLeft2, centerText(textPaint, initLeft), textPaint);

        items = entry(config.printMessage, 1, ":");
        textLeft2 = 10 + (25) * (items[0].length()) + 15;
        textPaint.setTextSize(25);
        canvas.drawText(items[0] + ":", 10, initLeft + centerText(textPaint, initLeft), textPaint);
        textPaint.setTextSize(75);
        canvas.drawText(items[1], textLeft2, initLeft + centerText(textPaint, initLeft), textPaint);

        items = entry(config.printMessage, 2, ":");
        textLeft2 = 10 + (25) * (items[0].length()) + 15;
        textPaint.setTextSize(25);
        canvas.drawText(items[0] + ":", 10, initLeft2 + centerText(textPaint, initLeft), textPaint);
        textPaint.setTextSize(75);
        canvas.drawText(items[1], textLeft2, initLeft2 + centerText(textPaint, initLeft), textPaint);

        /**
         * 绘制条码
         */
        int barcodeTop = initLeft * 3;
        // Centres the 60-pixel barcode in the fourth band, e.g. 300 + (100 - 60) / 2 = 320.
        barcodeTop = barcodeTop + (initLeft - 60) / 2;
        BarcodeCreator barcodeCreator = new BarcodeCreator(80, 60);
        // A failure making or scaling the barcode is caught and logged, and drawing continues.
        try {
            Bitmap bitmapBarcode = barcodeCreator.bitmap(config.barcode);
            canvas.drawBitmap(FileTools.INSTANCE.zoomBitmap(bitmapBarcode, 320f, 60f), 0, barcodeTop, textPaint);
            textPaint.setTextSize(15f);
            canvas.drawText(config.barcode, 15, barcodeTop + 60 + centerText(textPaint, 15), textPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Extras sit in the right half from the second band down, one customTextHeight row each.
        for (int i = 0; i < config.showAdditionalInfoList.size(); i++) {
            String[] custom = config.showAdditionalInfoList.get(i).split(":", 2);
            int customTextLeft = config.height * 8 / 2 + 40;
            int customTextLeft2 = customTextLeft + (custom[0].length() + 1) * 25;
            textPaint.setTextSize(25);
            canvas.drawText(custom[0] + ":", customTextLeft, initLeft + customTextHeight * i + centerText(textPaint, customTextHeight), textPaint);
            textPaint.setTextSize(50);
            canvas.drawText(custom[1], customTextLeft2, initLeft + customTextHeight * i + centerText(textPaint, customTextHeight), textPaint);
        }
        textPaint.setTextSize(25);
        for (int i = 0; i < config.checkedCustomAdditionInfoList.size(); i++) {
            int customTextLeft = config.height * 8 / 2 + 40;
            // Custom entries start at the fourth band, initLeft + initLeft2, e.g. 300 then 350.
            canvas.drawText(config.checkedCustomAdditionInfoList.get(i), customTextLeft, initLeft + initLeft2 + customBarcodeHeight * i + centerText(textPaint, customBarcodeHeight), textPaint);
        }

        // A 5-pixel outline frames the preview.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(5f);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), textPaint);
        return bitmap;
    }
}
