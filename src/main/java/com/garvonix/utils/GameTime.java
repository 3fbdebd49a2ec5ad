package com.garvonix.utils;

import java.util.concurrent.TimeUnit;

/**
 * GameTime class using millis as time.
 *
 * Counts from a given start time, advanced by System.nanoTime() rather than the wall clock.
 */
public class GameTime {

    private final long mStartTimeMillis;
    private long mStartSystemNanoTime;

    public GameTime(long startTimeMillis) {
        mStartTimeMillis = startTimeMillis;
        mStartSystemNanoTime = System.nanoTime();
    }

    public long currentTimeMillis() {
        // nanoTime is monotonic, so wall-clock changes don't shift game time. The conversion
        // truncates: 1,999,999 ns counts as 1 ms. Example: start 1000 ms plus 2.5 s elapsed gives
        // 3500.
        long timePassed = TimeUnit.MILLISECONDS.convert(System.nanoTime() - mStartSystemNanoTime, TimeUnit.NANOSECONDS);
        return mStartTimeMillis + timePassed;
    }

}
