/*
 * Checks how DisRuleFormHelper handles distribution-rule form data: joining two condition texts
 * into one filter text, narrowing a list of user-group maps by a search, and editing the JSON list
 * of user groups with their orgs. The group and search helpers build the map shapes the helper
 * reads: userGroupName with an orgList of orgName maps, and searchField with searchValue.
 */
package kd.ssc.task.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;

class DisRuleFormHelperTest {

    /**
     * The last filter row has logic 0, which selects the first connector word.
     */
    private static final String AND_ROWS = "{\"filterRow\":[{\"logic\":\"1\"},{\"logic\":\"0\"}]}";
    /**
     * The same rows in the other order, so the last logic is 1 and the other connector is used.
     */
    private static final String OR_ROWS = "{\"filterRow\":[{\"logic\":\"0\"},{\"logic\":\"1\"}]}";

    @Test
    void buildFilterStringJoinsByLastRowLogicAndCutsTrailingConnector() {
        // The second argument comes first in the joined text, each part in brackets.
        assertEquals("(a)并且(b)", DisRuleFormHelper.buildFilterString("b", "a", AND_ROWS));
        assertEquals("(a)或者(b)", DisRuleFormHelper.buildFilterString("b", "a", OR_ROWS));
        // With one text null only the other part is returned, with no connector left; without
        // filter rows the result is empty.
        assertEquals("(a)", DisRuleFormHelper.buildFilterString(null, "a", AND_ROWS));
        assertEquals("(b)", DisRuleFormHelper.buildFilterString("b", null, AND_ROWS));
        assertEquals("", DisRuleFormHelper.buildFilterString("b", "a", null));
    }

    private static Map<String, Object> group(String name, String... orgs) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("userGroupName", name);
        List<Map<String, Object>> orgList = new ArrayList<>();
        for (String org : orgs) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("orgName", org);
            orgList.add(o);
        }
        group.put("orgList", orgList);
        return group;
    }

    private static List<Map<String, Object>> search(String field, String value) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("searchField", field);
        s.put("searchValue", value);
        return List.of(s);
    }

    @Test
    void filterGroupInfoBySearchNarrowsByNameOrOrg() {
        List<Map<String, Object>> groups = new ArrayList<>(List.of(group("AP team", "Org North", "Org South"), group("AR team", "Org South")));
        // A usergroup search matches part of the group name, and the list is changed in place.
        DisRuleFormHelper.filterGroupInfoBySearch(search("usergroup", "AP"), groups);
        assertEquals(1, groups.size());

        groups = new ArrayList<>(List.of(group("AP team", "Org North", "Org South"), group("AR team", "Org East")));
        // An org search keeps only groups with a matching org and cuts each kept group's orgList
        // to the matches.
        DisRuleFormHelper.filterGroupInfoBySearch(search("org", "North"), groups);
        assertEquals(1, groups.size());
        assertEquals(1, ((List<?>) groups.get(0).get("orgList")).size());

        groups = new ArrayList<>(List.of(group("AP team", "Org North", "Org South"), group("AR team", "Org AP"), group("GL", "Org X")));
        // all keeps a name match with every org and an org-only match with just that org; GL
        // matches neither and is removed.
        DisRuleFormHelper.filterGroupInfoBySearch(search("all", "AP"), groups);
        assertEquals(2, groups.size());
        assertEquals(2, ((List<?>) groups.get(0).get("orgList")).size());
        assertEquals(1, ((List<?>) groups.get(1).get("orgList")).size());
    }

    @Test
    void updateGroupInfoKeepsSeqOfReplacedGroupAndReplacesOrgs() {
        Map<Long, String> orgs = new LinkedHashMap<>();
        orgs.put(100L, "Org A");
        // Empty JSON starts a new list; id 0 in the second argument adds the group, while a stored
        // id names the group to replace.
        String json = DisRuleFormHelper.updateGroupInfoByAll("", 0L, 1L, "G1", "r", orgs);
        json = DisRuleFormHelper.updateGroupInfoByAll(json, 0L, 2L, "G2", "r", orgs);
        // Group 1 is replaced by group 3, which goes to the end of the list but keeps group 1's
        // seq of 1, while G2 keeps seq 2.
        json = DisRuleFormHelper.updateGroupInfoByAll(json, 1L, 3L, "G3", "r", orgs);
        List<?> list = SerializationUtils.fromJsonString(json, List.class);
        assertEquals(2, list.size());
        Map<?, ?> last = (Map<?, ?>) list.get(1);
        // JSON numbers come back as Integer, so the expected values are int.
        assertEquals(3, last.get("userGroupId"));
        assertEquals(1, last.get("seq"));
        assertEquals(2, ((Map<?, ?>) list.get(0)).get("seq"));

        orgs.put(200L, "Org B");
        // Replaces group 3's org list with the two given orgs and leaves its remark as it was.
        json = DisRuleFormHelper.updateGroupInfoByAddOrg(json, 3L, null, orgs);
        Map<?, ?> updated = (Map<?, ?>) SerializationUtils.fromJsonString(json, List.class).get(1);
        assertEquals(2, ((List<?>) updated.get("orgList")).size());
        assertEquals("r", updated.get("remark"));
        // A null JSON yields an empty list text.
        assertEquals("[]", DisRuleFormHelper.updateGroupInfoByAddOrg(null, 3L, "x", orgs));
    }
}
