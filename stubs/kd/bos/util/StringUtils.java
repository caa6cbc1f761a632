// Stand-in of the platform: string helpers (the same as kd.bos.dataentity.utils.StringUtils).
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
