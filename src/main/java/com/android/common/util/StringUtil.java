package com.android.common.util;

import java.util.regex.Pattern;

public class StringUtil {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern HTML_TAG = Pattern
			.compile("<[a-zA-Z/!][^>]*>");

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	// 转义SQL单引号字符串中的单引号
	public static String RepairStringInSQL(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Text that already holds HTML tags is left as it is; plain text is escaped and its line
	 * breaks become &lt;br/&gt;.
	 */
	public static String RepairStringInHTML(String value) {
		if (value == null)
			return "";
		if (HTML_TAG.matcher(value).find())
			return value;
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\r\n", "<br/>")
				.replace("\r", "<br/>").replace("\n", "<br/>");
	}

	public static boolean checkEmailInput(String value) {
		return value != null && EMAIL.matcher(value.trim()).matches();
	}
}
