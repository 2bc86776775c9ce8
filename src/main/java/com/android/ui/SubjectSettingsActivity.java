/*
 * Lets the user change three stored subject display settings: font size, show mode and screen
 * light. CusSettingUtil keeps them as strings under ifontsize, ishowmode and iscreenlight. A
 * switch change is written as soon as the switch flips, the font size is chosen on
 * SubjectFontSizeActivity and comes back as its result code, and a reset row writes the defaults.
 * hadChanged records any write, and leaving through the back button then sets result 1 for the
 * caller.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.common.util.TTSwitch;
import com.android.common.util.TypeConvert;
import com.android.logic.TTActivity;
import com.android.module.util.CusSettingUtil;
import com.android.tbdexam.R;

public class SubjectSettingsActivity extends TTActivity {
	private final String TAG = "SubjectSettingsActivity";
	/**
	 * A 1-based index into fontsizeArray; 2 is both the fallback and the reset value.
	 */
	private int fontsize;
	private int showmode;
	private int screenlight;
	CusSettingUtil dalSet = null;
	TextView tv_fontsize = null;

	private boolean hadChanged = false;

	TTSwitch swtLight;
	TTSwitch swtTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subjectsettings);
		TextView title = (TextView) findViewById(R.id.textView);
		title.setText(R.string.subjectsetting_title);

		TextView tvback = (TextView) findViewById(R.id.title_bt_left);
		tvback.setOnClickListener(buttonClickListener);
		View row1 = findViewById(R.id.more_page_row1);
		row1.setOnClickListener(buttonClickListener);
		View row4 = findViewById(R.id.more_page_row4);
		row4.setOnClickListener(buttonClickListener);

		swtLight = (TTSwitch) findViewById(R.id.switchlight);
		swtLight.setOnCheckedChangeListener(switchChangeListener);
		swtTime = (TTSwitch) findViewById(R.id.switchtime);
		swtTime.setOnCheckedChangeListener(switchChangeListener);
		tv_fontsize = (TextView) findViewById(R.id.tv_fontsize);

		dalSet = new CusSettingUtil();

		// A stored font size that ToInt cannot read becomes 2, which is the second entry of
		// fontsizeArray.
		fontsize = TypeConvert.ToInt(dalSet.getValue("ifontsize"), 2);
		showmode = TypeConvert.ToInt(dalSet.getValue("ishowmode"));
		screenlight = TypeConvert.ToInt(dalSet.getValue("iscreenlight"));

		RefreshFontName();
		// Only a stored 1 turns a switch on; any other value shows it off.
		swtLight.setChecked(screenlight == 1);
		swtTime.setChecked(showmode == 1);
	}

	private void RefreshFontName() {
		// fontsize must lie between 1 and the array length; for example, fontsize 3 shows the
		// entry at index 2.
		String fontName = getResources().getStringArray(R.array.fontsizeArray)[fontsize - 1];
		tv_fontsize.setText(fontName);

	}

	private void initialize() {
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {
		int type = (Integer) param[0];
	}

	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 顶部标题左侧按钮，退出当前页面
			case R.id.title_bt_left:
				if (hadChanged) {
					// Result 1 tells the caller that at least one setting was written; with no
					// change, the result is left unset.
					setResult(1);
				}
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.more_page_row1:
				Intent fontsizeintent = new Intent();
				fontsizeintent.putExtra("fontsize", fontsize);
				fontsizeintent.setClass(SubjectSettingsActivity.this, SubjectFontSizeActivity.class);
				// Request code 1 is matched in onActivityResult, which reads the chosen size from
				// the result code.
				startActivityForResult(fontsizeintent, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				break;
			case R.id.more_page_row4:
				// Reset stores show mode off, screen light off and font size 2, then brings the
				// label and both switches in line with them.
				dalSet.setValue("ishowmode", "0");
				dalSet.setValue("iscreenlight", "0");
				dalSet.setValue("ifontsize", "2");
				fontsize = 2;
				RefreshFontName();
				swtLight.setChecked(false);
				swtTime.setChecked(false);
				hadChanged = true;
				break;
			}
		}

	};

	private final CompoundButton.OnCheckedChangeListener switchChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.switchlight:
				// The switch's new state is saved at once as 1 or 0.
				dalSet.setValue("iscreenlight", swtLight.isChecked() ? "1" : "0");
				hadChanged = true;
				break;
			case R.id.switchtime:
				dalSet.setValue("ishowmode", swtTime.isChecked() ? "1" : "0");
				hadChanged = true;
				break;

			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A result code of 0 or less keeps the current size; a result of 3, for example,
			// stores ifontsize 3 and shows the entry at index 2.
			if (resultCode > 0) {
				fontsize = resultCode;
				RefreshFontName();
				dalSet.setValue("ifontsize", String.valueOf(fontsize));
				hadChanged = true;
			}
			break;

		}
	}

}
