package com.welrirel.zhijianjxc.util.download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welrirel.zhijianjxc.bean.Download;
import com.welrirel.zhijianjxc.ui.activity.ApiCompat;
import com.welrirel.zhijianjxc.util.CommonConst;
import com.welrirel.zhijianjxc.util.mystery0Tools.FileTools;

/**
 * The update download's notification, on CommonConst's download channel: one notification that
 * shows the progress and then the outcome.
 */
public class DownloadNotification {

    private static final int NOTIFICATION_ID = 1001;
    private static NotificationCompat.Builder builder;

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts the notification; the download channel is made here, once a download. */
    public static void notify(Context context, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationChannel channel = ApiCompat.createNotificationChannel(CommonConst.NOTIFICATION_CHANNEL_ID_DOWNLOAD,
                    CommonConst.NOTIFICATION_CHANNEL_NAME_DOWNLOAD, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(CommonConst.NOTIFICATION_CHANNEL_DESCRIPTION_DOWNLOAD);
            manager(context).createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(context, CommonConst.NOTIFICATION_CHANNEL_ID_DOWNLOAD)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText("正在下载")
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        manager(context).notify(NOTIFICATION_ID, builder.build());
    }

    public static void updateProgress(Context context, Download download) {
        if (builder == null) {
            return;
        }
        builder.setProgress(100, download.getProgress(), false)
                .setContentText(FileTools.INSTANCE.formatFileSize(download.getCurrentFileSize()) + "/"
                        + FileTools.INSTANCE.formatFileSize(download.getTotalFileSize()));
        manager(context).notify(NOTIFICATION_ID, builder.build());
    }

    public static void downloadError(Context context, String message) {
        if (builder == null) {
            return;
        }
        builder.setProgress(0, 0, false)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentText("下载失败：" + message);
        manager(context).notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancel(Context context) {
        manager(context).cancel(NOTIFICATION_ID);
        builder = null;
    }
}
