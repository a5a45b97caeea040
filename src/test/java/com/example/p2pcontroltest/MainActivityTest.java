package com.example.p2pcontroltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.example.mytt.netty.ChatClient;
import com.example.p2pcontroltest.connection.SocketThreadManager;
import com.example.p2pcontroltest.connection.TCPClient;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestBase {

	@Test
	public void typedHexGoesToTheDeviceAndItsAnswerIsLogged() throws Exception {
		MainActivity console = lanConsole().get();
		((EditText) console.findViewById(R.id.edData)).setText("a1b2c3");
		console.findViewById(R.id.btnSend).performClick();
		// The send is logged at once as a timestamp, 发送数据 and the text, ending in CRLF; the
		// received line only appears later, once the same bytes come back.
		assertTrue(log(console).matches("[-0-9: ]+ 发送数据：a1b2c3\r\n"));
		waitFor(() -> log(console).contains(" 接收数据：a1b2c3\r\n"));
	}

	@Test
	public void textIsSentAsItsBytes() throws Exception {
		MainActivity console = lanConsole().get();
		// Writes text straight into the link's chat client: "abc" comes back as the bytes 61 62
		// 63, so it is logged as 616263.
		ChatClient chat = ReflectionHelpers.getField(SocketThreadManager.sharedInstance(app).getTCPClient(DEVICE), "chatClient");
		chat.sendMessage("abc");
		waitFor(() -> log(console).contains(" 接收数据：616263\r\n"));
	}

	@Test
	public void emptyInputIsRefused() {
		MainActivity console = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("DEVICE_USER", DEVICE)).setup().get();
		console.findViewById(R.id.btnSend).performClick();
		assertEquals("请输入要发送的内容！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedLinkIsLoggedOnBothScreens() throws Exception {
		network(-1);
		submit("D9", PASSWORD);
		MainActivity console = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("DEVICE_USER", "D9")).setup().get();
		// The port is bound and then released when the try block ends, so createSocket targets a
		// port where nothing listens and the link must fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			SocketThreadManager.sharedInstance(app).createSocket("D9", "127.0.0.1", closed.getLocalPort());
		}
		waitFor(() -> log(console).contains("连接失败，设备ID：D9"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void clearEmptiesTheLog() throws Exception {
		MainActivity console = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("DEVICE_USER", DEVICE)).setup().get();
		((EditText) console.findViewById(R.id.edData)).setText("01");
		// A send is logged even without a working link here, so the log has content that the clear
		// button must remove.
		console.findViewById(R.id.btnSend).performClick();
		console.findViewById(R.id.tvClear).performClick();
		assertEquals("", log(console));
	}

	@Test
	public void backClosesTheConsoleAndItsLink() throws Exception {
		ActivityController<MainActivity> console = lanConsole();
		TCPClient link = SocketThreadManager.sharedInstance(app).getTCPClient(DEVICE);
		waitFor(link::isConnect);
		console.get().findViewById(R.id.tvBack).performClick();
		assertTrue(console.get().isFinishing());
		// Finishing alone is only checked for; the manager must lose D1's link once the activity
		// is taken through pause, stop and destroy, and the connection then drops.
		console.pause().stop().destroy();
		assertNull(SocketThreadManager.sharedInstance(app).getTCPClient(DEVICE));
		waitFor(() -> !link.isConnect());
	}
}
