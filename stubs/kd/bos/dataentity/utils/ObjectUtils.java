// Stand-in for the host platform.
package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Objects;

public class ObjectUtils {
    public static boolean nullSafeEquals(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static String nullSafeToString(Object value) {
        if (value instanceof Collection) {
            StringBuilder text = new StringBuilder();
            ((Collection<?>) value).forEach(text::append);
            return text.toString();
        }
        return value == null ? "" : value.toString();
    }
}
