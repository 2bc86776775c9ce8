/*
 * Drives the mock-paper screens end to end under Robolectric: each test reaches the paper list
 * from the downloaded course's home grid, fills the create form, then checks screens, toasts and
 * the app's database. Every test instance has its own host, server and database helper. setUp
 * starts the server before any screen opens, and tearDown shuts the host down before stopping the
 * server. Helpers wrap the recurring steps: opening the list and the form, narrowing question
 * types and chapters, tapping a row's popup action, and answering through the question page's
 * script bridge. Results are read back with SQL on simulationpaper and simulationpaperdetail.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.common.util.TTFixGridLayout;
import com.android.common.util.TTViewFlipper;
import com.android.common.util.TTWebView;
import com.android.db.SqliteHelper;
import com.android.entity.CourseSubjectEntity;
import com.android.host.AppHost;
import com.android.host.Course;
import com.android.tbdexam.R;

import examserver.ExamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/** Jobs 14 and 15: mock papers, from the launcher on course 1 with its bank downloaded. */
@RunWith(RobolectricTestRunner.class)
public class PaperTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh host and database
	 * helper.
	 */
	private final AppHost host = new AppHost();
	private ExamServer server;
	/**
	 * Reads the app's own tables so assertions can check stored rows as well as what the screens
	 * show.
	 */
	private final SqliteHelper db = new SqliteHelper();

	@Before
	public void setUp() throws Exception {
		// A new server for every test, paired with the stop in tearDown.
		server = Course.startServer(host);
	}

	@After
	public void tearDown() {
		// @After runs even when a test fails, so the host and server are released after every
		// test.
		host.shutdown();
		server.stop();
	}

	@Test
	public void createPapersByTypeAndChapter() {
		PaperListActivity list = openPaperList();
		// The course has no papers yet, so the list's empty background is showing.
		assertEquals("empty state", View.VISIBLE, list.findViewById(R.id.bg_empty).getVisibility());

		PaperCreateActivity create = openCreate();
		// the year of the device clock, then the course name and a number new in the course
		String name = text(create, R.id.etPaperName);
		assertTrue(name, name.matches("\\d{4}会计基础全真模拟试题1"));
		assertEquals("total score from sys_cussetting", "100", text(create, R.id.etScore));
		assertEquals("time from sys_cussetting", "60", text(create, R.id.etTime));
		// Only single and multi choice stay checked, so the score arithmetic below involves just
		// these two types.
		keepTypes(create, "单选题", "多选题");
		((EditText) create.findViewById(R.id.etScore)).setText("6");
		// The score was lowered to 6 before this submit, so the paper must take only part of the
		// bank.
		host.click(R.id.submit_btn);

		// The form closes on success; waitForRow waits for the list to be on top and then for the
		// new row.
		list = waitForRow(name);
		int paper1 = lastPaperId();
		// 4 single (1 point each) and 2 multi (2 points) in the bank: 6 points take 1 multi and all 4 single
		assertEquals("0:4:4|1:1:2", paperTypes(paper1));
		// The stored total is the 6 typed on the form, not the bank's 4×1 + 2×2 = 8.
		assertEquals("6", db.ExecuteScalar("select itotalscore from simulationpaper where ipaperid=" + paper1));

		create = openCreate();
		keepTypes(create, "单选题", "多选题");
		// The picker's selection is limited to these two rows.
		pickChapters(create, "第一节 会计的概念与目标", "第二章 会计要素与会计等式");
		// The form adds one row to panChapter for each picked chapter, 2 here.
		assertEquals(2, ((LinearLayout) create.findViewById(R.id.panChapter)).getChildCount());
		host.click(R.id.submit_btn);
		// The course's paper number goes up by one, so the second paper's name ends in 试题2.
		waitForRow(name.replace("试题1", "试题2"));
		int paper2 = lastPaperId();
		// Only subjects from the picked chapters are in the paper; the inner ORDER BY makes
		// group_concat's order fixed so the string can be compared.
		assertEquals("1001,1002,1007,1008", db.ExecuteScalar("select group_concat(isubjectid) from (select isubjectid from simulationpaperdetail where ipaperid=" + paper2 + " order by isubjectid)"));
		// After the form closes the list is on top again, and it holds both papers.
		assertEquals("the list shows both", 2, ((ListView) host.top().findViewById(R.id.listView)).getAdapter().getCount());
		// The list activity kept from the first paper now hides its empty background.
		assertEquals(View.GONE, list.findViewById(R.id.bg_empty).getVisibility());

		// 问答题 exists only in chapter 104: asked of chapters 102 and 103 it finds nothing
		create = openCreate();
		keepTypes(create, "问答题");
		pickChapters(create, "第一节 会计的概念与目标", "第二节 会计核算的基本前提");
		host.click(R.id.submit_btn);
		assertEquals("没有找到任何满足条件的试题", ShadowToast.getTextOfLatestToast());
		// When nothing is found, no paper row is written, so the count is still the two made
		// above.
		assertTrue("the form stays open", host.top() instanceof PaperCreateActivity);
		assertEquals("2", db.ExecuteScalar("select count(*) from simulationpaper"));
	}

	@Test
	public void takeSubmitReviewAndDeleteAPaper() {
		PaperListActivity list = openPaperList();
		openCreate();
		// openCreate's result is not kept here, so the form is reached as the top activity.
		keepTypes(host.top(), "单选题", "多选题");
		host.click(R.id.submit_btn);
		list = waitForRow("试题1");
		int paperId = lastPaperId();

		// Row 0 is the only paper, and its popup's start action opens it for taking.
		CourseSubjectActivity exam = startFromPopup(list, R.id.ll_popup_start);
		Chronometer clock = (Chronometer) exam.findViewById(R.id.testpaperInfoElapsedTime);
		// Robolectric leaves every window invisible; on a device the shown exam's window is, and only then does a chronometer tick
		clock.dispatchWindowVisibilityChanged(View.VISIBLE);
		// Five seconds of simulated time pass while the window counts as visible.
		host.advance(5000);
		assertEquals("the timer runs", "已用时间：00:05", clock.getText().toString());

		// 6 questions, single ones first: 2 right, 2 wrong
		String[] rights = new String[4];
		// current() is read again on each pass, so the loop relies on an answer moving the paper
		// to the next question; rights keeps each correct answer for the review checks below.
		for (int i = 0; i < 4; i++) {
			CourseSubjectEntity item = current(exam).getSubjectItem();
			rights[i] = item.getAnswer();
			answer(exam, i < 2 ? item.getAnswer() : wrong(item.getAnswer()));
		}
		// 4 of 6 is 66.7%, shown on the bar as 67.
		assertEquals("4 of 6 done", 67, ((ProgressBar) exam.findViewById(R.id.testProgressBar)).getProgress());

		// the question card of the paper: answered ones apart from the rest
		host.click(R.id.bottom_bt_middle);
		CourseSubjectListActivity card = host.waitFor(CourseSubjectListActivity.class, 5000);
		final GridView cells = (GridView) card.findViewById(R.id.mygrid);
		// The card fills its grid after it opens, so the test waits for the adapter.
		host.runUntil(() -> cells.getAdapter() != null, 10000);
		assertEquals(6, cells.getAdapter().getCount());
		host.click(R.id.rbFilter2);
		// Filter 2 leaves the 6 − 4 = 2 questions not yet answered.
		assertEquals("unanswered", 2, cells.getAdapter().getCount());
		// Tapping a cell closes the card and returns to the same exam activity.
		host.clickRow(cells, 0);
		assertTrue("back on the paper", host.top() == exam);

		host.click(R.id.title_bt_right);
		// The right title button asks for confirmation; the positive button submits.
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		CourseSubjectSumitPaperActivity result = host.waitFor(CourseSubjectSumitPaperActivity.class, 5000);
		assertNotNull("the score screen", result);
		// The clock was not advanced during the card visit, so the time used is still 5 seconds.
		assertTrue("the time used counts the 5 seconds before the card: " + text(result, R.id.profileInfo), text(result, R.id.profileInfo).contains("用时00分05秒"));
		// Two right singles at 1 point each give 2.0; the two wrong ones add nothing and the two
		// unanswered are not counted as wrong.
		assertEquals("2.0", text(result, R.id.scoreView));
		assertEquals("2", text(result, R.id.scoreRightCount));
		assertEquals("2", text(result, R.id.scoreWrongCount));

		// view paper: each answer against the right one, with the paper's score of the question
		host.click(R.id.title_bt_right);
		// Viewing the paper reuses the exam activity rather than opening a new one.
		assertTrue(host.top() == exam);
		String page = lastPage(exam);
		assertTrue(page, page.contains("您的答案:" + rights[0]) && page.contains("(答对了)") && page.contains("正确答案:<font color=\"green\">" + rights[0]));
		assertTrue(page, page.contains("(本题1分)"));
		// Two taps forward move from question 1 to question 3, the first one answered wrongly.
		host.click(R.id.bottom_bt_right);
		host.click(R.id.bottom_bt_right);
		page = lastPage(exam);
		// wrong(rights[2]) is exactly the answer sent in the loop, so the page must echo it with
		// the right answer next to it.
		assertTrue(page, page.contains("您的答案:" + wrong(rights[2])) && page.contains("(答错了)") && page.contains("正确答案:<font color=\"green\">" + rights[2]));

		host.click(R.id.title_bt_left);
		list = host.waitFor(PaperListActivity.class, 5000);
		final ListView lv = (ListView) list.findViewById(R.id.listView);
		// Back on the list, the row waits until it shows the 2 points scored.
		assertTrue("taken: " + AppHost.texts(list), host.runUntil(() -> AppHost.findRow(lv, "得分：2分") >= 0, 10000));

		// the list's 查看 opens the same review
		CourseSubjectActivity view = startFromPopup(list, R.id.ll_popup_view);
		page = lastPage(view);
		assertTrue(page, page.contains("您的答案:" + rights[0]) && page.contains("(本题1分)"));
		host.click(R.id.title_bt_left);
		list = host.waitFor(PaperListActivity.class, 5000);

		// Row 0's delete action asks for confirmation; the positive button deletes.
		clickPopup(list, 0, R.id.ll_popup_delete);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		host.runUntil(() -> lv.getAdapter().getCount() == 0, 10000);
		assertEquals(View.VISIBLE, list.findViewById(R.id.bg_empty).getVisibility());
		// Deleting a paper also removes its detail rows, not only the list entry.
		assertEquals("0", db.ExecuteScalar("select count(*) from simulationpaperdetail where ipaperid=" + paperId));
	}

	@Test
	public void timeOutSubmitsWithTheWholeTime() {
		PaperListActivity list = openPaperList();
		PaperCreateActivity create = openCreate();
		((EditText) create.findViewById(R.id.etTime)).setText("1");
		host.click(R.id.submit_btn);
		list = waitForRow("试题1");

		CourseSubjectActivity exam = startFromPopup(list, R.id.ll_popup_start);
		((Chronometer) exam.findViewById(R.id.testpaperInfoElapsedTime)).dispatchWindowVisibilityChanged(View.VISIBLE);
		// Only the first question is answered, and correctly.
		answer(exam, current(exam).getSubjectItem().getAnswer());
		// At 59 seconds the time-up dialog must not be showing yet.
		host.advance(59000);
		assertTrue("still within the minute", host.top() == exam && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Two more seconds take the elapsed time past the minute.
		host.advance(2000);
		AlertDialog timeUp = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(timeUp.isShowing());
		assertEquals("考试时间已到，请交卷！", shadowOf(timeUp).getMessage().toString());
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);

		CourseSubjectSumitPaperActivity result = host.waitFor(CourseSubjectSumitPaperActivity.class, 5000);
		assertNotNull("time-out submits the paper", result);
		// The time used is reported as the full limit, 01:00, and the total is the form's default
		// 100.
		assertEquals("限时1分钟，总分100分，用时01分00秒", text(result, R.id.profileInfo));
		// The single right answer earns its 1 point.
		assertEquals("1.0", text(result, R.id.scoreView));
	}

	@Test
	public void partlyRightAnswersScoreTheirShare() {
		PaperListActivity list = openPaperList();
		openCreate();
		keepTypes(host.top(), "多选题", "案例题");
		host.click(R.id.submit_btn);
		list = waitForRow("试题1");

		CourseSubjectActivity exam = startFromPopup(list, R.id.ll_popup_start);
		// two multiple choice (2 points each), then the case question (2 points) marked by its key words
		assertEquals("ABCD", current(exam).getSubjectItem().getAnswer());
		// "A" is part of the right set ABCD, so it earns a share.
		answer(exam, "A");
		assertEquals("AB", current(exam).getSubjectItem().getAnswer());
		// "C" is not in AB, so this question earns nothing.
		answer(exam, "C");
		// The case question's answer holds the key words it is marked by.
		answer(exam, "借：银行存款；贷：实收资本");
		host.click(R.id.title_bt_right);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);

		CourseSubjectSumitPaperActivity result = host.waitFor(CourseSubjectSumitPaperActivity.class, 5000);
		// 0.5 for the partial multi + 0 + 2 for the case question = 2.5.
		assertEquals("one letter of a right set earns 0.5", "2.5", text(result, R.id.scoreView));
		// Only the case question counts as right.
		assertEquals("1", text(result, R.id.scoreRightCount));
		assertEquals("a part answer counts as wrong", "2", text(result, R.id.scoreWrongCount));
	}

	private PaperListActivity openPaperList() {
		// The course is already downloaded, so the paper list can read its bank.
		MainActivity main = Course.downloaded(host);
		host.clickRow((GridView) main.findViewById(R.id.my_grid), 1);
		final PaperListActivity list = host.waitFor(PaperListActivity.class, 5000);
		assertNotNull("grid 1 opens the paper list", list);
		// The list loads after it opens; the test waits for its progress indicator to be hidden.
		host.runUntil(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE, 10000);
		return list;
	}

	private PaperCreateActivity openCreate() {
		// On the paper list, the right title button opens the create form.
		host.click(R.id.title_bt_right);
		final PaperCreateActivity create = host.waitFor(PaperCreateActivity.class, 5000);
		assertNotNull(create);
		// Up to 30 seconds for the type boxes, since the form fills them after it opens and
		// keepTypes needs them.
		assertTrue("the question types load", host.runUntil(() -> ((TTFixGridLayout) create.findViewById(R.id.panSubjectType)).getChildCount() > 0, 30000));
		return create;
	}

	/** Taps the type boxes so that only the named types stay checked. */
	private void keepTypes(Activity create, String... names) {
		TTFixGridLayout pan = (TTFixGridLayout) create.findViewById(R.id.panSubjectType);
		List<String> keep = Arrays.asList(names);
		for (int i = 0; i < pan.getChildCount(); i++) {
			CheckBox box = (CheckBox) pan.getChildAt(i);
			// A box is tapped only when its state differs from the wanted one, so calling this
			// again changes nothing.
			if (box.isChecked() != keep.contains(box.getText().toString()))
				box.performClick();
		}
		// Lets the work posted by the clicks run before the caller goes on.
		host.step();
	}

	/** "Some chapters": the picker opens, all then none, the named rows, OK. */
	private void pickChapters(Activity create, String... chapters) {
		host.click(R.id.rbSelectSomeChapter);
		final CourseChapterMultiSelectActivity pick = host.waitFor(CourseChapterMultiSelectActivity.class, 5000);
		assertNotNull("the chapter picker opens", pick);
		ListView lv = (ListView) pick.findViewById(R.id.listView);
		// The picker fills its list after opening; rows can't be tapped before the adapter exists.
		host.runUntil(() -> lv.getAdapter() != null, 10000);
		// Selecting all and then none clears any preset selection, so only the named rows end up
		// picked.
		host.click(R.id.bottom_bt_left);
		host.click(R.id.bottom_bt_middle);
		for (String c : chapters)
			host.clickRow(lv, c, 2000);
		host.click(R.id.bottom_bt_right);
		assertTrue("back on the form", host.top() == create);
	}

	private PaperListActivity waitForRow(String name) {
		PaperListActivity list = host.waitFor(PaperListActivity.class, 10000);
		// A null list means the form stayed open; the latest toast in the message shows why.
		assertNotNull("the form closes on success: " + ShadowToast.getTextOfLatestToast(), list);
		final ListView lv = (ListView) list.findViewById(R.id.listView);
		assertTrue("listed: " + name, host.runUntil(() -> AppHost.findRow(lv, name) >= 0, 10000));
		return list;
	}

	/** Taps a paper row, then an action of the popup it shows. */
	private void clickPopup(PaperListActivity list, int row, int action) {
		host.clickRow((ListView) list.findViewById(R.id.listView), row);
		// The popup belongs to the application, so it is taken as the latest one Robolectric
		// recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(action).performClick();
		// Runs the work the action posted, such as starting the next activity.
		host.step();
	}

	private CourseSubjectActivity startFromPopup(PaperListActivity list, int action) {
		clickPopup(list, 0, action);
		final CourseSubjectActivity exam = host.waitFor(CourseSubjectActivity.class, 5000);
		assertNotNull("the paper opens", exam);
		// Waits until the subjects are loaded and the shown page holds its subject, so callers can
		// read it right away.
		host.runUntil(() -> exam.lstSubject != null && current(exam).getSubjectItem() != null, 10000);
		return exam;
	}

	private static TTWebView current(CourseSubjectActivity exam) {
		// The flipper's current child is the page of the question on screen.
		return (TTWebView) ((TTViewFlipper) exam.findViewById(R.id.ViewFlipper)).getCurrentView();
	}

	private static String lastPage(CourseSubjectActivity exam) {
		// The HTML most recently loaded into the current page.
		return shadowOf(current(exam)).getLastLoadDataWithBaseURL().data;
	}

	/** What the question page's script does when the user answers: the bridge's doAnswer. */
	private void answer(CourseSubjectActivity exam, String answer) {
		Object bridge = shadowOf(current(exam)).getJavascriptInterface("myInterfaceName");
		try {
			// getDeclaredMethod with setAccessible reaches doAnswer whatever its visibility, but
			// only when it is declared on the bridge's own class.
			Method m = bridge.getClass().getDeclaredMethod("doAnswer", String.class);
			m.setAccessible(true);
			m.invoke(bridge, answer);
		} catch (ReflectiveOperationException e) {
			// Reflection failures become unchecked so the test fails with their cause.
			throw new RuntimeException(e);
		}
		// Runs what the answer posted, such as saving it and moving on.
		host.step();
	}


	private static String wrong(String answer) {
		// The result never equals the given answer: "A…" becomes "C" and any other answer becomes
		// "A", for example "B" → "A".
		return answer.startsWith("A") ? "C" : "A";
	}

	private int lastPaperId() {
		// The newest paper is the one with the highest id.
		return Integer.parseInt(db.ExecuteScalar("select max(ipaperid) from simulationpaper"));
	}

	/** type:count:points of each question type in the paper. */
	private String paperTypes(int paperId) {
		// Each group reads as type:count:points, e.g. "0:4:4|1:1:2" in the first test; the cast
		// drops the fraction from the summed scores.
		return db.ExecuteScalar("select group_concat(t, '|') from (select a.isubjecttype || ':' || count(*) || ':' || cast(sum(b.iscore) as int) t"
				+ " from simulationpaperdetail b, coursesubject a where a.isubjectid=b.isubjectid and b.ipaperid=" + paperId
				+ " group by a.isubjecttype order by a.isubjecttype)");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

