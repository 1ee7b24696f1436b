/* Stand-in for the platform's id generator: increasing longs, restarted when the host store is cleared. */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {

    private static final long BASE = 100000000000L;
    private static final AtomicLong NEXT = new AtomicLong(BASE);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }

    public static void reset() {
        NEXT.set(BASE);
    }
}
