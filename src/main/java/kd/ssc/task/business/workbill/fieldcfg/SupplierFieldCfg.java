package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Supplier field config.
 */
public class SupplierFieldCfg extends BasedataFieldCfg {
}
