/*
 * Runs the board facade against an in-memory store. setUp loads one fixed data set after filling
 * its date placeholders with today's keys. Each test then calls getDefaultBoard or
 * loadUserGroupChart and checks the returned BoardResult: its org list, permitted boards, carousel
 * interval and chart series, read by CHART key. The keys come from LocalDate.now(), so the stored
 * rows fall in the current day, month and year, and rows marked LAST fall in last year.
 */
package kd.ssc.task.business.boardv2.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.servicehelper.DataStore;
import kd.ssc.task.business.boardv2.pojo.BoardResult;
import kd.ssc.task.business.boardv2.pojo.ChartData;
import kd.ssc.task.business.boardv2.pojo.MulSeriesData;

class BoardDataHelperTest {

    /**
     * Reference to a stored entity by entity name and id; setUp formats it for bos_org 100 and
     * puts it wherever DATA says ORG.
     */
    private static final String REF = "{\"entity\": \"%s\", \"id\": %d}";

    /** Centre 100 with a classification (1) holding one user group (2); DAY, MONTH, YEAR, LAST are today's keys. */
    private static final String DATA = """
            {"user": 10,
             "entities": {
              "bos_org": [{"id": 100, "name": "SSC A", "fisscc": "1"}, {"id": 200, "name": "Org B", "fisscc": "0"}],
              "bos_user": [{"id": 10, "name": "Alice", "number": "U10"}],
              "task_usergroup": [
                {"id": 1, "name": "Class A", "isgroup": "1", "createorg": ORG},
                {"id": 2, "name": "Group A", "isgroup": "0", "createorg": ORG, "parent": {"entity": "task_usergroup", "id": 1}}],
              "som_task_ssc": [
                {"id": 501, "selectfilter": "100DAY", "timedim": "1", "querydate": {"date": "DAY"},
                 "taskcntall": 5, "taskcntdone": 3, "ssctaskauditcnt": 4, "creditlosecnt": 1, "subscoreratio": "25"},
                {"id": 502, "selectfilter": "100MONTH", "timedim": "2", "querydate": {"date": "MONTH-01"},
                 "taskcntall": 40, "taskcntdone": 30, "aveaging": "2.5", "billquality": "95.5",
                 "autounpasscnt": 1, "auditunpasscnt": 2, "rescancnt": 1,
                 "orgcreditloserankjson": "[{\\"id\\": 200, \\"totalSubScore\\": 6}]",
                 "billcreditloserankjson": "[{\\"entity\\": \\"bd_expenseitem\\", \\"id\\": 11, \\"totalSubScore\\": 2}]"},
                {"id": 503, "selectfilter": "100YEAR", "timedim": "3", "querydate": {"date": "YEAR-01-01"},
                 "taskcntall": 400, "taskcntdone": 380},
                {"id": 504, "selectfilter": "100LAST-06", "timedim": "2", "querydate": {"date": "LAST-06-01"}, "billquality": "90"}],
              "som_task_group": [
                {"id": 601, "usergroup": {"entity": "task_usergroup", "id": 2}, "selectfilter": "100MONTH2",
                 "costwaittime": 42, "taskload": 15, "taskcntall": 40, "taskcntundone": 7}],
              "task_taskhistory": [{"id": 701, "sscid": 100, "usergroup": {"entity": "task_usergroup", "id": 2},
                "pooltype": "2", "qualitysamplelibrary": 0, "coefficient": 4.5, "completetime": {"date": "MONTH-01"}}],
              "ssc_userondutytime": [{"id": 801, "sscid": 100, "groupid": 2, "userid": 10, "daten": {"date": "MONTH-01"},
                "dutytimebitset": "011111111111111111111111111111"}],
              "task_task": [
                {"id": 901, "sscid": 100, "pooltype": "3"},
                {"id": 902, "sscid": 100, "pooltype": "0"},
                {"id": 903, "sscid": 100, "pooltype": "1", "usergroup": {"entity": "task_usergroup", "id": 2}, "deadline": {"date": "2000-01-01"}},
                {"id": 904, "sscid": 100, "pooltype": "1", "usergroup": {"entity": "task_usergroup", "id": 2}, "pause": true},
                {"id": 905, "sscid": 999, "pooltype": "1"}],
              "som_wfnode": [
                {"id": 1001, "sscid": 100, "nodetype": "audit", "endtime": {"date": "MONTH-01"}, "duration": 7200000},
                {"id": 1002, "sscid": 100, "nodetype": "image", "endtime": {"date": "MONTH-01"}, "duration": 3600000},
                {"id": 1003, "sscid": 100, "nodetype": "image", "endtime": {"date": "LAST-06-01"}, "duration": 1}],
              "ssc_setting": [
                {"id": 1101, "ssc": ORG, "key": "board_cancarousel", "value": "true"},
                {"id": 1102, "ssc": ORG, "key": "carousel_interval", "value": "30"}],
              "ssc_orgrelation": [{"id": 1201, "ssc": ORG, "org": {"entity": "bos_org", "id": 200}}],
              "ssc_creditboardavgscore": [{"id": 1301, "company": {"entity": "bos_org", "id": 200}, "avgscore": 87.45}],
              "bd_expenseitem": [{"id": 11, "name": "Travel"}]}}
            """;

    /**
     * Each test starts from an empty store, so rows loaded inside one test cannot count in the
     * next.
     */
    @BeforeEach
    void setUp() throws Exception {
        DataStore.reset();
        LocalDate today = LocalDate.now();
        // ORG becomes the centre reference, DAY today's date, MONTH the year-month, YEAR this year
        // and LAST last year. So MONTH-01 is the first of this month, 100MONTH2 is centre 100,
        // this month, group 2, and LAST-06-01 is 1 June of last year.
        DataLoader.loadText(DATA.replace("ORG", String.format(REF, "bos_org", 100))
                .replace("DAY", today.toString()).replace("MONTH", today.toString().substring(0, 7))
                .replace("YEAR", String.valueOf(today.getYear())).replace("LAST", String.valueOf(today.getYear() - 1)));
    }

    /**
     * Returns the points of one series; the cast holds only for MulSeriesData series, and an index
     * past the series count throws.
     */
    private static List<Object> data(ChartData chart, int series) {
        return ((MulSeriesData) chart.getSeries().get(series)).getData();
    }

    @Test
    void overallBoardShowsTheCentresRowsGroupsAndLiveTasks() {
        // Centre id 0 leaves the choice to the helper; Org B has fisscc 0, so only SSC A (100) is
        // listed and checked.
        BoardResult result = new BoardDataHelper("som").getDefaultBoard(0L, true, "overall");

        assertEquals(Map.of(100L, "SSC A"), result.getOrg());
        assertEquals("100", result.getCheckedOrg());
        assertEquals(Arrays.asList("overall", "efficiency", "quality", "credit"), result.getPermBoard());
        assertEquals(30, result.getCarouselInterval());
        Map<String, ChartData> charts = result.getData();
        assertEquals(33, charts.size());
        // approval 2 h, image upload 1 h, shared audit from the month row
        assertEquals(Arrays.asList("2.0", "1.0", "2.5"), data(charts.get("CHART1001"), 0));
        // The axis names classification Class A, which holds group 2, rather than the group
        // itself.
        assertEquals(Arrays.asList("Class A"), charts.get("CHART1002").getxAxis());
        assertEquals(Arrays.asList("2.8"), data(charts.get("CHART1002"), 0));
        // Series 0, 1 and 2 come from the day, month and year rows 501, 502 and 503, each as total
        // then done.
        assertEquals(Arrays.asList(5L, 3L), data(charts.get("CHART1004"), 0));
        assertEquals(Arrays.asList(40L, 30L), data(charts.get("CHART1004"), 1));
        assertEquals(Arrays.asList(400L, 380L), data(charts.get("CHART1004"), 2));
        assertEquals(Arrays.asList(1, 1, 2, 1), data(charts.get("CHART1005"), 0));
        assertEquals(Arrays.asList(2), data(charts.get("CHART1006"), 0));
        assertEquals(Arrays.asList(1), data(charts.get("CHART1006"), 1));
        assertEquals(Arrays.asList(1), data(charts.get("CHART1006"), 2));
        // 4.5 tasks in 29 duty minutes: 4.5 * 60 / 29
        assertEquals(Arrays.asList("9.3"), data(charts.get("CHART1009"), 0));
        assertEquals(Arrays.asList("17.5"), data(charts.get("CHART1010"), 2));
        List<Object> lastYear = data(charts.get("CHART2002"), 0);
        // Series 0 holds last year by month; index 5 is June, filled from row 504's billquality
        // 90.
        assertEquals("90.0", lastYear.get(5));
        assertEquals("95.5", data(charts.get("CHART2002"), 1).get(LocalDate.now().getMonthValue() - 1));
        assertEquals(Arrays.asList("批退", "智能审核不通过", "退扫"), charts.get("CHART2003").getxAxis());
        // Row 502's three counts are 2, 1 and 1 out of 4, giving 50, 25 and 25 percent.
        assertEquals(Arrays.asList("50.0", "25.0", "25.0"), data(charts.get("CHART2003"), 0));
        // Org B comes from the org rank JSON of row 502, with its name read from bos_org 200.
        assertEquals(Arrays.asList("Org B"), charts.get("CHART3007").getxAxis());
        // credit-only charts stay empty on other boards
        assertTrue(charts.get("CHART3006").getSeries().isEmpty());
        assertTrue(charts.get("CHART3008").getSeries().isEmpty());
        assertTrue(String.valueOf(data(charts.get("CHART3009"), 0).get(0)).contains("Class A"));
    }

    @Test
    void creditBoardBuildsTheCreditOnlyCharts() {
        // A null constructor argument and an explicit centre id still build the board; the credit
        // board fills the charts left empty above.
        Map<String, ChartData> charts = new BoardDataHelper(null).getDefaultBoard(100L, false, "credit").getData();

        // The bill rank JSON points at bd_expenseitem 11, so the axis shows Travel and the series
        // its score 2 as text.
        assertEquals(Arrays.asList("Travel"), charts.get("CHART3006").getxAxis());
        assertEquals(Arrays.asList("2"), data(charts.get("CHART3006"), 0));
        // Rank, company name, and the average score 87.45 printed with one decimal.
        assertEquals(Arrays.asList(1, "Org B", "87.5"), data(charts.get("CHART3008"), 0));
    }

    @Test
    void userWithNoCentreGetsOnlyTheOrgListAndCheckedOrgZero() {
        DataStore.delete("bos_org", 100L);

        BoardResult result = new BoardDataHelper("som").getDefaultBoard(0L, true, "overall");

        assertTrue(result.getOrg().isEmpty());
        // With no centre the checked org falls back to the text 0 and every other part stays empty
        // or zero.
        assertEquals("0", result.getCheckedOrg());
        assertTrue(result.getPermBoard().isEmpty());
        assertTrue(result.getData().isEmpty());
        assertEquals(0, result.getCarouselInterval());
    }

    @Test
    void processDurationParameterChoosesTheNodesShown() throws Exception {
        // Limits the duration chart to the image and ssc nodes, and sets interval -1 next to a
        // custom time of 45.
        DataLoader.loadText("{\"entities\": {\"task_param\": [{\"id\": 1, \"name\": \"fullProcessDurationDisplay\", \"value\": \"image,ssc\"}],"
                + " \"ssc_setting\": [{\"id\": 1102, \"ssc\": 100, \"key\": \"carousel_interval\", \"value\": \"-1\"},"
                + " {\"id\": 1103, \"ssc\": 100, \"key\": \"carousel_custom_time\", \"value\": \"45\"}]}}");

        BoardResult result = new BoardDataHelper("som").getDefaultBoard(100L, true, "overall");

        // A node left out keeps its slot as an empty label and value, so the positions match the
        // full chart.
        assertEquals(Arrays.asList("", "影像上传", "共享审核"), result.getData().get("CHART1001").getxAxis());
        assertEquals(Arrays.asList("", "1.0", "2.5"), data(result.getData().get("CHART1001"), 0));
        // Interval -1 makes the board use carousel_custom_time instead.
        assertEquals(45, result.getCarouselInterval());

        // A blank parameter selects no node, and the chart then has no series at all.
        DataLoader.loadText("{\"entities\": {\"task_param\": [{\"id\": 1, \"name\": \"fullProcessDurationDisplay\", \"value\": \" \"}]}}");
        ChartData empty = new BoardDataHelper("som").getDefaultBoard(100L, true, "overall").getData().get("CHART1001");
        assertTrue(empty.getSeries().isEmpty());
    }

    @Test
    void userGroupChartsListTheGroupsUnderAClassification() {
        BoardDataHelper helper = new BoardDataHelper("som");
        // Each case pairs a chart type code with the chart key it yields and the expected first
        // value.
        String[][] cases = {{"1", "CHART1002", "2.8"}, {"2", "CHART1006", "2"}, {"3", "CHART1009", "9.3"}, {"4", "CHART1010", "40"}};
        for (String[] c : cases) {
            BoardResult result = helper.loadUserGroupChart(100L, 1L, c[0]);
            assertEquals(1, result.getData().size(), c[1]);
            ChartData chart = result.getData().get(c[1]);
            assertEquals(Arrays.asList("Group A"), chart.getxAxis(), c[1]);
            assertEquals(c[2], String.valueOf(data(chart, 0).get(0)), c[1]);
        }

        // An unknown type code returns no chart but still reports the four permitted boards.
        BoardResult unknown = helper.loadUserGroupChart(100L, 1L, "5");
        assertTrue(unknown.getData().isEmpty());
        assertEquals(4, unknown.getPermBoard().size());
    }
}
