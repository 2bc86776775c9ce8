/*
 * Checks for a newer app build and installs it. checkUpdate fetches update.xml on a worker thread,
 * parses the version, name and url tags and compares the version with the installed versionCode.
 * Every UI step is posted to the main looper through mHandler: a prompt, then a progress dialog
 * whose download runs on a second thread. When the download completes the APK goes to the system
 * installer; when it is cancelled or fails, the file is deleted. mUpdateInfo carries the parsed
 * tags from the check to the download, and cancelUpdate carries the cancel tap from the UI to the
 * download thread.
 */
package com.android.updater;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.ttbaselib.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Software update: reads update.xml from the service root
 * (&lt;update&gt;&lt;version&gt;versionCode&lt;/version&gt;&lt;name&gt;file name&lt;/name&gt;&lt;url&gt;apk url&lt;/url&gt;&lt;/update&gt;),
 * offers a newer version, downloads it with a progress dialog and hands it to the installer.
 */
public class UpdateManager {
	/**
	 * Connect and read timeout in milliseconds, used for both the XML request and the APK
	 * download.
	 */
	private static final int TIMEOUT = 10000;

	private Context mContext;
	/**
	 * Bound to the main looper, so Runnables posted from the worker threads can touch dialogs,
	 * toasts and the progress bar.
	 */
	private Handler mHandler;
	private HashMap<String, String> mUpdateInfo;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Volatile because the main thread sets it and the download thread reads it on each pass of
	 * its loop.
	 */
	private volatile boolean cancelUpdate = false;

	public UpdateManager(Context context) {
		this.mContext = context;
		this.mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Checks the server in the background. Network failures are only printed.
	 * 
	 * @param silent false: also tell the user when there is no newer version
	 */
	public void checkUpdate(final boolean silent) throws IOException {
		// Only building the URL can throw here; all network and parse errors happen on the thread
		// and are just printed.
		final URL url = new URL(CommonSetting.WebServiceUrl + "update.xml");
		new Thread() {
			@Override
			public void run() {
				try {
					final HashMap<String, String> info = parseXml(url);
					final boolean newer = isUpdate(info);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (newer) {
								// Set on the main thread before the prompt, so downloadApk finds
								// it when the user accepts.
								mUpdateInfo = info;
								showNoticeDialog();
							} else if (!silent) {
								Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private HashMap<String, String> parseXml(URL url) throws Exception {
		HashMap<String, String> info = new HashMap<String, String>();
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			InputStream is = conn.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// Only these three tags are kept; a tag that appears twice overwrites the
					// earlier value, and a file without them yields an empty map.
					if ("version".equals(tag) || "name".equals(tag) || "url".equals(tag)) {
						info.put(tag, parser.nextText().trim());
					}
				}
				eventType = parser.next();
			}
			is.close();
		} finally {
			conn.disconnect();
		}
		return info;
	}

	private boolean isUpdate(HashMap<String, String> info) throws PackageManager.NameNotFoundException {
		// Without a version or a url there is nothing to install, so this returns no update.
		if (info.get("version") == null || info.get("url") == null)
			return false;
		// A non-numeric version throws NumberFormatException, which checkUpdate's catch prints,
		// and then no dialog appears. Example: server "12" against installed 11 gives true; "11"
		// against 11 gives false.
		int serviceCode = Integer.parseInt(info.get("version"));
		int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		return serviceCode > versionCode;
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating)
				.setView(v)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				}).create();
		// Not cancelable, so the Cancel button is the only way to stop the download; it also sets
		// the flag.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		final String fileUrl = mUpdateInfo.get("url");
		final File apkFile = new File(mContext.getFilesDir(), mUpdateInfo.get("name") + ".apk");
		new Thread() {
			@Override
			public void run() {
				boolean finished = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[4096];
					int numread;
					// The loop stops at end of stream or when cancelUpdate turns true, and checks
					// the flag before each read.
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							// The 100L makes the product a long, so files over about 21 MB don't
							// overflow int. Example: 2048 of 8192 bytes gives 204800 / 8192 = 25.
							// When the length is unknown, the bar is not moved.
							final int progress = (int) (count * 100L / length);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mProgress.setProgress(progress);
								}
							});
						}
					}
					// True only when the stream ended without a cancel; an exception skips this
					// line, so finished stays false.
					finished = !cancelUpdate;
					fos.close();
					is.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!finished) {
					// A partial file from a cancel or an error is removed, so it is never handed
					// to the installer.
					apkFile.delete();
				}
				final boolean install = finished;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Posted to the main thread because the dialog belongs to it; installing
						// happens only for a complete download.
						mDownloadDialog.dismiss();
						if (install) {
							installApk(apkFile);
						}
					}
				});
			}
		}.start();
	}

	private void installApk(File apkFile) {
		// The installer runs as another app, so our files dir and the file must be open to it.
		apkFile.getParentFile().setExecutable(true, false);
		// The second argument false grants the permission to all users, not only the owner.
		apkFile.setReadable(true, false);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from another
		// context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
