/*
 * Checks the delivery order operations end to end. Each case saves its own sales order, builds a
 * delivery order drawn from it, saves that order and runs an operation on it by key. It then
 * checks the result, the records read back from the store and how many im_saloutbill bills carry
 * the order's bill number. Every case uses its own ids because the test never clears the shared
 * store. One case drives the audit plug-in directly. Another sets a system property naming
 * DeliveryOrderUnaudit for im_saloutbill.audit around a normal run.
 */
package kd.occ.ocbsoc.opplugin.odeliveryorder;

import static kd.occ.ocbsoc.example.DeliveryOrderExample.ENTITY;
import static kd.occ.ocbsoc.example.DeliveryOrderExample.SALE_ORDER;
import static kd.occ.ocbsoc.example.DeliveryOrderExample.STATUS;
import static kd.occ.ocbsoc.example.DeliveryOrderExample.record;
import static kd.occ.ocbsoc.example.DeliveryOrderExample.saleOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbsoc.example.DeliveryOrderExample;

/**
 * Runs the delivery order operations as the host does, through the registered plug-ins.
 */
public class DeliveryOrderOperationTest {
    /**
     * Bill type numbers. Audit is expected to push RD_S orders and not RD_N ones, and confirm
     * receive to push only RR_N orders.
     */
    private static final String RD_S = "ocococ_deliveryorder_RD_S";
    private static final String RR_N = "ocococ_deliveryorder_RR_N";
    /**
     * Keys of the two status records each case saves. Confirm delivery is expected to write
     * DELIVERED and confirm receive to write RECEIVED.
     */
    private static final long DELIVERED = 1026079259451832320L;
    private static final long RECEIVED = 1026080809389766656L;

    /** Saves a sales order (id + 1000) and gives a delivery order with an entry from it. */
    private static DynamicObject deliveryOrder(long id, String billType, boolean initBill) {
        // The sales order id is id + 1000 with one entry id + 2000, so case 3 saves sales order
        // 1003 with entry 2003. The status records are saved again every time under the same keys.
        SaveServiceHelper.save(new DynamicObject[] {saleOrder(id + 1000, initBill, id + 2000),
            record(STATUS, DELIVERED), record(STATUS, RECEIVED)});
        // The delivery order is only built here. run saves it, so changes made between runs still
        // reach the operation.
        return DeliveryOrderExample.deliveryOrder(id, billType, id + 1000, id + 2000);
    }

    private static OperationResult run(String operationKey, DynamicObject order) {
        // Saving first matters because the operation gets only the key, so it sees the order as
        // last saved.
        SaveServiceHelper.save(new DynamicObject[] {order});
        return OperationServiceHelper.executeOperation(operationKey, ENTITY,
                new Object[] {order.getPkValue()}, OperateOption.create());
    }

    private static String message(OperationResult result) {
        // Reads the first info only, so a case that expects a message fails with
        // IndexOutOfBoundsException when the list is empty.
        return result.getAllErrorOrValidateInfo().get(0).getMessage();
    }

    private static DynamicObject storedSaleOrder(DynamicObject order) {
        // Depends on the id + 1000 rule in deliveryOrder. A fresh load shows what write-back
        // saved.
        return BusinessDataServiceHelper.loadSingle(order.getLong("id") + 1000, SALE_ORDER);
    }

    private static DynamicObject entry(DynamicObject bill) {
        return bill.getDynamicObjectCollection("entryentity").get(0);
    }

    private static long pushed(DynamicObject order) {
        // Matches bills on billno, for example DO-3. Counts never reset, so repeated runs on one
        // order are checked by exact totals.
        return BusinessDataServiceHelper.records("im_saloutbill").values().stream()
                .filter(bill -> order.getString("billno").equals(bill.getString("billno")))
                .count();
    }

    @Test
    void auditNeedsReceivingCustomerUnlessModeIsExempt() {
        DynamicObject order = deliveryOrder(1L, RD_S, false);
        // With no receiving customer and distribution mode record 5, audit must fail with the
        // customer message and push nothing.
        order.set("reccustomer", null);
        order.set("distributionmode", record("distributionmode", 5L));
        OperationResult result = run("audit", order);
        assertFalse(result.isSuccess());
        assertEquals("请先选择“收货客户”。", message(result));
        assertEquals(0, pushed(order));
        // A customer record with key 0 is still expected to fail audit.
        order.set("reccustomer", record("bd_customer", 0L));
        assertFalse(run("audit", order).isSuccess());
        // Changing only the distribution mode to the record with this key is expected to let audit
        // pass with that same customer.
        order.set("distributionmode", record("distributionmode", 926601071999218688L));
        assertTrue(run("audit", order).isSuccess());
    }

    @Test
    void unauditNeedsNothingDelivered() {
        DynamicObject order = deliveryOrder(2L, RD_S, false);
        // A delivered quantity of 1 on the entry must block unaudit. The message is checked
        // through getMessage, not through the info list.
        entry(order).set("deliveredqty", new BigDecimal("1"));
        OperationResult result = run("unaudit", order);
        assertFalse(result.isSuccess());
        assertEquals("“已发货数量”为0的发货单才能反审核。", result.getMessage());
        // With the quantity back at zero, the same order unaudits.
        entry(order).set("deliveredqty", BigDecimal.ZERO);
        assertTrue(run("unaudit", order).isSuccess());
    }

    @Test
    void auditPushesPushableTypesWhoseCoreBillIsNotInitial() {
        DynamicObject order = deliveryOrder(3L, RD_S, false);
        // Same bill type, but the sales order is an initial bill, so audit should push nothing.
        DynamicObject initial = deliveryOrder(4L, RD_S, true);
        // Different bill type with a non-initial sales order, which should push nothing either.
        DynamicObject otherType = deliveryOrder(5L, "ocococ_deliveryorder_RD_N", false);
        // && stops at the first failed audit, so later orders are not audited once one fails.
        assertTrue(run("audit", order).isSuccess() && run("audit", initial).isSuccess()
                && run("audit", otherType).isSuccess());
        // Only the RD_S order whose sales order is not initial yields a bill.
        assertEquals(1, pushed(order));
        assertEquals(0, pushed(initial) + pushed(otherType));
    }

    @Test
    void auditWarnsWhenPushFails() {
        DeliveryOrderAudit audit = new DeliveryOrderAudit();
        // Order 6 is built but never saved, and the plug-in is called directly without the
        // operation service.
        audit.afterExecuteOperationTransaction(new AfterOperationArgs("audit",
                new DynamicObject[] {deliveryOrder(6L, RD_S, false)}));
        ValidationErrorInfo info = audit.getOperationResult().getAllErrorOrValidateInfo().get(0);
        // The push failure is expected as a Warning, which leaves the plug-in's result successful.
        assertEquals(ErrorLevel.Warning, info.getLevel());
        assertEquals("发货单“DO-6”下推失败。", info.getMessage());
        assertTrue(audit.getOperationResult().isSuccess());

        DynamicObject order = deliveryOrder(10L, RD_S, false);
        // Order 10 audits with delivered quantity 1 while the property names DeliveryOrderUnaudit
        // for im_saloutbill.audit. The first info of the audit is expected to be the
        // delivered-quantity message.
        entry(order).set("deliveredqty", BigDecimal.ONE);
        System.setProperty("im_saloutbill.audit", DeliveryOrderUnaudit.class.getName());
        String warning = message(run("audit", order));
        // Cleared before the assertion, so a failing check doesn't leave the property set for
        // later cases.
        System.clearProperty("im_saloutbill.audit");
        assertEquals("“已发货数量”为0的发货单才能反审核。", warning);
    }

    @Test
    void confirmDeliveryWritesDeliveredBack() {
        DynamicObject order = deliveryOrder(7L, RD_S, false);
        assertTrue(run("confirmdelivery", order).isSuccess());
        // Reads the order back from the store, because the operation changed the stored copy and
        // not the local instance.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(7L, ENTITY);
        assertEquals(DELIVERED, stored.getDynamicObject("deliveryallstatus").getPkValue());
        assertEquals(DELIVERED, entry(stored).getDynamicObject("deliverystatus").getPkValue());
        DynamicObject saleOrder = storedSaleOrder(order);
        // Write-back reached the sales order entry named by the delivery entry's srcbillentryid.
        assertEquals(DELIVERED, entry(saleOrder).getDynamicObject("deliverystatus").getPkValue());
        assertEquals("B", saleOrder.getString("orderstatus"));
    }

    @Test
    void signWritesSignedBack() {
        DynamicObject order = deliveryOrder(8L, RD_S, false);
        assertTrue(run("sign", order).isSuccess());
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(8L, ENTITY);
        // Sign status D is expected on the header, the entry, the source entry and the source
        // order's order status alike.
        assertEquals("D", stored.getString("signallstatus"));
        assertEquals("D", entry(stored).getString("signstatus"));
        assertEquals("D", entry(storedSaleOrder(order)).getString("signstatus"));
        assertEquals("D", storedSaleOrder(order).getString("orderstatus"));
    }

    @Test
    void confirmReceiveNeedsReturnReceiptAndPushesReturnsOnly() {
        DynamicObject order = deliveryOrder(9L, RR_N, false);
        // Status record 4 has no return-receipt flag, so confirm receive must fail, leave the
        // sales order's order status null and push nothing.
        order.set("deliveryallstatus", record(STATUS, 4L));
        OperationResult result = run("confirmreceive", order);
        assertFalse(result.isSuccess());
        assertEquals("“发货状态”为“退货允许入库”的订单才能“确认收货”。", message(result));
        assertNull(storedSaleOrder(order).getString("orderstatus"));
        assertEquals(0, pushed(order));

        DynamicObject returnReceipt = record(STATUS, 3L, "isreturnreceipt", true);
        // Saved before the order refers to it, then set as the order's delivery status.
        SaveServiceHelper.save(new DynamicObject[] {returnReceipt});
        order.set("deliveryallstatus", returnReceipt);
        assertTrue(run("confirmreceive", order).isSuccess());
        DynamicObject saleOrder = storedSaleOrder(order);
        // Receipt writes RECEIVED into the sales order entry and order status G on its header.
        assertEquals(RECEIVED, entry(saleOrder).getDynamicObject("deliverystatus").getPkValue());
        assertEquals("G", saleOrder.getString("orderstatus"));
        assertEquals(1, pushed(order));
        // Switching the bill type record to RD_S lets receipt succeed again but adds no bill, so
        // only the return type pushes on receipt.
        order.getDynamicObject("billtype").set("number", RD_S);
        assertTrue(run("confirmreceive", order).isSuccess());
        assertEquals(1, pushed(order));
    }
}
