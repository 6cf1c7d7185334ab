/*
 * Gives the wall-clock time as milliseconds since the Unix epoch.
 */
package com.torvatec.android.library.util;

public class MyDate {
	/**
	 * The time now in milliseconds.
	 */
	public static long getCurrentDate() {
		return System.currentTimeMillis();
	}
}
