package com.example.itonapp.util;

public class CHexConver {

    /**
     * The first len bytes as upper-case hex pairs separated by spaces: {0x1B, 0x40} gives "1B 40".
     */
    public static String byte2HexStr(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
