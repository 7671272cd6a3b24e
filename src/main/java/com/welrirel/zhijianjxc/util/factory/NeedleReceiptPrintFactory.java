/*
 * Turns receipt data and print settings into a printer command stream of fixed-width text rows,
 * box-drawn table borders, QR images and escape commands. getItemLength converts ratio weights
 * into even column widths. The format methods pad each cell to those widths, and the print methods
 * append the rows through print, println and getEscCommand().addUserCommand, using commands built
 * by EscCommandUtil. Header, image, table and footer are separate public methods, and
 * printReceiptHead chooses its column weights from the same QR flags that printImg reads.
 * dealMaxMinPrintLine lowers the shared maxShow and minShow row budgets in place, and static
 * helpers rewrite a number as text assembled from digit and place-unit lookup tables.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintMessage;
import com.welrirel.zhijianjxc.util.BitmapUtil;
import com.welrirel.zhijianjxc.util.EscCommandUtil;
import com.welrirel.zhijianjxc.util.JxcStringUtils;
import com.welrirel.zhijianjxc.util.LogUtil;
import com.welrirel.zhijianjxc.util.factory.format.TableColumn;
import com.welrirel.zhijianjxc.util.factory.format.TableRow;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class NeedleReceiptPrintFactory extends ReceiptPrintFactory{
    private static final String TAG = NeedleReceiptPrintFactory.class.getName();
    /**
     * Indexed by digit value, computed as the character code minus 48, in getInteger and
     * getDecimal, so it must hold ten entries for the digits 0 to 9.
     */
    private static final String[] STR_NUMBER = new String[]{"", "", "", "", "", "", "", "", "", ""};
    /**
     * Indexed by place counted from the ones digit upward in getInteger; its twelve entries cap
     * the integer part at twelve digits.
     */
    private static final String[] STR_UNIT = new String[]{"", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * 小数位+的单位，储存小数点位的单位，与前方STR_UNIT连接形成汉字
     */
    private static final String[] STR_UNIT2 = new String[]{"","",""};

    /**
     * Number of footer entries laid out side by side in printFooterMessage; any entries beyond
     * this are printed one per line.
     */
    protected final int maxFooterShow = 6;
    /**
     * Row budgets that both start at 12 and are lowered in place by dealMaxMinPrintLine; nothing
     * here resets them, so a second call subtracts again from the already lowered values.
     */
    protected double maxShow = 12;
    protected double minShow = 12;
    /**
     * Upper limit of text lines drawn inside one table row by the list form of printTableLineLn,
     * and the cap reported by getLetPrintMaxCellRow.
     */
    protected final int maxCellRow = 2;


    /**
     * Builds one text row: a leading space, then each cell padded by formatStringWithWidth to its
     * entry in weightWidth. weightWidth must hold at least textToPrint.length entries, and a null
     * cell prints as an empty one.
     */
    @Override
    public StringBuilder formatLinearRatioString(List<Integer> weightWidth, Object[] textToPrint, int isWithSpace) {
        StringBuilder factFormatStr = new StringBuilder();
        factFormatStr.append(' ');//最前面先加空格
        for (int i = 0; i < textToPrint.length; i++) {
            int each_weightWidth = weightWidth.get(i);
            Object object = textToPrint[i];
            String textPrint = (object != null ? object.toString() : "");
            factFormatStr.append(formatStringWithWidth(textPrint, isWithSpace, each_weightWidth));
        }
        // Recounts the whole row with getWordCount and appends spaces until the count reaches each
        // column width in turn, so the finished row is at least as long as its widest single
        // column.
        for (int i = 0; i < weightWidth.size(); i++) {
            int each_weightWidth = weightWidth.get(i);
            int wordCount = getWordCount(factFormatStr.toString());
            for (; wordCount < each_weightWidth; wordCount++) {
                factFormatStr.append(' ');
            }
        }
        return factFormatStr;
    }

    /**
     * 格式化成两种条目字段
     * @param weightWidth
     * @param strList1
     * @param strList2
     * @param isWithSpace
     * @return
     */
    public List<String> formatFooterMessageLinearRatioStrBold(List<Integer> weightWidth, Object[] strList1, Object[] strList2, int isWithSpace) {
        // Produces two rows, keys first and then values. Each key is padded by
        // formatStringWithWidth, its counted width replaces the matching entry in weightWidth, and
        // the value is then padded to that same width so it sits under its key. weightWidth is
        // changed in place and must support set, and strList2 must be at least as long as
        // strList1. Both rows begin with one space.
        List<String> factFormatStrList = new ArrayList<>();
        StringBuilder factFormatStr1 = new StringBuilder(" ");
        StringBuilder factFormatStr2 = new StringBuilder(" ");
        for (int i = 0; i < strList1.length; i++) {
            int each_weightWidth = weightWidth.get(i);
            Object object1 = strList1[i];
            String textPrint1 = (object1 != null ? object1.toString() : "");
            textPrint1 = formatStringWithWidth(textPrint1, isWithSpace, each_weightWidth);

            object1 = strList2[i];
            String textPrint2 = (object1 != null ? object1.toString() : "");

            //格式化打印字段
            factFormatStr1.append(textPrint1);

            //key字段按实际长度保存weightWidth
            each_weightWidth = getWordCount(textPrint1);
            // Overwrites the caller's width so that the value row and the trailing pad loop use
            // the width the key actually took.
            weightWidth.set(i,each_weightWidth);

            //value插入空格
            factFormatStr2.append(formatStringWithWidth(textPrint2, isWithSpace, each_weightWidth));

        }
        // Spaces are counted on the key row alone but added to both rows, so both rows receive the
        // same amount of trailing padding.
        for (int i = 0; i < weightWidth.size(); i++) {
            int each_weightWidth = weightWidth.get(i);
            int wordCount = getWordCount(factFormatStr1.toString());
            for (; wordCount < each_weightWidth; wordCount++) {
                factFormatStr1.append(" ");
                factFormatStr2.append(" ");
            }
        }

        // Index 0 holds the key row and index 1 the value row; printFooterMessage prints the value
        // row in bold.
        factFormatStrList.add(factFormatStr1.toString());
        factFormatStrList.add(factFormatStr2.toString());
        return factFormatStrList;
    }


    /**
     * Same layout as formatLinearRatioString, but each cell is padded by
     * formatStringWithAbsoluteWidth. printReceiptHead uses it for its first header row, and
     * printTableLine uses it for the cell text.
     */
    public StringBuilder formatLinearAbsoluteRatioString(List<Integer> weightWidth, Object[] textToPrint, int isWithSpace) {
        StringBuilder factFormatStr = new StringBuilder();
        factFormatStr.append(' ');//最前面先加空格
        for (int i = 0; i < textToPrint.length; i++) {
            int each_weightWidth = weightWidth.get(i);
            Object object = textToPrint[i];
            String textPrint = (object != null ? object.toString() : "");
            factFormatStr.append(formatStringWithAbsoluteWidth(textPrint, isWithSpace, each_weightWidth));
        }
        for (int i = 0; i < weightWidth.size(); i++) {
            int each_weightWidth = weightWidth.get(i);
            int wordCount = getWordCount(factFormatStr.toString());
            for (; wordCount < each_weightWidth; wordCount++) {
                factFormatStr.append(' ');
            }
        }
        return factFormatStr;
    }

    /**
     * Unlike the single-line formatters, this adds no leading space. Each cell becomes a
     * TableColumn from formatStringWithAbsoluteWidthLn, and the columns are collected in order
     * into a TableRow. The Object[] form of printTableLineLn then turns that row into printable
     * lines with getPrintData.
     */
    public TableRow formatLinearAbsoluteRatioStringLn(List<Integer> weightWidth,
                                                      Object[] textToPrint, int isWithSpace) {
        TableRow tableRow = new TableRow();
        for (int i = 0; i < textToPrint.length; i++) {
            int each_weightWidth = weightWidth.get(i);
            Object object = textToPrint[i];
            String textPrint = (object != null ? object.toString() : "");
            TableColumn tableColumn = formatStringWithAbsoluteWidthLn(textPrint, isWithSpace, each_weightWidth);
            tableRow.getTableColumnList().add(tableColumn);
        }
        return tableRow;
    }

    /**
     * Prints a one-line table row in four pieces. First the top border, then the column separators
     * sent with print, then the cell text from formatLinearAbsoluteRatioString sent with println,
     * and last the bottom border. topLine, LineSpace and bottomLine are empty arrays, so the
     * addUserCommand calls that take them add no bytes. Nothing is emitted when weightWidth is
     * empty.
     */
    public void printTableLine(List<Integer> weightWidth, Object[] textToPrint, int isWithSpace){
        byte[] topLine = {};
        byte[] LineSpace = {};
        byte[] bottomLine = {};
        if (weightWidth.size() != 0) {
            getEscCommand().addUserCommand(topLine);
            getEscCommand().addUserCommand(LineSpace);
            getEscCommand().addUserCommand(new byte[]{});
            println(getFormTopLine(weightWidth));
            getEscCommand().addUserCommand(topLine);
            print(getFormVerticalLine(weightWidth));
            getEscCommand().addUserCommand(topLine);
            println(formatLinearAbsoluteRatioString(weightWidth, textToPrint, isWithSpace).toString());
            getEscCommand().addUserCommand(topLine);
            print(getFormBottomLine(weightWidth));
            getEscCommand().addUserCommand(bottomLine);
        }
    }

    /**
     * 单页打印类方法
     * 最多打印maxCellRow行，多于一行时会自动设置行间距
     * @param weightWidth
     * @param textToPrint
     */
    public void printTableLineLn(List<Integer> weightWidth, List<String> textToPrint){
        // Takes lines that are already formatted and prints at most maxCellRow of them between one
        // top border and one bottom border, with the separator row sent before each line.
        // setLineSpacing(1,7) is sent whenever the list has more than one line. For example, with
        // three lines only two are printed, and the spacing command is still sent.
        byte[] topLine = {};
        byte[] LineSpace = {};
        byte[] bottomLine = {};
        if (weightWidth.size() != 0) {
            getEscCommand().addUserCommand(topLine);
            getEscCommand().addUserCommand(LineSpace);
            getEscCommand().addUserCommand(new byte[]{});
            println(getFormTopLine(weightWidth));
            if(textToPrint.size() > 1){
                getEscCommand().addUserCommand(EscCommandUtil.setLineSpacing(1,7));
            }
            for (int lineIndex = 0; lineIndex < Math.min(maxCellRow,textToPrint.size()); lineIndex++) {
                getEscCommand().addUserCommand(topLine);
                print(getFormVerticalLine(weightWidth));
                if(lineIndex == textToPrint.size()-1){
                    getEscCommand().addUserCommand(new byte[]{});
                }
                getEscCommand().addUserCommand(topLine);
                println(textToPrint.get(lineIndex));
            }
            getEscCommand().addUserCommand(topLine);
            print(getFormBottomLine(weightWidth));
            getEscCommand().addUserCommand(bottomLine);
        }
    }

    /**
     * 分页打印类的表格行打印方法
     * 多于一行时会自动设置行间距（因由此方法打印为不定长度，设置之后可能会超出范围）
     * @param weightWidth 权重
     * @param textToPrint 打印文本
     * @return 打印的行数
     */
    public int printTableLineLn(List<Integer> weightWidth, Object[] textToPrint, int isWithSpace){
        // Pagination form of the method. The cells are wrapped into as many lines as getPrintData
        // yields, and all of them are printed with no maxCellRow cap. It returns that line count,
        // which is 0 when weightWidth is empty and nothing is printed, so the caller learns how
        // many lines this row used.
        byte[] topLine = {};
        byte[] LineSpace = {};
        byte[] bottomLine = {};
        int lineCount = 0;
        if (weightWidth.size() != 0) {
            getEscCommand().addUserCommand(topLine);
            getEscCommand().addUserCommand(LineSpace);
            getEscCommand().addUserCommand(new byte[]{});
            println(getFormTopLine(weightWidth));


            List<String> printtextlist =  formatLinearAbsoluteRatioStringLn(weightWidth, textToPrint, isWithSpace).getPrintData();
            lineCount = printtextlist.size();

            // setLineSpacing(1,7) is sent only when some cell wrapped onto several lines; a
            // one-line row leaves the spacing as it was.
            if(printtextlist.size() > 1){
                getEscCommand().addUserCommand(EscCommandUtil.setLineSpacing(1,7));
            }
            for (int lineIndex = 0; lineIndex < printtextlist.size(); lineIndex++) {
                getEscCommand().addUserCommand(topLine);
                print(getFormVerticalLine(weightWidth));
                if(lineIndex == printtextlist.size()-1){
                    getEscCommand().addUserCommand(new byte[]{});
                }
                getEscCommand().addUserCommand(topLine);
                println(printtextlist.get(lineIndex));
            }
            getEscCommand().addUserCommand(topLine);
            print(getFormBottomLine(weightWidth));
            getEscCommand().addUserCommand(bottomLine);
        }
        return lineCount;
    }


    /**
     * Draws the bottom border. j steps by two, so each column gives one glyph per two width units;
     * for example, a width of 6 yields j = 0, 2, 4 and three glyphs. The first column opens with
     * '└' and every later column starts with '┴'. Position j == width-2 of the last column takes
     * the literal on that branch instead, and every other position is '─'.
     */
    private String getFormBottomLine(List<Integer> factWeightWidth) {
        StringBuilder lineStr = new StringBuilder();
        for (int i = 0; i < factWeightWidth.size(); i++) {
            int each_weightWidth = factWeightWidth.get(i);
            for (int j = 0; j < each_weightWidth; j++,j++) {
                if(i == 0 && j==0) {
                    lineStr.append('└');
                }else if(i > 0 && j == 0) {
                    lineStr.append('┴');//上字符
                }else if(i == factWeightWidth.size()-1&&j==each_weightWidth-2){
                    lineStr.append("");//最后一个字符
                }else {
                    lineStr.append('─');//横线
                }
            }
        }
        return lineStr.toString();
    }


    /**
     * Walks the columns exactly as the border builders do. Every column begins with '│' at the
     * same step positions as the '┬' and '┴' joints, and each inner step appends two spaces
     * instead of one glyph.
     */
    private String getFormVerticalLine(List<Integer> factWeightWidth) {
        StringBuilder lineStr = new StringBuilder();
        for (int i = 0; i < factWeightWidth.size(); i++) {
            int each_weightWidth = factWeightWidth.get(i);
            for (int j = 0; j < each_weightWidth; j++,j++) {
                if(i == 0 && j==0) {
                    lineStr.append('│');
                }else if(i > 0 && j == 0) {
                    lineStr.append('│');//左字符
                }else if(i == factWeightWidth.size()-1&&j==each_weightWidth-2){
                    lineStr.append("");//最后一个字符
                }else {
                    lineStr.append("  ");//空格
                }
            }
        }
        return lineStr.toString();
    }

    /**
     * Top border, built the same way as getFormBottomLine, with '┌' opening the first column and
     * '┬' starting each later one.
     */
    private String getFormTopLine(List<Integer> factWeightWidth) {
        StringBuilder lineStr = new StringBuilder();
        for (int i = 0; i < factWeightWidth.size(); i++) {
            int each_weightWidth = factWeightWidth.get(i);
            for (int j = 0; j < each_weightWidth; j++,j++) {
                if(i == 0 && j==0) {
                    lineStr.append('┌');
                }else if(i > 0 && j == 0) {
                    lineStr.append('┬');
                }else if(i == factWeightWidth.size()-1&&j==each_weightWidth-2){

                    lineStr.append("");
                }else {
                    lineStr.append('─');
                }
            }
        }
        return lineStr.toString();
    }


    /**
     * 按权重把行宽分配到各列，每列宽度取偶数
     *
     * @param factWeightWidth
     * @return
     */
    @Override
    public List<Integer> getItemLength(List<Integer> factWeightWidth) {
        //处理精度丢失问题
        List<Integer> weightWidth = new ArrayList<>();
        //mhk 是等分系数
        double allWeightWidth = 0;
        // Sums all weights so that mhk maps one weight unit to getLineWidth()/total width units.
        // An empty list gives a total of 0, which makes mhk infinite without throwing, and the
        // method then returns an empty list.
        for (Integer eachWeight : factWeightWidth) {
            allWeightWidth += eachWeight;
        }
        double mhk = (double) getLineWidth() / allWeightWidth;
        int equalDivisionRemainderTwo = 0;
        for (int i = 0; i < factWeightWidth.size(); i++) {
            // Each scaled width is truncated toward zero, and an odd result loses one unit so that
            // every column stays even. equalDivisionRemainderTwo counts the units dropped this
            // way.
            int each_weightWidth = (int) (factWeightWidth.get(i) * mhk);
            if (each_weightWidth % 2 == 1) {
                equalDivisionRemainderTwo++;
            }

            weightWidth.add(each_weightWidth % 2 == 1 ? each_weightWidth - 1 : each_weightWidth);

        }
        //所有的占比都会向下取整，因此剩余的空间可能很大，使每个条目的宽度重新分配
        if (equalDivisionRemainderTwo >= 2) {
            // Hands the dropped units back two at a time to the leading columns and stops once
            // fewer than two remain. Example with a line width of 96 and weights 30,22,24,24: mhk
            // is 0.96, and the truncated widths 28,21,23,23 become 28,20,22,22 with three units
            // dropped. The first column then grows to 30 and the count falls to 1, giving
            // 30,20,22,22.
            for (int i = 0; i < weightWidth.size(); i++) {
                int width = weightWidth.get(i);
                int newWidth = width + 2;
                equalDivisionRemainderTwo -= 2;
                weightWidth.set(i, newWidth);
                if (equalDivisionRemainderTwo <= 1) {
                    break;
                }
            }
        }
        LogUtil.e(TAG, "getItemLength: weightWidth:" + weightWidth.toString() + "   columnWidthRatio:" + factWeightWidth.toString());
        return weightWidth;
    }

    /**
     * Prints the footer totals as a key row followed by a bold value row. With up to maxFooterShow
     * entries, itemWeight goes straight to formatFooterMessageLinearRatioStrBold, which replaces
     * its values with the measured key widths. With more entries, only the first six are laid out
     * that way, on widths from getItemLength, and the rest are printed one per line.
     */
    public void printFooterMessage(final ReceiptPrintConfig config, List<String> strList1,
            List<Integer> itemWeight, List<String> strList2, int isWithSpace) {


        //页脚信息超过maxFooterShow条时，多出的部分用固定占比逐行打印
        if (strList1.size() > maxFooterShow) {
            // Arrays.copyOf keeps the first maxFooterShow elements of the weights, keys and
            // values.
            Integer[] subItemWeight = Arrays.copyOf(itemWeight.toArray(new Integer[itemWeight.size()]), maxFooterShow);
            String[] subStrList1 = Arrays.copyOf(strList1.toArray(new String[strList1.size()]), maxFooterShow);
            String[] subStrList2 = Arrays.copyOf(strList2.toArray(new String[strList2.size()]), maxFooterShow);
            List<Integer> weightWidth = getItemLength(Arrays.asList(subItemWeight));

            final List<String> stringList = formatFooterMessageLinearRatioStrBold(weightWidth, subStrList1, subStrList2, 1);
            print(stringList.get(0));
            getEscCommand().addUserCommand(new byte[]{});
            getEscCommand().addUserCommand(EscCommandUtil.setBold(1));
            println(stringList.get(1));
            getEscCommand().addUserCommand(EscCommandUtil.setBold(0));
            // Starts at the first entry after the six already printed. Each overflow entry is
            // placed in the right-hand cell of a two-column row weighted getLineWidth()-36 and 34,
            // after an empty left cell.
            for (int j = 6; j < strList1.size(); j++) {
                println(formatLinearRatioString(
                        getItemLength(Arrays.asList(getLineWidth() - 36, 34)),
                        new String[]{"", strList1.get(j)},
                        1).toString());
            }
            // Moves the print position by 60 times the smaller of two counts: the overflow entries
            // and the checked custom info lines. Example: nine entries and two custom lines give
            // min(3, 2) * 60 = 120.
            getEscCommand().addUserCommand(
                    EscCommandUtil.setRelativeVerticalPrintPosition(
                            (strList1.size() - maxFooterShow
                                    < config.checkedCustomAdditionInfoList.size()
                                    ? strList1.size() - maxFooterShow
                                    : config.checkedCustomAdditionInfoList.size()) * 60,1));
        } else {

            // Here itemWeight holds the raw ratio weights rather than widths from getItemLength;
            // they act as starting widths and are replaced by the measured key widths.
            List<String> factFormatStrBoldList = formatFooterMessageLinearRatioStrBold(itemWeight,
                    strList1.toArray(), strList2.toArray(), 1);
            print(factFormatStrBoldList.get(0));

            getEscCommand().addUserCommand(new byte[]{});

            getEscCommand().addUserCommand(EscCommandUtil.setBold(1));
            println(factFormatStrBoldList.get(1));
            getEscCommand().addUserCommand(EscCommandUtil.setBold(0));
        }
    }

    /**
     * Prints the title while the font set by fontFourDouble(1) is active, laid out in half of
     * getLineWidth(). It switches back with fontFourDouble(0) before the optional header line,
     * which uses the full width. Order type 0 takes orderTitleName and any other type takes
     * ticketName; a null or empty name prints an empty title line. headerString must not be null,
     * since isEmpty is called on it.
     */
    public void printTicketName(ReceiptPrintConfig config, ReceiptPrintMessage printMessage) {
        getEscCommand().addUserCommand(EscCommandUtil.fontFourDouble(1));
        getEscCommand().addUserCommand(EscCommandUtil.setLineSpacing(1, 10));
        if (printMessage.getOrdertype() == 0) {
            if (config.orderTitleName != null && !config.orderTitleName.equals("")) {
                println(formatStringWithWidth(config.orderTitleName, 0, getLineWidth() / 2));
            } else {
                println(formatStringWithWidth("", 0, getLineWidth() / 2));
            }
        } else {
            if (config.ticketName != null && !config.ticketName.equals("")) {
                println(formatStringWithWidth(config.ticketName, 0, getLineWidth() / 2));
            } else {
                println(formatStringWithWidth("", 0, getLineWidth() / 2));
            }
        }
        getEscCommand().addUserCommand(EscCommandUtil.fontFourDouble(0));
        if (!config.headerString.isEmpty()) {
            println(formatStringWithWidth(config.headerString, 0, getLineWidth()));
        }
    }

    //绘制二维码
    public void printImg(ReceiptPrintConfig config) {
        // Loads each enabled QR image only when its file exists and converts it with
        // BitmapUtil.convertToBMW to 120 by 120. When both are present, the merged bitmap goes to
        // 140,5 and both captions are cut to 7 characters. When only one is present, it goes to
        // 172,5 and its caption is cut to 10 characters. The shortened captions are written back
        // into config.
        Bitmap bmEw1 = null, bmEw2 = null;
        // erweimafile1 must be non-null whenever isCheckedErweima1 is set, because a File is built
        // from it here.
        if (config.isCheckedErweima1 && new File(config.erweimafile1).exists()) {
            bmEw1 = BitmapFactory.decodeFile(config.erweimafile1);
            bmEw1 = BitmapUtil.convertToBMW(bmEw1, 120, 120, 25);
        }
        if (config.isCheckedErweima2 && new File(config.erweimafile2).exists()) {
            bmEw2 = BitmapFactory.decodeFile(config.erweimafile2);
            bmEw2 = BitmapUtil.convertToBMW(bmEw2, 120, 120, 25);
        }
        // The null checks cover a flag that is set while its file is missing. That case falls
        // through to a single-image branch, or to printing nothing when neither image loaded.
        if (config.isCheckedErweima2 && config.isCheckedErweima1 && bmEw1 != null && bmEw2 != null) {
            getEscCommand().addUserCommand(
                    EscCommandUtil.setAbsolutePositionOfImg(
                            BitmapUtil.mergeBitmap(bmEw1, bmEw2, 100), 140, 5));
            config.ewmname1Str = config.ewmname1Str.length() > 7 ? config.ewmname1Str
                    .substring(0, 7) : config.ewmname1Str;
            config.ewmname2Str = config.ewmname2Str.length() > 7 ? config.ewmname2Str
                    .substring(0, 7) : config.ewmname2Str;
            // The caption row puts the two names in the middle cells, between blank cells weighted
            // 68 and 6.
            println(formatLinearRatioString(getItemLength(Arrays.asList(68, 16, 16, 6)),
                    new String[]{" ", config.ewmname1Str, config.ewmname2Str, " "},
                    0).toString());
        } else if (config.isCheckedErweima1 && bmEw1 != null) {
            getEscCommand().addUserCommand(
                    EscCommandUtil.setAbsolutePositionOfImg(bmEw1, 172, 5));
            config.ewmname1Str = config.ewmname1Str.length() > 10 ? config.ewmname1Str
                    .substring(0, 10) : config.ewmname1Str;
            println(formatLinearRatioString(getItemLength(Arrays.asList(82, 24)),
                    new String[]{" ", config.ewmname1Str},
                    0).toString());
        } else if (config.isCheckedErweima2 && bmEw2 != null) {
            getEscCommand().addUserCommand(
                    EscCommandUtil.setAbsolutePositionOfImg(bmEw2, 172, 5));
            config.ewmname2Str = config.ewmname2Str.length() > 10 ? config.ewmname2Str
                    .substring(0, 10) : config.ewmname2Str;
            println(formatLinearRatioString(getItemLength(Arrays.asList(82, 24)),
                    new String[]{" ", config.ewmname2Str},
                    0).toString());
        }
    }

    /**
     * The head's four columns stay left of the QR codes that printImg places: within 68 of 100
     * beside two, within 82 of 106 beside one, across the line with none.
     */
    public void printReceiptHead(ReceiptPrintConfig config, ReceiptPrintMessage printMessage) {
        // Collects eight head fields in a fixed order, and the rows below read them by these
        // indexes: customer, phone, depot, head_name, address, real name, remark and date. Each
        // field is left out when its setting is off, and the phone is used only for order type 1
        // with a non-null number.
        List<String> printHeadText = new ArrayList<>();
        printHeadText.add("" + (printMessage.getOrdertype() == 0 ? "" : "") +
                (config.isShowCustomer ? printMessage.getCustomer_name() : ""));
        printHeadText.add("" +
                ((config.isShowCustomerPhone && printMessage.getOrdertype() == 1 && printMessage.getTelePhone() != null) ?
                        printMessage.getTelePhone() : ""));
        printHeadText.add("" + (config.isShowDepot ? printMessage.getDepot_name() : ""));
        printHeadText.add("" + (config.isShowOrderMaker ? printMessage.getHead_name() : ""));
        printHeadText.add("" + (printMessage.getOrdertype() == 0 ? "" : "") +
                (config.isShowCustomerAddre ? printMessage.getPrint_address() : ""));
        printHeadText.add("" + (printMessage.getOrdertype() == 0 ? "" : "")
                + (config.isShowRealName ? printMessage.getRealName() : ""));
        printHeadText.add("" + (config.isShowRemark ? printMessage.getRemark() : ""));
        printHeadText.add("" + (config.isShowDate ? printMessage.getSign_date() : ""));
        // setUnit(60) is sent before the absolute vertical position. That position is 27 when the
        // order number shows and headerString is empty, and 30 otherwise.
        getEscCommand().addUserCommand(EscCommandUtil.setUnit(60));
        if (config.isShowOrderSn && config.headerString.isEmpty()) {
            getEscCommand().addUserCommand(EscCommandUtil.setAbsoluteVerticalPrintPosition(27,0));
        } else {
            getEscCommand().addUserCommand(EscCommandUtil.setAbsoluteVerticalPrintPosition(30,0));
        }
        // The delivery company is appended in parentheses only when both it and the logistics
        // number are non-empty. When both the order number and the logistics number are enabled,
        // they share one line through formatLinearString.
        if (config.isShowOrderSn && config.isShowLogisticsNumber) {
            println(formatLinearString("" + JxcStringUtils.defaultString(printMessage.getOrderSn()),
                    "" + (JxcStringUtils.defaultString(printMessage.getLogisticsNumber())
                            + ((!JxcStringUtils.isEmpty(printMessage.getLogisticsNumber())&&!JxcStringUtils.isEmpty(printMessage.getDeliveryCompanyName()))?
                            ("(" +JxcStringUtils.defaultString(printMessage.getDeliveryCompanyName()) + ")") : ""))
                            ).toString());
        } else if (config.isShowOrderSn) {
            println("" + JxcStringUtils.defaultString(printMessage.getOrderSn()));
        } else if (config.isShowLogisticsNumber) {
            println("" + (
                    JxcStringUtils.defaultString(printMessage.getLogisticsNumber())
                            + ((!JxcStringUtils.isEmpty(printMessage.getLogisticsNumber())&&!JxcStringUtils.isEmpty(printMessage.getDeliveryCompanyName()))?
                            ("(" +JxcStringUtils.defaultString(printMessage.getDeliveryCompanyName()) + ")") : "")
                    ));
        }
        // Each branch prints three rows. Fields 0 to 3 go in four absolute-width columns. Pairs
        // 4-5 and 6-7 go in two columns whose first width is the sum of the first three, which
        // lines the second field of each pair up with column four. setLineSpacing(1,7) is sent
        // only before the third row.
        if (config.isCheckedErweima2 && config.isCheckedErweima1) {
            List<Integer> itemLength = getItemLength(Arrays.asList(22, 16, 16, 14, 32));
            println(formatLinearAbsoluteRatioString(itemLength,
                    new String[]{printHeadText.get(0), printHeadText.get(1),
                            printHeadText.get(2), printHeadText.get(3)}, 1).toString());
            println(formatLinearRatioString(
                    Arrays.asList(itemLength.get(0) + itemLength.get(1) + itemLength.get(2), itemLength.get(3)),
                    new String[]{printHeadText.get(4), printHeadText.get(5)}, 1).toString());
            getEscCommand().addUserCommand(EscCommandUtil.setLineSpacing(1,7));
            println(formatLinearRatioString(
                    Arrays.asList(itemLength.get(0) + itemLength.get(1) + itemLength.get(2), itemLength.get(3)),
                    new String[]{printHeadText.get(6), printHeadText.get(7)}, 1).toString());
        } else if (config.isCheckedErweima2) {
            // This branch and the next use identical weights, so a single QR image gets the same
            // head layout whichever of the two is shown.
            List<Integer> itemLength = getItemLength(Arrays.asList(26, 18, 20, 18, 24));
            println(formatLinearAbsoluteRatioString(itemLength,
                    new String[]{printHeadText.get(0), printHeadText.get(1),
                            printHeadText.get(2), printHeadText.get(3)}, 1).toString());
            println(formatLinearRatioString(
                    Arrays.asList(itemLength.get(0) + itemLength.get(1) + itemLength.get(2), itemLength.get(3)),
                    new String[]{printHeadText.get(4), printHeadText.get(5)}, 1).toString());
            getEscCommand().addUserCommand(EscCommandUtil.setLineSpacing(1,7));
            println(formatLinearRatioString(
                    Arrays.asList(itemLength.get(0) + itemLength.get(1) + itemLength.get(2), itemLength.get(3)),
                    new String[]{printHeadText.get(6), printHeadText.get(7)}, 1).toString());
        } else if (config.isCheckedErweima1) {
            List<Integer> itemLength = getItemLength(Arrays.asList(26, 18, 20, 18, 24));
            println(formatLinearAbsoluteRatioString(itemLength,
                    new String[]{printHeadText.get(0), printHeadText.get(1),
                            printHeadText.get(2), printHeadText.get(3)}, 1).toString());
            println(formatLinearRatioString(
                    Arrays.asList(itemLength.get(0) + itemLength.get(1) + itemLength.get(2), itemLength.get(3)),
                    new String[]{printHeadText.get(4), printHeadText.get(5)}, 1).toString());
            getEscCommand().addUserCommand(EscCommandUtil.setLineSpacing(1,7));
            println(formatLinearRatioString(
                    Arrays.asList(itemLength.get(0) + itemLength.get(1) + itemLength.get(2), itemLength.get(3)),
                    new String[]{printHeadText.get(6), printHeadText.get(7)}, 1).toString());
        } else {
            // With no QR image, the four weights share the whole line.
            List<Integer> itemLength = getItemLength(Arrays.asList(30, 22, 24, 24));
            println(formatLinearAbsoluteRatioString(itemLength,
                    new String[]{printHeadText.get(0), printHeadText.get(1),
                            printHeadText.get(2), printHeadText.get(3)}, 1).toString());
            println(formatLinearRatioString(
                    Arrays.asList(itemLength.get(0) + itemLength.get(1) + itemLength.get(2), itemLength.get(3)),
                    new String[]{printHeadText.get(4), printHeadText.get(5)}, 1).toString());
            getEscCommand().addUserCommand(EscCommandUtil.setLineSpacing(1,7));
            println(formatLinearRatioString(
                    Arrays.asList(itemLength.get(0) + itemLength.get(1) + itemLength.get(2), itemLength.get(3)),
                    new String[]{printHeadText.get(6), printHeadText.get(7)}, 1).toString());
        }
    }

    /**
     * Totals print only on the last page, where printPage equals totalPage - 1, so pages count
     * from 0. Each enabled total appends its text, a value for the bold second row and a ratio
     * weight, in a fixed order. dealMaxMinPrintLine counts the totals under the same conditions.
     * The custom info lines and the signature row print on every page.
     */
    public void printReceiptFooter(ReceiptPrintConfig config, ReceiptPrintMessage printMessage,
                                   int printPage, int totalPage, boolean isWithSpace, int alignment) {
        List<String> printFooterText = new ArrayList<>();
        List<Integer> itemWithRatio = new ArrayList<>();
        if ((totalPage - 1) == printPage) {
            List<String> bottomMessageStr2 = new ArrayList<>();
            printFooterText.clear();
            itemWithRatio.clear();
            // Rebate, discount and other cost are printed with amtPrint even when isWithSpace is
            // false. Order amount, true pay, deduction and debt are replaced by *** in that case.
            if (config.isShowRebate) {
                printFooterText.add("" + amtPrint(Double.valueOf(printMessage.getRebate_amt())));
                bottomMessageStr2.add("");
                itemWithRatio.add(13);
            }
            if (config.isShowDiscount && printMessage.getOrdertype() == 1) {
                printFooterText.add("" + amtPrint(Double.valueOf(printMessage.getDiscount_amt())));
                bottomMessageStr2.add("");
                itemWithRatio.add(17);
            }
            if (config.isShowOtherAmt) {
                printFooterText.add("" +
                        (((printMessage.getOther_cost_name() != null && !printMessage.getOther_cost_name().isEmpty()) ? printMessage.getOther_cost_name() + ":" : "") +
                                amtPrint(Double.valueOf(printMessage.getOther_cost_price())))
                );
                bottomMessageStr2.add("");
                itemWithRatio.add(17);
            }
            // orderAndRobate is computed by getReceiptAndPayAmt from the order, rebate and
            // discount amounts, and it feeds both the order amount entry and getTruePay.
            double orderAndRobate = getReceiptAndPayAmt(printMessage.getOrder_amt(), printMessage.getRebate_amt(), printMessage.getDiscount_amt());
            if (config.isShowOrderAmt) {
                printFooterText.add("" +
                        (printMessage.getOrdertype() == 0 ? "" :
                                "") +
                        (isWithSpace ? amtPrint(Double.valueOf(orderAndRobate)) : "***"));
                bottomMessageStr2.add("");
                itemWithRatio.add(13);
            }

            double truePay = getTruePay(printMessage.getTruePay(), orderAndRobate, printMessage.getOrg_debt_amt());

            if (config.isShowTruePay) {
                printFooterText.add("" + (printMessage.getOrdertype() == 0 ? "" :
                        "") +
                        (isWithSpace ? amtPrint(Double.valueOf(truePay)) : "***"));
                // True pay and debt are the only entries that put an amount into the bold value
                // row, indented with leading spaces.
                bottomMessageStr2.add("     " + (isWithSpace ? amtPrint(Double.valueOf(truePay)) : "***"));
                itemWithRatio.add(13);
            }
            if (config.isShowDeductionAmt) {
                printFooterText.add("" + (isWithSpace ? amtPrint(Double.valueOf(printMessage.getDeductionAmt())) : "***"));
                bottomMessageStr2.add("");
                itemWithRatio.add(17);
            }
            if (config.isShowDebtAmt) {

                //有原始欠款金额时优先使用，否则使用欠款金额
                double debtAmt = 0;
                if (printMessage.getOrg_debt_amt() != null && !printMessage.getOrg_debt_amt().equals(""))
                    debtAmt = Double.parseDouble(printMessage.getOrg_debt_amt());
                else
                    debtAmt = printMessage.getDebt_amt();

                // The total debt in parentheses is appended only for order type 1 with total debt
                // and customer display on and isCheckCustomer false;
                // systemSet.debtAmtShowTypeStr() supplies its label.
                printFooterText.add("" +
                        (isWithSpace ?
                                (amtPrint(Double.valueOf(debtAmt)) + (

                                        (config.isShowTotalDebtAmt &&
                                                printMessage.getOrdertype() == 1 &&
                                                config.isShowCustomer && !printMessage.isCheckCustomer() ?
                                                ("(" + systemSet.debtAmtShowTypeStr() + ":" + amtPrint(Double.valueOf(printMessage.getTotalDebtAmt())) + ")") : "")))
                                : ("" + (
                                        (config.isShowTotalDebtAmt &&
                                                printMessage.getOrdertype() == 1 &&
                                                config.isShowCustomer && !printMessage.isCheckCustomer() ?
                                                ("(" + systemSet.debtAmtShowTypeStr() + ":***" + " )") : ""))))
                );

                if (!isWithSpace) {
                    bottomMessageStr2.add("         ***");
                } else {
                    bottomMessageStr2.add("         " + amtPrint(Double.valueOf(debtAmt)));
                }
                // The ratio 34 is chosen from total debt display, order type 1 and customer
                // display, without isCheckCustomer; otherwise the ratio is 17.
                if (config.isShowTotalDebtAmt &&
                        printMessage.getOrdertype() == 1 &&
                        config.isShowCustomer) {
                    itemWithRatio.add(34);
                } else {
                    itemWithRatio.add(17);
                }
            }
            if (config.isShowSettlementAccount) {
                printFooterText.add("" +
                        (printMessage.getAccount_name() == null ? "" : printMessage.getAccount_name()));
                bottomMessageStr2.add("");
                itemWithRatio.add(19);
            }
            if (config.isShowInteral || config.isShowTotalInteral) {
                // With both point settings on, the two values share one entry with ratio 34;
                // either setting alone gives ratio 17 or 15.
                if (config.isShowInteral && config.isShowTotalInteral) {
                    printFooterText.add("" + printMessage.getChange_interal() + (
                            ("" +
                                    printMessage.getIntegral() + ")")));
                    bottomMessageStr2.add("");
                    itemWithRatio.add(34);
                } else if (config.isShowInteral) {
                    printFooterText.add("" + printMessage.getChange_interal());
                    bottomMessageStr2.add("");
                    itemWithRatio.add(17);
                } else {
                    printFooterText.add("" + printMessage.getIntegral());
                    bottomMessageStr2.add("");
                    itemWithRatio.add(15);
                }
            }
            printFooterMessage(config, printFooterText, itemWithRatio, bottomMessageStr2, alignment);
        }
        // Prints at most three custom info lines, because the loop breaks after index 2. This
        // matches the cap of 3 that dealMaxMinPrintLine subtracts when four or more are checked.
        for (int i = 0; i < config.checkedCustomAdditionInfoList.size(); i++) {
            println(" " + config.checkedCustomAdditionInfoList.get(i), 1);
            if (i == 2) {
                break;
            }
        }
        printFooterText.clear();
        itemWithRatio.clear();
        // Each enabled signature role adds a weight of 1, so the roles split the line evenly. With
        // none enabled, the width list is empty and the printed row is only the leading space from
        // formatLinearRatioString.
        if (config.isShowPicker) {
            printFooterText.add("");
            itemWithRatio.add(1);
        }
        if (config.isShowReviewer) {
            printFooterText.add("");
            itemWithRatio.add(1);
        }
        if (config.isShowDeliveryPerson) {
            printFooterText.add("");
            itemWithRatio.add(1);
        }
        if (config.isShowReceiver) {
            printFooterText.add("");
            itemWithRatio.add(1);
        }
        println(formatLinearRatioString(getItemLength(itemWithRatio),
                printFooterText.toArray(), 1).toString());
    }

    /**
     * Precondition: input holds only ASCII digits and at most one '.', with no more than twelve
     * digits before the point. Each digit indexes STR_NUMBER by its code minus 48, and each place
     * indexes STR_UNIT.
     */
    public static String getInteger(String input) {

        if (input.contains(".")) {

            //取得整数部分数字
            input = input.substring(0, input.indexOf("."));
        }
        //将数字倒过来，因为最小位是个位
        String inputStr = new StringBuffer(input).reverse().toString();
        StringBuffer buff = new StringBuffer();
        //存储每一个数字对应的字符的临时字符串
        String tempStr;

        // In the reversed digits, index i is the place counted from the ones digit, so STR_UNIT[i]
        // is that place's unit. The unit is appended before the digit because the whole buffer is
        // reversed again afterwards.
        for (int i = 0; i < inputStr.length(); i++) {
            //根据数字所在的个、十、百、千……的位数，得到对应的字符
            tempStr = STR_UNIT[i];
            buff.append(tempStr);
            //将数字换成汉字，注意输入字符是ASCII码，先减去48变成实际的数字
            tempStr = STR_NUMBER[inputStr.charAt(i) - 48];
            buff.append(tempStr);
        }

        // Reversing the buffer puts the highest place first before the numReplace passes run over
        // the joined text.
        String outputStr = buff.reverse().toString();
        outputStr = numReplace(outputStr, "", "");

        //从前向后查找
        outputStr = numReplace(outputStr, "", "");
        outputStr = numReplace(outputStr, "", "");
        outputStr = numReplace(outputStr, "", "");
        outputStr = numReplace(outputStr, "", "");
        outputStr = numReplace(outputStr, "零零", "");
        outputStr = numReplace(outputStr, "", "");

        //从后扫描，去除末尾的字符
        if (outputStr.lastIndexOf("") == outputStr.length() - 1) {

            outputStr = outputStr.substring(0, outputStr.length() - 1);
        }
        return outputStr;

    }

    /**
     * 取得输入数字中小数的部分
     *
     * @param input
     * @return
     */
    public static String getDecimal(String input) {

        // Without a point there is no fraction to convert. Each fraction digit is followed by
        // STR_UNIT2 at its position, so at most three fraction digits are allowed; digitUppercase
        // ensures this through its #0.### format.
        if (!input.contains(".")) {

            return "";
        }

        //取得小数点后的数字
        String decimalStr = input.substring(input.indexOf(".") + 1);

        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < decimalStr.length(); i++) {

            //每一位数字换成汉字，再加上所在小数位的单位
            buff.append(STR_NUMBER[decimalStr.charAt(i) - 48]);
            buff.append(STR_UNIT2[i]);
        }
        String outputStr = buff.toString();

        //从后扫描，去除末尾的字符
        if (outputStr.lastIndexOf("") == (outputStr.length() - 1)) {

            outputStr = outputStr.substring(0, outputStr.length() - 1);
        }
        return outputStr;
    }

    /**
     * 将输入字符串中，符合条件的部分替换成输出字符串
     *
     * @param inputStr
     * @param matcherStr
     * @param outputStr
     * @return
     */
    public static String numReplace(String inputStr, String matcherStr, String outputStr) {

        // replaceAll treats matcherStr as a regular expression. The loop repeats until no match
        // remains, so a replacement that creates a new match is applied again. The isEmpty guard
        // stops an empty matcher, which every string contains, from looping forever.
        while (!matcherStr.isEmpty() && inputStr.contains(matcherStr)) {
            inputStr = inputStr.replaceAll(matcherStr, outputStr);
        }
        return inputStr;
    }

    /**
     * Formats the absolute value with DecimalFormat("#0.###"), so at most three fraction digits
     * survive and trailing zeros drop; for example, 12.50 becomes "12.5" and 3.14159 becomes
     * "3.142". It then joins the getInteger and getDecimal output, and adds a prefix for negative
     * input using the flag saved before Math.abs.
     */
    public static String digitUppercase(double input) {
        boolean flag = false;
        if (input < 0) {

            flag = true;
        }

        input = Math.abs(input);
        DecimalFormat df = new DecimalFormat("#0.###");
        String inputStr = df.format(input);
        // The twelve-digit limit matches the twelve entries of STR_UNIT. When it is exceeded, a
        // message goes to standard output and the method returns early.
        if (inputStr.contains(".")) {
            int ints = inputStr.substring(0, inputStr.indexOf(".")).length();
            if (ints > 12) {
                System.out.println("数字太大，不能完成转换！");
                return "";
            }
        }
        String digitStr = inputStr.contains(".") ? "" : "";
        String integerStr = getInteger(inputStr);
        String decimalStr = getDecimal(inputStr);
        digitStr = integerStr + digitStr + decimalStr;
        //以特定前缀开头时删除第一个字
        if (!digitStr.isEmpty() && digitStr.startsWith("")) {
            digitStr = digitStr.substring(1, digitStr.length());
        }
        if (digitStr.equals("") || digitStr.equals("") || digitStr.equals("")) {
            return "";
        }

        if (flag) {

            digitStr = "" + digitStr;
        }

        return digitStr;
    }

    /**
     * orderSum counts the footer totals under the same conditions printReceiptFooter uses to add
     * them, and it counts the two point settings as one entry.
     */
    public void dealMaxMinPrintLine(ReceiptPrintConfig config, ReceiptPrintMessage printMessage) {
        int orderSum = (config.isShowRebate ? 1 : 0) +
                ((config.isShowDiscount && printMessage.getOrdertype() == 1) ? 1 : 0) +
                (config.isShowOtherAmt ? 1 : 0) +
                (config.isShowOrderAmt ? 1 : 0) +
                (config.isShowTruePay ? 1 : 0) +
                (config.isShowDeductionAmt ? 1 : 0) +
                (config.isShowDebtAmt ? 1 : 0) +
                (config.isShowSettlementAccount ? 1 : 0) +
                ((config.isShowInteral || config.isShowTotalInteral) ? 1 : 0);
        // Any footer total takes one row from minShow.
        if (orderSum != 0) {
            minShow -= 1;
        }
        // Past six totals, the overflow lines that printFooterMessage prints one per line compete
        // with the custom info lines, so minShow loses whichever count is larger. Four or more
        // custom lines cost three, the most printReceiptFooter prints. Example: eight totals, two
        // custom lines, no signature row and no order number take minShow from 12 to 11 and then
        // 9, and finally to 8 after the last subtraction; maxShow ends at 10.
        if (config.checkedCustomAdditionInfoList.size() < 4) {
            if (orderSum <= 6) {
                maxShow -= config.checkedCustomAdditionInfoList.size();
                minShow -= config.checkedCustomAdditionInfoList.size();
            } else {
                maxShow -= config.checkedCustomAdditionInfoList.size();
                minShow -= Math.max(config.checkedCustomAdditionInfoList.size(), orderSum - 6);
            }
        } else {
            maxShow -= 3;
            minShow -= 3;
        }
        // One row goes to the signature line when any role is shown, and one to the order number
        // or logistics line.
        if (config.isShowPicker || config.isShowReviewer ||
                config.isShowDeliveryPerson || config.isShowReceiver) {
            maxShow -= 1;
            minShow -= 1;
        }
        if (config.isShowOrderSn || config.isShowLogisticsNumber) {
            maxShow -= 1;
            minShow -= 1;
        }
        minShow -= 1;
        LogUtil.d(TAG, "dealMaxMinPrintLine: maxShow:" + maxShow + "  minShow:" + minShow);
    }


    /**
     * Number of lines the list form of printTableLineLn actually prints for this list.
     */
    public <T> int getLetPrintMaxCellRow(List<T> list){
        return Math.min(maxCellRow,list.size());
    }


}
