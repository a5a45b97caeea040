/*
 * Keeps one process-wide instance holding a synchronized map from device user to its TCPClient.
 * The login paths add links with createSocket, screens look them up by user, and deleteTCPClient
 * both removes a link and closes it.
 */
package com.example.p2pcontroltest.connection;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 管理各设备的TCP连接，以设备用户为键 */
public class SocketThreadManager {

	private static SocketThreadManager manager = null;

	private Context context;

	public Map<String, TCPClient> socketMap = Collections.synchronizedMap(new HashMap<String, TCPClient>());

	public static synchronized SocketThreadManager sharedInstance(Context context) {
		if (manager == null) {
			manager = new SocketThreadManager();
		}
		// Every call replaces the stored context with the application context, so the shared
		// instance holds no reference to the calling activity.
		manager.context = context.getApplicationContext();
		return manager;
	}

	/** 建立到设备的TCP连接 */
	public void createSocket(String user, String ip, int port) {
		socketMap.put(user, new TCPClient(user, ip, port, context));
	}

	public TCPClient getTCPClient(String user) {
		return socketMap.get(user);
	}

	/** 断开并移除该设备的连接 */
	public void deleteTCPClient(String user) {
		TCPClient client = socketMap.remove(user);
		if (client != null) {
			client.closeTCPSocket();
		}
	}
}
