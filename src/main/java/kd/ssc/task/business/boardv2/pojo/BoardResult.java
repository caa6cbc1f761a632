/*
 * Carries one board response: an org id-to-name map, chart data keyed by string, a list of
 * permitted board keys, the checked org and a carousel interval.
 */
package kd.ssc.task.business.boardv2.pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoardResult {
    
    private Map<Long, String> org;
    
    /**
     * Final with no setter, so callers fill it through getData(); the LinkedHashMap keeps charts
     * in the order they were put.
     */
    private final Map<String, ChartData> data = new LinkedHashMap<>(32);
    
    private List<String> permBoard = new ArrayList<>(4);
    
    private String checkedOrg;
    
    private int carouselInterval;

    public void setOrg(Map<Long, String> org) {
        this.org = org;
    }

    public Map<Long, String> getOrg() {
        return org;
    }

    public Map<String, ChartData> getData() {
        return data;
    }

    public List<String> getPermBoard() {
        return permBoard;
    }

    public void setPermBoard(List<String> permBoard) {
        this.permBoard = permBoard;
    }
    
    /**
     * Appends to whichever list is current, including one passed in through setPermBoard.
     */
    public void addPermBoard(String permBoard) {
        this.permBoard.add(permBoard);
    }

    public String getCheckedOrg() {
        return checkedOrg;
    }

    public void setCheckedOrg(String checkedOrg) {
        this.checkedOrg = checkedOrg;
    }

    public int getCarouselInterval() {
        return carouselInterval;
    }

    public void setCarouselInterval(int carouselInterval) {
        this.carouselInterval = carouselInterval;
    }

}
