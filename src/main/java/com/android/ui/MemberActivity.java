/*
 * Member centre screen that shows the logged-in user name and starts profile editing or password
 * change. Logging out goes through a confirm dialog, then deletes the locally stored user info,
 * clears the login fields in CommonSetting and finishes with result 17. A result of 17 from any
 * child screen is passed back to this screen's caller the same way, and the caller treats it as a
 * cue to refresh the displayed name.
 */
package com.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.util.CommonSetting;
import com.android.logic.TTActivity;
import com.android.module.util.UserUtil;
import com.android.tbdexam.R;

/**
 * 个人中心
 * 
 */
public class MemberActivity extends TTActivity {
	private final static String TAG = "MemberActivity";
	private View view;
	private Button back_bt, exit_bt;
	private TextView title_tv, userNameTv;
	/**
	 * Created in initialize; cleanLoginInfo uses it to delete the stored user record.
	 */
	private UserUtil dataHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		view = getLayoutInflater().inflate(R.layout.activity_member, null);
		setContentView(view);
		initialize();
	}

	private void initialize() {
		back_bt = (Button) findViewById(R.id.title_bt_left);
		back_bt.setOnClickListener(buttonClickListener);
		exit_bt = (Button) findViewById(R.id.exit_bt);
		exit_bt.setOnClickListener(buttonClickListener);
		title_tv = (TextView) findViewById(R.id.textView);
		title_tv.setText(getString(R.string.memberTitle));

		userNameTv = (TextView) findViewById(R.id.username_tv);
		userNameTv.setText(CommonSetting.loginUserName);

		dataHelper = new UserUtil();
	}

	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bt_left:
				closeActivity();
				break;
			case R.id.exit_bt:
				showCheckForClearDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void init() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This switches on resultCode, not requestCode, so any child that returns 17 triggers it.
		switch (resultCode) {
		case 17:
			// Forwards 17 to the caller before closing, so, for example, MainActivity's
			// request-101 branch sees 17 > 0 and refreshes the name.
			setResult(resultCode);
			closeActivity();
			break;
		default:
			break;
		}
	}

	public void editUserInfo(View v) {
		Log.i(TAG, "打开个人信息");
		Intent intent = new Intent();
		intent.setClass(this, MemberInfoActivity.class);
		this.startActivityForResult(intent, 17);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void changePassword(View v) {
		Log.i(TAG, "更改密码");
		Intent intent = new Intent();
		intent.setClass(this, MemberChangePasswordActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Deletes the stored user first, then resets the id to 0 and the name to empty, which
	 * MainActivity reads as not logged in.
	 */
	public void cleanLoginInfo() {
		Log.i(TAG, "清除用户登录信息");
		dataHelper.deleteLocalUserInfo();
		CommonSetting.loginUserId = 0;
		CommonSetting.loginUserName = "";
		setResult(17);
		closeActivity();
	}

	@Override
	public void refresh(Object... param) {

	}

	/**
	 * Logout runs only from the positive button; the negative button just dismisses the dialog.
	 */
	void showCheckForClearDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.clearlogininfo)
				.setMessage(R.string.clearlogininfoHint)
				.setPositiveButton(R.string.btn_enter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								cleanLoginInfo();
							}
						})
				.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {

							}
						}).create();
		alertDialog.show();
	}

	private void closeActivity() {
		finish();
		// Uses the push_right animations when closing, while screens are opened with the push_left
		// pair.
		this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
}
