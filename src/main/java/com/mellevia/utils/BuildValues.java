/*
 * Holds fixed build flags and lookup tables; isUsedDeviceId returns the index of the first
 * usedDeviceId entry that contains the pattern, or -1 when none does.
 */
package com.mellevia.utils;

public class BuildValues {
	public final static boolean IS_PAID_VERSION = false;
	public static final String[] USER = {"0002", "0003", "мой"};
	public static final String[] usedDeviceId = 
		{"357368041194887", "357368041231317", "352372052699581"};

	public int isUsedDeviceId( String pattern ){
		int retId = -1;
		for( int i = 0; i < usedDeviceId.length; i++ ){
			if( usedDeviceId[i].contains(pattern) ){
				retId = i;
				break;
			}
		}
		return retId;
	}
}
