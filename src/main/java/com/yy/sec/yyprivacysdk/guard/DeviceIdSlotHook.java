package com.yy.sec.yyprivacysdk.guard;

/**
 * The device id of one SIM slot, keyed per slot ("device_id_0", "device_id_1", ...).
 */
public class DeviceIdSlotHook extends KeyStrategy {
    public DeviceIdSlotHook(int slotIndex) {
        super("device_id_" + slotIndex);
    }
}
