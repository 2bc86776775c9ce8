/*
 * Lets the user upload local data to the cloud or download it, after a set of checks and a
 * confirmation dialog. DataExchange refuses with a toast unless a course is granted (CourseType
 * above 0), a user is logged in and the app is online. Otherwise it asks for confirmation and then
 * starts DataLoadingActivity with the task type; for an upload it also passes the clear-cloud-data
 * checkbox state. refresh handles a TS_SERIAL_REGISTCOURSE result: a positive number means
 * activation worked, so CourseType is reloaded through CourseUtil before the screen closes.
 */
package com.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.common.util.MsgBox;
import com.android.common.util.TypeConvert;
import com.android.logic.TTActivity;
import com.android.logic.TaskType;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

/**
 * 数据上传下载交互
 */
public class DataExchangeActivity extends TTActivity {
	private static final String TAG = "DataExchangeActivity";
	private View view;
	private Button back_btn;
	private Button upload_btn;
	private Button download_btn;
	private CheckBox clearclouddata_chk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		view = getLayoutInflater().inflate(R.layout.activity_dataexchange,
				null);
		setContentView(view);

		back_btn = (Button) findViewById(R.id.title_bt_left);
		back_btn.setOnClickListener(buttonClickListener);

		upload_btn = (Button) findViewById(R.id.upload_btn);
		upload_btn.setOnClickListener(buttonClickListener);

		download_btn = (Button) findViewById(R.id.download_btn);
		download_btn.setOnClickListener(buttonClickListener);

		clearclouddata_chk = (CheckBox) findViewById(R.id.clearclouddata_chk);

		TextView textView = (TextView) this.findViewById(R.id.textView);
		textView.setText(R.string.dataexchange);

		// refresh uses this to reload the course grant after a successful activation.
		dal = new CourseUtil();

	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {
		switch ((Integer) param[0]) {
		case TaskType.TS_SERIAL_REGISTCOURSE:
			// param[1] is the reply as text. A reply that is not numeric is shown as the failure
			// text itself. A numeric reply of 0 or less is a plain failure, and any value above 0
			// counts as success.
			String strRegistResult = param[1].toString();
			if (!TypeConvert.isNumeric(strRegistResult)) {
				MsgBox.ShowInformationMessage(DataExchangeActivity.this,
						strRegistResult, "激活失败");
			} else {
				int regstResult = TypeConvert.ToInt(strRegistResult);
				if (regstResult <= 0) {
					MsgBox.ShowInformationMessage(DataExchangeActivity.this,
							"激活失败！！", "激活失败");
				} else {
					try {
						// A failure here is only printed. The success message still shows and
						// CourseType keeps its previous value.
						CommonSetting.CourseType = dal.GetCourseGrant(
								CommonSetting.CourseId, CommonSetting.DeviceId);
					} catch (Exception x) {
						x.printStackTrace();
					}
					MsgBox.ShowInformationMessage(DataExchangeActivity.this,
							"恭喜你已成功在本机激活课程!", "激活成功");
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
			break;

		default:
			break;
		}
	}

	/* 数据上传下载 */
	private void DataExchange(final boolean isDownload) {
		// The checks run in this order, so only the first failing condition is reported.
		if (CommonSetting.CourseType <= 0) {
			Toast.makeText(this, getString(R.string.registcourseerror),
					Toast.LENGTH_SHORT).show();
		} else if (CommonSetting.loginUserId <= 0) {
			Toast.makeText(this, getString(R.string.registusererror),
					Toast.LENGTH_SHORT).show();
		} else if (!CommonSetting.IsOnline) {
			Toast.makeText(this, getString(R.string.offlineerror),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				String strTitle = "";
				String strMessage = "";
				if (isDownload) {
					strTitle = getString(R.string.dataexchange_download);
					strMessage = getString(R.string.dataexchange_surefordownload);
				} else {
					strTitle = getString(R.string.dataexchange_upload);
					strMessage = getString(R.string.dataexchange_sureforupload);
				}

				// Nothing starts until the user confirms. The negative button only closes the
				// dialog.
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(strTitle)
						.setMessage(strMessage)
						.setPositiveButton(R.string.base_yes_btn,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										Intent intent = new Intent();
										if (isDownload) {
											// Request code 71 marks a download and 72 marks an
											// upload, so the two results can be told apart.
											intent.putExtra("tasktype", TaskType.TS_EXCHANGE_DOWNLOAD);

											intent.setClass(
													DataExchangeActivity.this,
													DataLoadingActivity.class);
											DataExchangeActivity.this
													.startActivityForResult(
															intent, 71);
										} else {
											intent.putExtra("tasktype", TaskType.TS_EXCHANGE_UPLOAD);
											// The checkbox is read when the user confirms in the
											// dialog, not when the upload button was pressed.
											intent.putExtra("clearclouddata",
													clearclouddata_chk
															.isChecked());
											intent.setClass(
													DataExchangeActivity.this,
													DataLoadingActivity.class);
											DataExchangeActivity.this
													.startActivityForResult(
															intent, 72);
										}
									}
								})
						.setNegativeButton(R.string.base_no_btn,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
									}

								}).create();

				alertDialog.show();
			} catch (Exception x) {
				MsgBox.ShowInformationMessage(this, x.getMessage(),
						getString(R.string.dataexchange));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// 数据交互
	CourseUtil dal = null;
	/* 监听事件 */
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_bt_left:
				DataExchangeActivity.this.finish();
				DataExchangeActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.upload_btn:
				// false selects upload and true selects download in DataExchange.
				DataExchange(false);
				break;
			case R.id.download_btn:
				DataExchange(true);
				break;
			default:
				break;
			}
		}
	};

}
