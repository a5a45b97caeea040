/*
 * Holds fixed settings shared across the program, such as timeouts, addresses, ports, command
 * names and test values, and one SecureRandom that produces random numbers for request fields such
 * as the seq sent by the device query.
 */
package com.veldara.iot.util;

import java.security.SecureRandom;

/** 
 * 配置
 *
 */
public class Config {
	/** HTTP客户端超时：毫秒 */
	public static final int HTTP_CLIENT_TIMEOUT = 10 * 1000;
	
	/** Socket超时：毫秒 */
	public static final int SOCKET_TIMEOUT = 10 * 1000;
	
	/** 外网服务器IP */
	public static final String SERVER_IP = "203.0.113.10";
	
	/** 外网服务器端口 */	
	public static final int SERVER_PORT = 80;
	
	/** 默认端口 */
	public static final int DEFAULT_PORT = 3479;
	
	/** 设备默认IP，用于测试 */
	public static final String DEFAULT_DEVICE_IP = "10.0.0.12";
	
	/** 广播IP地址 */
	public static final String BROADCAST_IP = "255.255.255.255";
	
	/** 广播超时：毫秒 */
	public static final int BROADCAST_TIMEOUT = 3000;
	
	/** 默认的UID，用于测试 */
	public static final String DEFAULT_UID = "MT76810C4303316D";
	
	/** 默认的用户名，用于测试 */
	public static final String DEFAULT_USERNAME = "admin";
	
	/** 默认的密码，用于测试 */	
	public static final String DEFAULT_PASSWORD = "admin";
	
	/** 查询命令 */
	public static final String QUERY_CMD = "query";
	
	/** 登录命令 */
	public static final String LOGIN_CMD = "login";
	
	/** 注销命令 */
	public static final String LOGOUT_CMD = "logout";
	
	/** PWM控制命令 */
	public static final String PWM_CMD = "pwm";
	
	/** 批量设置引脚输出命令 */
	public static final String UART_CMD = "uart";
	
	/** 批量获取引脚输出命令 */
	public static final String GETUART_CMD = "getUart";
	
	/** Modbus命令 */
	public static final String MODBUS_CMD = "modbus";
	
	/** 随机数生成器 */
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * 获取rn
	 * @return
	 */
	public static int getRn() {
		// The bound is exclusive, so the result runs from 0 to Integer.MAX_VALUE - 1.
		return RANDOM.nextInt(Integer.MAX_VALUE);
	}
	
	/**
	 * 获取seq
	 * @return
	 */
	public static long getSeq() {
		final int min = 0;
		final long max = 9999999999L;
		// Scales a double in [0, 1) by 10000000000, giving at most ten digits; for example 0.25
		// gives 2500000000.
		return (long) (min + (max - min + 1) * RANDOM.nextDouble());
	}
	
	/**
	 * 测试
	 * @param args
	 */
	public static void main(String[] args) {
		long rn = Config.getRn();
		System.out.println(String.format("rn = %s", rn));
		
		long seq = Config.getSeq();
		System.out.println(String.format("seq = %s", seq));
	}
}
