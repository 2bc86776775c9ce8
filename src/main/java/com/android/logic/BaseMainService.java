/*
 * Runs background work for the app as a single queue consumer and keeps a shared list of live
 * screens. Callers append Tasks with newTask; the first onStart sets isrun and starts one worker
 * thread, whose run loop takes the head of allTask. doTask lets the subclass fill a Message in
 * doTaskMessage on that worker thread, removes the task, and posts the Message to handler. handler
 * then calls handleTaskMessage on the thread that owns the handler. The class also holds the
 * static TTActivity registry, a blocking network-error dialog and lazily built CourseUtil and
 * UserUtil objects.
 */
package com.android.logic;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.module.util.CourseUtil;
import com.android.module.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * 服务类必须在manifest.xml里注册
 * <service android:name="com.android.logic.BaseMainService"></service>
 */
public abstract class BaseMainService extends Service implements Runnable {
	/**
	 * Base service that runs queued Tasks one at a time on a worker thread and delivers each
	 * result to handleTaskMessage through handler. The task and activity lists are static, so every
	 * subclass instance shares them.
	 */
	public static volatile boolean isrun = false; // 是否启动线程
	/**
	 * This list is a first-in, first-out queue. newTask appends from any thread, and the worker
	 * always takes index 0.
	 */
	public static List<Task> allTask = Collections.synchronizedList(new ArrayList<Task>());
	/**
	 * This list is a plain, unsynchronized ArrayList. It is only changed from TTActivity.onCreate
	 * and onDestroy.
	 */
	public static ArrayList<TTActivity> allActivity = new ArrayList<TTActivity>();
	/**
	 * Static so that every instance reuses one object, which GetCourseUnit creates on its first
	 * call.
	 */
	public static CourseUtil dalCourse = null;
	public static UserUtil dalUser = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void addActivity(TTActivity activity) {
		allActivity.add(activity);
	}

	public static void removeActivity(TTActivity activity) {
		allActivity.remove(activity);
	}

	/**
	 * Searches from the end, so the most recently added match wins. A match means the fully
	 * qualified class name contains name anywhere: "Main" matches both "a.MainActivity" and
	 * "a.MainListActivity". Returns null when nothing matches.
	 */
	public static TTActivity getActivityByName(String name) {
		TTActivity activity = null;
		for (int i = allActivity.size() - 1; i >= 0; i--) {
			if (allActivity.get(i).getClass().getName().indexOf(name) >= 0) {
				activity = allActivity.get(i);
				break;
			}
		}
		return activity;
	}

	public static void newTask(Task ts) {
		allTask.add(ts);
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the worker loop at its next check and lets a later onStart start
		// a fresh thread.
		isrun = false;
	}

	/**
	 * 当 startService()启动服务时调用
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// onStart runs on every startService call, and this check keeps the worker to one thread.
		if (isrun) {
			return;
		}
		isrun = true; // 启动线程为true
		Thread t = new Thread(this);
		t.start();
		Log.i("Service", "启动Service");
	}

	public void run() {
		while (isrun) {
			try {
				// A non-empty queue is handled again at once without sleeping, so a backlog drains
				// back to back. Only an empty queue reaches the 2000 ms sleep.
				if (allTask.size() > 0) {
					doTask(allTask.get(0));
					continue;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// doTaskMessage failures are caught inside doTask. Any other exception from doTask
				// would leave the same head task to be retried on every pass, so it is dropped
				// here.
				if (allTask.size() > 0) {
					allTask.remove(allTask.get(0));
				}
				Log.d("error", "------------------" + e);
				continue;
			}
			try {
				Thread.sleep(2 * 1000);
			} catch (Exception e2) {
			}
		}
	}

	private void doTask(Task ts) {
		// obtainMessage targets handler, and what carries the task ID so that handleTaskMessage
		// can tell tasks apart.
		Message message = handler.obtainMessage();
		message.what = ts.getTaskID();

		try {
			doTaskMessage(ts, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The task is removed even when doTaskMessage failed. The Message is still sent with
		// whatever it was given.
		allTask.remove(ts);
		handler.sendMessage(message);

	}

	/**
	 * 任务业务执行
	 * 
	 * @param ts
	 * @param msg
	 */
	public abstract void doTaskMessage(Task ts, Message msg);

	/**
	 * 任务消息处理
	 * 
	 * @param msg
	 */
	public abstract void handleTaskMessage(Message msg);

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service. For
	 * an Android service that is the main thread, so handleTaskMessage runs there rather than on
	 * the worker.
	 */
	public final Handler handler = new Handler() {

		// 当有消息发送出来的时候就执行Handler的这个方法
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Exceptions are caught so that one faulty handler cannot break the looper.
				handleTaskMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	public static void alertNetError(final Context context) {
		AlertDialog.Builder ab = new android.app.AlertDialog.Builder(context);
		ab.setTitle("网络异常");
		ab.setMessage("网络连接异常，请设置网络或退出程序");
		ab.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				dialog.cancel();
			}
		});
		ab.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(context, BaseMainService.class);
				context.stopService(it);

				// After stopping the service, the whole process is killed, so open activities are
				// not finished normally.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		// Not cancelable, so the back key cannot dismiss the dialog. The user must choose a
		// button.
		ab.setCancelable(false);
		ab.create().show();
	}

	public CourseUtil GetCourseUnit() {
		if (dalCourse == null) {
			dalCourse = new CourseUtil();
		}
		return dalCourse;
	}

	public UserUtil GetUserUnit() {
		if (dalUser == null) {
			dalUser = new UserUtil();
		}
		return dalUser;
	}
}
