/*
 * Formats epoch milliseconds with a caller-given SimpleDateFormat pattern in the default locale
 * and time zone; a new formatter per call shares no state.
 */
package vn.com.mimenix.projectbase.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

	public static String formatDate(long datetime, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		Date date = new Date(datetime);
		return dateFormat.format(date);
	}

}
