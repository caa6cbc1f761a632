/*
 * Counts a shared center's open tasks in one pass over task_task: totals per pool go into the
 * center array and, for processing tasks, counts go into a per-user-group array. The results are
 * written in place into a TaskTaskData, at the index constants that class defines.
 */
package kd.ssc.task.business.boardv2.query;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.task.business.boardv2.pojo.TaskTaskData;

/**
 * 实时任务数据：从 task_task 统计共享中心各任务池数量及各用户组的处理中、已超期、暂挂数量
 */
public class TaskDataProcessor {

    public TaskTaskData realTimeQuery(long sscId) {
        TaskTaskData taskTaskData = new TaskTaskData();
        taskTaskData.setSscId(sscId);
        int[] sscData = taskTaskData.getSscData();
        Map<Long, int[]> groupsData = taskTaskData.getGroupsData();
        // Read once, so every task's deadline is compared against the same instant.
        Date now = new Date();
        // The pool filter leaves out completed tasks, so they appear in no count.
        QFilter filter = new QFilter("sscid", "=", sscId).and("pooltype", "in",
                Arrays.asList(TaskPoolTypeEnum.TO_BE_DIS.getValue(),
                TaskPoolTypeEnum.PROCESSING.getValue(), TaskPoolTypeEnum.TO_BE_IMAGE.getValue()));
        for (DynamicObject task : QueryServiceHelper.query("task_task", "id,pooltype,usergroup,deadline,pause",
                filter.toArray())) {
            String poolType = task.getString("pooltype");
            if (TaskPoolTypeEnum.TO_BE_IMAGE.getValue().equals(poolType)) {
                sscData[TaskTaskData.TO_UPLOAD_IMAGE]++;
            } else if (TaskPoolTypeEnum.TO_BE_DIS.getValue().equals(poolType)) {
                sscData[TaskTaskData.TO_BE_DIS]++;
            } else {
                // 处理中：截止时间已过的同时计为已超期
                Date deadline = task.getDate("deadline");
                // A task is overdue only when it has a deadline strictly before now; a task with
                // no deadline never counts as overdue.
                boolean expired = deadline != null && deadline.before(now);
                sscData[TaskTaskData.PROCESSING]++;
                if (expired) {
                    sscData[TaskTaskData.EXPIRE]++;
                }
                // A group id that reads as 0 means no group, so such a task counts only in the
                // center totals.
                long userGroupId = task.getLong("usergroup");
                if (userGroupId != 0L) {
                    // Each group array starts as three zeros, and here only processing tasks add
                    // groups.
                    int[] groupData = groupsData.computeIfAbsent(userGroupId, p -> new int[3]);
                    groupData[TaskTaskData.GROUP_PROCESSING]++;
                    if (expired) {
                        groupData[TaskTaskData.GROUP_EXPIRE]++;
                    }
                    if (task.getBoolean("pause")) {
                        groupData[TaskTaskData.GROUP_PAUSE]++;
                    }
                }
            }
        }
        return taskTaskData;
    }
}
