/*
 * Decides whether the editor and the config tool may be used for this host by reading two boolean
 * properties from a DongleProtect instance and matching them against the kind of serial number
 * that getSernr returns. Both checks share one DongleProtect field, call init on it first, and
 * return true only when the serial belongs to a category whose property is set. Any protection
 * exception gives false, and parse error code 1 also shows a modal message first.
 */
package de.evbelor.net;

import de.pelravan.matrix.DongleProtect;
import de.pelravan.matrix.Utils;
import de.pelravan.matrix.exceptions.DPParseException;
import de.pelravan.matrix.exceptions.DPReadException;
import de.pelravan.matrix.exceptions.DongleProtectException;

import java.io.IOException;

import javax.swing.JOptionPane;

public class ExtHostInformation extends HostInformation {

	/**
	 * Shared by both checks; each check calls init on it again before reading properties.
	 */
	private DongleProtect dp = new DongleProtect();

	public ExtHostInformation(String inetAddress, int port) throws IOException {
		super(inetAddress, port);
	}

	public boolean isEditorFree() {
		try {
			dp.init(null);
			
			boolean dpRw = dp.getProperty(1, 2);           // evbelor editor property
			boolean dpIpc = dp.getProperty(2, 2);          // IPC editor property
			
			String sernr = getSernr();
			// Both categories are tested in turn, so a serial accepted by both predicates passes
			// if either property is set.
			if (Utils.isEvbeLorSernr(sernr) && dpRw)      // evbelor
				return true;
			if (Utils.isIpcSernr(sernr) && dpIpc)         // IPC
				return true;
			return false;
		} catch (DPReadException e) {
			return false;
		}
		catch (DPParseException e) {
			// Only error code 1 shows a dialog; showMessageDialog blocks until it is dismissed,
			// and false is returned afterwards.
			if (e.getError() == 1) {
				JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), "This dongle expired. Please contact example systems ltd to reactivate this dongle.");
			}
			return false;
		}
		catch (DongleProtectException e) {
			return false;
		}
	}

	/**
	 * Same flow as isEditorFree, but it reads properties with second argument 1 instead of 2.
	 */
	public boolean isConfigToolFree() {
		try {
			dp.init(null);
			
			boolean dpRh = dp.getProperty(1, 1);           // evbelor config tool property
			boolean dpIpc = dp.getProperty(2, 1);          // IPC config tool property
			
			String sernr = getSernr();
			if (Utils.isEvbeLorSernr(sernr) && dpRh)           // evbelor
				return true;
			if (Utils.isIpcSernr(sernr) && dpIpc)              // IPC
				return true;
			return false;
		} catch (DPReadException e) {
			return false;
		}
		catch (DPParseException e) {
			if (e.getError() == 1) {
				JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), "This dongle expired. Please contact example systems ltd to reactivate this dongle.");
			}
			return false;
		}
		catch (DongleProtectException e) {
			return false;
		}
	}
}
