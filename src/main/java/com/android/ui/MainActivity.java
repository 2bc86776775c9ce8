/*
 * Home screen of the exam app: a grid of features plus a sliding side menu, with each entry
 * opening another activity and most of them gated on the current course type. On creation it
 * queues a course-type load on BaseMainService, and the result comes back through refresh, which
 * fills the subject title, saves the course id, offers a download check and builds the side menu.
 * Subject downloads run through a chain: StartDownloadCourse, then refresh or a confirm dialog,
 * then DownloadCourse, then OpenDownloadScreen. Request codes 1, 8, 10 and 101 pair the screens
 * started for a result with the branches of onActivityResult, and login state is read from
 * CommonSetting.
 */
package com.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.adapter.MainGridAdapter;
import com.android.adapter.MainMenuAdapter;
import com.android.common.util.CommonSetting;
import com.android.common.util.MsgBox;
import com.android.common.util.ProfileUtil;
import com.android.common.util.SlidingLayout;
import com.android.common.util.StringUtil;
import com.android.logic.BaseMainService;
import com.android.logic.ExitApplication;
import com.android.logic.MainService;
import com.android.logic.PushService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.CourseSubjectUtil;
import com.android.module.util.CourseUtil;
import com.android.module.util.MainUtil;
import com.android.tbdexam.R;
import com.android.updater.UpdateManager;

import java.io.IOException;
import java.util.HashMap;

public class MainActivity extends TTActivity {
	private final static String TAG = "MainActivity";
	private ImageButton menuButton = null;// 一级菜单按钮
	private SlidingLayout slidingLayout;
	private DisplayMetrics localDisplayMetrics;
	private ListView lstMenu;
	/**
	 * Looks up course names and the last-tested subject; created with the field, and InitCourse
	 * recreates it if it is ever null.
	 */
	private CourseUtil dalCourse = new CourseUtil();
	private TextView systv;
	private GridView grid;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(view);
		slidingLayout = (SlidingLayout) this.findViewById(R.id.slidingLayout);

		// 侧边菜单按钮
		menuButton = (ImageButton) this.findViewById(R.id.btn_menuitem);
		// The same listener object serves any button, and it switches on the view id, so only
		// R.id.btn_menuitem has an effect.
		menuButton.setOnClickListener(buttonClickListener);
		// 当前科目
		systv = (TextView) this.findViewById(R.id.systv);
		// 首页功能列表
		localDisplayMetrics = this.getResources().getDisplayMetrics();

		grid = (GridView) view.findViewById(R.id.my_grid);
		final ListAdapter adapter = new MainGridAdapter(this,
				localDisplayMetrics);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(gridItemClickListener);
		slidingLayout.setScrollEvent(grid);

		// 初始化考试类别
		Task ts_coursetype = new Task(TaskType.TS_SERIAL_LOADCOURSETYPE, null);
		// Nothing course-related is shown yet; the result arrives later in refresh under
		// TS_SERIAL_LOADCOURSETYPE.
		BaseMainService.newTask(ts_coursetype);

		// PushService is started only when its static isrun flag is false, so recreating this
		// activity does not start it a second time.
		if (!PushService.isrun) {
			Intent itpush = new Intent(this, PushService.class);
			startService(itpush);
		}
	}

	@Override
	public void init() {

	}
	
    /**用户中心 */
	private final View.OnClickListener userClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A loginUserId above 0 counts as logged in. Both branches use request code 101, so
			// onActivityResult refreshes the displayed name whichever screen returns.
			if (CommonSetting.loginUserId > 0) {
				EditMember();
			} else {
				Intent login_intent = new Intent();
				login_intent.setClass(MainActivity.this,
						MemberLoginActivity.class);
				MainActivity.this.startActivityForResult(login_intent,
						101);
				MainActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};
	
	private final AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Positions follow the grid adapter's order. Positions 0, 8, 10 and 11 skip
			// CheckCourseType here, although DoTestSubject (position 0) checks it itself; every
			// other entry is blocked while CourseType is -2.
			switch (position) {
			case 0:
				DoTestSubject();
				break;
			case 1:
				if (CheckCourseType()) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, PaperListActivity.class);
					// The request code is the position, 1, so onActivityResult case 1 shows a
					// toast when this screen returns a resultCode above 0.
					MainActivity.this.startActivityForResult(intent, position);
					MainActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case 2:
				if (CheckCourseType()) {
					ShowCourseOutline();
				}
				break;
			case 3:// 错题
				if (CheckCourseType()) {
					Intent intent = new Intent();
					intent.putExtra("showtime",
							CourseSubjectUtil.SubjectShowTime.TestInError.getIndex());
					intent.setClass(MainActivity.this,
							CourseChapterSelectActivity.class);
					MainActivity.this.startActivity(intent);
					MainActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case 4:
				if (CheckCourseType()) {
					ShowEbbinghaus();
				}
				break;
			case 5:
				if (CheckCourseType()) {
					Intent intent = new Intent();
					intent.putExtra("showtime",
							CourseSubjectUtil.SubjectShowTime.TestInCollect.getIndex());
					intent.setClass(MainActivity.this,
							CourseChapterSelectActivity.class);
					MainActivity.this.startActivity(intent);
					MainActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case 6:
				if (CheckCourseType()) {
					ExchangeData();
				}
				break;
			case 7:
				if (CheckCourseType()) {
					StartDownloadCourse(false);
				}
				break;
			case 8:
				RegistCourse();
				break;
			case 9:
				if (CheckCourseType()) {
					SearchCourseSubject();
				}
				break;
			case 10:// 考试类别入口
				// Request code 10 makes onActivityResult reload the course type when the selection
				// screen returns a positive result.
				SelectCourse(10);
				break;
			case 11:
				MainUtil.exitSys(MainActivity.this);
				break;
			default:
				break;
			}
		}
	};

	private final AdapterView.OnItemClickListener menuOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Side-menu positions follow MainMenuAdapter; position 0 is the same course selection
			// as grid position 10.
			switch (position) {
			case 0:
				SelectCourse(10);
				break;
			case 1:
				if (CheckCourseType()) {
					SearchCourseSubject();
				}
				break;
			case 2:
				SetSubjectSetting();
				break;
			case 3:
				UpdateSoft();
				break;
			case 4:
				ShowAbout();
				break;
			default:
				break;
			}
		}
	};

	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_menuitem:
				// Toggles the side menu: if the left layout is showing it scrolls back to the
				// right one, otherwise it opens the left.
				if (slidingLayout.isLeftLayoutVisible()) {
					slidingLayout.scrollToRightLayout();
				} else {
					slidingLayout.scrollToLeftLayout();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the side menu only once, because lstMenu stays non-null afterwards. It is called from
	 * refresh after every course-type load, so later loads skip the whole block, including the
	 * name refresh.
	 */
	private void initmenu() {
		if (lstMenu == null) {
			lstMenu = (ListView) this.view.findViewById(R.id.listMenu);
			final ListAdapter adapter = new MainMenuAdapter(this);
			lstMenu.setAdapter(adapter);
			lstMenu.setOnItemClickListener(menuOnClickListener);

			refreshMemberInfo();
			RelativeLayout menu_top_user = (RelativeLayout) this.view
					.findViewById(R.id.menu_top_user);
			if (menu_top_user != null) {
				menu_top_user.setOnClickListener(userClickListener);
			}
		}
	}

	 /**
	  * Reads main_username from the inflated layout and shows either the stored login name or the
	  * notRegUser text; it is called again on a request 101 result.
	  */
	 private void refreshMemberInfo() {
		TextView main_username = (TextView) this.view
				.findViewById(R.id.main_username);
		if (CommonSetting.loginUserId > 0) {
			main_username.setText(CommonSetting.loginUserName);
		} else {
			main_username.setText(getString(R.string.notRegUser));
		}
	}

	// 判断考试类别
	private boolean CheckCourseType() {
		boolean result = true;
		// A CourseType of -2 blocks the feature and shows the registration-check failure message;
		// any other value, including 0, passes.
		if (CommonSetting.CourseType == -2) {
			MsgBox.ShowInformationMessage(this,
					getString(R.string.regist_check_failHint),
					getString(R.string.regist_check_fail));
			result = false;
		}
		return result;
	}

	private void InitCourse() {
		// Skipped while the activity is finishing, so a course-type result that arrives late does
		// not write to its views.
		if (!isFinishing()) {
			if (dalCourse == null) {
				dalCourse = new CourseUtil();
			}
			String coursename = dalCourse.getCourseName(CommonSetting.CourseId);
			systv.setText(coursename);
			systv.setTextSize(16);
		}
	}

	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branches match request codes: 1 for the paper list, 8 for registration, 10 for
		// course selection and 101 for login or member screens.
		switch (requestCode) {
		case 1:// 浏览试卷
			if (resultCode > 0) {
				Toast.makeText(this, "开始考试！！！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 8:// 考试登记
			// 考试登记成功
			if (CommonSetting.CourseType > 0) {
				StartDownloadCourse(false);
			}
			break;
		case 10:
			// 刷新考试类别
			if (resultCode > 0) {
				Task ts_coursetype = new Task(
						TaskType.TS_SERIAL_LOADCOURSETYPE,
						null);
				BaseMainService.newTask(ts_coursetype);
			}
			break;
		case 101:
			// Refreshes on any positive code or any returned intent; for example, MemberActivity
			// finishing with result 17 passes because 17 > 0.
			if (resultCode > 0 || data != null) {
				refreshMemberInfo();
			}
			break;
		default:
			break;
		}
	}

	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event (repeat count 0) is handled; it goes to MainUtil.exitSys
		// and is consumed, so the activity is not simply finished.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MainUtil.exitSys(MainActivity.this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	 @Override
	public void refresh(Object... param) {
		// param[0] is the task type. For a course-type load, param[1] is a message string; for a
		// download check, param[2] is a status Integer.
		int type = (Integer) param[0];
		switch (type) {
		case TaskType.TS_SERIAL_LOADCOURSETYPE:
			String checkinfo = (String) param[1];
			if (!StringUtil.isEmpty(checkinfo)) {
				MsgBox.ShowInformationMessage(this, checkinfo,
						getString(R.string.regist_check_fail));
			}
			InitCourse();
			// The course id is written to preferences only when it is positive and differs from
			// the stored value; a missing stored value reads as 0.
			if (CommonSetting.CourseId > 0
					&& CommonSetting.CourseId != ProfileUtil.getIntValue(
							MainActivity.this, "courseid", 0)) {
				ProfileUtil.updateValue(MainActivity.this, "courseid",
						String.valueOf(CommonSetting.CourseId));
			}
			// 第一次进入程序，提示同步数据 （或者手动选择 考试类别）
			if (CommonSetting.CourseType != -2) {
				// Any course type other than -2 triggers the online update check, which returns
				// here as TS_EXAM_CHECKFORDOWNLOAD_COURSE.
				StartDownloadCourse(true);
			}
			// Menu setup waits until the course type is known.
			initmenu();
			break;
		case TaskType.TS_EXAM_CHECKFORDOWNLOAD_COURSE:// 下载科目
			// A status of 1 offers a download, which leads to DownloadCourse(false). A status of 2
			// reports a network error and shuts the app down; any other value does nothing.
			if (1 == (Integer) param[2]) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.downloadloadask_title)
						.setMessage(R.string.downloadloadask_text)
						.setPositiveButton(R.string.downloadloadask_enter,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 下载
										DownloadCourse(false);
									}
								})
						.setNegativeButton(R.string.downloadloadask_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} else if (2 == (Integer) param[2]) {
				Toast.makeText(this,
						this.getResources().getString(R.string.neterror), Toast.LENGTH_LONG)
						.show();
				// Stops MainService before ExitApplication closes the activities.
				Intent it = new Intent(this, MainService.class);
				stopService(it);
				ExitApplication.getInstance().exit();
			}
			break;
		}
	}

	// 开始考试
	private void DoTestSubject() {
		// Offers to resume only when the course has a last-tested subject (id > 0) and that
		// subject has a chapter (id > 0). In every other case it falls through to chapter
		// selection via DoTestSubject(0, 0).
		if (CheckCourseType()) {
			int lasttestchapterid = 0;
			final int subjectid = dalCourse.GetCourseLastTestSubjectId(CommonSetting.CourseId);
			if (subjectid > 0) {
				lasttestchapterid = dalCourse
						.getChapterIdOfSubject(subjectid);
				if (lasttestchapterid > 0) {
					final int chapterid = lasttestchapterid;
					new AlertDialog.Builder(this)
							.setTitle(R.string.testsubject_title)
							.setMessage(R.string.loadlasttestsubject)
							.setPositiveButton(R.string.base_yes_btn,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											DoTestSubject(chapterid, subjectid);
										}
									})
							.setNegativeButton(R.string.base_no_btn,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											DoTestSubject(0, 0);
										}
									}).show();
					// This return keeps the call below from opening chapter selection while the
					// resume dialog is still waiting for an answer.
					return;
				}
			}
			DoTestSubject(0, 0);
		}
	}

	private void DoTestSubject(int chapterid, int subjectid) {
		// A subjectid of 0 or less opens chapter selection in Test mode; otherwise the subject
		// screen opens directly at the given chapter and subject.
		if (subjectid <= 0) {
			Intent intent = new Intent();
			intent.putExtra("showtime", CourseSubjectUtil.SubjectShowTime.Test.getIndex());
			intent.setClass(this, CourseChapterSelectActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		} else {
			Intent itSubject = new Intent(this, CourseSubjectActivity.class);
			itSubject.putExtra("showtime", CourseSubjectUtil.SubjectShowTime.Test.getIndex());
			itSubject.putExtra("chapterid", chapterid);
			itSubject.putExtra("subjectid", subjectid);
			this.startActivity(itSubject);
			this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	}

	private void RegistCourse() {
		// Registration is offered only while CourseType is 0 or less and the app is online. A
		// positive course type only produces an already-registered message.
		if (CommonSetting.CourseType <= 0) {
			if (!CommonSetting.IsOnline) {
				MsgBox.ShowInformationMessage(this,
						getString(R.string.regist_offline_notallow),
						getString(R.string.regist_course));
			} else {
				Intent intent = new Intent();
				intent.setClass(this, CourseRegActivity.class);
				this.startActivityForResult(intent,8);
				this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		} else {
			MsgBox.ShowInformationMessage(this,
					getString(R.string.regist_haddone),
					getString(R.string.regist_btn));
		}
	}

	// checkForUpdate为true时在线检查科目更新，否则询问是否重新下载
	private void StartDownloadCourse(boolean checkForUpdate) {
		// With true, it only sends a background check while online, and stays silent when offline.
		// With false, it needs to be online and asks to re-download, which leads to
		// DownloadCourse(true).
		if (checkForUpdate) {
			if (CommonSetting.IsOnline) {
				HashMap<String, Object> values = new HashMap<String, Object>();
				values.put("courseid", CommonSetting.CourseId);
				values.put("coursetype", CommonSetting.CourseType);
				Task ts = new Task(TaskType.TS_EXAM_CHECKFORDOWNLOAD_COURSE, values);
				BaseMainService.newTask(ts);
			}
		} else {
			if (!CommonSetting.IsOnline) {
				MsgBox.ShowInformationMessage(this,
						getString(R.string.download_notallow),
						getString(R.string.downloadloadask_title));
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.redownloadloadask_title)
						.setMessage(R.string.redownloadloadask_text)
						.setPositiveButton(R.string.downloadloadask_enter,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 重新下载
										DownloadCourse(true);
									}
								})
						.setNegativeButton(R.string.downloadloadask_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 不做改变
									}
								}).show();
			}
		}
	}

	/**
	 * Asks for the download mode. The positive button sets DownloadSubjectType to 0 and the
	 * negative sets it to 1; both then open the download screen with the same rebuild flag.
	 */
	private void DownloadCourse(final boolean rebuild) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.downloadloadask_mode_title)
				.setMessage(R.string.downloadloadask_mode_text)
				.setPositiveButton(R.string.downloadloadask_fullmode,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// DownloadSubjectType is a static field that is set before the
								// screen opens, so DownloadCourseActivity can read the choice from
								// CommonSetting rather than from the intent.
								CommonSetting.DownloadSubjectType = 0;
								OpenDownloadScreen(rebuild);
							}
						})
				.setNegativeButton(R.string.downloadloadask_listmode,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								CommonSetting.DownloadSubjectType = 1;
								OpenDownloadScreen(rebuild);
							}
						}).show();
	}

	/**
	 * Passes course id, course type, the rebuild flag and TS_EXAM_DOWNLOAD_CHAPTER as the task
	 * type to DownloadCourseActivity.
	 */
	private void OpenDownloadScreen(boolean rebuild) {
		Intent intent = new Intent();
		intent.putExtra("courseid", CommonSetting.CourseId);
		intent.putExtra("coursetype", CommonSetting.CourseType);
		intent.putExtra("rebuild", rebuild);
		intent.putExtra("tasktype", TaskType.TS_EXAM_DOWNLOAD_CHAPTER);
		intent.setClass(this, DownloadCourseActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	private void SelectCourse(int requestCode) {
		// kj100直接打开会计从业
		if (this.getString(R.string.app_version).equals("kj100")) {
			Intent itsub = new Intent(this, CourseActivity.class);
			itsub.putExtra("frommain", true);
			itsub.putExtra("subclassid", 8);
			itsub.putExtra("subclassname", "会计从业资格考试");
			itsub.putExtra("classid", 6);
			startActivityForResult(itsub, requestCode);
		} else {
			Intent it = new Intent(this, CourseClassActivity.class);
			it.putExtra("frommain", true);
			startActivityForResult(it, requestCode);
		}
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void ShowEbbinghaus() {
		Intent intent = new Intent();
		intent.setClass(this, EbbinghausActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void ShowCourseOutline() {
		Intent intent = new Intent();
		intent.setClass(this, CourseOutlineActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void SearchCourseSubject() {
		Intent intent = new Intent();
		intent.setClass(this, CourseSubjectSearchActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void EditMember() {
		Intent itMember = new Intent();
		itMember.setClass(this, MemberActivity.class);
		this.startActivityForResult(itMember, 101);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void SetSubjectSetting() {
		Intent settingintent = new Intent();
		settingintent.setClass(this, SubjectSettingsActivity.class);
		this.startActivity(settingintent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void ShowAbout() {
		Intent itabout = new Intent();
		itabout.setClass(this, AboutActivity.class);
		startActivity(itabout);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void UpdateSoft() {
		try {
			// Runs the update check with false. NotFoundException and IOException are only
			// printed, so a failed check leaves the screen as it is.
			new UpdateManager(this).checkUpdate(false);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void ExchangeData() {
		Intent itexchange = new Intent();
		itexchange.setClass(this, DataExchangeActivity.class);
		startActivity(itexchange);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	
}
