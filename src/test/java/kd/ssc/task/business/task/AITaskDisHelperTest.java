/*
 * Checks AITaskDisHelper's daily task distribution. queryAITaskDis takes each user's limit and
 * input ratio from auditDisInfoList and counts processing and completed tasks from task_task and
 * task_taskhistory. It returns one row per user plus a totals row. getPlanDisCountMap is run on
 * its own with plain maps, showing how planned changes move tasks from users over their limit to
 * users with room.
 */
package kd.ssc.task.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DataStore;

class AITaskDisHelperTest {

    @BeforeEach
    void reset() {
        DataStore.reset();
    }

    /**
     * One task_task JSON row; received is the first receive time, pool the pool type and type the
     * task type reference.
     */
    private static String task(long id, long person, String pool, long type, String received) {
        return "{\"id\":" + id + ",\"personid\":" + person + ",\"pooltype\":\"" + pool
                + "\",\"tasktypeid\":{\"entity\":\"task_tasktype\",\"id\":" + type
                + "},\"firstreceivetime\":{\"date\":\"" + received + "\"}}";
    }

    /**
     * One task_taskhistory JSON row completed at the given time.
     */
    private static String done(long id, long person, long type, String completed) {
        return "{\"id\":" + id + ",\"personid\":" + person + ",\"tasktypeid\":{\"entity\":\"task_tasktype\",\"id\":"
                + type + "},\"completetime\":{\"date\":\"" + completed + "\"}}";
    }

    /**
     * One auditDisInfoList entry; ratio is an Object so null, text or a number can be passed.
     */
    private static Map<String, Object> info(Long userId, Integer limit, Object ratio) {
        Map<String, Object> m = new HashMap<>();
        m.put("userId", userId);
        m.put("dailyAuditLimit", limit);
        m.put("dailyInputRatio", ratio);
        return m;
    }

    /** Three users; the oldest tasks within the remaining quota count as today's; quality tasks are left out. */
    @Test
    void queryAITaskDisWithThreeUsersAndABadEntry() throws Exception {
        // Completion times of today and yesterday at 10:00, so only the first counts as today.
        String today = LocalDate.now() + " 10:00:00";
        String yesterday = LocalDate.now().minusDays(1) + " 10:00:00";
        List<String> tasks = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // User 2 gets nine tasks received at 00:00 to 08:00 on a fixed past day, so their
            // order by receive time is known.
            tasks.add(task(100 + i, 2, "1", 1, "2024-01-01 0" + i + ":00:00"));
        }
        tasks.add(task(110, 1, "1", 1, "2024-01-01 01:30:00"));
        tasks.add(task(111, 1, "1", 1, "2024-01-01 02:30:00"));
        tasks.add(task(112, 3, "1", 1, "2024-01-01 03:30:00"));
        // Task 113 is in pool 0 and task 114 has quality type 2; user 3's processingCount of 1
        // shows neither is counted.
        tasks.add(task(113, 3, "0", 1, "2024-01-01 00:10:00"));
        tasks.add(task(114, 3, "1", 2, "2024-01-01 00:20:00"));
        String json = "{\"user\":1,\"entities\":{"
                + "\"task_tasktype\":[{\"id\":1,\"qualityjudge\":false},{\"id\":2,\"qualityjudge\":true}],"
                + "\"task_task\":[" + String.join(",", tasks) + "],"
                + "\"task_taskhistory\":[" + done(200, 1, 1, today) + "," + done(201, 1, 1, today) + ","
                + done(202, 2, 1, today) + "," + done(203, 2, 1, yesterday) + "," + done(204, 3, 2, today) + "]}}";
        DataLoader.loadText(json);

        Map<String, Object> param = new HashMap<>();
        List<Map<String, Object>> infos = new ArrayList<>();
        // User 1 has no ratio and keeps its limit 5; ratio 0.5 halves user 2's 10 to 5; ratio 1
        // keeps user 3's 4.
        infos.add(info(1L, 5, null));
        infos.add(info(2L, 10, "0.5"));
        infos.add(info(3L, 4, 1));
        param.put("auditDisInfoList", infos);
        List<Map<String, String>> rows = AITaskDisHelper.queryAITaskDis(param);

        // limits 5+5+4=14, 3 completed today, so only the 11 oldest of 12 processing tasks count
        assertEquals(4, rows.size());
        // User 2's task received at 08:00 is the one past the quota, so its today count is 8 of 9.
        // todayTotal adds processing and completed today, and the final count adds the planned
        // change, as 8 - 3 = 5.
        assertEquals("{userId=1, processingCount=2, todayProcessingCount=2, todayCompleteCount=2, todayTotal=4, "
                + "todayProcessingLimit=5, planDisCount=1, todayFinalProcessingCount=3}", rows.get(0).toString());
        assertEquals("{userId=2, processingCount=9, todayProcessingCount=8, todayCompleteCount=1, todayTotal=9, "
                + "todayProcessingLimit=5, planDisCount=-3, todayFinalProcessingCount=5}", rows.get(1).toString());
        assertEquals("{userId=3, processingCount=1, todayProcessingCount=1, todayCompleteCount=0, todayTotal=1, "
                + "todayProcessingLimit=4, planDisCount=2, todayFinalProcessingCount=3}", rows.get(2).toString());
        // The totals row sums the user rows, and the planned changes cancel out to 0.
        assertEquals("{processingCount=12, todayProcessingCount=11, todayCompleteCount=3, todayTotal=14, "
                + "todayProcessingLimit=14, planDisCount=0, todayFinalProcessingCount=11}", rows.get(3).toString());

        // Ratio 1.2 is above 1, so the whole query fails instead of returning rows.
        infos.add(info(4L, 3, "1.2"));
        KDException e = assertThrows(KDException.class, () -> AITaskDisHelper.queryAITaskDis(param));
        assertTrue(e.getMessage().contains("dailyInputRatio out of range"), e.getMessage());
    }

    /**
     * Turns alternating key and value arguments into a map; an odd count would index past the end.
     */
    private static Map<Long, Integer> map(long... kv) {
        Map<Long, Integer> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], (int) kv[i + 1]);
        }
        return m;
    }

    /** Two cases of levelling. A=1, B=2, C=3, D=4. */
    @Test
    void planDisCountLevelsEveryoneAndGivesBackNoMoreThanGivenUp() {
        // a: room 8; after A reaches its limit, B still takes the rest
        assertEquals(map(1, 3, 2, 5, 3, -8),
                AITaskDisHelper.getPlanDisCountMap(map(1, 0, 2, 5, 3, 10), map(1, 3, 2, 10, 3, 2), 10));
        // b: room 1 of 5 given up; D (higher limit) gets back its 2, C the other 2
        assertEquals(map(1, 1, 3, -1, 4, 0),
                AITaskDisHelper.getPlanDisCountMap(map(3, 7, 4, 12, 1, 9), map(3, 4, 4, 10, 1, 10), 10));
    }
}
