/*
 * Audit check that requires a receiving customer on each delivery order. A bill is skipped when it
 * has no distribution mode or when its mode's primary key is one of three exempt values. Otherwise
 * an error is added for that bill alone if the customer is missing or has primary key 0.
 */
package kd.occ.ocbsoc.opplugin.odeliveryorder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * desc: 发货单-审核操作校验
 *
 */
public class DeliveryOrderValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // A null or empty batch has nothing to validate.
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject deliveryOrder = dataEntity.getDataEntity();
            DynamicObject distributionMode = deliveryOrder.getDynamicObject("distributionmode");
            // With no distribution mode, the customer rule is not applied at all.
            if (distributionMode == null) {
                continue;
            }

            // 这些配送方式不要求收货客户
            Object distributionModePkValue = distributionMode.getPkValue();
            // The check compares primary keys against three fixed long values. The mode's key must
            // equal one of these longs for the bill to be exempt.
            boolean isExemptDistributionMode = ObjectUtils.nullSafeEquals(
                            distributionModePkValue, 926601071999218688L)
                    || ObjectUtils.nullSafeEquals(distributionModePkValue, 1188335265681326080L)
                    || ObjectUtils.nullSafeEquals(distributionModePkValue, 926601157210585088L);
            if (isExemptDistributionMode) {
                continue;
            }

            DynamicObject recCustomer = deliveryOrder.getDynamicObject("reccustomer");
            // A customer reference whose primary key is 0 is treated the same as no customer.
            if (recCustomer == null || ObjectUtils.nullSafeEquals(recCustomer.getPkValue(),
                    0L)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请先选择“收货客户”。"
                        , "DeliveryOrderValidator_0",
                        "occ-ocbsoc-opplugin", new Object[0]));
            }
        }
    }
}
