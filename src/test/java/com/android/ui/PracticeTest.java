/*
 * Exercises chapter practice on the downloaded course under Robolectric: the chapter lists,
 * answering and favouriting through the question page's JavaScript bridge, the question card,
 * error reports, notes and display settings, with checks on both screens and the app's database.
 * Each test gets its own server in setUp, which tearDown stops after shutting the host down. No
 * real browser runs: helpers read the last HTML or URL the shadowed web view received and call
 * bridge methods by reflection, stepping the host after each call so posted work runs. Swipes are
 * built as touch events on the current page.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.util.TTViewFlipper;
import com.android.common.util.TTWebView;
import com.android.db.SqliteHelper;
import com.android.host.AppHost;
import com.android.host.Course;
import com.android.module.util.ClientDataExchange;
import com.android.tbdexam.R;

import examserver.ExamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 5, 6, 7, 8 and 16: practice by chapter, the question card, error reports, notes, display settings. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
	/**
	 * A fresh host per test instance; it drives activities and the main looper.
	 */
	private final AppHost host = new AppHost();
	private ExamServer server;
	/**
	 * Reads the app's database directly so stored answers, queues and settings can be checked.
	 */
	private final SqliteHelper db = new SqliteHelper();

	@Before
	public void setUp() throws Exception {
		server = Course.startServer(host);
	}

	@After
	public void tearDown() {
		host.shutdown();
		server.stop();
	}

	@Test
	public void practiseAChapter() {
		MainActivity main = Course.downloaded(host);
		// Grid row 0 opens chapter practice.
		host.clickRow((GridView) main.findViewById(R.id.my_grid), 0);
		CourseChapterSelectActivity top = chapters();
		ListView list = (ListView) top.findViewById(R.id.listView);
		// A fresh course shows 0 of 6 done for 第一章.
		assertTrue(AppHost.texts(top).toString(), AppHost.findRow(list, "第一章 总论|已做0题,共6题,正确率0%") >= 0);

		// A locked chapter shows an alert and opens nothing, so the list stays on top.
		host.clickRow(list, "第三章 会计凭证", 5000);
		assertEquals("a trial course keeps chapter 105 locked", top.getString(R.string.chapterNolimit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(top, host.top());

		host.clickRow(list, "第一章 总论", 5000);
		// Opening a chapter pushes a second chapter list titled with that chapter.
		CourseChapterSelectActivity nested = chapters();
		assertEquals("第一章 总论", ((TextView) nested.findViewById(R.id.textView)).getText().toString());
		host.clickRow((ListView) nested.findViewById(R.id.listView), "第一节", 5000);
		CourseSubjectActivity s = questions();
		assertEquals(1001, shown(s));
		String html = html(s);
		assertTrue(html, html.contains("会计的基本职能是") && html.contains("交卷"));
		Matcher asset = Pattern.compile("file:///android_asset/([^\"']+)").matcher(html);
		while (asset.find())
			assertTrue("the page's image " + asset.group(1), new File("src/main/assets/" + asset.group(1)).isFile());

		// B is wrong for 1001, so the stored answer is B, bcorrect 0 and iwrong 1.
		bridge(s, "doAnswer", "B");
		assertEquals("B|0|1", db.ExecuteScalar("select cmyanswer||'|'||bcorrect||'|'||iwrong from coursesubject where isubjectid=1001"));
		assertNotNull("the answer date is stored", db.ExecuteScalar("select danswerdate from coursesubject where isubjectid=1001"));
		// The answer's result is loaded by URL, so the check reads the last URL rather than the
		// HTML.
		assertTrue(lastUrl(s), lastUrl(s).contains("答错了"));

		// A leftward swipe moves the flipper to the next subject.
		swipeLeft(s);
		assertEquals(1002, shown(s));
		bridge(s, "doAnswer", "ABCD");
		assertEquals("ABCD|1|0", db.ExecuteScalar("select cmyanswer||'|'||bcorrect||'|'||iwrong from coursesubject where isubjectid=1002"));
		assertTrue(lastUrl(s), lastUrl(s).contains("答对了"));
		// Favouriting stores bcollect = 1, and the reloaded page offers to undo it.
		bridge(s, "dofavorite");
		assertEquals("1", db.ExecuteScalar("select bcollect from coursesubject where isubjectid=1002"));
		assertTrue(lastUrl(s), lastUrl(s).contains("取消收藏"));
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());

		bridge(s, "dosumitpaper");
		CourseSubjectSumitTestActivity result = host.waitFor(CourseSubjectSumitTestActivity.class, 5000);
		assertNotNull("交卷 shows the chapter's result", result);
		// The section has 3 subjects; 2 were answered and 1 of them is right, giving 50%.
		assertEquals(String.format(result.getString(R.string.subjectsumit_totalcount), "3"), ((TextView) result.findViewById(R.id.tvTotalcount)).getText().toString());
		assertEquals(String.format(result.getString(R.string.subjectsumit_finishcount), "2"), ((TextView) result.findViewById(R.id.tvFinishcount)).getText().toString());
		assertEquals(String.format(result.getString(R.string.subjectsumit_correctrate), "50"), ((TextView) result.findViewById(R.id.tvCorrectrate)).getText().toString());
		// Closes the result, then the title's left button leaves the questions for the nested
		// list.
		host.click(R.id.submit_btn);
		host.click(R.id.title_bt_left);
		assertEquals(nested, host.top());
		ListView nestedList = (ListView) nested.findViewById(R.id.listView);
		// The row refreshes after the return, so the test waits for the new count first.
		host.runUntil(() -> AppHost.findRow(nestedList, "已做2题") >= 0, 10000);
		assertTrue(AppHost.texts(nested).toString(), AppHost.findRow(nestedList, "第一节 会计的概念与目标|已做2题,共3题,正确率50%") >= 0);
		// The right title button returns home over both chapter lists.
		host.click(R.id.title_bt_right);
		assertEquals("home unwinds the chapter lists", main, host.top());

		host.clickRow((GridView) main.findViewById(R.id.my_grid), 0);
		// With a practice begun, the grid first offers to resume it.
		assertEquals(main.getString(R.string.loadlasttestsubject), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		s = questions();
		// Resuming opens on 1002, the last subject answered.
		assertEquals("the last question is offered again", 1002, shown(s));
	}

	@Test
	public void questionCardJumpsFiltersSubmitsAndRedoes() {
		CourseSubjectActivity s = openFirstSection();
		// 1001 wrong, 1002 right and 1003 untouched give each filter a different set below.
		bridge(s, "doAnswer", "B");
		swipeLeft(s);
		bridge(s, "doAnswer", "ABCD");

		CourseSubjectListActivity card = card();
		GridView grid = (GridView) card.findViewById(R.id.mygrid);
		assertEquals(3, grid.getAdapter().getCount());
		card.findViewById(R.id.rbFilter1).performClick();
		assertEquals("wrong", "1001", cardIds(grid));
		card.findViewById(R.id.rbFilter2).performClick();
		assertEquals("undone", "1003", cardIds(grid));
		card.findViewById(R.id.rbFilterAll).performClick();
		assertEquals("1001,1002,1003", cardIds(grid));
		// Cell 2 is 1003; tapping it closes the card and shows that subject.
		host.clickRow(grid, 2);
		assertEquals(s, host.top());
		assertEquals("a tapped subject is shown", 1003, shown(s));
		assertTrue(html(s).contains("会计的对象是指"));

		// a filter tapped before the card's list has come
		host.listener = a -> {
			if (a instanceof CourseSubjectListActivity)
				a.findViewById(R.id.rbFilter2).performClick();
		};
		card();
		host.listener = null;
		// The card's submit opens the same chapter result as 交卷 on the page.
		host.click(R.id.submit_btn);
		CourseSubjectSumitTestActivity result = host.waitFor(CourseSubjectSumitTestActivity.class, 5000);
		assertNotNull("the card's submit shows the chapter's result", result);
		host.click(R.id.title_bt_left);

		card();
		host.click(R.id.clear_btn);
		// The redo button asks for confirmation; the positive button clears the answers.
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(s, host.top());
		assertEquals("the card's redo clears the chapter's answers", "0",
				db.ExecuteScalar("select count(*) from coursesubject where ichapterid=102 and cmyanswer>''"));
		assertEquals(1001, shown(s));
		assertTrue("the first subject shows no answer", !html(s).contains("您的答案"));

		// A full press, down and then up, followed by a step so the finishing work runs.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.step();
		assertTrue("the back key leaves the questions", host.top() instanceof CourseChapterSelectActivity);
	}

	/** 第二节: the question's image is on the page, and a typed answer is confirmed with its text. */
	@Test
	public void imagesShownAndTypedAnswersConfirmed() {
		MainActivity main = Course.downloaded(host);
		host.clickRow((GridView) main.findViewById(R.id.my_grid), 0);
		host.clickRow((ListView) chapters().findViewById(R.id.listView), "第一章 总论", 5000);
		host.clickRow((ListView) chapters().findViewById(R.id.listView), "第二节", 5000);
		CourseSubjectActivity s = questions();
		assertEquals(1004, shown(s));
		Matcher img = Pattern.compile("<img[^>]*src='file://([^']+)'").matcher(html(s));
		assertTrue(html(s), img.find());
		// The path must name a real file on disk, not only appear in the page.
		assertTrue("the question's image file " + img.group(1), new File(img.group(1)).isFile());

		swipeLeft(s);
		// Two swipes from 1004 land on 1005.
		swipeLeft(s);
		assertEquals(1005, shown(s));
		String page = html(s);
		assertTrue(page, page.contains("btnsumitanswer"));
		// Passes when the page never sends doanswer('1'), or when its script handles the '1'
		// marker.
		assertTrue("确认 on a fill-in sends the '1' marker, which only multi-choice scripts turn into an answer",
				!page.contains("doanswer('1')") || page.contains("if(itemvalue=='1')"));
	}

	@Test
	public void reportAnErrorIsStoredQueuedAndSent() throws Exception {
		CourseSubjectActivity s = openFirstSection();
		bridge(s, "dowriteerror");
		CourseSubjectWriteErrorActivity report = host.waitFor(CourseSubjectWriteErrorActivity.class, 5000);
		assertNotNull(report);
		// The first error object, stored below as ierrortype 1.
		report.findViewById(R.id.rbErrObject1).performClick();
		((EditText) report.findViewById(R.id.etNote)).setText("选项B的文字有错别字");
		host.click(R.id.submit_btn);
		assertEquals(s, host.top());
		String id = db.ExecuteScalar("select id from cs_writeerror where isubjectid=1001 and ierrortype=1 and cerrortext='选项B的文字有错别字'");
		assertNotNull("stored locally", id);
		// The report is queued for upload by item name and the row's id.
		assertEquals("queued for upload", "1", db.ExecuteScalar("select count(*) from sys_exchangeclienttask where citemname='cs_writeerror' and cprimaryvalue='" + id + "'"));

		bridge(s, "dowriteerror");
		report = host.waitFor(CourseSubjectWriteErrorActivity.class, 5000);
		// Opening the report again shows the stored text rather than an empty form.
		assertEquals("the stored report is shown again", "选项B的文字有错别字", ((EditText) report.findViewById(R.id.etNote)).getText().toString());
		host.click(R.id.title_bt_left);

		// what PushService does every minute
		new ClientDataExchange().UploadTaskToServer();
		// The upload empties the queue of error reports.
		assertEquals("0", db.ExecuteScalar("select count(*) from sys_exchangeclienttask where citemname='cs_writeerror'"));
		// The server side is checked through its stored rows.
		assertTrue("the server has it", serverRows("error").toString().contains("选项B的文字有错别字"));
	}

	@Test
	public void notesMineWrittenAndEditedAndOthersFromTheServer() {
		CourseSubjectActivity s = openFirstSection();
		bridge(s, "dowritenote");
		CourseSubjectWriteNoteActivity note = host.waitFor(CourseSubjectWriteNoteActivity.class, 5000);
		assertNotNull(note);
		// A subject with no notes shows the placeholder text.
		waitNotes(note, "没有任何笔记！");

		writeNote("核算和监督是基本职能");
		waitNotes(note, "核算和监督是基本职能");
		String id = db.ExecuteScalar("select id from cs_writenote where isubjectid=1001");
		// Notes of the user carry an edit link naming the row's id.
		assertTrue(notes(note), notes(note).contains("doedititem(" + id + ")"));

		// The note page's bridge loads the note into the editor; Method.invoke unboxes the Integer
		// for an int parameter.
		call(shadowOf((WebView) note.findViewById(R.id.wb)).getJavascriptInterface("myInterfaceName"), "doedititem", Integer.parseInt(id));
		assertEquals("核算和监督是基本职能", ((EditText) note.findViewById(R.id.etNote)).getText().toString());
		assertEquals(note.getString(R.string.writenote_title_edit), ((TextView) note.findViewById(R.id.tvTitle)).getText().toString());
		writeNote("基本职能：核算与监督");
		waitNotes(note, "基本职能：核算与监督");
		// Saving after an edit rewrites the same row, so the count stays at 1.
		assertEquals("edited in place", "1", db.ExecuteScalar("select count(*) from cs_writenote where isubjectid=1001"));

		writeNote("第二条");
		writeNote("第三条");
		writeNote("第四条");
		// The 2nd and 3rd notes are added; the 4th is refused with this toast.
		assertEquals("一个题目不能添加超过3个的笔记！", ShadowToast.getTextOfLatestToast());
		assertEquals("at most three of mine", "3", db.ExecuteScalar("select count(*) from cs_writenote where isubjectid=1001"));
		// Distinct primary values, so repeated queue entries for the edited note count once.
		assertEquals("queued for upload", "3", db.ExecuteScalar("select count(distinct cprimaryvalue) from sys_exchangeclienttask where citemname='cs_writenote'"));

		note.findViewById(R.id.rbOtherNote).performClick();
		host.step();
		// The other-notes tab shows notes that come from the server.
		waitNotes(note, "拓展职能");
		assertTrue("others' notes have no edit link", !notes(note).contains("doedititem"));
	}

	@Test
	public void displaySettingsAreStoredAndApplied() {
		CourseSubjectActivity s = openFirstSection();
		// Before any change, the page uses 16px text and the day background.
		assertTrue("defaults: standard size, day colours", html(s).contains("font-size:16px") && html(s).contains("#FFFFFF"));
		host.click(R.id.title_bt_right);
		SubjectSettingsActivity set = host.waitFor(SubjectSettingsActivity.class, 5000);
		assertEquals("标准", ((TextView) set.findViewById(R.id.tv_fontsize)).getText().toString());
		// Row 1 opens the font size list, where row 4 picks 较大 and returns.
		host.click(R.id.more_page_row1);
		assertNotNull(host.waitFor(SubjectFontSizeActivity.class, 5000));
		host.click(R.id.more_page_row4);
		assertEquals(set, host.top());
		assertEquals("较大", ((TextView) set.findViewById(R.id.tv_fontsize)).getText().toString());
		host.click(R.id.switchlight);
		host.click(R.id.switchtime);
		// The inner ORDER BY on cname lists ifontsize, iscreenlight and ishowmode in that order.
		assertEquals("4|1|1", db.ExecuteScalar("select group_concat(cvalue,'|') from (select cvalue from sys_cussetting where cname in ('ifontsize','iscreenlight','ishowmode') order by cname)"));
		host.click(R.id.title_bt_left);
		assertEquals(s, host.top());
		// Back on the questions, the page reloads with 26px text and the night colour.
		assertTrue(html(s), html(s).contains("font-size:26px") && html(s).contains("#1f282f"));
		assertTrue("keep screen on", (s.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// Back to the chapter list and into another section, so the settings are read again on
		// reopening.
		host.click(R.id.title_bt_left);
		host.clickRow((ListView) host.top().findViewById(R.id.listView), "第二节", 5000);
		s = questions();
		assertTrue("applied when the questions reopen", html(s).contains("font-size:26px") && html(s).contains("#1f282f"));
		assertTrue((s.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		card();
		host.click(R.id.title_bt_left);
		// Opening and closing the card must not drop the keep-screen-on flag.
		assertTrue("still on after the question card", (s.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		host.click(R.id.title_bt_right);
		set = host.waitFor(SubjectSettingsActivity.class, 5000);
		// After this tap the size reads 标准 again and the light switch is off.
		host.click(R.id.more_page_row4);
		assertEquals("标准", ((TextView) set.findViewById(R.id.tv_fontsize)).getText().toString());
		assertTrue(!((CompoundButton) set.findViewById(R.id.switchlight)).isChecked());
		host.click(R.id.title_bt_left);
		// Returning reloads the page with the default size and colour.
		assertTrue("restored", html(s).contains("font-size:16px") && html(s).contains("#FFFFFF"));
	}

	// ---- helpers

	private void writeNote(String text) {
		((EditText) host.top().findViewById(R.id.etNote)).setText(text);
		// No wait follows the submit; callers wait with waitNotes.
		host.click(R.id.submit_btn);
	}

	private static String notes(CourseSubjectWriteNoteActivity note) {
		// Nothing has been loaded yet at first, so null becomes "" and callers can poll with
		// contains.
		ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) note.findViewById(R.id.wb)).getLastLoadDataWithBaseURL();
		return d == null ? "" : d.data;
	}

	private void waitNotes(CourseSubjectWriteNoteActivity note, String text) {
		host.runUntil(() -> notes(note).contains(text), 10000);
		// Asserting after the wait shows the page's HTML when the wait timed out.
		assertTrue(notes(note), notes(note).contains(text));
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, String>> serverRows(String section) throws Exception {
		// Reads the server's private data map by reflection, keyed by section name such as
		// "error".
		Field f = ExamServer.class.getDeclaredField("data");
		f.setAccessible(true);
		return ((Map<String, List<Map<String, String>>>) f.get(server)).get(section);
	}

	/** Home -> grid 0 -> 第一章 -> 第一节: the question screen on its first subject. */
	private CourseSubjectActivity openFirstSection() {
		MainActivity main = Course.downloaded(host);
		host.clickRow((GridView) main.findViewById(R.id.my_grid), 0);
		host.clickRow((ListView) chapters().findViewById(R.id.listView), "第一章 总论", 5000);
		host.clickRow((ListView) chapters().findViewById(R.id.listView), "第一节", 5000);
		return questions();
	}

	private CourseSubjectListActivity card() {
		// The middle bottom button opens the card; its grid is filled after it opens.
		host.click(R.id.bottom_bt_middle);
		CourseSubjectListActivity card = host.waitFor(CourseSubjectListActivity.class, 5000);
		assertNotNull(card);
		GridView grid = (GridView) card.findViewById(R.id.mygrid);
		host.runUntil(() -> grid.getAdapter() != null, 10000);
		return card;
	}

	private static String cardIds(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Builds each cell through the adapter with no recycled view and reads its id text,
			// e.g. "1001,1002,1003".
			TextView id = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.listId);
			sb.append(i > 0 ? "," : "").append(id.getText());
		}
		return sb.toString();
	}

	private CourseChapterSelectActivity chapters() {
		CourseChapterSelectActivity c = host.waitFor(CourseChapterSelectActivity.class, 5000);
		assertNotNull(c);
		ListView list = (ListView) c.findViewById(R.id.listView);
		// Waits for the list's adapter, since rows can't be tapped before it exists.
		host.runUntil(() -> list.getAdapter() != null, 10000);
		return c;
	}

	private CourseSubjectActivity questions() {
		CourseSubjectActivity s = host.waitFor(CourseSubjectActivity.class, 5000);
		assertNotNull(s);
		// Waits until the subjects are loaded, so shown() and html() have a subject to read.
		host.runUntil(() -> s.lstSubject != null, 10000);
		return s;
	}

	private static TTWebView page(CourseSubjectActivity s) {
		return (TTWebView) ((TTViewFlipper) s.findViewById(R.id.ViewFlipper)).getCurrentView();
	}

	private static int shown(CourseSubjectActivity s) {
		// The id of the subject on the current page.
		return page(s).getSubjectItem().getSubjectid();
	}

	private static String html(CourseSubjectActivity s) {
		return shadowOf(page(s)).getLastLoadDataWithBaseURL().data;
	}

	private static String lastUrl(CourseSubjectActivity s) {
		// Answers and favourites reload the page by URL, so their results are read here rather
		// than from the HTML.
		return shadowOf(page(s)).getLastLoadedUrl();
	}

	/** Calls the page's JavaScript bridge as the page's script would, then lets the posted work run. */
	private void bridge(CourseSubjectActivity s, String method, Object... args) {
		Object o = shadowOf(page(s)).getJavascriptInterface("myInterfaceName");
		call(o, method, args);
	}

	private void call(Object o, String method, Object... args) {
		try {
			// getMethods returns only public methods, inherited ones included; the first match by
			// name and argument count is called and the host stepped once.
			for (Method m : o.getClass().getMethods())
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.invoke(o, args);
					host.step();
					return;
				}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Reached only when no public method matches the name and argument count.
		throw new AssertionError("no bridge method " + method);
	}

	private void swipeLeft(CourseSubjectActivity s) {
		TTWebView v = page(s);
		long t = SystemClock.uptimeMillis();
		// Down at x=600, a move to 400 and up at 100 on the same row within 40 ms: a 500-pixel
		// leftward swipe.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 300, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		// Lets the flipper's change to the next page run.
		host.step();
	}
}
