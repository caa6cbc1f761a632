/*
 * Tests the urge plugin, which answers for each process instance id whether any of its executions
 * has a current task id equal to some task's assign id. Executions are linked to instances by
 * parentid, and the context must name wf_execution, a radio field and a non-empty id list.
 */
package kd.ssc.task.business.urge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.fatvs.urge.UrgePluginContext;
import kd.bos.servicehelper.DataStore;

class FatvsUrgePluginImplTest {

    @BeforeEach
    void seed() throws Exception {
        DataStore.reset();
        // Execution 1 of 501 points at 9001, the assign id of task 11; 502's 9002 matches no task,
        // 503's current task is 0, and 504 has no execution.
        DataLoader.loadText("{\"entities\": {"
                + "\"wf_execution\": [{\"id\": 1, \"parentid\": 501, \"currenttaskid\": 9001},"
                + " {\"id\": 2, \"parentid\": 502, \"currenttaskid\": 9002}, {\"id\": 3, \"parentid\": 503, \"currenttaskid\": 0},"
                // 505 runs two parallel branches, the second of which is a task
                + " {\"id\": 4, \"parentid\": 505, \"currenttaskid\": 9004}, {\"id\": 5, \"parentid\": 505, \"currenttaskid\": 9005}],"
                + "\"task_task\": [{\"id\": 11, \"assignid\": \"9001\"}, {\"id\": 12, \"assignid\": \"9005\"}]}}");
    }

    private static UrgePluginContext context(String num, String type, List<Object> ids) {
        UrgePluginContext context = new UrgePluginContext();
        context.setSourceobjNum(num);
        context.setAttribType(type);
        context.setSourceobjIds(ids);
        return context;
    }

    @Test
    void urgeIsTrueOnlyForExecutionsWhoseCurrentTaskIsATask() {
        // Ids arrive as Long, String and Integer, with 501 given twice; the result holds one Long
        // key per distinct id, so ids are turned into Long and duplicates merge.
        Map<Object, Object> result = new FatvsUrgePluginImpl().execute(
                context("wf_execution", "radiofield", List.of(501L, "502", 503, 504L, 501, 505L)));
        assertEquals(Map.of(501L, true, 502L, false, 503L, false, 504L, false, 505L, true), result);
    }

    @Test
    void wrongContextsAreRefused() {
        FatvsUrgePluginImpl plugin = new FatvsUrgePluginImpl();
        // Each wrong context ends in a KDException with a fixed message: a source other than
        // wf_execution, a field type other than radiofield, then an empty id list.
        assertEquals("源对象仅支持流程实例。", assertThrows(KDException.class,
                () -> plugin.execute(context("bos_user", "radiofield", List.of(1L)))).getMessage());
        assertEquals("字段类型仅支持布尔类型。", assertThrows(KDException.class,
                () -> plugin.execute(context("wf_execution", "textfield", List.of(1L)))).getMessage());
        assertEquals("业务对象id集合不允许为空", assertThrows(KDException.class,
                () -> plugin.execute(context("wf_execution", "radiofield", List.of()))).getMessage());
    }
}
