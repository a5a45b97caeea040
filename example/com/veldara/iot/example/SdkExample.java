package com.veldara.iot.example;

import com.veldara.iot.Device;
import com.veldara.iot.DeviceQuery;

import org.json.JSONObject;

/**
 * The SDK's calls once each, against a device and the server on this machine (stubs/StandIns.java):
 * the query, the local calls over the device's socket, then the remote calls through the server.
 * Arguments: uid, password, server port (D1 pw 8090).
 */
public class SdkExample {

	public static void main(String[] args) throws Exception {
		String uid = args.length > 0 ? args[0] : "D1";
		String password = args.length > 1 ? args[1] : "pw";
		DeviceQuery query = DeviceQuery.getInstance();
		query.setBroadcastIp("127.255.255.255");
		query.setBroadcastPort(3480);
		System.out.println("query: " + query.execute());

		Device device = Device.getInstance();
		System.out.println("connect: " + device.connect(uid) + " to " + device.getConnectIp(uid) + ", board " + device.getBoardType(uid));
		String login = device.login(uid, "admin", password, null, true);
		System.out.println("login: " + login);
		int cid = new JSONObject(login).getInt("cid");
		System.out.println("uart: " + device.uart(cid, 0, "hello".getBytes(), 0));
		System.out.println("modbus: " + device.modbus(cid, 0, "f04c0002", 0));
		System.out.println("logout: " + device.logout(cid));

		device.setServerIp("127.0.0.1");
		device.setServerPort(args.length > 2 ? Integer.parseInt(args[2]) : 8090);
		login = device.login(uid, "admin", password, null, false);
		System.out.println("remote login: " + login);
		System.out.println("remote uart: " + device.uart(new JSONObject(login).getInt("cid"), 0, "hello".getBytes(), 0));
		System.out.println("getUartByRemote: " + device.getUartByRemote(uid));
		System.out.println("getServerByRemote: " + device.getServerByRemote(uid));
	}
}
