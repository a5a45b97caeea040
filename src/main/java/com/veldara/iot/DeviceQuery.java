/*
 * Broadcasts a JSON query over UDP and collects the JSON replies of devices on the local network,
 * keyed by their uid. One shared instance holds the broadcast settings and a table of connection
 * info per uid. execute sends the query, gathers replies until the socket times out, updates the
 * table and returns the devices as a JSON string, and getConnectInfo reads that table between
 * runs. execute is synchronized, so only one query round uses the socket at a time.
 */
package com.veldara.iot;

import com.veldara.iot.util.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询设备（UDP广播）
 *
 */
public class DeviceQuery {
	
	private static final String TAG = "DeviceQuery";
	
	/** 单例模式 */
	private static volatile DeviceQuery instance = null;
	
	/** 数据传送 */
	private DatagramSocket datagramSocket = null;
	
	/** 广播地址 */
	private String broadcastIp = Config.BROADCAST_IP;
	
	/** 广播端口 */
	private int broadcastPort = Config.DEFAULT_PORT;
		
	/** 广播超时：毫秒 */
	private int broadcastTimeout = Config.BROADCAST_TIMEOUT;
	
	/** 连接信息 */
	private HashMap<String, HashMap<String, Object>> connectInfoMap = new HashMap<String, HashMap<String, Object>>();
	
	/** 私有构造器 */
	private DeviceQuery() {
		
	}
	
	/**
	 * 获取本类实例
	 * @return 本类实例
	 */
	public static DeviceQuery getInstance() {
		// Double-checked locking: the volatile field lets the unlocked check see a fully built
		// instance, and the second check inside the lock stops two threads from each creating one.
		if (instance == null) {
			synchronized(DeviceQuery.class) {
				if (instance == null) {
					instance = new DeviceQuery();
				}
			}
		}
		
		return instance;
	}
	
	public void setBroadcastIp(String broadcastIp) {
		this.broadcastIp = broadcastIp;
	}
	
	public int getBroadcastPort() {
		return broadcastPort;
	}
	
	public void setBroadcastPort(int broadcastPort) {
		this.broadcastPort = broadcastPort;
	}

	public int getBroadcastTimeout() {
		return broadcastTimeout;
	}
	
	public void setBroadcastTimeout(int broadcastTimeout) {
		this.broadcastTimeout = broadcastTimeout;
	}
	
	/**
	 * 执行查询
	 */
	public synchronized String execute() {
		String result = null;
		JSONArray devs = new JSONArray();
		
		try {
			// Binds the local port broadcastPort so replies sent back to it are received; values
			// set through the setters apply from the next call.
			datagramSocket = new DatagramSocket(broadcastPort);
			datagramSocket.setBroadcast(true);
			// The timeout applies to each receive, so the collection window restarts with every
			// reply and ends after broadcastTimeout milliseconds pass with nothing arriving.
			datagramSocket.setSoTimeout(broadcastTimeout);
			
			// JSON请求字符串
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("seq", Config.getSeq());
			jsonObj.put("cmd", Config.QUERY_CMD);
			String jsonStr = jsonObj.toString();
			
			byte[] msg = jsonStr.getBytes();
			InetAddress group = InetAddress.getByName(broadcastIp);
			DatagramPacket datagramPacket = new DatagramPacket(msg, msg.length, group, Config.DEFAULT_PORT);
			datagramSocket.send(datagramPacket);

			HashSet<String> uidSet = new HashSet<String>();
			// The loop has no normal exit; only SocketTimeoutException reaches the code that
			// builds the result, so any other exception leaves result null.
			try {
				// 一直接收回复，直到超时
				do {
					byte[] receiveData = new byte[65535];
					DatagramPacket receivedPacket = new DatagramPacket(receiveData, receiveData.length);
					datagramSocket.receive(receivedPacket);
					
					if (receiveData != null) {
						String devStr = new String(receiveData, 0, receivedPacket.getLength()).trim();
						JSONObject devObj;
						try {
							devObj = new JSONObject(devStr);
						} catch (JSONException e) {
							// 不是JSON的数据报不是设备的回复，跳过
							continue;
						}
						
						if (devObj.has("uid")) {
							String uid = devObj.getString("uid");
							// A device that answers more than once is listed once, in the order of
							// its first reply.
							if (!uidSet.contains(uid)) {
								uidSet.add(uid);
								devs.put(devObj);
							}
						}
					}
				} while (true);
			} catch (SocketTimeoutException e) {
				// 实现5次匹配不成功再删除
				Iterator<Map.Entry<String, HashMap<String, Object>>> it = connectInfoMap.entrySet().iterator();
				// A remembered uid that did not answer this round loses one from its count and is
				// dropped at zero, while answering uids are reset to 5 below, so a count of 5
				// falls to 0 and is removed on the fifth missed round in a row.
				while (it.hasNext()) {
					Map.Entry<String, HashMap<String, Object>> entry = it.next();
					String uid = entry.getKey();
					if (!uidSet.contains(uid)) {
						HashMap<String, Object> connectInfo = entry.getValue();
						Integer count = (Integer) connectInfo.get("count");
						count = count - 1;
						connectInfo.put("count", count);
						if (count == 0) {
							it.remove();
						}
					}
				}
				
				for (String uid : uidSet) {
					for (int i = 0; i < devs.length(); i++) {
						JSONObject devObj = (JSONObject) devs.get(i);
						if (uid.equals(devObj.get("uid"))) {
							HashMap<String, Object> connectInfo = new HashMap<String, Object>();
							// opt stores null when a reply lacks url or port, so callers of
							// getConnectInfo can get null values; type is added only when present.
							connectInfo.put("url", devObj.opt("url"));
							connectInfo.put("port", devObj.opt("port"));
							if (devObj.has("type")) {
								connectInfo.put("type", devObj.get("type"));
							}
							connectInfo.put("count", 5);
							
							connectInfoMap.put(uid, connectInfo);
						}
					}
				}
				
				JSONObject resultObj = new JSONObject();
				resultObj.put("devs", devs);
				// Gives {"devs":[...]}, with an empty array when no device answers.
				result = resultObj.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// close the socket
		if (datagramSocket != null && !datagramSocket.isClosed()) {
			datagramSocket.close(); 
		}
		
		return result;
	}
	
	/**
	 * 根据UID获取连接信息
	 * @param uid
	 * @return
	 */
	public HashMap<String, Object> getConnectInfo(String uid) {
		return connectInfoMap.get(uid);
	}

}
