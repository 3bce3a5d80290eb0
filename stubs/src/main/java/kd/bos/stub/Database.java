/*
 * Part of the stand-in platform (not a platform class): the one H2 database behind every DBRoute.
 * Its URL is the system property kd.db.url (default jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1). The tables
 * are created from the entity metadata on first use. A transaction opened by TX binds its
 * connection to the thread, and every statement of that thread runs on it until it closes.
 */
package kd.bos.stub;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import org.h2.jdbcx.JdbcConnectionPool;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

public final class Database {

    /** Handles a result set; may throw SQLException. */
    public interface ResultHandler<T> {
        T handle(ResultSet rs) throws SQLException;
    }

    private static JdbcConnectionPool pool;
    private static final ThreadLocal<Deque<Connection>> TX_CONNECTIONS = ThreadLocal.withInitial(ArrayDeque::new);

    private Database() {
    }

    private static synchronized JdbcConnectionPool pool() {
        if (pool == null) {
            String url = System.getProperty("kd.db.url", "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");
            pool = JdbcConnectionPool.create(url, "sa", "");
            pool.setMaxConnections(64);
            Metadata.createSchema();
        }
        return pool;
    }

    /** A new pooled connection, created before the schema exists (used by the schema builder). */
    static Connection rawConnection() throws SQLException {
        return pool.getConnection();
    }

    /** Opens a transaction on a new connection bound to this thread. */
    public static Connection begin() {
        try {
            Connection con = pool().getConnection();
            con.setAutoCommit(false);
            TX_CONNECTIONS.get().push(con);
            return con;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the innermost transaction of this thread, committing or rolling back. */
    public static void end(Connection con, boolean commit) {
        Deque<Connection> stack = TX_CONNECTIONS.get();
        stack.remove(con);
        try (Connection c = con) {
            if (commit) {
                c.commit();
            } else {
                c.rollback();
            }
            c.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a statement; with a handler it is a query whose result set the handler reads. */
    public static <T> T run(String sql, Object[] params, ResultHandler<T> handler) {
        return withStatement(sql, params, ps -> {
            if (handler == null) {
                ps.execute();
                return null;
            }
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static int update(String sql, Object... params) {
        return withStatement(sql, params, PreparedStatement::executeUpdate);
    }

    private interface StatementWork<T> {
        T run(PreparedStatement ps) throws SQLException;
    }

    /** Prepares and binds the statement on the thread's transaction connection, or on a pooled one. */
    private static <T> T withStatement(String sql, Object[] params, StatementWork<T> work) {
        Connection txCon = TX_CONNECTIONS.get().peek();
        try {
            Connection con = txCon != null ? txCon : pool().getConnection();
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bind(ps, params);
                return work.run(ps);
            } finally {
                if (txCon == null) {
                    con.close();
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [SQL: " + sql + "]", e);
        }
    }

    public static void execute(String sql, Object... params) {
        run(sql, params, null);
    }

    /** Runs a script of statements separated by semicolons at line ends. */
    public static void runScript(String script) {
        for (String statement : script.split(";\\s*(\\r?\\n|$)")) {
            if (!statement.replaceAll("(?m)^\\s*(--.*|/\\*.*\\*/)?\\s*$", "").trim().isEmpty()) {
                execute(statement.trim());
            }
        }
    }

    public static List<Object[]> queryRows(String sql, Object... params) {
        return run(sql, params, rs -> {
            List<Object[]> rows = new ArrayList<>();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = value(rs, i + 1);
                }
                rows.add(row);
            }
            return rows;
        });
    }

    /** Runs a query and keeps all its rows in a DataSet whose fields are the column labels. */
    public static DataSet queryDataSet(String sql, Object... params) {
        return run(sql, params, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            Field[] fields = new Field[n];
            for (int i = 0; i < n; i++) {
                fields[i] = new Field(md.getColumnLabel(i + 1).toLowerCase(), dataType(md.getColumnType(i + 1)));
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = value(rs, i + 1);
                }
                rows.add(row);
            }
            return new DataSet(new RowMeta(fields), rows);
        });
    }

    public static synchronized long nextId() {
        return run("SELECT NEXT VALUE FOR kd_id_seq", null, rs -> {
            rs.next();
            return rs.getLong(1);
        });
    }

    static DataType dataType(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT:
                return DataType.LongType;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return DataType.IntegerType;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return DataType.BigDecimalType;
            case Types.BOOLEAN:
                return DataType.BooleanType;
            case Types.DATE:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return DataType.TimestampType;
            default:
                return DataType.StringType;
        }
    }

    static Object value(ResultSet rs, int index) throws SQLException {
        Object v = rs.getObject(index);
        if (v instanceof Timestamp || v instanceof java.sql.Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof java.time.LocalDateTime) {
            return new Date(Timestamp.valueOf((java.time.LocalDateTime) v).getTime());
        }
        if (v instanceof java.sql.Clob) {
            java.sql.Clob clob = (java.sql.Clob) v;
            return clob.getSubString(1, (int) clob.length());
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        return v;
    }

    static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof Date && !(p instanceof Timestamp)) {
                p = new Timestamp(((Date) p).getTime());
            } else if (p instanceof Boolean) {
                p = ((Boolean) p) ? "1" : "0";
            } else if (p instanceof Enum) {
                p = p.toString();
            }
            ps.setObject(i + 1, p);
        }
    }
}
