/*
 * Snapshot of the wall clock taken at construction, read back as whole seconds or as a local date
 * string.
 */
package com.welmerex.gaea.client.os;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {
	private final long millis_;

	public DateTime() {
		millis_ = System.currentTimeMillis();
	}

	public static DateTime getNow() {
		return new DateTime();
	}

	/** 自 1970 年起的秒数 */
	public int getSeconds() {
		// Integer division drops the milliseconds: 1700000000999 gives 1700000000.
		return (int) (millis_ / 1000);
	}

	public String toDateString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis_));
	}
}
