/*
 * Keeps a local SQLite copy of course, reference and exam data in step with a remote web service,
 * and sends the user's study records back to it. Reference tables are refreshed by comparing
 * per-item change stamps in sys_serverexchangeitem with the server's list. Each changed item is
 * then sent to a writer for its table. Course content (chapters, subjects, outlines and their
 * images) is fetched by id or from JSON and written with update-or-insert logic. A course download
 * can be framed by startDownloadCourse, which marks every chapter, subject and outline row of the
 * course stopped, and endDownloadCourse, which deletes the rows still stopped; rows rewritten in
 * between take their stop flag from the server data. User data goes the other way through the
 * queued task table sys_exchangeclienttask and through sync stamps kept with CusSettingUtil.
 */
package com.android.module.util;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.android.common.util.CommonSetting;
import com.android.common.util.EncryptUtil;
import com.android.common.util.ImageUtil;
import com.android.common.util.StringUtil;
import com.android.common.util.TypeConvert;
import com.android.db.ReleaseDataBase;
import com.android.db.SqliteHelper;
import com.android.entity.CourseChapterEntity;
import com.android.entity.CourseClassEntity;
import com.android.entity.CourseEntity;
import com.android.entity.CourseOutlineEntity;
import com.android.entity.CourseSubClassEntity;
import com.android.entity.CourseSubjectEntity;
import com.android.entity.CusSettingEntity;
import com.android.entity.DistrictEntity;
import com.android.entity.MessageEntity;
import com.android.entity.SerialTypeEntity;
import com.android.entity.ServerExchangeItemEntity;
import com.android.entity.SimulationPaperDetailEntity;
import com.android.entity.SimulationPaperEntity;
import com.android.entity.TableImageEntity;
import com.android.entity.WriteNoteEntity;
import com.android.net.ExamWebServiceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends SqliteHelper, so every query, open/close and transaction call here works on inherited
 * database state. Methods that open the database keep the flag OpenDataBase or OpenReadDataBase
 * returns, and call CloseDataBase in finally only when that flag is true. This lets writers called
 * from inside an already open method leave the database open for their caller.
 */
@SuppressLint("UseSparseArrays")
public class ClientDataExchange extends SqliteHelper {
	private static final String TAG = "ClientDataExchange";
	/**
	 * Web service client used by every remote call in this class. It is created in the
	 * constructor, and no method checks it for null, so it must be set before any call. It is
	 * public, so callers can also reach the service directly.
	 */
	public ExamWebServiceUtil service = null;

	public ClientDataExchange() {
		super();
		service = new ExamWebServiceUtil();
	}

	/**
	 * Returns the server's time string unchanged. The upload and download methods store it as the
	 * new sync stamp, so the next run filters by server time rather than device time.
	 */
	public String GetServerTime() throws Exception {
		return service.GetServerTime();
	}

	public boolean CheckIsOnline(int timeout) {
		return service.CheckIsOnline(timeout);
	}

	public HashMap<Integer, ServerExchangeItemEntity> LoadRemoteBaseItemChangeList()
			throws Exception {
		return service.LoadRemoteBaseItemChangeList();
	}

	/**
	 * Builds the local side of the item comparison: one entry per row of sys_serverexchangeitem,
	 * keyed by its id. Both the update date and the delete date are filled from the same
	 * dupdatedate column, normalized with TypeConvert.toDateTimeString, so DownloadBaseItem can
	 * compare them as text against the server's values. It uses the read-only open, and the cursor
	 * is closed before the database.
	 */
	public HashMap<Integer, ServerExchangeItemEntity> LoadLocalBaseItemChangeList() {
		HashMap<Integer, ServerExchangeItemEntity> hmItem = new HashMap<Integer, ServerExchangeItemEntity>();
		boolean mustClose = OpenReadDataBase();
		Cursor cur = null;
		try {
			cur = ExecuteDataReader("select id,citemname, " + "dupdatedate "
					+ "from sys_serverexchangeitem order by id");
			while (cur.moveToNext()) {
				ServerExchangeItemEntity item = new ServerExchangeItemEntity();
				item.setId(cur.getInt(cur.getColumnIndex("id")));
				item.setItemname(cur.getString(cur.getColumnIndex("citemname")));
				item.setUpdatedate(TypeConvert.toDateTimeString(cur.getString(cur
						.getColumnIndex("dupdatedate"))));
				item.setDeletedate(TypeConvert.toDateTimeString(cur.getString(cur
						.getColumnIndex("dupdatedate"))));
				hmItem.put(item.getId(), item);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (mustClose) {
				CloseDataBase();
			}
		}
		return hmItem;
	}

	/**
	 * Refreshes each reference table whose server stamp is newer than its local one, and returns
	 * the names it refreshed. It returns null when the server list is null or when nothing was
	 * refreshed. The local map is loaded before the writable open, and the database then stays
	 * open across the loop so every per-item download and stamp update reuses that one open state.
	 */
	public List<String> DownloadBaseItem() throws Exception {
		List<String> lstdownload = null;
		HashMap<Integer, ServerExchangeItemEntity> hmremote = service.LoadRemoteBaseItemChangeList();
		if (hmremote == null) {
			return null;
		}
		HashMap<Integer, ServerExchangeItemEntity> hmlocal = LoadLocalBaseItemChangeList();
		boolean mustClose = OpenDataBase();
		try {
			Iterator<Entry<Integer, ServerExchangeItemEntity>> iter = hmremote.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<Integer, ServerExchangeItemEntity> entry = iter.next();
				int rkey = entry.getKey();
				ServerExchangeItemEntity rval = entry.getValue();
				// A server entry without an update date carries nothing to compare and is skipped.
				if (StringUtil.isEmpty(rval.getUpdatedate())) {
					continue;
				}
				// Only items that already have a local row are synced; a server item with no local
				// row is ignored until that row exists.
				ServerExchangeItemEntity lval = hmlocal.get(rkey);
				if (lval == null) {
					continue;
				}
				String localupdatedate = lval.getUpdatedate();
				// Dates are compared as strings, which orders them correctly only because both
				// sides come through the same date-time text format. An equal or older remote
				// stamp is skipped.
				if (rval.getUpdatedate().compareTo(localupdatedate) <= 0) {
					continue;
				}
				boolean deleteItemFirst = false;
				// A local item that was never synced has an empty date, so deleteItemFirst stays
				// false and the empty date itself is passed on as the start point. Otherwise, a
				// server delete stamp later than the last local sync switches the item into
				// snapshot mode, where local rows missing from the server data are removed.
				if (localupdatedate.length() > 0) {
					deleteItemFirst = localupdatedate.compareTo(rval.getDeletedate()) < 0;
				}
				DownloadBaseItem(lval.getItemname(), deleteItemFirst, localupdatedate,
						rval.getUpdatedate());
				// The list is created lazily, so a run that refreshes nothing returns null instead
				// of an empty list.
				if (lstdownload == null) {
					lstdownload = new ArrayList<String>();
				}
				lstdownload.add(lval.getItemname());
			}
		} finally {
			if (mustClose) {
				CloseDataBase();
			}
		}
		return lstdownload;
	}

	/**
	 * Fetches one item's changes and routes them to the table writer chosen by name, compared
	 * case-insensitively. In snapshot mode an empty start date is sent instead of the local date.
	 * The local stamp moves to remoteupdatedate only after the writer returns without throwing, so
	 * a failed write leaves the old stamp and the item is compared again on the next sync.
	 */
	public void DownloadBaseItem(String itemName, boolean deleteItemFirst,
			String localupdatedate, String remoteupdatedate) throws Exception {
		HashMap<String, Object> hmData = service.LoadBaseItemUpdateNewData(itemName,
				deleteItemFirst ? "" : localupdatedate);
		// Even with no data the stamp is advanced, so the same window is not asked for again until
		// the server stamp moves.
		if (hmData == null || hmData.size() == 0) {
			ExecuteNonQuery("update sys_serverexchangeitem set dupdatedate=? where citemname=?",
					new Object[] { remoteupdatedate, itemName });
			return;
		}
		if (itemName.equalsIgnoreCase("courseclass")) {
			DownloadCourseClass(hmData, deleteItemFirst);
		} else if (itemName.equalsIgnoreCase("coursesubclass")) {
			DownloadCourseSubClass(hmData, deleteItemFirst);
		} else if (itemName.equalsIgnoreCase("course")) {
			DownloadCourse(hmData, deleteItemFirst);
		} else if (itemName.equalsIgnoreCase("district")) {
			DownloadDistrict(hmData, deleteItemFirst);
		} else if (itemName.equalsIgnoreCase("sys_cussetting")) {
			DownloadCusSetting(hmData, deleteItemFirst);
		} else if (itemName.equalsIgnoreCase("serialcodetype")) {
			DownloadSerialCodeType(hmData, deleteItemFirst);
		} else if (itemName.equalsIgnoreCase("sys_message")) {
			DownloadCusMessage(hmData, deleteItemFirst);
		} else if (itemName.equalsIgnoreCase("sys_photoad")) {
			DownloadPhotoAD(hmData, deleteItemFirst);
		} else {
			return;
		}
		ExecuteNonQuery("update sys_serverexchangeitem set dupdatedate=? where citemname=?",
				new Object[] { remoteupdatedate, itemName });
	}

	/**
	 * Writes a courseclass snapshot or delta whose map keys are class ids as strings. In snapshot
	 * mode, local rows whose id is missing from the map are deleted, and rows whose normalized
	 * change date matches are dropped from the map so they are not rewritten. Every remaining
	 * entry is updated if its id exists and inserted otherwise. Text fields go in as bound
	 * parameters, while ids, dates, indexes and flags are formatted into the SQL by the helper
	 * methods.
	 */
	@SuppressWarnings("unchecked")
	private void DownloadCourseClass(HashMap<String, Object> hmData, boolean deleteItemFirst)
			throws Exception {
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		try {
			if (deleteItemFirst) {
				try {
					cur = ExecuteDataReader("select iclassid,dchangedate from courseclass");
					while (cur.moveToNext()) {
						int classid = cur.getInt(cur.getColumnIndex("iclassid"));
						CourseClassEntity item = (CourseClassEntity) hmData.get(String.valueOf(classid));
						if (item == null) {
							ExecuteNonQuery("delete from courseclass where iclassid="
									+ String.valueOf(classid));
						} else {
							if (TypeConvert.toDateTimeString(item.getChangedate()).equals(TypeConvert
									.toDateTimeString(cur.getString(cur.getColumnIndex("dchangedate"))))) {
								// Removing from hmData here is allowed because the loop walks the
								// cursor, not the map.
								hmData.remove(String.valueOf(classid));
							}
						}
					}
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}
			Iterator<Entry<String, Object>> iter = hmData.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Object> entry = iter.next();
				String classid = entry.getKey();
				CourseClassEntity rval = (CourseClassEntity) entry.getValue();
				// A non-null scalar means a row with this id exists, which selects update over
				// insert.
				if (this.ExecuteScalar("select 0 from courseclass where iclassid=" + classid) != null) {
					ExecuteNonQuery("update courseclass set  ccoursecname=?,csubjecttypes=?,"
							+ "dchangedate=" + GetDateStringInSql(rval.getChangedate())
							+ ",iindex=" + String.valueOf(rval.getIndex()) + ",bstopflag="
							+ GetBooleanValueInSql(rval.isStopflag()) + " where iclassid="
							+ classid, new Object[] { rval.getCoursecname(), rval.getSubjecttypes() });
				} else {
					ExecuteNonQuery("insert into courseclass(iclassid, ccoursecname, csubjecttypes,dchangedate, iindex, bstopflag) values ("
							+ classid
							+ ",?,?,"
							+ GetDateStringInSql(rval.getChangedate())
							+ ","
							+ String.valueOf(rval.getIndex())
							+ ","
							+ GetBooleanValueInSql(rval.isStopflag()) + ")",
							new Object[] { rval.getCoursecname(), rval.getSubjecttypes() });
				}
				// Each written class also pulls its image from the service, so a large delta makes
				// one extra remote call per class.
				DownloadTableImage("courseclass", classid);
			}
		} finally {
			if (mustClose) {
				CloseDataBase();
			}
		}
	}

	/**
	 * Same snapshot and delta scheme as DownloadCourseClass, applied to coursesubclass rows keyed
	 * by subclass id, with no image step. Only the subclass name is bound. The parent class id,
	 * change date, index and stop flag are formatted into the SQL.
	 */
	@SuppressWarnings("unchecked")
	private void DownloadCourseSubClass(HashMap<String, Object> hmData, boolean deleteItemFirst)
			throws Exception {
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		try {
			if (deleteItemFirst) {
				try {
					cur = ExecuteDataReader("select isubclassid,dchangedate from coursesubclass");
					while (cur.moveToNext()) {
						int subclassid = cur.getInt(cur.getColumnIndex("isubclassid"));
						CourseSubClassEntity item = (CourseSubClassEntity) hmData.get(String.valueOf(subclassid));
						if (item == null) {
							ExecuteNonQuery("delete from coursesubclass where isubclassid="
									+ String.valueOf(subclassid));
						} else {
							if (TypeConvert.toDateTimeString(item.getChangedate()).equals(TypeConvert
									.toDateTimeString(cur.getString(cur.getColumnIndex("dchangedate"))))) {
								hmData.remove(String.valueOf(subclassid));
							}
						}
					}
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}
			Iterator<Entry<String, Object>> iter = hmData.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Object> entry = iter.next();
				String subclassid = entry.getKey();
				CourseSubClassEntity rval = (CourseSubClassEntity) entry.getValue();
				if (this.ExecuteScalar("select 0 from coursesubclass where isubclassid="
						+ subclassid) != null) {
					ExecuteNonQuery("update coursesubclass set  csubclassname=?,iclassid="
							+ String.valueOf(rval.getClassid())
							+ ",dchangedate=" + GetDateStringInSql(rval.getChangedate())
							+ ",iindex=" + String.valueOf(rval.getIndex()) + ",bstopflag="
							+ GetBooleanValueInSql(rval.isStopflag()) + " where isubclassid="
							+ subclassid, new Object[] { rval.getSubclassname() });
				} else {
					ExecuteNonQuery("insert into coursesubclass(isubclassid, csubclassname,iclassid,dchangedate, iindex, bstopflag) values ("
							+ subclassid
							+ ",?,'"
							+ String.valueOf(rval.getClassid())
							+ "',"
							+ GetDateStringInSql(rval.getChangedate())
							+ ","
							+ String.valueOf(rval.getIndex())
							+ "," + GetBooleanValueInSql(rval.isStopflag()) + ")",
							new Object[] { rval.getSubclassname() });
				}
			}
		} finally {
			if (mustClose) {
				CloseDataBase();
			}
		}
	}

	/**
	 * Course writer using the same snapshot handling as the class writer. Before the first entry
	 * it adds the cbuyurl, cexamdate and ctypscount columns to databases that lack them. That
	 * check runs once per call, and only when the map has at least one entry. The three optional
	 * text columns are written only when non-empty, so an empty server value leaves the stored
	 * value unchanged on update.
	 */
	@SuppressWarnings("unchecked")
	private void DownloadCourse(HashMap<String, Object> hmData, boolean deleteItemFirst)
			throws Exception {
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		try {
			if (deleteItemFirst) {
				try {
					cur = ExecuteDataReader("select icourseid,dchangedate from course");
					while (cur.moveToNext()) {
						int courseid = cur.getInt(cur.getColumnIndex("icourseid"));
						CourseEntity item = (CourseEntity) hmData.get(String.valueOf(courseid));
						if (item == null) {
							ExecuteNonQuery("delete from course where icourseid="
									+ String.valueOf(courseid));
						} else {
							if (TypeConvert.toDateTimeString(item.getChangedate()).equals(TypeConvert
									.toDateTimeString(cur.getString(cur.getColumnIndex("dchangedate"))))) {
								hmData.remove(String.valueOf(courseid));
							}
						}
					}
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}
			boolean isFirst = true;
			Iterator<Entry<String, Object>> iter = hmData.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Object> entry = iter.next();
				String courseid = entry.getKey();
				if (isFirst) {
					// The presence of cexamdate stands for both cbuyurl and cexamdate, so those
					// two columns are added together.
					if (!this.ExistCol("course", "cexamdate")) {
						ExecuteNonQuery("alter table course add [cbuyurl] char(200) null");
						ExecuteNonQuery("alter table course add [cexamdate] char(10) null");
					}
					if (!this.ExistCol("course", "ctypscount")) {
						ExecuteNonQuery("alter table course add [ctypscount] char(100) null");
					}
					isFirst = false;
				}
				CourseEntity rval = (CourseEntity) entry.getValue();
				// Parameter order must match the ? placeholders built below: the name first, then
				// the buy url, exam date and type count, each added under the same isEmpty test
				// used in the SQL. Example: with only an exam date set, paras is [name, examdate]
				// and the update gets ", ccoursename=?" and ",cexamdate=?".
				List<Object> paras = new ArrayList<Object>();
				paras.add(rval.getCoursename());
				if (!StringUtil.isEmpty(rval.getBuyurl())) {
					paras.add(rval.getBuyurl());
				}
				if (!StringUtil.isEmpty(rval.getExamdate())) {
					paras.add(rval.getExamdate());
				}
				if (!StringUtil.isEmpty(rval.getTypscount())) {
					paras.add(rval.getTypscount());
				}
				if (this.ExecuteScalar("select 0 from course where icourseid=" + courseid) != null) {
					ExecuteNonQuery("update course set iclassid="
							+ String.valueOf(rval.getClassid())
							+ ",isubclassid="
							+ String.valueOf(rval.getSubclassid())
							+ ", ccoursename=?"
							+ ",ballowtest="
							+ GetBooleanValueInSql(rval.isAllowtest())
							+ ",itotalprice="
							+ String.valueOf(rval.getTotalprice())
							+ ",ichapterprice="
							+ String.valueOf(rval.getChapterprice())
							+ ",iretailprice="
							+ String.valueOf(rval.getRetailprice())
							+ ",iindex="
							+ String.valueOf(rval.getIndex())
							+ ",bstopflag="
							+ GetBooleanValueInSql(rval.isStopflag())
							+ ",bdistrict="
							+ GetBooleanValueInSql(rval.isDistrict())
							+ ",dchangedate="
							+ GetDateStringInSql(rval.getChangedate())
							+ ",dcreatedate="
							+ GetDateStringInSql(rval.getCreatedate())
							+ (!StringUtil.isEmpty(rval.getBuyurl()) ? ",cbuyurl=?" : "")
							+ (!StringUtil.isEmpty(rval.getExamdate()) ? ",cexamdate=?" : "")
							+ (!StringUtil.isEmpty(rval.getTypscount()) ? ",ctypscount=?" : "")
							+ " where icourseid="
							+ courseid, paras.toArray());
				} else {
					// A new course starts with ihadbuy set to -1. The update above does not
					// include ihadbuy, so an existing course keeps its local value.
					ExecuteNonQuery("insert into course(icourseid, iclassid, isubclassid, ccoursename, ballowtest, itotalprice, ichapterprice, iretailprice, iindex, bstopflag"
							+ ",bdistrict, dchangedate, dcreatedate,ihadbuy"
							+ (!StringUtil.isEmpty(rval.getBuyurl()) ? ",cbuyurl" : "")
							+ (!StringUtil.isEmpty(rval.getExamdate()) ? ",cexamdate" : "")
							+ (!StringUtil.isEmpty(rval.getTypscount()) ? ",ctypscount" : "")
							+ ")"
							+ " values ("
							+ courseid
							+ ","
							+ String.valueOf(rval.getClassid())
							+ ","
							+ String.valueOf(rval.getSubclassid())
							+ ",?,"
							+ GetBooleanValueInSql(rval.isAllowtest())
							+ ","
							+ String.valueOf(rval.getTotalprice())
							+ ","
							+ String.valueOf(rval.getChapterprice())
							+ ","
							+ String.valueOf(rval.getRetailprice())
							+ ","
							+ String.valueOf(rval.getIndex())
							+ ","
							+ GetBooleanValueInSql(rval.isStopflag())
							+ ","
							+ GetBooleanValueInSql(rval.isDistrict())
							+ ","
							+ GetDateStringInSql(rval.getChangedate())
							+ ","
							+ GetDateStringInSql(rval.getCreatedate())
							+ ",-1"
							+ (!StringUtil.isEmpty(rval.getBuyurl()) ? ",?" : "")
							+ (!StringUtil.isEmpty(rval.getExamdate()) ? ",?" : "")
							+ (!StringUtil.isEmpty(rval.getTypscount()) ? ",?" : "") + ")",
							paras.toArray());
				}
			}
		} finally {
			if (mustClose) {
				CloseDataBase();
			}
		}
	}

	/**
	 * District writer keyed by cdccode. In snapshot mode the table is emptied first, so every
	 * entry is inserted and the existence query is skipped by short-circuit evaluation. In delta
	 * mode each code is updated if present and inserted otherwise. Values are bound parameters;
	 * only the existence check quotes the code, after passing it through RepairStringInSQL.
	 */
	@SuppressWarnings("unchecked")
	private void DownloadDistrict(HashMap<String, Object> hmData, boolean deleteItemFirst)
			throws Exception {
		boolean mustClose = OpenDataBase();
		try {
			if (deleteItemFirst) {
				ExecuteNonQuery("delete from district");
			}
			Iterator<Entry<String, Object>> iter = hmData.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Object> entry = iter.next();
				String dccode = entry.getKey();
				DistrictEntity rval = (DistrictEntity) entry.getValue();
				if (deleteItemFirst
						|| this.ExecuteScalar("select 0 from district where cdccode='"
								+ StringUtil.RepairStringInSQL(dccode) + "'") == null) {
					ExecuteNonQuery(
							"insert into district(cdccode, cdcname, bendgrade,igrade,cmemo, dchangedate) values (?,?,?,?,?,?)",
							new Object[] { dccode, rval.getDcname(), rval.isEndgrade(),
									rval.getGrade(), rval.getMemo(), rval.getChangedate() });
				} else {
					ExecuteNonQuery(
							"update district set cdcname=?,bendgrade=?,igrade=?,cmemo=?,dchangedate=? where cdccode=?",
							new Object[] { rval.getDcname(), rval.isEndgrade(), rval.getGrade(),
									rval.getMemo(), rval.getChangedate(), dccode });
				}
			}
		} finally {
			if (mustClose) {
				CloseDataBase();
			}
		}
	}

	/**
	 * Setting writer keyed by cname, using the same clear-then-insert or update-or-insert scheme
	 * as DownloadDistrict.
	 */
	@SuppressWarnings("unchecked")
	private void DownloadCusSetting(HashMap<String, Object> hmData, boolean deleteItemFirst)
			throws Exception {
		boolean mustClose = OpenDataBase();
		try {
			if (deleteItemFirst) {
				ExecuteNonQuery("delete from sys_cussetting");
			}
			Iterator<Entry<String, Object>> iter = hmData.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Object> entry = iter.next();
				String itemname = entry.getKey();
				CusSettingEntity rval = (CusSettingEntity) entry.getValue();
				if (deleteItemFirst
						|| this.ExecuteScalar("select 0 from sys_cussetting where cname='"
								+ StringUtil.RepairStringInSQL(itemname) + "'") == null) {
					ExecuteNonQuery(
							"insert into sys_cussetting(cname, cvalue, dchangedate) values (?,?,?)",
							new Object[] { itemname, rval.getValue(), rval.getChangedate() });
				} else {
					ExecuteNonQuery(
							"update sys_cussetting set cvalue=?,dchangedate=? where cname=?",
							new Object[] { rval.getValue(), rval.getChangedate(), itemname });
				}
				// A setting whose value is "tableimage" in any case has its picture stored in
				// sys_tableimage under the setting's name, and that picture is fetched here. Names
				// starting with "psystemimage" are excluded. rval.getValue() must not be null, or
				// this test throws.
				if (rval.getValue().equalsIgnoreCase("tableimage")
						&& !itemname.startsWith("psystemimage")) {
					DownloadTableImage("sys_cussetting", itemname);
				}
			}
		} finally {
			if (mustClose) {
				CloseDataBase();
			}
		}
	}

	/**
	 * Serial code type writer keyed by ctypecode. It follows the same clear-then-insert or
	 * update-or-insert scheme, with every value bound.
	 */
	@SuppressWarnings("unchecked")
	private void DownloadSerialCodeType(HashMap<String, Object> hmData, boolean deleteItemFirst)
			throws Exception {
		boolean mustClose = OpenDataBase();
		try {
			if (deleteItemFirst) {
				ExecuteNonQuery("delete from serialcodetype");
			}
			Iterator<Entry<String, Object>> iter = hmData.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Object> entry = iter.next();
				String itemname = entry.getKey();
				SerialTypeEntity rval = (SerialTypeEntity) entry.getValue();
				if (deleteItemFirst
						|| this
								.ExecuteScalar("select 0 from serialcodetype where ctypecode='"
										+ StringUtil.RepairStringInSQL(itemname) + "'") == null) {
					ExecuteNonQuery(
							"insert into serialcodetype(ctypecode, ctypename, iperiod, cunit, imonth, dprice, dchangedate) values (?,?,?,?,?,?,?)",
							new Object[] { itemname, rval.getTypeName(), rval.getPeriod(),
									rval.getUnit(), rval.getMonth(), rval.getPrice(),
									rval.getChangedate() });
				} else {
					ExecuteNonQuery(
							"update serialcodetype set ctypename=?,iperiod=?,cunit=?,imonth=?,dprice=?,dchangedate=? where ctypecode=?",
							new Object[] { rval.getTypeName(), rval.getPeriod(), rval.getUnit(),
									rval.getMonth(), rval.getPrice(), rval.getChangedate(),
									itemname });
				}
			}
		} finally {
			if (mustClose) {
				CloseDataBase();
			}
		}
	}

	/**
	 * Message writer keyed by cmsgid. It uses the same scheme and binds the start and end dates
	 * exactly as the entity returns them.
	 */
	@SuppressWarnings("unchecked")
	private void DownloadCusMessage(HashMap<String, Object> hmData, boolean deleteItemFirst)
			throws Exception {
		boolean mustClose = OpenDataBase();
		try {
			if (deleteItemFirst) {
				ExecuteNonQuery("delete from sys_message");
			}
			Iterator<Entry<String, Object>> iter = hmData.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Object> entry = iter.next();
				String msgId = entry.getKey();
				MessageEntity rval = (MessageEntity) entry.getValue();
				if (deleteItemFirst
						|| this.ExecuteScalar("select 0 from sys_message where cmsgid='"
								+ StringUtil.RepairStringInSQL(msgId) + "'") == null) {
					ExecuteNonQuery(
							"insert into sys_message(cmsgid, cmsgtitle, cmsgurl, ctype, iindex, icourseid,bstopflag, dchangedate,dstartdate,denddate) values (?,?,?,?,?,?,?,?,?,?)",
							new Object[] { msgId, rval.getMsgtitle(), rval.getMsgurl(),
									rval.getType(), rval.getIndex(), rval.getCourseid(),
									rval.isStopflag(), rval.getChangedate(), rval.getStartdate(),
									rval.getEnddate() });
				} else {
					ExecuteNonQuery(
							"update sys_message set cmsgtitle=?,cmsgurl=?,ctype=?,iindex=?,icourseid=?,bstopflag=?,dchangedate=?,dstartdate=?,denddate=? where cmsgid=?",
							new Object[] { rval.getMsgtitle(), rval.getMsgurl(), rval.getType(),
									rval.getIndex(), rval.getCourseid(), rval.isStopflag(),
									rval.getChangedate(), rval.getStartdate(), rval.getEnddate(),
									msgId });
				}
			}
		} finally {
			if (mustClose) {
				CloseDataBase();
			}
		}
	}

	private void DownloadPhotoAD(HashMap<String, Object> hmData, boolean deleteItemFirst)
			throws Exception {
		
	}
	
	/**
	 * Asks the server for the package name of a course update and turns it into a relative archive
	 * path; for example, "abc" becomes "subject/abc.zip". An empty answer or the literal
	 * "anyType{}" gives "". The service result must not be null.
	 */
	public String GetCourseUpdateName(int courseId, int courseType, String district)
			throws Exception {
		String name = service.GetCourseUpdateName(courseId, courseType, district);
		return (name.length() == 0 || name.equalsIgnoreCase("anyType{}")) ? "" : ("subject/" + name
				+ ".zip");
	}

	/**
	 * Copies the six chapter, subject and outline change and delete stamps from each JSON object
	 * onto the course row, converting each one with TypeConvert.toDBDate. Every object writes the
	 * same row, so with several objects the last one wins. A missing key makes getString throw,
	 * and earlier objects stay written.
	 */
	public void UpdateCourseChangeDate(int courseId, String json) throws Exception {
		if (json.length() != 0 && !json.equalsIgnoreCase("anyType{}")) {
			JSONArray jsonObjs = new JSONArray(json);
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = jsonObjs.getJSONObject(i);
				String dchapterchange = jsonObj.getString("dchapterchange");
				String dsubjectchange = jsonObj.getString("dsubjectchange");
				String doutlinechange = jsonObj.getString("doutlinechange");
				String dchapterdelete = jsonObj.getString("dchapterdelete");
				String dsubjectdelete = jsonObj.getString("dsubjectdelete");
				String doutlinedelete = jsonObj.getString("doutlinedelete");
				ExecuteNonQuery(
						"update course set dchapterchange=?,dsubjectchange=?,doutlinechange=?,dchapterdelete=?,dsubjectdelete=?,doutlinedelete=? where icourseid=?",
						new Object[] { TypeConvert.toDBDate(dchapterchange),
								TypeConvert.toDBDate(dsubjectchange),
								TypeConvert.toDBDate(doutlinechange),
								TypeConvert.toDBDate(dchapterdelete),
								TypeConvert.toDBDate(dsubjectdelete),
								TypeConvert.toDBDate(doutlinedelete), courseId });
			}
		}
	}

	/*************************** 章节部分 *****************************************/
	public void DownloadCourseChapter(int chapterId) throws Exception {
		// Refreshes one chapter by id. When the service returns null the local row is deleted;
		// otherwise the entity goes to the natural-key upsert below.
		CourseChapterEntity rval = service.LoadCourseChapterInfo(chapterId);
		if (rval == null) {
			ExecuteNonQuery("delete from coursechapter where ichapterid=" + String.valueOf(chapterId));
		} else {
			DownloadCourseChapter(rval);
		}
	}

	public void DownloadCourseChapter(String json) throws Exception {
		// An empty string or the literal "anyType{}" means there is nothing to write; each array
		// element is turned into an entity by the service and then upserted.
		if (json.length() != 0 && !json.equalsIgnoreCase("anyType{}")) {
			JSONArray jsonObjs = new JSONArray(json);
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = jsonObjs.getJSONObject(i);
				CourseChapterEntity item = service.LoadCourseChapterInfo(jsonObj);
				DownloadCourseChapter(item);
			}
		}
	}

	/**
	 * Upserts a chapter matched by its natural key, which is course id plus chapter code plus
	 * type, rather than by id. This way a chapter whose server id changed keeps its local row. The
	 * matching row is updated and renumbered to the incoming id; without a match a new row is
	 * inserted with bdownload 0. Example: local row 5 has code A and the incoming chapter is id 7
	 * with code A; any row 7 is deleted, then row 5 is updated and becomes 7.
	 */
	public void DownloadCourseChapter(CourseChapterEntity rval) throws Exception {
		int chapterId = rval.getChapterid();
		int oldchapterid = TypeConvert.ToInt(this
				.ExecuteScalar("select ichapterid from coursechapter where icourseid="
						+ String.valueOf(rval.getCourseid()) + " and cchaptercode='"
						+ StringUtil.RepairStringInSQL(rval.getChaptercode()) + "' and itype="
						+ String.valueOf(rval.getType())));
		// The code treats a ToInt result of 0 as no matching row. The delete frees the incoming id
		// when some other row already holds it, so the following update or insert cannot produce
		// two rows with the same ichapterid.
		if ((oldchapterid > 0 && oldchapterid != chapterId)
				|| (oldchapterid == 0 && this
						.ExecuteScalar("select 0 from coursechapter where ichapterid="
								+ String.valueOf(chapterId)) != null)) {
			ExecuteNonQuery("delete from coursechapter where ichapterid=" + String.valueOf(chapterId));
		}
		if (oldchapterid > 0) {
			ExecuteNonQuery("update coursechapter set cchaptername=?,"
					+ "bendgrade="
					+ GetBooleanValueInSql(rval.isEndgrade())
					+ ","
					+ " igrade="
					+ String.valueOf(rval.getGrade())
					+ ","
					+ "icount="
					+ String.valueOf(rval.getCount())
					+ ","
					+ "iexamtime="
					+ String.valueOf(rval.getExamtime())
					+ ","
					+ "cdcname=?,"
					+ "cmemo=?,"
					+ "ballowtest="
					+ GetBooleanValueInSql(rval.isAllowtest())
					+ ","
					+ "bstopflag="
					+ GetBooleanValueInSql(rval.isStopflag())
					+ ","
					+ "dchangedate="
					+ GetDateStringInSql(rval.getChangedate())
					+ ",ichapterid=" + chapterId + " where ichapterid=" + oldchapterid,
					new Object[] { rval.getChaptername(), rval.getDcname(), rval.getMemo() });
		} else {
			ExecuteNonQuery("insert into coursechapter(icourseid, cchaptercode,itype,cchaptername,bendgrade,igrade,icount,iexamtime,cdcname,cmemo,ichapterid,ballowtest,bstopflag,dchangedate, bdownload) values ("
					+ String.valueOf(rval.getCourseid())
					+ ",?,"
					+ String.valueOf(rval.getType())
					+ ",?,"
					+ GetBooleanValueInSql(rval.isEndgrade())
					+ ","
					+ String.valueOf(rval.getGrade())
					+ ","
					+ String.valueOf(rval.getCount())
					+ ","
					+ String.valueOf(rval.getExamtime())
					+ ",?,?,"
					+ String.valueOf(rval.getChapterid())
					+ ","
					+ GetBooleanValueInSql(rval.isAllowtest())
					+ ","
					+ GetBooleanValueInSql(rval.isStopflag())
					+ ","
					+ GetDateStringInSql(rval.getChangedate()) + ",0)",
					new Object[] { rval.getChaptercode(), rval.getChaptername(), rval.getDcname(),
							rval.getMemo() });
		}
	}

	/**
	 * Stores the given text, trimmed and parsed with TypeConvert.toDate, as the course's chapter
	 * change stamp. LoadCourseChapterIdNeedDownload reads it back as the start of the next
	 * incremental fetch.
	 */
	public void UpdateCourseChapterChangeDate(int courseId, String lastUpdateDate) {
		ExecuteNonQuery("update course set dchapterchange="
				+ GetDateStringInSql(TypeConvert.toDate(lastUpdateDate.trim()))
				+ " where icourseid=" + String.valueOf(courseId));
	}

	/*************************** 课程部分 *****************************************/

	public void startDownloadCourse(int courseId) {
		// Begins a course download by marking every subject, chapter and outline of the course as
		// stopped, in one transaction. Rows the download rewrites get their stop flag from the
		// server; endDownloadCourse then deletes the rows still stopped. On failure the
		// transaction is rolled back and the error is only printed, so the caller is not told.
		BeginTran();
		try {
			ExecuteNonQuery("update coursesubject set bstopflag=" + GetBooleanValueInSql(true)
					+ " where icourseid=" + String.valueOf(courseId));
			ExecuteNonQuery("update coursechapter set bstopflag=" + GetBooleanValueInSql(true)
					+ " where icourseid=" + String.valueOf(courseId));
			ExecuteNonQuery("update courseoutline set bstopflag=" + GetBooleanValueInSql(true)
					+ " where icourseid=" + String.valueOf(courseId));
			CommitTran();
		} catch (Exception x) {
			RollbackTran();
			x.printStackTrace();
		}
	}

	/**
	 * Finishes a course download by deleting the course's subject, chapter and outline rows still
	 * marked stopped, in one transaction. Called without startDownloadCourse, it still removes
	 * rows the server itself marked as stopped. Errors are rolled back and printed, not thrown.
	 */
	public void endDownloadCourse(int courseId) {
		BeginTran();
		try {
			ExecuteNonQuery("delete from coursesubject  where icourseid=" + String.valueOf(courseId)
					+ " and bstopflag=" + GetBooleanValueInSql(true));
			ExecuteNonQuery("delete from coursechapter where icourseid=" + String.valueOf(courseId)
					+ " and bstopflag=" + GetBooleanValueInSql(true));
			ExecuteNonQuery("delete from courseoutline where icourseid=" + String.valueOf(courseId)
					+ " and bstopflag=" + GetBooleanValueInSql(true));
			CommitTran();
		} catch (Exception x) {
			RollbackTran();
			x.printStackTrace();
		}
	}

	/**
	 * Fetches the listed subjects of a course in one request and writes each one with image
	 * download enabled. A null or empty result writes nothing.
	 */
	public void DownloadCourseSubject(int courseId, List<Integer> lstSubjectId) throws Exception {
		@SuppressWarnings("unchecked")
		HashMap<Integer, CourseSubjectEntity> hmSubjectEntity = service.LoadCourseSubjectListInfo(
				courseId, lstSubjectId);
		if (hmSubjectEntity == null || hmSubjectEntity.size() == 0) {
			return;
		}
		Iterator<Entry<Integer, CourseSubjectEntity>> iter = hmSubjectEntity.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<Integer, CourseSubjectEntity> entry = iter.next();
			CourseSubjectEntity item = entry.getValue();
			DownloadCourseSubject(item, true);
		}
	}

	/**
	 * Reserves a subject row before its content arrives. An existing row is only tagged with
	 * cmaker='downloading'. A new row gets a placeholder with a fixed encrypted title, empty
	 * question and answer, and the fixed earliest change date.
	 * LoadCourseSubjectIdNeedDownload(courseId, courseType, filter) lists rows with this tag, and
	 * DownloadCourseSubject clears it.
	 */
	public void DownloadCourseSubjectSimple(int courseId, int subjectId, int chapterId, int index,
			int subjectType, double score) throws Exception {
		if (!StringUtil.isEmpty(this.ExecuteScalar("select 0 from coursesubject where isubjectid="
				+ String.valueOf(subjectId)))) {
			ExecuteNonQuery("update coursesubject set cmaker='downloading' where isubjectid="
					+ String.valueOf(subjectId));
		} else {
			ExecuteNonQuery("insert into coursesubject(isubjectid, icourseid,ichapterid,isubjecttype,ichaptertype,iindex,iscore,ctitle,cquestion,canswer,ianswercount,cdescription,csubjecttype,bpicquestion,bpicanswer,bstopflag,dchangedate,cmaker,bremember,bcollect,iwrong) values ("
					+ String.valueOf(subjectId)
					+ ","
					+ String.valueOf(courseId)
					+ ","
					+ String.valueOf(chapterId)
					+ ","
					+ String.valueOf(subjectType)
					+ ","
					+ "0,"
					+ String.valueOf(index)
					+ ","
					+ String.valueOf(score)
					+ ","
					+ "'"
					+ EncryptUtil.Encrypt("正在努力加载题库。。。")
					+ "','','',"
					+ "4,'','',0,0,0,'2000-01-01','downloading',0,0,0)");
		}
	}

	/**
	 * Refreshes one subject by id, with images. When the service returns null, the local row is
	 * deleted.
	 */
	public void DownloadCourseSubject(int subjectId) throws Exception {
		CourseSubjectEntity rval = service.LoadCourseSubjectInfo(subjectId);
		if (rval == null) {
			ExecuteNonQuery("delete from coursesubject where isubjectid=" + String.valueOf(subjectId));
		} else {
			DownloadCourseSubject(rval, true);
		}
	}

	public void DownloadCourseSubject(String json) throws Exception {
		// Subjects from JSON are written without fetching images, so their image paths are pointed
		// at the local database folder through ReplaceImagePath instead.
		if (json.length() != 0 && !json.equalsIgnoreCase("anyType{}")) {
			JSONArray jsonObjs = new JSONArray(json);
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = jsonObjs.getJSONObject(i);
				CourseSubjectEntity item = service.LoadCourseSubjectInfo(jsonObj);
				DownloadCourseSubject(item, false);
			}
		}
	}

	/**
	 * Upserts one subject. If the local change date equals the server's, only the downloading tag
	 * is cleared and the stop flag is copied, which also lifts the mark set by startDownloadCourse
	 * when the server row is not stopped. Otherwise, when downloadImage is set and the subject has
	 * pictures, the images are saved to files and their markers in the entity's text are replaced
	 * before the text is stored. Title and description are encrypted; question and answer are
	 * escaped with RepairStringInSQL and quoted into the SQL.
	 */
	public void DownloadCourseSubject(CourseSubjectEntity rval, boolean downloadImage)
			throws Exception {
		int subjectId = rval.getSubjectid();
		String localDate = this.ExecuteScalar("select dchangedate from coursesubject where isubjectid="
				+ String.valueOf(subjectId));
		// A placeholder from DownloadCourseSubjectSimple carries the fixed earliest date. Its date
		// therefore differs from the server's unless the server has that same date, and it falls
		// through to the full rewrite.
		if (!StringUtil.isEmpty(localDate)
				&& TypeConvert.toDate(localDate).equals(rval.getChangedate())) {
			ExecuteNonQuery("update coursesubject set cmaker='',bstopflag="
					+ GetBooleanValueInSql(rval.isStopflag()) + " where isubjectid="
					+ String.valueOf(subjectId));
			return;
		}
		if (downloadImage) {
			if (rval.isPicanswer() || rval.isPicquestion()) {
				ArrayList<TableImageEntity> lstImg = service.LoadSubjectImageList(subjectId);
				if (lstImg != null && lstImg.size() > 0) {
					String pathInHtml = GetImageRelativePath(rval.getCourseid(), false);
					File file = new File(pathInHtml);
					if (!file.exists()) {
						// mkdirs runs under a class-wide lock, so parallel subject downloads for
						// the same course do not race to create the folder.
						synchronized (ClientDataExchange.class) {
							file.mkdirs();
						}
					}
					for (int i = 0; i < lstImg.size(); i++) {
						DownloadSubjectTableImage(rval, lstImg.get(i), pathInHtml, subjectId);
						// By this point DownloadSubjectTableImage has already rewritten the
						// entity's text, so the bitmap is no longer needed and is recycled to
						// release its memory.
						if (lstImg.get(i).getImage() != null) {
							lstImg.get(i).getImage().recycle();
						}
					}
				}
			}
		}
		// A non-empty local date means a row already exists, either a placeholder or an earlier
		// copy, so it is updated. The update leaves the user's remember, collect, wrong count and
		// answer columns as they are. A new row is inserted with bremember, bcollect and iwrong
		// set to zero.
		if (!StringUtil.isEmpty(localDate)) {
			ExecuteNonQuery("update coursesubject set ctitle='"
					+ EncryptUtil.Encrypt(ReplaceImagePath(rval.getTitle(), !downloadImage
							&& rval.isPicquestion()))
					+ "',cquestion='"
					+ StringUtil.RepairStringInSQL(ReplaceImagePath(rval.getQuestion(),
							!downloadImage && rval.isPicquestion()))
					+ "',canswer='"
					+ StringUtil.RepairStringInSQL(rval.getAnswer())
					+ "',icourseid="
					+ String.valueOf(rval.getCourseid())
					+ ",ichapterid="
					+ String.valueOf(rval.getChapterid())
					+ ",isubjecttype="
					+ String.valueOf(rval.getSubjecttype())
					+ ",ichaptertype="
					+ String.valueOf(rval.getChaptertype())
					+ ",iindex="
					+ String.valueOf(rval.getIndex())
					+ ",iscore="
					+ String.valueOf(rval.getScore())
					+ ",ianswercount="
					+ String.valueOf(rval.getAnswercount())
					+ ",cdescription='"
					+ EncryptUtil.Encrypt(ReplaceImagePath(rval.getDescription(), !downloadImage
							&& rval.isPicanswer()))
					+ "',csubjecttype=?"
					+ ",cmaker=''"
					+ ",bpicquestion="
					+ GetBooleanValueInSql(rval.isPicquestion())
					+ ",bpicanswer="
					+ GetBooleanValueInSql(rval.isPicanswer())
					+ ",bstopflag="
					+ GetBooleanValueInSql(rval.isStopflag())
					+ ",dchangedate="
					+ GetDateStringInSql(rval.getChangedate())
					+ " where isubjectid=" + String.valueOf(subjectId),
					new Object[] { rval.getSubjecttypestring() });
		} else {
			ExecuteNonQuery("insert into coursesubject(isubjectid, icourseid,ichapterid,isubjecttype,ichaptertype,"
					+ "iindex,iscore,ctitle,cquestion,canswer,ianswercount,cdescription,csubjecttype,bpicquestion,bpicanswer,bstopflag,dchangedate,cmaker,bremember,bcollect,iwrong) values ("
					+ String.valueOf(rval.getSubjectid())
					+ ","
					+ String.valueOf(rval.getCourseid())
					+ ","
					+ String.valueOf(rval.getChapterid())
					+ ","
					+ String.valueOf(rval.getSubjecttype())
					+ ","
					+ String.valueOf(rval.getChaptertype())
					+ ","
					+ String.valueOf(rval.getIndex())
					+ ","
					+ String.valueOf(rval.getScore())
					+ ","
					+ "'"
					+ EncryptUtil.Encrypt(ReplaceImagePath(rval.getTitle(), !downloadImage
							&& rval.isPicquestion()))
					+ "','"
					+ StringUtil.RepairStringInSQL(ReplaceImagePath(rval.getQuestion(),
							!downloadImage && rval.isPicquestion()))
					+ "','"
					+ StringUtil.RepairStringInSQL(rval.getAnswer())
					+ "',"
					+ String.valueOf(rval.getAnswercount())
					+ ","
					+ "'"
					+ EncryptUtil.Encrypt(ReplaceImagePath(rval.getDescription(), !downloadImage
							&& rval.isPicanswer()))
					+ "',?,"
					+ GetBooleanValueInSql(rval.isPicquestion())
					+ ","
					+ GetBooleanValueInSql(rval.isPicanswer())
					+ ","
					+ GetBooleanValueInSql(rval.isStopflag())
					+ ","
					+ GetDateStringInSql(rval.getChangedate()) + ",'',0,0,0)",
					new Object[] { rval.getSubjecttypestring() });
		}
	}

	/**
	 * When replace is true, every "file_dbpath/" in the text becomes a file URL under
	 * ReleaseDataBase.DATABASE_PATH; otherwise the text is returned unchanged. replaceAll reads
	 * its first argument as a regular expression, but this one has no special characters, so it
	 * matches literally. A null text throws only when replace is true.
	 */
	private String ReplaceImagePath(String text, boolean replace) {
		if (replace) {
			return text.replaceAll("file_dbpath/",
					"file://" + ReleaseDataBase.DATABASE_PATH);
		}
		return text;
	}

	public String GetImageRelativePath(int courseId, boolean isPathInHtml) {
		return (isPathInHtml ? "file://" : "") + ReleaseDataBase.DATABASE_PATH
				+ "image/" + String.valueOf(courseId) + "/";
	}

	/**
	 * Saves one subject image to disk and rewrites the matching marker in the subject's text to
	 * point at the file. The part of the image's table name after its first 13 characters holds a
	 * type and an optional index separated by "_". Example: "1_2" gives type 1, index 2, file
	 * "<subjectId>_1_2.<ext>" and marker "{图2}". "0" gives type 0, index 0, file
	 * "<subjectId>_0.<ext>" and marker "{图}".
	 */
	private void DownloadSubjectTableImage(CourseSubjectEntity subjectEntity,
			TableImageEntity imageEntity, String path, int subjectId) {
		Bitmap img = imageEntity.getImage();
		// An entry without a bitmap is skipped and leaves the text unchanged.
		if (img == null) {
			return;
		}
		String extname = imageEntity.getExtname();
		String flag = imageEntity.getTblname().substring(13);
		int index = 0;
		int type = 0;
		// A one-character flag, or a longer one without "_", is read whole as the type, and the
		// index stays 0, so both the file name and the marker carry no index.
		if (flag.length() > 1) {
			String[] aryFlag = flag.split("_");
			if (aryFlag.length >= 2) {
				type = TypeConvert.ToInt(aryFlag[0]);
				index = TypeConvert.ToInt(aryFlag[1]);
			} else {
				type = TypeConvert.ToInt(flag);
			}
		} else {
			type = TypeConvert.ToInt(flag);
		}
		String filename = String.valueOf(subjectId) + "_" + String.valueOf(type)
				+ (index > 0 ? ("_" + String.valueOf(index)) : "")
				+ (extname.length() > 0 ? ("." + extname) : "");
		String fullfilename = path + filename;
		File file = new File(fullfilename);
		// An older file with the same name is removed before saving.
		if (file.exists()) {
			file.delete();
		}
		try {
			// The bitmap is recycled right after saving, so the entity's bitmap cannot be used
			// again once this method has run.
			ImageUtil.saveBitmapToFile(fullfilename, extname, img);
			if (img != null && !img.isRecycled()) {
				img.recycle();
				System.gc();
			}// Release memory
		} catch (IOException e) {
			// If saving fails or memory runs out, the method returns early and the marker stays in
			// the text, not replaced.
			e.printStackTrace();
			return;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return;
		}
		fullfilename = "file://" + fullfilename;
		String imgflag = "{图" + (index == 0 ? "" : String.valueOf(index)) + "}";
		// A type 0 image belongs to the question side: its marker is replaced in both title and
		// question, and when neither contains it, it is appended to the title so the image still
		// shows. Any other type does the same with the description.
		if (type == 0) {
			boolean hadImageFlag = false;
			if (subjectEntity.getTitle().indexOf(imgflag) != -1) {
				subjectEntity.setTitle(RepalceSubjectImageString(subjectEntity.getTitle(), imgflag,
						fullfilename));
				hadImageFlag = true;
			}
			if (subjectEntity.getQuestion().indexOf(imgflag) != -1) {
				subjectEntity.setQuestion(RepalceSubjectImageString(subjectEntity.getQuestion(),
						imgflag, fullfilename));
				hadImageFlag = true;
			}
			if (!hadImageFlag) {
				subjectEntity.setTitle(RepalceSubjectImageString(subjectEntity.getTitle() + imgflag,
						imgflag, fullfilename));
			}
		} else {
			if (subjectEntity.getDescription().indexOf(imgflag) != -1) {
				subjectEntity.setDescription(RepalceSubjectImageString(
						subjectEntity.getDescription(), imgflag, fullfilename));
			} else {
				subjectEntity.setDescription(RepalceSubjectImageString(
						subjectEntity.getDescription() + imgflag, imgflag, fullfilename));
			}
		}
	}

	/**
	 * Replaces the image marker with the file URL. If the marker appears wrapped in double quotes,
	 * as inside an existing attribute, the bare URL is substituted; otherwise an img tag pointing
	 * at the URL is inserted. One quoted occurrence makes every occurrence get the bare URL. Empty
	 * text, or text without the marker, is returned as it is.
	 */
	private String RepalceSubjectImageString(String text, String imgflag, String imgfilenameInHtml) {
		if (text.length() == 0 || text.indexOf(imgflag) == -1) {
			return text;
		}
		if (text.indexOf("\"" + imgflag + "\"") != -1) {
			text = text.replace(imgflag, imgfilenameInHtml);
		} else {
			text = text.replace(imgflag, "<img border='0' alt='' src='" + imgfilenameInHtml + "'/>");
		}
		return text;
	}
	
	/**
	 * Stores the trimmed and parsed text as the course's subject change stamp, which
	 * LoadCourseSubjectIdNeedDownload reads back as its next start point.
	 */
	public void UpdateCourseSubjectChangeDate(int courseId, String lastUpdateDate) {
		ExecuteNonQuery("update course set dsubjectchange="
				+ GetDateStringInSql(TypeConvert.toDate(lastUpdateDate.trim()))
				+ " where icourseid=" + String.valueOf(courseId));
	}

	/*************************** 答案解析部分 ************************************/

	public void DownloadCourseOutline(int outlineId) throws Exception {
		// Refreshes one outline by id. When the service returns null the local row is deleted;
		// otherwise the entity goes to the natural-key upsert.
		CourseOutlineEntity rval = service.LoadCourseOutlineInfo(outlineId);
		if (rval == null) {
			ExecuteNonQuery("delete from courseoutline where ioutlineid="
					+ String.valueOf(outlineId));
		} else {
			DownloadCourseOutline(rval);
		}
	}

	public void DownloadCourseOutline(String json) throws Exception {
		// An empty string or "anyType{}" means nothing to write. Each element is turned into an
		// entity by the service and upserted.
		if (json.length() != 0 && !json.equalsIgnoreCase("anyType{}")) {
			JSONArray jsonObjs = new JSONArray(json);
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = jsonObjs.getJSONObject(i);
				CourseOutlineEntity item = service.LoadCourseOutlineInfo(jsonObj);
				DownloadCourseOutline(item);
			}
		}
	}

	/**
	 * Uses the same natural-key upsert and id renumbering as the chapter writer. Here the key is
	 * course id plus outline code only, with no type. The URL and text are escaped with
	 * RepairStringInSQL and quoted into the SQL, while the code, name and district name are bound.
	 */
	public void DownloadCourseOutline(CourseOutlineEntity rval) throws Exception {
		int outlineId = rval.getOutlineid();
		int oldoutlineid = TypeConvert.ToInt(this
				.ExecuteScalar("select ioutlineid from courseoutline where icourseid="
						+ String.valueOf(rval.getCourseid()) + " and coutlinecode='"
						+ StringUtil.RepairStringInSQL(rval.getOutlinecode()) + "'"));
		if ((oldoutlineid > 0 && oldoutlineid != outlineId)
				|| (oldoutlineid == 0 && this
						.ExecuteScalar("select 0 from courseoutline where ioutlineid="
								+ String.valueOf(outlineId)) != null)) {
			ExecuteNonQuery("delete from courseoutline where ioutlineid=" + String.valueOf(outlineId));
		}
		if (oldoutlineid > 0) {
			ExecuteNonQuery("update courseoutline set coutlinename=?,"
					+ "bendgrade="
					+ GetBooleanValueInSql(rval.isEndgrade())
					+ ","
					+ " igrade="
					+ String.valueOf(rval.getGrade())
					+ ","
					+ "itype="
					+ String.valueOf(rval.getType())
					+ ","
					+ "cdcname=?,curl='"
					+ StringUtil.RepairStringInSQL(rval.getUrl())
					+ "',"
					+ "ctext='"
					+ StringUtil.RepairStringInSQL(rval.getText())
					+ "',"
					+ "ballowtest="
					+ GetBooleanValueInSql(rval.isAllowtest())
					+ ","
					+ "bstopflag="
					+ GetBooleanValueInSql(rval.isStopflag())
					+ ","
					+ "dchangedate="
					+ GetDateStringInSql(rval.getChangedate())
					+ ",ioutlineid=" + outlineId + " where ioutlineid=" + oldoutlineid,
					new Object[] { rval.getOutlinename(), rval.getDcname() });
		} else {
			ExecuteNonQuery("insert into courseoutline(icourseid, coutlinecode,itype,coutlinename,bendgrade,igrade"
					+ ",cdcname,curl,ctext,ioutlineid,ballowtest,bstopflag,dchangedate) values ("
					+ String.valueOf(rval.getCourseid())
					+ ",?,"
					+ String.valueOf(rval.getType())
					+ ",?,"
					+ GetBooleanValueInSql(rval.isEndgrade())
					+ ","
					+ String.valueOf(rval.getGrade())
					+ ",?,'"
					+ StringUtil.RepairStringInSQL(rval.getUrl())
					+ "','"
					+ StringUtil.RepairStringInSQL(rval.getText())
					+ "',"
					+ String.valueOf(rval.getOutlineid())
					+ ","
					+ GetBooleanValueInSql(rval.isAllowtest())
					+ ","
					+ GetBooleanValueInSql(rval.isStopflag())
					+ ","
					+ GetDateStringInSql(rval.getChangedate()) + ")",
					new Object[] { rval.getOutlinecode(), rval.getOutlinename(), rval.getDcname() });
		}
	}

	/**
	 * Stores the trimmed and parsed text as the course's outline change stamp, read back by
	 * LoadCourseOutlineIdNeedDownload.
	 */
	public void UpdateCourseOutlineChangeDate(int courseId, String lastUpdateDate) {
		ExecuteNonQuery("update course set doutlinechange="
				+ GetDateStringInSql(TypeConvert.toDate(lastUpdateDate.trim()))
				+ " where icourseid=" + String.valueOf(courseId));
	}

	/**
	 * Applies table images listed in a JSON array. Each entry names its own table and source id,
	 * so one array can cover several tables. An entity without a bitmap deletes the stored image.
	 */
	public void DownloadTableImage(String json) throws Exception {
		if (json.length() != 0 && !json.equalsIgnoreCase("anyType{}")) {
			JSONArray jsonObjs = new JSONArray(json);
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = jsonObjs.getJSONObject(i);
				TableImageEntity item = service.LoadTableImageInfo(jsonObj);
				DownloadTableImage(item, item.getTblname(), item.getSourceid());
			}
		}
	}

	/**
	 * Fetches the image for one source row. A null result changes nothing, while a result without
	 * a bitmap deletes the stored image.
	 */
	public void DownloadTableImage(String tableName, String sourceId) throws Exception {
		TableImageEntity tableImage = service.LoadTableImage(tableName, sourceId);
		if (tableImage != null) {
			DownloadTableImage(tableImage, tableName, sourceId);
		}
	}

	/**
	 * Stores or removes the image for one table and source pair. The bitmap is converted to bytes
	 * using its extension, and the row is then updated or inserted; on insert, dchangedate comes
	 * from ServerTimeFunctionName. After writing, the bitmap is recycled and cleared from the
	 * entity. Any exception is caught and dropped, so one bad image does not stop the caller's
	 * loop.
	 */
	public void DownloadTableImage(TableImageEntity tableImage, String tableName, String sourceId) {
		if (tableImage.getImage() == null) {
			ExecuteNonQuery("delete from sys_tableimage where ctblname=? and csourceid=?",
					new Object[] { tableName, sourceId });
		} else {
			try {
				Object image = TypeConvert.BitmapToBytes(tableImage.getImage(),
						tableImage.getExtname());
				if (this.ExecuteScalar("select 0 from sys_tableimage where ctblname='"
						+ StringUtil.RepairStringInSQL(tableName) + "' and csourceid='"
						+ StringUtil.RepairStringInSQL(sourceId) + "'") != null) {
					ExecuteNonQuery(
							"update sys_tableimage set pimage=?,cextname=? where ctblname=? and csourceid=?",
							new Object[] { image, tableImage.getExtname(), tableName, sourceId });
				} else {
					ExecuteNonQuery(
							"insert into sys_tableimage(ctblname,csourceid,pimage,cextname,dchangedate) values (?,?,?,?,"
									+ this.ServerTimeFunctionName() + ")",
							new Object[] { tableName, sourceId, image, tableImage.getExtname() });
				}
				tableImage.getImage().recycle();
				tableImage.setImage(null);
			} catch (Exception ex) {
			}
		}
	}

	/********************************* 下载课程的考试习题 部分 ***************************************************/
	@SuppressWarnings("unchecked")
	public ArrayList LoadCourseChapterIdNeedDownload(int courseId, int courseType, String district,
			boolean isFirstDownload, StringBuilder sblastdatestr) throws Exception {
		// Works out the start date for an incremental chapter fetch and asks the service for the
		// new chapters. On a first download, or when the course has no chapter stamp, the fixed
		// earliest date is used. The builder is emptied, filled with that date and then handed to
		// the service, so the caller reads back whatever it holds afterwards.
		String lastdatestr = "";
		if (!isFirstDownload) {
			String lastdate = this.ExecuteScalar("select dchapterchange from course where icourseid="
					+ String.valueOf(courseId));
			lastdatestr = TypeConvert.toDateTimeString(lastdate);
		}
		if (lastdatestr.length() == 0) {
			lastdatestr = "2000-01-01";
		}
		sblastdatestr.delete(0, sblastdatestr.length());
		sblastdatestr.append(lastdatestr);
		return service.LoadNewCourseChapter_HadDistrice(courseId, courseType, district,
				sblastdatestr);
	}

	/**
	 * Subject version of the incremental start-date lookup, reading dsubjectchange. isReturnEntity
	 * is passed to the service, which chooses whether the list holds ids or entities.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList LoadCourseSubjectIdNeedDownload(int courseId, int courseType, String district,
			boolean isFirstDownload, StringBuilder sblastdatestr, boolean isReturnEntity)
			throws Exception {
		String lastdatestr = "";
		if (!isFirstDownload) {
			String lastdate = this.ExecuteScalar("select dsubjectchange from course where icourseid="
					+ String.valueOf(courseId));
			lastdatestr = TypeConvert.toDateTimeString(lastdate);
		}
		if (lastdatestr.length() == 0) {
			lastdatestr = "2000-01-01";
		}
		sblastdatestr.delete(0, sblastdatestr.length());
		sblastdatestr.append(lastdatestr);
		return service.LoadNewCourseSubject_HadDistrict(courseId, courseType, district,
				sblastdatestr, isReturnEntity);
	}

	/**
	 * Lists the ids of the course's subject rows still tagged as downloading by
	 * DownloadCourseSubjectSimple. A non-empty filterOfSubject is appended as an extra SQL
	 * condition, so it must be a valid where-clause fragment. The result holds Integer values.
	 */
	public ArrayList LoadCourseSubjectIdNeedDownload(int courseId, int courseType,
			String filterOfSubject) throws Exception {
		ArrayList lstDownload = new ArrayList();
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		try {
			cur = ExecuteDataReader("select isubjectid from coursesubject where icourseid="
					+ String.valueOf(courseId) + " and cmaker='downloading'"
					+ (filterOfSubject.length() > 0 ? (" and " + filterOfSubject) : ""));
			while (cur.moveToNext()) {
				lstDownload.add(Integer.valueOf(cur.getInt(0)));
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (mustClose) {
				CloseDataBase();
			}
		}
		return lstDownload;
	}

	/**
	 * Outline version of the incremental start-date lookup, reading doutlinechange.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList LoadCourseOutlineIdNeedDownload(int courseId, int courseType,
			String district, boolean isFirstDownload, StringBuilder sblastdatestr) throws Exception {
		String lastdatestr = "";
		if (!isFirstDownload) {
			String lastdate = this.ExecuteScalar("select doutlinechange from course where icourseid="
					+ String.valueOf(courseId));
			lastdatestr = TypeConvert.toDateTimeString(lastdate);
		}
		if (lastdatestr.length() == 0) {
			lastdatestr = "2000-01-01";
		}
		sblastdatestr.delete(0, sblastdatestr.length());
		sblastdatestr.append(lastdatestr);
		return service.LoadNewCourseOutline(courseId, courseType, district, sblastdatestr);
	}

	/**
	 * Deletes the course's chapters whose id is not in lstDownload; a null list deletes all of
	 * them. contains compares boxed Integer values, so a list of other types keeps no row.
	 */
	public void ClearLocalChapter(int courseId, ArrayList lstDownload) {
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		try {
			cur = ExecuteDataReader("select ichapterid from coursechapter where icourseid="
					+ String.valueOf(courseId));
			while (cur.moveToNext()) {
				if (lstDownload == null || !lstDownload.contains(cur.getInt(0))) {
					ExecuteNonQuery("delete from coursechapter where ichapterid="
							+ String.valueOf(cur.getInt(0)));
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (mustClose) {
				CloseDataBase();
			}
		}
	}

	/**
	 * Deletes every chapter of the course, without a list check.
	 */
	public void ClearLocalChapter(int courseId) {
		ExecuteNonQuery("delete from coursechapter where icourseid=" + String.valueOf(courseId));
	}

	/**
	 * Same keep-only-listed rule as ClearLocalChapter, applied to the course's chapters, with the
	 * same Integer matching.
	 */
	public void ClearLocalExceptionChapter(int courseId, ArrayList lstDownload) {
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		try {
			cur = ExecuteDataReader("select ichapterid from coursechapter where icourseid="
					+ String.valueOf(courseId));
			while (cur.moveToNext()) {
				if (lstDownload == null || !lstDownload.contains(cur.getInt(0))) {
					ExecuteNonQuery("delete from coursechapter where ichapterid="
							+ String.valueOf(cur.getInt(0)));
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (mustClose) {
				CloseDataBase();
			}
		}
	}

	/**
	 * Deletes every subject of the course.
	 */
	public void ClearLocalSubject(int courseId) {
		ExecuteNonQuery("delete from coursesubject where icourseid=" + String.valueOf(courseId));
	}

	/**
	 * Keeps only the course's subjects whose Integer id is in lstDownload, inside one transaction.
	 * A failure rolls back every delete and is only printed. Unlike the chapter version, it does
	 * not open or close the database itself.
	 */
	@SuppressWarnings("unchecked")
	public void ClearLocalExceptionSubject(int courseId, ArrayList lstDownload) {
		this.BeginTran();
		Cursor cur = null;
		try {
			cur = ExecuteDataReader("select isubjectid from coursesubject where icourseid="
					+ String.valueOf(courseId));
			while (cur.moveToNext()) {
				if (lstDownload == null || !lstDownload.contains(cur.getInt(0))) {
					ExecuteNonQuery("delete from coursesubject where isubjectid="
							+ String.valueOf(cur.getInt(0)));
				}
			}
			this.CommitTran();
		} catch (Exception x) {
			this.RollbackTran();
			x.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Keeps the subjects whose id matches an entity in the list, found by linear scan. A null or
	 * empty list deletes every subject of the course, outside any transaction. Each element is
	 * cast to CourseSubjectEntity, so the list must hold only those.
	 */
	public void ClearLocalExceptionSubjectByEntity(int courseId, ArrayList lstDownload) {
		if (lstDownload == null || lstDownload.size() == 0) {
			ExecuteNonQuery("delete from coursesubject where icourseid=" + String.valueOf(courseId));
			return;
		}
		this.BeginTran();
		Cursor cur = null;
		try {
			cur = ExecuteDataReader("select isubjectid from coursesubject where icourseid="
					+ String.valueOf(courseId));
			while (cur.moveToNext()) {
				int curid = cur.getInt(0);
				if (lstDownload != null) {
					boolean had = false;
					for (int i = 0; i < lstDownload.size(); i++) {
						CourseSubjectEntity item = (CourseSubjectEntity) lstDownload.get(i);
						if (item.getSubjectid() == curid) {
							had = true;
							break;
						}
					}
					if (had) {
						continue;
					}
				}
				ExecuteNonQuery("delete from coursesubject where isubjectid=" + String.valueOf(curid));
			}
			this.CommitTran();
		} catch (Exception x) {
			this.RollbackTran();
			x.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Same rule, with a list of Integer ids. Each element is unboxed, so a null element throws and
	 * rolls back the transaction.
	 */
	public void ClearLocalExceptionSubjectByEntity(int courseId, List<Integer> lstDownload) {
		if (lstDownload == null || lstDownload.size() == 0) {
			ExecuteNonQuery("delete from coursesubject where icourseid=" + String.valueOf(courseId));
			return;
		}
		this.BeginTran();
		Cursor cur = null;
		try {
			cur = ExecuteDataReader("select isubjectid from coursesubject where icourseid="
					+ String.valueOf(courseId));
			while (cur.moveToNext()) {
				int curid = cur.getInt(0);
				if (lstDownload != null) {
					boolean had = false;
					for (int i = 0; i < lstDownload.size(); i++) {
						int item = lstDownload.get(i);
						if (item == curid) {
							had = true;
							break;
						}
					}
					if (had) {
						continue;
					}
				}
				ExecuteNonQuery("delete from coursesubject where isubjectid=" + String.valueOf(curid));
			}
			this.CommitTran();
		} catch (Exception x) {
			this.RollbackTran();
			x.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Deletes every outline of the course.
	 */
	public void ClearLocalOutline(int courseId) {
		ExecuteNonQuery("delete from courseoutline where icourseid=" + String.valueOf(courseId));
	}

	/**
	 * Deletes the course's outlines whose Integer id is not in lstDownload; a null list deletes
	 * all of them.
	 */
	public void ClearLocalExceptionOutline(int courseId, ArrayList lstDownload) {
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		try {
			cur = ExecuteDataReader("select ioutlineid from courseoutline where icourseid="
					+ String.valueOf(courseId));
			while (cur.moveToNext()) {
				if (lstDownload == null || !lstDownload.contains(cur.getInt(0))) {
					ExecuteNonQuery("delete from courseoutline where ioutlineid="
							+ String.valueOf(cur.getInt(0)));
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (mustClose) {
				CloseDataBase();
			}
		}
	}

	/**
	 * Picks the latest of the course's three local stamps and asks the server whether anything
	 * newer exists. updateobj tells the server which stamp won: 0 for chapter, 1 for subject, 2
	 * for outline, with ties keeping the earlier one. A missing chapter or subject stamp returns
	 * true without asking the server; finally still closes. Example: with stamps chapter T1,
	 * subject T3, outline T2 and T1 < T2 < T3, it sends updateobj 1 and T3. With no course row it
	 * sends "" and 0.
	 */
	public boolean CheckCourseHadNewUpdate(int courseId, int courseType) throws Exception {
		String lastdatestr = "";
		int updateobj = 0;
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		try {
			cur = ExecuteDataReader("select dchapterchange,dsubjectchange,doutlinechange from course where icourseid="
					+ String.valueOf(courseId));
			if (cur.moveToNext()) {
				String date = TypeConvert.toDateTimeString(cur.getString(0));
				if (date.length() == 0) {
					return true;
				}
				if (lastdatestr.compareTo(date) < 0) {
					lastdatestr = date;
				}
				date = TypeConvert.toDateTimeString(cur.getString(1));
				if (date.length() == 0) {
					return true;
				}
				if (lastdatestr.compareTo(date) < 0) {
					updateobj = 1;
					lastdatestr = date;
				}
				date = TypeConvert.toDateTimeString(cur.getString(2));
				// An empty outline stamp cannot win, because the non-empty stamp already held
				// compares greater than "".
				if (lastdatestr.compareTo(date) < 0) {
					updateobj = 2;
					lastdatestr = date;
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (mustClose) {
				CloseDataBase();
			}
		}
		return service.CheckCourseHadNewUpdate(courseId, courseType, updateobj, lastdatestr);
	}

	/**
	 * Reads the course's bdistrict flag through TypeConvert.toBool.
	 */
	public boolean CheckHadDistrictInCourse(int courseId) {
		return TypeConvert.toBool(this.ExecuteScalar("select bdistrict from course where icourseid="
				+ String.valueOf(courseId)));
	}

	/**
	 * Reports whether the local stamp for the given object is set: 0 is chapter, 1 is outline, 2
	 * is subject. This numbering differs from CheckCourseHadNewUpdate, where 1 means subject. Any
	 * other value returns true.
	 */
	public boolean CheckHadDownloadLog(int courseId, int downloadObject) {
		String field = "";
		if (downloadObject == 0) {
			field = "dchapterchange";
		} else if (downloadObject == 2) {
			field = "dsubjectchange";
		} else if (downloadObject == 1) {
			field = "doutlinechange";
		}
		if (field.length() == 0) {
			return true;// 不需要下载了
		}
		if (StringUtil.isEmpty((this.ExecuteScalar("select " + field
				+ " from course where icourseid=" + String.valueOf(courseId))))) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the same object mapping as CheckHadDownloadLog, with 11 also reading the subject stamp;
	 * other values return "". The value comes straight from ExecuteScalar, and the caller below
	 * turns a null into "".
	 */
	public String GetCourseLocalUpdateDate(int courseId, int downloadObject) {
		String field = "";
		if (downloadObject == 0) {
			field = "dchapterchange";
		} else if (downloadObject == 2 || downloadObject == 11) {
			field = "dsubjectchange";
		} else if (downloadObject == 1) {
			field = "doutlinechange";
		}
		if (field.length() == 0) {
			return "";// 不需要下载了
		}
		return this.ExecuteScalar("select " + field + " from course where icourseid="
				+ String.valueOf(courseId));
	}

	/**
	 * Finds an interrupted download. It returns the local stamp when the object's table has a row
	 * for this course changed later than that stamp, or the fixed earliest date when no stamp
	 * exists yet. It returns "" when no such row exists, or when the object is not 0, 1 or 2; 11
	 * is included in that case. The stamp is quoted into the SQL and compared as text.
	 */
	public String CheckCourseHadExceptionDownload(int courseId, int downloadObject) {
		String date = GetCourseLocalUpdateDate(courseId, downloadObject);
		if (date == null) {
			date = "";
		}
		String tablename = "";
		if (downloadObject == 0) {
			tablename = "coursechapter";
		} else if (downloadObject == 2) {
			tablename = "coursesubject";
		} else if (downloadObject == 1) {
			tablename = "courseoutline";
		}
		if (tablename.length() == 0) {
			date = "";// 不需要下载了
		} else if (this.ExecuteScalar("select 0 from " + tablename + " where icourseid="
				+ String.valueOf(courseId) + " and dchangedate>'" + date + "' limit 1") != null) {
			if (StringUtil.isEmpty(date)) {
				date = "2000-01-01";// 第一次下载错误
			}
		} else {
			date = "";
		}
		return date;
	}

	/**
	 * Returns true when the row with this id has a change date later than localLastUpdateDate,
	 * compared as text. The mapping is the same: 0 chapter, 1 outline, 2 subject.
	 */
	public boolean CheckCourseItemHadDownloaded(int itemid, String localLastUpdateDate,
			int downloadObject) {
		String tablename = "";
		String field = "";
		if (downloadObject == 0) {
			tablename = "coursechapter";
			field = "ichapterid";
		} else if (downloadObject == 2) {
			tablename = "coursesubject";
			field = "isubjectid";
		} else if (downloadObject == 1) {
			tablename = "courseoutline";
			field = "ioutlineid";
		}
		return this.ExecuteScalar("select 0 from " + tablename + " where " + field + "="
				+ String.valueOf(itemid) + " and dchangedate>'" + localLastUpdateDate
				+ "' limit 1") != null;
	}

	/*********************************** 网络存取部分 *************************************/
	public void UploadTaskToServer() throws Exception {
		// Sends the queued client tasks to the server, oldest change first, unless
		// CommonSetting.downloadingSubject is set. Queue rows are read into memory and the cursor
		// and read-only open are closed before any network call. The first failure ends the loop
		// and is only printed; tasks not yet sent stay queued, because each is deleted only after
		// its own upload.
		if (CommonSetting.downloadingSubject) {
			return;
		}
		List<String[]> lstItem = new ArrayList<String[]>();
		boolean mustClose = OpenReadDataBase();
		Cursor cur = null;
		try {
			cur = ExecuteDataReader("select citemname,cprimaryvalue from sys_exchangeclienttask "
					+ "order by dchangedate");
			while (cur.moveToNext()) {
				lstItem.add(new String[] { cur.getString(0), cur.getString(1) });
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (mustClose) {
				CloseDataBase();
			}
		}
		try {
			Iterator<String[]> iter = lstItem.iterator();
			while (iter.hasNext()) {
				String[] item = iter.next();
				UploadTaskToServer(item[0], item[1]);
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Uploads one queued task by item type, reading its source row by id, then removes the task
	 * row. The task is removed even when the name is unknown or the source row is gone, so such
	 * tasks leave the queue. A service exception skips the delete and keeps the task for the next
	 * run. primaryKeyValue goes into the SQL unquoted, so it must be numeric text.
	 */
	private void UploadTaskToServer(String itemName, String primaryKeyValue) throws Exception {
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			if (itemName.equalsIgnoreCase("cs_writenote")) {
				cur = ExecuteDataReader("select * from cs_writenote where id=" + primaryKeyValue);
				if (cur.moveToNext()) {
					service.UploadWriteNote(TypeConvert.ToLng(primaryKeyValue),
							cur.getInt(cur.getColumnIndex("isubjectid")),
							cur.getString(cur.getColumnIndex("cnotetext")),
							TypeConvert.toDate(cur.getString(cur.getColumnIndex("dchangedate"))),
							getUserId());
				}
			} else if (itemName.equalsIgnoreCase("cs_writeerror")) {
				cur = ExecuteDataReader("select * from cs_writeerror where id=" + primaryKeyValue);
				if (cur.moveToNext()) {
					service.UploadWriteError(
							TypeConvert.ToLng(primaryKeyValue),
							cur.getInt(cur.getColumnIndex("isubjectid")),
							cur.getInt(cur.getColumnIndex("ierrortype")),
							cur.getString(cur.getColumnIndex("cerrortext")),
							TypeConvert.toDate(cur.getString(cur.getColumnIndex("dchangedate"))),
							getUserId());
				}
			} else if (itemName.equalsIgnoreCase("simulationlog")) {
				cur = ExecuteDataReader("select * from simulationlog where id=" + primaryKeyValue);
				if (cur.moveToNext()) {
					service.UploadSimulationLog(cur.getInt(cur.getColumnIndex("icourseid")),
							cur.getString(cur.getColumnIndex("ccuscode")),
							cur.getString(cur.getColumnIndex("cuserid")),
							cur.getString(cur.getColumnIndex("cchaptername")),
							cur.getInt(cur.getColumnIndex("iusetime")),
							cur.getDouble(cur.getColumnIndex("imyscore")),
							cur.getDouble(cur.getColumnIndex("itotalscore")),
							cur.getInt(cur.getColumnIndex("itestcount")),
							cur.getDouble(cur.getColumnIndex("dprescore")),
							TypeConvert.toDate(cur.getString(cur.getColumnIndex("dchangedate"))));
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (mustClose) {
				CloseDataBase();
			}
		}
		ExecuteNonQuery("delete from sys_exchangeclienttask where cprimaryvalue=? and citemname=?",
				new Object[] { primaryKeyValue, itemName });
	}

	/*********************************** 用户做题记录存取部分 **************************************/
	public void UploadUserDataToServer(int cusId, int courseId, boolean clearOldData,
			String machineId) throws Exception {
		// Pushes the queued tasks, then the subject history, then the simulation papers for one
		// course, in that order. An exception from the subject upload stops the paper upload.
		UploadTaskToServer();
		UploadSubjectHistory(cusId, courseId, clearOldData, machineId);
		UploadSimulationPaper(cusId, courseId, clearOldData, machineId);
	}

	/**
	 * Pulls subject history, paper history and notes, passing an empty machine id and an empty
	 * start date to the first two.
	 */
	public void DownloadUserDataFromServer(int cusId) throws Exception {
		DownloadSubjectHistory(cusId, "", "");
		DownloadSimulationPaperHistory(cusId, "", "");
		DownloadWriteNoteHistory();
	}

	/**
	 * Uploads the course's subject study state changed since the last upload stamp. It starts from
	 * the fixed earliest date when clearOldData is set or when no stamp exists, and with
	 * clearOldData the server history is cleared first. The stamp moves to the server time only
	 * after every batch succeeds, so a failure partway leaves the old stamp and the next run sends
	 * again.
	 */
	@SuppressWarnings("unchecked")
	public void UploadSubjectHistory(int cusId, int courseId, boolean clearOldData,
			String machineId) throws Exception {
		CusSettingUtil dal = new CusSettingUtil();
		String startDate = "";
		if (!clearOldData) {
			startDate = dal.getValue("uploadsubjectdate" + String.valueOf(courseId));
		}
		if (startDate.length() == 0) {
			startDate = "2000-01-01";
		}
		int batchSize = 500;
		List<CourseSubjectEntity> lstSubject = new ArrayList<CourseSubjectEntity>();
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		try {
			cur = ExecuteDataReader("select isubjectid,icourseid,bremember,bcollect,drememberdate,iwrong,cmyanswer,"
					+ "bcorrect,imyscore,danswerdate from coursesubject where icourseid="
					+ String.valueOf(courseId)
					+ (startDate.length() > 0 ? (" and (drememberdate>="
							+ GetDateStringInSql(startDate) + " or danswerdate>="
							+ GetDateStringInSql(startDate) + ")") : ""));
			while (cur.moveToNext()) {
				CourseSubjectEntity item = new CourseSubjectEntity();
				item.setSubjectid(cur.getInt(cur.getColumnIndex("isubjectid")));
				item.setCourseid(cur.getInt(cur.getColumnIndex("icourseid")));
				// Flags stored as the integer 1 read as true, and every other value reads as
				// false.
				item.setRemember(cur.getInt(cur.getColumnIndex("bremember")) == 1);
				item.setCollect(cur.getInt(cur.getColumnIndex("bcollect")) == 1);
				item.setRememberdate(TypeConvert.toDateTimeString(cur.getString(cur
						.getColumnIndex("drememberdate"))));
				item.setWrong(cur.getInt(cur.getColumnIndex("iwrong")));
				item.setMyanswer(cur.getString(cur.getColumnIndex("cmyanswer")));
				item.setCorrect(cur.getInt(cur.getColumnIndex("bcorrect")) == 1);
				item.setMyscore(cur.getDouble(cur.getColumnIndex("imyscore")));
				item.setAnswerdate(TypeConvert.toDateTimeString(cur.getString(cur
						.getColumnIndex("danswerdate"))));
				lstSubject.add(item);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (mustClose) {
				CloseDataBase();
			}
		}
		if (clearOldData) {
			service.ClearSubjectHistory(cusId);
		}
		// Up to 500 rows go in one call, and this includes zero rows, which still sends an empty
		// list.
		if (lstSubject.size() <= batchSize) {
			service.UploadSubjectHistory(cusId, machineId, lstSubject);
		} else {
			List<CourseSubjectEntity> lstTmp = new ArrayList<CourseSubjectEntity>();
			int totalcount = lstSubject.size();
			// Example with 1200 rows: the first batch goes at i=500 with 501 rows (indices 0 to
			// 500), the second at i=1000 with 500 rows, and the last at i=1199 with 199 rows.
			for (int i = 0; i < totalcount; i++) {
				lstTmp.add(lstSubject.get(i));
				if (i > 0 && (i == totalcount - 1 || (i % batchSize) == 0)) {
					service.UploadSubjectHistory(cusId, machineId, lstTmp);
					lstTmp.clear();
				}
			}
		}
		dal.setValue("uploadsubjectdate" + String.valueOf(courseId), GetServerTime());
	}

	/**
	 * Uploads the course's simulation papers created or taken since the paper stamp, each with its
	 * detail rows read through a nested cursor. Unlike the subject upload there is no default
	 * date, so an empty stamp or clearOldData sends every paper. The stamp moves to the server
	 * time only after all papers are sent.
	 */
	public void UploadSimulationPaper(int cusId, int courseId, boolean clearOldData,
			String machineId) throws Exception {
		CusSettingUtil dal = new CusSettingUtil();
		String startDate = "";
		if (!clearOldData) {
			startDate = dal.getValue("uploadpaperdate" + String.valueOf(courseId));
		}
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		Cursor curdetail = null;
		try {
			cur = ExecuteDataReader("select * from simulationpaper where icourseid="
					+ String.valueOf(courseId)
					+ (startDate.length() > 0 ? (" and (dcreatedate>="
							+ GetDateStringInSql(startDate) + " or dexamtime>="
							+ GetDateStringInSql(startDate) + ")") : ""));
			while (cur.moveToNext()) {
				List<SimulationPaperDetailEntity> lstDetail = new ArrayList<SimulationPaperDetailEntity>();
				lstDetail.clear();
				curdetail = ExecuteDataReader("select * from simulationpaperdetail where ipaperid="
						+ String.valueOf(cur.getInt(cur.getColumnIndex("ipaperid"))));
				while (curdetail.moveToNext()) {
					SimulationPaperDetailEntity item = new SimulationPaperDetailEntity();
					item.setId(curdetail.getInt(curdetail.getColumnIndex("id")));
					item.setPaperid(curdetail.getInt(curdetail.getColumnIndex("ipaperid")));
					item.setIndex(curdetail.getInt(curdetail.getColumnIndex("iindex")));
					item.setSubjectid(curdetail.getInt(curdetail.getColumnIndex("isubjectid")));
					item.setMyanswer(curdetail.getString(curdetail.getColumnIndex("cmyanswer")));
					item.setCorrect(curdetail.getInt(curdetail.getColumnIndex("bcorrect")) == 1);
					item.setScore(curdetail.getDouble(curdetail.getColumnIndex("iscore")));
					item.setMyscore(curdetail.getDouble(curdetail.getColumnIndex("imyscore")));
					lstDetail.add(item);
				}
				// The detail cursor is closed for each paper, so only one is open at a time. The
				// finally block also closes the last one, which covers an exception thrown partway
				// through.
				curdetail.close();
				service.UploadSimulationPaper(cusId, machineId,
						cur.getInt(cur.getColumnIndex("ipaperid")),
						cur.getInt(cur.getColumnIndex("icourseid")),
						cur.getString(cur.getColumnIndex("cpapername")),
						cur.getInt(cur.getColumnIndex("itotaltime")),
						cur.getDouble(cur.getColumnIndex("itotalscore")),
						cur.getDouble(cur.getColumnIndex("iscore")),
						cur.getInt(cur.getColumnIndex("iexam")),
						cur.getInt(cur.getColumnIndex("ifromchapter")),
						cur.getInt(cur.getColumnIndex("isubjectcount")),
						cur.getInt(cur.getColumnIndex("itype0count")),
						cur.getInt(cur.getColumnIndex("itype1count")),
						cur.getInt(cur.getColumnIndex("itype2count")),
						cur.getInt(cur.getColumnIndex("itype3count")),
						cur.getInt(cur.getColumnIndex("itype4count")),
						cur.getInt(cur.getColumnIndex("itype5count")),
						cur.getString(cur.getColumnIndex("dcreatedate")),
						cur.getString(cur.getColumnIndex("dexamtime")),
						cur.getInt(cur.getColumnIndex("iusetime")),
						cur.getLong(cur.getColumnIndex("iserverpaperid")), lstDetail);
			}
		} finally {
			if (curdetail != null) {
				curdetail.close();
			}
			if (cur != null) {
				cur.close();
			}
			if (mustClose) {
				CloseDataBase();
			}
		}
		dal.setValue("uploadpaperdate" + String.valueOf(courseId), GetServerTime());
	}

	/**
	 * Applies server study state to local subject rows by id. Subjects that do not exist locally
	 * are not created, because only updates are issued. The downloadsubjectdate setting then moves
	 * to the server time. A null list returns without touching that stamp.
	 */
	@SuppressWarnings("unchecked")
	public void DownloadSubjectHistory(int cusId, String machineId, String startDate)
			throws Exception {
		List<CourseSubjectEntity> lstSubject = service.DownloadSubjectHistory(cusId, machineId,
				startDate);
		if (lstSubject == null) {
			return;
		}
		for (CourseSubjectEntity item : lstSubject) {
			ExecuteNonQuery("update coursesubject set bremember="
					+ GetBooleanValueInSql(item.isRemember()) + "," + "bcollect="
					+ GetBooleanValueInSql(item.isCollect()) + "," + "drememberdate="
					+ GetDateStringInSql(item.getRememberdate()) + "," + "iwrong="
					+ String.valueOf(item.getWrong()) + "," + "cmyanswer=?,"
					+ "bcorrect=" + GetBooleanValueInSql(item.isCorrect()) + ","
					+ "imyscore=" + String.valueOf(item.getMyscore()) + "," + "danswerdate="
					+ GetDateStringInSql(item.getAnswerdate()) + " where isubjectid="
					+ String.valueOf(item.getSubjectid()), new Object[] { item.getMyanswer() });
		}
		CusSettingUtil dal = new CusSettingUtil();
		dal.setValue("downloadsubjectdate", GetServerTime());
	}

	/**
	 * Merges server papers into the local ones. A paper matches either by server paper id, or by
	 * local id together with course and name, because AND binds tighter than OR in this condition.
	 * A matched paper is updated and its details cleared; an unmatched one is inserted. In both
	 * cases the details are then inserted again from the server.
	 */
	public void DownloadSimulationPaperHistory(int cusId, String machineId, String startDate)
			throws Exception {
		List<SimulationPaperEntity> lstPaper = service.DownloadSimulationPaperHistory(cusId,
				machineId, startDate);
		if (lstPaper == null) {
			return;
		}
		for (SimulationPaperEntity item : lstPaper) {
			// 根据iserverpaperid或本地试卷信息判断试卷是否已经下载过
			int paperid = TypeConvert.ToInt(this
					.ExecuteScalar("select ipaperid from simulationpaper where (iserverpaperid="
							+ String.valueOf(item.getServerpaperid())
							+ " or "
							+ "ipaperid="
							+ String.valueOf(item.getPaperid())
							+ " and icourseid="
							+ String.valueOf(item.getCourseid())
							+ " and cpapername='"
							+ StringUtil.RepairStringInSQL(item.getPapername()) + "')"));
			if (paperid > 0) {
				ExecuteNonQuery("update simulationpaper set itotaltime="
						+ String.valueOf(item.getTotaltime()) + "," + "itotalscore="
						+ String.valueOf(item.getTotalscore()) + "," + "iscore="
						+ String.valueOf(item.getScore()) + "," + "iexam="
						+ String.valueOf(item.getExam()) + "," + "ifromchapter="
						+ String.valueOf(item.getFromchapter()) + "," + "isubjectcount="
						+ String.valueOf(item.getSubjectcount()) + "," + "itype0count="
						+ String.valueOf(item.getType0count()) + "," + "itype1count="
						+ String.valueOf(item.getType1count()) + "," + "itype2count="
						+ String.valueOf(item.getType2count()) + "," + "itype3count="
						+ String.valueOf(item.getType3count()) + "," + "itype4count="
						+ String.valueOf(item.getType4count()) + "," + "itype5count="
						+ String.valueOf(item.getType5count()) + "," + "dcreatedate="
						+ GetDateStringInSql(item.getCreatedate()) + "," + "dexamtime="
						+ GetDateStringInSql(item.getExamtime()) + "," + "iusetime="
						+ String.valueOf(item.getUsetime()) + "," + "iserverpaperid="
						+ String.valueOf(item.getServerpaperid()) + " where ipaperid="
						+ String.valueOf(paperid));
				ExecuteNonQuery("delete from simulationpaperdetail where ipaperid="
						+ String.valueOf(paperid));
			} else {
				ExecuteNonQuery("insert into simulationpaper(cpapername,icourseid,itotaltime,itotalscore,iscore,iexam,"
						+ "ifromchapter,isubjectcount,itype0count,itype1count,itype2count,itype3count,itype4count,itype5count,"
						+ "dcreatedate,dexamtime,iusetime,iserverpaperid) values (?,"
						+ String.valueOf(item.getCourseid())
						+ ","
						+ String.valueOf(item.getTotaltime())
						+ ","
						+ String.valueOf(item.getTotalscore())
						+ ","
						+ String.valueOf(item.getScore())
						+ ","
						+ String.valueOf(item.getExam())
						+ ","
						+ String.valueOf(item.getFromchapter())
						+ ","
						+ String.valueOf(item.getSubjectcount())
						+ ","
						+ String.valueOf(item.getType0count())
						+ ","
						+ String.valueOf(item.getType1count())
						+ ","
						+ String.valueOf(item.getType2count())
						+ ","
						+ String.valueOf(item.getType3count())
						+ ","
						+ String.valueOf(item.getType4count())
						+ ","
						+ String.valueOf(item.getType5count())
						+ ","
						+ GetDateStringInSql(item.getCreatedate())
						+ ","
						+ GetDateStringInSql(item.getExamtime())
						+ ","
						+ String.valueOf(item.getUsetime())
						+ "," + String.valueOf(item.getServerpaperid()) + ")",
						new Object[] { item.getPapername() });
				// last_insert_rowid gives the id of the row just inserted on this connection, so
				// it has to run before any other insert.
				paperid = TypeConvert.ToInt(this.ExecuteScalar("select last_insert_rowid()"));
			}
			List<SimulationPaperDetailEntity> lstDetail = service
					.DownloadSimulationPaperDetailHistory(item.getServerpaperid());
			for (SimulationPaperDetailEntity detail : lstDetail) {
				ExecuteNonQuery("insert into simulationpaperdetail(ipaperid,iindex,isubjectid,cmyanswer,bcorrect,iscore,imyscore) values ("
						+ String.valueOf(paperid)
						+ ","
						+ String.valueOf(detail.getIndex())
						+ ","
						+ String.valueOf(detail.getSubjectid())
						+ ",?,"
						+ GetBooleanValueInSql(detail.isCorrect())
						+ ","
						+ String.valueOf(detail.getScore())
						+ ","
						+ String.valueOf(detail.getMyscore()) + ")",
						new Object[] { detail.getMyanswer() });
			}
		}
	}

	/**
	 * Adds server notes unless a note with the same subject and text is already stored; existing
	 * notes are left unchanged. The user id is chosen by getUserId.
	 */
	@SuppressWarnings("unchecked")
	public void DownloadWriteNoteHistory() throws Exception {
		String userid = getUserId();
		List<WriteNoteEntity> lstDetail = service.DownloadWriteNoteHistory(userid);
		if (lstDetail == null || lstDetail.size() == 0) {
			return;
		}
		for (WriteNoteEntity item : lstDetail) {
			// 存在一样的笔记记录则说明已经下载过了
			if (StringUtil.isEmpty((this.ExecuteScalar("select 0 from cs_writenote where isubjectid="
					+ String.valueOf(item.getSubjectid()) + " and cnotetext='"
					+ StringUtil.RepairStringInSQL(item.getNotetext()) + "'")))) {
				ExecuteNonQuery("insert into cs_writenote(isubjectid,cnotetext,dchangedate,istatus) values ("
						+ String.valueOf(item.getSubjectid())
						+ ","
						+ "'"
						+ StringUtil.RepairStringInSQL(item.getNotetext())
						+ "',"
						+ GetDateStringInSql(item.getChangedate())
						+ ","
						+ String.valueOf(item.getStatus()) + ")");
			}
		}
	}

	/**
	 * For each error report and note whose status is unset or 0, and that has no pending upload
	 * task, asks the server whether it has been audited and sets status 1 if so. Rows still queued
	 * in sys_exchangeclienttask are skipped. Each check is one remote call made while the cursor
	 * is open.
	 */
	@SuppressWarnings("unchecked")
	public void DownloadWriteNoteAndErrorAuditStatus() throws Exception {
		String userid = getUserId();
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		try {
			cur = ExecuteDataReader("select id from cs_writeerror where istatus is null or istatus=0");
			while (cur.moveToNext()) {
				// 判断当前需要上传的是否已经上传成功
				if (StringUtil
						.isEmpty((this
								.ExecuteScalar("select 0 from sys_exchangeclienttask where cprimaryvalue='"
										+ String.valueOf(cur.getLong(0))
										+ "' and citemname='cs_writeerror'")))) {
					if (service.CheckWriteErrorIsAudited(userid, cur.getLong(0))) {
						ExecuteNonQuery("update cs_writeerror set istatus=1 where id="
								+ String.valueOf(cur.getLong(0)));
					}
				}
			}
			// The first cursor is closed before the variable is reused, so the finally block only
			// needs to close the second.
			if (cur != null) {
				cur.close();
			}
			cur = ExecuteDataReader("select id from cs_writenote where istatus is null or istatus=0");
			while (cur.moveToNext()) {
				// 判断当前需要上传的是否已经上传成功
				if (StringUtil
						.isEmpty((this
								.ExecuteScalar("select 0 from sys_exchangeclienttask where cprimaryvalue='"
										+ String.valueOf(cur.getLong(0))
										+ "' and citemname='cs_writenote'")))) {
					if (service.CheckWriteNoteIsAudited(userid, cur.getLong(0))) {
						ExecuteNonQuery("update cs_writenote set istatus=1 where id="
								+ String.valueOf(cur.getLong(0)));
					}
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (mustClose) {
				CloseDataBase();
			}
		}
	}

	/**
	 * Uses the login user name when it is non-empty, and otherwise the device id. The upload and
	 * note-history methods pass the result to the service as the user.
	 */
	private String getUserId() {
		return CommonSetting.loginUserName.length() > 0 ? CommonSetting.loginUserName
				: CommonSetting.DeviceId;
	}

}
