/*
 * Lists course categories and routes the user to choose a course, either opened from the home
 * screen (frommain extra) or after logging in. init posts TS_EXAM_SEARCH_COURSECLASS with this
 * activity as context, and refresh fills the list with CourseClassAdapter. A row opens
 * CourseActivity for the all-courses entry (id 0, request 4) or CourseSubClassActivity for a
 * category (request 3); search and login open their own screens with requests 4 and 8. A positive
 * result code from those screens is stored as CommonSetting.CourseId, and the flow then either
 * returns it to the caller or starts MainActivity. onStart swaps the login button for the user
 * name whenever a user is logged in.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.adapter.CourseClassAdapter;
import com.android.common.util.CommonSetting;
import com.android.common.util.TypeConvert;
import com.android.entity.BaseItemEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.tbdexam.R;

import java.util.HashMap;
import java.util.List;

/**
 * 功能说明：课程类别对话框
 */
public class CourseClassActivity extends TTActivity {

	private Button back_btn; // 返回按钮
	private ListView listView; // 列表视图
	private Button login_btn;
	private TextView search_tv;
	private TextView loginuser_tv; // 用户名
	private View topview_login;

	/**
	 * Set from the frommain extra; decides which top bar is used and where a chosen course is
	 * sent.
	 */
	private boolean startWithMain = false;

	private View view;
	// 用户名和登录按钮显示状态变量
	private View buttonview;
	private View textview;

	private View press; // 进度
	private View topview;


	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				/**
				 * 1、取得Intent 2、利用Intent跳转到登录界面 3、页面的切换用startActivityForResult
				 * 4、页面转换动画的实现
				 */
				// 调整intent的走向为CourseClassActivity→登录对话框
				Intent login_intent = new Intent();
				login_intent.setClass(CourseClassActivity.this,
						MemberLoginActivity.class);
				startActivityForResult(login_intent, 8);
				/** 功能：转屏跳转 **/
				overridePendingTransition(R.anim.push_left_in,

				R.anim.push_left_out);
				break;
			case R.id.search_tv:
			case R.id.btn_search:
				Intent search_intent = new Intent();
				// Search starts unfiltered, with class and subclass 0, and shares request code 4
				// with the course list so a course picked from either is handled by the same case.
				search_intent.putExtra("classid", 0);
				search_intent.putExtra("subclassid", 0);
				search_intent.setClass(CourseClassActivity.this,
						SearchCourseActivity.class);

				startActivityForResult(search_intent, 4);
				// The top bar is hidden while the search screen is open and made visible again in
				// onActivityResult.
				topview_login.setVisibility(View.GONE);
				break;
			case R.id.title_bt_left:
				CourseClassActivity.this.finish();
				/************** 功能：转屏跳转 *************/
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = getLayoutInflater().inflate(R.layout.activity_courseclass, null);
		setContentView(view);
		search_tv = (TextView) findViewById(R.id.search_tv);
		search_tv.setOnClickListener(buttonClickListener);
		login_btn = (Button) findViewById(R.id.btn_login);
		login_btn.setOnClickListener(buttonClickListener);

		/******* 开始区分Text和Button ********/
		buttonview = findViewById(R.id.buttonview);
		textview = findViewById(R.id.textview);
		loginuser_tv = (TextView) findViewById(R.id.loginUser);

		/******** 区分首页进来和登陆界面进来 *********/
		topview_login = findViewById(R.id.topview_login);
		topview = findViewById(R.id.topview);

		// 是否从首页进入
		startWithMain = getIntent().getBooleanExtra("frommain", false);

		if (startWithMain) {

			topview.setVisibility(View.VISIBLE);
			topview_login.setVisibility(View.GONE);
			// From here on topview_login refers to the home-style top bar, so the hide and show
			// calls in the search click and onActivityResult act on that bar instead.
			topview_login = topview;

			back_btn = (Button) findViewById(R.id.title_bt_left);
			back_btn.setOnClickListener(buttonClickListener);
		}
		initialize();
	}

	private void initialize() {
		press = findViewById(R.id.progress);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (id != -1) {
					Log.i("TAG", "显示大类");
					listViewItemClicked(view);
				}
			}
		});
	}

	/**
	 * Sends this activity in the task parameters; the service replies through refresh with the
	 * category list.
	 */
	@Override
	public void init() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("context", this);
		Task ts = new Task(TaskType.TS_EXAM_SEARCH_COURSECLASS, params);
		BaseMainService.newTask(ts);
	}

	@Override
	public void refresh(Object... param) {

		int type = (Integer) param[0];
		switch (type) {
		case TaskType.TS_EXAM_SEARCH_COURSECLASS:
			List<BaseItemEntity> lstCourseClass = (List<BaseItemEntity>) param[1];
			CourseClassAdapter resultadapter = new CourseClassAdapter(
					CourseClassActivity.this, lstCourseClass);
			listView.setAdapter(resultadapter);
			press.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked in onStart so the bar updates on every return, including from the login screen;
		// a positive loginUserId counts as logged in.
		if (CommonSetting.loginUserId > 0) {
			buttonview.setVisibility(View.GONE);
			loginuser_tv.setText(CommonSetting.loginUserName);
			textview.setVisibility(View.VISIBLE);
		} else {
			buttonview.setVisibility(View.VISIBLE);
			textview.setVisibility(View.GONE);
		}
	}

	private void listViewItemClicked(View v) {
		String listId = ((TextView) v.findViewById(R.id.listId)).getText()
				.toString();
		int id = TypeConvert.ToInt(listId);
		String title = ((TextView) v.findViewById(R.id.listTitle)).getText()
				.toString();
		// Row id 0 is the all-courses entry and goes straight to the course list with class and
		// subclass 0, skipping the sub-category level.
		if (id == 0) {// 全部课程所选择的课程
			Intent itcourse = new Intent(CourseClassActivity.this,
					CourseActivity.class); // 课程对话框
			itcourse.putExtra("subclassid", 0);
			itcourse.putExtra("subclassname", title);
			itcourse.putExtra("classid", 0);
			startActivityForResult(itcourse, 4);
			/** 功能：转屏跳转 **/
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {// 不是全部课程所选择的下一级课程类别
			Intent it = new Intent(CourseClassActivity.this,
					CourseSubClassActivity.class);
			it.putExtra("classid", id);
			it.putExtra("classname", title);
			startActivityForResult(it, 3);
			/** 功能：转屏跳转 **/
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:// 子类别对话框返回
		case 4:// 课程对话框返回
			/********* 用于区分首页进来和登陆界面进来 *********/
			topview_login.setVisibility(View.VISIBLE);
			// A positive result is the chosen course id: for example 25 becomes
			// CommonSetting.CourseId before either exit path runs. Zero or negative results leave
			// this screen open.
			if (resultCode > 0) {// 选择了课程
				try {
					CommonSetting.CourseId = resultCode;

					// Opened from home: hand the course id back as this screen's result and close
					// with the right-side animation.
					if (startWithMain) {

						setResult(resultCode);
						CourseClassActivity.this.finish();
						/************** 功能：转屏跳转 *************/
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					} else {// 如果是从登陆界面过来的，finish之后直接进入index。
						// Opened from the login flow: there is no caller waiting for a course, so
						// the main screen is started and this one closes.
						Intent it = new Intent();
						it.setClass(CourseClassActivity.this, MainActivity.class);
						startActivity(it);
						finish();
						/************** 功能：转屏跳转，跳转到主页，不从右边跳出 *************/
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			break;
		case 8:
			// The category list is fetched again only when the login screen returned an Intent.
			if (data != null) {
				this.init();
			}
			break;
		}
	}
}
