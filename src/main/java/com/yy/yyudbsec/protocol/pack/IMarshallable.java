/*
 * Implementers write their fields to a Pack and read them back from an Unpack in the same order.
 */
package com.yy.yyudbsec.protocol.pack;

public interface IMarshallable
{
	void marshal(Pack out);
	void unmarshal(Unpack in);
}
