package com.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.util.CommonSetting;
import com.android.logic.BaseMainService;
import com.android.logic.MainService;
import com.android.logic.PushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of Android under Robolectric: it starts the activities and services that the app asks for,
 * hands results back to the screen that asked, lets the main looper and the task service run, and tells what a
 * screen shows.
 */
public class AppHost {
	public interface ScreenListener {
		void shown(Activity activity);
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	private final HashMap<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** The exam server's base address; when set, MainService points at it once created. */
	public String serverUrl;
	public ScreenListener listener;
	/** Intents the app handed to other apps (no component of its own, e.g. the package installer), oldest first. */
	public final List<Intent> external = new ArrayList<Intent>();

	public Activity launch(Class<? extends Activity> cls) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), cls);
		it.setAction(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		push(it, -1);
		step();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		Activity a = top();
		return cls.isInstance(a) ? (T) a : null;
	}

	public List<Activity> activities() {
		List<Activity> all = new ArrayList<Activity>();
		for (ActivityController<? extends Activity> c : stack)
			all.add(c.get());
		return all;
	}

	/** Runs the looper, services and screen changes until cond holds or timeoutMs passes. */
	public boolean runUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			step();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public <T extends Activity> T waitFor(final Class<T> cls, long timeoutMs) {
		runUntil(() -> cls.isInstance(top()), timeoutMs);
		return top(cls);
	}

	/** Lets time pass on the main looper (animations, delayed posts) and handles what follows. */
	public void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		step();
	}

	/** One pass: idle the looper, start/stop services, open/close screens. */
	public void step() {
		boolean changed = true;
		while (changed) {
			changed = false;
			shadowOf(Looper.getMainLooper()).idle();
			Application app = RuntimeEnvironment.getApplication();
			Intent si;
			while ((si = shadowOf(app).getNextStartedService()) != null) {
				startService(si);
				changed = true;
			}
			while ((si = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> sc = services.remove(si.getComponent().getClassName());
				if (sc != null)
					sc.destroy();
				changed = true;
			}
			// Robolectric logs every start in one list, newest last, without its caller: the caller is the top screen.
			if (!stack.isEmpty()) {
				ShadowActivity sa = shadowOf(top());
				List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
				ShadowActivity.IntentForResult ir;
				while ((ir = sa.getNextStartedActivityForResult()) != null)
					started.add(0, ir);
				while (shadowOf(app).getNextStartedActivity() != null)
					;
				for (ShadowActivity.IntentForResult r : started) {
					if (r.intent.getComponent() == null) {
						external.add(r.intent);
						continue;
					}
					push(r.intent, r.requestCode);
					changed = true;
				}
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					pop(i);
					changed = true;
					break;
				}
			}
		}
	}

	private void startService(Intent si) {
		String name = si.getComponent().getClassName();
		ServiceController<? extends Service> sc = services.get(name);
		if (sc == null) {
			Class<? extends Service> cls = name.endsWith("PushService") ? PushService.class : MainService.class;
			sc = Robolectric.buildService(cls, si).create();
			services.put(name, sc);
			if (serverUrl != null && sc.get() instanceof MainService)
				CommonSetting.WebServiceUrl = serverUrl;
		}
		sc.startCommand(0, 1);
	}

	@SuppressWarnings("unchecked")
	private void push(Intent it, int requestCode) {
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null)
			below.pause();
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, it);
		stack.add(c);
		requestCodes.add(requestCode);
		c.setup();
		if (below != null && !below.get().isFinishing())
			below.stop();
		if (listener != null)
			listener.shown(c.get());
	}

	private void pop(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		int requestCode = requestCodes.remove(i);
		boolean wasTop = i == stack.size();
		if (wasTop)
			c.pause();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			ShadowActivity sc = shadowOf(c.get());
			if (requestCode >= 0)
				shadowOf(below.get()).callOnActivityResult(requestCode, sc.getResultCode(), sc.getResultIntent());
			if (!below.get().isFinishing()) {
				below.restart().resume();
				if (listener != null)
					listener.shown(below.get());
			}
		}
		c.stop().destroy();
	}

	/** Taps row position of a list or grid as a user would. */
	public void clickRow(AbsListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
		step();
	}

	public void longClickRow(AbsListView lv, int position) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
		step();
	}

	/** The first row of the list whose texts contain text, or -1. */
	public static int findRow(AbsListView lv, String text) {
		if (lv.getAdapter() == null)
			return -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			List<String> row = new ArrayList<String>();
			collect(lv.getAdapter().getView(i, null, lv), row);
			if (String.join("|", row).contains(text))
				return i;
		}
		return -1;
	}

	/** Waits until the list has a row with text, then taps it. */
	public void clickRow(final AbsListView lv, final String text, long timeoutMs) {
		runUntil(() -> findRow(lv, text) >= 0, timeoutMs);
		int i = findRow(lv, text);
		if (i < 0)
			throw new AssertionError("no row " + text + " in " + texts(top()));
		clickRow(lv, i);
	}

	public void click(int viewId) {
		// Robolectric leaves getCurrentFocus() null; Android gives the focused view, which screens read on a click
		View focus = top().getWindow().getDecorView().findFocus();
		shadowOf(top()).setCurrentFocus(focus != null ? focus : top().getWindow().getDecorView());
		top().findViewById(viewId).performClick();
		step();
	}

	/** Presses a button of the dialog shown last (DialogInterface.BUTTON_POSITIVE, ...). */
	/** Types TEXT into the top screen's edit box VIEWID. */
	public void type(int viewId, String text) {
		((EditText) top().findViewById(viewId)).setText(text);
	}

	public void clickDialog(int which) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		step();
	}

	/** Ends the app's services and screens, and clears the statics they keep, so the next test starts clean. */
	public void shutdown() {
		BaseMainService.isrun = false;
		PushService.isrun = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			try {
				stack.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
			}
		}
		stack.clear();
		requestCodes.clear();
		for (ServiceController<? extends Service> sc : services.values())
			sc.destroy();
		services.clear();
		// the services' worker threads see their stop flags only after a sleep; a next test's service would wake them again
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				boolean push = e.getClassName().startsWith(PushService.class.getName());
				if (push || e.getClassName().equals(BaseMainService.class.getName()) && e.getMethodName().equals("run")) {
					if (push)
						t.interrupt();
					try {
						t.join(10000);
					} catch (InterruptedException x) {
					}
					break;
				}
			}
		}
		BaseMainService.allTask.clear();
		BaseMainService.allActivity.clear();
		BaseMainService.dalCourse = null;
		BaseMainService.dalUser = null;
		CommonSetting.CourseId = 0;
		CommonSetting.CourseType = 0;
		CommonSetting.IsOnline = false;
		CommonSetting.loginUserId = 0;
		CommonSetting.loginUserName = "";
		CommonSetting.District = "";
		CommonSetting.DownloadSubjectType = 0;
		CommonSetting.downloadingSubject = false;
	}

	/** The texts a screen shows: its visible TextViews, then the rows of its lists and grids. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			if (av.getAdapter() == null)
				return;
			for (int i = 0; i < av.getAdapter().getCount(); i++) {
				List<String> row = new ArrayList<String>();
				collect(av.getAdapter().getView(i, null, av), row);
				out.add("  [" + i + "] " + String.join(" | ", row));
			}
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}
}
