/*
 * Polls in the background to get the app online and push data up. Each onStart starts a new
 * thread, and isrun is not checked, so repeated starts add more loops. Each loop runs until
 * onDestroy sets quit. While CommonSetting.IsOnline is false, a loop needs both a network and a
 * positive server check. It then queues a login task on BaseMainService when no login ID is set
 * and runs a BaseItemDownloader. Once online, every pass that finds a network calls
 * UploadTaskToServer.
 */
package com.android.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.common.util.CommonSetting;
import com.android.common.util.NetUtil;
import com.android.module.util.BaseItemDownloader;
import com.android.module.util.ClientDataExchange;

public class PushService extends Service {
	public static boolean isrun = false; // 是否启动线程
	Context context;
	private volatile boolean quit = false;
	ClientDataExchange dalService = null;
	int index=0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		
	}

	/**
	 * 当 startService()启动服务时调用
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		isrun = true; // 启动线程为true
		new Thread() {
			public void run() {
				// Gives this thread a Looper so that code needing one can run here. Looper.loop is
				// never called.
				Looper.prepare();
				while (!quit) {
					try {
						// index is 0 only before the first completed upload, so the first pass
						// checks at once. Later passes wait one minute first.
						if(index>0){
							sleep(1 * 60 * 1000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.d("pushservice",String.valueOf(index));
					try {
						if (CommonSetting.IsOnline == false) {
							if(NetUtil.checkNet(context)){
								if(dalService==null)
								dalService = new ClientDataExchange();
								CommonSetting.IsOnline = dalService.CheckIsOnline(10000);
								if(CommonSetting.IsOnline){
									// This login task is only queued, and it runs later on
									// BaseMainService's worker thread.
									if(CommonSetting.loginOnlineId<=0){
										BaseMainService.newTask(new Task(TaskType.TS_EXAM_LOGINON, null));
									}
									BaseItemDownloader downloader=new BaseItemDownloader(context);
									downloader.download();							
								}
								else{
									continue;
								}
							}
							else{
								continue;
							}
							
						}
						else{
							if(!NetUtil.checkNet(context))continue;
						}
						if(dalService==null)dalService = new ClientDataExchange();
						dalService.UploadTaskToServer();
						Log.d("pushservice","UploadTaskToServer");
						// After the first upload, index cycles 1 through 7: at 7 it resets to 1.
						// Apart from the sleep check, it is only logged.
						if(index>6) index=1;
						else index++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		Log.i("Service", "启动Service");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isrun = false;
		// The thread sees quit at its next loop check, which can be up to a minute away during a
		// sleep.
		quit = true;
	}
}
