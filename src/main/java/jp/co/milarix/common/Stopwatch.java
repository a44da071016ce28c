/*
 * Records a start moment and reports the milliseconds elapsed since it.
 */
package jp.co.milarix.common;

import android.os.SystemClock;

public class Stopwatch {
    
    public final long startWallTime;
    private final long startElapsed;
    public long stopTime = -1l;
    private long lastElapsed;

    private Stopwatch() {
        this.startWallTime = System.currentTimeMillis();
        // Elapsed time uses elapsedRealtime, which keeps counting through sleep and ignores
        // wall-clock changes; startWallTime only records the start moment.
        this.startElapsed = SystemClock.elapsedRealtime();
        this.lastElapsed = this.startElapsed;
    }

    public static Stopwatch create() {
        return new Stopwatch();
    }

    public long getElapsed() {
        return SystemClock.elapsedRealtime() - this.startElapsed;
    }
}
