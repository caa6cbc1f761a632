// Stand-in of the platform: turns a filter condition's rows into QFilters. Each row's compareType is
// a QFilter operator; its values are plain values or {"value": v} objects; rows join left to right.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {

    private final FilterCondition condition;
    private final List<QFilter> qFilters = new ArrayList<>();

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.condition = condition;
    }

    public void buildFilter(boolean ignoreEmpty) {
        qFilters.clear();
        QFilter result = null;
        String logic = "0";
        for (SimpleFilterRow row : condition.getFilterRow()) {
            List<Object> values = new ArrayList<>();
            for (Object v : row.getValue()) {
                values.add(v instanceof Map ? ((Map<?, ?>) v).get("value") : v);
            }
            String cp = row.getCompareType();
            Object value = cp.toLowerCase().contains("in") ? values : values.isEmpty() ? null : values.get(0);
            QFilter f = new QFilter(row.getFieldName(), cp, value);
            result = result == null ? f : "1".equals(logic) ? result.or(f) : result.and(f);
            logic = row.getLogic();
        }
        if (result != null) {
            qFilters.add(result);
        }
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
