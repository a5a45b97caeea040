/*
 * Tests ControlService helpers and PermissionsChecker inside the hosted app: the connectivity
 * broadcast sets BaseVolume.APP_IS_WAN according to whether Wi-Fi is up, a runnable posted after
 * initHandler runs on the main looper, hex is converted to binary, and permissions are checked
 * against those the app declares.
 */
package com.valnotix.qkeeper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.example.p2pcontroltest.AppTestBase;
import com.example.p2pcontroltest.BaseVolume;
import com.example.p2pcontroltest.PermissionsChecker;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ControlServiceTest extends AppTestBase {

	@Test
	public void connectivityOffWifiMeansWan() throws Exception {
		// The flag is static and outlives a test, so it is reset before the Wi-Fi case is checked.
		BaseVolume.APP_IS_WAN = false;
		network(ConnectivityManager.TYPE_WIFI);
		// The broadcast is delivered only when the main looper is idled, so each state is asserted
		// after idle().
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BaseVolume.APP_IS_WAN);
		network(ConnectivityManager.TYPE_MOBILE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BaseVolume.APP_IS_WAN);
	}

	@Test
	public void postsToTheMainThread() {
		AtomicBoolean ran = new AtomicBoolean();
		ControlService.initHandler();
		ControlService.postToMainThread(() -> ran.set(true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran.get());
	}

	@Test
	public void hexToBinaryTakesWholeBytesOnly() {
		// a5 is 1010 0101, while a single hex digit is not a whole byte and yields null.
		assertEquals("10100101", ControlService.hexString2binaryString("a5"));
		assertNull(ControlService.hexString2binaryString("a"));
	}

	@Test
	public void lacksOnlyUndeclaredPermissions() {
		PermissionsChecker checker = new PermissionsChecker(app);
		// The expectations rest on the app declaring INTERNET and ACCESS_WIFI_STATE but not
		// CAMERA, so only the second pair lacks a permission.
		assertFalse(checker.lacksPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE));
		assertTrue(checker.lacksPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA));
	}
}
