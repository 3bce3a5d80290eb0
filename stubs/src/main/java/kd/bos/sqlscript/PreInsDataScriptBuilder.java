/*
 * Stands in for the platform's kd.bos.sqlscript.PreInsDataScriptBuilder: turns the rows of
 * "select <fields> from <table> where <condition>" into INSERT statements, one per line, with the
 * values written as SQL literals (texts quoted with '' for ', NULL, numbers, TIMESTAMP '...').
 * Long texts stay in the statements, so the answer never holds an "xml" side file.
 */
package kd.bos.sqlscript;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DBRoute;
import kd.bos.stub.Database;

public class PreInsDataScriptBuilder {

    /** Answers {"sql": the statements joined by line breaks, "" when no row matches}. */
    public Map<String, Object> genInsertSQLScript(DBRoute route, String table, String exportFields, String whereCondition,
        Object unused1, Object unused2) {
        List<Object[]> rows = Database.queryRows("select " + exportFields + " from " + table + " where " + whereCondition);
        List<String> statements = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            List<String> values = new ArrayList<>(row.length);
            for (Object v : row) {
                values.add(literal(v));
            }
            statements.add("INSERT INTO " + table + " (" + exportFields + ") VALUES (" + String.join(",", values) + ");");
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("sql", String.join("\r\n", statements));
        return result;
    }

    private static String literal(Object v) {
        if (v == null) {
            return "NULL";
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Date) {
            return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) v) + "'";
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }
}
