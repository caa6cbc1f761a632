/*
 * Tests the work-bill save operation, which builds a form model in bos_formmeta from the bill's
 * panels and fields and binds it to an extension app of the bill's business app. The fixture is
 * loaded per test with a chosen cloud id. A first save creates the model, and a second save after
 * marking rows updates it in place. An app with an empty cloud id yields a validation error and no
 * model.
 */
package kd.ssc.task.business.workbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.DataLoader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class WorkBillSavePluginTest {

    @BeforeEach
    void reset() {
        DataStore.reset();
    }

    /** One field row; props is the property JSON written with ' for ". */
    private static String field(String type, String number, String props, String check) {
        // The props string is embedded as a JSON string value, so its ' quotes become escaped
        // double quotes; a check of "2" marks a field to leave out of the model.
        return "{\"fieldtype\": \"" + type + "\", \"fieldnumber\": \"" + number + "\", \"fieldname\": \"" + number
                + "\", \"isvisible\": true, \"ismust\": false, \"ispreset\": false, \"fcheckmeta\": \"" + check
                + "\", \"fieldpropertyjson_tag\": \"" + props.replace("'", "\\\"") + "\"}";
    }

    private static void load(String cloudId) throws Exception {
        // Panel base has an element id and adv an empty one; panel gone carries pcheckmeta "2" and
        // memo carries fcheckmeta "2", so none of their fields reach the model; field properties
        // refer to other fields by number.
        DataLoader.loadText("{\"entities\": {"
                + "\"bos_devportal_bizapp\": [{\"id\": \"APP1\", \"number\": \"ssc\", \"bizCloudId\": \"" + cloudId + "\"}],"
                + "\"task_workbill\": [{\"id\": 1, \"number\": \"wb1\", \"entityid\": \"WB1\","
                + " \"name\": {\"locale\": {\"zh_CN\": \"工单\", \"en_US\": \"Work bill\"}}, \"entryentity\": ["
                + "{\"seq\": 1, \"ptype\": \"0\", \"panelid\": \"mqK0FWAH2I\", \"pnumber\": \"base\", \"pname\": \"B\", \"pisvisible\": true,"
                + " \"subentryentity\": [" + field("Currency", "currency", "{}", "")
                + "," + field("Amount", "amount", "{'currencyFieldId':'currency','scale':2}", "")
                + "," + field("Text", "memo", "{}", "2") + "]},"
                + "{\"seq\": 2, \"ptype\": \"1\", \"panelid\": \"\", \"pnumber\": \"adv\", \"pname\": \"A\", \"pisvisible\": true,"
                + " \"subentryentity\": [" + field("Qty", "qty", "{'unitFieldId':'unit'}", "")
                + "," + field("Unit", "unit", "{'materielFieldId':'materiel'}", "")
                + "," + field("Materiel", "materiel", "{}", "")
                + "," + field("Account", "account", "{'refPeriodFieldId':'period','refAcctTableFieldId':'accttable'}", "")
                + "," + field("Basedata", "period", "{'baseEntityId':'bd_period'}", "")
                + "," + field("Basedata", "accttable", "{'baseEntityId':'bd_accttable'}", "") + "]},"
                + "{\"seq\": 3, \"ptype\": \"1\", \"panelid\": \"\", \"pnumber\": \"gone\", \"pname\": \"G\", \"pisvisible\": true,"
                + " \"pcheckmeta\": \"2\", \"subentryentity\": [" + field("Text", "lost", "{}", "")
                // A combo item's caption written as an object is parsed too.
                + "," + field("Combo", "kind", "{'items':[{'Caption':{'zh_CN':'甲'},'Value':'1'}],'defValue':'1'}", "") + "]}]}]}}");
    }

    private static OperationResult save() {
        // Saves the stored bill row itself, so edits must be put back into DataStore before
        // calling.
        return OperationServiceHelper.executeOperate("save", "task_workbill",
                new DynamicObject[]{DataStore.get("task_workbill", 1L)}, OperateOption.create());
    }

    /**
     * Keys rows of a model entry by their key in entry order, so key lists check both membership
     * and order.
     */
    private static Map<String, DynamicObject> byKey(DynamicObject form, String entry) {
        Map<String, DynamicObject> rows = new LinkedHashMap<>();
        form.getDynamicObjectCollection(entry).forEach(r -> rows.put(r.getString("key"), r));
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static Object setting(DynamicObject row, String name) {
        // Settings hold the parsed property JSON of a container or field.
        return ((Map<String, Object>) row.get("settings")).get(name);
    }

    @Test
    void saveCreatesThenUpdatesTheFormModel() throws Exception {
        load("CLOUD1");
        OperationResult result = save();
        assertTrue(result.isSuccess());

        // TaskPriorityHelper's lookup of a bill type finds the form.
        assertEquals(List.of("wb1"), QueryServiceHelper.query("bos_formmeta", "id,number",
                new QFilter[]{new QFilter("id", "in", List.of("WB1"))}).stream().map(r -> r.getString("number")).toList());
        // The model's id is the bill's entityid WB1, and its name keeps every locale of the bill
        // name.
        DynamicObject form = DataStore.get("bos_formmeta", "WB1");
        assertEquals(Map.of("zh_CN", "工单", "en_US", "Work bill"), form.get("name"));
        // Containers follow panel seq and are keyed by pnumber; base reuses its panel id as
        // element id, and adv gets entry key adv_e.
        Map<String, DynamicObject> containers = byKey(form, "containers");
        assertEquals(List.of("base", "adv"), List.copyOf(containers.keySet()));
        assertEquals("mqK0FWAH2I", containers.get("base").getString("elementid"));
        assertEquals("adv_e", setting(containers.get("adv"), "entryKey"));
        // memo, marked "2", and every field of the marked panel are left out.
        Map<String, DynamicObject> fields = byKey(form, "fields");
        assertEquals(List.of("currency", "amount", "qty", "unit", "materiel", "account", "period", "accttable"),
                List.copyOf(fields.keySet()));
        // References by field number in the properties are rewritten to the referenced field's
        // element id.
        assertEquals(fields.get("currency").getString("elementid"), setting(fields.get("amount"), "currencyFieldId"));
        assertEquals(fields.get("unit").getString("elementid"), setting(fields.get("qty"), "unitFieldId"));
        assertEquals(fields.get("materiel").getString("elementid"), setting(fields.get("unit"), "materielFieldId"));
        assertEquals(fields.get("period").getString("elementid"), setting(fields.get("account"), "refPeriodFieldId"));
        assertEquals(fields.get("accttable").getString("elementid"), setting(fields.get("account"), "refAcctTableFieldId"));
        // Kept to show that the second save reuses the same extension app.
        String extAppId = form.getString("bizappid");

        // The second save marks the amount and the advanced container "2": they leave the same model.
        DynamicObject bill = DataStore.get("task_workbill", 1L);
        // Index 1 of the base panel's fields is amount, and index 1 of the panels is adv.
        bill.getDynamicObjectCollection("entryentity").get(0).getDynamicObjectCollection("subentryentity").get(1).set("fcheckmeta", "2");
        bill.getDynamicObjectCollection("entryentity").get(1).set("pcheckmeta", "2");
        DataStore.put(bill);
        assertTrue(save().isSuccess());

        // The second save rewrites the single model row, leaving only base and currency; the two
        // app rows are the business app and the extension app made by the first save, so no second
        // app is created.
        assertEquals(1, DataStore.rows("bos_formmeta").size());
        form = DataStore.get("bos_formmeta", "WB1");
        assertEquals(List.of("base"), List.copyOf(byKey(form, "containers").keySet()));
        assertEquals(List.of("currency"), List.copyOf(byKey(form, "fields").keySet()));
        assertEquals(extAppId, form.getString("bizappid"));
        assertEquals(2, DataStore.rows("bos_devportal_bizapp").size());
    }

    @Test
    void noExtensionAppGivesOneErrorAndNoModel() throws Exception {
        // An app with an empty cloud id gets no extension app.
        load("");
        OperationResult result = save();

        // The bill itself still saves, but with one validation error ("error creating extension
        // app") and no model written.
        assertEquals(List.of(1L), result.getSuccessPkIds());
        assertEquals(1, result.getValidateResult().getErrorCount());
        assertEquals("创建扩展应用错误", result.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage());
        assertTrue(DataStore.rows("bos_formmeta").isEmpty());
    }
}
