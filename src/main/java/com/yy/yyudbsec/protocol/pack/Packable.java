/*
 * Two-way binary encoding: write emits fields and read consumes them in identical order.
 */
package com.yy.yyudbsec.protocol.pack;

public interface Packable {
    void write(PacketWriter writer);
    void read(PacketReader reader);
}
