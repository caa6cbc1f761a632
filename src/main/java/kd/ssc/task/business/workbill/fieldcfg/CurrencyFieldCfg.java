package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Currency field config.
 */
public class CurrencyFieldCfg extends BasedataFieldCfg {
}
