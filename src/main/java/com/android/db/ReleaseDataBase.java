package com.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.common.util.TypeConvert;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * The SQLite engine behind SqliteHelper. All instances share one connection to the database file,
 * opened on first use and kept for the life of the process: Open/Close only take and give back
 * this instance's claim on it, so a cursor read after another helper's Close stays valid and
 * last_insert_rowid() sees the insert of any helper.
 */
public class ReleaseDataBase {
	public static String DATABASE_SUBPATH = "tbdexam";
	public static String DATABASE_PATH;
	private static final String DATABASE_NAME = "ttexam.db";

	private static final Object LOCK = new Object();
	private static SQLiteDatabase database;
	private static String databaseFile;

	private Context context;
	private boolean opened = false;
	private boolean tranOpened = false;
	private int tranCount = 0;

	public ReleaseDataBase(Context context) {
		this.context = context;
		if (context != null) {
			DATABASE_PATH = context.getFilesDir().getAbsolutePath() + "/" + DATABASE_SUBPATH + "/";
		}
	}

	private static String getDataBaseFile() {
		return DATABASE_PATH + DATABASE_NAME;
	}

	/**
	 * The shared connection, opened again when DATABASE_PATH has changed. The file is never
	 * created here: only BuildDataBase makes it.
	 */
	private static SQLiteDatabase getDataBase() {
		synchronized (LOCK) {
			String file = getDataBaseFile();
			if (database != null && (!database.isOpen() || !file.equals(databaseFile))) {
				try {
					database.close();
				} catch (Exception x) {
					x.printStackTrace();
				}
				database = null;
			}
			if (database == null) {
				SQLiteDatabase sdb = SQLiteDatabase.openDatabase(file, null,
						SQLiteDatabase.OPEN_READWRITE);
				// One connection only, as before WAL: reads see the same last_insert_rowid() as writes.
				sdb.disableWriteAheadLogging();
				database = sdb;
				databaseFile = file;
			}
			return database;
		}
	}

	public boolean checkDataBase() {
		File file = new File(getDataBaseFile());
		if (!file.exists()) {
			return false;
		}
		try {
			getDataBase();
			return true;
		} catch (Exception x) {
			x.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs the SQL script in the raw resource into a new database file. Statements end with ';' at
	 * the end of a line; blank lines and lines starting with "--" are skipped. The script runs in one
	 * transaction into a temporary file, which then replaces the database file.
	 */
	public void BuildDataBase(int rawResId) throws Exception {
		File dir = new File(DATABASE_PATH);
		dir.mkdirs();
		File file = new File(getDataBaseFile());
		File temp = new File(getDataBaseFile() + ".tmp");
		deleteDataBaseFile(temp);
		SQLiteDatabase sdb = SQLiteDatabase.openOrCreateDatabase(temp, null);
		try {
			sdb.disableWriteAheadLogging();
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources()
					.openRawResource(rawResId), "UTF-8"));
			sdb.beginTransaction();
			try {
				StringBuilder sql = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					String text = line.trim();
					if (text.length() == 0 || text.startsWith("--")) {
						continue;
					}
					sql.append(line).append('\n');
					if (text.endsWith(";")) {
						sdb.execSQL(sql.toString());
						sql.setLength(0);
					}
				}
				if (sql.toString().trim().length() > 0) {
					sdb.execSQL(sql.toString());
				}
				sdb.setTransactionSuccessful();
			} finally {
				sdb.endTransaction();
				reader.close();
			}
		} finally {
			sdb.close();
		}
		synchronized (LOCK) {
			if (database != null && file.getPath().equals(databaseFile)) {
				database.close();
				database = null;
			}
			deleteDataBaseFile(file);
			if (!temp.renameTo(file)) {
				throw new IOException("cannot rename " + temp.getPath() + " to " + file.getPath());
			}
		}
		deleteDataBaseFile(temp);
	}

	private static void deleteDataBaseFile(File file) {
		file.delete();
		new File(file.getPath() + "-journal").delete();
		new File(file.getPath() + "-wal").delete();
		new File(file.getPath() + "-shm").delete();
	}

	/**
	 * True only when this call took the claim; false when this instance already holds it (the
	 * caller must then not close) or the database cannot be opened.
	 */
	public boolean OpenDataBase() {
		synchronized (LOCK) {
			if (opened) {
				return false;
			}
			try {
				getDataBase();
			} catch (Exception x) {
				x.printStackTrace();
				return false;
			}
			opened = true;
			return true;
		}
	}

	/**
	 * The same read-write connection as OpenDataBase: callers write through a handle opened for
	 * reading.
	 */
	public boolean OpenReadDataBase() {
		return OpenDataBase();
	}

	/**
	 * Gives back this instance's claim, except inside its transaction.
	 */
	public void CloseDataBase() {
		synchronized (LOCK) {
			if (tranCount > 0) {
				return;
			}
			opened = false;
		}
	}

	public void BeginTran() {
		boolean tookClaim = OpenDataBase();
		// Not under LOCK: this waits while another thread holds a transaction.
		getDataBase().beginTransaction();
		synchronized (LOCK) {
			if (tranCount == 0) {
				tranOpened = tookClaim;
			}
			tranCount++;
		}
	}

	public void CommitTran() {
		SQLiteDatabase sdb = getDataBase();
		try {
			sdb.setTransactionSuccessful();
		} finally {
			EndTran(sdb);
		}
	}

	public void RollbackTran() {
		EndTran(getDataBase());
	}

	private void EndTran(SQLiteDatabase sdb) {
		if (tranCount == 0 || !sdb.inTransaction()) {
			return;
		}
		try {
			sdb.endTransaction();
		} finally {
			synchronized (LOCK) {
				tranCount--;
				if (tranCount == 0 && tranOpened) {
					tranOpened = false;
					opened = false;
				}
			}
		}
	}

	public boolean HasTransaction() {
		return tranCount > 0;
	}

	/**
	 * Dates are bound as "yyyy-MM-dd HH:mm:ss" and booleans as 1/0, like the rest of the data.
	 */
	public void ExecuteNonQuery(String sql, Object[] args) throws Exception {
		if (args == null) {
			getDataBase().execSQL(sql);
			return;
		}
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			Object value = args[i];
			if (value instanceof Date) {
				value = TypeConvert.toDateTimeString((Date) value);
			} else if (value instanceof Boolean) {
				value = ((Boolean) value) ? 1 : 0;
			}
			values[i] = value;
		}
		getDataBase().execSQL(sql, values);
	}

	/**
	 * The first column of the first row as text; null when there is no row.
	 */
	public String ExecuteScalar(String sql, String[] args) throws Exception {
		Cursor cur = getDataBase().rawQuery(sql, args);
		try {
			if (cur.moveToFirst()) {
				return cur.getString(0);
			}
			return null;
		} finally {
			cur.close();
		}
	}

	public byte[] ExecuteScalarOfByte(String sql, String[] args) throws Exception {
		Cursor cur = getDataBase().rawQuery(sql, args);
		try {
			if (cur.moveToFirst()) {
				return cur.getBlob(0);
			}
			return null;
		} finally {
			cur.close();
		}
	}

	public Cursor ExecuteDataReader(String sql, String[] args) throws Exception {
		return getDataBase().rawQuery(sql, args);
	}
}
