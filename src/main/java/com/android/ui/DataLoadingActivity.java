/*
 * Shows a loading screen while one background task runs: a data download, a data upload or a
 * course activation by serial code. onCreate reads the task type from the intent, defaulting to
 * download, and stores either the upload flag or the serial code in para1. init builds the task
 * parameters for that type and queues the task. refresh closes the screen when the result arrives.
 * Back is swallowed so the user cannot leave midway.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.common.util.TypeConvert;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.tbdexam.R;

import java.util.HashMap;

public class DataLoadingActivity extends TTActivity {

	private TextView loading_tv;
	private HashMap params;
	private int tasktype;
	private String para1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading);

		Intent it = this.getIntent();
		tasktype = it.getIntExtra("tasktype", TaskType.TS_EXCHANGE_DOWNLOAD);

		/* 根据任务不同进行设置 */
		if (tasktype == TaskType.TS_EXCHANGE_UPLOAD) {
			// The boolean is kept as "1" or "0" in para1 and turned back into a boolean in init.
			para1 = it.getBooleanExtra("clearclouddata", false) ? "1" : "0";
		} else if (tasktype == TaskType.TS_SERIAL_REGISTCOURSE) {
			para1 = it.getStringExtra("serialcode");
		}
		loading_tv = (TextView) findViewById(R.id.loadingTips);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the key, so Back does nothing on this screen.
		case KeyEvent.KEYCODE_BACK:
			/* 防止用户中途取消 */
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		switch (tasktype) {

		case TaskType.TS_EXCHANGE_DOWNLOAD:
			this.loading_tv.setText(R.string.dataexchange_downloading);
			params = new HashMap();
			Task ts = new Task(TaskType.TS_EXCHANGE_DOWNLOAD, params);
			BaseMainService.newTask(ts);
			break;
		case TaskType.TS_EXCHANGE_UPLOAD:
			this.loading_tv.setText(R.string.dataexchange_uploading);
			params = new HashMap();
			// The value that arrived as clearclouddata is sent under the key clearolddata.
			params.put("clearolddata", "1".equals(para1));

			Task ts1 = new Task(TaskType.TS_EXCHANGE_UPLOAD, params);
			BaseMainService.newTask(ts1);

			break;
		case TaskType.TS_SERIAL_REGISTCOURSE:
			this.loading_tv.setText(R.string.registing);
			params = new HashMap();
			params.put("serialcode", para1);
			// userid carries the device id, and cusid carries the login user id.
			params.put("courseid", CommonSetting.CourseId);
			params.put("userid", CommonSetting.DeviceId);
			params.put("cusid", CommonSetting.loginUserId);

			Task ts2 = new Task(TaskType.TS_SERIAL_REGISTCOURSE, params);
			BaseMainService.newTask(ts2);

			break;
		}

	}

	@Override
	public void refresh(Object... param) {
		int type = (Integer) param[0];
		switch (type) {
		case TaskType.TS_EXCHANGE_DOWNLOAD:
		case TaskType.TS_EXCHANGE_UPLOAD:
			// param[2] is a check code: 0 means the exchange failed and 2 means a network error.
			// Any other value is success, which just closes the screen.
			int check_resultcode = (Integer) param[2];
			if (check_resultcode == 0) {
				this.finish();
				Toast.makeText(
						this,
						getResources().getString(
								R.string.dataexchange_fail),
						Toast.LENGTH_LONG).show();
			} else if (2 == check_resultcode) {
				this.finish();
				Toast.makeText(this,
						getResources().getString(R.string.neterror),
						Toast.LENGTH_LONG).show();
			} else {
				this.finish();
			}

			break;
		case TaskType.TS_SERIAL_REGISTCOURSE:
			int regist_checkcode = (Integer) param[2];
			String regist_result = TypeConvert.toString(param[1]);
			// Codes 0 and 2 both show the text from param[1] and close without setting a result.
			// Any other code is returned to the caller together with that text.
			if (regist_checkcode == 0) {
				this.finish();
				Toast.makeText(
						this,
						regist_result,
						Toast.LENGTH_LONG).show();
			} else if (2 == regist_checkcode) {
				this.finish();
				Toast.makeText(
						this,
						regist_result,
						Toast.LENGTH_LONG).show();
			} else {
				Intent itRegist = new Intent();
				itRegist.putExtra("serialid", TypeConvert.toString(param[1]));
				// Intent的结果码
				setResult(regist_checkcode, itRegist);
				this.finish();
			}
			break;

		default:
			break;
		}

	}

}
