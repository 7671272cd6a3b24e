/*
 * Looks up the platform's status bar height in pixels, returning -1 when the system dimension is
 * not found.
 */
package com.welrirel.zhijianjxc.util;

import com.welrirel.zhijianjxc.config.APP;

public class HFDensityTools {

    public static int getStatusBarHeight() {
        int result = -1;
        int resourceId = APP.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = APP.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
