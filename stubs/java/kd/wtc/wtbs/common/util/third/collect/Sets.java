/* Stand-in for the suite's copy of Guava's Sets: set factories. */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.Arrays;
import java.util.HashSet;

public final class Sets {

    private Sets() {
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return new HashSet<>(Arrays.asList(elements));
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
        return new HashSet<>(Math.max(16, (int) (expectedSize / 0.75f) + 1));
    }
}
