/*
 * Lets the user pick one or more chapters of the course given by the "courseid" extra. The chapter
 * list is requested as a TS_CREATEPAPER_SEARCH_CHAPTERTLIST task when the activity is created.
 * refresh binds the list to a CheckItemAdapter in multiple-choice mode. The bottom buttons check
 * all rows, clear them, or submit. Submitting returns RESULT_OK with the selected ids under
 * "chapteridlist", or shows a toast when nothing is selected.
 */
package com.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.adapter.CheckItemAdapter;
import com.android.entity.BaseItemEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseChapterMultiSelectActivity extends TTActivity {

	private static final String TAG = CourseChapterMultiSelectActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = getLayoutInflater().inflate(R.layout.activity_selectitems, null);
		setContentView(view);
		initialize();
	}

	private Button back_btn;
	private Button title_bt_right;
	private View view;
	private View press;
	private Button selectall_btn;
	private Button selectnone_btn;
	private Button ok_btn;
	private ListView listView;

	/**
	 * Stays null until refresh binds the loaded list. The select-all and clear handlers check for
	 * this.
	 */
	CheckItemAdapter resultadapter = null;
	CourseUtil dalCourse = null;

	public int courseId;

	@SuppressLint("SetJavaScriptEnabled")
	private void initialize() {
		press = findViewById(R.id.progress);
		back_btn = (Button) findViewById(R.id.title_bt_left);
		back_btn.setOnClickListener(buttonClickListener);
		title_bt_right = (Button) findViewById(R.id.title_bt_right);
		// This screen has no right-hand title action.
		title_bt_right.setVisibility(View.GONE);
		selectall_btn = (Button)this.findViewById(R.id.bottom_bt_left);
		selectall_btn.setOnClickListener(buttonClickListener);
		
		selectnone_btn = (Button)this.findViewById(R.id.bottom_bt_middle);
		selectnone_btn.setOnClickListener(buttonClickListener);
		
		ok_btn = (Button)this.findViewById(R.id.bottom_bt_right);
		ok_btn.setOnClickListener(buttonClickListener);
				
		listView = (ListView) findViewById(R.id.listView);
		Intent it = getIntent();
		// A missing extra requests chapters for course id 0.
		courseId = it.getIntExtra("courseid", 0);
		dalCourse = new CourseUtil();
		
		HashMap<String, Integer> hm = new HashMap<String, Integer>();
		hm.put("courseid", courseId);
		Task ts = new Task(TaskType.TS_CREATEPAPER_SEARCH_CHAPTERTLIST, hm);
		BaseMainService.newTask(ts);
	}

	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bt_left:
				CourseChapterMultiSelectActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.bottom_bt_left:	//所有
				if (resultadapter != null) {
					resultadapter.checkAll();
				}
				break;
			case R.id.bottom_bt_middle:	//清空
				if (resultadapter != null) {
					resultadapter.checkNone();
				}
				break;
			case R.id.bottom_bt_right:	//提交
				CourseChapterMultiSelectActivity.this.DoSelectItems();
				break;
			}
		}
	};

	private void DoSelectItems() {

		// the list may not be loaded yet
		ArrayList<Integer> lstChapter = resultadapter != null ? resultadapter.GetSelectItems() : null;
		// A null list (still loading) and an empty selection both keep the activity open and show
		// the toast.
		if (lstChapter != null && lstChapter.size() > 0) {
			Intent it = new Intent();
			it.putIntegerArrayListExtra("chapteridlist", lstChapter);
			setResult(RESULT_OK, it);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			Toast.makeText(this, "至少要选择一个条目！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void init() {

	}
	@Override
	public void refresh(Object... param) {
			// param[0] is not checked: any refresh treats param[1] as the chapter list and
			// replaces the adapter and any checks made so far.
			List<BaseItemEntity> lstChapter = (List<BaseItemEntity>) param[1];
			resultadapter = new CheckItemAdapter(CourseChapterMultiSelectActivity.this, lstChapter);
			listView.setAdapter(resultadapter);
			listView.setItemsCanFocus(false);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Check state is kept by the adapter through toggle, which GetSelectItems
					// later reads.
					resultadapter.toggle(view, position);
				}
			});
			// Hides the progress view once the list is shown.
			if( press != null) press.setVisibility(View.GONE);
	}
}
