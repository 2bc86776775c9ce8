/*
 * Shows a chapter's entries as a list. A tap either opens the subjects of a last-level chapter or
 * opens another instance of this activity for the tapped chapter. Data arrives through the
 * TTActivity task cycle: init queues a select-subject search task with BaseMainService, and
 * refresh receives results, of which only the chapter-list type fills the list and hides the
 * progress view. The show time and chapter id come from the intent and set the title and the back
 * button's label.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.adapter.CourseChapterAdapter;
import com.android.common.util.CommonSetting;
import com.android.common.util.TypeConvert;
import com.android.entity.CourseChapterEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.CourseSubjectUtil;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import java.util.HashMap;
import java.util.List;

public class SubjectSelectActivity_bak extends TTActivity {

	private CourseUtil dal = null;

	private Button back_btn;
	private Button delete_btn;
	/**
	 * Read from the intent with 0 as the default, and sent as the chapter of the search task in
	 * init.
	 */
	public int chapterId;
	private CourseSubjectUtil.SubjectShowTime showtime;

	private ListView listView;
	private View titleview;
	private View press;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subjectselect);

		initialize();
	}

	private void initialize() {
		dal = new CourseUtil();

		press = findViewById(R.id.progress);

		back_btn = (Button) findViewById(R.id.title_bt_left);
		back_btn.setOnClickListener(buttonClickListener);

		delete_btn = (Button) findViewById(R.id.title_bt_right);
		delete_btn.setOnClickListener(buttonClickListener);

		delete_btn.setText(getString(R.string.deleteitems));

		titleview = findViewById(R.id.titleview);
		TextView title = (TextView) findViewById(R.id.textView);

		Intent it = this.getIntent();
		showtime = CourseSubjectUtil.SubjectShowTime.getSubjectShowTime(it.getIntExtra("showtime", 0));
		chapterId = it.getIntExtra("chapterid", 0);
		title.setText(dal.getChapterName(chapterId));

		// Only the wrong-answer and collection views relabel the back button; other show times
		// keep the layout's label.
		if (showtime == CourseSubjectUtil.SubjectShowTime.TestInError) {
			back_btn.setText(getString(R.string.redoerrorsubject));
		} else if (showtime == CourseSubjectUtil.SubjectShowTime.TestInCollect) {
			back_btn.setText(getString(R.string.mycollect));
		}



		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks that report id -1 are ignored.
				if (id != -1) {
					Log.i("TAG", "显示大类");
					listViewItemClicked(view);

				}
			}
		});

	}

	@Override
	public void init() {
		// 通知服务加载章列表，方法是：加入一个任务到任务队列
		HashMap<String, Integer> hm = new HashMap<String, Integer>();
		hm.put("courseid", CommonSetting.CourseId);
		hm.put("coursetype", CommonSetting.CourseType);
		// The search always asks for the wrong-answer view, whatever show time the intent carried,
		// and asks for page 0.
		hm.put("showtime", CourseSubjectUtil.SubjectShowTime.TestInError.getIndex());
		hm.put("chapterid", chapterId);
		hm.put("pageindex", 0);
		Task ts = new Task(TaskType.TS_EXAM_SEARCH_SELECTSUBJECT, hm);
		// 将任务加入后台服务的任务队列，后台服务会自动在适当的时候读取任务队列中的任务。
		BaseMainService.newTask(ts);
	}

	@Override
	public void refresh(Object... param) {
		// param[0] carries the task type; for the chapter type, param[1] is the chapter list.
		// Other types fall through and are ignored.
		int type = (Integer) param[0];
		switch (type) {
		case TaskType.TS_EXAM_SEARCH_CHAPTER:
			List<CourseChapterEntity> lstChapters = (List<CourseChapterEntity>) param[1];

			CourseChapterAdapter resultadapter = null;
			resultadapter = new CourseChapterAdapter(this, lstChapters);

			listView.setAdapter(resultadapter);
			// The progress view is hidden only after a chapter list arrives.
			press.setVisibility(View.GONE);

			break;
		}

	}

	private final View.OnClickListener buttonClickListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 顶部标题左侧按钮，退出当前页面
			case R.id.title_bt_left:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;

			// The right button shares this listener but has no case here, so a tap on it does
			// nothing.
			default:
				break;
			}
		}

	};

	private void listViewItemClicked(View v) {
		// The chapter id and title are read back from the row's own text views, so the row layout
		// must contain listId and listTitle.
		String listId = ((TextView) v.findViewById(R.id.listId)).getText().toString();
		int id = TypeConvert.ToInt(listId);
		String title = ((TextView) v.findViewById(R.id.listTitle)).getText().toString();

		// 判断章节是否为末级
		CourseUtil dalCourse = new CourseUtil();
		if (dalCourse.CheckChapterIsEndGrade(id)) {
			Intent itSubject = new Intent(this, CourseSubjectActivity.class);

			// A last-level chapter opens its subjects in the plain test view.
			itSubject.putExtra("showtime", CourseSubjectUtil.SubjectShowTime.Test.getIndex());
			itSubject.putExtra("chapterid", id);
			this.startActivity(itSubject);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} else {
			// A chapter with children opens this activity again; only chapterid and chaptername
			// are passed, so the new instance reads show time 0 as the default for its absent
			// extra.
			Intent it = new Intent(this, SubjectSelectActivity_bak.class);
			it.putExtra("chapterid", id);
			it.putExtra("chaptername", title);
			this.startActivity(it);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 61:
			titleview.setVisibility(View.VISIBLE);
			// A positive result code from request 61 is handed to this activity's own caller
			// before it finishes; zero or a negative code only restores the title bar.
			if (resultCode > 0) {
				setResult(resultCode);
				this.finish();
			}
			break;

		}
	}

}
