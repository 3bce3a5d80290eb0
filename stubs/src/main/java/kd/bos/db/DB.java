/* Stands in for the platform's kd.bos.db.DB: plain SQL on a route, here the H2 database. */
package kd.bos.db;

import kd.bos.algo.DataSet;
import kd.bos.stub.Database;

public final class DB {
    private DB() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return Database.queryDataSet(sql);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return Database.queryDataSet(sql, params);
    }
}
