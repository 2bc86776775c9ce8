/*
 * Shows the result of a submitted paper, loaded by the id in the "paperid" extra: its name, total
 * time and total score, the time used as two-digit minutes and seconds, and the score and the
 * right and wrong counts as progress bars. Both bars are scaled by percentOf. The back button
 * closes with RESULT_CANCELED and the right title button closes with RESULT_OK, which lets the
 * caller tell the two apart.
 */
package com.android.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.entity.SimulationPaperEntity;
import com.android.logic.TTActivity;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

public class CourseSubjectSumitPaperActivity extends TTActivity {
	private TextView title_tv;
	private TextView scoreView;
	private Button back_bt ,viewpaper_bt;
	public int paperId;
	
	CourseUtil dalUtil = null;
	SimulationPaperEntity paperInfo = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subjectsumitpaper);
        
    	title_tv = (TextView) this.findViewById(R.id.textView);
		title_tv.setText(R.string.profilebartitle);	
        dalUtil = new CourseUtil();
        
        paperId = getIntent().getIntExtra("paperid", 0);
        // Loaded on the UI thread before fillHeader and updateScoreAndRates, and both of them read
        // paperInfo without a null check.
        paperInfo =dalUtil.LoadPaperInfo(paperId);
        
        fillHeader();
        updateScoreAndRates();
    }
	
	/**
	 * Left empty: all loading on this screen happens in onCreate.
	 */
	@Override
	public void init()
	{

	}

	@Override
	public void refresh(Object... param)
	{
	}  	

	//填充页头
	private void fillHeader() {
		back_bt = (Button) findViewById(R.id.title_bt_left);
		back_bt.setOnClickListener(buttonClickListener);
		viewpaper_bt = (Button) findViewById(R.id.title_bt_right);
		viewpaper_bt.setText(R.string.paperlist_viewpaper);
		viewpaper_bt.setOnClickListener(buttonClickListener);
		
		TextView title = (TextView)findViewById(R.id.profileTitle);
		TextView info = (TextView)findViewById(R.id.profileInfo);
		title.setText(String.format(getResources().getString(R.string.profileTitle),paperInfo.getPapername()));
		// Example: a use time of 125 seconds gives minute 2 and second 5, shown as "02" and "05".
		int minute = paperInfo.getUsetime() / 60;
		int second = paperInfo.getUsetime() % 60;

		String MIN = minute < 10 ? ("0" + minute) :(""+minute);
		String SEC = second < 10 ? ("0"+second) :(""+second);
		
		info.setText(String.format(getResources().getString(R.string.profileInfo),paperInfo.getTotaltime(),
				paperInfo.getTotalscore(),MIN,SEC));
	}
	
	//更新比例额和分数
	private void updateScoreAndRates(){
		scoreView = (TextView)this.findViewById(R.id.scoreView);
		ProgressBar scoreBar = (ProgressBar)this.findViewById(R.id.scoreProgress);
		double score = paperInfo.getScore();
		// The score is cut to an int before it is scaled: a score of 7.5 out of 10 gives 7, so the
		// bar is at 70.
		scoreBar.setProgress(percentOf((int)score,paperInfo.getTotalscore()));
		// The text shows the full double, so it can differ from the bar, as in 7.5 against 70.
		scoreView.setText(""+score);
		int rCount= paperInfo.getCorrectcount();
		int wCount=paperInfo.getWrongcount();
		
		//设置正确题数和错误题数的个数
		TextView rView = (TextView)this.findViewById(R.id.scoreRightCount);
		TextView wView = (TextView)this.findViewById(R.id.scoreWrongCount);
		rView.setText(""+rCount);
		wView.setText(""+wCount);

		//设置正确和错误背景百分比
		ProgressBar pr = (ProgressBar)this.findViewById(R.id.profileRightProgress);
		ProgressBar pw = (ProgressBar)this.findViewById(R.id.profileWrongProgress);
		// The right and wrong bars are both scaled by the paper's subject count, not by how many
		// were answered.
		int totalCount = paperInfo.getSubjectcount();
		pr.setProgress(percentOf(rCount,totalCount));
		pw.setProgress(percentOf(wCount,totalCount));
	}
	
	private int percentOf(int cur ,int max){
		// Example: 3 of 7 gives 0.4286 × 100 = 42.86, which rounds to 43. With max 0 the float
		// division does not throw: 0/0 gives NaN, which rounds to 0, and a positive cur gives
		// infinity, which rounds to Integer.MAX_VALUE.
		return Math.round(((float)cur/(float)max)*100);
	}
	
	private final View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.title_bt_left:
			{
				// The result code is the only thing that tells the caller which button closed the
				// screen.
				CourseSubjectSumitPaperActivity.this.setResult(RESULT_CANCELED);
				CourseSubjectSumitPaperActivity.this.finish();
				CourseSubjectSumitPaperActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
				break;	
			case R.id.title_bt_right:{
				CourseSubjectSumitPaperActivity.this.setResult(RESULT_OK);
				CourseSubjectSumitPaperActivity.this.finish();
				CourseSubjectSumitPaperActivity.this.overridePendingTransition(
					    R.anim.push_right_in, R.anim.push_right_out);
			}
			}
		}
	};	  
}
