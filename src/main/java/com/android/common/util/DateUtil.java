package com.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	// "yyyy-MM-dd"（也接受带时间的文本），无法解析时返回null
	public static Date string2Date(String value) {
		return TypeConvert.toDate(value);
	}

	public static Date addMinutes(Date date, int amount) {
		return add(date, Calendar.MINUTE, amount);
	}

	public static Date addHours(Date date, int amount) {
		return add(date, Calendar.HOUR_OF_DAY, amount);
	}

	public static Date addDays(Date date, int amount) {
		return add(date, Calendar.DAY_OF_MONTH, amount);
	}

	public static String fmtDateToStr(Date date, String pattern) {
		if (date == null)
			return "";
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		cd.add(field, amount);
		return cd.getTime();
	}
}
