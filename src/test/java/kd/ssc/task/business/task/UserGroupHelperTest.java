/*
 * Checks the user-group helper's classify trees, lookups and rights for a shared-service center,
 * where groups (isgroup "0") hang under classifies (isgroup "1"). Each test reloads the same
 * fixture. The own-control flag switches between every classify of the center and only those a
 * user leads or reaches through a group they lead. Rights are built into a hierarchy object and
 * stored in a page cache under a key of center, user and flag, which later calls read back instead
 * of rebuilding.
 */
package kd.ssc.task.business.task;

import static kd.ssc.task.business.task.UserGroupHelper.TREE_ROOT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.DataStore;
import kd.ssc.dto.UserGroupHierarchyDto;

/**
 * SSC 100: classifies 1 > 2 > 3 and 4 > 5 (user 10 leads classify 1); groups 11 under 3 (led by 10),
 * 12 under 5 (led by 20, 10 a member), 13 under 2. SSC 200: classify 6.
 */
class UserGroupHelperTest {

    private static final String DATA = """
            {"user": 10, "entities": {
             "bos_org": [{"id": 100, "name": "SSC A"}, {"id": 200, "name": "SSC B"}],
             "task_usergroup": [
              {"id": 1, "number": "C1", "name": "C1", "createorg": {"entity": "bos_org", "id": 100}, "parent": 0, "level": "1", "isgroup": "1",
               "groupteamleader": [{"fbasedataid": {"entity": "bos_user", "id": 10}}]},
              {"id": 2, "number": "C2", "name": "C2", "createorg": {"entity": "bos_org", "id": 100}, "parent": {"entity": "task_usergroup", "id": 1}, "level": "2", "isgroup": "1"},
              {"id": 3, "number": "C3", "name": "C3", "createorg": {"entity": "bos_org", "id": 100}, "parent": {"entity": "task_usergroup", "id": 2}, "level": "3", "isgroup": "1"},
              {"id": 4, "number": "C4", "name": "C4", "createorg": {"entity": "bos_org", "id": 100}, "parent": 0, "level": "1", "isgroup": "1"},
              {"id": 5, "number": "C5", "name": "C5", "createorg": {"entity": "bos_org", "id": 100}, "parent": {"entity": "task_usergroup", "id": 4}, "level": "2", "isgroup": "1"},
              {"id": 6, "number": "C6", "name": "C6", "createorg": {"entity": "bos_org", "id": 200}, "parent": 0, "level": "1", "isgroup": "1"},
              {"id": 11, "number": "G1", "name": "G1", "createorg": {"entity": "bos_org", "id": 100}, "parent": {"entity": "task_usergroup", "id": 3}, "isgroup": "0",
               "entryentity": [{"userfield": {"entity": "bos_user", "id": 10}, "teamleader": true}]},
              {"id": 12, "number": "G2", "name": "G2", "createorg": {"entity": "bos_org", "id": 100}, "parent": {"entity": "task_usergroup", "id": 5}, "isgroup": "0",
               "entryentity": [{"userfield": {"entity": "bos_user", "id": 20}, "teamleader": true}, {"userfield": {"entity": "bos_user", "id": 10}, "teamleader": false}]},
              {"id": 13, "number": "G3", "name": "G3", "createorg": {"entity": "bos_org", "id": 100}, "parent": {"entity": "task_usergroup", "id": 2}, "isgroup": "0",
               "entryentity": [{"userfield": {"entity": "bos_user", "id": 30}, "teamleader": false}]}]}}
            """;

    @BeforeEach
    void setUp() throws Exception {
        DataStore.reset();
        DataLoader.loadText(DATA);
    }

    /**
     * Flattens a node tree into ids through the helper under test itself, so tree assertions also
     * rest on that method's order.
     */
    private static List<Long> ids(List<TreeNode> tree) {
        return UserGroupHelper.generateChildrenIdList(tree);
    }

    /**
     * Keeps the helper's row order, so list assertions check order as well as content.
     */
    private static List<Long> ids(DynamicObject... rows) {
        return Arrays.stream(rows).map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    /** The whole tree, and what a leader sees under own control against a user without rights. */
    @Test
    void classifyTreeByOwnCtl() {
        // Without own control, user 30 sees all five classifies of center 100 but neither classify
        // 6 of center 200 nor any group; roots carry TREE_ROOT as parent id, children their
        // parent's id as a string.
        List<TreeNode> all = UserGroupHelper.generateClassifyNodeByOwnCtl(TREE_ROOT, 100L, 30L, false);
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L), ids(all));
        assertEquals(TREE_ROOT, all.get(0).getParentid());
        TreeNode c2 = all.get(0).getChildren().get(0);
        assertEquals("1", c2.getParentid());
        assertEquals("C2", c2.getText());
        // With own control, user 10 gets classify 1, which they lead, plus its subtree 2 and 3;
        // user 30 leads nothing and gets an empty list.
        assertEquals(List.of(1L, 2L, 3L), ids(UserGroupHelper.generateClassifyNodeByOwnCtl(TREE_ROOT, 100L, 10L, true)));
        assertTrue(UserGroupHelper.generateClassifyNodeByOwnCtl(TREE_ROOT, 100L, 30L, true).isEmpty());
    }

    /** Loads and queries stay within the SSC's classifies. */
    @Test
    void loadAndQueryClassifies() {
        assertEquals(Set.of(1L, 2L, 3L, 4L, 5L), Set.copyOf(UserGroupHelper.loadUserGroupClassify(100L).stream()
                .map(r -> r.getLong("id")).collect(Collectors.toList())));
        assertEquals("C2", UserGroupHelper.loadUserGroupClassify(100L, 2L).getString("name"));
        // Classify 6 exists but belongs to center 200, so a lookup under center 100 returns null.
        assertNull(UserGroupHelper.loadUserGroupClassify(100L, 6L));
        // The result order 1, 4, 5, 3 is neither the argument order nor id order; it follows the
        // classifies' levels 1, 1, 2, 3.
        assertEquals(List.of(1L, 4L, 5L, 3L), ids(UserGroupHelper.loadUserGroupClassify(100L, List.of(3L, 5L, 4L, 1L))));
        assertEquals(2L, UserGroupHelper.queryUserGroupClassify(100L, 3L).getLong("parent.id"));
        assertEquals(4L, UserGroupHelper.queryUserGroupClassify(100L, "C4").getLong("id"));
        // G1 is a group, not a classify, so a number lookup among classifies finds nothing.
        assertNull(UserGroupHelper.queryUserGroupClassify(100L, "G1"));
    }

    /** A group leader sees the classify holding its group and its ancestors. */
    @Test
    void showMapOfGroupLeader() {
        // User 20 leads group 12 under classify 5; user 10 leads group 11 under 3 and is only a
        // plain member of 12, so 5 is not added for them.
        assertEquals(Set.of(5L), UserGroupHelper.getManageGroupParentSet(100L, 20L));
        assertEquals(Set.of(3L), UserGroupHelper.getManageGroupParentSet(100L, 10L));
        // The show map adds the ancestors of each managed group's classify: 5 brings in 4, and
        // both are marked true.
        assertEquals(Map.of(4L, true, 5L, true), UserGroupHelper.getClassifyShowMapByOwnCtl(100L, 20L,
                UserGroupHelper.loadUserGroupClassify(100L)));
        assertEquals(List.of(4L, 5L), UserGroupHelper.getUserGroupClassifyByOwnCtl(100L, 20L, true).stream()
                .map(r -> r.getLong("id")).sorted().collect(Collectors.toList()));
    }

    /** Hierarchy and rights, read back through the page cache. */
    @Test
    void hierarchyAndRightsThroughPageCache() {
        UserGroupHierarchyDto dto = UserGroupHelper.getClassifyRightMapByOwnCtl(100L, 10L, true);
        // Parent paths list the nearest ancestor first and the children map holds the whole
        // subtree; the right map keeps only the subtree of classify 1, which user 10 leads.
        assertEquals(List.of(2L, 1L), dto.getParentPathMap().get(3L));
        assertEquals(List.of(2L, 3L), dto.getAllChildrenMap().get(1L));
        assertEquals(Map.of(1L, List.of(2L, 3L)), dto.getRightMap());
        assertTrue(UserGroupHelper.getClassifyRightMapByOwnCtl(100L, 30L, true).getRightMap().isEmpty());
        // Without own control, rights cover every classify's subtree, so the right map equals the
        // full children map.
        assertEquals(dto.getAllChildrenMap(), UserGroupHelper.getClassifyRightMapByOwnCtl(100L, 30L, false).getRightMap());

        // A map-backed page cache lets the test read and alter what the helper stores.
        Map<String, String> store = new HashMap<>();
        IPageCache cache = new IPageCache() {
            public String get(String key) { return store.get(key); }
            public void put(String key, String value) { store.put(key, value); }
        };
        // This call fills the cache entry for center 100, user 10 and own control; the alteration
        // below needs that entry to exist.
        assertTrue(UserGroupHelper.hasRightByCurClassify(100L, 10L, true, 3L, false, cache));
        // another user or mode gets its own rights, not the cached ones
        assertFalse(UserGroupHelper.hasRightByCurClassify(100L, 30L, true, 3L, false, cache));
        assertTrue(UserGroupHelper.hasRightByCurClassify(100L, 30L, false, 3L, false, cache));
        // later calls for the same user and mode read the cache
        String key = "userGroupHierarchyDto_100_10_true";
        // Cutting classify 3 out of the cached JSON shows the next read is served from the cache,
        // since a fresh load would give [2,3] again.
        store.put(key, store.get(key).replace("[2,3]", "[2]"));
        assertEquals(Map.of(1L, List.of(2L)), UserGroupHelper.getRightMapByCache(100L, 10L, true, cache).getRightMap());
        // a broken entry is reloaded
        store.put("userGroupHierarchyDto_100_30_true", "{broken");
        // Unparsable content does not fail the call: the helper reloads, and user 30 again has no
        // rights under own control.
        assertTrue(UserGroupHelper.getRightMapByCache(100L, 30L, true, cache).getRightMap().isEmpty());
    }

    /** The groups a user manages from the root and under a node. */
    @Test
    void manageGroupsUnderNode() {
        assertEquals(Set.of(12L), UserGroupHelper.getManageGroup(100L, 20L));
        // User 10 reaches groups 11 and 13 through classify 1's subtree, but not 12, where they
        // are only a member; with the flag true, classifies 1, 2 and 3 are included too.
        assertEquals(Set.of(11L, 13L), UserGroupHelper.getManageGroupOwnCtl(100L, 10L, false, null));
        assertEquals(Set.of(1L, 2L, 3L, 11L, 13L), UserGroupHelper.getManageGroupOwnCtl(100L, 10L, true, null));
        // Below node "4" user 20 finds their group 12; node "1" holds none of their groups, so
        // that set is empty.
        assertEquals(Set.of(12L), UserGroupHelper.getAllChildGroupByOwnCtl(100L, 20L, "4", true, false, null));
        assertTrue(UserGroupHelper.getAllChildGroupByOwnCtl(100L, 20L, "1", true, false, null).isEmpty());
        // Without own control, user 30 gets every group below classify 2, both the direct one (13)
        // and the one under classify 3 (11).
        assertEquals(Set.of(11L, 13L), UserGroupHelper.getAllChildGroupByOwnCtl(100L, 30L, "2", false, false, null));
    }

    /** Leaves and the groups under classifies. */
    @Test
    void leafAndGroupExistence() {
        assertTrue(UserGroupHelper.isLeafNode(3L));
        assertFalse(UserGroupHelper.isLeafNode(2L));
        // Group 11 hangs directly under the leaf classify 3.
        assertTrue(UserGroupHelper.isDirectExistUserGroup(100L, 3L));
        // 2 holds group 13 but is no leaf
        assertFalse(UserGroupHelper.isDirectExistUserGroup(100L, 2L));
        // No group hangs directly under classify 1 or 4; their groups sit deeper, under 2, 3 and
        // 5.
        assertFalse(UserGroupHelper.isExistUserGroup(100L, List.of(1L, 4L)));
        assertEquals(List.of(11L, 13L), ids(UserGroupHelper.queryUserGroupByParentId(100L, List.of(2L, 3L))));
        // A null parent list applies no parent filter, so every group of the center comes back.
        assertEquals(List.of(11L, 12L, 13L), ids(UserGroupHelper.queryUserGroupByParentId(100L, null)));
    }

    /** The picker's show parameter. */
    @Test
    void showGroupClassifyTree() {
        CloseCallBack callBack = new CloseCallBack(this, "classify");
        // The center id travels as a string, and the three flags land in the custom parameters
        // groupOwnCtl, mustLeaf and directNone in argument order.
        FormShowParameter p = UserGroupHelper.showGroupClassifyTree("100", true, false, true, callBack);
        assertEquals("task_groupclassify_tree", p.getFormId());
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        assertEquals(Map.of("sscId", "100", "groupOwnCtl", true, "mustLeaf", false, "directNone", true), p.getCustomParams());
        assertSame(callBack, p.getCloseCallBack());
    }
}
