package com.welrirel.zhijianjxc.util;

import android.content.Context;

public class PermissionUtil {

    /**
     * Records when the user last refused a permission, in the "permission" preferences under the
     * permission's name.
     */
    public static void rememberDeniedPermissionDate(Context context, String permission) {
        context.getSharedPreferences("permission", Context.MODE_PRIVATE).edit()
                .putLong(permission, System.currentTimeMillis()).apply();
    }
}
