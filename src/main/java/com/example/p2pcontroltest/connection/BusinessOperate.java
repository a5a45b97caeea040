/*
 * Sends a hex-string command to the connection stored under a user key in SocketThreadManager's
 * shared socketMap. The string is turned into bytes and written on a new thread, so the caller
 * never waits on the network.
 */
package com.example.p2pcontroltest.connection;

import android.content.Context;

import com.veldara.iot.util.HexUtil;

import java.util.HashMap;
import java.util.Map;

/** 处理收发信息  */
public class BusinessOperate {
	
	public static  Map<String, SocketThreadManager> socketMap = new HashMap<String, SocketThreadManager>();

	   /** 发送命令的设备id，发送的命令  */
	public void sendCommand(final Context context,final String user,final  String data){
			

				new Thread(new Runnable()
			{ 
				public void run()
				{
					    byte[] sendBytes = HexUtil.hexToByteArray(data);
			            // When no connection is stored for the user, the command is dropped
			            // silently and no error is reported.
			            if(null != SocketThreadManager.sharedInstance(context).socketMap.get(user)){
			            SocketThreadManager.sharedInstance(context).socketMap.get(user).sendHexText(sendBytes);
			            }
					
				}
			}).start();
	}
	
	
}
