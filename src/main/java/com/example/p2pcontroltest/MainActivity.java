/*
 * Device console screen for the user passed in as DEVICE_USER. Typed text is appended to an
 * on-screen log with a timestamp and sent through BusinessOperate.sendCommand. Broadcasts for
 * received data and for connection success or failure append further timestamped lines to the same
 * log. Connectivity changes only refresh the stored network info. On destroy, the screen removes
 * the TCP client that SocketThreadManager holds for this user and drops the receiver.
 */
package com.example.p2pcontroltest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.p2pcontroltest.connection.BusinessOperate;
import com.example.p2pcontroltest.connection.SocketThreadManager;

public class MainActivity extends Activity {

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	private TextView m_tvInfo, m_tvName;
	private ScrollView m_ScrollView;
	private EditText m_edData;

	private String user;
	
	private BusinessOperate mBusinessOperate = new BusinessOperate();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// This is null if the activity starts without the extra, and the title then reads
		// 设备(null).
		user = getIntent().getStringExtra("DEVICE_USER");

		m_tvName = findViewById(R.id.tvName);
		m_tvInfo = findViewById(R.id.tvInfo);
		m_ScrollView = findViewById(R.id.main_scroll);
		m_edData = findViewById(R.id.edData);

		m_tvName.setText("设备(" + user + ")");

		//返回上一页
		findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//清空数据
		findViewById(R.id.tvClear).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				m_tvInfo.setText("");
			}
		});

		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String data = m_edData.getText().toString();
				if (data != null && !data.equals("")) {
					String bjTime = BaseVolume.getTime();
					// The log is rebuilt as the full old text plus one new line. For example,
					// empty old text with time T and data "ab" gives "T 发送数据：ab" followed by CRLF,
					// so the log keeps growing until Clear empties it.
					String textStr = m_tvInfo.getText().toString() + bjTime + " 发送数据：" +  data + "\r\n";
					m_tvInfo.setText(textStr);
					// Asks the scroll view to move to the bottom so the newest line shows.
					m_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					mBusinessOperate.sendCommand(MainActivity.this, user, data);
				} else {
					Toast.makeText(MainActivity.this, "请输入要发送的内容！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 注册自定义动作的广播
		IntentFilter myIntentFilter = new IntentFilter();
        // This string is the value of ConnectivityManager.CONNECTIVITY_ACTION, which the receiver
        // compares against.
        myIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        myIntentFilter.addAction("RETURN_MESSAGE");
		myIntentFilter.addAction("CONNECT_DEVICE_OK"); // 连接成功
		myIntentFilter.addAction("CONNECT_DEVICE_ERROR"); // 连接失败
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the connection kept under this user's key, before the receiver is dropped.
		SocketThreadManager.sharedInstance(this).deleteTCPClient(user);
		unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            	// The service is looked up on each change and the current active network is kept
            	// in info. info is null when no network is active.
            	connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
            } else if (action.equals("RETURN_MESSAGE")) {
        		String data = intent.getStringExtra("DEVICE_DATA");
				String bjTime = BaseVolume.getTime();
				String textStr = m_tvInfo.getText().toString() + bjTime +" 接收数据：" + data + "\r\n";
				m_tvInfo.setText(textStr);
			} else if (action.equals("CONNECT_DEVICE_OK")) {
				String deviceID = intent.getStringExtra("DEVICE_USER");
				String bjTime = BaseVolume.getTime();
				// The success branch reads DEVICE_USER, while the data and failure branches read
				// DEVICE_ID and DEVICE_DATA from the intent.
				String textStr = m_tvInfo.getText().toString() + bjTime + " 连接成功！设备ID：" +  deviceID + "\r\n";
				m_tvInfo.setText(textStr);
			} else if (action.equals("CONNECT_DEVICE_ERROR")) {
				String deviceID = intent.getStringExtra("DEVICE_ID");
        		String data = intent.getStringExtra("DEVICE_DATA");
				String bjTime = BaseVolume.getTime();
				String textStr = m_tvInfo.getText().toString() + bjTime + " 连接失败，设备ID：" +  deviceID + "错误原因：" + data + "\r\n";
				m_tvInfo.setText(textStr);
			}
		}
	};
}
