/*
 * Computes a daily task quota for each auditor in a list, and a plan for moving in-progress tasks
 * among them so that each one ends near its quota. queryAITaskDis derives each limit from the
 * audit limit and input ratio. It counts today's completed tasks, the earliest-received
 * in-progress tasks that fit the remaining combined quota, and all in-progress tasks, then calls
 * getPlanDisCountMap. That method copies current counts into a target map, which reduceOverUsers,
 * giveBackToOverUsers and levelUpUnderUsers change in turn. It reports each target minus the
 * current count. The results are string maps, one per user plus a totals row.
 */
package kd.ssc.task.business.task;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.task.util.DateUtil;

/**
 * AI任务分配辅助类
 * 用于计算和管理AI任务的分配逻辑，包括用户处理限额、日处理量等统计
 */
public class AITaskDisHelper {

    /**
     * 日志记录器
     */
    private static final Log log = LogFactory.getLog(AITaskDisHelper.class);

    /**
     * 查询所需的字段列表
     */
    private static final String SELECT_FIELDS = "id,personid,pooltype,tasktypeid.qualityjudge,firstreceivetime";

    /**
     * 用户ID字段常量
     */
    public static final String PERSONID = "personid";

    /**
     * 查询AI任务分配信息
     * @param paramMap 查询参数Map，包含auditDisInfoList等信息
     * @return 返回用户分配信息列表
     */
    public static List<Map<String, String>> queryAITaskDis(Map<String, Object> paramMap) {
        List<Map<String, String>> dataList = new ArrayList<>(8);
        log.info("AITaskDisHelper.queryAITaskDis(),paramMap="
                + JSONObject.toJSONString(paramMap, SerializerFeature.WriteMapNullValue));
        List<Long> userIdList = new ArrayList<>(8);
        Map<Long, Integer> processingLimitMap = new HashMap<>(8);
        int dailyProcessingLimitSum = 0;
        // Entries are read by cast: userId must be a Long and dailyAuditLimit an Integer, while
        // dailyInputRatio may be any object whose toString parses as a decimal.
        List<Map<String, Object>> auditDisInfoList = (List<Map<String, Object>>) paramMap.get("auditDisInfoList");
        if(CollectionUtils.isNotEmpty(auditDisInfoList)){
            for(Map<String, Object> auditDisInfo : auditDisInfoList){
                Long userId = (Long)auditDisInfo.get("userId");
                Integer dailyAuditLimit = (Integer)auditDisInfo.get("dailyAuditLimit");
                BigDecimal dailyInputRatio = (auditDisInfo.get("dailyInputRatio") != null
                        ? new BigDecimal(auditDisInfo.get("dailyInputRatio").toString()) : null);
                // Validation sees the raw ratio before rounding, so 1.004 is rejected, while 0.996
                // passes and then rounds to 1.00.
                validateAuditDisInfo(userId, dailyAuditLimit, dailyInputRatio);
                
                // 处理默认值和进位 - 默认系数为1.00
                if(dailyInputRatio == null) {
                    dailyInputRatio = BigDecimal.ONE;
                } else {
                    // 强制设置为2位小数，不足的补0
                    dailyInputRatio = dailyInputRatio.setScale(2, RoundingMode.HALF_UP);
                }
                
                userIdList.add(userId);
                // 使用.intValue()直接去尾，不做四舍五入
                int dailyProcessingLimit = dailyInputRatio.multiply(new BigDecimal(dailyAuditLimit)).intValue();
                // A userId listed twice keeps only its last limit in the map, yet both limits add
                // to the sum and each entry gets its own output row.
                processingLimitMap.put(userId, dailyProcessingLimit);
                dailyProcessingLimitSum += dailyProcessingLimit;
            }
        }
        // With no entries nothing is queried, and an empty list comes back without a totals row.
        if(CollectionUtils.isNotEmpty(userIdList)){
            QFilter userQFilter = new QFilter(PERSONID, "in", userIdList);
            QFilter processingQFilter = new QFilter("pooltype", "=", TaskPoolTypeEnum.PROCESSING.getValue());
            QFilter notQualityQFilter = new QFilter("tasktypeid.qualityjudge", "!=", "1");
            // Completed tasks count only within the getCompleteTimeQFilter bounds. Quality-judge
            // task types are left out of all three counts.
            QFilter completeTimeQFilter = getCompleteTimeQFilter();

            // Query today's completed tasks
            DataSet todayCompleteDs = QueryServiceHelper.queryDataSet("queryAITaskDis.todayCompleteDs", "task_taskhistory", SELECT_FIELDS,
                    new QFilter[]{userQFilter, completeTimeQFilter, notQualityQFilter}, null).select(PERSONID).groupBy(new String[]{PERSONID}).count("taskcount").finish();
            int todayCompleteSum = 0;
            Map<Long, Integer> todayCompleteMap = new HashMap<>(8);
            for(Row row : todayCompleteDs){
                Integer taskCount = row.getInteger("taskcount");
                if(taskCount == null){
                    taskCount = 0;
                }
                todayCompleteMap.put(row.getLong(PERSONID), taskCount);
                todayCompleteSum += taskCount;
            }
            todayCompleteDs.close();

            // Query today's processing tasks with limit
            int top = Math.max(0, dailyProcessingLimitSum - todayCompleteSum);
            DataSet todayProcessingDs = QueryServiceHelper.queryDataSet("queryAITaskDis.todayProcessingDs", "task_task", SELECT_FIELDS,
                    new QFilter[]{userQFilter, processingQFilter, notQualityQFilter}, "firstreceivetime asc", top).select(PERSONID).groupBy(new String[]{PERSONID}).count("taskcount").finish();
            Map<Long, Integer> todayProcessingMap = new HashMap<>(8);
            for(Row row : todayProcessingDs){
                todayProcessingMap.put(row.getLong(PERSONID), row.getInteger("taskcount"));
            }
            todayProcessingDs.close();

            // Query all processing tasks
            DataSet processingDs = QueryServiceHelper.queryDataSet("queryAITaskDis.processingDs", "task_task", "id,personid",
                    new QFilter[]{userQFilter, processingQFilter, notQualityQFilter}, null).select(PERSONID).groupBy(new String[]{PERSONID}).count("taskcount").finish();
            Map<Long, Integer> processingMap = new HashMap<>(8);
            for(Row row : processingDs){
                processingMap.put(row.getLong(PERSONID), row.getInteger("taskcount"));
            }
            processingDs.close();

            // top is passed as taskTotal, which getPlanDisCountMap only checks for being above
            // zero.
            Map<Long, Integer> planDisCountMap = getPlanDisCountMap(todayProcessingMap, processingLimitMap, top);

            // Rows follow the input order, and a user absent from a query's groups shows 0 for
            // that count.
            for(Map<String, Object> auditDisInfo : auditDisInfoList){
                Long userId = (Long)auditDisInfo.get("userId");
                Map<String, String> item = new LinkedHashMap<>(8);
                item.put("userId", String.valueOf(userId));
                Integer processingCount = processingMap.get(userId);
                if(processingCount == null){
                    processingCount = 0;
                }
                item.put("processingCount", String.valueOf(processingCount));
                Integer todayProcessingCount = todayProcessingMap.get(userId);
                if(todayProcessingCount == null){
                    todayProcessingCount = 0;
                }
                item.put("todayProcessingCount", String.valueOf(todayProcessingCount));
                Integer todayCompleteCount = todayCompleteMap.get(userId);
                if(todayCompleteCount == null){
                    todayCompleteCount = 0;
                }
                item.put("todayCompleteCount", String.valueOf(todayCompleteCount));
                Integer todayTotal = todayProcessingCount + todayCompleteCount;
                item.put("todayTotal", String.valueOf(todayTotal));
                item.put("todayProcessingLimit", String.valueOf(processingLimitMap.get(userId)));
                Integer planDisCount = planDisCountMap.get(userId);
                if(planDisCount == null){
                    planDisCount = 0;
                }
                item.put("planDisCount", String.valueOf(planDisCount));
                // This is the user's level after rebalancing. planDisCount is negative for users
                // moved down toward their limit.
                Integer todayFinalProcessingCount = todayProcessingCount + planDisCount;
                item.put("todayFinalProcessingCount", String.valueOf(todayFinalProcessingCount));
                dataList.add(item);
            }
            // The totals row is summed before it is appended, so it does not count itself; it has
            // no userId key.
            Map<String, String> sumMap = getSumMap(dataList);
            dataList.add(sumMap);
        }
        log.info("AITaskDisHelper.queryAITaskDis(),dataList="
                + JSONObject.toJSONString(dataList, SerializerFeature.WriteMapNullValue));
        return dataList;
    }

    /**
     * 计算汇总数据
     * @param dataList 用户数据列表
     * @return 汇总数据Map
     */
    private static Map<String, String> getSumMap(List<Map<String, String>> dataList) {
        Map<String, String> sumMap = new LinkedHashMap<>(8);
        int processingCountSum = 0;
        int todayProcessingCountSum = 0;
        int todayCompleteCountSum = 0;
        int todayTotalSum = 0;
        int todayProcessingLimitSum = 0;
        int planDisCountSum = 0;
        int todayFinalProcessingCountSum = 0;
        for(Map<String, String> item : dataList){
            // A key missing from a row counts as 0; every value is parsed back from the strings
            // written by queryAITaskDis.
            processingCountSum += Integer.parseInt(item.getOrDefault("processingCount", "0"));
            todayProcessingCountSum += Integer.parseInt(item.getOrDefault("todayProcessingCount", "0"));
            todayCompleteCountSum += Integer.parseInt(item.getOrDefault("todayCompleteCount", "0"));
            todayTotalSum += Integer.parseInt(item.getOrDefault("todayTotal", "0"));
            todayProcessingLimitSum += Integer.parseInt(item.getOrDefault("todayProcessingLimit", "0"));
            planDisCountSum += Integer.parseInt(item.getOrDefault("planDisCount", "0"));
            todayFinalProcessingCountSum += Integer.parseInt(item.getOrDefault("todayFinalProcessingCount", "0"));
        }
        sumMap.put("processingCount", String.valueOf(processingCountSum));
        sumMap.put("todayProcessingCount", String.valueOf(todayProcessingCountSum));
        sumMap.put("todayCompleteCount", String.valueOf(todayCompleteCountSum));
        sumMap.put("todayTotal", String.valueOf(todayTotalSum));
        sumMap.put("todayProcessingLimit", String.valueOf(todayProcessingLimitSum));
        sumMap.put("planDisCount", String.valueOf(planDisCountSum));
        sumMap.put("todayFinalProcessingCount", String.valueOf(todayFinalProcessingCountSum));
        return sumMap;
    }

    /**
     * Returns the change for every user in processingLimitMap; a user missing from
     * todayProcessingMap starts at 0. When taskTotal is 0 or less the map is empty, and
     * queryAITaskDis then shows every change as 0. Example: limits A 10, B 5, C 8 with counts 14,
     * 9, 2 give the changes A -2, B -4, C +6.
     */
    public static Map<Long, Integer> getPlanDisCountMap(Map<Long, Integer> todayProcessingMap, Map<Long, Integer> processingLimitMap, Integer taskTotal) {
        log.info("getPlanDisCountMap start: todayProcessingMap={}, processingLimitMap={}, taskTotal={}", todayProcessingMap, processingLimitMap, taskTotal);
        Map<Long, Integer> planDisCountMap = new HashMap<>(8);
        
        if (taskTotal <= 0) {
            return planDisCountMap;
        }
        
        // Initialize target with original processing counts
        Map<Long, Integer> targetMap = new HashMap<>(8);
        for (Long userId : processingLimitMap.keySet()) {
            targetMap.put(userId, todayProcessingMap.getOrDefault(userId, 0));
        }
        
        // Classify users into over and under limit
        List<Long> overUsers = new ArrayList<>();
        List<Long> underUsers = new ArrayList<>();
        // A user exactly at its limit joins neither list and keeps its count.
        for (Map.Entry<Long, Integer> entry : processingLimitMap.entrySet()) {
            Long userId = entry.getKey();
            int limit = entry.getValue();
            int processing = todayProcessingMap.getOrDefault(userId, 0);
            if (processing > limit) {
                overUsers.add(userId);
            } else if (processing < limit) {
                underUsers.add(userId);
            }
        }
        
        // Distribute tokens: handle over users first, then level up under users
        int underCapacity = 0;
        // Room below the limits, measured before any change, caps how much the over users give up.
        for (Long uid : underUsers) {
            underCapacity += (processingLimitMap.getOrDefault(uid, 0) - targetMap.get(uid));
        }
        // What is freed equals what levelUpUnderUsers hands out, so the changes over all users add
        // up to zero.
        int totalFreed = reduceOverUsers(targetMap, processingLimitMap, overUsers, underCapacity);
        levelUpUnderUsers(targetMap, processingLimitMap, underUsers, totalFreed);
        
        // Calculate changes
        for (Map.Entry<Long, Integer> entry : processingLimitMap.entrySet()) {
            Long userId = entry.getKey();
            int original = todayProcessingMap.getOrDefault(userId, 0);
            planDisCountMap.put(userId, targetMap.get(userId) - original);
        }
        
        return planDisCountMap;
    }

    private static int reduceOverUsers(Map<Long, Integer> targetMap, Map<Long, Integer> processingLimitMap, List<Long> overUsers, int underCapacity) {
        if (overUsers.isEmpty()) {
            return 0;
        }
        
        // Calculate total excess and set over users to their limit
        Map<Long, Integer> originalMap = new HashMap<>(targetMap);
        int totalExcess = 0;
        for (Long uid : overUsers) {
            int limit = processingLimitMap.getOrDefault(uid, 0);
            totalExcess += (targetMap.get(uid) - limit);
            targetMap.put(uid, limit);
        }
        
        // Tokens that can actually be used (limited by under users' capacity)
        int actualFreed = Math.min(totalExcess, underCapacity);
        // In the getPlanDisCountMap example the excess is 4 + 4 = 8, but C has room for only 6, so
        // 6 are freed and 2 go back.
        int giveBack = totalExcess - actualFreed;
        
        // Give back remaining tokens to over users by group (grouped by limit)
        if (giveBack > 0) {
            // Within one limit every target was just set to that limit, so the second key always
            // ties and the stable List.sort keeps the earlier order. What matters is that equal
            // limits end up adjacent.
            overUsers.sort((a, b) -> {
                // First sort by limit descending
                int cmp = processingLimitMap.getOrDefault(b, 0) - processingLimitMap.getOrDefault(a, 0);
                if (cmp != 0) return cmp;
                // Then by current level descending
                return targetMap.get(b) - targetMap.get(a);
            });
            giveBackToOverUsers(targetMap, processingLimitMap, overUsers, giveBack, originalMap);
        }
        
        return actualFreed;
    }

    /**
     * Hands giveBack out group by group, highest limit first, evenly within a group, and never
     * returns to a user more than it gave up; what a group cannot take goes on to the next. For
     * example, 7 tokens over a group of 2 that gave up 5 each give 4 and 3.
     */
    private static void giveBackToOverUsers(Map<Long, Integer> targetMap, Map<Long, Integer> processingLimitMap, List<Long> overUsers, int giveBack, Map<Long, Integer> originalMap) {
        int remaining = giveBack;
        int i = 0;
        while (i < overUsers.size() && remaining > 0) {
            int groupLimit = processingLimitMap.getOrDefault(overUsers.get(i), 0);
            // Find all users with same limit
            int j = i;
            // Because of the sort, users with groupLimit are adjacent, so indexes i to j-1 form
            // one group; in the example, A's limit of 10 ranks first and A takes both returned
            // tokens, reaching 12.
            while (j < overUsers.size() && processingLimitMap.getOrDefault(overUsers.get(j), 0) == groupLimit) {
                j++;
            }
            // Give back tokens evenly, one round at a time, while a user is below its original count
            for (boolean given = true; given && remaining > 0; ) {
                given = false;
                for (int k = i; k < j && remaining > 0; k++) {
                    Long uid = overUsers.get(k);
                    if (targetMap.get(uid) < originalMap.get(uid)) {
                        targetMap.put(uid, targetMap.get(uid) + 1);
                        remaining--;
                        given = true;
                    }
                }
            }
            // giveBack never exceeds what was taken from the over users, so the groups together
            // have room for all of it.
            i = j;
        }
    }

    /**
     * Repeatedly raises the users at the lowest target to the next higher target or to the
     * smallest limit in that group, whichever is lower, until totalFreed is spent. totalFreed
     * never exceeds their room below the limits, so the list cannot run empty while tokens remain.
     */
    private static void levelUpUnderUsers(Map<Long, Integer> targetMap, Map<Long, Integer> processingLimitMap, List<Long> underUsers, int totalFreed) {
        if (underUsers.isEmpty() || totalFreed <= 0) {
            return;
        }
        
        // Ascending order makes the lowest-level users a prefix of the list; removeIf and full
        // level-ups keep that order.
        underUsers.sort((a, b) -> targetMap.get(a) - targetMap.get(b));
        
        int remaining = totalFreed;
        while (remaining > 0) {
            int lowestLevel = targetMap.get(underUsers.get(0));
            // Count how many users are at the lowest level
            int bottomCount = 0;
            for (Long uid : underUsers) {
                if (targetMap.get(uid) != lowestLevel) {
                    break;
                }
                bottomCount++;
            }
            
            // Find the next level to level up to
            int nextLevel;
            if (bottomCount < underUsers.size()) {
                nextLevel = targetMap.get(underUsers.get(bottomCount));
            } else {
                // When all users share one level, only the group's limits cap the raise.
                nextLevel = Integer.MAX_VALUE;
            }
            
            // Cap next level by the minimum limit of the bottom group
            int groupMinLimit = Integer.MAX_VALUE;
            for (int k = 0; k < bottomCount; k++) {
                groupMinLimit = Math.min(groupMinLimit, processingLimitMap.getOrDefault(underUsers.get(k), 0));
            }
            nextLevel = Math.min(nextLevel, groupMinLimit);
            
            // When a bottom user already sits at its limit, nextLevel cannot exceed the current
            // level. Users at their limit leave the list, and the levelling goes on with the others.
            if (nextLevel <= lowestLevel) {
                underUsers.removeIf(uid -> targetMap.get(uid) >= processingLimitMap.getOrDefault(uid, 0));
                continue;
            }
            
            // For example, a bottom group of 2 at level 1 with limits 5 and 3 and a next level of
            // 4 is capped at 3 and needs 4 tokens. On the next pass the limit-3 user has no room
            // left and is removed.
            int needed = (nextLevel - lowestLevel) * bottomCount;
            
            if (needed <= remaining) {
                // Level up completely
                for (int k = 0; k < bottomCount; k++) {
                    targetMap.put(underUsers.get(k), nextLevel);
                }
                remaining -= needed;
            } else {
                // Level up partially, distribute evenly with extra tokens
                int perUser = remaining / bottomCount;
                int extra = remaining % bottomCount;
                for (int k = 0; k < bottomCount; k++) {
                    int add = perUser + (k < extra ? 1 : 0);
                    targetMap.put(underUsers.get(k), lowestLevel + add);
                }
                // Every token is spent, so the loop ends; the list may now be out of order but is
                // not read again.
                remaining = 0;
            }
        }
    }

    /**
     * 验证审核分配信息是否合法
     * @param userId 用户ID
     * @param dailyAuditLimit 日审核限额
     * @param dailyInputRatio 日输入比例
     * @throws KDException 参数错误时抛出异常
     */
    private static void validateAuditDisInfo(Long userId, Integer dailyAuditLimit, BigDecimal dailyInputRatio) {
        // userId 0 counts as empty. dailyAuditLimit is checked only for presence, and the ratio
        // range includes both 0 and 1.
        if (userId == null || userId == 0) {
            log.error("AITaskDisHelper.validateAuditDisInfo(), userId is empty");
            throw new KDException(BosErrorCode.paramError, "userId is empty");
        }
        if (dailyAuditLimit == null) {
            log.error("AITaskDisHelper.validateAuditDisInfo(), dailyAuditLimit is null, userId=" + userId);
            throw new KDException(BosErrorCode.paramError, "dailyAuditLimit is null, userId=" + userId);
        }
        if (dailyInputRatio != null && (dailyInputRatio.compareTo(BigDecimal.ZERO) < 0 || dailyInputRatio.compareTo(BigDecimal.ONE) > 0)) {
            log.error("AITaskDisHelper.validateAuditDisInfo(), dailyInputRatio out of range [0.00,1.00], userId=" + userId + ", dailyInputRatio=" + dailyInputRatio);
            throw new KDException(BosErrorCode.paramError, "dailyInputRatio out of range [0.00,1.00], userId=" + userId);
        }
    }

    /**
     * 构建任务完成时间过滤条件
     * @return QFilter 完成时间过滤条件
     */
    private static QFilter getCompleteTimeQFilter() {
        Date nowDate = new Date();
        Date startDate = null;
        Date endDate = null;
        try {
            // Both bounds come from the same instant, true giving the start and false the end, and
            // the filter includes both ends.
            startDate = DateUtil.getCurDateForm(nowDate, true);
            endDate = DateUtil.getCurDateForm(nowDate, false);
        } catch (ParseException e) {
            throw new KDException(e, BosErrorCode.systemError);
        }
        return QFilter.of("completetime >= ? and completetime <= ?", new Object[]{startDate, endDate});
    }
}
