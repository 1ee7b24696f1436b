/* Stand-in for the platform's transaction entry point over the in-memory host store (snapshot / restore). */
package kd.bos.db.tx;

import kd.bos.host.Store;

public class TX {

    private static int depth;
    private static Object snapshot;
    private static boolean rollback;

    public static TXHandle required() {
        if (depth++ == 0) {
            snapshot = Store.snapshot();
            rollback = false;
        }
        return new TXHandle();
    }

    static void markRollback() {
        rollback = true;
    }

    static void close() {
        if (depth > 0 && --depth == 0) {
            if (rollback) {
                Store.restore(snapshot);
            }
            snapshot = null;
        }
    }
}
