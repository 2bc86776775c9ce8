/*
 * Robolectric tests of the review screens on course 1 after its 19-question bank is downloaded:
 * the error book by chapter with paging and deletion, favourites, the eight Ebbinghaus periods,
 * the nested course outline, and question search. Wrong answers are seeded through CourseUtil the
 * way the question screen stores them, and answer times are moved with SQLite datetime() so each
 * question lands in a chosen period. The question screen's JavaScript bridge is called by
 * reflection, and a tab's activity is started by hand because Robolectric's TabHost does not start
 * it. The db field is set only in downloaded(), so wrong() and collect() must run after it.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.common.util.TTViewFlipper;
import com.android.common.util.TTWebView;
import com.android.db.SqliteHelper;
import com.android.entity.BaseItemEntity;
import com.android.host.AppHost;
import com.android.host.Course;
import com.android.module.util.CourseSubjectUtil.SubjectShowTime;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import examserver.ExamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/** Jobs 9 to 13 (error book, favourites, Ebbinghaus review, course outline, question search) on the downloaded course 1. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
	private final AppHost host = new AppHost();
	private ExamServer server;
	private SqliteHelper db;

	@Before
	public void setUp() throws Exception {
		server = Course.startServer(host);
	}

	@After
	public void tearDown() {
		host.shutdown();
		server.stop();
	}

	/** Home on course 1 with its bank downloaded: 19 questions (1001-1019). */
	private MainActivity downloaded() {
		MainActivity main = Course.downloaded(host);
		db = new SqliteHelper();
		// ifnull makes rows with a null cmaker count; rows still marked 'downloading' are left
		// out.
		assertEquals("the bank downloaded in full", "19", db.ExecuteScalar("select count(*) from coursesubject where icourseid=1 and ifnull(cmaker,'')<>'downloading'"));
		return main;
	}

	/** Answers the questions wrongly, as the question screen's doAnswer stores a wrong answer. */
	private static void answerWrong(int... ids) {
		CourseUtil dal = new CourseUtil();
		for (int id : ids) {
			// Stores a wrong answer, then raises the wrong count, which puts the question in the
			// error book.
			dal.UpdateSubjectMyAnswerAndDate(id, "X", false, 0);
			dal.DoAddWrongSubjectCount(id);
		}
	}

	/** Calls a method of the question screen's JavaScript bridge, as the page's script does. */
	private void bridge(CourseSubjectActivity s, String method) throws Exception {
		// The flipper's current view is the question page being shown.
		TTWebView wv = (TTWebView) ((TTViewFlipper) s.findViewById(R.id.ViewFlipper)).getCurrentView();
		Object js = shadowOf(wv).getJavascriptInterface("myInterfaceName");
		// getDeclaredMethod finds only a no-argument method declared on the bridge class itself;
		// setAccessible allows calling it even if it is not public.
		Method m = js.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(js);
		// Runs the work the bridge call posted, so its effect shows before the caller asserts.
		host.step();
	}

	private int currentSubject(CourseSubjectActivity s) {
		TTWebView wv = (TTWebView) ((TTViewFlipper) s.findViewById(R.id.ViewFlipper)).getCurrentView();
		return wv.getSubjectItem().getSubjectid();
	}

	private CourseSubjectActivity subjects(long timeoutMs) {
		CourseSubjectActivity s = host.waitFor(CourseSubjectActivity.class, 5000);
		assertNotNull("the question screen opens", s);
		// lstSubject is filled asynchronously; the wait is not asserted, so callers check the list
		// themselves.
		host.runUntil(() -> s.lstSubject != null, timeoutMs);
		return s;
	}

	private ListView chapterList(String title) {
		CourseChapterSelectActivity ch = host.waitFor(CourseChapterSelectActivity.class, 5000);
		assertEquals(title, ((TextView) ch.findViewById(R.id.textView)).getText().toString());
		ListView list = (ListView) ch.findViewById(R.id.listView);
		// The adapter is set once the chapters load, so the caller gets a list that can already be
		// clicked.
		host.runUntil(() -> list.getAdapter() != null, 10000);
		return list;
	}

	/** The subject rows of a paged list (the "more" footer left out). */
	private static int rows(ListView lv) {
		// The "more" footer is subtracted: 11 subjects plus a footer give 11, and no adapter gives
		// 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static String latestDialogMessage() {
		// Throws if no dialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String wrong(int id) {
		return db.ExecuteScalar("select iwrong from coursesubject where isubjectid=" + id);
	}

	private String collect(int id) {
		return db.ExecuteScalar("select bcollect from coursesubject where isubjectid=" + id);
	}

	@Test
	public void errorBookListsByChapterPagesDeletesAndPractises() {
		MainActivity main = downloaded();
		// two wrong in chapter 1 (its sections 102, 103), all eleven of chapter 2 (104)
		answerWrong(1001, 1004, 1007, 1008, 1009, 1010, 1013, 1014, 1015, 1016, 1017, 1018, 1019);

		// Grid cell 3 opens the error book's chapter list.
		host.clickRow((GridView) main.findViewById(R.id.my_grid), 3);
		ListView chapters = chapterList("错题本");
		List<String> shown = AppHost.texts(host.top());
		// AppHost.texts renders list rows as "  [index] text | count", so the counts can be
		// matched as plain strings.
		assertTrue(shown.toString(), shown.contains("  [0] 第一章 总论 | 共2题"));
		assertTrue(shown.toString(), shown.contains("  [1] 第二章 会计要素与会计等式 | 共11题"));

		host.clickRow(chapters, "第二章", 5000);
		SubjectSelectActivity book = host.waitFor(SubjectSelectActivity.class, 5000);
		ListView list = book.getListView();
		host.runUntil(() -> rows(list) > 0, 10000);
		// A page holds 10 rows; tapping the footer text loads the remaining one, giving 11.
		assertEquals("the first page", 10, rows(list));
		book.findViewById(R.id.tv_msg).performClick();
		host.runUntil(() -> rows(list) > 10, 10000);
		assertEquals("the footer loads the rest", 11, rows(list));
		// Index rows(list) is the footer row itself, one past the last subject.
		host.clickRow(list, rows(list));
		assertEquals("the footer's row beside its text opens nothing", book, host.top());

		// The right title button switches to delete mode and relabels itself as select-all.
		host.click(R.id.title_bt_right);
		assertEquals("全选", ((TextView) book.findViewById(R.id.title_bt_right)).getText().toString());
		// The two tapped rows are 1007 and 1008, as the wrong-count checks below confirm.
		host.clickRow(list, "反映企业财务状况", 1000);
		host.clickRow(list, "下列等式中", 1000);
		host.click(R.id.delete_btn);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// 11 minus the 2 deleted leaves 9; deleting sets iwrong to 0, while the untouched 1009
		// keeps 1.
		assertEquals(9, rows(list));
		assertEquals(-1, AppHost.findRow(list, "下列等式中"));
		assertEquals("0", wrong(1007));
		assertEquals("0", wrong(1008));
		assertEquals("1", wrong(1009));

		// leave delete mode, then practise the question tapped
		host.click(R.id.title_bt_left);
		host.clickRow(list, "收入是会计要素之一", 1000);
		CourseSubjectActivity s = subjects(10000);
		// The intent's showtime extra must be the TestInError index.
		assertEquals(SubjectShowTime.TestInError.getIndex(), s.getIntent().getIntExtra("showtime", 0));
		assertEquals("the wrong questions of the chapter", 9, s.lstSubject.size());
		assertTrue(!s.lstSubject.contains(1007) && !s.lstSubject.contains(1008));
		// The screen opens on the tapped question, 1016, not on the first one.
		assertEquals(1016, currentSubject(s));

		host.click(R.id.title_bt_left);
		host.waitFor(SubjectSelectActivity.class, 5000);
		host.click(R.id.title_bt_left);
		host.waitFor(CourseChapterSelectActivity.class, 5000);
		// The chapter list reloads on return, so row 1 now reads 9 questions.
		host.runUntil(() -> AppHost.findRow(chapters, "共9题") >= 0, 10000);
		assertEquals("the chapter count follows the deletion", 1, AppHost.findRow(chapters, "共9题"));
	}

	@Test
	public void favouritesListAndRemoveUnfavourites() throws Exception {
		MainActivity main = downloaded();
		// 1007 is also made wrong, so removing it from favourites can be checked apart from the
		// error book.
		answerWrong(1007);
		// favourite the first two questions of chapter 2 on the question screen
		host.clickRow((GridView) main.findViewById(R.id.my_grid), 0);
		host.clickRow(chapterList("章节练习"), "第二章", 5000);
		CourseSubjectActivity s = subjects(10000);
		// Chapter 2 starts at 1007; the bottom-right button moves on to 1008.
		assertEquals(1007, currentSubject(s));
		// The favourite is set through the bridge, as the page's own button would.
		bridge(s, "dofavorite");
		host.click(R.id.bottom_bt_right);
		assertEquals(1008, currentSubject(s));
		bridge(s, "dofavorite");
		assertEquals("1", collect(1007));
		host.click(R.id.title_bt_left);
		host.waitFor(CourseChapterSelectActivity.class, 5000);
		host.click(R.id.title_bt_left);
		host.waitFor(MainActivity.class, 5000);

		host.clickRow((GridView) main.findViewById(R.id.my_grid), 5);
		ListView chapters = chapterList("我的收藏");
		// Only chapter 2 holds favourites.
		assertEquals(1, rows(chapters));
		assertTrue(AppHost.texts(host.top()).contains("  [0] 第二章 会计要素与会计等式 | 共2题"));
		host.clickRow(chapters, "第二章", 5000);
		SubjectSelectActivity fav = host.waitFor(SubjectSelectActivity.class, 5000);
		ListView list = fav.getListView();
		host.runUntil(() -> rows(list) > 0, 10000);
		assertEquals(2, rows(list));

		host.click(R.id.title_bt_right);
		host.clickRow(list, "反映企业财务状况", 1000);
		host.click(R.id.delete_btn);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows(list));
		// Removal clears bcollect only; iwrong stays 1.
		assertEquals("removed from favourites", "0", collect(1007));
		assertEquals("still in the error book", "1", wrong(1007));

		host.click(R.id.title_bt_left);
		host.clickRow(list, "下列等式中", 1000);
		CourseSubjectActivity again = subjects(10000);
		// Practice from favourites opens only the remaining favourite.
		assertEquals(Arrays.asList(1008), again.lstSubject);
	}

	/** Robolectric's TabActivity hands out a TabHost of its own and never starts a tab's activity: start it as the tab would. */
	private Activity openTab(EbbinghausActivity eb, Class<? extends Activity> cls) {
		TabHost tabs = eb.getTabHost();
		ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabs).getCurrentTabSpec());
		Intent it = spec.getContentAsIntent();
		// Guards that the current tab is the one expected before starting it.
		assertEquals(cls.getName(), it.getComponent().getClassName());
		eb.startActivity(it);
		host.step();
		return host.waitFor(cls, 5000);
	}

	@Test
	public void ebbinghausPeriodsCountAndOpenTheirQuestions() {
		MainActivity main = downloaded();
		// 1009 is wrong but keeps its just-now answer date, so no period should count it.
		answerWrong(1001, 1002, 1004, 1007, 1008, 1009);
		// answered 10 minutes, 2 hours, 3 days and 20 days ago; 1009 just now (not due yet)
		db.ExecuteNonQuery("update coursesubject set danswerdate=datetime('now','localtime','-10 minutes') where isubjectid in (1001,1002)");
		db.ExecuteNonQuery("update coursesubject set danswerdate=datetime('now','localtime','-2 hours') where isubjectid=1004");
		db.ExecuteNonQuery("update coursesubject set danswerdate=datetime('now','localtime','-3 days') where isubjectid=1007");
		db.ExecuteNonQuery("update coursesubject set danswerdate=datetime('now','localtime','-20 days') where isubjectid=1008");

		host.clickRow((GridView) main.findViewById(R.id.my_grid), 4);
		EbbinghausActivity eb = host.waitFor(EbbinghausActivity.class, 5000);
		assertEquals("艾宾浩斯复习", ((TextView) eb.findViewById(R.id.textView)).getText().toString());
		EbbinghausListActivity periods = (EbbinghausListActivity) openTab(eb, EbbinghausListActivity.class);
		ListView list = (ListView) periods.findViewById(R.id.listView);
		host.runUntil(() -> rows(list) == 8, 10000);
		// 10 minutes falls in period 0 (two questions), 2 hours in period 1, 3 days in period 4
		// and 20 days in period 7; the other periods show 0.
		assertEquals(Arrays.asList("  [0] 5分钟至30分钟前 | 共2题", "  [1] 30分钟至12小时前 | 共1题", "  [2] 12小时至1天前 | 共0题",
				"  [3] 1天至2天前 | 共0题", "  [4] 2天至4天前 | 共1题", "  [5] 4天至7天前 | 共0题", "  [6] 7天至15天前 | 共0题",
				"  [7] 15天以前 | 共1题"), AppHost.texts(periods));

		// An empty period shows a dialog and opens nothing.
		host.clickRow(list, 2);
		assertEquals("这个时段没有需要复习的题目！", latestDialogMessage());
		assertTrue(host.top() instanceof EbbinghausListActivity);

		host.clickRow(list, 0);
		CourseSubjectActivity s = subjects(10000);
		// Period 0 opens 1001 and 1002 in that order.
		assertEquals(Arrays.asList(1001, 1002), s.lstSubject);
		host.click(R.id.title_bt_left);
		host.waitFor(EbbinghausListActivity.class, 5000);
		host.clickRow(list, 7);
		assertEquals(Arrays.asList(1008), subjects(10000).lstSubject);
		host.click(R.id.title_bt_left);
		host.waitFor(EbbinghausListActivity.class, 5000);

		// the description tab (the host stacks a tab's screen above its TabActivity: close it to reach the tab bar)
		periods.finish();
		host.step();
		// Tapping the memo tab switches the TabHost to the tag checked below.
		eb.findViewById(R.id.ebbinghausmemo).performClick();
		assertEquals("ebbinghausmemo", eb.getTabHost().getCurrentTabTag());
		Activity memo = openTab(eb, EbbinghausDescriptActivity.class);
		assertTrue(AppHost.texts(memo).contains("艾宾浩斯遗忘曲线"));
		assertTrue(AppHost.texts(memo).contains(memo.getString(R.string.ebbinghaus_text_content).trim()));
	}

	/** The eight periods split the wrong answers by age: each counts what it opens, none overlap, none is due before 5 minutes. */
	@Test
	public void ebbinghausPeriodsPartitionWrongAnswersByAge() {
		downloaded();
		int[] ids = { 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008 };
		// Each age sits inside one period, e.g. 6 minutes in 5 to 30 minutes and 36 hours in 1 to
		// 2 days, so period i should hold exactly ids[i].
		String[] ages = { "-6 minutes", "-6 hours", "-18 hours", "-36 hours", "-3 days", "-5 days", "-10 days", "-30 days" };
		answerWrong(1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010);
		for (int i = 0; i < ids.length; i++)
			db.ExecuteNonQuery("update coursesubject set danswerdate=datetime('now','localtime','" + ages[i] + "') where isubjectid=" + ids[i]);
		// At 4 minutes 1009 is under the 5-minute floor, so no period may hold it.
		db.ExecuteNonQuery("update coursesubject set danswerdate=datetime('now','localtime','-4 minutes') where isubjectid=1009");
		// 1010 answered right afterwards, as doAnswer does: it leaves the review
		CourseUtil dal = new CourseUtil();
		// 1010 is answered right and removed from the wrong list, then dated 6 hours back, the
		// same as 1002; any period still counting it would show 2 for period 1.
		dal.UpdateSubjectMyAnswerAndDate(1010, "ABD", true, 0);
		dal.DoDeleteWrongSubject(1010, false);
		db.ExecuteNonQuery("update coursesubject set danswerdate=datetime('now','localtime','-6 hours') where isubjectid=1010");

		// Each period's key carries its count as a string.
		List<BaseItemEntity> periods = dal.LoadEbbinghausList(1);
		assertEquals(8, periods.size());
		for (int i = 0; i < 8; i++) {
			assertEquals("period " + i + " count", "1", periods.get(i).getKey());
			// The filter SQL for period i must yield exactly the one id, so each count matches
			// what the period opens and no two periods overlap.
			assertEquals("period " + i + " opens", Arrays.asList(ids[i]),
					dal.LoadSubjectIdList(1, 0, SubjectShowTime.Test, dal.BuildEbbinghausSubjectListFilterSql(1, i)));
		}
	}

	@Test
	public void outlineOpensNestedEntriesAndReadsLeaves() {
		MainActivity main = downloaded();
		// Grid cell 2 opens the outline.
		host.clickRow((GridView) main.findViewById(R.id.my_grid), 2);
		CourseOutlineActivity top = host.waitFor(CourseOutlineActivity.class, 5000);
		ListView list = (ListView) top.findViewById(R.id.listView);
		host.runUntil(() -> rows(list) > 0, 10000);
		assertEquals("课程大纲", ((TextView) top.findViewById(R.id.textView)).getText().toString());
		assertEquals(2, rows(list));

		host.clickRow(list, "注册后可读", 1000);
		// The locked entry shows a dialog, and the same outline screen stays on top.
		assertEquals("该大纲需要注册课程后才能阅读，请先注册课程！", latestDialogMessage());
		assertTrue(host.top() == top);

		host.clickRow(list, "第一章 总论", 1000);
		// A nested entry opens a new instance of the same outline activity, titled with the entry.
		CourseOutlineActivity sub = host.waitFor(CourseOutlineActivity.class, 5000);
		assertTrue(sub != top);
		assertEquals("第一章 总论", ((TextView) sub.findViewById(R.id.textView)).getText().toString());
		ListView subList = (ListView) sub.findViewById(R.id.listView);
		host.runUntil(() -> rows(subList) == 2, 10000);

		host.clickRow(subList, "会计的概念（网页）", 1000);
		CourseOutlineViewActivity page = host.waitFor(CourseOutlineViewActivity.class, 5000);
		WebView wv = (WebView) page.findViewById(R.id.wv);
		host.runUntil(() -> shadowOf(wv).getLastLoadedUrl() != null, 10000);
		// An address entry loads the server's base URL plus its page path.
		assertEquals(server.getBaseUrl() + "outline/202.html", shadowOf(wv).getLastLoadedUrl());
		host.click(R.id.title_bt_left);

		host.clickRow(subList, "会计核算的基本前提", 1000);
		CourseOutlineViewActivity html = host.waitFor(CourseOutlineViewActivity.class, 5000);
		WebView wv2 = (WebView) html.findViewById(R.id.wv);
		// An HTML entry is loaded with loadDataWithBaseURL instead of a URL, so its data is
		// checked instead.
		host.runUntil(() -> shadowOf(wv2).getLastLoadDataWithBaseURL() != null, 10000);
		assertEquals("会计核算的基本前提", ((TextView) html.findViewById(R.id.textView)).getText().toString());
		assertTrue(shadowOf(wv2).getLastLoadDataWithBaseURL().data.contains("会计主体规定了会计核算的空间范围"));
	}

	@Test
	public void searchPagesOpensAMatchAndASecondSearchStandsAlone() {
		MainActivity main = downloaded();
		// Grid cell 9 opens search.
		host.clickRow((GridView) main.findViewById(R.id.my_grid), 9);
		CourseSubjectSearchActivity search = host.waitFor(CourseSubjectSearchActivity.class, 5000);
		ListView list = search.getListView();
		((EditText) search.findViewById(R.id.edit_search)).setText("会计");
		host.click(R.id.search_btn);
		host.runUntil(() -> rows(list) > 0, 10000);
		// 17 questions match: 10 on the first page and 7 more from the footer.
		assertEquals("the first page", 10, rows(list));
		search.findViewById(R.id.tv_msg).performClick();
		host.runUntil(() -> rows(list) > 10, 10000);
		assertEquals("every question whose text holds 会计", 17, rows(list));
		search.findViewById(R.id.tv_msg).performClick();
		// The condition is never met, so this just lets the host run for 300 ms.
		host.runUntil(() -> false, 300);
		// A footer tap once every match is loaded adds nothing.
		assertEquals("no more", 17, rows(list));
		host.clickRow(list, rows(list));
		assertEquals("the footer's row beside its text opens nothing", search, host.top());

		host.clickRow(list, "会计分期的前提", 1000);
		CourseSubjectActivity s = subjects(10000);
		// Opening a match passes its chapter, 103, in the intent and shows question 1005.
		assertEquals(103, s.getIntent().getIntExtra("chapterid", 0));
		assertEquals(1005, currentSubject(s));
		host.click(R.id.title_bt_left);
		host.waitFor(CourseSubjectSearchActivity.class, 5000);

		((EditText) search.findViewById(R.id.edit_search)).setText("下列各项中");
		host.click(R.id.search_btn);
		// Waits until the list no longer holds the first search's 17 rows, so the new results
		// replace them instead of being appended.
		host.runUntil(() -> rows(list) != 17, 10000);
		assertEquals(3, rows(list));
		for (int i = 0; i < 3; i++)
			assertTrue(AppHost.texts(search).get(AppHost.texts(search).size() - 4 + i).contains("下列各项中"));

		// search tapped again while its load runs
		search.findViewById(R.id.search_btn).performClick();
		// Two taps in a row while the first load runs; after half a second the list must hold the
		// 3 matches once, not 6.
		search.findViewById(R.id.search_btn).performClick();
		host.runUntil(() -> false, 500);
		assertEquals("each match once", 3, rows(list));
	}
}
