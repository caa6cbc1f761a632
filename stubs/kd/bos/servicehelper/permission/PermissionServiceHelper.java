// Stand-in of the platform: every permission is granted.
package kd.bos.servicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class PermissionServiceHelper {

    /** 1 means permitted. */
    public static int checkPermission(long userId, long orgId, String appId, String entityNum, String permItemId) {
        return 1;
    }

    /** The user has all orgs of the view type. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNum,
            String permItemId) {
        return new HasPermOrgResult(true, OrgUnitServiceHelper.getAllOrg(viewType));
    }
}
