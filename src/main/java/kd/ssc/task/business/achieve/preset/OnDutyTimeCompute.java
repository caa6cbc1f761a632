/*
 * Computes each user's on-duty time over an assessment cycle from ssc_userondutytime rows, and
 * does so only for the user assessment type. Both interface methods delegate to
 * computeFactorValues. It filters rows by date range, user ids and org, then groups per user and
 * day with TimeBitSetAggFunction, then per user with StringFieldSumAggFunction. Users with no rows
 * get 0, so the batch map has a key for every requested id.
 */
package kd.ssc.task.business.achieve.preset;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.fi.ssc.extpoint.achieve.ICustomAchieveFactorPlugin;
import kd.ssc.enums.achieve.AssessTypeEnum;
import kd.ssc.achieve.StringFieldSumAggFunction;
import kd.ssc.achieve.TimeBitSetAggFunction;

public class OnDutyTimeCompute implements ICustomAchieveFactorPlugin {
    private static final String ALGO_KEY = "fi.ssc.achieve.OnDutyTimeCompute";
    public OnDutyTimeCompute() {
    }

    @Override
    public Object getCustomAchieveFactor(Long orgId, String assessTypeId, Long userId, Date cycleStartDate, Date cycleEndDate) {
        Map<Long, Object> values = this.computeFactorValues(orgId, assessTypeId, Collections.singleton(userId), cycleStartDate, cycleEndDate);
        // A null from computeFactorValues (non-user type) passes through unchanged; otherwise the
        // user's value is returned, or 0 if the key is somehow absent.
        return values != null ? (values.get(userId) != null ? values.get(userId) : 0) : null;
    }

    @Override
    public Map<Long, Object> getCustomAchieveFactorBatch(Long orgId, String assessTypeId, Set<Long> userIds, Date cycleStartDate, Date cycleEndDate) {
        return this.computeFactorValues(orgId, assessTypeId, userIds, cycleStartDate, cycleEndDate);
    }

    private Map<Long, Object> computeFactorValues(Long orgId, String assessTypeId, Set<Long> userIds, Date cycleStartDate, Date cycleEndDate) {
        // Only the user assessment type is computed. Any other type yields null from both entry
        // points, and the single-user method passes that null through.
        if (!AssessTypeEnum.USER.getValue().equals(assessTypeId)) {
            return null;
        }
        QFilter[] filters = new QFilter[3];
        // Both daten bounds are inclusive, so rows dated exactly on cycleEndDate are counted.
        filters[0] = new QFilter("daten", ">=", cycleStartDate);
        filters[0].and(new QFilter("daten", "<=", cycleEndDate));
        filters[1] = new QFilter("userid", "in", userIds);
        filters[2] = new QFilter("sscid", "=", orgId);
        String selectProperties = "userid,daten,dutytimebitset";
        Map<Long, Object> result = new HashMap<>(8);
        
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(ALGO_KEY,"ssc_userondutytime", selectProperties, filters, null)) {
            // Rows for the same user and day are merged first, so each day yields a single
            // dutyTimeOfOneDay value before the per-user total is taken.
            try (DataSet dutyTimeByDay = dataSet.groupBy(new String[]{"userid", "daten"})
                    .agg(new TimeBitSetAggFunction(), "dutytimebitset", "dutyTimeOfOneDay").finish()) {
                // With no rows, the per-user grouping is skipped entirely; the default loop below
                // still gives every user 0.
                if(dutyTimeByDay.hasNext()) {
                    try (DataSet dutyTime = dutyTimeByDay.groupBy(new String[]{"userid"}).agg(new StringFieldSumAggFunction(), "dutyTimeOfOneDay", "dutyTime").finish()) {
                        for (Row row : dutyTime) {
                            // Summed values are stored as BigDecimal, while the default below is
                            // an Integer 0, so map values can be of either type.
                            result.put(row.getLong("userid"), row.getBigDecimal("dutyTime"));
                        }
                    }
                }
            }
        }
        // 对于没有返回值的考核对象需要返回默认值
        for (Long userId : userIds) {
            // computeIfAbsent keeps any value already found and only adds 0 for users missing from
            // the query result.
            result.computeIfAbsent(userId, key -> 0);
        }
        return result;
    }
}
