/*
 * Shows how far the user got in the test of one chapter: the subject count, how many were
 * finished, how many were right, and the correct rate as a whole percent. initialize, called from
 * onCreate, binds the views and creates dalUtil. init reads the "chapterid" extra, loads the
 * counts and fills the four text views. init depends on both the views and dalUtil, so it must run
 * after initialize. Both buttons only close the screen.
 */
package com.android.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.common.util.TypeConvert;
import com.android.logic.TTActivity;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import java.util.HashMap;

public class CourseSubjectSumitTestActivity extends TTActivity {
    private Button back_btn, submit_btn;
    RadioButton rbErrObject0, rbErrObject1;
	private View view;
    private TextView tvFinishcount,tvCorrectrate,tvCorrectcount,tvTotalcount;
    public int chapterId;
    public int errorId = 0;
        
    CourseUtil dalUtil = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = getLayoutInflater().inflate(R.layout.activity_subjectsumittest, null);
        setContentView(view);
        
        initialize();
    }
	
	@Override
	public void init()
	{
		chapterId = getIntent().getIntExtra("chapterid", 0);
		
		// Keyed by "itotalcount", "ifinishcount" and "icorrectcount"; an empty map leaves every
		// count, and the rate, at 0.
		HashMap<String, String> hmResult = dalUtil.LoadSubjectSumitResultForTest(chapterId);
		
		int totalcount = 0,finishcount = 0,correctcount = 0,correctrate = 0;
		if(hmResult.size() > 0)
		{
			totalcount = TypeConvert.ToInt(hmResult.get("itotalcount"));
			finishcount = TypeConvert.ToInt(hmResult.get("ifinishcount"));
			correctcount = TypeConvert.ToInt(hmResult.get("icorrectcount"));
			// The rate counts finished subjects only, and the guard keeps it from dividing by
			// zero. Example: 7 right of 9 finished gives 700 / 9 = 77, with the integer division
			// cutting off the fraction.
			if(finishcount > 0)
				correctrate = correctcount* 100 / finishcount;
		}
		
		// Each count is put as a string into the format text from resources.
		tvFinishcount.setText(String.format(getString(R.string.subjectsumit_finishcount), String.valueOf(finishcount)));
		tvCorrectrate.setText(String.format(getString(R.string.subjectsumit_correctrate), String.valueOf(correctrate)));
		tvCorrectcount.setText(String.format(getString(R.string.subjectsumit_correctcount), String.valueOf(correctcount)));
		tvTotalcount.setText(String.format(getString(R.string.subjectsumit_totalcount), String.valueOf(totalcount)));
	}

	@Override
	public void refresh(Object... param)
	{
	}
	
	private void initialize()
	{
		back_btn = (Button) findViewById(R.id.title_bt_left);
		back_btn.setOnClickListener(buttonClickListener);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(buttonClickListener);

		tvFinishcount = (TextView) findViewById(R.id.tvFinishcount);
		tvCorrectrate = (TextView) findViewById(R.id.tvCorrectrate);
		tvCorrectcount = (TextView) findViewById(R.id.tvCorrectcount);
		tvTotalcount = (TextView) findViewById(R.id.tvTotalcount);
		
	    dalUtil = new CourseUtil();
	}
	
	private final View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.title_bt_left:
			// Submit does the same as back here: it saves nothing and just closes the screen.
			case R.id.submit_btn:
				CourseSubjectSumitTestActivity.this.finish();
				CourseSubjectSumitTestActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
				break;				
			}
		}
	};	
}
