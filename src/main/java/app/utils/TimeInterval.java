package app.utils;

import java.util.concurrent.TimeUnit;

/** Times in milliseconds since the epoch. */
public class TimeInterval {

    /** How long a login stays fresh before the splash screen logs the user out. */
    static final long REFRESH_PERIOD = TimeUnit.DAYS.toMillis(1);

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long getNextRefreshTime() {
        return getCurrentTime() + REFRESH_PERIOD;
    }
}
