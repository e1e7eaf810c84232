/*
 * Client side of a BMX server link: keeps connection settings, opens a BMXConnectionThread socket,
 * and dispatches each incoming packet by its 16-bit command code to registered IBMXListener
 * instances. parsePacket is the receive entry point, and sendPacket is the one send path, which
 * also reports every sent packet to listeners. Call order matters: packets sent before openSocket
 * are dropped, and enableAdressTable needs setOnline(true) first. When the server sends a
 * disconnect, the socket is closed and a background thread retries every RECONNECT_TIME
 * milliseconds, then goes online and requests the address table again. The online and EnOcean
 * flags, the address table and the server information fields are shared state read across these
 * paths.
 */
package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;
import de.pelravan.globals.utils.ByteConv;
import de.pelravan.globals.utils.ParserInterface;
import de.evbelor.net.bmx.interfaces.IBMXConnection;
import de.evbelor.net.bmx.interfaces.IBMXListener;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.swing.event.EventListenerList;

public class BMXConnection implements IBMXConnection {

	public static final int PING_DELAY = 15000;
	public static final int SOCKET_TIMEOUT = 30000;
	/**
	 * Milliseconds to wait between connection attempts, used by the blocking openSocket and by the
	 * reconnect thread.
	 */
	public static final int RECONNECT_TIME = 10000;	

	protected String hostname;
	protected int port;
	protected String clientname;
	protected int loginType;
	protected String loginId;
	/**
	 * Set only by setOnline, after the packet is sent; it records the last request, not a server
	 * confirmation.
	 */
	protected boolean online = false;
	/**
	 * Kept across reconnects: openSocket sends the EnOcean enable packet again while this is true.
	 */
	protected boolean enocean_online = false;
	protected BMXConnectionThread con;
	/**
	 * Null until enableAdressTable; while set, every telegram passed to listeners is also inserted
	 * here.
	 */
	protected BMXAddressTable addressTable;
	/**
	 * Optional; EnOcean packets are dropped while this is null.
	 */
	protected ParserInterface enOceanParser;

	// server information
	private String serverName;
	/**
	 * These four are filled from identification replies in parsePacket and stay null or 0.0 until
	 * the server answers.
	 */
	private String serverVersion;
	private String protocol;
	private double protocolVersion;

	/**
	 * getListeners returns a new array on each call, so dispatch loops iterate over a snapshot
	 * taken at that moment.
	 */
	protected EventListenerList bmxListeners = new EventListenerList();

	/**
	 * Create a BMXConnection object. Creating an object creates no socket connection.
	 * The connection has to be established with openSocket(), the state to receive telegrams
	 * can be set with setOnline(true). The address table will be enabled with enableAdressTable().
	 *
	 * loginType == 0 -> no authentication
	 */
	public BMXConnection(String hostname, int port, String clientname, int loginType, String loginId)
	{
		this.hostname = hostname;
		this.port = port;
		this.clientname = clientname;
		this.loginType = loginType;
		this.loginId = loginId;
	}

	public void setEnOceanParser(ParserInterface enoParser)
	{
		enOceanParser = enoParser;
	}

	/**
	 * Returns the online state of the BMX server
	 */
	public boolean isOnline()
	{
		return this.online;
	}

	/**
	 * Returns the connection state of the BMXThread
	 */
	public boolean isConnected()
	{
		// False before the first openSocket; afterwards it reflects whether the current connection
		// thread is alive.
		if (con == null)
			return false;
		else
			return con.isAlive();
	}	

	/**
	 * Returns whether EnOcean data has been enabled.
	 */
	public boolean getEnOceanStatus()
	{
		return enocean_online;
	}

	public void setEnOceanOnline(boolean state)
	{
		// No packet is sent when the state does not change; operation 3 enables EnOcean data and 4
		// disables it.
		if (enocean_online == state)
			return;
		enocean_online = state;
		// If no socket is open yet, sendPacket drops this packet, but the flag stays set and
		// openSocket sends it later.
		if (enocean_online)
			sendPacket(BMXPackets.constructEnOcean(3, new byte[0]));
		else
			sendPacket(BMXPackets.constructEnOcean(4, new byte[0]));
	}

	/**
	 * Enable address table after connection has been established.
	 */
	public void enableAdressTable() throws IllegalStateException
	{
		if (!this.isOnline()) throw new IllegalStateException("Socket must be set online first! (BMXConnection.setOnline(true)");
		// The table exists before the request goes out, so the table telegrams that answer it are
		// inserted into it.
		this.addressTable = new BMXAddressTable(this);
		this.sendPacket(BMXPackets.constructGetTeleTabelle());
	}

	/**
	 * Returns true if a address table has been enabled, or false if no address table has been enabled.
	 */
	public boolean addressTableEnabled()
	{
		if (addressTable != null) return true;
		else return false;
	}

	public boolean addressTableIsCompleted()
	{
		// Throws NullPointerException unless enableAdressTable has run; check addressTableEnabled
		// first.
		return addressTable.isCompleted();
	}

	public void addBMXListener(IBMXListener bl)
	{
		bmxListeners.add(IBMXListener.class, bl);
	}

	public void removeBMXListener(IBMXListener bl)
	{
		bmxListeners.remove(IBMXListener.class, bl);
	}

	/**
	 * length is the count of valid bytes reported by the caller; most cases below use the array
	 * length instead.
	 */
	public void parsePacket(byte[] incomingPacket, int length)
	{
		if (incomingPacket == null || incomingPacket.length < 4)
			return;
		// The command is a little-endian 16-bit value at offsets 2 and 3, so bytes 0x1E 0x00 give
		// command 30.
		int cmd = (incomingPacket[2] & 0xFF) + ((incomingPacket[3] & 0xFF) << 8);

		switch (cmd)
		{
			case BMXPackets.CMD_IDENTIFICATION:
				// server information, selected by the byte at offset 4
				if (length < 9 || length - 1 > incomingPacket.length)
					break;
				// The text runs from offset 8 and excludes the byte at length-1; for length 14,
				// offsets 8 to 12 are copied.
				byte[] content = new byte[length - 9];
				System.arraycopy(incomingPacket, 8, content, 0, length - 9);
				// Selectors 0 to 3 match the four identification requests sent by openSocket;
				// other values are ignored.
				switch (incomingPacket[4])
				{
					case 0:
						this.serverName = new String(content);
						System.out.println("connected to '" + this.serverName + "'");
						break;
					case 1:
						this.serverVersion = new String(content);
						break;
					case 2:
						this.protocol = new String(content);
						break;
					case 3:
						String pver = new String(content);
						// A reply that is not numeric throws NumberFormatException, which reaches
						// the caller of parsePacket.
						this.protocolVersion = Double.parseDouble(pver.trim());
						break;
				}

				break;


			case BMXPackets.CMD_DISCONNECT:
				System.out.println("Got disconnect. Authentication not yet enabled?");
				// Closing first sends offline and disconnect and clears the online flag, and only
				// then does reconnecting start.
				closeSocket();
				socketConnectionInterrupted();
				break;
			case BMXPackets.CMD_TELEGRAM:
				BMXTelegram tg = new BMXTelegram(incomingPacket);
				sendTelegramToListeners(tg);
				break;
			case BMXPackets.CMD_TELE_TABELLE:
				BMXTelegram tableTelegram = new BMXTelegram(incomingPacket, true);
				// an empty telegram marks the end of the address table
				if (tableTelegram.getAddress() == 0 && tableTelegram.getDate() == 0)
				{
					// Listeners get addressTableCompleted even when no table is enabled.
					if (addressTable != null)
						addressTable.addressTableCompleted();
					this.addressTableCompleted();
				}
				else
					this.sendTelegramToListeners(tableTelegram);
				break;
			// Command 8 is accepted and ignored, and command 9 is only logged.
			case 8:
				break;
			case 9:
				System.err.println("Bus offline");
				break;

			case BMXPackets.CMD_PING:
				System.err.println("got ping... sending pong");
				sendPacket(BMXPackets.constructPongPacket());
				break;
			case BMXPackets.CMD_PONG:
				System.err.println("got pong...");
				break;

			case 30:
				if (incomingPacket.length < 8)
					break;
				// The status code comes from 4 bytes at offset 4; the message is read up to the
				// first zero byte or index 254, so at most 247 characters, with each byte cast
				// straight to char.
				int statusCode = ByteConv.byte2long(incomingPacket, 4);
				StringBuffer message = new StringBuffer();
				for (int i = 8; i < 255 && i < incomingPacket.length; i++)
				{
					if (incomingPacket[i] == 0) break;
					message.append((char) incomingPacket[i]);
				}
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
					l.getSystem(statusCode, message.toString());
				break;

			case 100:
				if (incomingPacket.length < 9)
					break;
				// Commands 100, 101, 103, 104 and 105 share one layout: a 4-byte LibID at offset
				// 4, then text from offset 8 up to but excluding the last byte; a 20-byte packet
				// gives 11 text bytes.
				byte[] possibilityLibId = new byte[4];
				System.arraycopy(incomingPacket, 4, possibilityLibId, 0, 4);
				byte[] possibilityBytes = new byte[incomingPacket.length - 9];
				System.arraycopy(incomingPacket, 8, possibilityBytes, 0, possibilityBytes.length);
				String possibility = new String(possibilityBytes);
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
					l.getAutoPossibility(new LibID(possibilityLibId), possibility);
				break;

			case 101:
				if (incomingPacket.length < 9)
					break;
				byte[] jobLibId = new byte[4];
				System.arraycopy(incomingPacket, 4, jobLibId, 0, 4);
				byte[] jobNameBytes = new byte[incomingPacket.length - 9];
				System.arraycopy(incomingPacket, 8, jobNameBytes, 0, jobNameBytes.length);
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
				{
					// The encoding is UTF-8 when the bytes pass the UTF-8 check and ISO-8859-15
					// otherwise, and the result is passed on in the job data.
					boolean utf8 = ByteConv.isUTF8(jobNameBytes);
					String jobName;
					try
					{
						jobName = new String(jobNameBytes, utf8 ? "UTF-8" : "ISO-8859-15");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
						jobName = new String(jobNameBytes);
					}
					l.getAutoListe(new BMXBasicJobData(new LibID(jobLibId), jobName, utf8));
				}
				break;

			case 102:
				// The early guard ensures at least 4 bytes, so the payload is simply everything
				// after the header, and an empty one is skipped.
				byte[] item = new byte[incomingPacket.length - 4];
				System.arraycopy(incomingPacket, 4, item, 0, item.length);
				if (item.length == 0) break;
			    BMXJobData bmxItem = new BMXJobData(item);
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
					l.getAutoItem(bmxItem);
				break;
				
			case BMXPackets.CMD_ENOCEAN:
				// EnOcean data is only passed on for operation 1
				if (enOceanParser != null && incomingPacket.length >= 6)
				{
					// The operation is little-endian at offsets 4 and 5; the parser receives the
					// whole packet.
					int operation = (incomingPacket[4] & 0xFF) + ((incomingPacket[5] & 0xFF) << 8);
					if (operation == 1)
						enOceanParser.parse(incomingPacket, 9);
				}
				break;

			case 53:
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
					l.setConfig(incomingPacket, length);
				break;

			case 103:
				if (incomingPacket.length < 9)
					break;
				byte[] storeLibId = new byte[4];
				System.arraycopy(incomingPacket, 4, storeLibId, 0, 4);
				byte[] storeBytes = new byte[incomingPacket.length - 9];
				System.arraycopy(incomingPacket, 8, storeBytes, 0, storeBytes.length);
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
					l.storeAutoItem(storeLibId, new String(storeBytes));
				break;

			case 104:
				if (incomingPacket.length < 9)
					break;
				byte[] addLibId = new byte[4];
				System.arraycopy(incomingPacket, 4, addLibId, 0, 4);
				byte[] addBytes = new byte[incomingPacket.length - 9];
				System.arraycopy(incomingPacket, 8, addBytes, 0, addBytes.length);
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
					l.addAutoItem(addLibId, new String(addBytes));
				break;

			case 105:
				if (incomingPacket.length < 9)
					break;
				byte[] deleteLibId = new byte[4];
				System.arraycopy(incomingPacket, 4, deleteLibId, 0, 4);
				byte[] deleteBytes = new byte[incomingPacket.length - 9];
				System.arraycopy(incomingPacket, 8, deleteBytes, 0, deleteBytes.length);
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
					l.deleteAutoItem(deleteLibId, new String(deleteBytes));
				break;

			case 110:
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
					l.changeAutoItem();
				break;

			case 123:
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
					l.getCrypto(incomingPacket);
				break;

			case 124:
				if (incomingPacket.length < 38)
					break;
				// The filter is little-endian at offsets 4 and 5, and the telegram starts at
				// offset 38; offsets 6 to 37 are not read here.
				short filter = (short) ((incomingPacket[4] & 0xFF) | ((incomingPacket[5] & 0xFF) << 8));
				byte[] bmxTeleBytes = new byte[incomingPacket.length - 38];
				System.arraycopy(incomingPacket, 38, bmxTeleBytes, 0, bmxTeleBytes.length);
				BMXTelegram bmxTele = new BMXTelegram(bmxTeleBytes, true);
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
					l.getTraceListeFiltered(filter, bmxTele);
				break;

			case 125:
				if (incomingPacket.length < 5)
					break;
				byte ondata = incomingPacket[4];
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
					l.rapData(ondata);
				break;

			case 43:
				BMXTelegram traceTelegram = new BMXTelegram(incomingPacket, true);
				for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
					l.getTraceListe(traceTelegram);
				break;

			case 126:
				// payload is "<number> <text>"
				if (incomingPacket.length < 8)
					break;
				// The text must split on spaces into exactly two parts, or it is ignored; "12
				// sunset" gives function 12 and text "sunset". A non-numeric first part throws
				// NumberFormatException.
				String[] astroParts = ByteConv.byte2string(incomingPacket, 8, incomingPacket.length - 8).split(" ");
				if (astroParts.length == 2)
				{
					// incomingPacket[2] is the low byte of the command, which is 126 in this case.
					short astroFunc = Short.parseShort(astroParts[0]);
					for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
						l.getAstroFunc(astroFunc, incomingPacket[2], astroParts[1]);
				}
				break;

			case 127:
				System.out.println("ANSWER TO GETPARAMETER");
				break;
			default:
				System.out.println("Unbekanntes Datenpaket angekommen: Befehl: " + cmd + " Länge: " + length);
		}
	}

	/**
	 * Each call creates a new connection thread and replaces con. On success it sends
	 * identification requests 0 to 3, then the EnOcean enable packet if flagged, then
	 * authentication when loginType is non-zero, and finally notifies listeners. It does not
	 * change the online flag.
	 */
	public boolean openSocket()
	{
		System.out.println("creating bmx connection to " + hostname + ":" + port);
		con = new BMXConnectionThread(this);
		boolean opened = con.openSocket(hostname, port);
		if (opened)
		{
			this.sendPacket(BMXPackets.constructBMXIdentification(0, clientname));
			this.sendPacket(BMXPackets.constructBMXIdentification(1, clientname));
			this.sendPacket(BMXPackets.constructBMXIdentification(2, clientname));
			this.sendPacket(BMXPackets.constructBMXIdentification(3, clientname));

			if (enocean_online)
				sendPacket(BMXPackets.constructEnOcean(3, new byte[0]));

			if (loginType != 0)
			{
				this.sendPacket(BMXPackets.constructAuthPacket(loginType, loginId));
			}
			IBMXListener[] listeners = bmxListeners.getListeners(IBMXListener.class);
			for (IBMXListener l : listeners)
				l.socketConnectionOpened();
		}
		return opened;
	}

	public boolean openSocket(boolean block)
	{
		// When blocking, it retries every RECONNECT_TIME milliseconds with no limit; an interrupt
		// during the wait returns false.
		if (block)
		{
			while (!openSocket())
			{
				try
				{
					Thread.sleep(RECONNECT_TIME);
				}
				catch (InterruptedException ex)
				{
					return false;
				}
			}
			return true;
		}
		return openSocket();
	}

	/**
	 * Set the online state of the connected Server. If true, the server is constantly sending telegrams to your client by using the BMXTelegram object.
	 */
	public boolean setOnline(boolean online)
	{
		// A repeated request is reported to listeners through onlineFailed, but the packet is
		// still sent and true is returned.
		if (online && this.online)
		{
			IBMXListener[] listeners = bmxListeners.getListeners(IBMXListener.class);
			for (IBMXListener l : listeners)
				l.onlineFailed(new BMXException("BMXConnection is already online!"));
		}
		if (!online && !this.online)
		{
			IBMXListener[] listeners = bmxListeners.getListeners(IBMXListener.class);
			for (IBMXListener l : listeners)
				l.onlineFailed(new BMXException("BMXConnection is already offline!"));
		}

		if (online)
		{
			sendPacket(BMXPackets.constructOnlinePacket(clientname));
			this.online = true;
		}
		else
		{
			// Going offline sends both the offline packet and the disconnect packet.
			sendPacket(BMXPackets.constructOfflinePacket());
			sendPacket(BMXPackets.constructDisconnectPacket());
			this.online = false;
		}
		try
		{
			// Pauses 20 milliseconds after sending, and an interruption is ignored; the method
			// returns true in every case.
			Thread.sleep(20);
		}
		catch (InterruptedException ex)
		{

		}
		return true;
	}

	/**
	 * Tries to reconnect to the Server in a background thread until the socket is open again or the thread is interrupted.
	 */
	public void socketConnectionInterrupted()
	{
		System.out.println("BMXConnection interrupted trying to reconnect");
		IBMXListener[] listeners = bmxListeners.getListeners(IBMXListener.class);
		for (IBMXListener l : listeners)
			l.socketConnectionLost();
		
		// Each round notifies socketConnectionLost, logs the failure, waits RECONNECT_TIME,
		// notifies socketReconnecting and then tries openSocket; the loop ends on success or when
		// the thread is interrupted.
		Thread reconnect = new Thread(this.getClass().getName())
		{
			public void run()
			{
				while (true)
				{
					if (!this.isInterrupted())
					{
						for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
							l.socketConnectionLost();
						System.out.println(new Date() + " reconnect to " + hostname + " failed");

						try
						{
							Thread.sleep(RECONNECT_TIME);
						}
						catch (InterruptedException e)
						{
						}

						for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
							l.socketReconnecting();
					}
					else
						break;
					if (!this.isInterrupted() && openSocket())
						break;
				}
				// After reconnecting it goes online and requests the address table again, and the
				// existing table object is kept.
				if (!this.isInterrupted() && con.isAlive())
				{
					setOnline(true);
					sendPacket(BMXPackets.constructGetTeleTabelle());
					for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
							l.socketConnectionEstablished();
				}

			}
		};
		reconnect.start();
	}

	public boolean closeSocket()
	{
		System.out.println("closing bmx socket");
		// Offline and disconnect are sent before the socket closes, so they still go out; the
		// return value is always false by then.
		setOnline(false);
		if (con != null)
			con.closeSocket();
		return online;
	}

	public void sendPacket(byte[] data)
	{
		// Packets are dropped silently until openSocket has created a connection thread.
		if (data == null || con == null) return;
		con.sendPacket(data);
		for (IBMXListener l : bmxListeners.getListeners(IBMXListener.class))
			l.sentBMXData(data);
	}

	public BMXTelegram getTelegramForAddress(int address)
	{
		if (addressTable == null) return null;
		// Returns null while no address table is enabled.
		return addressTable.getTelegramForAddress(address);
	}

	private void sendTelegramToListeners(BMXTelegram telegram)
	{
		IBMXListener[] listeners = bmxListeners.getListeners(IBMXListener.class);
		// Listeners are notified first, and only then is the telegram inserted into the address
		// table.
		for (IBMXListener l : listeners)
			l.getTelegram(telegram);
		if (addressTable != null)
			addressTable.insertTelegram(telegram);
	}

	public void sendAddressTableStatus(int count, int address)
	{
		IBMXListener[] listeners = bmxListeners.getListeners(IBMXListener.class);
		// Forwards the count and address unchanged to every listener.
		for (IBMXListener l : listeners)
			l.addressTableStatus(count, address);
	}

	public void addressTableCompleted()
	{
		IBMXListener[] listeners = bmxListeners.getListeners(IBMXListener.class);
		for (IBMXListener l : listeners)
			l.addressTableCompleted();
	}

	public void socketDisconnectionFailed(Exception e)
	{
		// Listeners are notified before the stack trace is printed.
		IBMXListener[] listeners = bmxListeners.getListeners(IBMXListener.class);
		for (IBMXListener l : listeners)
			l.socketDisconnectionFailed(e);
		e.printStackTrace();
	}

	public String getServerName() { return serverName; }
	public String getServerVersion() { return serverVersion; }
	public String getProtocol() { return protocol; }
	/**
	 * The primitive is boxed, so this is 0.0 before the server reports a version and never null.
	 */
	public Double getProtocolVersion() { return protocolVersion; }
}
