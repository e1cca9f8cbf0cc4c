/*
 * Masks a phone number for display and turns a byte array into a lowercase hex MD5 string; the two
 * static methods share no state.
 */
package com.yy.yyudbsec.protocol.utils;

import java.security.MessageDigest;

public class ProtoHelper {
	
	/**
	 * 	获取马赛克
	 * @param phone
	 * @return
	 */
	public static String getChinaMobileMash(String phone){
		if(phone == null || phone.length() <= 0)
			return "";
		int len = phone.length();
		// An input beginning "+86" with 14 chars, such as "+8613812345678", keeps its first 6 and
		// last 2 chars: "+86138****78".
		if(phone.startsWith("+86")){// +86输入形式
			if(len == 14){
				return String.format("%s****%s", phone.substring(0,6), phone.substring(len-2));
			}else if(len > 6){
				return String.format("%s**", phone.substring(0,6));
			}
			
		}else if(phone.startsWith("0086")){// 0086输入形式
			if(len == 15){
				return String.format("%s****%s", phone.substring(0,7), phone.substring(len-2));
			}else if(len > 7){
				return String.format("%s**", phone.substring(0,7));
			}
		}else{
			// A plain 11-digit input, such as "13812345678", becomes "138****78".
			if(len == 11){// 11位输入形式
				return String.format("%s****%s", phone.substring(0,3), phone.substring(len-2));
			}else if(len > 3){
				return String.format("%s**", phone.substring(0,3));
			}
		}
		// Input too short for any branch, such as "+86" or "123", comes back unchanged.
		return phone;
	}
	
	
	public static String getMD5(byte[] source) {
        if (source == null)
            return null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            // Null is returned both for null input and when MD5 is unavailable.
            return null;
        }
        byte[] bytes = md.digest(source);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            int val = (bytes[i] & 0xff);
            // Padding makes each byte exactly two hex chars, so the 16-byte digest always gives 32
            // chars.
            if (val < 16)
                sb.append("0");
            sb.append(Integer.toHexString(val));
        }
        return sb.toString();
	}
}
