/*
 * Shows one level of the course outline tree and lets the user walk down it. initialize reads the
 * outline id and name from the Intent, sets the title and posts TS_EXAM_SEARCH_OUTLINE for the
 * current course at that id; refresh then fills the list with CourseOutlineAdapter. Clicking a
 * permitted row opens another instance of this activity for an inner node or
 * CourseOutlineViewActivity for a leaf, so each level is its own screen on the back stack. No
 * results are expected back from these screens.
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

import com.android.adapter.CourseOutlineAdapter;
import com.android.common.util.CommonSetting;
import com.android.common.util.MsgBox;
import com.android.common.util.StringUtil;
import com.android.common.util.TypeConvert;
import com.android.entity.CourseOutlineEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.tbdexam.R;

import java.util.HashMap;
import java.util.List;

/**
 * 功能说明：课程树型大纲
 */
public class CourseOutlineActivity extends TTActivity {

	private Button back_btn; // 返回按钮

	private ListView listView; // 列表视图

	private TextView textview; // 标题

	private View press; // 进度

	/**
	 * Title of this outline level; absent for the top-level screen.
	 */
	private String outlinename;// 大纲标题

	/** 主大纲ID **/
	public int outlineId = 0;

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
		view = getLayoutInflater().inflate(R.layout.activity_courseoutline,
				null);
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
		// outlineId is 0 when the Intent carries no outlineid extra.
		outlineId = it.getIntExtra("outlineid", 0);
		outlinename = it.getStringExtra("outlinename");
		// An empty or missing name gives the generic outline title; nested screens receive the
		// clicked row's title.
		if (StringUtil.isEmpty(outlinename)) {
			textview.setText(getString(R.string.outlineTitle)); // 课程大纲
		} else {
			textview.setText(outlinename); // 二级以下大纲
		}

		/** 获取控件 **/
		press = findViewById(R.id.progress);
		listView = (ListView) findViewById(R.id.listView);

		/** 设置监听 **/
		// 设置列表每项的点击监听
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
		// The outline search is posted directly from initialize, so init stays empty; the reply is
		// handled in refresh, which also hides the progress view.
		HashMap<String, Integer> hm = new HashMap<>();
		hm.put("courseid", CommonSetting.CourseId);
		hm.put("coursetype", CommonSetting.CourseType);
		hm.put("outlineid", outlineId);
		Task ts = new Task(TaskType.TS_EXAM_SEARCH_OUTLINE, hm);
		BaseMainService.newTask(ts);
	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
		int type = (Integer) param[0];
		switch (type) {
		case TaskType.TS_EXAM_SEARCH_OUTLINE:
			// Unchecked cast: the service is expected to pass a List of CourseOutlineEntity for
			// this task type.
			List<CourseOutlineEntity> lstCourseOutline = (List<CourseOutlineEntity>) param[1];
			CourseOutlineAdapter resultadapter = new CourseOutlineAdapter(
					CourseOutlineActivity.this, lstCourseOutline);
			listView.setAdapter(resultadapter);
			press.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/***************************************************************************
	 * 功能说明：列表视图中的列表项被选择
	 **************************************************************************/
	private void listViewItemClicked(View v) {
		String listId = ((TextView) v.findViewById(R.id.listId)).getText()
				.toString();
		int id = TypeConvert.ToInt(listId);

		// Rows whose id converts to 0 are ignored.
		if (id != 0) { // 无效id为0

			String title = ((TextView) v.findViewById(R.id.listTitle)).getText()
					.toString();
			// 是否允许浏览，0 为不允许
			String listAllowTest = ((TextView) v
					.findViewById(R.id.listAllowTest)).getText().toString();
			// Only the exact text "0" denies browsing and shows an information message; any other
			// value, including empty, allows it.
			boolean allowTest = (listAllowTest.equals("0")) ? false : true;
			if (!allowTest) {
				MsgBox.ShowInformationMessage(this,
						getString(R.string.outlineNolimit),
						getString(R.string.outlineTitle));
			} else {
				// 设置是否已经是叶子型录
				String listEndGrade = ((TextView) v
						.findViewById(R.id.listEndGrade)).getText().toString();
				// Likewise only "0" marks an inner node; any other value, for example "1", is
				// treated as a leaf and opens the content viewer.
				boolean endGrade = (listEndGrade.equals("0")) ? false : true;
				if (endGrade) {
					/** 选择初级型录，进入型录浏览 **/
					Intent itOutlineView = new Intent(
							CourseOutlineActivity.this,
							CourseOutlineViewActivity.class);
					itOutlineView.putExtra("outlineid", id);
					itOutlineView.putExtra("outlinename", title);
					startActivity(itOutlineView);
					/************** 功能：转屏跳转 *************/
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				} else {
					/** 非初级型录，跳转到新的CourseOutlineActivity对话框 **/
					Intent it = new Intent(CourseOutlineActivity.this,
							CourseOutlineActivity.class);
					it.putExtra("outlineid", id);
					it.putExtra("outlinename", title);
					// Started without a request code, so a back press on the nested screen simply
					// returns here.
					startActivity(it);
					/************** 功能：转屏跳转 *************/
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				}
			}
		}
	}

	// 返回按钮监听
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bt_left:
				CourseOutlineActivity.this.finish();
				/************** 功能：转屏跳转 *************/
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
	};

	/**
	 * All screens opened from here use startActivity, so no result is ever handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		default:
			break;
		}
	}
}
