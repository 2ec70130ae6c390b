package com.solvevia.bigdata.ads.logging.util;

public class AdsDateUtil {

	// start of the window of that many minutes that holds time
	public static long roundDownMinutes(long time, int minutes) {
		long window = minutes * 60 * 1000L;
		return time - time % window;
	}
}
