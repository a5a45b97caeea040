/*
 * Holds the failure message that the server login task passes to its handler.
 */
package com.example.p2pcontroltest.connection;

/** 外网连接失败的结果：服务器的错误信息，没有回复时为空串 */
public class Result {

	private String error;

	public Result(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
