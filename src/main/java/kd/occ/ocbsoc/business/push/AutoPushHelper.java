/*
 * Pushes one source bill to a target entity through the conversion service, which saves the
 * generated bills, then runs an operation on all of them in one call. The caller gets the
 * operation's result, or null when the push produced nothing.
 */
package kd.occ.ocbsoc.business.push;

import java.util.Collections;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 自动下推
 *
 */
public class AutoPushHelper {
    /**
     * Pushes and saves the bill, then runs the operation on the new bills; null when the push
     * fails or makes nothing.
     */
    public static OperationResult autoPushBill(Object pkValue, String sourceEntity,
            String targetEntity, String operationKey) {
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(sourceEntity);
        pushArgs.setTargetEntityNumber(targetEntity);
        // Exactly one row is selected, so bills are generated from this single source bill.
        pushArgs.setSelectedRows(Collections.singletonList(new ListSelectedRow(pkValue)));
        ConvertOperationResult pushResult = ConvertServiceHelper.pushAndSave(pushArgs);
        // A failed push and an empty set of target ids both give null, so a null return can't tell
        // which happened; the operation runs only when ids exist.
        if (!pushResult.isSuccess() || pushResult.getTargetBillIds().isEmpty()) {
            return null;
        }
        // Every generated id goes into one call, in the order the result's id set yields them.
        return OperationServiceHelper.executeOperation(operationKey, targetEntity,
                pushResult.getTargetBillIds().toArray(), OperateOption.create());
    }
}
