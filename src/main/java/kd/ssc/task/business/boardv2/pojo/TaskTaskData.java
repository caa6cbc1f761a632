/*
 * Holds task counts for one shared-service center and turns them into chart data for two boards.
 * sscData feeds a four-bar to-do chart whose bars each carry a drill-down link. groupsData feeds a
 * per-classification chart with three series. For that chart, the current user's visible
 * user-group hierarchy is read from cache and each group's counts are summed under its
 * classification. Callers set sscId and the count arrays first, then call a toChart method.
 */
package kd.ssc.task.business.boardv2.pojo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.dto.UserGroupHierarchyDto;
import kd.ssc.task.business.boardv2.helper.DataHelper;
import kd.ssc.task.business.task.UserGroupHelper;

public class TaskTaskData {
    
    private static final Log log = LogFactory.getLog(TaskTaskData.class);
    
    private static final String TASK_BUSINESS = "ssc-task-business";
    
    private long sscId;
    
    /**
     * Indexed by DAILY, MONTHLY and YEARLY; neither chart method shown reads it.
     */
    private int[] taskCount = new int[3];
    
    public static final int DAILY = 0;
    
    public static final int MONTHLY = 1;
    
    public static final int YEARLY = 2;
    
    /**
     * Indexed by TO_UPLOAD_IMAGE through EXPIRE, the same order as the x-axis labels in
     * toChart1005 and as URL_PARAMS.
     */
    private int[] sscData = new int[4];
    
    public static final int TO_UPLOAD_IMAGE = 0;
    
    public static final int TO_BE_DIS = 1;
    
    public static final int PROCESSING = 2;
    
    public static final int EXPIRE = 3;

    /**
     * Maps a user-group id to three counts indexed by GROUP_PROCESSING, GROUP_EXPIRE and
     * GROUP_PAUSE, matching the series order in toChart1006.
     */
    private Map<Long, int[]> groupsData = new HashMap<>();
    
    public static final int GROUP_PROCESSING = 0;
    
    public static final int GROUP_EXPIRE = 1;
    
    public static final int GROUP_PAUSE = 2;
    
    public long getSscId() {
        return sscId;
    }

    public void setSscId(long sscId) {
        this.sscId = sscId;
    }

    public int[] getTaskCount() {
        return taskCount;
    }
    
    public void setTaskCount(int[] taskCount) {
        this.taskCount = taskCount;
    }

    public int[] getSscData() {
        return sscData;
    }

    public void setSscData(int[] sscData) {
        this.sscData = sscData;
    }

    public Map<Long, int[]> getGroupsData() {
        return groupsData;
    }
    
    public void setGroupsData(Map<Long, int[]> groupsData) {
        this.groupsData = groupsData;
    }

    /**
     * Link parameters for the to-upload-image, to-be-distributed, processing and expired bars; the ssc id is appended.
     */
    private final String[] URL_PARAMS = {"formId=task_administrate&billFormId=task_task&pooltype=3&sources=TaskBusinessManageIndexPlugin&usergroupid=-1" + getCaption() + "&sscid=",
                                             "formId=task_administrate&billFormId=task_task&pooltype=0&sources=TaskBusinessManageIndexPlugin&usergroupid=-1" + getCaption() + "&sscid=",
                                             "formId=task_administrate&billFormId=task_task&pooltype=1&sources=TaskBusinessManageIndexPlugin&usergroupid=-1" + getCaption() + "&sscid=",
                                             "formId=task_administrate&billFormId=task_task&pooltype=1&expire=2&sources=TaskBusinessManageIndexPlugin&usergroupid=-1" + getCaption() + "&sscid="};

    /**
     * Runs four times per instance while URL_PARAMS is initialized. It URL-encodes the localized
     * caption as UTF-8, and if the encoding is rejected it logs the error and keeps the raw text.
     */
    private String getCaption() {
        String encode = ResManager.loadKDString("任务管理","TaskTaskData_7",TASK_BUSINESS,new Object[0]);
        try {
            encode = URLEncoder.encode(encode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e);
        }

        return "&caption=" + encode;
    }

    /**
     * Builds one series with one value per sscData element, under four labels. It pairs each bar
     * with URL_PARAMS plus the ssc id; for example, with sscId 100 the last link ends in
     * "&sscid=100". The label, data and link lists line up only by position, so all three must
     * stay in the same order.
     */
    public ChartData toChart1005() {
        ChartDataURL chartData = new ChartDataURL();
        chartData.setTitle(ResManager.loadKDString("待办任务","TaskTaskData_0",TASK_BUSINESS,new Object[0]));
        List<String> xAxis = new ArrayList<>(4);
        chartData.setxAxis(xAxis);
        xAxis.add(ResManager.loadKDString("待上传影像","TaskTaskData_1",TASK_BUSINESS,new Object[0]));
        xAxis.add(ResManager.loadKDString("待分配","TaskTaskData_2",TASK_BUSINESS,new Object[0]));
        xAxis.add(ResManager.loadKDString("处理中","TaskTaskData_3",TASK_BUSINESS,new Object[0]));
        xAxis.add(ResManager.loadKDString("已超期","TaskTaskData_4",TASK_BUSINESS,new Object[0]));
        
        MulSeriesData mulSeriesData = new MulSeriesData();
        for (int d : sscData) {
            mulSeriesData.addData(d);
        }
        chartData.addSeries(mulSeriesData);
        chartData.setUrl(Arrays.stream(URL_PARAMS).map(p -> p + sscId).collect(Collectors.toList()));
        return chartData;
    }
    
    /**
     * Creates three empty series, then adds one column per classification returned for
     * curClassifyId, summing that classification's group counts into it.
     */
    public ChartData toChart1006(Long curClassifyId) {
        ChartData chartData = new ChartData();
        chartData.setTitle(ResManager.loadKDString("各组实时任务处理情况","TaskTaskData_5",TASK_BUSINESS,new Object[0]));
        List<String> xAxis = new ArrayList<>(4);
        chartData.setxAxis(xAxis);
        
        List<String> seriesName = Arrays.asList(ResManager.loadKDString("处理中","TaskTaskData_3",TASK_BUSINESS,new Object[0]),
                ResManager.loadKDString("已超期","TaskTaskData_4",TASK_BUSINESS,new Object[0]),ResManager.loadKDString("暂挂","TaskTaskData_6",TASK_BUSINESS,new Object[0]));
        for (int i = 0; i < 3; i++) {
            MulSeriesData mulSeriesData = new MulSeriesData();
            mulSeriesData.setName(seriesName.get(i));
            List<Object> dataList = new ArrayList<>();
            mulSeriesData.setData(dataList);
            chartData.addSeries(mulSeriesData);
        }
        // The hierarchy is looked up per current user, so the columns and totals depend on who is
        // signed in.
        long curUserId = RequestContext.get().getCurrUserId();
        UserGroupHierarchyDto userGroupHierarchyDto = UserGroupHelper.getRightMapByCache(sscId, curUserId, false, null);
        Map<Long, List<Long>> allChildrenMap = userGroupHierarchyDto.getAllChildrenMap();
        Map<DynamicObject, List<DynamicObject>> userGroupMap = DataHelper.getNextChildrenMapByCache(sscId, curUserId, curClassifyId, false, allChildrenMap);

        for(Map.Entry<DynamicObject, List<DynamicObject>> entry : userGroupMap.entrySet()) {
            DynamicObject classifyDyo = entry.getKey();
            xAxis.add(classifyDyo.getString("name"));
            // Appends a zero to all three series for the new column, so the group loop below can
            // keep adding into the last slot of each list.
            for (int i = 0; i < 3; i++) {
                ((MulSeriesData) chartData.getSeries().get(i)).addData(0);
            }
            List<DynamicObject> groups = entry.getValue();
            // sum the counts of all groups under this classification into its column
            for (DynamicObject group : groups) {
                Long pkValue = group.getLong("id");
                // A group missing from groupsData counts as zero in every series.
                int[] groupCounts = groupsData.getOrDefault(pkValue, new int[]{0, 0, 0});
                for (int i = 0; i < 3; i++) {
                    List<Object> data = ((MulSeriesData) chartData.getSeries().get(i)).getData();
                    // The list holds Objects, so the running total is parsed from its text, added
                    // to and stored back. For example, groups with counts {3,1,0} and {2,0,1} give
                    // processing 5, expired 1 and paused 1 for that classification.
                    data.set(data.size() - 1, Integer.parseInt(data.get(data.size() - 1).toString()) + groupCounts[i]);
                }
            }
        }
        return chartData;
    }

}
