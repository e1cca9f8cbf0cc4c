/*
 * Reads fields back from a fixed byte array in the order a Pack wrote them, undoing the XHTONUtils
 * conversion on multi-byte numbers. Read failures, such as running past the end, are swallowed and
 * turned into fallback values.
 */
package com.yy.yyudbsec.protocol.pack;

import com.yy.yyudbsec.protocol.utils.XHTONUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class Unpack
{
	public static final String TAG = "unpack";
	
	private DataInputStream mDis;
	private ByteArrayInputStream mByteInStream;
	
	public Unpack(byte[] bs) {
		mByteInStream = new ByteArrayInputStream(bs);
		mDis = new DataInputStream(mByteInStream);
	}
	
	public boolean popBoolean(){
		try {
			return mDis.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The -1 fallback here and in popInt, popLong and popShort can't be told apart from a real -1
	 * in the data.
	 */
	public byte popByte() {
		try {
			return mDis.readByte();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public byte[] popBytes(){
		try {
			// The two-byte length is masked to 0..65535; zero yields null, and a buffer shorter
			// than the length makes readFully throw, which also ends in null.
			int len = XHTONUtils.XHTONS((short) mDis.readUnsignedShort()) & 0xFFFF;
			if (0 == len) {
				return null;
			}
			byte[] result = new byte[len];
			mDis.readFully(result);
			return result;
		} catch (IOException e) {
		}
		return null;
	}
	
	public int popInt(){
		try {			
			return XHTONUtils.XHTONL(mDis.readInt());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public long popLong(){
		try {
			return XHTONUtils.XHTONLL(mDis.readLong());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public short popShort(){
		try {			
			return XHTONUtils.XHTONS(mDis.readShort());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public String popString(){
		byte[] bytes = popBytes();
		
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		
		return new String(bytes);
	}	
	
}
