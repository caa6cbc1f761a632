/*
 * Counts how many times one credit deduction rule applied; count is a primitive int, so it starts
 * at 0.
 */
package kd.ssc.task.business.boardv2.pojo;

/**
 * 信用扣分规则次数
 */
public class RuleData {

    private Long ruleId;

    private int count;

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
