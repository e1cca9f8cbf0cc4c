/*
 * Reverses byte order of 16, 32 and 64-bit values, building each wider swap from the narrower one:
 * a long is split into two ints, an int into two shorts, and each half is swapped and moved to the
 * opposite position.
 */
package com.yy.yyudbsec.protocol.utils;

/**
 *	通用型大小端转换
 */
public class XHTONUtils {

	// a universal 32bits and 16bits swap algoription
	/**
	 * 	交换short的高低字节
	 * @param a
	 * @return
	 */
    public static short XHTONS(short a)
    {
    	int s = convertToUnsigned(a);
        // Example: 0x1234 gives 0x123400 | 0x12 = 0x123412, and the cast to short keeps 0x3412.
        s = (s << 8) | (s >> 8);
        return (short)s;
    }
    
    /**
     * 	交换int的字节序
     * @param a lValue
     * @return
     */
    public static int XHTONL(int a)
    {
    	long l = convertToUnsigned(a);
        short lower = (short)l;
        short upper = (short)(l>>16);
        // Masks drop the sign extension of each swapped short, so 0x12345678 becomes 0x78563412.
        int result = (XHTONS(lower)<<16  & 0xffff0000)
        			| (XHTONS(upper) & 0x0000ffff);
        return result;
    }
    
    
    /**
     * 	交换long的字节序
     * @param a lValue
     * @return
     */
    public static long XHTONLL(long a)
    { 
    	long l1 = (int)a;
    	long l2 = (int)(a>>32);
    	long result = ((long)XHTONL((int)l1) << 32) & 0xffffffff00000000L 
    					| (XHTONL((int)l2) & 0x00000000ffffffffL);
    	return result;
    }
    
    public static int convertToUnsigned(short s){
    	// Widening with a mask keeps a negative value's sign bits out of later shifts.
    	return s&0x0000ffff;
    }
    
    public static long convertToUnsigned(int i){
    	return i&0x00000000ffffffffL;
    }
    
    public static short convertToUnsigned(byte b){
    	return (short)(b&0x00ff);
    }
}
