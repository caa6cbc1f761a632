// Stand-in of the platform: the extension point of an urge attribute.
package kd.bos.ext.fi.fatvs.urge;

import java.util.Map;

public interface IFatvsUrgeAttribPlugin {

    Map<Object, Object> execute(UrgePluginContext urgePluginContext);
}
