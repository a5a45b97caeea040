/*
 * Finds a device on the local Wi-Fi subnet. It derives a broadcast address from the phone's Wi-Fi
 * IP, sends "HLK" to UDP port 988 and waits up to two seconds for one reply. The reply text,
 * trimmed, and the sender's IP are broadcast as DEVICE_FIND and, when a handler was given, also
 * sent as message 111 with the same extras. Only the first reply is read, and nothing is sent when
 * Wi-Fi has no address.
 */
package com.example.p2pcontroltest.connection;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** udp广播，只能识别同一局域网下得硬件 */
public class UDPSendThread extends Thread {

	private Context context;
	/** 找到设备时以消息111通知，可为空 */
	private Handler handler;
	
	public UDPSendThread(Context con){
		context = con;
	}
	
	public UDPSendThread(Context con, Handler handler){
		context = con;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		String udpIP  = getUdpServiceIP(context);
		System.out.println("udpIp::::::::::::"+udpIP);
		// A null address means Wi-Fi reported no IP, so no packet is sent and nothing is reported.
		if(udpIP!=null){
			String requestData = "HLK";
			int port = 988;
			// Try-with-resources closes the socket whether the receive succeeds or fails.
			try (DatagramSocket udpSocket = new DatagramSocket()) {
				InetAddress broadcastAddr = InetAddress.getByName(udpIP);
				Log.e("UDP test", "开始UDP");
				byte []data = requestData.getBytes("utf8");
		        DatagramPacket dataPacket = new DatagramPacket(data, data.length, broadcastAddr, port);  
		        //设置超时时间，超过指定时间没有收到数据包则接收失败
		        udpSocket.setSoTimeout(2000);  
		        udpSocket.send(dataPacket);
		       
		        
		           
		        byte[] dataReceive = new byte[512];
		        DatagramPacket packetReceive = new DatagramPacket(dataReceive, dataReceive.length);
		        // Blocks for at most 2000 ms; a timeout throws SocketTimeoutException, an
		        // IOException, so no DEVICE_FIND is sent.
		        udpSocket.receive(packetReceive);
		        // Decodes only the bytes actually received, using the platform default charset.
		        String udpresult = new String(packetReceive.getData(), packetReceive.getOffset(),  packetReceive.getLength()); 
		        String ip = packetReceive.getAddress().getHostAddress(); 
		        Log.e("UDP检测", "设备信息："+udpresult+"，ip："+ip);
		        Intent intent = new Intent("DEVICE_FIND").putExtra("user", udpresult.trim()).putExtra("ip", ip);
		        context.sendBroadcast(intent);
		        if (handler != null) {
		        	Message msg = handler.obtainMessage(111);
		        	msg.setData(intent.getExtras());
		        	msg.sendToTarget();
		        }
		           
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
	}

	/**获取本机的ip*/
    private   String  getIP(Context context){
            
        WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        
        WifiInfo wifiinfo = wifiService.getConnectionInfo();
        
        int wifiAd=wifiinfo.getIpAddress();
        
        // getIpAddress returns 0 when there is no address, and that case maps to null.
        return(wifiAd==0)?null:intToIp(wifiAd);
    }
    
    /**根据本机ip获取广播地址*/
    private  String getUdpServiceIP(Context context){
        String udpServiceIP="";
        String ip= getIP(context);
        if(ip!=null){
             String str[]=ip.split("\\.");                   
             for(int i=0;i<str.length-1;i++){
                udpServiceIP+=str[i]+".";
             }
             udpServiceIP+="255";      
             ip=udpServiceIP;
        }              
        return ip;
    }
    
	private  String intToIp(int i) {
		// The low byte is the first octet; for example 0x0101A8C0 gives 192.168.1.1.
		return (i & 0xFF)+"."+((i >> 8)&0xFF)+"."+((i >> 16 )& 0xFF) +"."+(i >> 24 & 0xFF);
	}
}
