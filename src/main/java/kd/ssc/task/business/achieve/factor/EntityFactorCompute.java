/*
 * Computes calculation-factor values for assessment objects by loading a factor's configuration,
 * querying the configured entity over a date range and aggregating one value per object. Both
 * public entry points funnel into computeFactorValues. It validates the configuration through
 * checkData, assembles filters in buildQFilter and resolves mapped field names through
 * getMappingField. It then aggregates either by counting rows by hand or by grouping the queried
 * data set, with COUNT and SUM results pre-seeded to zero. One instance is shared through a lazily
 * loaded holder class, and it keeps only static constants as state.
 */
package kd.ssc.task.business.achieve.factor;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.enums.achieve.AssessTypeEnum;
import kd.ssc.enums.achieve.CalFactorFieldConfigEnum;
import kd.ssc.enums.achieve.FactorAggTypeEnum;
import kd.ssc.task.business.task.UserGroupHelper;

public class EntityFactorCompute implements IFactorComputeEngine {

    private static final Log LOGGER = LogFactory.getLog(EntityFactorCompute.class);
    private static final String LOG_PREFIX = "-- ssc achieve EntityFactorCompute --";

    /**
     * Key passed as the first argument of every data set query made here.
     */
    private static final String ALGO_KEY = "fi.ssc.achieve.computeFactorValue";

    /**
     * DATA_ERROR marks missing or invalid factor configuration; COMPUTE_ERROR marks an invalid
     * aggregation setup or any failure while querying or grouping.
     */
    private static final String DATA_ERROR = "fi.ssc.factorDataError";
    private static final String COMPUTE_ERROR = "fi.ssc.factorComputeError";


    private EntityFactorCompute(){

    }

    /**
     * The holder class is initialized only on the first call, so the single instance is created
     * lazily and exactly once.
     */
    public static IFactorComputeEngine getInstance() {
        return EntityFactorCompute.EntityFactorComputeInstance.INSTANCE;
    }

    @Override
    public Object computeFactorValue(Long mainOrgId, Long factorId, String assessType, Long assessObjectId, Date startDate, Date endDate) {
        // Returns null when the assess type is unknown or the aggregation mode has no branch. The
        // entry can also be absent for AVG, MAX or MIN when the object has no matching rows, since
        // only COUNT and SUM are seeded.
        Map<Long, Object> values = this.computeFactorValues(mainOrgId, factorId, assessType, Collections.singleton(assessObjectId), startDate, endDate);
        if (values == null) {
            return null;
        }
        return values.get(assessObjectId);
    }


    /**
     * For the user-group assess type only the first id of the set is used by the code below, so
     * batches are effectively single-object there.
     */
    @Override
    public Map<Long, Object> batchComputeFactor(Long mainOrgId, Long factorId, String assessType, Set<Long> assessObjectIds, Date startDate, Date endDate) {
        return this.computeFactorValues(mainOrgId, factorId, assessType, assessObjectIds, startDate, endDate);
    }

    private Map<Long, Object> computeFactorValues(Long mainOrgId, Long factorId, String assessType, Set<Long> assessObjectIds, Date startDate, Date endDate) {
        AssessTypeEnum assessTypeEnum = AssessTypeEnum.getAssessTypeByValue(assessType);
        // An unrecognized assess type yields null instead of throwing, unlike the other
        // configuration problems, which raise a KDException.
        if (assessTypeEnum == null) {
            return null;
        }
        String factorSelectFields = "id,number,entityobject,conditionjson,aggmode,aggfieldnumber,fieldmapping";
        // Only the listed properties are loaded; checkData then rejects a missing factor before
        // any property is read.
        DynamicObject factorDetailInfo = BusinessDataServiceHelper.loadSingle(factorId, "ssc_calculationfactor", factorSelectFields);
        this.checkData(factorDetailInfo);
        String entityNumber = factorDetailInfo.getString("entityobject.number");
        QFilter[] dataFilter = this.buildQFilter(mainOrgId, factorDetailInfo, assessTypeEnum, assessObjectIds, startDate, endDate);
        String aggField = factorDetailInfo.getString("aggfieldnumber");
        FactorAggTypeEnum aggModel = getAggType(factorDetailInfo.getString("aggmode"));
        // Resolved from the field mapping JSON through the assess type's field config; a missing
        // mapping throws.
        String assessObjField = this.getAssessObjMappingField(assessTypeEnum, factorDetailInfo.getString("fieldmapping"));

        String selectFields;
        // Equal fields mean counting rows per object value, which only COUNT supports, so other
        // modes throw. The select list then holds the field once, because it is both the counted
        // and the grouping column.
        boolean aggSameAssess = aggField.equals(assessObjField);
        boolean aggSameAssessAndCount = false;
        if (aggSameAssess) {
            if (FactorAggTypeEnum.COUNT != aggModel) {
                ErrorCode code = new ErrorCode(COMPUTE_ERROR, ResManager.loadKDString("计算因子配置错误：聚合字段和评价对象字段相同但聚合方式不为计数。", "EntityFactorCompute_8", "ssc-task-business", new Object[0]));
                throw new KDException(code, new Object[0]);
            }
            selectFields = aggField;
            aggSameAssessAndCount = true;
        } else {
            selectFields = aggField + "," + assessObjField;
        }
        CalFactorFieldConfigEnum fieldConfigEnum = assessTypeEnum.getFactorFieldConfigEnum();
        // A user group's rows, widened to its child groups, form one group of the requested object.
        String[] groupField = fieldConfigEnum == CalFactorFieldConfigEnum.ACHIEVE_USER_GROUP
                ? new String[0] : new String[]{assessObjField};
        Map<Long, Object> result = new HashMap<>();

        // Seeding happens before the query so that objects without rows, including every object
        // when the data set is empty and the method returns early, still report 0 for COUNT and
        // SUM.
        this.handleNoDataCase(aggModel, assessObjectIds, result);

        try (DataSet dSet = QueryServiceHelper.queryDataSet(ALGO_KEY, entityNumber, selectFields, dataFilter, null)) {
            if (!dSet.hasNext()) {
                return result;
            }
            if (aggSameAssessAndCount) {
                // Counts rows per object id by hand, starting from the seeded Integer 0. Example:
                // ids {5,7} and rows with ids 5, 5, 7 turn {5:0, 7:0} into {5:2, 7:1}. The null
                // branch covers an id that was not seeded.
                for (Row row : dSet) {
                    // Reads the single selected column, which here is both the aggregated and the
                    // assess object field.
                    Long assessObjId = row.getLong(assessObjField);
                    Integer count = (Integer) result.get(assessObjId);
                    if (count == null) {
                        result.put(assessObjId, 1);
                    } else {
                        result.put(assessObjId, ++count);
                    }
                }
                return result;
            }
            DataSet groupDataSet;
            // Each branch groups by groupField and applies one aggregate to aggField, and the
            // reads below look the result up by aggField's name. Example for SUM: rows (5,10),
            // (5,3), (7,4) turn the seeded {5:0, 7:0} into {5:13, 7:4}.
            switch (aggModel) {
                case SUM:
                    groupDataSet = dSet.groupBy(groupField).sum(aggField).finish();
                    break;
                case COUNT:
                    groupDataSet = dSet.groupBy(groupField).count(aggField).finish();
                    break;
                case AVG:
                    groupDataSet = dSet.groupBy(groupField).avg(aggField).finish();
                    break;
                case MAX:
                    groupDataSet = dSet.groupBy(groupField).max(aggField).finish();
                    break;
                case MIN:
                    groupDataSet = dSet.groupBy(groupField).min(aggField).finish();
                    break;
                default:
                    // Aggregation modes outside these five make the whole call return null.
                    return null;
            }


            // Only for user groups: the filter was widened to child groups, and all their rows were
            // aggregated as one group, the single row of a non-empty data set, into the single
            // requested object. This assumes exactly one assess object id is passed.
            if (fieldConfigEnum == CalFactorFieldConfigEnum.ACHIEVE_USER_GROUP) {
                // 用户组：各子用户组的结果汇总到该评价对象
                Object value = groupDataSet.next().get(aggField);
                // Overwrites the seeded zero for the requested id with the combined value of all
                // its child groups.
                Long assessObjectId = assessObjectIds.iterator().next();
                result.put(assessObjectId, value);
            } else {
                // Each group row overwrites its seeded entry; ids without rows keep their seed or
                // stay absent.
                while (groupDataSet.hasNext()) {
                    Row row = groupDataSet.next();
                    result.put(row.getLong(assessObjField), row.get(aggField));
                }
            }
            // Closed only on the success path; the source data set is closed by
            // try-with-resources.
            groupDataSet.close();
            return result;
        } catch (Exception e) {
            // Any failure inside the try, such as a query or grouping error or a cast while
            // counting, is logged with its stack trace and rethrown as COMPUTE_ERROR carrying the
            // original message.
            LOGGER.error(LOG_PREFIX + "compute achieve factor value error.", e);
            ErrorCode code = new ErrorCode(COMPUTE_ERROR, String.format(ResManager.loadKDString("计算因子计算出错：%s", "EntityFactorCompute_7", "ssc-task-business", new Object[0]), e.getMessage()));
            throw new KDException(code, new Object[0]);
        }
    }

    /**
     * Checks run in a fixed order and the first failure throws: factor exists, entity object set,
     * field mapping, aggregation field, aggregation mode. Whether the mode value is valid is
     * checked later by getAggType.
     */
    private void checkData(DynamicObject factorData) {
        if (factorData == null) {
            ErrorCode code = new ErrorCode(DATA_ERROR, ResManager.loadKDString("计算因子不存在。", "EntityFactorCompute_0", "ssc-task-business", new Object[0]));
            throw new KDException(code, new Object[0]);
        }
        String entityNumber = factorData.getString("entityobject.number");
        if (entityNumber == null) {
            ErrorCode code = new ErrorCode(DATA_ERROR, ResManager.loadKDString("计算因子未配置实体对象。", "EntityFactorCompute_1", "ssc-task-business", new Object[0]));
            throw new KDException(code, new Object[0]);
        }
        String fieldMapping = factorData.getString("fieldmapping");
        if (StringUtils.isEmpty(fieldMapping)) {
            ErrorCode code = new ErrorCode(DATA_ERROR, ResManager.loadKDString("计算因子不存在字段映射。", "EntityFactorCompute_2", "ssc-task-business", new Object[0]));
            throw new KDException(code, new Object[0]);
        }
        String aggFieldNumber = factorData.getString("aggfieldnumber");
        if (StringUtils.isEmpty(aggFieldNumber)) {
            ErrorCode code = new ErrorCode(DATA_ERROR, ResManager.loadKDString("未配置“聚合对象”。", "EntityFactorCompute_4", "ssc-task-business", new Object[0]));
            throw new KDException(code, new Object[0]);
        }
        String aggModel = factorData.getString("aggmode");
        if (StringUtils.isEmpty(aggModel)) {
            ErrorCode code = new ErrorCode(DATA_ERROR, ResManager.loadKDString("未配置“聚合方式”。", "EntityFactorCompute_5", "ssc-task-business", new Object[0]));
            throw new KDException(code, new Object[0]);
        }
    }

    private QFilter[] buildQFilter(Long mainOrgId, DynamicObject factorData, AssessTypeEnum assessType, Set<Long> assessObjectIds, Date startDate, Date endDate) {
        List<QFilter> filter = new ArrayList<>();
        String conditionJson = factorData.getString("conditionjson");
        // The saved condition JSON is deserialized and compiled against the entity's metadata into
        // QFilters; an empty condition adds nothing.
        if (StringUtils.isNotEmpty(conditionJson)) {
            String entityNumber = factorData.getString("entityobject.number");
            FilterCondition filterCondition = SerializationUtils.fromJsonString(conditionJson, FilterCondition.class);
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            FilterBuilder filterBuilder = new FilterBuilder(entityType, filterCondition);
            filterBuilder.buildFilter(false);
            filter.addAll(filterBuilder.getQFilters());
        }

        String fieldMapping = factorData.getString("fieldmapping");
        JSONObject jsonObject = JSONObject.parseObject(fieldMapping);
        // The date mapping is mandatory, and both bounds are inclusive, so a record dated exactly
        // at endDate is included.
        String dateField = this.getMappingField(jsonObject, CalFactorFieldConfigEnum.ACHIEVE_ACCESS_TIME, true);
        QFilter dateFilter = new QFilter(dateField, ">=", startDate);
        dateFilter.and(new QFilter(dateField, "<=", endDate));
        filter.add(dateFilter);
        CalFactorFieldConfigEnum fieldConfigEnum = assessType.getFactorFieldConfigEnum();
        String assessObjField = this.getMappingField(jsonObject, fieldConfigEnum, true);
        QFilter assessObjFilter = new QFilter(assessObjField, "in", assessObjectIds);
        // Replaced only when the first id resolves to a user group classification. The filter then
        // matches every child group that the current request user may manage, as returned by
        // UserGroupHelper; otherwise the plain id filter stays.
        if (fieldConfigEnum == CalFactorFieldConfigEnum.ACHIEVE_USER_GROUP) {
            Long assessObjectId = assessObjectIds.iterator().next();
            DynamicObject curClassifyDo = UserGroupHelper.queryUserGroupClassify(mainOrgId, assessObjectId);
            if (curClassifyDo != null) {
                Long curUserId = RequestContext.get().getCurrUserId();
                // 改为按当前用户可管理的所有子用户组过滤
                Set<Long> manageGroupSet = UserGroupHelper.getAllChildGroupByOwnCtl(mainOrgId,
                        curUserId, assessObjectId.toString(), false, false, null);
                assessObjFilter = new QFilter(assessObjField, "in", manageGroupSet);
            }
        }
        filter.add(assessObjFilter);
        // The ssc org restriction is skipped when assessing the ssc org itself, when no org id is
        // given, or when the mapping lacks the ssc field, which is optional here.
        if (AssessTypeEnum.SSC_ORG != assessType && mainOrgId != null) {
            String sscOrgField = this.getMappingField(jsonObject, CalFactorFieldConfigEnum.ACHIEVE_SSC, false);
            if (StringUtils.isNotEmpty(sscOrgField)) {
                QFilter sscFilter = new QFilter(sscOrgField, "=", mainOrgId);
                filter.add(sscFilter);
            }
        }
        return filter.toArray(new QFilter[0]);
    }

    /**
     * Finds the mapping entry stored under the field config's key and returns its fieldNumber.
     */
    private String getMappingField(JSONObject mappingJson, CalFactorFieldConfigEnum fieldType, boolean mustNeed) {
        JSONObject fieldMap = mappingJson.getJSONObject(fieldType.getFieldKey());
        // For user groups every mapping entry is also scanned, and one whose own fieldKey equals
        // the config key is taken, a later match replacing an earlier one. Each value is cast to
        // JSONObject, so a non-object value throws.
        if (fieldType == CalFactorFieldConfigEnum.ACHIEVE_USER_GROUP) {
            String configKey = fieldType.getFieldKey();
            Collection<Object> values = mappingJson.values();
            for (Object value : values) {
                JSONObject jsonObject = (JSONObject) value;
                String fieldKey = jsonObject.getString("fieldKey");
                if (StringUtils.isNotEmpty(fieldKey)) {
                    if (configKey.equals(fieldKey)) {
                        fieldMap = jsonObject;
                    }
                }
            }

        }
        String fieldNumber = fieldMap == null ? null : fieldMap.getString("fieldNumber");
        // With mustNeed, an absent entry or a blank fieldNumber throws DATA_ERROR naming the
        // field; without it, null or empty is returned as is.
        if (mustNeed && (fieldNumber == null || StringUtils.isEmpty(fieldNumber))) {
            ErrorCode code = new ErrorCode(DATA_ERROR, String.format(ResManager.loadKDString("%s字段的映射未配置。", "EntityFactorCompute_3", "ssc-task-business", new Object[0]), fieldType.getFieldName()));
            throw new KDException(code, new Object[0]);
        }
        return fieldNumber;
    }

    /**
     * Parses the whole mapping JSON and resolves the mandatory assess-object field for the assess
     * type.
     */
    private String getAssessObjMappingField(AssessTypeEnum assessType, String allFieldMapping) {
        JSONObject jsonObject = JSONObject.parseObject(allFieldMapping);
        CalFactorFieldConfigEnum fieldConfigEnum = assessType.getFactorFieldConfigEnum();
        return this.getMappingField(jsonObject, fieldConfigEnum, true);
    }

    /**
     * Translates the stored mode value into the enum; an unknown value throws DATA_ERROR naming
     * that value.
     */
    private FactorAggTypeEnum getAggType(String aggTypeValue) {
        FactorAggTypeEnum aggType = FactorAggTypeEnum.getFactorAggTypeByValue(aggTypeValue);
        if (aggType == null) {
            ErrorCode code = new ErrorCode(DATA_ERROR, String.format(ResManager.loadKDString("%s的聚合方式不存在。", "EntityFactorCompute_6", "ssc-task-business", new Object[0]), aggTypeValue));
            throw new KDException(code, new Object[0]);
        }
        return aggType;
    }

    /**
     * computeIfAbsent keeps existing entries, and an empty id set adds nothing.
     */
    private void handleNoDataCase(FactorAggTypeEnum aggModel, Set<Long> assessObjectIds, Map<Long, Object> returnValues) {
        if (FactorAggTypeEnum.COUNT == aggModel || FactorAggTypeEnum.SUM == aggModel) {
            for (Long assessObj : assessObjectIds) {
                returnValues.computeIfAbsent(assessObj, key -> 0);
            }
        }
    }

    /**
     * Holder idiom: loading this nested class on first access creates the single shared instance.
     */
    private static class EntityFactorComputeInstance {
        private static final IFactorComputeEngine INSTANCE = new EntityFactorCompute();
    }

}
