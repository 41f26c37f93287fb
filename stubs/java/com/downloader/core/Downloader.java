/* Stand-in for the ad SDK's download manager (ByteDance socialbase downloader, renamed; not on Maven Central): records which tasks were paused, resumed or deleted; it downloads nothing. */
package com.downloader.core;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Downloader {
    private static Downloader instance;

    public final List<Integer> paused = new CopyOnWriteArrayList<>();
    public final List<Integer> resumed = new CopyOnWriteArrayList<>();
    public final List<Integer> deleted = new CopyOnWriteArrayList<>();

    public static synchronized Downloader getInstance(Context context) {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    public void pause(int id) {
        paused.add(id);
    }

    public void resume(int id) {
        resumed.add(id);
    }

    public void delete(int id) {
        deleted.add(id);
    }
}
