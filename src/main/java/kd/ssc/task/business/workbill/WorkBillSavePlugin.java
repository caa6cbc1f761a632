/*
 * Runs after the save transaction and builds a bill form model for each work bill that saved. It
 * first looks up the extension application of the app record numbered "ssc". If that lookup gives
 * an empty id, it adds one error to the operation's validation results and builds nothing.
 * Otherwise each successfully saved entity becomes a WorkBillConfigDTO, which BillFormModelBuilder
 * uses to create or update the form model.
 */
package kd.ssc.task.business.workbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.task.business.workbill.builder.BillFormModelBuilder;
import kd.ssc.task.business.workbill.builder.WorkBillConfigDTOBuilder;

/**
 * @ClassName: WorkBillSavePlugin
 * @Text: 保存单据
 */

public class WorkBillSavePlugin extends AbstractOperationServicePlugIn{

	@Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    	super.afterExecuteOperationTransaction(e);
    	
    	DynamicObject[]  dataEntities = e.getDataEntities();
    	// Entities whose primary key is missing from this list failed the save, and the loop below
    	// skips them.
    	List<Object> successPkIds = getOperationResult().getSuccessPkIds();
    	
    	// The error result is added to this live list, so it shows up in the operation result
    	// given back to the caller.
    	List<ValidateResult> validateResults = operationResult.getValidateResult().getValidateErrors();
    	
    	String bizAppId = getExtBizAppId();
    	// The return below means no entity gets a model, not even those that saved, because every
    	// DTO needs this id.
    	if(StringUtils.isEmpty(bizAppId)) { // 扩展应用id不能为空
			ValidationErrorInfo info = new ValidationErrorInfo("", null, 0, 0,"errorcode_001", "", 
								ResManager.loadKDString("创建扩展应用错误", "WorkBillSavePlugin_0",
														"ssc-task-business", new Object[0]), ErrorLevel.Error);
			ValidateResult validateResult = new ValidateResult();
			validateResult.addErrorInfo(info);
			validateResults.add(validateResult);
			return ;
		}
    	
    	for(DynamicObject workBill : dataEntities) {
    		if(!successPkIds.contains(workBill.getPkValue())) {
				continue;
    		}
    		
    		// The same application id is passed with every bill, so all generated models land in
    		// one extension application.
    		WorkBillConfigDTO workBillConfigDTO = WorkBillConfigDTOBuilder.createWorkBillConfigDTO(bizAppId, workBill);
			//create Or update bill
			BillFormModelBuilder billModelBuilder = new BillFormModelBuilder(workBillConfigDTO);
			billModelBuilder.createBillFormModel();
    	}
    }

	/**
	 *  获取ssc应用的扩展应用id
	 */
	private String getExtBizAppId() {
		// The bos_devportal_bizapp record is chosen by its number alone. Its id and bizCloudId are
		// then passed to ExtAppUtil to resolve the extension app id.
		QFilter numberFilter = new QFilter("number", "=", "ssc"); // 应用编码
		DynamicObject metaInfo = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp",
				"id,bizCloudId,number", new QFilter[]{numberFilter});
		String bizCloudId = metaInfo.getString("bizCloudId");
		String bizAppId = metaInfo.getString("id");

		return ExtAppUtil.getExtApp(bizCloudId, bizAppId);
	}

}
