/*
 * One chart series: a name and its data points. The no-arg constructor starts with an empty list;
 * the two-argument constructor and setData keep the given list, which addData then appends to in
 * argument order.
 */
package kd.ssc.task.business.boardv2.pojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图表的一个系列：名称与数据
 */
public class MulSeriesData {

    private String name;

    private List<Object> data = new ArrayList<>();

    public MulSeriesData() {
    }

    public MulSeriesData(String name, List<Object> data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Object> getData() {
        return data;
    }

    /**
     * 保留传入的列表本身，调用方之后还会向其中添加
     */
    public void setData(List<Object> data) {
        this.data = data;
    }

    public void addData(Object... values) {
        Collections.addAll(this.data, values);
    }
}
