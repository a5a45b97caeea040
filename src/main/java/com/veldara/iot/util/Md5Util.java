/*
 * Turns a string into its MD5 digest written as lowercase hex; main applies it to a uid, user name
 * and rn joined together.
 */
package com.veldara.iot.util;

import java.security.MessageDigest;

/**
 * MD5（Message-Digest Algorithm 5）（信息-摘要算法）
 *
 */
public class Md5Util {
	/** 默认的算法 */
	public static final String DEFAULT_ALGORITHM = "MD5";
	
	/**
	 * 加密
	 * @param str 要加密的字符串
	 * @return 加密后的字符串
	 */
	public static String encrypt(String str) {
		String result = null;
		
		try {
			MessageDigest digest = MessageDigest.getInstance(Md5Util.DEFAULT_ALGORITHM);
			// getBytes uses the platform default charset, so non-ASCII input may hash differently
			// on other systems.
			digest.update(str.getBytes());
			byte dataBytes[] = digest.digest();

			StringBuilder hexString = new StringBuilder();
			for (byte dataByte : dataBytes) {
				String hex = Integer.toHexString(0xFF & dataByte);
				// Pads single-digit values, e.g. byte 0x0A gives "a" and becomes "0a", keeping the
				// result at 32 characters.
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				hexString.append(hex);
			}
			
			result = hexString.toString();
		} catch (Exception e) {
			// On any exception the stack trace is printed and null is returned.
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 测试
	 * @param args
	 */
	public static void main(String[] args) {
		String uid = Config.DEFAULT_UID;
		String username = Config.DEFAULT_USERNAME;
		String rn = "1";
		String tcn1 = Md5Util.encrypt(uid + username + rn);
		System.out.println(String.format("tcn1 = %s", tcn1));
	}
}
