/*
 * Carries a course update from lookup to local import and reports each stage to a Handler. First
 * it looks up an update file name, then downloads that file over HTTP in byte-range threads into
 * ReleaseDataBase.DATABASE_PATH, then unzips it and imports its JSON files into the database. Each
 * entry point starts its own thread. Message codes are 0 with totalcount, 9 with done, 1 with the
 * update URL, 2 with the local path, 10 for install finished, 11 for no update and 19 for failure.
 * The done counter is shared by every stage and thread, and pause, resume and Stop steer the
 * download threads through dao's monitor.
 */
package com.android.module.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.common.util.CommonSetting;
import com.android.common.util.FileUtil;
import com.android.common.util.StringUtil;
import com.android.db.ReleaseDataBase;
import com.android.entity.CourseSubjectEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileDownloader {
	private volatile boolean isPause;
	/**
	 * Content length of the current download; range threads compare done against it to detect
	 * completion.
	 */
	private int fileLen;
	/**
	 * Running progress, reset at the start of each stage: files handled during install, subjects
	 * loaded, or bytes written.
	 */
	private int done;
	private volatile boolean isStop;
	private Handler handler;

	/**
	 * Set by the range thread that sees done reach fileLen; threads that find it already set skip
	 * the completion messages.
	 */
	private boolean finished;
	/**
	 * Data access object, which also serves as the monitor that paused download threads wait on.
	 */
	private ClientDataExchange dao = new ClientDataExchange();;

	public FileDownloader(Context context, Handler handler) {

		this.handler = handler;
	}

	/**
	 * Returns at once; the outcome arrives only as a handler message from downloadCourse.
	 */
	public void download(final int courseId, final int courseType,
			final String district) throws Exception {
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadCourse(courseId, courseType, district);

			}
		}).start();

	}

	/**
	 * A lookup failure is reported as code 19; an empty file name as code 11, no update.
	 */
	private void downloadCourse(int courseId, int courseType, String district) {
		String fileName = "";
		try {
			fileName = dao.GetCourseUpdateName(courseId, courseType, district);
		} catch (Exception e) {

			e.printStackTrace();
			Message msgerr = new Message();
			msgerr.what = 19;
			handler.sendMessage(msgerr);
			return;
		}

		if (StringUtil.isEmpty(fileName)) {
			Message msgno = new Message();
			msgno.what = 11;
			handler.sendMessage(msgno);
		} else {

			// The code 1 URL is CommonSetting.WebServiceUrl followed by the name; base B/ and name
			// c.zip give B/c.zip.
			Message msg = new Message();
			msg.getData()
					.putString(
							"filename",
							new StringBuilder(String.valueOf(CommonSetting.WebServiceUrl))
									.append(fileName).toString());
			msg.what = 1;
			handler.sendMessage(msg);
		}

	}

	/**
	 * fileName must be the local zip path, such as the one sent with code 2; any exception
	 * escaping the install thread becomes code 19.
	 */
	public void InstallSubject(final int courseId, final String fileName)
			throws Exception {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					InstallSubjectThread(courseId, fileName);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 19;
					handler.sendMessage(msg);
				}

			}

		}).start();

	}

	private void InstallSubjectThread(final int courseId, final String fileName)
			throws Exception {
		String path = "";
		// The work folder is temp/ beside the zip, so /sd/db/c.zip uses /sd/db/temp/. It is wiped
		// and recreated so leftovers are not imported, and a name with no slash gives the relative
		// folder temp/.
		path = fileName.substring(0, fileName.lastIndexOf("/") + 1);
		path = new StringBuilder(path).append("temp/").toString();
		FileUtil.DeleteFolder(path);
		FileUtil.CreateFolder(path);

		try {

			File zipfile = new File(fileName);
			FileUtil.upZipFile(zipfile, path);

			// The zip is deleted once unpacked, so retrying after a failed import needs a new
			// download.
			if (zipfile.exists()) {
				zipfile.delete();
			}

			File file = new File(path);
			String[] tempList = file.list();
			// totalcount counts every entry, including folders such as image/; these still advance
			// done, so done ends equal to totalcount.
			done = 0;

			Message msgtotal = new Message();
			msgtotal.what = 0;
			msgtotal.getData().putInt("totalcount", tempList.length);
			handler.sendMessage(msgtotal);

			// startDownloadCourse and endDownloadCourse bracket the per-file imports; an exception
			// between them skips endDownloadCourse.
			dao.startDownloadCourse(courseId);
			for (int i = 0; i < tempList.length; i++) {
				String tmpname = tempList[i];
				File temp = new File(new StringBuilder(path).append(tmpname)
						.toString());
				if (temp.isFile()) {
					String json = FileUtil.readFileSdcard(temp.getPath());
					// Each file is deleted once read; an empty file opens no transaction but is
					// still counted.
					temp.delete();
					if (json.length() == 0)
						continue;
					// Each file has its own transaction. A failure rolls back only that file,
					// files already committed stay, and the rethrow reaches the outer catch, which
					// sends 19 and leaves the temp folder in place.
					dao.BeginTran();

					try {
						if (tmpname.equalsIgnoreCase("course.txt")) {
							dao.UpdateCourseChangeDate(courseId, json);
						} else if (tmpname.equalsIgnoreCase("coursechapter.txt")) {
							dao.DownloadCourseChapter(json);
						} else if (tmpname.equalsIgnoreCase("courseoutline.txt")) {
							dao.DownloadCourseOutline(json);
						}

						else if (tmpname.startsWith("coursesubject")) {
							dao.DownloadCourseSubject(json);

						}

						dao.CommitTran();
					} catch (Exception x) {
						dao.RollbackTran();
						throw x;
					}
				}
				done++;
				Message msg = new Message();
				msg.what = 9;
				msg.getData().putInt("done", done);
				handler.sendMessage(msg);

			}
			dao.endDownloadCourse(courseId);

			// Images are copied to DATABASE_PATH/image/<courseId>/, so course 7 goes to image/7/.
			File fileimage = new File(new StringBuilder(path).append("image/")
					.toString());
			if (fileimage.exists()) {
				FileUtil.copyFolder(new StringBuilder(path).append("image/")
						.toString(), new StringBuilder(
						String.valueOf(ReleaseDataBase.DATABASE_PATH)).append("image/")
						.append(String.valueOf(courseId)).append("/")
						.toString());
			}

		} catch (Exception x) {

			x.printStackTrace();
			Message msg = new Message();
			msg.what = 19;
			handler.sendMessage(msg);
			return;
		}
		// Only a complete install reaches this point, which removes the temp folder and sends code
		// 10.
		FileUtil.DeleteFolder(path);
		Message msg = new Message();
		msg.what = 10;
		handler.sendMessage(msg);

	}

	/**
	 * Imports subjects on the caller's thread with no transaction of its own; an empty string or
	 * anyType{} counts as no data and sends no messages.
	 */
	public void DownloadCourseSubject(String json) throws Exception {
		if (json.length() == 0 || json.equalsIgnoreCase("anyType{}"))
			return;
		JSONArray jsonObjs = new JSONArray(json);
		int len = jsonObjs.length();
		done = 0;
		Message msgtotal = new Message();
		msgtotal.what = 0;
		msgtotal.getData().putInt("totalcount", len);
		handler.sendMessage(msgtotal);

		JSONObject jsonObj;
		int index = 0;
		for (int i = 0; i < len; i++) {
			jsonObj = jsonObjs.getJSONObject(i);
			CourseSubjectEntity item = dao.service
					.LoadCourseSubjectInfo(jsonObj);
			dao.DownloadCourseSubject(item, false);

			index++;

			// Progress goes out after every 31 items, since index must exceed 30: with 70 items
			// done reports 31 and 62, then the final message sends 70.
			if (index > 30) {
				done = done + index;
				Message msg = new Message();
				msg.what = 9;
				msg.getData().putInt("done", done);
				handler.sendMessage(msg);
				index = 0;
			}

		}
		Message msg = new Message();
		msg.what = 9;
		msg.getData().putInt("done", len);
		handler.sendMessage(msg);

	}

	public void downloadFile(final String path) throws Exception {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					downloadFileInThread(path, 1);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 19;
					handler.sendMessage(msg);
				}

			}

		}).start();

	}

	/**
	 * Only HTTP 200 continues; any other status throws, and downloadFile turns that into code 19.
	 * The file takes the last URL segment as its name, so .../c.zip becomes DATABASE_PATH/c.zip,
	 * and is preallocated to the content length so ranges can be written at any offset.
	 */
	public void downloadFileInThread(final String path, final int thCount)
			throws Exception {

		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setConnectTimeout(3000);
		int code = conn.getResponseCode();
		if (code == 200) {

			fileLen = conn.getContentLength();

			String name = path.substring(path.lastIndexOf("/") + 1);
			File file = new File(ReleaseDataBase.DATABASE_PATH, name);

			RandomAccessFile raf = new RandomAccessFile(file, "rws");
			raf.setLength(fileLen);
			raf.close();

			Message msg = new Message();
			msg.what = 0;
			msg.getData().putInt("totalcount", fileLen);
			handler.sendMessage(msg);

			finished = false;
			done = 0;
			// Ceiling division: 10 bytes over 3 threads gives parts of 4, with ranges 0-3, 4-7 and
			// 8-11, the last reaching past the end; downloadFile passes 1, giving a single range.
			int partLen = ((fileLen + thCount - 1) / thCount);
			for (int i = 0; i < thCount; i++) {
				new DownloadThread(url, file, partLen, i).start();
			}
		} else {
			throw new IllegalArgumentException("404 path: " + path);
		}

	}

	/**
	 * Fetches one byte range with an HTTP Range header and writes it at the same offset in the
	 * shared file.
	 */
	private final class DownloadThread extends Thread {
		private URL url;
		private File file;
		private int partLen;
		private int id;

		public DownloadThread(URL url, File file, int partLen, int id) {
			this.url = url;
			this.file = file;
			this.partLen = partLen;
			this.id = id;
		}

		public void run() {

			int start = id * partLen;
			int end = ((id + 1) * partLen) - 1;
			try {

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);

				RandomAccessFile raf = new RandomAccessFile(file, "rws");
				raf.seek(start);

				InputStream in = conn.getInputStream();
				byte[] buf = new byte[1024 * 5];
				int len = 0;
				// Stop and pause are checked after each read, so a chunk read just before a pause
				// is written once the wait ends.
				while ((len = in.read(buf)) > 0) {
					if (isStop)
						return;
					// A paused thread waits on dao's monitor until resume() or Stop() calls notifyAll.
					// The flags are read under the monitor, so neither can slip in before the wait.
					if (isPause) {
						synchronized (dao) {
							try {
								while (isPause && !isStop)
									dao.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}
					raf.write(buf, 0, len);
					// done totals the bytes from all range threads, and each chunk is reported
					// with code 9.
					done += len;
					Message msg = new Message();
					msg.what = 9;
					msg.getData().putInt("done", done);
					handler.sendMessage(msg);

				}
				in.close();
				raf.close();

			} catch (IOException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 19;
				handler.sendMessage(msg);
				return;
			}

			// Whichever thread finds done at or past fileLen sends a last 9 and then code 2 with
			// the local path.
			if (!finished) {
				if (done >= fileLen) {
					Message msgfinish = new Message();
					msgfinish.what = 9;
					msgfinish.getData().putInt("done", done);
					handler.sendMessage(msgfinish);

					finished = true;
					Message msg = new Message();
					msg.what = 2;
					msg.getData().putString("filename", file.getPath());
					handler.sendMessage(msg);
				}
			}
		}
	}

	public void pause() {
		isPause = true;
	}

	public void resume() {
		// The flag is cleared before notifyAll, so woken threads leave their wait loop.
		isPause = false;
		synchronized (dao) {
			dao.notifyAll();
		}
	}

	public void Stop() {
		// Also wakes paused threads; each writes the chunk it holds, then returns at the next read
		// without sending a message.
		isStop = true;
		synchronized (dao) {
			dao.notifyAll();
		}
	}

}
