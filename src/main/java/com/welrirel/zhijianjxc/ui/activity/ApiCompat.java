/*
 * Static one-line forwards to framework calls that need a newer API level: permission check and
 * request on SplashActivity, receiver registration with export flags on MainActivity, and
 * notification-channel construction. Callers guard them by SDK version, as
 * MainActivity.initReceiver does before registering with flags.
 */
package com.welrirel.zhijianjxc.ui.activity;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Small wrappers around API-level dependent framework calls.
 */
public final class ApiCompat {

    public static void noop() {
    }

    public static void requestPermissions(SplashActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static int checkPermission(SplashActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    /**
     * Flag-aware receiver registration (API 33+).
     */
    public static Intent registerReceiver(
            MainActivity activity,
            BroadcastReceiver receiver,
            IntentFilter filter,
            int flags) {
        // The flags overload exists from API 26; MainActivity reaches it only on API 33 and up,
        // passing RECEIVER_NOT_EXPORTED.
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static NotificationChannel createNotificationChannel(
            String id,
            CharSequence name,
            int importance) {
        // NotificationChannel exists from API 26, so callers must check the SDK level first.
        return new NotificationChannel(id, name, importance);
    }
}
