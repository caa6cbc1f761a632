package kd.ssc.task.business.workbill.builder;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.task.business.workbill.WorkBillConfigDTO;
import kd.ssc.task.business.workbill.containercfg.ContainerApCfg;
import kd.ssc.task.business.workbill.fieldcfg.FieldApCfg;

/**
 * Creates or updates a work bill's form model in the form metadata (bos_formmeta). The record
 * keeps the form's id, number and name, with the model's containers and fields as entries. Each
 * entry row holds the element's id, key and type, and its settings as a map. Containers and
 * fields are matched by key; those on the delete lists are removed.
 */
public class BillFormModelBuilder {

    private static final String FORM_META = "bos_formmeta";
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    private final WorkBillConfigDTO billConfig;

    public BillFormModelBuilder(WorkBillConfigDTO billConfig) {
        this.billConfig = billConfig;
    }

    public void createBillFormModel() {
        String formId = billConfig.getFormId();
        QFilter filter = StringUtils.isNotEmpty(formId) ? new QFilter("id", "=", formId)
                : new QFilter("number", "=", billConfig.getFormNumber());
        DynamicObject formMeta = BusinessDataServiceHelper.loadSingle(FORM_META, new QFilter[]{filter});
        if (formMeta == null) {
            formMeta = BusinessDataServiceHelper.newDynamicObject(FORM_META);
            formMeta.set("id", StringUtils.isNotEmpty(formId) ? formId : DB.genStringIds(FORM_META, 1)[0]);
        }
        formMeta.set("number", billConfig.getFormNumber());
        formMeta.set("name", billConfig.getFormName());
        formMeta.set("bizappid", billConfig.getBizAppId());
        formMeta.set("dbroute", billConfig.getDBRoute());
        formMeta.set("tablename", billConfig.getTableName());

        DynamicObjectCollection containers = formMeta.getDynamicObjectCollection("containers");
        DynamicObjectCollection fields = formMeta.getDynamicObjectCollection("fields");
        for (ContainerApCfg delContainer : billConfig.getDelContainerCfgLi()) {
            containers.removeIf(row -> delContainer.getKey().equals(row.getString("key")));
            fields.removeIf(row -> delContainer.getKey().equals(row.getString("containerkey")));
        }
        for (ContainerApCfg container : billConfig.getContainerCfgLi()) {
            Map<String, Object> settings = settingsOf(container);
            settings.keySet().removeAll(Arrays.asList("fieldCfgLi", "delFieldCfgLi"));
            setElement(containers, container.getId(), container.getKey(), container, settings);
            for (FieldApCfg delField : container.getDelFieldCfgLi()) {
                fields.removeIf(row -> delField.getKey().equals(row.getString("key")));
            }
            for (FieldApCfg field : container.getFieldCfgLi()) {
                setElement(fields, field.getId(), field.getKey(), field, settingsOf(field))
                        .set("containerkey", container.getKey());
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{formMeta});
    }

    /**
     * An element's settings: the values of all its config's fields, by name.
     */
    private static Map<String, Object> settingsOf(Object cfg) {
        return MAPPER.convertValue(cfg, new TypeReference<Map<String, Object>>() { });
    }

    /**
     * Writes one element into the row of the same key, adding the row when there is none.
     */
    private static DynamicObject setElement(DynamicObjectCollection rows, String id, String key, Object cfg, Map<String, Object> settings) {
        DynamicObject row = rows.stream().filter(r -> key.equals(r.getString("key"))).findFirst().orElseGet(rows::addNew);
        row.set("elementid", id);
        row.set("key", key);
        row.set("type", cfg.getClass().getSimpleName());
        row.set("settings", settings);
        return row;
    }
}
