/*
 * Command-line client that opens a BMXConnection to the host and port given as the first two
 * arguments, logs in if a third argument is given, and prints each listener event to standard
 * output. The anonymous IBMXListener only prints. The main thread connects, waits a second, prints
 * the server information, goes online and then asks for the address table.
 */
import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.bmx.BMXException;
import de.evbelor.net.bmx.interfaces.IBMXListener;
import de.pelravan.globals.HexUtils;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;

import java.util.Date;

/**
 * Connects to a BMX server, goes online, enables the address table and prints what arrives.
 *
 * Usage: BMXExample <host> <port> [login id]
 */
public class BMXExample
{
	public static void main(String[] args) throws InterruptedException
	{
		// The login id is optional: with one, the connection gets login type 1; without one, it
		// gets type 0 and null.
		String loginId = args.length > 2 ? args[2] : null;
		// With fewer than two arguments this throws ArrayIndexOutOfBoundsException, and a
		// non-numeric port throws NumberFormatException, before anything connects.
		final BMXConnection con = new BMXConnection(args[0], Integer.parseInt(args[1]), "BMXExample", loginId == null ? 0 : 1, loginId);
		con.addBMXListener(new IBMXListener()
		{
			public void socketConnectionOpened() { System.out.println("connection opened"); }
			public void socketConnectionLost() { System.out.println("connection lost"); }
			public void socketReconnecting() { System.out.println("reconnecting"); }
			public void socketConnectionEstablished() { System.out.println("connection established again"); }
			public void socketDisconnectionFailed(Exception e) { System.out.println("disconnection failed: " + e); }
			public void onlineFailed(BMXException e) { System.out.println("online failed: " + e.getMessage()); }
			public void getTelegram(BMXTelegram t)
			{
				// getDate is already in milliseconds, so it goes straight into Date; for an
				// undated telegram it is the arrival time.
				System.out.println("telegram " + t.getAddress() + " = " + HexUtils.getHex(t.getValue()) + " at " + new Date(t.getDate()));
			}
			public void addressTableStatus(int count, int address)
			{
				// count is the number of distinct addresses stored so far, as BMXAddressTable
				// reports them, and the reported address is looked up again to print its value.
				System.out.println("address table: " + count + " loaded, " + address + " = " + HexUtils.getHex(con.getTelegramForAddress(address).getValue()));
			}
			public void addressTableCompleted() { System.out.println("address table completed"); }
			// Left empty so that the packets the client sends itself are not printed.
			public void sentBMXData(byte[] data) { }
			public void getSystem(int statusCode, String message) { System.out.println("system " + statusCode + ": " + message); }
			public void setConfig(byte[] packet, int length) { System.out.println("config: " + length + " bytes"); }
			public void getCrypto(byte[] packet) { System.out.println("crypto: " + HexUtils.getHex(packet)); }
			public void getAutoPossibility(LibID libID, String text) { System.out.println("job library " + HexUtils.getHex(libID.getID()) + ": " + text); }
			public void getAutoListe(BMXBasicJobData job) { System.out.println("job " + job.getName()); }
			public void getAutoItem(BMXJobData job) { System.out.println("job item " + job.getName() + ": " + HexUtils.getHex(job.getParam())); }
			public void storeAutoItem(byte[] libID, String text) { System.out.println("job stored: " + text); }
			public void addAutoItem(byte[] libID, String text) { System.out.println("job added: " + text); }
			public void deleteAutoItem(byte[] libID, String text) { System.out.println("job deleted: " + text); }
			public void changeAutoItem() { System.out.println("jobs changed"); }
			public void getTraceListe(BMXTelegram t) { System.out.println("trace " + t.getAddress() + " = " + HexUtils.getHex(t.getValue())); }
			public void getTraceListeFiltered(short filter, BMXTelegram t) { System.out.println("trace (" + filter + ") " + t.getAddress() + " = " + HexUtils.getHex(t.getValue())); }
			public void rapData(byte data) { System.out.println("rap data " + data); }
			public void getAstroFunc(short function, byte cmd, String text) { System.out.println("astro " + function + ": " + text); }
		});

		con.openSocket(true);
		// Gives the server time to send its identification before its name and versions are
		// printed; without the pause they may not have arrived yet.
		Thread.sleep(1000);
		System.out.println("server " + con.getServerName() + " " + con.getServerVersion() + ", protocol " + con.getProtocol() + " " + con.getProtocolVersion());
		// Going online must come first, because enableAdressTable throws IllegalStateException on
		// a connection that is not online.
		con.setOnline(true);
		con.enableAdressTable();
	}
}
