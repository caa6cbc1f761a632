/*
 * Computes a factor's value for one assessment object or, in batch, a map from each object id to
 * its value over the given date range.
 */
package kd.ssc.task.business.achieve.factor;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * 计算因子取数引擎
 */
public interface IFactorComputeEngine {

    Object computeFactorValue(Long mainOrgId, Long factorId, String assessType, Long assessObjectId, Date startDate, Date endDate);

    Map<Long, Object> batchComputeFactor(Long mainOrgId, Long factorId, String assessType, Set<Long> assessObjectIds, Date startDate, Date endDate);
}
