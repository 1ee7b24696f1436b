/* Stand-in for the platform's transaction handle: a rollback mark restores the host store when the outermost handle closes. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
        TX.markRollback();
    }

    @Override
    public void close() {
        TX.close();
    }
}
