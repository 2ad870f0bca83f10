/*
 * A fixed-window rate limiter: fire allows at most maxCount calls per window of timeSpan
 * milliseconds, and a new window starts at the first call after the previous window has ended.
 */
package com.raldavio.runtime.network;

public class Throttle {
    private final long timeSpan;
    private final long maxCount;
    private long periodTime;
    private long periodCount;

    public Throttle(long timeSpan, long maxCount) {
        this.timeSpan = timeSpan;
        this.maxCount = maxCount;
    }

    public boolean fire() {
        long nowTime = System.currentTimeMillis();
        // periodTime starts at zero, so the first call opens a window. With 100 per 60,000 ms,
        // calls 1 to 100 pass, and call 101 fails until more than 60,000 ms have passed since the
        // window began.
        if (nowTime > periodTime + timeSpan) {
            periodTime = nowTime;
            periodCount = 1;
            return true;
        } else {
            if (periodCount < maxCount) {
                ++periodCount;
                return true;
            } else {
                return false;
            }
        }
    }
}
