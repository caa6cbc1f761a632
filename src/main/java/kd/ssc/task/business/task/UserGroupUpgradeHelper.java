/*
 * Moves task user groups under category nodes in two ways. One way takes top-level user groups
 * (parent 0, isgroup 0) and groups them by creating org. It then finds or builds one category
 * numbered DEFAULT per org and re-parents the groups under it. The other way turns each
 * task_workgroup of one org into a category with that work group's name and number, and moves the
 * work group's member user groups under it. Both ways share createClassifyDoByDefault and save in
 * the same order: categories first through the "save" operation, then the re-parented groups, so
 * children are written only after their parent save succeeds.
 */
package kd.ssc.task.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * 用户组升级助手 业务逻辑处理类
 */
public class UserGroupUpgradeHelper {

    private static final Log log = LogFactory.getLog(UserGroupUpgradeHelper.class);

    /**
     * Number given to each org's default category; checkTaskWorkGroupUpdate treats a category with
     * any other number as a sign that the work-group conversion already ran for that org.
     */
    public static final String DEFAULT = "default";

    /**
     * Properties loaded for user groups that are later re-parented and saved back whole; parent is
     * included because both upgrades reassign it.
     */
    public static final String selectProperties = "id,number,name,createorg,parent,level,isgroup,groupteamleader,ctrlstrategy,useorg,masterid,org,entryentity.teamleader,entryentity.userfield,entryentity.usestatus";

    /**
     * 将单组织下的历史顶级人员组通过修改parent 升级到 默认组之下
     */
    public static boolean upgradeHisUserGroupToDefault() {
        // Returns true when there is nothing to move and false when any step throws, with the
        // exception logged; otherwise it returns the save result of the default categories.
        try {
            // 加一些过滤条件
            // parent:0
            QFilter parentFilter = new QFilter("parent", "=", 0);
            // 历史 isgroup=0 全是人员组
            QFilter isGroupFilter = new QFilter("isgroup", "=", "0");
            // load
            DynamicObject[] historyUserGroups = BusinessDataServiceHelper.load("task_usergroup", selectProperties,
                    new QFilter[]{parentFilter, isGroupFilter});
            // An empty result counts as success, so the caller sees the upgrade as already done.
            if (historyUserGroups == null || historyUserGroups.length <= 0) {
                // 没有老数据
                return true;
            }
            // 有老数据

            // 执行升级
            return doUpgradeHisUserGroupToDefault(historyUserGroups);
        } catch (Exception e) {
            log.error("upgradeHisUserGroupToDefault failure: " + e.getMessage(), e);
        }
        return false;
    }

    /**
     * For example, groups A and B created by org 100 and group C by org 200 give two map entries,
     * two default categories and three re-parented groups. Only the category save decides the
     * return value; the later save of the groups is not checked.
     */
    private static boolean doUpgradeHisUserGroupToDefault(DynamicObject[] historyUserGroups) {
        // 获取每组数据的服务中心id,并把同一个服务中心的人员组放在一起 key:服务中心id, value:历史人员组DataList
        Map<Long, List<DynamicObject>> userGroupMap = Arrays.stream(historyUserGroups)
                .collect(Collectors.groupingBy(userGroup -> userGroup.getDynamicObject("createorg").getLong("id")));

        // 建立服务中心和新建的分类之间的关联关系 key:服务中心id, value:默认组DO
        Map<Long, DynamicObject> defaultMap = new HashMap<>(userGroupMap.size());
        LocaleString name = ResManager.getLocaleString("默认分类", "UserGroupHelper_1",
                "ssc-task-business");
        // 创建对应的分类组
        for (Map.Entry<Long, List<DynamicObject>> entry : userGroupMap.entrySet()) {
            Long sscId = entry.getKey();
            List<DynamicObject> value = entry.getValue();
            // Org keys are unique in userGroupMap, so this builds or loads exactly one category
            // per org; it may be a category that is already stored.
            DynamicObject defaultUserGroup = defaultMap.computeIfAbsent(sscId, k -> createClassifyDoByDefault(sscId, name, DEFAULT));

            // 修改原人员组的parent
            for (DynamicObject hisUserGroup : value) {
                // The parent is set to the category object itself; a new category already carries
                // an id from DB.genLongId, so the link holds before it is saved.
                hisUserGroup.set("parent", defaultUserGroup);
            }
        }

        // 造数据前的准备工作
        List<DynamicObject> defaultUserGroupList = new ArrayList<>(defaultMap.values());
        List<DynamicObject> allUpgradeUserGroupList = userGroupMap.values().stream().
                flatMap(Collection::stream).collect(Collectors.toList());

        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", "true"); //忽略操作鉴权

        // save DefaultUserGroup
        OperationResult opResult1 = OperationServiceHelper.executeOperate("save", "task_usergroup",
                defaultUserGroupList.toArray(new DynamicObject[0]), option);
        log.info("doUpgradeHisUserGroupToDefault opResult1: defaultUserGroupList = {}, isSuccess = {}, msg = {} ",
                defaultUserGroupList.size(), opResult1.isSuccess(), opResult1.getMessage());

        // save AllUpgradeUserGroup
        if (opResult1.isSuccess()) {
            int size = allUpgradeUserGroupList.size();
            SaveServiceHelper.save(
                    allUpgradeUserGroupList.toArray(new DynamicObject[size])
            );
            log.info("doUpgradeHisUserGroupToDefault opResult2: allUpgradeUserGroupList = {}", size);
        } else {
            log.info("doUpgradeHisUserGroupToDefault opResult1 failure: {}", SerializationUtils.toJsonString(opResult1));
        }

        return opResult1.isSuccess();
    }

    /**
     * <font>
     * <p>
     * 新建一个模拟数据（默认分类组）
     * </p>
     * </font>
     *
     * @param sscId SSC ID
     * @return DO
     */
    private static DynamicObject createClassifyDoByDefault(Long sscId, LocaleString name, String number) {
        // 判断是否存在"默认分类"组别，如果存在也不重复创建，直接返回
        QFilter sscFilter = new QFilter("createorg", "=", sscId);
        // Looks up an existing category with the same org, number and isgroup 1; when found, it is
        // returned unchanged and saved again by the caller, so repeated runs do not create
        // duplicates.
        QFilter preFilter = new QFilter("number", "=", number);
        QFilter isGroupFilter = new QFilter("isgroup", "=", "1");
        DynamicObject preDefaultDo = BusinessDataServiceHelper.loadSingle("task_usergroup",
                new QFilter[]{sscFilter, preFilter, isGroupFilter});

        if (preDefaultDo == null) {
            preDefaultDo = BusinessDataServiceHelper.newDynamicObject("task_usergroup");
            // The id is generated before saving so that callers can point children at the
            // category, as doUpgradeHisTaskWorkGroup does with getLong("id").
            long id = DB.genLongId("task_usergroup");
            preDefaultDo.set("id", id);

            DynamicObject sscDo = BusinessDataServiceHelper.loadSingle(sscId, "bos_org", "id,number,name");
            preDefaultDo.set("createorg", sscDo);
            preDefaultDo.set("orgfield", sscDo);

            preDefaultDo.set("number", number);
            preDefaultDo.set("name", name);
            // Parent 0 with level 1 places the category at the top; isgroup 1 separates categories
            // from plain user groups, which have isgroup 0.
            preDefaultDo.set("parent", 0);
            preDefaultDo.set("level", "1");
            preDefaultDo.set("isgroup", "1");

            long currUserId = RequestContext.get().getCurrUserId();
            preDefaultDo.set("creator", currUserId);
            preDefaultDo.set("status", "C");
            preDefaultDo.set("enable", "1");
        }
        return preDefaultDo;
    }

    /**
     * <pre>
     * 	check shard/sscId User Group is to Update.
     * 	检查共享和指定服务中心任务组是否更新过。
     * </pre>
     */
    public static boolean checkTaskWorkGroupUpdate(Long sscId) {
        // Returns false as soon as the org has any category not numbered DEFAULT. Otherwise it
        // returns true only if the org still has task_workgroup rows. Example: an org holding only
        // the default category and two work groups gives true.
        QFilter sscFilter = new QFilter("createorg", "=", sscId);
        QFilter notDefaultFilter = new QFilter("number", "!=", UserGroupUpgradeHelper.DEFAULT);
        QFilter isGroupFilter = new QFilter("isgroup", "=", "1");
        boolean notDefault = QueryServiceHelper.exists("task_usergroup",
                new QFilter[]{sscFilter, notDefaultFilter, isGroupFilter});
        if (notDefault) {
            return false;
        }

        return QueryServiceHelper.exists("task_workgroup", new QFilter[]{sscFilter});
    }

    /**
     * <pre>
     * 	将服务中心下的历史任务组（task_workgroup）升级为人员组分类，
     * 	并把任务组成员人员组挂到对应的分类之下。
     * </pre>
     */
    public static OperationResult upgradeHisTaskWorkGroup(Long sscId) {
        // Stays null when the query or conversion throws, or when the org has no work groups.
        OperationResult opResult1 = null;
            try {
                QFilter sscFilter = new QFilter("createorg", "=", sscId);

                // 查询原任务组(task_workgroup)老数据
                DynamicObjectCollection historyWorkGroups = QueryServiceHelper.query("task_workgroup",
                        "id,name,number,entryentity.usergroup.id", new QFilter[]{sscFilter});

                opResult1 = doUpgradeHisTaskWorkGroup(sscId, historyWorkGroups);
            } catch (Exception e) {
                log.error("upgradeHisTaskWorkGroup failure: " + e.getMessage(), e);
            }

        return opResult1;
    }

    private static OperationResult doUpgradeHisTaskWorkGroup(Long sscId, DynamicObjectCollection historyWorkGroups) {
        if (CollectionUtils.isEmpty(historyWorkGroups)) {
            return null;
        }

        // key:任务组id, value:对应新建的人员组分类
        Map<Long, DynamicObject> newUserGroupMap = new HashMap<>(8);
        // key:新分类id, value:其下人员组id
        Map<Long, List<Long>> updateUserGroupMap = new HashMap<>(8);

        for (DynamicObject historyWorkGroup : historyWorkGroups) {
            // id,name,number,entryentity.usergroup.id
            long workGroupId = historyWorkGroup.getLong("id");
            LocaleString localeName = new LocaleString(historyWorkGroup.getString("name"));
            String number = historyWorkGroup.getString("number");
            // Keying by work group id means repeated rows of one work group share a single
            // category, built or loaded once.
            DynamicObject newUserGroup = newUserGroupMap.computeIfAbsent(
                    workGroupId, k -> createClassifyDoByDefault(sscId, localeName, number));

            // 逐行处理
            Long newParentId = newUserGroup.getLong("id");

            // The lists are keyed by the category id, which is known before saving because new
            // categories get their id at creation.
            List<Long> childUserGroupIdList = updateUserGroupMap.computeIfAbsent(newParentId, k -> new ArrayList<>(8));
            // get USER_GROUP id
            long userGroupId = historyWorkGroup.getLong("entryentity.usergroup.id");
            childUserGroupIdList.add(userGroupId);
        }

        List<DynamicObject> newUserGroupDoList = new ArrayList<>(newUserGroupMap.values());

        // up(oldUserGroups)
        List<DynamicObject> updateUserGroupDoList = new ArrayList<>(8);
        Set<Map.Entry<Long, List<Long>>> entrySet = updateUserGroupMap.entrySet();
        for (Map.Entry<Long, List<Long>> entry : entrySet) {
            Long newParentId = entry.getKey();
            List<Long> childUserGroupIdList = entry.getValue();

            // update to newParent
            QFilter idFilter = new QFilter("id", "in", childUserGroupIdList);
            // Only plain user groups (isgroup 0) are re-parented; listed ids that are categories
            // or no longer exist are dropped silently.
            QFilter isGroupFilter = new QFilter("isgroup", "=", "0");
            DynamicObject[] hisUserGroups = BusinessDataServiceHelper.load("task_usergroup",
                    selectProperties, new QFilter[]{idFilter, isGroupFilter});
            if (hisUserGroups != null && hisUserGroups.length > 0) {
                for (DynamicObject userGroupDo : hisUserGroups) {
                    // Here the parent is set to the category id, while the default upgrade sets
                    // the category object.
                    userGroupDo.set("parent", newParentId);
                }

                updateUserGroupDoList.addAll(Arrays.asList(hisUserGroups));
            }
        }

        // save NewUserGroups
       OperationResult opResult1 = OperationServiceHelper.executeOperate("save", "task_usergroup",
                newUserGroupDoList.toArray(new DynamicObject[0]), null);
        log.info("doUpgradeHisTaskWorkGroup opResult1: newUserGroupDoList = {}, isSuccess = {}, msg = {} ",
                newUserGroupDoList.size(), opResult1.isSuccess(), opResult1.getMessage());

        // save Update UserGroups
        if (opResult1.isSuccess()) {
            int size = updateUserGroupDoList.size();
            SaveServiceHelper.save(
                    updateUserGroupDoList.toArray(new DynamicObject[size])
            );
            log.info("doUpgradeHisTaskWorkGroup opResult2: updateUserGroupDoList = {}",
                    updateUserGroupDoList.size());
        } else {
            // 如果有操作成功的情况下
            List<Object> successPkIds = opResult1.getSuccessPkIds();
            if (CollectionUtils.isNotEmpty(successPkIds)) {
                Set<Long> successIdSet = successPkIds.stream().map(pk -> Long.valueOf(pk.toString())).collect(Collectors.toSet());
                List<DynamicObject> filteredList = updateUserGroupDoList.stream()
                        .filter(ug -> successIdSet.contains(ug.getLong("parent")))
                        .collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(filteredList)) {
                    SaveServiceHelper.save(
                            filteredList.toArray(new DynamicObject[0])
                    );
                    log.info("doUpgradeHisTaskWorkGroup partial save: filteredList = {}",
                            filteredList.size());
                }

                log.info("doUpgradeHisTaskWorkGroup opResult1 failure: {}",
                        SerializationUtils.toJsonString(opResult1));
            }
        }

        // The caller gets the category save result even when a partial save of groups followed.
        return opResult1;
    }
}
