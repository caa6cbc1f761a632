// Stand-in of the platform: what an urge attribute plug-in is given.
package kd.bos.ext.fi.fatvs.urge;

import java.util.List;

public class UrgePluginContext {

    private String sourceobjNum;
    private String attribType;
    private List<Object> sourceobjIds;

    public String getSourceobjNum() {
        return sourceobjNum;
    }

    public void setSourceobjNum(String sourceobjNum) {
        this.sourceobjNum = sourceobjNum;
    }

    public String getAttribType() {
        return attribType;
    }

    public void setAttribType(String attribType) {
        this.attribType = attribType;
    }

    public List<Object> getSourceobjIds() {
        return sourceobjIds;
    }

    public void setSourceobjIds(List<Object> sourceobjIds) {
        this.sourceobjIds = sourceobjIds;
    }

    @Override
    public String toString() {
        return "UrgePluginContext{" + sourceobjNum + ", " + attribType + ", " + sourceobjIds + "}";
    }
}
