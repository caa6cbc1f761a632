/*
 * Builds the chart payloads for the shared-service-center operations boards. getDefaultBoard picks
 * the center to show from the centers the current user may view, records which board tabs that
 * user may open, and fills the result's data map with one ChartData per chart code.
 * loadUserGroupChart rebuilds a single user-group chart for a chosen classify node. Most charts
 * read precomputed center statistics through DataHelper caches keyed by center id and a time key;
 * a few query task history and duty time directly. The sscId field is shared state: each entry
 * method sets it first and every chart builder reads it afterwards.
 */
package kd.ssc.task.business.boardv2.facade;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.config.TaskParamHelper;
import kd.ssc.dto.UserGroupHierarchyDto;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.task.business.boardv2.helper.DataHelper;
import kd.ssc.task.business.boardv2.helper.DateHelper;
import kd.ssc.task.business.boardv2.pojo.BillCreditLose;
import kd.ssc.task.business.boardv2.pojo.BoardResult;
import kd.ssc.task.business.boardv2.pojo.ChartData;
import kd.ssc.task.business.boardv2.pojo.CreditLose;
import kd.ssc.task.business.boardv2.pojo.MulSeriesData;
import kd.ssc.task.business.boardv2.pojo.OrgCreditLose;
import kd.ssc.task.business.boardv2.pojo.RankModel;
import kd.ssc.task.business.boardv2.pojo.RuleData;
import kd.ssc.task.business.boardv2.pojo.RuleGroupData;
import kd.ssc.task.business.boardv2.pojo.TaskTaskData;
import kd.ssc.task.business.boardv2.pojo.UserCreditLose;
import kd.ssc.task.business.boardv2.pojo.UserGroupChartTypeEnum;
import kd.ssc.task.business.boardv2.query.TaskDataProcessor;
import kd.ssc.task.business.boardv2.query.WFDataProcessor;
import kd.ssc.task.business.task.UserGroupHelper;
import kd.ssc.task.util.AlgUtil;
import kd.ssc.task.util.SSCBosUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class BoardDataHelper {
    private static final Log log = LogFactory.getLog(BoardDataHelper.class);
    /**
     * Center currently being rendered. getDefaultBoard and loadUserGroupChart overwrite it on
     * every call, and all chart builders read it instead of taking a parameter, so it must be
     * assigned before any builder runs.
     */
    private long sscId = 0;
    private final String appId;
    /**
     * Flag passed to fillYearRangeData to select the previous-year series with twelve monthly
     * points.
     */
    private final int lastYear = 0;
    /**
     * Flag passed to fillYearRangeData to select the current-year series. c2001 also uses it as
     * index 1 into timeDimDesc, which is the month label.
     */
    private final int curYear = 1;
    /**
     * Localized day, month and year labels, indexed 0 to 2. c1004 and c2005 pair index i with
     * cache key String.valueOf(i + 1), for example index 1 with key "2".
     */
    private final String[] timeDimDesc = {
            ResManager.loadKDString("当日", "BoardDataHelper_9", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("当月", "BoardDataHelper_10", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("当年", "BoardDataHelper_11", "ssc-task-business", new Object[0])};

    /**
     * Id of the synthetic root node built by c3009. It is passed to UserGroupHelper as the parent
     * id of the first level of classify nodes, so both places must use the same value.
     */
    private static final String TREE_ROOT = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    /**
     * A null, empty or whitespace-only appId falls back to "som". The stored appId is then used
     * for every permission check and permitted-org lookup.
     */
    public BoardDataHelper(String appId) {
        if (StringUtils.isBlank(appId)) {
            this.appId = "som";
        } else {
            this.appId = appId;
        }
    }

    /**
     * Behaves like passing a blank appId to the other constructor.
     */
    @Deprecated
    public BoardDataHelper() {
        this.appId = "som";
    }
    /**
     * Localized month labels in calendar order, January at index 0. The trend charts use them as
     * the twelve x-axis categories.
     */
    private final String[] monthDesc = {
            ResManager.loadKDString("1月", "BoardDataHelper_19", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("2月", "BoardDataHelper_20", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("3月", "BoardDataHelper_21", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("4月", "BoardDataHelper_22", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("5月", "BoardDataHelper_23", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("6月", "BoardDataHelper_24", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("7月", "BoardDataHelper_25", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("8月", "BoardDataHelper_26", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("9月", "BoardDataHelper_27", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("10月", "BoardDataHelper_28", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("11月", "BoardDataHelper_29", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("12月", "BoardDataHelper_30", "ssc-task-business", new Object[0])};

    /**
     * Weekday labels ordered Monday first, so that c0001 can index them with DayOfWeek.getValue()
     * minus one.
     */
    private final String[] weekDesc = {
            ResManager.loadKDString("星期一", "BoardDataHelper_100", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("星期二", "BoardDataHelper_101", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("星期三", "BoardDataHelper_102", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("星期四", "BoardDataHelper_103", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("星期五", "BoardDataHelper_104", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("星期六", "BoardDataHelper_105", "ssc-task-business", new Object[0]),
            ResManager.loadKDString("星期日", "BoardDataHelper_106", "ssc-task-business", new Object[0])
    };

    /**
     * Maps each board tab key to the entity whose view permission guards it. It is a
     * LinkedHashMap, so getPermBoard adds the permitted tabs in the order overall, efficiency,
     * quality, credit. An unknown board key falls back to "som_board" in getExpenseBoardOrgData.
     */
    private static final Map<String, String> boardMap = new LinkedHashMap<String, String>() {
        private static final long serialVersionUID = -7326482061720845542L;

        {
            put("overall", "som_board");
            put("efficiency", "som_board_efficiency");
            put("quality", "som_board_quality");
            put("credit", "som_board_credit");
        }
    };

    /**
     * Assembles the full board for one center. If ssc is 0, findSscId substitutes the first
     * permitted center. With no permitted centers the result holds only the empty org list and
     * checkedOrg "0". Otherwise every chart code is filled, including the credit charts; CHART3006
     * and CHART3008 get real data only when board is "credit".
     */
    public BoardResult getDefaultBoard(long ssc, boolean tabInit, String board) {
        BoardResult result = new BoardResult();
        // This assignment must come before any chart builder, because the builders read the field
        // instead of a parameter. findSscId also stores the permitted center list on the result.
        sscId = findSscId(ssc, appId, result, tabInit, board);
        result.setCheckedOrg(String.valueOf(sscId));
        log.info("当前看板的共享中心id:" + sscId);
        // No permitted center was found, so tab permissions and charts are skipped.
        if (sscId == 0L) {
            return result;
        }
        // Adds the tab keys the user may view for this center to the result, independently of
        // which board was requested.
        getPermBoard(sscId, result);

        result.setCarouselInterval(getCarouselInterval());

        Map<String, ChartData> data = result.getData();
        // One real-time query feeds both CHART1005 and CHART1006, so the two charts come from the
        // same snapshot.
        TaskDataProcessor taskDataProcessor = new TaskDataProcessor();
        TaskTaskData taskTaskData = taskDataProcessor.realTimeQuery(sscId);
        data.put("CHART0000", c0000());
        // Passing null to the user-group charts asks for the top level of the user's classify
        // tree, rather than the children of a chosen node.
        data.put("CHART0001", c0001());
        //流程时效
        data.put("CHART1001", c1001());
        //本月各组任务时效
        data.put("CHART1002", c1002(null));
        //本月任务处理量排行
        data.put("CHART1003", c1003());
        //共享任务概览
        data.put("CHART1004", c1004());
        //任务状态
        data.put("CHART1005", taskTaskData.toChart1005());
        //任务量
        data.put("CHART1006", taskTaskData.toChart1006(null));
        //自动化率
        data.put("CHART1007", c1007());
        //凭证处理进度
        data.put("CHART1008", c1008());
        //人均效能统计
        data.put("CHART1009", c1009(null));
        //各组任务处理进度
        data.put("CHART1010", c1010(null));
        //作业自动化率
        data.put("CHART1012", c1012());

        data.put("CHART2001", c2001());
        data.put("CHART2002", c2002());
        data.put("CHART2003", c2003());
        data.put("CHART2004", c2004());
        data.put("CHART2005", c2005());
        data.put("CHART2006", c2006());
        data.put("CHART2007", c2007());
        data.put("CHART2008", c2008());
        data.put("CHART2009", c2009());
        data.put("CHART2010", c2010());
        data.put("CHART2011", c2011());

        // 基于单据信用分值
        data.put("CHART3001", c3001());
        data.put("CHART3002", c3002());
        data.put("CHART3003", c3003());
        data.put("CHART3004", c3004());
        data.put("CHART3005", c3005());
        // 如果是信用看板，就构建
        data.put("CHART3006",
                "credit".equalsIgnoreCase(board) ?
                        c3006()
                        : ChartData.newEmpty(ResManager.loadKDString("本月费用类型扣分TOP10", "BoardDataHelper_77", "ssc-task-business", new Object[0]), null, null, null));
        data.put("CHART3007", c3007());
        // 如果是信用看板，就构建
        data.put("CHART3008",
                "credit".equalsIgnoreCase(board) ?
                        c3008()
                        : ChartData.newEmpty(ResManager.loadKDString("组织信用分排名TOP10", "BoardDataHelper_64", "ssc-task-business", new Object[0]), null, null, null));

        // 构建用户组范围
        data.put("CHART3009", c3009());
        return result;
    }

    /**
     * 查询用户组图表
     *
     * @param ssc           共享中心id
     * @param curClassifyId 当前用户组分类id
     * @param chartType     图表类型
     */
    public BoardResult loadUserGroupChart(Long ssc, Long curClassifyId, String chartType) {
        // Rebuilds a single user-group chart, children of curClassifyId, for a drill-down. An
        // unrecognized chartType returns a result that holds only the tab permissions.
        BoardResult result = new BoardResult();
        // The given center is used directly, without the permitted-center fallback that
        // getDefaultBoard applies when the id is 0.
        sscId = ssc;
        log.info("queryUserGroup： sscId = {}, curClassifyId = {} chartType = {}", sscId, curClassifyId ,chartType);
        if (sscId == 0L) {
            return result;
        }
        getPermBoard(sscId, result);
        Map<String, ChartData> data = result.getData();
        if (UserGroupChartTypeEnum.CHART_1002.getValue().equals(chartType)) {
            //本月各组任务时效
            data.put("CHART1002", c1002(curClassifyId));
        } else if (UserGroupChartTypeEnum.CHART_1006.getValue().equals(chartType)) {
            //任务量
            TaskDataProcessor taskDataProcessor = new TaskDataProcessor();
            // CHART1006 needs a fresh real-time query here, because no shared snapshot exists
            // outside getDefaultBoard.
            TaskTaskData taskTaskData = taskDataProcessor.realTimeQuery(sscId);
            data.put("CHART1006", taskTaskData.toChart1006(curClassifyId));
        } else if (UserGroupChartTypeEnum.CHART_1009.getValue().equals(chartType)) {
            //人均效能
            data.put("CHART1009", c1009(curClassifyId));
        } else if (UserGroupChartTypeEnum.CHART_1010.getValue().equals(chartType)) {
            //各组任务处理进度
            data.put("CHART1010", c1010(curClassifyId));
        }
        return result;
    }

    /**
     * Runs one permission check per board entity for the current user against this center, with
     * the same fixed permission item code used in getExpenseBoardOrgData. The tab key is added
     * only when the check returns a positive value.
     */
    private void getPermBoard(long sscId, BoardResult result) {
        boardMap.forEach((k, v) -> {
            boolean hasPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    sscId, appId, v, "47150e89000000ac") > 0;// 是否有查看权限

            if (hasPermission) {
                result.addPermBoard(k);
            }
        });

    }

    /**
     * 获取轮播时间
     */
    private int getCarouselInterval() {
        // Reads the center settings in order. Carousel switched off, or a blank interval, gives 0.
        // The interval "-1" means the custom time setting supplies the value. Non-numeric text
        // gives 0 through NumberUtils.toInt. Example: interval "-1" with custom time "15" returns
        // 15; interval "30" returns 30.
        String canCarousel = (String) SSCBosUtil.getSscSettingInfo("board_cancarousel", sscId, true);
        if (!"true".equals(canCarousel)) {
            return 0;
        }
        String carouselInterval = (String) SSCBosUtil.getSscSettingInfo("carousel_interval", sscId, true);
        if (StringUtils.isBlank(carouselInterval)) {
            return 0;
        }
        if ("-1".equals(carouselInterval)) {
            String customTime = (String) SSCBosUtil.getSscSettingInfo("carousel_custom_time", sscId, true);
            return NumberUtils.toInt(customTime, 0);
        }
        return NumberUtils.toInt(carouselInterval, 0);
    }

    /**
     * A chart that carries only the overall board title.
     */
    private ChartData c0000() {
        ChartData titleOnly = new ChartData();
        titleOnly.setTitle(ResManager.loadKDString("财务共享运营整体看板", "BoardDataHelper_0", "ssc-task-business", new Object[0]));
        return titleOnly;
    }

    /**
     * Builds the three-column process-duration chart. Columns are audit, image upload and shared
     * audit. The parameter decides which columns are filled: null selects all three, blank selects
     * none, and any other value is split on commas, with each token having to equal "audit",
     * "image" or "ssc" exactly.
     */
    private ChartData c1001() {
        String paramValue = TaskParamHelper.getTaskParamByName("fullProcessDurationDisplay");
        Set<String> displayNodes;
        if (paramValue == null) {
            // 默认值
            displayNodes = new LinkedHashSet<>(Arrays.asList("audit", "image", "ssc"));
        } else if (paramValue.trim().isEmpty()) {
            // 空字符串 = 不显示任何节点
            displayNodes = new LinkedHashSet<>();
        } else {
            // 正常解析
            displayNodes = new LinkedHashSet<>(Arrays.asList(paramValue.split(",")));
        }

        // 如果没有选择任何节点，返回空图表
        if (displayNodes.isEmpty()) {
            // With no node selected, nothing is loaded from WFDataProcessor or the cache.
            return ChartData.newEmpty(
                    ResManager.loadKDString("本月单据流程时效（小时/单）", "BoardDataHelper_2", "ssc-task-business", new Object[0]),
                    null, null, null
            );
        }

        ChartData c1001 = new ChartData();
        c1001.setTitle(ResManager.loadKDString("本月单据流程时效（小时/单）", "BoardDataHelper_2", "ssc-task-business", new Object[0]));
        // The code reads index pairs from this array: 0 and 1 give the audit count and total
        // duration, 2 and 3 give the image count and total duration. The averages below divide
        // each duration by 3,600,000 times its count, which turns milliseconds into hours per
        // bill.
        long[] data = WFDataProcessor.loadData(sscId);

        // 计算各节点平均时效（小时）
        double auditAvg = data[0] <= 0 ? 0 : (new BigDecimal(data[1]).divide((new BigDecimal(3600000).multiply(new BigDecimal(data[0]))), 1, RoundingMode.HALF_UP).doubleValue());
        double imageAvg = data[2] <= 0 ? 0 : (new BigDecimal(data[3]).divide((new BigDecimal(3600000).multiply(new BigDecimal(data[2]))), 1, RoundingMode.HALF_UP).doubleValue());
        DynamicObject sscCurDyo = DataHelper.getSscCurDyoFromCache(sscId, "2");

        // The shared-audit average is not computed here. It is read as text from the monthly
        // center statistics ("2"), with "0.0" when the record or the field is blank.
        String sscAvg = sscCurDyo == null || StringUtils.isBlank(sscCurDyo.getString("aveaging")) ? "0.0" : String.valueOf(sscCurDyo.get("aveaging"));

        MulSeriesData mulSeriesData = new MulSeriesData();
        List<String> xAxisList = new ArrayList<>();
        List<Object> dataList = new ArrayList<>();

        // 按顺序添加选中的节点，未选中的添加空值以隐藏对应项
        xAxisList.add(displayNodes.contains("audit") ? ResManager.loadKDString("业务审批", "BoardDataHelper_3", "ssc-task-business", new Object[0]) : "");
        dataList.add(displayNodes.contains("audit") ? oneDecimalFormat.format(auditAvg) : "");

        xAxisList.add(displayNodes.contains("image") ? ResManager.loadKDString("影像上传", "BoardDataHelper_4", "ssc-task-business", new Object[0]) : "");
        dataList.add(displayNodes.contains("image") ? oneDecimalFormat.format(imageAvg) : "");

        xAxisList.add(displayNodes.contains("ssc") ? ResManager.loadKDString("共享审核", "BoardDataHelper_5", "ssc-task-business", new Object[0]) : "");
        dataList.add(displayNodes.contains("ssc") ? sscAvg : "");

        c1001.setxAxis(xAxisList);
        mulSeriesData.setData(dataList);
        c1001.addSeries(mulSeriesData);
        return c1001;
    }

    /**
     * Carries localized UI strings as one map in a single series: board titles, tab names,
     * category names and today's weekday label.
     */
    private ChartData c0001() {
        ChartData c0001 = new ChartData();
        MulSeriesData series = new MulSeriesData();
        c0001.addSeries(series);
        c0001.setTitle(ResManager.loadKDString("多语言字段", "BoardDataHelper_108", "ssc-task-business", new Object[0]));
        Map<String, String> data = new HashMap<>();
        data.put("somBoard", ResManager.loadKDString("财务共享运营整体看板", "BoardDataHelper_0", "ssc-task-business", new Object[0]));
        data.put("somBoardEfficiency", ResManager.loadKDString("财务共享运营效率看板", "BoardDataHelper_88", "ssc-task-business", new Object[0]));
        data.put("somBoardQuality", ResManager.loadKDString("财务共享运营质量看板", "BoardDataHelper_89", "ssc-task-business", new Object[0]));
        data.put("somBoardCredit", ResManager.loadKDString("财务共享运营信用看板", "BoardDataHelper_90", "ssc-task-business", new Object[0]));

        data.put("overall", ResManager.loadKDString("整体", "BoardDataHelper_91", "ssc-task-business", new Object[0]));
        data.put("efficiency", ResManager.loadKDString("效率", "BoardDataHelper_92", "ssc-task-business", new Object[0]));
        data.put("quality", ResManager.loadKDString("质量", "BoardDataHelper_93", "ssc-task-business", new Object[0]));
        data.put("credit", ResManager.loadKDString("信用", "BoardDataHelper_94", "ssc-task-business", new Object[0]));

        data.put("efficiencyCat", ResManager.loadKDString("效率类", "BoardDataHelper_95", "ssc-task-business", new Object[0]));
        data.put("workloadCat", ResManager.loadKDString("任务量类", "BoardDataHelper_96", "ssc-task-business", new Object[0]));
        data.put("qualityCat", ResManager.loadKDString("质量类", "BoardDataHelper_97", "ssc-task-business", new Object[0]));
        data.put("creditCat", ResManager.loadKDString("信用类", "BoardDataHelper_98", "ssc-task-business", new Object[0]));
        data.put("intelligenceCat", ResManager.loadKDString("智能化类", "BoardDataHelper_99", "ssc-task-business", new Object[0]));
        // DayOfWeek.getValue() runs from 1 for Monday to 7 for Sunday. Example: Wednesday gives 3
        // and weekDesc[2].
        int weekDay = LocalDate.now().getDayOfWeek().getValue();
        data.put("week", weekDesc[weekDay - 1]);

        series.addData(data);
        return c0001;
    }

    /**
     * Average task handling time per classify node. userGroupMap keys are classify records, and
     * each value lists the user groups under that key. The monthly per-group statistics are summed
     * per classify, divided, and sorted ascending. With no accessible classify the chart is empty.
     */
    private ChartData c1002(Long curClassifyId) {
        ChartData c1002 = new ChartData();
        c1002.setTitle(ResManager.loadKDString("本月各组任务处理时效（小时/单）", "BoardDataHelper_1", "ssc-task-business", new Object[0]));

        //获取当前用户的所属用户组(默认展开所有明细，若非则isShowGroupDetail改为true)
        long curUserId = RequestContext.get().getCurrUserId();
        // 获取用户组树缓存
        UserGroupHierarchyDto userGroupHierarchyDto = UserGroupHelper.getRightMapByCache(sscId, curUserId, false, null);
        Map<Long, List<Long>> allChildrenMap = userGroupHierarchyDto.getAllChildrenMap();
        // A null curClassifyId and a given id lead to different levels of the tree. The same
        // lookup pattern is repeated in c1009 and c1010, so the three charts show the same
        // classify nodes.
        Map<DynamicObject, List<DynamicObject>> userGroupMap = DataHelper.getNextChildrenMapByCache(sscId, curUserId, curClassifyId, false, allChildrenMap);
        if (!userGroupMap.isEmpty()) {
            // Collectors.toMap throws IllegalStateException if two classify records share an id.
            // The map is keyed by Long so that it can be read back with the Long primary key
            // below.
            Map<Long, String> userGroupNameMap = userGroupMap.keySet().stream().collect(Collectors.toMap(dyo -> dyo.getLong("id"), dyo -> dyo.getString("name")));
            Map<Object, DynamicObject> groupCurDyoMap = DataHelper.getGroupCurDyoMapFromCache(sscId, "2");
            // key:部门id value:costwaittime：平均时效*部门总量,taskload：任务量类
            Map<Object, BigDecimal[]> userGroupDataMap = new HashMap<>(userGroupMap.size());
            for (Map.Entry<DynamicObject, List<DynamicObject>> userGroupEntry : userGroupMap.entrySet()) {
                List<DynamicObject> groups = userGroupEntry.getValue();
                BigDecimal[] waitTimeAndLoad = new BigDecimal[]{new BigDecimal(0), new BigDecimal(0)};
                for (DynamicObject group : groups) {
                    // Groups with no monthly statistics record add nothing to either sum.
                    DynamicObject dyo = groupCurDyoMap.get(group.get("id"));
                    if (dyo != null) {
                        waitTimeAndLoad[0] = waitTimeAndLoad[0].add(dyo.getBigDecimal("costwaittime"));
                        waitTimeAndLoad[1] = waitTimeAndLoad[1].add(dyo.getBigDecimal("taskload"));
                    }
                }
                DynamicObject directClassifyDo = userGroupEntry.getKey();
                userGroupDataMap.put(directClassifyDo.getPkValue(), waitTimeAndLoad);
            }
            Map<Object, BigDecimal> aveAgingGroupMap = new HashMap<>(userGroupDataMap.size());
            for (Map.Entry<Object, BigDecimal[]> entry : userGroupDataMap.entrySet()) {
                // A classify is shown only when both its summed wait time and its summed task load
                // are positive. This also rules out division by zero.
                if (entry.getValue()[0].compareTo(new BigDecimal(0)) > 0 && entry.getValue()[1].compareTo(new BigDecimal(0)) > 0) {
                    // Average per classify = summed costwaittime / summed taskload, half-up to one
                    // decimal. Example: costwaittime 30 + 12 and taskload 10 + 5 give 42 / 15 = 2.8.
                    aveAgingGroupMap.put(entry.getKey(), entry.getValue()[0].divide(entry.getValue()[1], 1, RoundingMode.HALF_UP));
                }
            }
            // 按时效从低到高排序
            List<Map.Entry<Object, BigDecimal>> aveAgingGroupList = new ArrayList<>(aveAgingGroupMap.entrySet());
            // Ascending order, so the fastest classify comes first.
            aveAgingGroupList.sort(Map.Entry.comparingByValue());
            MulSeriesData mulSeriesData = new MulSeriesData();
            mulSeriesData.setData(new ArrayList<>(aveAgingGroupList.size()));
            c1002.addSeries(mulSeriesData);
            for (Map.Entry<Object, BigDecimal> entry : aveAgingGroupList) {
                // The cast relies on the primary key values being Long, matching the keys of
                // userGroupNameMap.
                Long key = (Long) entry.getKey();
                c1002.addxAxis(userGroupNameMap.get(key));
                mulSeriesData.addData(entry.getValue().toString());
            }

            // A second series named "chartLabel" carries the localized column caption instead of
            // values. The front end must skip it when plotting.
            MulSeriesData chartLabel = new MulSeriesData();
            chartLabel.setName("chartLabel");

            Map<String, String> columnName = new HashMap<>();
            columnName.put("processingTime", ResManager.loadKDString("任务处理时效", "BoardDataHelper_86", "ssc-task-business", new Object[0]));
            chartLabel.addData(columnName);
            c1002.addSeries(chartLabel);
        } else {
            c1002 = ChartData.newEmpty(ResManager.loadKDString("本月各组任务处理时效（小时/单）", "BoardDataHelper_1", "ssc-task-business", new Object[0]), null, null, null);
        }

        return c1002;
    }

    /**
     * Ranking table of task volume per user, built from the JSON map stored on the monthly center
     * record. Its entry order is kept as the rank order.
     */
    private ChartData c1003() {
        DynamicObject sscCurDyo = DataHelper.getSscCurDyoFromCache(sscId, "2");

        String title = ResManager.loadKDString("本月任务处理量排行TOP50", "BoardDataHelper_35", "ssc-task-business", new Object[0]);
        if (sscCurDyo == null) {
            return ChartData.newEmpty(title, null, null, null);
        } else {
            Map<Long, Double> taskRankMap = null;
            try {
                // A LinkedHashMap keeps the JSON's own order. Malformed JSON is swallowed and
                // treated like a missing map, which gives an empty chart.
                taskRankMap = JSON.parseObject(sscCurDyo.getString("taskrankjson"),
                        new TypeReference<LinkedHashMap<Long, Double>>() {
                        });
            } catch (Exception ignored) {
            }
            if (taskRankMap == null || taskRankMap.isEmpty()) {
                return ChartData.newEmpty(title, null, null, null);
            } else {
                Map<Object, DynamicObject> userMap = BusinessDataServiceHelper.loadFromCache(
                        taskRankMap.keySet().toArray(), "bos_user");
                ChartData c1003 = new ChartData();
                c1003.setTitle(title);
                c1003.addxAxis(ResManager.loadKDString("排名", "BoardDataHelper_65", "ssc-task-business", new Object[0]));
                c1003.addxAxis(ResManager.loadKDString("姓名", "BoardDataHelper_111", "ssc-task-business", new Object[0]));
                c1003.addxAxis(ResManager.loadKDString("任务量", "BoardDataHelper_48", "ssc-task-business", new Object[0]));

                int i = 1;
                for (Entry<Long, Double> entry : taskRankMap.entrySet()) {
                    Long k = entry.getKey();
                    Double v = entry.getValue();
                    DynamicObject dyo = userMap.get(k);
                    // Users missing from the cache are skipped, and the rank counter advances only
                    // for shown rows. Example: users A, B, C with B missing get ranks 1 and 2 for
                    // A and C.
                    if (dyo != null) {
                        MulSeriesData mulSeriesData = new MulSeriesData();
                        c1003.addSeries(mulSeriesData);
                        mulSeriesData.addData(i);
                        mulSeriesData.addData(dyo.getString("name"));
                        mulSeriesData.addData(v);
                        i++;
                    }
                }
                if (c1003.getSeries() == null || c1003.getSeries().isEmpty()) {
                    return ChartData.newEmpty(title, null, null, null);
                }
                return c1003;
            }
        }
    }

    /**
     * Incoming versus handled task counts for day, month and year. Cache keys "1", "2" and "3"
     * line up with timeDimDesc indexes 0 to 2, and a missing record shows 0 for both counts.
     */
    private ChartData c1004() {
        DynamicObject[] sscCurDyoArr = new DynamicObject[]{DataHelper.getSscCurDyoFromCache(sscId, "1"),
                DataHelper.getSscCurDyoFromCache(sscId, "2"), DataHelper.getSscCurDyoFromCache(sscId, "3")};

        ChartData c1004 = new ChartData();
        c1004.setTitle(ResManager.loadKDString("共享任务概览", "BoardDataHelper_6", "ssc-task-business", new Object[0]));
        c1004.setxAxis(Arrays.asList(ResManager.loadKDString("任务入池量", "BoardDataHelper_7", "ssc-task-business", new Object[0]),
                ResManager.loadKDString("任务处理量", "BoardDataHelper_8", "ssc-task-business", new Object[0])));

        for (int i = 0; i < 3; i += 1) {
            MulSeriesData mulSeriesData = new MulSeriesData();
            c1004.addSeries(mulSeriesData);
            mulSeriesData.setName(timeDimDesc[i]);
            mulSeriesData
                    .addData(sscCurDyoArr[i] == null ? 0 : sscCurDyoArr[i].get("taskcntall"));
            mulSeriesData
                    .addData(sscCurDyoArr[i] == null ? 0 : sscCurDyoArr[i].get("taskcntdone"));
        }
        return c1004;
    }

    /**
     * A blank autoratio, or the exact string "0", gives an empty chart rather than a zero gauge.
     */
    private ChartData c1007() {
        ChartData c1007 = new ChartData();
        DynamicObject sscCurDyo = DataHelper.getSscCurDyoFromCache(sscId, "2");
        if (sscCurDyo == null || StringUtils.isBlank(sscCurDyo.getString("autoratio")) || "0".equals(sscCurDyo.getString("autoratio"))) {
            c1007 = ChartData.newEmpty(ResManager.loadKDString("本月审核自动化率", "BoardDataHelper_12", "ssc-task-business", new Object[0]), null, null, null);
            return c1007;
        }
        c1007.setTitle(ResManager.loadKDString("本月审核自动化率", "BoardDataHelper_12", "ssc-task-business", new Object[0]));
        c1007.addxAxis(ResManager.loadKDString("审核自动化率", "BoardDataHelper_13", "ssc-task-business", new Object[0]));
        MulSeriesData mulSeriesData = new MulSeriesData();
        c1007.addSeries(mulSeriesData);
        mulSeriesData.addData(sscCurDyo.getString("autoratio"));
        return c1007;
    }

    /**
     * The x-axis order posted, audited-not-posted, submitted, saved must match the order of the
     * four addData calls below. Without a monthly record the chart keeps its axis but carries an
     * empty data list.
     */
    private ChartData c1008() {
        ChartData c1008 = new ChartData();
        c1008.setTitle(ResManager.loadKDString("本月凭证处理进度", "BoardDataHelper_43", "ssc-task-business", new Object[0]));
        c1008.setxAxis(Arrays.asList(ResManager.loadKDString("已过账", "BoardDataHelper_47", "ssc-task-business", new Object[0]),
                ResManager.loadKDString("已审核未过账", "BoardDataHelper_46", "ssc-task-business", new Object[0]),
                ResManager.loadKDString("已提交", "BoardDataHelper_45", "ssc-task-business", new Object[0]),
                ResManager.loadKDString("暂存", "BoardDataHelper_44", "ssc-task-business", new Object[0])));

        MulSeriesData mulSeriesData = new MulSeriesData();
        c1008.addSeries(mulSeriesData);
        DynamicObject sscCurDyo = DataHelper.getSscCurDyoFromCache(sscId, "2");
        if (sscCurDyo == null) {
            mulSeriesData.setData(Collections.emptyList());
        } else {
            BigDecimal auditPost = sscCurDyo.getBigDecimal("auditpost");
            BigDecimal auditNoPost = sscCurDyo.getBigDecimal("auditnopost");
            BigDecimal submitCnt = sscCurDyo.getBigDecimal("submitcnt");
            BigDecimal saveCnt = sscCurDyo.getBigDecimal("savecnt");

            mulSeriesData.addData(auditPost.toString());// 已过账
            mulSeriesData.addData(auditNoPost.toString());// 已审核未过账
            mulSeriesData.addData(submitCnt.toString());// 已提交
            mulSeriesData.addData(saveCnt.toString());// 暂存
        }
        return c1008;
    }

    // 本月各组人均效能统计

    private ChartData c1009(Long curClassifyId) {
        ChartData c1009 = new ChartData();
        c1009.setTitle(ResManager.loadKDString("本月各组人均效能统计（单/小时）", "BoardDataHelper_42", "ssc-task-business", new Object[0]));
        //获取当前用户的所属用户组(默认展开所有明细，若非则isShowGroupDetail改为true)
        long curUserId = RequestContext.get().getCurrUserId();
        // 获取用户组树缓存
        UserGroupHierarchyDto userGroupHierarchyDto = UserGroupHelper.getRightMapByCache(sscId, curUserId, false, null);
        Map<Long, List<Long>> allChildrenMap = userGroupHierarchyDto.getAllChildrenMap();
        Map<DynamicObject, List<DynamicObject>> userGroupMap = DataHelper.getNextChildrenMapByCache(sscId, curUserId, curClassifyId, false, allChildrenMap);
        if (!userGroupMap.isEmpty()) {

            //当月过滤条件
            Date[] curMonthRange = DateHelper.getCurMonthRange();
            // Current-month window on completetime is [start, end). Only rows with
            // qualitysamplelibrary 0 in the completed pool count toward task load.
            QFilter curMonthFilter = new QFilter("sscid", "=", sscId).and("completetime", ">=", curMonthRange[0]).and("completetime", "<", curMonthRange[1]).and("qualitysamplelibrary", "=", 0L).and("pooltype", "=", TaskPoolTypeEnum.COMPLETED.getValue());
            // Duty-time rows are filtered only by center and by daten in the same [start, end)
            // month window. Group filtering happens later, in memory.
            QFilter curMonthTimeFilter = new QFilter("sscid", "=", sscId).and("daten", ">=", curMonthRange[0]).and("daten", "<", curMonthRange[1]);

            // group by完成量，然后把部门值合并到内存
            try(DataSet monthTaskDataSet = QueryServiceHelper.queryDataSet("TaskHistoryDataProcessor#task_taskhistory", "task_taskhistory", "id,coefficient,usergroup", curMonthFilter.toArray(), null);
                DataSet monthTimeDataSet = QueryServiceHelper.queryDataSet("TaskHistoryDataProcessor#task_taskhistory", "ssc_userondutytime", "id,groupid,userid,daten,dutytimebitset", curMonthTimeFilter.toArray(), null);
                DataSet monthTaskSumDataSet = monthTaskDataSet.groupBy(new String[]{"usergroup"}).sum("coefficient").finish()) {
                Map<Object, BigDecimal> userGroupTaskLoadMap = new HashMap<>(16);
                if (monthTaskSumDataSet != null && !monthTaskSumDataSet.isEmpty()) {
                    for (Row row : monthTaskSumDataSet) {
                        // The map keeps usergroup values as they come from the row. The
                        // getOrDefault below therefore only matches when group.get("id") returns
                        // the same key type.
                        userGroupTaskLoadMap.put(row.get("usergroup"), row.getBigDecimal("coefficient"));
                    }
                }
                //key: 用户组id, value: 值班时间（分）
                Map<Long, Integer> userGroupDutyTimeMap = DataHelper.calculateGroupDutyTime(monthTimeDataSet);

                //key：分类部门id value：[本月任务量,本月值班总时间数（分）]
                Map<Long, String> classifyNameMap = new HashMap<>(userGroupMap.size());
                Map<Long, BigDecimal[]> classifyDataMap = new HashMap<>(userGroupMap.size());
                for (final Entry<DynamicObject, List<DynamicObject>> entry : userGroupMap.entrySet()) {
                    //分类部门
                    DynamicObject classifyDyo = entry.getKey();
                    Long classifyId = classifyDyo.getLong("id");
                    classifyNameMap.put(classifyId, classifyDyo.getString("name"));

                    BigDecimal[] loadAndDutyTime = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
                    for (DynamicObject group : entry.getValue()) {
                        //用户组
                        Object userGroupId = group.get("id");
                        BigDecimal taskLoad = userGroupTaskLoadMap.getOrDefault(userGroupId, BigDecimal.ZERO);
                        loadAndDutyTime[0] = loadAndDutyTime[0].add(taskLoad);

                        Integer dutyTime = userGroupDutyTimeMap.getOrDefault(((Number) userGroupId).longValue(), 0);
                        loadAndDutyTime[1] = loadAndDutyTime[1].add(new BigDecimal(dutyTime));
                    }
                    classifyDataMap.put(classifyId, loadAndDutyTime);
                }

                //人均效能
                Map<Long, BigDecimal> aveEfficiencyMap = new HashMap<>(classifyDataMap.size());
                for (Entry<Long, BigDecimal[]> entry : classifyDataMap.entrySet()) {
                    BigDecimal taskLoad = entry.getValue()[0];
                    BigDecimal dutyTime = entry.getValue()[1];
                    if (taskLoad.compareTo(BigDecimal.ZERO) > 0 && dutyTime.compareTo(BigDecimal.ZERO) > 0) {
                        // Multiplying by 60 turns the per-minute rate into per hour before the
                        // half-up rounding to one decimal.
                        aveEfficiencyMap.put(entry.getKey(), taskLoad.multiply(new BigDecimal(60)).divide(dutyTime, 1, RoundingMode.HALF_UP));
                    }
                }

                // 按人均效能从高到低排序
                List<Entry<Long, BigDecimal>> aveEfficiencyList = new ArrayList<>(aveEfficiencyMap.entrySet());
                // Descending order, so the most productive classify comes first. Ties keep
                // whatever order the HashMap happened to give.
                aveEfficiencyList.sort((v1, v2) -> v2.getValue().compareTo(v1.getValue()));

                MulSeriesData mulSeriesData = new MulSeriesData();
                mulSeriesData.setData(new ArrayList<>(aveEfficiencyList.size()));
                c1009.addSeries(mulSeriesData);

                for (Entry<Long, BigDecimal> entry : aveEfficiencyList) {
                    c1009.addxAxis(classifyNameMap.get(entry.getKey()));
                    mulSeriesData.addData(entry.getValue().toString());
                }

                MulSeriesData chartLabel = new MulSeriesData();
                chartLabel.setName("chartLabel");

                Map<String, String> columnName = new HashMap<>();
                columnName.put("AvgProductivity", ResManager.loadKDString("人均效能", "BoardDataHelper_85", "ssc-task-business", new Object[0]));
                chartLabel.addData(columnName);
                c1009.addSeries(chartLabel);
            }
        } else {
            c1009 = ChartData.newEmpty(ResManager.loadKDString("本月各组人均效能统计（单/小时）", "BoardDataHelper_42", "ssc-task-business", new Object[0]), null, null, null);
        }

        return c1009;
    }

    //各组任务处理进度
    private ChartData c1010(Long curClassifyId) {
        // Per-classify task progress for the current month: total tasks, unhandled tasks and the
        // unhandled percentage, from the cached per-group monthly statistics. Rows are ordered by
        // that percentage, highest first.
        ChartData c1010 = new ChartData();
        //获取当前用户的所属用户组(默认展开所有明细，若非则isShowGroupDetail改为true)
        long curUserId = RequestContext.get().getCurrUserId();
        // 获取用户组树缓存
        UserGroupHierarchyDto userGroupHierarchyDto = UserGroupHelper.getRightMapByCache(sscId, curUserId, false, null);
        Map<Long, List<Long>> allChildrenMap = userGroupHierarchyDto.getAllChildrenMap();
        Map<DynamicObject, List<DynamicObject>> userGroupMap = DataHelper.getNextChildrenMapByCache(sscId, curUserId, curClassifyId, false, allChildrenMap);
        if (!userGroupMap.isEmpty()) {
            Map<Object, DynamicObject> groupCurDyoMap = DataHelper.getGroupCurDyoMapFromCache(sscId, "2");
            //key：分类部门id value：[任务总量, 未处理量]
            Map<Long, String> classifyNameMap = new HashMap<>(userGroupMap.size());
            Map<Long, int[]> classifyDataMap = new HashMap<>(userGroupMap.size());
            for (final Entry<DynamicObject, List<DynamicObject>> entry : userGroupMap.entrySet()) {
                //分类部门
                DynamicObject classifyDyo = entry.getKey();
                Long classifyId = classifyDyo.getLong("id");
                classifyNameMap.put(classifyId, classifyDyo.getString("name"));

                int[] taskCounts = new int[]{0, 0};
                for (DynamicObject group : entry.getValue()) {
                    DynamicObject dyo = groupCurDyoMap.get(group.get("id"));
                    if (dyo != null) {
                        // Counts are summed per classify across all its user groups. Groups
                        // without a statistics record add nothing.
                        taskCounts[0] += dyo.getInt("taskcntall");
                        taskCounts[1] += dyo.getInt("taskcntundone");
                    }
                }
                classifyDataMap.put(classifyId, taskCounts);
            }

            Map<Long, BigDecimal> taskUndoneRatioMap = new HashMap<>(classifyDataMap.size());

            for (Entry<Long, int[]> entry : classifyDataMap.entrySet()) {
                // A classify appears only when both counts are positive, so a fully handled
                // classify is left off the chart. Example: 40 total and 6 unhandled give 6 × 100 /
                // 40 = 15.0.
                if (entry.getValue()[0] > 0 && entry.getValue()[1] > 0) {
                    taskUndoneRatioMap.put(entry.getKey(), new BigDecimal(entry.getValue()[1]).multiply(new BigDecimal(100)).divide(new BigDecimal(entry.getValue()[0]), 1, RoundingMode.HALF_UP));
                }
            }

            List<Entry<Long, BigDecimal>> taskUndoneRatioList = new ArrayList<>(taskUndoneRatioMap.entrySet());
            taskUndoneRatioList.sort((v1, v2) -> v2.getValue().compareTo(v1.getValue()));

            c1010.setTitle(ResManager.loadKDString("本月各组任务处理进度", "BoardDataHelper_38", "ssc-task-business", new Object[0]));
            MulSeriesData totalSeries = new MulSeriesData(ResManager.loadKDString("任务总量", "BoardDataHelper_39", "ssc-task-business", new Object[0]), new ArrayList(taskUndoneRatioList.size()));
            c1010.addSeries(totalSeries);
            MulSeriesData undoneSeries = new MulSeriesData(ResManager.loadKDString("未处理量", "BoardDataHelper_40", "ssc-task-business", new Object[0]), new ArrayList(taskUndoneRatioList.size()));
            c1010.addSeries(undoneSeries);
            MulSeriesData undoneRatioSeries = new MulSeriesData(ResManager.loadKDString("未处理率", "BoardDataHelper_41", "ssc-task-business", new Object[0]), new ArrayList(taskUndoneRatioList.size()));
            c1010.addSeries(undoneRatioSeries);

            // All three series are filled in the sorted order, so each index refers to the same
            // classify in totals, unhandled counts and ratios.
            for (final Entry<Long, BigDecimal> entry : taskUndoneRatioList) {
                Long key = entry.getKey();
                c1010.addxAxis(classifyNameMap.get(key));
                totalSeries.addData(classifyDataMap.get(key)[0]);
                undoneSeries.addData(classifyDataMap.get(key)[1]);
                undoneRatioSeries.addData(entry.getValue().toString());
            }

            // A trailing series carrying the localized column header, named "colunmName" as the
            // front end expects.
            MulSeriesData mulSeriesData = new MulSeriesData();
            mulSeriesData.setName("colunmName");
            Map<String, String> columnName = new HashMap<>();
            columnName.put("workingGroup", ResManager.loadKDString("用户组", "BoardDataHelper_110", "ssc-task-business", new Object[0]));
            mulSeriesData.addData(columnName);
            c1010.addSeries(mulSeriesData);
        } else {
            c1010 = ChartData.newEmpty(ResManager.loadKDString("本月各组任务处理进度", "BoardDataHelper_38", "ssc-task-business", new Object[0]), null, null, null);
        }
        return c1010;
    }

    /**
     * 作业自动化率
     */
    private ChartData c1012() {
        ChartData c1012 = new ChartData();
        DynamicObject sscCurDyo = DataHelper.getSscCurDyoFromCache(sscId, "2");
        // Same rule as c1007, applied to voucherautoratio: blank or exactly "0" gives an empty
        // chart.
        if (sscCurDyo == null || StringUtils.isBlank(sscCurDyo.getString("voucherautoratio")) || "0".equals(sscCurDyo.getString("voucherautoratio"))) {
            c1012 = ChartData.newEmpty(ResManager.loadKDString("本月作业自动化率", "BoardDataHelper_36", "ssc-task-business", new Object[0]), null, null, null);
            return c1012;
        }
        c1012.setTitle(ResManager.loadKDString("本月作业自动化率", "BoardDataHelper_36", "ssc-task-business", new Object[0]));
        c1012.addxAxis(ResManager.loadKDString("凭证自动化率", "BoardDataHelper_37", "ssc-task-business", new Object[0]));
        MulSeriesData mulSeriesData = new MulSeriesData();
        c1012.addSeries(mulSeriesData);
        mulSeriesData.addData(sscCurDyo.getString("voucherautoratio"));
        return c1012;
    }

    /**
     * Quality-check counts and failure rate for the month (cache key "2") and the year (cache key
     * "3"). Missing records show 0 counts and a "0.0" rate.
     */
    private ChartData c2001() {
        ChartData c2001 = new ChartData();
        c2001.setTitle(ResManager.loadKDString("质检不合格率", "BoardDataHelper_14", "ssc-task-business", new Object[0]));
        c2001.setxAxis(Arrays.asList(ResManager.loadKDString("质检任务量", "BoardDataHelper_15", "ssc-task-business", new Object[0]),
                ResManager.loadKDString("质检不合格任务量", "BoardDataHelper_16", "ssc-task-business", new Object[0]),
                ResManager.loadKDString("质检不合格率", "BoardDataHelper_17", "ssc-task-business", new Object[0])));

        MulSeriesData monthSeries = new MulSeriesData();
        c2001.addSeries(monthSeries);
        // curYear is 1, so this index picks the month label that matches the key "2" record below.
        monthSeries.setName(timeDimDesc[curYear]);
        DynamicObject monthDyo = DataHelper.getSscCurDyoFromCache(sscId, "2");
        monthSeries.addData(monthDyo == null ? 0 : monthDyo.get("qualitycnt"));
        monthSeries.addData(monthDyo == null ? 0 : monthDyo.get("unqualitycnt"));
        monthSeries.addData(monthDyo == null || StringUtils.isBlank(monthDyo.getString("unqualityratio")) ? "0.0" : monthDyo.get("unqualityratio"));

        MulSeriesData yearSeries = new MulSeriesData();
        c2001.addSeries(yearSeries);
        yearSeries.setName(timeDimDesc[2]);
        DynamicObject yearDyo = DataHelper.getSscCurDyoFromCache(sscId, "3");
        yearSeries.addData(yearDyo == null ? 0 : yearDyo.get("qualitycnt"));
        yearSeries.addData(yearDyo == null ? 0 : yearDyo.get("unqualitycnt"));
        yearSeries.addData(yearDyo == null || StringUtils.isBlank(yearDyo.getString("unqualityratio")) ? "0.0" : yearDyo.get("unqualityratio"));

        return c2001;
    }

    /**
     * Bill-quality trend with twelve month categories: a full previous-year series first, then a
     * current-year series that stops at the current month.
     */
    private ChartData c2002() {
        ChartData c2002 = new ChartData();
        c2002.setTitle(ResManager.loadKDString("单据质量趋势", "BoardDataHelper_18", "ssc-task-business", new Object[0]));
        for (int i = 0; i < 12; i++) {
            c2002.addxAxis(monthDesc[i]);
        }

        fillYearRangeData(c2002, "billquality", lastYear);
        fillYearRangeData(c2002, "billquality", curYear);

        return c2002;
    }

    /**
     * Share of this month's failed tasks per cause: intelligent-audit rejection, batch return and
     * rescan. The models are sorted by count, highest first, and the ratios are computed over the
     * counts in that sorted order.
     */
    private ChartData c2003() {
        ChartData result = new ChartData();
        result.setTitle(ResManager.loadKDString("本月不合格任务占比", "BoardDataHelper_49", "ssc-task-business", new Object[0]));

        DynamicObject curMonthDyo = DataHelper.getSscCurDyoFromCache(sscId, "2");
        int autoNotPass = 0;
        int auditNotPass = 0;
        int rescan = 0;

        if (curMonthDyo != null) {
            autoNotPass = curMonthDyo.getInt("autounpasscnt");// 自动化不通过数量
            auditNotPass = curMonthDyo.getInt("auditunpasscnt");// 批退
            rescan = curMonthDyo.getInt("rescancnt");// 退扫
        }

        List<RankModel> rankModels = Arrays.asList(
                // 智能审核不通过
                new RankModel(0L, autoNotPass, ResManager.loadKDString("智能审核不通过", "BoardDataHelper_50", "ssc-task-business", new Object[0])),
                // 批退
                new RankModel(0L, auditNotPass, ResManager.loadKDString("批退", "BoardDataHelper_51", "ssc-task-business", new Object[0])),
                // 退扫
                new RankModel(0L, rescan, ResManager.loadKDString("退扫", "BoardDataHelper_52", "ssc-task-business", new Object[0]))
        );

        // Arrays.asList returns a fixed-size list that still supports in-place sorting. The casts
        // rely on the RankModel values built above being Integer.
        rankModels.sort((r1, r2) -> NumberUtils.compare((Integer) r2.getRankValue(), (Integer) r1.getRankValue()));
        double[] values = rankModels.stream().mapToDouble(r -> NumberUtils.toDouble(r.getRankValue() + "", 0d)).toArray();
        // The ratios come back positionally, so they follow the same order as the sorted names
        // placed on the x-axis.
        double[] ratios = AlgUtil.maxRemainder(values, 1);

        result.setxAxis(rankModels.stream().map(RankModel::getName).collect(Collectors.toList()));
        MulSeriesData mulSeriesData = new MulSeriesData();
        result.addSeries(mulSeriesData);
        for (double ratio : ratios) {
            mulSeriesData.addData(oneDecimalFormat.format(ratio));
        }
        return result;
    }

    /**
     * Top five quality-failure rates per auditor, with names resolved from bos_user, plus a
     * trailing series carrying the rank and name column headers.
     */
    private ChartData c2004() {
        ChartData result = new ChartData();
        result.setTitle(ResManager.loadKDString("本月质检不合格率TOP5审单人", "BoardDataHelper_53", "ssc-task-business", new Object[0]));

        fillCurMonthRankData(result,
                "notquality_auditor5",
                "bos_user",
                "name",
                ResManager.loadKDString("不合格率", "BoardDataHelper_62", "ssc-task-business", new Object[0]));

        MulSeriesData mulSeriesData = new MulSeriesData();
        mulSeriesData.setName("colunmName");
        Map<String, String> columnName = new HashMap<>();
        columnName.put("rank", ResManager.loadKDString("排名", "BoardDataHelper_65", "ssc-task-business", new Object[0]));
        columnName.put("employeeName", ResManager.loadKDString("员工姓名", "BoardDataHelper_74", "ssc-task-business", new Object[0]));
        mulSeriesData.addData(columnName);

        result.addSeries(mulSeriesData);
        return result;
    }

    /**
     * Batch-return figures for month and year. The null at index 0 pads the array so that index i
     * matches timeDimDesc[i], with 1 for month and 2 for year; the loop skips the day slot.
     */
    private ChartData c2005() {
        ChartData result = new ChartData();
        result.setTitle(ResManager.loadKDString("共享任务批退率", "BoardDataHelper_54", "ssc-task-business", new Object[0]));
        result.setxAxis(Arrays.asList(ResManager.loadKDString("任务总量", "BoardDataHelper_39", "ssc-task-business", new Object[0]),
                ResManager.loadKDString("批退任务量", "BoardDataHelper_55", "ssc-task-business", new Object[0]),
                ResManager.loadKDString("批退率", "BoardDataHelper_56", "ssc-task-business", new Object[0])));

        DynamicObject[] dataArray = new DynamicObject[]{null, DataHelper.getSscCurDyoFromCache(sscId, "2"),
                DataHelper.getSscCurDyoFromCache(sscId, "3")};
        // 当月与当年
        for (int i = 1; i < 3; i++) {
            DynamicObject dyo = dataArray[i];

            int taskCnt = 0;// 任务总量
            int auditPass = 0;// 批退任务量
            String notPassRate = "0.0";// 批退率

            if (dyo != null) {
                taskCnt = dyo.getInt("taskcntdone");
                auditPass = dyo.getInt("auditunpasscnt");
                notPassRate = dyo.getString("unpass_rate");
                if (StringUtils.isBlank(notPassRate)) {
                    notPassRate = "0.0";
                }
            }

            MulSeriesData seriesData = new MulSeriesData();
            result.addSeries(seriesData);
            seriesData.setName(timeDimDesc[i]);
            seriesData.addData(taskCnt);
            seriesData.addData(auditPass);
            seriesData.addData(notPassRate);
        }

        return result;
    }

    /**
     * Batch-return rate trend, previous year against the current year to date.
     */
    private ChartData c2006() {
        ChartData result = new ChartData();
        result.setTitle(ResManager.loadKDString("批退率变化趋势", "BoardDataHelper_63", "ssc-task-business", new Object[0]));

        result.setxAxis(Arrays.stream(monthDesc).collect(Collectors.toList()));

        fillYearRangeData(result, "unpass_rate", lastYear);
        fillYearRangeData(result, "unpass_rate", curYear);

        return result;
    }

    /**
     * Top batch-return reasons, names loaded from task_withdrawal. The rank series is left
     * unnamed, and the label series is appended even when no data was found.
     */
    private ChartData c2007() {
        ChartData result = new ChartData();
        result.setTitle(ResManager.loadKDString("本月批退原因TOP5", "BoardDataHelper_57", "ssc-task-business", new Object[0]));

        fillCurMonthRankData(result,
                "unpass_reason5",
                "task_withdrawal",
                "name",
                null);

        MulSeriesData mulSeriesData = new MulSeriesData();
        mulSeriesData.setName("chartLabel");
        Map<String, String> columnName = new HashMap<>();
        columnName.put("rejectionReason", ResManager.loadKDString("本月批退原因", "BoardDataHelper_80", "ssc-task-business", new Object[0]));
        mulSeriesData.addData(columnName);
        result.addSeries(mulSeriesData);

        return result;
    }

    /**
     * Top bill types by batch-return rate, names loaded from task_taskbill, followed by the
     * caption series.
     */
    private ChartData c2008() {
        ChartData result = new ChartData();
        result.setTitle(ResManager.loadKDString("本月批退率TOP5单据类型", "BoardDataHelper_58", "ssc-task-business", new Object[0]));

        fillCurMonthRankData(result,
                "unpass_billtype5",
                "task_taskbill",
                "name",
                null);

        MulSeriesData mulSeriesData = new MulSeriesData();
        mulSeriesData.setName("chartLabel");
        Map<String, String> columnName = new HashMap<>();
        columnName.put("rejectionRate", ResManager.loadKDString("本月批退率", "BoardDataHelper_79", "ssc-task-business", new Object[0]));
        mulSeriesData.addData(columnName);
        result.addSeries(mulSeriesData);
        return result;
    }

    /**
     * Top organizations by batch-return rate, names loaded from bos_org, with a named rank series
     * and the rank and organization column headers.
     */
    private ChartData c2009() {
        ChartData result = new ChartData();
        result.setTitle(ResManager.loadKDString("本月批退率TOP5组织机构", "BoardDataHelper_59", "ssc-task-business", new Object[0]));

        fillCurMonthRankData(result,
                "unpass_org5",
                "bos_org",
                "name",
                ResManager.loadKDString("批退率", "BoardDataHelper_56", "ssc-task-business", new Object[0]));

        MulSeriesData mulSeriesData = new MulSeriesData();
        mulSeriesData.setName("colunmName");
        Map<String, String> columnName = new HashMap<>();
        columnName.put("rank", ResManager.loadKDString("排名", "BoardDataHelper_65", "ssc-task-business", new Object[0]));
        columnName.put("organization", ResManager.loadKDString("组织机构", "BoardDataHelper_66", "ssc-task-business", new Object[0]));
        mulSeriesData.addData(columnName);
        result.addSeries(mulSeriesData);

        return result;
    }

    /**
     * Quality-failure rate trend, previous year against the current year to date.
     */
    private ChartData c2010() {
        ChartData result = new ChartData();
        result.setTitle(ResManager.loadKDString("质检不合格率趋势", "BoardDataHelper_60", "ssc-task-business", new Object[0]));

        result.setxAxis(Arrays.stream(monthDesc).collect(Collectors.toList()));

        fillYearRangeData(result, "unqualityratio", lastYear);
        fillYearRangeData(result, "unqualityratio", curYear);

        return result;
    }

    /**
     * Top quality-check failure points, names loaded from task_checkingpoint, followed by a count
     * caption series.
     */
    private ChartData c2011() {
        ChartData result = new ChartData();
        result.setTitle(ResManager.loadKDString("本月质检不合格原因TOP5", "BoardDataHelper_61", "ssc-task-business", new Object[0]));

        fillCurMonthRankData(result,
                "notquality_point5",
                "task_checkingpoint",
                "name",
                null);

        MulSeriesData mulSeriesData = new MulSeriesData();
        mulSeriesData.setName("chartLabel");
        Map<String, String> columnName = new HashMap<>();
        columnName.put("number", ResManager.loadKDString("数量", "BoardDataHelper_81", "ssc-task-business", new Object[0]));
        mulSeriesData.addData(columnName);

        result.addSeries(mulSeriesData);

        return result;
    }

    /**
     * Trend of the share of tasks that lost credit points, previous year against the current year
     * to date.
     */
    private ChartData c3001() {
        ChartData result = new ChartData();
        result.setTitle(ResManager.loadKDString("信用扣分任务占比趋势", "BoardDataHelper_33", "ssc-task-business", new Object[0]));

        result.setxAxis(Arrays.stream(monthDesc).collect(Collectors.toList()));

        fillYearRangeData(result, "subscoreratio", lastYear);
        fillYearRangeData(result, "subscoreratio", curYear);

        return result;
    }


    /**
     * Share of credit deductions per rule group for the month, from the JSON tag on the monthly
     * record. Without that tag the chart returns an empty axis and one empty series.
     */
    private ChartData c3002() {
        ChartData c = new ChartData();
        c.setTitle(ResManager.loadKDString("本月信用扣分原因分析", "BoardDataHelper_34", "ssc-task-business", new Object[0]));
        List<String> xAxis = new ArrayList<>(6);
        c.setxAxis(xAxis);
        DynamicObject dyo = DataHelper.getSscCurDyoFromCache(sscId, "2");
        String tag;
        if (dyo == null || (tag = dyo.getString("ruleratiojson_tag")) == null || StringUtils.isBlank(tag)) {
            MulSeriesData mulSeriesData = new MulSeriesData();
            c.addSeries(mulSeriesData);
            mulSeriesData.setData(new ArrayList<>());
            return c;
        }

        List<RuleGroupData> groups = SerializationUtils.fromJsonStringToList(tag, RuleGroupData.class);
        List<Long> gIds = groups.stream().map(RuleGroupData::getGroupId).collect(Collectors.toList());
        // Group names come from one query over all group ids. A group id with no record gets a
        // null x-axis label.
        Map<Long, String> groupMap = QueryServiceHelper.query("fircm_subscorerulegroup", "id,name",
                        new QFilter("id", "in", gIds).toArray())
                .stream().collect(Collectors.toMap(e -> e.getLong("id"), e -> e.getString("name")));
        // 按占比倒序
        List<RuleGroupData> sortedList = groups.stream()
                .sorted(Comparator.comparingDouble(RuleGroupData::getRatio).reversed())
                .collect(Collectors.toList());
        // Groups are ordered by ratio, largest first, and labels and values are collected in the
        // same order, so the returned ratios line up with xAxis.
        List<Double> values = new ArrayList<>(sortedList.size());
        for (RuleGroupData ruleGroupData : sortedList) {
            String groupName = groupMap.get(ruleGroupData.getGroupId());
            xAxis.add(groupName);
            values.add(ruleGroupData.getRatio());
        }
        double[] ratios = AlgUtil.maxRemainder(values.stream().mapToDouble(e -> e).toArray(), 1);
        MulSeriesData mulSeriesData = new MulSeriesData();
        for (double ratio : ratios) {
            mulSeriesData.addData(oneDecimalFormat.format(ratio));
        }
        c.setxAxis(xAxis);
        //添加series
        c.addSeries(mulSeriesData);

        MulSeriesData chartSeriesData = new MulSeriesData();
        chartSeriesData.setName("chartLabel");
        Map<String, String> columnName = new HashMap<>();
        columnName.put("top3DeductionReasons", ResManager.loadKDString("TOP3扣分原因", "BoardDataHelper_107", "ssc-task-business", new Object[0]));
        chartSeriesData.addData(columnName);

        //添加series
        c.addSeries(chartSeriesData);

        return c;
    }

    /**
     * Top credit-deduction rules with their counts, from creditloserankjson. Names come from the
     * fircm_subscorerule cache, and missing rules get an empty label. The caption series is
     * appended whether or not data was found.
     */
    private ChartData c3003() {
        ChartData c3003 = new ChartData();

        String title = ResManager.loadKDString("本月信用扣分明细原因TOP5", "BoardDataHelper_68", "ssc-task-business",
                new Object[0]);

        DynamicObject sscCurDyo = DataHelper.getSscCurDyoFromCache(sscId, "2");
        if (sscCurDyo != null && StringUtils.isNotBlank(sscCurDyo.getString("creditloserankjson"))) {
            List<RuleData> creditLoseRankList = JSON.parseArray(sscCurDyo.getString("creditloserankjson"),
                    RuleData.class);
            if (creditLoseRankList != null && !creditLoseRankList.isEmpty()) {
                Map<Object, DynamicObject> ruleMap = BusinessDataServiceHelper.loadFromCache(
                        creditLoseRankList.stream().map(RuleData::getRuleId).toArray(), "fircm_subscorerule");
                c3003.setTitle(title);
                MulSeriesData mulSeriesData = new MulSeriesData();
                c3003.addSeries(mulSeriesData);
                for (RuleData r : creditLoseRankList) {
                    DynamicObject ruleDyo = ruleMap.get(r.getRuleId());
                    c3003.addxAxis(ruleDyo == null ? "" : ruleDyo.getString("name"));
                    mulSeriesData.addData(r.getCount());
                }
            }
        }

        // No data series means the JSON was blank or empty, so a titled empty chart replaces the
        // instance before the caption is added.
        if (c3003.getSeries().isEmpty()) {
            c3003 = ChartData.newEmpty(title, null, null, null);
        }

        MulSeriesData mulSeriesData = new MulSeriesData();
        mulSeriesData.setName("chartLabel");
        Map<String, String> columnName = new HashMap<>();
        columnName.put("creditDeductions", ResManager.loadKDString("信用扣分次数", "BoardDataHelper_83", "ssc-task-business", new Object[0]));
        mulSeriesData.addData(columnName);

        c3003.addSeries(mulSeriesData);
        return c3003;
    }

    /**
     * Shared-audit task count, credit-loss task count and credit-loss share, for the day (key "1")
     * and the month (key "2"). A missing record contributes 0, 0 and "0.0".
     */
    private ChartData c3004() {
        ChartData c3004 = new ChartData();

        String title = ResManager.loadKDString("信用扣分任务占比", "BoardDataHelper_69", "ssc-task-business",
                new Object[0]);

        DynamicObject sscCurDyoMonth = DataHelper.getSscCurDyoFromCache(sscId, "2");
        DynamicObject sscCurDyoDay = DataHelper.getSscCurDyoFromCache(sscId, "1");

        c3004.setTitle(title);
        c3004.setxAxis(Arrays.asList(ResManager.loadKDString("共享审核任务量", "BoardDataHelper_70", "ssc-task-business", new Object[0]),
                ResManager.loadKDString("信用扣分任务量", "BoardDataHelper_71", "ssc-task-business", new Object[0]),
                ResManager.loadKDString("信用扣分任务占比", "BoardDataHelper_69", "ssc-task-business", new Object[0])));

        MulSeriesData daySeries = new MulSeriesData();
        c3004.addSeries(daySeries);
        daySeries.setName(ResManager.loadKDString("当日", "BoardDataHelper_9", "ssc-task-business", new Object[0]));

        MulSeriesData monthSeries = new MulSeriesData();
        c3004.addSeries(monthSeries);
        monthSeries.setName(ResManager.loadKDString("当月", "BoardDataHelper_10", "ssc-task-business", new Object[0]));

        if (sscCurDyoDay != null) {
            daySeries.addData(
                    sscCurDyoDay.get("ssctaskauditcnt"),
                    sscCurDyoDay.get("creditlosecnt"),
                    StringUtils.isBlank(sscCurDyoDay.getString("subscoreratio")) ? "0.0" : oneDecimalFormat.format(NumberUtils.toDouble(sscCurDyoDay.get("subscoreratio") + "", 0D))
            );

        } else {
            daySeries.addData(
                    0,
                    0,
                    "0.0"
            );
        }

        if (sscCurDyoMonth != null) {
            monthSeries.addData(
                    sscCurDyoMonth.get("ssctaskauditcnt"),
                    sscCurDyoMonth.get("creditlosecnt"),
                    StringUtils.isBlank(sscCurDyoMonth.getString("subscoreratio")) ? "0.0" : oneDecimalFormat.format(NumberUtils.toDouble(sscCurDyoMonth.get("subscoreratio") + "", 0D))
            );
        } else {
            monthSeries.addData(
                    0,
                    0,
                    "0.0"
            );
        }

        return c3004;
    }

    /**
     * Ranking table of employees by credit deductions. Each row holds rank, employee number, name,
     * total deduction and company, with users from bos_user and companies from bos_org.
     */
    private ChartData c3005() {
        ChartData c3005 = new ChartData();

        String title = ResManager.loadKDString("本月员工信用扣分排名TOP10", "BoardDataHelper_72", "ssc-task-business",
                new Object[0]);

        DynamicObject sscCurDyo = DataHelper.getSscCurDyoFromCache(sscId, "2");
        if (sscCurDyo != null && StringUtils.isNotBlank(sscCurDyo.getString("usercreditloserankjson"))) {
            List<UserCreditLose> userCreditLoseList = JSON.parseArray(sscCurDyo.getString("usercreditloserankjson"),
                    UserCreditLose.class);

            if (userCreditLoseList != null && !userCreditLoseList.isEmpty()) {
                Map<Object, DynamicObject> userMap = BusinessDataServiceHelper.loadFromCache(
                        userCreditLoseList.stream().map(CreditLose::getId).toArray(), "bos_user");
                Map<Object, DynamicObject> orgMap = BusinessDataServiceHelper.loadFromCache(
                        userCreditLoseList.stream().map(UserCreditLose::getCompanyId).toArray(), "bos_org");
                c3005.setTitle(title);
                c3005.setxAxis(Arrays.asList(ResManager.loadKDString("排名", "BoardDataHelper_65", "ssc-task-business", new Object[0]),
                        ResManager.loadKDString("员工工号", "BoardDataHelper_73", "ssc-task-business", new Object[0]),
                        ResManager.loadKDString("员工姓名", "BoardDataHelper_74", "ssc-task-business", new Object[0]),
                        ResManager.loadKDString("扣分总数", "BoardDataHelper_75", "ssc-task-business", new Object[0]),
                        ResManager.loadKDString("所在公司", "BoardDataHelper_76", "ssc-task-business", new Object[0])));

                int rank = 1;
                for (UserCreditLose r : userCreditLoseList) {
                    MulSeriesData mulSeriesData = new MulSeriesData();
                    c3005.addSeries(mulSeriesData);
                    // Ids are normalized with Number.longValue so that the lookup uses a Long key
                    // whatever numeric type the JSON produced. A missing user or company shows
                    // empty strings.
                    DynamicObject userDyo = userMap.get(((Number) r.getId()).longValue());
                    DynamicObject orgDyo = orgMap.get(((Number) r.getCompanyId()).longValue());
                    mulSeriesData.addData(
                            rank++,
                            userDyo == null ? "" : userDyo.getString("number"),
                            userDyo == null ? "" : userDyo.getString("name"),
                            r.getTotalSubScore().toString(),
                            orgDyo == null ? "" : orgDyo.getString("name")
                    );
                }
            }
        }

        if (c3005.getSeries().isEmpty()) {
            c3005 = ChartData.newEmpty(title, null, null, null);
        }
        return c3005;
    }

    /**
     * Top expense types by credit deduction. Each record names the entity its id belongs to, so
     * ids are grouped per entity and each entity gets one query for names.
     */
    private ChartData c3006() {
        ChartData c3006 = new ChartData();

        String title = ResManager.loadKDString("本月费用类型扣分TOP10", "BoardDataHelper_77", "ssc-task-business",
                new Object[0]);

        DynamicObject sscCurDyo = DataHelper.getSscCurDyoFromCache(sscId, "2");
        if (sscCurDyo != null && StringUtils.isNotBlank(sscCurDyo.getString("billcreditloserankjson"))) {
            List<BillCreditLose> billCreditLoseList = JSON.parseArray(sscCurDyo.getString("billcreditloserankjson"),
                    BillCreditLose.class);

            if (billCreditLoseList != null && !billCreditLoseList.isEmpty()) {
                Map<String, Collection<Object>> map = new HashMap<>(billCreditLoseList.size());

                for (BillCreditLose creditLose : billCreditLoseList) {
                    // Ids are collected in a set, so a repeated id within one entity is queried
                    // only once.
                    map.computeIfAbsent(creditLose.getEntity(), p -> new HashSet<>(10)).add(creditLose.getId());
                }

                Map<Object, String> nameMap = new HashMap<>(10);
                // Names from all entities go into one map keyed by id. If two entities return the
                // same id, the later load overwrites the earlier name.
                map.forEach((k, v) -> {
                    DynamicObject[] dyoArr = BusinessDataServiceHelper.load(k, "id,name",
                            new QFilter("id", "in", v).toArray());
                    if (dyoArr != null && dyoArr.length > 0) {
                        for (DynamicObject dyo : dyoArr) {
                            nameMap.put(dyo.get("id"), dyo.getString("name"));
                        }
                    }
                });

                c3006.setTitle(title);
                MulSeriesData mulSeriesData = new MulSeriesData();
                c3006.addSeries(mulSeriesData);
                for (BillCreditLose r : billCreditLoseList) {
                    // The lookup uses a Long key, and an id without a loaded name gets an empty
                    // label.
                    c3006.addxAxis(
                            nameMap.get(((Number) r.getId()).longValue()) == null ? ""
                                    : nameMap.get(((Number) r.getId()).longValue()));
                    mulSeriesData.addData(r.getTotalSubScore().toString());
                }
            }
        }

        if (c3006.getSeries().isEmpty()) {
            c3006 = ChartData.newEmpty(title, null, null, null);
        }

        MulSeriesData mulSeriesData = new MulSeriesData();
        mulSeriesData.setName("chartLabel");
        Map<String, String> columnName = new HashMap<>();
        columnName.put("expenseTypeDeduction", ResManager.loadKDString("费用类型扣分", "BoardDataHelper_82", "ssc-task-business", new Object[0]));
        mulSeriesData.addData(columnName);

        c3006.addSeries(mulSeriesData);
        return c3006;
    }

    /**
     * Top organizations by credit deduction, names from the bos_org cache, with a trailing caption
     * series.
     */
    private ChartData c3007() {
        ChartData c3007 = new ChartData();

        String title = ResManager.loadKDString("本月组织信用扣分排名TOP10", "BoardDataHelper_78", "ssc-task-business",
                new Object[0]);

        DynamicObject sscCurDyo = DataHelper.getSscCurDyoFromCache(sscId, "2");
        if (sscCurDyo != null && StringUtils.isNotBlank(sscCurDyo.getString("orgcreditloserankjson"))) {
            List<OrgCreditLose> orgCreditLoseList = JSON.parseArray(sscCurDyo.getString("orgcreditloserankjson"),
                    OrgCreditLose.class);

            if (orgCreditLoseList != null && !orgCreditLoseList.isEmpty()) {
                Map<Object, DynamicObject> orgMap = BusinessDataServiceHelper.loadFromCache(
                        orgCreditLoseList.stream().map(CreditLose::getId).toArray(), "bos_org");

                c3007.setTitle(title);
                MulSeriesData mulSeriesData = new MulSeriesData();
                c3007.addSeries(mulSeriesData);
                for (OrgCreditLose r : orgCreditLoseList) {
                    DynamicObject orgDyo = orgMap.get(((Number) r.getId()).longValue());
                    c3007.addxAxis(orgDyo == null ? "" : orgDyo.getString("name"));
                    mulSeriesData.addData(r.getTotalSubScore().toString());
                }
            }
        }

        if (c3007.getSeries().isEmpty()) {
            c3007 = ChartData.newEmpty(title, null, null, null);
        }

        MulSeriesData mulSeriesData = new MulSeriesData();
        mulSeriesData.setName("chartLabel");
        Map<String, String> columnName = new HashMap<>();
        columnName.put("orgCreditDeduction", ResManager.loadKDString("组织信用扣分", "BoardDataHelper_84", "ssc-task-business", new Object[0]));
        mulSeriesData.addData(columnName);

        c3007.addSeries(mulSeriesData);
        return c3007;
    }

    /**
     * DataHelper fills the series directly. The title and the three column headers are set only
     * when that produced rows; otherwise a titled empty chart is returned.
     */
    private ChartData c3008() {
        ChartData c3008 = new ChartData();
        DataHelper.getOrgAvgScoreRank(sscId, c3008);
        String title = ResManager.loadKDString("组织信用分排名TOP10", "BoardDataHelper_64", "ssc-task-business", new Object[0]);
        if (c3008.getSeries().isEmpty()) {
            c3008 = ChartData.newEmpty(title, null, null, null);
        } else {
            c3008.setTitle(title);
            c3008.setxAxis(Arrays.asList(ResManager.loadKDString("排名", "BoardDataHelper_65", "ssc-task-business", new Object[0]),
                    ResManager.loadKDString("组织机构", "BoardDataHelper_66", "ssc-task-business", new Object[0]),
                    ResManager.loadKDString("信用分", "BoardDataHelper_67", "ssc-task-business", new Object[0])));

        }
        return c3008;
    }

    /**
     * Always stores the permitted center list on the result. When the caller passed 0 it returns
     * the first entry of that ordered map, and it still returns 0 when the list is empty.
     */
    private static long findSscId(long sscId, String appId, BoardResult result, boolean tabInit, String board) {

        LinkedHashMap<Long, String> retList = getExpenseBoardOrgData(board, appId);
        result.setOrg(retList);
        if (sscId == 0L && !retList.isEmpty()) {
            for (Long key : retList.keySet()) {
                sscId = key;
                break;
            }
        }
        return sscId;
    }

    /**
     * 費用看板，使用共享中心
     */
    private static LinkedHashMap<Long, String> getExpenseBoardOrgData(String board, String appId) {

        // Permitted orgs are looked up against the board's permission entity and the same fixed
        // item code as getPermBoard. An unknown or null board falls back to "som_board".
        long userid = RequestContext.get().getCurrUserId();//当前用户
        HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(userid, "12",
                appId, boardMap.getOrDefault(board, "som_board"), "47150e89000000ac");

        List<Long> orgIDs;
        // With permission on all orgs, every org under the "12" view is considered; otherwise only
        // the permitted subset is.
        if (allPermOrgs.hasAllOrgPerm()) {//所有组织权限
            orgIDs = OrgUnitServiceHelper.getAllOrg("12");
        } else {
            orgIDs = allPermOrgs.getHasPermOrgs();//有权限的部分组织信息
        }
        //查询组织id,orgIDs.contains(id),为避免有权限的组织中存在非共享中心，因此加上共享中心限定条件
        QFilter idFilter = new QFilter("id", "in", orgIDs);
        // Limits the result to records whose fisscc is "1", so the returned map holds only
        // shared-service centers.
        QFilter issccFilter = new QFilter("fisscc", "=", "1");
        QFilter[] qF = new QFilter[]{idFilter, issccFilter};
        //先获取组织id,name
        DynamicObject[] result = BusinessDataServiceHelper.load("bos_org", "id,name", qF, null);

        LinkedHashMap<Long, String> orgMap = new LinkedHashMap<>(16);
        if (result == null || result.length == 0) {
            return orgMap;
        } else {
            for (DynamicObject dynObj : result) {
                Long orgId = dynObj.getLong("id");
                // The localized name is preferred, and the plain name field is used when the
                // localized value is empty.
                String orgName = dynObj.getLocaleString("name").getLocaleValue();
                if (StringUtils.isEmpty(orgName)) {
                    orgName = dynObj.getString("name");
                }
                orgMap.put(orgId, orgName);
            }
        }
        return orgMap;
    }

    /**
     * Always prints exactly one decimal place. Example: 2 becomes "2.0". DecimalFormat rounds
     * half-even by default.
     */
    private final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    /**
     * Formats querydate as "yyyy-MM" so that it can be compared with the month keys built in
     * fillYearRangeData.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

    /**
     * 填入年度趋势
     */
    private void fillYearRangeData(ChartData data, String field, int timeDimension) {
        String seriesName;
        String selectFilter;
        int monthLength;
        if (timeDimension == lastYear) {
            seriesName = ResManager.loadKDString("去年", "BoardDataHelper_31", "ssc-task-business", new Object[0]);
            selectFilter = sscId + DateHelper.getLastYear() + "-%";
            monthLength = 12;
        } else {
            seriesName = ResManager.loadKDString("今年", "BoardDataHelper_32", "ssc-task-business", new Object[0]);
            selectFilter = sscId + DateHelper.getCurYear() + "-%";
            monthLength = Calendar.getInstance().get(Calendar.MONTH) + 1;
        }
        MulSeriesData mulSeriesData = new MulSeriesData();
        data.addSeries(mulSeriesData);
        mulSeriesData.setName(seriesName);
        // Loads all cached records matching the center-and-year pattern once. Each month below
        // then scans this list for the record whose querydate falls in that month.
        List<DynamicObject> sscCurDyoList = DataHelper.getSscCurDyoFromCache(selectFilter, selectFilter + "-%");
        for (int i = 0; i < monthLength; i++) {
            boolean noData = true;
            String month;
            if (timeDimension == lastYear) {
                month = DateHelper.getLastYear() + '-' + String.format("%02d", i + 1);
            } else {
                month = DateHelper.getCurYear() + '-' + String.format("%02d", i + 1);
            }
            for (DynamicObject dyo : sscCurDyoList) {
                // Only the first record found for a month is used, because of the break below.
                if (month.equalsIgnoreCase(sdf.format(dyo.getDate("querydate")))) {
                    mulSeriesData.addData(StringUtils.isBlank(dyo.getString(field)) ? "0.0" : oneDecimalFormat.format(NumberUtils.toDouble(dyo.get(field) + "", 0.0)));
                    noData = false;
                    break;
                }
            }
            if (noData) {
                mulSeriesData.addData("0.0");
            }
        }
    }

    /**
     * Fills an x-axis and one value series from a JSON ranking on the monthly record, after
     * RankModel.fillNames resolves display names from the given entity and field. Nothing is added
     * when the record or the JSON is missing, or the list is empty.
     */
    private void fillCurMonthRankData(ChartData result, String jsonField,
                                      String entityNameForDescription, String descriptionField, String rankSeriesName) {
        DynamicObject curMonthDyo = DataHelper.getSscCurDyoFromCache(sscId, "2");
        if (curMonthDyo == null) {
            return;
        }

        String json = curMonthDyo.getString(jsonField);
        List<RankModel> rankModels;
        if (StringUtils.isNotBlank(json)
                && !(rankModels = JSON.parseArray(json, RankModel.class)).isEmpty()) {
            RankModel.fillNames(rankModels, entityNameForDescription, descriptionField);

            MulSeriesData mulSeriesData = new MulSeriesData();
            if (StringUtils.isNotBlank(rankSeriesName)) mulSeriesData.setName(rankSeriesName);

            List<String> xAxis = new ArrayList<>(rankModels.size());
            result.setxAxis(xAxis);

            result.addSeries(mulSeriesData);

            for (RankModel rankModel : rankModels) {
                Object rankValue = rankModel.getRankValue();
                double v = NumberUtils.toDouble(rankValue + "", 0d);
                // Zero or non-numeric ranking values are skipped, so the axis and the data stay
                // aligned and hold only non-zero entries.
                if (v == 0) {
                    continue;
                }
                xAxis.add(rankModel.getName());
                mulSeriesData.addData(rankValue);
            }
        }
    }

    /**
     * 构建用户组分类基础数据
     *
     * @return 树形转换后的Map对象
     */
    private ChartData c3009() {
        //获取当前用户的所属用户组(默认展开所有明细，若非则isShowGroupDetail改为true)
        long curUserId = RequestContext.get().getCurrUserId();
        // The root node carries the localized "all" label and TREE_ROOT as its id, with the user's
        // accessible classify nodes as its children.
        String text = ResManager.loadKDString("全部", "BoardDataHelper_109", "ssc-task-business",
                new Object[0]);
        TreeNode root = new TreeNode();
        root.setId(TREE_ROOT);
        root.setText(text);
        List<TreeNode> childrenNodeList = UserGroupHelper.generateClassifyNodeByOwnCtl(TREE_ROOT, this.sscId, curUserId, false);
        root.setChildren(childrenNodeList);

        // 转换为Map（包含id和children）
        Map<String, Object> userGroupClassifyTreeMap = convertTreeNodeToMap(root);
        // The tree is sent as a JSON string in a single data item of a series named
        // "userGroupClassifyJson", not as chart values.
        String userGroupClassifyData = SerializationUtils.toJsonString(userGroupClassifyTreeMap);
        MulSeriesData chartLabel = new MulSeriesData();
        chartLabel.setName("userGroupClassifyJson");
        chartLabel.addData(userGroupClassifyData);
        ChartData c3009 = new ChartData();
        c3009.setTitle(ResManager.loadKDString("用户组", "BoardDataHelper_110", "ssc-task-business", new Object[0]));
        c3009.addSeries(chartLabel);
        return c3009;
    }

    /**
     * 将 TreeNode 转换成 Map 结构
     */
    private Map<String, Object> convertTreeNodeToMap(TreeNode node) {
        // Recursive conversion: each node becomes a map with id and name. A "children" entry is
        // added only when the node has children, so leaf nodes carry no children key at all.
        if (node == null) return null;
        Map<String, Object> nodeMap = new HashMap<>();
        nodeMap.put("id", node.getId());
        nodeMap.put("name", node.getText());

        List<TreeNode> children = node.getChildren();
        if (children != null && !children.isEmpty()) {
            List<Map<String, Object>> childrenMaps = new ArrayList<>(children.size());
            for (TreeNode child : children) {
                childrenMaps.add(convertTreeNodeToMap(child));
            }
            nodeMap.put("children", childrenMaps);
        }

        return nodeMap;
    }
}
