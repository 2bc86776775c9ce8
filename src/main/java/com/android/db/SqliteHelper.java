/*
 * Runs SQL against one ReleaseDataBase per helper and turns values into SQLite literal text. Each
 * query method opens the database, runs its statement, prints and swallows any exception, and
 * closes the database again only when its own open call returned true. Failures therefore show up
 * as default results ("", null or nothing) rather than as exceptions. Open and BeginTran calls
 * take both the helper's own monitor and a lock shared by every helper, while close, commit and
 * rollback take only the helper's monitor. ExistCol and ExistIndex query sqlite_master through
 * ExecuteScalar.
 */
package com.android.db;

import android.content.Context;
import android.database.Cursor;

import com.android.common.util.StringUtil;
import com.android.common.util.TypeConvert;

import java.util.Date;

/**
 * Wraps one ReleaseDataBase per helper. The database is built from the static context, so
 * setContext must run before the first helper is constructed.
 */
public class SqliteHelper {
    /**
     * Shared by all helpers and read only in the constructor, so changing it later does not affect
     * helpers already built.
     */
    private static Context _context;

    /**
     * Static, so its critical sections in one helper also exclude the same sections in every other
     * helper.
     */
    private static Object INSTANCE_LOCK = new Object();

    private ReleaseDataBase db = null;

    /**
     * db is always null in a fresh instance, so this always builds a new ReleaseDataBase with
     * whatever context setContext stored last.
     */
    public SqliteHelper() {
        if (db == null) {
            db = new ReleaseDataBase(_context);
        }
    }

    public synchronized static void setContext(Context context) {
        _context = context;
    }

    public synchronized boolean OpenDataBase() {
        synchronized (INSTANCE_LOCK) {
            return db.OpenDataBase();
        }
    }

    public synchronized boolean OpenReadDataBase() {
        synchronized (INSTANCE_LOCK) {
            return db.OpenReadDataBase();
        }
    }

    public synchronized void CloseDataBase() {
        db.CloseDataBase();
    }

    public synchronized void BeginTran() {
        synchronized (INSTANCE_LOCK) {
            db.BeginTran();
        }
    }

    public synchronized void CommitTran() {
        db.CommitTran();
    }

    public synchronized void RollbackTran() {
        db.RollbackTran();
    }

    public boolean HasTransaction() {
        return db.HasTransaction();
    }

    public synchronized void ExecuteNonQuery(String sql) {
        ExecuteNonQuery(sql, null);
    }

    /**
     * Exceptions from the statement are printed and dropped, so the caller cannot tell a failed
     * write from a successful one; objs may be null, as the one-argument overload passes.
     */
    public synchronized void ExecuteNonQuery(String sql, Object[] objs) {
        boolean opened = db.OpenDataBase();
        try {
            db.ExecuteNonQuery(sql, objs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The close depends on the boolean returned by OpenDataBase at the top, not on whether
            // the statement succeeded.
            if (opened) {
                db.CloseDataBase();
            }
        }
    }

    public String ExecuteScalar(String sql) {
        return ExecuteScalar(sql, null);
    }

    /**
     * Returns "" for a null or empty sql without touching the database, and also when the query
     * throws, because result keeps its initial value; otherwise it returns what
     * ReleaseDataBase.ExecuteScalar gives.
     */
    public String ExecuteScalar(String sql, String[] objs) {
        String result = "";
        if (StringUtil.isEmpty(sql)) {
            return result;
        }
        boolean opened = db.OpenReadDataBase();
        try {
            result = db.ExecuteScalar(sql, objs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (opened) {
                db.CloseDataBase();
            }
        }
        return result;
    }

    /**
     * Returns null when the query throws, because ret keeps its initial value.
     */
    public byte[] ExecuteScalarOfByte(String sql, String[] objs) {
        byte[] ret = null;
        boolean opened = db.OpenReadDataBase();
        try {
            ret = db.ExecuteScalarOfByte(sql, objs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (opened) {
                db.CloseDataBase();
            }
        }
        return ret;
    }

    public Cursor ExecuteDataReader(String sql) {
        return ExecuteDataReader(sql, null);
    }

    /**
     * Returns null when the query throws, because ret keeps its initial value.
     */
    public Cursor ExecuteDataReader(String sql, String[] objs) {
        Cursor ret = null;
        boolean opened = db.OpenReadDataBase();
        try {
            ret = db.ExecuteDataReader(sql, objs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (opened) {
                db.CloseDataBase();
            }
        }
        return ret;
    }

    /**
     * Booleans are written as SQLite integers: true gives "1", false gives "0".
     */
    public String GetBooleanValueInSql(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * A null date becomes the bare SQL keyword null; any other date is formatted by TypeConvert
     * and wrapped in single quotes, so the result can be placed straight into SQL text.
     */
    public String GetDateStringInSql(Date value) {
        return value == null ? "null" : "'" + TypeConvert.toDateTimeString(value) + "'";
    }

    /**
     * Treats an empty string like null and gives the unquoted keyword null, not ''.
     */
    public String GetDateStringInSql(String value) {
        return (value == null || value.length() == 0) ? "null" : "'"
                + TypeConvert.toDateTimeString(value) + "'";
    }

    public String ServerTimeFunctionName() {
        return "datetime('now','localtime')";
    }

    /**
     * Asks SQLite for local time with select datetime('now','localtime') and reformats the
     * returned text through TypeConvert.
     */
    public String GetDateNow() {
        return TypeConvert.toDateTimeString(ExecuteScalar("select " + ServerTimeFunctionName()));
    }

    /**
     * Matches the stored CREATE text of table tabname against %[colname]%; SQLite LIKE treats
     * brackets literally, so for colname age the text must contain [age]. A % or _ in colname acts
     * as a wildcard. An empty scalar, including one caused by an exception, counts as not found.
     */
    public boolean ExistCol(String tabname, String colname) {
        String sql = "select name from sqlite_master where tbl_name=? and sql like ?";
        return !StringUtil.isEmpty(ExecuteScalar(sql, new String[] { tabname, "%[" + colname + "]%" }));
    }

    /**
     * True when sqlite_master holds an index row with exactly this name; an empty scalar, as on
     * error, gives false.
     */
    public boolean ExistIndex(String indexname) {
        String sql = "select name from sqlite_master where type='index' and name=?";
        return !StringUtil.isEmpty(ExecuteScalar(sql, new String[] { indexname }));
    }
}
