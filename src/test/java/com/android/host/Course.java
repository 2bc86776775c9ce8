package com.android.host;

import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.widget.TextView;

import com.android.common.util.ProfileUtil;
import com.android.tbdexam.R;
import com.android.ui.DownloadCourseActivity;
import com.android.ui.MainActivity;
import com.android.ui.logo;

import examserver.ExamServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test fixture: the exam server stand-in in-process, and the app started at home on a course, as a user left it. */
public class Course {
	public static MainActivity startAtHome(AppHost host, int courseId) {
		ProfileUtil.updateValue(RuntimeEnvironment.getApplication(), "courseid", String.valueOf(courseId));
		host.launch(logo.class);
		host.advance(1600);
		MainActivity main = host.waitFor(MainActivity.class, 20000);
		assertNotNull("home opens", main);
		courseName(host, main);
		return main;
	}

	/** The course name home shows, once task 28 has answered. */
	public static String courseName(AppHost host, MainActivity main) {
		final TextView systv = (TextView) main.findViewById(R.id.systv);
		final String appName = main.getString(R.string.app_name);
		host.runUntil(() -> !systv.getText().toString().equals(appName), 20000);
		return systv.getText().toString();
	}

	public static ExamServer startServer(AppHost host) throws java.io.IOException {
		ExamServer server = ExamServer.start(0);
		host.serverUrl = server.getBaseUrl();
		return server;
	}

	/** Waits for the start's new-content prompt (task 50), which comes when the server has content newer than the course's. */
	public static void newContentPrompt(AppHost host) {
		host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
	}

	/** Home on course 1 with its question bank downloaded in full through the start's prompt, as a user does it. */
	public static MainActivity downloaded(AppHost host) {
		MainActivity main = startAtHome(host, 1);
		newContentPrompt(host);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		host.waitFor(DownloadCourseActivity.class, 5000);
		host.runUntil(() -> host.top() instanceof MainActivity, 120000);
		return main;
	}
}
