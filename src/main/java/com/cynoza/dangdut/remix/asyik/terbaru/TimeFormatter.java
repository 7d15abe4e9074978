package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Formats a play time for the time labels.
 */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	/**
	 * @param ms The time in milliseconds.
	 * @return The time as "m:ss", e.g. "0:00" or "12:05".
	 */
	public static String format(int ms) {
		// Truncates and never wraps to hours. For example, 3723999 ms gives "62:03".
		int seconds = ms / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		return minutes + (seconds < 10 ? ":0" : ":") + seconds;
	}
}
