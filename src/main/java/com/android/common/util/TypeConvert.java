/*
 * Converts text from the database or the network into numbers, booleans, dates and bitmaps, and
 * turns dates back into the stored text. The number parsers try the integer form first and then
 * the double form, which they truncate toward zero. toDate tries the millisecond form first, then
 * normalizes ISO-like text and tries each DATE_FORMATS pattern in turn. toDBDate,
 * toDateTimeString(String) and toDateString all go through toDate, so they accept the same inputs.
 */
package com.android.common.util;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Lenient conversions: a value that cannot be converted gives 0 / false / null / "" instead of an
 * exception. Dates are kept as local time in the text "yyyy-MM-dd HH:mm:ss".
 */
public class TypeConvert {
	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * These are tried in order by toDate, and each must consume the whole text.
	 */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };
	// .NET JSON 日期：/Date(1388602800000)/ 或 /Date(1388602800000+0800)/
	private static final Pattern NET_DATE = Pattern
			.compile("^/?Date\\((-?\\d+)([+-]\\d{4})?\\)/?$");

	public static int ToInt(String value) {
		return ToInt(value, 0);
	}

	public static int ToInt(String value, int def) {
		if (value == null)
			return def;
		String s = value.trim();
		try {
			// Text such as "3.9" fails here and falls through. The cast truncates, so "3.9" gives
			// 3 and "-3.9" gives -3; values beyond int range saturate at Integer.MAX_VALUE or
			// MIN_VALUE.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		try {
			return (int) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long ToLng(String value) {
		if (value == null)
			return 0;
		String s = value.trim();
		try {
			// Same fallback as ToInt: "1e3" fails parseLong and gives 1000 through the double
			// branch.
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
		}
		try {
			return (long) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double toDouble(String value) {
		if (value == null)
			return 0;
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean toBool(Object value) {
		return toBool(value, false);
	}

	public static boolean toBool(Object value, boolean def) {
		if (value == null)
			return def;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		String s = value.toString().trim();
		// Only "true" or "false" in any case and exactly "1" or "0" are recognized; "yes" or "2"
		// give def.
		if (s.equalsIgnoreCase("true") || s.equals("1"))
			return true;
		if (s.equalsIgnoreCase("false") || s.equals("0"))
			return false;
		return def;
	}

	public static boolean isNumeric(String value) {
		// Takes an optional minus sign and an optional fraction with digits on both sides of the
		// dot, so "+1", ".5" and "1." are not numeric here, although the parsers above accept
		// them.
		return value != null && value.trim().matches("-?\\d+(\\.\\d+)?");
	}

	public static String toString(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	public static String toString(double value, String pattern) {
		// 结果会拼进SQL，小数点固定用'.'
		return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US))
				.format(value);
	}

	/**
	 * Accepts "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", the 'T' form with an
	 * optional fraction and "/Date(ms)/". null for null, "", "null" or text that is no date.
	 */
	public static Date toDate(String value) {
		if (value == null)
			return null;
		String s = value.trim();
		if (s.length() == 0 || s.equalsIgnoreCase("null"))
			return null;
		Matcher m = NET_DATE.matcher(s);
		if (m.matches()) {
			// The optional offset group is not applied; the Date comes from the millisecond count
			// alone.
			return new Date(Long.parseLong(m.group(1)));
		}
		s = s.replace('T', ' ');
		// Searching from index 10 skips the date part: "2014-01-02T08:30:00.123Z" becomes
		// "2014-01-02 08:30:00.123Z" and is cut to "2014-01-02 08:30:00", which also drops the Z.
		int dot = s.indexOf('.', 10);
		if (dot > 0)
			s = s.substring(0, dot);
		// A Z without a fraction, as in "...08:30:00Z", is removed here, and the time is then read
		// as local time.
		if (s.endsWith("Z"))
			s = s.substring(0, s.length() - 1);
		for (String format : DATE_FORMATS) {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			// Non-lenient parsing rejects "2014-02-30" instead of rolling it into March.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(s, pos);
			// The whole text must be consumed, so "yyyy-MM-dd" cannot accept "2014-01-02 xx" by
			// reading only its first ten characters.
			if (d != null && pos.getIndex() == s.length())
				return d;
		}
		return null;
	}

	public static String toDBDate(String value) {
		Date d = toDate(value);
		// Gives null, not "", for text that is no date, unlike toDateTimeString.
		return d == null ? null : toDateTimeString(d);
	}

	public static String toDateTimeString(Date value) {
		if (value == null)
			return "";
		// Locale.US keeps the digits ASCII whatever the device locale.
		return new SimpleDateFormat(DATETIME_FORMAT, Locale.US).format(value);
	}

	public static String toDateTimeString(String value) {
		return toDateTimeString(toDate(value));
	}

	public static String toDateString(String value, String pattern) {
		Date d = toDate(value);
		if (d == null)
			return "";
		return new SimpleDateFormat(pattern, Locale.US).format(d);
	}

	public static Bitmap Base642Bitmap(String value) {
		if (value == null || value.length() == 0)
			return null;
		byte[] bytes = Base64.decode(value, Base64.DEFAULT);
		// decodeByteArray gives null when the bytes are not an image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static byte[] BitmapToBytes(Bitmap bmp, String extname) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The extname selects the format through ImageUtil.getCompressFormat; quality 100 has no
		// effect on lossless formats such as PNG.
		bmp.compress(ImageUtil.getCompressFormat(extname), 100, out);
		return out.toByteArray();
	}

	public static Bitmap BytesToBimap(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
