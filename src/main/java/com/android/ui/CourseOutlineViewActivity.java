/*
 * Displays the content of one outline leaf in a WebView. initialize reads the outline id and title
 * from the Intent and posts TS_EXAM_VIEW_OUTLINE; refresh receives a CourseOutlineEntity and
 * either loads its URL or renders its text as HTML, then hides the progress view.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.util.StringUtil;
import com.android.entity.CourseOutlineEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.tbdexam.R;

import java.util.HashMap;

public class CourseOutlineViewActivity extends TTActivity {

	private Button back_btn; // 返回按钮

	private WebView wv; // 大纲内容

	private TextView textview; // 标题

	private View press; // 进度

	/** 主大纲ID **/
	private int outlineId = 0;

	private String outlinename;// 大纲标题

	private View view;

	/***************************************************************************
	 * 功能说明：创建
	 * 
	 * @param savedInstanceState
	 *            状态
	 **************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = getLayoutInflater().inflate(
				R.layout.activity_courseoutlineview, null);
		setContentView(view);

		textview = (TextView) findViewById(R.id.textView);

		back_btn = (Button) findViewById(R.id.title_bt_left);
		back_btn.setOnClickListener(buttonClickListener);

		/** 获取控件 **/
		initialize(); // 初始化
	}

	/***************************************************************************
	 * 功能说明：初始化
	 **************************************************************************/
	private void initialize() {
		/** 获取并显示大纲标题 **/
		Intent it = getIntent();
		outlineId = it.getIntExtra("outlineid", 0);
		outlinename = it.getStringExtra("outlinename");
		// The title comes straight from the Intent, with no fallback when it is missing.
		textview.setText(outlinename);

		/** 获取控件 **/
		press = findViewById(R.id.progress);
		wv = (WebView) findViewById(R.id.wv);

		// Only the outline id is sent; unlike the outline list request, no course fields are
		// included.
		HashMap<String, Integer> hm = new HashMap<>();
		hm.put("outlineid", outlineId);
		Task ts = new Task(TaskType.TS_EXAM_VIEW_OUTLINE, hm);
		BaseMainService.newTask(ts);
	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
		int type = (Integer) param[0];
		switch (type) {
		case TaskType.TS_EXAM_VIEW_OUTLINE:
			CourseOutlineEntity item = (CourseOutlineEntity) param[1];
			if (item != null) {
				// Type 0 entries hold a URL to load; any other type holds HTML text, passed
				// through StringUtil.RepairStringInHTML and rendered with the outline title string
				// as base URL.
				if (item.getType() == 0) { // 0 URL type
					wv.loadUrl(item.getUrl());
				} else {
					wv.loadDataWithBaseURL(getString(R.string.outlineTitle),
							StringUtil.RepairStringInHTML(item.getText()),
							"text/html", "utf-8", null);
				}
			} else {
				// A null entity renders a fixed failure message instead, and the progress view is
				// hidden in every branch.
				wv.loadDataWithBaseURL(getString(R.string.outlineTitle),
						"大纲内容读取失败！", "text/html", "utf-8", null);
			}
			press.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 返回按钮监听
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bt_left:
				CourseOutlineViewActivity.this.finish();
				/************** 功能：转屏跳转 *************/
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
	};
}
