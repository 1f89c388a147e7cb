// Stand-in for the host platform: a push saves a plain copy with a new id.
package kd.bos.servicehelper.botp;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Every field of the source is copied unchanged, whereas the platform's push maps fields through a
 * configured conversion rule.
 */
public class ConvertServiceHelper {
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() << 20);

    public static ConvertOperationResult pushAndSave(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject source = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(),
                    args.getSourceEntityNumber());
            if (source == null) {
                result.setSuccess(false);
                continue;
            }
            DynamicObject target = source.copy(args.getTargetEntityNumber());
            target.set("id", NEXT_ID.incrementAndGet());
            SaveServiceHelper.save(new DynamicObject[] {target});
            result.getTargetBillIds().add(target.getPkValue());
        }
        return result;
    }
}
