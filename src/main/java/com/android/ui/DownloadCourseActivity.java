/*
 * Shows a progress screen while a course is downloaded, starting at either the chapter stage or
 * the subject stage as the intent chooses. initialize queues the first task directly from
 * onCreate, using the course id and type held in CommonSetting. When refresh sees success, it
 * creates a DownloadListener with the progress bar, the text view and the intent's course id and
 * type, and the download carries on from there. The Activity lifecycle pauses, resumes and stops
 * that listener's downloader. The stop button stops it and closes the screen, while Back is
 * swallowed.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.listener.DownloadListener;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.tbdexam.R;

import java.util.HashMap;

/**
 * 下载课程内容
 * 
 * 
 */
public class DownloadCourseActivity extends TTActivity {

	private TextView loading_tv;
	private ProgressBar progressBar;
	private Button btnstop = null;
	private int courseId = 0;
	private int courseType = 0;
	/**
	 * Passed to DownloadListener after both the chapter and the subject stage.
	 */
	private boolean rebuild = false;//重新构建目录
	private String filterOfSubject = "";
	private int taskType = TaskType.TS_EXAM_DOWNLOAD_CHAPTER;
	DownloadListener downloadListener=null;	
	
	private HashMap params;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.downloadprogress);

		Intent it = this.getIntent();
		courseId = it.getIntExtra("courseid", 0);
		courseType = it.getIntExtra("coursetype", 0);

		taskType = it.getIntExtra("tasktype", TaskType.TS_EXAM_DOWNLOAD_CHAPTER);
		rebuild=it.getBooleanExtra("rebuild", false);
		if (taskType == TaskType.TS_EXAM_DOWNLOAD_SUBJECT) {
			// Read only for the subject task; for any other type it stays an empty string.
			filterOfSubject = it.getStringExtra("filterOfsubject");
		}

		loading_tv = (TextView) findViewById(R.id.loadingTips);
		progressBar = (ProgressBar) findViewById(R.id.progressBar2);
		btnstop = (Button) findViewById(R.id.btnStop);
		// The stop button is optional: if the layout has no btnStop, no click listener is set.
		if (btnstop != null) {
			btnstop.setOnClickListener(buttonClickListener);
		}

		initialize();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			/* 防止用户中途取消 */
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initialize() {
		this.loading_tv.setText(R.string.downloadloading);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The queued task uses CommonSetting's course values. The courseId and courseType read
		// from the intent go only to DownloadListener.
		params.put("courseid", CommonSetting.CourseId);
		params.put("coursetype", CommonSetting.CourseType);

		Task ts = new Task(this.taskType, params);
		BaseMainService.newTask(ts);
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {
		int type = (Integer) param[0];
		switch (type) {
		case TaskType.TS_EXAM_DOWNLOAD_CHAPTER:
			// Check code 0 means failure and 2 means network error. Either one closes the screen
			// with result 51.
			int check_chaptercode = (Integer) param[2];
			if (check_chaptercode == 0) {
				setResult(51, null);
				this.finish();
				Toast.makeText(
						this,
						getResources().getString(
								R.string.downloadchapter_fail),
						Toast.LENGTH_LONG).show();
			} else if (2 == check_chaptercode) {
				setResult(51, null);
				this.finish();
				Toast.makeText(this,
						getResources().getString(R.string.neterror),
						Toast.LENGTH_LONG).show();
			} else {
				// The listener takes over the download. Its downloader is what onPause, onResume,
				// onDestroy and the stop button control.
				downloadListener = new DownloadListener(this,
						progressBar, loading_tv,
						courseId, courseType, CommonSetting.District,rebuild);
				break;
			}
			break;
		case TaskType.TS_EXAM_DOWNLOAD_SUBJECT:
			// A null check code closes the screen with result 53 and shows no message.
			if (param[2] != null) {
				int check_subjectcode = (Integer) param[2];
				if (check_subjectcode == 0) {
					setResult(53, null);
					this.finish();
					Toast.makeText(
							this,
							getResources().getString(
									R.string.downloadsubject_fail),
							Toast.LENGTH_LONG).show();
				} else if (2 == check_subjectcode) {
					setResult(53, null);
					this.finish();
					Toast.makeText(this,
							getResources().getString(R.string.neterror),
							Toast.LENGTH_LONG).show();
				} else {
					downloadListener = new DownloadListener(this,
							progressBar, loading_tv,
							courseId, courseType, CommonSetting.District,
							filterOfSubject,rebuild);

				}

			} else {

				setResult(53, null);
				this.finish();
			}
			break;

		}

	}
 
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only when a listener exists and it already holds a downloader.
		if (downloadListener != null&&downloadListener.downloader!=null) {
			downloadListener.downloader.resume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the transfer while the screen is not in the foreground.
		if (downloadListener != null) {
			downloadListener.downloader.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Errors from Stop are printed and ignored, so super.onDestroy still runs.
		try {
			if (downloadListener != null) {
				downloadListener.downloader.Stop();
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
		super.onDestroy();
	}
	
	/* 监听事件 */
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnStop:
				// Performs the same stop as onDestroy. The screen closes even if stopping throws,
				// and no result is set.
				try {
					if (downloadListener != null) {
						downloadListener.downloader.Stop();
					}
				} catch (Exception x) {
					x.printStackTrace();
				}
				DownloadCourseActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
