/*
 * Runs after delivery orders are audited and, for two bill type numbers, pushes each bill from
 * ocococ_deliveryorder to im_saloutbill through AutoPushHelper. Before pushing, the first entry
 * row's core bill is looked up, and the push is skipped when that bill has isinitbill set. A
 * failed push never throws: its message is logged and added to the operation result as a warning
 * for that bill. Registering DeliveryOrderValidator and preloading the fields the validator and
 * the push check read let the whole flow work on the loaded data entities.
 */
package kd.occ.ocbsoc.opplugin.odeliveryorder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbsoc.business.push.AutoPushHelper;

/**
 * 发货单 审核
 *
 */
public class DeliveryOrderAudit extends AbstractOperationServicePlugIn {
    /**
     * Source and target entity keys passed to AutoPushHelper; RetailDeliveryOrderOp uses the same
     * pair.
     */
    private static final String SOURCE_ENTITY = "ocococ_deliveryorder";
    private static final String TARGET_ENTITY = "im_saloutbill";
    private static Log logger = LogFactory.getLog(DeliveryOrderAudit.class);

    /**
     * Each key added here is loaded onto the data entities. billtype is read in
     * afterExecuteOperationTransaction, distributionmode and reccustomer by
     * DeliveryOrderValidator, and corebillid and corebillentity by checkIsNeedPush.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("billtype");
        e.getFieldKeys().add("distributionmode");
        e.getFieldKeys().add("reccustomer");
        e.getFieldKeys().add("deliveryallstatus");
        e.getFieldKeys().add("entryentity.material");
        e.getFieldKeys().add("entryentity.deliveryserialnumber");
        e.getFieldKeys().add("entryentity.corebillid");
        e.getFieldKeys().add("entryentity.corebillentity");
    }

    /**
     * Bills are handled one by one, so a failed push for one bill does not stop the pushes for the
     * others.
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities != null && dataEntities.length > 0) {
            for (DynamicObject dataEntity : dataEntities) {
                DynamicObject billtype = dataEntity.getDynamicObject("billtype");
                String billtypenumber = billtype.getString("number");
                // Only these two bill type numbers trigger a push. Any other number matches no
                // case and leaves the bill untouched.
                switch (billtypenumber) {
                    case "ocococ_deliveryorder_RD_S":
                    case "ocococ_deliveryorder_RR_N":
                        deliveryOrderAutoPush(dataEntity, billtypenumber);
                        break;
                }
            }

        }

    }

    /**
     * Pushes one audited bill and turns a failed push into a warning on this operation's result
     * instead of an exception.
     */
    private void deliveryOrderAutoPush(DynamicObject dataEntity, String billtypenumber) {
        if (!checkIsNeedPush(dataEntity)) {
            return;
        }
        OperationResult opResult = AutoPushHelper.autoPushBill(dataEntity.getPkValue(),
                SOURCE_ENTITY, TARGET_ENTITY, "audit");
        // A null result and an unsuccessful result both count as failures. Only the null case uses
        // the localized fallback text with the bill number.
        if (opResult == null || !opResult.isSuccess()) {
            StringBuilder errorMessage = new StringBuilder();
            if (opResult == null) {
                errorMessage.append(String.format(
                        ResManager.loadKDString("发货单“%1$s”下推失败。",
                                "DeliveryOrderAudit_1",
                                "occ-ocbsoc-opplugin", new Object[0]),
                        DynamicObjectUtils.getString(dataEntity, "billno")
                ));

            } else {
                // The message is built in a fixed order: all error or validation info, then the
                // interaction context's simple message. The result's general message is used only
                // when neither of these added any text.
                if (!CollectionUtils.isEmpty(opResult.getAllErrorOrValidateInfo())) {
                    errorMessage.append(ObjectUtils.nullSafeToString(
                            opResult.getAllErrorOrValidateInfo()));
                }
                if (opResult.getInteractionContext() != null) {
                    errorMessage.append(opResult.getInteractionContext().getSimpleMessage());
                }
                if (errorMessage.length() == 0) {
                    errorMessage.append(opResult.getMessage());
                }
            }
            logger.info(errorMessage.toString());
            // ErrorLevel.Warning attaches the text to the bill's primary key and reports it
            // without raising an exception.
            ValidationErrorInfo info =
                    new ValidationErrorInfo("", DynamicObjectUtils.getPkValue(dataEntity), 0, 0,
                            "errorCode_0", "", errorMessage.toString(), ErrorLevel.Warning);
            getOperationResult().addErrorInfo(info);
        }
    }

    /**
     * Returns false only when the first row has a corebillid above zero, a non-empty
     * corebillentity, and that bill's isinitbill is true. No rows, corebillid 0, or an empty
     * entity name all return true. For example, corebillid 0 leads to a push.
     */
    private boolean checkIsNeedPush(DynamicObject dataEntity) {
        DynamicObjectCollection entryEntity =
                dataEntity.getDynamicObjectCollection("entryentity");
        // 下推不需要循环推
        if (!CollectionUtils.isEmpty(entryEntity)) {
            // Only the first entry row is read; later rows are not checked.
            long coreBillId = DynamicObjectUtils.getLong(entryEntity.get(0), "corebillid");
            String coreBillEntity = DynamicObjectUtils.getString(entryEntity.get(0), "corebillentity");
            if (coreBillId > 0 && StringUtils.isNotEmpty(coreBillEntity)) {
                QFilter qFilter = new QFilter("id", "=", coreBillId);
                // The entity name comes from the row itself, and only the isinitbill column is
                // fetched for the matching id.
                DynamicObject saleOrder = QueryServiceHelper.queryOne(coreBillEntity,
                        "isinitbill", qFilter.toArray());
                boolean isInitBill = DynamicObjectUtils.getBoolean(saleOrder, "isinitbill");
                if (isInitBill) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The validator runs before the audit executes, so bills it rejects never reach the push step.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new DeliveryOrderValidator());
    }
}
