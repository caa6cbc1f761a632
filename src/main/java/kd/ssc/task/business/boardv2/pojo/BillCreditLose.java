/*
 * A credit deduction whose id is a row id within the entity named by entity.
 */
package kd.ssc.task.business.boardv2.pojo;

/**
 * 费用类型信用扣分，id 为 entity 实体中的行id
 */
public class BillCreditLose extends CreditLose {

    private String entity;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }
}
