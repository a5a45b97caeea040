package com.example.p2pcontroltest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.example.p2pcontroltest.connection.SocketThreadManager;
import com.valnotix.qkeeper.service.ControlService;
import com.veldara.iot.Device;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.StandIn;

/**
 * Hosts the app as Android would: ControlService is created and handed to bindService, the
 * network is set, and the stand-ins of the device (D1, password pw) and the server run on this
 * machine, where Device's server setting points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String DEVICE = "D1";
	protected static final String PASSWORD = "pw";
	protected static final int SERVER_PORT = 8090;

	protected Application app;
	protected ControlService service;

	@Before
	public void host() throws Exception {
		StandIn.start("device", DEVICE, PASSWORD);
		StandIn.start("server", String.valueOf(SERVER_PORT), PASSWORD);
		Device.getInstance().setServerIp("127.0.0.1");
		Device.getInstance().setServerPort(SERVER_PORT);
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(ControlService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlService.class), service.onBind(null));
	}

	@After
	public void closeLinks() {
		SocketThreadManager manager = SocketThreadManager.sharedInstance(app);
		for (String user : new ArrayList<>(manager.socketMap.keySet())) {
			manager.deleteTCPClient(user);
		}
	}

	/** Connects the given network type (TYPE_WIFI with this machine's address, TYPE_MOBILE) or none (-1). */
	protected void network(int type) throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = null;
		for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			boolean up = t == type;
			NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
					t, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			shadowOf(connectivity).setNetworkInfo(t, info);
			if (up) {
				active = info;
			}
		}
		shadowOf(connectivity).setActiveNetworkInfo(active);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		if (type == ConnectivityManager.TYPE_WIFI) {
			shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		}
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	/** Opens the login screen, types user and password and presses 提交. */
	protected LoginActivity submit(String user, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) login.findViewById(R.id.tvSSID)).setText(user);
		((EditText) login.findViewById(R.id.etPWD)).setText(pwd);
		login.findViewById(R.id.submit).performClick();
		return login;
	}

	/** Waits for the screen that the given one starts, and opens it. */
	protected <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The console after a login on the LAN. */
	protected ActivityController<MainActivity> lanConsole() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		return opened(submit(DEVICE, PASSWORD), MainActivity.class);
	}

	protected static String log(Activity console) {
		return ((TextView) console.findViewById(R.id.tvInfo)).getText().toString();
	}

	/** Runs the main looper, its clock in step with real time, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
