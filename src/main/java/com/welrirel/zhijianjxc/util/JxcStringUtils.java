package com.welrirel.zhijianjxc.util;

import java.nio.charset.Charset;

/**
 * Null-safe string checks. Blank means null, empty or only white space.
 */
public class JxcStringUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    public static boolean isBlank(CharSequence cs) {
        return cs == null || cs.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    public static String defaultString(String str) {
        return str == null ? "" : str;
    }

    public static String defaultIfBlank(String str, String defaultStr) {
        return isBlank(str) ? defaultStr : str;
    }

    public static boolean startWith(String str, String prefix) {
        return str != null && prefix != null && str.startsWith(prefix);
    }

    public static boolean endWith(String str, String suffix) {
        return str != null && suffix != null && str.endsWith(suffix);
    }

    /**
     * The length in bytes in the given charset; in GBK a Chinese character counts 2. Null is 0.
     */
    public static int getBytesLength(String str, Charset charset) {
        return str == null ? 0 : str.getBytes(charset).length;
    }
}
