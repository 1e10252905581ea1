/*
 * Reads and writes service times as local-time text, to the minute or to the day. Each call builds
 * a new SimpleDateFormat, so no formatter is shared between threads.
 */
package com.daltedor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Service times: the text written by DateTimePickDialogUtil to and from epoch milliseconds; the
 * backend's addtime is in epoch seconds.
 */
public class DateUtils {
	static final String DATE_TIME = "yyyy-MM-dd HH:mm";
	static final String DATE = "yyyy-MM-dd";

	/** Milliseconds of a picked date and time, or of a picked date; 0 for any other text. */
	public static long getStringToDate(String time) {
		// The minute form is tried first. A date alone fails it and falls through to the day form,
		// and any text after the minutes is left unread by parse.
		for (String pattern : new String[] { DATE_TIME, DATE }) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
			} catch (ParseException e) {
				// try the next form
			}
		}
		return 0;
	}

	/** The end time of a person's service, in the same form as the start. */
	public static long getStringToDatePerson(String time) {
		return getStringToDate(time);
	}

	public static String getDateToString(long time) {
		return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date(time));
	}

	/** Seconds, as the backend sends addtime. */
	public static String getTime(long seconds) {
		return getDateToString(seconds * 1000);
	}
}
