// Stand-in of the platform: org units are the rows of bos_org.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class OrgUnitServiceHelper {

    /** The ids of all bos_org rows; the view type is not kept by the stand-in. */
    public static List<Long> getAllOrg(String viewType) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : DataStore.rows("bos_org")) {
            ids.add(org.getLong("id"));
        }
        return ids;
    }
}
