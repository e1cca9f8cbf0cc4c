/*
 * Stand-in for the Hydra SDK's DigitGroup: a numeric broadcast group.
 */
package com.renvaza;

public class DigitGroup {
    public final long type;
    public final long id;

    public DigitGroup(long type, long id) {
        this.type = type;
        this.id = id;
    }
}
