/*
 * Sums a shared center's workflow nodes that ended this month into counts and total durations for
 * two node types.
 */
package kd.ssc.task.business.boardv2.query;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.business.boardv2.helper.DateHelper;

/**
 * 流程节点时效：som_wfnode 记录共享中心各流程节点的完成时间与耗时（毫秒），
 * nodetype 为 audit（业务审批）或 image（影像上传）
 */
public class WFDataProcessor {

    /**
     * 本月数据
     *
     * @return [业务审批数量, 业务审批总毫秒数, 影像上传数量, 影像上传总毫秒数]
     */
    public static long[] loadData(long sscId) {
        long[] data = new long[4];
        Date[] curMonthRange = DateHelper.getCurMonthRange();
        // The month range is half-open, so a node ending exactly at the start of next month is
        // left out.
        QFilter filter = new QFilter("sscid", "=", sscId).and("endtime", ">=", curMonthRange[0])
                .and("endtime", "<", curMonthRange[1]);
        for (DynamicObject node : QueryServiceHelper.query("som_wfnode", "nodetype,duration", filter.toArray())) {
            String nodeType = node.getString("nodetype");
            // Node types other than audit and image are skipped. Dividing a total by its count
            // gives the average in milliseconds.
            if ("audit".equals(nodeType)) {
                data[0]++;
                data[1] += node.getLong("duration");
            } else if ("image".equals(nodeType)) {
                data[2]++;
                data[3] += node.getLong("duration");
            }
        }
        return data;
    }
}
