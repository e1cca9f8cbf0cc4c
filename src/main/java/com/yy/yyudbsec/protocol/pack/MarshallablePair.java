/*
 * Holds a request object together with its matching response object.
 */
package com.yy.yyudbsec.protocol.pack;

public class MarshallablePair
{
	public IMarshallable req;
	public IMarshallable resp;
}
