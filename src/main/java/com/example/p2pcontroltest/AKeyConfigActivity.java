/*
 * Searches the LAN for modules and lists each one found. onCreate registers a receiver for the
 * DEVICE_FIND broadcast and then starts the UDP search through BusinessOperatess. Every broadcast
 * received adds its user and ip extras to the list adapter as one line. onDestroy unregisters the
 * receiver again.
 */
package com.example.p2pcontroltest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.p2pcontroltest.connection.BusinessOperatess;

/** 基础配置：在局域网中查找模块，列出找到的设备 */
public class AKeyConfigActivity extends Activity {

	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_device);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.lvModer)).setAdapter(adapter);
		registerReceiver(mReceiver, new IntentFilter("DEVICE_FIND"));
		new BusinessOperatess().sendUdpCommand(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.add(intent.getStringExtra("user") + "  " + intent.getStringExtra("ip"));
		}
	};
}
