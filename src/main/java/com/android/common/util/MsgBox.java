package com.android.common.util;

import android.app.AlertDialog;
import android.content.Context;

public class MsgBox {

	// 提示框，只有一个确定按钮
	public static void ShowInformationMessage(Context context, String message, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
