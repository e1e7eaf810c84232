/*
 * Callbacks through which a BMXConnection reports socket state, bus telegrams, address table
 * loading, system and config messages, automation jobs and traces. The example prints every call,
 * and the tests record every call by method name.
 */
package de.evbelor.net.bmx.interfaces;

import de.evbelor.net.bmx.BMXException;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;

import java.util.EventListener;

/**
 * Everything that a BMXConnection tells its listeners.
 */
public interface IBMXListener extends EventListener
{
	void socketConnectionOpened();

	void socketConnectionLost();

	void socketReconnecting();

	void socketConnectionEstablished();

	void socketDisconnectionFailed(Exception e);

	void onlineFailed(BMXException e);

	void getTelegram(BMXTelegram telegram);

	/**
	 * count is the number of distinct addresses stored so far and address is the one just added;
	 * BMXAddressTable stops these reports once it is completed.
	 */
	void addressTableStatus(int count, int address);

	void addressTableCompleted();

	/**
	 * Receives the packets the connection sends; the tests see the online packet here.
	 */
	void sentBMXData(byte[] data);

	void getSystem(int statusCode, String message);

	void setConfig(byte[] packet, int length);

	void getCrypto(byte[] packet);

	void getAutoPossibility(LibID libID, String text);

	void getAutoListe(BMXBasicJobData job);

	void getAutoItem(BMXJobData job);

	void storeAutoItem(byte[] libID, String text);

	void addAutoItem(byte[] libID, String text);

	void deleteAutoItem(byte[] libID, String text);

	void changeAutoItem();

	void getTraceListe(BMXTelegram telegram);

	void getTraceListeFiltered(short filter, BMXTelegram telegram);

	void rapData(byte data);

	void getAstroFunc(short function, byte cmd, String text);
}
