package com.welrirel.zhijianjxc.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolUtils {

    private static final Charset GBK = Charset.forName("GBK");
    private static final long FAST_CLICK_INTERVAL = 500;
    private static final Map<String, Long> lastClickTimes = new HashMap<>();

    /**
     * The versionCode of the installed app (the manifest's), or 0 when it can't be read.
     */
    public static int getCodeVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("ToolUtils", "getCodeVersion", e);
            return 0;
        }
    }

    /**
     * True when the same caller (class and method) asked within 500 ms of its last call that
     * returned false. Each guarded action counts on its own, so a page call that starts a print
     * and the print service it starts do not stop each other.
     */
    public static synchronized boolean isFastDoubleClick() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String key = caller.getClassName() + '#' + caller.getMethodName();
        long now = System.currentTimeMillis();
        Long last = lastClickTimes.get(key);
        if (last != null && now - last < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTimes.put(key, now);
        return false;
    }

    public static boolean hasFile(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The width in print columns, as the receipts count it: a Chinese character takes 2, an ASCII
     * character 1 (its GBK byte count). Null is 0.
     */
    public static int getStrLength(String str) {
        return JxcStringUtils.getBytesLength(str, GBK);
    }

    /**
     * The text on one line: line breaks are dropped. Null gives "".
     */
    public static String replaceEnter(String str) {
        return str == null ? "" : str.replace("\r", "").replace("\n", "");
    }

    /**
     * Cuts the text into pieces of at most maxLength print columns each, never splitting a
     * character.
     */
    public static List<String> substring(String str, int maxLength) {
        List<String> list = new ArrayList<>();
        if (str == null) {
            return list;
        }
        StringBuilder piece = new StringBuilder();
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            String c = String.valueOf(str.charAt(i));
            int w = getStrLength(c);
            if (width + w > maxLength && piece.length() > 0) {
                list.add(piece.toString());
                piece.setLength(0);
                width = 0;
            }
            piece.append(c);
            width += w;
        }
        if (piece.length() > 0) {
            list.add(piece.toString());
        }
        return list;
    }

    /**
     * A price with at most decimals places, rounded half up, without trailing zeros: 3.456 with 2
     * gives "3.46", 1.50 gives "1.5". Null gives "", text that is no number is kept as it is.
     */
    public static String toAmtNotFillStr(Object number, int decimals) {
        return notFill(number, decimals);
    }

    /**
     * A quantity, formatted as toAmtNotFillStr formats a price.
     */
    public static String toAmountNotFillStr(Object number, int decimals) {
        return notFill(number, decimals);
    }

    private static String notFill(Object number, int decimals) {
        if (number == null) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(String.valueOf(number).trim()).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP);
            value = value.stripTrailingZeros();
            return value.signum() == 0 ? "0" : value.toPlainString();
        } catch (NumberFormatException e) {
            return String.valueOf(number);
        }
    }
}
