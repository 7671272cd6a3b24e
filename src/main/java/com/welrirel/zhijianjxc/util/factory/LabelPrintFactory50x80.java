/*
 * Lays out a label whose text runs rotated. It shows model, colour, size, selected additional
 * attributes, custom lines and a barcode. formatMessage appends only the enabled fields, so
 * positions shift: with the model turned off, the colour is read as entry 0 and printed in the
 * model row. It also rebuilds showAdditionalInfoList from the product's attributes. formatPrint
 * places text by dot coordinates worked out from height * 8 and label lengths in steps of 25 or
 * 50. preview draws the same content on a bitmap that is height * 8 wide and width * 8 tall.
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

public class LabelPrintFactory50x80 extends LabelPrintFactory {

    @Override
    public void formatMessage(ProductPrintMessage productPrintMessage, LabelPrintConfig labelPrintConfig) {
        setTextDirection(labelPrintConfig.textDirection);
        if (labelPrintConfig.isShowModel) {
            labelPrintConfig.printMessage.add("货号:" + productPrintMessage.getModel());
        }
        if (labelPrintConfig.isShowColor) {
            labelPrintConfig.printMessage.add("颜色:" + productPrintMessage.getColor());
        }
        if (labelPrintConfig.isShowSize) {
            labelPrintConfig.printMessage.add("尺码:" + productPrintMessage.getSize());
        }
        // The list is cleared so repeated calls do not pile up rows; printMessage is not cleared
        // here.
        labelPrintConfig.showAdditionalInfoList.clear();
        for (ProductPrintMessage.AdditionalInfo additionalInfo : productPrintMessage.getOtherAttrList()) {
            // Only attributes whose key name is checked are kept, in the product's attribute
            // order, each as "key:value ".
            if (labelPrintConfig.checkedAdditionalInfoList.contains(additionalInfo.getAdditional_key_name())) {
                labelPrintConfig.showAdditionalInfoList.add(additionalInfo.getAdditional_key_name()
                        + ":" + additionalInfo.getAdditional_value() + " ");
            }
        }
        if (labelPrintConfig.isShowMaterial) {
            // Material is inserted after the loop at index 0, so it always comes first among the
            // extra rows.
            labelPrintConfig.showAdditionalInfoList.add(0, "材质:" + productPrintMessage.getMaterial() + " ");
        }
        labelPrintConfig.barcode = productPrintMessage.getBarcode();
    }

    @Override
    public void formatPrint(LabelPrintConfig labelPrintConfig, LabelCommand labelCommand) {
        setCommand(labelCommand);
        // For height 80, the run along the label is 640 dots.
        int blockHeight = labelPrintConfig.height * 8;
        //货号1行
        String[] modelInfo = entry(labelPrintConfig.printMessage, 0, ":");
        // Centres the model label and value along the label. For "货号" with "A123": x1 = (640 - 100
        // + 25 - 200) / 2 = 182 and y1 = 2 * 50 + 182 + 25 = 307. Both are passed as y because the
        // text is rotated.
        int x1 = (blockHeight - (50 * modelInfo[0].length()) + 25 - (50 * modelInfo[1].length())) / 2, y1 = modelInfo[0].length() * 50 + x1 + 25;
        println(modelInfo[0] + ":", 50 * 7 + 7, x1, LabelCommand.FONTMUL.MUL_2);
        println(modelInfo[1], 50 * 7 + 32, y1, LabelCommand.FONTMUL.MUL_4);

        //颜色尺码2行
        String[] colorInfo = entry(labelPrintConfig.printMessage, 1, ":");
        // The value starts after its MUL_1 label; for "颜色", y2 = 2 * 25 + 25 = 75.
        int y2 = colorInfo[0].length() * 25 + 10 + 15;
        println(colorInfo[0] + ":", 245, 10, LabelCommand.FONTMUL.MUL_1);
        println(colorInfo[1], 270, y2, LabelCommand.FONTMUL.MUL_3);

        String[] sizeInfo = entry(labelPrintConfig.printMessage, 2, ":");
        int y3 = sizeInfo[0].length() * 25 + 10 + 15;
        // The size row sits 100 dots below the colour row (145/170 against 245/270).
        println(sizeInfo[0] + ":", 145, 10, LabelCommand.FONTMUL.MUL_1);
        println(sizeInfo[1], 170, y3, LabelCommand.FONTMUL.MUL_3);

        if (labelPrintConfig.barcode != null && !labelPrintConfig.barcode.isEmpty()) {
            printSnDOI(20, 15);
            // Unlike the 40x60 layout, the barcode follows the configured text direction.
            labelCommand.add1DBarcode(50 + 32, 15 + 10, LabelCommand.BARCODETYPE.CODE128, 60,
                    LabelCommand.READABEL.EANBEL, labelPrintConfig.textDirection,
                    labelPrintConfig.barcode);
        }

        // Each extra row steps 60 dots. Row 0 puts the label at 400 - 137 = 263 and the value at
        // 275, and row 1 at 203 and 215. Text starts at blockHeight / 2 + 40, which is 360 for
        // height 80.
        for (int i = 0; i < labelPrintConfig.showAdditionalInfoList.size(); i++) {
            // info[1] is read unchecked, so every entry needs a colon, as formatMessage builds
            // them.
            String[] info = labelPrintConfig.showAdditionalInfoList.get(i).split(":", 2);
            int x = blockHeight / 2 + 40,
                    y = x + info[0].length() * 25 + 25;
            println(info[0] + ":", 400 - ((120 + i * 60) + 17), x, LabelCommand.FONTMUL.MUL_1);
            println(info[1], 400 - ((120 + i * 60) + 5), y, LabelCommand.FONTMUL.MUL_2);
        }
        for (int i = 0; i < labelPrintConfig.checkedCustomAdditionInfoList.size(); i++) {
            // Custom lines are printed whole, 50 dots apart: row 0 at 400 - 312 = 88, row 1 at 38.
            int x = blockHeight / 2 + 40, y = 300 + i * 50 + 12;
            println(labelPrintConfig.checkedCustomAdditionInfoList.get(i), 400 - y, x, LabelCommand.FONTMUL.MUL_1);
        }
    }

    @Override
    public Bitmap preview(LabelPrintConfig labelPrintConfig, ProductPrintMessage productPrintMessage) {
        // A 50 by 80 config gives a 640 by 400 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(labelPrintConfig.height * 8, labelPrintConfig.width
                * 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // For width 50, the values are lineWidth 100, lineHeight 200, infoHeight 66 and
        // remarkHeight 50.
        int lineWidth = labelPrintConfig.width * 8 / 4,
                lineHeight = lineWidth * 2,
                infoHeight = lineHeight / 3,
                remarkHeight = lineWidth / 2;
        String[] modelInfo = entry(labelPrintConfig.printMessage, 0, ":");
        int x1 = (labelPrintConfig.height * 8 - 50 * modelInfo[0].length() + 25 - 50 * modelInfo[1].length()) / 2,
                y1 = x1 + modelInfo[0].length() * 50 + 25;
        paint.setTextSize(50);
        // The model row fills the top lineWidth band and uses the same centring as formatPrint.
        canvas.drawText(modelInfo[0] + ":", x1, centerText(paint, lineWidth), paint);
        paint.setTextSize(75);
        canvas.drawText(modelInfo[1], y1, centerText(paint, lineWidth), paint);

        String[] colorInfo = entry(labelPrintConfig.printMessage, 1, ":");
        int x2 = colorInfo[0].length() * 25 + 10 + 15;
        paint.setTextSize(25);
        // The colour band spans 100 to 200 and the size band 200 to 300.
        canvas.drawText(colorInfo[0] + ":", 10, lineWidth + centerText(paint, lineWidth), paint);
        paint.setTextSize(75);
        canvas.drawText(colorInfo[1], x2, lineWidth + centerText(paint, lineWidth), paint);

        String[] sizeInfo = entry(labelPrintConfig.printMessage, 2, ":");
        int x3 = sizeInfo[0].length() * 25 + 10 + 15;
        paint.setTextSize(25);
        canvas.drawText(sizeInfo[0] + ":", 10, lineHeight + centerText(paint, lineWidth), paint);
        paint.setTextSize(75);
        canvas.drawText(sizeInfo[1], x3, lineHeight + centerText(paint, lineWidth), paint);

        // barcodeX is used as a y position: (100 - 60) / 2 + 300 = 320, so the barcode is drawn at
        // x 0 with its number below it.
        int barcodeX = (lineWidth - 60) / 2 + lineWidth * 3;
        //条形码占80大小
        BarcodeCreator barcodeCreator = new BarcodeCreator(80, 60);
        try {
            Bitmap bitmap1 = barcodeCreator.bitmap(labelPrintConfig.barcode);
            canvas.drawBitmap(FileTools.INSTANCE.zoomBitmap(bitmap1, 320, 60), 0, barcodeX, paint);
            paint.setTextSize(15);
            canvas.drawText(labelPrintConfig.barcode, 15, barcodeX + 60 + centerText(paint, 15), paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // textY is used as an x position, 640 / 2 + 40 = 360, matching the printed start of the
        // extra rows.
        int textY = labelPrintConfig.height * 8 / 2 + 40;
        for (int i = 0; i < labelPrintConfig.showAdditionalInfoList.size(); i++) {
            String[] info = labelPrintConfig.showAdditionalInfoList.get(i).split(":", 2);
            int textX = textY + (info[0].length() + 1) * 25;
            paint.setTextSize(25);
            // Extra rows start below the model band, at y 100, and step by infoHeight.
            canvas.drawText(info[0] + ":", textY, infoHeight * i + lineWidth + centerText(paint, infoHeight), paint);
            paint.setTextSize(50);
            canvas.drawText(info[1], textX, infoHeight * i + lineWidth + centerText(paint, infoHeight), paint);
        }
        paint.setTextSize(25);
        for (int i = 0; i < labelPrintConfig.checkedCustomAdditionInfoList.size(); i++) {
            // Custom lines start at lineWidth * 3, which is 300, and step by 50.
            canvas.drawText(labelPrintConfig.checkedCustomAdditionInfoList.get(i), textY,
                    remarkHeight * i + lineWidth * 3 + centerText(paint, remarkHeight), paint);
        }
        // The border is drawn last in stroke mode over the full bitmap.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        return bitmap;
    }
}
