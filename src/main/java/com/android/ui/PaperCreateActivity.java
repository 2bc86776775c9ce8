/*
 * Builds a form that creates an exam paper for the current course. initialize fills the name,
 * score and time fields and queues a task for the subject types; that task's result comes back
 * through refresh and becomes a grid of check boxes. Checking the some-chapters button opens
 * CourseChapterMultiSelectActivity with request code 1, and onActivityResult stores and lists the
 * chosen chapter ids, or checks the all-chapters button on cancel. Submit runs CreateNewPaper,
 * which gathers the checked types and field values, calls CourseSubjectUtil.CreatePaper, and on a
 * positive id hands it back to the caller and finishes.
 */
package com.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.common.util.TTFixGridLayout;
import com.android.common.util.TypeConvert;
import com.android.entity.BaseItemEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.CourseSubjectUtil;
import com.android.module.util.CourseUtil;
import com.android.module.util.CusSettingUtil;
import com.android.tbdexam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 创建试卷
 */
public class PaperCreateActivity extends TTActivity {
	private Button back_btn;
	private Button submit_btn;
	
	private EditText etPaperName;
	private EditText etScore;
	private EditText etTime;
	
	private List<CheckBox> lstSubjectType;
	/**
	 * Chapter ids returned by the chapter picker; it stays null until the picker returns
	 * RESULT_OK, and CreatePaper receives it only while rbSelectSomeChapter is checked.
	 */
	private ArrayList<Integer> lstChapterId;
	
	public int courseId;
	
	CourseUtil dalUtil = null;
	
	RadioButton rbSelectSomeChapter = null;
	RadioButton rbSelectAllChapter = null;
	
	/**
	 * Looked up on the first chapter result and kept, so later results clear and re-show the same
	 * panel.
	 */
	LinearLayout panChapter = null;
	
	/**
	 * Progress view shown while a checked change is handled, then hidden again after it, at the
	 * end of initialize and after each non-null refresh.
	 */
	private View press;
	
	private TextView tvTitle ;
	private View view;
	
	private WebView wb;//试卷说明
	
	//按钮点击事件
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bt_left:
				PaperCreateActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;
			case R.id.submit_btn:
				try {
					// The button is disabled only while the synchronous CreateNewPaper call runs;
					// the finally re-enables it even if that call throws.
					submit_btn.setClickable(false);
					CreateNewPaper();
				} finally {
					submit_btn.setClickable(true);
				}
				break;
			default:
				break;
		}
	}
};
	
	//选择按钮事件
	private final CompoundButton.OnCheckedChangeListener checkedChangeListener =
			new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isCheck) {
			
			press.setVisibility(View.VISIBLE);
			
			// Only rbSelectSomeChapter has this listener; checking it opens the chapter picker,
			// and unchecking it hides the chapter list if one has been built.
			switch (v.getId()) {
			case R.id.rbSelectSomeChapter:
				if(isCheck)
				{
					Intent itSelectChapter = new Intent();
					itSelectChapter.putExtra("courseid", courseId);
					itSelectChapter.setClass(PaperCreateActivity.this, CourseChapterMultiSelectActivity.class);
					startActivityForResult(itSelectChapter,1);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
				else
				{
					if(panChapter!=null)
					{
						panChapter.setVisibility(View.GONE);
					}
				}
				break;
			}
			
			press.setVisibility(View.GONE);
			
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = getLayoutInflater().inflate(
				R.layout.activity_papercreate, null);
		setContentView(view);
		tvTitle = (TextView)findViewById(R.id.textView);
		tvTitle.setText(R.string.paperlist_create);
		initialize();

	}
	
	private void initialize() {
		back_btn = (Button) findViewById(R.id.title_bt_left);
		back_btn.setOnClickListener(buttonClickListener);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(buttonClickListener);
		etPaperName = (EditText) findViewById(R.id.etPaperName);
		etScore = (EditText) findViewById(R.id.etScore);
		etTime = (EditText) findViewById(R.id.etTime);
		rbSelectAllChapter = (RadioButton)findViewById(R.id.rbSelectAllChapter);
		rbSelectSomeChapter = (RadioButton)findViewById(R.id.rbSelectSomeChapter);
		rbSelectSomeChapter.setOnCheckedChangeListener(checkedChangeListener);
		
		wb = (WebView) findViewById(R.id.wb);
		press = findViewById(R.id.progress);
		
		dalUtil = new CourseUtil();
		
		// The course comes from the shared CommonSetting value and is reused for the subject-type
		// task, the default paper name, the chapter picker and CreatePaper.
		courseId = CommonSetting.CourseId;
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("courseid", courseId);
		// 65: load the subject types for the new paper
		Task ts = new Task(TaskType.TS_CREATEPAPER_SEARCH_SUBJECTTYPES,
				params);
		
		// The subject types are built in refresh when a result arrives under this task type; until
		// then lstSubjectType is null and submit only shows the choose-types toast.
		BaseMainService.newTask(ts);
		
		etPaperName.setText(dalUtil.BuildNewPaperName(courseId));
		// The stored settings are turned into numbers by ToInt, with 140 for score and 150 for
		// time passed as the second argument, the default.
		etScore.setText(String.valueOf(TypeConvert.ToInt(CusSettingUtil.getSettingValue("iexamtotalscore"), 140)));
		etTime.setText(String.valueOf(TypeConvert.ToInt(CusSettingUtil.getSettingValue("iexamtotaltime"), 150)));
		
		press.setVisibility(View.GONE);
	}

	@Override
	public void init() {

	}
	
	/**
	 * 生成题型选择项
	 */
	private void CreateSubjectTypeMutilChecked(List<BaseItemEntity> hmSubjectype)
	{
		
		// A new list is made on each call and filled in the entity list's order, one box per
		// entity.
		lstSubjectType = new ArrayList<CheckBox>();
		
		BaseItemEntity typeItem;
		
		TTFixGridLayout panSubjectType = (TTFixGridLayout)findViewById(R.id.panSubjectType);
		
		for (Iterator<BaseItemEntity> it = hmSubjectype.iterator(); it.hasNext();) {
			typeItem = it.next();
			CheckBox item = new CheckBox(this);
			item.setText(typeItem.getName());
			// The tag holds the entity index, which CreateNewPaper later reads back as the
			// subject-type id.
			item.setTag(typeItem.getIndex());
			item.setChecked(typeItem.isSelected());
			item.setButtonDrawable(R.drawable.mycheck);
			item.setPadding(32, 0, 0, 0);
			item.setTextSize(16f);
			
			lstSubjectType.add(item);
			
			panSubjectType.addView(item);
		}
		
	}
	
	private void CreateChapterMutilChecked()
	{
		if(panChapter==null)
		{
			panChapter = (LinearLayout)findViewById(R.id.panChapter);
		}
		else
		{
			//清除原有内容
			panChapter.removeAllViews();
			panChapter.setVisibility(View.VISIBLE);
		}
		
				// The full chapter list is loaded and only entries whose index is in lstChapterId
				// are shown, so rows follow the loaded list's order, not the order the picker
				// returned.
				List<BaseItemEntity> lstChapter = dalUtil.LoadChapterListForCreatePaper(courseId);
				TextView item = null;
				Bitmap b=BitmapFactory.decodeResource(getResources(), R.drawable.check_check);   
				ImageSpan imgSpan = new ImageSpan(this,b);
				String text = "icon";
				SpannableString spanString = new SpannableString(text);
				// The span covers all four characters of "icon", so the check image replaces that
				// text; the same span string starts every row below.
				spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				for (BaseItemEntity chapterItem : lstChapter) {
					
					if(lstChapterId.contains(chapterItem.getIndex())) //存在已选择的目录
					{
						item = new TextView(this);
						
						item.setText(spanString);
						// Each row shows the check image, then the chapter name, then its memo in
						// parentheses.
						item.append(chapterItem.getName() + "("+chapterItem.getMemo()+")");
						panChapter.addView(item);
					}
				}
	}

	@Override
	public void refresh(Object... param) {
		// param[0] is the task type and param[1] its result; a null result does nothing, not even
		// hiding the progress view.
		Integer type = (Integer) param[0];
		if (param[1] != null) {
			// A type 31 result is an HTML string shown in the WebView, with the app name used as
			// the base URL.
			if(type == 31)
			{//试卷说明
				String html = param[1].toString();
				wb.loadDataWithBaseURL(getResources().getString(R.string.app_name), html, "text/html",
						"utf-8", null);
			}
			else if(type == TaskType.TS_CREATEPAPER_SEARCH_SUBJECTTYPES)
			{//题型
				List<BaseItemEntity> hmSubjectype = (List<BaseItemEntity>) param[1];
				CreateSubjectTypeMutilChecked(hmSubjectype);
			}
			
			press.setVisibility(View.GONE);
			
		}
	}
	
	//生成新的试卷
	private void CreateNewPaper()
	{
		// Submit is refused while the subject types have not arrived or arrived empty.
		if(lstSubjectType==null||lstSubjectType.size()==0)
		{
			Toast.makeText(this, "请先选择题型！", Toast.LENGTH_SHORT).show();
			return;
		}
		List<Integer> lstType = new ArrayList<Integer>();
		for(CheckBox chkType:lstSubjectType)
		{
			if(chkType.isChecked())
			{
				// The tag set in CreateSubjectTypeMutilChecked is turned back into the integer
				// type id.
				lstType.add(TypeConvert.ToInt(chkType.getTag().toString()));
			}
		}
		if(lstType.size()==0)
		{
			Toast.makeText(this, "请先选择题型！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// With all types checked an empty list is sent: with 5 types, checking all 5 gives [],
		// checking 2 gives their two indexes. Checking none is refused above.
		if(lstType.size() == lstSubjectType.size())
		{//全选，清空
			lstType.clear();
		}
		
		// The field text is parsed with ToInt and whatever it yields is passed on; no range is
		// checked here.
		int totalScore = TypeConvert.ToInt(etScore.getText().toString());
		int totalTime = TypeConvert.ToInt(etTime.getText().toString());
		
		String paperName = etPaperName.getText().toString();
		
		try
		{
			int newpaperid = CourseSubjectUtil.CreatePaper(this,courseId,totalScore,totalTime,paperName,
					lstType,rbSelectSomeChapter.isChecked()?lstChapterId:null);
			// Only a positive id counts as success; zero or a negative id shows the failure toast
			// and keeps the form open.
			if(newpaperid>0)
			{
				Intent it = new Intent();
				it.putExtra("paperid", newpaperid);
				// Result code 1 with the paperid extra is what the starting activity receives.
				setResult(1, it);
				this.finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
			else
			{
				Toast.makeText(this, "试卷创建失败！", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception x)
		{
			// Any exception from CreatePaper is shown as its message, and the form stays open for
			// another try.
			Toast.makeText(this, x.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case 1: {
			if (resultCode == RESULT_OK) {
				// Replaces any earlier selection; the chapter panel is rebuilt from this list.
				lstChapterId = data.getIntegerArrayListExtra("chapteridlist");
				
				CreateChapterMutilChecked();
			}
			else//取消
			{
				// On cancel the all-chapters button is checked, so the form does not stay on a
				// chapter choice with no chapters picked.
				rbSelectAllChapter.setChecked(true);
			}
			break;
		}
		default:
			break;
		}
	}
}
