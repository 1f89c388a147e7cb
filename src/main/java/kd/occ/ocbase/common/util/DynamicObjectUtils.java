/*
 * Null-tolerant readers over DynamicObject: each one only guards against a null record and
 * otherwise delegates to the record's own getter, so a missing property reads as that getter
 * decides.
 */
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Property reads that take a null record and then answer null, 0 or false.
 */
public class DynamicObjectUtils {
    public static String getString(DynamicObject dataEntity, String property) {
        return dataEntity == null ? null : dataEntity.getString(property);
    }

    public static long getLong(DynamicObject dataEntity, String property) {
        // A null record and a stored zero both give 0, so callers can't tell them apart.
        return dataEntity == null ? 0L : dataEntity.getLong(property);
    }

    public static boolean getBoolean(DynamicObject dataEntity, String property) {
        return dataEntity != null && dataEntity.getBoolean(property);
    }

    public static Object getPkValue(DynamicObject dataEntity) {
        return dataEntity == null ? null : dataEntity.getPkValue();
    }
}
