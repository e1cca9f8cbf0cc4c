/*
 * Stand-in for the Hydra SDK's Code: an error code with its message.
 */
package com.renvaza;

public class Code {
    public final int code;
    public final String desc;

    public Code(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return code + ": " + desc;
    }
}
