/*
 * Creates and updates quality-check operation records of type task_qcoperationrecord. Single and
 * batch creation both build records through buildOpRecordDo and save them straight away.
 * updateOpRecordToHistory points the existing records of one task at a new history task id.
 */
package kd.ssc.task.business.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ssc.enums.quality.QualityOperationEnum;

public class TaskQcOperationRecordHelper {

    /**
     * 创建质检操作记录
     * 
     * @param taskId 任务ID(必填)
     * @param operatorId 操作人用户ID(必填)
     * @param operation 操作类型(必填)
     * @param actionObjectId 操作对象ID(选填)
     */
    public static void createOpRecord(Long taskId, Long operatorId, QualityOperationEnum operation,
            Long actionObjectId) {
        // Builds the record and saves it at once as a one-element array.
        DynamicObject taskQcOpRecordDo = buildOpRecordDo(taskId, operatorId, operation, actionObjectId);
        SaveServiceHelper.save(new DynamicObject[] {taskQcOpRecordDo});
    }

    /**
     * 批量创建质检操作记录
     * 
     * @param taskList 任务动态对象集合(必填)
     * @param operatorId 操作人用户ID(必填)
     * @param operation 操作类型(必填)
     */
    public static void createOpRecordByBatch(List<DynamicObject> taskList, Long operatorId,
            QualityOperationEnum operation) {
        // A null or empty list saves nothing. For each task, the task's personid is used as the
        // action object, and all records are saved in one call.
        if (CollectionUtils.isNotEmpty(taskList)) {
            List<DynamicObject> taskQcOpRecordDoList = new ArrayList<DynamicObject>(8);
            for (DynamicObject taskDo : taskList) {
                DynamicObject taskQcOpRecordDo =
                        buildOpRecordDo(taskDo.getLong("id"), operatorId, operation, taskDo.getLong("personid"));
                taskQcOpRecordDoList.add(taskQcOpRecordDo);
            }
            SaveServiceHelper.save(taskQcOpRecordDoList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 设置操作记录动态对象属性并返回动态对象
     * 
     * @param taskId 任务ID(必填)
     * @param operatorId 操作人用户ID(必填)
     * @param operation 操作类型(必填)
     * @param actionObjectId 操作对象ID(选填)
     * @return 操作记录动态对象
     */
    public static DynamicObject buildOpRecordDo(Long taskId, Long operatorId, QualityOperationEnum operation,
            Long actionObjectId) {
        // operationtime is the server time when the record is built, not when it is saved.
        DynamicObject taskQcOpRecordDo = BusinessDataServiceHelper.newDynamicObject("task_qcoperationrecord");
        taskQcOpRecordDo.set("taskid", taskId);
        taskQcOpRecordDo.set("operatorid", operatorId);
        taskQcOpRecordDo.set("operation", operation.getValue());
        // When actionObjectId is null, the actionobject field keeps its default value.
        if (actionObjectId != null) {
            taskQcOpRecordDo.set("actionobject", actionObjectId);
        }
        taskQcOpRecordDo.set("operationtime", new Date());

        return taskQcOpRecordDo;
    }

    /**
     * 将任务的质检操作记录的历史任务ID更新为新任务ID
     * 
     * @param taskId 原任务ID(必填)
     * @param newTaskId 新任务ID(必填)
     */
    public static void updateOpRecordToHistory(Long taskId, Long newTaskId) {
        // Every record whose taskid equals taskId gets historytaskid set to newTaskId, while
        // taskid itself stays unchanged; nothing is saved when no record matches.
        QFilter idFilter = new QFilter("taskid", "=", taskId);
        DynamicObject[] pendingRecordDos = BusinessDataServiceHelper.load("task_qcoperationrecord",
                "id,taskid,historytaskid", new QFilter[] {idFilter});
        if (pendingRecordDos != null && pendingRecordDos.length > 0) {
            for (DynamicObject pendingRecordDo : pendingRecordDos) {
                pendingRecordDo.set("historytaskid", newTaskId);
            }
            SaveServiceHelper.save(pendingRecordDos);
        }
    }

}
