/*
 * Checks how WorkFlowCreditHelper finds whether credit control is on for a workflow node. It
 * starts from the node itself, from a task history id through task_wftask, or from a task's
 * assignid through wf_hitaskinst. Each path ends in the customparam entries of the wf_flowelement
 * row with the same process definition and element id. It also stores and reads the credit
 * variable of a process instance.
 */
package kd.ssc.task.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

class WorkFlowCreditHelperTest {

    @Test
    void creditControlFlagOfANode() throws Exception {
        DataStore.reset();
        DataLoader.loadText("{\"entities\": {"
                + "\"wf_flowelement\": [{\"id\": 1, \"procdefid\": 70, \"elementid\": \"audit1\","
                + "   \"customparam\": [{\"number\": \"other\", \"value\": \"true\"}, {\"number\": \"CreditControl_SSC\", \"value\": \"TRUE\"}]},"
                + "  {\"id\": 2, \"procdefid\": 70, \"elementid\": \"audit2\", \"customparam\": [{\"number\": \"creditcontrol_ssc\", \"value\": \"no\"}]},"
                + "  {\"id\": 3, \"procdefid\": 70, \"elementid\": \"audit3\"}],"
                + "\"task_wftask\": [{\"id\": 5, \"taskhistoryid\": 800, \"processdefinitionid\": 70, \"taskdefinitionkey\": \"AUDIT1\"}],"
                + "\"wf_hitaskinst\": [{\"id\": 900, \"name\": \"n\", \"processdefinitionid\": 70, \"processinstanceid\": 3,"
                + "   \"taskdefinitionkey\": \"audit2\"}]}}");
        // Name and value match whatever their case: CreditControl_SSC with TRUE counts as on, and
        // the other param is ignored.
        assertEquals(true, WorkFlowCreditHelper.isOpenCreditControl("audit1", 70L));
        assertEquals(false, WorkFlowCreditHelper.isOpenCreditControl("audit2", 70L));
        // A node without the parameter, or process definition 0, gives null rather than false.
        assertNull(WorkFlowCreditHelper.isOpenCreditControl("audit3", 70L));
        assertNull(WorkFlowCreditHelper.isOpenCreditControl("audit1", 0L));
        // History 800 leads to key AUDIT1, which still matches element audit1.
        assertEquals(true, WorkFlowCreditHelper.isOpenCreditControlByHisTask(800L));
        assertNull(WorkFlowCreditHelper.isOpenCreditControlByHisTask(801L));

        DynamicObject task = new DynamicObject("task_task");
        task.set("assignid", "900");
        // The assignid is text; 900 names the history task on node audit2, whose value no means
        // off.
        assertEquals(false, WorkFlowCreditHelper.isOpenCreditControlByTaskId(task));
        task.set("assignid", "901");
        assertNull(WorkFlowCreditHelper.isOpenCreditControlByTaskId(task));
        assertEquals(3L, WorkFlowCreditHelper.getWfHiTaskInst(900L).getLong("processinstanceid"));
    }

    @Test
    void creditSubScoreVariableRoundTrips() {
        DataStore.reset();
        // Nothing stored reads as null; after the update instance 3 returns the same JSON while
        // instance 4 still has none.
        assertNull(WorkFlowCreditHelper.getWfVariable(3L));
        WorkFlowCreditHelper.updateWfVariable(3L, "{\"score\":2}");
        assertEquals("{\"score\":2}", WorkFlowCreditHelper.getWfVariable(3L));
        assertNull(WorkFlowCreditHelper.getWfVariable(4L));
    }
}
