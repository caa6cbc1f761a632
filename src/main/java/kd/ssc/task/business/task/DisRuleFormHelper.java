/*
 * Helps the distribution rule editing page by building a combined filter text and by editing a
 * group list held as JSON. buildFilterString joins two parenthesised filter texts with a localised
 * and/or word chosen from the last row of a serialized filter condition. filterGroupInfoBySearch
 * narrows a list of group maps in place, one search entry after another. The two update methods
 * deserialize the group list, replace either a whole group entry or one group's organisation list,
 * and serialize the list back, so callers pass in and keep the JSON string.
 */
package kd.ssc.task.business.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.util.StringUtils;

/**
 * 分配规则编辑页面辅助类
 *
 */
public class DisRuleFormHelper {

    /**
     * 构建过滤条件
     * @param biPWFilter 基础资料过滤条件
     * @param otherPWFilter 其他PW过滤条件
     * @param conditionJson 条件JSON
     * @return 过滤条件
     */
    public static String buildFilterString(String biPWFilter, String otherPWFilter, String conditionJson) {
        StringBuilder sbFilter = new StringBuilder();
        // Stays empty unless the first filter is appended and the condition has rows; the
        // trailing-word removal below searches for this value.
        String operateLogic = "";

        // PW 过滤条件
        if (StringUtils.isNotEmpty(otherPWFilter) && StringUtils.isNotEmpty(conditionJson)) {
            // Both filters need a non-empty condition JSON, so without it the result is an empty
            // string whatever filters are passed.
            sbFilter.append('(');
            sbFilter.append(otherPWFilter);
            sbFilter.append(')');

            FilterCondition filterCondition = SerializationUtils.fromJsonString(conditionJson, FilterCondition.class);
            List<SimpleFilterRow> filterRows = filterCondition.getFilterRow();
            if (filterRows != null && !filterRows.isEmpty()) {
                // Logic code "0" on the last row gives the and word; any other value, null
                // included, gives the or word.
                String lastRowLogic = filterRows.get(filterRows.size() - 1).getLogic();
                if ("0".equals(lastRowLogic)) {
                    operateLogic = ResManager.loadKDString("并且", "DisRuleFormHelper_1", "ssc-task-business");
                } else {
                    operateLogic = ResManager.loadKDString("或者", "DisRuleFormHelper_2", "ssc-task-business");
                }
                sbFilter.append(operateLogic);
            }
        }

        // 基础资料 过滤条件
        if (StringUtils.isNotEmpty(biPWFilter) && StringUtils.isNotEmpty(conditionJson)) {
            sbFilter.append('(');
            sbFilter.append(biPWFilter);
            sbFilter.append(')');
        } else {
            // Without the second filter the dangling word is cut from its last occurrence to the
            // end, so "(A)并且" becomes "(A)"; with an empty word lastIndexOf returns the length and
            // nothing is removed.
            int startIndex = sbFilter.lastIndexOf(operateLogic);
            if (startIndex > 0) {
                sbFilter.delete(startIndex, sbFilter.length());
            }
        }
        return sbFilter.toString();
    }

    /**
     * 过滤配置列表数据（用于搜索）
     * @param searchFields 搜索配置
     * @param groupInfoList 配置列表
     */
    public static void filterGroupInfoBySearch(List<Map<String, Object>> searchFields
            , List<Map<String, Object>> groupInfoList) {
        // Each search entry filters what earlier entries left, so several entries act together as
        // an AND; the list and its group maps are changed in place.
        for (Map<String, Object> search : searchFields) {
            String searchField = (String)search.get("searchField");
            String searchValue = (String)search.get("searchValue");

            // 遍历一次剔除掉不符合的
            Iterator<Map<String, Object>> iterator = groupInfoList.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> groupInfo = iterator.next();
                String groupName = groupInfo.get("userGroupName").toString();
                List<Map<String, Object>> orgList = (List<Map<String, Object>>)groupInfo.get("orgList");

                // usergroup matches on group name only; org keeps a group only if some
                // organisation name contains the value and trims its orgList to those matches; any
                // other field accepts either kind of match.
                if ("usergroup".equals(searchField)) {
                    if (!groupName.contains(searchValue)) {
                        iterator.remove();
                    }
                } else if ("org".equals(searchField)) {
                    // 筛选匹配的组织并存入组信息中
                    List<Map<String, Object>> matchedOrgList = orgList.stream().filter(orgInfo -> orgInfo.get("orgName").toString().contains(searchValue)).collect(Collectors.toList());
                    if (matchedOrgList.isEmpty()) {
                        iterator.remove();
                    } else {
                        groupInfo.put("orgList", matchedOrgList);
                    }
                } else {
                    // A group whose name already contains the value keeps its full organisation
                    // list; otherwise only matching organisations stay, and with none the group is
                    // removed.
                    if (!groupName.contains(searchValue)) {
                        // 筛选匹配的组织并存入组信息中
                        List<Map<String, Object>> matchedOrgList = orgList.stream().filter(orgInfo -> orgInfo.get("orgName").toString().contains(searchValue)).collect(Collectors.toList());
                        if (!groupName.contains(searchValue) && matchedOrgList.isEmpty()) {
                            iterator.remove();
                        } else {
                            groupInfo.put("orgList", matchedOrgList);
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新组信息（更新整个组）
     * @param groupInfoJson 组信息 json
     * @param oldUserGroupId 旧组 id
     * @param newUserGroupId 新组 id
     * @param newUserGroupName 新组名称
     * @param remark 备注
     * @param orgIdNameMap 组织 [id, name]
     * @return 组信息 json
     */
    public static String updateGroupInfoByAll(String groupInfoJson
            , long oldUserGroupId
            , long newUserGroupId
            , String newUserGroupName, String remark
            , Map<Long, String> orgIdNameMap) {

        // With empty or missing JSON the new group becomes the only entry, with seq 1.
        List<Map<String, Object>> groupInfoList = new ArrayList<>();
        if (StringUtils.isNotEmpty(groupInfoJson)) {
            groupInfoList = SerializationUtils.fromJsonString(groupInfoJson, List.class);
        }
        int oldSeq = -1;
        // Only the first entry whose id matches is removed, and its seq is reused for the
        // replacement; ids are parsed from their string form.
        Iterator<Map<String, Object>> iterator = groupInfoList.iterator();
        while(iterator.hasNext()) {
            Map<String, Object> groupInfo = iterator.next();
            long groupId = Long.parseLong(groupInfo.get("userGroupId").toString());
            if (oldUserGroupId == groupId) {
                oldSeq = (int) groupInfo.get("seq");
                iterator.remove();
                break;
            }
        }
        // 组装数据
        List<Map<String, Object>> orgList = new ArrayList<>(orgIdNameMap.size());
        for (Map.Entry<Long, String> entry : orgIdNameMap.entrySet()) {
            Map<String, Object> orgInfo = new HashMap<>(2);
            orgInfo.put("orgId", entry.getKey());
            orgInfo.put("orgName", entry.getValue());
            orgList.add(orgInfo);
        }
        Map<String, Object> groupInfo = new HashMap<>(8);
        groupInfo.put("userGroupId", newUserGroupId);
        groupInfo.put("userGroupName", newUserGroupName);
        groupInfo.put("remark", remark);
        // 原先有数据，使用原先seq，原先没有数据，使用row + 1
        int seq = groupInfoList.size() + 1;
        if (oldSeq != -1) {
            seq = oldSeq;
        }
        groupInfo.put("seq", seq);
        groupInfo.put("orgList", orgList);
        groupInfoList.add(groupInfo);
        return SerializationUtils.toJsonString(groupInfoList);
    }

    /**
     * Replaces the organisation list of every group whose id matches with one built from the map,
     * and overwrites the remark only when it is non-null; with empty JSON or no matching id the
     * list is serialized back unchanged.
     */
    public static String updateGroupInfoByAddOrg(String groupInfoJson
            , long userGroupId
            , String remark
            , Map<Long, String> orgIdNameMap) {

        List<Map<String, Object>> groupInfoList = new ArrayList<>();
        if (StringUtils.isNotEmpty(groupInfoJson)) {
            groupInfoList = SerializationUtils.fromJsonString(groupInfoJson, List.class);

            for (Map<String, Object> groupInfo : groupInfoList) {
                long groupId = Long.parseLong(groupInfo.get("userGroupId").toString());
                if (userGroupId == groupId) {
                    // 组装数据
                    List<Map<String, Object>> orgList = new ArrayList<>(orgIdNameMap.size());
                    for (Map.Entry<Long, String> entry : orgIdNameMap.entrySet()) {
                        Map<String, Object> orgInfo = new HashMap<>(2);
                        orgInfo.put("orgId", entry.getKey());
                        orgInfo.put("orgName", entry.getValue());
                        orgList.add(orgInfo);
                    }
                    groupInfo.put("orgList", orgList);
                    if (remark != null) {
                        groupInfo.put("remark", remark);
                    }
                }
            }
        }
        return SerializationUtils.toJsonString(groupInfoList);
    }
}
