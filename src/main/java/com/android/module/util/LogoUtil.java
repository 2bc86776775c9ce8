/*
 * Brings the app to a usable start state. It builds the local database if the check fails, then
 * records the device id and application context. When the network and server are both reachable,
 * it starts a background base-item download. Download errors are printed and swallowed, so startup
 * goes on offline and leaves CommonSetting.IsOnline as it was.
 */
package com.android.module.util;

import android.content.Context;

import com.android.common.util.CommonSetting;
import com.android.common.util.DeviceUtil;
import com.android.common.util.NetUtil;
import com.android.common.util.ParseException;
import com.android.db.ReleaseDataBase;
import com.android.db.SqliteHelper;

import java.io.IOException;

import org.xml.sax.SAXException;

public class LogoUtil {
	/**
	 * Same as the timeout overload, but with 60000 passed to the online check.
	 */
	public static void initSystemData(Context context, int ttexamDB
			)
			throws SAXException, IOException, ParseException, Exception {
		initializeDB(context, ttexamDB);
		downloadData(context, 60000);
		loadSystemData();
	}
	
	
	public static void initSystemData(Context context, int ttexamDB,int timeout
			)
			throws SAXException, IOException, ParseException, Exception {
		initializeDB(context, ttexamDB);
		downloadData(context,timeout);
		loadSystemData();
	}

	private static void initializeDB(Context context, int ttexamDB) {
		ReleaseDataBase rdb = new ReleaseDataBase(context);
	
		if (!rdb.checkDataBase()) {
			try {
				rdb.BuildDataBase(ttexamDB);
			} catch (Exception x) {
				// Wrapped in an Error that keeps only the message, so it escapes catch (Exception)
				// handlers.
				throw new Error(x.getMessage());
			}
		}
		CommonSetting.DeviceId = DeviceUtil.GetDeviceId(context);
		// Stores the application context rather than the given one, so the caller's context is not
		// held.
		SqliteHelper.setContext(context.getApplicationContext());
	}

	private static void downloadData(Context context,int timeout) throws Exception {

		ClientDataExchange service = new ClientDataExchange();

		try {
			boolean isconnect = NetUtil.checkNet(context);
			if (isconnect) {
				CommonSetting.IsOnline = service.CheckIsOnline(timeout);
				if (CommonSetting.IsOnline) {
					BaseItemDownloader downloader = new BaseItemDownloader(
							context);
					// download returns at once; initSystemData does not wait for the base items.
					downloader.download();
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
		}

	}

	private static void loadSystemData() {
	}

	
	
}
