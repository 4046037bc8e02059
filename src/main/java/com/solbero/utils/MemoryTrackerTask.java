/*
 * A TimerTask that logs the heap's free and total size in thousands of bytes. The percentage is
 * 100 minus the free share, so 300 free of 1000 total prints 70.
 */
package com.solbero.utils;

import android.util.Log;

import java.util.TimerTask;

final class MemoryTrackerTask extends TimerTask {
	private static final String TAG = "MemoryTracker";

    @Override 
    public void run() {
            long totalMemory = Runtime.getRuntime().totalMemory() / 1000;
            long freeMemory = Runtime.getRuntime().freeMemory() / 1000;
            long freePercent = (100 - (freeMemory * 100 / totalMemory));
            Log.v(TAG, "Free:" + freeMemory + "KB " + "Total:" + totalMemory + "KB " + freePercent + "%");
    }
}
