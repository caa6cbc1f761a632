/*
 * Lists the organization ids that a shared center serves, read from ssc_orgrelation in query
 * order.
 */
package kd.ssc.task.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 共享中心服务组织关系查询（ssc_orgrelation：ssc 共享中心，org 被服务组织）
 */
public class OrgRelationQueryHelper {

    /**
     * 获取共享中心服务的组织id列表
     *
     * @param sscId       共享中心id
     * @param includeSelf 是否包含共享中心本身
     */
    public static List<Long> getFromOrgList(Long sscId, boolean includeSelf) {
        List<Long> orgIds = new ArrayList<>();
        if (includeSelf) {
            // When requested, the center itself goes first. Ids are not deduplicated, so a
            // relation that points at the center lists it twice.
            orgIds.add(sscId);
        }
        for (DynamicObject relation : QueryServiceHelper.query("ssc_orgrelation", "org",
                new QFilter("ssc", "=", sscId).toArray())) {
            orgIds.add(relation.getLong("org"));
        }
        return orgIds;
    }
}
