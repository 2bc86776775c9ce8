/*
 * Lets the user pick one of five font sizes and returns the choice as the activity result code.
 * onCreate ticks the row for the size passed in the "fontsize" extra, and the shared click
 * listener sets the result and finishes.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.logic.TTActivity;
import com.android.tbdexam.R;

public class SubjectFontSizeActivity extends TTActivity 
{  
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectfontsize);        
        
        TextView tvTitle=(TextView)findViewById(R.id.textView);
        tvTitle.setText(R.string.subjectsetting_fontsize);
        
        TextView tvback=(TextView)findViewById(R.id.title_bt_left);
        tvback.setOnClickListener(buttonClickListener);
        
        View row1 = findViewById(R.id.more_page_row1);
        row1.setOnClickListener(buttonClickListener);

        View row2 = findViewById(R.id.more_page_row2);
        row2.setOnClickListener(buttonClickListener);

        View row3 = findViewById(R.id.more_page_row3);
        row3.setOnClickListener(buttonClickListener);
        
        View row4 = findViewById(R.id.more_page_row4);
        row4.setOnClickListener(buttonClickListener);
        
        View row5 = findViewById(R.id.more_page_row5);
        row5.setOnClickListener(buttonClickListener);
        
        // Values 1 to 5 tick their own row, and any other value, or a missing extra (default 2),
        // ticks row 2; for example, 7 matches no branch, so img_select2 gets the tick.
        int fontsize=2;
        
        Intent it = getIntent();
        fontsize = it.getIntExtra("fontsize", 2);
        
        ImageView imgview=null;
        if (fontsize==1){
        	imgview = (ImageView)findViewById(R.id.img_select1); 
        }else if (fontsize==2){
        	imgview = (ImageView)findViewById(R.id.img_select2); 
        }else if (fontsize==3){
        	imgview = (ImageView)findViewById(R.id.img_select3); 
        }else if (fontsize==4){
        	imgview = (ImageView)findViewById(R.id.img_select4); 
        }else if (fontsize==5){
        	imgview = (ImageView)findViewById(R.id.img_select5); 
        }
        if (imgview==null){
        	imgview=(ImageView)findViewById(R.id.img_select2);
        }
        imgview.setImageDrawable(getResources().getDrawable(R.drawable.ok));
    }

   
	@Override
	public void refresh(Object... param) {
	}
	
	public void init() {
		
    }
	/**
	 * Row N sets result code N, from 1 to 5, which does not collide with RESULT_OK (-1) or
	 * RESULT_CANCELED (0); the back button sets RESULT_CANCELED. Every click then finishes with a
	 * right-slide transition.
	 */
	private final OnClickListener buttonClickListener = new OnClickListener(){
		public void onClick(View v){
			
			switch(v.getId())
	        {
	            case R.id.title_bt_left:   
	            	setResult(RESULT_CANCELED);
	                break;
	            case R.id.more_page_row1:   
	            	setResult(1);
	                break;	   
	            case R.id.more_page_row2:   
	            	setResult(2);
	                break;	  
	            case R.id.more_page_row3:   
	            	setResult(3);
	                break;	   
	            case R.id.more_page_row4:   
	            	setResult(4);
	                break;	  
	            case R.id.more_page_row5:   
	            	setResult(5);
	                break;
	        }
			finish();
	        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	
}
