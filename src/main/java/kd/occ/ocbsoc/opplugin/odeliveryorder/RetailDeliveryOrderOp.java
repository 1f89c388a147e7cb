/*
 * After the confirm-delivery, sign or confirm-receive operation commits, each bill's statuses are
 * written back through DeliveryOrderWriteBackHelper. Confirm-delivery and confirm-receive set the
 * delivery status to a status record loaded by a fixed primary key, and sign sets the sign status
 * to "D". In every case the order status is then set to "B", "D" or "G". Confirm-receive
 * additionally pushes bills of type ocococ_deliveryorder_RR_N to im_saloutbill, and a failed push
 * is reported as a warning instead of an exception. RetailDeliveryOrderValidator is registered to
 * check confirm-receive beforehand.
 */
package kd.occ.ocbsoc.opplugin.odeliveryorder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbsoc.business.push.AutoPushHelper;
import kd.occ.ocbsoc.business.rewrite.DeliveryOrderWriteBackHelper;

/**
 * desc: 零售发货单-操作插件 (确认发货、签收、确认收货操作)
 *
 */
public class RetailDeliveryOrderOp extends AbstractOperationServicePlugIn {
    /**
     * Operation keys matched in the switch below; any other key leaves the bills unchanged.
     */
    private static final String OP_CONFIRMDELIVERY = "confirmdelivery";
    private static final String OP_SIGN = "sign";
    private static final String OP_CONFIRMRECEIVE = "confirmreceive";
    /**
     * Same entity pair used by DeliveryOrderAudit for its push.
     */
    private static final String SOURCE_ENTITY = "ocococ_deliveryorder";
    private static final String TARGET_ENTITY = "im_saloutbill";
    private static final Log logger = LogFactory.getLog(RetailDeliveryOrderOp.class);

    /**
     * These fields are preloaded because the validator and the write-back helpers read them from
     * the bill.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("deliveryallstatus");
        e.getFieldKeys().add("signallstatus");
        e.getFieldKeys().add("entryentity.deliverystatus");
        e.getFieldKeys().add("entryentity.srcbillentity");
        e.getFieldKeys().add("entryentity.srcbillentryid");
        e.getFieldKeys().add("entryentity.srcbilleid");
        e.getFieldKeys().add("entryentity.deliverystatus");
        e.getFieldKeys().add("entryentity.signstatus");
    }

    /**
     * The validator itself only acts when the operation key is confirmreceive.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new RetailDeliveryOrderValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        String key = e.getOperationKey();
        DynamicObject[] bills = e.getDataEntities();

        for (DynamicObject bill : bills) {
            // With a null key, the loop still runs but skips every bill, so nothing is written
            // back.
            if (key == null) {
                continue;
            }
            switch (key) {
                case OP_CONFIRMDELIVERY:
                    // 确认发货
                    DynamicObject toDeliveryStatus = BusinessDataServiceHelper.loadSingle(
                            1026079259451832320L,
                            "ococic_deliverstatus");
                    DeliveryOrderWriteBackHelper.updateDeliveryOrderAndOtherDeliveryStatus(bill,
                            null, toDeliveryStatus);
                    // 回写订单状态-已发货
                    DeliveryOrderWriteBackHelper.updateDeliveryOrderAndOtherOrderStatus(bill,
                            null, "B");
                    break;
                // Sign writes the sign status instead of the delivery status, and uses the same
                // code "D" for both the sign status and the order status.
                case OP_SIGN:
                    // 签收 - 更新签收状态
                    DeliveryOrderWriteBackHelper.updateDeliveryOrderAndOtherSignStatus(bill,
                            null, "D");

                    // 回写订单状态-已签收
                    DeliveryOrderWriteBackHelper.updateDeliveryOrderAndOtherOrderStatus(bill,
                            null, "D");
                    break;
                case OP_CONFIRMRECEIVE:
                    // 确认收货
                    DynamicObject toReceivedStatus = BusinessDataServiceHelper.loadSingle(
                            1026080809389766656L,
                            "ococic_deliverstatus");
                    // Both write-backs finish for this bill before autoPush runs for it.
                    DeliveryOrderWriteBackHelper.updateDeliveryOrderAndOtherDeliveryStatus(bill,
                            null, toReceivedStatus);
                    // 回写订单状态-已完成
                    DeliveryOrderWriteBackHelper.updateDeliveryOrderAndOtherOrderStatus(bill,
                            null, "G");

                    autoPush(bill);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Only a bill type number of ocococ_deliveryorder_RR_N pushes; any other type returns without
     * doing anything. Unlike DeliveryOrderAudit, the result's own message takes priority, and the
     * error infos are used only when that message is empty.
     */
    private void autoPush(DynamicObject deliveryOrder) {
        DynamicObject billType = deliveryOrder.getDynamicObject("billtype");
        String billTypeNumber = billType.getString("number");
        // 零售退货发货单-自动下推
        if ("ocococ_deliveryorder_RR_N".equals(
                billTypeNumber)) {
            OperationResult opResult = AutoPushHelper.autoPushBill(deliveryOrder.getPkValue(),
                    SOURCE_ENTITY, TARGET_ENTITY, "audit");
            if (opResult == null || !opResult.isSuccess()) {
                StringBuilder pushMsgBuilder = new StringBuilder();
                if (opResult == null) {
                    pushMsgBuilder.append(String.format(
                            ResManager.loadKDString("发货单“%1$s”下推失败。",
                                    "RetailDeliveryOrderOp_1",
                                    "occ-ocbsoc-opplugin", new Object[0]),
                            DynamicObjectUtils.getString(deliveryOrder, "billno")
                    ));
                } else {
                    String errorMessage = opResult.getMessage();
                    if (StringUtils.isEmpty(errorMessage)) {
                        // Each info contributes its title, its message and a comma. For example,
                        // infos ("A","x") and ("B","y") give "Ax,By," before the trim below.
                        opResult.getAllErrorOrValidateInfo()
                                .forEach(info -> pushMsgBuilder.append(info.getTitle())
                                        .append(info.getMessage()).append(','));
                        // The last comma is always the trailing one appended above. If there were
                        // no infos, nothing was appended, so nothing is deleted.
                        int lastComma = pushMsgBuilder.lastIndexOf(",");
                        if (lastComma >= 0) {
                            pushMsgBuilder.deleteCharAt(lastComma);
                        }
                    } else {
                        pushMsgBuilder.append(errorMessage);
                    }

                }
                // 生成失败
                logger.info(pushMsgBuilder.toString());
                // Recorded as a warning against the bill's primary key, so the confirm-receive
                // that already ran is reported rather than failed.
                ValidationErrorInfo info =
                        new ValidationErrorInfo("", DynamicObjectUtils.getPkValue(deliveryOrder),
                                0, 0, "errorCode_0", "", pushMsgBuilder.toString(),
                                ErrorLevel.Warning);

                getOperationResult().addErrorInfo(info);
            }
        }
    }

}
