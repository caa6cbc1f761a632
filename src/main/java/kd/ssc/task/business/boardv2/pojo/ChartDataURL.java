/*
 * Adds a list of link texts to chart data; url starts as null, unlike the inherited lists.
 */
package kd.ssc.task.business.boardv2.pojo;

import java.util.List;

/**
 * 带跳转链接的图表数据，url 与 x轴一一对应
 */
public class ChartDataURL extends ChartData {

    private List<String> url;

    public List<String> getUrl() {
        return url;
    }

    public void setUrl(List<String> url) {
        this.url = url;
    }
}
