/*
 * Holds the state of an update download: a progress number and the bytes received and expected.
 * Each is set on its own, and nothing here derives progress from the two sizes or checks that they
 * agree.
 */
package com.welrirel.zhijianjxc.bean;

/**
 * Progress of the update download, as the download notification shows it.
 */
public class Download {

    private int progress;
    private long currentFileSize;
    private long totalFileSize;

    public int getProgress() {
        return progress;
    }

    public long getCurrentFileSize() {
        return currentFileSize;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setCurrentFileSize(long currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }
}
