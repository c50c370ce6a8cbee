/*
 * Pair of a default index and a use flag, starting at 0 and false.
 */
package com.mellevia.structures;

public class tagUseWindowInfo {
	public int iDefIndex = 0;
	public boolean bUse = false;
};
