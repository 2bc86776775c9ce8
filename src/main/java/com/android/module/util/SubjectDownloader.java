/*
 * Downloads a course's chapters, outlines or questions into the local database in the background
 * and reports progress to a caller-supplied Handler. download starts a loader thread that asks
 * ClientDataExchange for the ids still needed and posts them to handlerlist. handlerlist runs on
 * the looper of the thread that built this object and splits the list across five DownloadThread
 * workers. The workers share dao, the done counter and the isPause and isStop flags; pause, resume
 * and Stop act on them through dao's monitor. The caller's Handler gets what 0 with a total and
 * label, 1 with progress, 2 when nothing is needed, and 9 on error.
 */
package com.android.module.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.common.util.CommonSetting;
import com.android.common.util.TypeConvert;
import com.android.entity.CourseSubjectEntity;
import com.android.ttbaselib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 试题下载类
 * 
 */
public class SubjectDownloader {
	/**
	 * Set by Stop and cleared only when handlerlist starts a new batch; workers test it once per
	 * item.
	 */
	private volatile boolean isStop;
	/**
	 * Read by every worker before each item; while it is true they block on dao's monitor until
	 * resume or Stop.
	 */
	private volatile boolean isPause;
	private int courseId;
	private int courseType;
	private Context context;
	private boolean rebuild;
	private Handler handler;
	/**
	 * Items finished across all workers, incremented under this object's lock; the thread whose
	 * increment reaches totalCount runs the completion step.
	 */
	private int done;
	private int totalCount;
	/**
	 * Counts workers that ran their slice to the end or failed with an exception; workers leaving
	 * because of Stop are not counted.
	 */
	private int finishedThreadCount = 0;
	/**
	 * Date string returned with the list, written as the course change date once the download
	 * completes.
	 */
	private String lastUpdateDate;
	/**
	 * Receives the id list from LoadListOfNeedDownload (what 0) or a forwarded error (what 9) on
	 * the looper of the constructing thread.
	 */
	private Handler handlerlist = new Handler() {
		@SuppressWarnings({ "unchecked" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A Stop that came while the list was loading ends the download here.
				if (isStop)
					break;
				// Fixed worker count; the completion check in DownloadThread.run also compares
				// against 5, so both must change together.
				int threadCount = 5;
				finishedThreadCount = 0;
				isStop = false;
				boolean hadDownloadTask=false;
				int downloadObject = msg.getData().getInt("downloadobject");
				lastUpdateDate = msg.getData().getString("updatedate");
				ArrayList lstDownload = msg.getData().getParcelableArrayList("list");
				String itemName="";
				// Picks the label resource for the kind; any downloadObject other than 0, 1, 2 or
				// 11 leaves the label empty.
				if (downloadObject==0){
					itemName=context.getResources().getString(R.string.base_downloadchapter);
				}else if (downloadObject==1){
					itemName=context.getResources().getString(R.string.base_downloadoutline);
				}else if (downloadObject==2){
					if (CommonSetting.DownloadSubjectType==0)
						itemName=context.getResources().getString(R.string.base_downloadsubject);
					else
						itemName=context.getResources().getString(R.string.base_downloadsubjectlist);
				}else if (downloadObject==11){
					itemName=context.getResources().getString(R.string.base_downloadsubjectcontent);
				}
				done = 0;
				if (lstDownload != null && lstDownload.size() > 0) {
					totalCount = lstDownload.size();
					if (totalCount > 0) {
						Message msgcount = new Message();
						msgcount.what = 0;
						msgcount.getData().putInt("totalcount", totalCount);
						msgcount.getData().putString("itemname", itemName);
						handler.sendMessage(msgcount);
						hadDownloadTask=true;
						// Ceiling division so the slices cover the list: with 12 items partLen is
						// (12+4)/5 = 3, giving slices 0-2, 3-5, 6-8 and 9-11, and the fifth thread
						// starts at 12 and does nothing.
						int partLen=(totalCount + threadCount - 1) / threadCount;
						// The database is opened once here and shared by all five workers; the
						// worker that completes the count, fails or stops closes it.
						dao.OpenDataBase();
						CommonSetting.downloadingSubject=true;
						// Every worker gets this empty string, so the per-item already-downloaded
						// check in DownloadThread.run is skipped.
						String localUpdateDate = "";
						if (!rebuild) {
							//清理上次没有下载完的试题
							dao.CheckCourseHadExceptionDownload(courseId, downloadObject);
						}
						for (int i = 0; i < threadCount; i++) {
							new DownloadThread(lstDownload, downloadObject,
									localUpdateDate, partLen, i).start();
						}
					}
				}
				// Sends what 1 with a zero total so the caller still gets a finished signal when
				// the list is empty.
				if (!hadDownloadTask){
					Message msgnull = new Message();
					msgnull.what = 1;
					msgnull.getData().putInt("totalcount", 0);
					msgnull.getData().putString("itemname", itemName);
					handler.sendMessage(msgnull);
				}
				break;
			// Forwards an error to the caller and clears the shared busy flag.
			case 9: 
				Message msg1 = new Message();
	            msg1.what =9;
	            msg1.getData().putString("error", msg.getData().getString("error"));
	            handler.sendMessage(msg1);
	            CommonSetting.downloadingSubject = false;
	            break;
			}
		}
	};
	/**
	 * Shared by the loader and all workers; its monitor is also the lock for the pause wait,
	 * resume and Stop.
	 */
	private ClientDataExchange dao = new ClientDataExchange();

	public SubjectDownloader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 返回是否下载过记录
	 * 
	 * @param courseId
	 * @param courseType
	 * @return
	 */
	public boolean CheckHadDownloadLog(int courseId, int courseType) {
		return dao.CheckHadDownloadLog(courseId, courseType);
	}

	/**
	 * 下载列表
	 * 
	 * @param courseId
	 * @param district
	 * @param rebuild
	 * @param downloadObject
	 */
	private void LoadListOfNeedDownload(int courseId, int courseType, String district, boolean rebuild,
			int downloadObject,String filterOfSubject) {
		try {
			boolean hadDownloadItem = false;
			// The download log is checked only for incremental loads of kinds other than 11; when
			// rebuilding or when no log exists the loaders get true and return the full list, and
			// sblastdatestr receives the date.
			if (!rebuild && downloadObject!=11) {
				hadDownloadItem = dao.CheckHadDownloadLog(courseId, downloadObject);
			}
			ArrayList lstDownload = null;
			StringBuilder sblastdatestr = new StringBuilder();
			if (downloadObject==0) {
				lstDownload = dao.LoadCourseChapterIdNeedDownload(courseId,courseType,
						district, rebuild || !hadDownloadItem, sblastdatestr);
			} else if (downloadObject==1) {
				lstDownload = dao.LoadCourseOutlineIdNeedDownload(courseId,courseType,
						district, rebuild || !hadDownloadItem, sblastdatestr);
			} else if (downloadObject==2) {
				lstDownload = dao.LoadCourseSubjectIdNeedDownload(courseId,courseType,
						district, rebuild || !hadDownloadItem, sblastdatestr,
						CommonSetting.DownloadSubjectType != 0);
			} else if (downloadObject==11) {
				lstDownload = dao.LoadCourseSubjectIdNeedDownload(courseId,courseType, filterOfSubject);
			}

			// On rebuild the dao is given the fresh list so it can clear local data for kinds 0, 1
			// and 2 before downloading.
			if (rebuild) {
				if (downloadObject==0) {
					dao.ClearLocalExceptionChapter(courseId, lstDownload);
				} else if (downloadObject==1) {
					dao.ClearLocalExceptionOutline(courseId, lstDownload);
				} else if (downloadObject==2) {
					if (CommonSetting.DownloadSubjectType == 0)
						dao.ClearLocalExceptionSubject(courseId, lstDownload);
					else
						dao.ClearLocalExceptionSubject(courseId, lstDownload);
				}
			}
			// A non-empty list goes to handlerlist, so the workers are started from its looper
			// thread.
			if (lstDownload != null && lstDownload.size() > 0) {
				Message msg = new Message();
				msg.what = 0;
				msg.getData().putInt("downloadobject", downloadObject);
				msg.getData().putParcelableArrayList("list", lstDownload);
				msg.getData().putString("updatedate",
						sblastdatestr.toString());
				handlerlist.sendMessage(msg);
			}
			else {
				// Nothing to download: for courseType 0 the change date is set to dao.GetDateNow
				// so the next run can start from it, and the caller gets what 2.
				if (courseType>0){
					//不更新课程变更时间
				}else {
					String datenow = dao.GetDateNow();
					if (downloadObject==0) {
						dao.UpdateCourseChapterChangeDate(courseId, datenow);
					} else if (downloadObject==1) {
						dao.UpdateCourseOutlineChangeDate(courseId, datenow);
					} else if (downloadObject==2) {
						dao.UpdateCourseSubjectChangeDate(courseId, datenow);
					}
				}

				Message msgnull = new Message();
				msgnull.what = 2;
				handler.sendMessage(msgnull);
			}
		} catch (Exception x) {
			x.printStackTrace();
			Message msg = new Message();
			msg.what = 9;
			msg.getData().putString("error", x.getMessage());
			handler.sendMessage(msg);
		}
	}

	/**
	 * 下载
	 * 
	 * @param courseId
	 * @param courseType
	 * @param district
	 * @param rebuild
	 * @param downloadObject
	 * @param filterOfSubject
	 * @throws Exception
	 */
	public void download(final int courseId,final int courseType, final String district,
			final boolean rebuild, final int downloadObject,final String filterOfSubject) throws Exception {
		// Negative course types are clamped to 0, which also makes an empty list update the change
		// date in LoadListOfNeedDownload.
		final int _courseType = (courseType<0?0:courseType);
		this.courseId = courseId;
		this.courseType = _courseType;
		this.rebuild = rebuild;
		// Loading runs off the calling thread; the method returns at once and all results arrive
		// as Handler messages.
		new Thread(new Runnable() {
			public void run() {
				LoadListOfNeedDownload(courseId,_courseType, district, rebuild, downloadObject,
						filterOfSubject);
			}
		}).start();
	}
	
	/**
	 * 停止下载
	 */
	public void Stop() {
		isStop = true;
		// Threads paused in DownloadThread.run wake up and leave.
		synchronized (dao) {
			dao.notifyAll();
		}
	}

	/**
	 * 暂停下载
	 */
	public void pause() {
		// Ignored after Stop or when already paused.
		if (isStop || isPause) {
			return;
		}
		isPause = true;
	}

	/**
	 * 继续下载
	 */
	public void resume() {
		// Only a paused download that is not stopped is resumed; notifyAll wakes every worker
		// waiting on dao.
		if (isStop || !isPause) {
			return;
		}
		isPause = false;
		synchronized (dao) {
			dao.notifyAll();
		}
	}

	/**
	 * One worker over a contiguous slice of the shared list, from threadIndex * partLen for
	 * partLen items.
	 */
	private final class DownloadThread extends Thread {
		private ArrayList lstDownload;
		private int downloadObject;
		private String localUpdateDate;
		private int partLen;
		private int threadIndex;

		public DownloadThread(ArrayList lstDownload, int downloadObject,
				String localUpdateDate, int partLen, int threadIndex) {
			this.lstDownload = lstDownload;
			this.downloadObject = downloadObject;
			this.localUpdateDate = localUpdateDate;
			this.partLen = partLen;
			this.threadIndex = threadIndex;
		}

		public void run() {
			// Inclusive bounds clipped to the last index; when start lies past the list end the
			// loop body never runs.
			int start = threadIndex * partLen;
			int end = (threadIndex + 1) * partLen - 1;
			if (end >= lstDownload.size())
				end = lstDownload.size() - 1;
			ArrayList lstWaiting=new ArrayList();
			try {
				for (int i = start; i <= end; i++) {
					int doneNow;
					// Unsynchronized fast check; the monitor-guarded loop below checks the flags
					// again.
					if (isPause) {
						synchronized (dao) {
							try {
								// The flags are read under the monitor, so a resume or stop cannot
								// slip in between the check and the wait.
								while (isPause && !isStop)
									dao.wait();
							} catch (InterruptedException e) {
								// Interrupted while paused: unless a Stop already happened, the
								// worker stops the rest, reports what 9, counts itself and leaves;
								// after a Stop it falls through to the stop check.
								dao.CloseDataBase();
								e.printStackTrace();
								if (!isStop) {
									Stop();
									Message msgerr = new Message();
									msgerr.what = 9;
									msgerr.getData().putInt("done", 9);
									handler.sendMessage(msgerr);
									finishedThreadCount++;
									Log.i("downloadedthread","err1:" + String.valueOf(finishedThreadCount));
									return;
								}
							}
						}
					}
					// Stop is checked once per item, after any pause. A thread leaving here gives back
					// the database and clears the busy flag; it sends no final message and does not
					// count toward finishedThreadCount.
					if (isStop) {
						CommonSetting.downloadingSubject = false;
						dao.CloseDataBase();
						return;
					}
					try {
						// With DownloadSubjectType 1, kind-2 items are CourseSubjectEntity objects
						// fetched one by one with chapter, index, type and score; otherwise each
						// item's string form is converted to an id.
						if (downloadObject == 2
								&& CommonSetting.DownloadSubjectType == 1) {
							CourseSubjectEntity subjectItem = (CourseSubjectEntity) lstDownload.get(i);
							dao.DownloadCourseSubjectSimple(courseId,
									subjectItem.getSubjectid(), subjectItem.getChapterid(),
									subjectItem.getIndex(), subjectItem.getSubjecttype(),
									subjectItem.getScore());
						} else {
							Integer downloadid = TypeConvert.ToInt(lstDownload.get(i).toString());
							boolean needdownload = true;
							if (downloadObject!=11&&localUpdateDate.length() > 0) {
								if (dao.CheckCourseItemHadDownloaded(downloadid, localUpdateDate, downloadObject)) {
									needdownload = false;
								}
								Log.d("download"+String.valueOf(downloadObject),"日期:" + localUpdateDate);
							}
							if (needdownload) {
								if (downloadObject==0) {
									dao.DownloadCourseChapter(downloadid);
								} else if (downloadObject==1) {
									dao.DownloadCourseOutline(downloadid);
									Log.d("downloadoutline", String.valueOf(downloadid));
								} else if (downloadObject==2) {
									// Question ids are batched, 25 per call for kind 2 and 10 for
									// kind 11, and any remainder is flushed on the slice's last
									// index; a slice of 30 kind-2 ids makes calls of 25 and 5.
									lstWaiting.add(downloadid);
									if (lstWaiting.size()>=25	|| i>=end){
										List<Integer> lstSubject=new ArrayList<Integer>();
										lstSubject.addAll(lstWaiting);
										lstWaiting.clear();
										dao.DownloadCourseSubject(courseId, lstSubject);
									}
								} else if (downloadObject==11) {
									lstWaiting.add(downloadid);
									if (lstWaiting.size()>=10	|| i>=end){
										List<Integer> lstSubject=new ArrayList<Integer>();
										lstSubject.addAll(lstWaiting);
										lstWaiting.clear();
										dao.DownloadCourseSubject(courseId, lstSubject);
									}
								}
							}
						}
					} finally{
						//保证记数完成; counted and read in one step, so only one thread sees the last item
						synchronized (SubjectDownloader.this) {
							doneNow = ++done;
						}
					}
					// Only the thread whose increment reached totalCount records the change date,
					// clears the busy flag and closes the shared database.
					if (doneNow >= totalCount) {
						if (downloadObject==0) {
							dao.UpdateCourseChapterChangeDate(courseId,lastUpdateDate);
						} else if (downloadObject==1) {
							dao.UpdateCourseOutlineChangeDate(courseId,lastUpdateDate);
						} else if (downloadObject==2) {
							dao.UpdateCourseSubjectChangeDate(courseId,lastUpdateDate);
						}						
						CommonSetting.downloadingSubject = false;
						dao.CloseDataBase();
					}
					// Progress goes out after every item, including the last, with the running
					// total.
					Message msg = new Message();
					msg.what = 1;
					msg.getData().putInt("done", doneNow);
					handler.sendMessage(msg);
				}
				// Reached only when the whole slice finished without an exception or Stop.
				finishedThreadCount++;
				Log.i("downloadedthread","sucess:" + String.valueOf(finishedThreadCount));
				// Fires when the fifth counted thread ends with items still uncounted; it records
				// the date, closes the database and reports totalCount so the caller sees
				// completion.
				if (finishedThreadCount>=5	&& done < totalCount){
					//某项没有更新到的 记下更新进度
					if (downloadObject==0) {
						dao.UpdateCourseChapterChangeDate(courseId,lastUpdateDate);
					} else if (downloadObject==1) {
						dao.UpdateCourseOutlineChangeDate(courseId,lastUpdateDate);
					} else if (downloadObject==2) {
						dao.UpdateCourseSubjectChangeDate(courseId,lastUpdateDate);
					}
					CommonSetting.downloadingSubject = false;
					dao.CloseDataBase();

					Message msg = new Message();
					msg.what = 1;
					msg.getData().putInt("done", totalCount);
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				CommonSetting.downloadingSubject = false;
				dao.CloseDataBase();
				e.printStackTrace();
				finishedThreadCount++;
				Log.i("downloadedthread","err2:" + String.valueOf(finishedThreadCount));
				if (!isStop) {
					Stop();
					Message msgerr = new Message();
					msgerr.what = 9;
					msgerr.getData().putInt("done", 9);
					handler.sendMessage(msgerr);
				}
			}
		}
	}
}
