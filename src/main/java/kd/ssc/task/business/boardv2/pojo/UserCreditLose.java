/*
 * A credit deduction where id is a user id, along with that user's company id.
 */
package kd.ssc.task.business.boardv2.pojo;

/**
 * 员工信用扣分，id 为用户id
 */
public class UserCreditLose extends CreditLose {

    private Object companyId;

    public Object getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Object companyId) {
        this.companyId = companyId;
    }
}
