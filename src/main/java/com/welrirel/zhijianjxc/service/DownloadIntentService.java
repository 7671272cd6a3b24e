/*
 * Downloads an APK into the app's external Downloads directory and then opens the package
 * installer on it. The file name comes from the intent's "appname" extra and the URL from its
 * "appurl" extra. onHandleIntent builds and checks the target path, then download hands the URL
 * and file to DownloadUtils along with a progress listener and an RxJava Observer. These two drive
 * one notification: it is shown on subscribe, updated from the listener, switched to an error on
 * failure, and cancelled once the installer has been started on completion.
 */
package com.welrirel.zhijianjxc.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.bean.Download;
import com.welrirel.zhijianjxc.util.download.DownloadNotification;
import com.welrirel.zhijianjxc.util.download.DownloadProgressListener;
import com.welrirel.zhijianjxc.util.download.DownloadUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DownloadIntentService extends IntentService {

    /**
     * IntentService takes this name for its worker thread.
     */
    public DownloadIntentService() {
        super("DownloadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String appName = intent.getStringExtra("appname");
        String appUrl = intent.getStringExtra("appurl");
        //下载数据
        File downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // appName goes into the path unchanged, so it may carry separators or "..", which is why
        // the containment check follows.
        File localFile = new File(downloadDir.getAbsolutePath(), appName + ".apk");
        // If the name resolves outside downloadDir, the intent is dropped with no message. For
        // example, "../x" gives downloadDir/../x.apk, whose canonical path lies in the parent
        // directory.
        if (!isInsideDir(downloadDir, localFile)) {
            return;
        }
        // For a plain name the parent is downloadDir itself, but a name such as "sub/app" needs
        // the subdirectory created.
        if (!localFile.getParentFile().exists()) {
            if (!localFile.getParentFile().mkdirs()) {
                Toast.makeText(this, "目录创建失败！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        download(appName, appUrl, localFile);
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The separator is appended so
     * that ".../Download2/a.apk" does not pass as being inside ".../Download". Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void download(String appName, String appUrl, final File file) {
        final DownloadProgressListener listener = new DownloadProgressListener() {
            // Counts the callbacks that have a nonzero length. Only calls 0, 3, 6 and so on post
            // to the notification.
            private int updateCount = 0;

            @Override
            public void update(long read, long contentLength, boolean done) {
                Download download = new Download();
                download.setTotalFileSize(contentLength);
                download.setCurrentFileSize(read);
                // A zero length would divide by zero below.
                if (contentLength == 0) {
                    return;
                }
                // The multiplication happens in long before dividing. For example, read 512 of
                // 2048 gives 51200 / 2048 = 25.
                download.setProgress((int) ((read * 100) / contentLength));
                if (updateCount % 3 == 0) {
                    DownloadNotification.updateProgress(DownloadIntentService.this,download);
                }
                updateCount++;
            }
        };


        DownloadUtils downloadUtils = new DownloadUtils(listener);
        downloadUtils.downloadAPK(appUrl, file, new Observer<InputStream>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Posts the notification, titled with the app name, as soon as the download is
                // subscribed.
                DownloadNotification.notify(DownloadIntentService.this,getString(R.string.app_name));
            }

            @Override
            public void onNext(InputStream value) {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                DownloadNotification.downloadError(DownloadIntentService.this, e.getMessage());
            }

            @Override
            public void onComplete() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the activity is started from a Service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Uri fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(DownloadIntentService.this, getString(R.string.uri_authority), file);
                } else {
                    fileUri = Uri.fromFile(file);
                }
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                startActivity(intent);
                DownloadNotification.cancel(DownloadIntentService.this);
                // Stops the service once the installer has been launched.
                stopSelf();
            }
        });

    }
}
