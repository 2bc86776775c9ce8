package com.android.host;

import android.app.Activity;

import com.android.ui.logo;

import examserver.ExamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start command (README): starts the exam server stand-in on the port the app's `webservice` setting names,
 * launches the launcher screen under Robolectric as Android would, and prints what each screen it reaches shows.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		ExamServer server = ExamServer.start(Integer.getInteger("port", 8731));
		AppHost host = new AppHost();
		try {
			host.launch(logo.class);
			host.advance(1600);
			Activity shown = null;
			String texts = "";
			long quietSince = System.currentTimeMillis();
			while (System.currentTimeMillis() - quietSince < 10000) {
				host.runUntil(() -> false, 500);
				Activity top = host.top();
				List<String> now = top == null ? List.of() : AppHost.texts(top);
				if (top != shown || !String.join("\n", now).equals(texts)) {
					shown = top;
					texts = String.join("\n", now);
					quietSince = System.currentTimeMillis();
					System.out.println("== " + (top == null ? "(no screen)" : top.getClass().getSimpleName()));
					System.out.println(texts);
				}
			}
		} finally {
			host.shutdown();
			server.stop();
		}
	}
}
