// Stand-in for the host platform.
package kd.bos.dataentity.utils;

import java.util.Objects;

public class ObjectUtils {
    public static boolean nullSafeEquals(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static String nullSafeToString(Object value) {
        return value == null ? "" : value.toString();
    }
}
