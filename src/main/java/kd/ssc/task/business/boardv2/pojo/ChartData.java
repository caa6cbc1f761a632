/*
 * Carries a chart's title, x-axis labels and series. Both lists start empty, so the add methods
 * work on a fresh instance. newEmpty builds a chart with no data points, and the setters keep the
 * caller's lists instead of copying them.
 */
package kd.ssc.task.business.boardv2.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 看板图表数据：标题、x轴与系列
 */
public class ChartData {

    private String title;

    private List<String> xAxis = new ArrayList<>();

    private List<Object> series = new ArrayList<>();

    /**
     * 无数据的图表。xAxis、series 为null时为空列表；seriesName 不为null时加一个该名称的空系列
     */
    public static ChartData newEmpty(String title, List<String> xAxis, List<Object> series, String seriesName) {
        ChartData chartData = new ChartData();
        chartData.setTitle(title);
        if (xAxis != null) {
            chartData.setxAxis(xAxis);
        }
        if (series != null) {
            chartData.setSeries(series);
        }
        if (seriesName != null) {
            // This runs after setSeries, so when a series list was passed in, the empty series is
            // appended to the caller's own list.
            chartData.addSeries(new MulSeriesData(seriesName, new ArrayList<>()));
        }
        return chartData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getxAxis() {
        return xAxis;
    }

    /**
     * 保留传入的列表本身，调用方之后还会向其中添加
     */
    public void setxAxis(List<String> xAxis) {
        this.xAxis = xAxis;
    }

    public void addxAxis(String x) {
        this.xAxis.add(x);
    }

    public List<Object> getSeries() {
        return series;
    }

    public void setSeries(List<Object> series) {
        this.series = series;
    }

    public void addSeries(Object seriesData) {
        this.series.add(seriesData);
    }
}
