/*
 * Runs a BMXConnection against a BMXServer on a loopback port, one scenario per test. A proxy
 * listener puts every callback, with its method name and arguments, into calls. await reads these
 * in order and drops the others, while serverGot reads what the server received. Packets are
 * injected with server.send, built by text or hex.
 */
package de.evbelor.net.bmx;

import static org.junit.Assert.*;

import bmxserver.BMXServer;
import de.evbelor.net.bmx.interfaces.IBMXListener;
import de.pelravan.globals.HexUtils;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;
import de.pelravan.globals.utils.ByteConv;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/**
 * Each job of BMXConnection, against the stand-in BMX server on a loopback port.
 */
public class BMXConnectionTest
{
	/**
	 * Read little-endian, these four bytes form the param of the cmd 100 and 102 packets.
	 */
	private static final byte[] LIB = { 1, 2, 3, 4 };

	/**
	 * Filled on the connection's thread and drained by the test thread, so it must be a
	 * thread-safe queue.
	 */
	private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
	private BMXServer server;
	private BMXConnection con;

	@After
	public void stopServer() throws Exception
	{
		server.close();
	}

	/** Starts a server and a connection that records every listener call. */
	private BMXConnection connect(String serverLogin, int loginType, String loginId) throws Exception
	{
		server = new BMXServer(0, "EBL-0815", serverLogin);
		server.start();
		con = new BMXConnection("127.0.0.1", server.getPort(), "test", loginType, loginId);
		con.addBMXListener((IBMXListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IBMXListener.class },
				(proxy, method, args) -> calls.add(new Object[] { method.getName(), args })));
		assertTrue(con.openSocket());
		return con;
	}

	private BMXConnection online() throws Exception
	{
		// Waiting for the server to receive the online packet ensures that later sends arrive
		// while the client is online.
		connect(null, 0, null).setOnline(true);
		serverGot(BMXPackets.CMD_ONLINE);
		return con;
	}

	/** The arguments of the next call of that listener method, skipping the others. */
	private Object[] await(String method, int seconds) throws InterruptedException
	{
		// One deadline covers the whole wait, so skipped calls do not extend it; a negative
		// remainder makes poll return at once.
		long end = System.currentTimeMillis() + seconds * 1000L;
		for (Object[] call; (call = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
			if (call[0].equals(method))
				return (Object[]) call[1];
		throw new AssertionError(method + " was not called");
	}

	private Object[] await(String method) throws InterruptedException
	{
		return await(method, 5);
	}

	/**
	 * Returns silently on timeout, so callers assert the condition afterwards.
	 */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	/** The next packet with that command that the server received. */
	private byte[] serverGot(int cmd) throws InterruptedException
	{
		// Each poll waits up to 20 seconds; packets with other commands are dropped, so a later
		// serverGot cannot see them.
		for (byte[] p; (p = server.received.poll(20, TimeUnit.SECONDS)) != null; )
			if (ByteConv.byte2short(p, 2) == cmd)
				return p;
		throw new AssertionError("server got no cmd " + cmd);
	}

	private static byte[] text(int cmd, int param, String text)
	{
		// Adds the NUL end that text fields use; ISO-8859-1 makes ü a single byte.
		return BMXPackets.constructPacket(cmd, param, (text + "\0").getBytes(StandardCharsets.ISO_8859_1));
	}

	private static byte[] hex(int cmd, int param, String hex)
	{
		return BMXPackets.constructPacket(cmd, param, HexUtils.hexToBytes(hex));
	}

	@Test
	public void connectsWithLoginAndReadsServerInformation() throws Exception
	{
		connect("secret", 1, "secret");
		await("socketConnectionOpened");
		// Length 5 covers "test" and its NUL from byte 8.
		assertEquals("test", ByteConv.byte2string(serverGot(BMXPackets.CMD_IDENTIFICATION), 8, 5));
		assertEquals("secret", ByteConv.byte2string(serverGot(BMXPackets.CMD_AUTH), 8, 7));
		// Server information arrives after the handshake, so the test waits for the protocol
		// version before reading the fields.
		waitUntil(() -> con.getProtocolVersion() != 0);
		assertEquals("BMX stand-in", con.getServerName());
		assertEquals("1.1", con.getServerVersion());
		assertEquals("BMX", con.getProtocol());
		assertEquals(1.0, con.getProtocolVersion(), 0);
		assertTrue(con.isConnected());
	}

	@Test
	public void wrongLoginIsDisconnected() throws Exception
	{
		connect("secret", 1, "wrong");
		assertEquals("wrong", ByteConv.byte2string(serverGot(BMXPackets.CMD_AUTH), 8, 6));
		await("socketConnectionLost");
	}

	@Test
	public void receivesTelegramsWhileOnline() throws Exception
	{
		online();
		assertTrue(con.isOnline());
		// Command 4 with param 0x0901 carries address 0x0901 in bytes 4-7, with the value bytes 01
		// 02 after the header.
		server.send(hex(4, 0x0901, "0102"));
		BMXTelegram tg = (BMXTelegram) await("getTelegram")[0];
		assertEquals(0x0901, tg.getAddress());
		assertArrayEquals(new byte[] { 1, 2 }, tg.getValue());
		con.setOnline(false);
		serverGot(BMXPackets.CMD_OFFLINE);
		assertFalse(con.isOnline());
	}

	@Test
	public void loadsTheAddressTable() throws Exception
	{
		online();
		// Sent before the table is enabled; this undated telegram must become the table's only
		// entry, dated by its arrival.
		server.send(hex(4, 0x0a01, "07"));
		con.enableAdressTable();
		assertArrayEquals(new Object[] { 1, 0x0a01 }, await("addressTableStatus"));
		await("addressTableCompleted");
		assertTrue(con.addressTableIsCompleted());
		BMXTelegram tg = con.getTelegramForAddress(0x0a01);
		assertArrayEquals(new byte[] { 7 }, tg.getValue());
		assertTrue(System.currentTimeMillis() - tg.getDate() < 5000);
		assertNull(con.getTelegramForAddress(0x0a02));
	}

	@Test
	public void answersPingAndPingsTheServer() throws Exception
	{
		online();
		server.send(hex(10, 0, ""));
		serverGot(BMXPackets.CMD_PONG);
		long start = System.currentTimeMillis();
		serverGot(BMXPackets.CMD_PING);
		// The client's own ping must follow within one PING_DELAY plus a second of slack.
		assertTrue(System.currentTimeMillis() - start < BMXConnection.PING_DELAY + 1000);
	}

	@Test
	public void reconnectsAfterTheServerIsBack() throws Exception
	{
		online();
		int port = server.getPort();
		// The new server reuses the same port so that the client's reconnect attempts can reach
		// it.
		server.close();
		await("socketConnectionLost");
		server = new BMXServer(port, "EBL-0815", null);
		server.start();
		// Allows one RECONNECT_TIME, in seconds, plus ten seconds of slack.
		await("socketConnectionEstablished", BMXConnection.RECONNECT_TIME / 1000 + 10);
		// After reconnecting, the client must go online again by itself and the address table must
		// complete again.
		serverGot(BMXPackets.CMD_ONLINE);
		await("addressTableCompleted");
		server.send(hex(4, 0x0901, "01"));
		assertEquals(0x0901, ((BMXTelegram) await("getTelegram")[0]).getAddress());
	}

	@Test
	public void closesWithoutReconnecting() throws Exception
	{
		online().closeSocket();
		serverGot(BMXPackets.CMD_OFFLINE);
		serverGot(BMXPackets.CMD_DISCONNECT);
		waitUntil(() -> !con.isConnected());
		assertFalse(con.isConnected());
		// Gives a late socketConnectionLost time to arrive before the recorded calls are checked.
		Thread.sleep(300);
		for (Object[] call : calls)
			assertNotEquals("socketConnectionLost", call[0]);
	}

	@Test
	public void passesAutomationJobs() throws Exception
	{
		online();
		server.send(text(100, ByteConv.byte2long(LIB, 0), "RTR"));
		Object[] possibility = await("getAutoPossibility");
		assertArrayEquals(LIB, ((LibID) possibility[0]).getID());
		assertEquals("RTR", possibility[1]);

		// Sent as ISO-8859-1, so the name bytes are not valid UTF-8 and isUTF8 must be false.
		server.send(text(101, 0, "K\u00fcche"));
		BMXBasicJobData iso = (BMXBasicJobData) await("getAutoListe")[0];
		assertEquals("K\u00fcche", iso.getName());
		assertFalse(iso.isUTF8());
		server.send(hex(101, 0, "4bc3bc63686500"));
		BMXBasicJobData utf8 = (BMXBasicJobData) await("getAutoListe")[0];
		assertEquals("K\u00fcche", utf8.getName());
		assertTrue(utf8.isUTF8());

		// Item layout as BMXJobData reads it: "Job" and NUL, parameter length 2 with aa bb, one
		// address, then 0x0901 little-endian.
		server.send(hex(102, ByteConv.byte2long(LIB, 0), "4a6f6200" + "0200aabb" + "0100" + "0109"));
		BMXJobData job = (BMXJobData) await("getAutoItem")[0];
		assertEquals("Job", job.getName());
		assertArrayEquals(new byte[] { (byte) 0xaa, (byte) 0xbb }, job.getParam());
		assertEquals(0x0901, job.getEIBAddressObject2(0).getAddress());

		server.send(text(103, 0, "stored"));
		assertEquals("stored", await("storeAutoItem")[1]);
		server.send(text(104, 0, "added"));
		assertEquals("added", await("addAutoItem")[1]);
		server.send(text(105, 0, "deleted"));
		assertEquals("deleted", await("deleteAutoItem")[1]);
		server.send(hex(110, 0, ""));
		await("changeAutoItem");
	}

	@Test
	public void passesTheOtherServerMessages() throws Exception
	{
		online();
		byte[] sent;
		// Skips sent packets up to the online one, so the sentBMXData calls from connecting are
		// used up.
		do
			sent = (byte[]) await("sentBMXData")[0];
		while (ByteConv.byte2short(sent, 2) != BMXPackets.CMD_ONLINE);
		server.send(text(30, 42, "status"));
		assertArrayEquals(new Object[] { 42, "status" }, await("getSystem"));
		byte[] config = hex(53, 0, "0102");
		server.send(config);
		assertArrayEquals(config, (byte[]) await("setConfig")[0]);
		server.send(hex(123, 0, "99"));
		// The crypto callback gets the whole packet: 8 header bytes and one data byte.
		assertEquals(9, ((byte[]) await("getCrypto")[0]).length);
		server.send(hex(43, 0x0902, "e803000005"));
		BMXTelegram trace = (BMXTelegram) await("getTraceListe")[0];
		assertEquals(0x0902, trace.getAddress());
		// The date bytes e8 03 00 00 are 1000 seconds, which BMXTelegram turns into 1000000 ms.
		assertEquals(1000000, trace.getDate());
		assertArrayEquals(new byte[] { 5 }, trace.getValue());
		// Cmd 124 with filter 3 in its param: 30 zero bytes, then a complete 13-byte packet of
		// header, date and one value byte.
		server.send(BMXPackets.constructPacket(124, 3, ByteBuffer.allocate(30 + 13).position(30).put(hex(6, 0x0902, "e803000005")).array()));
		Object[] filtered = await("getTraceListeFiltered");
		assertEquals((short) 3, filtered[0]);
		assertArrayEquals(new byte[] { 5 }, ((BMXTelegram) filtered[1]).getValue());
		server.send(hex(125, 7, ""));
		assertEquals((byte) 7, await("rapData")[0]);
		server.send(text(126, 0, "5 sunrise"));
		Object[] astro = await("getAstroFunc");
		assertEquals((short) 5, astro[0]);
		assertEquals("sunrise", astro[2]);
	}

	@Test
	public void passesEnOceanDataOfOperationOne() throws Exception
	{
		BlockingQueue<byte[]> parsed = new LinkedBlockingQueue<byte[]>();
		connect(null, 0, null).setEnOceanParser((packet, offset) -> parsed.add(Arrays.copyOfRange(packet, offset, packet.length)));
		con.setEnOceanOnline(true);
		// Parameter 3 switches EnOcean on and 4 switches it off, as BMXPackets documents.
		assertEquals(3, ByteConv.byte2long(serverGot(BMXPackets.CMD_ENOCEAN), 4));
		server.send(hex(129, 2, "00aa"));
		server.send(hex(129, 1, "00bb"));
		// Only operation 1 reaches the parser. With offset 9, past the header and the first data
		// byte, the parser sees just bb.
		assertArrayEquals(new byte[] { (byte) 0xbb }, parsed.poll(5, TimeUnit.SECONDS));
		con.setEnOceanOnline(false);
		assertEquals(4, ByteConv.byte2long(serverGot(BMXPackets.CMD_ENOCEAN), 4));
		assertFalse(con.getEnOceanStatus());
	}

	@Test
	public void keepsEnOceanEnabledBeforeTheSocketIsOpened() throws Exception
	{
		server = new BMXServer(0, "EBL-0815", null);
		server.start();
		con = new BMXConnection("127.0.0.1", server.getPort(), "test", 0, null);
		// Enabled before openSocket; the on request must still be sent once connected.
		con.setEnOceanOnline(true);
		assertTrue(con.openSocket());
		assertEquals(3, ByteConv.byte2long(serverGot(BMXPackets.CMD_ENOCEAN), 4));
	}

	@Test
	public void passesOverBadPacketsAndRefusesWrongStates() throws Exception
	{
		connect(null, 0, null);
		try
		{
			con.enableAdressTable();
			fail("table enabled while offline");
		}
		catch (IllegalStateException e)
		{
		}
		con.setOnline(true);
		serverGot(BMXPackets.CMD_ONLINE);
		con.setOnline(true);
		// A second setOnline must be reported through onlineFailed with this message.
		assertEquals("BMXConnection is already online!", ((BMXException) await("onlineFailed")[0]).getMessage());
		calls.clear();
		// Empty, unexpected and unknown-command packets come first, then a real telegram. The
		// first callback other than sentBMXData must be getTelegram, so the bad packets cause no
		// listener calls and do not stop reading.
		server.send(hex(0, 0, ""));
		server.send(hex(100, 0, ""));
		server.send(hex(124, 0, ""));
		server.send(hex(77, 0, "00"));
		server.send(hex(4, 0x0901, "01"));
		Object[] next;
		while ((next = calls.poll(5, TimeUnit.SECONDS))[0].equals("sentBMXData"))
			;
		assertEquals("getTelegram", next[0]);
	}
}
