/*
 * Checks how DutyManageDataHelper reads a centre's duty settings from ssc_dutymanage: its business
 * type, its duty scope list, and the split of a multi-select combo value.
 */
package kd.ssc.task.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.servicehelper.DataStore;

class DutyManageDataHelperTest {

    @Test
    void dutyTypeAndScopeOfACentre() throws Exception {
        DataStore.reset();
        DataLoader.loadText("{\"entities\": {\"ssc_dutymanage\": [{\"id\": 1, \"sscorg\": {\"entity\": \"bos_org\", \"id\": 100},"
                + " \"sscbusinesstype\": \"2\", \"sscdutyscope\": \",a,,b,\"}]}}");
        assertEquals("2", DutyManageDataHelper.getSSCType(100L));
        // Centre 101 has no row, so its type defaults to 1.
        assertEquals("1", DutyManageDataHelper.getSSCType(101L));
        // The scope ,a,,b, is split on commas with empty items dropped.
        assertEquals(List.of("a", "b"), DutyManageDataHelper.querySSCDutyScope(100L));
        assertNull(DutyManageDataHelper.querySSCDutyScope(101L));
        assertNull(DutyManageDataHelper.querySSCDutyScope(0L));
        assertNull(DutyManageDataHelper.getMulComboValueList(""));
    }
}
