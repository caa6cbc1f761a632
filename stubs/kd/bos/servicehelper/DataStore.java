// Stand-in of the platform: the one in-memory data store behind every service helper.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

public final class DataStore {

    private static final Map<String, Map<Object, DynamicObject>> ENTITIES = new HashMap<>();

    private DataStore() {
    }

    /** Clears rows, databases, test plug-ins, workflow variables and the current user. */
    public static synchronized void reset() {
        ENTITIES.clear();
        DB.reset();
        OperationServiceHelper.reset();
        WorkflowServiceHelper.reset();
        RequestContext.get().setCurrUserId(0L);
    }

    static Map<Object, DynamicObject> table(String entity) {
        return ENTITIES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /**
     * Stores a copy of the row; a row whose id is 0 or null gets a new id. A row loaded with only
     * some properties updates those and keeps the stored others.
     */
    public static synchronized Object put(DynamicObject row) {
        assignIds(row);
        DynamicObject copy = row.copy();
        DynamicObject stored = table(row.getDataEntityType().getName()).putIfAbsent(key(row.getPkValue()), copy);
        if (stored != null) {
            stored.getValues().putAll(copy.getValues());
        }
        return row.getPkValue();
    }

    private static void assignIds(DynamicObject row) {
        Object pk = row.getPkValue();
        if (pk == null || (pk instanceof String ? "0".equals(pk) || ((String) pk).isEmpty() : DynamicObject.toNumber(pk).longValue() == 0L)) {
            row.set("id", DB.genLongId(row.getDataEntityType().getName()));
        }
        for (Object v : row.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(DataStore::assignIds);
            }
        }
    }

    public static synchronized DynamicObject get(String entity, Object pk) {
        Map<Object, DynamicObject> t = ENTITIES.get(entity);
        DynamicObject row = t == null || pk == null ? null : t.get(key(pk));
        return row == null ? null : row.copy();
    }

    public static synchronized void delete(String entity, Object pk) {
        table(entity).remove(key(pk));
    }

    /** Copies of the stored rows of an entity, in insertion order. */
    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> list = new ArrayList<>();
        table(entity).values().forEach(r -> list.add(r.copy()));
        return list;
    }

    private static Object key(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).matches("-?\\d{1,18}")) {
            return Long.parseLong((String) pk);
        }
        return pk;
    }

    /** The stored row that a reference points at, or the reference itself. */
    public static DynamicObject resolveRef(DynamicObject ref) {
        if (ref == null || ref.getDataEntityType().getName() == null) {
            return ref;
        }
        DynamicObject row = get(ref.getDataEntityType().getName(), ref.getPkValue());
        return row == null ? ref : row;
    }

    /**
     * The values of a path on a row. References are read from the store; an entry gives the values
     * of each of its rows, or of the one row chosen for it in {@code chosen}.
     */
    public static List<Object> resolve(DynamicObject row, String path, Map<String, DynamicObject> chosen) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            List<Object> next = new ArrayList<>();
            boolean last = i == parts.length - 1;
            for (Object o : current) {
                if (!(o instanceof DynamicObject)) {
                    if (o != null && last && "id".equals(parts[i])) {
                        next.add(o);
                    }
                    continue;
                }
                DynamicObject d = (DynamicObject) o;
                if (d.getDataEntityType().getName() != null && !d.containsProperty(parts[i])
                        && !parts[i].equals("id")) {
                    d = resolveRef(d);
                }
                Object v = d.get(parts[i]);
                if (v instanceof DynamicObjectCollection && !last) {
                    DynamicObject pick = chosen == null ? null : chosen.get(parts[i]);
                    if (pick != null) {
                        next.add(pick);
                    } else {
                        next.addAll((DynamicObjectCollection) v);
                    }
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    /** The first entry that a path goes through on this entity's rows, or null. */
    private static String entryOf(List<DynamicObject> rows, String path) {
        String head = path.split("\\.")[0];
        if (!path.contains(".")) {
            return null;
        }
        for (DynamicObject r : rows) {
            if (r.getValues().get(head) instanceof DynamicObjectCollection) {
                return head;
            }
        }
        return null;
    }

    /** One selected column: its path and the name it is given. */
    public static String[][] parseSelect(String selectFields) {
        List<String[]> cols = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String s = item.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] words = s.split("\\s+");
            String alias = words.length >= 3 && "as".equalsIgnoreCase(words[1]) ? words[2] : words[words.length - 1];
            cols.add(new String[]{words[0], alias});
        }
        return cols.toArray(new String[0][]);
    }

    /** Whether a row, with the entry rows chosen for it, passes every filter. */
    public static boolean matches(DynamicObject row, Map<String, DynamicObject> chosen, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(path -> resolve(row, path, chosen))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Stored rows of an entity that pass the filters, ordered. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (matches(row, null, filters)) {
                result.add(row.copy());
            }
        }
        sort(result, orderBy);
        return result;
    }

    /**
     * A flat query: one row per stored row, or per row of the entry that the select list goes
     * through. Each column holds the value of its path, a reference column the referenced id.
     */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
                                                             String orderBy, int top) {
        String[][] cols = parseSelect(selectFields);
        List<DynamicObject> rows = new ArrayList<>(table(entity).values());
        String entry = null;
        for (String[] col : cols) {
            entry = entry == null ? entryOf(rows, col[0]) : entry;
        }
        DynamicObjectCollection result = new DynamicObjectCollection(entity);
        for (DynamicObject row : rows) {
            List<Map<String, DynamicObject>> contexts = new ArrayList<>();
            Object entryRows = entry == null ? null : row.getValues().get(entry);
            if (entryRows instanceof DynamicObjectCollection && !((DynamicObjectCollection) entryRows).isEmpty()) {
                for (DynamicObject e : (DynamicObjectCollection) entryRows) {
                    Map<String, DynamicObject> chosen = new HashMap<>();
                    chosen.put(entry, e);
                    contexts.add(chosen);
                }
            } else {
                contexts.add(null);
            }
            for (Map<String, DynamicObject> chosen : contexts) {
                if (!matches(row, chosen, filters)) {
                    continue;
                }
                DynamicObject flat = new DynamicObject(entity);
                for (String[] col : cols) {
                    List<Object> values = resolve(row, col[0], chosen);
                    Object v = values.isEmpty() ? null : values.get(0);
                    flat.getValues().put(col[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
                result.add(flat);
            }
        }
        sort(result, orderBy);
        if (top >= 0 && result.size() > top) {
            result.subList(top, result.size()).clear();
        }
        return result;
    }

    /** Sorts rows by an order-by text such as "level, name desc". */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String item : orderBy.split(",")) {
            String[] words = item.trim().split("\\s+");
            Comparator<DynamicObject> c = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        rows.sort(cmp);
    }

    /** A stored row's copy with only the properties that the select list names (and id). */
    public static DynamicObject select(DynamicObject row, String selectFields) {
        if (selectFields == null || selectFields.trim().isEmpty() || selectFields.trim().equals("*")) {
            return row;
        }
        DynamicObject result = new DynamicObject(row.getDataEntityType().getName());
        result.getValues().put("id", row.getPkValue());
        Arrays.stream(parseSelect(selectFields)).map(c -> c[0].split("\\.")[0]).forEach(p -> {
            String name = p.endsWith("_id") && !row.containsProperty(p) ? p.substring(0, p.length() - 3) : p;
            if (row.containsProperty(name)) {
                result.getValues().put(name, row.getValues().get(name));
            }
        });
        return result;
    }
}
