/*
 * Turns a millisecond duration into an "mm:ss" clock string, or "hh:mm:ss" once it reaches a full
 * hour.
 */
package com.mimenix.custom.videoview;

public class TimeFormatter {
	public static String format(long duration) {
		int seconds = (int) (duration / 1000);
		int s = seconds % 60;
		int m = (seconds / 60) % 60;
		int h = seconds / 3600;
		if (h > 0) {
			return String.format("%02d:%02d:%02d", h, m, s);
		} else {
			return String.format("%02d:%02d", m, s);
		}
	}

}
