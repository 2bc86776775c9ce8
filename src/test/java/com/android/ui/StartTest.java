package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.util.CommonSetting;
import com.android.common.util.ProfileUtil;
import com.android.host.AppHost;
import com.android.host.Course;
import com.android.logic.BaseMainService;
import com.android.logic.MainService;
import com.android.tbdexam.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Jobs 1, 2, 3 and 28, run from the launcher with no exam server (the app finds itself offline). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.shutdown();
	}

	@Test
	public void firstStartBuildsTheDatabaseAndPicksACourse() {
		host.launch(logo.class);
		host.advance(1600);
		CourseClassActivity classes = host.waitFor(CourseClassActivity.class, 20000);
		assertNotNull("the exam class list follows the splash", classes);
		ListView list = (ListView) classes.findViewById(R.id.listView);
		host.runUntil(() -> AppHost.findRow(list, "会计类") >= 0, 20000);
		assertTrue("my courses row first", AppHost.texts(classes).get(0).contains("我的课程") || AppHost.findRow(list, "我的课程") == 0);

		host.clickRow(list, "会计类", 5000);
		CourseSubClassActivity sub = host.waitFor(CourseSubClassActivity.class, 5000);
		host.clickRow((ListView) sub.findViewById(R.id.listView), "会计从业资格", 20000);
		CourseActivity course = host.waitFor(CourseActivity.class, 5000);
		host.clickRow((ListView) course.findViewById(R.id.listView), "会计基础", 20000);

		MainActivity main = host.waitFor(MainActivity.class, 10000);
		assertNotNull("home opens after the course is chosen", main);
		assertEquals("会计基础", Course.courseName(host, main));
		assertEquals(1, CommonSetting.CourseId);
		assertEquals("the choice is kept for the next start", 1, ProfileUtil.getIntValue(main, "courseid", 0));
	}

	@Test
	public void secondStartGoesStraightHome() {
		MainActivity main = Course.startAtHome(host, 2);
		assertEquals("财经法规与会计职业道德", ((TextView) main.findViewById(R.id.systv)).getText().toString());
		assertEquals(1, host.activities().size());
	}

	@Test
	public void changeSearchAndRemoveCourse() {
		MainActivity main = Course.startAtHome(host, 1);
		GridView grid = (GridView) main.findViewById(R.id.my_grid);
		host.clickRow(grid, 10);
		CourseClassActivity classes = host.waitFor(CourseClassActivity.class, 5000);
		assertTrue(classes.getIntent().getBooleanExtra("frommain", false));

		host.click(R.id.search_tv);
		SearchCourseActivity search = host.waitFor(SearchCourseActivity.class, 5000);
		ListView found = (ListView) search.findViewById(R.id.listView);
		// the field cleared while its search is on the way: the reply shows no list
		((EditText) search.findViewById(R.id.edit_search)).setText("会计");
		((EditText) search.findViewById(R.id.edit_search)).setText("");
		host.runUntil(() -> found.getAdapter() != null, 20000);
		assertEquals(View.GONE, found.getVisibility());
		((EditText) search.findViewById(R.id.edit_search)).setText("计算机");
		host.clickRow(found, "计算机基础", 20000);
		host.waitFor(MainActivity.class, 10000);
		final TextView systv = (TextView) main.findViewById(R.id.systv);
		host.runUntil(() -> systv.getText().toString().equals("计算机基础"), 20000);
		assertEquals("计算机基础", systv.getText().toString());

		// the courses opened so far are "my courses"; a long press removes one
		host.clickRow(grid, 10);
		classes = host.waitFor(CourseClassActivity.class, 5000);
		host.clickRow((ListView) classes.findViewById(R.id.listView), "我的课程", 20000);
		CourseActivity mine = host.waitFor(CourseActivity.class, 5000);
		ListView list = (ListView) mine.findViewById(R.id.listView);
		host.runUntil(() -> AppHost.findRow(list, "会计基础") >= 0, 20000);
		pressAndHold(list, AppHost.findRow(list, "会计基础"));
		assertSame("the long press only asks", mine, host.top());
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, AppHost.findRow(list, "会计基础"));
		assertTrue(AppHost.findRow(list, "计算机基础") >= 0);
	}

	@Test
	public void aSecondServiceStartKeepsOneTaskWorker() {
		Course.startAtHome(host, 1);
		Application app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, MainService.class));
		host.step();
		assertFalse("one worker takes the tasks", host.runUntil(() -> taskWorkers() > 1, 3000));
	}

	private static long taskWorkers() {
		return Thread.getAllStackTraces().values().stream().filter(st -> Arrays.stream(st)
				.anyMatch(e -> e.getClassName().equals(BaseMainService.class.getName()) && e.getMethodName().equals("run"))).count();
	}

	/** A finger held on row position past the long-press time, then lifted. */
	private void pressAndHold(ListView lv, int position) {
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		host.advance(ViewConfiguration.getLongPressTimeout() + 200);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		host.step();
	}

	@Test
	public void practiceTappedBeforeHomeHasItsCourseOpensTheChapters() {
		ProfileUtil.updateValue(RuntimeEnvironment.getApplication(), "courseid", "1");
		host.listener = a -> {
			if (a instanceof MainActivity) {
				host.listener = null;
				GridView grid = (GridView) a.findViewById(R.id.my_grid);
				grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			}
		};
		host.launch(logo.class);
		host.advance(1600);
		assertNotNull(host.waitFor(CourseChapterSelectActivity.class, 20000));
	}

	@Test
	public void exitStopsServicesAndClosesEveryScreen() {
		MainActivity main = Course.startAtHome(host, 1);
		host.clickRow((GridView) main.findViewById(R.id.my_grid), 11);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		host.runUntil(() -> host.activities().isEmpty(), 5000);
		assertTrue(host.activities().isEmpty());
		assertFalse(BaseMainService.isrun);
	}
}
