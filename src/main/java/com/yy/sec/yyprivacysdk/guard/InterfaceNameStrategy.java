package com.yy.sec.yyprivacysdk.guard;

/**
 * The hardware address of one network interface, keyed by the interface's name.
 */
public class InterfaceNameStrategy extends KeyStrategy {
    public InterfaceNameStrategy(String interfaceName) {
        super("mac_" + interfaceName);
    }
}
