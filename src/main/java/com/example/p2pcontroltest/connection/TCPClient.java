/*
 * Wraps a ChatClient connection to one device and acts as its message listener. The constructor
 * stores the target and starts an asynchronous connect, and ChatClient then calls back into the
 * listener methods. Each received payload becomes a lowercase hex string that is broadcast as
 * RETURN_MESSAGE together with the device id. Errors broadcast CONNECT_DEVICE_ERROR, close the
 * channel and retry a limited number of times. isConnection is set when the channel connects and
 * cleared on an error or a disconnect.
 */
package com.example.p2pcontroltest.connection;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.mytt.netty.ChatClient;

import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;

 /**
 *	TCP类:创建实例 <br/>socket套接字、链接回调、发送、接收、断开链接信息	 
 */
public class TCPClient implements ChatClient.MessageListener {
	/** 单例标记 */
	private static TCPClient s_Tcp = null;
	/** 是否为连接状态 */
	private boolean  isConnection = false;
	/** 网络服务端链接 */
	SocketChannel socketChannel;
	private ChatClient chatClient;
	Context context;
	/** 目标设备ID */
	private String deviceID;
	/** 目标IP */
	private String hostIp;
	/** 目标端口 */
	private int hostListenningPort; 
	/** 源IP地址 */
	private SocketAddress desIpAddress = null;
	/** 重连次数 */
	private int reconnectCount=-1;

	 List<Sendbuffer> sendList = new  ArrayList<Sendbuffer>(); 

    public TCPClient(String DeviceID,String HostIp,int HostListenningPort,Context con) {
    	this.deviceID = DeviceID;
    	hostIp = HostIp;
        hostListenningPort = HostListenningPort;
        context = con;
        chatClient = new ChatClient();
        // The connect runs on its own thread, so the constructor returns before the channel
        // exists; sendHexText called too early depends on ChatClient's handling.
        doConnect();
       
    }
    
	public synchronized static TCPClient instance(String HostIp,int HostListenningPort) {
        return s_Tcp;
    }

	public void clearTCPClient() {
        s_Tcp = null;
    }
 
	
	/** 创建连接 */
	public void doConnect(){
		 // Runs chatClient.start off the calling thread, because exceptionCaught also calls this
		 // and must not block the callback; any start failure is only printed.
		 new Thread(new Runnable() { 
			public void run() {
				try {
					chatClient.start(hostIp, hostListenningPort, TCPClient.this);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}).start();
	}
	/**socket发送命令*/	
	public void sendHexText(byte[] byteSend) {
        Log.e("sendHexText", "发送命令："+bytesToHexString(byteSend));
        chatClient.sendMessage(byteSend);
	}
	/**数据接收方法*/
	public void onMessageReceived(MessageEvent e) {
		// Copies every readable byte out of the buffer, so the whole received chunk becomes one
		// hex string.
		ChannelBuffer acceptBuff = (ChannelBuffer) e.getMessage();
		byte[] receivedBytes=new byte[acceptBuff.readableBytes()];
		acceptBuff.readBytes(receivedBytes);
		String str = bytesToHexString(receivedBytes);
		Log.e("接收数据", "接收数据："+str+"；deviceID："+deviceID);
		sendList.clear();
		// Keeps the sender's address from the channel that delivered this message.
		desIpAddress = e.getChannel().getRemoteAddress();
		context.sendBroadcast(new Intent("RETURN_MESSAGE").putExtra("DEVICE_ID", deviceID).putExtra("DEVICE_DATA", str));
	}
	/**
	 * bytes转换成16进制
	 * */
	public static String bytesToHexString(byte[] src){   
	    StringBuilder stringBuilder = new StringBuilder("");  
	    // Returns null, not an empty string, for a null or empty array.
	    if (src == null || src.length <= 0) {  
	        return null;  
	    }  
	    for (int i = 0; i < src.length; i++) {  
	        // Masks the byte to 0..255 and pads it to two digits; for example byte -1 becomes 255
	        // and then "ff", and 0x0A gives "a", which is padded to "0a".
	        int v = src[i] & 0xFF;  
	        String hv = Integer.toHexString(v);  
	        if (hv.length() < 2) {  
	            stringBuilder.append(0);  
	        }  
	        stringBuilder.append(hv);  
	    }  
	    return stringBuilder.toString();  
	}
	
	/** 创建网络连接成功*/
	@Override
	public void channelConnected() {
		Log.e("socket连接", "socket创建成功！device："+deviceID);
		sendList.clear();
		isConnection = true;
		reconnectCount = 0;
		
	}
	
	/** 连接异常 */
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		Log.e("exceptionCaught", "异常捕捉！！！！！e："+e.toString());
		// The device id is sent under both DEVICE_ID and DEVICE_USER, and the exception text goes
		// under DEVICE_DATA.
		context.sendBroadcast(new Intent("CONNECT_DEVICE_ERROR").putExtra("DEVICE_ID", deviceID).putExtra("DEVICE_USER", deviceID).putExtra("DEVICE_DATA", e.toString()));
		isConnection = false;
		// Closes the failed channel before reconnecting, so the old channel does not stay open
		// alongside the new one.
		ctx.getChannel().close();
		if(reconnectCount < 3){
			reconnectCount++;
			Log.e("exceptionCaught", "重新连接！"+reconnectCount);
			doConnect();
		}
	}
	
	/** 连接断开 */
	@Override
	public void channelDisconnected(ChannelHandlerContext ctx,ChannelStateEvent e) {
		isConnection = false;
		Log.e("channelDisconnected", "连接断开：e："+e.toString());
	}

	/** 写报告 */
	@Override
	public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) {
	}

	
	/** 主动断开连接  */
	public void closeTCPSocket(){
		
		Log.e("closeConnect","主动断开连接");
		sendList.clear();
		// Closes the channel through ChatClient; isConnection is updated only when
		// channelDisconnected is called back.
		chatClient.closeChannel();
	}
	
	/** 是否为连接状态  */
	public boolean isConnect(){
		return isConnection;
	}
	
	/** 获取连接的设备ID */
	public String  getDeviceID(){
		return deviceID;
	}
	
	
	/** 发送缓冲 */
	class Sendbuffer{
		private byte[] bSend = null ;
		private int ban,start,stop;
		private String type  = null;
		/**
		 * Stores the given array and numbers as they are, and the getters return them unchanged.
		 */
		public Sendbuffer(byte[] byteSend,int banNum,String type,int startNum, int stopNum){
			this.bSend = byteSend;
			this.ban = banNum;
			this .type = type;
			this.start = startNum;
			this.stop = stopNum;
		}
		public byte[]  getbSend(){
			return bSend;
		}
		
		public int  getBan(){
			return ban ;
		}
		
		public int getStart(){
			return start;
		}
		
		public int getStop(){
			return stop;
		}
		
		public String getType(){
			return type;
		}
	}
	
}
