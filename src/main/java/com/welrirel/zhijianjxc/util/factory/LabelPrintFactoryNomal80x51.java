/*
 * Follows the same data flow as the 40x30 factory, scaled up. formatMessage fills
 * config.printMessage, config.showAdditionalInfoList and config.barcode, and it must run before
 * formatPrint, which reads them back from the same config. formatPrint lays out up to three
 * double-size rows at 70-dot spacing, then a 110-dot Code 128 barcode. It prints only the fixed
 * fields and the checked additional attributes. preview draws the same fixed-coordinate layout as
 * the 40x30 preview. The Context is used for toasts when lines overflow.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Toast;

import com.gprinter.command.LabelCommand;
import com.welrirel.zhijianjxc.bean.LabelPrintConfig;
import com.welrirel.zhijianjxc.bean.ProductPrintMessage;
import com.welrirel.zhijianjxc.util.BarcodeCreator;
import com.welrirel.zhijianjxc.util.ToolUtils;
import com.welrirel.zhijianjxc.util.mystery0Tools.FileTools;

public class LabelPrintFactoryNomal80x51 extends LabelPrintFactory {

    private Context ctx_;

    public LabelPrintFactoryNomal80x51(Context ctx) {
        this.ctx_ = ctx;
    }

    /**
     * Entries are appended to printMessage without clearing it. A sale price that
     * Double.parseDouble can't read throws NumberFormatException from here.
     */
    @Override
    public void formatMessage(final ProductPrintMessage message, final LabelPrintConfig config) {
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
            // Code "3" and codes "1"/"2" each choose their own label for this line, and every
            // other code uses the size label.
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


        // Rebuilt from empty each call, keeping only attributes whose key name is in the checked
        // list.
        config.showAdditionalInfoList.clear();
        for (ProductPrintMessage.AdditionalInfo mapKey : message.getOtherAttrList()) {
            if (config.checkedAdditionalInfoList.contains(mapKey.getAdditional_key_name())) {
                config.showAdditionalInfoList.add(mapKey.getAdditional_key_name() + ":" + mapKey.getAdditional_value() + " ");
            }
        }

        config.barcode = message.getBarcode();

    }


    @Override
    public void formatPrint(final LabelPrintConfig config, LabelCommand command) {
        setCommand(command);
        LabelCommand.FONTMUL fontmul = LabelCommand.FONTMUL.MUL_2;
        // 最多打印三行信息
        int counter = 0;
        // counter rises before printing, so row n (from 1) is at y = 28 + 70*(n-1), giving 28, 98
        // and 168. A fourth line from either loop shows a toast and stops.
        for (int i = 0; i < config.printMessage.size(); i++) {
            if (counter > 2) {
                Toast.makeText(ctx_, "勾选信息超出,未打印完整", Toast.LENGTH_LONG).show();
                break;
            }
            counter++;
            String message;
            // Cut at the first ':', so a value containing ':' prints whole.
            String[] str = entry(config.printMessage, i, ":");
            // An empty label is not printed, but its value still prints at the offset computed
            // from it.
            if (ToolUtils.getStrLength(str[0]) > 0) {
                message = str[0];
                println(message + ":", 20 + 0, 28 + (70) * (counter - 1), fontmul);
            }

            if (str != null && str.length == 2)
                if (ToolUtils.getStrLength(str[1]) > 0) {
                    message = str[1];
                    // The value sits one 50-dot cell per label character plus colon after x = 20,
                    // e.g. two characters give x = 170.
                    println(message, 20 + (50 * (str[0].length() + 1)), 28 + (70) * (counter - 1), fontmul);
                }
        }

        // 附加信息
        for (int i = 0; i < config.showAdditionalInfoList.size(); i++) {
            // counter carries over from the fixed fields, so attributes only fill the rows they
            // left free.
            if (counter > 2) {
                Toast.makeText(ctx_, "勾选的附加信息超出,未打印完整", Toast.LENGTH_LONG).show();
                break;
            }
            counter++;
            String message;
            String[] str = config.showAdditionalInfoList.get(i).split(":", 2);
            message = str[0];
            println(message + ":", 20, 28 + (70) * (counter - 1), fontmul);
            if (str != null && str.length == 2) {
                if (ToolUtils.getStrLength(str[1]) > 0) {
                    message = str[1];
                    println(message, 20 + (50 * (str[0].length() + 1)), 28 + (70) * (counter - 1), fontmul);
                }
            }
        }

        // With three rows counter is 3, so the barcode starts at y = 28 + 210 = 238, and
        // printSnDOI goes 112 dots lower, at y = 350.
        if (config.barcode != null && !config.barcode.isEmpty()) {
            printSnDOI(9, 28 + (70) * counter + 112);

            //条码位置
            command.add1DBarcode(20, 28 + (70) * counter, LabelCommand.BARCODETYPE.CODE128, 110, LabelCommand.READABEL.EANBEL, LabelCommand.ROTATION.ROTATION_0, config.barcode);
        }
    }


    @Override
    public Bitmap preview(LabelPrintConfig config, ProductPrintMessage message) {
        // 8 pixels per config unit. The coordinates below are fixed and don't scale with the
        // bitmap size.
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
        // A failure in building or scaling the barcode is caught and printed, so the text and
        // border are still returned.
        try {
            Bitmap codeBitmap = barcodeCreator.bitmap(config.barcode);
            codeBitmap = FileTools.INSTANCE.zoomBitmap(codeBitmap, (float) (40 * 8), (float) (30 * 2));
            canvas.drawBitmap(codeBitmap, bitmap.getWidth() / 6, 240, paint);

            paint.setTextSize(15);
            canvas.drawText(config.barcode, bitmap.getWidth() / 6 + 15, (240 + 60) + centerText(paint, 15), paint);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drawn last, a 5-pixel stroke around the whole bitmap.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

        return bitmap;
    }
}
