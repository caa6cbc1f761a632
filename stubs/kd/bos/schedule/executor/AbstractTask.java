// Stand-in of the platform: the base of a scheduled task; its feedback is recorded for the caller.
package kd.bos.schedule.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    private final List<Integer> feedbackProgress = new ArrayList<>();
    private Map<String, Object> feedbackCustomdata;
    private volatile boolean stopped;

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        feedbackProgress.add(progress);
    }

    public void feedbackCustomdata(Map<String, Object> customData) {
        this.feedbackCustomdata = customData;
    }

    public List<Integer> getFeedbackProgress() {
        return feedbackProgress;
    }

    public Map<String, Object> getFeedbackCustomdata() {
        return feedbackCustomdata;
    }

    public boolean isStop() {
        return stopped;
    }

    /** Asks the task to stop; called by the task itself, it ends the run. */
    public void stop() {
        if (stopped) {
            throw new KDException("task stopped");
        }
        stopped = true;
    }
}
