package kd.ssc.task.business.boardv2.query;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.business.boardv2.pojo.TaskTaskData;

/**
 * 实时任务数据：从 task_task 统计共享中心各任务池数量及各用户组的处理中、已超期、暂挂数量
 */
public class TaskDataProcessor {

    /**
     * 任务池：0 待分配，1 处理中，3 待上传影像
     */
    private static final String POOL_TO_BE_DIS = "0";

    private static final String POOL_PROCESSING = "1";

    private static final String POOL_TO_UPLOAD_IMAGE = "3";

    public TaskTaskData realTimeQuery(long sscId) {
        TaskTaskData taskTaskData = new TaskTaskData();
        taskTaskData.setSscId(sscId);
        int[] sscData = taskTaskData.getSscData();
        Map<Long, int[]> groupsData = taskTaskData.getGroupsData();
        Date now = new Date();
        QFilter filter = new QFilter("sscid", "=", sscId).and("pooltype", "in",
                Arrays.asList(POOL_TO_BE_DIS, POOL_PROCESSING, POOL_TO_UPLOAD_IMAGE));
        for (DynamicObject task : QueryServiceHelper.query("task_task", "id,pooltype,usergroup,deadline,pause",
                filter.toArray())) {
            String poolType = task.getString("pooltype");
            if (POOL_TO_UPLOAD_IMAGE.equals(poolType)) {
                sscData[TaskTaskData.TO_UPLOAD_IMAGE]++;
            } else if (POOL_TO_BE_DIS.equals(poolType)) {
                sscData[TaskTaskData.TO_BE_DIS]++;
            } else {
                // 处理中：截止时间已过的同时计为已超期
                Date deadline = task.getDate("deadline");
                boolean expired = deadline != null && deadline.before(now);
                sscData[TaskTaskData.PROCESSING]++;
                if (expired) {
                    sscData[TaskTaskData.EXPIRE]++;
                }
                long userGroupId = task.getLong("usergroup");
                if (userGroupId != 0L) {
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
