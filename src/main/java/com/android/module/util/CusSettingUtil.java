/*
 * Reads and writes name/value settings in the sys_cussetting table through the inherited SQL
 * helpers. Every statement is built by concatenation, with single quotes doubled by escape.
 * setValue looks for an identical pair first, then either updates or inserts. clearDBData empties
 * many local tables inside one transaction.
 */
package com.android.module.util;

import com.android.common.util.TypeConvert;
import com.android.db.SqliteHelper;

public class CusSettingUtil extends SqliteHelper {
	/**
	 * 读取配置项的值
	 * 
	 * @param itemName
	 *            键
	 * @return 值
	 */
	public String getValue(String itemName) {
		// Returns the cvalue of the row whose cname matches exactly, converted by TypeConvert.
		return TypeConvert.toString(ExecuteScalar("select cvalue from sys_cussetting where cname='"
				+ escape(itemName) + "'"));
	}

	/**
	 * 保存配置信息（有则修改，无则新增）
	 * 
	 * @param itemName
	 *            键
	 * @param itemValue
	 *            值
	 * @return 是否修改
	 */
	public boolean setValue(String itemName, String itemValue) {
		boolean isChanged = false;
		// A null name or value passes through escape unchanged and is concatenated as the four
		// letters null inside the quotes.
		Object result = ExecuteScalar("select 0 from sys_cussetting where cname = '"
				+ escape(itemName) + "' and cvalue='" + escape(itemValue) + "'");
		if (result != null) {
			// 新提交的值与本地值相同,则未修改
			isChanged = false;
		} else {
			// 验证是否存在相同的键
			result = ExecuteScalar("select 0 from sys_cussetting where cname = '"
					+ escape(itemName) + "'");
			// 修改
			if (result != null) {
				// An update changes only cvalue; dchangedate keeps the value it was given at
				// insert.
				ExecuteNonQuery("update sys_cussetting set cvalue='" + escape(itemValue)
						+ "' where cname = '" + escape(itemName) + "'");
			} else {
				// ServerTimeFunctionName() is placed unquoted, so its text is run as part of the
				// SQL rather than stored as a literal.
				ExecuteNonQuery("insert into sys_cussetting(cname, cvalue,dchangedate) values ('"
						+ escape(itemName) + "','" + escape(itemValue) + "',"
						+ ServerTimeFunctionName() + ")");
			}
			// Both the update and the insert report true; for example, setValue("a", "2") over a
			// stored "1" updates the row and returns true.
			isChanged = true;
		}
		return isChanged;
	};

	/**
	 * 获取配置项的值
	 * 
	 * @param itemName
	 *            键值
	 * @return 配置项的值
	 */
	public static String getSettingValue(String itemName) {
		// Static shortcut that builds a new helper for each call.
		CusSettingUtil dal = new CusSettingUtil();
		return dal.getValue(itemName);
	}

	/**
	 * Runs in one transaction: any failure rolls back every delete and reset, prints the error and
	 * returns false.
	 */
	public boolean clearDBData() {
		BeginTran();
		try {
			ExecuteNonQuery("delete from sys_tableimage");
			// Exchange items are kept, but every dupdatedate is set to null.
			ExecuteNonQuery("update sys_serverexchangeitem set dupdatedate=null");

			ExecuteNonQuery("delete from sys_photoad");
			ExecuteNonQuery("delete from sys_message");
			ExecuteNonQuery("delete from sys_knowledge");
			ExecuteNonQuery("delete from sys_exchangeclienttask");
			ExecuteNonQuery("delete from sys_cussetting");
			ExecuteNonQuery("delete from simulationpaperdetail");
			ExecuteNonQuery("delete from simulationpaper");
			ExecuteNonQuery("delete from simulationlog");
			ExecuteNonQuery("delete from district");
			ExecuteNonQuery("delete from cs_writenote");
			ExecuteNonQuery("delete from cs_writeerror");
			ExecuteNonQuery("delete from coursesubject");
			ExecuteNonQuery("delete from courseoutline");
			ExecuteNonQuery("delete from coursechapter");
			ExecuteNonQuery("delete from course");
			ExecuteNonQuery("delete from coursesubclass");
			ExecuteNonQuery("delete from courseclass");

			CommitTran();
		} catch (Exception x) {
			RollbackTran();
			x.printStackTrace();
			return false;
		}
		return true;
	}

	// 转义SQL字符串字面量中的单引号
	private static String escape(String value) {
		// Null is returned as null; O'Neil becomes O''Neil, which the database reads back as
		// O'Neil.
		return value == null ? null : value.replace("'", "''");
	}

}
