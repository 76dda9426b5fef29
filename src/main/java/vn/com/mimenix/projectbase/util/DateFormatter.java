package vn.com.mimenix.projectbase.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

	public static String formatDate(long datetime, String format) {
		SimpleDateFormat localSdf = new SimpleDateFormat(format, Locale.getDefault());
		Date datePlayHistory = new Date(datetime);
		return localSdf.format(datePlayHistory);
	}

}
