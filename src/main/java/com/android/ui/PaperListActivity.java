/*
 * Lists the exam papers of the course in CommonSetting.CourseId and lets the user start, view or
 * delete one. init queues a TS_PAPER_SEARCH_LIST task through BaseMainService and shows the
 * progress view. refresh later gets the task type in param[0] and the paper list in param[1],
 * binds a PaperAdapter and shows or hides the empty background. Tapping a row stores its paper id
 * in clickedPaperId and pops a start/view/delete menu over that row, and clicks on that menu come
 * back to onClick here. The one popupWindow field is shared by every path and is closed on scroll,
 * on each button or menu click, and on destroy.
 */
package com.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.adapter.PaperAdapter;
import com.android.common.util.CommonSetting;
import com.android.common.util.DensityUtil;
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

public class PaperListActivity extends TTActivity implements  OnClickListener
{  
	private View view;
	private Button back_btn;
	private Button createpaper_btn;
	private ListView listView;     	
	private View press;
	private View bg_empty;
	/**
	 * Used by DeletePaper to remove a paper before the list is reloaded.
	 */
	CourseUtil dalUtil;
	/**
	 * Copied from CommonSetting.CourseId in initialize and sent as the "courseid" parameter of
	 * each list request.
	 */
	int courseId=0;
	
	/**
	 * Paper id of the row last tapped, parsed from its listId text; it stays 0 until a row is
	 * tapped, and each popup action checks that it is above 0 before acting.
	 */
	int clickedPaperId=0;
	
	/**
	 * Holds the menu on screen, or null; dismissPopupWindow resets it to null so an old window is
	 * not reused.
	 */
	private PopupWindow popupWindow;
	private LinearLayout ll_popup_start;
	private LinearLayout ll_popup_view;
	private LinearLayout ll_popup_delete;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		view = getLayoutInflater().inflate(R.layout.activity_paperlist, null);

		setContentView(view);
		
		press=findViewById(R.id.progress);
		bg_empty=findViewById(R.id.bg_empty);
		
		back_btn = (Button)findViewById(R.id.title_bt_left);          
        
        back_btn.setOnClickListener(buttonClickListener);
        
        createpaper_btn = (Button)findViewById(R.id.title_bt_right);
        createpaper_btn.setText(R.string.paperlist_create);
        createpaper_btn.setOnClickListener(buttonClickListener);     
        
        // initialize looks up listView in the inflated layout, so it has to follow setContentView.
        initialize();

    }
    
    private void initialize() {
    	
    	dalUtil=new CourseUtil();   
    	
    	courseId=CommonSetting.CourseId;
    	
    	listView = (ListView)findViewById(R.id.listView);
    	  
    	// Wires the row click and scroll listeners, so listView must already be assigned here.
    	initPopupWindow();
	}
    
    @Override
    public void init() {
    	// The progress view stays visible until refresh hides it when the result arrives.
    	press.setVisibility(View.VISIBLE);
		HashMap<String, Object> hm=new HashMap<String, Object>();
		
		hm.put("courseid", courseId);
		hm.put("examedstatus", 2);
		Task ts = new Task(TaskType.TS_PAPER_SEARCH_LIST, hm);
		BaseMainService.newTask(ts);		
    }

	@Override
	protected void onDestroy() {
		// Closes the menu before the activity is torn down, so no popup window stays attached to
		// it.
		dismissPopupWindow();
		super.onDestroy();
	}



	@Override
	public void refresh(Object... param) {
		int type = (Integer) param[0];
		switch (type) {
			
			case TaskType.TS_PAPER_SEARCH_LIST:
				// A null list goes to the adapter as it is; the check below treats null and empty
				// alike and shows the empty background.
				List<BaseItemEntity>  lstPaper =(List<BaseItemEntity>)param[1];
				
				PaperAdapter resultadapter = new PaperAdapter(this, lstPaper);
				listView.setAdapter(resultadapter);
				press.setVisibility(View.GONE);
				if(lstPaper==null || lstPaper.size()==0){
					bg_empty.setVisibility(View.VISIBLE);
				}else{
					bg_empty.setVisibility(View.GONE);
				}
					
				break;	
		}

	}
	private void initPopupWindow() {
		// On each tap the previous menu is closed and a new one is built for the tapped row.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				String listId = ((TextView) view.findViewById(R.id.listId)).getText().toString();  
		    	// Taken from the listId text in the row, so that the popup actions know which
		    	// paper to use.
		    	clickedPaperId=TypeConvert.ToInt(listId);
		    	
				dismissPopupWindow();

				View contentView = View.inflate(getApplicationContext(),
						R.layout.popup_dopaper, null);

				ll_popup_start = (LinearLayout) contentView.findViewById(R.id.ll_popup_start);
				ll_popup_view = (LinearLayout) contentView.findViewById(R.id.ll_popup_view);
				ll_popup_delete = (LinearLayout) contentView.findViewById(R.id.ll_popup_delete);
				
				ll_popup_delete.setOnClickListener(PaperListActivity.this);
				ll_popup_view.setOnClickListener(PaperListActivity.this);
				ll_popup_start.setOnClickListener(PaperListActivity.this);
				
				LinearLayout ll_popup_container = (LinearLayout) contentView
						.findViewById(R.id.ll_popup_container);

				// Scales the menu from nothing to full size over 300 ms; with no pivot given it
				// grows from its top-left corner.
				ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
				sa.setDuration(300);

				Object obj = listView.getItemAtPosition(position);

				// The popup is 210dp wide and as tall as the tapped row plus 10dp; for example, a
				// row from top 100 to bottom 220 px gives 120 px plus the pixel value of 10dp from
				// DensityUtil.dip2px.
				int top = view.getTop(); 
				int bottom = view.getBottom();
				popupWindow = new PopupWindow(contentView,
						DensityUtil.dip2px(getApplicationContext(), 210), (bottom - top)
								+ DensityUtil.dip2px(getApplicationContext(), 10));
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				int[] location = new int[2];
				view.getLocationInWindow(location);

				// Placed at the row's position in the window, shifted 20 px right, so it covers
				// the row it belongs to.
				popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP,
						location[0] + 20, location[1]);
				ll_popup_container.startAnimation(sa);			
			
				
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动消失菜单
			}

			// Any scroll callback closes the menu, because a popup placed at fixed window
			// coordinates would no longer line up with its row.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滚动消失菜单
				dismissPopupWindow();
			}
		});		
	}
	private void dismissPopupWindow(){
		// Does nothing when no menu is showing, so callers can call it without checking first.
		if(popupWindow != null && popupWindow.isShowing()){
    		popupWindow.dismiss();
    		popupWindow = null;
    	}
	}
	
	private void listViewItemClicked(View view) {  
    	String listId = ((TextView) view.findViewById(R.id.listId)).getText().toString();  
    	int courseId=TypeConvert.ToInt(listId);  
    	String listTitle = ((TextView) view.findViewById(R.id.listTitle)).getText().toString(); 
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	/**
	 * Handles the title bar: the left button finishes with a slide animation, and the right one
	 * opens PaperCreateActivity with request code 1.
	 */
	private final OnClickListener buttonClickListener = new OnClickListener(){
		public void onClick(View v){
        	//判断是否有弹窗，如果有就隐藏掉
        	dismissPopupWindow();
			switch(v.getId())
	        {
	            case R.id.title_bt_left:       
	                finish();
	                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	                break;	
	            case R.id.title_bt_right:		    
		    		Intent it = new Intent();
		    		it.setClass(PaperListActivity.this, PaperCreateActivity.class);
		    		startActivityForResult(it, 1);
		    		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        }
		}
	};
	
	/**
	 * 重写onClick方法 */
	@Override
	public void onClick(View v) {
		// Each popup choice closes the menu first, and clickedPaperId keeps its value for the
		// chosen action.
		dismissPopupWindow();
		switch (v.getId()) {
		case R.id.ll_popup_start:
			//开始
			if(clickedPaperId>0){
				Intent itSubject = new Intent(this, CourseSubjectActivity.class);
				// Start and view open the same screen for the same paper and differ only in the
				// showtime index, Examination here and View below.
				itSubject.putExtra("showtime", CourseSubjectUtil.SubjectShowTime.Examination.getIndex());    
				itSubject.putExtra("paperid", clickedPaperId);
				startActivity(itSubject);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
			break;
		case R.id.ll_popup_view:
			if(clickedPaperId>0){
				Intent itSubject = new Intent(this, CourseSubjectActivity.class);
				itSubject.putExtra("showtime", CourseSubjectUtil.SubjectShowTime.View.getIndex());    
				itSubject.putExtra("paperid", clickedPaperId);
				startActivity(itSubject);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
			break;
		case R.id.ll_popup_delete:
			if(clickedPaperId>0){
				DeletePaper(clickedPaperId);				
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Asks for confirmation first; on OK the paper is deleted through CourseUtil and init reloads
	 * the list, and any exception shows a failure toast and leaves the list as it was. Cancel just
	 * closes the dialog.
	 */
	void DeletePaper(final int paperId){
		AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.paperlist_delete)
        .setMessage(R.string.paperlist_delete_checkfor)
        .setPositiveButton(R.string.btn_enter, new DialogInterface.OnClickListener() { 
          @Override
          public void onClick(DialogInterface dialog, int which) {
        	  try {
        		  dalUtil.DeletePaper(paperId);
        		  init();
        	  }catch (Exception e) {
        		  Toast.makeText(PaperListActivity.this, "删除试卷失败！", Toast.LENGTH_SHORT).show();
			}
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) { 
            
          }
        })
        .create();
		alertDialog.show();
    }
}
