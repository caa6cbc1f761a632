// Stand-in of the platform: an audit task node of a process, with its custom parameters.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.List;

public class WFAuditTask extends WFFlowElement {

    private final List<WFCustomParam> customParams = new ArrayList<>();

    public List<WFCustomParam> getCustomParams() {
        return customParams;
    }
}
