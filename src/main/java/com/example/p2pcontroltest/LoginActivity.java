/*
 * Login screen that binds to ControlService and, when submit is pressed with a non-empty user and
 * password, shows a loading dialog and hands a CONNECT_DEVICE intent carrying both values to the
 * service's onStartCommand. The outcome comes back as a CONNECT_DEVICE_OK or CONNECT_DEVICE_ERROR
 * broadcast. Only a result whose DEVICE_USER equals the last submitted user closes the dialog, and
 * a success also opens MainActivity for that user. The binding and the receiver are both set up in
 * onCreate and released in onDestroy.
 */
package com.example.p2pcontroltest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valnotix.qkeeper.service.ControlService;

public class LoginActivity extends Activity {

	private LoadingDialog loading;
	private String user = "";
	private String pwd = "";

	private ControlService controlService = null;
	//服务连接
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to ControlService.ServiceBinder, so the bound service must return
			// that type. controlService stays null until this runs, and it is null again after a
			// disconnect.
			controlService = ((ControlService.ServiceBinder) service).getService();
			Log.e("socket通信", "服务绑定成功！");
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			controlService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loading = new LoadingDialog(LoginActivity.this, R.style.LoadingDialogStyle);

		//初始化通信服务
		Intent service = new Intent(LoginActivity.this, ControlService.class); 
		bindService(service, conn, Context.BIND_AUTO_CREATE);

		//基础配置
		findViewById(R.id.tvPeiZhi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, AKeyConfigActivity.class));
			}
		});

		//关于我们
		findViewById(R.id.tvAboutUs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, AboutUsActivity.class));
			}
		});

		//启动连接
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				user = ((EditText)findViewById(R.id.tvSSID)).getText().toString();
				pwd = ((EditText)findViewById(R.id.etPWD)).getText().toString();
				// Until the service is bound there is nothing to hand the login to, so the press is ignored.
				if (controlService == null) {
					return;
				}
				// Both fields must be non-empty. For example, user "abc" with an empty password
				// shows the toast and sends nothing.
				if (user != null && !user.equals("") && pwd != null && !pwd.equals("")) 
				{
					loading.show();
					loading.updateStatusText("正在连接...");
					Intent intent = new Intent("CONNECT_DEVICE");
					intent.putExtra("DEVICE_USER", user);
					intent.putExtra("DEVICE_PWD", pwd);
					//连接设备
					controlService.onStartCommand(intent, 0, 0);
				} else {
					Toast.makeText(LoginActivity.this, "账号和密码不能为空！", Toast.LENGTH_SHORT).show();
				}	
			}
		});

		// 注册自定义动作的广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("CONNECT_DEVICE_ERROR");
		mFilter.addAction("CONNECT_DEVICE_OK");
		registerReceiver(mReceiver, mFilter);
	}

	//返回键控制
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The dialog is shown and the key is consumed, so the screen stays open under it.
			exitAlert();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	//退出应用提示
	private void exitAlert() 
	{
		ExitAlertDialog.Builder builder = new ExitAlertDialog.Builder(LoginActivity.this);
		builder.setMessage("是否退出该应用？");
		builder.setTitle("温馨提醒");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoginActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the bind and the registration made in onCreate, so each one is paired once per
		// activity instance.
		unbindService(conn);
		unregisterReceiver(mReceiver);
	}

	//广播接收器
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CONNECT_DEVICE_OK")) {
				String deviceUser = intent.getStringExtra("DEVICE_USER");
				// A result for any other user is ignored, and the dialog stays up.
				if (deviceUser.equals(user)) {
					loading.dismiss();
					startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra("DEVICE_USER", user));
				}
			} else if (action.equals("CONNECT_DEVICE_ERROR")) {
				String deviceUser = intent.getStringExtra("DEVICE_USER");
				if (deviceUser.equals(user)) {
					loading.dismiss();
				}
			} 
		}
	};
}
