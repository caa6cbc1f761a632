package kd.ssc.task.business.boardv2.pojo;

/**
 * 组织信用扣分，id 为组织id
 */
public class OrgCreditLose extends CreditLose {
}
