/*
 * Answers a FATVS urge field that asks, for each given workflow execution id, whether that
 * execution has a running task held in task_task. execute first validates the context: source
 * object wf_execution, field type radiofield and a non-empty id list. buildResult then maps each
 * execution to its current task ids from wf_execution rows. Those task ids are looked up as
 * assignid in task_task, and the result is one Boolean per execution id.
 */
package kd.ssc.task.business.urge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.fatvs.urge.IFatvsUrgeAttribPlugin;
import kd.bos.ext.fi.fatvs.urge.UrgePluginContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Title: FatvsUrgePluginImpl
 * @Description: FATVS催办字段扩展类
 */
public class FatvsUrgePluginImpl implements IFatvsUrgeAttribPlugin {

    private static final Log log = LogFactory.getLog(FatvsUrgePluginImpl.class);
    //待任务数据Id
    private static final String ASSIGN_ID = "assignid";
    //WF源对象编码
    private static final String SOURCE_OBJ_NUM = "wf_execution";
    //字段类型
    private static final String ATTRIB_TYPE = "radiofield";

    @Override
    public Map<Object, Object> execute(UrgePluginContext urgePluginContext) {
        // Any validation failure throws a KDException with a localized message, so no result map
        // is built.
        log.info("urgePluginContext :" + urgePluginContext);
        //合法性校验
        checkUrgeContextValue(urgePluginContext);

        Map<Object, Object> resultMap = buildResult(urgePluginContext);
        log.info("resultMap ：" + resultMap);
        return resultMap;
    }


    /**
     * 构建结果集
     */
    private Map<Object, Object> buildResult(UrgePluginContext urgePluginContext) {
        //WF工作流实例id
        Set<Long> wfExecutionIds = urgePluginContext.getSourceobjIds()
                .stream().map(id -> Long.valueOf(id + "")).collect(Collectors.toSet());
        //wf工作流实例id和审批实例id映射关系
        Map<Long, Set<Long>> wfAssignIdMap = queryWfAssignId(wfExecutionIds);
        //查询有效的TAS任务id
        Set<Long> existTaskAssignId = getExistTaskAssignId(wfAssignIdMap);

        //结果封装
        Map<Object, Object> resultMap = new HashMap<>(16);
        // Every input id gets an entry; an execution with no running task maps to false rather
        // than being left out.
        for (Long wfExecutionId : wfExecutionIds) {
            //当前正在处理的审批id
            final Set<Long> currentTaskIds = wfAssignIdMap.get(wfExecutionId);
            if (currentTaskIds == null) {
                resultMap.put(wfExecutionId, false);
            } else {
                // True when at least one of the execution's running task ids exists as an
                // assignid, for example tasks {5, 7} with only 7 stored.
                boolean existTask = currentTaskIds.stream().anyMatch(existTaskAssignId::contains);
                resultMap.put(wfExecutionId, existTask);
            }

        }
        return resultMap;
    }

    /**
     * 参数合法性校验
     */
    private void checkUrgeContextValue(UrgePluginContext urgePluginContext) {
        String sourceobjNum = urgePluginContext.getSourceobjNum();
        if (!StringUtils.equals(sourceobjNum, SOURCE_OBJ_NUM)) {
            throw new KDException(ResManager.loadKDString("源对象仅支持流程实例。", "FatvsUrgePluginImpl_0", "ssc-task-business"));
        }

        String attribType = urgePluginContext.getAttribType();
        if (!StringUtils.equals(attribType, ATTRIB_TYPE)) {
            throw new KDException(ResManager.loadKDString("字段类型仅支持布尔类型。", "FatvsUrgePluginImpl_1", "ssc-task-business"));
        }

        List<Object> sourceobjIds = urgePluginContext.getSourceobjIds();
        if (CollectionUtils.isEmpty(sourceobjIds)) {
            throw new KDException(ResManager.loadKDString("业务对象id集合不允许为空", "FatvsUrgePluginImpl_2", "ssc-task-business"));
        }
    }


    /**
     * 查询工作流实例对应的正在处理中的实例任务id
     */
    private Map<Long, Set<Long>> queryWfAssignId(Set<Long> wfExecutionIds) {
        QFilter qFilter = new QFilter("parentid", "in", wfExecutionIds);
        // Rows whose currenttaskid is 0 have no running task and are left out, so such executions
        // later map to false.
        QFilter taskIdFilter = new QFilter("currenttaskid", "!=", 0L);

        DynamicObjectCollection wfProcessIns = QueryServiceHelper.query(
                "wf_execution", "parentid,currenttaskid",
                new QFilter[]{qFilter, taskIdFilter});

        if (CollectionUtils.isEmpty(wfProcessIns)) {
            return new HashMap<>(8);
        }
        // Parallel branches give one instance several running tasks, so the task ids are grouped.
        return wfProcessIns.stream()
                .collect(Collectors.groupingBy(instance -> instance.getLong("parentid"),
                        Collectors.mapping(instance -> instance.getLong("currenttaskid"), Collectors.toSet())));
    }

    /**
     * 获取存在的TAS任务数据Id
     */
    private Set<Long> getExistTaskAssignId(Map<Long, Set<Long>> wfAssignIds) {
        // With no running tasks at all, task_task is not queried.
        if (CollectionUtils.isEmpty(wfAssignIds)) {
            return new HashSet<>();
        }
        // Task ids are turned into strings for the assignid filter and parsed back to Long when
        // read, so they can be compared with the Long ids in wfAssignIdMap.
        final Set<String> assignIdSet = wfAssignIds.values().stream().flatMap(Set::stream).map(String::valueOf).collect(Collectors.toSet());

        QFilter qFilter = new QFilter(ASSIGN_ID, "in", assignIdSet);
        DynamicObjectCollection tasks = QueryServiceHelper.query("task_task", "assignid",
                new QFilter[]{qFilter});
        if (CollectionUtils.isEmpty(tasks)) {
            return new HashSet<>(8);
        }

        // An assignid that is not numeric throws NumberFormatException here.
        return tasks.stream().map(task -> task.getString(ASSIGN_ID)).map(Long::valueOf).collect(Collectors.toSet());
    }

}
