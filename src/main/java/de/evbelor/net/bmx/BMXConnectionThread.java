package de.evbelor.net.bmx;

import de.evbelor.net.bmx.interfaces.IBMXConnection;
import de.pelravan.globals.bmx.BMXPackets;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The socket of a BMXConnection: reads whole packets into parsePacket, pings the server every
 * PING_DELAY and gives up a socket that stays silent for SOCKET_TIMEOUT. A lost socket, but not
 * one closed by closeSocket(), is reported with socketConnectionInterrupted().
 */
public class BMXConnectionThread extends Thread
{
	private IBMXConnection connection;
	private Socket socket;
	private OutputStream out;
	private Timer pingTimer = new Timer("BMX ping", true);
	private volatile boolean closed = false;

	public BMXConnectionThread(IBMXConnection connection)
	{
		super("BMXConnectionThread");
		this.connection = connection;
	}

	/**
	 * Connects and starts reading; false if the server can't be reached.
	 */
	public boolean openSocket(String host, int port)
	{
		try
		{
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), BMXConnection.SOCKET_TIMEOUT);
			socket.setSoTimeout(BMXConnection.SOCKET_TIMEOUT);
			out = socket.getOutputStream();
		}
		catch (IOException e)
		{
			System.err.println("cannot connect to " + host + ":" + port + ": " + e.getMessage());
			pingTimer.cancel();
			return false;
		}
		start();
		pingTimer.schedule(new TimerTask()
		{
			public void run()
			{
				connection.sendPacket(BMXPackets.constructPingPacket());
			}
		}, BMXConnection.PING_DELAY, BMXConnection.PING_DELAY);
		return true;
	}

	public void run()
	{
		try
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true)
			{
				byte[] packet = BMXPackets.readPacket(in);
				connection.parsePacket(packet, packet.length);
			}
		}
		catch (IOException e)
		{
			if (closed)
				return;
			System.err.println("bmx socket lost: " + e);
			closeSocket();
			connection.socketConnectionInterrupted();
		}
	}

	public synchronized void sendPacket(byte[] data)
	{
		try
		{
			out.write(data);
			out.flush();
		}
		catch (IOException e)
		{
			System.err.println("cannot send bmx packet: " + e.getMessage());
		}
	}

	public void closeSocket()
	{
		closed = true;
		pingTimer.cancel();
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			connection.socketDisconnectionFailed(e);
		}
	}
}
