/*
 * Exercises three preset factor plug-ins against rows loaded into the in-memory store: on-duty
 * time from daily bitsets, and counts of inspected tasks and failed inspections from task history.
 * Each test loads its own data after setUp resets the store, then queries January 2024 for centre
 * 100 by user, group, classification or whole centre. Object types the plug-ins do not handle give
 * null.
 */
package kd.ssc.task.business.achieve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.servicehelper.DataStore;
import kd.ssc.task.business.achieve.preset.OnDutyTimeCompute;
import kd.ssc.task.business.achieve.preset.TaskInspectedCountCompute;
import kd.ssc.task.business.achieve.preset.TaskInspectionFailedCountCompute;

/** The preset factor plug-ins over January 2024 of centre 100. */
class PresetFactorTest {

    /**
     * Rows 1 to 4 are completed tasks; rows 11 to 15 are inspections that point at those tasks
     * through sourcetaskid. Counts go to the source task's person, never to inspector 30.
     */
    private static final String HISTORY = """
            {"user": 10, "entities": {
              "task_usergroup": [
                {"id": 50, "number": "C1", "isgroup": "1", "createorg": {"entity": "bos_org", "id": 100}},
                {"id": 51, "number": "G1", "isgroup": "0", "createorg": {"entity": "bos_org", "id": 100},
                 "parent": {"entity": "task_usergroup", "id": 50}},
                {"id": 52, "number": "G2", "isgroup": "0", "createorg": {"entity": "bos_org", "id": 100},
                 "parent": {"entity": "task_usergroup", "id": 50}}],
              "task_taskhistory": [
                {"id": 1, "sscid": 100, "personid": 10, "usergroup": 51, "completetime": {"date": "2024-01-05"}},
                {"id": 2, "sscid": 100, "personid": 11, "usergroup": 52, "completetime": {"date": "2024-01-06"}},
                {"id": 3, "sscid": 100, "personid": 10, "usergroup": 51, "completetime": {"date": "2024-02-01"}},
                {"id": 4, "sscid": 200, "personid": 11, "usergroup": 52, "completetime": {"date": "2024-01-07"}},
                {"id": 11, "sscid": 100, "personid": 30, "sourcetaskid": 1, "qualityresult": "1"},
                {"id": 12, "sscid": 100, "personid": 30, "sourcetaskid": 1, "qualityresult": "0"},
                {"id": 13, "sscid": 100, "personid": 30, "sourcetaskid": 2, "qualityresult": "0"},
                {"id": 14, "sscid": 100, "personid": 30, "sourcetaskid": 3, "qualityresult": "0"},
                {"id": 15, "sscid": 200, "personid": 30, "sourcetaskid": 4, "qualityresult": "0"}]}}""";

    private Date start;
    private Date end;

    @BeforeEach
    void setUp() throws Exception {
        // Only resets the store; each test loads the data it needs, because the on-duty test uses
        // a different entity.
        DataStore.reset();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        start = format.parse("2024-01-01 00:00:00");
        end = format.parse("2024-01-31 23:59:59");
    }

    /**
     * A LinkedHashSet keeps the users in the given order.
     */
    private static Set<Long> ids(Long... ids) {
        return new LinkedHashSet<>(List.of(ids));
    }

    /**
     * Reads any numeric result as an int, so the test holds whatever Number type the plug-in
     * returns.
     */
    private static int value(Object v) {
        return ((Number) v).intValue();
    }

    @Test
    void onDutyTimeOrsBitsetsOfOneDayAndSumsTheDays() throws Exception {
        DataLoader.loadText("""
                {"entities": {"ssc_userondutytime": [
                  {"id": 1, "sscid": 100, "userid": 10, "daten": {"date": "2024-01-02"}, "dutytimebitset": "1100"},
                  {"id": 2, "sscid": 100, "userid": 10, "daten": {"date": "2024-01-02"}, "dutytimebitset": "0110"},
                  {"id": 3, "sscid": 100, "userid": 10, "daten": {"date": "2024-01-03"}, "dutytimebitset": "0001"},
                  {"id": 4, "sscid": 100, "userid": 11, "daten": {"date": "2024-01-03"}, "dutytimebitset": "0011"},
                  {"id": 5, "sscid": 100, "userid": 11, "daten": {"date": "2024-02-03"}, "dutytimebitset": "1111"},
                  {"id": 6, "sscid": 200, "userid": 11, "daten": {"date": "2024-01-03"}, "dutytimebitset": "1111"}]}}""");
        OnDutyTimeCompute compute = new OnDutyTimeCompute();

        Map<Long, Object> values = compute.getCustomAchieveFactorBatch(100L, "2", ids(10L, 11L, 12L), start, end);

        // user 10: 1110 on the 2nd (3 minutes, overlap counted once) plus 1 on the 3rd
        assertEquals(4, value(values.get(10L)));
        // User 11's 0011 gives 2; row 5 is dated February and row 6 belongs to centre 200.
        assertEquals(2, value(values.get(11L)));
        // User 12 has no rows and gets Integer 0.
        assertEquals(0, values.get(12L));
        // The single-user call gives the same 4 as the batch call.
        assertEquals(4, value(compute.getCustomAchieveFactor(100L, "2", 10L, start, end)));
        // Object type 1 is not handled by this plug-in and yields null.
        assertNull(compute.getCustomAchieveFactor(100L, "1", 10L, start, end));
    }

    @Test
    void inspectedCountsPerUserAndPerClassification() throws Exception {
        DataLoader.loadText(HISTORY);
        TaskInspectedCountCompute compute = new TaskInspectedCountCompute();

        Map<Long, Object> perUser = compute.getCustomAchieveFactorBatch(100L, "2", ids(10L, 11L, 12L), start, end);
        // User 10's 2 comes from rows 11 and 12 on task 1; row 14 points at task 3, which was
        // completed in February. User 11's 1 is row 13; row 15 belongs to centre 200.
        assertEquals(Map.of(10L, 2, 11L, 1, 12L, 0), perUser);
        // a classification counts the tasks of every group under it; a plain group only its own
        assertEquals(3, compute.getCustomAchieveFactor(100L, "4", 50L, start, end));
        assertEquals(2, compute.getCustomAchieveFactor(100L, "4", 51L, start, end));
        // the whole centre: no object filter beyond the centre itself
        assertEquals(3, compute.getCustomAchieveFactor(100L, "3", 100L, start, end));
        // Type 9 is not handled, so the whole batch result is null.
        assertNull(compute.getCustomAchieveFactorBatch(100L, "9", ids(10L), start, end));
    }

    @Test
    void failedCountsOnlyFailedInspections() throws Exception {
        DataLoader.loadText(HISTORY);
        TaskInspectionFailedCountCompute compute = new TaskInspectionFailedCountCompute();

        Map<Long, Object> perUser = compute.getCustomAchieveFactorBatch(100L, "2", ids(10L, 11L, 12L), start, end);
        // Only qualityresult 0 counts here: of rows 11 and 12, user 10 keeps only row 12, and user
        // 11 keeps row 13.
        assertEquals(Map.of(10L, 1, 11L, 1, 12L, 0), perUser);
        // Classification 50 covers groups 51 and 52, which gives rows 12 and 13.
        assertEquals(2, compute.getCustomAchieveFactor(100L, "4", 50L, start, end));
        // The single-object call also returns null for type 9.
        assertNull(compute.getCustomAchieveFactor(100L, "9", 10L, start, end));
    }
}
