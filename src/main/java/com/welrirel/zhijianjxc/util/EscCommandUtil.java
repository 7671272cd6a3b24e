/*
 * Builds byte arrays of printer escape sequences, most of them starting with 0x1B or 0x1C, which
 * callers send in the order the settings should apply. Many builders clamp their integer arguments
 * to one byte or a fixed limit before casting. The two bitmap methods turn an image into bands of
 * 24-dot columns through px2Byte, which thresholds each pixel's gray level. They wrap those bands
 * in the same spacing and position sequences the standalone builders emit. PagerFormat remembers
 * the chosen Unit so later page lengths are scaled to it.
 */
package com.welrirel.zhijianjxc.util;

import android.graphics.Bitmap;

public class EscCommandUtil {
    private static final String TAG = EscCommandUtil.class.getName();
    public static final byte[] PERFORM_VERTICAL_POSITION = new byte[]{0x0B};//执行垂直定位并返回标准模式
    public static final byte[] PAGE_CHANGE = new byte[]{0x0C};//走纸换页
    public static final byte[] SET_ONE_SIXTH_INCH_LINE_SPACING = new byte[]{(byte) 0x1B,(byte) 0x32};//设置行间距为1/6英寸
    /**
     * 设置打印式为加粗和非加粗命令。加粗并不影响字符集
     * SET_PRINT_MODE_BOLD     setPrintMode        加粗
     * SET_PRINT_MODE_NO_BOLD   setPrintMode        取消加粗
     *
     */
    public static byte[] setBold(int i){
        // Only 1 selects the bold sequence; 0, negatives and every other value produce the
        // cancel-bold sequence.
        if(i==1)
            return new byte[]{0x1B,0x45};
        else
            return new byte[]{0x1B,0x46};
    }

    /**
     * 以1/180英寸为单位，设置打印机垂直定位点
     * SET_VERTICAL_POSITION
     */
    public static byte[] setVerticalPositionPoint(int[] bytes){
        // Emits 0x1B 0x42, then up to 16 values each clamped to 0..255, then a 0 terminator; extra
        // values are dropped. Example: {10, 300, -5} gives 1B 42 0A FF 00 00, and an empty array
        // gives just 1B 42 00.
        int length;
        if(bytes.length>16){
            length=16+3;
        }else{
            length=bytes.length+3;
        }
        byte[] cmds = new byte[length];
        cmds[0] = 0x1B;
        cmds[1] = 0x42;
        for(int i = 2;i < length-1;i++){
            int data=bytes[i-2];
            if(data<0){
                data=0;
            }else if(data>255){
                data=255;
            }
            cmds[i] = (byte) data;
        }
        cmds[length-1] = 0x00;
        return cmds;
    }
    /**
     * 命令描述：该指令可以改变打印起始点当前位置。
     * 相对垂直打印位置，以一定打印单位与上次打印区
     * 域的那行数据图形同行相对定位。
     * SET_RELATIVE_VERTICAL_PRINT_POSITION
     * 格式
     *  N1+N2*256*dpi=(1/180寸*N)
     * @param n 5
     * @param m 1/0  往上正动或往下倒动
     */

    public static byte[] setRelativeVerticalPrintPosition(int n,int m){
        // m == 0 splits n into low and high bytes; any other m encodes -n as a 16-bit
        // two's-complement value. Example: n = 300 with m = 0 sends 44, 1; n = 5 with m = 1
        // becomes 65531, sent as 251, 255. The byte casts keep only the low 8 bits, so n outside
        // 0..65535 wraps.
        int n1=0,n2=0;
        if(m==0){
            n1=n%256;
            n2=n/256;
        }else{
            n=65536-n;
            n2=n/256;
            n1=n-n2*256;
        }
        byte[] bytes = new byte[]{0x1b,0x28,0x76,0x02,0x00,(byte) n1,(byte) n2,};
        return bytes;
    }
    /**
     * 设置不同的行间距
     * SET_LINE_SPACING_____mode_enum
     */
    public static byte[] setLineSpacing(int mode,int lineSpace){
        // mode is clamped to 0..2 and picks the second byte. Modes 0 (0x33) and 2 (0x2B) clamp the
        // value to 0..255, while mode 1 (0x41) clamps it to 0..85, so setLineSpacing(1, 100) sends
        // 1B 41 55. The bitmap methods open with the same bytes as setLineSpacing(1, 8).
        byte[] bs = new byte[3];
        if(mode<0){
            mode=0;
        }else if(mode>2){
            mode=2;
        }
        LogUtil.e(TAG, "setLineSpacing: "+mode+":"+lineSpace );
        bs[0] = 0x1B;
        if(mode==0){
            if(lineSpace<0){
                lineSpace=0;
            }else if(lineSpace>255){
                lineSpace=255;
            }
            bs[1] = 0x33;
            bs[2] = (byte) lineSpace;
        }else if(mode==1){
            if(lineSpace<0){
                lineSpace=0;
            }else if(lineSpace>85){
                lineSpace=85;
            }
            byte bbb = (byte) lineSpace;
            LogUtil.e(TAG, "setLineSpacing: "+mode+":"+lineSpace+":"+bbb );
            bs[1] = 0x41;
            bs[2] = bbb;
        }else{
            if(lineSpace<0){
                lineSpace=0;
            }else if(lineSpace>255){
                lineSpace=255;
            }
            bs[1] = 0x2B;
            bs[2] = (byte) lineSpace;
        }
        return bs;
    }

    /**
     * Prints the bitmap in bands of 24 rows. Each column of a band gives 3 bytes, with the top
     * pixel in the high bit. k2 counts ceil(height / 24) bands: width 100 and height 30 write
     * 3 + 2 * (5 + 300 + 1) + 2 = 617 bytes, and 100*3*2 + 2*6 + 5 = 617.
     */
    public static byte[] draw2PxPoint(Bitmap bitmap){
        int k = bitmap.getWidth() * bitmap.getHeight() / 8 + 5000;
        int k2 = bitmap.getWidth() * 3 * (int) Math.ceil(bitmap.getHeight() / 24f) + (int) Math.ceil(bitmap.getHeight() / 24f) * 6 + 5;
        byte[] bs=new byte[k2];
        bs[0] = 0x1B;
        bs[1] = 0x41;
        bs[2] = 0x08;
        int i=3;
        // Comparing with height / 24f runs ceil(height / 24) bands, matching k2: height 30 gives
        // 1.25, so pages 0 and 1 run. A height of 0 runs no bands and returns only the five header
        // and trailer bytes.
        for (int page = 0; page < ((bitmap.getHeight()) / 24f); page++) {
            bs[i++] = 0x1B;
            bs[i++] = 0x2A;
            bs[i++] = 0x27;
            bs[i++] = (byte) (bitmap.getWidth() % 256); //nL
            bs[i++] = (byte) (bitmap.getWidth() / 256); //nH
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int k1 = 0; k1 < 3; k1++) {
                    for (int b = 0; b < 8; b++) {
                        // Rows k1 * 8 to k1 * 8 + 7 of the band fill the k1-th byte of the column.
                        // Adding into the zeroed array works because each bit weight is added at
                        // most once; totals above 127 wrap to negative bytes with the same bit
                        // pattern. Rows past the bottom of the bitmap read as 0, so a partial last
                        // band is padded blank.
                        int sum = 1 << (7 - b);
                        int add = px2Byte(x, page * 24 + k1 * 8 + b, bitmap) * sum;
                        bs[i]+=add;
                    }
                    i++;
                }
            }
            bs[i++] = 0x0A;//换行
        }
        // Ends with the same two bytes as SET_ONE_SIXTH_INCH_LINE_SPACING. The last write does not
        // advance i, so the log shows i as k2 - 1.
        bs[i++] = 0x1B;
        bs[i] = 0x32;
        LogUtil.e(TAG, "draw2PxPoint: "+k+":"+k2+":"+i);
        return bs;
    }

    /**
     * Prints the bitmap like draw2PxPoint, but first places it. xPos and yPos are divided by 25.4
     * and scaled by 60, and the header repeats setUnit(60), setLineSpacing(1, 8) and
     * setAbsoluteVerticalPrintPosition. Example: xPos 10 gives 23.6, sent as 23, 0; yPos 120 gives
     * 283.5, sent as 27, 1. The x high byte is capped at 3, and negative inputs become 0.
     */
    public static byte[] setAbsolutePositionOfImg(Bitmap bitmap,int xPos,int yPos){
        Double xps=((double) xPos) / 25.4*60;
        xPos = xps.intValue() % 256;
        if(xPos < 0){
            xPos = 0;
        }else if(xPos > 255){
            xPos = 255;
        }
        int h = (int)(xps / 256);
        if(h < 0){
            h = 0;
        } else if(h > 3){
            h = 3;
        }
        double yps = ((double) yPos)/ 25.4 * 60;
        yPos = (int) (yps % 256);
        if(yPos < 0){
            yPos = 0;
        }else if(yPos > 255){
            yPos = 255;
        }
        int h5 = (int)(yps / 256);
        if(h5 < 0){
            h5 = 0;
        } else if(h5 > 255){
            h5 = 255;
        }
        // Each band takes width * 3 bytes plus 10 for its x position, image header and line feed.
        // Of the 180 fixed bytes, only the 16-byte header and the 2-byte trailer are written; the
        // rest stay 0.
        int k = bitmap.getWidth() * bitmap.getHeight() / 8 + 5000;
        int k2 = bitmap.getWidth() * 3 * (int) Math.ceil(bitmap.getHeight() / 24f) + (int) Math.ceil(bitmap.getHeight() / 24f) * 10 + 180;
        byte[] bs=new byte[k2];
        bs[0] = 0x1B;
        bs[1] = 0x28;
        bs[2] = 0x55;
        bs[3] = 0x01;
        bs[4] = 0x00;
        bs[5] = 0x3C;
        bs[6] = 0x1B;
        bs[7] = 0x41;
        bs[8] = 0x08;
        bs[9] = 0x1B;
        bs[10] = 0x28;
        bs[11] = 0x56;
        bs[12] = 0x02;
        bs[13] = 0x00;
        bs[14] = (byte) yPos;
        bs[15] = (byte) h5;
        int i=16;
        for (int page = 0; page < ((bitmap.getHeight()) / 24f); page++) {
            bs[i++] = 0x1B;
            bs[i++] = 0x24;
            bs[i++] = (byte) xPos;
            bs[i++] = (byte) h;
            bs[i++] = 0x1B;
            bs[i++] = 0x2A;
            bs[i++] = 0x27;
            bs[i++] = (byte) (bitmap.getWidth() % 256); //nL
            bs[i++] = (byte) (bitmap.getWidth() / 256); //nH
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int k1 = 0; k1 < 3; k1++) {
                    for (int b = 0; b < 8; b++) {
                        int sum = 1 << (7 - b);
                        int add = px2Byte(x, page * 24 + k1 * 8 + b, bitmap) * sum;
                        bs[i]+=add;
                    }
                    i++;
                }
            }
            bs[i++] = 0x0A;//换行
        }
        bs[i++] = 0x1B;
        bs[i] = 0x32;
        LogUtil.e(TAG, "draw2PxPoint: "+k+":"+k2+":"+i);
        LogUtil.e(TAG, "draw2PxPoint: "+xPos+":"+h+":"+yPos+":"+h5);
        return bs;
    }

    /**
     * Returns 1 for a pixel darker than mid-gray, and 0 for a lighter one or any coordinate at or
     * beyond the width or height. Alpha is masked off, so a fully transparent pixel whose color
     * bits are 0 counts as black.
     */
    public static byte px2Byte(int x, int y, Bitmap bit){
        byte b;
        if (x < bit.getWidth() && y < bit.getHeight()) {
            int pixel = bit.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            int gray = RGB2Gray(red, green, blue);
            if (gray < 128) {
                b = 1;
            } else {
                b = 0;
            }
        } else {
            b = 0;
        }
        return b;
    }

    /**
     *
     * Hello World 加潮
     * 0 1 2 3 4 5 6 7 8 9
     *
     * SET_CHINESE_FONT_____font_type_enum
     */
    public static byte[] setChineseFont(int font){
        // Values 0 to 3 select their own third byte; anything else falls back to the font-0
        // sequence.
        byte[] res = null;
        switch (font){
            case 0: res = new byte[]{0x1C,0x6B,0x00};break;
            case 1: res = new byte[]{0x1C,0x6B,0x01};break;
            case 2: res = new byte[]{0x1C,0x6B,0x02};break;
            case 3: res = new byte[]{0x1C,0x6B,0x03};break;
            default:res = new byte[]{0x1C,0x6B,0x00};break;
        }
        return res;
    }

    /**
     *
     * Hello World 加潮
     * 0 1 2 3 4 5 6 7 8 9
     *
     * SET_CHINESE_FONT_____font_size
     */
    public static byte[] setChineseFontSize(int size){
        // Sizes 0 to 9 each pick a different fourth byte; any other size sends the size-0
        // sequence.
        byte[] res = null;
        switch (size){
            case 0: res = new byte[]{0x1C,0x59,0x1B,0x20,0x00};break;
            case 1: res = new byte[]{0x1C,0x59,0x1B,0x28,0x00};break;
            case 2: res = new byte[]{0x1C,0x59,0x1B,0x30,0x00};break;
            case 3: res = new byte[]{0x1C,0x59,0x1B,0x38,0x00};break;
            case 4: res = new byte[]{0x1C,0x59,0x1B,0x40,0x00};break;
            case 5: res = new byte[]{0x1C,0x59,0x1B,0x48,0x00};break;
            case 6: res = new byte[]{0x1C,0x59,0x1B,0x50,0x00};break;
            case 7: res = new byte[]{0x1C,0x59,0x1B,0x60,0x00};break;
            case 8: res = new byte[]{0x1C,0x59,0x1B,0x70,0x00};break;
            case 9: res = new byte[]{0x1C,0x59,(byte)0x1B,(byte)0x80,0x00};break;
            default:res = new byte[]{0x1C,0x59,0x1B,0x20,0x00};break;
        }
        return res;
    }

    /**
     * The size argument is not read; every call returns the same five bytes.
     */
    public static byte[] setEnglishFontSize(int size){
        return new byte[]{0x1B,0x58,0x24,0x2A,0x00};
    }

    /**
     * 得到灰度
     */
    private static int RGB2Gray(int r, int g, int b) {
        // Pure red (255, 0, 0) gives 76 and pure green gives 149, so under px2Byte's threshold of
        // 128 red prints as a dot and green does not.
        int gray =(int)(0.299 * r + 0.587 * g + 0.114 * b);
        return gray;
    }

    /**
     * 设置四倍放大
     * FONTFourDouble_____main_enum
     */
    public static byte[] fontFourDouble(int main){
        // Clamped to 0 or 1, so 5 sends the same sequence as 1.
        if(main<0){
            main=0;
        }else if(main>1){
            main=1;
        }
        byte[] bs={0x1C,0x57,(byte) main};
        return bs;
    }

    /**
     * 设置垂直打印的绝对位置
     * SET_ABSOLUTE_VERTICAL_PRINT_POSITION
     */
    public static byte[] setAbsoluteVerticalPrintPosition(int n1,int n2){
        // Each byte is clamped on its own; the target is n1 + n2 * 256 units, so 300 units is
        // passed as (44, 1).
        if(n1<0){
            n1=0;
        }else if(n1>255){
            n1=255;
        }
        if(n2<0){
            n2=0;
        }else if(n2>255){
            n2=255;
        }
        byte[] bs = {0x1B,0x28,0x56,0x02,0x00,(byte) n1,(byte) n2};
        return bs;
    }

    /**
     * 设置由mL,mH所定义的页边距
     * SET_LEFT_BORDER_____mH
     */
    public static byte[] setLeftBorder(int mH) {
        // Only one value byte is sent, clamped to 0..255; setRightBorder builds the right edge the
        // same way.
        if(mH<0){
            mH=0;
        }else if(mH>255){
            mH=255;
        }
        byte[] bs = {0x1B,0x6C,(byte) mH};
        return bs;
    }
    /**
     * 设置页长度
     * SET_PAGE_LENGTH_IN_DEFINED_UNITS_____nL_unit
     */
    public static byte[] setPageLength(int nL,int unit) {
        // No clamping: the casts keep the low 8 bits, so nL 300 is sent as 44.
        byte[] bs = {0x1B,0x28,0x43,0x02,0x00,(byte) nL,(byte) unit};
        return bs;
    }

    /**
     * 设定页长度，英寸。（打印纸的1表示）范围是1~22英寸。
     * SET_PAGE_LENGTH_BY_INCHES_____main
     */
    public static byte[] setPageLengthByInches(int main){
        // Out-of-range inches clamp to 1..22, so 30 sends 22.
        if(main<1){
            main=1;
        }else if(main>22){
            main=22;
        }
        byte[] bs = {0x1B,0x43,0x00,(byte) main};
        return bs;
    }

    /**
     * 设置页面宽度，由mL和mH设定右界线。
     * SET_RIGHT_BORDER_____mH
     */
    public static byte[] setRightBorder(int mH){
        if(mH<0){
            mH=0;
        }else if(mH>255){
            mH=255;
        }
        byte[] bs = {0x1B,0x51,(byte) mH};
        return bs;
    }
    /**
     * 设置打印机纵横间的基本计量单位，初始化后为1mm(1/25.4寸)。
     * SET_UNIT_____unit_value
     */
    public static byte[] setUnit(int unit_value){
        // unit_value is not checked; Unit's sizes 10 to 60 all fit the single byte.
        byte[] bs = new byte[]{0x1B,0x28,0x55,0x01,0x00,(byte) unit_value};
        return bs;
    }

    /**
     * Each size is sent through setUnit and also divides 3600 in PagerFormat, giving a length
     * scale from 360 for ONE down to 60 for SIX.
     */
    public enum Unit{
        ONE(10),
        TWO(20),
        THREE(30),
        FOUR(40),
        FIVE(50),
        SIX(60),;
        private int unitSize;

        Unit(int unitSize) {
            this.unitSize = unitSize;
        }

        public int getUnitSize() {
            return unitSize;
        }
    }

    /**
     * This is an inner, non-static class, so creating one needs an EscCommandUtil instance. It
     * starts with Unit.ONE. setUnit both returns the command and remembers the unit, so call it
     * before setPageLengthInDefinedUnits to keep the scaled length in step with the unit sent to
     * the printer.
     */
    public class PagerFormat{
        private int pageLength = 0;
        Unit unit = Unit.ONE;

        /**
         * 设置打印机纵横间的基本计量单位，初始化后为1mm(1/25.4寸)。
         * SET_UNIT_____unit_value
         * @param unit
         */
        public byte[] setUnit(Unit unit){
            this.unit = unit;
            return EscCommandUtil.setUnit(unit.getUnitSize());
        }

        /**
         * 最小值：1	最大值：558（54*8*1.292），如果设置超过558，功能失效，默认页长378。
         * 设置页的长度，由nH和nL指定页的长度。
         * 页长=(nH*256+nL)*单位。
         * @param pageLength 58
         */
        public byte[] setPageLengthInDefinedUnits( int pageLength){
            // Clamped to 1..558, and to what still fits two bytes once scaled by 3600 / unitSize:
            // 182 with ONE (10). With ONE and 58 this gives 20880, sent as 0x90 and 81.
            int max = Math.min(558, 0xFFFF / (3600 / unit.getUnitSize()));
            this.pageLength = (pageLength <= 0)?1:(pageLength >= max?max:pageLength);
            return new byte[]{0x1B,0x28,0x43,0x02,0x00,
                    (byte) (3600/unit.getUnitSize()*this.pageLength%256),
                    (byte)((this.pageLength*(3600/unit.getUnitSize()))/256)};
        }
    }

    public class PrintPosition{
    }
}
