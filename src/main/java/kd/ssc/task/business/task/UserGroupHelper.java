/*
 * Builds and queries a classification tree over task_usergroup records of one service center: rows
 * with isgroup "1" act as classification nodes and rows with isgroup "0" are task groups that
 * point to a classification through parent. Classification rows are loaded and indexed three ways:
 * direct children by parent id, the ancestor path of each node, and the full descendant list of
 * each node. These indexes drive the TreeNode lists for display, a show map for
 * permission-filtered trees, and a right map whose keys are classifications where the current user
 * is listed in groupteamleader. The hierarchy DTO with its right map is cached in the page cache
 * as JSON, keyed by center, user and mode, and is then read back both to answer whether a node is
 * permitted and to build the QFilter that selects the task groups under the permitted
 * classifications.
 */
package kd.ssc.task.business.task;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.ssc.dto.UserGroupHierarchyDto;

/**
 * 描述：用户组classify辅助
 */
public class UserGroupHelper {

    /**
     * Used only to report a load, hierarchy build or show-map pass that takes 1000 ms or more, and
     * to log a failed cache read.
     */
    private static final Log log = LogFactory.getLog(UserGroupHelper.class);

    // 查询字段
    public static final String selectProperties = "id,number,name,createorg,parent,level,isgroup,groupteamleader," +
            "ctrlstrategy,useorg,masterid,org";
    // 树顶级节点
    public static final String TREE_ROOT = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    // 缓存key： userGroupHierarchyDto 对象json
    public static final String HIERARCHY_DTO_JSON = "userGroupHierarchyDto";

    /**
     * 描述：根据是否启用权限控制，生成整棵分类树
     *
     * @param rootId        根节点
     * @param sscId         SSC服务中心
     * @param curUserId     当前用户id
     * @param groupOwnCtl   是否启用权限控制
     * @return
     */
    public static List<TreeNode> generateClassifyNodeByOwnCtl(String rootId, Long sscId, Long curUserId,
                                                               boolean groupOwnCtl) {
        // 一级分类
        List<DynamicObject> firstClassifyList = new ArrayList<>();
        // 父节点id和它直接子节点Map
        Map<Long, List<DynamicObject>> directChildrenMap = new HashMap<>(8);
        // A null or zero service center loads nothing, so both collections stay empty and the
        // method returns an empty node list.
        if (sscId != null && sscId != 0) {
            List<DynamicObject> userGroupClassifyList = getUserGroupClassifyByOwnCtl(sscId, curUserId, groupOwnCtl);
            if (CollectionUtils.isNotEmpty(userGroupClassifyList)) {
                for (DynamicObject userGroupClassify : userGroupClassifyList) {
                    // A parent id of 0 marks a top-level classification, so only these rows seed
                    // the recursion below.
                    Long classifyPId = userGroupClassify.getLong("parent.id");
                    // 一级分类
                    if (classifyPId == 0) {
                        firstClassifyList.add(userGroupClassify);
                    }
                    // Every row, top-level ones included, is filed under its parent id, so the map
                    // also gets a key 0; the recursion never reads that key because it starts from
                    // the first-level list and then looks up real node ids.
                    List<DynamicObject> childrenList = directChildrenMap.computeIfAbsent(userGroupClassify
                            .getLong("parent.id"), k -> new ArrayList<>());
                    childrenList.add(userGroupClassify);
                }
            }
        }
        // 保证一级分类顺序
        firstClassifyList.sort(Comparator.comparingLong(o -> o.getLong("id")));
        // 生成子节点
        return generateChildrenNode(rootId, firstClassifyList, directChildrenMap);
    }

    /**
     * 描述：根据是否启用权限控制，查询任务组分类
     *
     * @param sscId         SSC服务中心
     * @param curUserId     当前用户id
     * @param groupOwnCtl   是否启用权限控制
     * @return
     */
    public static List<DynamicObject> getUserGroupClassifyByOwnCtl(Long sscId, Long curUserId, boolean groupOwnCtl) {
        // Reads every classification of the center; with control off this full list is returned
        // unchanged.
        List<DynamicObject> userGroupClassifyList = loadUserGroupClassify(sscId);
        if (groupOwnCtl) {
            // 分类树权限过滤查看
            Map<Long, Boolean> showMap = getClassifyShowMapByOwnCtl(sscId, curUserId, userGroupClassifyList);
            // Ids missing from the show map are dropped, so hidden is the default and only ids
            // explicitly mapped to true survive.
            userGroupClassifyList = userGroupClassifyList.stream().filter(next -> {
                Boolean isShow = showMap.get(next.getLong("id"));
                return (isShow != null) && isShow;
            }).collect(Collectors.toList());
        }
        return userGroupClassifyList;
    }

    /**
     * 描述：加载所有userGroupClassify的dt
     * @param sscId SSC服务中心
     * @return userGroupClassifyList
     */
    public static List<DynamicObject> loadUserGroupClassify(Long sscId) {
        // Start time for the slow-load log below.
        long begin = System.currentTimeMillis();
        QFilter sscFilter = new QFilter("createorg", QCP.equals, sscId);
        QFilter isGroupFilter = new QFilter("isgroup", QCP.equals, "1");
        // Selects only classification rows (isgroup "1") created by this center, with the fields
        // named in selectProperties.
        DynamicObject[] userGroupClassifyClos = BusinessDataServiceHelper.load("task_usergroup", selectProperties, new QFilter[]{sscFilter, isGroupFilter});
        long end = System.currentTimeMillis();
        long costTime = end - begin;
        // Logs only when the load took at least one second.
        if (costTime >= 1000) {
            log.info("UserGroupHelper.loadUserGroupClassify() end：costTime = {}ms , size = {}", costTime, userGroupClassifyClos.length);
        }
        // Arrays.asList wraps the array in a fixed-size list, so callers can replace elements but
        // cannot add or remove; the filtering in getUserGroupClassifyByOwnCtl builds a new list
        // instead.
        return Arrays.asList(userGroupClassifyClos);
    }

    /**
     * 描述：加载单条userGroupClassify的DynamicObject
     * @param sscId SSC服务中心
     * @param classifyId classifyId
     * @return 分类头
     */
    public static DynamicObject loadUserGroupClassify(Long sscId, Long classifyId) {
        // The same center and isgroup "1" filters as the bulk load, narrowed to one id, so an id
        // of a task group or of another center does not match.
        QFilter sscFilter = new QFilter("createorg", QCP.equals, sscId);
        QFilter isGroupFilter = new QFilter("isgroup", QCP.equals, "1");
        QFilter idFilter = new QFilter("id", QCP.equals, classifyId);
        return BusinessDataServiceHelper.loadSingle("task_usergroup", selectProperties, new QFilter[]{sscFilter, isGroupFilter, idFilter});
    }

    /**
     * 描述：批量查询分类，根据level排序
     *
     * @param sscId         SSC服务中心
     * @param classifyIdList 分类头IDS
     * @return
     */
    public static DynamicObject[] loadUserGroupClassify(Long sscId, List<Long> classifyIdList) {
        // Same filters as the bulk load, with the id restricted to the given list and the result
        // sorted by the level field.
        QFilter sscFilter = new QFilter("createorg", QCP.equals, sscId);
        QFilter isGroupFilter = new QFilter("isgroup", QCP.equals, "1");
        QFilter idFilter = new QFilter("id",QCP.in, classifyIdList);
        return BusinessDataServiceHelper.load("task_usergroup", selectProperties, new QFilter[]{sscFilter, isGroupFilter , idFilter},"level");
    }

    /**
     * 描述：查询分类信息
     * @param sscId SSC服务中心
     * @param classifyId classifyId
     * @return
     */
    public static DynamicObject queryUserGroupClassify(Long sscId, Long classifyId) {
        // Uses the query service rather than a full data load, so the result is a plain row
        // holding only id, number, name, parent.id, level and isgroup.
        QFilter sscFilter = new QFilter("createorg", QCP.equals, sscId);
        QFilter isGroupFilter = new QFilter("isgroup", QCP.equals, "1");
        QFilter idFilter = new QFilter("id",QCP.equals, classifyId);
        return QueryServiceHelper.queryOne("task_usergroup", "id,number,name,parent.id,level,isgroup",
                new QFilter[]{sscFilter, isGroupFilter , idFilter});
    }

    /**
     * 描述：查询分类信息
     * @param sscId SSC服务中心
     * @param number 分类号
     * @return
     */
    public static DynamicObject queryUserGroupClassify(Long sscId, String number) {
        // Same lookup as the id overload, but matched on the number field.
        QFilter sscFilter = new QFilter("createorg", QCP.equals, sscId);
        QFilter isGroupFilter = new QFilter("isgroup", QCP.equals, "1");
        QFilter numberFilter = new QFilter("number",QCP.equals, number);
        return QueryServiceHelper.queryOne("task_usergroup", "id,number,name,parent.id,level,isgroup",
                new QFilter[]{sscFilter, isGroupFilter , numberFilter});
    }

    /**
     * 描述：根据任务组分类树权限，获取每一个分类节点的展示结果 ： key-分类头ID ， value-是否展示
     *
     * @param sscId                   SSC服务中心
     * @param curUserId                当前用户id
     * @param userGroupClassifyList 所有分类头
     * @return
     */
    public static Map<Long, Boolean> getClassifyShowMapByOwnCtl(Long sscId, Long curUserId, List<DynamicObject> userGroupClassifyList) {
        // key：分类节点ID，value：父节点ID集合
        Map<Long, List<Long>> parentPathMap = new HashMap<>(8);
        // key:分类头ID ， value:它递归后的所有子classifyId
        Map<Long, List<Long>> allChildrenMap = new HashMap<>(8);
        // 建立Hierarchy Map
        buildHierarchyMap(userGroupClassifyList, parentPathMap, allChildrenMap);
        // key:分类头ID ， value:true 展示 false 不展示
        Map<Long, Boolean> showMap = new HashMap<>(8);
        // 先按组-找出上级分类节点
        initShowMapByGroup(sscId, curUserId, showMap, parentPathMap);
        // 再按分类树-找到当前用户为分类组长的分类节点
        initShowMapByClassify(curUserId, userGroupClassifyList, showMap, parentPathMap, allChildrenMap);
        // The two passes only ever put true, so a node is hidden exactly when neither pass reached
        // it.
        return showMap;
    }

    /**
     * 描述：获取权限控制树，权限Map
     * @param sscId             SSC服务中心
     * @param curUserId         当前用户Id
     * @param groupOwnCtl       是否启用任务组权限控制
     * @return
     */
    public static UserGroupHierarchyDto getClassifyRightMapByOwnCtl(Long sscId, Long curUserId,
                                                                         boolean groupOwnCtl) {
        // Always reloads the classifications; caching happens only in getRightMapByCache.
        List<DynamicObject> userGroupClassifyList = loadUserGroupClassify(sscId);
        UserGroupHierarchyDto userGroupHierarchyDto = getUserGroupHierarchyDto(userGroupClassifyList);
        // When control is off, this same map object also becomes the right map, so every
        // classification is a key and counts as permitted.
        Map<Long, List<Long>> allChildrenMap = userGroupHierarchyDto.getAllChildrenMap();
        // 启用任务组权限控制
        if (groupOwnCtl) {
            // Keys are classifications whose groupteamleader holds the user; each value is that
            // node's full descendant list.
            Map<Long, List<Long>> rightMap = new HashMap<>(8);
            // 权限Map（找到当前用户启用了权限控制的节点）
            initRightMapByClassify(curUserId, userGroupClassifyList, rightMap, allChildrenMap);
            // 权限控制
            userGroupHierarchyDto.setRightMap(rightMap);
        } else {
            // 所有子集分类作为权限集合
            userGroupHierarchyDto.setRightMap(allChildrenMap);
        }
        // The DTO carries the parent paths, the descendant lists and the right map chosen above.
        return userGroupHierarchyDto;
    }

    /**
     * 描述：给定所有分类头，获取多路树父子节点路径Map和所有子节点Map
     * @param userGroupClassifyList   分类头
     * @return  key:currentId , value:parentIdList,allChildrenList
     */
    public static UserGroupHierarchyDto getUserGroupHierarchyDto(List<DynamicObject> userGroupClassifyList) {
        // Produces a DTO with the two structural maps only; the right map is set later by
        // getClassifyRightMapByOwnCtl.
        UserGroupHierarchyDto userGroupHierarchyDto = new UserGroupHierarchyDto();
        // key：分类节点ID，value：父节点ID集合
        Map<Long, List<Long>> parentPathMap = new HashMap<>(8);
        // key:分类头ID ， value:它递归后的所有子classifyId
        Map<Long, List<Long>> allChildrenMap = new HashMap<>(8);
        // 建立Hierarchy Map
        buildHierarchyMap(userGroupClassifyList, parentPathMap, allChildrenMap);
        // 树的父子节点路径Map
        userGroupHierarchyDto.setParentPathMap(parentPathMap);
        // 树的所有子集分类Map
        userGroupHierarchyDto.setAllChildrenMap(allChildrenMap);
        // Both maps have one key per loaded classification, or none when the list is empty.
        return userGroupHierarchyDto;
    }

    /**
     * 描述：模式1：按任务组-查找当前用户管理的任务组的上级分类，将其及所有上级分类设为展示 （从叶节点往上找）
     *
     * @param sscId       SSC服务中心
     * @param curUserId    当前用户id
     * @param showMap     key:分类头ID ， value:true 展示 false 不展示
     * @param parentPathMap key:currentId , value:parentIdList
     */
    private static void initShowMapByGroup(Long sscId, Long curUserId,
                                           Map<Long, Boolean> showMap, Map<Long, List<Long>> parentPathMap) {
        // 管理组的父节点集合
        HashSet<Long> manageParentIdSet = getManageGroupParentSet(sscId, curUserId);
        // Each parent of a led task group is shown along with all its ancestors; for example, a
        // group under C3 with path C3 -> C2 -> C1 gives parentPathMap C3=[C2, C1] and marks C3, C2
        // and C1 true.
        for (Long classifyId : manageParentIdSet) {
            showMap.put(classifyId, true);
            // A parent id that is not a loaded classification, such as 0 for a group with no
            // parent, is still put into the map but brings no ancestors.
            List<Long> curParentList = parentPathMap.get(classifyId);
            if (CollectionUtils.isNotEmpty(curParentList)) {
                for (Long parentId : curParentList) {
                    showMap.put(parentId, true);
                }
            }
        }
    }

    /**
     * 描述：给定SSC和用户，获取其管理组的上级分类集合
     *
     * @param sscId         SSC服务中心
     * @param curUserId     当前用户id
     * @return
     */
    public static HashSet<Long> getManageGroupParentSet(Long sscId, Long curUserId) {
        // Matches task-group rows (isgroup "0") of this center whose entry rows name the user with
        // the team leader flag set.
        QFilter sscFilter = new QFilter("createorg", QCP.equals, sscId);
        QFilter isGroupFilter = new QFilter("isgroup", QCP.equals, "0");
        QFilter userFilter = new QFilter("entryentity.userfield", QCP.equals, curUserId);
        QFilter teamLeaderFilter = new QFilter("entryentity.teamleader", QCP.equals, "1");
        // 管理组的上级父节点集合
        HashSet<Long> manageParentIdSet = new HashSet<>(16);
        // Selecting entry fields makes the query return a row per matching entry, so the same
        // group can appear more than once; the set absorbs the repeated parent ids.
        DynamicObjectCollection userGroupClos = QueryServiceHelper.query("task_usergroup", "id,number,name," +
                        "createorg,parent,level,isgroup,groupteamleader,entryentity.teamleader,entryentity.userfield",
                new QFilter[]{sscFilter, isGroupFilter, userFilter, teamLeaderFilter});
        for (DynamicObject userGroup : userGroupClos) {
            // The parent field read from the query row yields the parent classification id.
            Long parentId = userGroup.getLong("parent");
            manageParentIdSet.add(parentId);
        }
        return manageParentIdSet;
    }

    /**
     * 描述：给定所有分类头数据，建立多路树父子节点路径Map和所有子节点Map
     *
     * @param userGroupClassifyList 分类头
     * @param parentPathMap     key:currentId , value:parentIdList
     * @param allChildrenMap    key:currentId , value:allChildrenList
     */
    public static void buildHierarchyMap(List<DynamicObject> userGroupClassifyList
            , Map<Long, List<Long>> parentPathMap, Map<Long, List<Long>> allChildrenMap) {
        // With no rows, both output maps are left as they were.
        if (userGroupClassifyList == null || userGroupClassifyList.size() <= 0) {
            return;
        }
        // Start time for the slow-build log at the end.
        long begin = System.currentTimeMillis();
        // key-classifyId，value-分类头对象（DynamicObject）
        Map<Long, DynamicObject> userGroupClassifyMap = new HashMap<>(8);
        // 父节点id和它直接子节点Map
        Map<Long, List<DynamicObject>> directChildrenMap = new HashMap<>(8);
        // First pass indexes every row by id and files it under its parent id; the second pass
        // needs both indexes complete before any path or subtree is walked.
        for (DynamicObject userGroupClassify : userGroupClassifyList) {
            userGroupClassifyMap.put(userGroupClassify.getLong("id"), userGroupClassify);
            // 父子节点Map
            List<DynamicObject> childrenList = directChildrenMap.computeIfAbsent(userGroupClassify.getLong("parent.id"), k -> new ArrayList<>());
            childrenList.add(userGroupClassify);
        }
        // Second pass computes the ancestor path and the descendant list of each node.
        for (DynamicObject obj : userGroupClassifyList) {
            Long currentId = obj.getLong("id");
            List<Long> parentList = new ArrayList<>(8);
            // A parent id of 0 means the node is top level, so its path stays empty.
            Long parentId = obj.getLong("parent.id");
            // 防止存在有环图
            Set<Long> visited = new HashSet<>();
            // Seeding the set with the node itself stops the walk if the parent chain loops back
            // to it.
            visited.add(currentId);
            // The walk stops at parent 0, at a parent not among the loaded rows, or at an id
            // already visited; for C3 -> C2 -> C1 -> 0 the path is [C2, C1], nearest ancestor
            // first.
            while (parentId != 0 && userGroupClassifyMap.containsKey(parentId) && visited.add(parentId)) {
                parentList.add(parentId);
                DynamicObject parentObj = userGroupClassifyMap.get(parentId);
                parentId = parentObj.getLong("parent.id");
            }
            // Every loaded node gets a key, even with an empty path.
            parentPathMap.put(currentId, parentList);

            // Every node also gets a descendant list, empty for a leaf, so later lookups by a
            // loaded id never return null.
            List<Long> childrenList = new ArrayList<>(8);
            // Depth-first pre-order; if C1 has children C2 then C4 and C2 has child C3, the list
            // is [C2, C3, C4].
            doCollectAllChildren(currentId, directChildrenMap, childrenList);
            allChildrenMap.put(currentId, childrenList);
        }
        long end = System.currentTimeMillis();
        long costTime = end - begin;
        // Logs only when both passes together took at least one second.
        if (costTime >= 1000) {
            log.info("UserGroupHelper.buildHierarchyMap() end：costTime = {}ms , parentPathMapSize = {} " +
                            ", allChildrenMapSize = {}",
                    costTime, parentPathMap.size(), allChildrenMap.size());
        }
    }

    /**
     * 描述：收集所有子节点
     *
     * @param parentId              父节点
     * @param directChildrenMap 父节点id和它直接子节点Map
     * @param childrenList      返回子节点数据
     */
    private static void doCollectAllChildren(Long parentId, Map<Long, List<DynamicObject>> directChildrenMap,
                                             List<Long> childrenList) {
        // A leaf has no entry in the map, which ends this branch of the recursion.
        List<DynamicObject> directChildrenList = directChildrenMap.get(parentId);
        if (CollectionUtils.isEmpty(directChildrenList)) {
            return;
        }
        // Each child is added before its own subtree, giving pre-order.
        for (DynamicObject child : directChildrenList) {
            Long childId = child.getLong("id");
            childrenList.add(childId);
            // Recurses into the child's subtree using the same shared output list.
            doCollectAllChildren(childId, directChildrenMap, childrenList);
        }
    }

    /**
     * 描述：模式2：按分类树-找到当前用户为分类组长的分类节点 （从根节点往下找）
     *
     * @param curUserId                当前用户id
     * @param userGroupClassifyList 分类头
     * @param showMap                 key:分类头ID ， value:true 展示 false 不展示
     * @param parentPathMap           key:currentId , value:parentIdList
     * @param allChildrenMap          key:currentId , value:allChildrenList
     */
    private static void initShowMapByClassify(Long curUserId, List<DynamicObject> userGroupClassifyList,
                                              Map<Long, Boolean> showMap, Map<Long, List<Long>> parentPathMap,
                                              Map<Long, List<Long>> allChildrenMap) {
        // With no classifications there is nothing to mark.
        if (CollectionUtils.isEmpty(userGroupClassifyList)) {
            return;
        }
        // Start time for the slow-pass log.
        long begin = System.currentTimeMillis();
        // Each classification is checked against its groupteamleader collection; nodes with no
        // team leaders are skipped.
        for (DynamicObject userGroupClassify : userGroupClassifyList) {
            Long classifyId = userGroupClassify.getLong("id");
            DynamicObjectCollection groupTeamLeaderClos = userGroupClassify
                    .getDynamicObjectCollection("groupteamleader");
            if (CollectionUtils.isEmpty(groupTeamLeaderClos)) {
                continue;
            }
            for (DynamicObject groupTeamLeader : groupTeamLeaderClos) {
                // Each row of the collection holds the referenced user under fbasedataid.
                Long userId = groupTeamLeader.getLong("fbasedataid.id");
                // curUserId must not be null, since equals is called on it.
                if (curUserId.equals(userId)) {
                    // A led node makes its whole line visible: itself, every ancestor and every
                    // descendant; leading C2 in C1 -> C2 -> C3 marks C1, C2 and C3.
                    showMap.put(classifyId, true);
                    // 父节点链路
                    List<Long> curParentList = parentPathMap.get(classifyId);
                    if (CollectionUtils.isNotEmpty(curParentList)) {
                        for (Long parentId : curParentList) {
                            showMap.put(parentId, true);
                        }
                    }
                    // 所有子节点链路
                    List<Long> curChildrenList = allChildrenMap.get(classifyId);
                    if (CollectionUtils.isNotEmpty(curChildrenList)) {
                        for (Long childrenId : curChildrenList) {
                            showMap.put(childrenId, true);
                        }
                    }
                }
            }
        }
        // End time for the log check below.
        long end = System.currentTimeMillis();
        long costTime = end - begin;
        if (costTime >= 1000) {
            // The message reports the map sizes, not the number of nodes marked.
            log.info("UserGroupHelper.initShowMapByClassify() end：costTime = {}ms , parentPathMapSize = {} " +
                            ", allChildrenMapSize = {}",
                    costTime, parentPathMap.size(), allChildrenMap.size());
        }
    }

    /**
     * 描述：按分类树-找到当前用户为分类组长的分类节点，建立权限Map
     *
     * @param curUserId                当前用户id
     * @param userGroupClassifyList 分类头
     * @param rightMap                权限Map
     * @param allChildrenMap          key:currentId , value:allChildrenList
     */
    private static void initRightMapByClassify(Long curUserId, List<DynamicObject> userGroupClassifyList,
                                              Map<Long, List<Long>> rightMap, Map<Long, List<Long>> allChildrenMap) {
        // With no classifications the right map stays empty.
        if (CollectionUtils.isEmpty(userGroupClassifyList)) {
            return;
        }
        // Same team-leader scan as the show-map pass, but only the led node is recorded, with its
        // subtree as the value.
        for (DynamicObject userGroupClassify : userGroupClassifyList) {
            Long classifyId = userGroupClassify.getLong("id");
            DynamicObjectCollection groupTeamLeaderClos = userGroupClassify
                    .getDynamicObjectCollection("groupteamleader");
            if (CollectionUtils.isEmpty(groupTeamLeaderClos)) {
                continue;
            }
            for (DynamicObject groupTeamLeader : groupTeamLeaderClos) {
                // The user id is read from the fbasedataid reference of each team-leader row.
                Long userId = groupTeamLeader.getLong("fbasedataid.id");
                // curUserId must not be null here either.
                if (curUserId.equals(userId)) {
                    List<Long> curChildrenList = allChildrenMap.get(classifyId);
                    // A led leaf maps to an empty list yet is still a key, so containsKey checks
                    // treat it as permitted; leading both C1 and its descendant C3 puts both in as
                    // keys.
                    rightMap.put(classifyId, curChildrenList);
                }
            }
        }
    }

    /**
     * 描述：生成子节点
     *
     * @param parentId          父节点Id
     * @param userGroupClassifyList 父节点Id的子节点
     * @param directChildrenMap 父节点id和它直接子节Map
     * @return List<TreeNode> 当前父节点的子节点集合
     */
    public static List<TreeNode> generateChildrenNode(String parentId, List<DynamicObject> userGroupClassifyList,
                                                       Map<Long, List<DynamicObject>> directChildrenMap) {
        // An empty or null input gives an empty list, which also ends the recursion.
        List<TreeNode> childrenNodeList = new ArrayList<>();
        if (CollectionUtils.isEmpty(userGroupClassifyList)) {
            return childrenNodeList;
        }
        // One TreeNode per row, keyed by the classification id as a string, and opened by default.
        for (DynamicObject userGroupDo : userGroupClassifyList) {
            // 分类头id
            Long classifyId = userGroupDo.getLong("id");
            // 分类名称
            String userGroupName = userGroupDo.getString("name");
            String number = userGroupDo.getString("number");
            TreeNode node = new TreeNode();
            String curNodeId = String.valueOf(classifyId);
            node.setId(curNodeId);
            // The parent id is the string handed in, so first-level nodes point at the rootId
            // given by the caller.
            node.setParentid(parentId);
            node.setText(userGroupName);
            node.setIsOpened(true);

            // Children come from the direct-children index, so a node appears only under its own
            // parent.
            List<DynamicObject> nextLevelList = directChildrenMap.get(classifyId);
            if (CollectionUtils.isNotEmpty(nextLevelList)) {
                // setChildren is called only when the node has direct children.
                List<TreeNode> children = generateChildrenNode(curNodeId, nextLevelList, directChildrenMap);
                node.setChildren(children);
            }
            childrenNodeList.add(node);
        }
        return childrenNodeList;
    }

    /**
     * 描述：将树结构打平，得到所有classifyId集合
     *
     * @param childrenNodeList          TreeNode的树形结构
     * @return classifyId集合
     */
    public static List<Long> generateChildrenIdList(List<TreeNode> childrenNodeList) {
        // Flattens the tree in pre-order, parent before its subtree.
        List<Long> childrenIdList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(childrenNodeList)) {
            for (TreeNode treeNode : childrenNodeList) {
                // The ids produced by generateChildrenNode are decimal strings of classification
                // ids, which Long.valueOf parses back.
                childrenIdList.add(Long.valueOf(treeNode.getId()));
                List<TreeNode> curChildrenNodeList = treeNode.getChildren();
                // A null or empty child list returns an empty list, so leaves add nothing.
                List<Long> curChildrenIdList = generateChildrenIdList(curChildrenNodeList);
                if (CollectionUtils.isNotEmpty(curChildrenIdList)) {
                    childrenIdList.addAll(curChildrenIdList);
                }
            }
        }
        return childrenIdList;
    }

    /**
     * 描述：判断该节点直接子节点是否存在任务组
     * @param sscId         SSC服务中心
     * @param classifyId    当前节点ID
     * @return true：存在，false：不存在
     */
    public static boolean isDirectExistUserGroup(Long sscId, Long classifyId) {
        // The check is true only when no classification has this node as parent.
        boolean isLeafNode = isLeafNode(classifyId);
        // A node that has sub-classifications returns false without querying task groups.
        if (isLeafNode) {
            // 只找该节点的直接子节点
            List<Long> parentIdList = new ArrayList<>(8);
            parentIdList.add(classifyId);
            // The check is limited to task groups whose parent is this node itself, not deeper
            // descendants.
            return isExistUserGroup(sscId, parentIdList);
        } else {
            return false;
        }
    }

    /**
     * 描述：判断给定节点id下是否存在任务组
     *
     * @param sscId        SSC服务中心
     * @param parentIdList   给定节点id
     * @return 是否找到任务组
     */
    public static boolean isExistUserGroup(Long sscId, List<Long> parentIdList) {
        // Task-group rows of this center whose parent is one of the given ids.
        QFilter sscFilter = new QFilter("createorg", QCP.equals, sscId);
        QFilter isGroupFilter = new QFilter("isgroup", QCP.equals, "0");
        QFilter parentFilter = new QFilter("parent", QCP.in, parentIdList);
        // Returns only whether at least one such row exists, without loading any of them.
        return QueryServiceHelper.exists("task_usergroup", new QFilter[]{sscFilter, isGroupFilter, parentFilter});
    }

    /**
     * 描述：找给定节点id下，查询任务组
     *
     * @param sscId        SSC服务中心
     * @param parentIdList   给定节点id，为空时查询所有任务组
     * @return 任务组
     */
    public static DynamicObject[] queryUserGroupByParentId(Long sscId, List<Long> parentIdList) {
        // Every task group of the center is the starting set.
        QFilter sscFilter = new QFilter("createorg", QCP.equals, sscId);
        QFilter isGroupFilter = new QFilter("isgroup", QCP.equals, "0");
        // With a null or empty id list no parent condition is added, so all task groups of the
        // center are loaded.
        if (CollectionUtils.isNotEmpty(parentIdList)) {
            QFilter parentFilter = new QFilter("parent", QCP.in, parentIdList);
            // The parent condition is chained onto the isGroupFilter object, which is then passed
            // to the load.
            isGroupFilter.and(parentFilter);
        }
        // Loads only id, number, name, parent.id, level and isgroup of each group.
        return BusinessDataServiceHelper.load("task_usergroup",
                "id,number,name,parent.id,level,isgroup" , new QFilter[]{sscFilter, isGroupFilter});
    }

    /**
     * 描述：判断是否叶子节点
     * @param classifyId    当前节点ID
     * @return true：是，false：不是
     */
    public static boolean isLeafNode(Long classifyId) {
        // 注意：task_usergroup中，parent=0，表示无父节点
        QFilter parentFilter = new QFilter("parent", QCP.equals, classifyId);
        // Counts only classification rows (isgroup "1") as children; the check is not narrowed to
        // any service center.
        QFilter isGroupFilter = new QFilter("isgroup", QCP.equals, "1");
        // A node is a leaf when no such child row exists.
        return !QueryServiceHelper.exists("task_usergroup",
                new QFilter[]{parentFilter, isGroupFilter});
    }

    /**
     * 描述：显示分类树
     * @param sscId         SSC服务中心
     * @param groupOwnCtl   是否启用权限控制
     * @param mustLeaf      是否必须叶子节点
     * @param directNone    是否直接子节点不存在任务组
     * @param closeCallBack 关闭回调
     * @return
     */
    public static FormShowParameter showGroupClassifyTree(String sscId, boolean groupOwnCtl, boolean mustLeaf,
                                                          boolean directNone,
                                                          CloseCallBack closeCallBack) {
        // Prepares the task_groupclassify_tree form to open modally; the caller is expected to
        // show it.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("task_groupclassify_tree");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The four flags travel as custom parameters, with the service center id passed as a
        // string.
        showParameter.setCustomParam("sscId", sscId);
        showParameter.setCustomParam("groupOwnCtl", groupOwnCtl);
        showParameter.setCustomParam("mustLeaf", mustLeaf);
        showParameter.setCustomParam("directNone", directNone);
        // The close callback lets the calling form receive the selection when the modal closes.
        showParameter.setCloseCallBack(closeCallBack);
        return showParameter;
    }

    /**
     * 描述：根据是否启用权限控制，判断当前分类节点是否有权限
     *
     * @param sscId          SSC服务中心
     * @param curUserId       当前用户Id
     * @param groupOwnCtl 是否启用权限控制
     * @param isContainNow   是否包含当前节点
     * @param curNodeId     当前节点Id
     * @return 是否有权限
     */
    public static boolean hasRightByCurClassify(Long sscId, Long curUserId, boolean groupOwnCtl,
                                                Long curNodeId, boolean isContainNow, IPageCache pageCache) {
        // Uses the cached DTO when the page cache holds one for this center, user and mode.
        UserGroupHierarchyDto userGroupHierarchyDto = getRightMapByCache(sscId, curUserId, groupOwnCtl, pageCache);
        Map<Long, List<Long>> parentPathMap = userGroupHierarchyDto.getParentPathMap();
        // 有权限的节点集合,待处理的树
        Map<Long, List<Long>> rightMap = userGroupHierarchyDto.getRightMap();
        // Delegates to the private overload that works on the two maps.
        return hasRightByCurClassify(curNodeId, isContainNow, parentPathMap, rightMap);
    }

    /**
     * 获取分类的权限
     * @param sscId             SSC服务中心
     * @param curUserId         当前用户Id
     * @param groupOwnCtl       是否启用任务组权限控制
     * @param pageCache         页面Cache
     * @return UserGroupHierarchyDto
     */
    public static UserGroupHierarchyDto getRightMapByCache(Long sscId, Long curUserId, boolean groupOwnCtl,
                                                            IPageCache pageCache) {
        // With no page cache the method skips caching and computes the DTO directly.
        if (pageCache != null) {
            // 权限结构：
            // 1.权限parentPathMap:key:currentId , value:parentIdList
            // 2.权限allChildrenMap:key:currentId , value:allChildrenList
            // 3.权限rightMap    :key:currentId , value:allChildrenList
            try {
                // The rightMap depends on the user and the mode, so both are part of the key.
                String cacheKey = HIERARCHY_DTO_JSON + "_" + sscId + "_" + curUserId + "_" + groupOwnCtl;
                // A missing entry means this center, user and mode have not been computed on this
                // page yet.
                String hierarchyDtoJson = pageCache.get(cacheKey);
                // A new mapper is created for each call.
                ObjectMapper mapper = new ObjectMapper();
                // An empty or absent entry triggers a fresh compute, whose JSON is then stored for
                // later calls.
                if (StringUtils.isEmpty(hierarchyDtoJson)) {
                    UserGroupHierarchyDto userGroupHierarchyDto = getClassifyRightMapByOwnCtl(sscId, curUserId, groupOwnCtl);
                    // The JSON is written before the DTO is returned, so later changes to the
                    // returned object do not reach the cache.
                    pageCache.put(cacheKey, mapper.writeValueAsString(userGroupHierarchyDto));
                    return userGroupHierarchyDto;
                } else {
                    // A hit is deserialized into a new DTO, so each call receives its own copy of
                    // the maps.
                    return mapper.readValue(hierarchyDtoJson, new TypeReference<UserGroupHierarchyDto>() {});
                }
            } catch (Exception e) {
                // 出现异常，不走缓存，直接重新加载
                log.error("UserGroupHelper.getRightMapByCache：Can't parse rightMapJson", e);
            }
        }
        // Reached with no page cache or after any failure above; if the failure came from the
        // compute itself, it is run again here.
        return getClassifyRightMapByOwnCtl(sscId, curUserId, groupOwnCtl);
    }

    /**
     * 描述：判断当前分类节点是否有权限
     *
     * @param curNodeId     当前节点Id
     * @param isContainNow   是否包含当前节点
     * @param parentPathMap 父节点路径Map
     * @param rightMap     权限Map
     */
    private static boolean hasRightByCurClassify(Long curNodeId, boolean isContainNow,
                                                 Map<Long, List<Long>> parentPathMap, Map<Long, List<Long>> rightMap) {
        // The node is permitted when it is itself a right-map key and isContainNow is set, or when
        // any ancestor is a key.
        boolean hasRight = false;
        // When isContainNow is set but the node is not a key, the ancestor check below still runs.
        if (isContainNow && rightMap.containsKey(curNodeId)) {
            hasRight = true;
        } else {
            // With rightMap keys {C2} and the path of C3 being [C2, C1], C3 is permitted; a
            // top-level node has an empty path, so it needs isContainNow and its own key.
            List<Long> parentPathList = parentPathMap.get(curNodeId);
            if (CollectionUtils.isNotEmpty(parentPathList)) {
                for (Long parentId : parentPathList) {
                    // The first ancestor found in the right map settles the answer.
                    if (rightMap.containsKey(parentId)) {
                        hasRight = true;
                        break;
                    }
                }
            }
        }
        // Stays false when the node is unknown to parentPathMap and not checked itself.
        return hasRight;
    }

    /**
     * 描述：逻辑校验根据启用分类的任务组权限控制 获取其管理的任务组ID
     *
     * @param sscId          SSC服务中心
     * @param curUserId       当前用户id
     * @return 管理任务组
     */
    public static Set<Long> getManageGroupOwnCtl(Long sscId, Long curUserId,
                                                 boolean includeClassify, IPageCache pageCache) {
        // Always starts at the tree root with control on, so the result covers every permitted
        // classification plus the groups the user leads directly.
        return getAllChildGroupByOwnCtl(sscId, curUserId, TREE_ROOT, true, includeClassify, pageCache);
    }

    /**
     * 描述：给定SSC和用户ID和当前节点，获取该节点的所有子集任务组（包含不启用任务组权限控制和启用任务组权限控制）
     *
     * @param sscId         SSC服务中心
     * @param curUserId       当前用户id
     * @param curNodeId       当前节点id
     * @param groupOwnCtl 是否启用任务组权限控制
     * @param includeClassify 当前节点是否包含classify
     * @return 子集任务组
     */
    public static Set<Long> getAllChildGroupByOwnCtl(Long sscId, Long curUserId, String curNodeId,
                                                    boolean groupOwnCtl, boolean includeClassify,
                                                     IPageCache pageCache) {
        // 生成treeList 过滤
        QFilter treeListFilter = buildGroupOwnCtlFilter(sscId, curUserId, curNodeId, groupOwnCtl, includeClassify, pageCache);

        // 获取任务组所有子集（包括当前节点的直接任务组）
        Set<Long> manageSet = new HashSet<>(16);
        // The filter from buildGroupOwnCtlFilter decides which task_usergroup rows are loaded.
        DynamicObject[] userGroups = BusinessDataServiceHelper.load("task_usergroup",
                selectProperties, new QFilter[]{treeListFilter});
        // Only ids are kept; when includeClassify is set, classification ids are among them too.
        if (userGroups != null && userGroups.length > 0) {
            for (DynamicObject userGroupDo : userGroups) {
                // 当前任务组id
                Long userGroupId = userGroupDo.getLong("id");
                // The set removes duplicates across the loaded rows.
                manageSet.add(userGroupId);
            }
        }
        // Empty when the filter matched nothing.
        return manageSet;
    }

    /**
     * 描述：构建任务组选择界面的权限分类树
     *
     * @param curNodeId       当前节点id
     * @param groupOwnCtl 是否启用任务组权限控制
     * @param includeClassify 当前节点是否包含classify
     */
    public static QFilter buildGroupOwnCtlFilter(Long sscId, Long curUserId, String curNodeId,
                                           boolean groupOwnCtl, boolean includeClassify,
                                                 IPageCache pageCache) {
        // The cached hierarchy with the right map for this user and mode.
        UserGroupHierarchyDto userGroupHierarchyDto = getRightMapByCache(sscId, curUserId, groupOwnCtl, pageCache);
        // 树结构中，当前节点有权限的分类集合
        Set<Long> parentIdSet = buildGroupTeamLeaderRightSet(userGroupHierarchyDto, curNodeId);

        // 上级分类在权限分类集合中的记录；集合为空时不匹配任何记录
        QFilter treeListFilter;
        if (CollectionUtils.isNotEmpty(parentIdSet)) {
            // Rows whose parent is a permitted classification, which includes sub-classifications
            // as well as task groups.
            treeListFilter = new QFilter("parent", "in", parentIdSet);
        } else {
            // -1 is used as an id that matches no row, though the or-branches below can still add
            // rows.
            treeListFilter = new QFilter("id", "=", -1);
        }

        // With control on, groups the user leads directly are added even when their classification
        // is not permitted.
        if (groupOwnCtl) {
            // 树结构：所有子集树
            Map<Long, List<Long>> allChildrenMap = userGroupHierarchyDto.getAllChildrenMap();
            // 管理权限任务组集合（不存在树结构，就是当前管理权限的任务组）
            Set<Long> manageGroupSet = getManageGroup(sscId, curUserId);
            // 管理权限任务组过滤（in）
            QFilter manageGroupIdFilter = new QFilter("id", "in", manageGroupSet);

            // At the root every led group counts; below it, only those inside the current subtree.
            if (!TREE_ROOT.equals(curNodeId)) {
                // 非根节点时，只取该节点及其子分类下的管理任务组
                Long curClassifyId = Long.valueOf(curNodeId);
                List<Long> manageGroupParentIdList = new ArrayList<>();
                // For C2 with descendants [C3], the parent list becomes [C3, C2].
                if (allChildrenMap.containsKey(curClassifyId)) {
                    // 含有该节点的儿子树
                    manageGroupParentIdList= allChildrenMap.get(curClassifyId);
                }
                // 加上当前节点
                manageGroupParentIdList.add(curClassifyId);
                // Restricts led groups to those whose parent is the current node or one of its
                // descendants.
                QFilter manageGroupParentFilter = new QFilter("parent", "in", manageGroupParentIdList);
                // The combined condition is then joined to the tree filter with or, forming a
                // union of the two sets.
                manageGroupIdFilter.and(manageGroupParentFilter);
            }
            // or union查询
            treeListFilter.or(manageGroupIdFilter);
        }

        // 包含权限分类本身
        if (includeClassify) {
            // 权限分类集合对应的树节点
            QFilter curIdFilter = new QFilter("id", "in", parentIdSet);
            // Also returns the permitted classification rows themselves.
            treeListFilter.or(curIdFilter);
        } else {
            // 只显示任务组
            QFilter isGroupFilter = new QFilter("isgroup", "=", "0");
            // Without classifications only task groups (isgroup "0") are kept; this and-condition
            // is added after any or-branch.
            treeListFilter.and(isGroupFilter);
        }
        // The caller loads task_usergroup rows with this filter.
        return treeListFilter;
    }

    /**
     * 描述：构建当前树节点分类的任务组权限控制Set
     *
     * @param curNodeId       树结构中，当前节点
     * @param userGroupHierarchyDto 关联UserGroupHierarchyDto
     */
    private static Set<Long> buildGroupTeamLeaderRightSet(UserGroupHierarchyDto userGroupHierarchyDto, String curNodeId) {
        // 下面map的含义：
        // 1.父子节点路径Map    key：当前节点id  ，  value：多级上级节点
        // 2.所有子集分类Map    key：当前节点id   ，  value：多级下级节点
        // 3.权限Map           key：当前节点id   ，  value：多级下级节点
        Map<Long, List<Long>> parentPathMap = userGroupHierarchyDto.getParentPathMap();
        // Every loaded classification has a key here, so a lookup by a loaded id returns a list.
        Map<Long, List<Long>> allChildrenMap = userGroupHierarchyDto.getAllChildrenMap();
        // With control off this is the full descendant map, so every classification is a key.
        Map<Long, List<Long>> rightMap = userGroupHierarchyDto.getRightMap();
        // 存放当前树节点可以放下的分类tree id（包括直接子节点分类，及直接子孙的启用权限分类）
        Set<Long> parentIdSet = new HashSet<>(8);
        // At the root every right-map key and its descendants are permitted; rightMap {C2:[C3]}
        // gives {C2, C3}.
        if (TREE_ROOT.equals(curNodeId)) {
            for (Map.Entry<Long, List<Long>> entry : rightMap.entrySet()) {
                parentIdSet.add(entry.getKey());
                List<Long> childrenList = entry.getValue();
                if (CollectionUtils.isNotEmpty(childrenList)) {
                    parentIdSet.addAll(childrenList);
                }
            }
        } else {
            // 当前节点
            Long curClassifyId = Long.valueOf(curNodeId);
            // The node is led by the user, so it and its whole subtree are permitted.
            if (rightMap.containsKey(curClassifyId)) {
                // 1.当前节点在权限Map中
                parentIdSet.add(curClassifyId);
                // 1.1 包含其所有子集
                List<Long> childrenList = rightMap.get(curClassifyId);
                if (CollectionUtils.isNotEmpty(childrenList)) {
                    parentIdSet.addAll(childrenList);
                }
            }
            // 2.该节点是否属于启用权限控制的上级节点的子集
            List<Long> parentPathList = parentPathMap.get(curClassifyId);
            // 先拿到该节点的所有上级节点
            if (CollectionUtils.isNotEmpty(parentPathList)) {
                // 遍历该节点的所有上级节点的权限子集
                for (Long parentId : parentPathList) {
                    // 拿到上级节点的权限子集
                    List<Long> parentChildList = rightMap.get(parentId);
                    // 3.判断该节点id是否存在于上级节点的权限子集中  【该节点隶属于】
                    if (CollectionUtils.isNotEmpty(parentChildList)) {
                        // The path is nearest ancestor first, so the nearest led ancestor that
                        // covers the node is used, and the loop stops there.
                        if (parentChildList.contains(curClassifyId)) {
                            // 4.加入当前节点  【该节点作为另一棵小树】
                            parentIdSet.add(curClassifyId);
                            // 5.上级权限子集与当前节点所有子节点的交集
                            List<Long> childrenList = allChildrenMap.get(curClassifyId);
                            // With rightMap {C1:[C2, C3, C4]}, current node C2 and its descendants
                            // [C3], the intersection is [C3], giving {C2, C3}.
                            List<Long> intersection = parentChildList.stream().filter(childrenList::contains).collect(Collectors.toList());
                            parentIdSet.addAll(intersection);
                            break;
                        }
                        // 若该节点id不存在该上级树中，跳过（该节点不作为上级树的子节点）
                    }
                }
            }

            // 6.判断该节点的下级节点是否在权限Map中
            List<Long> childrenList = allChildrenMap.get(curClassifyId);
            // Led nodes below the current one add themselves and their subtrees even when the
            // current node is not permitted.
            if (CollectionUtils.isNotEmpty(childrenList)) {
                for (Long childrenId : childrenList) {
                    // 下级节点在权限Map中，则加入它及其权限子集
                    if (rightMap.containsKey(childrenId)) {
                        parentIdSet.add(childrenId);
                        List<Long> subChildrenList = rightMap.get(childrenId);
                        if (CollectionUtils.isNotEmpty(subChildrenList)) {
                            // A led leaf below the current node adds only its own id, because its
                            // right list is empty.
                            parentIdSet.addAll(subChildrenList);
                        }
                    }
                }
            }
        }
        // Empty when neither the node, an ancestor nor a descendant is a key in the right map.
        return parentIdSet;
    }

    /**
     * 描述：逻辑校验根据分类控制 获取其管理的任务组ID
     *
     * @param sscId       SSC服务中心
     * @param curUserId    当前用户id
     * @return
     */
    public static HashSet<Long> getManageGroup(Long sscId, Long curUserId) {
        // Considers every task group of the center and checks the entry rows in memory.
        QFilter sscFilter = new QFilter("createorg", QCP.equals, sscId);
        QFilter isGroupFilter = new QFilter("isgroup", QCP.equals, "0");
        // 管理组
        HashSet<Long> manageSet = new HashSet<>(16);
        // Loads each group with its entry rows, reading only the team leader flag and the user
        // reference.
        DynamicObject[] userGroups = BusinessDataServiceHelper.load("task_usergroup", "id," +
                "entryentity.teamleader,entryentity.userfield", new QFilter[]{sscFilter, isGroupFilter});
        // A group is added once per matching entry row; the set keeps it single.
        for (DynamicObject userGroupDo : userGroups) {
            DynamicObjectCollection userGroupCols = userGroupDo.getDynamicObjectCollection("entryentity");
            // 当前任务组id
            Long userGroupId = userGroupDo.getLong("id");
            for (DynamicObject user : userGroupCols) {
                Long userId = user.getLong("userfield.id");
                // The flag is read as a boolean, so a missing value counts as not leader.
                boolean isLeader = user.getBoolean("teamleader");
                // 当前用户是否是该组的组长
                if (isLeader && curUserId.equals(userId)) {
                    manageSet.add(userGroupId);
                }
            }
        }
        // Empty when the user leads no task group in this center.
        return manageSet;
    }

}
