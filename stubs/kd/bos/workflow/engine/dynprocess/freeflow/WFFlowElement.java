// Stand-in of the platform: one element of a process definition.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFFlowElement {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
