// Stand-in of the platform: an in-memory result set with named columns.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final String[] fields;
    private final List<Object[]> rows;
    private int cursor;

    public DataSet(String[] fields, List<Object[]> rows) {
        this.fields = fields;
        this.rows = rows;
    }

    public String[] getFieldNames() {
        return fields;
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return new Row(fields, rows.get(cursor++));
    }

    /** The rows not read yet. */
    List<Object[]> remaining() {
        List<Object[]> rest = new ArrayList<>(rows.subList(cursor, rows.size()));
        cursor = rows.size();
        return rest;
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

    public boolean isEmpty() {
        return !hasNext();
    }

    public DataSet select(String... selectFields) {
        List<String> names = new ArrayList<>();
        for (String f : selectFields) {
            for (String s : f.split(",")) {
                names.add(s.trim());
            }
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : remaining()) {
            Object[] o = new Object[names.size()];
            for (int i = 0; i < o.length; i++) {
                o[i] = r[Row.indexOf(fields, names.get(i))];
            }
            out.add(o);
        }
        return new DataSet(names.toArray(new String[0]), out);
    }

    public GroupbyDataSet groupBy(String[] groupFields) {
        return new GroupbyDataSet(fields, remaining(), groupFields == null ? new String[0] : groupFields);
    }

    /**
     * The close method has an empty body in this stub, while the platform's DataSet holds query
     * resources that closing releases.
     */
    @Override
    public void close() {
    }
}
