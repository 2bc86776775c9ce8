/*
 * Runs course downloads as a chain behind a loading screen: chapters, then outline, then subjects.
 * init queues the stage named by the intent's tasktype. Each time a stage succeeds, refresh queues
 * the next one with the same course id and type, so starting at chapters runs all three stages and
 * starting at outline runs two. On code 0 (failure) or 2 (network error) the screen closes with
 * result 51, 52 or 53 for the stage that failed and shows a toast. Back is swallowed so the chain
 * cannot be cut short.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.tbdexam.R;

import java.util.HashMap;

/**
 * 载入加载层
 * 
 */
public class DownloadActivity extends TTActivity {

	private TextView loading_tv;
	private int courseId = 0;
	private int courseType = 0;
	private int taskType = 0;
	/**
	 * A raw map, replaced with a new one for every stage that is queued.
	 */
	private HashMap params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading);

		Intent it = this.getIntent();

		courseId = it.getIntExtra("courseid", 0);
		courseType = it.getIntExtra("coursetype", 0);

		// If this value matches none of the three cases in init, no task is queued.
		taskType = it.getIntExtra("tasktype", 0);

		loading_tv = (TextView) findViewById(R.id.loadingTips);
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

	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		switch (this.taskType) {
		case TaskType.TS_EXAM_DOWNLOAD_CHAPTER:
			this.loading_tv.setText(R.string.downloadchapter);
			params = new HashMap();
			// The chapter stage sends only courseid. The later stages also send coursetype.
			params.put("courseid", this.courseId);

			Task ts = new Task(TaskType.TS_EXAM_DOWNLOAD_CHAPTER, params);
			BaseMainService.newTask(ts);
			break;
		case TaskType.TS_EXAM_DOWNLOAD_OUTLINE:
			this.loading_tv.setText(R.string.downloadoutline);
			params = new HashMap();

			params.put("courseid", this.courseId);
			params.put("coursetype", this.courseType);
			Task ts1 = new Task(TaskType.TS_EXAM_DOWNLOAD_OUTLINE, params);
			BaseMainService.newTask(ts1);

			break;
		case TaskType.TS_EXAM_DOWNLOAD_SUBJECT:
			this.loading_tv.setText(R.string.downloadsubject);
			params = new HashMap();

			params.put("courseid", this.courseId);
			params.put("coursetype", this.courseType);
			Task ts3 = new Task(TaskType.TS_EXAM_DOWNLOAD_SUBJECT, params);
			BaseMainService.newTask(ts3);

			break;

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param) {
		int type = (Integer) param[0];
		switch (type) {
		case TaskType.TS_EXAM_DOWNLOAD_CHAPTER:
			// param[2] is the check code: 0 means failure, 2 means network error, and any other
			// value means success.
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
				// On success the outline stage is queued with a fresh parameter map.
				params = new HashMap();
				params.put("courseid", this.courseId);
				params.put("coursetype", this.courseType);

				Task ts = new Task(TaskType.TS_EXAM_DOWNLOAD_OUTLINE, params);
				BaseMainService.newTask(ts);

			}
			break;
		case TaskType.TS_EXAM_DOWNLOAD_OUTLINE:
			int check_outlinecode = (Integer) param[2];
			if (check_outlinecode == 0) {
				setResult(52, null);
				this.finish();
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.downloadoutline_fail),
						Toast.LENGTH_LONG).show();
			} else if (2 == check_outlinecode) {
				setResult(52, null);
				this.finish();
				Toast.makeText(this,
						getResources().getString(R.string.neterror),
						Toast.LENGTH_LONG).show();
			} else {

				params = new HashMap();

				params.put("courseid", this.courseId);
				params.put("coursetype", this.courseType);
				Task ts = new Task(TaskType.TS_EXAM_DOWNLOAD_SUBJECT, params);
				BaseMainService.newTask(ts);
			}
			break;
		case TaskType.TS_EXAM_DOWNLOAD_SUBJECT:
			// Only the subject stage also handles a null check code; it is treated like a network
			// error, closing with result 53 and an empty intent.
			if (param[2] != null) {

				// On success no result is set, so the caller receives the Activity default,
				// RESULT_CANCELED.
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
					// The last stage is in: the download is done.
					this.finish();
				}

			} else {
				Intent it_subject = new Intent();

				setResult(53, it_subject);
				this.finish();
				Toast.makeText(this,
						getResources().getString(R.string.neterror),
						Toast.LENGTH_LONG).show();
			}
			break;

		}

	}

}
