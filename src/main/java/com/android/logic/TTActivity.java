/*
 * Base screen for the app. It hides the title bar and registers itself with BaseMainService and
 * ExitApplication in onCreate. On destroy, it leaves only the BaseMainService list. It calls the
 * subclass's init every time it becomes visible, and it finishes with a slide animation on back.
 */
package com.android.logic;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.android.ttbaselib.R;

public abstract class TTActivity extends Activity {
	private static String Tag = "TTActivity";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, so subclasses should set their
		// layout after calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 将Activity保存到Service里
		BaseMainService.addActivity(this);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(Tag, "启动destroy");
		// 从Service里移除Activity
		BaseMainService.removeActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(Tag, "启动start");
		// This also runs after returning from another screen, so init must tolerate repeated
		// calls.
		init(); // 初始化页面
	}

	/**
	 * 处理页面初始化
	 */
	public abstract void init();

	/**
	 * 常规刷新(特别的，请子类特殊处理)
	 * 
	 * @param params
	 */
	public abstract void refresh(Object... params);

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(Tag, "启动ReStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(Tag, "启动resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(Tag, "启动pause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(Tag, "启动stop");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first event of a press closes the screen. Auto-repeat
		// events go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			// This runs right after finish so that the exit uses these animations instead of the
			// default.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
