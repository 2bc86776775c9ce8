/*
 * Lets the user write a new note for one subject or edit an existing one, and shows a note list as
 * HTML in a WebView. init reads the subject id from the intent and queues a
 * TS_EXAM_SEARCH_WRITENOTE task. refresh loads the returned HTML into the WebView and hides the
 * progress view. Script in that page can call doedititem, which puts a note's id and text into the
 * editor, so the next submit modifies that note instead of writing a new one. The two radio
 * buttons choose whether the list query asks for the user's own notes (isnetnote 0) or other notes
 * (isnetnote 1).
 */
package com.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import java.util.HashMap;

/**
 * 编写笔记
 */
public class CourseSubjectWriteNoteActivity extends TTActivity {
	private View view;
	public int subjectId;
	private WebView wb;
	private Button back_btn;
	private Button submit_btn;
	private TextView tvTitle;
	private EditText etNote;
	private View press;
	Handler handler = new Handler();
	/**
	 * A value of 0 makes submit create a note. A positive id, set by doedititem, makes submit
	 * modify that note. A successful submit resets it to 0.
	 */
	public int noteId = 0;// 默认为写入新笔记

	/**
	 * Assigned at the end of initialize, so it is null until onCreate has run.
	 */
	CourseUtil dalUtil = null;
	RadioButton rbOtherNote = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, which is why it comes ahead
		// of the inflate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		view = getLayoutInflater().inflate(R.layout.activity_subjectwritenote,
				null);
		setContentView(view);
		this.initialize();

	}

	private void initialize() {
		back_btn = (Button) findViewById(R.id.title_bt_left);
		back_btn.setOnClickListener(buttonClickListener);

		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(buttonClickListener);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etNote = (EditText) findViewById(R.id.etNote);

		RadioButton rbMyNote = (RadioButton) findViewById(R.id.rbMyNote);
		rbMyNote.setOnCheckedChangeListener(checkedChangeListener);

		rbOtherNote = (RadioButton) findViewById(R.id.rbOtherNote);
		rbOtherNote.setOnCheckedChangeListener(checkedChangeListener);

		wb = (WebView) findViewById(R.id.wb);
		wb.getSettings().setJavaScriptEnabled(true);
		// Script in the loaded HTML reaches WriteNoteWebInterface under the name myInterfaceName.
		wb.addJavascriptInterface(new WriteNoteWebInterface(this),
				"myInterfaceName");

		press = findViewById(R.id.progress);

		dalUtil = new CourseUtil();
	}

	@Override
	public void init() {
		subjectId = getIntent().getIntExtra("subjectid", 0);

		LoadNoteList(false);
	}

	/**
	 * Always asks for page 1. isNetNote is sent as 1 or 0, and the login user name from
	 * CommonSetting is sent as userid.
	 */
	private void LoadNoteList(boolean isNetNote) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("subjectid", subjectId);
		params.put("userid", CommonSetting.loginUserName);
		params.put("isnetnote", isNetNote ? 1 : 0);
		params.put("pageindex", 1);
		Task ts = new Task(TaskType.TS_EXAM_SEARCH_WRITENOTE, params);
		BaseMainService.newTask(ts);
	}

	/**
	 * Returns true only when the text is non-empty and the CourseUtil call returns without
	 * throwing. On success the editor, noteId and title go back to the new-note state. On an
	 * exception a toast shows its message and the typed text is kept.
	 */
	private boolean UpdateWriteNote() {
		boolean isSuccess = false;
		String strNote = etNote.getText().toString();
		if (strNote.length() == 0) {
			Toast.makeText(getApplicationContext(), "请填写你的笔记！",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				if (noteId > 0) {
					dalUtil.ModifySubjectNote(noteId, strNote);
				} else {
					dalUtil.WriteSubjectNote(subjectId, strNote);
				}
				etNote.setText("");
				noteId = 0;
				tvTitle.setText(getResources().getString(
						R.string.writenote_title));

				isSuccess = true;
			} catch (Exception x) {
				Toast.makeText(getApplicationContext(), x.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}

		return isSuccess;
	}

	@Override
	public void refresh(Object... param) {
		// param[0] is the task type. A null param[1] means no HTML came back, so only the progress
		// view is hidden.
		if ((Integer) param[0] == TaskType.TS_EXAM_SEARCH_WRITENOTE) {
			if (param[1] == null) {
				press.setVisibility(View.GONE);
				return;
			}
			String htmlStr = param[1].toString();
			// The app name string is passed as the base URL that relative references in the HTML
			// resolve against.
			wb.loadDataWithBaseURL(
					getResources().getString(R.string.app_name), htmlStr,
					"text/html", "utf-8", null);

		}

		press.setVisibility(View.GONE);
	}

	/* JavaScript调用启动对象 */
	private final class WriteNoteWebInterface {
		Context mContext;

		WriteNoteWebInterface(Context c) {
			mContext = c;
		}

		/* 编辑笔记 */
		public void doedititem(final int id) {
			// WebView calls into a JavaScript interface on a background thread, so the view
			// updates are posted to the handler created with the Activity.
			handler.post(new Runnable() {
				@Override
				public void run() {
					noteId = id;
					String noteText = dalUtil.GetWriteNoteText(id);
					etNote.setText(noteText);
					tvTitle.setText(mContext.getResources().getString(
							R.string.writenote_title_edit));
				}
			});
		}

	}

	/* 监听事件 */
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_bt_left:
				CourseSubjectWriteNoteActivity.this.finish();
				CourseSubjectWriteNoteActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.submit_btn:
				// The list is reloaded only while the user's own notes are selected, since that is
				// where a new or edited note appears. With other notes selected, the list is left
				// as it is.
				if (UpdateWriteNote() && !rbOtherNote.isChecked()) {
					LoadNoteList(false);
				}
				break;
			default:
				break;
			}
		}
	};

	private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Unchecking the other button also fires this listener, so only the newly checked
			// button acts.
			if (isChecked) {
				press.setVisibility(View.VISIBLE);
				switch (buttonView.getId()) {
				case R.id.rbMyNote:
					LoadNoteList(false);
					break;
				case R.id.rbOtherNote:
					LoadNoteList(true);

					break;

				default:
					break;
				}
				// refresh hides the indicator when the list has come.
			}

		}
	};

}
