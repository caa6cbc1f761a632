/*
 * Runs a batch of selected quality check schemes as a scheduled task and reports progress and a
 * summary. The scheme ids come from the selectedIds parameter; each scheme is reloaded in full,
 * moved to the entry-based bill layout when its bill entry list is empty, and, if enabled, run
 * through an operation on task_qualitycheckscheme. The operation's JSON message decides whether a
 * scheme counts as a success, an error, or produced no task. The results are gathered into message
 * builders and name lists, then joined into one text and sent with success and failure counts as
 * custom data.
 */
package kd.ssc.task.business.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QualityCheckSchemeBatchTask extends AbstractTask {
    private final static Log log = LogFactory.getLog(QualityCheckSchemeBatchTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // Progress starts at 0 before the schemes are loaded; each scheme then reports its own
        // step.
        feedbackProgress(0, ResManager.loadKDString("开始批量执行质检方案", "QualityCheckSchemeBatchTask_0", "ssc-task-business"), null);
        List<Long> pkIds = (List<Long>) params.get("selectedIds");
        // Only id, name, status and enable are loaded here; the loop uses just the name and
        // primary key and reloads the full scheme before running it.
        DynamicObject[] selectedRows = queryQualityCheckSchemesByIds(pkIds);
        //反馈执行结果
        int totalCount = selectedRows.length;
        int successCount = 0;
        List<String> schemeExeFailList = new ArrayList<>(selectedRows.length);
        List<String> unableSchemeList = new ArrayList<>(selectedRows.length);
        List<String> noTaskSchemeList = new ArrayList<>(selectedRows.length);

        StringBuilder schemeSuccessMessage = new StringBuilder();
        StringBuilder schemeErrorMessage = new StringBuilder();
        int progress = 0;
        // 遍历选中数据进行质检方案执行
        for (int i = 0; i < totalCount; i++) {
            String desc = String.format(ResManager
                    .loadKDString("开始执行第%1$s/%2$s个质检方案。", "QualityCheckSchemeBatchTask_1", "ssc-task-business")
                    , i + 1, totalCount);
            // Progress is computed before the scheme is processed, so it stays below 100 inside
            // the loop; with 5 schemes the steps are 0, 20, 40, 60 and 80.
            progress = 100 * i / totalCount;
            feedbackProgress(progress, desc, null);

            // Cancellation is checked once per scheme, before any work on it.
            if (isStop()) {
                this.stop();
            }
            DynamicObject checkScheme = selectedRows[i];
            // 质检方案名称
            String schemeName = checkScheme.getString("name");
            // Reloading may also migrate and save legacy data; a null return means the referenced
            // bill is gone, and the scheme is reported as an execution failure.
            DynamicObject checkSchemeInfo = getCheckScheme((long) checkScheme.getPkValue());
            if (checkSchemeInfo == null) {
                // 方案执行出错
                schemeExeFailList.add(schemeName);
            } else {
                Boolean enable = checkSchemeInfo.getBoolean("enable");
                // Disabled schemes are listed separately and the operation is not run for them.
                if (!enable) {
                    // 数据已禁用，无法执行
                    unableSchemeList.add(schemeName);
                } else {
                    // 执行质检方案
                    OperationResult operationResult = OperationServiceHelper
                            .executeOperate("excutedonothing", "task_qualitycheckscheme"
                                    , new Object[]{checkSchemeInfo.getLong("id")}, OperateOption.create());
                    //反馈执行结果
                    Map<String, Object> result = SerializationUtils.fromJsonString(operationResult.getMessage(), HashMap.class);
                    // The message stays empty when the result map is empty or num is 0, and that
                    // empty message later puts the scheme in the no-task list; only num above 0
                    // counts as a success.
                    String message = "";

                    if (!result.isEmpty()) {
                        // result 分别取：num（生成条数）,error（质检方案执行出错消息）
                        int num = Integer.parseInt(result.get("num") + "");
                        if (num > -1) {
                            if (num > 0) {
                                message = String.format(
                                        ResManager.loadKDString("质检方案“%1$s”已执行结束，共生成%2$s条质检任务。"
                                                , "QualityCheckSchemeListPlugin_13", "ssc-task-formplugin")
                                        , schemeName, num);
                                schemeSuccessMessage.append(message).append("\r\n");
                                successCount ++;
                            }
                        } else {
                            // A negative num marks an execution error, reported with the returned
                            // error text; such schemes do not count as successes.
                            message = String.format(
                                    ResManager.loadKDString("质检方案“%1$s”执行出错，请联系管理员。错误信息：%2$s"
                                            , "QualityCheckSchemeListPlugin_22", "ssc-task-formplugin")
                                    , schemeName, result.get("error"));
                            schemeErrorMessage.append(message).append("\r\n");
                        }
                    }
                  if (StringUtils.isBlank(message)) {
                        // 未抽取到质检任务，请重新设置抽检参数。
                        noTaskSchemeList.add(schemeName);
                    }
                }
            }
        }
        // The summary lists, in this order, success lines, execution failures, disabled schemes,
        // schemes with no task, then error lines; each name list prints through its toString, for
        // example [A, B].
        StringBuilder showMessage = new StringBuilder();
        if (StringUtils.isNotBlank(schemeSuccessMessage.toString())) {
            showMessage.append(schemeSuccessMessage);
        }
        if (!schemeExeFailList.isEmpty()) {
            String message = String
                    .format(ResManager.loadKDString("质检方案%s：执行失败，请联系管理员。"
                            , "QualityCheckSchemeListPlugin_20", "ssc-task-formplugin")
                            , schemeExeFailList.toString());
            showMessage.append(message);
            showMessage.append("\r\n");
        }
        if (!unableSchemeList.isEmpty()) {
            String message = String.format(
                    ResManager.loadKDString("%s：数据已禁用，无法执行。", "QualityCheckSchemeListPlugin_12", "ssc-task-formplugin")
                    , unableSchemeList.toString());
            showMessage.append(message);
            showMessage.append("\r\n");
        }
        if (!noTaskSchemeList.isEmpty()) {
            String message = String.format(
                    ResManager.loadKDString("质检方案%s：未抽取到质检任务，请重新设置抽检参数。",
                            "QualityCheckSchemeListPlugin_16", "ssc-task-formplugin")
                    , noTaskSchemeList.toString());
            showMessage.append(message);
            showMessage.append("\r\n");
        }
        if (StringUtils.isNotBlank(schemeErrorMessage.toString())) {
            showMessage.append(schemeErrorMessage);
        }
        feedbackResult(totalCount, successCount, showMessage.toString());
    }

    /**
     * Every scheme that is not a success counts as a failure, including disabled and no-task
     * schemes; 5 schemes with 2 successes report failureCount 3.
     */
    private void feedbackResult(int totalCount, int successCount, String showMessage) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("successCount", successCount);
        result.put("failureCount", totalCount - successCount);
        result.put("showMessage", showMessage);
        feedbackCustomdata(result);
    }

    /**
     * 根据ID查询质检方案信息
     *
     * @param pkIds select ID列表
     * @return 数据源
     */
    public static DynamicObject[] queryQualityCheckSchemesByIds(List<Long> pkIds) {
        // All ids go into one in-filter, and the loaded fields are limited to the four the batch
        // list needs.
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", pkIds)};
        return BusinessDataServiceHelper.load("task_qualitycheckscheme"
                , "id,name,status,enable", qFilters);
    }

    /**
     * 查询质检方案数据，兼容未选择业务单据就执行抽取的情况，若抽检分录为空，则进行填充。
     *
     * @param checkSchemeID 质检方案ID
     */
    private DynamicObject getCheckScheme(long checkSchemeID) {

        // Loads the complete scheme so its entries and condition fields are available; a scheme
        // that already has a bill entry is returned as loaded and not saved here.
        DynamicObject checkScheme = BusinessDataServiceHelper
                .loadSingle(checkSchemeID, "task_qualitycheckscheme");

        DynamicObjectCollection taskBillEntry = checkScheme.getDynamicObjectCollection("taskbillentry");
        // An empty entry list marks data from the single-bill layout, which is moved into one new
        // entry before the scheme runs.
        if (taskBillEntry.size() < 1) {
            log.info("多选业务单据，执行该质检方案时先保存，兼容旧数据" + checkScheme.getPkValue());
            DynamicObject taskBill = checkScheme.getDynamicObject("taskbill");
            if (taskBill == null) {
                log.info("该质检方案引用的业务单据已经被删除，" + checkScheme.getPkValue());
                return null;
            } else {
                // The new entry takes the referenced bill, percentage as scale and samplesize as
                // samplenum; without both condition text and condition JSON no condition is
                // copied.
                DynamicObject mulTaskBill = taskBillEntry.addNew();
                String condition = checkScheme.getString("taskbillcondiontion");
                String conditionJson = checkScheme.getString("taskbillcondiontionjson");
                mulTaskBill.set("multaskbill", taskBill.getPkValue());
                mulTaskBill.set("scale", checkScheme.getString("percentage"));
                mulTaskBill.set("samplenum", checkScheme.getString("samplesize"));

                // The condition JSON holds a bill filter under billparamfiler and a task filter
                // under taskparamfiler; which of them are present decides whether the condition
                // text goes to the new entry, stays on the scheme, or is split between both.
                if (StringUtils.isNotEmpty(condition) && StringUtils.isNotEmpty(conditionJson)) {
                    Map<String, String> filterConditionMap = SerializationUtils.fromJsonString(conditionJson, Map.class);
                    String taskFilterJson = filterConditionMap.get("taskparamfiler");
                    String billFilterJson = filterConditionMap.get("billparamfiler");
                    if (StringUtils.isEmpty(billFilterJson) && StringUtils.isEmpty(taskFilterJson)) {
                        //无条件
                        mulTaskBill.set("conditionjson", billFilterJson);
                        mulTaskBill.set("condition", condition);
                        checkScheme.set("taskbillcondiontion", null);
                        checkScheme.set("taskbillcondiontionjson", null);
                    }
                    // 包含业务单据筛选条件
                    if (StringUtils.isNotEmpty(billFilterJson) && StringUtils.isBlank(taskFilterJson)) {
                        mulTaskBill.set("conditionjson", billFilterJson);
                        // Only the bill filter exists, so the whole text moves to the entry with
                        // every bracket removed, including any inside the condition itself.
                        mulTaskBill.set("condition", condition.replaceAll("\\(", "").replaceAll("\\)", ""));
                        checkScheme.set("taskbillcondiontionjson", null);
                        checkScheme.set("taskbillcondiontion", null);
                    }
                    // 包含质检任务筛选条件
                    if (StringUtils.isEmpty(billFilterJson) && StringUtils.isNotEmpty(taskFilterJson)) {
                        mulTaskBill.set("conditionjson", null);
                        mulTaskBill.set("condition", null);
                        checkScheme.set("taskbillcondiontionjson", taskFilterJson);
                        // Only the task filter exists, so the text stays on the scheme without
                        // brackets and the entry gets no condition.
                        checkScheme.set("taskbillcondiontion", condition.replaceAll("\\(", "").replaceAll("\\)", ""));
                    }
                    // 两者都包含
                    if (StringUtils.isNotEmpty(billFilterJson) && StringUtils.isNotEmpty(taskFilterJson)) {
                        mulTaskBill.set("conditionjson", billFilterJson);
                        checkScheme.set("taskbillcondiontionjson", taskFilterJson);
                        // 并且 或者 搜索分隔码
                        String and = ResManager.loadKDString("并且", "QualityCheckSchemePlugin_9", "ssc-task-formplugin");
                        String or = ResManager.loadKDString("或者", "QualityCheckSchemePlugin_10", "ssc-task-formplugin");
                        // Combined text has the bracketed shape "(bill part)word(task part)"; the
                        // and separator is tried first, then the or separator.
                        String splitTextAnd = ")" + and + "(";
                        String splitTextOr = ")" + or + "(";
                        String splitRegexAnd = "\\)" + and + "\\(";
                        String splitRegexOr = "\\)" + or + "\\(";
                        if (condition.contains(splitTextAnd)) {
                            // Splitting "(A)并且(B)" gives "(A" and "B)", so stripping the opening
                            // bracket from the first part and the closing one from the second
                            // gives A for the entry and B for the scheme; if neither separator
                            // occurs, the entry's condition stays unset and the scheme keeps the
                            // combined text.
                            String billCondition = condition.split(splitRegexAnd)[0];
                            String taskCondition = condition.split(splitRegexAnd)[1];
                            mulTaskBill.set("condition", billCondition.replaceAll("\\(", ""));
                            checkScheme.set("taskbillcondiontion", taskCondition.replaceAll("\\)", ""));
                        } else if (condition.contains(splitTextOr)) {
                            String billCondition = condition.split(splitRegexOr)[0];
                            String taskCondition = condition.split(splitRegexOr)[1];
                            mulTaskBill.set("condition", billCondition.replaceAll("\\(", ""));
                            checkScheme.set("taskbillcondiontion", taskCondition.replaceAll("\\)", ""));
                        }

                    }
                }
                // Saving happens only on this migration path, so the next run finds the filled
                // entry list and skips the migration.
                SaveServiceHelper.save(new DynamicObject[]{checkScheme});
            }
        }
        return checkScheme;
    }

}
