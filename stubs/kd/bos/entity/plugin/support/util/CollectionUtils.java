// Stand-in of the platform: collection helpers (the same as kd.bos.util.CollectionUtils).
package kd.bos.entity.plugin.support.util;

public class CollectionUtils extends kd.bos.util.CollectionUtils {
}
