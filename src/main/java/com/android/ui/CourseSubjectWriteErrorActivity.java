/*
 * Lets the user report an error in one subject, given by the "subjectid" extra, as one of two
 * error types chosen by radio button plus a note. initialize binds the views and creates dalUtil.
 * init then loads any report already stored for the subject into the form. Submit checks the note,
 * saves it through WriteSubjectError and closes only on success. Back closes without saving.
 */
package com.android.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.entity.WriteErrorEntity;
import com.android.logic.TTActivity;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

public class CourseSubjectWriteErrorActivity extends TTActivity {
    private Button back_btn, submit_btn;
    RadioButton rbErrObject0, rbErrObject1;
	private View view;
    
    private EditText etNote;
    
    public int errorId = 0,subjectId;
    CourseUtil dalUtil = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = getLayoutInflater().inflate(R.layout.activity_subjectwriteerror, null);
        setContentView(view);
        
        initialize();
    }
	
	@Override
	public void init()
	{
		subjectId = getIntent().getIntExtra("subjectid", 0);
		// A null result means no report is stored yet, and the form keeps its layout defaults.
		WriteErrorEntity item = dalUtil.LoadSubjectError(subjectId);
		if(item != null)
		{
			// Type 0 checks the first button and any other value the second, matching how
			// UpdateWriteError maps the buttons back to 0 or 1 when saving.
			if(item.getErrortype() == 0)
				rbErrObject0.setChecked(true);
			else
				rbErrObject1.setChecked(true);
			etNote.setText(item.getErrortext());
		}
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

		etNote = (EditText) findViewById(R.id.etNote);
		rbErrObject0 = (RadioButton) findViewById(R.id.rbErrObject0);
		rbErrObject1 = (RadioButton) findViewById(R.id.rbErrObject1);
		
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
				CourseSubjectWriteErrorActivity.this.finish();
				CourseSubjectWriteErrorActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.submit_btn:
				// The screen stays open when the note is empty or the save throws, so the user can
				// correct the input.
				if (UpdateWriteError())
				{
					CourseSubjectWriteErrorActivity.this.finish();
					CourseSubjectWriteErrorActivity.this.overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				}
				break;
			}
		}
	};
	
	//提交题目纠错
	private boolean UpdateWriteError()
	{
		boolean flag = false;
		String txt = etNote.getText().toString();
		// The note is not trimmed, so text of spaces only passes this check.
		if (txt.length() == 0)
		{
			Toast.makeText(getApplicationContext(), "请输入纠错的文字！",
					Toast.LENGTH_SHORT).show();
		} else
		{
			try
			{
				// If neither button is checked, type 1 is saved.
				int type = rbErrObject0.isChecked() ? 0 : 1;
				dalUtil.WriteSubjectError(subjectId, type,txt);
				flag = true;
			} catch (Exception e)
			{
				// A failed save shows the exception message and leaves flag false.
				Toast.makeText(getApplicationContext(), e.getMessage(),
						Toast.LENGTH_SHORT).show();
			} 
		}
		
		return flag;
	}    
}
