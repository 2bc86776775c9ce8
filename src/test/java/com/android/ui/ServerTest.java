package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.db.SqliteHelper;
import com.android.host.AppHost;
import com.android.host.Course;

import examserver.ExamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 2, 4 and 25 against the exam server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	private final AppHost host = new AppHost();
	private ExamServer server;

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
	public void fullDownloadFillsTheCourse() {
		Course.downloaded(host);
		SqliteHelper db = new SqliteHelper();
		assertEquals("12", db.ExecuteScalar("select count(*) from coursesubject where icourseid=1"));
	}
}
