/*
 * Converts a hex string to bytes two digits at a time. For example, "abc" becomes "0abc" and then
 * {0x0a, 0xbc}, and "bc" (188) casts to the byte -68. A non-hex digit throws
 * NumberFormatException.
 */
package com.veldara.iot.util;

/**
 * 十六进制工具
 *
 */
public class HexUtil {
	/**
	 * 十六进制字符串转字节数组，奇数长度时前面补0
	 * @param inHex 十六进制字符串
	 * @return 字节数组
	 */
	public static byte[] hexToByteArray(String inHex) {
		if (inHex.length() % 2 == 1) {
			inHex = "0" + inHex;
		}
		byte[] result = new byte[inHex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(inHex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}
}
