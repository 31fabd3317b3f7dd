/*
 * Stand-in for the maker's location SDK logger (com.welmerex.xloc.location.Log), which no registry
 * serves: a tag-less logger that writes to Android's log under one fixed tag.
 */
package com.welmerex.xloc.location;

public class Log {

	private static final String TAG = "xloc";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
