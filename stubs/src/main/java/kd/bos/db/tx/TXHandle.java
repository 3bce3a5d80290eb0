/* Stands in for the platform's kd.bos.db.tx.TXHandle: an open transaction; closing it commits unless it was marked for rollback. */
package kd.bos.db.tx;

import java.sql.Connection;

import kd.bos.stub.Database;

public class TXHandle implements AutoCloseable {
    private final Connection connection;
    private final TXHandle outer;
    private boolean rollback;

    TXHandle(Connection connection, TXHandle outer) {
        this.connection = connection;
        this.outer = outer;
    }

    public void markRollback() {
        rollback = true;
        if (outer != null) {
            outer.markRollback();
        }
    }

    @Override
    public void close() {
        if (outer == null) {
            Database.end(connection, !rollback);
            TX.ended(this);
        }
    }
}
