package com.netease.nis.alivedetected;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.galnorex.game.ren.xing_liao.MainActivity;

/**
 * Kind 1 (the only one used): turns the activity's incoming-call screen mode on or off, i.e. shows
 * it over the lock screen, turns the screen on and keeps it on while active.
 */
public final class CallScreenModeTask implements Runnable {
    public final MainActivity activity;
    public final boolean active;
    public final int kind;

    public CallScreenModeTask(MainActivity activity, boolean active, int kind) {
        this.activity = activity;
        this.active = active;
        this.kind = kind;
    }

    @Override
    public void run() {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(active);
            activity.setTurnScreenOn(active);
        } else {
            int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            if (active) window.addFlags(flags); else window.clearFlags(flags);
        }
        if (active) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
