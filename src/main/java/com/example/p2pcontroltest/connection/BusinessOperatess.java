/*
 * Starts one UDP discovery broadcast on its own thread, with no handler attached.
 */
package com.example.p2pcontroltest.connection;

import android.content.Context;

/**广播连接处理类*/
public class BusinessOperatess {

	
	private UDPSendThread sendUDP;
	
	
	
	public  void sendUdpCommand(Context context){
		new UDPSendThread(context).start();
		
	}
	
}
