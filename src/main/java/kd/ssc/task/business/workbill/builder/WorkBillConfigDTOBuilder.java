/*
 * Builds a WorkBillConfigDTO from a work-bill DynamicObject. Form-level values come from the
 * header, each row of "entryentity" becomes a panel config, and each row of that panel's
 * "subentryentity" becomes a field config. Field configs come from a switch on the "fieldtype"
 * string, which calls a per-type factory; the factory parses the row's JSON property string with
 * fastjson and copies only the keys it finds. Factories for fields that point at other fields
 * record the referenced field numbers in a map. createFieldApCfgs turns those numbers into field
 * ids as rows are read, using a second map that setCommonProperty fills. Rows whose check-meta
 * value is "2" go to separate delete lists at both panel and field level, so the DTO carries kept
 * and deleted items apart.
 */
package kd.ssc.task.business.workbill.builder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.RefProp;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.util.StringUtils;
import kd.ssc.task.business.workbill.WorkBillConfigDTO;
import kd.ssc.task.business.workbill.containercfg.AdvConApCfg;
import kd.ssc.task.business.workbill.containercfg.ContainerApCfg;
import kd.ssc.task.business.workbill.containercfg.FieldsetPanelApCfg;
import kd.ssc.task.business.workbill.fieldcfg.AccountFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.AmountFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.AssistantFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.BasedataFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.BigIntFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.BillNoFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.BillStatusFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.CheckBoxFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.ComboFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.CreateDateFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.CreaterFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.CurrencyFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.CustomerFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.DateFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.DateRangeFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.DateTimeFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.DecimalFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.FieldApCfg;
import kd.ssc.task.business.workbill.fieldcfg.IntegerFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.LargeTextFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.MaterielFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.ModifierFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.ModifyDateFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.MulComboFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.MuliLangTextFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.OrgFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.PriceFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.QtyFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.SupplierFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.TextAreaFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.TextFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.TimeFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.TimeRangeFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.UnitFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.UserFieldCfg;

/**
 * A holder of static conversion methods with no state of its own beyond three constants. All
 * per-call state lives in local lists and maps that are passed from method to method.
 */
public class WorkBillConfigDTOBuilder {

    /**
     * Name handed to DBRoute.of; the DTO stores the route key derived from it, not this string
     * itself.
     */
    private static final String SSC = "ssc";
    /**
     * Panel ids that parseContainerCfg compares case-insensitively. A fieldset panel whose panelid
     * equals either one is marked preset and keeps that id. Other fieldset panels get neither
     * setting.
     */
    private static final String BASE_INFO_PANEL_ID = "mqK0FWAH2I";
    private static final String VOUCHER_INFO_PANEL_ID = "afICmAMcxB";

    /**
     * Public entry point. It reads name, number and entityid from the header and builds the table
     * name by prefixing the form number; for example, number "ab_bill" gives table "t_ab_bill". It
     * then fills both panel lists through parseContainerCfg before returning. Every value comes
     * straight from workBill except the route key and the table name.
     */
    public static WorkBillConfigDTO createWorkBillConfigDTO(String bizAppId, DynamicObject workBill) {
        // Read as a raw Object because the stored name may be a LocaleString, an OrmLocaleValue or
        // a plain String, and convert2LocaleName accepts any of them.
        Object formName = workBill.get("name");
        String formNumber = workBill.getString("number");
        WorkBillConfigDTO billConfig = new WorkBillConfigDTO(bizAppId);
        billConfig.setFormName(convert2LocaleName(formName));
        billConfig.setFormNumber(formNumber);
        // Stores the key that DBRoute derives for the constant.
        billConfig.setDBRoute(DBRoute.of(SSC).getRouteKey());
        billConfig.setTableName("t_" + formNumber);
        billConfig.setFormId(workBill.getString("entityid"));
        // Runs last, once the DTO exists, because it writes both panel lists onto billConfig
        // instead of returning them.
        parseContainerCfg(workBill, billConfig);
        return billConfig;
    }

    /**
     * Walks entryentity in collection order and makes one panel config per row. No row is skipped,
     * so the kept and deleted lists together hold exactly one entry per row.
     */
    private static void parseContainerCfg(DynamicObject dynamicObject, WorkBillConfigDTO billConfig) {
        DynamicObjectCollection collections = dynamicObject.getDynamicObjectCollection("entryentity");
        List<ContainerApCfg> containerApCfgs = new ArrayList<>();
        List<ContainerApCfg> delContainerApCfgs = new ArrayList<>();
        for (DynamicObject obj : collections) {
            String panelType = obj.getString("ptype");
            String panelId = obj.getString("panelid");
            ContainerApCfg containerApCfg = null;
            // Only ptype "0" gives a fieldset panel. Any other value, including an empty string,
            // gives an advanced container config.
            if (panelType.equalsIgnoreCase("0")) {
                FieldsetPanelApCfg fieldsetPanelApCfg = new FieldsetPanelApCfg();
                // Preset status and id are set only for the two known panel ids. Other fieldset
                // panels keep whatever defaults FieldsetPanelApCfg has.
                if (panelId.equalsIgnoreCase(BASE_INFO_PANEL_ID)
                        || panelId.equalsIgnoreCase(VOUCHER_INFO_PANEL_ID)) {
                    fieldsetPanelApCfg.setPreset(true);
                    fieldsetPanelApCfg.setId(panelId);
                }
                containerApCfg = fieldsetPanelApCfg;
            } else {
                containerApCfg = new AdvConApCfg();
            }
            // Key, name, order and visibility are copied for both panel kinds, after the
            // kind-specific setup above.
            containerApCfg.setKey(obj.getString("pnumber"));
            containerApCfg.setName(convert2LocaleName(obj.get("pname")));
            containerApCfg.setIndex(obj.getInt("seq"));
            // Stored inverted: pisvisible true gives hidden false, and the reverse.
            containerApCfg.setHidden(!obj.getBoolean("pisvisible"));

            String pCheckMeta = obj.getString("pcheckmeta");

            // Builds this panel's fields with fresh lookup maps inside createFieldApCfgs. As a
            // result, field references are resolved only against fields in the same
            // subentryentity, never across panels.
            Map<String, List<FieldApCfg>> fieldApCfgs = createFieldApCfgs(obj.getDynamicObjectCollection("subentryentity"));
            // The returned map always holds both keys, so neither list is null, though either may
            // be empty.
            List<FieldApCfg> delFieldCfgLi = fieldApCfgs.get("del");
            List<FieldApCfg> fieldCfgLi = fieldApCfgs.get("update");
            containerApCfg.setDelFieldCfgLi(delFieldCfgLi);
            containerApCfg.setFieldCfgLi(fieldCfgLi);

            // Check-meta "2" sends the panel to the delete list; any other value, or none, keeps
            // it. Its fields were built first, so a deleted panel still carries its own kept and
            // deleted field lists.
            if ("2".equals(pCheckMeta)) {
                delContainerApCfgs.add(containerApCfg);
            } else {
                containerApCfgs.add(containerApCfg);
            }
        }

        // Both lists are set on the DTO even when empty.
        billConfig.setContainerCfgLi(containerApCfgs);
        billConfig.setDelContainerCfgLi(delContainerApCfgs);
    }

    /**
     * Public method that converts one panel's field rows into a map with exactly two entries,
     * "update" and "del"; hence the initial capacity of 2. The two helper maps live only for this
     * call and are shared with the factories, setCommonProperty and setRefProperty.
     */
    public static Map<String, List<FieldApCfg>> createFieldApCfgs(DynamicObjectCollection dynamicObjects) {
        Map<String, List<FieldApCfg>> result = new HashMap<>(2);
        // Both lists are sized to the row count, the most entries either can ever hold.
        List<FieldApCfg> fieldApCfgs = new ArrayList<>(dynamicObjects.size());
        List<FieldApCfg> delFieldApCfgs = new ArrayList<>(dynamicObjects.size());
        // Filled only by the factories of fields that point at other fields. Each value lists
        // field numbers in a fixed order per type; for example, Account stores the period number
        // first and the account-table number second.
        Map<FieldApCfg, List<String>> fieldCfgFNumber = new HashMap<>();
        // Filled by setCommonProperty with field number to config id. If two rows repeat a field
        // number, the later row's id replaces the earlier one.
        Map<String, String> fNumberIdMap = new HashMap<>();

        for (DynamicObject field : dynamicObjects) {
            String fieldType = field.getString("fieldtype");
            String fieldProperty = field.getString("fieldpropertyjson_tag");
            FieldApCfg fieldApCfg = null;
            // Dispatch is on the exact, case-sensitive type string. Only the Account, Unit,
            // Amount, Qty, Price and Assistant factories receive fieldCfgFNumber, since only they
            // record references. A type not listed here leaves fieldApCfg null, and that row is
            // dropped from both lists.
            switch (fieldType) {
                case "Text":
                    fieldApCfg = createTextFieldCfg(fieldProperty);
                    break;
                case "LargeText":
                    fieldApCfg = createLargeTextFieldCfg(fieldProperty);
                    break;
                case "TextArea":
                    fieldApCfg = createTextAreaFieldCfg(fieldProperty);
                    break;
                case "MuliLangText":
                    fieldApCfg = createMultLangTextFieldCfg(fieldProperty);
                    break;
                case "Date":
                    fieldApCfg = createDateFieldCfg(fieldProperty);
                    break;
                case "DateTime":
                    fieldApCfg = createDateTimeFieldCfg(fieldProperty);
                    break;
                case "DateRange":
                    fieldApCfg = createDateRangeFieldCfg(fieldProperty);
                    break;
                case "Time":
                    fieldApCfg = createTimeFieldCfg(fieldProperty);
                    break;
                case "TimeRange":
                    fieldApCfg = createTimeRangeFieldCfg(fieldProperty);
                    break;
                case "CheckBox":
                    fieldApCfg = createCheckBoxFieldCfg(fieldProperty);
                    break;
                case "Combo":
                    fieldApCfg = createComboFieldCfg(fieldProperty);
                    break;
                case "MulCombo":
                    fieldApCfg = createMultComboFieldCfg(fieldProperty);
                    break;
                case "Basedata":
                    fieldApCfg = createBaseDataFieldCfg(fieldProperty);
                    break;
                case "User":
                    fieldApCfg = createUserFieldCfg(fieldProperty);
                    break;
                case "Org":
                    fieldApCfg = createOrgFieldCfg(fieldProperty);
                    break;
                case "Currency":
                    fieldApCfg = createCurrencyFieldCfg(fieldProperty);
                    break;
                case "Account":
                    fieldApCfg = createAccountFieldCfg(fieldProperty, fieldCfgFNumber);
                    break;
                case "Customer":
                    fieldApCfg = createCustomerFieldCfg(fieldProperty);
                    break;
                case "Supplier":
                    fieldApCfg = createSupplierFieldCfg(fieldProperty);
                    break;
                case "Materiel":
                    fieldApCfg = createMaterielFieldCfg(fieldProperty);
                    break;
                case "Unit":
                    fieldApCfg = createUnitFieldCfg(fieldProperty, fieldCfgFNumber);
                    break;
                case "Decimal":
                    fieldApCfg = createDecimalFieldCfg(fieldProperty);
                    break;
                case "Integer":
                    fieldApCfg = createIntegerFieldCfg(fieldProperty);
                    break;
                case "BigInt":
                    fieldApCfg = createBigIntegerFieldCfg(fieldProperty);
                    break;
                case "Amount":
                    fieldApCfg = createAmountFieldCfg(fieldProperty, fieldCfgFNumber);
                    break;
                case "Qty":
                    fieldApCfg = createQtyFieldCfg(fieldProperty, fieldCfgFNumber);
                    break;
                case "Price":
                    fieldApCfg = createPriceFieldCfg(fieldProperty, fieldCfgFNumber);
                    break;
                case "BillNo":
                    fieldApCfg = createBillNoFieldCfg(fieldProperty);
                    break;
                case "BillStatus":
                    fieldApCfg = createBillStatusFieldCfg(fieldProperty);
                    break;
                case "CreateDate":
                    fieldApCfg = createCreateDateFieldCfg(fieldProperty);
                    break;
                case "ModifyDate":
                    fieldApCfg = createModifyDateFieldCfg(fieldProperty);
                    break;
                case "Modifier":
                    fieldApCfg = createModifierFieldCfg(fieldProperty);
                    break;
                case "Creater":
                    fieldApCfg = createCreaterFieldCfg(fieldProperty);
                    break;
                case "Assistant":
                    fieldApCfg = createAssistantFieldCfg(fieldProperty, fieldCfgFNumber);
                    break;
                default:
                    break;
            }

            // Common row values are applied only to configs that a factory produced.
            if (fieldApCfg != null) {
                String fieldCheckMeta = field.getString("fcheckmeta");
                // Field order comes from the row's seq column, not from its position in the
                // collection.
                fieldApCfg.setIndex(field.getInt("seq"));
                // Must run before setRefProperty. It records this field's number and id, so a
                // reference to this very field already resolves in the same pass.
                setCommonProperty(fieldApCfg, field, fNumberIdMap);
                // Re-resolves every recorded reference after each field, so row order does not
                // matter. Example: Amount row A cites currency number "cur". After row A, the
                // lookup for "cur" gives null; once the Currency row "cur" is read, A gets that
                // row's id. The last call runs after the last built field, so each reference ends
                // up resolved against the whole collection.
                setRefProperty(fieldCfgFNumber, fNumberIdMap);

                // Same "2" rule as for panels. A deleted field still had its id recorded, so other
                // fields in the panel can still resolve references to it.
                if ("2".equals(fieldCheckMeta)) {
                    delFieldApCfgs.add(fieldApCfg);
                } else {
                    fieldApCfgs.add(fieldApCfg);
                }
            }
        }

        result.put("update", fieldApCfgs);
        result.put("del", delFieldApCfgs);
        return result;
    }

    /**
     * Plain text fields take all their settings from setTextCommonProperty, which also returns
     * early on a null parse result.
     */
    private static FieldApCfg createTextFieldCfg(String fieldJsonString) {
        TextFieldCfg textFieldCfg = new TextFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setTextCommonProperty(textFieldCfg, jsonObject);
        return textFieldCfg;
    }

    /**
     * LargeTextFieldCfg is a TextFieldCfg subtype, as the call below requires, so it takes the
     * same text settings with nothing extra.
     */
    private static FieldApCfg createLargeTextFieldCfg(String fieldJsonString) {
        LargeTextFieldCfg largeTextFieldCfg = new LargeTextFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setTextCommonProperty(largeTextFieldCfg, jsonObject);
        return largeTextFieldCfg;
    }

    /**
     * Text areas also take only the shared text settings.
     */
    private static FieldApCfg createTextAreaFieldCfg(String fieldJsonString) {
        TextAreaFieldCfg textAreaFieldCfg = new TextAreaFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setTextCommonProperty(textAreaFieldCfg, jsonObject);
        return textAreaFieldCfg;
    }

    /**
     * Adds the gl and mutiLine flags on top of the text settings; absent keys leave the config's
     * defaults. The early return on a null parse result skips both steps.
     */
    private static FieldApCfg createMultLangTextFieldCfg(String fieldJsonString) {
        MuliLangTextFieldCfg muliLangTextFieldCfg = new MuliLangTextFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        if (jsonObject == null) {
            return muliLangTextFieldCfg;
        }
        setTextCommonProperty(muliLangTextFieldCfg, jsonObject);
        Boolean gl = jsonObject.getBoolean("gl");
        Boolean mutiLine = jsonObject.getBoolean("mutiLine");
        if (gl != null) {
            muliLangTextFieldCfg.setGl(gl);
        }
        if (mutiLine != null) {
            muliLangTextFieldCfg.setMutiLine(mutiLine);
        }
        return muliLangTextFieldCfg;
    }

    /**
     * DateTime, Date, CreateDate and ModifyDate configs all go through setDateTimeCommonProperty,
     * which the compiler allows only because each is a DateTimeFieldCfg.
     */
    private static FieldApCfg createDateTimeFieldCfg(String fieldJsonString) {
        DateTimeFieldCfg dateTimeFieldCfg = new DateTimeFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDateTimeCommonProperty(dateTimeFieldCfg, jsonObject);
        return dateTimeFieldCfg;
    }

    /**
     * A date field reads exactly the same keys as a date-time field.
     */
    private static FieldApCfg createDateFieldCfg(String fieldJsonString) {
        DateFieldCfg dateFieldCfg = new DateFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDateTimeCommonProperty(dateFieldCfg, jsonObject);
        return dateFieldCfg;
    }

    /**
     * Date ranges have their own reader instead of the date-time one. defValue and the two field
     * names are written even when absent, so they can be null. The two field keys are set only
     * when non-empty, and regionType only when present; otherwise the config's defaults remain.
     */
    private static FieldApCfg createDateRangeFieldCfg(String fieldJsonString) {
        DateRangeFieldCfg dateRangeFieldCfg = new DateRangeFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        if (jsonObject == null) {
            return dateRangeFieldCfg;
        }

        String defValue = jsonObject.getString("defValue");
        String startDateFieldKey = jsonObject.getString("startDateFieldKey");
        String startDateFieldName = jsonObject.getString("startDateFieldName");
        String endDateFieldKey = jsonObject.getString("endDateFieldKey");
        String endDateFieldName = jsonObject.getString("endDateFieldName");
        Integer regionType = jsonObject.getInteger("regionType");

        dateRangeFieldCfg.setDefValue(defValue);
        if (StringUtils.isNotEmpty(startDateFieldKey)) {
            dateRangeFieldCfg.setStartDateFieldKey(startDateFieldKey);
        }
        dateRangeFieldCfg.setStartDateFieldName(startDateFieldName);
        if (StringUtils.isNotEmpty(endDateFieldKey)) {
            dateRangeFieldCfg.setEndDateFieldKey(endDateFieldKey);
        }
        dateRangeFieldCfg.setEndDateFieldName(endDateFieldName);
        if (regionType != null) {
            dateRangeFieldCfg.setRegionType(regionType);
        }
        return dateRangeFieldCfg;
    }

    /**
     * A time field gets nothing from this method beyond a new config; its key, name, order and
     * flags come later from setCommonProperty.
     */
    private static FieldApCfg createTimeFieldCfg(String fieldJsonString) {
        return new TimeFieldCfg();
    }

    /**
     * Same key handling as the date range, without defValue and regionType: both names are always
     * written, while the keys are written only when non-empty.
     */
    private static FieldApCfg createTimeRangeFieldCfg(String fieldJsonString) {
        TimeRangeFieldCfg timeRangeFieldCfg = new TimeRangeFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        if (jsonObject == null) {
            return timeRangeFieldCfg;
        }

        String startDateFieldKey = jsonObject.getString("startDateFieldKey");
        String startDateFieldName = jsonObject.getString("startDateFieldName");
        String endDateFieldKey = jsonObject.getString("endDateFieldKey");
        String endDateFieldName = jsonObject.getString("endDateFieldName");

        if (StringUtils.isNotEmpty(startDateFieldKey)) {
            timeRangeFieldCfg.setStartDateFieldKey(startDateFieldKey);
        }
        timeRangeFieldCfg.setStartDateFieldName(startDateFieldName);
        if (StringUtils.isNotEmpty(endDateFieldKey)) {
            timeRangeFieldCfg.setEndDateFieldKey(endDateFieldKey);
        }
        timeRangeFieldCfg.setEndDateFieldName(endDateFieldName);
        return timeRangeFieldCfg;
    }

    /**
     * showStyle and defValue are copied only when present. The default is read as a Boolean, so a
     * JSON true or false sets it directly.
     */
    private static FieldApCfg createCheckBoxFieldCfg(String fieldJsonString) {
        CheckBoxFieldCfg checkBoxFieldCfg = new CheckBoxFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        if (jsonObject == null) {
            return checkBoxFieldCfg;
        }

        Integer showStyle = jsonObject.getInteger("showStyle");
        Boolean defValue = jsonObject.getBoolean("defValue");

        if (showStyle != null) {
            checkBoxFieldCfg.setShowStyle(showStyle);
        }
        if (defValue != null) {
            checkBoxFieldCfg.setDefValue(defValue);
        }
        return checkBoxFieldCfg;
    }

    /**
     * Items, default value and value check all come from setComboCommonProperty.
     */
    private static FieldApCfg createComboFieldCfg(String fieldJsonString) {
        ComboFieldCfg comboFieldCfg = new ComboFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setComboCommonProperty(comboFieldCfg, jsonObject);
        return comboFieldCfg;
    }

    /**
     * Adds the selection style on top of the combo settings. It is read from the JSON key
     * "selectItemStyle" and set only when non-empty.
     */
    private static FieldApCfg createMultComboFieldCfg(String fieldJsonString) {
        MulComboFieldCfg mulComboFieldCfg = new MulComboFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        if (jsonObject == null) {
            return mulComboFieldCfg;
        }

        setComboCommonProperty(mulComboFieldCfg, jsonObject);
        String selectedItemStyle = jsonObject.getString("selectItemStyle");
        if (StringUtils.isNotEmpty(selectedItemStyle)) {
            mulComboFieldCfg.setSelectedItemStyle(selectedItemStyle);
        }
        return mulComboFieldCfg;
    }

    /**
     * User, Org, Currency, Customer, Supplier, Materiel, Unit, Account, Creater, Modifier and
     * Assistant configs reuse the same basedata reader, which the compiler allows only because
     * each is a BasedataFieldCfg.
     */
    private static FieldApCfg createBaseDataFieldCfg(String fieldJsonString) {
        BasedataFieldCfg basedataFieldCfg = new BasedataFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(basedataFieldCfg, jsonObject);
        return basedataFieldCfg;
    }

    /**
     * The shared settings run before the null check, since setBaseDataCommonProperty does its own
     * null check. f7Style is then set only when present.
     */
    private static FieldApCfg createUserFieldCfg(String fieldJsonString) {
        UserFieldCfg userFieldCfg = new UserFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(userFieldCfg, jsonObject);
        if (jsonObject == null) {
            return userFieldCfg;
        }

        Integer f7Style = jsonObject.getInteger("f7Style");
        if (f7Style != null) {
            userFieldCfg.setF7Style(f7Style);
        }
        return userFieldCfg;
    }

    /**
     * Like the user field, plus orgFuncs. orgFuncs is written even when absent, so a missing key
     * stores null.
     */
    private static FieldApCfg createOrgFieldCfg(String fieldJsonString) {
        OrgFieldCfg orgFieldCfg = new OrgFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(orgFieldCfg, jsonObject);
        if (jsonObject == null) {
            return orgFieldCfg;
        }

        Integer f7Style = jsonObject.getInteger("f7Style");
        String orgFuncs = jsonObject.getString("orgFuncs");
        if (f7Style != null) {
            orgFieldCfg.setF7Style(f7Style);
        }
        orgFieldCfg.setOrgFuncs(orgFuncs);

        return orgFieldCfg;
    }

    private static FieldApCfg createCurrencyFieldCfg(String fieldJsonString) {
        CurrencyFieldCfg currencyFieldCfg = new CurrencyFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(currencyFieldCfg, jsonObject);
        return currencyFieldCfg;
    }

    private static FieldApCfg createCustomerFieldCfg(String fieldJsonString) {
        CustomerFieldCfg customerFieldCfg = new CustomerFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(customerFieldCfg, jsonObject);
        return customerFieldCfg;
    }

    private static FieldApCfg createSupplierFieldCfg(String fieldJsonString) {
        SupplierFieldCfg supplierFieldCfg = new SupplierFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(supplierFieldCfg, jsonObject);
        return supplierFieldCfg;
    }

    private static FieldApCfg createMaterielFieldCfg(String fieldJsonString) {
        MaterielFieldCfg materielFieldCfg = new MaterielFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(materielFieldCfg, jsonObject);
        return materielFieldCfg;
    }

    /**
     * Records the materiel field's number, not its id, in the reference map; setRefProperty later
     * replaces it with the id. When materielFieldId is empty nothing is recorded, and the materiel
     * id keeps the config's default.
     */
    private static FieldApCfg createUnitFieldCfg(String fieldJsonString, Map<FieldApCfg, List<String>> fieldCfgNumberMap) {
        UnitFieldCfg unitFieldCfg = new UnitFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(unitFieldCfg, jsonObject);
        if (jsonObject == null) {
            return unitFieldCfg;
        }

        String materielFieldId = jsonObject.getString("materielFieldId");
        if (StringUtils.isNotEmpty(materielFieldId)) {
            fieldCfgNumberMap.put(unitFieldCfg, new ArrayList<String>() {{
                add(materielFieldId);
            }});
        }

        // followUnitToChange is set only when present.
        Boolean followUnitToChange = jsonObject.getBoolean("followUnitToChange");
        if (followUnitToChange != null) {
            unitFieldCfg.setFollowUnitToChange(followUnitToChange);
        }
        return unitFieldCfg;
    }

    /**
     * Always records a two-element list, period number first and account-table number second, even
     * when either key is absent, because setRefProperty reads indexes 0 and 1 by position. A
     * missing key leaves null in its slot.
     */
    private static FieldApCfg createAccountFieldCfg(String fieldJsonString, Map<FieldApCfg, List<String>> fieldCfgNumberMap) {
        AccountFieldCfg accountFieldCfg = new AccountFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(accountFieldCfg, jsonObject);
        if (jsonObject == null) {
            return accountFieldCfg;
        }

        // The two display flags are applied after the references are recorded and only when
        // present.
        Boolean displayFullName = jsonObject.getBoolean("displayFullName");
        Boolean multiVersion = jsonObject.getBoolean("multiVersion");
        String refPeriodFieldId = jsonObject.getString("refPeriodFieldId");
        String refAccTableFieldId = jsonObject.getString("refAcctTableFieldId");
        fieldCfgNumberMap.put(accountFieldCfg, new ArrayList<String>() {{
            add(refPeriodFieldId);
            add(refAccTableFieldId);
        }});

        if (displayFullName != null) {
            accountFieldCfg.setDisplayFullName(displayFullName);
        }
        if (multiVersion != null) {
            accountFieldCfg.setMultiVersion(multiVersion);
        }
        return accountFieldCfg;
    }

    /**
     * Decimal, Integer and BigInt share setDecimalCommonProperty with no extra keys. Amount, Qty
     * and Price add their own keys after it.
     */
    private static FieldApCfg createDecimalFieldCfg(String fieldJsonString) {
        DecimalFieldCfg decimalFieldCfg = new DecimalFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDecimalCommonProperty(decimalFieldCfg, jsonObject);
        return decimalFieldCfg;
    }

    private static FieldApCfg createIntegerFieldCfg(String fieldJsonString) {
        IntegerFieldCfg integerFieldCfg = new IntegerFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDecimalCommonProperty(integerFieldCfg, jsonObject);
        return integerFieldCfg;
    }

    private static FieldApCfg createBigIntegerFieldCfg(String fieldJsonString) {
        BigIntFieldCfg bigIntFieldCfg = new BigIntFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDecimalCommonProperty(bigIntFieldCfg, jsonObject);
        return bigIntFieldCfg;
    }

    /**
     * Records the currency field number for later resolution when it is non-empty, then sets the
     * precision type when present.
     */
    private static FieldApCfg createAmountFieldCfg(String fieldJsonString, Map<FieldApCfg, List<String>> fieldFNumberMap) {
        AmountFieldCfg amountFieldCfg = new AmountFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDecimalCommonProperty(amountFieldCfg, jsonObject);
        if (jsonObject == null) {
            return amountFieldCfg;
        }

        String currencyFieldId = jsonObject.getString("currencyFieldId");
        if (StringUtils.isNotEmpty(currencyFieldId)) {
            fieldFNumberMap.put(amountFieldCfg, new ArrayList<String>() {{
                add(currencyFieldId);
            }});
        }

        Integer amountPrecisionType = jsonObject.getInteger("amountPrecisionType");
        if (amountPrecisionType != null) {
            amountFieldCfg.setAmountPrecisionType(amountPrecisionType);
        }
        return amountFieldCfg;
    }

    /**
     * Adds only the unit field reference on top of the decimal settings; an empty unitFieldId
     * records nothing.
     */
    private static FieldApCfg createQtyFieldCfg(String fieldJsonString, Map<FieldApCfg, List<String>> fieldFNumberMap) {
        QtyFieldCfg qtyFieldCfg = new QtyFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDecimalCommonProperty(qtyFieldCfg, jsonObject);
        if (jsonObject == null) {
            return qtyFieldCfg;
        }

        String unitFieldId = jsonObject.getString("unitFieldId");
        if (StringUtils.isNotEmpty(unitFieldId)) {
            fieldFNumberMap.put(qtyFieldCfg, new ArrayList<String>() {{
                add(unitFieldId);
            }});
        }
        return qtyFieldCfg;
    }

    /**
     * Reads the same two extra keys as the amount field, currencyFieldId and amountPrecisionType,
     * with the same presence checks.
     */
    private static FieldApCfg createPriceFieldCfg(String fieldJsonString, Map<FieldApCfg, List<String>> fieldFNumberMap) {
        PriceFieldCfg priceFieldCfg = new PriceFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDecimalCommonProperty(priceFieldCfg, jsonObject);
        if (jsonObject == null) {
            return priceFieldCfg;
        }

        String currencyFieldId = jsonObject.getString("currencyFieldId");
        if (StringUtils.isNotEmpty(currencyFieldId)) {
            fieldFNumberMap.put(priceFieldCfg, new ArrayList<String>() {{
                add(currencyFieldId);
            }});
        }

        Integer amountPrecisionType = jsonObject.getInteger("amountPrecisionType");
        if (amountPrecisionType != null) {
            priceFieldCfg.setAmountPrecisionType(amountPrecisionType);
        }
        return priceFieldCfg;
    }

    /**
     * Bill numbers reuse the text reader, since BillNoFieldCfg is a TextFieldCfg.
     */
    private static FieldApCfg createBillNoFieldCfg(String fieldJsonString) {
        BillNoFieldCfg billNoFieldCfg = new BillNoFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setTextCommonProperty(billNoFieldCfg, jsonObject);
        return billNoFieldCfg;
    }

    /**
     * Bill status reuses the combo reader, so its items come from the JSON "items" array like any
     * other combo's.
     */
    private static FieldApCfg createBillStatusFieldCfg(String fieldJsonString) {
        BillStatusFieldCfg billStatusFieldCfg = new BillStatusFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setComboCommonProperty(billStatusFieldCfg, jsonObject);
        return billStatusFieldCfg;
    }

    /**
     * Creation dates use the date-time reader unchanged.
     */
    private static FieldApCfg createCreateDateFieldCfg(String fieldJsonString) {
        CreateDateFieldCfg createDateFieldCfg = new CreateDateFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDateTimeCommonProperty(createDateFieldCfg, jsonObject);
        return createDateFieldCfg;
    }

    /**
     * Modification dates use the date-time reader unchanged.
     */
    private static FieldApCfg createModifyDateFieldCfg(String fieldJsonString) {
        ModifyDateFieldCfg modifyDateFieldCfg = new ModifyDateFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setDateTimeCommonProperty(modifyDateFieldCfg, jsonObject);
        return modifyDateFieldCfg;
    }

    /**
     * Creator fields carry only the basedata settings.
     */
    private static FieldApCfg createCreaterFieldCfg(String fieldJsonString) {
        CreaterFieldCfg createrFieldCfg = new CreaterFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(createrFieldCfg, jsonObject);
        return createrFieldCfg;
    }

    /**
     * Modifier fields carry only the basedata settings.
     */
    private static FieldApCfg createModifierFieldCfg(String fieldJsonString) {
        ModifierFieldCfg modifierFieldCfg = new ModifierFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(modifierFieldCfg, jsonObject);
        return modifierFieldCfg;
    }

    /**
     * Sets the type id and type number straight from the JSON, where absent keys give null. It
     * always records a one-element list holding the parent field number for setRefProperty, even
     * when asstParentId is absent.
     */
    private static FieldApCfg createAssistantFieldCfg(String fieldJsonString, Map<FieldApCfg, List<String>> fieldCfgNumberMap) {
        AssistantFieldCfg assistantFieldCfg = new AssistantFieldCfg();
        JSONObject jsonObject = JSONObject.parseObject(fieldJsonString);
        setBaseDataCommonProperty(assistantFieldCfg, jsonObject);
        if (jsonObject == null) {
            return assistantFieldCfg;
        }

        String asstTypeId = jsonObject.getString("asstTypeId");
        assistantFieldCfg.setAsstTypeId(asstTypeId);

        String asstParentId = jsonObject.getString("asstParentId");
        fieldCfgNumberMap.put(assistantFieldCfg, new ArrayList<String>() {{
            add(asstParentId);
        }});

        String asstTypeNumber = jsonObject.getString("asstTypeNumber");
        assistantFieldCfg.setAsstTypeNumber(asstTypeNumber);
        return assistantFieldCfg;
    }

    /**
     * Shared by every TextFieldCfg. defValue is always written, so an absent key stores null,
     * while the three integer settings keep the config's defaults when absent.
     */
    private static void setTextCommonProperty(TextFieldCfg textFieldCfg, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        Integer minLength = jsonObject.getInteger("minLength");
        Integer maxLength = jsonObject.getInteger("maxLength");
        String defValue = jsonObject.getString("defValue");
        Integer editStyle = jsonObject.getInteger("editStyle");

        textFieldCfg.setDefValue(defValue);
        if (minLength != null) {
            textFieldCfg.setMinLength(minLength);
        }
        if (maxLength != null) {
            textFieldCfg.setMaxLength(maxLength);
        }
        if (editStyle != null) {
            textFieldCfg.setEditStyle(editStyle);
        }
    }

    /**
     * minDate, maxDate and relateOrg are copied as strings even when absent. The two integer
     * settings are copied only when present.
     */
    private static void setDateTimeCommonProperty(DateTimeFieldCfg dateTimeFieldCfg, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        String minDate = jsonObject.getString("minDate");
        String maxDate = jsonObject.getString("maxDate");
        Integer timeZoneTransType = jsonObject.getInteger("timeZoneTransType");
        String relateOrg = jsonObject.getString("relateOrg");
        Integer regionType = jsonObject.getInteger("regionType");

        dateTimeFieldCfg.setMinDate(minDate);
        dateTimeFieldCfg.setMaxDate(maxDate);
        dateTimeFieldCfg.setRelateOrg(relateOrg);
        if (timeZoneTransType != null) {
            dateTimeFieldCfg.setTimeZoneTransType(timeZoneTransType);
        }
        if (regionType != null) {
            dateTimeFieldCfg.setRegionType(regionType);
        }
    }

    /**
     * Each element of "items" becomes a ComboItem whose seq is its array index; for example, three
     * items get 0, 1 and 2, so item order follows the JSON array. The caption string is wrapped as
     * a LocaleString by convert2LocaleName.
     */
    private static void setComboCommonProperty(ComboFieldCfg comboFieldCfg, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JSONArray itemArray = jsonObject.getJSONArray("items");
        for (int i = 0; i < itemArray.size(); i++) {
            JSONObject item = itemArray.getJSONObject(i);
            String caption = item.getString("Caption");
            String value = item.getString("Value");
            ComboItem comboItem = new ComboItem();
            comboItem.setSeq(i);
            comboItem.setCaption(convert2LocaleName(caption));
            comboItem.setValue(value);
            // 如果 ItemVisible = null 说明是正常字段，否则是隐藏字段
            Object itemVisible = item.get("ItemVisible");
            if (itemVisible != null) {
                comboItem.setItemVisible(false);
            }
            comboFieldCfg.addItems(comboItem);
        }

        String defValue = jsonObject.getString("defValue");
        // A missing comboValueCheck leaves the current setting.
        Boolean comboValueCheck = jsonObject.getBoolean("comboValueCheck");
        // The default value is always written, so a missing key stores null.
        comboFieldCfg.setDefValue(defValue);
        if (comboValueCheck != null) {
            comboFieldCfg.setComboValueCheck(comboValueCheck);
        }
    }

    /**
     * The four string properties are set only when non-empty, and the seven flags and styles only
     * when present. When refProps is present, it replaces the config's list.
     */
    private static void setBaseDataCommonProperty(BasedataFieldCfg basedataFieldCfg, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        String baseEntityId = jsonObject.getString("baseEntityId");
        String displayProp = jsonObject.getString("displayProp");
        String numberProp = jsonObject.getString("numberProp");
        String editSearchProp = jsonObject.getString("editSearchProp");

        Integer displayStyle = jsonObject.getInteger("displayStyle");
        Boolean showUsed = jsonObject.getBoolean("showUsed");
        Boolean viewDetails = jsonObject.getBoolean("viewDetails");
        JSONArray refProps = jsonObject.getJSONArray("refProps");
        if (refProps != null) {
            // Each array entry becomes a String and then one RefProp, in array order; for example,
            // ["number","name"] gives two RefProps in that order.
            List<String> refPropNames = refProps.toJavaList(String.class);
            List<RefProp> refPropList = new ArrayList<>(refPropNames.size());
            for (String ref : refPropNames) {
                refPropList.add(new RefProp(ref));
            }
            basedataFieldCfg.setRefProps(refPropList);
        }
        Boolean openFuzzyQuery = jsonObject.getBoolean("openFuzzyQuery");
        Boolean showFrequent = jsonObject.getBoolean("showFrequent");
        Integer baseDataEditStyle = jsonObject.getInteger("baseDataEditStyle");
        Boolean quickAddNew = jsonObject.getBoolean("quickAddNew");

        if (StringUtils.isNotEmpty(baseEntityId)) {
            basedataFieldCfg.setBaseEntityId(baseEntityId);
        }
        if (StringUtils.isNotEmpty(displayProp)) {
            basedataFieldCfg.setDisplayProp(displayProp);
        }
        if (StringUtils.isNotEmpty(numberProp)) {
            basedataFieldCfg.setNumberProp(numberProp);
        }
        if (StringUtils.isNotEmpty(editSearchProp)) {
            basedataFieldCfg.setEditSearchProp(editSearchProp);
        }

        if (displayStyle != null) {
            basedataFieldCfg.setDisplayStyle(displayStyle);
        }
        if (showUsed != null) {
            basedataFieldCfg.setShowUsed(showUsed);
        }
        if (viewDetails != null) {
            basedataFieldCfg.setViewDetails(viewDetails);
        }
        if (openFuzzyQuery != null) {
            basedataFieldCfg.setOpenFuzzyQuery(openFuzzyQuery);
        }
        if (showFrequent != null) {
            basedataFieldCfg.setShowFrequent(showFrequent);
        }
        if (baseDataEditStyle != null) {
            basedataFieldCfg.setBaseDataEditStyle(baseDataEditStyle);
        }
        if (quickAddNew != null) {
            basedataFieldCfg.setQuickAddNew(quickAddNew);
        }
    }

    /**
     * Integers, flags and defValue are set only when present. dataScope is always written, so a
     * missing key stores null.
     */
    private static void setDecimalCommonProperty(DecimalFieldCfg decimalFieldCfg, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        Integer precision = jsonObject.getInteger("precision");
        Integer scale = jsonObject.getInteger("scale");
        Boolean zeroShow = jsonObject.getBoolean("zeroShow");
        // The default value is read as a BigDecimal, so no digit is lost.
        BigDecimal defValue = jsonObject.getBigDecimal("defValue");
        String dataScope = jsonObject.getString("dataScope");
        Boolean noDisplayScaleZero = jsonObject.getBoolean("noDisplayScaleZero");
        Boolean enableNull = jsonObject.getBoolean("enableNull");

        if (precision != null) {
            decimalFieldCfg.setPrecision(precision);
        }
        if (scale != null) {
            decimalFieldCfg.setScale(scale);
        }
        if (zeroShow != null) {
            decimalFieldCfg.setZeroShow(zeroShow);
        }
        if (defValue != null) {
            decimalFieldCfg.setDefValue(defValue);
        }
        decimalFieldCfg.setDataScope(dataScope);
        if (noDisplayScaleZero != null) {
            decimalFieldCfg.setNoDisplayScaleZero(noDisplayScaleZero);
        }
        if (enableNull != null) {
            decimalFieldCfg.setEnableNull(enableNull);
        }
    }

    /**
     * Copies the row-level columns that every field has, then the JSON-level fireUpEvt, lock and
     * visible. It ends by recording the number-to-id pair that setRefProperty looks up.
     */
    private static void setCommonProperty(FieldApCfg fieldApCfg, DynamicObject field, Map<String, String> fNumberIdMap) {
        String fieldNumber = field.getString("fieldnumber");
        Object fieldName = field.get("fieldname");
        Boolean isVisible = field.getBoolean("isvisible");
        Boolean isMust = field.getBoolean("ismust");
        Boolean isPreset = field.getBoolean("ispreset");
        // isvisible is stored inverted, as pisvisible is for panels; ismust and ispreset are
        // copied as read.
        fieldApCfg.setHidden(!isVisible);
        fieldApCfg.setMustInput(isMust);

        fieldApCfg.setKey(fieldNumber);
        fieldApCfg.setPreset(isPreset);
        // 预设字段
        if (isPreset) {
            // Only preset rows take their id from fieldapid. For other rows, getId() returns
            // whatever the config already holds, and that value is what gets recorded below.
            fieldApCfg.setId(field.getString("fieldapid"));
        }
        fieldApCfg.setName(convert2LocaleName(fieldName));

        String fieldProperty = field.getString("fieldpropertyjson_tag");
        // The property JSON is parsed again here, independently of the factory that built the
        // config.
        JSONObject jsonObject = JSONObject.parseObject(fieldProperty);
        // With no JSON, the method returns here. The field's number and id are then not put into
        // fNumberIdMap, and references to this field resolve to null.
        if (jsonObject == null) {
            return;
        }

        Boolean fireUpEvt = jsonObject.getBoolean("fireUpEvt");
        String lock = jsonObject.getString("lock");
        String visible = jsonObject.getString("visible");

        if (fireUpEvt != null) {
            fieldApCfg.setFireUpdEvt(fireUpEvt);
        }
        // lock and visible are set only when non-empty; fireUpEvt only when present.
        if (StringUtils.isNotEmpty(lock)) {
            fieldApCfg.setLock(lock);
        }
        if (StringUtils.isNotEmpty(visible)) {
            fieldApCfg.setVisible(visible);
        }

        // 实际存储的字段唯一标识
        fNumberIdMap.put(fieldNumber, fieldApCfg.getId());
    }


    /**
     * Walks every recorded reference and overwrites the referencing id fields from fNumberIdMap.
     * Once the maps stop changing, calling it again gives the same result. The instanceof chain
     * picks the setter by config type, and each branch reads the list positions that type's
     * factory stored.
     */
    private static void setRefProperty(Map<FieldApCfg, List<String>> fieldCfgFNumber, Map<String, String> fNumberIdMap) {
        for (Map.Entry<FieldApCfg, List<String>> entry : fieldCfgFNumber.entrySet()) {
            FieldApCfg fieldApCfg = entry.getKey();
            List<String> refNumbers = entry.getValue();
            // Price, Amount, Qty and Unit each stored a one-element list, so index 0 is their only
            // reference.
            if (fieldApCfg instanceof PriceFieldCfg) {
                ((PriceFieldCfg) fieldApCfg).setCurrencyFieldId(fNumberIdMap.get(refNumbers.get(0)));
            } else if (fieldApCfg instanceof AmountFieldCfg) {
                ((AmountFieldCfg) fieldApCfg).setCurrencyFieldId(fNumberIdMap.get(refNumbers.get(0)));
            } else if (fieldApCfg instanceof QtyFieldCfg) {
                ((QtyFieldCfg) fieldApCfg).setUnitFieldId(fNumberIdMap.get(refNumbers.get(0)));
            } else if (fieldApCfg instanceof UnitFieldCfg) {
                ((UnitFieldCfg) fieldApCfg).setMaterielFieldId(fNumberIdMap.get(refNumbers.get(0)));
            } else if (fieldApCfg instanceof AccountFieldCfg) {
                // Account lists hold two numbers, period at index 0 and account table at index 1,
                // so both ids are set.
                AccountFieldCfg accountFieldCfg = (AccountFieldCfg) fieldApCfg;
                accountFieldCfg.setRefPeriodFieldId(fNumberIdMap.get(refNumbers.get(0)));
                accountFieldCfg.setRefAcctTableFieldId(fNumberIdMap.get(refNumbers.get(1)));
            } else if (fieldApCfg instanceof AssistantFieldCfg) {
                // Uses the parent field number that createAssistantFieldCfg stored at index 0.
                AssistantFieldCfg assistantFieldCfg = (AssistantFieldCfg) fieldApCfg;
                assistantFieldCfg.setAsstParentId(fNumberIdMap.get(refNumbers.get(0)));
            }
        }
    }

    /**
     * Turns a name value into a LocaleString. A LocaleString is returned as is. An OrmLocaleValue
     * is copied entry by entry into a map and rebuilt. Anything else is cast to String and stored
     * under the zh_CN locale only; for example, "Expense" becomes a LocaleString with just zh_CN
     * set to "Expense".
     */
    private static LocaleString convert2LocaleName(Object objName) {
        LocaleString formName;
        if (objName instanceof LocaleString) {
            formName = (LocaleString) objName;
        } else if (objName instanceof OrmLocaleValue) {
            Map<String, String> localNameMap = new HashMap<>(16);
            for (String loId : ((OrmLocaleValue) objName).keySet()) {
                localNameMap.put(loId, ((OrmLocaleValue) objName).get(loId));
            }
            formName = LocaleString.fromMap(localNameMap);
        } else {
            // A null name also reaches this branch, as a null String under zh_CN.
            formName = new LocaleString("zh_CN", (String) objName);
        }
        return formName;
    }

}
