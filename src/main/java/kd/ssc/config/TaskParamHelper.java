/*
 * Looks up one task_param row by name and returns its value text, or null when no row matches.
 */
package kd.ssc.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 任务参数帮助类（task_param：name 参数名，value 参数值）
 */
public class TaskParamHelper {

    /**
     * 按参数名取参数值，未设置时返回null
     */
    public static String getTaskParamByName(String name) {
        DynamicObject param = QueryServiceHelper.queryOne("task_param", "value",
                new QFilter("name", "=", name).toArray());
        return param == null ? null : param.getString("value");
    }
}
