/*
 * Lists a chapter's subjects page by page and lets the user open one, or select several and delete
 * them. Pages are fetched on a five-thread pool. Each LoadPageThread run calls loadNextPage, which
 * leaves its result in lstNewItems, then posts an empty message so ShowPageHandler, on the main
 * thread, appends the page, rebuilds the adapter and restores the footer. Tapping the footer text
 * starts the next load. The title's right button steps the list through delete mode, select all
 * and select none by reading its own label, and showCheckBox is the shared flag that the handler
 * and the click handlers read.
 */
package com.android.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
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

public class SubjectSelectActivity extends ListActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Data access for chapter names, subject pages and deletes; it is created in onCreate before
	 * setUpViews reads the chapter name through it.
	 */
	private CourseUtil dalCourse = null;

	private ListView listView;
	private LinearLayout loading;
	private LinearLayout list_footer;
	private TextView tv_msg;
	// 线程池与线程大小
	private ExecutorService executorService;
	private static int THREADPOOL_SIZE = 5;
	// 每一页显示的数据条数
	private static int PAGE_SIZE = 10;
	/**
	 * Every subject loaded so far, in page order; each adapter is built on this list, and
	 * onItemClick and the delete dialog index into it.
	 */
	private List<BaseItemEntity> list;
	private Handler handler;
	private SelectSubjectAdapter adapter;

	private Button top_btn_left;
	private Button top_btn_right;
	private Button delete_btn;

	private TextView top_title;
	private ProgressDialog progressDialog;
	private View top_panel;
	/**
	 * True while the list is in delete mode; it is copied into each new adapter so a page loaded
	 * in that mode still shows check boxes.
	 */
	private boolean showCheckBox = false;

	/**
	 * Also serves as the page index passed to the next load, so the first load asks for page 0.
	 */
	private int loadedPages = 0; // 已加载页数
	private int courseId;
	private int chapterId;
	private CourseSubjectUtil.SubjectShowTime showtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subjectselect);

		dalCourse = new CourseUtil();

		setUpViews();// 初始化视图
		setUpListeners();// 初始化监听器
		// 开一个线程，去执行下载
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍等");
		progressDialog.setMessage("正在读取数据中!");

		// The handler is created here on the main thread, so its messages run there; it must exist
		// before the task is submitted, since the task posts to it.
		handler = new ShowPageHandler();
		executorService.submit(new LoadPageThread());

		// onCreate runs on the main thread, so the handler cannot dismiss the dialog before this
		// show has run, even if the load finishes first.
		progressDialog.show();
	}

	private void setUpViews() {
		// Inflated without a parent; it becomes the list footer that holds the load-more text and
		// the spinner.
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);

		listView = getListView();

		top_panel = findViewById(R.id.titleview);
		top_btn_left = (Button) top_panel.findViewById(R.id.title_bt_left);
		top_btn_right = (Button) top_panel.findViewById(R.id.title_bt_right);

		delete_btn = (Button) findViewById(R.id.delete_btn);

		top_title = (TextView) top_panel.findViewById(R.id.textView);

		Intent it = this.getIntent();
		// Missing extras fall back to 0 for both the show time index and the chapter id.
		showtime = CourseSubjectUtil.SubjectShowTime.getSubjectShowTime(it.getIntExtra("showtime", 0));
		chapterId = it.getIntExtra("chapterid", 0);
		top_title.setText(dalCourse.getChapterName(chapterId));
		courseId = CommonSetting.CourseId;

		top_btn_right.setText(getString(R.string.deleteitems));

		// The footer is added before any adapter is set, so onItemClick sees it as the row after
		// the last subject.
		listView.addFooterView(list_footer);
		list = new ArrayList<BaseItemEntity>();

		// The pool is created here, so onCreate must call setUpViews before it submits the first
		// LoadPageThread.
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
	}

	private void setUpListeners() {
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		top_btn_left.setOnClickListener(buttonClickListener);
		top_btn_right.setOnClickListener(buttonClickListener);
		delete_btn.setOnClickListener(buttonClickListener);
		tv_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 新开线程下载数据
				executorService.submit(new LoadPageThread());
				// ShowPageHandler reverses this swap once the page has been shown.
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
			};

		});
	}

	/**
	 * Used only as a task for the pool, so run executes on a pool thread; it hands over its result
	 * through lstNewItems, and the message it posts carries nothing.
	 */
	class LoadPageThread extends Thread {
		@Override
		public void run() {
			loadNextPage();
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
	}

	private final View.OnClickListener buttonClickListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 顶部标题左侧按钮，退出当前页面
			case R.id.title_bt_left:
				// In delete mode this button acts as done: it leaves the mode and restores the
				// right button's label and its own back image instead of closing the page.
				if (showCheckBox) {
					showCheckBox = false;
					// 隐藏列表复选框
					adapter.showCheckBox = false;
					adapter.notifyDataSetChanged();
					top_btn_right.setText(R.string.deleteitems);
					top_btn_left.setBackgroundResource(R.drawable.btn_back);
					delete_btn.setVisibility(View.GONE);
				} else {

					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				break;
			// 顶部标题右侧按钮，触发按钮
			case R.id.title_bt_right:
				if (adapter != null) {
					// The button's current label is the state: deleteitems enters delete mode,
					// then each tap alternates between selectitem_all and selectitem_none, giving
					// delete, all, none, all, and so on.
					String txt = top_btn_right.getText().toString();
					if (txt.equals(getString(R.string.deleteitems))) {
						showCheckBox = true;
						adapter.showCheckBox = true;
						adapter.notifyDataSetChanged();
						top_btn_right.setText(getString(R.string.selectitem_all));
						top_btn_left.setBackgroundResource(R.drawable.btn_ok);
						delete_btn.setVisibility(View.VISIBLE);

					} else if (txt.equals(getString(R.string.selectitem_all))) {
						if (adapter != null)
							adapter.checkAll();
						top_btn_right.setText(getString(R.string.selectitem_none));

					} else if (txt.equals(getString(R.string.selectitem_none))) {
						if (adapter != null)
							adapter.checkNone();
						top_btn_right.setText(getString(R.string.selectitem_all));
					}
				}
				break;
			case R.id.delete_btn:
				// The delete button is made visible only from the right-button branch, which runs
				// only once an adapter exists.
				DoDeleteItems();
				break;

			}
		}

	};

	// 下载数据
	private String filterSql = "";
	/**
	 * Result of the latest loadNextPage, written on a pool thread and read by ShowPageHandler; it
	 * is null after a failed load.
	 */
	List<BaseItemEntity> lstNewItems = null;

	/**
	 * Asks for page loadedPages with PAGE_SIZE rows. On an exception the stack trace is printed
	 * and no page is added.
	 */
	private void loadNextPage() {
		try {
			lstNewItems = dalCourse.LoadSelectSubjectList(courseId, chapterId, filterSql,
					showtime, loadedPages, PAGE_SIZE);

		} catch (Exception e) {
			e.printStackTrace();
			lstNewItems = null;
		}
	}

	private void DoDeleteItems() {
		// A null or empty selection shows a toast instead of the confirm dialog.
		final ArrayList<BaseItemEntity> lstSubject = adapter.GetSelectItems();
		if (lstSubject != null && lstSubject.size() > 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(SubjectSelectActivity.this)
					.setTitle(getString(R.string.deleteitems))
					.setMessage(getString(R.string.checkfordelete))
					.setPositiveButton(R.string.base_yes_btn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									for (BaseItemEntity item : lstSubject) {
										// In the collection view a subject is removed from the
										// collection; in every other view it is removed from the
										// wrong-answer list.
										if (showtime == CourseSubjectUtil.SubjectShowTime.TestInCollect)
											dalCourse.DoDeleteCollectSubject(TypeConvert.ToInt(item.getKey()));
										else
											dalCourse.DoDeleteWrongSubject(TypeConvert.ToInt(item
													.getKey()));
										// Each deleted item is also dropped from list, and the
										// adapter is notified once after the loop; loadedPages is
										// left as it is.
										list.remove(item);
									}
									adapter.notifyDataSetChanged();
								}
							})
					.setNegativeButton(R.string.base_no_btn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
			alertDialog.show();
		} else {
			Toast.makeText(this, "至少要选择一个条目！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false reports the long press as not handled.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer's row comes after the last item and is no subject.
		if (position >= list.size())
			return;
		if (showCheckBox) {
			// In delete mode a tap only flips that row's check box.
			adapter.toggle(view, position);

		} else {
			BaseItemEntity subjectInfo = list.get(position);
			Intent itSubject = new Intent(this, CourseSubjectActivity.class);
			// The subject page receives the same show time and chapter, plus the tapped subject's
			// key converted to an int.
			itSubject.putExtra("showtime", this.showtime.getIndex());
			itSubject.putExtra("chapterid", this.chapterId);
			itSubject.putExtra("subjectid", TypeConvert.ToInt(subjectInfo.getKey()));
			this.startActivity(itSubject);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	class ShowPageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 有数据情况
			if (lstNewItems != null && lstNewItems.size() > 0) {
				// 已加载页数增加
				loadedPages++;
				// An empty page leaves loadedPages unchanged, so the next tap asks for the same
				// page again.
				list.addAll(lstNewItems);
			}
			// A fresh adapter is built for every message, even when nothing new arrived, and it
			// carries over the current delete-mode flag.
			adapter = new SelectSubjectAdapter(SubjectSelectActivity.this, list);
			adapter.showCheckBox = showCheckBox;
			listView.setAdapter(adapter);
			// 每次定位到这次刷新的第一条
			listView.setSelection(Math.max(loadedPages - 1, 0) * PAGE_SIZE);

			// After 2 pages of 10, the selection moves to position (2-1)*10 = 10.
			progressDialog.dismiss();
			// Hides the spinner and shows the load-more text again, ready for the next tap.
			loading.setVisibility(View.GONE);
			tv_msg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pool from taking new loads; a load that is already running is not interrupted.
		executorService.shutdown();
	}
}
