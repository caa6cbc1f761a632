/*
 * Runs QualityCheckSchemeBatchTask over four stored schemes and checks its progress feedback,
 * success and failure counts, and combined message. S1 succeeds, S2 samples nothing, S3 is
 * disabled, and S4 uses older header fields, which are moved into a task bill entry before it
 * fails. A task stopped before execute throws and reports no custom data.
 */
package kd.ssc.task.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.task.opplugin.QualityCheckSchemeExecutePlugIn;

class QualityCheckSchemeBatchTaskTest {

    @Test
    void runsSchemesAndReportsCounts() throws Exception {
        DataStore.reset();
        OperationServiceHelper.registerPlugIn("task_qualitycheckscheme", "excutedonothing", QualityCheckSchemeExecutePlugIn.class);
        // Sample counts come as number or text; S1's 1 and "2" give its 3 tasks, and S4's "5.5" is
        // not a whole number.
        DataLoader.loadText("{\"entities\": {\"task_qualitycheckscheme\": ["
                + "{\"id\": 1, \"name\": \"S1\", \"enable\": \"1\", \"taskbillentry\": [{\"multaskbill\": 7, \"samplenum\": 1}, {\"multaskbill\": 8, \"samplenum\": \"2\"}]},"
                + "{\"id\": 2, \"name\": \"S2\", \"enable\": \"1\", \"taskbillentry\": [{\"multaskbill\": 7, \"samplenum\": 0}]},"
                + "{\"id\": 3, \"name\": \"S3\", \"enable\": \"0\", \"taskbillentry\": [{\"multaskbill\": 7}]},"
                + "{\"id\": 4, \"name\": \"S4\", \"enable\": true, \"taskbill\": {\"entity\": \"bos_formmeta\", \"id\": 9},"
                + " \"percentage\": \"10\", \"samplesize\": \"5.5\", \"taskbillcondiontion\": \"(x)并且(y)\","
                + " \"taskbillcondiontionjson\": \"{\\\"billparamfiler\\\": \\\"b\\\", \\\"taskparamfiler\\\": \\\"t\\\"}\"}]}}");
        QualityCheckSchemeBatchTask task = new QualityCheckSchemeBatchTask();
        Map<String, Object> params = new HashMap<>();
        params.put("selectedIds", List.of(1L, 2L, 3L, 4L));
        task.execute(RequestContext.get(), params);

        // After a first 0, one value per scheme: 0, 25, 50 and 75, a quarter of the run each.
        assertEquals(List.of(0, 0, 25, 50, 75), task.getFeedbackProgress());
        Map<String, Object> data = task.getFeedbackCustomdata();
        assertEquals(1, data.get("successCount"));
        assertEquals(3, data.get("failureCount"));
        String message = (String) data.get("showMessage");
        // The message begins with S1's result and ends with S4's error followed by \r\n.
        assertTrue(message.startsWith("质检方案“S1”已执行结束，共生成3条质检任务。"), message);
        assertTrue(message.contains("[S3]：数据已禁用") && message.contains("质检方案[S2]：未抽取到质检任务"), message);
        assertTrue(message.endsWith("质检方案“S4”执行出错，请联系管理员。错误信息：samplenum \"5.5\" of bill 9 is not a whole number\r\n"), message);

        // Scheme 4 is read back: taskbill 9 and percentage 10 now sit in its first entry row as
        // multaskbill and scale.
        DynamicObject legacy = DataStore.get("task_qualitycheckscheme", 4L);
        DynamicObject row = legacy.getDynamicObjectCollection("taskbillentry").get(0);
        assertEquals(9L, row.getLong("multaskbill"));
        assertEquals("10", row.getString("scale"));
        // The stored condition is split at its connector: x and the bill part b go to the entry
        // row, y and the task part t stay on the header.
        assertEquals("x", row.getString("condition"));
        assertEquals("b", row.getString("conditionjson"));
        assertEquals("y", legacy.getString("taskbillcondiontion"));
        assertEquals("t", legacy.getString("taskbillcondiontionjson"));

        QualityCheckSchemeBatchTask stopped = new QualityCheckSchemeBatchTask();
        // stop before execute makes execute throw KDException and leaves no custom data.
        stopped.stop();
        assertThrows(KDException.class, () -> stopped.execute(RequestContext.get(), params));
        assertNull(stopped.getFeedbackCustomdata());
    }
}
