/*
 * Drives the whole app through AppHost against an in-process ExamServer, then checks the outcome
 * in the app's own SQLite tables with one-value queries. Each test gets a server on a free port in
 * setUp, and AppHost points MainService at it once that service is created. restartWithCatalog
 * stands for the app's next start. It shuts the host down, serves an edited copy of the catalog
 * file on a new server, and launches from the logo screen again. The database file is left in
 * place, so local state carries over between starts. Course fixtures open home on a course and run
 * its download.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;

import com.android.common.util.CommonSetting;
import com.android.common.util.EncryptUtil;
import com.android.common.util.ProfileUtil;
import com.android.db.ReleaseDataBase;
import com.android.db.SqliteHelper;
import com.android.host.AppHost;
import com.android.host.Course;
import com.android.logic.BaseMainService;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import examserver.ExamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Jobs 1, 2, 4 and 25 against the exam server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	/**
	 * JUnit builds a new ServerTest for each test method, so every test starts with an empty
	 * screen stack and no services.
	 */
	private final AppHost host = new AppHost();
	/**
	 * restartWithCatalog replaces this server, so tearDown always stops the current one.
	 */
	private ExamServer server;

	@Before
	public void setUp() throws Exception {
		server = Course.startServer(host);
	}

	@After
	public void tearDown() {
		// The host goes first: shutdown joins the services' worker threads and clears the
		// CommonSetting and BaseMainService statics before the server disappears.
		host.shutdown();
		server.stop();
	}

	/**
	 * A new SqliteHelper on each call. Tests use "select 0 … where …" so that a null result means
	 * no such row.
	 */
	private static String scalar(String sql) {
		return new SqliteHelper().ExecuteScalar(sql);
	}

	/** The next start of the app against a server whose catalog was edited (each pair: text, its replacement). */
	private void restartWithCatalog(String... edits) throws Exception {
		// The path is relative to the working directory the tests run in.
		String text = new String(Files.readAllBytes(Paths.get("stubs/exam-server/catalog.txt")), StandardCharsets.UTF_8);
		// Edits come in pairs (text, replacement), e.g. four arguments give i = 0 and 2. An odd
		// count fails at edits[i + 1].
		for (int i = 0; i < edits.length; i += 2) {
			// Each text must occur in the catalog, so a stale edit fails here instead of quietly
			// changing nothing. replace swaps every occurrence.
			assertTrue(edits[i], text.contains(edits[i]));
			text = text.replace(edits[i], edits[i + 1]);
		}
		Path p = Files.createTempFile("catalog", ".txt");
		Files.write(p, text.getBytes(StandardCharsets.UTF_8));
		host.shutdown();
		server.stop();
		server = ExamServer.start(0, p);
		// serverUrl is set before launch, so the MainService created by the new start points at
		// the new port.
		host.serverUrl = server.getBaseUrl();
		host.launch(logo.class);
		// Lets 1600 ms pass on the main looper, as Course.startAtHome does, so the logo screen's
		// delayed work runs before the next wait.
		host.advance(1600);
	}

	/**
	 * The catalog text whose timestamp each restart replaces with a later one.
	 */
	private static final String COURSE_ITEM = "3|course|2024-05-01 09:00:00|";

	@Test
	public void firstStartSyncsTheCatalogAndANewCourseAppearsNextStart() throws Exception {
		host.launch(logo.class);
		host.advance(1600);
		CourseClassActivity classes = host.waitFor(CourseClassActivity.class, 20000);
		assertNotNull(classes);
		// runUntil polls the database between looper passes. The assertion fails only after 30 s
		// without a match.
		assertTrue("the server's own course 4 is synced", host.runUntil(() -> "初级会计电算化".equals(scalar("select ccoursename from course where icourseid=4")), 30000));
		// Joining the three columns with '|' checks them in a single comparison.
		assertEquals("total, chapter and retail price", "68|8|80", scalar("select itotalprice||'|'||ichapterprice||'|'||iretailprice from course where icourseid=4"));
		assertNotNull("districts too", scalar("select 0 from district where cdccode='110100'"));

		String course2 = "2|1|1|财经法规与会计职业道德|";
		// The first pair moves COURSE_ITEM's timestamp. The second pair prefixes course 2's line
		// with a line for course 5, so it inserts a course without losing course 2.
		restartWithCatalog(COURSE_ITEM, "3|course|2024-06-01 09:00:00|", course2, "5|1|1|会计新课程|true|0|0|0|9||false|2024-06-01 09:00:00|2024-06-01 09:00:00|||||||false\n" + course2);
		classes = host.waitFor(CourseClassActivity.class, 20000);
		host.runUntil(() -> scalar("select 0 from course where icourseid=5") != null, 30000);
		ListView list = (ListView) classes.findViewById(R.id.listView);
		// This clickRow overload waits for the row to appear. If it never does, it throws with
		// everything the top screen shows.
		host.clickRow(list, "会计类", 20000);
		CourseSubClassActivity sub = host.waitFor(CourseSubClassActivity.class, 5000);
		host.clickRow((ListView) sub.findViewById(R.id.listView), "会计从业资格", 20000);
		host.waitFor(CourseActivity.class, 5000);
		ListView courses = (ListView) host.top().findViewById(R.id.listView);
		assertTrue("the new course is offered", host.runUntil(() -> AppHost.findRow(courses, "会计新课程") >= 0, 20000));
	}

	@Test
	public void aSyncThatDeletesKeepsTheLocalStateOfTheCoursesThatStay() throws Exception {
		Course.startAtHome(host, 2);
		host.runUntil(() -> scalar("select 0 from course where icourseid=4") != null, 30000);
		// ihadbuy -2 is the value the local database holds for a course the user only opened.
		assertEquals("opening the course made it a trial, one of my courses", "-2", scalar("select ihadbuy from course where icourseid=2"));

		// startAtHome writes "courseid" only before its own launch, so the next start's course is
		// set here by hand.
		ProfileUtil.updateValue(host.top(), "courseid", "1");
		// The second pair replaces course 3's whole catalog line with nothing.
		restartWithCatalog(COURSE_ITEM, "3|course|2024-06-01 09:00:00|2024-06-01 09:00:00", "3|2|2|计算机基础|true|68|8|80|1||false|2024-05-01 09:00:00|2024-01-01 09:00:00|2024-05-01 09:00:00|2024-05-01 09:00:00|2024-05-01 09:00:00||||false\n", "");
		assertTrue("the course the server dropped is deleted", host.runUntil(() -> scalar("select 0 from course where icourseid=3") == null, 30000));
		// Course 2 is still in the catalog, and its local ihadbuy survives the sync.
		assertEquals("-2", scalar("select ihadbuy from course where icourseid=2"));
	}

	@Test
	public void homeOffersNewContentAndARefusedSerialKeepsTheLicenceCheck() throws Exception {
		Course.startAtHome(host, 1);
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		assertEquals("the server has content newer than the course's", host.top().getString(R.string.downloadloadask_title), shownTitle());
		// Ends services and screens so the database write below and the second start run from
		// cleared statics.
		host.shutdown();

		// the state a granted course has, set by the test's own call
		new SqliteHelper().ExecuteNonQuery("update course set ihadbuy=1,cbuykey='k',cbuyserial=? where icourseid=1", new Object[] { EncryptUtil.Encrypt("7,ABC") });
		// Without the reset, shownTitle and the waits would still see the first start's dialog.
		ShadowAlertDialog.reset();
		Course.startAtHome(host, 1);
		assertTrue(host.runUntil(() -> CommonSetting.CourseType == -2, 20000));
		assertEquals(host.top().getString(R.string.regist_check_fail), shownTitle());
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The first home grid cell. The test expects the screen to stay MainActivity.
		host.clickRow((GridView) host.top().findViewById(R.id.my_grid), 0);
		assertEquals("practice stays closed", MainActivity.class, host.top().getClass());
	}

	/** How many rows of course 1 the server holds in table. */
	private String onServer(String table) {
		// A string, so it compares directly with the text that count(*) returns from scalar.
		return String.valueOf(server.section(table).stream().filter(r -> "1".equals(r.get("icourseid"))).count());
	}

	private static String shownTitle() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf gives "null" for a dialog without a title instead of throwing.
		return String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle());
	}

	@Test
	public void fullDownloadFillsTheCourse() {
		Course.downloaded(host);
		assertEquals(onServer("coursechapter"), scalar("select count(*) from coursechapter where icourseid=1"));
		assertEquals(onServer("courseoutline"), scalar("select count(*) from courseoutline where icourseid=1"));
		assertEquals(onServer("coursesubject"), scalar("select count(*) from coursesubject where icourseid=1"));
		// cmaker 'downloading' marks a question row that is only a placeholder.
		assertNull("no placeholder is left", scalar("select 0 from coursesubject where cmaker='downloading'"));
		// DATABASE_PATH is the static that ReleaseDataBase's constructor sets from the app's files
		// directory.
		File images = new File(ReleaseDataBase.DATABASE_PATH + "image/1/");
		// File.list() returns null when the path is not a directory, so the isDirectory check must
		// come first.
		assertTrue("question images are stored", images.isDirectory() && images.list().length > 0);
	}

	/** An update that gives a chapter and an outline entry new ids under their codes, and no new question. */
	@Test
	public void anUpdateRenumberingAChapterAndAnOutlineEntryReplacesTheirRows() throws Exception {
		Course.downloaded(host);
		// Clears the download's dialogs so newContentPrompt waits for the prompt from the
		// restarted app.
		ShadowAlertDialog.reset();
		// The pairs give chapter 105 the new id 106, give outline entry 204 the new id 205, and
		// give one question line a later timestamp.
		restartWithCatalog("105|1|03|0|第三章 会计凭证|true|0|2|0|||false|false|2024-05-01 09:00:00", "106|1|03|0|第三章 会计凭证（新）|true|0|2|0|||false|false|2024-06-01 09:00:00",
				"204|1|02|第二章 会计要素（注册后可读）|true|1|0|false|false|2024-05-01 09:00:00", "205|1|02|第二章 会计要素（新）|true|1|0|false|false|2024-06-01 09:00:00",
				"解析|false|2024-05-01 09:00:00|2024-01-01 09:00:00|2024-05-01", "解析|false|2024-05-01 09:00:00|2024-01-01 09:00:00|2024-06-01");
		MainActivity main = host.waitFor(MainActivity.class, 20000);
		Course.newContentPrompt(host);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		host.waitFor(DownloadCourseActivity.class, 5000);
		host.runUntil(() -> host.top() instanceof MainActivity, 120000);
		assertEquals("第三章 会计凭证（新）", scalar("select cchaptername from coursechapter where ichapterid=106"));
		assertNull(scalar("select 0 from coursechapter where ichapterid=105"));
		assertEquals("第二章 会计要素（新）", scalar("select coutlinename from courseoutline where ioutlineid=205"));
		assertFalse("no new question is no failure", ShadowToast.showedToast(main.getString(R.string.base_downloadfail)));
	}

	/** Home during a download pauses it; when the screen is then closed, its threads end, give the database back and clear the busy flag. */
	@Test
	public void aPausedDownloadThatIsClosedEnds() {
		Course.startAtHome(host, 1);
		Course.newContentPrompt(host);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		DownloadCourseActivity d = host.waitFor(DownloadCourseActivity.class, 5000);
		assertTrue(host.runUntil(() -> d.downloadListener != null, 20000));
		// Pauses the activity directly, outside AppHost's controller, so the host's stack still
		// treats it as the top screen.
		new Instrumentation().callActivityOnPause(d);
		assertTrue("the stage's threads start, paused", host.runUntil(() -> CommonSetting.downloadingSubject, 20000));
		// The next AppHost step sees isFinishing and pops the screen, which stops and destroys it.
		d.finish();
		assertTrue("the stopped download is no longer busy", host.runUntil(() -> !CommonSetting.downloadingSubject, 10000));
	}

	@Test
	public void listModeLeavesPlaceholdersThatAQuestionDownloadsOnDemand() {
		MainActivity main = Course.startAtHome(host, 1);
		Course.newContentPrompt(host);
		// Declines the new-content prompt, so only the grid cell below starts a download.
		host.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		host.clickRow((GridView) main.findViewById(R.id.my_grid), 7);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		host.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		host.runUntil(() -> host.top() instanceof MainActivity, 120000);
		String all = onServer("coursesubject");
		// Every question of course 1 exists locally only as a placeholder.
		assertEquals(all, scalar("select count(*) from coursesubject where icourseid=1 and cmaker='downloading'"));

		host.clickRow((GridView) main.findViewById(R.id.my_grid), 0);
		CourseChapterSelectActivity chapters = host.waitFor(CourseChapterSelectActivity.class, 10000);
		host.clickRow((ListView) chapters.findViewById(R.id.listView), "第二章", 20000);
		host.runUntil(() -> host.top() instanceof DownloadCourseActivity, 20000);
		// Waits twice: first for the download screen to open, then for it to close.
		host.runUntil(() -> !(host.top() instanceof DownloadCourseActivity), 60000);
		assertTrue("the chapter's questions were fetched", Integer.parseInt(scalar("select count(*) from coursesubject where icourseid=1 and cmaker='downloading'")) < Integer.parseInt(all));
	}

	@Test
	public void reconnectLogsOnAndUploadsTheQueue() throws Exception {
		String url = server.getBaseUrl();
		// Takes the digits between the last ':' and the trailing '/', e.g. "…:40123/" gives 40123.
		// A URL without that shape leaves the string unchanged, and parseInt throws.
		int port = Integer.parseInt(url.replaceAll(".*:(\\d+)/$", "$1"));
		// Stopped before the start, so the app starts offline.
		server.stop();
		Course.startAtHome(host, 1);
		// a logged-in user (the start has read the local user info)
		CommonSetting.loginUserId = 1;
		CommonSetting.loginUserName = "demo";
		assertTrue("offline without the server", !CommonSetting.IsOnline);
		CourseUtil dal = new CourseUtil();
		dal.WriteSubjectError(1001, 0, "答案有误");
		dal.WriteSubjectNote(1001, "我的笔记");
		dal.WriteSubjectNote(1002, "另一条笔记");
		// One queue row per write above: one error report and two notes.
		assertEquals("3", scalar("select count(*) from sys_exchangeclienttask"));

		// The same port, so the URL the app already holds reaches the restarted server.
		server = ExamServer.start(port);
		assertTrue("online again", host.runUntil(() -> CommonSetting.IsOnline, 30000));
		assertTrue("logged on", host.runUntil(() -> CommonSetting.loginOnlineId > 0, 30000));
		assertTrue("the queue was sent", host.runUntil(() -> "0".equals(scalar("select count(*) from sys_exchangeclienttask")), 30000));
		assertTrue(BaseMainService.isrun);
	}
}
