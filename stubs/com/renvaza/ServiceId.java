/*
 * Stand-in for the Hydra SDK's ServiceId: names the server-side service of an rpc or a message.
 */
package com.renvaza;

public class ServiceId {
    public final String name;

    public ServiceId(String name) {
        this.name = name;
    }
}
