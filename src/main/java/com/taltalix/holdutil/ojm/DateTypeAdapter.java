package com.taltalix.holdutil.ojm;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * DateTypeAdapter adapts an OJM Gson JsonElement to a java.util.Date.
 */

public class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
	/**
	 * SQL_DATE_FMT of format "yyyy-MM-dd HH:mm:ss", used for serialization.
	 */
	public static final String SQL_DATE_FMT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * One formatter is shared by all instances and by formatDate, and both parsing and formatting
	 * go through it.
	 */
	protected static final SimpleDateFormat dateFormatter = new SimpleDateFormat(SQL_DATE_FMT);

	/**
	 * enUsFormat is the medium US date/time format, like "Sep 24, 2007 3:58:57 PM".
	 */
	protected final DateFormat enUsFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);

	/**
	 * formatDate formats the given date in SQL_DATE_FMT.
	 * @param d ..date or null
	 */
	public static String formatDate(Date d) {
		// A null date gives null rather than a string.
		if (d == null) {
			return null;
		}
		synchronized (dateFormatter) {
			return dateFormatter.format(d);
		}
	}

	/**
	 * JSON format serialization 
	 */
	@Override
	public final JsonElement serialize(final Date value, final Type typeOfSrc, final JsonSerializationContext context) {
		return new JsonPrimitive(formatDate(value));
	}

	/**
	 * JSON format de serialization 
	 */
  @Override
	public final Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		// Objects, arrays and JSON null are not primitives, so they give a null date instead of an
		// error.
		if (!json.isJsonPrimitive()) {
			return null;
		}

		// Parsing tries three forms in turn: SQL_DATE_FMT first, then the US medium format, then a
		// count of milliseconds.
		try {
			synchronized (dateFormatter) {
				return dateFormatter.parse(json.getAsString()); // handles SQL_DATE_FMT
			}
		} catch (final ParseException exc) {
			// fall through to the US format
		}

		// If this also fails, the value is read as epoch milliseconds, so "0" gives the epoch
		// itself. A string that matches none of the three forms makes getAsLong throw
		// NumberFormatException.
		try {
			synchronized (enUsFormat) {
				return enUsFormat.parse(json.getAsString());
			}
		} catch (final ParseException exc) {
			// fall through to milliseconds
		}

		// is a number of milliseconds
		return new Date(json.getAsLong());
	}
}
