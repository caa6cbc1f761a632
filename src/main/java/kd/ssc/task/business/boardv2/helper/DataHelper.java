/*
 * Loads or prepares per-period statistic records for a shared service center, its user groups and
 * its users, and computes board figures from task and duty data. Each record in som_task_ssc,
 * som_task_group or som_task_user is found by a selectfilter key. The key joins the center id, a
 * period string from DateHelper chosen by the time dimension ("1" day, "3" year, anything else
 * month) and, for groups and users, the group or user id. The non-cache "get...CurDyo" methods
 * load existing rows and create unsaved objects for missing keys, while the FromCache variants
 * only read through the platform cache. The remaining methods turn DataSet rows into duty minutes,
 * workload sums, child-group trees, a ranking and a lookup.
 */
package kd.ssc.task.business.boardv2.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ssc.task.business.boardv2.pojo.ChartData;
import kd.ssc.task.business.boardv2.pojo.MulSeriesData;
import kd.ssc.task.business.helper.OrgRelationQueryHelper;
import kd.ssc.task.business.task.UserGroupHelper;
import kd.ssc.task.util.DateUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Holds only static methods and no fields, so no state carries over between calls.
 */
public class DataHelper {

    /**
     * 获取SSC当前时间维度数据
     * 没有则新增
     *
     * @param sscId   共享中心id
     * @param timeDim 时间维度（1 = 天， 2 = 月， 3 = 年）
     * @return 共享中心当天时间维度对象
     */
    public static DynamicObject getSscCurDyo(long sscId, String timeDim) {
        // The key is the center id followed directly by the current period string, so the same
        // center and period always give the same key; a timeDim other than "1" or "3", including
        // null, takes the month branch.
        String selectFilter;
        if ("1".equalsIgnoreCase(timeDim)) {
            selectFilter = sscId + DateHelper.getCurDay();
        } else if ("3".equalsIgnoreCase(timeDim)) {
            selectFilter = sscId + DateHelper.getCurYear();
        } else {
            selectFilter = sscId + DateHelper.getCurMonth();
        }
        QFilter qFilter = new QFilter("selectfilter", "=", selectFilter);
        DynamicObject sscCurDyo;
        // When no row has this key, a new object is built in memory and is not saved here. Its
        // selectfilter equals the key searched, so once the caller saves it a later call finds it.
        if (QueryServiceHelper.exists("som_task_ssc", qFilter.toArray())) {
            sscCurDyo = BusinessDataServiceHelper.loadSingle("som_task_ssc", qFilter.toArray());
        } else {
            sscCurDyo = BusinessDataServiceHelper.newDynamicObject("som_task_ssc");
            sscCurDyo.set("sscid_id", sscId);
            // querydate records the moment of creation, not the start of the period.
            sscCurDyo.set("querydate", new Date());
            sscCurDyo.set("timedim", timeDim);
            sscCurDyo.set("selectfilter", selectFilter);
        }
        return sscCurDyo;
    }

    /**
     * 获取SSC时间维度数据
     * 没有则新增
     *
     * @param sscId   共享中心id
     * @param dateCol 时间维度时间数据
     * @param timeDim 时间维度（1 = 天， 2 = 月， 3 = 年）
     * @return 共享中心时间维度对象
     */
    public static List<DynamicObject> getSscCurDyo(long sscId, Collection<String> dateCol, String timeDim) {
        // Each string in dateCol must already match the pattern chosen below for timeDim, because
        // it is both appended to the key and parsed back into querydate.
        List<DynamicObject> sscCurDyoList = new ArrayList<>(dateCol.size());
        List<String> selectFilters = new ArrayList<>(dateCol.size());
        for (String date : dateCol) {
            selectFilters.add(sscId + date);
        }
        // The pattern is used in two ways: to format the querydate of loaded records for matching
        // against dateCol, and to parse the leftover strings into querydate for new records.
        SimpleDateFormat dateFormat;
        if ("1".equalsIgnoreCase(timeDim)) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        } else if ("3".equalsIgnoreCase(timeDim)) {
            dateFormat = new SimpleDateFormat("yyyy");
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM");
        }
        // One "in" query covers every requested period, and the matching rows are then loaded in a
        // single batch.
        QFilter qFilter = new QFilter("selectfilter", "in", selectFilters);
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys("som_task_ssc", qFilter.toArray(), null, -1);
        if (!ids.isEmpty()) {
            DynamicObject[] sscCurDyoArr = BusinessDataServiceHelper.load(ids.toArray(),
                    EntityMetadataCache.getDataEntityType("som_task_ssc"));
            for (DynamicObject dyo : sscCurDyoArr) {
                // Each loaded record's period string is removed from dateCol, so the caller's
                // collection is changed and must be mutable. What is left afterwards is the set of
                // periods with no stored row; for example, dateCol {"A","B"} with only "A" stored
                // leaves {"B"}, giving one loaded and one new object.
                dateCol.remove(dateFormat.format(dyo.getDate("querydate")));
            }
            sscCurDyoList.addAll(Arrays.asList(sscCurDyoArr));
        }
        for (String date : dateCol) {
            DynamicObject sscCurDyo = BusinessDataServiceHelper.newDynamicObject("som_task_ssc");
            sscCurDyo.set("sscid_id", sscId);
            // A string that does not fit the pattern has its ParseException swallowed, so that new
            // object gets no querydate, while timedim and selectfilter are still set.
            try {
                sscCurDyo.set("querydate", dateFormat.parse(date));
            } catch (ParseException e) {
                // ignore
            }
            sscCurDyo.set("timedim", timeDim);
            sscCurDyo.set("selectfilter", sscId + date);
            sscCurDyoList.add(sscCurDyo);
        }
        return sscCurDyoList;
    }

    /**
     * 从缓存中获取SSC当前时间维度数据
     *
     * @param sscId   共享中心id
     * @param timeDim 时间维度（1 = 天， 2 = 月， 3 = 年）
     * @return 共享中心当天时间维度对象
     */
    public static DynamicObject getSscCurDyoFromCache(long sscId, String timeDim) {
        // Uses the same key rule as getSscCurDyo, but the record is only read through the cache,
        // so nothing is created when no row matches.
        String selectFilter;
        if ("1".equalsIgnoreCase(timeDim)) {
            selectFilter = sscId + DateHelper.getCurDay();
        } else if ("3".equalsIgnoreCase(timeDim)) {
            selectFilter = sscId + DateHelper.getCurYear();
        } else {
            selectFilter = sscId + DateHelper.getCurMonth();
        }
        QFilter qFilter = new QFilter("selectfilter", "=", selectFilter);
        return BusinessDataServiceHelper.loadSingleFromCache("som_task_ssc", qFilter.toArray());
    }

    /**
     * 从缓存中获取SSC时间维度数据
     *
     * @param selectFilter        时间维度选择条件
     * @param selectFilterNotLike 时间维度排除条件
     * @return 共享中心时间维对象列表
     */
    public static List<DynamicObject> getSscCurDyoFromCache(String selectFilter, String selectFilterNotLike,
                                                            String selectFields, String orderByColumn, String sortDirection) {
        // Both filter strings go to like and not like unchanged, so the caller supplies any %
        // wildcards.
        QFilter qFilter = new QFilter("selectfilter", "like", selectFilter).and("selectfilter", "not like",
                selectFilterNotLike);
        List<DynamicObject> resultList = new ArrayList<>(BusinessDataServiceHelper.loadFromCache("som_task_ssc",
                selectFields, qFilter.toArray()).values());
        if (StringUtils.isNotBlank(orderByColumn)) {
            // Values in orderByColumn are read as strings and converted to double, with blank or
            // non-numeric text counted as 0.0, so such rows sort together with real zeros.
            resultList =
                    resultList.stream().sorted(Comparator.comparingDouble(a -> NumberUtils.toDouble(a.getString(orderByColumn), 0.0))).collect(Collectors.toList());
            // Descending order comes from reversing the ascending list, which also reverses the
            // order of rows with equal values. Any sortDirection other than "desc" keeps ascending
            // order, and with a blank orderByColumn the cache map's iteration order is kept.
            if ("desc".equalsIgnoreCase(sortDirection)) {
                Collections.reverse(resultList);
            }
        }
        return resultList;
    }

    /**
     * 从缓存中获取SSC时间维度数据
     *
     * @param selectFilter        时间维度选择条件
     * @param selectFilterNotLike 时间维度排除条件
     * @return 共享中心时间维对象列表
     */
    public static List<DynamicObject> getSscCurDyoFromCache(String selectFilter, String selectFilterNotLike) {
        QFilter qFilter = new QFilter("selectfilter", "like", selectFilter).and("selectfilter", "not like",
                selectFilterNotLike);
        // Unsorted variant that returns the cached records in the map's iteration order.
        return new ArrayList<>(BusinessDataServiceHelper.loadFromCache("som_task_ssc", qFilter.toArray()).values());
    }

    /**
     * 获取用户组时间维度数据
     * 没有则新增
     *
     * @param sscId        共享中心id
     * @param userGroupIds 用户组id集合
     * @param timeDim      时间维度（1 = 天， 2 = 月， 3 = 年）
     * @return 用户组当前时间维度对象列表
     */
    public static List<DynamicObject> getGroupCurDyo(long sscId, Collection<Long> userGroupIds, String timeDim) {
        // Every key uses the current period computed at call time, joining center id, period
        // string and group id with no separator.
        List<DynamicObject> groupCurDyoList = new ArrayList<>(userGroupIds.size());
        List<String> selectFilters = new ArrayList<>(userGroupIds.size());
        for (Long userGroupId : userGroupIds) {
            if ("1".equalsIgnoreCase(timeDim)) {
                selectFilters.add(sscId + DateHelper.getCurDay() + userGroupId);
            } else if ("3".equalsIgnoreCase(timeDim)) {
                selectFilters.add(sscId + DateHelper.getCurYear() + userGroupId);
            } else {
                selectFilters.add(sscId + DateHelper.getCurMonth() + userGroupId);
            }
        }
        QFilter qFilter = new QFilter("selectfilter", "in", selectFilters);
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys("som_task_group", qFilter.toArray(), null, -1);
        if (!ids.isEmpty()) {
            DynamicObject[] groupCurDyoArr = BusinessDataServiceHelper.load(ids.toArray(),
                    EntityMetadataCache.getDataEntityType("som_task_group"));
            for (DynamicObject dyo : groupCurDyoArr) {
                // Each group that already has a row is removed from userGroupIds, so the caller's
                // collection is changed and must be mutable. The ids left over are the ones that
                // get new unsaved objects below.
                userGroupIds.remove(dyo.getLong("usergroup_id"));
            }
            groupCurDyoList.addAll(Arrays.asList(groupCurDyoArr));
        }
        for (Long userGroupId : userGroupIds) {
            DynamicObject groupCurDyo = BusinessDataServiceHelper.newDynamicObject("som_task_group");
            groupCurDyo.set("sscid_id", sscId);
            groupCurDyo.set("usergroup_id", userGroupId);
            // New group records take the current time as querydate and the same key format as the
            // query above, so saving them lets the next call find them.
            groupCurDyo.set("querydate", new Date());
            groupCurDyo.set("timedim", timeDim);
            if ("1".equalsIgnoreCase(timeDim)) {
                groupCurDyo.set("selectfilter", sscId + DateHelper.getCurDay() + userGroupId);
            } else if ("3".equalsIgnoreCase(timeDim)) {
                groupCurDyo.set("selectfilter", sscId + DateHelper.getCurYear() + userGroupId);
            } else {
                groupCurDyo.set("selectfilter", sscId + DateHelper.getCurMonth() + userGroupId);
            }
            groupCurDyoList.add(groupCurDyo);
        }
        return groupCurDyoList;
    }

    /**
     * 从缓存中获取用户组当前时间维度数据
     *
     * @param sscId   共享中心id
     * @param timeDim 时间维度（1 = 天， 2 = 月， 3 = 年）
     * @return 用户组当前时间维度对象列表
     */
    public static List<DynamicObject> getGroupCurDyoFromCache(long sscId, String timeDim) {
        // For month and year this exclusion pattern is set below; for day it stays empty.
        String selectFilterNotLike = "";
        String selectFilter;
        if ("1".equalsIgnoreCase(timeDim)) {
            selectFilter = sscId + DateHelper.getCurDay();
        } else if ("3".equalsIgnoreCase(timeDim)) {
            selectFilter = sscId + DateHelper.getCurYear();
            selectFilterNotLike = sscId + DateHelper.getCurYear() + "-%";
        } else {
            selectFilter = sscId + DateHelper.getCurMonth();
            selectFilterNotLike = sscId + DateHelper.getCurMonth() + "-%";
        }
        // The trailing % matches any key starting with the period prefix. For month and year, keys
        // where the prefix continues with "-" are dropped, and usergroup_id != 0 drops records
        // without a group. Example: with month prefix P, the key P+"42" for group 42 is kept, but
        // a key P+"-…" is excluded.
        QFilter qFilter =
                new QFilter("selectfilter", "like", selectFilter + '%').and("selectfilter", "not like", selectFilterNotLike).and("usergroup_id", "!=", 0L);
        return new ArrayList<>(BusinessDataServiceHelper.loadFromCache("som_task_group", qFilter.toArray()).values());
    }

    /**
     * 从缓存中获取用户组当前时间维度数据
     *
     * @param sscId   共享中心id
     * @param timeDim 时间维度（1 = 天， 2 = 月， 3 = 年）
     * @return 用户组当前时间维度对象列表
     */
    public static List<DynamicObject> getGroupCurDyoFromCache(long sscId, String timeDim, String selectFields,
                                                              String orderByColumn, String sortDirection) {
        // Uses the same filter as the two-argument variant; selectFields limits the loaded
        // properties, and sorting follows the same rules as getSscCurDyoFromCache.
        String selectFilterNotLike = "";
        String selectFilter;
        if ("1".equalsIgnoreCase(timeDim)) {
            selectFilter = sscId + DateHelper.getCurDay();
        } else if ("3".equalsIgnoreCase(timeDim)) {
            selectFilter = sscId + DateHelper.getCurYear();
            selectFilterNotLike = sscId + DateHelper.getCurYear() + "-%";
        } else {
            selectFilter = sscId + DateHelper.getCurMonth();
            selectFilterNotLike = sscId + DateHelper.getCurMonth() + "-%";
        }
        QFilter qFilter =
                new QFilter("selectfilter", "like", selectFilter + '%').and("selectfilter", "not like", selectFilterNotLike).and("usergroup_id", "!=", 0L);
        List<DynamicObject> resultList = new ArrayList<>(BusinessDataServiceHelper.loadFromCache("som_task_group",
                selectFields, qFilter.toArray()).values());
        if (StringUtils.isNotBlank(orderByColumn)) {
            resultList =
                    resultList.stream().sorted(Comparator.comparingDouble(a -> NumberUtils.toDouble(a.getString(orderByColumn), 0.0))).collect(Collectors.toList());
            if ("desc".equalsIgnoreCase(sortDirection)) {
                Collections.reverse(resultList);
            }
        }
        return resultList;
    }

    /**
     * 从缓存中获取用户组当前时间维度数据
     *
     * @param sscId   共享中心id
     * @param timeDim 时间维度（1 = 天， 2 = 月， 3 = 年）
     * @return Map<用户组id, 用户组当前时间维度对象>
     */
    public static Map<Object, DynamicObject> getGroupCurDyoMapFromCache(long sscId, String timeDim) {
        // Keys are the raw usergroup_id values; if two cached records share a group id, the one
        // iterated last replaces the earlier one.
        List<DynamicObject> groupCurDyoList = getGroupCurDyoFromCache(sscId, timeDim);
        Map<Object, DynamicObject> resultMap = new HashMap<>(groupCurDyoList.size());
        for (DynamicObject dyo : groupCurDyoList) {
            resultMap.put(dyo.get("usergroup_id"), dyo);
        }
        return resultMap;
    }

    /**
     * 获取用户时间维度数据
     * 没有则新增
     *
     * @param sscId    共享中心id
     * @param userIds  用户id集合
     * @param timeDim  时间维度（1 = 天， 2 = 月， 3 = 年）
     * @return 用户当前时间维度对象列表
     */
    public static List<DynamicObject> getUserCurDyo(long sscId, Collection<Long> userIds, String timeDim) {
        // Works like getGroupCurDyo, keyed by user id in som_task_user. userIds is changed the
        // same way: users that already have a record for the current period are removed from it.
        List<DynamicObject> userCurDyoList = new ArrayList<>(userIds.size());
        List<String> selectFilters = new ArrayList<>(userIds.size());
        for (Long userId : userIds) {
            if ("1".equalsIgnoreCase(timeDim)) {
                selectFilters.add(sscId + DateHelper.getCurDay() + userId);
            } else if ("3".equalsIgnoreCase(timeDim)) {
                selectFilters.add(sscId + DateHelper.getCurYear() + userId);
            } else {
                selectFilters.add(sscId + DateHelper.getCurMonth() + userId);
            }
        }
        QFilter qFilter = new QFilter("selectfilter", "in", selectFilters);
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys("som_task_user", qFilter.toArray(), null, -1);
        if (!ids.isEmpty()) {
            DynamicObject[] userCurDyoArr = BusinessDataServiceHelper.load(ids.toArray(),
                    EntityMetadataCache.getDataEntityType("som_task_user"));
            for (DynamicObject dyo : userCurDyoArr) {
                userIds.remove(dyo.getLong("user_id"));
            }
            userCurDyoList.addAll(Arrays.asList(userCurDyoArr));
        }
        for (Long userId : userIds) {
            DynamicObject userCurDyo = BusinessDataServiceHelper.newDynamicObject("som_task_user");
            userCurDyo.set("sscid_id", sscId);
            userCurDyo.set("user_id", userId);
            userCurDyo.set("querydate", new Date());
            userCurDyo.set("timedim", timeDim);
            if ("1".equalsIgnoreCase(timeDim)) {
                userCurDyo.set("selectfilter", sscId + DateHelper.getCurDay() + userId);
            } else if ("3".equalsIgnoreCase(timeDim)) {
                userCurDyo.set("selectfilter", sscId + DateHelper.getCurYear() + userId);
            } else {
                userCurDyo.set("selectfilter", sscId + DateHelper.getCurMonth() + userId);
            }
            userCurDyoList.add(userCurDyo);
        }
        return userCurDyoList;
    }

    /**
     * 计算每个用户组的值班时长
     *
     * @return Map<用户组id, 值班分钟数>
     */
    public static Map<Long, Integer> calculateGroupDutyTime(DataSet dataSet) {
        // Each row's dutytimebitset adds one minute per '1' character, summed per groupid across
        // rows. Example: rows for group 5 with "0110" and "1000" give 2 + 1 = 3. A null or empty
        // dataset yields an empty map.
        Map<Long, Integer> groupDutyTimeMap = new HashMap<>(16);
        if (dataSet != null && !dataSet.isEmpty()) {
            for (Row row : dataSet) {
                Long userGroupId = row.getLong("groupid");
                String dutyTimeBitSet = row.getString("dutytimebitset");
                int minute = countOccurrences(dutyTimeBitSet, '1');
                // computeIfAbsent stores and returns 0 for an unseen group, so the put writes the
                // running total plus this row's minutes.
                groupDutyTimeMap.put(userGroupId,
                        groupDutyTimeMap.computeIfAbsent(userGroupId, p -> 0) + minute);
            }
        }
        return groupDutyTimeMap;
    }

    /**
     * 计算每个工作组的工作量
     *
     * @return Map<工作组id, 工作量>
     */
    @Deprecated
    public static Map<Object, BigDecimal> calculateGroupTaskLoad(DataSet monthTaskSumDataSet,
                                                                 Map<Object, DynamicObject> workGroupMap) {
        // For each work group, the coefficients of the user groups listed in its entryentity are
        // added up, and a user group absent from the dataset counts as 0. A null or empty dataset
        // returns an empty map, not a map of zeros.
        Map<Object, BigDecimal> workGroupTaskLoadMap = new HashMap<>(workGroupMap.size());
        if (monthTaskSumDataSet != null && !monthTaskSumDataSet.isEmpty()) {
            Map<Object, BigDecimal> userGroupTaskLoadMap = new HashMap<>(16);
            for (Row row : monthTaskSumDataSet) {
                // Only one coefficient is kept per usergroup: when several rows share a group, the
                // last row wins instead of being summed.
                userGroupTaskLoadMap.put(row.get("usergroup"), row.getBigDecimal("coefficient"));
            }
            for (Map.Entry<Object, DynamicObject> workGroupEntry : workGroupMap.entrySet()) {
                DynamicObjectCollection groups = workGroupEntry.getValue().getDynamicObjectCollection("entryentity");
                BigDecimal taskLoad = new BigDecimal(0);
                for (DynamicObject group : groups) {
                    taskLoad =
                            taskLoad.add(userGroupTaskLoadMap.computeIfAbsent(group.get("usergroup_id"),
                                    p -> new BigDecimal(0)));
                }
                workGroupTaskLoadMap.put(workGroupEntry.getKey(), taskLoad);
            }
        }
        return workGroupTaskLoadMap;
    }

    /**
     * 计算每个工作组的覆盖时长
     *
     * @return Map<工作组id, 覆盖分钟数>
     */
    public static Map<Object, Integer> calculateGroupDutyTime(DataSet dataSet,
                                                              Map<Object, DynamicObject> workGroupMap) {
        // Unlike the per-group count, minutes here are distinct minute indexes per user per date,
        // so overlapping duty is counted once. Example: user 7 sits in user groups A and B of one
        // work group, with '1' at indexes {1,2} in A and {2,3} in B on the same date; the union
        // {1,2,3} gives 3 minutes, not 4.
        Map<Object, Integer> workGroupDutyTimeMap = new HashMap<>(workGroupMap.size());
        if (dataSet != null && !dataSet.isEmpty()) {
            // The nested map runs user group → user → day string → set of minute indexes, so rows
            // repeating the same group, user and day merge into one set.
            Map<Object, Map<Object, Map<String, Set<Integer>>>> userGroupDutyTimeMap = new HashMap<>(workGroupMap.size());
            for (Row row : dataSet) {
                Object userGroupId = row.get("groupid");
                Object userId = row.get("userid");
                // Dates are reduced to day strings, so rows of the same day share a set whatever
                // their time of day.
                String dateStr = DateUtil.format(row.getDate("daten"), "yyyy-MM-dd");
                String dutyTimeBitSet = row.getString("dutytimebitset");
                Map<Object, Map<String, Set<Integer>>> userDutyTimeMap =
                        userGroupDutyTimeMap.computeIfAbsent(userGroupId, p -> new HashMap<>(16));
                Map<String, Set<Integer>> dateDutyTimeMap = userDutyTimeMap.computeIfAbsent(userId,
                        p -> new HashMap<>(16));
                Set<Integer> dutyTimeSet = dateDutyTimeMap.computeIfAbsent(dateStr,
                        p -> new LinkedHashSet<>(360));
                dutyTimeSet.addAll(recordIndex(dutyTimeBitSet, '1'));
            }
            for (Map.Entry<Object, DynamicObject> workGroupEntry : workGroupMap.entrySet()) {
                DynamicObjectCollection groups = workGroupEntry.getValue().getDynamicObjectCollection("entryentity");
                // For this work group, each user's per-day sets are merged across all of its user
                // groups before counting.
                Map<Object, Map<String, Set<Integer>>> workGroupUserDutyTimeMap = new HashMap<>(16);
                for (DynamicObject group : groups) {
                    Object userGroupId = group.get("usergroup_id");
                    Map<Object, Map<String, Set<Integer>>> userDutyTimeMap =
                            userGroupDutyTimeMap.get(userGroupId);
                    if (userDutyTimeMap != null) {
                        for (Map.Entry<Object, Map<String, Set<Integer>>> userDutyTimeEntry : userDutyTimeMap.entrySet()) {
                            Map<String, Set<Integer>> dateDutyTimeMap =
                                    workGroupUserDutyTimeMap.computeIfAbsent(userDutyTimeEntry.getKey(),
                                            p -> new HashMap<>(16));
                            for (Map.Entry<String, Set<Integer>> dateDutyTimeEntry : userDutyTimeEntry.getValue().entrySet()) {
                                Set<Integer> dutyTimeSet =
                                        dateDutyTimeMap.computeIfAbsent(dateDutyTimeEntry.getKey(),
                                                p -> new LinkedHashSet<>(360));
                                dutyTimeSet.addAll(dateDutyTimeEntry.getValue());
                            }
                        }
                    }
                }
                // The total sums the distinct indexes over every user and day, so two users on the
                // same minute each count. A work group with no matching user groups gets 0.
                int minute = 0;
                for (Map<String, Set<Integer>> dateDutyTimeMap : workGroupUserDutyTimeMap.values()) {
                    for (Set<Integer> dutyTimeSet : dateDutyTimeMap.values()) {
                        minute += dutyTimeSet.size();
                    }
                }
                workGroupDutyTimeMap.put(workGroupEntry.getKey(), minute);
            }
        }
        return workGroupDutyTimeMap;
    }

    /**
     * Returns every position of ch in str in ascending order, e.g. recordIndex("0110", '1') gives
     * {1, 2}. The LinkedHashSet keeps that order, and 360 is only a capacity hint.
     */
    public static Set<Integer> recordIndex(String str, char ch) {
        Set<Integer> set = new LinkedHashSet<>(360);
        int index = 0;
        // Each search resumes one past the last hit, so adjacent matches are all found.
        while ((index = str.indexOf(ch, index)) != -1) {
            set.add(index++);
        }
        return set;
    }

    /**
     * Counts matches by repeated indexOf, giving the same number as recordIndex(str, ch).size();
     * countOccurrences("0110", '1') returns 2.
     */
    public static int countOccurrences(String str, char ch) {
        int count = 0;
        int index = 0;
        while ((index = str.indexOf(ch, index)) != -1) {
            count++;
            index++;
        }
        return count;
    }

    @Deprecated
    public static Map<Object, DynamicObject> getWorkGroupFromCache(long sscId) {
        // Reads, through the cache, the work groups whose createorg is the center and whose enable
        // equals the char '1'.
        QFilter filter = new QFilter("createorg", "=", sscId).and("enable", "=", '1');
        return BusinessDataServiceHelper.loadFromCache("task_workgroup",
                filter.toArray());
    }

    /**
     * 获取下一列的所有 children
     *
     * @param sscId                     共享中心id
     * @param curUserId                 当前用户id
     * @param curClassifyId             当前用户组分类id
     * @param groupOwnCtl               所有用户组管控策略
     * @param allChildrenMap 用户组分类下所有的下级用户组分类
     * @return Map <用户组或者分类, List < 下级用户组或者分类 >>
     */
    public static Map<DynamicObject, List<DynamicObject>> getNextChildrenMapByCache(Long sscId, Long curUserId,
                                                                                    Long curClassifyId, boolean groupOwnCtl, Map<Long, List<Long>> allChildrenMap) {
        // Maps each next-level node, classification or user group, to the user groups under it.
        // curClassifyId picks the level: null or 0 means the top level. A leaf classification
        // yields its user groups, and any other classification yields its direct child
        // classifications from the list visible under groupOwnCtl.
        Map<DynamicObject, List<DynamicObject>> nextChildrenMap = new HashMap<>(8);
        List<DynamicObject> userGroupClassifyList =
                UserGroupHelper.getUserGroupClassifyByOwnCtl(sscId, curUserId, groupOwnCtl);
        List<DynamicObject> nextClassifyList = new ArrayList<>();
        Map<Long, List<DynamicObject>> parentUserGroupDoMap = new HashMap<>(8);
        if (curClassifyId != null && curClassifyId != 0L) {
            boolean isLeafNode = UserGroupHelper.isLeafNode(curClassifyId);
            // For a leaf, the next level is the user groups directly under it, and
            // parentUserGroupDoMap stays empty.
            if (isLeafNode) {
                DynamicObject[] userGroupList = UserGroupHelper.queryUserGroupByParentId(sscId,
                        Collections.singletonList(curClassifyId));
                nextClassifyList.addAll(Arrays.asList(userGroupList));
            } else {
                for (DynamicObject userGroupClassify : userGroupClassifyList) {
                    // getLong returns a primitive, so == compares values against the unboxed
                    // curClassifyId.
                    if (userGroupClassify.getLong("parent.id") == curClassifyId) {
                        nextClassifyList.add(userGroupClassify);
                    }
                }
                // 父目录一次性加载，防止多次执行
                List<Long> parentIdList = allChildrenMap.get(curClassifyId);
                initParentUserGroupDoMap(sscId, parentUserGroupDoMap, parentIdList);
            }
        } else {
            if (CollectionUtils.isNotEmpty(userGroupClassifyList)) {
                for (DynamicObject userGroupClassify : userGroupClassifyList) {
                    // At the top level, classifications whose parent.id is 0 are the roots.
                    if (userGroupClassify.getLong("parent.id") == 0L) {
                        nextClassifyList.add(userGroupClassify);
                    }
                }
            }
            // 父目录一次性加载，防止多次执行
            initParentUserGroupDoMap(sscId, parentUserGroupDoMap, null);
        }
        // 获取每个用户组/分类的下级children
        for (DynamicObject nextClassifyDo : nextClassifyList) {
            Long nextId = nextClassifyDo.getLong("id");
            // For isgroup nodes, user groups are collected from the preloaded map for the node and
            // each of its descendants in allChildrenMap, so no query runs per node.
            boolean isGroup = nextClassifyDo.getBoolean("isgroup");
            List<DynamicObject> childGroupList = new ArrayList<>();
            if (isGroup) {
                // 分类的所有下级
                List<Long> childrenIdList = allChildrenMap.get(nextId);
                // The node's own id joins the list so user groups directly under it are collected
                // along with those under its descendants.
                childrenIdList.add(nextId);
                for (Long parentId : childrenIdList) {
                    List<DynamicObject> userGroupList =
                            parentUserGroupDoMap.get(parentId);
                    if (CollectionUtils.isNotEmpty(userGroupList)) {
                        childGroupList.addAll(userGroupList);
                    }
                }
            } else {
                // 用户组本身，有数，无下级
                childGroupList.add(nextClassifyDo);
            }
            // Keys are the DynamicObject nodes themselves, as taken from nextClassifyList.
            nextChildrenMap.put(nextClassifyDo, childGroupList);
        }
        return nextChildrenMap;
    }

    /**
     * Groups the queried user groups by their parent.id; a null or empty result leaves the map
     * unchanged.
     */
    private static void initParentUserGroupDoMap(Long sscId, Map<Long, List<DynamicObject>> parentUserGroupDoMap,
                                                 List<Long> parentIdList) {
        DynamicObject[] childUserGroupList = UserGroupHelper.queryUserGroupByParentId(sscId,
                parentIdList);
        if (childUserGroupList != null && childUserGroupList.length > 0) {
            for (DynamicObject userGroupDo : childUserGroupList) {
                Long parentId = userGroupDo.getLong("parent.id");
                parentUserGroupDoMap.computeIfAbsent(parentId,
                        p -> new ArrayList<>()).add(userGroupDo);
            }
        }
    }

    /**
     * Ranks the organizations from OrgRelationQueryHelper.getFromOrgList by avgscore, highest
     * first, keeping at most 10. The map keeps rank order with scores rounded half-up to whole
     * numbers. chartData gets one new series per organization with its rank, its name and the
     * score at one decimal, so 87.45 is stored as 87 and shown as "87.5". With no organizations,
     * the map is empty and the chart is untouched.
     */
    public static Map<Long, BigDecimal> getOrgAvgScoreRank(Long sscId, ChartData chartData) {
        Map<Long, BigDecimal> resultMap = new LinkedHashMap<>(10);
        Set<Long> showOrg = new HashSet<>(OrgRelationQueryHelper.getFromOrgList(sscId, false));
        if (!showOrg.isEmpty()) {
            QFilter qFilter = new QFilter("company", "in", showOrg);
            // try-with-resources closes the DataSet once iteration ends.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("DataHelper.getOrgAvgScoreRank()", "ssc_creditboardavgscore",
                    "company,company.name companyName,avgscore", qFilter.toArray(), "avgscore desc", 10)) {
                // Ranks start at 1 and follow the query's descending order, so equal scores still
                // get consecutive ranks.
                int rank = 1;
                for (Row row : dataSet) {
                    resultMap.put(row.getLong("company"), row.getBigDecimal("avgscore").setScale(0,
                            RoundingMode.HALF_UP));
                    MulSeriesData mulSeriesData = new MulSeriesData();
                    chartData.addSeries(mulSeriesData);
                    mulSeriesData.addData(rank++, row.getString("companyName"),
                            row.getBigDecimal("avgscore").setScale(1, RoundingMode.HALF_UP).toString());
                }
            }
        }
        return resultMap;
    }

    /**
     * Returns the primary key of a work group whose entry lists the given user group, or 0L when
     * none does. The query limit of 1 means only one id comes back even if several work groups
     * match.
     */
    public static Long getWorkgroupId(Long userGroupId) {
        QFilter filter = new QFilter("entryentity.usergroup", "=", userGroupId);
        List<Object> workGroupIds = QueryServiceHelper.queryPrimaryKeys("task_workgroup", filter.toArray(),
                null, 1);
        // The key is cast to Long.
        return workGroupIds.size() > 0 ? (Long) workGroupIds.get(0) : 0L;
    }
}
