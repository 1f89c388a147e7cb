/*
 * Turns loosely typed numeric values into BigDecimal, with null counting as zero.
 */
package kd.occ.ocbsoc.common.util;

import java.math.BigDecimal;

public class CommonUtil {
    /**
     * A BigDecimal from a BigDecimal, a number or a numeric string; null gives 0.
     */
    public static BigDecimal formatObjectToDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        // Other types go through toString, so Integer 5 gives 5 and "1.50" gives 1.50 with scale
        // 2; a non-numeric text throws NumberFormatException.
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }
}
