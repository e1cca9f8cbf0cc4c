/*
 * Defines the push channel names as string constants and the integer token masks in TokenTypeMask,
 * and converts between them. maskToChannel looks a mask up in a table, and channelToMask inverts
 * it by scanning twelve masks through maskToChannel. The two predicates classify a channel name by
 * exact, case-sensitive string match.
 */
package com.yy.pushsvc.thirdparty;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyPushType {

	public final static String PUSH_TYPE_YYPUSH = "yypush";
	public final static String PUSH_TYPE_XIAOMI = "Xiaomi";
	public final static String PUSH_TYPE_HUAWEI = "HUAWEI";
	public final static String PUSH_TYPE_UMENG = "Umeng";
	public final static String PUSH_TYPE_GETUI = "GeTui";
	public final static String PUSH_TYPE_MEIZU = "Meizu";
	public final static String PUSH_TYPE_OPPO = "OPPO";
	public final static String PUSH_TYPE_VIVO = "vivo";
	public final static String PUSH_TYPE_JIGUANG = "JiGuang";
	public final static String PUSH_TYPE_FCM = "FCM";
	public final static String PUSH_TYPE_MIX = "Mix";
	public final static String PUSH_TYPE_QUIC = "quic";
	public final static String PUSH_TYPE_LOCAL = "local";
	public final static String PUSH_TYPE_OTHER = "other";
	/**
	 * Only the exact string "yypush" gives false; null and every other name, even unknown ones,
	 * give true.
	 */
	public static boolean isAvailableThirdPartyPush(String thirdPartyPush){
		if (thirdPartyPush != null && thirdPartyPush.equals(PUSH_TYPE_YYPUSH))
			return false;
		else
			return true;
	}



	/**
	 * Builds the table again on each call as an anonymous HashMap subclass. A mask with no entry,
	 * for example 3, maps to "yypush", the same as TOKEN_YY does; 999 maps to "other".
	 */
	public static String maskToChannel(int type){
		Map<Integer, String> pushChannelType = new HashMap<Integer, String>(){{
			put(TokenTypeMask.TOKEN_YY, PUSH_TYPE_YYPUSH);
			put(TokenTypeMask.TOKEN_XIAOMI, PUSH_TYPE_XIAOMI);
			put(TokenTypeMask.TOKEN_HUAWEI, PUSH_TYPE_HUAWEI);
			put(TokenTypeMask.TOKEN_UMENG, PUSH_TYPE_UMENG);
			put(TokenTypeMask.TOKEN_GETUI, PUSH_TYPE_GETUI);
			put(TokenTypeMask.TOKEN_MEIZU, PUSH_TYPE_MEIZU);
			put(TokenTypeMask.TOKEN_OPPO, PUSH_TYPE_OPPO);
			put(TokenTypeMask.TOKEN_VIVO, PUSH_TYPE_VIVO);
			put(TokenTypeMask.TOKEN_JPUSH, PUSH_TYPE_JIGUANG);
			put(TokenTypeMask.TOKEN_FCM, PUSH_TYPE_FCM);
			put(TokenTypeMask.TOKENMASK_QIUC, PUSH_TYPE_QUIC);
			put(TokenTypeMask.TOKENMASK_LOCAL, PUSH_TYPE_LOCAL);
			put(TokenTypeMask.TOKEN_OTHER, PUSH_TYPE_OTHER);
		}};
		String channel = pushChannelType.get(type);
		if (channel == null)
			return PUSH_TYPE_YYPUSH;
		return channel;
	}
	/**
	 * The reverse of maskToChannel: the mask of a channel name, matched exactly. A name the table
	 * lacks gives TOKEN_OTHER.
	 */
	public static int channelToMask(String channel){
		// TOKEN_OTHER is left out of the scan, so "other" also reaches the default below. Example:
		// "Umeng" stops at 4, while "umeng" matches nothing and gives 999; null never matches
		// because maskToChannel never returns null.
		for (int mask : new int[]{TokenTypeMask.TOKEN_YY, TokenTypeMask.TOKEN_XIAOMI, TokenTypeMask.TOKEN_HUAWEI,
				TokenTypeMask.TOKEN_UMENG, TokenTypeMask.TOKEN_GETUI, TokenTypeMask.TOKEN_MEIZU, TokenTypeMask.TOKEN_OPPO,
				TokenTypeMask.TOKEN_VIVO, TokenTypeMask.TOKEN_JPUSH, TokenTypeMask.TOKEN_FCM, TokenTypeMask.TOKENMASK_QIUC,
				TokenTypeMask.TOKENMASK_LOCAL}) {
			if (maskToChannel(mask).equals(channel))
				return mask;
		}
		return TokenTypeMask.TOKEN_OTHER;
	}
	/**
	 * A null channel throws NullPointerException from the string switch; unlisted names, including
	 * Umeng and FCM, give false.
	 */
	public static boolean isManufactureChannel(String channel){
		switch (channel){
			case ThirdPartyPushType.PUSH_TYPE_XIAOMI:
			case ThirdPartyPushType.PUSH_TYPE_HUAWEI:
			case ThirdPartyPushType.PUSH_TYPE_OPPO:
			case ThirdPartyPushType.PUSH_TYPE_MEIZU:
			case ThirdPartyPushType.PUSH_TYPE_VIVO:
				return true;
		}
		return false;

	}
	/**
	 * Inner class holding only int constants; in these files the values are used only as whole map
	 * keys and scan entries.
	 */
	public class TokenTypeMask{
		public static final int TOKEN_YY = 0;
		public static final int TOKEN_XIAOMI = 1;
		public static final int TOKEN_HUAWEI = 2;
		public static final int TOKEN_UMENG = 4;
		public static final int TOKEN_GETUI = 8;
		public static final int TOKEN_MEIZU = 16;
		public static final int TOKEN_OPPO = 32;
		public static final int TOKEN_VIVO = 64;
		public static final int TOKEN_JPUSH = 67;
		public static final int TOKEN_FCM = 128;
		public static final int TOKENMASK_QIUC = 256;
		public static final int TOKENMASK_LOCAL = 257;
		public static final int TOKEN_OTHER = 999;
	}
}
