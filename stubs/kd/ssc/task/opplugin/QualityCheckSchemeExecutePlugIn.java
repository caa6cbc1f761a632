// Stand-in of the platform's quality-check module (named in the README): the plug-in of the
// scheme's "excutedonothing" operation. It answers {num, error} in the operation's message.
package kd.ssc.task.opplugin;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;

public class QualityCheckSchemeExecutePlugIn extends AbstractOperationServicePlugIn {

    /** num is the sum of the scheme's taskbillentry samplenum; a samplenum that is not a whole number gives -1 and an error. */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject scheme = e.getDataEntities()[0];
        Map<String, Object> answer = new LinkedHashMap<>();
        long num = 0;
        for (DynamicObject row : scheme.getDynamicObjectCollection("taskbillentry")) {
            String sampleNum = row.getString("samplenum");
            try {
                num += new BigDecimal(sampleNum.trim()).longValueExact();
            } catch (NullPointerException | NumberFormatException | ArithmeticException ex) {
                num = -1;
                answer.put("error", "samplenum \"" + sampleNum + "\" of bill " + row.getString("multaskbill") + " is not a whole number");
                break;
            }
        }
        answer.put("num", num);
        getOperationResult().setMessage(SerializationUtils.toJsonString(answer));
    }
}
