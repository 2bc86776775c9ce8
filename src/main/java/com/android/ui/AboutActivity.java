/*
 * Shows the about screen: a fixed title, a back button that closes it with a slide animation, and
 * the version name read from the package manager for this package.
 */
package com.android.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.logic.TTActivity;
import com.android.tbdexam.R;

/**
 * 关于：程序名称、版本和版权信息
 */
public class AboutActivity extends TTActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView title = (TextView) findViewById(R.id.textView);
		title.setText(R.string.aboutTitle);

		Button back_btn = (Button) findViewById(R.id.title_bt_left);
		back_btn.setOnClickListener(buttonClickListener);

		// If the lookup fails, this stays empty and the version line is still formatted, just with
		// an empty name.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView tvVersion = (TextView) findViewById(R.id.about_version);
		tvVersion.setText(getString(R.string.aboutVersion, versionName));
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}

	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bt_left:
				finish();
				// Called right after finish() so the closing uses the right-push animation in
				// place of the default transition.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			}
		}
	};
}
