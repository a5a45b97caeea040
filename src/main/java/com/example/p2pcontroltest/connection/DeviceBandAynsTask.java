/*
 * Logs in to a device through the server on a background thread. On success it opens the TCP link
 * to the url and port from the server's reply and registers it in SocketThreadManager under the
 * device user. onPostExecute then runs on the main thread and reports the outcome to the handler,
 * with the user attached under DEVICE_USER.
 */
package com.example.p2pcontroltest.connection;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.veldara.iot.Device;

import org.json.JSONObject;

/** 外网连接：经服务器登录设备，成功后连接服务器给出的地址；结果以消息1（成功）或2（失败）交给handler */
public class DeviceBandAynsTask extends AsyncTask<String, Void, Result> {

	private Handler handler;
	private Context context;
	private String user;

	public DeviceBandAynsTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected Result doInBackground(String... params) {
		user = params[0];
		String reply = Device.getInstance().login(user, user, params[1], null, false);
		try {
			JSONObject json = new JSONObject(reply);
			if (json.has("cid")) {
				SocketThreadManager.sharedInstance(context).createSocket(user, json.getString("url"), json.getInt("port"));
				return null;
			}
			return new Result(json.optString("error"));
		} catch (Exception e) {
			// 没有回复或回复不可读
			return new Result("");
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		// A null result marks success, so message 1 carries no object and message 2 carries the
		// Result.
		Message msg = handler.obtainMessage(result == null ? 1 : 2, result);
		msg.getData().putString("DEVICE_USER", user);
		handler.sendMessage(msg);
	}
}
