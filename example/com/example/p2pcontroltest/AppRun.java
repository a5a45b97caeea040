package com.example.p2pcontroltest;

import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, with the stand-ins of the device and the server:
 * LoginActivity logs in as -Ddevice/-Dpassword (D1/pw) on Wi-Fi with this machine's address, or
 * through the server with -Dnetwork=mobile, then the console sends -Ddata (a1b2c3) and prints its log.
 */
public class AppRun extends AppTestBase {

	@Test
	public void run() throws Exception {
		network("mobile".equals(System.getProperty("network")) ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI);
		LoginActivity login = submit(System.getProperty("device", DEVICE), System.getProperty("password", PASSWORD));
		try {
			MainActivity console = opened(login, MainActivity.class).get();
			((EditText) console.findViewById(R.id.edData)).setText(System.getProperty("data", "a1b2c3"));
			console.findViewById(R.id.btnSend).performClick();
			waitFor(() -> log(console).contains("接收数据"));
			System.out.println(((TextView) console.findViewById(R.id.tvName)).getText() + "\n" + log(console));
		} finally {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
