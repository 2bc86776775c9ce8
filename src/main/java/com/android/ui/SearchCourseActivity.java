/*
 * Searches courses as the user types and returns the tapped course's id as the activity result.
 * Each non-empty edit either sends a TS_EXAM_SEARCH_COURSE task with classid, subclassid and the
 * trimmed text, or, while a request is pending, keeps the text in searchingNextChar. refresh binds
 * the results and then either searches the kept text or marks the search idle, so typing fast does
 * not queue one request per keystroke.
 */
package com.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.adapter.CourseAdapter;
import com.android.common.util.TypeConvert;
import com.android.entity.BaseItemEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.tbdexam.R;

import java.util.HashMap;
import java.util.List;

public class SearchCourseActivity extends TTActivity 
{  
	private final String TAG="SearchCourseActivity";
	
	private Button cancel_btn;
	private EditText searchText;
	private ListView listView;     	
	
	/**
	 * Read from the launching intent, defaulting to 0, and sent as strings with each search.
	 */
	private int classid;
	private int subclassid;
	
	
	/**
	 * Text of the request in flight; empty means no request is pending.
	 */
	private String searchingChar="";
	/**
	 * Latest text typed while a request was in flight, waiting to be searched; empty when there is
	 * none.
	 */
	private String searchingNextChar="";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchcourse);      
        
        cancel_btn = (Button)findViewById(R.id.cancel_btn);          
        cancel_btn.setOnClickListener(buttonClickListener);  
        
        Intent it = getIntent();
        classid = it.getIntExtra("classid", 0); 
        subclassid = it.getIntExtra("subclassid", 0); 
        
        initialize();

    }

	private final OnClickListener buttonClickListener = new OnClickListener(){
		public void onClick(View v){
			switch(v.getId())
	        {
	            case R.id.cancel_btn:       
	                finish();
	                break;
	        }
		}
	};
    private void initialize() {  

    	
		searchText = (EditText) findViewById(R.id.edit_search);

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editer) {
				Log.d(TAG,"afterTextChanged");
				
			}

			@Override
			public void beforeTextChanged(CharSequence value, int start,
					int count, int after) {
				Log.d(TAG,"beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence value, int start,
					int before, int count) {
				Log.d(TAG,"onTextChanged");
				
				// Clearing the field hides the list instead of searching for an empty string, and
				// drops the text waiting for an in-flight search.
				if (value.length()==0){
					searchingNextChar="";
					listView.setAdapter(null);
					listView.setVisibility(View.GONE);
				}else{
					
					// a search is still running: remember the text and search it once the result is in
					if (searchingChar.length()>0){
						searchingNextChar=value.toString().trim();
					}else{
						Search(value.toString().trim());
					}
				}
				
			}

		});

    	
    	
    	listView = (ListView)findViewById(R.id.listView);   
    	listView.setOnItemClickListener(new OnItemClickListener() {  

		    @Override  
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		    	// Rows whose id is -1 are ignored.
		    	if (id != -1){
			    	Log.i("TAG", "显示大类");  
			    	listViewItemClicked(view);		    	
		    	}
		    }  
		 });  
    	
    }
    
    @Override
    public void init() {
    	InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
    	// Raises the soft keyboard for the search field.
    	imm.showSoftInput(searchText, 0);
    }
    
    private void Search(String searchChar)
	{
    	// Setting searchingChar marks a request as pending, and clearing searchingNextChar drops
    	// any kept text because it is being searched now.
    	searchingChar=searchChar;
    	searchingNextChar="";
    	
    	HashMap<String,String>  hm=new HashMap<String,String>(); 
		hm.put("classid", String.valueOf(classid));
		hm.put("subclassid", String.valueOf(subclassid));
		hm.put("findchar", searchingChar);
		Task ts=new Task(TaskType.TS_EXAM_SEARCH_COURSE,hm);
		BaseMainService.newTask(ts);
	}
	   
	public void refresh(Object... param){
        int type = (Integer)param[0];
        switch(type)
        {

        case TaskType.TS_EXAM_SEARCH_COURSE:
			List<BaseItemEntity> lstCourse =(List<BaseItemEntity>) param[1];
			
			CourseAdapter resultadapter = new CourseAdapter(this, lstCourse);	
			listView.setAdapter(resultadapter);
			
			// For example, while "a" is searching the user types "ab", so "ab" is kept; when the
			// "a" result arrives it is shown and "ab" is searched next. If the kept text equals
			// the one just answered, no new request is sent and the search goes idle.
			if (searchingNextChar.length()>0 && !searchingNextChar.equals(searchingChar)){
				Search(searchingNextChar);
			}else{
				searchingChar="";
			}		
			// A field cleared while the search was in flight keeps the list hidden.
			listView.setVisibility(searchText.length()>0 ? View.VISIBLE : View.GONE);
			break;
        
        }	
        
	} 

    private void listViewItemClicked(View view) {  
    	String listId = ((TextView) view.findViewById(R.id.listId)).getText().toString();  
    	if (listId.length()>0){    		
    		// The parsed course id itself becomes the result code, with no data intent; a row with
    		// an empty listId leaves the activity open.
    		setResult(TypeConvert.ToInt(listId));
    		finish();
    	}
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "刷新");
		menu.add(0, 2, 0, "退出");
		return super.onCreateOptionsMenu(menu);
	} 
}
