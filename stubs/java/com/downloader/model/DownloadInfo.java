/* Stand-in for the ad SDK's download-task record (ByteDance socialbase downloader, renamed; not on Maven Central). */
package com.downloader.model;

public class DownloadInfo {
    private final int id;
    private volatile boolean onlyWifi;

    public DownloadInfo(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }
}
