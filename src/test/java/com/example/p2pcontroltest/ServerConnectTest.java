package com.example.p2pcontroltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.veldara.iot.Device;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerConnectTest extends AppTestBase {

	@Test
	public void offWifiTheServerLeadsToTheDevice() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		MainActivity console = opened(submit(DEVICE, PASSWORD), MainActivity.class).get();
		((EditText) console.findViewById(R.id.edData)).setText("0a0b");
		console.findViewById(R.id.btnSend).performClick();
		waitFor(() -> log(console).contains(" 接收数据：0a0b"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		submit(DEVICE, "wrong");
		waitFor(() -> "wrong uid or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unreachableServerIsTold() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			// The closed socket leaves a port where nothing listens, so the server login gets no
			// reply and the task reports an empty error.
			Device.getInstance().setServerPort(closed.getLocalPort());
		}
		network(ConnectivityManager.TYPE_MOBILE);
		submit(DEVICE, PASSWORD);
		waitFor(() -> "网络连接异常！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void lanSearchGivesWayToTheServerAfterItsWait() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// The console must open for the typed user even though only the server path can answer for
		// D7.
		MainActivity console = opened(submit("D7", PASSWORD), MainActivity.class).get();
		assertEquals("设备(D7)", ((TextView) console.findViewById(R.id.tvName)).getText().toString());
	}
}
