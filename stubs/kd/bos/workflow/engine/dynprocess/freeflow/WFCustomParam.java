// Stand-in of the platform: a custom parameter of a process node.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFCustomParam {

    private String number;
    private String value;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
