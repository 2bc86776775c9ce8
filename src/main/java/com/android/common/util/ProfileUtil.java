package com.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small settings file. Every value is kept as text.
 */
public class ProfileUtil {
	private static final String PROFILE_NAME = "ttexam_profile";

	private static SharedPreferences getProfile(Context context) {
		return context.getSharedPreferences(PROFILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getValue(Context context, String key, String def) {
		return getProfile(context).getString(key, def);
	}

	public static int getIntValue(Context context, String key, int def) {
		return TypeConvert.ToInt(getProfile(context).getString(key, null), def);
	}

	public static void updateValue(Context context, String key, String value) {
		getProfile(context).edit().putString(key, value).commit();
	}
}
