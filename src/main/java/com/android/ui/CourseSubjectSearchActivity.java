/*
 * Searches the subjects of the course set in CommonSetting.CourseId by the typed text and shows
 * the matches a page at a time. The search button or the footer text hands a LoadPageThread to the
 * thread pool. On a pool thread, loadNextPage queries CourseUtil and stores the page in
 * lstNewItems. An empty message then brings ShowPageHandler onto the UI thread, where the page is
 * appended to list and a new adapter is set. The isloading flag lets only one load run at a time,
 * because each load reads and advances the shared cursor minsubjectid.
 */
package com.android.ui;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.adapter.SelectSubjectAdapter;
import com.android.common.util.CommonSetting;
import com.android.common.util.TypeConvert;
import com.android.entity.BaseItemEntity;
import com.android.module.util.CourseSubjectUtil;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint({ "HandlerLeak", "ShowToast" }) 
public class CourseSubjectSearchActivity extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	// Keeps the search cursor between calls: loadNextPage reads curSearchSubjectId back from it
	// after each query, so one instance must serve every page of a search.
	private CourseUtil dalCourse = null;
	private int loadedPages = 0;//已加载页数
	// Both the row limit passed to the query and the step handleMessage uses to scroll to the
	// newest page.
	private static int PAGE_SIZE = 10;
	private static int THREADPOOL_SIZE = 5;	
	// minsubjectid is the cursor for the next query: 0 starts from the first match, and later it
	// is whatever curSearchSubjectId the last successful query left.
	private int courseId,minsubjectid=0;
	private boolean isloading = false; // a load runs: the cursor, the page and the list are shared
	// Hands a page from the pool thread to ShowPageHandler: loadNextPage writes it before the
	// message is sent, and handleMessage reads it.
	List<BaseItemEntity> lstNewItems=null;
	
	private ListView listView;
	//列表
	private List<BaseItemEntity> list;
	//列表适配器
	private SelectSubjectAdapter adapter;
	//当前线程池
	private ExecutorService executorService;
	//列表页脚
	private LinearLayout list_footer;
	private LinearLayout loading;
	private TextView tv_msg;	
	
	private EditText searchText;
	
	private Button top_btn_left, search_btn;
	private View top_panel; // 标题栏
	private ProgressDialog progressDialog; // 请稍候
	private Handler handler;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_coursesubjectsearch);
    	
    	dalCourse = new CourseUtil();
    	
        setUpViews();  
        setUpListeners();  
	    
    	//Loading窗口
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setTitle("请稍等");
	    progressDialog.setMessage("正在读取数据中!");
	    //流程事件
	    handler = new ShowPageHandler();
    }
    
    private void setUpViews() {
    	//刷新页脚
        list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
        loading = (LinearLayout) list_footer.findViewById(R.id.loading);

        listView = this.getListView(); 

        searchText = (EditText) this.findViewById(R.id.edit_search);
        search_btn = (Button) this.findViewById(R.id.search_btn);
        search_btn.setOnClickListener(buttonClickListener);

        top_panel = this.findViewById(R.id.titleview);
        top_btn_left = (Button) top_panel.findViewById(R.id.title_bt_left);
        
        //获取测试的课程
        courseId = CommonSetting.CourseId;
        //添加刷新页脚
    	listView.addFooterView(list_footer);
    	//初始化列表
    	list = new ArrayList<BaseItemEntity>();
    	//初始化线程池
    	executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
    }

    private void setUpListeners() {
    	listView.setOnItemClickListener(this);
    	listView.setOnItemLongClickListener(this);
    	top_btn_left.setOnClickListener(buttonClickListener);
    	
    	tv_msg.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				if (isloading)
					return;
				isloading = true;
		       	//添加额外的线程获取下一页数据
				executorService.submit(new LoadPageThread());
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
			} 
		}); 
    }
    
    private void loadNextPage()
    {
		// Read on the pool thread; empty text is passed on as is, and what it matches is up to
		// LoadSearchSubjectList.
		String searchchar = searchText.getText().toString().trim();
		
		try {
			lstNewItems = dalCourse.LoadSearchSubjectList(courseId, searchchar,minsubjectid,PAGE_SIZE);
			// Moved only after a query succeeds, so after an exception the next tap asks for the
			// same page again.
			minsubjectid=dalCourse.curSearchSubjectId;
		} catch (final Exception e) {
			e.printStackTrace();
			// A failed load adds no page; the toast is shown on the UI thread.
			lstNewItems = null;
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(CourseSubjectSearchActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}   
    }
        
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		// position indexes list directly, because there is no header; the footer comes after
		// the last item and is no subject.
		if (position >= list.size())
			return;
		BaseItemEntity subjectInfo = list.get(position);
		
		Intent itSubject = new Intent(CourseSubjectSearchActivity.this,
				CourseSubjectActivity.class);
		// The subject screen is opened in the Test show time, with the chapter looked up from the
		// subject id.
		itSubject.putExtra("showtime", CourseSubjectUtil.SubjectShowTime.Test.getIndex());
    	int subjectid = TypeConvert.ToInt(subjectInfo.getKey());
    	itSubject.putExtra("chapterid", dalCourse.getChapterIdOfSubject(subjectid));
    	itSubject.putExtra("subjectid", subjectid);		
		startActivity(itSubject);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);		
	}    
       
    class ShowPageHandler extends Handler
	{
    	public void handleMessage(final Message msg)
		{
	        // A null or empty page leaves list and loadedPages unchanged. The adapter is still
	        // rebuilt and the loading UI is still reset below.
	        if (lstNewItems != null && lstNewItems.size() > 0)
	        {       	       	
	        	// Counts only pages that brought rows, so a search with no matches keeps
	        	// loadedPages at 0 and the selection at row 0.
	        	loadedPages ++;
	        	list.addAll(lstNewItems);
	        }
	        
	        // Setting a new adapter redraws the list from the top, which is why setSelection
	        // follows.
	        adapter = new SelectSubjectAdapter(CourseSubjectSearchActivity.this, list);
	        adapter.showCheckBox = false;
			listView.setAdapter(adapter);
			// Example with PAGE_SIZE 10 and loadedPages 3: the selection is 10*2 = 20, the new page's first row.
			listView.setSelection(PAGE_SIZE*Math.max(loadedPages-1, 0));
			
			// Cleared only after the page is merged, on the UI thread, so the next tap cannot run
			// against a half-updated list.
			isloading = false;
			progressDialog.dismiss();
			
			loading.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
		}
	}
	
    class LoadPageThread extends Thread
	{
		public void run()
		{
			loadNextPage();
			
			// The message carries no data; handleMessage takes the page from lstNewItems.
			Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
		}
	}
    
	private final View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// title bar
			case R.id.title_bt_left:
				CourseSubjectSearchActivity.this.finish();      
				CourseSubjectSearchActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);	
				break;	
			case R.id.search_btn:
				if (isloading)
					break;
				isloading = true;
				// Setting the cursor to 0 makes the search start again from the first match, in a list of its own.
				minsubjectid = 0;
				loadedPages = 0;
				// A new list instead of clear(), so the adapter on screen keeps its old rows until
				// handleMessage sets an adapter over the new list.
				list = new ArrayList<BaseItemEntity>();
				executorService.submit(new LoadPageThread());
				progressDialog.show();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool takes no new loads after this, but a load already running still finishes.
		executorService.shutdown();
	}
}
