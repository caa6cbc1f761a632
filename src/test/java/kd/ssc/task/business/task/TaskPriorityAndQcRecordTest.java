/*
 * Exercises the task-priority update and the quality-check operation-record helpers against an
 * in-memory store that each test refills from one JSON fixture of entity rows and SQL inserts. The
 * priority test sends several bills through a helper that pairs bill ids with bill types. It then
 * checks the per-bill results, and that only the one accepted change reaches the task and the
 * state-change log. The record tests create rows singly and in batch, and move a task's records to
 * a history task id.
 */
package kd.ssc.task.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.quality.QualityOperationEnum;

class TaskPriorityAndQcRecordTest {

    /**
     * Tasks B1 to B5 share type 100 and level 13, except that B2 differs from B1 in the last
     * column, B3 in the third and B4 in its level 11 (ids and bill numbers aside); task_task holds
     * only tasks 1 and 4 with persons 31 and 34, and records 701 and 702 belong to task 1, 703 to
     * task 4.
     */
    private static final String DATA = """
            {"user": 10, "entities": {
             "bos_formmeta": [{"id": "900", "number": "er_bill"}],
             "task_task": [{"id": 1, "tasklevelid": {"entity": "task_tasklevel", "id": 13}, "personid": {"entity": "bos_user", "id": 31}},
                           {"id": 4, "tasklevelid": {"entity": "task_tasklevel", "id": 11}, "personid": {"entity": "bos_user", "id": 34}}],
             "task_qcoperationrecord": [{"id": 701, "taskid": 1}, {"id": 702, "taskid": 1}, {"id": 703, "taskid": 4}]},
             "sql": {"ssc": [
              "insert into t_tk_tasklevel values (11, 1), (12, 2), (13, 3)",
              "insert into t_tk_taskmainbill values (100, '900')",
              "insert into t_tk_taskrulebill values (100, 1, 500), (100, 2, 501)",
              "insert into t_tk_levelentry values (500, 11, 24), (500, 13, 48), (501, 12, 24)",
              "insert into t_tk_task values (1, 'B1', 1, 'NO1', 100, 's', 13, 0, '1'), (2, 'B2', 1, 'NO2', 100, 's', 13, 0, '9'), (3, 'B3', 2, 'NO3', 100, 's', 13, 0, '1'), (4, 'B4', 1, 'NO4', 100, 's', 11, 0, '2'), (5, 'B5', 1, 'NO5', 100, 's', 13, 0, '3')"]}}
            """;

    @BeforeEach
    void setUp() throws Exception {
        // Resetting first keeps rows written by one test, such as the state change, out of the
        // next.
        DataStore.reset();
        DataLoader.loadText(DATA);
    }

    /**
     * Arguments come in pairs of bill id then bill type, so an odd count reads past the end;
     * results are keyed by billId, so a bill sent twice keeps only its last result.
     */
    private static Map<String, Map<String, Object>> update(Integer target, String... billIdAndTypes) {
        List<Map<String, Object>> bills = new ArrayList<>();
        for (int i = 0; i < billIdAndTypes.length; i += 2) {
            Map<String, Object> bill = new HashMap<>();
            bill.put("billId", billIdAndTypes[i]);
            bill.put("billType", billIdAndTypes[i + 1]);
            bills.add(bill);
        }
        Map<String, Map<String, Object>> byBill = new HashMap<>();
        TaskPriorityHelper.updateTaskPriority(bills, target).forEach(r -> byBill.put((String) r.get("billId"), r));
        return byBill;
    }

    @Test
    void updateTaskPriorityChecksEachTaskAndSavesTheRaisedOne() {
        // B1 is the only bill that passes every check and each other bill fails a different one;
        // B5's bill type is absent from bos_formmeta and B6 has no task row at all.
        Map<String, Map<String, Object>> res = update(1, "B1", "er_bill", "B2", "er_bill", "B3", "er_bill",
                "B4", "er_bill", "B5", "no_bill", "B6", "er_bill");
        assertEquals(6, res.size());
        assertEquals(Boolean.TRUE, res.get("B1").get("success"));
        assertEquals(1L, res.get("B1").get("taskId"));
        assertEquals("NO1", res.get("B1").get("billNo"));
        // B2 is checked only by the prefix of its message ("only"); its task row differs from B1's
        // just in the last column.
        assertTrue(((String) res.get("B2").get("msg")).startsWith("只有"));
        assertEquals("当前任务未配置该优先级", res.get("B3").get("msg"));
        assertEquals("任务已是目标优先级。", res.get("B4").get("msg"));
        assertEquals("单据类型不存在。", res.get("B5").get("msg"));
        assertEquals("当前单据未找到共享任务。", res.get("B6").get("msg"));
        for (String bill : new String[] {"B2", "B3", "B4", "B5", "B6"}) {
            assertEquals(Boolean.FALSE, res.get(bill).get("success"), bill);
        }

        // The accepted change moves task 1 from level 13 to 11 and writes one state-change row;
        // operator 10 is the fixture's current user and bill type 100 is the task row's type
        // value.
        DynamicObject task = QueryServiceHelper.queryOne("task_task", "tasklevelid", new QFilter[] {new QFilter("id", "=", 1L)});
        assertEquals(11L, task.getLong("tasklevelid"));
        DynamicObject change = QueryServiceHelper.queryOne("task_statechange", "jobid,operation,operatorid,billid,billtype,tasktype", null);
        assertEquals(1L, change.getLong("jobid"));
        assertEquals("22", change.getString("operation"));
        assertEquals(10L, change.getLong("operatorid"));
        assertEquals("B1", change.getString("billid"));
        assertEquals(100L, change.getLong("billtype"));
        assertEquals(1L, change.getLong("tasktype"));
        // Task 4 already had level 11, so the refused B4 update leaves it as it was.
        assertEquals(11L, QueryServiceHelper.queryOne("task_task", "tasklevelid", new QFilter[] {new QFilter("id", "=", 4L)}).getLong("tasklevelid"));

        // Target 1 gave B1 level 11, so a smaller target is the higher priority; B4 at level 11
        // asking for 3 is a downgrade and is refused.
        assertEquals("任务优先级高于目标优先级，不允许修改为低优先级。", update(3, "B4", "er_bill").get("B4").get("msg"));
        assertEquals("单据类型不存在。", update(1, "B9", "no_bill").get("B9").get("msg"));
        // Still one state-change row after all calls: no refused bill writes to the log.
        assertEquals(1, QueryServiceHelper.query("task_statechange", "id", null).size());
    }

    @Test
    void createOpRecordAndByBatch() {
        // A single record for task 1 by operator 10, with action object 20 given directly.
        TaskQcOperationRecordHelper.createOpRecord(1L, 10L, QualityOperationEnum.PASS, 20L);
        // The batch uses task_task, which holds only tasks 1 and 4, ordered by id; each batch
        // record takes its action object from that task's personid.
        DynamicObjectCollection tasks = QueryServiceHelper.query("task_task", "id,personid", null, "id");
        List<DynamicObject> taskList = new ArrayList<>(tasks);
        TaskQcOperationRecordHelper.createOpRecordByBatch(taskList, 11L, QualityOperationEnum.REJECT);

        // Filtering on the two operators leaves out fixture records 701 to 703, and sorting by
        // operator then task puts the single PASS record first.
        DynamicObjectCollection recs = QueryServiceHelper.query("task_qcoperationrecord",
                "taskid,operatorid,operation,actionobject,operationtime", new QFilter[] {new QFilter("operatorid", "in", List.of(10L, 11L))}, "operatorid,taskid");
        assertEquals(3, recs.size());
        long[][] expected = {{1, 10, 20}, {1, 11, 31}, {4, 11, 34}};
        for (int i = 0; i < 3; i++) {
            DynamicObject rec = recs.get(i);
            assertEquals(expected[i][0], rec.getLong("taskid"));
            assertEquals(expected[i][1], rec.getLong("operatorid"));
            assertEquals(expected[i][2], rec.getLong("actionobject"));
            // PASS is stored as operation "2" and REJECT as "3".
            assertEquals(i == 0 ? "2" : "3", rec.getString("operation"));
            assertNotNull(rec.getDate("operationtime"));
        }
    }

    @Test
    void updateOpRecordToHistory() {
        // Records 701 and 702 of task 1 get history task 99 and keep taskid 1; 703 of task 4 keeps
        // the default 0.
        TaskQcOperationRecordHelper.updateOpRecordToHistory(1L, 99L);
        DynamicObjectCollection recs = QueryServiceHelper.query("task_qcoperationrecord", "id,taskid,historytaskid", null, "id");
        assertEquals(99L, recs.get(0).getLong("historytaskid"));
        assertEquals(99L, recs.get(1).getLong("historytaskid"));
        assertEquals(1L, recs.get(1).getLong("taskid"));
        assertEquals(0L, recs.get(2).getLong("historytaskid"));
    }
}
