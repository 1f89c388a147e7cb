/*
 * Refuses to unaudit delivery orders that have already shipped anything. Inside the operation
 * transaction, each bill's entry rows are scanned, and a business exception is thrown as soon as
 * any row's delivered quantity is above zero. Because it throws, the first offending row ends the
 * operation, and later bills in the batch are not checked.
 */
package kd.occ.ocbsoc.opplugin.odeliveryorder;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.occ.ocbsoc.common.util.CommonUtil;

/**
 * 发货单 -反审核
 *
 */
public class DeliveryOrderUnaudit extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // deliveredqty must be loaded here, or the check below would have no value to read.
        e.getFieldKeys().add("entryentity.deliveredqty");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {

        DynamicObject[] bills = e.getDataEntities();
        for (DynamicObject bill : bills) {
            DynamicObjectCollection entryentity = bill.getDynamicObjectCollection("entryentity");
            for (int j = 0; j < entryentity.size(); j++) {
                // The raw field value is converted to BigDecimal so it can be compared against
                // zero.
                BigDecimal deliveredqty = CommonUtil
                        .formatObjectToDecimal(entryentity.get(j).get("deliveredqty"));
                // Only strictly positive values block the operation: 0 passes, and 2.5 throws.
                if (deliveredqty.compareTo(BigDecimal.ZERO) > 0) {
                    throw new KDBizException(new ErrorCode("DeliveryOrderUnaudit",
                            ResManager.loadKDString(
                                    "“已发货数量”为0的发货单才能反审核。",
                                    "DeliveryOrderUnaudit_0",
                                    "occ-ocbsoc-opplugin", new Object[0])),
                            new Object[] {});
                }
            }
        }

    }
}
