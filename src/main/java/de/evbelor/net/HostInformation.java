/*
 * Connects to a BMX server and reads packets until an identification packet arrives with data and
 * with 4 as the low byte of its parameter. Its text from byte 8 up to the first NUL becomes the
 * serial number, and the socket is then closed. The connect and each read time out after
 * SOCKET_TIMEOUT, and an ended stream or a timeout throws IOException.
 */
package de.evbelor.net;

import de.evbelor.net.bmx.BMXConnection;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.utils.ByteConv;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The serial number of a BMX host, which its server sends on connect as server information 4.
 */
public class HostInformation {

	private String sernr;

	public HostInformation(String inetAddress, int port) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(inetAddress, port), BMXConnection.SOCKET_TIMEOUT);
			socket.setSoTimeout(BMXConnection.SOCKET_TIMEOUT);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (sernr == null) {
				byte[] packet = BMXPackets.readPacket(in);
				if (packet.length > 8 && ByteConv.byte2short(packet, 2) == BMXPackets.CMD_IDENTIFICATION && packet[4] == 4)
					sernr = ByteConv.byte2string(packet, 8, packet.length - 8);
			}
		} finally {
			socket.close();
		}
	}

	public String getSernr() {
		return sernr;
	}
}
