/*
 * Reads the duty-management record of a shared-service center. It returns the business type, or
 * the duty scope split from a comma-joined multi-select value.
 */
package kd.ssc.task.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 岗位职责管理基础数据帮助类
 */
public class DutyManageDataHelper {
	
	/**
	 * getSSCType:(获取共享中心单据处理类型). <br/> 
	 */
	public static String getSSCType(long sscOrgId) {
		
		QFilter idFilter = new QFilter("sscorg", "=", sscOrgId);
		DynamicObject dyn = QueryServiceHelper.queryOne("ssc_dutymanage", "sscbusinesstype", idFilter.toArray());
		if(dyn == null) {
			// Without a record for this org, the type defaults to "1".
			return "1";
		}
		return dyn.getString("sscbusinesstype");
	}


	/**
	 * querySSCDutyScope:(查询共享中心权责事项数据). <br/> 
	 */
	public static List<String> querySSCDutyScope(long sscId) {
		
		// Ids below 1 return null without running a query.
		if(sscId < 1) {
			return null;
		}
		
		QFilter filter = new QFilter("sscorg", "=", sscId);
		
		DynamicObject dyn = QueryServiceHelper.queryOne("ssc_dutymanage", "sscdutyscope", filter.toArray());
		
		if(dyn == null) {
			return null;
		}
		
		return getMulComboValueList(dyn.getString("sscdutyscope"));
	}


	/**
	 * getMulComboValueList:(处理多选的数据结果). <br/> 
	 */
	public static List<String> getMulComboValueList(String valueStr){
		// Null or empty input gives null. Input made only of commas gives an empty list instead.
		if(StringUtils.isEmpty(valueStr)) {
			return null;
		}
		
		// Empty pieces are dropped; for example ",a,,b," yields [a, b].
		String[] valueArr = valueStr.split(",");
		List<String> valueList = new ArrayList<String>(valueArr.length);
		for(String v : valueArr) {
			if(!StringUtils.isEmpty(v)) {
				valueList.add(v);
			}
		}
		return valueList;
	}

}
