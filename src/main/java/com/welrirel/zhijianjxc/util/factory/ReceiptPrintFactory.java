/*
 * Base class for receipt printers that lays out fixed-width text lines and either sends them to an
 * EscCommand or collects them in two parallel text buffers. Every width is counted by getWordCount
 * in GBK byte units, where a Chinese character takes two columns. The padding, truncating,
 * wrapping and column-splitting helpers build strings that println, print and addString then
 * consume. setLineWidth and setEscCommand must be called before printing, and clearText before
 * addString. Subclasses supply the receipt layout through formatPrint, preview and formatMessage;
 * the class also has amount arithmetic, a Chinese uppercase amount converter and a clothing-size
 * sort.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.graphics.Bitmap;

import com.gprinter.command.EscCommand;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintMessage;
import com.welrirel.zhijianjxc.bean.SystemSet;
import com.welrirel.zhijianjxc.util.JxcStringUtils;
import com.welrirel.zhijianjxc.util.ToolUtils;
import com.welrirel.zhijianjxc.util.factory.format.TableColumn;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ReceiptPrintFactory {
    private static final String TAG = ReceiptPrintFactory.class.getCanonicalName();

    /**
     * Alignment codes. formatStringWithWidth and formatStringWithAbsoluteWidth honour all three;
     * println only switches the printer's justification for CENTER and LEFT.
     */
    public static final int CENTER = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    /**
     * addString writes content to one of these buffers and the same number of newlines to the
     * other, so both hold the same line count. Both stay null until clearText, clearCenterText or
     * clearLeftText creates them.
     */
    private StringBuilder centerStringBuilder;
    private StringBuilder leftStringBuilder;
    /**
     * Source of the decimal-place settings that amtPrint and amountPrint pass to ToolUtils.
     */
    public SystemSet systemSet = new SystemSet();
    /**
     * Receipt line width in getWordCount units. It stays 0 until setLineWidth is called, and every
     * dashed line, split layout and column calculation derives from it.
     */
    private int lineWidth = 0;
    public Bitmap shareQrcode;

    /**
     * Passes the value to ToolUtils.toAmtNotFillStr with the price-decimals setting.
     */
    public String amtPrint(Object number) {
        return ToolUtils.toAmtNotFillStr(number, systemSet.getPrice_decimals_setting());
    }

    /**
     * Passes the value to ToolUtils.toAmountNotFillStr with the amount-decimals setting.
     */
    public String amountPrint(Object number) {
        return ToolUtils.toAmountNotFillStr(number, systemSet.getAmount_decimals_setting());
    }

    /**
     * Ranking order that clothSizeSort uses. Its list position is the sort key.
     */
    public final List<String> clothSize = Arrays.asList("XXXS", "XXS", "XS", "S", "M", "L", "XL", "XXL", "2XL", "XXXL", "3XL");

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }


    /**
     * Printer command buffer that println and print write into. It must be set before either is
     * called.
     */
    private EscCommand escCommand;

    /**
     * Must run before the first addString, getCenterText or getLeftText, because the buffers start
     * as null.
     */
    public void clearText() {
        clearCenterText();
        clearLeftText();
    }

    public void clearCenterText() {
        centerStringBuilder = new StringBuilder();
    }

    public void clearLeftText() {
        leftStringBuilder = new StringBuilder();
    }

    public String getCenterText() {
        return centerStringBuilder.toString();
    }

    public String getLeftText() {
        return leftStringBuilder.toString();
    }

    public void setEscCommand(EscCommand escCommand) {
        this.escCommand = escCommand;
    }

    public EscCommand getEscCommand() {
        return escCommand;
    }

    /**
     * 打印一根不带换行的线
     */
    public void printLine() {
        // Goes to the printer through println, which still appends one newline.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < lineWidth; i++) {
            stringBuilder.append('-');
        }
        println(stringBuilder.toString());
    }

    /**
     * 打印一根带换行的线
     */
    public void printlnLine() {
        // The explicit '\n' plus the one println appends leave a blank line after the dashes.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < lineWidth; i++) {
            stringBuilder.append('-');
        }
        println(stringBuilder.append('\n').toString());
    }

    /**
     * 默认靠左对齐
     *
     * @param text
     */
    public void println(String text) {
        println(text, LEFT);
    }

    /**
     * @param text
     * @param align 1靠左对齐 0居中对齐
     */
    public void println(String text, int align) {
        // RIGHT and unknown codes fall to default and leave the justification from the previous
        // command in place.
        switch (align) {
            case CENTER:
                escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                break;
            case LEFT:
                escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                break;
            default:
                break;
        }
        escCommand.addText(text + '\n');
    }

    /**
     * 不到指定长度，右侧补空格
     *
     * @param stringBuilder
     * @param acquireWordCount
     */
    public void formatStringBuilderWithWidth(StringBuilder stringBuilder, int acquireWordCount) {
        // Pads in place and never truncates. Example: "ab" with 5 becomes "ab" followed by three
        // spaces.
        int wordCount = getWordCount(stringBuilder.toString());
        while (wordCount < acquireWordCount) {
            stringBuilder.append(' ');
            wordCount++;
        }
    }

    /**
     * 两个字符串至于一行,头左尾右style，中间用空格填充
     *
     * @param headText
     * @param tailText
     * @return
     */
    public String formatSplitLayout(String headText, String tailText) {
        // The head is left-aligned in the space the tail leaves. Example: with lineWidth 32 and
        // tail "12.00" (5), the head is padded to 27 columns. A longer head is not cut, so the
        // line then exceeds lineWidth.
        int tailLength = getWordCount(tailText);
        return formatStringWithWidth(headText, lineWidth - tailLength) + tailText;
    }

    /**
     * 对文字进行矩阵水平排版,并可以居中,居右,默认居左
     *
     * @param var
     * @return
     */
    public StringBuilder formatLinearString(Object... var) {
        // The column count equals the number of arguments. Calling it with no arguments divides by
        // zero in the overload.
        return formatLinearString(var, var.length);
    }

    /**
     * 对文字进行矩阵水平排版,默认居左
     *
     * @param var
     * @param columns 打印的矩阵的列数，根据列数来计算对应宽度
     * @return
     */
    public StringBuilder formatLinearString(Object[] var, int columns) {
        return formatLinearString(var, LEFT, columns);
    }

    /**
     * 对文字进行矩阵水平排版,并可以居中,居右,默认居左
     *
     * @param var
     * @param align   对齐方式
     * @param columns 打印的矩阵的列数，根据列数来计算对应宽度
     * @return
     */
    public StringBuilder formatLinearString(Object[] var, int align, int columns) {
        StringBuilder stringBuilder = new StringBuilder();
        // Integer division drops the remainder. Example: 32 / 3 gives 10-column cells and leaves 2
        // columns unused. A null element throws at toString.
        int acquireLength = lineWidth / columns;
        for (Object o : var) {
            stringBuilder.append(formatStringWithWidth(o.toString(), align, acquireLength));
        }
        int wordCount = getWordCount(stringBuilder.toString());
        while (wordCount < acquireLength) {
            stringBuilder.append(' ');
            wordCount++;
        }
        return stringBuilder;
    }

    /**
     * item.get(i) gives the width of text[i], so item needs at least text.length entries. A null
     * cell prints as blanks.
     */
    public StringBuilder formatLinearRatioString(List<Integer> item, Object[] text, int align) {
        StringBuilder stringBuilder = new StringBuilder();
        // The leading space shifts every column right by one, so the row is one column wider than
        // the sum of its widths.
        stringBuilder.append(' ');
        int wordCount = 0;
        int i = 0;
        for (; i < text.length; i++) {
            int acquireLength = item.get(i);
            Object o = text[i];
            stringBuilder.append(formatStringWithWidth(o != null ? o.toString() : "", align, acquireLength));
        }
        // Pads until the row reaches each entry of item in turn, which means until it is at least
        // as wide as its largest single width, not the sum.
        for (int index = 0; index < item.size(); index++) {
            wordCount = item.get(index);
            while (getWordCount(stringBuilder.toString()) < wordCount) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder;
    }

    private String getFormBottomLine(List<Integer> widthList) {
        StringBuilder bottomLineBuilder = new StringBuilder();
        for (int index = 0; index < widthList.size(); index++) {
            int width = widthList.get(index);
            // i also advances at the end of the body, so each pass covers two width units. Because
            // the closing-corner test needs i == width - 2, which is even, the last width must be
            // even to get its corner. Example: widths [4, 6] give └─┴──┘.
            for (Integer i = 0; i < width; i++) {
                if (index == 0 && i == 0) {
                    bottomLineBuilder.append('\u2514');
                } else if (index > 0 && i == 0) {
                    bottomLineBuilder.append('\u2534');
                } else if (index == widthList.size() - 1 && i == width - 2) {
                    bottomLineBuilder.append('\u2500');
                    bottomLineBuilder.append('\u2518');
                } else {
                    bottomLineBuilder.append('\u2500');
                }
                i++;
            }
        }
        return bottomLineBuilder.toString();
    }

    private String getFormVerticalLine(List<Integer> widthList) {
        StringBuilder bottomLineBuilder = new StringBuilder();
        for (int index = 0; index < widthList.size(); index++) {
            int width = widthList.get(index);
            // This walks the cells with the same two-unit stepping as the border lines. A column
            // start writes a bar, every other step writes two spaces, and the last step adds a
            // closing bar. Example: widths [4, 6] give │, two spaces, │, four spaces, │.
            for (Integer i = 0; i < width; i++) {
                if (index == 0 && i == 0) {
                    bottomLineBuilder.append('\u2502');
                } else if (index > 0 && i == 0) {
                    bottomLineBuilder.append('\u2502');
                } else if (index == widthList.size() - 1 && i == width - 2) {
                    bottomLineBuilder.append("  \u2502");
                } else {
                    bottomLineBuilder.append("  ");
                }
                i++;
            }
        }
        return bottomLineBuilder.toString();
    }

    private String getFormTopLine(List<Integer> widthList) {
        StringBuilder bottomLineBuilder = new StringBuilder();
        for (int index = 0; index < widthList.size(); index++) {
            int width = widthList.get(index);
            // Mirrors getFormBottomLine with the top corner and tee characters. Example: widths
            // [4, 6] give ┌─┬──┐.
            for (Integer i = 0; i < width; i++) {
                if (index == 0 && i == 0) {
                    bottomLineBuilder.append('\u250c');
                } else if (index > 0 && i == 0) {
                    bottomLineBuilder.append('\u252c');
                } else if (index == widthList.size() - 1 && i == width - 2) {
                    bottomLineBuilder.append('\u2500');
                    bottomLineBuilder.append('\u2510');
                } else {
                    bottomLineBuilder.append('\u2500');
                }
                i++;
            }
        }
        return bottomLineBuilder.toString();
    }

    /**
     * 按比例分配每列长度(取偶数)
     *
     * @return
     */
    public List<Integer> getItemLength(List<Integer> item) {
        List<Integer> arr = new ArrayList<>();
        double sum = 0;
        for (Integer i : item) {
            sum += i;
        }
        // Scale factor from weight units to columns. Example: lineWidth 32 and weights [3, 2, 1]
        // give 32 / 6 ≈ 5.33.
        double bit = lineWidth / sum;
        for (int i = 0; i < item.size(); i++) {

            // Truncates toward zero and then rounds odd values down. The example gives 16,
            // 10.67→10 and 5.33→5→4, so [16, 10, 4] uses 30 of 32 columns. Even widths fit the
            // two-unit steps of the border builders. An empty list returns empty.
            int itemLength = (int) (item.get(i) * bit);
            if (itemLength % 2 == 1) {
                itemLength--;
                arr.add(itemLength);
            } else {
                arr.add(itemLength);
            }
        }
        return arr;
    }

    /**
     * Unlike println, this appends no newline.
     */
    public void print(String text) {
        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//居左对
        escCommand.addText(text);
    }

    /**
     * 默认居左对齐
     *
     * @param str
     * @param length
     * @return
     */
    public String formatStringWithWidth(String str, int length) {
        return formatStringWithWidth(str, LEFT, length);
    }

    public String formatStringWithWidthBlank(String str, int align, int length) {
        // Reserves the last column for a space, so content that fills the cell still has a gap
        // before the next one. Example: "abc" with 5 gives "abc" plus two spaces. Content that
        // overflows still gets the space appended.
        String result = formatStringWithWidth(str, align, length - 1);
        result += " ";
        return result;
    }

    /**
     * 默认居左对齐
     *
     * @param str
     * @param length
     * @return
     */
    public String formatStringWithWidthBlank(String str, int length) {
        return formatStringWithWidthBlank(str, LEFT, length);
    }

    //相对对齐
    public void formatRelativeAlignLeft(int relativePosition, int totalLength, StringBuilder sb, String suffix) {
        // The remainder gives the column within the current wrapped line when sb already spans
        // several lines of totalLength.
        String s = sb.toString();
        int length = getWordCount(s) % totalLength;
        if (relativePosition == length) {
            if (!s.endsWith(" ")) {
                s = s.concat(" ");
            }
        } else {
            // When behind the target, this appends diff spaces so the suffix starts at
            // relativePosition. Example: "ab", target 6, gives four spaces. When past the target,
            // it trims trailing spaces (only if diff > 1, one per pass, without recounting). Once
            // no trailing space is left, it adds one space and stops.
            int diff = Math.abs(relativePosition - length);
            for (int i = 0; i < diff; i++) {
                if (length - relativePosition > 0 && s.endsWith(" ")) {
                    if (diff > 1) {
                        s = s.substring(0, s.length() - 1);
                    }
                } else if (length - relativePosition > 0) {
                    s = s.concat(" ");
                    break;
                } else {
                    s = s.concat(" ");
                }
            }
        }
        // Rewrites the caller's builder in place, with the suffix appended after the adjustment.
        sb.replace(0, sb.length(), s.concat(suffix));
    }

    /**
     * 对齐规则
     */
    public String formatStringWithWidth(String content, int align, int acquireLength) {
        // Pads but never truncates. Content wider than acquireLength comes back unchanged, and an
        // unknown align returns an empty string.
        int contentLength = getWordCount(content);
        StringBuilder result = new StringBuilder();
        switch (align) {
            case CENTER:
                int begin = 0;
                if (acquireLength > contentLength) {
                    // An odd leftover goes to the right. Example: width 10 and content 3 give 3
                    // spaces before and 4 after.
                    begin = (acquireLength - contentLength) / 2;
                }
                for (int i = 0; i < begin; i++) {
                    result.append(' ');
                }

                result.append(content);

                int length = acquireLength - contentLength - begin;
                for (int i = 0; i < length; i++) {
                    result.append(' ');
                }
                break;
            case RIGHT:
                for (int i = 0; i < acquireLength - contentLength; i++) {
                    result.append(' ');
                }
                result.append(content);
                break;
            case LEFT:
                result.append(content);
                for (int i = 0; i < acquireLength - contentLength; i++) {
                    result.append(' ');
                }
                break;
            default:
                break;
        }
        return result.toString();
    }

    /**
     * 对齐规则
     */
    public String formatStringWithAbsoluteWidth(String content, int align, int acquireLength) {
        // Like formatStringWithWidth, but it cuts content that is too wide with substring.
        int contentLength = getWordCount(content);
        StringBuilder result = new StringBuilder();
        switch (align) {
            case CENTER: {
                int begin = 0;
                if (acquireLength >= contentLength) {
                    begin = (acquireLength - contentLength) / 2;
                } else {
                    begin = acquireLength;
                }
                if (acquireLength >= contentLength) {
                    for (int i = 0; i < begin; i++) {
                        result.append(' ');
                    }

                    result.append(content);
                    int length = acquireLength - contentLength - begin;
                    for (int i = 0; i < length; i++) {
                        result.append(' ');
                    }
                } else {
                    // Truncated output is not padded, so it can be one column short when a
                    // double-width character would cross the limit. Example: "ab中文" at width 5
                    // gives "ab中", which is 4 columns.
                    result.append(substring(content, acquireLength));
                }
            }
            break;
            case RIGHT: {
                if (acquireLength >= contentLength) {
                    for (int i = 0; i < acquireLength - contentLength; i++) {
                        result.append(' ');
                    }
                    result.append(content);
                } else {
                    String substring = substring(content, acquireLength);
                    result.append(substring);
                }
            }
            break;
            case LEFT: {
                if (acquireLength >= contentLength) {
                    result.append(content);
                    for (int i = 0; i < acquireLength - contentLength; i++) {
                        result.append(' ');
                    }
                } else {
                    String substring = substring(content, acquireLength);
                    result.append(substring);
                }
            }
            break;
            default:
                break;
        }
        return result.toString();
    }

    /**
     * 换行
     *
     * @param content
     * @param align
     * @param length
     * @return
     */
    public TableColumn formatStringWithAbsoluteWidthLn(String content, int align, int length) {
        // Splits content into rows of exactly length columns for a TableColumn. length must be at
        // least 2, otherwise a leading double-width character yields an empty piece and rest never
        // shrinks.
        List<String> list = new ArrayList<String>();
        String rest = content.substring(0);
        while (rest != null) {
            String s = formatStringWithAbsoluteWidth(rest, align, length);

            // Advances by the characters consumed. When the rest fits, s includes the padding, so
            // min clamps to rest.length() and the loop ends.
            rest = rest.substring(Math.min(rest.length(), s.length()));
            if (rest.isEmpty()) {
                rest = null;
            }
            int wordCount = getWordCount(s);
            // Pads the short rows that truncation leaves. Example: "ab中文字" at width 5 gives "ab中 "
            // and "文字 ".
            if (wordCount < length) {
                for (int i = 0; i < length - wordCount; i++) {
                    s = s.concat(" ");
                }
            }
            list.add(s);
        }
        return new TableColumn(length, list);
    }

    /**
     * Returns the longest prefix whose weight is at most length. A character whose code is 0x1000
     * or higher (four hex digits) weighs 2, and any other weighs 1, which can differ from
     * getWordCount for some characters.
     */
    public String substring(String content, int length) {
        int i = 0;
        for (int k = 0; k < content.length(); k++) {
            String string = Integer.toHexString(content.charAt(k));
            if (string.length() == 4) {
                i += 2;
            } else {
                i += 1;
            }
            if (i > length) {
                return content.substring(0, k);
            }
        }
        return content;
    }


    /**
     * Goes to the text buffers through addString, whereas printLine goes to the printer.
     */
    public void addLine() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < lineWidth; i++) {
            stringBuilder.append('-');
        }
        addString(stringBuilder.toString());
    }

    public void addString(String content) {
        addString(content, LEFT);
    }

    public void addString(String content, int align) {
        // Wraps the text first, so line counts the wrapped rows that the other buffer must match.
        content = formatString(content);
        int line = getLine(content);
        switch (align) {
            case CENTER:
                centerStringBuilder.append(content)
                        .append('\n');
                // Content plus its final '\n' holds line newlines, so this matching count keeps
                // both buffers on the same row. Any align other than CENTER or LEFT appends
                // nothing.
                for (int i = 0; i < line; i++) {
                    leftStringBuilder.append('\n');
                }
                break;
            case LEFT:
                leftStringBuilder.append(content)
                        .append('\n');
                for (int i = 0; i < line; i++) {
                    centerStringBuilder.append('\n');
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports true once the text reaches or passes lineWidth.
     */
    public boolean shouldNextLine(StringBuilder stringBuilder) {
        String s = stringBuilder.toString();
        int wordCount = getWordCount(s);
        return wordCount >= lineWidth;
    }

    /**
     * 自动换行
     *
     * @param content
     * @return
     */
    private String formatString(String content) {
        StringBuilder stringBuilder = new StringBuilder();
        int begin = 0;
        // Scans growing prefixes from begin and breaks a row when the prefix fills lineWidth
        // exactly. It also breaks at lineWidth - 1 when the next character is double-width, so
        // that character starts the next row. Example: lineWidth 6 turns "abcde中f" into
        // "abcde\n中f".
        for (int i = 1; i < content.length(); i++) {
            String s = content.substring(begin, i);
            int wordCount = getWordCount(s);
            if (wordCount == lineWidth
                    || (wordCount == lineWidth - 1)
                    && getWordCount(String.valueOf(content.charAt(i))) > 1) {
                stringBuilder.append(s);
                stringBuilder.append('\n');
                begin = i;
            }
        }
        // Appends the unbroken tail. Empty content yields an empty string.
        if (begin != content.length()) {
            stringBuilder.append(content.substring(begin));
        }
        return stringBuilder.toString();
    }

    private int getLine(String content) {
        // String.split drops trailing empty pieces, while "" still counts as one line.
        String[] split = content.split("\n");
        return split.length;
    }

    /**
     * 文本长度 汉字占2个长度
     *
     * @param content
     * @return
     */
    public int getWordCount(String content) {
        // GBK encodes a Chinese character as two bytes, which gives the two-column rule that every
        // layout helper here relies on.
        return JxcStringUtils.getBytesLength(content, Charset.forName("GBK"));
    }

    /**
     * These are the receipt-specific hooks that subclasses implement with the helpers above.
     */
    public abstract void formatPrint(ReceiptPrintConfig receiptPrintConfig, EscCommand escCommand);

    public abstract String[] preview(ReceiptPrintConfig receiptPrintConfig, ReceiptPrintMessage message);

    public abstract void formatMessage(ReceiptPrintMessage message, ReceiptPrintConfig config);

    /**
     * 获取真收钱
     *
     * @param sale_payable_amount
     * @param preferential_amount
     * @param loss_amount
     * @return
     */
    public double getTruePay(double sale_payable_amount, double preferential_amount, String loss_amount) {
        // Returns sale_payable_amount unchanged. The discount and loss arguments are not used.
        return sale_payable_amount;
    }

    /**
     * 获取合计金额
     *
     * @param totalAmount 金额
     * @param discountAmt 折扣金额
     * @return
     */
    public double getTotalAmt(double totalAmount, double discountAmt) {
        // Example: total 100 with discount 15 gives 85.
        return totalAmount - discountAmt;
    }

    /**
     * 获取应收预收款
     *
     * @param totalAmount        应收金额 = 合计-优惠金额
     * @param receivable_advance 扣除预收款
     * @param amount_paid        实收金额
     * @return 减去实收，预收的剩下的应该收
     */
    public double getReceiptAndPayAmt(double totalAmount, double receivable_advance, double amount_paid) {
        // For a negative (refund) total the deductions are added, so a positive advance or payment
        // always moves the result toward zero. Example: 100, 20, 50 gives 30, and -100, 20, 50
        // gives -30.
        if (totalAmount >= 0) {
            return totalAmount - receivable_advance - amount_paid;
        } else {
            return totalAmount + receivable_advance + amount_paid;
        }
    }

    /**
     * 金额转中文大写
     */
    public static String digitUppercase(double amt) {
        String[] fraction = {"\u89d2", "\u5206"};
        String[] digit = {"\u96f6", "\u58f9", "\u8d30", "\u53c1", "\u8086", "\u4f0d", "\u9646", "\u67d2", "\u634c",
                "\u7396"};
        String[][] unit = {{"\u5143", "\u4e07", "\u4ebf"}, {"", "\u62fe", "\u4f70", "\u4edf"}};
        String head = amt < 0 ? "\u8d1f" : "";
        double n = Math.abs(amt);
        String s = "";
        for (int i = 0; i < fraction.length; i++) {
            // Digit i+1 after the point is floor(10^(i+1)·n) mod 10, and each zero digit with its
            // unit is dropped. Example: 12.05 keeps only the hundredths digit 5.
            s += (digit[(int) (Math.floor(Math.pow(10, i + 1) * n) % 10)] + fraction[i]).replaceAll("(\u96f6.)+", "");
        }
        // With no fractional digits, s becomes the single suffix character used for whole amounts.
        if (s.length() < 1) {
            s = "\u6574";
        }
        // The cast saturates at Integer.MAX_VALUE, so amounts of 2^31 or more convert wrongly even
        // though unit[0] could name three groups.
        int integerPart = (int) Math.floor(n);
        // Each outer pass takes four decimal digits. It gives them unit[1]'s place units, trims
        // trailing zeros and names an all-zero group as one zero, then prefixes the group and its
        // unit[0] unit to s.
        for (int i = 0; i < unit[0].length && integerPart > 0; i++) {
            String p = "";
            for (int j = 0; j < unit[1].length && n > 0; j++) {
                p = digit[integerPart % 10] + unit[1][j] + p;
                integerPart = integerPart / 10;
            }
            s = p.replaceAll("(\u96f6.)*\u96f6$", "").replaceAll("^$", "\u96f6") + unit[0][i] + s;
        }
        // Final cleanup removes zeros before the yuan unit and leading zero pairs, and collapses
        // each remaining run of zero-plus-unit to a single zero. Example: 1005 reads one thousand,
        // zero, five. For an amount of 0, only the suffix remains, and it is expanded to zero yuan
        // plus the suffix. A negative amount gets the head prefix.
        return head + s.replaceAll("(\u96f6.)*\u96f6\u5143", "\u5143").replaceFirst("(\u96f6.)+", "")
                .replaceAll("(\u96f6.)+", "\u96f6").replaceAll("^\u6574$", "\u96f6\u5143\u6574");
    }

    /**
     * 尺码排序
     *
     * @param clothSize
     * @return
     */
    public List<String> clothSizeSort(List<String> clothSize) {
        // Returns the input entries that match a known size case-insensitively, in clothSize order
        // and with the caller's spelling. Unknown sizes are dropped, each known size appears at
        // most once, and a null input gives an empty list. Example: ["l", "S", "Free"] gives ["S",
        // "l"].
        List<String> resultSize = new ArrayList<>();
        if (clothSize != null) {
            for (String clothName : this.clothSize) {
                for (String pojo : clothSize) {
                    if (pojo.equalsIgnoreCase(clothName)) {
                        resultSize.add(pojo);
                        break;
                    }
                }
            }
        }
        return resultSize;
    }
}
