package com.raldavio.runtime.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Utility class to generate ascending micro timestamps within the same millisecond.
 */
public class MonotonicTimeStamp {

    private AtomicLong lastTimeMicros;

    public MonotonicTimeStamp() {
        lastTimeMicros = new AtomicLong(0);
    }

    /**
     * Compares in whole milliseconds; for example, last=5000999 gives 5000, which is past for
     * 4999.
     */
    public boolean isInThePast(long timeInMillis) {
        return (lastTimeMicros.get() / 1000L > timeInMillis);
    }

    /**
     * Generates ascending time stamps in micros that stay within the given millisecond. If the given time is
     * earlier than the last one, the counter is reset to it.
     */
    public long getMicros(long timeInMillis) {
        // Within one millisecond, values go up to 999 and then stay there; for example, for 5 ms
        // the results are 5000, 5001, ... 5999, 5999.
        long micros;
        while (true) {
            long before = lastTimeMicros.get();
            long beforeMillis = before / 1000;
            if (beforeMillis == timeInMillis) {
                if (before % 1000 >= 999) {
                    return timeInMillis * 1000 + 999;
                } else {
                    micros = before + 1L;
                }
            } else if (timeInMillis > beforeMillis) {
                // A newer millisecond starts over at its first microsecond.
                micros = timeInMillis * 1000L;
            } else {
                // An earlier time resets the counter without a CAS, so a concurrent caller may see
                // its value overwritten.
                lastTimeMicros.set(timeInMillis * 1000);
                return timeInMillis * 1000;
            }
            if (lastTimeMicros.compareAndSet(before, micros)) {
                break;
            }
        }
        return micros;
    }
}
