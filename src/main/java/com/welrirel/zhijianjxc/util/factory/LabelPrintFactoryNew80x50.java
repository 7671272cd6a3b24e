/*
 * Builds and prints an 80x50 product label as text only. formatMessage writes up to three
 * "label:value" lines (model, colour, size) into the config's printMessage list, rebuilds
 * showAdditionalInfoList from the checked attributes with material placed first, and copies the
 * barcode. formatPrint and preview read that state back, so formatMessage must run first on the
 * same config. formatPrint sends printer commands: three large lines on the left, the barcode
 * below them, and a right-hand column of attributes followed by custom info. preview draws a
 * similar layout on a Bitmap.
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

import java.util.List;

public class LabelPrintFactoryNew80x50 extends LabelPrintFactory {

  @Override
  public void formatMessage(ProductPrintMessage productPrintMessage, LabelPrintConfig labelPrintConfig) {
    // printMessage is only appended to here and never cleared. A line is added only when its flag
    // is set, yet the readers take fixed indexes 0, 1 and 2, so with one flag off every later line
    // moves up one index.
    setTextDirection(labelPrintConfig.textDirection);
    // 当配置需要显示货号时,将货号设置为第一行要显示的文字
    if (labelPrintConfig.isShowModel)
      labelPrintConfig.printMessage.add("货号:" + productPrintMessage.getModel());
    // 当配置需要显示颜色时,将颜色设置为第二行要显示的文字
    if (labelPrintConfig.isShowColor)
      labelPrintConfig.printMessage.add("颜色:" + productPrintMessage.getColor());
    // 当配置需要显示尺码时,将尺码设置为第三行要显示的文字
    if (labelPrintConfig.isShowSize)
      labelPrintConfig.printMessage.add("尺码:" + productPrintMessage.getSize());
    // 清空要显示的附加属性
    labelPrintConfig.showAdditionalInfoList.clear();
    List<ProductPrintMessage.AdditionalInfo> additionalInfoList = productPrintMessage.getOtherAttrList();
    // 添加已勾选的附加属性
    for (ProductPrintMessage.AdditionalInfo additionalInfo : additionalInfoList) {
      // An attribute is kept when its key name appears in the checked list. Each match becomes
      // "key:value " with a trailing space.
      if (labelPrintConfig.checkedAdditionalInfoList.contains(additionalInfo.getAdditional_key_name()))
        labelPrintConfig.showAdditionalInfoList.add("" + additionalInfo.getAdditional_key_name() + ":"
          + additionalInfo.getAdditional_value() + " ");
    }
    // 将材质插入到附加属性的首位
    if (labelPrintConfig.isShowMaterial)
      labelPrintConfig.showAdditionalInfoList.add(0, "材质:" + productPrintMessage.getMaterial() + " ");
    // 初始化条码
    labelPrintConfig.barcode = productPrintMessage.getBarcode();
  }

  @Override
  public void formatPrint(LabelPrintConfig mPrintConfig, LabelCommand command) {
    setCommand(command);
    // 打印第一行货号
    String[] modelStr = entry(mPrintConfig.printMessage, 0, ":");
    println(modelStr[0] + ":", 16, 31, LabelCommand.FONTMUL.MUL_2);
    // The value is printed at MUL_4, 16 dots higher than its label, with x = (label length + 1) *
    // 50 + 16; for example "货号" gives 3 * 50 + 16 = 166.
    println(modelStr[1], (modelStr[0].length() + 1) * 50 + 16, 15, LabelCommand.FONTMUL.MUL_4);
    // 打印第二行颜色
    String[] colorStr = entry(mPrintConfig.printMessage, 1, ":");
    println(colorStr[0] + ":", 16, 130, LabelCommand.FONTMUL.MUL_1);
    // The value's x uses 24 per label character, so "颜色" gives 3 * 24 + 16 = 88. Values longer
    // than 3 characters drop to MUL_2 so they take less room than MUL_3.
    println(colorStr[1], (colorStr[0].length() + 1) * 24 + 16, 115, colorStr[1].length() > 3 ? LabelCommand.FONTMUL.MUL_2 : LabelCommand.FONTMUL.MUL_3);
    // 打印第三行尺码
    String[] sizeStr = entry(mPrintConfig.printMessage, 2, ":");
    println(sizeStr[0] + ":", 16, 230, LabelCommand.FONTMUL.MUL_1);
    println(sizeStr[1], (sizeStr[0].length() + 1) * 24 + 16, 212, LabelCommand.FONTMUL.MUL_3);
    // 打印条码
    if (mPrintConfig.barcode != null && !mPrintConfig.barcode.isEmpty()) {
      // With no custom info, the barcode is drawn without readable text and the number is printed
      // separately at x = 316 - length * 6; a 13-character code gives 238. Otherwise printSnDOI(6,
      // 377) is used and the barcode prints its own text.
      if (mPrintConfig.checkedCustomAdditionInfoList.size() == 0) {
        command.add1DBarcode(26, 315, LabelCommand.BARCODETYPE.CODE128, 58, LabelCommand.READABEL.DISABLE,
          mPrintConfig.textDirection, 4, 2, mPrintConfig.barcode);
        printSnDOI(mPrintConfig.barcode, 316 - mPrintConfig.barcode.length() * 6, 375);
      } else {
        printSnDOI(6, 377);
        command.add1DBarcode(26, 315, LabelCommand.BARCODETYPE.CODE128, 60, LabelCommand.READABEL.EANBEL,
          mPrintConfig.textDirection, mPrintConfig.barcode);
      }
    }

    // The right column starts at x 316, y 130. Each attribute row takes 60 dots.
    int currentY = 130;
    for (int i = 0; i < mPrintConfig.showAdditionalInfoList.size(); i++) {
      String[] temp = mPrintConfig.showAdditionalInfoList.get(i).split(":", 2);
      println(temp[0] + ":", 316, currentY, LabelCommand.FONTMUL.MUL_1);
      // Values over 5 characters stay at MUL_1 on the label's line. Shorter ones use MUL_2, raised
      // 10 dots.
      if (temp[1].length() > 5)
        println(temp[1], 316 + (temp[0].length() + 1) * 24, currentY, LabelCommand.FONTMUL.MUL_1);
      else
        println(temp[1], 316 + (temp[0].length() + 1) * 24, currentY - 10, LabelCommand.FONTMUL.MUL_2);
      currentY = currentY + 30 + 30;
    }
    // Pads as if three rows were printed, so custom info starts no higher than y 310. With one
    // row, the loop leaves 190 and 2 * 60 is added, giving 310; with four rows it starts at 370.
    if (mPrintConfig.showAdditionalInfoList.size() <= 3) {
      currentY = currentY + (3 - mPrintConfig.showAdditionalInfoList.size()) * 60;
    }
    // 打印自定义信息
    for (int j = 0; j < mPrintConfig.checkedCustomAdditionInfoList.size(); j++) {
      // Custom lines are indented 20 dots past the column and spaced 40 apart.
      println(mPrintConfig.checkedCustomAdditionInfoList.get(j), 316 + 20, currentY, LabelCommand.FONTMUL.MUL_1);
      currentY += 40;
    }
  }

  @Override
  public Bitmap preview(final LabelPrintConfig mPrintConfig, ProductPrintMessage productPrintMessage) {
    // Width and height are swapped, so the bitmap is landscape. With width 50 the bitmap is 400
    // high, the quarter lines are 100, 200 and 300, div is 66 and size is 50.
    Bitmap b = Bitmap.createBitmap(mPrintConfig.height * 8, mPrintConfig.width * 8, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(b);
    Paint p = new Paint();
    p.setColor(Color.BLACK);
    int yTop = (mPrintConfig.width * 8) / 4;
    int yMiddle = (mPrintConfig.width * 8) / 4 * 2;
    int yBottom = (mPrintConfig.width * 8) / 4 * 3;
    int div = ((mPrintConfig.width * 8) / 4 * 2) / 3;
    int size = (mPrintConfig.width * 8) / 4 / 2;
    int distance = 25;
    int textSize = 50;
    String[] modelStr = entry(mPrintConfig.printMessage, 0, ":");
    // Centres the model row across the bitmap: with 640 wide, a 2-character label and a
    // 6-character value, x_Start = (640 - 100 + 25 - 300) / 2 = 132 and x_sn = 132 + 100 + 25 =
    // 257.
    int x_Start = (mPrintConfig.height * 8 - modelStr[0].length() * textSize + distance - modelStr[1].length() * textSize) / 2;

    //货号
    int x_sn = x_Start + modelStr[0].length() * textSize + distance;
    p.setTextSize(textSize);
    canvas.drawText(modelStr[0] + ":", x_Start, centerText(p, yTop), p);
    p.setTextSize(textSize * 1.5f);
    canvas.drawText(modelStr[1], x_sn, centerText(p, yTop), p);
    //颜色
    String[] colortemp = entry(mPrintConfig.printMessage, 1, ":");
    int x_color = colortemp[0].length() * 25 + 10 + 15;
    p.setTextSize(textSize / 2);
    canvas.drawText(colortemp[0] + ":", 10, yTop + centerText(p, yTop), p);
    p.setTextSize(textSize * 1.5f);
    canvas.drawText(colortemp[1], x_color, yTop + centerText(p, yTop), p);
    //尺码
    String[] sizetemp = entry(mPrintConfig.printMessage, 2, ":");
    int x_size = sizetemp[0].length() * 25 + 10 + 15;
    p.setTextSize(textSize / 2);
    canvas.drawText(sizetemp[0] + ":", 10, yMiddle + centerText(p, yTop), p);
    p.setTextSize(textSize * 1.5f);
    canvas.drawText(sizetemp[1], x_size, yMiddle + centerText(p, yTop), p);
    //条码
    int y_barcode = yBottom + (yTop - 60) / 2;
    BarcodeCreator barcodeCreator = new BarcodeCreator(80, 60);
    // Any exception from building or scaling the barcode image is printed and skipped, so the
    // attribute and custom text below is still drawn.
    try {
      Bitmap temp = barcodeCreator.bitmap(mPrintConfig.barcode);
      temp = FileTools.INSTANCE.zoomBitmap(temp, 320, 60);
      canvas.drawBitmap(temp, 0, y_barcode, p);
      p.setTextSize(15);
      int x_barcode = distance - 10;
      canvas.drawText(mPrintConfig.barcode, x_barcode, y_barcode + 60 + centerText(p, 15), p);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // 显示附加属性
    for (int i = 0; i < mPrintConfig.showAdditionalInfoList.size(); i++) {
      // A limit of 2 keeps any further colons inside the value.
      String[] temp = mPrintConfig.showAdditionalInfoList.get(i).split(":", 2);
      int x = (mPrintConfig.height * 8) / 2 + 40;
      int x_title = x + (temp[0].length() + 1) * 25;
      p.setTextSize(25);
      canvas.drawText(temp[0] + ":", x, yTop + div * i + centerText(p, div), p);
      p.setTextSize(textSize);
      canvas.drawText(temp[1], x_title, yTop + div * i + centerText(p, div), p);
    }
    p.setTextSize(25);
    // 显示自定义信息
    for (int i = 0; i < mPrintConfig.checkedCustomAdditionInfoList.size(); i++) {
      int x = (mPrintConfig.height * 8) / 2 + 40;
      canvas.drawText(mPrintConfig.checkedCustomAdditionInfoList.get(i), x, yBottom + size * i + centerText(p, size), p);
    }

    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(5);
    // The border is drawn last with a stroke style, so the text and barcode above stay filled.
    canvas.drawRect(0, 0, b.getWidth(), b.getHeight(), p);
    return b;
  }

}
