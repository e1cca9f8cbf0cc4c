package com.yy.sec.yyprivacysdk.guard;

/**
 * The IMEI of one SIM slot, keyed per slot ("imei_0", "imei_1", ...).
 */
public class ImeiSlotHook extends KeyStrategy {
    public ImeiSlotHook(int slotIndex) {
        super("imei_" + slotIndex);
    }
}
