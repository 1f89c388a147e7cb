// Stand-in for the host platform.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Ignores selectFields; the platform returns only the selected fields.
 */
public class QueryServiceHelper {
    public static DynamicObject queryOne(String entityName, String selectFields,
            QFilter[] filters) {
        for (DynamicObject record : BusinessDataServiceHelper.records(entityName).values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(record))) {
                return record.copy(entityName);
            }
        }
        return null;
    }
}
