/*
 * Each call starts a new UDPSendThread bound to the given context and handler, and returns at
 * once.
 */
package com.example.p2pcontroltest.connection;

import android.content.Context;
import android.os.Handler;

/** 局域网查找设备：找到的设备以消息111（user、ip）交给handler */
public class FindDeviceIP {

	public void sendUdpCommand(Context context, Handler handler) {
		new UDPSendThread(context, handler).start();
	}
}
