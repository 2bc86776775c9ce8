/*
 * Hosts a two-tab screen under a title bar: the first tab runs EbbinghausListActivity and the
 * second runs EbbinghausDescriptActivity, and two radio buttons switch between them by tag.
 * onCreate inflates the layout, then initialize wires the title, then initTab registers the tabs.
 * onStart selects the list tab and checks its radio button each time the screen becomes visible.
 * The title back button and the hardware back key both finish the activity with the same
 * right-push animation.
 */
package com.android.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.tbdexam.R;

public class EbbinghausActivity extends TabActivity {

	private View view;
	private TextView title_tv;
	private Button back_btn;
	private TabHost tabHost;

	//tab 
	private RadioButton ebbinghaus_tab_ebbinghauslist;
	private RadioButton ebbinghaus_tab_ebbinghausmemo;
	
	
	private static final String TAG = "EbbinghausActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView, because Android rejects window feature requests
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = getLayoutInflater().inflate(R.layout.activity_ebbinghaus, null);
		setContentView(view);
		initialize();
		// initTab needs the content view already set, because it looks up the radio buttons inside
		// it.
		initTab();
	}

	/**
	 * 标题
	 * */
	private void initialize() {
		back_btn = (Button) findViewById(R.id.title_bt_left);
		back_btn.setOnClickListener(buttonClickListener);
		title_tv=(TextView) findViewById(R.id.textView);
		title_tv.setText(R.string.ebbinghaus_list);
	}
	
	/**
	 * 初始化tab
	 * */
	private void initTab(){
		tabHost=this.getTabHost();
		// The tag strings given here must match the ones passed to setCurrentTabByTag in the click
		// listeners and in onStart.
		tabHost.addTab(tabHost
				.newTabSpec("ebbinghauslist")
				.setIndicator("ebbinghauslist")
				.setContent(
						new Intent(this,
								EbbinghausListActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("ebbinghausmemo")
				.setIndicator("ebbinghausmemo")
				.setContent(
						new Intent(this,
								EbbinghausDescriptActivity.class)));	
		
		ebbinghaus_tab_ebbinghauslist = ((RadioButton) findViewById(R.id.ebbinghauslist));
		ebbinghaus_tab_ebbinghausmemo = ((RadioButton) findViewById(R.id.ebbinghausmemo));
		
		// The radio buttons are linked to the tabs only through these listeners, so each click
		// just selects the tab with the matching tag.
		ebbinghaus_tab_ebbinghauslist
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tabHost.setCurrentTabByTag("ebbinghauslist");				
			}
		});
		
		ebbinghaus_tab_ebbinghausmemo.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View arg0) {
				tabHost.setCurrentTabByTag("ebbinghausmemo");				
			}
		});
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, not only the first, so coming back to this screen always
		// resets it to the list tab.
		tabHost.setCurrentTabByTag("ebbinghauslist");  //初始化显示规则
		// Selecting a tab by code does not update the radio buttons, so the list button is checked
		// here to keep the visible selection in step.
		ebbinghaus_tab_ebbinghauslist.setChecked(true);
	}
	
	
	
	
	/**
	 * The switch handles only the title back button, so clicks from any other view id do nothing.
	 */
	private final OnClickListener buttonClickListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bt_left:
				EbbinghausActivity.this.finish();
				EbbinghausActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
				break;
			}
		}
	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The match is on key code alone, so both the press and the release of the back key reach
		// this branch. Returning true stops the default back handling from running as well.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { 
			EbbinghausActivity.this.finish();
			EbbinghausActivity.this.overridePendingTransition(
					R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
