/*
 * Stands in for the platform's kd.bos.algo.DataSet: rows held in memory with their RowMeta. Like
 * the platform's, reading it (next, iteration) consumes it; copy gives a fresh DataSet of the rows
 * not yet read, and map and range give new DataSets.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int cursor;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Row(rowMeta, rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return DataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return DataSet.this.next();
            }
        };
    }

    private List<Object[]> remaining() {
        return rows.subList(cursor, rows.size());
    }

    public DataSet copy() {
        return new DataSet(rowMeta, new ArrayList<>(remaining()));
    }

    public DataSet map(MapFunction function) {
        List<Object[]> mapped = new ArrayList<>();
        for (Object[] row : remaining()) {
            mapped.add(function.map(new Row(rowMeta, row)));
        }
        cursor = rows.size();
        return new DataSet(function.getResultRowMeta(), mapped);
    }

    /** The rows from start (0-based, of those not yet read), at most length of them. */
    public DataSet range(int start, int length) {
        List<Object[]> rest = remaining();
        int from = Math.min(Math.max(start, 0), rest.size());
        int to = Math.min(rest.size(), from + Math.max(length, 0));
        return new DataSet(rowMeta, new ArrayList<>(rest.subList(from, to)));
    }

    @Override
    public void close() {
        cursor = rows.size();
    }

    @Override
    public String toString() {
        return "DataSet" + rowMeta + " rows=" + (rows.size() - cursor);
    }
}
