/*
 * Base for label layouts that turn one product into printer text commands and a matching preview
 * bitmap. A subclass first appends its text to the config's printMessage list in formatMessage.
 * formatPrint then reads that list back by position and emits commands through println. preview
 * draws the same fields on a Bitmap. println writes to the command stored by setCommand and uses
 * the direction stored by setTextDirection, so both must be set before any text is printed. The
 * entry helpers let positional reads survive a list that is too short.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.gprinter.command.LabelCommand;
import com.welrirel.zhijianjxc.bean.LabelPrintConfig;
import com.welrirel.zhijianjxc.bean.ProductPrintMessage;
import com.welrirel.zhijianjxc.bean.SystemSet;
import com.welrirel.zhijianjxc.util.ToolUtils;

import java.util.List;

public abstract class LabelPrintFactory {
    /**
     * This is a fresh SystemSet, so amtPrint, amountPrint and printSnDOI use whatever settings it
     * holds.
     */
    public SystemSet systemSet = new SystemSet();
    protected LabelCommand command;

    public void setCommand(LabelCommand command) {
        this.command = command;
    }

    protected LabelCommand.ROTATION textDirection;

    public void setTextDirection(LabelCommand.ROTATION textDirection) {
        this.textDirection = textDirection;
    }

    /**
     * The same multiplier scales both width and height of the glyphs; with no command set, this
     * call throws a NullPointerException.
     */
    public void println(String text, int x, int y, LabelCommand.FONTMUL font) {
        command.addText(x, y, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, textDirection, font, font, text);
    }

    /**
     * 设置打印内容
     */
    public abstract void formatMessage(ProductPrintMessage productPrintMessage,
                                       LabelPrintConfig labelPrintConfig);

    /**
     * 设置打印格式
     */
    public abstract void formatPrint(LabelPrintConfig labelPrintConfig,LabelCommand labelCommand);


    public abstract Bitmap preview(LabelPrintConfig labelPrintConfig,
                                   ProductPrintMessage productPrintMessage);


    /**
     * 居中文本属性
     *
     * @param p 画笔
     */
    public float centerText(Paint p, int rectHeight) {
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        // Gives the baseline that centres text vertically in a band, computed in integer
        // arithmetic before widening to float. For example, with rectHeight 80, top -40 and bottom
        // 10, (80 - 10 + 40) / 2 = 55.
        return (rectHeight - fm.bottom - fm.top) / 2;
    }

    /**
     * Entry i of the list, or "" where a field turned off left fewer entries.
     */
    protected static String entry(List<String> entries, int i) {
        return i < entries.size() ? entries.get(i) : "";
    }

    /**
     * Entry i cut at the first separator into label and value. A missing entry, or one with no
     * separator or nothing after it, gives an empty value; a separator inside the value stays.
     */
    protected static String[] entry(List<String> entries, int i, String separator) {
        // The separator is a regular expression and the limit of 2 splits only at its first match,
        // so "货号:A:1" gives ["货号", "A:1"], and a missing entry "" gives ["", ""].
        String[] parts = entry(entries, i).split(separator, 2);
        return parts.length == 2 ? parts : new String[]{parts[0], ""};
    }

    public String amtPrint(Object obj) {
        // Uses the price decimals setting, while amountPrint uses the separate amount decimals
        // setting.
        return ToolUtils.toAmtNotFillStr(obj, systemSet.getPrice_decimals_setting());
    }

    public String amountPrint(Object obj) {
        return ToolUtils.toAmountNotFillStr(obj, systemSet.getAmount_decimals_setting());
    }

    /**
     * 打印DOI
     */
    public void printSnDOI(int x, int y) {
        // The marker is printed only when the serial setting is positive; otherwise nothing is
        // printed.
        if (systemSet.getSn_setting() > 0) {
            println("*", x, y, LabelCommand.FONTMUL.MUL_1);
        }
    }

    /**
     * 打印DOI
     */
    public void printSnDOI(String barcode, int x, int y) {
        if (systemSet.getSn_setting() > 0) {
            println("*" + barcode, x, y, LabelCommand.FONTMUL.MUL_1);
        } else {
            println(barcode, x, y, LabelCommand.FONTMUL.MUL_1);
        }
    }
    /**
     * 排版
     * **/
    public Bitmap getPic(Context context,String pic_name,String pic_url){
        // Callers get null unless a subclass overrides this.
        return null;
    }
}
