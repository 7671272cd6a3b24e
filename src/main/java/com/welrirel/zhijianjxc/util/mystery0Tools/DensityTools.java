package com.welrirel.zhijianjxc.util.mystery0Tools;

import android.content.Context;

public class DensityTools {

    public static final DensityTools INSTANCE = new DensityTools();

    private DensityTools() {
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
