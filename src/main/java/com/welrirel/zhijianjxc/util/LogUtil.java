package com.welrirel.zhijianjxc.util;

import android.util.Log;

import java.util.Date;

/**
 * Logs when CommonConst.LOG_SWITCH is on, at CommonConst.LOG_TYPE and above ('v' everything, 'd',
 * 'i', 'w' warnings and errors only, 'e' errors only). With LOG_WRITE_TO_FILE on, each line is
 * also appended to a file of the day under CommonConst.BASE_DIR_PATH.
 */
public class LogUtil {

    private static final String LEVELS = "vdiwe";

    public static void d(String tag, String msg) {
        log('d', tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log('i', tag, msg, null);
    }

    public static void e(String tag, String msg) {
        log('e', tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log('e', tag, msg, tr);
    }

    private static void log(char level, String tag, String msg, Throwable tr) {
        if (!CommonConst.LOG_SWITCH || LEVELS.indexOf(level) < LEVELS.indexOf(CommonConst.LOG_TYPE)) {
            return;
        }
        switch (level) {
            case 'd':
                Log.d(tag, msg, tr);
                break;
            case 'i':
                Log.i(tag, msg, tr);
                break;
            default:
                Log.e(tag, msg, tr);
                break;
        }
        if (CommonConst.LOG_WRITE_TO_FILE) {
            Date now = new Date();
            StringBuffer line = new StringBuffer(CommonConst.DATE_TIME_FORMAT.format(now))
                    .append(' ').append(Character.toUpperCase(level)).append('/').append(tag).append(": ").append(msg);
            if (tr != null) {
                line.append('\n').append(Log.getStackTraceString(tr));
            }
            FileUtil.writeStrToFile(CommonConst.BASE_DIR_PATH, "log-" + CommonConst.DATE_FORMAT.format(now) + ".txt", line);
        }
    }
}
