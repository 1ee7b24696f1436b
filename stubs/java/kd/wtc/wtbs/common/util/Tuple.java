/* Stand-in for the suite's pair type: two values, readable as item1/item2 or key/value. */
package kd.wtc.wtbs.common.util;

import java.io.Serializable;

public class Tuple<T1, T2> implements Serializable {

    private static final long serialVersionUID = 1L;

    public final T1 item1;
    public final T2 item2;

    public Tuple(T1 item1, T2 item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    public static <A, B> Tuple<A, B> of(A item1, B item2) {
        return new Tuple<>(item1, item2);
    }

    public T1 getKey() {
        return item1;
    }

    public T2 getValue() {
        return item2;
    }
}
