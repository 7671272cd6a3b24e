/*
 * Builds a hanging-tag label from a product record in three steps. formatMessage writes
 * "label:value" strings and the barcode into the shared LabelPrintConfig. formatPrint reads those
 * lists back into printer text rows and a CODE128 barcode, and preview draws a similar layout on a
 * bitmap. formatMessage must therefore run first. It clears showAdditionalInfoList but only
 * appends to printMessage. Printed rows step 46 dots down and preview rows step 40 pixels.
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

public class LabelPrintFactoryDiaopai40x60 extends LabelPrintFactory {
    @Override
    public void formatMessage(ProductPrintMessage message, LabelPrintConfig config) {
        setTextDirection(config.textDirection);
        if (config.isShowModel) config.printMessage.add("货号:" + message.getModel());
        if (config.isShowName) config.printMessage.add("品名:" + message.getName());
        if (config.isShowColor) config.printMessage.add("颜色:" + message.getColor());
        if (config.isShowSize){
            String origin_specification = message.getOrigin_specification();
            String head;
            // Heading for the size line: "3" gives origin, "1" or "2" gives specification,
            // anything else gives size; a null origin_specification throws NullPointerException
            // here.
            if (origin_specification.equals("3"))
                head = "产地";
            else if (origin_specification.equals("1") || origin_specification.equals("2"))
                head = "规格";
            else
                head = "尺码";
            config.printMessage.add(head + ":" + message.getSize());
        }
        if(config.isShowMaterial) config.printMessage.add("材质:"+message.getMaterial());
        // Both price options use the same sale-price heading; a null or non-numeric price string
        // makes parseDouble throw NumberFormatException.
        if (config.isShowPriceA)
            config.printMessage.add("售价:" + amtPrint(Double.parseDouble(message.getSale_price())));
        if (config.isShowPriceB)
            config.printMessage.add("售价:" + amtPrint(Double.parseDouble(message.getSale_price_b())));
        // Only this list is reset here, so each call rebuilds the extra attributes from the
        // current product.
        config.showAdditionalInfoList.clear();

        for (ProductPrintMessage.AdditionalInfo otherAttr : message.getOtherAttrList()) {
            // Keeps just the attributes whose key name was checked, in the product's own order,
            // each with a trailing space.
            if (config.checkedAdditionalInfoList.contains(otherAttr.getAdditional_key_name())) {
                config.showAdditionalInfoList.add(otherAttr.getAdditional_key_name() + ":" + otherAttr.getAdditional_value() +" ");
            }
        }
        config.barcode = message.getBarcode();
    }

    @Override
    public void formatPrint(LabelPrintConfig config, LabelCommand tsc) {
        setCommand(tsc);
        tsc.addDensity(LabelCommand.DENSITY.DNESITY10);
        LabelCommand.FONTMUL fontmul = LabelCommand.FONTMUL.MUL_1;//字体大小
        int mTop = 4;//标签开头字符的上方距离
        int mLeft = 10;//标签开头字符的左侧距离
        int mAdd = 46;//标签字符间距
        // Counts rows already used; a row's y is mTop + lineYAdd * mAdd, so the third row sits at
        // 4 + 2 * 46 = 96.
        int lineYAdd = 0;

        for (int idx = 0; idx < config.printMessage.size(); idx++) {
            fontmul = LabelCommand.FONTMUL.MUL_1;
            String[] items = entry(config.printMessage, idx, ":");
            // An entry whose value is empty is skipped without using up a row; a value containing
            // ':' prints whole.
            if (!items[1].isEmpty()) {
                println(items[0] + ":", mLeft, mTop + (lineYAdd) * mAdd, fontmul);
                fontmul = LabelCommand.FONTMUL.MUL_1;
                // The value starts one 32-dot cell per label character plus one for the colon,
                // e.g. a two-character label puts it at 10 + 32 * 3 = 106; the post-increment
                // keeps label and value on the same row.
                println(items[1], mLeft + 32 * (items[0].length() + 1), mTop + (lineYAdd++) * mAdd, fontmul);
            }
        }
        for (int idx = 0; idx < config.showAdditionalInfoList.size(); idx++) {
            // Limit 2 keeps any further colons inside the value.
            String[] items = config.showAdditionalInfoList.get(idx).split(":", 2);
            println(items[0] + ":", mLeft, mTop + (lineYAdd) * mAdd, fontmul);
            // Labels of two characters or fewer leave a cell for the colon; longer ones start the
            // value at label length times 32, e.g. four characters gives 10 + 128 = 138.
            if (items[0].length() <= 2) {
                println(items[1],  mLeft + 32 * (items[0].length() + 1), mTop + (lineYAdd++) * mAdd, fontmul);
            } else {
                println(items[1],  mLeft + 32 * (items[0].length()), mTop + (lineYAdd++) * mAdd, fontmul);
            }
        }
        for (int idx = 0; idx < config.checkedCustomAdditionInfoList.size(); idx++) {
            // An entry with no ':' prints with an empty value.
            String[] items = entry(config.checkedCustomAdditionInfoList, idx, ":");
            println(items[0] + ":", mLeft, mTop + (lineYAdd)*mAdd, fontmul);
            if (items[0].length() <= 2) {
                println(items[1],  mLeft + 32 * (items[0].length() + 1), mTop + (lineYAdd++)*mAdd, fontmul);
            } else {
                println(items[1],  mLeft + 32 * (items[0].length()), mTop + (lineYAdd++)*mAdd, fontmul);
            }
        }
        if (config.barcode != null && !config.barcode.isEmpty()) {
            // Moves the barcode just below the last text row, e.g. after five rows mTop = 4 + 5 *
            // 46 = 234.
            mTop = mTop + (lineYAdd) * mAdd;
            // Placed 82 dots below the barcode top, just under the 80-dot bars.
            printSnDOI(10,  mTop + 82);
            tsc.add1DBarcode(20, mTop, LabelCommand.BARCODETYPE.CODE128, 80, LabelCommand.READABEL.EANBEL, LabelCommand.ROTATION.ROTATION_0, config.barcode);
        }
    }

    @Override
    public Bitmap preview(LabelPrintConfig config, ProductPrintMessage message) {
        // Config dimensions are scaled by 8 into pixels, so a width of 40 gives a 320-pixel-wide
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(config.width * 8, config.height * 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        // Always reads the first five printMessage entries, however many were added; each fills
        // one 40-pixel row.
        String[] item1 = entry(config.printMessage, 0, ":");
        String[] item2 = entry(config.printMessage, 1, ":");
        String[] item3 = entry(config.printMessage, 2, ":");
        String[] item4 = entry(config.printMessage, 3, ":");
        String[] item5 = entry(config.printMessage, 4, ":");

        int textSize = 30;
        textPaint.setTextSize(textSize);
        // Values are offset by 30 pixels per label character plus one for the colon, matching the
        // text size of 30.
        canvas.drawText(item1[0] + ":", 10, centerText(textPaint, 40), textPaint);
        canvas.drawText(item1[1], 10 + (item1[0].length() + 1) * 30, centerText(textPaint, 40), textPaint);
        textPaint.setTextSize(textSize);
        canvas.drawText(item2[0] + ":", 10, 40 +centerText(textPaint, 40), textPaint);
        canvas.drawText(item2[1],  10 + (item3[0].length() + 1) * 30, 40+centerText(textPaint, 40), textPaint);
        canvas.drawText(item5[0] + ":", 10, 80 +centerText(textPaint, 40), textPaint);
        canvas.drawText(item5[1],  10 + (item3[0].length() + 1) * 30, 80+centerText(textPaint, 40), textPaint);
        textPaint.setTextSize(textSize);
        canvas.drawText(item3[0] + ":", 10, 120 +centerText(textPaint, 40), textPaint);
        canvas.drawText(item3[1],  10 + (item3[0].length() + 1) * 30, 120+centerText(textPaint, 40), textPaint);
        textPaint.setTextSize(textSize);
        canvas.drawText(item4[0] + ":", 10, 160 +centerText(textPaint, 40), textPaint);
        canvas.drawText(item4[1],  10 + (item4[0].length() + 1) * 30, 160+centerText(textPaint, 40), textPaint);
        // Starts at 4 and is pre-incremented, so the first extra row sits at 40 * 5 = 200, below
        // the five fixed rows.
        int hideAdditionalLine = 4;
        for (int i = 0; i < config.showAdditionalInfoList.size(); i++) {
            String[] split = config.showAdditionalInfoList.get(i).split(":", 2);
            textPaint.setTextSize(textSize);
            canvas.drawText(split[0] + ":", 10, 40 * ++hideAdditionalLine + centerText(textPaint, 40), textPaint);
            textPaint.setTextSize(textSize);
            canvas.drawText(split[1], (split[0].length() + 1) * 30 + 10, 40* hideAdditionalLine +centerText(textPaint, 40), textPaint);
        }
        /**
         * 自定义附加属性
         */
        for (int i = 0; i < config.checkedCustomAdditionInfoList.size(); i++) {
            String[] custom = entry(config.checkedCustomAdditionInfoList, i, ":");
            textPaint.setTextSize(textSize);
            canvas.drawText(custom[0] + ":", 10, (++hideAdditionalLine) * 40 +centerText(textPaint, 40), textPaint);
            textPaint.setTextSize(textSize);
            canvas.drawText(custom[1], 10 + (custom[0].length() + 1) * 30, hideAdditionalLine * 40+centerText(textPaint, 40), textPaint);
        }
        // One row below the last one drawn, e.g. 40 * 5 = 200 when there are no extras.
        int barcodeTop = 40 * (hideAdditionalLine + 1);
        BarcodeCreator barcodeCreator = new BarcodeCreator(80, 60);
        // Any failure creating or scaling the barcode is caught and logged, so the bitmap is still
        // returned with that area blank.
        try {
            Bitmap bitmapBarcode = barcodeCreator.bitmap(config.barcode);
            // Scales the barcode to 320 by 60 pixels, and the readable digits go directly beneath
            // it at text size 15.
            canvas.drawBitmap(FileTools.INSTANCE.zoomBitmap(bitmapBarcode, 320f, 60f), 10, barcodeTop, textPaint);
            textPaint.setTextSize(15f);
            canvas.drawText(config.barcode, 12, barcodeTop + 60 + centerText(textPaint, 15), textPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Draws a 5-pixel outline around the whole bitmap.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(5f);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), textPaint);
        return bitmap;
    }
}
