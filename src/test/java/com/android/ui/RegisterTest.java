/*
 * Robolectric tests drive the app through an AppHost against a local ExamServer that setUp starts
 * for each test and tearDown stops after the host shuts down. home() brings the app to course 1
 * and answers the start-up new-content prompt, optionally downloading the whole question bank and
 * checking it against the server's own rows. The tests cover four areas: a refused course
 * registration code; upload and download of practice history and papers across a wiped install,
 * kept apart per user; an update package handed to the installer as a VIEW intent; and the About
 * screen. Registration, online and login state live in static CommonSetting fields that the tests
 * read and set directly.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.common.util.CommonSetting;
import com.android.common.util.EncryptUtil;
import com.android.db.ReleaseDataBase;
import com.android.db.SqliteHelper;
import com.android.host.AppHost;
import com.android.host.Course;
import com.android.module.util.CourseSubjectUtil;
import com.android.module.util.CourseUtil;
import com.android.net.ExamWebServiceUtil;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 17 (course registration), 24 (cloud sync), 26 (app update) and 27 (About) against the exam server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets its own host.
	 */
	private final AppHost host = new AppHost();
	private ExamServer server;

	@Before
	public void setUp() throws Exception {
		// The server is kept so tests can read its sections and base URL and change the version it
		// offers.
		server = Course.startServer(host);
	}

	@After
	public void tearDown() {
		host.shutdown();
		server.stop();
	}

	/**
	 * Each query opens its own SqliteHelper; the tests expect null when no row matches, as the
	 * assertNull checks show.
	 */
	private static String scalar(String sql) {
		return new SqliteHelper().ExecuteScalar(sql);
	}

	private static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.my_grid);
	}

	private String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static AlertDialog dialog() {
		// Null until a dialog shows after the last ShadowAlertDialog.reset().
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(AlertDialog d) {
		// String.valueOf turns a missing title into "null" instead of throwing.
		return String.valueOf(shadowOf(d).getTitle());
	}

	/** Home on course 1, with the new-content prompt of the start answered (download in full, or later). */
	private MainActivity home(boolean download) {
		// Reset so the wait below sees only a dialog raised by this start, not one left from
		// earlier.
		ShadowAlertDialog.reset();
		MainActivity main = Course.startAtHome(host, 1);
		assertTrue("online", host.runUntil(() -> CommonSetting.IsOnline, 20000));
		assertTrue("the new-content prompt", host.runUntil(() -> dialog() != null, 20000));
		assertEquals(str(R.string.downloadloadask_title), title(dialog()));
		if (download) {
			// Positive is clicked twice, answering two dialogs in turn before the download screen
			// is expected.
			host.clickDialog(DialogInterface.BUTTON_POSITIVE);
			host.clickDialog(DialogInterface.BUTTON_POSITIVE);
			assertNotNull(host.waitFor(DownloadCourseActivity.class, 5000));
			// The download may take up to two minutes before home is on top again.
			assertTrue(host.runUntil(() -> host.top() == main, 120000));
			// Counts the server's coursesubject rows for course 1 and compares them with the local
			// rows not marked 'downloading'; ifnull makes rows with a null cmaker count as
			// downloaded.
			assertEquals("the bank in full", String.valueOf(server.section("coursesubject").stream().filter(r -> "1".equals(r.get("icourseid"))).count()), scalar("select count(*) from coursesubject where icourseid=1 and ifnull(cmaker,'')<>'downloading'"));
		} else {
			host.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		}
		return main;
	}

	// ------------------------------------------------------------ job 17

	@Test
	public void aSerialCodeIsRefusedWithTheServersMessageAndTheCourseStaysUnregistered() {
		MainActivity main = home(false);
		// The help setting must be synced before registration opens, or the help page would have
		// no address to use.
		assertTrue("the help address is synced", host.runUntil(() -> scalar("select cvalue from sys_cussetting where cname='cbuyhelpurl_phone'") != null, 20000));
		// A CourseType of zero or less is what the tests treat as unregistered.
		assertTrue(CommonSetting.CourseType <= 0);
		host.clickRow(grid(main), 8);
		CourseRegActivity reg = host.waitFor(CourseRegActivity.class, 5000);
		assertNotNull(reg);
		assertTrue(AppHost.texts(reg).contains("会计基础"));

		// tapped with no view holding focus, as in touch mode
		reg.findViewById(R.id.help_btn).performClick();
		// performClick bypasses host.click, so the host is stepped by hand to run the work it
		// posted.
		host.step();
		CourseRegHelpActivity help = host.waitFor(CourseRegHelpActivity.class, 5000);
		assertEquals(server.getBaseUrl() + "buyhelp.html", shadowOf((WebView) help.findViewById(R.id.wv)).getLastLoadedUrl());
		host.click(R.id.title_bt_left);
		assertSame(reg, host.top());

		host.click(R.id.reg_btn);
		// Empty and whitespace-only codes get the same hint, and no request is made.
		assertEquals("an empty code", str(R.string.regist_hint), toast());
		host.type(R.id.etregist, "  ");
		host.click(R.id.reg_btn);
		assertEquals("a blank code", str(R.string.regist_hint), toast());

		host.type(R.id.etregist, "ABCD-1234-EFGH");
		host.click(R.id.reg_btn);
		// A non-blank code first asks for confirmation; the server is only contacted after the
		// positive button.
		assertEquals(str(R.string.regist_askfor), String.valueOf(shadowOf(dialog()).getMessage()));
		// Cleared so the wait below sees only the toast carrying the server's reply.
		ShadowToast.reset();
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> toast() != null, 20000));
		assertEquals("the server's refusal, as the code reports it", "注册码无效，无法注册该课程", toast());
		assertSame("the registration screen stays", reg, host.top());
		assertTrue(CommonSetting.CourseType <= 0);
		// Both checks must hold: ihadbuy is still not positive, and no non-empty serial was
		// stored.
		assertTrue(Integer.parseInt(scalar("select ihadbuy from course where icourseid=1")) <= 0);
		assertNull(scalar("select cbuyserial from course where icourseid=1 and length(cbuyserial)>0"));

		// Going offline only through the static flag: the register button then toasts, and grid
		// cell 8 shows a dialog instead of opening registration.
		CommonSetting.IsOnline = false;
		host.click(R.id.reg_btn);
		assertEquals("offline", str(R.string.offlineerror), toast());
		host.click(R.id.title_bt_left);
		host.clickRow(grid(main), 8);
		assertSame(main, host.top());
		assertEquals(str(R.string.regist_offline_notallow), String.valueOf(shadowOf(dialog()).getMessage()));
	}

	// ------------------------------------------------------------ job 24

	/** The state a granted course has, set by the test's own call (the licence stand-in grants nothing). */
	private static void grant() throws Exception {
		// Writes the columns a granted course has, with an encrypted serial, and sets CourseType
		// to 1; sync refuses to upload until this has run.
		new SqliteHelper().ExecuteNonQuery("update course set ihadbuy=1,cbuykey='k',cbuyserial=? where icourseid=1", new Object[] { EncryptUtil.Encrypt("7,ABC") });
		CommonSetting.CourseType = 1;
	}

	/** From home: the menu header, then the login screen filled in and sent, as a user logs in. */
	private void login(MainActivity main, String name, String password) {
		host.click(R.id.menu_top_user);
		host.waitFor(MemberLoginActivity.class, 5000);
		host.type(R.id.login_user_edit, name);
		host.type(R.id.login_passwd_edit, password);
		host.click(R.id.login_login_btn);
		// Success is judged by home coming back on top within 20 seconds and a positive login user
		// id.
		assertTrue("logged in as " + name, host.runUntil(() -> host.top() == main, 20000));
		assertTrue(CommonSetting.loginUserId > 0);
	}

	/** Grid 6, then upload or download (with "clear cloud data" as given) confirmed; true when it ended without a message. */
	private boolean sync(MainActivity main, boolean download, boolean clear) {
		host.clickRow(grid(main), 6);
		DataExchangeActivity ex = host.waitFor(DataExchangeActivity.class, 5000);
		CheckBox chk = (CheckBox) ex.findViewById(R.id.clearclouddata_chk);
		// performClick toggles the box, so it is clicked only when its state differs from the one
		// wanted.
		if (chk.isChecked() != clear)
			chk.performClick();
		ShadowToast.reset();
		host.click(download ? R.id.download_btn : R.id.upload_btn);
		// Confirms the dialog that the upload or download button raises.
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> host.top() == ex, 60000));
		// Any toast since the reset counts as failure, because a clean sync shows no message.
		boolean ok = toast() == null;
		host.click(R.id.title_bt_left);
		return ok;
	}

	/** A new install on this device: no database, no settings; then home with the question bank downloaded. */
	private MainActivity freshInstall() {
		// The host is shut down before the database file is removed; the delete must succeed or
		// the test fails.
		host.shutdown();
		assertTrue(new File(ReleaseDataBase.DATABASE_PATH + "ttexam.db").delete());
		// commit() writes synchronously, so the cleared settings are in place before home starts
		// again.
		RuntimeEnvironment.getApplication().getSharedPreferences("ttexam_profile", 0).edit().clear().commit();
		return home(true);
	}

	private static String history(int subjectId) {
		// Joins answer, correct flag, favourite flag and wrong count with '|', so one string
		// compare covers all four; for example answer B, correct 0, favourite 0 and one wrong
		// gives "B|0|0|1".
		return scalar("select ifnull(cmyanswer,'')||'|'||bcorrect||'|'||bcollect||'|'||ifnull(iwrong,0) from coursesubject where isubjectid=" + subjectId);
	}

	@Test
	public void practiceHistoryAndPapersGoToTheCloudAndComeBackOnAFreshInstall() throws Exception {
		MainActivity main = home(true);
		host.clickRow(grid(main), 6);
		host.waitFor(DataExchangeActivity.class, 5000);
		host.click(R.id.upload_btn);
		// The licence is checked before login: the first refusal is the registration error, and
		// only after grant() does the login error appear.
		assertEquals("behind the licence", str(R.string.registcourseerror), toast());
		host.click(R.id.title_bt_left);
		grant();
		host.clickRow(grid(main), 6);
		host.click(R.id.download_btn);
		assertEquals("without login", str(R.string.registusererror), toast());
		host.click(R.id.title_bt_left);

		login(main, "demo", "123456");
		CourseUtil dal = new CourseUtil();
		// Seeds a varied history: a wrong answer with its count on 1001, a favourite on 1002, a
		// right answer on 1003, and a submitted paper.
		dal.UpdateSubjectMyAnswerAndDate(1001, "B", false);
		dal.DoAddWrongSubjectCount(1001);
		dal.DoCollectSubject(1002);
		dal.UpdateSubjectMyAnswerAndDate(1003, "对", true);
		int paperId = CourseSubjectUtil.CreatePaper(main, 1, 10, 30, "云同步试卷", Arrays.asList(2), null);
		dal.SumitPaper(paperId, 120);
		String details = scalar("select count(*) from simulationpaperdetail where ipaperid=" + paperId);
		assertTrue(Integer.parseInt(details) > 0);
		// Snapshots are taken before the upload so the restored values can be compared with them.
		String h1001 = history(1001), h1002 = history(1002), h1003 = history(1003);
		assertTrue(sync(main, false, false));

		// the user takes 1003 back and uploads again, clearing the cloud copy first
		dal.UpdateSubjectMyAnswerAndDate(1004, "A", true);
		// 1003 is reset directly in the table, so the second upload has nothing to send for it.
		new SqliteHelper().ExecuteNonQuery("update coursesubject set cmyanswer='',bcorrect=0,danswerdate=null where isubjectid=1003");
		String h1004 = history(1004);
		// The second upload clears the cloud copy first, so the cloud then holds 1004 but no
		// longer holds 1003.
		assertTrue(sync(main, false, true));

		main = freshInstall();
		// Read on the wiped install before any download, giving the untouched form of 1003 for the
		// final compare.
		String blank = history(1003);
		grant();
		login(main, "demo", "123456");
		assertTrue(sync(main, true, false));
		assertEquals(h1001, history(1001));
		assertEquals(h1002, history(1002));
		assertEquals(h1004, history(1004));
		assertEquals("the cleared cloud copy no longer holds 1003", blank, history(1003));
		// The paper must arrive exactly once, with as many detail rows as it had before the
		// upload.
		assertEquals("one paper, once", "1", scalar("select count(*) from simulationpaper where icourseid=1 and cpapername='云同步试卷'"));
		assertEquals(details, scalar("select count(*) from simulationpaperdetail d, simulationpaper p where d.ipaperid=p.ipaperid and p.cpapername='云同步试卷'"));

		CommonSetting.IsOnline = false;
		host.clickRow(grid(main), 6);
		host.click(R.id.upload_btn);
		assertEquals("offline", str(R.string.offlineerror), toast());
	}

	@Test
	public void theCloudKeepsEachUsersHistoryApart() throws Exception {
		MainActivity main = home(true);
		// The second user is created through the web service and must get a positive id.
		assertTrue(new ExamWebServiceUtil().createNewUser("kaoyou02", "654321", "k2@example.com", "", "", "上海市", CommonSetting.DeviceId) > 0);
		grant();
		login(main, "demo", "123456");
		new CourseUtil().UpdateSubjectMyAnswerAndDate(1001, "B", false);
		String demo1001 = history(1001);
		assertTrue(sync(main, false, false));

		main = freshInstall();
		String blank = history(1001);
		grant();
		login(main, "kaoyou02", "654321");
		assertTrue(sync(main, true, false));
		// Downloading as kaoyou02 must leave 1001 as on a new install, untouched by demo's upload.
		assertEquals("nothing of demo's", blank, history(1001));
		new CourseUtil().UpdateSubjectMyAnswerAndDate(1005, "A", true);
		// kaoyou02 uploads with clear, which must not touch demo's cloud copy.
		assertTrue("clearing kaoyou02's cloud copy", sync(main, false, true));

		main = freshInstall();
		grant();
		login(main, "demo", "123456");
		assertTrue(sync(main, true, false));
		assertEquals("demo's copy outlived the other user's clear", demo1001, history(1001));
		assertEquals("nothing of kaoyou02's", blank, history(1005));
	}

	// ------------------------------------------------------------ job 26

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstallerTheSameVersionIsNot() throws Exception {
		MainActivity main = home(false);
		ListView menu = (ListView) main.findViewById(R.id.listMenu);
		ShadowAlertDialog.reset();
		// Menu row 3 checks for an update.
		host.clickRow(menu, 3);
		assertTrue(host.runUntil(() -> dialog() != null, 20000));
		assertEquals(str(R.string.soft_update_title), title(dialog()));
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		AlertDialog progress = dialog();
		assertEquals(str(R.string.soft_updating), title(progress));
		// host.external collects the intents the app hands outside itself; the first one is the
		// install request.
		assertTrue("handed to the installer", host.runUntil(() -> !host.external.isEmpty(), 20000));
		// The progress bar must have reached 100 and the progress dialog must have closed.
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
		assertTrue(!progress.isShowing());
		Intent install = host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded file must hold exactly the bytes the server served.
		assertEquals("placeholder package of version 2 (stand-in server)", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

		// With the server offering version 1, the app reports that no update is available instead
		// of offering one.
		server.setUpdateVersion(1);
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		host.clickRow(menu, 3);
		assertTrue(host.runUntil(() -> toast() != null, 20000));
		assertEquals(str(R.string.soft_update_no), toast());
		// Null because the dialogs were reset and no offer was shown since.
		assertNull("no offer", dialog());
	}

	// ------------------------------------------------------------ job 27

	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		MainActivity main = home(false);
		// Menu row 4 opens About.
		host.clickRow((ListView) main.findViewById(R.id.listMenu), 4);
		AboutActivity about = host.waitFor(AboutActivity.class, 5000);
		assertNotNull(about);
		assertTrue(AppHost.texts(about).contains(str(R.string.app_name)));
		assertTrue(AppHost.texts(about).contains("版本：1.0"));
		host.click(R.id.title_bt_left);
		assertSame(main, host.top());
	}
}
