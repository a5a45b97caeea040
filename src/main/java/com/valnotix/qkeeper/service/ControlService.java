/*
 * Runs the device-connection flow for the app as a bound and started Android service. A
 * CONNECT_DEVICE start command stores the user and password. On Wi-Fi it starts TimeCount, which
 * sends a UDP search each tick and delivers replies to lanSearchHandler. A matching reply opens a
 * TCP socket on port 8080 and broadcasts CONNECT_DEVICE_OK. A delayed fallback message, or the
 * non-Wi-Fi path, runs DeviceBandAynsTask instead, and mHandler turns that task's result into a
 * toast plus a CONNECT_DEVICE_OK or CONNECT_DEVICE_ERROR broadcast. The shared
 * BaseVolume.APP_IS_WAN flag, set by the start command, the LAN handlers and the connectivity
 * receiver, steers which path the fallback takes.
 */
package com.valnotix.qkeeper.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.example.p2pcontroltest.BaseVolume;
import com.example.p2pcontroltest.connection.DeviceBandAynsTask;
import com.example.p2pcontroltest.connection.FindDeviceIP;
import com.example.p2pcontroltest.connection.NetManager;
import com.example.p2pcontroltest.connection.Result;
import com.example.p2pcontroltest.connection.SocketThreadManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ControlService extends Service{

	/**
	 * Static and assigned in onCreate, so it stays null until an instance of the service has been
	 * created.
	 */
	public static SharedPreferences sharedPreferences;

	public String packageName;
	public String versionName;
	public int versionCode = 0;		
	
	/**
	 * Starts null; initHandler must run before postToMainThread, and the Handler binds to the
	 * looper of whichever thread calls initHandler.
	 */
	private static Handler mainHandler = null;
	
	private TelephonyManager tm ;		
	private FindDeviceIP findIP = new FindDeviceIP();
	
    /**
     * Only created in the Wi-Fi branch of onStartCommand; lanSearchHandler cancels it once a LAN
     * socket exists.
     */
    private TimeCount findCount;
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    
	/**
	 * Hold the credentials from the most recent CONNECT_DEVICE intent, read later by the handlers
	 * when the fallback fires.
	 */
	private String device_user = "";
	private String device_pwd = "";
	
	/**
	 * Message code for the fallback check, which tries the server route if no LAN connection has
	 * been made.
	 */
	private final int isConnect = 3;
	
	
	/**
	 * Receives results from DeviceBandAynsTask: what 1 means success, and what 2 means failure
	 * with a Result in obj. Both cases rebroadcast the DEVICE_USER value taken from the message
	 * data.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1://链接成功！
				Toast.makeText(ControlService.this, "连接成功！", Toast.LENGTH_SHORT).show();
				String deviceUser = msg.getData().getString("DEVICE_USER");
				sendBroadcast(new Intent("CONNECT_DEVICE_OK").putExtra("DEVICE_USER", deviceUser));
				break ;
			case 2://结果错误
				Result temp = (Result) msg.obj;
				// An empty error text shows the generic network toast; otherwise the Result's own
				// error text is shown.
				if(temp.getError().equals("")){
					Toast.makeText(ControlService.this, "网络连接异常！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ControlService.this, temp.getError(), Toast.LENGTH_SHORT).show();
				}
				String deviceUser_error = msg.getData().getString("DEVICE_USER");
				sendBroadcast(new Intent("CONNECT_DEVICE_ERROR").putExtra("DEVICE_USER", deviceUser_error));
				break ;
			}
		};
	};
	
	/**
	 * Same codes as lanSearchHandler, but its 111 case takes the user from the bundle without
	 * comparing it to device_user and does not cancel findCount.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);		
			switch(msg.what)
			{
			case isConnect:
				// In WAN mode the server task always runs; otherwise it runs only when no TCP
				// client exists yet for device_user.
				if(BaseVolume.APP_IS_WAN){
					DeviceBandAynsTask task = new DeviceBandAynsTask(mHandler , ControlService.this);
					task.execute(device_user, device_pwd);
				}else{
					if(SocketThreadManager.sharedInstance(ControlService.this).getTCPClient(device_user)==null){
						//如果连接还没建立，则走外网
						Log.e("连接","局域网连接失败，尝试走外网连接！");
						DeviceBandAynsTask task = new DeviceBandAynsTask(mHandler , ControlService.this);
						task.execute(device_user, device_pwd);
					}
				}
				break ;
			case 111://连接局域网
				BaseVolume.APP_IS_WAN = false;
				Bundle bundle = msg.getData();
				// This local shadows the device_user field, so the field keeps its value.
				String device_user = bundle.getString("user");
				String device_ip = bundle.getString("ip");
				if(SocketThreadManager.sharedInstance(ControlService.this).getTCPClient(device_user)==null){
					// Success is detected by asking for the client again after createSocket; the
					// broadcast goes out only if it now exists.
					SocketThreadManager.sharedInstance(ControlService.this).createSocket(device_user, device_ip, 8080); 
					if(SocketThreadManager.sharedInstance(ControlService.this).getTCPClient(device_user)!=null){
						//走局域网连接成功
						sendBroadcast(new Intent("CONNECT_DEVICE_OK").putExtra("DEVICE_USER", device_user));
					}
				}
				break ;
			}
		}
	};
	
	/**
	 * 处理局域网UDP查找结果的handler
	 */
	Handler lanSearchHandler = new Handler(){
		// Handles both the UDP search replies (111) and the 4-second fallback (isConnect)
		// scheduled by onStartCommand.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);		
			switch(msg.what)
			{
			case isConnect:
				// Example: with no LAN reply, APP_IS_WAN is still true from onStartCommand, so if
				// a network is connected the server task runs; after a LAN reply the flag is false
				// and the task runs only if no TCP client exists.
				if(BaseVolume.APP_IS_WAN && isNetworkAvailable()){
					DeviceBandAynsTask task = new DeviceBandAynsTask(mHandler , ControlService.this);
					task.execute(device_user, device_pwd);	
				}else{
					if(SocketThreadManager.sharedInstance(ControlService.this).getTCPClient(device_user)==null){
						//如果连接还没建立，则走外网
						Log.e("连接","局域网连接失败，尝试走外网连接！");
						DeviceBandAynsTask task = new DeviceBandAynsTask(mHandler , ControlService.this);
						task.execute(device_user, device_pwd);
					}
				}
				break ;
			case 111://连接局域网
				// Clearing the flag here is what lets the later isConnect message skip the server
				// path once the socket is up.
				BaseVolume.APP_IS_WAN = false;
				Bundle bundle = msg.getData();
				String device_ip = bundle.getString("ip");
				String userTemp = bundle.getString("user");
				// Replies from devices other than the requested user are ignored.
				if(userTemp.equals(device_user)){
					if(SocketThreadManager.sharedInstance(ControlService.this).getTCPClient(device_user)==null){
						SocketThreadManager.sharedInstance(ControlService.this).createSocket(userTemp, device_ip, 8080); 
						if(SocketThreadManager.sharedInstance(ControlService.this).getTCPClient(device_user)!=null){
							//走局域网连接成功
							findCount.cancel();
							sendBroadcast(new Intent("CONNECT_DEVICE_OK").putExtra("DEVICE_USER", userTemp));
						}
					}
				}
				break ;
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
        return new ServiceBinder();
	}
	
	public class ServiceBinder extends Binder {
		//返回当前ControlService对象，可根据需求调用各种方法
		public ControlService getService() {
            return ControlService.this;
        }
    }


	@Override
	public void onCreate() {
		super.onCreate();
		// Private preferences, exposed through the static field for other code to read.
		sharedPreferences = this.getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mReceiver, mFilter);
	}
	
	public static void initHandler(){
		mainHandler = new Handler();
	}

	public static void postToMainThread(Runnable run) {
		mainHandler.post(run);
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                // Only sets WAN mode when the active network is available and is not Wi-Fi;
                // nothing here sets it back to false.
                if(info != null && info.isAvailable()){
                    if(!NetManager.instance(ControlService.this).isWifiConnected()){
                        //外网连接成功
                    	BaseVolume.APP_IS_WAN = true;
                    }
                }
            }
        }
	};
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the CONNECT_DEVICE action is handled; a null intent is ignored.
		if(intent != null && intent.getAction().equals("CONNECT_DEVICE")){
			if(!isNetworkAvailable()){
				Toast.makeText(ControlService.this, "网络连接异常！", Toast.LENGTH_SHORT).show();
			}else{
				// WAN mode is assumed first, so that a LAN reply arriving through lanSearchHandler
				// can switch it off.
				BaseVolume.APP_IS_WAN = true;
				device_user = intent.getStringExtra("DEVICE_USER");
        		device_pwd = intent.getStringExtra("DEVICE_PWD");
        		if(NetManager.isWifiConnected(this)){
        			// A 3000 ms timer with 1000 ms ticks sends roughly three UDP searches; the
        			// fallback check at 4000 ms runs after the timer has finished.
        			findCount = new TimeCount(3000, 1000, lanSearchHandler);
                	findCount.start();
                	lanSearchHandler.sendEmptyMessageDelayed(isConnect, 4000);
        		}else{
        			// Without Wi-Fi, no LAN search is tried and the server task starts at once.
        			connectByServer();
        		}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	private void connectByServer(){
		DeviceBandAynsTask task = new DeviceBandAynsTask(mHandler,ControlService.this);
		task.execute(device_user, device_pwd);
	}
	/**
	 * Returns true as soon as any network reports CONNECTED, and false when the manager is null or
	 * no network is connected.
	 */
	private boolean isNetworkAvailable() {
		Context context = getApplicationContext();  
	    // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）  
	    ConnectivityManager connectivity = (ConnectivityManager) context  
	    .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    if (connectivity == null) {  
	    	return false;  
	    } else {  
	    	// 获取网络连接管理的对象  
	        NetworkInfo[] info = connectivity.getAllNetworkInfo();  
	        if (info != null) {  
	        	for (int i = 0; i < info.length; i++) {  
	        		if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
	        			return true;  
	        		}  
	        	}  
	        }  
	    }  
	    return false;  
	} 
	
	
	

	/**定时发送UDP命令查找局域网设备*/
	public class TimeCount extends CountDownTimer {  
		
		Handler handler = null ;
		
        public TimeCount(long millisInFuture, long countDownInterval, Handler handler) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
            this.handler = handler ;
        }  
        @Override  
        public void onFinish() {//计时完毕时触发  
        	cancel();
        	Log.e("设备","停止查找！");
        }  
        @Override  
        public void onTick(long millisUntilFinished){//计时过程显示
        	Log.e("设备","UDP查找！");
        	// Each tick broadcasts one search; replies reach the handler given to the constructor.
        	findIP.sendUdpCommand(ControlService.this,handler);  
        }  
	}  


	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * Formats the current time, then slices fixed positions to build a twelve-digit yyMMddHHmmss
	 * value; positions 2 to 4 of the four-digit year give its last two digits.
	 */
	private long getNowTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy,MM,dd,HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String sTime = formatter.format(curDate);
		String year = sTime.substring(2, 4);
		String month = sTime.substring(5, 7);
		String day = sTime.substring(8, 10);
		String hour = sTime.substring(11, 13);
		String minute = sTime.substring(14, 16);
		String seconds = sTime.substring(17, 19);
		return Long.parseLong(year + month + day + hour + minute+ seconds);
	}
	
	/**
	 * Expands each hex digit to four bits, left-padded with zeros, e.g. "A5" gives "10100101".
	 * Null or odd-length input returns null, and a non-hex character throws NumberFormatException.
	 */
	public static String hexString2binaryString(String hexString)
    { 
        String bString = null; 
        if (hexString != null && hexString.length() % 2 == 0)
        { 
            bString = "";
            for (int i = 0; i < hexString.length(); i++)
            { 
                String tmp = "0000"
                        + Integer.toBinaryString(Integer.parseInt(
                                hexString.substring(i, i + 1), 16)); 
                bString +=  tmp.substring(tmp.length() - 4); 
            } 
        } 
        return bString; 

    } 
}
