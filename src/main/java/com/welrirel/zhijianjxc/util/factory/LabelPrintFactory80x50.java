/*
 * Builds the same text rows as the 70x40 factory from a product record, then lays them out for an
 * 80x50 label as printer commands and as a bitmap preview. formatMessage fills the shared
 * LabelPrintConfig, so it must run before formatPrint or preview, which only read it. The printed
 * layout uses double-size font, 56-dot rows starting at 16, and 48 dots per character. Long values
 * are shrunk to single size under a raised density, after which density returns to 5. The preview
 * uses the same 40-pixel rows and 30-pixel characters as the 70x40 preview, only on a bitmap sized
 * from this label's config.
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
 * 80mm*50mm标签打印工厂
 */
public class LabelPrintFactory80x50 extends LabelPrintFactory {
    //根据产品信息生成要打印的信息
    @Override
    public void formatMessage(ProductPrintMessage productPrintMessage, LabelPrintConfig labelPrintConfig) {
        // This follows the same message rules as the 70x40 factory. Entries are appended as
        // "label:value", index reads past the end read as empty, the extra list is rebuilt,
        // and a 材质 extra is dropped when material has its own row.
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
        // Clearing here keeps repeated calls from doubling the extras; printMessage itself is not
        // cleared.
        labelPrintConfig.showAdditionalInfoList.clear();
        for (ProductPrintMessage.AdditionalInfo it: productPrintMessage.getOtherAttrList())
            if (labelPrintConfig.checkedAdditionalInfoList.contains(it.getAdditional_key_name()))
                labelPrintConfig.showAdditionalInfoList.add(
                        it.getAdditional_key_name() + ":" + it.getAdditional_value() + " "
                );
        if (labelPrintConfig.isShowMaterial)
            labelPrintConfig.showAdditionalInfoList.removeIf(info -> info.startsWith("材质:"));
        // The barcode is stored as given, null or empty included; formatPrint prints it only when
        // it has content.
        labelPrintConfig.barcode = productPrintMessage.getBarcode();
    }

    //按照打印信息打印
    @Override
    public void formatPrint(LabelPrintConfig labelPrintConfig, LabelCommand labelCommand) {
        setCommand(labelCommand);
        // Density 5 is the baseline for this label. Every switch to density 12 below is followed
        // by a switch back to 5 before the next row.
        labelCommand.addDensity(LabelCommand.DENSITY.DNESITY5);
        String[] modelInfo = entry(labelPrintConfig.printMessage, 0, ":");
        String[] nameInfo = entry(labelPrintConfig.printMessage, 1, ":");
        String[] colorInfo = entry(labelPrintConfig.printMessage, 2, ":");
        String[] sizeInfo = entry(labelPrintConfig.printMessage, 3, ":");
        String[] materialInfo = entry(labelPrintConfig.printMessage, 4, ":");

        // Rows sit at marginPx + 56 * line, so model, name, material, color and size print at 16,
        // 72, 128, 184 and 240 dots.
        LabelCommand.FONTMUL fontmul = LabelCommand.FONTMUL.MUL_2;
        int basePx;
        int marginPx;
        int line = 0;

        println(modelInfo[0] + ":", basePx = 10, marginPx = 16, fontmul);
        //长文本用小字号打印，并下移使其与标题对齐
        if (modelInfo[1].length() > 9) {
            // A value longer than 9 characters drops to MUL_1 at density 12 and moves 13 dots
            // down. For example, a 12-character model under a two-character label starts at x 10 +
            // 3 * 48 = 154, y 29.
            fontmul = LabelCommand.FONTMUL.MUL_1;
            labelCommand.addDensity(LabelCommand.DENSITY.DNESITY12);
            println(modelInfo[1], basePx + (modelInfo[0].length() + 1) * 48, marginPx + 13, fontmul);
            labelCommand.addDensity(LabelCommand.DENSITY.DNESITY5);
        } else {
            fontmul = LabelCommand.FONTMUL.MUL_2;
            // Values of up to 9 characters stay in double size on the label's own baseline.
            println(modelInfo[1], basePx + (modelInfo[0].length() + 1) * 48, marginPx, fontmul);
        }
        line = 1;

        // fontmul is reset to MUL_2 before each label because the row above may have left it at
        // MUL_1.
        fontmul = LabelCommand.FONTMUL.MUL_2;
        println(nameInfo[0] + ":", basePx, marginPx + 56 * line, fontmul);
        if (nameInfo[1].length() > 9) {
            fontmul = LabelCommand.FONTMUL.MUL_1;
            labelCommand.addDensity(LabelCommand.DENSITY.DNESITY12);
            println(nameInfo[1], basePx + (nameInfo[0].length() + 1) * 48, marginPx + 56 * line + 13, fontmul);
            labelCommand.addDensity(LabelCommand.DENSITY.DNESITY5);
        } else {
            fontmul = LabelCommand.FONTMUL.MUL_2;
            println(nameInfo[1], basePx + (nameInfo[0].length() + 1) * 48, marginPx + 56 * line, fontmul);
        }
        line = 2;
        fontmul = LabelCommand.FONTMUL.MUL_2;
        println(materialInfo[0] + ":", basePx, marginPx + 56 * line, fontmul);
        if (materialInfo[1].length() > 9) {
            fontmul = LabelCommand.FONTMUL.MUL_1;
            labelCommand.addDensity(LabelCommand.DENSITY.DNESITY12);
            println(materialInfo[1], basePx + (materialInfo[0].length() + 1) * 48, marginPx + 56 * line + 13, fontmul);
            labelCommand.addDensity(LabelCommand.DENSITY.DNESITY5);
        } else {
            fontmul = LabelCommand.FONTMUL.MUL_2;
            println(materialInfo[1], basePx + (materialInfo[0].length() + 1) * 48, marginPx + 56 * line, fontmul);
        }
        line = 3;
        fontmul = LabelCommand.FONTMUL.MUL_2;
        // Color and size have no length check, so their values always print in double size
        // whatever their length.
        println(colorInfo[0] + ":", basePx, marginPx + 56 * line, fontmul);
        println(colorInfo[1], basePx + (colorInfo[0].length() + 1) * 48, marginPx + 56 * line, fontmul);

        line = 4;
        fontmul = LabelCommand.FONTMUL.MUL_2;
        println(sizeInfo[0] + ":", basePx, marginPx + 56 * line, fontmul);
        println(sizeInfo[1], basePx + (sizeInfo[0].length() + 1) * 48, marginPx + 56 * line, fontmul);

        fontmul = LabelCommand.FONTMUL.MUL_2;
        for (int i = 0; i < labelPrintConfig.showAdditionalInfoList.size(); i++) {
            String[] temp = labelPrintConfig.showAdditionalInfoList.get(i).split(":", 2);
            fontmul = LabelCommand.FONTMUL.MUL_2;
            println(temp[0] + ":", basePx, marginPx + 56 * (line + i + 1), fontmul);
            if (temp[1].length() > 9) {
                fontmul = LabelCommand.FONTMUL.MUL_1;
                labelCommand.addDensity(LabelCommand.DENSITY.DNESITY12);
                println(temp[1], basePx + (temp[0].length() + 1) * 48, marginPx + 56 * (line + i + 1) + 13, fontmul);
                labelCommand.addDensity(LabelCommand.DENSITY.DNESITY5);
            } else {
                // Short extra values are also printed at density 12, unlike the fixed rows, before
                // density goes back to 5.
                labelCommand.addDensity(LabelCommand.DENSITY.DNESITY12);
                fontmul = LabelCommand.FONTMUL.MUL_2;
                println(temp[1], basePx + (temp[0].length() + 1) * 48, marginPx + 56 * (line + i + 1), fontmul);
                labelCommand.addDensity(LabelCommand.DENSITY.DNESITY5);
            }
        }
        // line moves past the extras so the custom rows start directly below them.
        line += labelPrintConfig.showAdditionalInfoList.size();
        fontmul = LabelCommand.FONTMUL.MUL_2;
        // Custom entries are cut at their first colon. Long values switch to MUL_1 here without a
        // density change, so they print at density 5.
        for (int i = 0; i < labelPrintConfig.checkedCustomAdditionInfoList.size(); i++) {
            String temp[] = entry(labelPrintConfig.checkedCustomAdditionInfoList, i, ":");
            fontmul = LabelCommand.FONTMUL.MUL_2;
            println(temp[0] + ":", basePx, marginPx + 56 * (line + i + 1), fontmul);
            if (temp[1].length() > 9) {
                fontmul = LabelCommand.FONTMUL.MUL_1;
                println(temp[1], basePx + (temp[0].length() + 1) * 48, marginPx + 56 * (line + i + 1) + 13, fontmul);
            } else {
                fontmul = LabelCommand.FONTMUL.MUL_2;
                println(temp[1], basePx + (temp[0].length() + 1) * 48, marginPx + 56 * (line + i + 1), fontmul);
            }
        }
        line += labelPrintConfig.checkedCustomAdditionInfoList.size();
        fontmul = LabelCommand.FONTMUL.MUL_2;
        // The barcode starts one row below the last text row, 80 dots tall at x 20, and printSnDOI
        // is placed 82 dots below its top. With no extras or custom rows those are 16 + 56 * 5 =
        // 296 and 378.
        if (labelPrintConfig.barcode != null && !labelPrintConfig.barcode.isEmpty()) {
            printSnDOI(10, marginPx + 56 * (line + 1) + 82);
            labelCommand.add1DBarcode(20, marginPx + 56 * (line + 1), LabelCommand.BARCODETYPE.CODE128,
                    80, LabelCommand.READABEL.EANBEL, LabelCommand.ROTATION.ROTATION_0, labelPrintConfig.barcode);
        }
    }

    @Override
    public Bitmap preview(LabelPrintConfig labelPrintConfig, ProductPrintMessage productPrintMessage) {
        // The bitmap is 8 pixels per config unit, so a width of 80 gives 640 pixels. The text
        // below keeps the 70x40 preview's 30-pixel characters and 40-pixel rows, so it does not
        // grow with the label.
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

        // Rows 0 to 4 start at 0, 40, 80, 120 and 160, with centerText giving the baseline inside
        // each 40-pixel row. The order matches formatPrint, with material before color.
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

        // line is 4, so the first extra is row 5 at y 200, and the custom entries continue from
        // where the extras stopped. All of them place the value at (label length + 1) * 30.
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
        // Barcode drawing is wrapped so that any exception while creating, scaling or drawing it
        // is only logged, and the preview is still returned.
        BarcodeCreator barcodeCreator = new BarcodeCreator(80, 60);
        try {
            Bitmap barCodeBitmap = barcodeCreator.bitmap(labelPrintConfig.barcode);
            barCodeBitmap = FileTools.INSTANCE.zoomBitmap(barCodeBitmap, 320, 60f);
            // The barcode sits in the row after the last text row, scaled to 320 by 60, with its
            // text 60 pixels lower.
            canvas.drawBitmap(barCodeBitmap, 10, (line + 1) * 40, paint);

            //条形码下方文本
            paint.setTextSize(15);
            canvas.drawText(labelPrintConfig.barcode, 12, (line + 1) * 40 + 60 + centerText(paint, 15), paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The frame is drawn last with a 5-pixel stroke, so no content covers it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        return bitmap;
    }
}
