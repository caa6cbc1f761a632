// Stand-in of the platform: a filter on a property path, evaluated in memory.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    private static final Pattern CLAUSE = Pattern.compile("\\s*([\\w.]+)\\s*(>=|<=|!=|<>|=|>|<|not like|like)\\s*\\?\\s*",
            Pattern.CASE_INSENSITIVE);

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Parses "a >= ? and b <= ?" style text; the clauses join left to right. */
    public static QFilter of(String expression, Object... params) {
        String[] parts = expression.split("(?i)\\s+(?=(and|or)\\s)");
        QFilter result = null;
        int p = 0;
        for (String part : parts) {
            String joint = part.trim().toLowerCase().startsWith("or ") ? "or" : "and";
            String clause = part.trim().replaceFirst("(?i)^(and|or)\\s+", "");
            Matcher m = CLAUSE.matcher(clause);
            if (!m.matches()) {
                throw new IllegalArgumentException("unsupported filter: " + clause);
            }
            QFilter f = new QFilter(m.group(1), m.group(2), params[p++]);
            result = result == null ? f : "or".equals(joint) ? result.or(f) : result.and(f);
        }
        return result;
    }

    /** Evaluates the filter; the resolver gives the values of a path (several through an entry). */
    public boolean test(Function<String, List<Object>> resolver) {
        boolean result = testSelf(resolver);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(resolver);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(Function<String, List<Object>> resolver) {
        List<Object> values = resolver.apply(property);
        if (values.isEmpty()) {
            values = Arrays.asList((Object) null);
        }
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "not like".equals(cp);
        for (Object v : values) {
            // As in SQL, a missing value passes no negative operator.
            if (v == null && negative) {
                continue;
            }
            if (compareOne(v) != negative) {
                return true;
            }
        }
        return false;
    }

    /** For a negative operator, true means the value equals (or is in, or is like) the operand. */
    private boolean compareOne(Object v) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return equal(v, value);
            case ">":
                return v != null && value != null && compare(v, value) > 0;
            case ">=":
                return v != null && value != null && compare(v, value) >= 0;
            case "<":
                return v != null && value != null && compare(v, value) < 0;
            case "<=":
                return v != null && value != null && compare(v, value) <= 0;
            case "in":
            case "not in":
                return in(v);
            case "like":
            case "not like":
                return v != null && like(String.valueOf(v), String.valueOf(value));
            default:
                throw new IllegalArgumentException("unsupported operator: " + cp);
        }
    }

    private boolean in(Object v) {
        Collection<?> items;
        if (value instanceof Collection) {
            items = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            items = Arrays.asList((Object[]) value);
        } else if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            items = list;
        } else {
            items = Arrays.asList(value);
        }
        for (Object item : items) {
            if (equal(v, item)) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(String v, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(v).matches();
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /** Values compare by meaning: numbers across types, "1"/"0" with booleans, ids with rows. */
    public static boolean equal(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return DynamicObject.toBoolean(a) == DynamicObject.toBoolean(b);
        }
        if (isNumeric(a) && isNumeric(b)) {
            return compare(a, b) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.toString().equals(b.toString());
    }

    private static boolean isNumeric(Object v) {
        return v instanceof Number || v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?");
    }

    /** Orders two values; nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (isNumeric(a) && isNumeric(b)) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("(" + property + " " + cp + " " + value + ")");
        nests.forEach(n -> s.append(' ').append(n[0]).append(' ').append(n[1]));
        return s.toString();
    }
}
