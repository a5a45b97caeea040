package com.veldara.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldara.iot.util.CRC16Util;
import com.veldara.iot.util.Config;
import com.veldara.iot.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stubs.StandIn;

/** The SDK against the stand-ins: device D1 (password pw, JSON on 8081), device D2 (8082), the server on 8090. */
public class DeviceTest {
	private final Device device = Device.getInstance();
	private final DeviceQuery query = DeviceQuery.getInstance();

	@Before
	public void standIns() throws Exception {
		StandIn.start("device", "D1", "pw");
		StandIn.start("device", "D2", "pw", "8082", "nolan");
		StandIn.start("server", "8090", "pw");
		query.setBroadcastIp("127.255.255.255");
		query.setBroadcastPort(3480);
		// Keeps each query short, since several tests run many queries in a row.
		query.setBroadcastTimeout(500);
		device.setServerIp("127.0.0.1");
		device.setServerPort(8090);
	}

	private String uids() throws Exception {
		// Rewrites the devs array so that each "uid":"Dn" pair, with the non-quote text around it,
		// becomes "Dn " while other fields stay; the tests then only check with contains.
		return new JSONObject(query.execute()).getJSONArray("devs").toString().replaceAll("[^\"]*\"uid\":\"(D\\d)\"[^\"]*", "$1 ");
	}

	@Test
	public void queryListsTheDevicesAndDropsOneSilentForFiveQueries() throws Exception {
		Process d3 = StandIn.start("device", "D3", "pw", "8083", "nolan");
		assertTrue(uids().contains("D3"));
		// Killing D3 and waiting for its exit makes it stop answering; the four loop queries and
		// the next one are its first five silent queries.
		d3.destroy();
		d3.waitFor();
		for (int i = 0; i < 4; i++) {
			assertTrue(uids().contains("D1"));
		}
		// After four silent queries D3's connect info is still held, and the fifth silent query in
		// uids() drops it from both the list and getConnectInfo.
		assertNotNull(query.getConnectInfo("D3"));
		String last = uids();
		assertTrue(last, last.contains("D1") && last.contains("D2") && !last.contains("D3"));
		assertNull(query.getConnectInfo("D3"));
	}

	@Test
	public void queryKeepsLongRepliesAndSkipsStrayDatagrams() throws Exception {
		String type = "x".repeat(300);
		// While the query runs, sends four rounds 100 ms apart to loopback port 3480, each round a
		// non-JSON datagram followed by a D9 reply whose type is 300 characters.
		Thread replies = new Thread(() -> {
			try (DatagramSocket socket = new DatagramSocket()) {
				for (int i = 0; i < 4; i++) {
					Thread.sleep(100);
					for (String reply : new String[] {"stray", "{\"uid\":\"D9\",\"url\":\"127.0.0.1\",\"port\":8089,\"type\":\"" + type + "\"}"}) {
						socket.send(new DatagramPacket(reply.getBytes(), reply.length(), InetAddress.getLoopbackAddress(), 3480));
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		replies.start();
		String found = uids();
		replies.join();
		assertTrue(found, found.contains("D1"));
		// The whole 300-character type is kept, so a long reply is read in full, and the stray
		// datagrams did not stop D1 from being listed.
		assertEquals(type, device.getBoardType("D9"));
	}

	@Test
	public void connectsToAQueriedDevice() throws Exception {
		query.execute();
		assertEquals("127.0.0.1", device.getConnectIp("D2"));
		assertEquals("stub", device.getBoardType("D2"));
		// The query stored D2's address and board type, so connect by uid needs no address.
		assertTrue(device.connect("D2"));
		assertTrue(new JSONObject(device.login("D2", "admin", "pw", null, true)).has("cid"));
	}

	@Test
	public void localCallsCheckThePasswordAndCarryUartAndModbus() throws Exception {
		// 8081 is D1's JSON port, and connecting by address needs no query first.
		assertTrue(device.connect("127.0.0.1", 8081));
		assertEquals("wrong uid or password", new JSONObject(device.login("D1", "admin", "bad", null, true)).getString("error"));
		int cid = new JSONObject(device.login("D1", "admin", "pw", "zh", true)).getInt("cid");
		assertEquals("ab01", new JSONObject(device.command(cid, "pwm", "ab01")).getString("param"));
		assertEquals("AQID", new JSONObject(device.uart(cid, 0, new byte[] {1, 2, 3}, 0)).getString("data"));
		// The modbus reply carries its frame as Base64, compared here as hex through
		// TCPClient.bytesToHexString.
		byte[] frame = Base64.getDecoder().decode(new JSONObject(device.modbus(cid, 0, "f04c0002", 0)).getString("data"));
		assertEquals("0503f04c00023758", com.example.p2pcontroltest.connection.TCPClient.bytesToHexString(frame));
		assertEquals("ok", new JSONObject(device.logout(cid)).getString("result"));
		// After logout the same cid is refused with not logged in.
		assertEquals("not logged in", new JSONObject(device.command(cid, "pwm", null)).getString("error"));
	}

	@Test
	public void remoteCallsGoThroughTheServer() throws Exception {
		JSONObject login = new JSONObject(device.login("D1", "admin", "pw", null, false));
		// The server's reply names port 8080 for the device link, which differs from the server
		// port 8090 used to log in.
		assertEquals(8080, login.getInt("port"));
		assertEquals("AQID", new JSONObject(device.uart(login.getInt("cid"), 0, new byte[] {1, 2, 3}, 0)).getString("data"));
		assertEquals("AQID", new JSONObject(device.getUartByRemote("D1")).getString("data"));
		assertEquals(8090, new JSONObject(device.getServerByRemote("D1")).getInt("port"));
		assertEquals("ok", new JSONObject(device.logout(login.getInt("cid"))).getString("result"));
	}

	@Test
	public void utilMainsPrintTheirValues() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The three mains print to System.out, which is swapped for a buffer and restored in
		// finally even if one of them throws.
		System.setOut(new PrintStream(printed));
		try {
			CRC16Util.main(null);
			Config.main(null);
			Md5Util.main(null);
		} finally {
			System.setOut(out);
		}
		// Only the CRC and MD5 lines are fixed; rn and seq may be any digits.
		assertTrue(printed.toString(), printed.toString().matches(
				"crcResult = 22583\nrn = \\d+\nseq = \\d+\ntcn1 = bbb91f77f8ee8c33bce49f17ff0cbabf\n"));
	}
}
