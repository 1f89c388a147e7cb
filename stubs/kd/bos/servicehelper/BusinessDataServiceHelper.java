// Stand-in for the host platform: the in-memory store.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    public static synchronized Map<String, DynamicObject> records(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject record = records(entityName).get(String.valueOf(pk));
        return record == null ? null : record.copy(entityName);
    }
}
