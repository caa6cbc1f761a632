// Stand-in of the platform: process elements from the store's wf_flowelement rows, and
// process-instance variables.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFCustomParam;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;

public class WorkflowServiceHelper {

    /**
     * Variables live only in this in-memory map until reset, not in a process engine.
     */
    private static final Map<Long, Map<String, Object>> VARIABLES = new HashMap<>();

    public static synchronized void reset() {
        VARIABLES.clear();
    }

    /** Rows of wf_flowelement (procdefid, elementid, customparam: number, value) of the definition. */
    public static List<WFFlowElement> getProcElementsByProcDefId(Long procDefId) {
        List<WFFlowElement> elements = new ArrayList<>();
        for (DynamicObject row : DataStore.find("wf_flowelement", new QFilter("procdefid", "=", procDefId).toArray(), null)) {
            // Every row becomes a WFAuditTask here, whatever element it stands for, while the
            // platform's process definitions also hold other kinds of elements.
            WFAuditTask task = new WFAuditTask();
            task.setId(row.getString("elementid"));
            for (DynamicObject p : row.getDynamicObjectCollection("customparam")) {
                WFCustomParam param = new WFCustomParam();
                param.setNumber(p.getString("number"));
                param.setValue(p.getString("value"));
                task.getCustomParams().add(param);
            }
            elements.add(task);
        }
        return elements;
    }

    public static synchronized void setProcessInstanceVariable(Long procInstId, String name, Object value) {
        VARIABLES.computeIfAbsent(procInstId, k -> new HashMap<>()).put(name, value);
    }

    public static synchronized Map<String, Object> getVariablesByProcInstId(Long procInstId, String[] names) {
        Map<String, Object> all = VARIABLES.getOrDefault(procInstId, new HashMap<>());
        Map<String, Object> result = new HashMap<>();
        for (String name : names) {
            if (all.containsKey(name)) {
                result.put(name, all.get(name));
            }
        }
        return result;
    }
}
