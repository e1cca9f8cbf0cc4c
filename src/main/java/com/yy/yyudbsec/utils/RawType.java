/*
 * Mutable boxes for a boolean and an int; the public mValue lets a called method hand a value back
 * to its caller.
 */
package com.yy.yyudbsec.utils;

public class RawType {
    public static class TypeBoolean {
        public boolean mValue;
        public TypeBoolean(boolean v) {
            mValue = v;
        }
    };
    public static class TypeInt {
        public int mValue;
        public TypeInt(int v) {
            mValue = v;
        }
    };
}
