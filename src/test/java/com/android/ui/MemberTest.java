/*
 * Drives the member screens under Robolectric through AppHost, against an in-process ExamServer
 * started before each test. Helpers act as a user would: they tap the home header, type into
 * fields, tap buttons, and wait until the loading screen leaves the top. Assertions then check the
 * latest toast, the texts shown, the CommonSetting statics and the rows the server keeps in its
 * account and passwordmail sections. tearDown shuts the host before stopping the server, so
 * services, screens and statics are reset for the next test.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.util.CommonSetting;
import com.android.entity.UserEntity;
import com.android.host.AppHost;
import com.android.host.Course;
import com.android.module.util.CusSettingUtil;
import com.android.module.util.UserUtil;
import com.android.tbdexam.R;

import examserver.ExamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 18-23: the member account against the exam server stand-in, from the home menu header. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh host with an empty
	 * screen stack.
	 */
	private final AppHost host = new AppHost();
	private ExamServer server;

	@Before
	public void setUp() throws Exception {
		// Also sets host.serverUrl, which AppHost applies to CommonSetting.WebServiceUrl once
		// MainService is created.
		server = Course.startServer(host);
	}

	@After
	public void tearDown() {
		host.shutdown();
		server.stop();
	}

	/**
	 * The home menu header name; it shows the notRegUser string while no one is logged in.
	 */
	private static String menuUser(MainActivity main) {
		return ((TextView) main.findViewById(R.id.main_username)).getText().toString();
	}

	/** Taps the clickable row that holds text, as a user taps a row of a settings list. */
	private void clickText(String text) {
		// Depth-first search for the first TextView whose whole text equals text, not one that
		// merely contains it.
		View v = find(host.top().getWindow().getDecorView(), text);
		assertNotNull("no " + text + " in " + AppHost.texts(host.top()), v);
		// The label itself is often not clickable, so this climbs to the enclosing row that holds
		// the click listener.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
		// performClick bypasses host.click, so the screen changes it causes are processed here.
		host.step();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** From home: the menu header, then the login screen filled in and sent; waits until the loading screen is gone. */
	private void login(String name, String password) {
		host.click(R.id.menu_top_user);
		host.waitFor(MemberLoginActivity.class, 5000);
		host.type(R.id.login_user_edit, name);
		host.type(R.id.login_passwd_edit, password);
		host.click(R.id.login_login_btn);
		// Login runs on MemberLoadingActivity, so results are read only after it has finished.
		waitLoaded();
	}

	private void waitLoaded() {
		// Waits up to 20 s without failing; if the loading screen is still on top, the assertions
		// that follow catch it.
		host.runUntil(() -> !(host.top() instanceof MemberLoadingActivity), 20000);
	}

	private static String toast() {
		// Only the latest toast is read, so an earlier toast with the same text can satisfy a
		// check unless ShadowToast is reset.
		return ShadowToast.getTextOfLatestToast();
	}

	private String str(int id) {
		return host.top().getString(id);
	}

	/** The city picker: taps the row with city, then the positive button. */
	private void pickCity(String city) {
		// The city picker is the last alert dialog shown; its row is tapped first, and then OK
		// confirms the choice.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = d.getListView();
		int i = AppHost.findRow(lv, city);
		assertTrue("no " + city + " in the city picker", i >= 0);
		host.clickRow(lv, i);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	private Map<String, String> account(String name) {
		// Rows of the server's account section, keyed by column name; this returns null when no
		// row has that ccusname.
		for (Map<String, String> a : server.section("account"))
			if (a.get("ccusname").equals(name))
				return a;
		return null;
	}

	/** From home while logged in: the menu header opens the member centre. */
	private MemberActivity memberCentre() {
		host.click(R.id.menu_top_user);
		return host.waitFor(MemberActivity.class, 5000);
	}

	/** From the member centre: the profile, once loaded from the server. */
	private MemberInfoActivity profile() {
		clickText(str(R.string.userinfo));
		final MemberInfoActivity info = host.waitFor(MemberInfoActivity.class, 5000);
		// The progress view turns GONE once the profile (task 13) has answered and its values are
		// filled in.
		host.runUntil(() -> info.findViewById(R.id.progress).getVisibility() == View.GONE, 20000);
		return info;
	}

	/** From the profile: the row showing value, the edit screen, the new text confirmed. */
	private void editRow(String value, String text) {
		clickText(value);
		host.waitFor(MemberInfoEditActivity.class, 5000);
		host.type(R.id.update_et, text);
		host.click(R.id.title_bt_right);
	}

	private void logout() {
		host.click(R.id.exit_bt);
		// Logout asks for confirmation; the positive button accepts it.
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void loginIsShownInTheMenuAndKeptForTheNextStart() {
		MainActivity main = Course.startAtHome(host, 1);
		assertEquals(main.getString(R.string.notRegUser), menuUser(main));
		login("demo", "123456");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("demo", menuUser(main));
		assertEquals(1, CommonSetting.loginUserId);
		// On login, the account's city becomes the district.
		assertEquals("the account's city", "北京市", CommonSetting.District);

		// shutdown resets loginUserId and District, so the values after the restart must come from
		// stored settings, not from memory.
		host.shutdown();
		main = Course.startAtHome(host, 1);
		assertEquals("demo", menuUser(main));
		assertEquals(1, CommonSetting.loginUserId);
		assertEquals("北京市", CommonSetting.District);
	}

	@Test
	public void loginFromTheCoursePickerRefusesEmptyFieldsAndAWrongPassword() {
		// Unlike startAtHome, this test stores no course first, and the start is expected to end
		// on the course picker.
		host.launch(logo.class);
		host.advance(1600);
		CourseClassActivity classes = host.waitFor(CourseClassActivity.class, 20000);
		assertNotNull(classes);
		host.click(R.id.btn_login);
		MemberLoginActivity login = host.waitFor(MemberLoginActivity.class, 5000);

		// a tap while no view has focus yet (getCurrentFocus() is null)
		login.findViewById(R.id.login_login_btn).performClick();
		host.step();
		// The user name is checked before the password, so an empty form reports the name.
		assertEquals(str(R.string.loginUserEmptyError), toast());
		host.type(R.id.login_user_edit, "demo");
		host.click(R.id.login_login_btn);
		assertEquals(str(R.string.loginPwdEmptyError), toast());
		assertTrue(host.top() instanceof MemberLoginActivity);

		host.type(R.id.login_passwd_edit, "12345");
		host.click(R.id.login_login_btn);
		waitLoaded();
		assertEquals(str(R.string.loginFail), toast());
		// A refused login keeps the same screen instance and empties the name field.
		assertTrue("the login screen stays, cleared", host.top() == login);
		assertEquals("", text(login, R.id.login_user_edit));
		assertEquals(0, CommonSetting.loginUserId);

		host.type(R.id.login_user_edit, "demo");
		host.type(R.id.login_passwd_edit, "123456");
		host.click(R.id.login_login_btn);
		waitLoaded();
		// A login started from the picker returns to that same picker instance, which then shows
		// the logged-in name.
		assertTrue(host.top() == classes);
		assertEquals(View.VISIBLE, classes.findViewById(R.id.textview).getVisibility());
		assertEquals("demo", text(classes, R.id.loginUser));
	}

	@Test
	public void createAnAccountRefusingATakenNameAndEmail() {
		MainActivity main = Course.startAtHome(host, 1);
		host.click(R.id.menu_top_user);
		host.waitFor(MemberLoginActivity.class, 5000);
		host.click(R.id.login_reg_btn);
		MemberRegActivity reg = host.waitFor(MemberRegActivity.class, 5000);
		// "demo" is an existing account on the server, so the name check fails first.
		host.type(R.id.reg_user_edit, "demo");
		host.type(R.id.reg_email_edit, "xm@example.com");
		host.type(R.id.reg_phone_edit, "13900139000");
		host.click(R.id.city_btn);
		pickCity("上海市");
		assertEquals("上海市", text(reg, R.id.reg_city_edit));
		host.type(R.id.reg_password_edit, "abc123");
		host.type(R.id.reg_password2_edit, "abc123");
		host.click(R.id.submit_btn);
		waitLoaded();
		assertEquals(str(R.string.checkUserNameFail), toast());
		assertEquals("", text(reg, R.id.reg_user_edit));

		host.type(R.id.reg_user_edit, "xiaoming");
		host.type(R.id.reg_email_edit, "demo@example.com");
		host.click(R.id.submit_btn);
		waitLoaded();
		// The name is checked before the email; with a free name, the taken address is what is
		// refused, and its field is emptied.
		assertEquals(str(R.string.checkEmailFail), toast());
		assertEquals("", text(reg, R.id.reg_email_edit));
		// A refused registration creates no account row.
		assertNull(account("xiaoming"));

		host.type(R.id.reg_email_edit, "xm@example.com");
		host.click(R.id.submit_btn);
		waitLoaded();
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("xiaoming", menuUser(main));
		Map<String, String> a = account("xiaoming");
		assertEquals("xm@example.com", a.get("ccusemail"));
		assertEquals("13900139000", a.get("ccusmobile"));
		// The city picked in the dialog is stored in the cdccode column.
		assertEquals("上海市", a.get("cdccode"));
		assertEquals("abc123", a.get("cpassword"));
		// Registering also logs the new member in, under the id the server assigned.
		assertEquals(a.get("icusid"), String.valueOf(CommonSetting.loginUserId));
	}

	@Test
	public void forgotPasswordIsRecordedForAKnownEmailOnly() {
		Course.startAtHome(host, 1);
		host.click(R.id.menu_top_user);
		host.waitFor(MemberLoginActivity.class, 5000);
		host.click(R.id.forget_passwd);
		final MemberForgetPasswordActivity forget = host.waitFor(MemberForgetPasswordActivity.class, 5000);
		final View send = forget.findViewById(R.id.title_bt_right);

		host.type(R.id.update_et, "nobody@example.com");
		host.click(R.id.title_bt_right);
		// The send button is hidden while the request runs, so its return means the answer has
		// come.
		host.runUntil(() -> send.getVisibility() == View.VISIBLE, 20000);
		// the code shows its success text whatever the server answers
		assertEquals(str(R.string.forgetpasswordsuccess), toast());
		// No mail row is recorded for an unknown address.
		assertTrue(server.section("passwordmail").isEmpty());

		// Both requests produce the same toast text, so the reset ensures that this toast comes
		// from the second request.
		ShadowToast.reset();
		host.type(R.id.update_et, "demo@example.com");
		host.click(R.id.title_bt_right);
		host.runUntil(() -> send.getVisibility() == View.VISIBLE, 20000);
		assertEquals(str(R.string.forgetpasswordsuccess), toast());
		assertEquals(1, server.section("passwordmail").size());
		assertEquals("demo@example.com", server.section("passwordmail").get(0).get("ccusemail"));
	}

	@Test
	public void memberCentreShowsTheNameAndLogoutClearsIt() {
		MainActivity main = Course.startAtHome(host, 1);
		login("demo", "123456");
		MemberActivity member = memberCentre();
		assertEquals("demo", text(member, R.id.username_tv));

		logout();
		assertTrue(host.top() instanceof MainActivity);
		assertEquals(main.getString(R.string.notRegUser), menuUser(main));
		assertEquals(0, CommonSetting.loginUserId);
		// The saved login is emptied too, so the next start does not log the user back in.
		assertEquals("the stored login is cleared too", "", CusSettingUtil.getSettingValue("userid"));
		host.click(R.id.menu_top_user);
		assertNotNull(host.waitFor(MemberLoginActivity.class, 5000));
	}

	@Test
	public void profileEditsAreSavedOnTheServer() {
		Course.startAtHome(host, 1);
		login("demo", "123456");
		memberCentre();
		MemberInfoActivity info = profile();
		assertEquals("demo@example.com", text(info, R.id.useremail_tv));
		assertEquals("13800138000", text(info, R.id.userphone_tv));
		assertEquals("北京市", text(info, R.id.usercity_tv));
		// Save stays disabled until a field actually changes.
		assertFalse(info.findViewById(R.id.title_bt_right).isEnabled());

		editRow("demo@example.com", "demo2@example.com");
		editRow("13800138000", "13700137000");
		clickText("北京市");
		// The city is changed in place through the picker, without an edit screen.
		pickCity("广州市");
		assertTrue(host.top() == info);
		assertTrue(info.findViewById(R.id.title_bt_right).isEnabled());
		host.click(R.id.title_bt_right);
		// A successful save closes the profile and the member centre and returns home.
		host.runUntil(() -> host.top() instanceof MainActivity, 20000);
		assertEquals(str(R.string.updateUserSuccess), toast());
		Map<String, String> a = account("demo");
		assertEquals("demo2@example.com", a.get("ccusemail"));
		assertEquals("13700137000", a.get("ccusmobile"));
		assertEquals("广州市", a.get("cdccode"));

		memberCentre();
		info = profile();
		assertEquals("demo2@example.com", text(info, R.id.useremail_tv));
		assertEquals("13700137000", text(info, R.id.userphone_tv));
		assertEquals("广州市", text(info, R.id.usercity_tv));
		clickText("广州市");
		// OK with no row tapped keeps the old value, and no change is recorded.
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("OK without a tap keeps the city", "广州市", text(info, R.id.usercity_tv));
		assertFalse(info.findViewById(R.id.title_bt_right).isEnabled());
	}

	@Test
	public void aCityPickedBeforeTheProfileLoads() {
		Course.startAtHome(host, 1);
		login("demo", "123456");
		memberCentre();
		// the stand-in answers no call while the test holds it, so the profile (task 13) is still out
		synchronized (server) {
			clickText(str(R.string.userinfo));
			host.waitFor(MemberInfoActivity.class, 5000);
			clickText(str(R.string.reg_city));
			// The pick is made while the profile request is still pending.
			pickCity("上海市");
		}
		final MemberInfoActivity info = host.top(MemberInfoActivity.class);
		assertNotNull(info);
		host.runUntil(() -> info.findViewById(R.id.progress).getVisibility() == View.GONE, 20000);
		// The loaded profile then overwrites the early pick, so the server's city is shown.
		assertEquals("北京市", text(info, R.id.usercity_tv));
	}

	@Test
	public void profileRefusesAnEmailOfAnotherAccount() throws Exception {
		Course.startAtHome(host, 1);
		UserEntity other = new UserEntity();
		other.setUserName("xiaoming");
		other.setUserPassword("abc123");
		other.setUserEmail("xm@example.com");
		other.setUserPhone("13900139000");
		other.setUserCity("上海市");
		// Registers a second account directly through UserUtil against the same server; a positive
		// result means success.
		assertTrue(new UserUtil().regUser(other) > 0);

		login("demo", "123456");
		memberCentre();
		MemberInfoActivity info = profile();
		editRow("demo@example.com", "xm@example.com");
		host.click(R.id.title_bt_right);
		waitLoaded();
		assertEquals(str(R.string.checkEmailFail), toast());
		assertTrue(host.top() == info);
		// A refused save leaves the server's email unchanged.
		assertEquals("demo@example.com", account("demo").get("ccusemail"));
	}

	@Test
	public void changePasswordNeedsTheOldOneAndReplacesIt() {
		MainActivity main = Course.startAtHome(host, 1);
		login("demo", "123456");
		memberCentre();
		clickText(str(R.string.changepassword_title));
		MemberChangePasswordActivity change = host.waitFor(MemberChangePasswordActivity.class, 5000);
		host.type(R.id.oldpassword_tv, "123456");
		host.type(R.id.newpassword1_tv, "654321");
		host.type(R.id.newpassword2_tv, "654312");
		host.click(R.id.title_bt_right);
		waitLoaded();
		assertEquals("a confirmation that differs is refused", str(R.string.regPasswordError), toast());
		assertTrue(host.top() == change);
		// The refused attempt left the stored password unchanged.
		assertEquals("123456", account("demo").get("cpassword"));

		host.type(R.id.oldpassword_tv, "000000");
		host.type(R.id.newpassword1_tv, "654321");
		host.type(R.id.newpassword2_tv, "654321");
		host.click(R.id.title_bt_right);
		waitLoaded();
		assertEquals(str(R.string.verifyPasswordFail), toast());
		assertTrue(host.top() == change);

		host.type(R.id.oldpassword_tv, "123456");
		// Only the old password is retyped; both new fields still hold 654321 from the previous
		// attempt.
		host.click(R.id.title_bt_right);
		waitLoaded();
		assertEquals(str(R.string.changePasswordSucess), toast());
		// On success, the change screen closes back to the member centre.
		assertTrue(host.top() instanceof MemberActivity);

		logout();
		login("demo", "123456");
		assertEquals(str(R.string.loginFail), toast());
		// Leaving the login screen without logging in returns home, still logged out.
		host.click(R.id.title_bt_left);
		assertEquals(main.getString(R.string.notRegUser), menuUser(main));
		login("demo", "654321");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("demo", menuUser(main));
	}
}
