/*
 * Stand-in for the dongle library de.pelravan.matrix, which is not available here. No dongle is
 * ever found, so every licence check that depends on one refuses.
 */
package de.pelravan.matrix;

public class Utils
{
	public static boolean isEvbeLorSernr(String sernr)
	{
		return sernr != null && sernr.startsWith("EBL");
	}

	public static boolean isIpcSernr(String sernr)
	{
		return sernr != null && sernr.startsWith("IPC");
	}
}
