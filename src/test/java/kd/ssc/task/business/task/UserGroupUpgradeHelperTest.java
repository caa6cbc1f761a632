/*
 * Tests the two user-group upgrades: moving each center's top-level groups under a "default"
 * classification, and turning work groups into classifications over their member groups. Each test
 * reloads the fixture, runs an upgrade twice and compares the whole parent tree after each run, so
 * a second run that duplicated or moved anything fails.
 */
package kd.ssc.task.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

class UserGroupUpgradeHelperTest {

    /**
     * Center 200 already has a "default" classify; center 100 has classify K7 with G4 under it
     * plus top-level groups G1 and G2; work group WG1 of center 200 lists G3 and the default
     * classify.
     */
    private static final String DATA = """
            {"user": 10, "entities": {
             "bos_org": [{"id": 100, "name": "SSC A"}, {"id": 200, "name": "SSC B"}],
             "task_usergroup": [
              {"id": 6, "number": "default", "createorg": {"entity": "bos_org", "id": 200}, "parent": 0, "level": "1", "isgroup": "1"},
              {"id": 7, "number": "K7", "createorg": {"entity": "bos_org", "id": 100}, "parent": 0, "level": "1", "isgroup": "1"},
              {"id": 11, "number": "G1", "createorg": {"entity": "bos_org", "id": 100}, "parent": 0, "isgroup": "0"},
              {"id": 12, "number": "G2", "createorg": {"entity": "bos_org", "id": 100}, "parent": 0, "isgroup": "0"},
              {"id": 13, "number": "G3", "createorg": {"entity": "bos_org", "id": 200}, "parent": 0, "isgroup": "0"},
              {"id": 14, "number": "G4", "createorg": {"entity": "bos_org", "id": 100}, "parent": {"entity": "task_usergroup", "id": 7}, "isgroup": "0"}],
             "task_workgroup": [
              {"id": 50, "number": "WG1", "name": "Work 1", "createorg": {"entity": "bos_org", "id": 200},
               "entryentity": [{"usergroup": {"entity": "task_usergroup", "id": 13}}, {"usergroup": {"entity": "task_usergroup", "id": 6}}]}]}}
            """;

    @BeforeEach
    void setUp() throws Exception {
        DataStore.reset();
        DataLoader.loadText(DATA);
    }

    /** number@org -> parent's number@org ("0" for none) of every user group; a duplicate fails. */
    private static Map<String, String> tree() {
        // Rows are named number@org, so trees compare across runs regardless of generated ids.
        Map<Long, String> keys = new TreeMap<>();
        DynamicObjectCollection rows = QueryServiceHelper.query("task_usergroup", "id,number,parent,createorg", null);
        rows.forEach(r -> keys.put(r.getLong("id"), r.getString("number") + "@" + r.getLong("createorg")));
        Map<String, String> tree = new TreeMap<>();
        // A parent id matching no row, 0 included, maps to "0"; assertNull fails when two rows
        // share number@org, such as a second default classify.
        rows.forEach(r -> assertNull(tree.put(keys.get(r.getLong("id")), keys.getOrDefault(r.getLong("parent"), "0"))));
        return tree;
    }

    /** Top-level groups go under each SSC's "default" classification; a second run changes nothing. */
    @Test
    void upgradeTopLevelGroupsToDefault() {
        for (int run = 0; run < 2; run++) {
            // G1 and G2 go under a new default@100, G3 under the existing default@200, G4 stays
            // under K7, and classifies stay top-level.
            assertTrue(UserGroupUpgradeHelper.upgradeHisUserGroupToDefault());
            assertEquals(Map.of("default@200", "0", "K7@100", "0", "G1@100", "default@100", "G2@100", "default@100",
                    "G3@200", "default@200", "G4@100", "K7@100", "default@100", "0"), tree());
            // The created default classify of center 100 gets the fixed name "默认分类" and level "1".
            DynamicObject def = QueryServiceHelper.queryOne("task_usergroup", "id,name,level",
                    new QFilter[]{new QFilter("number", "=", "default"), new QFilter("createorg", "=", 100L)});
            assertEquals("默认分类", def.getString("name"));
            assertEquals("1", def.getString("level"));
        }
    }

    /** Work groups become classifications over their member groups; a second run changes nothing. */
    @Test
    void upgradeWorkGroupsToClassifications() {
        // Center 200 has no classify besides "default", so it qualifies for the work-group
        // upgrade.
        assertTrue(UserGroupUpgradeHelper.checkTaskWorkGroupUpdate(200L));
        // SSC 100 has a classification other than "default" already
        assertFalse(UserGroupUpgradeHelper.checkTaskWorkGroupUpdate(100L));
        for (int run = 0; run < 2; run++) {
            // WG1 becomes a top-level classify over G3; G1 and G2 stay top-level because this test
            // never runs the default upgrade.
            assertTrue(UserGroupUpgradeHelper.upgradeHisTaskWorkGroup(200L).isSuccess());
            // the member classification "default" keeps its place
            assertEquals(Map.of("default@200", "0", "K7@100", "0", "G1@100", "0", "G2@100", "0",
                    "G3@200", "WG1@200", "G4@100", "K7@100", "WG1@200", "0"), tree());
            // Once WG1 is a classify of center 200, the check fails there too, as it does for
            // center 100.
            assertFalse(UserGroupUpgradeHelper.checkTaskWorkGroupUpdate(200L));
        }
        // The new classify takes the work group's name.
        assertEquals("Work 1", QueryServiceHelper.queryOne("task_usergroup", "name",
                new QFilter[]{new QFilter("number", "=", "WG1")}).getString("name"));
    }
}
