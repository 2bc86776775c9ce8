package com.android.common.util;

import java.util.UUID;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {
	private static final String KEY_DEVICEID = "deviceid";

	/**
	 * ANDROID_ID when the system gives one, otherwise an id made once and kept in the profile.
	 */
	public static synchronized String GetDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (!StringUtil.isEmpty(id))
			return id;
		id = ProfileUtil.getValue(context, KEY_DEVICEID, "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			ProfileUtil.updateValue(context, KEY_DEVICEID, id);
		}
		return id;
	}
}
