/*
 * Shows course subjects one at a time in a web view, as chapter practice or as an exam paper,
 * depending on the "showtime" extra. onCreate picks the layout, reads the chapter or paper ids,
 * may start a download of missing subjects, and then initialize posts a load task. refresh takes
 * the returned id list and fills a flipper with three web views, which subjectChange loads as the
 * user moves between subjects. Page scripts call WebAppInterface to save answers, report errors,
 * write notes, toggle favorites and submit. In Examination mode a chronometer runs against the
 * paper's time limit and stops while the activity is paused; submitting opens a result screen
 * whose reply either switches this screen to View mode or closes it.
 */
package com.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.common.util.TTFilpperCallback;
import com.android.common.util.TTViewFlipper;
import com.android.common.util.TTWebView;
import com.android.common.util.TypeConvert;
import com.android.entity.CourseSubjectEntity;
import com.android.entity.SimulationPaperEntity;
import com.android.logic.MainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.CourseSubjectUtil;
import com.android.module.util.CourseSubjectUtil.SubjectShowTime;
import com.android.module.util.CourseSubjectUtil.SubjectType;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import java.util.HashMap;
import java.util.List;

/**
 * Implements TTFilpperCallback; refresh registers this activity with the flipper through
 * setCallback once the views and the start index are set.
 */
public class CourseSubjectActivity extends TTActivity implements
		TTFilpperCallback {
	private static final String TAG = "CourseSubjectActivity";

	/**
	 * Request codes for startActivityForResult. onActivityResult handles EXAMSETTINGS,
	 * FETCHSUBJECT, SUMITPAPER and DOWNLOADSUBJECT; results for the other codes fall to its
	 * default case and are ignored.
	 */
	private final int REQUEST_EXAMSETTINGS = 1;
	private final int REQUEST_FETCHSUBJECT = 2;
	private final int REQUEST_SUMITPAPER = 4;
	private final int REQUEST_WRITEERROR = 11;
	private final int REQUEST_WRITENOTE = 12;
	private final int REQUEST_SUMITCHAPTER = 14;
	private final int REQUEST_DOWNLOADSUBJECT = 53;

	/**
	 * The handler is created with the activity on the UI thread, so runnables posted by
	 * WebAppInterface run there and not on the web view's bridge thread.
	 */
	Handler handler = new Handler();
	private Button back_btn;
	private Button settings_btn;
	private ImageButton movepre_btn, movenext_btn, fetchsubject_btn;
	private TTViewFlipper flipper;
	/**
	 * Loading indicator, hidden in refresh once the subject list has arrived.
	 */
	private View press;

	/**
	 * Mode taken from the "showtime" extra. It picks the layout, the load task and the saving
	 * path, and it becomes View after a paper is submitted successfully.
	 */
	private CourseSubjectUtil.SubjectShowTime _showtime = SubjectShowTime.Test;
	private SubjectType _subjectType = SubjectType.None;
	private boolean showAnswer = false;
	/**
	 * Position in lstSubject of the subject last built by subjectChange. doAnswer uses it to tell
	 * whether a next subject exists, and the download result reopens it.
	 */
	private int _curLocation = 0;
	private String filterofSubject = "";

	private TTWebView mWebView;

	/**
	 * Subject ids in display order, set by refresh; flipper positions index into this list.
	 */
	public List<Integer> lstSubject = null;

	CourseUtil dalSubject = null;

	// 考试信息
	SimulationPaperEntity paperInfo = null;
	TextView totalTime_tv; // 最多用时
	TextView totalScore_tv; // 该试卷总分
	Chronometer chronometer; // 计时器
	ProgressBar progressBar = null;

	/**
	 * Clock bookkeeping for Examination mode, in milliseconds of SystemClock.elapsedRealtime.
	 * baseLine marks the latest start or pause, and elapsedTime sums the running time before each
	 * pause.
	 */
	private long baseLine = 0;
	private long elapsedTime = 0;
	private int score = 0;
	/**
	 * Kept by doAnswer: +1 for a first answer and -1 for a cleared one. updateProgress receives it
	 * in Examination and RedoError modes.
	 */
	private int progressValue = 0;
	/**
	 * Seconds used. It is set from the chronometer on a manual submit or to the full time limit on
	 * timeout, then passed to SumitPaper.
	 */
	private int usetime = 0;

	public int subjectId;// 按指定题目打开
	public int paperId;
	public int chapterId;

	/**
	 * 当前布局文件（activity_subject 或 activity_exam）的根视图
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, because the framework only accepts window
		// features before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dalSubject = new CourseUtil();

		// 获取页面传递进来的参数
		Intent it = getIntent();
		// A missing extra gives index 0; the resulting mode decides which of the two layouts is
		// inflated.
		_showtime = SubjectShowTime.getSubjectShowTime(it
				.getIntExtra("showtime", 0));

		String filterSqlForDownload = "";

		if (_showtime.isTest()) {
			view = getLayoutInflater().inflate(R.layout.activity_subject, null);
			setContentView(view);

			chapterId = it.getIntExtra("chapterid", 0); // 章节ID
			subjectId = it.getIntExtra("subjectid", 0); // 题目ID
			filterofSubject = TypeConvert.toString(it.getStringExtra("filtersql"));

			// The download filter is limited to this chapter; with no chapter id the filter stays
			// empty and no download check runs.
			if (chapterId > 0) {
				filterSqlForDownload = "ichapterid=" + String.valueOf(chapterId);
			}

			TextView tvchapter = (TextView) findViewById(R.id.tv_chapter); // 加载标题上章节信息
			tvchapter.setText(dalSubject.getChapterName(chapterId));
		} else {
			view = getLayoutInflater().inflate(R.layout.activity_exam, null);
			setContentView(view);

			paperId = it.getIntExtra("paperid", 0);
			
			paperInfo = dalSubject.LoadPaperInfo(paperId);

			// With no paper or no subjects the screen closes at once. Returning here skips the
			// download check, the settings and initialize.
			if (paperInfo == null || paperInfo.getSubjectcount() == 0) {
				Toast.makeText(this, "错误的试卷", Toast.LENGTH_SHORT).show();
				// 装载不到题就直接返回吧
				finish();
				return;
			}

			// Filter that selects every subject id listed for this paper.
			if (paperId > 0) {
				filterSqlForDownload = "isubjectid in"
						+ " (select isubjectid from simulationpaperdetail"
						+ " where ipaperid=" + String.valueOf(paperId) + ")";
			}

			TextView textpaperTitle = (TextView) findViewById(R.id.textpaperTitle);
			textpaperTitle.setText(String.format(
					getString(R.string.titleTag), paperInfo.getPapername()));

			totalTime_tv = (TextView) findViewById(R.id.testpaperInfoTotalTime);
			totalScore_tv = (TextView) findViewById(R.id.testpaperInfoTotalScore);
			chronometer = (Chronometer) findViewById(R.id.testpaperInfoElapsedTime);
			progressBar = (ProgressBar) findViewById(R.id.testProgressBar);

			totalTime_tv.setText(String.format(getResources().getString(
					R.string.infoTotalTimeTag), paperInfo.getTotaltime()));
			totalScore_tv.setText(String.format(getResources().getString(
					R.string.infoTotalScoreTag), paperInfo.getTotalscore()));

			// Only Examination mode sets up the timer, which refresh starts later; the other paper
			// modes show progress from the saved done count.
			if (_showtime == SubjectShowTime.Examination) {
				progressBar.setProgress(0);
				chronometer.setFormat(getResources().getString(
						R.string.infoElapsedTimeTag)
						+ "%s");
				chronometer
						.setOnChronometerTickListener(chronometerTickListener);
			} else {
				updateProgress(paperInfo.getDonecount());
			}
		}

		if (filterSqlForDownload.length() > 0) {
			CheckForDownloadSubject(filterSqlForDownload);
		}

		// Passing true skips the HTML rebuild, because no web view exists yet; only the window
		// flag is applied.
		LoadSubjectSettings(true);

		initialize();
	}

	private void CheckForDownloadSubject(String filterSql) {
		// Sets the shared download type before the download screen opens; its reply is handled as
		// REQUEST_DOWNLOADSUBJECT in onActivityResult.
		if (dalSubject
				.NeedDownloadSubject(CommonSetting.CourseId, filterSql)) {
			CommonSetting.DownloadSubjectType = 1;
			DownloadCourse(filterSql);
		}
	}

	// 下载题目
	private void DownloadCourse(String filterSql) {
		// The extras give the download screen the course, its type and the filter fragment that
		// limits the fetch, with rebuild set to false.
		Intent intent = new Intent();
		intent.putExtra("courseid", CommonSetting.CourseId);
		intent.putExtra("coursetype", CommonSetting.CourseType);
		intent.putExtra("rebuild", false);
		intent.putExtra("tasktype", REQUEST_DOWNLOADSUBJECT);
		intent.putExtra("filterOfsubject", filterSql);
		intent.setClass(this, DownloadCourseActivity.class);
		startActivityForResult(intent, REQUEST_DOWNLOADSUBJECT);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Pairs with LoadSubjectSettings and onRestart, which add the same flag under the same
		// setting.
		if (CourseSubjectUtil.getSubjectshowlight() == 1) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Reloads the stored settings and applies the keep-screen-on flag. With isFirstLoading false
	 * it also rebuilds the current page from mWebView's subject, so new settings show at once.
	 * That path is only taken from the settings result, after refresh has created the views.
	 */
	private void LoadSubjectSettings(boolean isFirstLoading) {
		CourseSubjectUtil.LoadSubjectSettings();

		if (CourseSubjectUtil.getSubjectshowlight() == 1) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		if (!isFirstLoading) {
			StringBuilder sbhtml = new StringBuilder();
			CourseSubjectUtil.BuildSubjectHtml(sbhtml,
					mWebView.getSubjectItem(), _curLocation, _showtime,
					_subjectType, showAnswer);
			mWebView.loadDataWithBaseURL(getResources().getString(
					R.string.app_name), sbhtml.toString(), "text/html",
					"utf-8", null);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initialize() {
		TextView textView = (TextView) this.findViewById(R.id.textView);
		textView.setText(R.string.examing);

		press = this.findViewById(R.id.progress);
		back_btn = (Button) this.findViewById(R.id.title_bt_left);
		back_btn.setOnClickListener(buttonClickListener);

		settings_btn = (Button) this.findViewById(R.id.title_bt_right);
		// In exam modes the right title button submits the paper instead of opening settings;
		// buttonClickListener branches the same way.
		if (_showtime.isExam()) {
			settings_btn.setText(R.string.sumitpaper);
		} else {
			settings_btn.setText(R.string.examSettings);
		}
		settings_btn.setOnClickListener(buttonClickListener);
		settings_btn.setHeight(40);

		movepre_btn = (ImageButton) this.findViewById(R.id.bottom_bt_left);
		movepre_btn.setOnClickListener(imageButtonClickListener);
		movenext_btn = (ImageButton) this.findViewById(R.id.bottom_bt_right);
		movenext_btn.setOnClickListener(imageButtonClickListener);

		fetchsubject_btn = (ImageButton) this.findViewById(R.id.bottom_bt_middle);
		fetchsubject_btn.setOnClickListener(imageButtonClickListener);

		// Both tasks carry the mode index. Practice loads by course, chapter and filter, while
		// exam modes load by paper id.
		HashMap<String, Object> hm = new HashMap<String, Object>();
		int taskType = 0;
		if (this._showtime.isTest()) {
			hm.put("showtime", _showtime.getIndex());
			hm.put("courseid", CommonSetting.CourseId);
			hm.put("chapterid", chapterId);
			hm.put("filtersql", filterofSubject);
			taskType = TaskType.TS_EXAM_TEST_LOADSUBJECT;
		} else {
			hm.put("showtime", _showtime.getIndex());
			hm.put("paperid", paperId);
			taskType = TaskType.TS_EXAM_EXAM_LOADSUBJECT;
		}

		Task ts = new Task(taskType, hm);
		MainService.newTask(ts);
	}

	/**
	 * Takes the subject id list from param[1] and builds the flipper with three web views. If
	 * subjectId was given it moves to that subject, then it registers the callback, starts the
	 * exam clock and hides the loading view. Example: the list [5, 8, 12] with subjectId 8 gives
	 * start index 1.
	 */
	public void refresh(Object... param) {
		lstSubject = (List<Integer>) param[1];

		flipper = (TTViewFlipper) this.findViewById(R.id.ViewFlipper);
		flipper.setTotalItemCounts(lstSubject.size());

		for (int i = 0; i < 3; i++) {
			flipper.addView(addWebView(""));
		}

		if (this.subjectId > 0) {
			int index = 0;
			for (int sid : lstSubject) {
				if (sid == this.subjectId) {
					break;
				}
				index += 1;
			}
			flipper.setCurrentItemIndex(index);
		}

		flipper.setCallback(this);

		// The exam clock starts from zero, and only once the subjects are loaded.
		if (_showtime == SubjectShowTime.Examination) {
			baseLine = SystemClock.elapsedRealtime();

			chronometer.setBase(baseLine);
			chronometer.start();
		}

		if (press != null) {
			press.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call replaces mWebView, so after refresh it points at the last of the three views until
	 * subjectChange picks the current one. JavaScript is enabled, and WebAppInterface is exposed
	 * to page scripts as myInterfaceName.
	 */
	private View addWebView(String html)
	{// 初始化webview属性
		mWebView = new TTWebView(this, flipper);

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		mWebView.addJavascriptInterface(new WebAppInterface(this),
				"myInterfaceName");

		return mWebView;
	}

	/**
	 * Loads the subject at a flipper position into the current view. A view's flag holds the
	 * position it last showed, so loading and building HTML run only when the flag is negative or
	 * differs; a view flagged 4 that returns to position 4 is just made current. mWebView follows
	 * the current view, because the bridge and the submit dialog read the subject from it.
	 */
	public void subjectChange(int location) {
		TTWebView view = (TTWebView) flipper.getCurrentView();
		if (view != null) {
			mWebView = view;

			if (view.getFlag() < 0 || view.getFlag() != location) {
				CourseSubjectEntity item = null;
				// A view with a negative flag gets a plain WebViewClient before its first load.
				if (view.getFlag() < 0) {
					mWebView.setWebViewClient(new WebViewClient());
				}

				try {
					// Practice loads the subject by id alone, while exam modes load it together
					// with paperId.
					if (this._showtime.isTest()) {
						item = dalSubject.LoadSubjuectInfo(lstSubject
								.get(location));
					} else {
						item = dalSubject.LoadSubjuectInfoOfPaper(paperId,
								lstSubject.get(location));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// item stays null when the load returns nothing or throws.
				if (item == null)// 没有题目
				{
					String html = "分类下没有题目!!!";
					view.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
				} else {
					// 装载题目详细信息
					view.setSubjectItem(item);

					// These fields are updated before the HTML is built; LoadSubjectSettings and
					// doAnswer read them later.
					_subjectType = SubjectType.getSubjectType(item
							.getSubjecttype());
					StringBuilder sbhtml = new StringBuilder();
					_curLocation = location;
					CourseSubjectUtil.BuildSubjectHtml(sbhtml, item,
							_curLocation, _showtime, _subjectType, showAnswer);
					mWebView.loadDataWithBaseURL(getResources().getString(
							R.string.app_name), sbhtml.toString(), "text/html",
							"utf-8", null);
					// The flag is set only after a successful load, so a failed position is tried
					// again on the next visit.
					view.setFlag(location);

					// Only practice records the current subject id for the course.
					if (_showtime == SubjectShowTime.Test) {
						dalSubject.UpdateCourseTestSubjectId(
								CommonSetting.CourseId,
								item.getSubjectid());
					}
				}
			}
		}
	}

	private final OnClickListener imageButtonClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bottom_bt_left:
				flipper.showPrevious();
				break;
			case R.id.bottom_bt_right:
				flipper.showNext();
				break;
			case R.id.bottom_bt_middle:
				// 弹出题目卡信息
				Intent subjectlistintent = new Intent();
				subjectlistintent.putExtra("showtime", _showtime.getIndex());
				// For practice the card gets the chapter id under the "paperid" key. Its reply
				// arrives as REQUEST_FETCHSUBJECT, carrying a subject id or the code -99 or -98.
				subjectlistintent.putExtra("paperid", _showtime.isTest() ? chapterId : paperId);
				subjectlistintent.putExtra("filtersql", filterofSubject);
				subjectlistintent.setClass(CourseSubjectActivity.this, CourseSubjectListActivity.class);
				
				CourseSubjectActivity.this.startActivityForResult(subjectlistintent, REQUEST_FETCHSUBJECT);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		}
	};

	private final OnClickListener buttonClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.title_bt_left:

				if (_showtime.isExam()) // 考试时，先确认再退出
				{
					showGoBackDialog();
				} else {
					CourseSubjectActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}

				break;

			case R.id.title_bt_right:

				if (_showtime.isExam()) {
					dosumitexampaper();
				} else {
					Intent settingintent = new Intent();

					settingintent.setClass(CourseSubjectActivity.this,
							SubjectSettingsActivity.class);
					startActivityForResult(settingintent, REQUEST_EXAMSETTINGS);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}

				break;
			}
		}
	};

	/**
	 * Bridge object for page scripts. Each method posts its work to handler, reads the subject
	 * from mWebView, and does nothing when the current view holds no subject.
	 */
	private final class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Save the answer chosen on the web page */
		public void doAnswer(String answer) {
			handler.post(new Runnable() {
				public void run() {
					CourseSubjectEntity item = mWebView.getSubjectItem();
					if (item != null) {
						boolean hadChangeAnswer = !item.getMyanswer().equals(
								answer); // 如果以前的答案与更改后的答案相同，则不需要重新保存
						// Example: going from "" to "A" gives add = 1, from "A" to "B" gives 0,
						// and from "B" to "" gives -1.
						int add = 0;
						if (answer.length() > 0)
							add++;
						if (item.getMyanswer().length() > 0)
							add--;
						progressValue += add;

						item.setMyanswer(answer); // 做完题目填上我的答案
						// The check runs after setMyanswer, so it judges the new answer.
						boolean correct = CourseSubjectUtil
								.CheckAnswerIsCorrect(item);

						boolean reloadSubject = true;
						// An unchanged answer skips every save and every wrong-subject update and
						// only redraws the answer.
						if (hadChangeAnswer) {
							if (_showtime.isTest()) {
								dalSubject.UpdateSubjectMyAnswerAndDate(
										item.getSubjectid(), answer, correct,
										item.getMyscore());
							} else if (_showtime == SubjectShowTime.Examination
									|| _showtime == SubjectShowTime.RedoError) {
								dalSubject.UpdateSubjectMyAnswerInPaper(paperId,
										item.getSubjectid(), answer, correct,
										item.getMyscore());
								updateProgress(progressValue);
								// On the last subject, for example position 19 of 20, no move
								// happens and the page is redrawn instead.
								if (_curLocation < paperInfo.getSubjectcount() - 1) {
									flipper.showNext();
									reloadSubject = false; // 已跳到下一题，不需要重载当前页面
								}
							}

							// A correct answer removes the subject from the wrong list; a wrong
							// one raises its wrong count.
							if (correct) {
								dalSubject
										.DoDeleteWrongSubject(item.getSubjectid(), false);
							} else {
								dalSubject.DoAddWrongSubjectCount(item
										.getSubjectid());
							}
						}

						if (reloadSubject) {
							String answerHtml = CourseSubjectUtil
									.GetDoAnswerHtml(item, answer, _showtime);
							mWebView.loadUrl(answerHtml);
						}

					}
				}
			});
		}

		/** Open the error report page for the current subject */
		public void dowriteerror() {
			handler.post(new Runnable() {
				public void run() {
					CourseSubjectEntity item = mWebView.getSubjectItem();
					if (item != null) {
						Intent it = new Intent(CourseSubjectActivity.this,
								CourseSubjectWriteErrorActivity.class);
						it.putExtra("subjectid", item.getSubjectid());
						CourseSubjectActivity.this.startActivityForResult(it,
								REQUEST_WRITEERROR);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			});
		}

		/** Open the note page for the current subject */
		public void dowritenote() {
			handler.post(new Runnable() {
				public void run() {
					CourseSubjectEntity item = mWebView.getSubjectItem();
					if (item != null) {
						Intent it = new Intent(CourseSubjectActivity.this,
								CourseSubjectWriteNoteActivity.class);
						it.putExtra("subjectid", item.getSubjectid());
						CourseSubjectActivity.this.startActivityForResult(it,
								REQUEST_WRITENOTE);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			});
		}

		/** Toggle the favorite state of the current subject */
		public void dofavorite() {
			handler.post(new Runnable() {
				public void run() {
					CourseSubjectEntity item = mWebView.getSubjectItem();
					if (item != null) {
						// The database is changed first, then the flag is flipped, so the page
						// update and the toast both use the new state.
						if (item.isCollect()) {
							dalSubject.DoDeleteCollectSubject(item
									.getSubjectid());
						} else {
							dalSubject.DoCollectSubject(item.getSubjectid());
						}
						item.setCollect(!item.isCollect());
						mWebView.loadUrl(CourseSubjectUtil
								.GetDoFavoriteHtml(item.isCollect()));
						Toast.makeText(mContext,
								item.isCollect() ? "收藏成功！" : "取消收藏！",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		/**
		 * Opens the chapter submit screen for chapterId; it is also reached from the subject
		 * card's -99 code in practice.
		 */
		public void dosumitpaper() {
			handler.post(new Runnable() {
				public void run() {
					CourseSubjectEntity item = mWebView.getSubjectItem();
					if (item != null) {
						Intent it = new Intent(CourseSubjectActivity.this,
								CourseSubjectSumitTestActivity.class);
						it.putExtra("chapterid", chapterId);
						CourseSubjectActivity.this.startActivityForResult(it,
								REQUEST_SUMITCHAPTER);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the page's own history. Then it asks first in an
		// exam, as the title's back does, and otherwise closes the screen.
		if (mWebView != null && mWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			mWebView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && _showtime.isExam()) {
			showGoBackDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_EXAMSETTINGS:
			// Any positive result redraws the current page with the new settings.
			if (resultCode > 0) {
				LoadSubjectSettings(false);
			}
			break;
		case REQUEST_FETCHSUBJECT:
			// For this request, a positive resultCode is the chosen subject id. The
			// loop does not break, so the last matching position wins.
			if (resultCode > 0) {
				int fetchloc = 0;
				for (int i = 0; i < lstSubject.size(); i++) {
					if (lstSubject.get(i) == resultCode) {
						fetchloc = i;
						flipper.switchTo(fetchloc);
					}
				}
			} else if (resultCode == -99) {
				// The card's submit is this screen's own: the paper's submit in an exam, 交卷 in practice.
				if (_showtime.isExam())
					dosumitexampaper();
				else
					new WebAppInterface(this).dosumitpaper();
			} else if (resultCode == -98) {
				// The card's redo clears the chapter's answers and shows its first subject again.
				dalSubject.ClearSubjectMyAnswer(CommonSetting.CourseId, chapterId);
				// The views are reset before the switch, so position 0 reloads even if a view
				// already showed it.
				clearFlipperViews();
				flipper.switchTo(0);
			}
			break;
		case REQUEST_SUMITPAPER:
			if (resultCode == RESULT_OK) {
				settings_btn.setVisibility(View.GONE);

				// After a successful submit the screen switches to View mode: the submit button is
				// hidden, every view is reset and the first subject is shown.
				_showtime = SubjectShowTime.View;
				clearFlipperViews();
				flipper.switchTo(0);
			} else {
				this.finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case REQUEST_DOWNLOADSUBJECT:
			// On any download result the views are reset and the current position is reloaded,
			// which picks up the newly fetched subjects.
			clearFlipperViews();
			if (_curLocation >= 0)
				flipper.switchTo(_curLocation);
			break;
		default:
			break;
		}
	}

	/**
	 * Invalidates every child view without removing it. Adding 10000 to each flag stops it
	 * matching its position (3 becomes 10003), so subjectChange reloads it; the subject and the
	 * page are cleared as well.
	 */
	private void clearFlipperViews() {
		TTWebView wview;
		for (int i = 0; i < flipper.getChildCount(); i++) {
			wview = (TTWebView) flipper.getChildAt(i);
			if (wview != null) {
				wview.setFlag(wview.getFlag() + 10000);
				wview.setSubjectItem(null);
				wview.loadDataWithBaseURL("", "", "text/html", "utf-8", null);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this._showtime == SubjectShowTime.Examination) {
			// Example: a clock started at 1000 ms and paused at 61000 ms leaves elapsedTime at
			// 60000.
			elapsedTime = elapsedTime
					+ (SystemClock.elapsedRealtime() - baseLine);
			baseLine = SystemClock.elapsedRealtime();
			chronometer.stop();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop cleared the keep-screen-on flag; it is set again when the screen comes back.
		if (CourseSubjectUtil.getSubjectshowlight() == 1) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (this._showtime == SubjectShowTime.Examination) {
			// Counts on from the time used before the pause; the time away is not counted.
			baseLine = SystemClock.elapsedRealtime();
			// Example: restarting at 200000 ms with 60000 ms already used sets the base to 140000,
			// so the display resumes at one minute.
			chronometer.setBase(baseLine - elapsedTime);
			chronometer.start();
		}
	}

	private void updateProgress(int progress) {
		// Percent of the paper's subjects, rounded: 7 of 20 gives 35, and 1 of 3 gives 33. It
		// needs paperInfo, so only the exam layout calls it.
		progressBar.setProgress(Math.round((float) progress
				/ (float) paperInfo.getSubjectcount() * 100));
	}

	@Override
	public void init() {
	}

	// ///////////////////////////////////////////////// 考试时
	void showGoBackDialog() {
		// Confirm closes the screen with the right-slide animation, and cancel just dismisses the
		// dialog. The title back button and the back key both use it in exam modes.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(
				R.string.examingTitleTip).setMessage(R.string.examingTip)
				.setPositiveButton(R.string.btn_enter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								CourseSubjectActivity.this.finish();
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();// 创建
		// 显示对话框
		alertDialog.show();
	}

	void showTimeOverDialog() {
		chronometer.stop(); // 停止计时
		// When time runs out, the used time is recorded as the paper's full allowed time, in seconds.
		usetime = paperInfo.getTotaltime() * 60; // 用时为最大用时
		// The dialog has only a confirm button, which submits the paper with the full time limit
		// as the time used.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(
				R.string.sumitpaper).setMessage(R.string.examingOverTime)
				.setPositiveButton(R.string.btn_enter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								CourseSubjectActivity.this.sumitpaper();
							}
						}).create();
		// 显示对话框
		alertDialog.show();
	}

	/**
	 * Asks before submitting, and shows nothing when the current view has no subject. On confirm
	 * the time used is now minus the chronometer base, in whole seconds, so 125400 ms gives 125;
	 * the base already excludes time spent paused.
	 */
	public void dosumitexampaper() {
		CourseSubjectEntity item = mWebView.getSubjectItem();
		if (item != null) {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.sumitpaper)
					.setMessage(R.string.checkForSumitPaper)
					.setPositiveButton(R.string.btn_enter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									usetime = (int) ((SystemClock
											.elapsedRealtime() - chronometer
											.getBase()) / 1000); // 时间本为毫秒，
																	// 这里转换为秒
									chronometer.stop(); // 停止计时
									CourseSubjectActivity.this.sumitpaper();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();// 创建
			// 显示对话框
			alertDialog.show();
		}
	}

	private void sumitpaper() {
		// If saving fails, a message is shown and the activity closes. On success the result page
		// opens, and its reply is handled under REQUEST_SUMITPAPER.
		try {
			dalSubject.SumitPaper(paperId, usetime);
		} catch (Exception e) {
			Toast.makeText(this,
					getResources().getString(R.string.submitFail),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		Intent it = new Intent(this, CourseSubjectSumitPaperActivity.class);
		it.putExtra("paperid", paperId);
		startActivityForResult(it, REQUEST_SUMITPAPER);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Attached only in Examination mode. Each tick compares the running time in milliseconds with
	 * the limit in minutes; a 90-minute paper ends after 5,400,000 ms, and the clock is stopped
	 * before the timeout dialog opens.
	 */
	OnChronometerTickListener chronometerTickListener = new OnChronometerTickListener() {
		public void onChronometerTick(Chronometer chronometer) {
			long time = SystemClock.elapsedRealtime() - chronometer.getBase();
			if (time > (paperInfo.getTotaltime() * 1000 * 60))
			{
				chronometer.stop();
				 showTimeOverDialog();
			}
		}
	};

}
