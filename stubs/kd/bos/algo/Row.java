// Stand-in of the platform: one row of a DataSet.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final String[] fields;
    private final Object[] values;

    public Row(String[] fields, Object[] values) {
        this.fields = fields;
        this.values = values;
    }

    static int indexOf(String[] fields, String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String name) {
        return values[indexOf(fields, name)];
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    public Long getLong(String name) {
        Object v = get(name);
        return v == null ? null : DynamicObject.toNumber(v).longValue();
    }

    public Integer getInteger(String name) {
        Object v = get(name);
        return v == null ? null : DynamicObject.toNumber(v).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Boolean getBoolean(String name) {
        Object v = get(name);
        return v == null ? null : DynamicObject.toBoolean(v);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    Object[] values() {
        return values;
    }
}
