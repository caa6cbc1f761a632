/*
 * Checks DataHelper lookups that fetch a period's statistics row for a centre, group or user, or
 * build a new unsaved row when none is stored. Rows are keyed by selectfilter: the centre id, the
 * period text and, for group and user rows, the group or user id. timedim 1, 2 and 3 stand for
 * day, month and year. The ssc and group list methods also remove from the caller's list each key
 * they found a stored row for.
 */
package kd.ssc.task.business.boardv2.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

class DataHelperTest {

    /**
     * Today's date, year-month and year as written into the data, kept so expected selectfilter
     * values can be rebuilt.
     */
    private String day;

    private String month;

    private String year;

    @BeforeEach
    void setUp() throws Exception {
        DataStore.reset();
        LocalDate today = LocalDate.now();
        day = today.toString();
        month = day.substring(0, 7);
        year = String.valueOf(today.getYear());
        // stored: the centre's month row, group 2's month and day rows, user 10's year row
        DataLoader.loadText(("{\"entities\": {"
                + "\"som_task_ssc\": [{\"id\": 1, \"selectfilter\": \"100M\", \"timedim\": \"2\", \"querydate\": {\"date\": \"M-01\"}, \"taskcntall\": 40}],"
                + "\"som_task_group\": [{\"id\": 2, \"selectfilter\": \"100M2\", \"usergroup\": {\"entity\": \"task_usergroup\", \"id\": 2}, \"taskload\": 15},"
                + " {\"id\": 3, \"selectfilter\": \"100D2\", \"usergroup\": {\"entity\": \"task_usergroup\", \"id\": 2}, \"taskload\": 4}],"
                + "\"som_task_user\": [{\"id\": 4, \"selectfilter\": \"100Y10\", \"user\": {\"entity\": \"bos_user\", \"id\": 10}, \"taskload\": 9}]}}")
                .replace("D", day).replace("M", month).replace("Y", year));
    }

    @Test
    void sscRowIsLoadedOrBuiltUnsaved() {
        assertEquals(40, DataHelper.getSscCurDyo(100L, "2").getInt("taskcntall"));
        assertEquals(40, DataHelper.getSscCurDyoFromCache(100L, "2").getInt("taskcntall"));

        // No day row is stored, so a fresh row is built with the day's selectfilter, timedim 1 and
        // the centre id; the cache lookup builds nothing and returns null.
        DynamicObject newDay = DataHelper.getSscCurDyo(100L, "1");
        assertEquals("100" + day, newDay.getString("selectfilter"));
        assertEquals("1", newDay.getString("timedim"));
        assertEquals(100L, newDay.getLong("sscid_id"));
        assertNull(DataHelper.getSscCurDyoFromCache(100L, "1"));

        List<String> months = new ArrayList<>(Arrays.asList(month, "2001-02"));
        List<DynamicObject> rows = DataHelper.getSscCurDyo(100L, months, "2");
        // Results follow the list order; the stored row keeps id 1 and the row built for 2001-02
        // has id 0, never having been saved.
        assertEquals(Arrays.asList(1L, 0L), rows.stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
        assertEquals("1002001-02", rows.get(1).getString("selectfilter"));
        // The found month is taken out of the caller's list, leaving only the month that had no
        // row.
        assertEquals(Arrays.asList("2001-02"), months);
    }

    @Test
    void groupRowsAreLoadedOrBuiltPerGroup() {
        List<Long> groupIds = new ArrayList<>(Arrays.asList(2L, 3L));
        List<DynamicObject> rows = DataHelper.getGroupCurDyo(100L, groupIds, "2");

        assertEquals(2, rows.size());
        assertEquals(15, rows.get(0).getInt("taskload"));
        // Group 3 has no row, so one is built with selectfilter 100, the month, and 3.
        assertEquals("100" + month + "3", rows.get(1).getString("selectfilter"));
        assertEquals(3L, rows.get(1).getLong("usergroup_id"));
        assertEquals(Arrays.asList(3L), groupIds);
        // the month map leaves out the group's day row
        Map<Object, DynamicObject> monthMap = DataHelper.getGroupCurDyoMapFromCache(100L, "2");
        assertEquals(1, monthMap.size());
        // Only row 2 matches the month key, so the map, keyed by group id, has one entry.
        assertEquals(15, monthMap.get(2L).getInt("taskload"));
    }

    @Test
    void userRowsAreLoadedOrBuiltPerUser() {
        List<Long> userIds = new ArrayList<>(Arrays.asList(10L, 11L));
        List<DynamicObject> rows = DataHelper.getUserCurDyo(100L, userIds, "3");

        // User 10's year row is found; user 11 gets a built row with selectfilter 100 + year + 11
        // and timedim 3.
        assertEquals(9, rows.get(0).getInt("taskload"));
        assertEquals("100" + year + "11", rows.get(1).getString("selectfilter"));
        assertEquals(11L, rows.get(1).getLong("user_id"));
        assertEquals("3", rows.get(1).getString("timedim"));
    }
}
