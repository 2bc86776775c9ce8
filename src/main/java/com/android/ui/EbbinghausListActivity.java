/*
 * Lists review periods for the current course and opens the questions behind a chosen period. init
 * posts a load task carrying the course id and type from CommonSetting to BaseMainService. The
 * result comes back through refresh, which renames the entries with period strings, binds them to
 * the list and hides the progress view. Clicking a row reads a count from that row's listId text
 * and, if the count is positive, starts CourseSubjectActivity with a filter built from courseId
 * and the row position.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.adapter.BaseItemAdapter;
import com.android.common.util.CommonSetting;
import com.android.common.util.MsgBox;
import com.android.common.util.TypeConvert;
import com.android.entity.BaseItemEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.CourseSubjectUtil;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import java.util.HashMap;
import java.util.List;

public class EbbinghausListActivity extends TTActivity {

	private ListView listView;
	private View press;
    public  int courseId;
    CourseUtil dal;  
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebbinghauslist);
		initialize();
	}
    
	private void initialize(){
		press = findViewById(R.id.progress);
		// courseId is copied only once here, while init reads CommonSetting directly, so a later
		// change to CommonSetting.CourseId reaches the load task but not the click filter.
		courseId=CommonSetting.CourseId;
		dal = new CourseUtil();
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {
	            // Rows whose adapter id is -1 are ignored and open nothing.
	            if (id != -1) 
	            	listViewItemClicked(view, position);
	        }
	    });
	}
	
	@Override
	public void init(){
		// The task receives the course id and course type under these two lower-case keys.
		HashMap<String,Integer> hm=new HashMap<String,Integer>();
		hm.put("courseid",CommonSetting.CourseId);
		hm.put("coursetype",CommonSetting.CourseType);
		Task ts=new Task(TaskType.TS_EBBINGHAUS_LOADLIST, hm);
		BaseMainService.newTask(ts);
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param) {
		// The expected layout is param[0] for the task type, param[1] for the list and param[2]
		// for the status, and any other task type passes through the switch untouched.
		int type = (Integer) param[0];
		switch (type){
			case TaskType.TS_EBBINGHAUS_LOADLIST:
				  // A negative status skips everything below, including hiding the progress view,
				  // so the progress view stays visible.
				  if((Integer)param[2]>=0)
				  {
					  List<BaseItemEntity> lstEbbinhaus=(List<BaseItemEntity>)param[1];				
					  // Names are set only when exactly eight items arrive, with index 0 getting
					  // period1 and index 7 getting period8. Any other size leaves the list
					  // unbound, but the progress view is still hidden.
					  if(lstEbbinhaus!=null&&lstEbbinhaus.size()==8)
					  {
						    lstEbbinhaus.get(0).setName(getString(R.string.ebbinghaus_period1));
						    lstEbbinhaus.get(1).setName(getString(R.string.ebbinghaus_period2));
						    lstEbbinhaus.get(2).setName(getString(R.string.ebbinghaus_period3));
						    lstEbbinhaus.get(3).setName(getString(R.string.ebbinghaus_period4));
						    lstEbbinhaus.get(4).setName(getString(R.string.ebbinghaus_period5));
						    lstEbbinhaus.get(5).setName(getString(R.string.ebbinghaus_period6));
						    lstEbbinhaus.get(6).setName(getString(R.string.ebbinghaus_period7));
						    lstEbbinhaus.get(7).setName(getString(R.string.ebbinghaus_period8));
						    BaseItemAdapter resultadapter=new BaseItemAdapter(this, lstEbbinhaus);
						    listView.setAdapter(resultadapter);
					  }
					  if(press!=null)press.setVisibility(View.GONE);
				  }		
				  
				  break;	
		}
	}
	
	private void listViewItemClicked(View view, int position){
		// The count comes from the row's view text, not from the entity. For example, the text "0"
		// gives 0, so only the message box appears.
		String listId=((TextView)view.findViewById(R.id.listId)).getText().toString();
		int count = TypeConvert.ToInt(listId);
		if(count<=0){
			MsgBox.ShowInformationMessage(this, getString(R.string.ebbinghaus_nonesubject), getString(R.string.ebbinghaus_list));
			return;
		}
		
		Intent itSubject = new Intent(this,
				CourseSubjectActivity.class);
		itSubject.putExtra("showtime", CourseSubjectUtil.SubjectShowTime.Test.getIndex());
		itSubject.putExtra("chapterid", 0);
		// position is zero-based, so the first row, named period1, passes 0 to the filter builder.
		itSubject.putExtra("filtersql", dal.BuildEbbinghausSubjectListFilterSql(this.courseId, position));
		startActivity(itSubject);
		// The left-push animation is the counterpart of the right-push animation that the host
		// screen uses when it closes.
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
}
