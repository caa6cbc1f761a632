// Stand-in of the platform: the extension point of a custom achievement factor.
package kd.sdk.fi.ssc.extpoint.achieve;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface ICustomAchieveFactorPlugin {

    Object getCustomAchieveFactor(Long orgId, String assessTypeId, Long assessObjectId, Date cycleStartDate, Date cycleEndDate);

    Map<Long, Object> getCustomAchieveFactorBatch(Long orgId, String assessTypeId, Set<Long> assessObjectIds, Date cycleStartDate, Date cycleEndDate);
}
