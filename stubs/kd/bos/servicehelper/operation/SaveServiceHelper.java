// Stand-in for the host platform.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    public static void save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            BusinessDataServiceHelper.records(record.getEntityName())
                    .put(String.valueOf(record.getPkValue()), record.copy(record.getEntityName()));
        }
    }
}
