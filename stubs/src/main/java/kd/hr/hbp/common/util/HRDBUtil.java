/* Stands in for the HR base layer's kd.hr.hbp.common.util.HRDBUtil: plain SQL on a route, here the H2 database. */
package kd.hr.hbp.common.util;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.stub.Database;

public final class HRDBUtil {
    private HRDBUtil() {
    }

    public static boolean execute(DBRoute route, String sql) {
        Database.execute(sql);
        return true;
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        Database.execute(sql, params);
        return true;
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return Database.update(sql, params);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Database.run(sql, params, rs -> {
            try {
                return handler.handle(rs);
            } catch (java.sql.SQLException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * This stub ignores algoKey and route and always queries H2, whereas the platform's HRDBUtil
     * queries the database the route names.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return Database.queryDataSet(sql, params);
    }
}
