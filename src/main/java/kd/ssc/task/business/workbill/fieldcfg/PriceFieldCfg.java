package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Price field config: an amount with a currency reference.
 */
public class PriceFieldCfg extends AmountFieldCfg {
}
