package kd.ssc.task.business.workbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

/**
 * Finds or creates the extension app of a business app.
 */
public class ExtAppUtil {

	private static final Log log = LogFactory.getLog(ExtAppUtil.class);

	private static final String BIZ_APP = "bos_devportal_bizapp";

	/**
	 * Returns the id of the extension app of app bizAppId, creating it in cloud bizCloudId when there
	 * is none. Returns empty when either id is empty or the app cannot be created.
	 */
	public static String getExtApp(String bizCloudId, String bizAppId) {
		if (StringUtils.isEmpty(bizCloudId) || StringUtils.isEmpty(bizAppId)) {
			return "";
		}
		DynamicObject extApp = QueryServiceHelper.queryOne(BIZ_APP, "id",
				new QFilter[]{new QFilter("baseAppId", "=", bizAppId)});
		if (extApp != null) {
			return extApp.getString("id");
		}
		try {
			DynamicObject app = BusinessDataServiceHelper.newDynamicObject(BIZ_APP);
			String id = DB.genStringIds(BIZ_APP, 1)[0];
			app.set("id", id);
			app.set("number", "ssc_ext");
			app.set("name", "ssc_ext");
			app.set("bizCloudId", bizCloudId);
			app.set("baseAppId", bizAppId);
			SaveServiceHelper.save(new DynamicObject[]{app});
			return id;
		} catch (RuntimeException e) {
			log.error("create extension app failed", e);
			return "";
		}
	}
}
