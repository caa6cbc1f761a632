/*
 * Base for credit deduction rank items: an id of any type, whose meaning each subclass states, and
 * the total deducted score as a BigDecimal.
 */
package kd.ssc.task.business.boardv2.pojo;

import java.math.BigDecimal;

/**
 * 信用扣分排行项：对象id与扣分总数
 */
public class CreditLose {

    private Object id;

    private BigDecimal totalSubScore;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public BigDecimal getTotalSubScore() {
        return totalSubScore;
    }

    public void setTotalSubScore(BigDecimal totalSubScore) {
        this.totalSubScore = totalSubScore;
    }
}
