/*
 * Turns a product record into text rows and lays them out twice for a 70x40 label: as printer
 * commands through a LabelCommand, and as a bitmap preview. formatMessage fills the shared
 * LabelPrintConfig (printMessage, showAdditionalInfoList, barcode), so it must run before
 * formatPrint or preview, which only read that config. Both layouts draw the five fixed rows in
 * the order model, name, material, color, size, then the selected extras, then the custom entries,
 * then the barcode. The printer uses 48-dot rows and 32 dots per character; the preview uses
 * 40-pixel rows and 30 pixels per character.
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
 * 70mm*40mm标签打印工厂
 */
public class LabelPrintFactory70x40 extends LabelPrintFactory {
    //根据产品信息生成要打印的信息
    @Override
    public void formatMessage(ProductPrintMessage productPrintMessage, LabelPrintConfig labelPrintConfig) {
        // Text direction is set first. Entries are appended to printMessage as "label:value" pairs
        // without clearing the list. formatPrint and preview read indices 0 to 4; an index that a
        // turned-off field leaves out reads as empty.
        setTextDirection(labelPrintConfig.textDirection);
        if (labelPrintConfig.isShowModel)
            labelPrintConfig.printMessage.add("货号:" + productPrintMessage.getModel());
        labelPrintConfig.printMessage.add("品名:" + productPrintMessage.getName());
        if (labelPrintConfig.isShowColor)
            labelPrintConfig.printMessage.add("颜色:" + productPrintMessage.getColor());
        if (labelPrintConfig.isShowSize)
            labelPrintConfig.printMessage.add("尺码:" + productPrintMessage.getSize());
        if (labelPrintConfig.isShowMaterial)
            labelPrintConfig.printMessage.add("材质:" + productPrintMessage.getMaterial());
        // The extras list is cleared before it is rebuilt, so repeated calls do not stack rows
        // here, unlike printMessage. Only extras whose key name is in checkedAdditionalInfoList
        // are kept, in the product's order, and each kept value gets a trailing space.
        labelPrintConfig.showAdditionalInfoList.clear();
        for (ProductPrintMessage.AdditionalInfo it: productPrintMessage.getOtherAttrList())
            if (labelPrintConfig.checkedAdditionalInfoList.contains(it.getAdditional_key_name()))
                labelPrintConfig.showAdditionalInfoList.add(
                        it.getAdditional_key_name() + ":" + it.getAdditional_value() + " "
                );
        // A 材质 extra is dropped when isShowMaterial is set, because material then has a fixed row.
        if (labelPrintConfig.isShowMaterial)
            labelPrintConfig.showAdditionalInfoList.removeIf(info -> info.startsWith("材质:"));
        // The barcode is copied even when it is null or empty; formatPrint skips printing it in
        // that case.
        labelPrintConfig.barcode = productPrintMessage.getBarcode();
    }

    //按照打印信息打印
    @Override
    public void formatPrint(LabelPrintConfig labelPrintConfig, LabelCommand labelCommand) {
        // The command is handed to the base class before any println call, since println takes no
        // command argument of its own.
        setCommand(labelCommand);
        labelCommand.addDensity(LabelCommand.DENSITY.DNESITY10);
        // Each entry is cut at its first colon; an empty or missing value reads as "".
        String[] modelInfo = entry(labelPrintConfig.printMessage, 0, ":");
        String[] nameInfo = entry(labelPrintConfig.printMessage, 1, ":");
        String[] colorInfo = entry(labelPrintConfig.printMessage, 2, ":");
        String[] sizeInfo = entry(labelPrintConfig.printMessage, 3, ":");
        String[] materialInfo = entry(labelPrintConfig.printMessage, 4, ":");

        LabelCommand.FONTMUL fontmul = LabelCommand.FONTMUL.MUL_1;
        int basePx;
        int marginPx;
        int line = 0;

        println(modelInfo[0] + ":", basePx = 10, marginPx = 10, fontmul);
        // The value starts after the label and its colon at 32 dots per character: a two-character
        // label gives 10 + 3 * 32 = 106.
        println(modelInfo[1], basePx + (modelInfo[0].length() + 1) * 32, marginPx, fontmul);

        // ++line advances the row before the label uses it, and the value on the next line reuses
        // that same line number.
        println(nameInfo[0] + ":", basePx, 48 * ++line + 5, fontmul);
        println(nameInfo[1], basePx + (nameInfo[0].length() + 1) * 32, 48 * line + 5, fontmul);

        println(materialInfo[0] + ":", basePx, 48 * ++line + 5, fontmul);
        println(materialInfo[1], basePx + (materialInfo[0].length() + 1) * 32, 48 * line + 5, fontmul);

        println(colorInfo[0] + ":", basePx, 48 * ++line + 5, fontmul);
        println(colorInfo[1], basePx + (colorInfo[0].length() + 1) * 32, 48 * line + 5, fontmul);

        println(sizeInfo[0] + ":", basePx, 48 * ++line + 5, fontmul);
        println(sizeInfo[1], basePx + (sizeInfo[0].length() + 1) * 32, 48 * line + 5, fontmul);

        // Extras start one row below size (line is 4), so the first lands at 48 * 5 + 5 = 245.
        // split with limit 2 keeps any later colons inside the value, and every entry has a colon
        // because formatMessage built it with one.
        for (int i = 0; i < labelPrintConfig.showAdditionalInfoList.size(); i++) {
            String[] temp = labelPrintConfig.showAdditionalInfoList.get(i).split(":", 2);
            println(temp[0] + ":", basePx, 48 * (line + i + 1) + 5, fontmul);
            // Labels of up to two characters get one extra character of gap for the colon; longer
            // labels start the value at length * 32, so a four-character label gives 10 + 128 =
            // 138.
            if (temp[0].length() <= 2)
                println(temp[1], basePx + (temp[0].length() + 1) * 32, 48 * (line + i + 1) + 5, fontmul);
            else
                println(temp[1], basePx + temp[0].length() * 32, 48 * (line + i + 1) + 5, fontmul);
        }
        // line is moved past the extras so the custom rows continue directly below them.
        line = line + labelPrintConfig.showAdditionalInfoList.size();
        for (int i = 0; i < labelPrintConfig.checkedCustomAdditionInfoList.size(); i++) {
            // Custom entries are cut at their first colon into label and value.
            String temp[] = entry(labelPrintConfig.checkedCustomAdditionInfoList, i, ":");
            println(temp[0] + ":", basePx, 48 * (line + i + 1) + 5, fontmul);
            if (temp[0].length() <= 2)
                println(temp[1], basePx + (temp[0].length() + 1) * 32, 48 * (line + i + 1) + 5, fontmul);
            else
                println(temp[1], basePx + temp[0].length() * 32, 48 * (line + i + 1) + 5, fontmul);
        }
        line = line + labelPrintConfig.checkedCustomAdditionInfoList.size();
        // The barcode goes one row below the last text row, 80 dots tall at x 20, and printSnDOI
        // is placed 82 dots below its top, just under the bars. With no extras or custom rows
        // those are 245 and 327.
        if (labelPrintConfig.barcode != null && !labelPrintConfig.barcode.isEmpty()) {
            printSnDOI(10, 48 * (line + 1) + 5 + 82);
            labelCommand.add1DBarcode(20, 48 * (line + 1) + 5, LabelCommand.BARCODETYPE.CODE128,
                    80, LabelCommand.READABEL.EANBEL, LabelCommand.ROTATION.ROTATION_0, labelPrintConfig.barcode);
        }
    }

    @Override
    public Bitmap preview(LabelPrintConfig labelPrintConfig, ProductPrintMessage productPrintMessage) {
        // The preview canvas is 8 pixels per config unit, so a width of 70 gives 560 pixels. A new
        // bitmap starts transparent, and only the text, barcode and border are drawn, in black.
        Bitmap bitmap = Bitmap.createBitmap(labelPrintConfig.width * 8
                , labelPrintConfig.height * 8
                , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);//设置颜色
        int line = 0;

        String[] modelInfo = entry(labelPrintConfig.printMessage, 0, ":");
        String[] nameInfo = entry(labelPrintConfig.printMessage, 1, ":");
        String[] colorInfo = entry(labelPrintConfig.printMessage, 2, ":");
        String[] sizeInfo = entry(labelPrintConfig.printMessage, 3, ":");
        String[] materialInfo = entry(labelPrintConfig.printMessage, 4, ":");

        paint.setTextSize(30);//设置文字大小


        // Each row is 40 pixels tall and centerText gives the baseline offset inside it; rows 0 to
        // 4 start at 0, 40, 80, 120 and 160.
        canvas.drawText(modelInfo[0] + ":", 10, centerText(paint, 40), paint);
        canvas.drawText(modelInfo[1], 10 + (modelInfo[0].length() + 1) * 30, centerText(paint, 40), paint);

        paint.setTextSize(30);
        canvas.drawText(nameInfo[0] + ":", 10, 40 + centerText(paint, 40), paint);
        canvas.drawText(nameInfo[1], 10 + (colorInfo[0].length() + 1) * 30, 40 + centerText(paint, 40), paint);

        canvas.drawText(materialInfo[0] + ":", 10, 80 + centerText(paint, 40), paint);
        canvas.drawText(materialInfo[1], 10 + (colorInfo[0].length() + 1) * 30, 80 + centerText(paint, 40), paint);

        paint.setTextSize(30);
        canvas.drawText(colorInfo[0] + ":", 10, 120 + centerText(paint, 40), paint);
        canvas.drawText(colorInfo[1], 10 + (colorInfo[0].length() + 1) * 30, 120 + centerText(paint, 40), paint);

        paint.setTextSize(30);
        canvas.drawText(sizeInfo[0] + ":", 10, 160 + centerText(paint, 40), paint);
        canvas.drawText(sizeInfo[1], 10 + (sizeInfo[0].length() + 1) * 30, 160 + centerText(paint, 40), paint);
        line = 4;

        // line is 4 here, so ++line puts the first extra in row 5 at y 200. Unlike formatPrint,
        // every value starts at (label length + 1) * 30, whatever the label length.
        for (int i = 0; i < labelPrintConfig.showAdditionalInfoList.size(); i++) {
            String temp[] = labelPrintConfig.showAdditionalInfoList.get(i).split(":", 2);
            paint.setTextSize(30);
            canvas.drawText(temp[0] + ":", 10, 40 * (++line) + centerText(paint, 40), paint);
            paint.setTextSize(30);
            canvas.drawText(temp[1], 10 + (temp[0].length() + 1) * 30, 40 * line + centerText(paint, 40), paint);
        }
        for (int i = 0; i < labelPrintConfig.checkedCustomAdditionInfoList.size(); i++) {
            String temp[] = entry(labelPrintConfig.checkedCustomAdditionInfoList, i, ":");
            paint.setTextSize(30);
            canvas.drawText(temp[0] + ":", 10, 40 * (++line) + centerText(paint, 40), paint);
            canvas.drawText(temp[1], 10 + (temp[0].length() + 1) * 30, 40 * line + centerText(paint, 40), paint);
        }
        // The barcode image is scaled to 320 by 60 and drawn in the row after the last text row,
        // with its text 60 pixels lower in size 15. Any exception while creating, scaling or
        // drawing it is caught and logged, so the preview is still returned.
        BarcodeCreator barcodeCreator = new BarcodeCreator(80, 60);
        try {
            Bitmap barCodeBitmap = barcodeCreator.bitmap(labelPrintConfig.barcode);
            barCodeBitmap = FileTools.INSTANCE.zoomBitmap(barCodeBitmap, 320, 60f);
            canvas.drawBitmap(barCodeBitmap, 10, (line + 1) * 40, paint);
            //条形码下方文本
            paint.setTextSize(15);
            canvas.drawText(labelPrintConfig.barcode, 12, (line + 1) * 40 + 60 + centerText(paint, 15), paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The 5-pixel frame is drawn last in stroke style, so it outlines the whole bitmap on top
        // of the content.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        return bitmap;
    }
}
