/*
 * Seeds the store with one sales order, three status records and two delivery orders drawn from
 * that sales order. It then runs audit, confirm delivery, sign, confirm receive and unaudit on the
 * orders and prints every stored delivery order, sales order and im_saloutbill record. The run
 * helper passes the operations only primary keys, never the records themselves, so everything must
 * be saved before the first operation. The static builders saleOrder, deliveryOrder and record are
 * also used by the operation tests.
 */
package kd.occ.ocbsoc.example;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part: saves its records, runs the delivery order operations and prints what
 * they leave in the store.
 */
public class DeliveryOrderExample {
    public static final String ENTITY = "ocococ_deliveryorder";
    public static final String SALE_ORDER = "ocbsoc_saleorder";
    /**
     * Entity of the status records; a delivery order's deliveryallstatus and its entries'
     * deliverystatus point at such records.
     */
    public static final String STATUS = "ococic_deliverstatus";

    public static void main(String[] args) {
        // Status 3 carries the return-receipt flag, which the tests require before confirmreceive
        // can succeed, so order 2 is given it ahead of that operation.
        DynamicObject returnReceipt = record(STATUS, 3L, "isreturnreceipt", true);
        // Order 2 has the RR_N bill type and draws from entry 102. Order 1 has RD_S and draws from
        // entry 101. Both come from sales order 100.
        DynamicObject returnOrder = deliveryOrder(2L, "ocococ_deliveryorder_RR_N", 100L, 102L);
        returnOrder.set("deliveryallstatus", returnReceipt);
        // One save holds the sales order (not an initial bill) with entries 101 and 102, the two
        // status records the tests call DELIVERED and RECEIVED, and both delivery orders.
        SaveServiceHelper.save(new DynamicObject[] {returnReceipt, saleOrder(100L, false, 101L,
                102L), record(STATUS, 1026079259451832320L), record(STATUS, 1026080809389766656L),
            deliveryOrder(1L, "ocococ_deliveryorder_RD_S", 100L, 101L), returnOrder});

        // Each result is printed, failures included, and nothing stops the sequence. Order 1 is
        // audited, confirmed delivered and signed; order 2 is audited, confirmed received and then
        // unaudited.
        run("audit", 1L, 2L);
        run("confirmdelivery", 1L);
        run("sign", 1L);
        run("confirmreceive", 2L);
        run("unaudit", 2L);

        // im_saloutbill is the entity whose records the tests count as bills pushed from a
        // delivery order.
        for (String entity : new String[] {ENTITY, SALE_ORDER, "im_saloutbill"}) {
            BusinessDataServiceHelper.records(entity).values().forEach(System.out::println);
        }
    }

    /** A sales order with an entry of each id. */
    public static DynamicObject saleOrder(long id, boolean initBill, long... entryIds) {
        DynamicObject saleOrder = record(SALE_ORDER, id, "isinitbill", initBill);
        // Each id becomes one entry record; with no ids the order has no entries.
        for (long entryId : entryIds) {
            saleOrder.getDynamicObjectCollection("entryentity").add(record("entry", entryId));
        }
        return saleOrder;
    }

    /** A delivery order with a receiving customer and one entry from the sales order entry. */
    public static DynamicObject deliveryOrder(long id, String billType, long saleOrderId,
            long saleOrderEntryId) {
        // billno is "DO-" plus the id, so id 6 gives DO-6, which the tests look for in warnings
        // and in pushed bills. The bill type record reuses the order's id, and the receiving
        // customer is always record 10.
        DynamicObject order = record(ENTITY, id, "billno", "DO-" + id,
                "billtype", record("bos_billtype", id, "number", billType),
                "reccustomer", record("bd_customer", 10L));
        // The single entry gets id id * 10, so order 1 gets entry 10. It names the sales order
        // both as core bill and as source bill, and srcbillentryid ties it to one sales order
        // entry for status write-back.
        order.getDynamicObjectCollection("entryentity").add(record("entry", id * 10,
                "corebillentity", SALE_ORDER, "corebillid", saleOrderId, "srcbillentity",
                SALE_ORDER, "srcbilleid", saleOrderId, "srcbillentryid", saleOrderEntryId));
        return order;
    }

    /** A record of the entity with the given id and property-value pairs. */
    public static DynamicObject record(String entityName, long id, Object... properties) {
        // Properties come as name/value pairs: index i is the name, cast to String, and i + 1 is
        // its value. An odd count ends in ArrayIndexOutOfBoundsException, and a pair named "id"
        // overrides the id set first.
        DynamicObject record = new DynamicObject(entityName);
        record.set("id", id);
        for (int i = 0; i < properties.length; i += 2) {
            record.set((String) properties[i], properties[i + 1]);
        }
        return record;
    }

    private static void run(String operationKey, Object... pkValues) {
        // Runs the operation with default options on the delivery order entity, then prints
        // success, message and every error or validation info.
        OperationResult result = OperationServiceHelper.executeOperation(operationKey, ENTITY,
                pkValues, OperateOption.create());
        System.out.println(operationKey + ": success " + result.isSuccess() + ", message "
                + result.getMessage() + ", infos " + result.getAllErrorOrValidateInfo());
    }
}
