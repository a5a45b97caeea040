/*
 * Holds app-wide state: the static WAN flag that selects the server path, and a timestamp
 * formatter for log lines.
 */
package com.example.p2pcontroltest;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 全局变量 */
public class BaseVolume {

	/** 是否走外网连接 */
	public static boolean APP_IS_WAN = false;

	/** 当前时间，用于日志行 */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
