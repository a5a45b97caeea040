package com.example.p2pcontroltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.p2pcontroltest.connection.UDPSendThread;

import java.net.InetAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void opensAndBindsControlService() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// setup() binds the service, and idling the main looper delivers the connection, after
		// which controlService is the very instance the base class handed to bindService.
		assertSame(service, ReflectionHelpers.getField(login, "controlService"));
	}

	@Test
	public void emptyFieldIsRefused() {
		submit(DEVICE, "");
		// The password is left empty, so the screen must refuse with this toast before any login
		// is tried.
		assertEquals("账号和密码不能为空！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submitWithoutTheServiceIsIgnored() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((ServiceConnection) ReflectionHelpers.getField(login, "conn")).onServiceDisconnected(null);
		((EditText) login.findViewById(R.id.tvSSID)).setText(DEVICE);
		((EditText) login.findViewById(R.id.etPWD)).setText(PASSWORD);
		// The connection was told the service went away, so pressing 提交 must not bring up the
		// loading dialog.
		login.findViewById(R.id.submit).performClick();
		assertFalse(((Dialog) ReflectionHelpers.getField(login, "loading")).isShowing());
	}

	@Test
	public void noNetworkIsTold() throws Exception {
		// -1 matches neither Wi-Fi nor mobile, so neither network is connected and there is no
		// active network info.
		network(-1);
		submit(DEVICE, PASSWORD);
		assertEquals("网络连接异常！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lanLoginOpensTheConsoleForThatDevice() throws Exception {
		MainActivity console = lanConsole().get();
		assertEquals("设备(D1)", ((TextView) console.findViewById(R.id.tvName)).getText().toString());
	}

	@Test
	public void baseConfigFindsTheModuleOnTheLan() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvPeiZhi).performClick();
		ListView found = opened(login, AKeyConfigActivity.class).get().findViewById(R.id.lvModer);
		waitFor(() -> found.getAdapter().getCount() > 0);
		assertEquals("D1  127.0.0.1", found.getAdapter().getItem(0));
	}

	@Test
	public void searchGoesToTheBroadcastAddressOfAnyWifiNetwork() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("10.1.2.3"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("10.1.2.255", ReflectionHelpers.callInstanceMethod(new UDPSendThread(app), "getUdpServiceIP",
				ClassParameter.from(Context.class, app)));
	}

	@Test
	public void aboutUsShowsNameAndVersion() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvAboutUs).performClick();
		TextView version = opened(login, AboutUsActivity.class).get().findViewById(R.id.tvVersion);
		assertEquals("P2PControlTest V1.0", version.getText().toString());
	}

	@Test
	public void backAsksBeforeClosing() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The negative answer must leave the screen running and the positive one must finish it,
		// so one activity serves both checks in this order.
		pressBackAndAnswer(login, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(login.isFinishing());
		pressBackAndAnswer(login, DialogInterface.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
	}

	private static void pressBackAndAnswer(LoginActivity login, int button) {
		// Sends a full back press, down then up, and idles the main looper so the exit dialog is
		// shown before it is fetched as the latest AlertDialog.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出该应用？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Idles again so the button's click has run before the caller checks isFinishing.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
