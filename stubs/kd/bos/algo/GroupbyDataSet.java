// Stand-in of the platform: a DataSet grouped by some fields, waiting for its aggregates.
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class GroupbyDataSet {

    private final String[] fields;
    private final String[] groupFields;
    private final Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
    private final List<String> outNames = new ArrayList<>();
    private final List<Function<List<Object[]>, Object>> aggs = new ArrayList<>();

    GroupbyDataSet(String[] fields, List<Object[]> rows, String[] groupFields) {
        this.fields = fields;
        this.groupFields = groupFields;
        for (Object[] r : rows) {
            List<Object> key = new ArrayList<>();
            for (String g : groupFields) {
                key.add(r[Row.indexOf(fields, g)]);
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
        }
    }

    private GroupbyDataSet add(String name, Function<List<Object[]>, Object> agg) {
        outNames.add(name);
        aggs.add(agg);
        return this;
    }

    private List<Object> column(List<Object[]> rows, String field) {
        int i = Row.indexOf(fields, field);
        List<Object> values = new ArrayList<>();
        for (Object[] r : rows) {
            if (r[i] != null) {
                values.add(r[i]);
            }
        }
        return values;
    }

    private static BigDecimal decimal(Object v) {
        Number n = DynamicObject.toNumber(v);
        return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
    }

    public GroupbyDataSet sum(String field) {
        return add(field, rows -> column(rows, field).stream().map(GroupbyDataSet::decimal).reduce(BigDecimal.ZERO, BigDecimal::add));
    }

    /** The number of rows in each group, in a column named after the field. */
    public GroupbyDataSet count(String field) {
        return add(field, rows -> rows.size());
    }

    public GroupbyDataSet avg(String field) {
        return add(field, rows -> {
            List<Object> values = column(rows, field);
            BigDecimal sum = values.stream().map(GroupbyDataSet::decimal).reduce(BigDecimal.ZERO, BigDecimal::add);
            return values.isEmpty() ? null : sum.divide(BigDecimal.valueOf(values.size()), 10, RoundingMode.HALF_UP);
        });
    }

    public GroupbyDataSet max(String field) {
        return add(field, rows -> column(rows, field).stream().max(QFilter::compare).orElse(null));
    }

    public GroupbyDataSet min(String field) {
        return add(field, rows -> column(rows, field).stream().min(QFilter::compare).orElse(null));
    }

    public <T> GroupbyDataSet agg(CustomAggFunction<T> function, String field, String alias) {
        return add(alias, rows -> {
            T value = function.newAggValue();
            for (Object v : column(rows, field)) {
                value = function.addValue(value, v);
            }
            return function.getResult(value);
        });
    }

    public DataSet finish() {
        String[] names = new String[groupFields.length + outNames.size()];
        System.arraycopy(groupFields, 0, names, 0, groupFields.length);
        for (int i = 0; i < outNames.size(); i++) {
            names[groupFields.length + i] = outNames.get(i);
        }
        List<Object[]> out = new ArrayList<>();
        groups.forEach((key, rows) -> {
            Object[] r = Arrays.copyOf(key.toArray(), names.length);
            for (int i = 0; i < aggs.size(); i++) {
                r[groupFields.length + i] = aggs.get(i).apply(rows);
            }
            out.add(r);
        });
        return new DataSet(names, out);
    }
}
