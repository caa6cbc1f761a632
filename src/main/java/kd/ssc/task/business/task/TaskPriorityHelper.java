/*
 * Changes the priority of shared-service tasks found by business bill id, and reports one result
 * map per task or per bill. updateTaskPriority gathers the bill ids and types and loads the
 * matching tasks with their current priority and bill form number. It then checks each task
 * against its bill type, its state and the priority levels set by the task rule for its bill type
 * and task type. Tasks that pass are collected and saved together in one step, which also writes a
 * state-change record per task; every other case only adds a failure entry with a localized
 * message.
 */
package kd.ssc.task.business.task;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.TaskStateEnum;

public class TaskPriorityHelper {

    /**
     * Each input map must carry billId and billType, and billId is turned into a string to match
     * the fbillid text column. When a billId appears twice, the last billType wins in the
     * id-to-type map. The returned list mixes per-task entries (billId, billType, billNo, taskId,
     * success, msg) with per-bill entries for bills that have no task.
     */
    public static List<Map<String, Object>> updateTaskPriority(List<Map<String, Object>> billInfoList, Integer taskPriority) {
        Map<String, String> billIdTypeMap = new HashMap<>(10);
        //提取整理截取单据id和类型的映射
        for (Map<String, Object> map : billInfoList) {
            billIdTypeMap.put(String.valueOf(map.get("billId")), (String) map.get("billType"));
        }
        //单据id查询对应的任务信息
        Map<Long, Map<String, Object>> taskInfoMap = getTaskPriorityInfoByBillIdList(billInfoList.stream().map(m -> String.valueOf(m.get("billId"))).collect(Collectors.toList()));
        // checkBillTaskAndModifyPriority removes from this set each bill that has a task; the
        // bills left over are reported as having no shared task.
        Set<String> billIdSet = new HashSet<>();
        billInfoList.forEach(map->{
            billIdSet.add(String.valueOf(map.get("billId")));
        });
        return checkBillTaskAndModifyPriority(taskInfoMap, taskPriority, billIdTypeMap,billIdSet);
    }

    /**
     * Returns a map from task id to task details, covering only non-quality tasks whose bill id is
     * in the list. One placeholder per id is joined into the IN clause, so three ids give in
     * (?,?,?), with the ids bound in list order.
     */
    private static Map<Long, Map<String, Object>> getTaskPriorityInfoByBillIdList(List<String> billIdList) {
        Map<Long, Map<String, Object>> resultMap = new HashMap<>(billIdList.size());
        List<String> billTypeIds = new ArrayList<>(10);
        String sql = "select a.fid,a.fbillid,a.ftasktypeid,a.fbillnumber,a.fbilltypeid,c.fbindbill,a.fsubject,a.ftasklevelid,b.fpriority," +
                "a.fqualitysamplelibraryid,a.fstate " +
                "from t_tk_task a " +
                "left join t_tk_tasklevel b on a.ftasklevelid = b.fid " +
                "left join t_tk_taskmainbill c on a.fbilltypeid = c.fid " +
                "where a.fbillid in (%s) and a.fqualitysamplelibraryid = 0 ";
        // 单据id以参数占位符方式传入
        String param = billIdList.stream().map(billId -> "?").collect(Collectors.joining(","));
        try (DataSet ds = DB.queryDataSet("kd.ssc.TaskPriorityHelper.queryTask", DBRoute.of("ssc"), String.format(sql, param), billIdList.toArray())) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Long taskId = row.getLong("fid");
                Map<String, Object> taskDetail = new HashMap<>(8);
                String bindBillId = row.getString("fbindbill");
                taskDetail.put("taskTypeId", row.getLong("ftasktypeid"));
                // Holds the form meta id bound to the bill type for now; after the loop it is
                // swapped for the form number so it can be compared with the caller's billType.
                taskDetail.put("billType", bindBillId);
                taskDetail.put("billTypeId", row.getLong("fbilltypeid"));
                taskDetail.put("billId", row.getString("fbillid"));
                taskDetail.put("subject", row.getString("fsubject"));
                taskDetail.put("taskLevelId", row.getLong("ftasklevelid"));
                taskDetail.put("level", row.getInteger("fpriority"));
                // The WHERE clause keeps only rows with fqualitysamplelibraryid 0, so this flag is
                // false for every row returned here.
                taskDetail.put("isQualityTask", row.getLong("fqualitysamplelibraryid") != 0);
                taskDetail.put("state", row.getString("fstate"));
                taskDetail.put("billNo", row.getString("fbillnumber"));
                resultMap.put(taskId, taskDetail);
                billTypeIds.add(bindBillId);
            }
        }
        // A form meta id with no matching bos_formmeta row leaves billType null. That later fails
        // the equals check against the caller's type and is reported as a wrong bill type.
        if(billTypeIds.size() > 0){
            //查询单据编码
            DynamicObjectCollection formMetas = QueryServiceHelper.query("bos_formmeta", "id,number",
                    new QFilter[]{new QFilter("id","in",billTypeIds)});
            Map<String,String> billTypeInfo = new HashMap<>(formMetas.size());
            formMetas.forEach(dynamicObject -> {
                billTypeInfo.put(dynamicObject.getString("id"),dynamicObject.getString("number"));
            });
            //返回bill type number
            for (Map.Entry<Long, Map<String, Object>> entry : resultMap.entrySet()) {
                Map<String, Object> taskInfo = entry.getValue();
                String billTypeId = (String) taskInfo.get("billType");
                taskInfo.put("billType",billTypeInfo.get(billTypeId));
            }
        }
        return resultMap;
    }

    /**
     * Builds the result list and collects the tasks to update into taskTargetLevelMap, which is
     * only applied after every check has run. The checks run in this order: the bill type exists,
     * it matches the task's form, the task state allows the change, the target priority is set in
     * the task's rule, that level has a timeliness, and the target is strictly higher than the
     * current priority. The first check that fails sets success false and msg, and the loop moves
     * on to the next task.
     */
    private static List<Map<String, Object>> checkBillTaskAndModifyPriority(Map<Long, Map<String, Object>> taskInfoMap, Integer targetLevel, Map<String, String> billIdTypeMap, Set<String> billIdSet) {
        Set<String> trueBillTypeSet = checkBillType(new HashSet<>(billIdTypeMap.values()));
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        // 如果单据没有对应任务，跳过不处理
        if (taskInfoMap.size() == 0) {
            for (Map.Entry<String, String> entry : billIdTypeMap.entrySet()) {
                Map<String, Object> taskDetail = new HashMap<>(8);
                taskDetail.put("billNo", "");
                taskDetail.put("taskId", 0);
                taskDetail.put("billType",entry.getValue());
                taskDetail.put("billId", entry.getKey());
                taskDetail.put("success", Boolean.FALSE);
                if(trueBillTypeSet.contains(entry.getValue())){
                    taskDetail.put("msg", ResManager.loadKDString("当前单据未找到共享任务。", "TaskPriorityHelper_4", "ssc-task-business"));
                }else{
                    taskDetail.put("msg", ResManager.loadKDString("单据类型不存在。", "TaskPriorityHelper_5", "ssc-task-business"));
                }

                resultList.add(taskDetail);
            }
            return resultList;
        }
        // 准备获取目标优先的时效信息，和配置了对应的过滤条件
        Map<Long, Map<String, Object>> taskTargetLevelMap = new HashMap<>(taskInfoMap.size());
        // 如果找到了单据和对应任务，则查询配置的目标优先级和时效
        Map<Long, Map<Integer, Map<String, Object>>> taskSelectAblePriority = getTaskSelectAblePriority(taskInfoMap.keySet());
        for (Map.Entry<Long, Map<String, Object>> entry : taskInfoMap.entrySet()) {
            Long taskId = entry.getKey();
            Map<String, Object> taskInfo = entry.getValue();
            String billId = (String) taskInfo.get("billId");
            // 返回结果过滤map
            Map<String, Object> taskDetail = new HashMap<>(8);
            taskDetail.put("billId", billId);
            String billType = billIdTypeMap.get(billId);
            taskDetail.put("billType", billType);
            // Removing the bill here leaves only bills without a task in billIdSet; a bill with
            // several tasks gets one entry per task.
            billIdSet.remove(billId);
            resultList.add(taskDetail);
            if (!trueBillTypeSet.contains(billType)) {
                taskDetail.put("billNo", "");
                taskDetail.put("taskId", 0);
                taskDetail.put("success", Boolean.FALSE);
                taskDetail.put("msg", ResManager.loadKDString("单据类型不存在。", "TaskPriorityHelper_5", "ssc-task-business"));
                continue;
            }
            // 验证传入的单据类型和对应任务的单据类型，如果存在异常
            if (!billType.equals(taskInfo.get("billType"))) {
                taskDetail.put("billNo", "");
                taskDetail.put("taskId", 0);
                taskDetail.put("success", Boolean.FALSE);
                taskDetail.put("msg", ResManager.loadKDString("单据类型错误", "TaskPriorityHelper_6", "ssc-task-business"));
                continue;
            }
            taskDetail.put("billNo", taskInfo.get("billNo"));
            taskDetail.put("taskId", taskId);
            // 只有状态为待分配、分配异常、待处理和影像重传的任务可以修改优先级，其他状态不可修改优先级
            String state = (String) taskInfo.get("state");
            if (!state.equals(TaskStateEnum.TO_BE_DIS.getValue()) && !state.equals(TaskStateEnum.DIS_EXCEPTION.getValue())
                    && !state.equals(TaskStateEnum.TO_BE_AUDIT.getValue()) && !state.equals(TaskStateEnum.REUPLOAD_IMAGE.getValue())) {
                taskDetail.put("success", Boolean.FALSE);
                taskDetail.put("msg", ResManager.loadKDString("只有“待分配”、“分配异常”、“待处理”或“影像重传”状态的任务才可以修改优先级。", "TaskPriorityHelper_0", "ssc-task-business"));
                continue;
            }

            // The keys are fpriority values from t_tk_tasklevel, so targetLevel is a priority
            // number, not a level id.
            Map<Integer, Map<String, Object>> targetPriority = taskSelectAblePriority.get(taskId);
            if (targetPriority == null || targetPriority.get(targetLevel) == null) {
                taskDetail.put("success", Boolean.FALSE);
                taskDetail.put("msg", ResManager.loadKDString("当前任务未配置该优先级", "TaskPriorityHelper_1", "ssc-task-business"));
                continue;
            }
            BigDecimal taskDuration = (BigDecimal) targetPriority.get(targetLevel).get("timeliness");
            if (taskDuration == null) {
                taskDetail.put("success", Boolean.FALSE);
                taskDetail.put("msg", ResManager.loadKDString("当前任务的目标优先级未配置时效。", "TaskPriorityHelper_3", "ssc-task-business"));
                continue;
            }
            Integer level = (Integer) taskInfo.get("level");
            // A smaller fpriority means a higher priority, so only a move to a smaller number
            // succeeds. A task at 3 with target 1 passes, a task at 1 with target 3 is rejected,
            // and equal values are reported as already at the target.
            if (level < targetLevel) {
                taskDetail.put("success", Boolean.FALSE);
                taskDetail.put("msg", ResManager.loadKDString("任务优先级高于目标优先级，不允许修改为低优先级。", "TaskPriorityHelper_2", "ssc-task-business"));
                continue;
            } else if (level.equals(targetLevel)) {
                taskDetail.put("success", Boolean.FALSE);
                taskDetail.put("msg", ResManager.loadKDString("任务已是目标优先级。", "TaskPriorityHelper_7", "ssc-task-business"));
                continue;
            }
            taskDetail.put("success", Boolean.TRUE);
            Map<String, Object> data = new HashMap<>();
            // Here targetLevel is the t_tk_tasklevel id taken from fpriorityid, and it is the
            // value written to tasklevelid on save.
            data.put("targetLevel", targetPriority.get(targetLevel).get("level"));
            data.put("timeLiness", targetPriority.get(targetLevel).get("timeliness"));
            data.put("billTypeId", taskInfo.get("billTypeId"));
            data.put("taskTypeId", taskInfo.get("taskTypeId"));
            data.put("billId", billId);
            taskTargetLevelMap.put(taskId, data);
        }
        // These bills had no task, although other bills in the batch did, so their billType is
        // left empty and no type check is made.
        if (billIdSet.size() > 0) {
            for (String billId : billIdSet) {
                Map<String, Object> map = new HashMap<>();
                map.put("billId", String.valueOf(billId));
                map.put("billType", "");
                map.put("taskId", 0);
                map.put("billNo", "");
                map.put("success", Boolean.FALSE);
                map.put("msg", ResManager.loadKDString("当前单据未找到共享任务。", "TaskPriorityHelper_4", "ssc-task-business"));
                resultList.add(map);
            }
        }
        // Runs after every result is built, so a failed entry does not stop the tasks that passed
        // in the same call.
        modifyPriorityAndRecordStateChange(taskTargetLevelMap);
        return resultList;
    }

    //修改优先级和记录操作人
    private static void modifyPriorityAndRecordStateChange(Map<Long, Map<String, Object>> taskInfo) {
        // Each key is a task id that passed every check, and its value holds targetLevel,
        // taskTypeId, billTypeId and billId. The tasks are reloaded as task_task objects and given
        // the new tasklevelid. Each one also gets a task_statechange row with operation 22, the
        // current user, the current time and the bill data. The tasks are saved before the change
        // records.
        if (taskInfo.size() == 0) {
            return;
        }
        QFilter idFilter = new QFilter("id", "in", taskInfo.keySet());
        //查询出需要批量修改优先级的任务信息
        DynamicObject[] taskDos = BusinessDataServiceHelper.load("task_task", "id,tasktypeid.id,tasklevelid", idFilter.toArray());
        List<DynamicObject> stateChangeInfoList = new ArrayList<>(10);
        if (taskDos == null || taskDos.length <= 0) {
            return;
        }
        for (DynamicObject task : taskDos) {
            Long taskId = task.getLong("id");
            // The lookup by taskId relies on the loaded ids being the same keys used in the id
            // filter.
            task.set("tasklevelid", taskInfo.get(taskId).get("targetLevel"));
            DynamicObject stateChangeInfo = BusinessDataServiceHelper.newDynamicObject("task_statechange");
            Long operatorid = Long.valueOf(RequestContext.get().getUserId());
            Timestamp changetime = new Timestamp(System.currentTimeMillis());
            stateChangeInfo.set("operatorid", operatorid);
            stateChangeInfo.set("operation", "22"); // 修改优先级操作状态
            stateChangeInfo.set("changetime", changetime);
            stateChangeInfo.set("jobid", taskId);
            stateChangeInfo.set("innermsg", ResManager.loadKDString("API调用修改", "TaskPriorityHelper_8", "ssc-task-business"));
            stateChangeInfo.set("tasktype", taskInfo.get(taskId).get("taskTypeId"));
            stateChangeInfo.set("billtype", taskInfo.get(taskId).get("billTypeId"));
            stateChangeInfo.set("billid", taskInfo.get(taskId).get("billId"));
            stateChangeInfoList.add(stateChangeInfo);
        }
        SaveServiceHelper.save(taskDos);
        SaveServiceHelper.save(stateChangeInfoList.toArray(new DynamicObject[0]));
    }

    //验证单据类型是否有效
    private static Set<String> checkBillType(Set<String> billTypeSet) {
        // Returns the subset of the given bill type numbers that exist as bos_formmeta numbers;
        // callers test membership in it to tell a known type from an unknown one.
        DynamicObjectCollection collection = QueryServiceHelper.query("bos_formmeta", "number",
                new QFilter[]{new QFilter("number", "in", billTypeSet)});
        return collection.stream().map(dynamicObject -> dynamicObject.getString("number")).collect(Collectors.toSet());
    }


    //查询任务可以修改到的所有目标优先级和时效信息。
    private static Map<Long, Map<Integer, Map<String, Object>>> getTaskSelectAblePriority(Set<Long> taskIdList) {
        // Maps task id to priority number, and each priority number to the level id and timeliness
        // set for it. Each task joins the task rule that matches both its bill type and its task
        // type, then that rule's level entries, so several entries give several priority keys
        // under one task. The Long task ids are joined into the IN clause text.
        Map<Long, Map<Integer, Map<String, Object>>> result = new HashMap<>(taskIdList.size());
        String sql = "select a.fid,c.fpriorityid,c.ftimeliness,d.fpriority from " +
                "(select fid,fbilltypeid,ftasktypeid from t_tk_task where fid in (%s)) a " +
                "left join t_tk_taskrulebill b on a.fbilltypeid = b.fid and a.ftasktypeid = b.ftasktype " +
                "left join t_tk_levelentry c on b.fchildpkid = c.fid " +
                "left join t_tk_tasklevel d on c.fpriorityid = d.fid";
        String param = StringUtils.join(taskIdList.toArray(), ",");
        try (DataSet ds = DB.queryDataSet("kd.ssc.TaskPriorityHelper.queryLevelPriority", DBRoute.of("ssc"), String.format(sql, param))) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Long taskId = row.getLong("fid");
                // Rows for the same task arrive one per level entry, so the inner map is reused
                // and extended rather than replaced.
                Map<Integer, Map<String, Object>> priorityDetail = result.get(taskId);
                if (priorityDetail == null) {
                    priorityDetail = new HashMap<>();
                }
                Map<String, Object> levelInfo = new HashMap<>();
                levelInfo.put("level", row.getLong("fpriorityid"));
                levelInfo.put("timeliness", row.getBigDecimal("ftimeliness"));
                // If two entries share a priority number, the later row overwrites the earlier
                // one.
                priorityDetail.put(row.getInteger("fpriority"), levelInfo);
                result.put(taskId, priorityDetail);
            }
        }
        return result;
    }

}
