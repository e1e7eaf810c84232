/*
 * Stand-in for the BMX server (the gateway to the KNX bus), so that the client can be tried and
 * tested on this machine without one. It listens on a loopback port, sends its server information
 * and serial number on connect, answers login, online, offline, disconnect, the table request and
 * ping, and pings its clients. Each line typed on its standard input is a packet in hex that it
 * sends to its online clients (EnOcean packets, cmd 129, to the clients that switched EnOcean on);
 * telegrams (cmd 4) also go into its address table.
 *
 * Usage: BMXServer <port> <serial number> [login id]
 */
package bmxserver;

import de.evbelor.net.bmx.BMXConnection;
import de.pelravan.globals.HexUtils;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.utils.ByteConv;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class BMXServer extends Thread
{
	static final String[] SERVER_INFORMATION = { "BMX stand-in", "1.1", "BMX", "1.0" };

	/** Every packet that the clients sent, in order. */
	public final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();

	private final ServerSocket serverSocket;
	private final String sernr;
	private final String loginId;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private final Map<Integer, byte[]> table = new TreeMap<Integer, byte[]>();
	private final Timer pinger = new Timer("BMXServer ping", true);

	/**
	 * Port 0 takes a free port; without a login id every client is let in.
	 */
	public BMXServer(int port, String sernr, String loginId) throws IOException
	{
		super("BMXServer");
		setDaemon(true);
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.sernr = sernr;
		this.loginId = loginId;
		pinger.schedule(new TimerTask()
		{
			public void run()
			{
				for (Client c : clients)
					c.send(BMXPackets.constructPingPacket());
			}
		}, BMXConnection.PING_DELAY, BMXConnection.PING_DELAY);
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public void run()
	{
		try
		{
			while (true)
				new Client(serverSocket.accept()).start();
		}
		catch (IOException e)
		{
			System.out.println("server stopped");
		}
	}

	/**
	 * Sends a packet to the online clients, or to the EnOcean clients for cmd 129; keeps telegrams in the table.
	 */
	public void send(byte[] packet)
	{
		int cmd = ByteConv.byte2short(packet, 2);
		if (cmd == BMXPackets.CMD_TELEGRAM)
		{
			// the table keeps each address's last telegram, dated now (seconds)
			byte[] entry = ByteBuffer.allocate(packet.length - 4).order(ByteOrder.LITTLE_ENDIAN)
					.putInt((int) (System.currentTimeMillis() / 1000)).put(packet, 8, packet.length - 8).array();
			synchronized (table)
			{
				table.put(ByteConv.byte2long(packet, 4), BMXPackets.constructPacket(BMXPackets.CMD_TELE_TABELLE, ByteConv.byte2long(packet, 4), entry));
			}
		}
		for (Client c : clients)
			if (cmd == BMXPackets.CMD_ENOCEAN ? c.enocean : c.online)
				c.send(packet);
	}

	public void close() throws IOException
	{
		pinger.cancel();
		serverSocket.close();
		for (Client c : clients)
			c.socket.close();
	}

	class Client extends Thread
	{
		final Socket socket;
		final OutputStream out;
		String name = "?";
		boolean authorised = loginId == null;
		volatile boolean online;
		volatile boolean enocean;

		Client(Socket socket) throws IOException
		{
			super("BMXServer client");
			setDaemon(true);
			this.socket = socket;
			out = socket.getOutputStream();
		}

		synchronized void send(byte[] packet)
		{
			try
			{
				out.write(packet);
				out.flush();
			}
			catch (IOException e)
			{
				System.out.println("cannot send to " + name + ": " + e.getMessage());
			}
		}

		void disconnect() throws IOException
		{
			System.out.println(name + " not authorised: disconnecting");
			send(BMXPackets.constructDisconnectPacket());
			socket.close();
		}

		public void run()
		{
			clients.add(this);
			for (int i = 0; i < SERVER_INFORMATION.length; i++)
				send(BMXPackets.constructBMXIdentification(i, SERVER_INFORMATION[i]));
			send(BMXPackets.constructBMXIdentification(4, sernr));
			try
			{
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true)
					handle(BMXPackets.readPacket(in));
			}
			catch (IOException e)
			{
				System.out.println(name + " gone");
			}
			finally
			{
				clients.remove(this);
			}
		}

		void handle(byte[] packet) throws IOException
		{
			received.add(packet);
			int cmd = ByteConv.byte2short(packet, 2);
			int param = ByteConv.byte2long(packet, 4);
			String text = ByteConv.byte2string(packet, 8, packet.length - 8);
			System.out.println("from " + name + ": cmd " + cmd + " " + param + " " + text);
			switch (cmd)
			{
				case BMXPackets.CMD_IDENTIFICATION:
					if (param == 0)
						name = text;
					break;
				case BMXPackets.CMD_AUTH:
					authorised = text.equals(loginId);
					if (!authorised)
						disconnect();
					break;
				case BMXPackets.CMD_ONLINE:
					if (!authorised)
						disconnect();
					online = authorised;
					break;
				case BMXPackets.CMD_OFFLINE:
				case BMXPackets.CMD_DISCONNECT:
					online = false;
					break;
				case BMXPackets.CMD_TELE_TABELLE:
					List<byte[]> entries;
					synchronized (table)
					{
						entries = new ArrayList<byte[]>(table.values());
					}
					for (byte[] entry : entries)
						send(entry);
					send(BMXPackets.constructPacket(BMXPackets.CMD_TELE_TABELLE, 0, new byte[4]));
					break;
				case BMXPackets.CMD_PING:
					send(BMXPackets.constructPongPacket());
					break;
				case BMXPackets.CMD_ENOCEAN:
					if (param == 3 || param == 4)
						enocean = param == 3;
					break;
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		BMXServer server = new BMXServer(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : null);
		server.start();
		System.out.println("BMX stand-in on port " + server.getPort() + "; type packets in hex");
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = stdin.readLine()) != null; )
		{
			byte[] packet = HexUtils.hexToBytes(line.replaceAll("\\s", ""));
			if (packet == null || packet.length < 8)
				System.out.println("not a packet: " + line);
			else
				server.send(packet);
		}
		server.join();
	}
}
