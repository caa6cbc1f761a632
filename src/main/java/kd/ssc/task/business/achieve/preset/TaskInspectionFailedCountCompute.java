/*
 * Counts, for each assessment object, the task_taskhistory rows with qualityresult "0" whose
 * sourcetaskid points at history rows completed within the cycle for that object.
 * getAssessObjField turns the assess type into a history field. getSingleAssessObjValue first
 * collects the ids of rows matching time, org and object, then counts the rows referencing those
 * ids that meet the quality condition. The batch method calls it once for each id, so each object
 * costs up to two queries.
 */
package kd.ssc.task.business.achieve.preset;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.sdk.fi.ssc.extpoint.achieve.ICustomAchieveFactorPlugin;
import kd.ssc.enums.achieve.AssessTypeEnum;
import kd.ssc.task.business.task.UserGroupHelper;

/**
 * 任务审核失败次数
 */
public class TaskInspectionFailedCountCompute implements ICustomAchieveFactorPlugin {

    private static final String ALGO_KEY = "fi.ssc.achieve.presetFactor";
    private static final String TASK_ENTITY_NAME = "task_taskhistory";
    @Override
    public Object getCustomAchieveFactor(Long sscId, String assessTypeId, Long entityId, Date cycleStartDate, Date cycleEndDate) {
        String assessObjField = getAssessObjField(assessTypeId);
        if (assessObjField == null) {
            return null;
        }
        return getSingleAssessObjValue(sscId, assessObjField, entityId, cycleStartDate,cycleEndDate);
    }

    @Override
    public Map<Long, Object> getCustomAchieveFactorBatch(Long sscId, String assessTypeId, Set<Long> entityIdList, Date cycleStartDate, Date cycleEndDate) {

        // Capacity is sized so the ids fit under the default 0.75 load factor, for example 3 ids
        // give ceil(4.0) = 4.
        int size = (int) Math.ceil(entityIdList.size() / 0.75);
        Map<Long,Object> result = new HashMap<>(size);

        for (Long entityId : entityIdList) {
            result.put(entityId, 0);
        }

        String assessObjField = getAssessObjField(assessTypeId);
        if (assessObjField == null) {
            // An unmapped assess type returns null instead of the zero-filled map built above.
            return null;
        }
        // Each object's count replaces its pre-filled 0; the loop issues separate queries for
        // every object.
        for (Long assessObjectId : entityIdList) {
            int value = getSingleAssessObjValue(sscId, assessObjField, assessObjectId, cycleStartDate, cycleEndDate);
            result.put(assessObjectId, value);
        }

        return result;
    }

    private int getSingleAssessObjValue(Long sscid, String assessObjField, Long assessValue, Date cycleStartDate, Date cycleEndDate) {

        // Both completetime bounds are inclusive, so tasks completed exactly at cycleEndDate are
        // included.
        QFilter timeQueryFilter = new QFilter("completetime", ">=", cycleStartDate);
        timeQueryFilter.and(new QFilter("completetime", "<=", cycleEndDate));

        // Left null unless sscid is positive, so a null or non-positive sscid leaves the org
        // unrestricted while the array keeps a null slot.
        QFilter sscidFilter = null;
        if (sscid != null && sscid > 0) {
            sscidFilter = new QFilter("sscid", "=", sscid);
        }
        QFilter assessObjFilter = null;
        // SSC_ORG maps to sscid, so no object filter is added; the org restriction then comes only
        // from sscidFilter.
        if (StringUtils.isNotEmpty(assessObjField) && !"sscid".equals(assessObjField)) {
            if ("usergroup".equals(assessObjField)) {
                DynamicObject curClassifyDo = UserGroupHelper.queryUserGroupClassify(sscid, assessValue);
                // 属于用户组分类时，按当前用户可管理的下级分组过滤
                if (curClassifyDo != null) {
                    // The child-group set depends on the current request user, so two users can
                    // get different counts for the same group classification.
                    Long curUserId = RequestContext.get().getCurrUserId();
                    Set<Long> manageGroupSet = UserGroupHelper.getAllChildGroupByOwnCtl(sscid, curUserId, assessValue.toString(), false, false, null);
                    // A group id that is not a classification falls back to the plain equality
                    // filter in the else branch.
                    assessObjFilter = new QFilter(assessObjField, "in", manageGroupSet);
                } else {
                    assessObjFilter = new QFilter(assessObjField, "=", assessValue);
                }
            } else {
                assessObjFilter = new QFilter(assessObjField, "=", assessValue);
            }

        }

        QFilter[] filters = {timeQueryFilter,sscidFilter,assessObjFilter};

        List<Object> idList = new ArrayList<>();
        try (DataSet sourceIdDataSet = ORM.create().queryDataSet(ALGO_KEY,TASK_ENTITY_NAME, "id", filters)) {
            sourceIdDataSet.forEach( row -> {
                idList.add(row.get(0));
            });
        }

        // An empty id list returns 0 before building an in-filter with no values.
        if(idList.size() <1){
            return 0;
        }

        QFilter[] countFilters = new QFilter[2];
        QFilter sourceIdFilter = new QFilter("sourcetaskid", "in", idList);
        // Only referencing rows whose qualityresult equals the string "0" are counted; the first
        // query applies no such condition.
        QFilter qualityResultFilter = new QFilter("qualityresult", "=", "0");
        countFilters[0] = sourceIdFilter;
        countFilters[1] = qualityResultFilter;
        return ORM.create().count(ALGO_KEY,TASK_ENTITY_NAME, countFilters);
    }

    private String getAssessObjField(String assessObjType) {
        String assessObjField;
        AssessTypeEnum assessTypeEnum = AssessTypeEnum.getAssessTypeByValue(assessObjType);
        if(assessTypeEnum==null){
            return null;
        }

        switch (assessTypeEnum) {
            case USER:
                assessObjField = "personid";
                break;
            case WORK_GROUP:
                assessObjField = "workgroup";
                break;
            case USER_GROUP:
                assessObjField = "usergroup";
                break;
            case SSC_ORG:
                assessObjField = "sscid";
                break;
            // Enum constants other than the four listed map to null, which both entry points
            // return as null.
            default:
                assessObjField = null;
                break;
        }
        return assessObjField;
    }

}
