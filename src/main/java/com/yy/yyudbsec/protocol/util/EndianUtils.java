/*
 * Reverses byte order for 16, 32 and 64-bit values, each size built from the next smaller swap,
 * plus helpers that widen values as unsigned.
 */
package com.yy.yyudbsec.protocol.util;

public class EndianUtils {

    public static int toUnsignedInt(short value) {
        return value & 0xffff;
    }

    public static long toUnsignedLong(int value) {
        return value & 0xFFFFFFFFL;
    }

    public static long swapLongBytes(long value) {
        // The low half is widened as unsigned so its sign bits cannot overwrite the high half.
        return (((long)swapIntBytes((int)value)) << 32) | (toUnsignedLong(swapIntBytes((int)(value >> 32))));
    }

    public static int swapIntBytes(int value) {
        long _value = toUnsignedLong(value);
        return (swapShortBytes((short)_value) << 16) | toUnsignedInt(swapShortBytes((short)(_value >> 16)));
    }

    public static short swapShortBytes(short value) {
        int _value = toUnsignedInt(value);
        // For example, 0x1234 becomes 0x3412; widening to unsigned first keeps sign bits out of
        // the right shift.
        return (short) ((_value << 8) | (_value >> 8));
    }
}
