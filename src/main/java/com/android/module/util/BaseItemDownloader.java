/*
 * Runs the data exchange's base-item download on a new background thread, skipping it while the
 * exchange reports a transaction in progress; any failure is only printed, so callers get no
 * result or signal.
 */
package com.android.module.util;

import android.content.Context;

public class BaseItemDownloader {
	private int done;

	private Context context;
	private ClientDataExchange dao = new ClientDataExchange();;

	public BaseItemDownloader(Context context) {
		this.context = context;
	}

	private void DownloadBaseItem() {
		try {

			if (!dao.HasTransaction()) {
				dao.DownloadBaseItem();
			}

		} catch (Exception x) {
			x.printStackTrace();
		}

	}

	public void download() throws Exception {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadBaseItem();

			}
		}).start();

	}
}
