/*
 * Stand-in for the MSA OAID SDK's IdSupplier (com.bun.miitmdid.interfaces: the form one of the SDK's versions
 * uses), which no registry serves: the supplier of a device's OAID that the SDK hands to its
 * listener. Only the member the code calls.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
