/*
 * Writes status changes from a delivery order onto itself and onto the sales orders its entries
 * came from. The three public methods differ only in the fields they set. All of them go through
 * writeBack, which walks the chosen entries, loads each distinct source order once, hands each
 * entry with its source order to a setter action, and then saves the source orders. updateStatus
 * also sets the header field first and saves the delivery order last. The order-status method
 * changes and saves only the source orders.
 */
package kd.occ.ocbsoc.business.rewrite;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 发货单 - 状态回写
 *
 */
public class DeliveryOrderWriteBackHelper {
    /**
     * Sets the delivery status on the order, the entries (null for all) and their source entries.
     */
    public static void updateDeliveryOrderAndOtherDeliveryStatus(DynamicObject deliveryOrder,
            List<DynamicObject> entries, DynamicObject deliveryStatus) {
        updateStatus(deliveryOrder, entries, "deliveryallstatus", "deliverystatus",
                deliveryStatus);
    }

    /**
     * Sets the sign status on the order, the entries (null for all) and their source entries.
     */
    public static void updateDeliveryOrderAndOtherSignStatus(DynamicObject deliveryOrder,
            List<DynamicObject> entries, String signStatus) {
        updateStatus(deliveryOrder, entries, "signallstatus", "signstatus", signStatus);
    }

    /**
     * Sets the order status on each source order that the entries (null for all) name.
     */
    public static void updateDeliveryOrderAndOtherOrderStatus(DynamicObject deliveryOrder,
            List<DynamicObject> entries, String orderStatus) {
        // Only the source order's header changes. A source order named by several entries is set
        // once per entry, each time to the same value.
        writeBack(deliveryOrder, entries, (entry, sourceOrder) -> {
            if (sourceOrder != null) {
                sourceOrder.set("orderstatus", orderStatus);
            }
        });
    }

    private static void updateStatus(DynamicObject deliveryOrder, List<DynamicObject> entries,
            String headerField, String entryField, Object status) {
        // The header is set before any entry is walked, so it changes even when the entry list is
        // empty.
        deliveryOrder.set(headerField, status);
        writeBack(deliveryOrder, entries, (entry, sourceOrder) -> {
            // Every walked entry gets the status, including one that has no source order.
            entry.set(entryField, status);
            if (sourceOrder != null) {
                for (DynamicObject sourceEntry : sourceOrder
                        .getDynamicObjectCollection("entryentity")) {
                    // Keys are compared with Objects.equals, so the types must agree: a Long 101
                    // key matches srcbillentryid Long 101 but not the String "101".
                    if (Objects.equals(sourceEntry.getPkValue(), entry.get("srcbillentryid"))) {
                        sourceEntry.set(entryField, status);
                    }
                }
            }
        });
        // Runs after writeBack has saved the source orders.
        SaveServiceHelper.save(new DynamicObject[] {deliveryOrder});
    }

    /**
     * Hands each entry to the action with its source order, loaded once, or null where there is
     * none; then saves the source orders.
     */
    private static void writeBack(DynamicObject deliveryOrder, List<DynamicObject> entries,
            BiConsumer<DynamicObject, DynamicObject> action) {
        // The linked map keeps source orders in first-seen order for the save. It also caches a
        // null load, so an unloadable source is not loaded again.
        Map<String, DynamicObject> sourceOrders = new LinkedHashMap<>();
        // A null list means all of the order's entries. An empty list walks none but still reaches
        // the save with no source orders.
        for (DynamicObject entry : entries == null
                ? deliveryOrder.getDynamicObjectCollection("entryentity") : entries) {
            String sourceEntity = entry.getString("srcbillentity");
            Object sourceId = entry.get("srcbilleid");
            // Key is entity and id joined by '#', as in ocbsoc_saleorder#100. An entry with no
            // entity or id builds a key that is never stored, so get hands the action null for it.
            String key = sourceEntity + "#" + sourceId;
            if (StringUtils.isNotEmpty(sourceEntity) && sourceId != null
                    && !sourceOrders.containsKey(key)) {
                sourceOrders.put(key, BusinessDataServiceHelper.loadSingle(sourceId, sourceEntity));
            }
            // The action changes the cached instance itself, and those changes are what the save
            // below writes.
            action.accept(entry, sourceOrders.get(key));
        }
        // Null loads are dropped here so that only loaded source orders are saved.
        sourceOrders.values().removeIf(Objects::isNull);
        SaveServiceHelper.save(sourceOrders.values().toArray(new DynamicObject[0]));
    }
}
