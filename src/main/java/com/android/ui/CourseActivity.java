/*
 * Shows the courses for the class and subclass passed in the intent and returns the chosen course.
 * init reads the extras and queues a TS_EXAM_SEARCH_COURSE task through BaseMainService. refresh
 * receives the loaded list and binds it to the ListView. Tapping a row ends the activity with that
 * course's id as the result code. The search button opens SearchCourseActivity, and a positive
 * result from it is passed back the same way. init uses listView, so it must run after onCreate
 * has called initialize.
 */
package com.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.adapter.CourseAdapter;
import com.android.common.util.CommonSetting;
import com.android.common.util.TypeConvert;
import com.android.entity.BaseItemEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import java.util.HashMap;
import java.util.List;

public class CourseActivity extends TTActivity{
	private boolean startWithMain = false;
	private TextView search_tv;
	private Button back_btn;
	/**
	 * A missing extra leaves these at 0, and a classid of 0 is what enables long-press deletion in
	 * init.
	 */
	int classid, subclassid;
	
	private View titleview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		
		search_tv = (TextView)findViewById(R.id.search_tv);
		search_tv.setOnClickListener(buttonClickListener);

		back_btn = (Button)findViewById(R.id.title_bt_left);
		back_btn.setOnClickListener(buttonClickListener);
		
		titleview = findViewById(R.id.titleview);
		
		initialize();
	}

	private View press;
	private ListView listView;
	private void initialize() {
		press = findViewById(R.id.progress);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose id is -1 are ignored.
				if(id!=-1){
					Log.i("TAG", "显示大类");
					listViewItemClicked(view);
				}
			}
		});
	}

	public void init() {
		Intent it = getIntent();
		startWithMain = it.getBooleanExtra("frommain", false);
		classid = it.getIntExtra("classid", 0);
		subclassid = it.getIntExtra("subclassid", 0);
		String subclassname = it.getStringExtra("subclassname");
		
		TextView title = (TextView) findViewById(R.id.textView);
		title.setText(subclassname);
		
		HashMap<String, Integer> hm = new HashMap<String, Integer>();
		hm.put("classid", classid);
		hm.put("subclassid", subclassid);
		Task ts = new Task(TaskType.TS_EXAM_SEARCH_COURSE, hm);
		BaseMainService.newTask(ts);
		
		// Long-press removal is wired only when classid is 0.
		if (classid == 0) {
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
					DeleteItem(view, position);
					return true;
				}
			});
		}
	}
	
	public void refresh(Object... param) {
		// param[0] is the task type as an Integer. For TS_EXAM_SEARCH_COURSE, param[1] is the
		// course list.
		int type = (Integer) param[0];
		switch (type) {
		case TaskType.TS_EXAM_SEARCH_COURSE:
			lstCourse = (List<BaseItemEntity>) param[1];
			press.setVisibility(View.GONE);
			CourseAdapter resultadapter = new CourseAdapter(this, lstCourse);
			listView.setAdapter(resultadapter);
			break;
		}
	}
	
	/**
	 * Holds the list currently shown. DeleteItem edits it by position, so its indexes must match
	 * the rows.
	 */
	private List<BaseItemEntity> lstCourse;

	private void DeleteItem(View view, final int position) {
		// The course id comes from the row's listId TextView. An empty id does nothing.
		TextView tv = (TextView) view.findViewById(R.id.listId);
		final String cid = tv.getText().toString();
		if (cid.length() > 0) {
			new AlertDialog.Builder(this).setTitle("删除课程").setMessage("确定要将该课程从我的课程移除吗?").setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					CourseUtil dal = new CourseUtil();
					dal.RemoveItemFromMyCourse(TypeConvert.ToInt(cid));

					// The row is also removed locally, and the adapter is rebuilt so the list
					// shows the change.
					lstCourse.remove(position);
					CourseAdapter resultadapter = new CourseAdapter(CourseActivity.this, lstCourse);
					listView.setAdapter(resultadapter);
				}
			}).setNegativeButton("暂不删", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();

		}
	}
	
	private void listViewItemClicked(View view) {
		String id = ((TextView) view.findViewById(R.id.listId)).getText().toString();

		if (id.length() > 0) {
			if (startWithMain) {
				// When opened from the main screen, the choice is also stored globally in
				// CommonSetting.CourseId.
				CommonSetting.CourseId = TypeConvert.ToInt(id);
			}
			// The course id itself is the result code. For example, id 12 gives resultCode 12, not
			// RESULT_OK.
			setResult(TypeConvert.ToInt(id));
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.title_bt_left:
                	finish();
            		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            	case R.id.search_tv://搜索
            		Intent search_intent = new Intent();
					search_intent.putExtra("classid", classid);
					search_intent.putExtra("subclassid", subclassid);
					search_intent.setClass(CourseActivity.this,SearchCourseActivity.class);
					// Request code 4 is matched in onActivityResult. The title bar stays hidden
					// until that result arrives.
					startActivityForResult(search_intent, 4);
					titleview.setVisibility(View.GONE);
            		break;
               }
        }
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			titleview.setVisibility(View.VISIBLE);
			// Only positive codes are course ids passed up by the search screen. RESULT_CANCELED
			// (0) and RESULT_OK (-1) just return to this list.
			if( resultCode > 0 ){
				setResult(resultCode);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
}
