/*
 * Turns a product record into label text, then into printer commands or a preview bitmap for this
 * label layout. formatMessage must run first: it fills config.printMessage with "label:value"
 * strings, rebuilds config.showAdditionalInfoList and copies the barcode into config. formatPrint
 * then reads those lists back from the same config, giving each line a 40-dot row with a Code 128
 * barcode under the last row. preview draws the first three printMessage entries and the barcode.
 * The Context is used only to show a toast when lines don't fit.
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
import com.welrirel.zhijianjxc.util.ToastUtil;
import com.welrirel.zhijianjxc.util.ToolUtils;
import com.welrirel.zhijianjxc.util.mystery0Tools.FileTools;

public class LabelPrintFactoryNomal40x30 extends LabelPrintFactory {

    private Context ctx_;

    public LabelPrintFactoryNomal40x30(Context ctx) {
        this.ctx_ = ctx;
    }

    /**
     * Fixed fields are appended to printMessage in this order and never cleared here. A sale price
     * that Double.parseDouble can't read throws NumberFormatException out of this method.
     */
    @Override
    public void formatMessage(ProductPrintMessage message, LabelPrintConfig config) {
        setTextDirection(config.textDirection);

        // 款号
        if (config.isShowModel)
            config.printMessage.add("货号:" + message.getModel() + " ");
        // 品名
        if (config.isShowName)
            config.printMessage.add("品名:" + message.getName() + " ");
        // 颜色
        if (config.isShowColor)
            config.printMessage.add("颜色:" + message.getColor());
        // 尺码
        if (config.isShowSize) {
            // The size line's label depends on the origin specification code: "3" gets one label,
            // "1" or "2" another, and every other value falls back to the size label.
            String _s;
            String origin_specification=message.getOrigin_specification();
            if(origin_specification.equals("3")){
                _s="产地";
            }else if(origin_specification.equals("1")||origin_specification.equals("2")){
                _s="规格";
            }else{
                _s="尺码";
            }
            config.printMessage.add(_s+":" + message.getSize());
        }
        // 材质
        if (config.isShowMaterial)
            config.printMessage.add("材质:" + message.getMaterial());
        // 售价A
        if (config.isShowPriceA)
            config.printMessage.add("售价:" + amtPrint(Double.valueOf(Double.parseDouble(message.getSale_price()))));
        // 售价B
        if (config.isShowPriceB)
            config.printMessage.add("售价:" + amtPrint(Double.valueOf(Double.parseDouble(message.getSale_price_b()))));


        // Cleared first so only this product's attributes appear. An attribute is kept when its
        // key name is among the checked names, one line per match, in the product's attribute
        // order.
        config.showAdditionalInfoList.clear();
        for (ProductPrintMessage.AdditionalInfo mapKey : message.getOtherAttrList()) {
            if (config.checkedAdditionalInfoList.contains(mapKey.getAdditional_key_name())) {
                config.showAdditionalInfoList.add(mapKey.getAdditional_key_name() + ":" + mapKey.getAdditional_value() + " ");
            }
        }

        config.barcode = message.getBarcode();
    }

    @Override
    public void formatPrint( LabelPrintConfig config, LabelCommand command) {
        setCommand(command);

        LabelCommand.FONTMUL fontmul = LabelCommand.FONTMUL.MUL_1;
        // 最多打印三行信息
        int counter = 0;
        // counter is shared by all three loops and advances with i, so rows sit at y = 10, 50 and
        // 90, and reaching 3 shows a toast and stops. Example: two entries print at y 10 and 50,
        // leaving counter at 2. One additional line then fits at y 90, and the custom loop toasts
        // at once.
        for (int i = 0; i < config.printMessage.size(); i++,counter++) {
            if (counter > 2) {
                ToastUtil.showLongToast(ctx_, "勾选信息超出,未打印完整");
                break;
            }
            // Cut at the first ':', so a value containing ':' prints whole.
            String[] msg = entry(config.printMessage, i, ":");
            LabelCommand.FONTMUL fontMulKey = LabelCommand.FONTMUL.MUL_1;
            println(msg[0] + ":", 10, 10 + (40 * counter), fontMulKey);

            if (msg.length == 2) {
                LabelCommand.FONTMUL fontMulValue = LabelCommand.FONTMUL.MUL_1;
                if (ToolUtils.getStrLength(msg[1]) > 0) {
                    // The value starts one cell past the label and colon, counting 20 dots per
                    // character: a two-character label puts it at x = 10 + 20*3 = 70.
                    println(msg[1], 10 + (20 * (msg[0].length() + 1)), 10 + (40 * (counter)), fontMulValue);
                }
            }
        }
        for (int i = 0; i < config.showAdditionalInfoList.size(); i++,counter++) {
            if (counter > 2) {
                ToastUtil.showLongToast(ctx_, "勾选信息超出,未打印完整");
                break;
            }
            String[] msg = config.showAdditionalInfoList.get(i).split(":",2);
            LabelCommand.FONTMUL fontMulKey = LabelCommand.FONTMUL.MUL_1;
            println(msg[0] + ":", 10, 10 + (40 * counter), fontMulKey);
            if (msg.length == 2) {
                LabelCommand.FONTMUL fontMulValue = LabelCommand.FONTMUL.MUL_1;
                if (ToolUtils.getStrLength(msg[1]) > 0) {
                    println(msg[1], 10 + (20 * (msg[0].length() + 1)), 10 + (40 * (counter)), fontMulValue);
                }
            }
        }

        fontmul = LabelCommand.FONTMUL.MUL_1;
        for (int i = 0; i < config.checkedCustomAdditionInfoList.size(); i++,counter++) {
            if (counter > 2) {
                ToastUtil.showLongToast(ctx_, "勾选信息超出,未打印完整");
                break;
            }
            // Custom entries print whole on one row, with no label/value split.
            println(config.checkedCustomAdditionInfoList.get(i), 10, 10 + (40 * counter), fontmul);
        }


        // Without a barcode nothing is placed below the text rows. counter now equals the rows
        // used, or 3 after an overflow. With three rows the 70-dot barcode starts at y = 130, and
        // printSnDOI goes 72 dots lower, at y = 202.
        if (config.barcode != null && !config.barcode.isEmpty()) {
            printSnDOI(10, 10 + (40 * counter) + 72);

            command.add1DBarcode(20, 10 + (40 * counter), LabelCommand.BARCODETYPE.CODE128, 70, LabelCommand.READABEL.EANBEL, LabelCommand.ROTATION.ROTATION_0, config.barcode);
        }
    }

    @Override
    public Bitmap preview(LabelPrintConfig config, ProductPrintMessage message) {
        // 8 pixels per config unit, so 40 by 30 gives a 320 by 240 bitmap. Text rows are 80 pixels
        // apart, at 0, 80 and 160.
        Bitmap bitmap = Bitmap.createBitmap(config.width * 8, config.height * 8, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        // Entry 0 is shown as label and value, entries 1 and 2 whole; a missing entry is empty.
        String[] str_name = entry(config.printMessage, 0, ":");
        String[] str_price = entry(config.printMessage, 1, "!~!~!");

        paint.setTextSize(50);
        canvas.drawText(str_name[0] + ":", 10, centerText(paint, 80), paint);

        paint.setTextSize(75);
        canvas.drawText(str_name[1], 10 + 50 * (str_name[0].length() + 1), centerText(paint, 80), paint);

        paint.setTextSize(75);
        canvas.drawText(str_price[0], 10, 80 + centerText(paint, 80), paint);

        canvas.drawText(str_price[1], 320, 80 + centerText(paint, 80), paint);

        paint.setTextSize(50);
        canvas.drawText(entry(config.printMessage, 2), 10, 160 + centerText(paint, 80), paint);


        BarcodeCreator barcodeCreator = new BarcodeCreator(80, 60);
        // Any failure while building or scaling the barcode image is caught and printed, so the
        // preview still returns with its text and border.
        try {
            Bitmap codeBitmap = barcodeCreator.bitmap(config.barcode);
            codeBitmap = FileTools.INSTANCE.zoomBitmap(codeBitmap, (float) (40 * 8), (float) (30 * 2));
            canvas.drawBitmap(codeBitmap, bitmap.getWidth() / 6, 240, paint);

            paint.setTextSize(15);
            canvas.drawText(config.barcode, bitmap.getWidth() / 6+15, (240 + 60) + centerText(paint, 15), paint);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The border is drawn last, as a 5-pixel stroke over the bitmap edges.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

        return bitmap;
    }
}
