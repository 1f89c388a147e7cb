/*
 * Before confirm-receive, requires each delivery order's overall delivery status to be one flagged
 * isreturnreceipt. The status is reloaded from ococic_deliverstatus by its primary key, and any
 * bill whose record lacks the flag gets an error. Other operation keys, and bills with no overall
 * status, pass without checks.
 */
package kd.occ.ocbsoc.opplugin.odeliveryorder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * desc: 发货单 - 确认收货校验
 *
 */
public class RetailDeliveryOrderValidator extends AbstractValidator {

    @Override
    public void validate() {
        String key = getOperateKey();

        // Any other operation key skips validation entirely.
        if (StringUtils.equals(key, "confirmreceive")) {
            ExtendedDataEntity[] dataEntities = getDataEntities();
            if (dataEntities == null || dataEntities.length < 1) {
                return;
            }
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject deliveryOrder = dataEntity.getDataEntity();
                DynamicObject deliveryAllStatus = deliveryOrder.getDynamicObject("deliveryallstatus");
                // A bill with no overall delivery status is not blocked.
                if (deliveryAllStatus != null) {
                    // The status is reloaded by primary key so that isreturnreceipt is read from
                    // the stored status record rather than from the reference on the bill.
                    deliveryAllStatus = BusinessDataServiceHelper.loadSingle(deliveryAllStatus.getPkValue(),
                            "ococic_deliverstatus");
                    // A false flag adds the error. So does a missing one, because the check
                    // requires the flag to be true.
                    if (!DynamicObjectUtils.getBoolean(deliveryAllStatus, "isreturnreceipt")) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("“发货状态”为“退货允许入库”的订单才能“确认收货”。",
                                "RetailDeliveryOrderValidator_0",
                                "occ-ocbsoc-opplugin", new Object[0]));
                    }
                }

            }
        }

    }
}
