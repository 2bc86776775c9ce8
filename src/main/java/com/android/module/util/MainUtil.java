/*
 * Shuts the app down. exitSys asks for confirmation in a dialog and, on confirm, calls
 * exitSysAuto. exitSysAuto stops MainService, stops PushService only when its isrun flag is set,
 * then exits through ExitApplication.
 */
package com.android.module.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.logic.ExitApplication;
import com.android.logic.MainService;
import com.android.logic.PushService;

public class MainUtil {
	private static String TAG = "MainUtil";

	public static void exitSys(Context activity) {

		final Context context = activity;
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setTitle("退出提示");
		ab.setMessage("您真的要退出吗?");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				exitSysAuto(context);
			}
		});
		// With a null listener, Cancel just closes the dialog.
		ab.setNegativeButton("取消", null);
		ab.create().show();
	}

	public static void exitSysAuto(Context activity) {
		Intent it = new Intent(activity, MainService.class);
		activity.stopService(it);

		if (PushService.isrun) {
			Intent itpush = new Intent(activity, PushService.class);
			activity.stopService(itpush);
		}
		ExitApplication.getInstance().exit();
	}
}
