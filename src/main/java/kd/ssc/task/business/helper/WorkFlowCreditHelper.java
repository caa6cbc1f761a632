/*
 * Reads a per-node credit-control switch from a workflow process definition, and stores or reads a
 * credit sub-score string as a process instance variable. Both lookup entry points resolve a task
 * definition key and a process definition id, from a task_wftask row found by history task id or
 * from a wf_hitaskinst row found by assignment id, and then defer to isOpenCreditControl. Its
 * Boolean answer has three values: null means the node or its switch was not found, so callers
 * must check for null before unboxing.
 */
package kd.ssc.task.business.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFCustomParam;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;

public class WorkFlowCreditHelper {

    private static final Log log = LogFactory.getLog(WorkFlowCreditHelper.class);

    private static final String CREDIT_CONTROL = "creditcontrol_ssc";
    private static final String CREDIT_SUBSCORE_INFO = "creditSubScoreInfo";

    /**
     * Returns null when no task_wftask row has this history id; otherwise returns the answer of
     * isOpenCreditControl for that row's node key and process definition.
     */
    public static Boolean isOpenCreditControlByHisTask(long historyTaskId) {

        DynamicObject sscWfTask = QueryServiceHelper.queryOne("task_wftask", "processdefinitionid,taskdefinitionkey", new QFilter[]{
                new QFilter("taskhistoryid", "=", historyTaskId)});

        if (sscWfTask == null) {
            return null;
        }

        return isOpenCreditControl(sscWfTask.getString("taskdefinitionkey"),
                sscWfTask.getLong("processdefinitionid"));
    }

    /**
     * Returns TRUE only when the matching node has a creditcontrol_ssc parameter whose value is
     * "true" in any case. Returns FALSE when that parameter holds anything else. Returns null when
     * the key is empty, the id is null or 0, no element id equals the key ignoring case, or no
     * matching element carries the parameter.
     */
    public static Boolean isOpenCreditControl(String taskDefinitionKey, Long procDefId) {
        if (StringUtils.isEmpty(taskDefinitionKey) || procDefId == null || procDefId == 0) {
            return null;
        }

        List<WFFlowElement> elements = WorkflowServiceHelper.getProcElementsByProcDefId(procDefId);
        for (WFFlowElement element : elements) {
            if (!StringUtils.equalsIgnoreCase(element.getId(), taskDefinitionKey)) {
                continue;
            }

            // A matched element is cast to WFAuditTask, so the key must name an audit node.
            List<WFCustomParam> customParams = ((WFAuditTask) element).getCustomParams();
            for (WFCustomParam customParam : customParams) {
                if (StringUtils.equalsIgnoreCase(customParam.getNumber(), CREDIT_CONTROL)) {
                    // The first parameter with this number decides the answer; later ones are not
                    // read.
                    return StringUtils.equalsIgnoreCase(customParam.getValue(), "true");
                }
            }
        }

        return null;
    }

    //根据处理人处理的的任务信息，判断是否开启信用分控制
    public static Boolean isOpenCreditControlByTaskId(DynamicObject taskInfo) {
        // assignid holds the wf_hitaskinst id as text, and an empty value yields null.
        String assignId = taskInfo.getString("assignid");
        if (StringUtils.isEmpty(assignId)){
            return null;
        }

        DynamicObject wfTask = getWfHiTaskInst(Long.parseLong(assignId));
        if (wfTask == null){
            return null;
        }

        return isOpenCreditControl(wfTask.getString("taskdefinitionkey"), wfTask.getLong("processdefinitionid"));
    }


    /**
     * Returns null when no history task instance has this id; the selected columns include the two
     * that isOpenCreditControlByTaskId reads.
     */
    public static DynamicObject getWfHiTaskInst(long assignId){
        return QueryServiceHelper.queryOne("wf_hitaskinst", "name,processdefinitionid, processinstanceid, taskdefinitionkey", new QFilter[]{
                new QFilter("id", "=", assignId)});
    }

    private static String getTaskDefinitionKey(long historyTaskId) {
        DynamicObject sscWfTask = QueryServiceHelper.queryOne("task_wftask", "taskdefinitionkey", new QFilter[]{
                new QFilter("taskhistoryid", "=", historyTaskId)});

        if (sscWfTask == null) {
            return "";
        }

        return sscWfTask.getString("taskdefinitionkey");
    }

    public static void updateWfVariable(Long procInstId, String value) {
        // Writes under the same variable name that getWfVariable reads.
        WorkflowServiceHelper.setProcessInstanceVariable(procInstId, CREDIT_SUBSCORE_INFO, value);
    }

    public static String getWfVariable(Long procInstId) {
        Map<String, Object> variablesByProcInstId = WorkflowServiceHelper.getVariablesByProcInstId(procInstId, new String[]{CREDIT_SUBSCORE_INFO});
        // A null or empty map gives null; a non-empty map without the key also gives null through
        // get.
        if (variablesByProcInstId == null || variablesByProcInstId.isEmpty()) {
            return null;
        }

        return (String) variablesByProcInstId.get(CREDIT_SUBSCORE_INFO);
    }
}
