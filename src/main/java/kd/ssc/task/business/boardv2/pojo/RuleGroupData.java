/*
 * Pairs a credit rule group id with its share as a double ratio, which is 0.0 when unset.
 */
package kd.ssc.task.business.boardv2.pojo;

/**
 * 信用扣分规则组占比
 */
public class RuleGroupData {

    private Long groupId;

    private double ratio;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }
}
