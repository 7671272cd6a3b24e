/*
 * Builds and prints an 80x50 label with a product picture on the left and text in a column to its
 * right. formatMessage fills printMessage, showAdditionalInfoList and the barcode on the config,
 * and also keeps the picture URL and name. getPic finds the picture by name locally, downloads it
 * when that fails, and compresses the result. formatPrint reads config.pic and the text state,
 * prints at most three of the merged attribute and custom entries, and picks a barcode layout by
 * how many it printed. preview draws the text layout only, without the picture.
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
import com.welrirel.zhijianjxc.util.LogUtil;
import com.welrirel.zhijianjxc.util.PicDownloading;
import com.welrirel.zhijianjxc.util.ToolUtils;
import com.welrirel.zhijianjxc.util.mystery0Tools.FileTools;

import java.util.ArrayList;
import java.util.List;

public class LabelPrintFactoryNew80x50Pic extends LabelPrintFactory {
  private String pic_url;
  private String pic_name;

  private Context ctx_;

  /**
   * Keeps the caller's context for this factory.
   */
  public LabelPrintFactoryNew80x50Pic (Context ctx) {
    ctx_ = ctx;
  }

  @Override
  public void formatMessage(ProductPrintMessage productPrintMessage, LabelPrintConfig labelPrintConfig) {
    // As in formatMessage generally, printMessage is appended to without clearing. The model,
    // colour and size lines land at indexes 0, 1 and 2 only when all three flags are on.
    setTextDirection(labelPrintConfig.textDirection);
    pic_url = productPrintMessage.getPic_url();
    pic_name = productPrintMessage.getPic_name();
    LogUtil.i("formatMessage", "labelPrintConfig.isShowModel= " + labelPrintConfig.isShowModel);
    // 当配置需要显示货号时,将货号设置为第一行要显示的文字
    if (labelPrintConfig.isShowModel) {
      labelPrintConfig.printMessage.add("货号:" + productPrintMessage.getModel());
      LogUtil.i("formatMessage","productPrintMessage.getModel()= "+ productPrintMessage.getModel());
    }
    LogUtil.i("formatMessage", "labelPrintConfig.isShowColor= " + labelPrintConfig.isShowColor);
    // 当配置需要显示颜色时,将颜色设置为第二行要显示的文字
    if (labelPrintConfig.isShowColor) {
      labelPrintConfig.printMessage.add("颜色:" + productPrintMessage.getColor());
      LogUtil.i("formatMessage","productPrintMessage.getColor()= "+ productPrintMessage.getColor());
    }
    // 当配置需要显示尺码时,将尺码设置为第三行要显示的文字
    if (labelPrintConfig.isShowSize)
      labelPrintConfig.printMessage.add("尺码:" + productPrintMessage.getSize());
    // 清空要显示的附加属性
    labelPrintConfig.showAdditionalInfoList.clear();
    List<ProductPrintMessage.AdditionalInfo> additionalInfoList = productPrintMessage.getOtherAttrList();
    // 添加已勾选的附加属性
    for (ProductPrintMessage.AdditionalInfo additionalInfo : additionalInfoList) {
      // Only attributes whose key name is in the checked list are added, each as "key:value " with
      // a trailing space. Material is then inserted at index 0.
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
  public Bitmap getPic(Context mContext, String pic_name, String pic_url) {
    // The local copy found by name is used first. The network is tried only when that lookup
    // returns null.
    Bitmap bitmap = PicDownloading.getPic(mContext, pic_name);
    if (bitmap == null) {
      // The download address is pic_url followed by pic_name. Both must be non-empty.
      if (!pic_name.isEmpty() && !pic_url.isEmpty())
        bitmap = PicDownloading.GetImageInputStream(pic_url + pic_name, pic_name, mContext);
    }
    // A null result is passed through as null. Any other bitmap is compressed before it is
    // returned.
    return bitmap == null ? null : PicDownloading.compressBitMap(bitmap);
  }

  @Override
  public void formatPrint(LabelPrintConfig mPrintConfig, LabelCommand command) {
    LogUtil.i("zhijianjxc", "formatPrint pic start..");
    Bitmap pic = mPrintConfig.pic;
    setCommand(command);
    // With no picture, only text and barcode are printed.
    if (pic != null) {
      command.addBitmap(20, 20, LabelCommand.BITMAP_MODE.OVERWRITE, pic.getWidth(), pic);
    }
    LogUtil.i("zhijianjxc", "formatPrint pic end..");
    // 打印第一行货号
    int currentY = 30;
    int currentX = 288;
    String[] modelStr = entry(mPrintConfig.printMessage, 0, ":");
    println(modelStr[0] + ":", currentX, currentY, LabelCommand.FONTMUL.MUL_2);
    // Text starts at x 288, right of the picture. The value's x = (label length + 1) * 24 + 288 +
    // 44, so "货号" gives 72 + 332 = 404.
    println(modelStr[1], (modelStr[0].length() + 1) * 24 + currentX + 44, currentY, LabelCommand.FONTMUL.MUL_2);

    // 打印第二行颜色
    currentY = currentY + 60;
    currentX = 288;
    String[] colorStr = entry(mPrintConfig.printMessage, 1, ":");
    println(colorStr[0] + ":", currentX, currentY, LabelCommand.FONTMUL.MUL_2);
    println(colorStr[1], (colorStr[0].length() + 1) * 24 + currentX + 44, currentY, LabelCommand.FONTMUL.MUL_2);

    // 打印第三行尺码
    currentY = currentY + 60;
    currentX = 288;
    String[] sizeStr = entry(mPrintConfig.printMessage, 2, ":");
    println(sizeStr[0] + ":", currentX, currentY, LabelCommand.FONTMUL.MUL_2);
    println(sizeStr[1], (sizeStr[0].length() + 1) * 24 + currentX + 44, currentY, LabelCommand.FONTMUL.MUL_2);

    // 合并附加属性和自定义信息
    List<String> temp = new ArrayList<>();
    // Attributes come before custom info, so custom lines are printed only when fewer than three
    // attributes are shown.
    temp.addAll(mPrintConfig.showAdditionalInfoList);
    temp.addAll(mPrintConfig.checkedCustomAdditionInfoList);

    // 打印第四行
    int j = 0;
    if (temp.size() != 0) {
      currentY = 300;
      currentX = 288;
      // j counts the entries printed, capped at three by j <= 2. It is read again after the loop
      // to choose the barcode layout.
      for (int i = 0; i < temp.size() && j <= 2; i++,j++) {
        String[] info = entry(temp, i, ":");
        if (i == 0) {
          // 第一项打印在尺码下方,不影响后续各项的位置
          int firstY = currentY - 90;
          println(info[0] + ":", currentX, firstY, LabelCommand.FONTMUL.MUL_2);
          int lenght = ToolUtils.getStrLength(info[0]);
          // When the measured "label:value" exceeds 14, the value is cut into pieces of at most
          // (13 - label length) * 2. Up to two pieces are printed at MUL_1, 30 dots apart, and a
          // single piece is moved down 15.
          if (ToolUtils.getStrLength(info[0]+":"+info[1]) > 14) {
            List<String> list = ToolUtils.substring(info[1], (13 - lenght) * 2);
            for (int icc = 0; icc < list.size(); icc++) {
              String text = list.get(icc);
              if (list.size() == 1)
                println(text, (ToolUtils.getStrLength(info[0]) + 1) * 24 + currentX, firstY + 15 + icc * 30, LabelCommand.FONTMUL.MUL_1);
              else
                println(text, (ToolUtils.getStrLength(info[0]) + 1) * 24 + currentX, firstY + icc * 30, LabelCommand.FONTMUL.MUL_1);
              // Stops after the second piece, so longer values are cut off.
              if (icc >= 1) {
                break;
              }
            }
          } else {
            println(info[1], (lenght + 1) * 24 + currentX, firstY, LabelCommand.FONTMUL.MUL_2);
          }
        } else {
          // Second and third entries are indented 28 dots at MUL_1, at y 300 and 340.
          println(info[0] + ":", currentX + 28, currentY, LabelCommand.FONTMUL.MUL_1);
          println(info[1], (info[0].length() + 1) * 24 + currentX + 28, currentY, LabelCommand.FONTMUL.MUL_1);
          currentY += 40;
        }
      }
    }
    if (mPrintConfig.barcode != null && !mPrintConfig.barcode.isEmpty()) {
      // With at most one entry printed, the barcode has no readable text and the number is printed
      // at x = 316 - length * 6 (238 for 13 characters), y 370. Otherwise printSnDOI(16, 372) is
      // used and the barcode prints its own text.
      if (j <= 1) {
        command.add1DBarcode(26, 290, LabelCommand.BARCODETYPE.CODE128, 78, LabelCommand.READABEL.DISABLE,
          mPrintConfig.textDirection, 4, 2, mPrintConfig.barcode);
        printSnDOI(mPrintConfig.barcode, 316 - mPrintConfig.barcode.length() * 6, 370);
      } else {
        printSnDOI(16, 372);
        command.add1DBarcode(26, 290, LabelCommand.BARCODETYPE.CODE128, 80, LabelCommand.READABEL.EANBEL,
          mPrintConfig.textDirection, mPrintConfig.barcode);
      }
    }
  }

  @Override
  public Bitmap preview(final LabelPrintConfig mPrintConfig, ProductPrintMessage productPrintMessage) {
    // Same landscape canvas as the text-only factory: with width 50 it is 400 high, with quarter
    // lines at 100, 200 and 300.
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
    // Barcode failures are logged and skipped so the rest of the preview still draws.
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
      // Split with limit 2 so any colon in the value stays in the value. Rows step by div from
      // yTop.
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
    // Outline drawn last over the full bitmap.
    canvas.drawRect(0, 0, b.getWidth(), b.getHeight(), p);
    return b;
  }

}
