/*
 * Checks the entity-driven factor engine against in-memory ssc_workload rows. Each test reloads
 * the store, then asks for a factor over January 2024 for centre 100: per user, for a group
 * classification, or with no field mapping. Rows from another centre or month, or rows that fail a
 * factor's condition, must not count.
 */
package kd.ssc.task.business.achieve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DataStore;
import kd.ssc.task.business.achieve.factor.EntityFactorCompute;
import kd.ssc.task.business.achieve.factor.IFactorComputeEngine;

/** Factors configured on an entity of the test's own, ssc_workload. */
class EntityFactorComputeTest {

    // the user-group mapping sits under a key of its own and is found by its fieldKey
    private static final String MAPPING = """
            {\\"accesstime\\": {\\"fieldNumber\\": \\"bizdate\\"}, \\"user\\": {\\"fieldNumber\\": \\"handler\\"}, \\"ssc\\": {\\"fieldNumber\\": \\"ssc\\"}, \
            \\"grp\\": {\\"fieldKey\\": \\"usergroup\\", \\"fieldNumber\\": \\"usergroup\\"}}""";

    /**
     * String.format puts MAPPING into each %1$s, so F1, F2 and F4 share one mapping and F3 has
     * none. F1 alone filters on billstatus C.
     */
    private static final String DATA = """
            {"user": 10, "entities": {
              "bos_entityobject": [{"id": 1, "number": "ssc_workload"}],
              "ssc_calculationfactor": [
                {"id": 901, "number": "F1", "entityobject": {"entity": "bos_entityobject", "id": 1},
                 "aggmode": "sum", "aggfieldnumber": "amount", "fieldmapping": "%1$s",
                 "conditionjson": "{\\"filterRow\\": [{\\"fieldName\\": \\"billstatus\\", \\"compareType\\": \\"=\\", \\"value\\": [\\"C\\"]}]}"},
                {"id": 902, "number": "F2", "entityobject": {"entity": "bos_entityobject", "id": 1},
                 "aggmode": "count", "aggfieldnumber": "handler", "fieldmapping": "%1$s"},
                {"id": 903, "number": "F3", "entityobject": {"entity": "bos_entityobject", "id": 1},
                 "aggmode": "sum", "aggfieldnumber": "amount"},
                {"id": 904, "number": "F4", "entityobject": {"entity": "bos_entityobject", "id": 1},
                 "aggmode": "min", "aggfieldnumber": "amount", "fieldmapping": "%1$s"}],
              "task_usergroup": [
                {"id": 50, "isgroup": "1", "createorg": {"entity": "bos_org", "id": 100}},
                {"id": 51, "isgroup": "0", "createorg": {"entity": "bos_org", "id": 100}, "parent": {"entity": "task_usergroup", "id": 50}},
                {"id": 52, "isgroup": "0", "createorg": {"entity": "bos_org", "id": 100}, "parent": {"entity": "task_usergroup", "id": 50}}],
              "ssc_workload": [
                {"id": 1, "handler": 10, "ssc": 100, "usergroup": 51, "bizdate": {"date": "2024-01-02"}, "amount": 5.5, "billstatus": "C"},
                {"id": 2, "handler": 10, "ssc": 100, "usergroup": 51, "bizdate": {"date": "2024-01-03"}, "amount": 2.5, "billstatus": "C"},
                {"id": 3, "handler": 10, "ssc": 100, "usergroup": 52, "bizdate": {"date": "2024-01-04"}, "amount": 100.0, "billstatus": "A"},
                {"id": 4, "handler": 11, "ssc": 100, "usergroup": 52, "bizdate": {"date": "2024-01-05"}, "amount": 4.0, "billstatus": "C"},
                {"id": 5, "handler": 11, "ssc": 200, "usergroup": 52, "bizdate": {"date": "2024-01-05"}, "amount": 7.0, "billstatus": "C"},
                {"id": 6, "handler": 11, "ssc": 100, "usergroup": 52, "bizdate": {"date": "2024-02-05"}, "amount": 9.0, "billstatus": "C"}]}}""";

    /**
     * A single engine serves every test; each test gets fresh data from the reset in setUp.
     */
    private final IFactorComputeEngine engine = EntityFactorCompute.getInstance();
    private Date start;
    private Date end;

    @BeforeEach
    void setUp() throws Exception {
        // Clears rows left by the previous test before loading, so totals start fresh.
        DataStore.reset();
        DataLoader.loadText(String.format(DATA, MAPPING));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        start = format.parse("2024-01-01 00:00:00");
        // Row 6, dated 5 February, falls outside this window.
        end = format.parse("2024-01-31 23:59:59");
    }

    @Test
    void sumFactorPerUserWithConditionAndCentre() {
        // Users 10 and 11 have rows; user 12 has none, which shows what the engine returns for a
        // user with no data.
        Map<Long, Object> values = engine.batchComputeFactor(100L, 901L, "2", new LinkedHashSet<>(List.of(10L, 11L, 12L)), start, end);

        // User 10 gets 5.5 + 2.5 = 8.0; row 3's 100.0 has status A and fails F1's condition.
        // compareTo ignores scale, so 8.0 and 8.00 both pass.
        assertEquals(0, new BigDecimal("8.0").compareTo((BigDecimal) values.get(10L)));
        // User 11 gets only row 4: row 5 belongs to centre 200 and row 6 is dated February.
        assertEquals(0, new BigDecimal("4.0").compareTo((BigDecimal) values.get(11L)));
        // A user with no rows gets Integer 0, not a BigDecimal, so the value is compared directly.
        assertEquals(0, values.get(12L));
    }

    @Test
    void factorOfAClassificationAggregatesTheRowsOfItsGroups() {
        // classification 50: group 51 has 5.5 and 2.5, group 52 has 4.0 and, not done, 100.0
        assertEquals(0, new BigDecimal("12.0").compareTo((BigDecimal) engine.computeFactorValue(100L, 901L, "4", 50L, start, end)));
        // F4 has no condition, so row 3's 100.0 is included, but the minimum of 5.5, 2.5, 100.0
        // and 4.0 is still 2.5.
        assertEquals(0, new BigDecimal("2.5").compareTo((BigDecimal) engine.computeFactorValue(100L, 904L, "4", 50L, start, end)));
    }

    @Test
    void countFactorOnTheAssessFieldCountsRows() {
        Map<Long, Object> values = engine.batchComputeFactor(100L, 902L, "2", new LinkedHashSet<>(List.of(10L, 11L)), start, end);

        // F2 counts without a condition. User 10 has rows 1, 2 and 3, including status A; user 11
        // has only row 4. The counts are Integer values.
        assertEquals(Map.of(10L, 3, 11L, 1), values);
    }

    @Test
    void factorWithoutFieldMappingIsRejected() {
        // F3 is the only factor without a fieldmapping, and the engine throws KDException with the
        // message checked below.
        KDException e = assertThrows(KDException.class, () -> engine.computeFactorValue(100L, 903L, "2", 10L, start, end));

        assertEquals("计算因子不存在字段映射。", e.getMessage());
    }
}
