/*
 * Maps four chart constants to the string codes "1" through "4", read with getValue().
 */
package kd.ssc.task.business.boardv2.pojo;

public enum UserGroupChartTypeEnum {
    
    CHART_1002("1"),
    
    CHART_1006("2"),
    
    CHART_1009("3"),
    
    CHART_1010("4");
    
    private String value;
    
    UserGroupChartTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    
}
