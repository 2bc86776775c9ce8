/*
 * Reads and writes the app's local SQLite data for an exam-practice course: course classes and
 * lists, chapters and outlines, question subjects with the learner's answers, wrong, collected and
 * noted subjects, simulated papers, notes and error reports, and course registration. CourseUtil
 * extends SqliteHelper and builds its queries as SQL text, which it runs through ExecuteScalar,
 * ExecuteDataReader cursors and ExecuteNonQuery. Read methods pair OpenReadDataBase with a finally
 * block that closes the cursor, and closes the database only when the open call returned true.
 * Multi-statement writes run between BeginTran and CommitTran, and roll back and rethrow on
 * failure. Shared state is the static class-image cache plus the per-instance preDoSubjectId and
 * curSearchSubjectId. Papers are built in three steps: collect candidate subject ids, compute
 * per-type counts that reach the total score, then insert the paper and its detail rows.
 */
package com.android.module.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.Time;

import com.android.common.util.CommonSetting;
import com.android.common.util.DateUtil;
import com.android.common.util.EncryptUtil;
import com.android.common.util.StringUtil;
import com.android.common.util.TypeConvert;
import com.android.db.SqliteHelper;
import com.android.entity.BaseItemEntity;
import com.android.entity.BaseTreeItemEntity;
import com.android.entity.CourseChapterEntity;
import com.android.entity.CourseOutlineEntity;
import com.android.entity.CourseSubjectEntity;
import com.android.entity.CourseSubjectExamEntity;
import com.android.entity.PaperSubjectCountEntity;
import com.android.entity.PaperSubjectIdListEntity;
import com.android.entity.SerialTypeEntity;
import com.android.entity.SimulationPaperDetailEntity;
import com.android.entity.SimulationPaperEntity;
import com.android.entity.WriteErrorEntity;
import com.android.entity.WriteNoteEntity;
import com.android.net.ExamWebServiceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CourseUtil extends SqliteHelper {

	private static final String TAG = "CourseUtil";

	public CourseUtil() {

	}
	
	/**
	 * Class logo bitmaps keyed by class id as a string. Because the field is static, every
	 * CourseUtil instance shares it. It stays null until GetClassImage first loads it from the
	 * courseclass images in sys_tableimage.
	 */
	private static HashMap<String, Bitmap> hmClassImage = null;
	
	/**
	 * Returns the raw scalar text without conversion. The getters below pass their results through
	 * TypeConvert instead.
	 */
	public String getChapterName(int chapterId)
	{
		return ExecuteScalar("select cchaptername from coursechapter where ichapterId="+String.valueOf(chapterId));
	}
	
	public String getCourseName(int courseId)
	{
		return TypeConvert.toString(ExecuteScalar("select ccoursename from course where icourseid="+String.valueOf(courseId)));
	}
	
	public int getCourseSubjectCount(int courseId)
	{
		// Counts every coursesubject row of the course, stopped rows included.
		// GetCourseSubjectCount further down filters on bstopflag and can give a smaller number.
		return TypeConvert.ToInt(ExecuteScalar("select count(*) from coursesubject where icourseid="+String.valueOf(courseId)));
	}
	
	public String getCourseVedioURL(int courseId)
	{
		return TypeConvert.toString(ExecuteScalar("select cbuyurl from course where icourseid="+String.valueOf(courseId)));
	}
	
	public int getChapterIdOfSubject(int subjectId)
	{
		return TypeConvert.ToInt(ExecuteScalar("select ichapterid from coursesubject where isubjectid="+String.valueOf(subjectId)));
	}
	
	/**
	 * Builds the course-class menu. When an image is passed, a fixed "my courses" entry with key
	 * "0" and index 0 comes first. Active classes follow in iindex order with indexes starting at
	 * 1, so indexes stay contiguous whether or not the first entry is present.
	 */
	public List<BaseItemEntity> LoadCourseClassList(Bitmap mybookItemImage){
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		
		if (mybookItemImage != null) {
			//我的课程
			BaseItemEntity myitem = new BaseItemEntity();
			myitem.setIndex(0);
			myitem.setKey("0");
			myitem.setName("我的课程");
			myitem.setImage(mybookItemImage);
			lst.add(myitem);
		}
		
		//所有其他课程类别
		Cursor cur = null;
		// The flag returned here decides whether the finally block closes the database. The same
		// open/close pairing is used by every reader in this class.
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select iclassid,ccoursecname from courseclass where bstopflag=0 order by iindex");
			int index = 1;
			while (cur.moveToNext()) {
				BaseItemEntity item = new BaseItemEntity();
				item.setKey(cur.getString(cur.getColumnIndex("iclassid")));
				item.setName(cur.getString(cur.getColumnIndex("ccoursecname")));
				// The image comes from the shared cache. A class id missing from the cache makes
				// GetClassImage reload the whole image table.
				item.setImage(GetClassImage(item.getKey()));
				item.setIndex(index++);
				lst.add(item);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;
	}
	
	public List<BaseItemEntity> LoadCourseSubClassList(String classId){
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();

		// All subclasses show their parent class's logo, so it is fetched once before the loop
		// instead of once per row.
		Bitmap bmp = GetClassImage(classId);
		
		//课程大类下的所有子类别
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			// classId is pasted into the SQL unquoted, so it must be the numeric key text that
			// LoadCourseClassList stored in each item.
			cur = ExecuteDataReader("select isubclassid,csubclassname from coursesubclass where iclassid="+classId+" and bstopflag=0 order by iindex");
			int index = 1;
			while (cur.moveToNext()) {
				BaseItemEntity item = new BaseItemEntity();
				item.setKey(cur.getString(cur.getColumnIndex("isubclassid")));
				item.setName(cur.getString(cur.getColumnIndex("csubclassname")));
				item.setImage(bmp);
				item.setIndex(index++);
				lst.add(item);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;		
	}
	
	/**
	 * Turns menu parameters into a where-clause. A positive classId lists one subclass of that
	 * class. classId -1 lists a subclass, or all classes when subClassId is also -1. Any other
	 * classId lists "my courses". filterChar is only read in the first and last branches, and
	 * those call length() on it, so it must not be null there.
	 */
	public List<BaseItemEntity> LoadCourseList(int classId, int subClassId, String filterChar){
		
		StringBuilder sbfilter = new StringBuilder();
		if (classId > 0) {
			//指定课程大类，预先加载课程大类Logo图片
			GetClassImage(String.valueOf(classId));
			sbfilter.append("a.isubclassid="+String.valueOf(subClassId)+" and a.iclassid="+String.valueOf(classId));
			if (filterChar.length() >0)
			{
				// Name search escapes the typed text with RepairStringInSQL and wraps it in % on
				// both sides, so it matches anywhere in ccoursename.
				sbfilter.append(" and a.ccoursename like '%"+StringUtil.RepairStringInSQL(filterChar)+"%'");
			}
		}
		else if (classId == -1)
		{
			if (subClassId == -1) {
				//我的课程需要查询所有课程
				sbfilter.append("a.iclassid>=0");
			}
			else {
				sbfilter.append("a.isubclassid="+String.valueOf(subClassId));
			}
		}
		else {
			//我的课程（包含试用课程）
			if (filterChar.length() >0)
			{
				sbfilter.append("a.ccoursename like '%"+StringUtil.RepairStringInSQL(filterChar)+"%'");
			}
			else {
				// ihadbuy above 0 means registered. -2 is the value GetCourseGrant writes when it
				// gives a course a local key without registration. RemoveItemFromMyCourse sets -1,
				// which drops a course out of this list.
				sbfilter.append("(a.ihadbuy>0 or a.ihadbuy=-2)");			
			}
		}
		// Every branch above appends a non-empty clause, so this " and" never ends up at the start
		// of the where-clause.
		sbfilter.append(" and a.bstopflag=0");
		
		return LoadCourseList(sbfilter.toString());
	}
	
	/**
	 * The filter is placed straight after "where", so it must be non-empty and may only refer to
	 * course columns through the alias a. The items carry course id as key, course name, class
	 * logo and a running index from 1.
	 */
	public List<BaseItemEntity> LoadCourseList(String filterSql)
	{
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();

		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select a.iclassid,a.icourseid,a.ccoursename,a.ballowtest,a.ihadbuy,a.itotalprice,a.iretailprice from course as a where "+filterSql+" order by a.iindex");
			int index = 1;
			while (cur.moveToNext()) {
				BaseItemEntity item = new BaseItemEntity();
				item.setKey(cur.getString(cur.getColumnIndex("icourseid")));
				item.setName(cur.getString(cur.getColumnIndex("ccoursename")));
				item.setImage(GetClassImage(cur.getString(cur.getColumnIndex("iclassid"))));
				item.setIndex(index++);
				lst.add(item);
			}
			
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;		
	}
	
	/**
	 * Lists the siblings of one course. For example, a course in subclass 12 becomes
	 * LoadCourseList(-1, 12, ""), which lists every active course of subclass 12.
	 */
	public List<BaseItemEntity> LoadCourseList(int courseId){
		int subclassid = TypeConvert.ToInt(ExecuteScalar("select isubclassid from course where icourseid="+String.valueOf(courseId)));
		return LoadCourseList(-1, subclassid, "");
	}
	
	/**
	 * Flattens classes and their courses into one list for a two-level tree. A grade-1 class row
	 * is emitted whenever iclassid changes, followed by grade-2 course rows. Because the order is
	 * by class iindex and then class id, each class appears once.
	 */
	public List<BaseTreeItemEntity> LoadCourseTreeList(){
		List<BaseTreeItemEntity> lst = new ArrayList<BaseTreeItemEntity>();

		StringBuilder sbfilter = new StringBuilder();

		sbfilter.append("a.bstopflag=0");
		
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select a.iclassid,b.ccoursecname,a.icourseid,a.ccoursename,a.ballowtest,a.ihadbuy,a.itotalprice,a.iretailprice from course as a,courseclass b where "+sbfilter.toString()+" and a.iclassid=b.iclassid and b.bstopflag=0 order by b.iindex,a.iclassid,a.iindex");
			int index = 1;
			// Rows for class 5 (courses A and B) and then class 7 (course C) give: class 5, A, B,
			// class 7, C, with indexes 1 to 5.
			int preclass = 0;
			int curclass;
			while (cur.moveToNext()) {
				curclass = cur.getInt(cur.getColumnIndex("iclassid"));
				if (curclass != preclass){
					BaseTreeItemEntity item = new BaseTreeItemEntity();
					item.setKey(cur.getString(cur.getColumnIndex("iclassid")));
					item.setName(cur.getString(cur.getColumnIndex("ccoursecname")));
					item.setGrade(1);
					item.setIndex(index++);
					lst.add(item);
					preclass = curclass;
				}
				BaseTreeItemEntity item = new BaseTreeItemEntity();
				item.setKey(cur.getString(cur.getColumnIndex("icourseid")));
				item.setName(cur.getString(cur.getColumnIndex("ccoursename")));
				item.setGrade(2);
				item.setIndex(index++);
				lst.add(item);
			}
			
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;	
		
	}
	
	/**
	 * Marks the course as removed (-1) and clears its key, so the "my courses" filter in
	 * LoadCourseList no longer selects it.
	 */
	public void RemoveItemFromMyCourse(int courseId)
	{
		ExecuteNonQuery("update course set ihadbuy=-1,cbuykey='' where icourseid="+String.valueOf(courseId));
	}
	
	/**
	 * Returns the cached logo for a class id, or null for an empty id. A cache miss reloads the
	 * whole table once and tries again. A class with no image therefore causes a reload on every
	 * call.
	 */
	private Bitmap GetClassImage(String classId)
	{
		Bitmap bmp = null;
		
		if (StringUtil.isEmpty(classId)) return bmp;
		
		// The first use fills the cache. Later misses replace the whole map with a fresh load
		// instead of adding single entries.
		if (hmClassImage == null) {
			hmClassImage = LoadTableImageList("courseclass");
			bmp = hmClassImage.get(classId);
		}
		else
		{
			bmp = hmClassImage.get(classId);
			if (bmp == null)
			{
				hmClassImage = LoadTableImageList("courseclass");
				bmp = hmClassImage.get(classId);
			}
		}		
		return bmp;
	}
	
	/**
	 * Collects the banner images stored under sys_cussetting whose source id starts with
	 * pphoneimage, in source-id order. Blobs that do not decode are left out, so the list can be
	 * shorter than the row count.
	 */
	public ArrayList<Bitmap> LoadPhotoADImage()
	{
		ArrayList<Bitmap> alBmp = new ArrayList<Bitmap>();
		
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select pimage from sys_tableimage where ctblname='sys_cussetting' and csourceid like 'pphoneimage%' order by csourceid");
			Bitmap bmp;			
			while (cur.moveToNext()) {
				bmp = TypeConvert.BytesToBimap(cur.getBlob(cur.getColumnIndex("pimage")));
				if (bmp != null)
					alBmp.add(bmp);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return alBmp;
	}
	
	/**
	 * Maps csourceid to a decoded bitmap for every image row of the given table. Rows whose blob
	 * does not decode are skipped. The table name is pasted inside quotes.
	 */
	public HashMap<String, Bitmap> LoadTableImageList(String tableName)
	{
		HashMap<String, Bitmap> hmBmp = new HashMap<String, Bitmap>();
		
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select csourceid,pimage from sys_tableimage where ctblname='"+tableName+"'");
			Bitmap bmp;
			String sourceid;
			while (cur.moveToNext()) {
				sourceid = cur.getString(cur.getColumnIndex("csourceid"));
				bmp = TypeConvert.BytesToBimap(cur.getBlob(cur.getColumnIndex("pimage")));
				if (bmp != null)
					hmBmp.put(sourceid, bmp);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return hmBmp;
	}
	
	/**
	 * Tells whether a chapter has no child chapter of the same course and type. If the chapter id
	 * is not found, result stays true.
	 */
	public boolean CheckChapterIsEndGrade(int chapterId)
	{
		boolean result = true;
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select icourseid,cchaptercode,itype from coursechapter where ichapterid="+String.valueOf(chapterId));
			String chapterCode;
			int courseId;
			int type;
			if (cur.moveToNext()) {
				courseId = cur.getInt(0);
				chapterCode = cur.getString(1);
				type = cur.getInt(2);
				// The first cursor is closed and set to null before the scalar query runs, so the
				// finally block does not close it a second time.
				cur.close();cur = null;
				// In LIKE, '_' matches exactly one character, so code "0102" matches child
				// "010201" but not "0102" itself. An empty scalar result means no child was found.
				result = StringUtil.isEmpty(ExecuteScalar("select 0 from coursechapter where icourseid="+String.valueOf(courseId)+" and cchaptercode like '"+chapterCode+"_%' and itype="+String.valueOf(type)));
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}		
		return result;
	}
	
	public List<CourseChapterEntity> LoadCourseChapterList(int courseId, int courseType, int parentChapterId, boolean showSubjectCount, String filterSql){
		return LoadCourseChapterList(courseId, courseType, parentChapterId, showSubjectCount, false, filterSql);
	}
	
	/**
	 * Returns the id of the first active chapter of the course whose name equals the given text
	 * exactly.
	 */
	public int GetChapterIdOfKaoQianYaTi(int courseId, int courseType, String kaoQianYaTiName){
		return TypeConvert.ToInt(ExecuteScalar("select ichapterid from coursechapter where icourseid="+String.valueOf(courseId)+" and cchaptername='"+kaoQianYaTiName+"' and bstopflag=0 limit 1"));
	}
	
	public List<CourseChapterEntity> LoadCourseChapterList(int courseId, int courseType, int parentChapterId, boolean showSubjectCount,boolean showAnswerCount, String filterSql){
		return LoadCourseChapterList(courseId, courseType, parentChapterId, showSubjectCount, showAnswerCount, filterSql, 0);
	}	
	
	/**
	 * Loads one level of chapters with a memo for each. When parentChapterId is positive, the
	 * parent's code, type and grade select its children. Otherwise the top-level grades are worked
	 * out. showAnswerCount adds answered and correct statistics, and showMemoType picks the memo
	 * layout.
	 */
	public List<CourseChapterEntity> LoadCourseChapterList(int courseId, int courseType, int parentChapterId, boolean showSubjectCount,boolean showAnswerCount, String filterSql, int showMemoType){
		List<CourseChapterEntity> lst = new ArrayList<CourseChapterEntity>();

		String parentChapterCode = "";
		int parentChapterType = 0;
		int grade = 0;
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			
			// The parent row supplies a code prefix and a type for the child query. The children's
			// grade is the parent's grade plus one.
			if (parentChapterId > 0)
			{
				//查询父级的级别
				cur = ExecuteDataReader("select cchaptercode,itype,igrade from coursechapter where ichapterid="+String.valueOf(parentChapterId));
				if (cur.moveToNext())
				{
					parentChapterCode = cur.getString(0);
					parentChapterType = cur.getInt(1);
					grade = cur.getInt(2) + 1;
				}
				if (cur != null)
					cur.close();
			}	
			else
			{
				// When the smallest grade of type-0 chapters is above 0, the top level is taken as
				// each type's smallest grade, plus any grade-0 rows. When it is 0, grade stays 0
				// and the query below uses igrade=0.
				int mingrade0 = TypeConvert.ToInt(ExecuteScalar("select min(igrade) from coursechapter where icourseid="+String.valueOf(courseId)+" and itype=0 and bstopflag=0"));
				if (mingrade0 > 0)
				{
					if (filterSql.length()>0) filterSql += " and ";
					int mingrade1 = TypeConvert.ToInt(ExecuteScalar("select min(igrade) from coursechapter where icourseid="+String.valueOf(courseId)+" and itype=1 and bstopflag=0"));
					// AND binds tighter than OR. With mingrade0 = 1 and mingrade1 = 2 this gives
					// (itype=0 and igrade=1 or itype=1 and igrade=2 or igrade=0).
					filterSql += "(itype=0 and igrade="+String.valueOf(mingrade0)+" or itype=1 and igrade="+String.valueOf(mingrade1)+" or igrade=0)";
				}
			}
			
			// When filterSql is non-empty it replaces the igrade condition. A caller filter with a
			// positive parentChapterId can therefore return deeper descendants as well as direct
			// children.
			cur = ExecuteDataReader("select ichapterid,cchaptercode,cchaptername,icount,ballowtest,bendgrade,itype from coursechapter where icourseid="+String.valueOf(courseId)
					+(parentChapterId > 0 ? (" and cchaptercode like '"+parentChapterCode+"%' and itype="+String.valueOf(parentChapterType)) : "")
					+ " and bstopflag=0"
					+(filterSql.length() >0 ? " and "+filterSql : " and igrade="+String.valueOf(grade))
					+" order by itype,cchaptercode");
			int totalcount;
			int answercount;
			int correctrate;
			Cursor curCount;
			while (cur.moveToNext()) {
				CourseChapterEntity item = new CourseChapterEntity();
				item.setChapterid(cur.getInt(cur.getColumnIndex("ichapterid")));
				item.setChaptercode(cur.getString(cur.getColumnIndex("cchaptercode")));
				item.setChaptername(cur.getString(cur.getColumnIndex("cchaptername")));
				item.setType(cur.getInt(cur.getColumnIndex("itype")));
				// A positive courseType allows testing on every chapter. Otherwise each chapter's
				// ballowtest flag decides.
				if (courseType > 0)
					item.setAllowtest(true);
				else
					item.setAllowtest(cur.getInt(cur.getColumnIndex("ballowtest")) == 1);
				item.setEndgrade(cur.getInt(cur.getColumnIndex("bendgrade")) == 1);
				
				// Each chapter runs one extra statistics query while the main cursor stays open.
				// cmyanswer>'' counts a subject as answered only when its answer text is
				// non-empty.
				if (showAnswerCount) {
					//统计总题数，已做题数和正确率
					totalcount = 0;
					// This is the global CommonSetting.CourseType, not the courseType parameter.
					// When it is positive, the queries also return a total count.
					if (CommonSetting.CourseType>0) {
						if (item.isEndgrade())
							curCount = ExecuteDataReader("select count(*) icount,sum(case when cmyanswer>'' then 1 else 0 end) ianswercount,sum(case when cmyanswer>'' and bcorrect=1 then 1 else 0 end) icorrectcount from coursesubject where ichapterid="+String.valueOf(item.getChapterid())+" and bstopflag=0");
						else
							curCount = ExecuteDataReader("select sum(b.icount) icount,sum(b.ianswercount) ianswercount,sum(b.icorrectcount) icorrectcount from coursechapter a,(select ichapterid, count(*) icount,sum(case when cmyanswer>'' then 1 else 0 end) ianswercount,sum(case when cmyanswer>'' and bcorrect=1 then 1 else 0 end) icorrectcount from coursesubject where icourseid="+String.valueOf(courseId)+" and bstopflag=0 group by ichapterid) b where a.ichapterid=b.ichapterid and a.cchaptercode like '"+item.getChaptercode()+"%' and a.itype="+String.valueOf(item.getType()));
					}
					else if (item.isEndgrade())
						curCount = ExecuteDataReader("select count(*) ianswercount,sum(case when bcorrect=1 then 1 else 0 end) icorrectcount from coursesubject where ichapterid="+String.valueOf(item.getChapterid())+" and cmyanswer>'' and bstopflag=0");
					else
						curCount = ExecuteDataReader("select sum(b.icount) ianswercount,sum(b.icorrectcount) icorrectcount from coursechapter a,(select ichapterid, count(*) icount,sum(case when bcorrect=1 then 1 else 0 end) icorrectcount from coursesubject where icourseid="+String.valueOf(courseId)+" and cmyanswer>'' and bstopflag=0 group by ichapterid) b where a.ichapterid=b.ichapterid and a.cchaptercode like '"+item.getChaptercode()+"%' and a.itype="+String.valueOf(item.getType()));
					answercount = 0;
					correctrate = 0;
					try {
						if (curCount.moveToNext()){
							if (CommonSetting.CourseType>0)
								totalcount = curCount.getInt(curCount.getColumnIndex("icount"));
							answercount = curCount.getInt(curCount.getColumnIndex("ianswercount"));
							if (answercount >0){
								// Integer percentage, rounded down. For example, 7 correct out of
								// 9 answered gives 700 / 9 = 77. It stays 0 when nothing is
								// answered.
								correctrate = curCount.getInt(curCount.getColumnIndex("icorrectcount"))*100/answercount;
							}
						}
					}finally {
						if (curCount != null)
							curCount.close();
					}
					// Memo type 0 is one HTML line with red counts. Type 1 uses a compact
					// "answered/total" line for branch chapters and the HTML line for end grades.
					// Any other value leaves the memo unset.
					if (showMemoType == 0) {
						// Without a total from the statistics query, the chapter's own icount
						// column is shown as the total.
						item.setMemo("已做<font color='red'>"+String.valueOf(answercount)+"</font>题,共<font color='red'>"+ (totalcount>0 ? totalcount : cur.getString(cur.getColumnIndex("icount")))+"</font>题,正确率<font color='red'>"+String.valueOf(correctrate)+"%</font>");
					}
					else if (showMemoType == 1){
						if (!item.isEndgrade())
							item.setMemo(String.valueOf(answercount)+"/"+ (totalcount>0 ? totalcount : cur.getString(cur.getColumnIndex("icount")))+" 道题 &nbsp;&nbsp;&nbsp;&nbsp; 正确率:"+String.valueOf(correctrate)+"%");
						else
							item.setMemo("已做<font color='red'>"+String.valueOf(answercount)+"</font>题,共<font color='red'>"+ (totalcount>0 ? totalcount : cur.getString(cur.getColumnIndex("icount")))+"</font>题 &nbsp;&nbsp;&nbsp;&nbsp;正确率<font color='red'>"+String.valueOf(correctrate)+"%</font>");
					}
				}
				else
					item.setMemo("共"+cur.getString(cur.getColumnIndex("icount"))+"题");
				// Count always comes from the chapter's icount column, even when the memo shows a
				// total computed from subjects.
				item.setCount(cur.getInt(cur.getColumnIndex("icount")));
				lst.add(item);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;		
	}	
	
	/**
	 * courseType 1 counts active subjects directly. Any other value sums icount over active
	 * end-grade chapters, which uses the counts stored on the chapters.
	 */
	public int GetCourseSubjectCount(int courseId, int courseType){
		int count = 0;
		if (courseType == 1)
			count = TypeConvert.ToInt(ExecuteScalar("select count(*) icount from coursesubject where icourseid="+String.valueOf(courseId)+" and bstopflag=0"));
		else
			count = TypeConvert.ToInt(ExecuteScalar("select sum(icount) from coursechapter where icourseid="+String.valueOf(courseId)+" and bendgrade=1 and bstopflag=0"));
		return count;
	}
	
	/**
	 * Returns a two-element list: answered subjects, then answered subjects marked correct. Both
	 * are 0 when the query gives no row.
	 */
	public List<Integer> GetCourseFinishCount(int courseId){
		Cursor cur = null;
		int finishcount = 0,correctcount = 0;
		List<Integer> lst = new ArrayList<Integer>();
		boolean mustClose = OpenReadDataBase();
		try {

			cur = ExecuteDataReader("select count(*) icount,sum(case when bcorrect=1 then 1 else 0 end) icorrectcount from coursesubject where icourseid="+String.valueOf(courseId)+" and cmyanswer>'' and bstopflag=0");
			if (cur.moveToNext()){
				finishcount = cur.getInt(cur.getColumnIndex("icount"));
				correctcount = cur.getInt(cur.getColumnIndex("icorrectcount"));
			}
			lst.add(finishcount);
			lst.add(correctcount);
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;
	}
	
	public List<String> LoadDistrict(){
		List<String> lst = new ArrayList<String>();

		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select cdcname from district order by cdccode");
			while (cur.moveToNext()) {
				lst.add(cur.getString(0));
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;	
	}
	
	/**
	 * For Test mode the query runs straight on coursesubject. Every other mode goes through
	 * BuildSelectSqlForSelectSubject with showType 2. That select list has the same seven columns
	 * read below, so the two paths produce the same items.
	 */
	public List<CourseSubjectExamEntity> LoadSubjectExamEntityList(int courseId, int chapterId, CourseSubjectUtil.SubjectShowTime showtime, String filtersql){
		List<CourseSubjectExamEntity> lst = new ArrayList<CourseSubjectExamEntity>();
		
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			String selectSql = "";
			if (showtime == CourseSubjectUtil.SubjectShowTime.Test) {
				selectSql = "select isubjectid,iscore,imyscore,iindex,canswer,cmyanswer,bcorrect from coursesubject a where icourseid="+String.valueOf(courseId)
						+ (chapterId >0 ? " and ichapterid="+String.valueOf(chapterId) : "")
						+ (StringUtil.isEmpty(filtersql) ? "" : " and "+filtersql)
						+ " and bstopflag=0 order by isubjecttype, iindex, isubjectid";
			}
			else {
				selectSql = BuildSelectSqlForSelectSubject(courseId, chapterId, showtime, 2, filtersql);
			}
			// An empty query gives an empty list, not null.
			if (selectSql.length() ==0 ) return lst;
			cur = ExecuteDataReader(selectSql);
			int index = 1;
			while (cur.moveToNext()) {
				CourseSubjectExamEntity item = new CourseSubjectExamEntity();
				item.setSubjectid(cur.getInt(cur.getColumnIndex("isubjectid")));
				item.setIndex(index++);
				item.setScore(cur.getDouble(cur.getColumnIndex("iscore")));
				item.setMyscore(cur.getDouble(cur.getColumnIndex("imyscore")));
				item.setAnswer(cur.getString(cur.getColumnIndex("canswer")));
				item.setMyanswer(cur.getString(cur.getColumnIndex("cmyanswer")));
				item.setCorrect(cur.getInt(cur.getColumnIndex("bcorrect")) != 0);
				lst.add(item);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;		
	}
	
	/**
	 * Scores, answers and correctness come from the paper's detail rows. Only the reference answer
	 * comes from coursesubject. Indexes run from 1 in subject-type order, then paper order.
	 */
	public List<CourseSubjectExamEntity> LoadSubjectExamEntityListFromPaper(int paperId, String filtersql){
		List<CourseSubjectExamEntity> lst = new ArrayList<CourseSubjectExamEntity>();
		
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select b.iindex,a.isubjecttype,a.isubjectid,a.csubjecttype,a.canswer,b.iscore,b.imyscore,b.cmyanswer,b.bcorrect from coursesubject a,simulationpaperdetail b where b.ipaperid="+String.valueOf(paperId)
					+ (StringUtil.isEmpty(filtersql) ? "" : " and "+filtersql)
					+ " and a.isubjectid=b.isubjectid  order by a.isubjecttype, b.iindex,b.id");
			int index = 1;
			while (cur.moveToNext()) {
				CourseSubjectExamEntity item = new CourseSubjectExamEntity();
				item.setSubjectid(cur.getInt(cur.getColumnIndex("isubjectid")));
				item.setIndex(index++);
				item.setScore(cur.getDouble(cur.getColumnIndex("iscore")));
				item.setMyscore(cur.getDouble(cur.getColumnIndex("imyscore")));
				item.setAnswer(cur.getString(cur.getColumnIndex("canswer")));
				item.setMyanswer(cur.getString(cur.getColumnIndex("cmyanswer")));
				item.setCorrect(cur.getInt(cur.getColumnIndex("bcorrect")) != 0);
				lst.add(item);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;		
	}
	
	/**
	 * Returns string counts under the keys itotalcount, ifinishcount and icorrectcount. The map
	 * stays empty if no row comes back.
	 */
	public HashMap<String, String> LoadSubjectSumitResultForTest(int chapterId)
	{
		HashMap<String, String> hmResult = new HashMap<String, String>();
		
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select count(*) itotalcount,sum(case when cmyanswer>'' then 1 else 0 end) ifinishcount,sum(case when cmyanswer>'' and bcorrect=1 then 1 else 0 end) icorrectcount from coursesubject where ichapterid="+String.valueOf(chapterId) + " and bstopflag=0");
			if (cur.moveToNext()) {
				hmResult.put("itotalcount", cur.getString(0));
				hmResult.put("ifinishcount", cur.getString(1));
				hmResult.put("icorrectcount", cur.getString(2));
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return hmResult;		
	}
	
	/**
	 * The error, collect and note modes reuse the shared builder with showType 0, which selects
	 * ids only. Other modes list active subjects in chapter, type, index, id order.
	 */
	public List<Integer> LoadSubjectIdList(int courseId, int chapterId, CourseSubjectUtil.SubjectShowTime showtime, String filtersql){
		List<Integer> lst = new ArrayList<Integer>();
		
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			String selectSql = "";
			if (showtime == CourseSubjectUtil.SubjectShowTime.TestInError || showtime == CourseSubjectUtil.SubjectShowTime.TestInCollect || showtime == CourseSubjectUtil.SubjectShowTime.TestInWriteNote) {
				selectSql = BuildSelectSqlForSelectSubject(courseId, chapterId, showtime, 0, filtersql);
			}
			else {
				selectSql = "select isubjectid from coursesubject a where icourseid="+String.valueOf(courseId)
						+ (chapterId >0 ? " and ichapterid="+String.valueOf(chapterId) : "")
						+ (StringUtil.isEmpty(filtersql) ? "" : " and "+filtersql)
						+ " and bstopflag=0 order by ichapterid,isubjecttype, iindex, isubjectid";
			}
			// Returns null, not an empty list, when the built query text is empty. Callers must
			// handle both.
			if (selectSql.length() ==0 ) return null;
			cur = ExecuteDataReader(selectSql);
			while (cur.moveToNext()) {
				lst.add(cur.getInt(cur.getColumnIndex("isubjectid")));
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;		
	}
	
	/**
	 * Finds a neighbouring subject inside a chapter. The current subject's type and index set the
	 * lower bounds (direct 1) or upper bounds (otherwise). The current id is excluded. The first
	 * row in ascending type, index, id order is returned, and no row converts through ToInt.
	 */
	public int GetNextSubjectId(int chapterId, int curSubjectId, int direct)
	{
		int subjecttype= 0;
		int index = 0;
		// With no current subject, type and index stay 0. The forward search then starts from the
		// beginning of the chapter.
		if (curSubjectId >0 ){
			subjecttype = TypeConvert.ToInt(ExecuteScalar("select isubjecttype from coursesubject where isubjectid="+String.valueOf(curSubjectId)));
			index = TypeConvert.ToInt(ExecuteScalar("select iindex from coursesubject where isubjectid="+String.valueOf(curSubjectId)));
		}
		StringBuilder sb = new StringBuilder();
		sb.append("select isubjectid from coursesubject where ichapterid=");
		sb.append(chapterId);
		if (direct == 1)
		{
			sb.append(" and isubjecttype>=" + String.valueOf(subjecttype));
			sb.append(" and iindex>=" + String.valueOf(index));
		}
		else
		{
			sb.append(" and isubjecttype<=" + String.valueOf(subjecttype));
			sb.append(" and iindex<=" + String.valueOf(index));
		}
		if (curSubjectId >0){
			sb.append(" and isubjectid<>" + String.valueOf(curSubjectId));
		}
		sb.append(" and bstopflag=0 order by isubjecttype, iindex,isubjectid limit 1");
		
		return TypeConvert.ToInt(ExecuteScalar(sb.toString()));		
	}
	
	/**
	 * Loads one full subject, or returns null when the id is not found. Title and description are
	 * stored encrypted and decrypted here, while question and answer are read as stored.
	 */
	public CourseSubjectEntity LoadSubjuectInfo(int subjectId) throws Exception
	{
		Cursor cur = null;
		CourseSubjectEntity item = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select * from coursesubject where isubjectid="+String.valueOf(subjectId));
			if (cur.moveToNext()){
				item = new CourseSubjectEntity();
				item.setSubjectid(cur.getInt(cur.getColumnIndex("isubjectid")));
				item.setCourseid(cur.getInt(cur.getColumnIndex("icourseid")));
				item.setChapterid(cur.getInt(cur.getColumnIndex("ichapterid")));
				item.setSubjecttype(cur.getInt(cur.getColumnIndex("isubjecttype")));
				item.setChaptertype(cur.getInt(cur.getColumnIndex("ichaptertype")));
				item.setIndex(cur.getInt(cur.getColumnIndex("iindex")));
				item.setScore(cur.getDouble(cur.getColumnIndex("iscore")));
				// A missing or non-positive score falls back to the per-type default held in
				// sys_cussetting.
				if (item.getScore() <=0)
					item.setScore(GetSubjectDefaultScore(item.getSubjecttype()));
				item.setMyscore(cur.getDouble(cur.getColumnIndex("imyscore")));
				item.setTitle(EncryptUtil.Decrypt(cur.getString(cur.getColumnIndex("ctitle"))));
				item.setQuestion(cur.getString(cur.getColumnIndex("cquestion")));
				item.setAnswer(cur.getString(cur.getColumnIndex("canswer")));
				item.setMyanswer(cur.getString(cur.getColumnIndex("cmyanswer")));
				item.setAnswercount(cur.getInt(cur.getColumnIndex("ianswercount")));
				item.setDescription(EncryptUtil.Decrypt(cur.getString(cur.getColumnIndex("cdescription"))));
				item.setPicquestion(cur.getInt(cur.getColumnIndex("bpicquestion")) != 0);
				item.setPicanswer(cur.getInt(cur.getColumnIndex("bpicanswer")) != 0);
				item.setCollect(cur.getInt(cur.getColumnIndex("bcollect")) != 0);
				item.setStopflag(cur.getInt(cur.getColumnIndex("bstopflag")) != 0);
				item.setChangedate(TypeConvert.toDate(cur.getString(cur.getColumnIndex("dchangedate"))));
				item.setRich(cur.getInt(cur.getColumnIndex("brich")) == 0 ? false : true);
				item.setSubjecttypestring(cur.getString(cur.getColumnIndex("csubjecttype")));
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return item;
	}
	
	/**
	 * Combines a paper's detail row (index, my answer, correctness, scores) with the subject's
	 * text. Unlike LoadSubjuectInfo there is no default-score fallback, and course, chapter and
	 * collect fields stay unset.
	 */
	public CourseSubjectEntity LoadSubjuectInfoOfPaper(int paperId, int subjectId) throws Exception
	{
		Cursor cur = null;
		CourseSubjectEntity item = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select a.isubjectid,a.iindex,a.cmyanswer,a.bcorrect,a.iscore,a.imyscore,b.isubjecttype,b.ctitle,b.cquestion,b.canswer,b.ianswercount,b.cdescription,b.bpicquestion,b.bpicanswer,b.brich,b.csubjecttype "
					+"from simulationpaperdetail a, coursesubject b where a.ipaperid="+String.valueOf(paperId)+" and a.isubjectid="+String.valueOf(subjectId)+" and a.isubjectid=b.isubjectid");
			if (cur.moveToNext()){
				item = new CourseSubjectEntity();
				item.setSubjectid(cur.getInt(cur.getColumnIndex("isubjectid")));
				item.setSubjecttype(cur.getInt(cur.getColumnIndex("isubjecttype")));
				item.setIndex(cur.getInt(cur.getColumnIndex("iindex")));
				item.setScore(cur.getDouble(cur.getColumnIndex("iscore")));
				item.setMyscore(cur.getDouble(cur.getColumnIndex("imyscore")));
				item.setTitle(EncryptUtil.Decrypt(cur.getString(cur.getColumnIndex("ctitle"))));
				item.setQuestion(cur.getString(cur.getColumnIndex("cquestion")));
				item.setAnswer(cur.getString(cur.getColumnIndex("canswer")));
				item.setMyanswer(cur.getString(cur.getColumnIndex("cmyanswer")));
				item.setAnswercount(cur.getInt(cur.getColumnIndex("ianswercount")));
				item.setDescription(EncryptUtil.Decrypt(cur.getString(cur.getColumnIndex("cdescription"))));
				item.setPicquestion(cur.getInt(cur.getColumnIndex("bpicquestion")) != 0);
				item.setPicanswer(cur.getInt(cur.getColumnIndex("bpicanswer")) != 0);
				item.setRich(cur.getInt(cur.getColumnIndex("brich")) == 0 ? false : true);
				item.setSubjecttypestring(cur.getString(cur.getColumnIndex("csubjecttype")));
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return item;
	}
	
	public void ClearSubjectMyAnswer(int courseId)
	{
		ExecuteNonQuery("update coursesubject set cmyanswer='',bcorrect=0 where icourseid="+String.valueOf(courseId));
	}
	
	public void ClearSubjectMyAnswer(int courseId, int chapterId)
	{
		ExecuteNonQuery("update coursesubject set cmyanswer='',bcorrect=0 where icourseid="+String.valueOf(courseId)+" and ichapterid="+String.valueOf(chapterId));
	}
	
	/**
	 * danswerdate is stamped by the database time function. The error-period buckets and the
	 * review windows further down use it.
	 */
	public void UpdateSubjectMyAnswerAndDate(int subjectId, String myAnswer, boolean isCorrect)
	{
		ExecuteNonQuery("update coursesubject set cmyanswer='"+StringUtil.RepairStringInSQL(myAnswer)+"',bcorrect="+GetBooleanValueInSql(isCorrect)+",danswerdate="+ServerTimeFunctionName()+" where isubjectid="+String.valueOf(subjectId));
	}
	
	public void UpdateSubjectMyAnswerAndDate(int subjectId, String myAnswer, boolean isCorrect, double myscore)
	{
		// myscore is written with pattern 0.##, so 2.5 becomes 2.5 and 3.0 becomes 3.
		ExecuteNonQuery("update coursesubject set cmyanswer='"+StringUtil.RepairStringInSQL(myAnswer)+"',bcorrect="+GetBooleanValueInSql(isCorrect)+",imyscore="+TypeConvert.toString(myscore,"0.##")+",danswerdate="+ServerTimeFunctionName()+" where isubjectid="+String.valueOf(subjectId));
	}
	
	/**
	 * Unlike the two methods above, this also clears the answer date and my score, so the subjects
	 * leave the date-based error views as well.
	 */
	public void ClearSubjectMyAnswerAndDate(int courseId)
	{
		ExecuteNonQuery("update coursesubject set cmyanswer='',bcorrect=0,danswerdate=null,imyscore=0 where icourseid="+String.valueOf(courseId));
	}
	
	public void UpdateCourseTestSelectChapter(int courseId, int chapterId)
	{
		ExecuteNonQuery("update course set iselectchapterid="+String.valueOf(chapterId)+" where icourseid="+String.valueOf(courseId));
	}
	
	public void UpdateCourseTestSubjectId(int courseId, int subjectId)
	{
		ExecuteNonQuery("update course set itestsubjectid="+String.valueOf(subjectId)+" where icourseid="+String.valueOf(courseId));
	}
	
	/**
	 * Type 0 keeps the last subject in the course row. Other types go to a custom setting keyed by
	 * type and course. For example, type 2 of course 15 uses the key tessubjectid2_15.
	 * GetCourseLastTestSubjectId(int, int) reads the same places.
	 */
	public void UpdateCourseTestSubjectId(int courseId, int doSubjectType, int subjectId){
		if (doSubjectType == 0)
			ExecuteNonQuery("update course set itestsubjectid="+String.valueOf(subjectId)+" where icourseid="+String.valueOf(courseId));
		else
		{
			CusSettingUtil dal = new CusSettingUtil();
			dal.setValue("tessubjectid"+String.valueOf(doSubjectType)+"_"+String.valueOf(courseId), String.valueOf(subjectId));
		}
	}
	
	/**
	 * Saves chapter, mode and subject in a single update, so a resumed test gets all three values
	 * together.
	 */
	public void UpdateCourseTestState(int courseId, int chapterId, int mode, int subjectId)
	{
		ExecuteNonQuery("update course set iselectchapterid="+String.valueOf(chapterId)
				+",itestmode="+String.valueOf(mode)
				+",itestsubjectid="+String.valueOf(subjectId)
				+" where icourseid="+String.valueOf(courseId));
	}
	
	public int GetCourseLastTestSubjectId(int courseId)
	{
		return TypeConvert.ToInt(ExecuteScalar("select itestsubjectid from course where icourseid="+String.valueOf(courseId)));
	}
	
	public int GetCourseLastTestSubjectId(int courseId, int doSubjectType)
	{
		int subjectId = 0;
		if (doSubjectType == 0)
			subjectId = TypeConvert.ToInt(ExecuteScalar("select itestsubjectid from course where icourseid="+String.valueOf(courseId)));
		else {
			CusSettingUtil dal = new CusSettingUtil();
			subjectId = TypeConvert.ToInt(dal.getValue("tessubjectid"+String.valueOf(doSubjectType)+"_"+String.valueOf(courseId)));			
		}
		return subjectId;
	}
	
	public int GetCourseTestSelectChapter(int courseId)
	{
		return TypeConvert.ToInt(ExecuteScalar("select iselectchapterid from course where icourseid="+String.valueOf(courseId)));
	}
	
	/**
	 * Marks the subject remembered and stamps drememberdate with the database time function.
	 * DoCancelRememberSubject sets the flag to 0 and the date to null.
	 */
	public void DoRememberSubject(int subjectId)
	{
		ExecuteNonQuery("update coursesubject set bremember="+GetBooleanValueInSql(true)+",drememberdate="+ServerTimeFunctionName()+" where isubjectid="+String.valueOf(subjectId));
	}
	
	public void DoCancelRememberSubject(int subjectId)
	{
		ExecuteNonQuery("update coursesubject set bremember=0,drememberdate=null where isubjectid="+String.valueOf(subjectId));
	}
	
	public void DoCollectSubject(int subjectId)
	{
		ExecuteNonQuery("update coursesubject set bcollect="+GetBooleanValueInSql(true)+",drememberdate="+ServerTimeFunctionName()+" where isubjectid="+String.valueOf(subjectId));
	}
	
	public void DoDeleteCollectSubject(int subjectId)
	{
		ExecuteNonQuery("update coursesubject set bcollect=0 where isubjectid="+String.valueOf(subjectId));
	}
	
	/**
	 * Last subject passed to the wrong-count methods on this instance. It stops a repeated call
	 * for the same subject from changing iwrong twice.
	 */
	int preDoSubjectId = 0;
	public void DoDeleteWrongSubject(int subjectId)
	{
		DoDeleteWrongSubject(subjectId, true);
	}
	
	/**
	 * iwrong keeps its size as the number of times the subject was answered wrong. A positive
	 * value means the subject is in the wrong list, and a negative value means it was removed but
	 * keeps its history. With clearWrongcount the value is set to 0. Otherwise the sign is
	 * flipped.
	 */
	public void DoDeleteWrongSubject(int subjectId, boolean clearWrongcount)
	{
		int wrong = TypeConvert.ToInt(ExecuteScalar("select iwrong from coursesubject where isubjectid="+String.valueOf(subjectId)));
		// Repeating the call for the same subject when it is already removed or zero does nothing.
		if (preDoSubjectId == subjectId && wrong <=0) return;
		if (clearWrongcount)
		{
			if (wrong != 0)
				ExecuteNonQuery("update coursesubject set iwrong=0 where isubjectid="+String.valueOf(subjectId));
		}
		else {
			if (wrong > 0)
				ExecuteNonQuery("update coursesubject set iwrong="+String.valueOf(-wrong+(preDoSubjectId == subjectId ? -1 : 0))+" where isubjectid="+String.valueOf(subjectId));
		}
		preDoSubjectId = subjectId;
	}
	
	/**
	 * Records another wrong answer. The absolute value plus one also puts a removed subject back
	 * in the list: -2 becomes 3, and 0 becomes 1.
	 */
	public void DoAddWrongSubjectCount(int subjectId)
	{
		int wrong = TypeConvert.ToInt(ExecuteScalar("select iwrong from coursesubject where isubjectid="+String.valueOf(subjectId)));
		// Skips the update when this instance already handled the same subject and it is already
		// positive.
		if (preDoSubjectId == subjectId && wrong > 0) return;
		ExecuteNonQuery("update coursesubject set iwrong="+String.valueOf(Math.abs(wrong)+1)+" where isubjectid="+String.valueOf(subjectId));
		preDoSubjectId = subjectId;		
	}
	
	/**
	 * 创建新的交换数据任务
	 */
	public boolean CreateNewExchangeTask(String itemName, String itemPrimaryValue, String datenow, int action)
	{
		// Adds a sync task only when none exists yet for the same primary value, item name and
		// action, so repeated edits queue one task. If an index named
		// sys_exchangeclienttask_citemname exists, it is dropped before the insert.
		String existingValue = ExecuteScalar("select cprimaryvalue from sys_exchangeclienttask where cprimaryvalue='"+itemPrimaryValue+"' and citemname='"+itemName+"' and iaction="+String.valueOf(action));
		if (StringUtil.isEmpty(existingValue))
		{
			//删除同名索引
			if (ExistIndex("sys_exchangeclienttask_citemname"))
				ExecuteNonQuery("drop index sys_exchangeclienttask_citemname");
			
			// The task records the change time passed in and the logged-in user name from
			// CommonSetting.
			String insertSql = "insert into sys_exchangeclienttask(cprimaryvalue,citemname,iaction,dchangedate,cmaker) values ('"+itemPrimaryValue+"','"+itemName+"',"+String.valueOf(action)+",'"+datenow+"','"+CommonSetting.loginUserName+"')";
			ExecuteNonQuery(insertSql);
		}
		// Returns true whether or not a row was inserted.
		return true;
	}
	
	/**
	 * Loads every note of the subject with its id, text and change time formatted for display.
	 */
	public List<WriteNoteEntity> LoadMySubjectNoteList(int subjectId)
	{
		List<WriteNoteEntity> lst = new ArrayList<WriteNoteEntity>();
		
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select id,cnotetext,dchangedate from cs_writenote where isubjectid="+String.valueOf(subjectId));
			while (cur.moveToNext()){
				WriteNoteEntity item = new WriteNoteEntity();
				item.setId(cur.getInt(cur.getColumnIndex("id")));
				item.setNotetext(cur.getString(cur.getColumnIndex("cnotetext")));
				item.setChangedate(TypeConvert.toDateTimeString(cur.getString(cur.getColumnIndex("dchangedate"))));
				lst.add(item);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;
	}
	
	public String GetWriteNoteText(int noteId){
		return ExecuteScalar("select cnotetext from cs_writenote where id="+String.valueOf(noteId));
	}
	
	/**
	 * Adds a note only while the subject has fewer than three. At three the method throws before
	 * any transaction starts.
	 */
	public void WriteSubjectNote(int subjectid, String noteText) throws Exception
	{
		//检查一个题目最多只能写3个笔记
		if ( TypeConvert.ToInt(ExecuteScalar("select count(*) from cs_writenote where isubjectid="+String.valueOf(subjectid))) >= 3)
			throw new Exception("一个题目不能添加超过3个的笔记！");
		
		//保存笔记
		String datenow = GetDateNow();
		// The insert and its sync task run in one transaction, so a failure leaves neither.
		BeginTran();
		try {
			ExecuteNonQuery("insert into cs_writenote(isubjectid,cnotetext,dchangedate) values ("+String.valueOf(subjectid)+",'"+ StringUtil.RepairStringInSQL(noteText)+"','"+datenow+"')");
			// last_insert_rowid returns the id just inserted on the same connection. It becomes
			// the sync task's primary value with action 0.
			long id = TypeConvert.ToLng(ExecuteScalar("select last_insert_rowid()"));
			if (id > 0)
				CreateNewExchangeTask("cs_writenote", String.valueOf(id), datenow, 0);			
			CommitTran();
		}catch(Exception x){
			RollbackTran();
			throw x;
		}
	}
	
	/**
	 * Updates the note text and change time, then queues a sync task with action 1. Both steps run
	 * in one transaction.
	 */
	public void ModifySubjectNote(int oldid, String noteText) throws Exception
	{
		//保存笔记
		String datenow = GetDateNow();
		BeginTran();
		try {
			ExecuteNonQuery("update cs_writenote set cnotetext='"+StringUtil.RepairStringInSQL(noteText)+"',dchangedate='"+datenow+"' where id="+String.valueOf(oldid));
			CreateNewExchangeTask("cs_writenote", String.valueOf(oldid), datenow, 1);			
			CommitTran();
		}catch(Exception x){
			RollbackTran();
			throw x;
		}
	}
	
	/**
	 * Keeps at most one error report per subject. The existing id is looked up before the
	 * transaction. Then the report is either inserted and given its new row id, or updated in
	 * place. In both cases an action-1 sync task is queued.
	 */
	public void WriteSubjectError(int subjectid, int errorType, String errorText) throws Exception
	{
		String datenow = GetDateNow();
		long id = TypeConvert.ToLng(ExecuteScalar("select id from cs_writeerror where isubjectid="+String.valueOf(subjectid)));
		BeginTran();
		try {
			if (id <= 0){
				ExecuteNonQuery("insert into cs_writeerror(isubjectid,ierrortype,cerrortext,dchangedate) values ("+String.valueOf(subjectid)+","+String.valueOf(errorType)+",'"+StringUtil.RepairStringInSQL(errorText)+"','"+datenow+"')");
				id = TypeConvert.ToLng(ExecuteScalar("select last_insert_rowid()"));
			}
			else {
				ExecuteNonQuery("update cs_writeerror set ierrortype="+String.valueOf(errorType)+",cerrortext='"+StringUtil.RepairStringInSQL(errorText)+"',dchangedate='"+datenow+"' where id="+String.valueOf(id));
			}

			//创建交换数据任务
			if (id > 0)
				CreateNewExchangeTask("cs_writeerror", String.valueOf(id), datenow, 1);			
			CommitTran();
		}catch(Exception x){
			RollbackTran();
			throw x;
		}
		
	}
	
	/**
	 * Returns null when the subject has no error report. Otherwise the first matching row is
	 * returned.
	 */
	public WriteErrorEntity LoadSubjectError(int subjectid)
	{
		Cursor cur = null;
		WriteErrorEntity entity;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select * from cs_writeerror where isubjectid="+String.valueOf(subjectid));
			if (cur.moveToNext()){
				entity = new WriteErrorEntity();
				entity.setId(cur.getInt(cur.getColumnIndex("id")));
				entity.setErrortype(cur.getInt(cur.getColumnIndex("ierrortype")));
				entity.setErrortext(cur.getString(cur.getColumnIndex("cerrortext")));
				entity.setChangedate(TypeConvert.toDate(cur.getString(cur.getColumnIndex("dchangedate"))));
			}
			else
				return null;
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return entity;
	}
	
	/**
	 * Returns the course's own non-empty type label for a subject type, from its first matching
	 * subject.
	 */
	public String GetSubjectTypeNameInCourse(int courseId, int subjectType){
		return ExecuteScalar("select csubjecttype from coursesubject where icourseid="+String.valueOf(courseId)+" and isubjecttype="+String.valueOf(subjectType)+" and csubjecttype>'' "+" limit 1");
	}
	
	/**
	 * Reads the per-type default score from sys_cussetting under the name isubjectscore plus the
	 * type number.
	 */
	public int GetSubjectDefaultScore(int subjectType)
	{
		return TypeConvert.ToInt(ExecuteScalar("select cvalue from sys_cussetting where cname = 'isubjectscore"+String.valueOf(subjectType)+"'"));
	}
	
	public boolean ExistsSubjectTypeInCourse(int courseId, int subjectType){
		return !StringUtil.isEmpty(ExecuteScalar("select isubjecttype from coursesubject where icourseid="+String.valueOf(courseId)+" and isubjecttype="+String.valueOf(subjectType)+" limit 1"));
	}
	
	/**
	 * Returns one pre-selected item for each subject type that occurs in the course. The item's
	 * index is the type number, and its name is the course's own label or else the enum's name.
	 */
	public List<BaseItemEntity> LoadSubjectTypeListOfCourse(int courseId){
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		// The loop covers type numbers 0 up to the enum size minus two, so the last SubjectType
		// constant is never checked.
		int size = CourseSubjectUtil.SubjectType.values().length -1 ;
		// Opens the database once around the many scalar lookups in the loop and closes it
		// afterwards if this call opened it.
		boolean mustClose = OpenReadDataBase();
		try {
			String name;
			for (int i = 0; i < size; i++) {
				if (ExistsSubjectTypeInCourse(courseId, i)){
					name = GetSubjectTypeNameInCourse(courseId, i);
					if (StringUtil.isEmpty(name))
						name = CourseSubjectUtil.SubjectType.getName(i);
					BaseItemEntity item = new BaseItemEntity();
					item.setIndex(i);
					item.setName(name);
					item.setSelected(true);
					lst.add(item);
				}
			}
		}finally{
			if (mustClose) CloseDataBase();
		}
		
		return lst;
	}

	/**
	 * Lists active type-0 end-grade chapters, unselected, for picking paper sources. The item
	 * index holds the chapter id and the key holds the chapter code.
	 */
	public List<BaseItemEntity> LoadChapterListForCreatePaper(int courseId)
	{
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select ichapterid,icount,cchaptercode,cchaptername from coursechapter where icourseid="+String.valueOf(courseId)+" and itype=0 and bendgrade=1 and bstopflag=0 order by cchaptercode");
			while (cur.moveToNext()) {
				BaseItemEntity item = new BaseItemEntity();
				item.setIndex(cur.getInt(cur.getColumnIndex("ichapterid")));
				item.setKey(cur.getString(cur.getColumnIndex("cchaptercode")));
				item.setName(cur.getString(cur.getColumnIndex("cchaptername")));
				item.setMemo("共"+String.valueOf(cur.getInt(cur.getColumnIndex("icount")))+"题");
				item.setSelected(false);
				lst.add(item);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;
	}
	
	/**
	 * Builds a unique paper name from the current year, the course name and a fixed suffix,
	 * followed by a number.
	 */
	public String BuildNewPaperName(int courseId)
	{
		String courseName = getCourseName(courseId);
		Time t=new Time(); 
		t.setToNow(); 
		courseName = String.valueOf(t.year)+courseName+"全真模拟试题";
		// Numbering starts after the count of existing names with this prefix. With 3 such papers
		// it tries 4, and if "…4" already exists it tries 5, and so on until the lookup returns
		// null.
		int count = TypeConvert.ToInt(ExecuteScalar("select count(*) from simulationpaper where icourseid="+String.valueOf(courseId)+" and cpapername like '"+courseName+"%'"));
		int maxid = count + 1;
		while (ExecuteScalar("select 0 from simulationpaper where icourseid="+String.valueOf(courseId)+" and cpapername='"+courseName+String.valueOf(maxid)+"'")!= null){
			maxid++;
		}
		return courseName+String.valueOf(maxid);
	}
	
	/**
	 * 获取试卷各题目类型的数量
	 * @param courseId
	 * @return
	 */
	public String GetSubjectTypesOfPaper(int courseId)
	{
		// Returns an empty string when course has no ctypscount column. The column is checked
		// first so that the select does not fail.
		String ctypecount = "";
		if (ExistCol("course", "ctypscount"))
			ctypecount = ExecuteScalar("select ctypscount from course where icourseid="+String.valueOf(courseId));
		return ctypecount;
	}
	
	/**
	 * 模拟考试第一步：构建试卷前获取所有题目ID列表
	 * @param courseId
	 * @param filterSql
	 * @return
	 */
	public List<PaperSubjectIdListEntity> LoadSubjectIdListForBuildPaper(int courseId, String filterSql)
	{
		List<PaperSubjectIdListEntity> lst = new ArrayList<PaperSubjectIdListEntity>();
		
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			// Returns the candidate subjects for a paper: active subjects in active chapters,
			// narrowed by the optional filter. The filter may use a. for subjects and b. for
			// chapters. The GROUP BY makes each type, index and id combination appear once.
			cur = ExecuteDataReader("select a.isubjecttype,a.isubjectid from coursesubject a,coursechapter b where a.icourseid="+String.valueOf(courseId)
					+(filterSql.length() > 0 ? (" and "+filterSql) : "")
					+" and a.ichapterid=b.ichapterid and b.bstopflag=0 and a.bstopflag=0"
					+" group by a.isubjecttype, a.iindex, a.isubjectid");
			while (cur.moveToNext()) {
				PaperSubjectIdListEntity item = new PaperSubjectIdListEntity();
				item.setSubjectid(cur.getInt(cur.getColumnIndex("isubjectid")));
				item.setSubjecttype(cur.getInt(cur.getColumnIndex("isubjecttype")));
				lst.add(item);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;
	}
	
	/**
	 * 模拟考试第二步：构建试卷前计算各类题目的数量
	 * @param courseId
	 * @param totalScore
	 * @param typesScore
	 * @param typesCount
	 * @param filterSql
	 * @return
	 * @throws Exception 
	 */
	public List<PaperSubjectCountEntity> CalcSubjectCountForBeforeBuildPaper(int courseId, int totalScore, String typesScore, String typesCount, String filterSql) throws Exception
	{
		// Turns comma-separated per-type scores and counts into count entries. The list position
		// is the subject type. The score list needs at least six entries. Blank or zero counts are
		// skipped. When no entry is produced, the counts are computed from the database instead.
		List<PaperSubjectCountEntity> lst = new ArrayList<PaperSubjectCountEntity>();
		
		//按设定的各题型分值和数量计算
		if (!StringUtil.isEmpty(typesScore)) {
			String[] scoreItems = typesScore.split(",");	
			String[] countItems = typesCount.split(",");
			if (scoreItems.length >= 6) {
				for (int i = 0; i < countItems.length; i++) {
					if (countItems[i].length() == 0) continue;
					int count = TypeConvert.ToInt(countItems[i]);
					if (count == 0) continue;
					double score = TypeConvert.toDouble(scoreItems[i]);
					// A score of 0 or less falls back to the stored default for that type. If that
					// is also 0, types 0 and 2 score 1 and every other type scores 2.
					if (score<=0)
						score = TypeConvert.toDouble(ExecuteScalar("select cvalue from sys_cussetting where cname = 'isubjectscore"+String.valueOf(i)+"'"));
					PaperSubjectCountEntity item = new PaperSubjectCountEntity();
					item.setSubjecttype(i);
					item.setTotalcount(count);
					if (score==0){
						if (i==0 || i==2)
							score = 1;
						else
							score = 2;
					}
					item.setScore(score);
					lst.add(item);
				}
			}
		}
		
		// Either path ends in the private overload, which sets how many subjects of each type to
		// take.
		return lst.size() > 0 ? CalcSubjectCountForBeforeBuildPaper(courseId, totalScore, lst) :CalcSubjectCountForBeforeBuildPaper(courseId, totalScore, filterSql);
	}
	
	/**
	 * Counts the active subjects per type that pass the filter and gives each type its stored
	 * default score, with the same 1-or-2 fallback as above. It then passes the list to the
	 * allocation overload.
	 */
	public List<PaperSubjectCountEntity> CalcSubjectCountForBeforeBuildPaper(int courseId, int totalScore, String filterSql)  throws Exception
	{
		List<PaperSubjectCountEntity> lst = new ArrayList<PaperSubjectCountEntity>();
		
		Cursor cur = null;
		HashMap<String, String> hmScore = new HashMap<String, String>();
		boolean mustClose = OpenReadDataBase();
		try {
			//获取每道题的分值
			if (hmScore.isEmpty()) {
				Cursor curScore = ExecuteDataReader("select cname,cvalue from sys_cussetting where cname like 'isubjectscore%'");
				while (curScore.moveToNext())
					hmScore.put(curScore.getString(0), curScore.getString(1));
				curScore.close();
			}
			
			//如果每道题设置分值为0时，题型0和2设置为1分，其他设置为2分
			
			cur = ExecuteDataReader("select a.isubjecttype,count(*) as itotalcount from coursesubject a,coursechapter b where a.icourseid="+String.valueOf(courseId)
					+(filterSql.length() > 0 ? (" and "+filterSql) : "")
					+" and a.ichapterid=b.ichapterid and b.bstopflag=0 and a.bstopflag=0"
					+" group by a.isubjecttype order by a.isubjecttype");
			while (cur.moveToNext()) {
				PaperSubjectCountEntity item = new PaperSubjectCountEntity();
				int subjecttype = cur.getInt(cur.getColumnIndex("isubjecttype"));
				item.setSubjecttype(subjecttype);
				item.setTotalcount(cur.getInt(cur.getColumnIndex("itotalcount")));
				
				int score = TypeConvert.ToInt(hmScore.get("isubjectscore"+String.valueOf(subjecttype)));
				if (score == 0){
					if (subjecttype == 0 || subjecttype == 2){
						score = 1;
					}
					else{
						score = 2;
					}
				}
				item.setScore(score);
				lst.add(item);
			}
			
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		
		return CalcSubjectCountForBeforeBuildPaper(courseId, totalScore, lst);
	}
	
	/**
	 * Chooses how many subjects of each type to take so that the scores add up to totalScore
	 * exactly. If the whole pool scores no more than the target, everything is taken. Otherwise
	 * each type first gets an equal share of the score, working from the last type back, and any
	 * remainder is filled from the first type onward. It throws when the exact total cannot be
	 * reached.
	 */
	private List<PaperSubjectCountEntity> CalcSubjectCountForBeforeBuildPaper(int courseId, int totalScore, List<PaperSubjectCountEntity> lstSubjectCount) throws Exception {
		//检查所设置的类型和题目分值是否能够达到设置的总分
		int totalscoreInDB=0;
		for (PaperSubjectCountEntity item : lstSubjectCount){
			totalscoreInDB += item.getTotalcount()*item.getScore();
		}
		// When the whole pool scores no more than the target, every subject is used and no exact
		// match is required.
		if (totalscoreInDB <= totalScore){
			//题库类别分值不够，全部题目都获取
			for (PaperSubjectCountEntity item : lstSubjectCount){
				item.setCount(item.getTotalcount());
			}
			return lstSubjectCount;
		}
		
		if (lstSubjectCount.size() == 0) {
			lstSubjectCount = null;
		}
		else {
			//先计算总分的平均值
			int avgscore = totalScore/lstSubjectCount.size();
			//总分从最后一个题型开始计算数量
			int totalscoreUsed = 0;
			// Example with target 100: type0 has 50 subjects at 1 point, type1 has 20 at 2, type3
			// has 10 at 2, so the pool is worth 110. The average share is 33. Type3 takes
			// min(16,10)=10 (20 points), type1 takes 16 (32), type0 takes 33 (33), giving 85
			// points used.
			int count,totalcount;
			PaperSubjectCountEntity item;
			//先计算平均总分能放的数量
			for (int i = lstSubjectCount.size()-1; i >= 0; i--) {
				item = lstSubjectCount.get(i);
				totalcount = item.getTotalcount();
				count = (int)(avgscore/item.getScore());
				if (totalcount < count)
					count = totalcount;
				totalscoreUsed += count*item.getScore();
				item.setCount(count);
			}
			// Continuing the example, the second pass gives type0 min(17, 15/1)=15 more. That
			// makes 100 points, and the loop stops.
			if (totalscoreUsed < totalScore) {
				//未达到设定的总分，按题型顺序继续添加，直到达到设定总分数
				int difcount;
				for (int i = 0; i < lstSubjectCount.size(); i++) {
					item = lstSubjectCount.get(i);
					difcount = item.getTotalcount() - item.getCount();
					count = (int)((totalScore-totalscoreUsed)/item.getScore());
					if (difcount < count)
						count = difcount;
					item.setCount(item.getCount() + count);
					totalscoreUsed += count*item.getScore();
					if (totalscoreUsed >= totalScore)
						break;
				}
			}
			
			// Rounding down can leave a gap, for example when only 2-point subjects remain and 1
			// point is missing. Any total other than exactly totalScore throws.
			if (totalscoreUsed != totalScore) {
				//没有计算到设置的总分，抛出错误
				throw new Exception("无法构建试卷达到"+String.valueOf(totalScore)+"分!");
			}
		}
		
		return lstSubjectCount;
	}
	
	public String getPaperName(int paperId)
	{
		return ExecuteScalar("select cpapername from simulationpaper where ipaperid="+String.valueOf(paperId));
	}
	
	/**
	 * 模拟考试第三步：构建模拟试卷
	 * @param courseId
	 * @param totalScore
	 * @param totalTime
	 * @param paperName
	 * @param lstSubjectIdlist
	 * @return
	 * @throws Exception 
	 */
	public int BuildNewPaper(int courseId, float totalScore, int totalTime, String paperName, List<PaperSubjectIdListEntity> lstSubjectIdlist) throws Exception
	{
		// Inserts the paper header with zeroed score and type counts, then one detail row per
		// subject with a 1-based position and a score formatted 0.##. All of it happens in one
		// transaction, and the new paper id is returned. If the header id comes back as 0, no
		// detail rows are written and 0 is returned.
		int totalcount = lstSubjectIdlist.size();
		BeginTran();
		try {
			ExecuteNonQuery("insert into simulationpaper(icourseid,cpapername,itotaltime,itotalscore,iscore,iexam,ifromchapter,isubjectcount,itype0count,itype1count,itype2count,itype3count,dcreatedate) values ("+String.valueOf(courseId)+",'"+StringUtil.RepairStringInSQL(paperName)+"'," +String.valueOf(totalTime)+","+String.valueOf(totalScore)+",0,0,0,"+String.valueOf(totalcount)+",0,0,0,0,"+ServerTimeFunctionName()+")");
			int newpaperid = TypeConvert.ToInt(ExecuteScalar("select last_insert_rowid()"));
			if (newpaperid != 0){
				int index = 1 ;
				for (PaperSubjectIdListEntity item : lstSubjectIdlist){
					ExecuteNonQuery("insert into simulationpaperdetail(ipaperid,iindex,isubjectid,cmyanswer,bcorrect, iscore) values ("+String.valueOf(newpaperid)+","+ String.valueOf(index)+","+String.valueOf(item.getSubjectid())+",'',0,"+TypeConvert.toString(item.getScore(),"0.##")+")");
					index++;
				}
				CommitTran();
				return newpaperid;
			}
		}catch(Exception x){
			RollbackTran();
			throw x;
		}
		return 0;
	}

	/**
	 * Uses the date pattern yyyy-MM-dd HH:mm for the memo.
	 */
	public List<BaseItemEntity> LoadPaperList(int courseId, int examedstatus){
		return LoadPaperList(courseId, examedstatus, "yyyy-MM-dd HH:mm");
	}
	
	public List<BaseItemEntity> LoadPaperList(int courseId, int examedstatus, String dateformat){
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			String selectsql;
			// Status 0 lists papers never taken, newest first. Status 1 lists taken papers by exam
			// time. Any other value lists both. Papers with a non-zero ifromchapter are always
			// left out.
			if (examedstatus == 0)
				selectsql = "select ipaperid,cpapername,itotalscore,dcreatedate,iexam from simulationpaper where icourseid="+String.valueOf(courseId)+" and iexam=0 and (ifromchapter is null or ifromchapter=0) order by ipaperid desc";
			else if (examedstatus == 1)
				selectsql = "select ipaperid,cpapername,iscore,dexamtime,iexam from simulationpaper where icourseid="+String.valueOf(courseId)+" and iexam>0 and (ifromchapter is null or ifromchapter=0) order by dexamtime desc";
			else 
				selectsql = "select ipaperid,cpapername,itotalscore,iscore,dexamtime,dcreatedate,iexam from simulationpaper where icourseid="+String.valueOf(courseId)+" and iexam>=0 and (ifromchapter is null or ifromchapter=0) order by dexamtime desc";
			cur = ExecuteDataReader(selectsql);
			int index = 1;
			while (cur.moveToNext()) {
				BaseItemEntity item = new BaseItemEntity();
				item.setKey(cur.getString(cur.getColumnIndex("ipaperid")));
				item.setName(cur.getString(cur.getColumnIndex("cpapername")));
				// An untaken paper shows its total score and creation time. A taken one shows the
				// score it got and its exam time.
				if (cur.getInt(cur.getColumnIndex("iexam")) ==0 )
					item.setMemo("总分："+String.valueOf(cur.getInt(cur.getColumnIndex("itotalscore")))+"分     创建："+TypeConvert.toDateString(cur.getString(cur.getColumnIndex("dcreatedate")),dateformat));
				else
					item.setMemo("得分："+TypeConvert.toString(cur.getFloat(cur.getColumnIndex("iscore")),"0.##")+"分     考试："+TypeConvert.toDateString(cur.getString(cur.getColumnIndex("dexamtime")),dateformat));
				item.setIndex(index++);
				lst.add(item);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;	
	}
	
	/**
	 * Returns null for an unknown paper. For a paper taken at least once, answered detail rows are
	 * counted as done, correct (bcorrect=1) and wrong (everything else). Untaken papers get zero
	 * counts.
	 */
	public SimulationPaperEntity LoadPaperInfo(int paperId)
	{
		SimulationPaperEntity entity;
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select * from simulationpaper where ipaperid="+String.valueOf(paperId));
			if (cur.moveToNext()){
				entity = new SimulationPaperEntity();
				entity.setPaperid(cur.getInt(cur.getColumnIndex("ipaperid")));
				entity.setPapername(cur.getString(cur.getColumnIndex("cpapername")));
				entity.setScore(cur.getFloat(cur.getColumnIndex("iscore")));
				entity.setSubjectcount(cur.getInt(cur.getColumnIndex("isubjectcount")));
				entity.setTotalscore(cur.getInt(cur.getColumnIndex("itotalscore")));
				entity.setTotaltime(cur.getInt(cur.getColumnIndex("itotaltime")));
				entity.setUsetime(cur.getInt(cur.getColumnIndex("iusetime")));
				entity.setExam(cur.getInt(cur.getColumnIndex("iexam")));
				
				if (entity.getExam() > 0){
					cur.close();
					// Reassigning cur means the finally block closes this second cursor. The first
					// one was closed just before.
					cur = ExecuteDataReader("select count(*) ifinishcount,sum(case when bcorrect=1 then 1 else 0 end) icorrectcount,sum(case when bcorrect=1 then 0 else 1 end) iwrongcount from simulationpaperdetail where ipaperid="+String.valueOf(paperId)+" and cmyanswer>''");
					if (cur.moveToNext()){
						entity.setDonecount(cur.getInt(cur.getColumnIndex("ifinishcount")));
						entity.setCorrectcount(cur.getInt(cur.getColumnIndex("icorrectcount")));
						entity.setWrongcount(cur.getInt(cur.getColumnIndex("iwrongcount")));
					}
				}
				else {
					entity.setDonecount(0);
					entity.setCorrectcount(0);
					entity.setWrongcount(0);
				}
			}	
			else
				return null;
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return entity;
	}
	
	/**
	 * Resets answers, scores, timing and the exam count only if some detail row has an answer.
	 * Otherwise nothing is written.
	 */
	public void ClearMyAnswerInPaper(int paperId) {
		//答题才需要往下处理，否则不做任何动作
		if (ExecuteScalar("select 0 from simulationpaperdetail where ipaperid="+String.valueOf(paperId)+" and cmyanswer>'' limit 1") != null) {
			ExecuteNonQuery("update simulationpaperdetail set cmyanswer='',bcorrect=0,imyscore=0 where ipaperid="+String.valueOf(paperId));
			ExecuteNonQuery("update simulationpaper set iscore=0,iusetime=0,dexamtime=null,iexam=0 where ipaperid="+String.valueOf(paperId));			
		}
	}
	
	/**
	 * RedoError keeps only detail rows that were answered and marked wrong. Ids come in
	 * subject-type order, then paper position.
	 */
	public List<Integer> LoadSubjectIdListOfPaperDetail(int paperId, CourseSubjectUtil.SubjectShowTime showTime){
		List<Integer> lst = new ArrayList<Integer>();
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select b.isubjectid from coursesubject a,simulationpaperdetail b where b.ipaperid="+String.valueOf(paperId)
					+ " and a.isubjectid=b.isubjectid "
					+ (showTime == CourseSubjectUtil.SubjectShowTime.RedoError ? " and b.cmyanswer>'' and b.bcorrect=0" : "") 
					+ " order by a.isubjecttype, b.iindex");
			while (cur.moveToNext()) {
				lst.add(cur.getInt(cur.getColumnIndex("isubjectid")));
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;		
	}
	
	/**
	 * Builds display rows for a paper. View mode reads the saved answer, correctness and score.
	 * Any other mode blanks them so the paper can be answered again. RedoError keeps only the
	 * answered, wrong rows.
	 */
	public List<SimulationPaperDetailEntity> LoadPaperDetail(int paperId, CourseSubjectUtil.SubjectShowTime showTime)
	{
		List<SimulationPaperDetailEntity> lst = new ArrayList<SimulationPaperDetailEntity>();
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select b.id,a.isubjecttype,a.isubjectid,a.csubjecttype,a.canswer,b.iscore"
					+ (showTime == CourseSubjectUtil.SubjectShowTime.View ? ",b.cmyanswer,b.bcorrect,b.imyscore" : "")
					+ " from coursesubject a,simulationpaperdetail b where b.ipaperid="+String.valueOf(paperId)
					+ " and a.isubjectid=b.isubjectid "
					+ (showTime == CourseSubjectUtil.SubjectShowTime.RedoError ? " and b.cmyanswer>'' and b.bcorrect=0" : "") 
					+ " order by a.isubjecttype, b.iindex");
			int index = 1;
			while (cur.moveToNext()) {
				SimulationPaperDetailEntity item = new SimulationPaperDetailEntity();
				item.setId(cur.getInt(cur.getColumnIndex("id")));
				item.setSubjectid(cur.getInt(cur.getColumnIndex("isubjectid")));
				item.setIndex(index++);
				if (showTime == CourseSubjectUtil.SubjectShowTime.View){
					item.setMyscore(cur.getFloat(cur.getColumnIndex("imyscore")));
					item.setMyanswer(cur.getString(cur.getColumnIndex("cmyanswer")));
					item.setCorrect(cur.getInt(cur.getColumnIndex("bcorrect")) == 1 ? true :false);
				}
				else {
					item.setMyscore(0);
					item.setMyanswer("");
					item.setCorrect(false);
				}
				item.setSubjecttype(cur.getInt(cur.getColumnIndex("isubjecttype")));
				item.setSubjecttypename(cur.getString(cur.getColumnIndex("csubjecttype")));
				lst.add(item);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;
	}
	
	/**
	 * Writes one subject's answer, correctness and score into the paper's detail row.
	 * coursesubject is left unchanged.
	 */
	public void UpdateSubjectMyAnswerInPaper(int paperId, int subjectId, String myAnswer, boolean isCorrect, double myscore)
	{
		ExecuteNonQuery("update simulationpaperdetail set cmyanswer='"+StringUtil.RepairStringInSQL(myAnswer)+"',bcorrect="+GetBooleanValueInSql(isCorrect)+",imyscore="+TypeConvert.toString(myscore,"0.##")+" where ipaperid="+String.valueOf(paperId)+" and isubjectid="+String.valueOf(subjectId));
	}
	
	/**
	 * Totals the paper, increments its exam count, stamps the exam time and bumps the wrong
	 * counter of every answered-wrong subject. All of it runs in one transaction.
	 */
	public void SumitPaper(int paperId, int usetime) throws Exception
	{
		BeginTran();
		try {
			// Only positive scores are added, so a negative per-subject score does not lower the
			// total.
			double score = TypeConvert.toDouble(ExecuteScalar("select sum(imyscore) iscore from simulationpaperdetail where ipaperid="+String.valueOf(paperId)+" and imyscore>0"));
			ExecuteNonQuery("update simulationpaper set iscore="+String.valueOf(score)+",iusetime="+String.valueOf(usetime)+",iexam=iexam+1,dexamtime="+ServerTimeFunctionName()+" where ipaperid="+String.valueOf(paperId));		
			// Each answered-wrong subject gets abs(iwrong)+1, the same rule as
			// DoAddWrongSubjectCount. -2 becomes 3 and null becomes 1, so removed subjects return
			// to the wrong list.
			ExecuteNonQuery("update coursesubject set iwrong=(select abs(ifnull(coursesubject.iwrong,0))+1 from simulationpaperdetail t where t.ipaperid="+String.valueOf(paperId)+" and t.isubjectid=coursesubject.isubjectid)"
					+ " where coursesubject.isubjectid in (select isubjectid from simulationpaperdetail where ipaperid="+String.valueOf(paperId)+" and bcorrect=0 and cmyanswer>'')");
			CommitTran();
		}catch(Exception x){
			RollbackTran();
			throw x;
		}
	}
	
	/**
	 * Detail rows are deleted before the header, in one transaction, so a failure leaves both in
	 * place.
	 */
	public void DeletePaper(int paperId) throws Exception
	{
		BeginTran();
		try {
			//删除试卷明细
			ExecuteNonQuery("delete from simulationpaperdetail where ipaperid="+String.valueOf(paperId));
			//删除试卷主表
			ExecuteNonQuery("delete from simulationpaper where ipaperid="+String.valueOf(paperId));
			CommitTran();
		}catch(Exception x){
			RollbackTran();
			throw x;
		}		
	}
	
	public List<CourseChapterEntity> LoadChapterListForSelectSubject(int courseId, CourseSubjectUtil.SubjectShowTime showtime)
	{
		return LoadChapterListForSelectSubject(courseId, showtime, 0);
	}
	
	/**
	 * Lists top-level chapters with the number of matching subjects under each: wrong (iwrong>0,
	 * or iwrong<0 when errFilterType is 2), collected, or noted. Per-chapter counts are added to
	 * each top-level chapter whose code is a prefix of theirs and whose type is the same.
	 */
	public List<CourseChapterEntity> LoadChapterListForSelectSubject(int courseId, CourseSubjectUtil.SubjectShowTime showtime, int errFilterType)
	{
		List<CourseChapterEntity> lst = new ArrayList<CourseChapterEntity>();
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			//找到最小的1级章节分大类
			String filterSql;
			// With a positive minimum type-0 grade, the top level is type-0 chapters at that grade
			// plus grade-0 rows. Otherwise it is grade 0 only.
			int mingrade0 = TypeConvert.ToInt(ExecuteScalar("select min(igrade) from coursechapter where icourseid="+String.valueOf(courseId)+" and itype=0 and bstopflag=0"));
			if (mingrade0 > 0){
				filterSql = " and (c.itype=0 and c.igrade="+String.valueOf(mingrade0)+" or c.igrade=0)";
			}
			else{
				filterSql = " and c.igrade=0";
			}
			
			String filterTest = ""; 
			if (showtime == CourseSubjectUtil.SubjectShowTime.TestInError)
			{
				//错题
				if (errFilterType == 2)
					filterTest = "iwrong<0";
				else
					filterTest = "iwrong>0";
			}
			else if (showtime == CourseSubjectUtil.SubjectShowTime.TestInCollect)
				filterTest = "bcollect=1";	
			else if (showtime == CourseSubjectUtil.SubjectShowTime.TestInWriteNote)
				filterTest = "t0.isubjectid=t1.isubjectid";	
			// The inner query counts matching subjects per chapter, then groups them by chapter
			// code and type. The outer join matches each top-level chapter c to every grouped code
			// that begins with c's code, using substr on c's length, and adds up their counts.
			cur = ExecuteDataReader("select c.ichapterid,sum(t.icount) icount,c.itype,c.cchaptercode,c.cchaptername,c.ballowtest,c.bendgrade from coursechapter c,"
					+"(select a.cchaptercode,a.itype,sum(b.icount) icount  from "							//子查询
					+" (select t0.ichapterid,count(*) icount from coursesubject t0"
					+ (showtime == CourseSubjectUtil.SubjectShowTime.TestInWriteNote ? ",cs_writenote t1" : "")
					+" where t0.icourseid="+String.valueOf(courseId)+" and "+filterTest+" group by ichapterid) b," //查出所有章节相对应的题目数量
					+" coursechapter a where a.icourseid="+String.valueOf(courseId)+" and a.bstopflag=0 and a.ichapterid=b.ichapterid"							//同时取出章节分类
					+" group by a.cchaptercode,a.itype) t"
					+" where c.icourseid="+String.valueOf(courseId)+filterSql+" and c.bstopflag=0 and c.itype=t.itype and c.cchaptercode=substr(t.cchaptercode,1,length(c.cchaptercode))"
					+" group by  c.ichapterid,c.itype,c.cchaptercode,c.cchaptername"
					+" order by c.itype,c.cchaptercode");
			while (cur.moveToNext()){
				CourseChapterEntity item = new CourseChapterEntity();
				item.setChapterid(cur.getInt(cur.getColumnIndex("ichapterid")));
				item.setChaptername(cur.getString(cur.getColumnIndex("cchaptername")));
				item.setMemo("共"+cur.getString(cur.getColumnIndex("icount"))+"题");
				item.setAllowtest(true);
				item.setEndgrade(cur.getInt(cur.getColumnIndex("bendgrade")) == 1);
				item.setCount(cur.getInt(cur.getColumnIndex("icount")));
				lst.add(item);
			}
		}finally{
			if (cur != null) cur.close();
			if (mustClose) CloseDataBase();
		}
		return lst;
	}
	
	/**
	 * Groups the wrong subjects by how many times they were answered wrong, using abs(iwrong) so
	 * that removed (negative) subjects count the same way. Returns buckets for 1, 2 and 3 or more,
	 * with keys "1" to "3".
	 */
	public List<BaseItemEntity> LoadErrSubjectListOfCount(int courseId, int errFilterType)
	{
		int count1=0,count2=0,count3=0;
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			int wrongcount;
			// errFilterType 2 selects removed subjects (iwrong<0). Any other value selects
			// subjects still in the wrong list.
			cur = ExecuteDataReader("select iwrong,count(*) icount from coursesubject where icourseid="+String.valueOf(courseId)+" and iwrong"+(errFilterType==2 ? "<" : ">")+"0 group by iwrong");
			while (cur.moveToNext()){
				wrongcount = Math.abs(cur.getInt(0));
				if (wrongcount == 1)
					count1 += cur.getInt(1);
				else if (wrongcount == 2)
					count2 += cur.getInt(1);
				else
					count3 += cur.getInt(1);
			}
		}finally{
			if (cur != null) cur.close();
			if (mustClose) CloseDataBase();
		}
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		BaseItemEntity item = new BaseItemEntity();
		item.setKey("1");
		item.setName("1次");
		item.setMemo("共  <font color='red'>"+String.valueOf(count1)+"</font> 题");
		lst.add(item);
		
		item = new BaseItemEntity();
		item.setKey("2");
		item.setName("2次");
		item.setMemo("共   <font color='red'>"+String.valueOf(count2)+"</font> 题");
		lst.add(item);
		
		item = new BaseItemEntity();
		item.setKey("3");
		item.setName("2次以上");
		item.setMemo("共   <font color='red'>"+String.valueOf(count3)+"</font> 题");
		lst.add(item);
		
		return lst;
	}
	
	/**
	 * Groups the wrong subjects by whole days since their answer date: today, 1 to 2 days, 3 to 6
	 * days, and older. Keys run from "1" to "4". BuilderFilterSqlOfErrSubject_Peroid uses the same
	 * day ranges.
	 */
	public List<BaseItemEntity> LoadErrSubjectListOfPeriod(int courseId, int errFilterType)
	{
		int count1=0,count2=0,count3=0,count4=0;
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			int days;
			// Both dates are cut to yyyy-MM-dd before julianday, so the difference is a whole
			// number of calendar days in local time.
			cur = ExecuteDataReader("select julianday(strftime('%Y-%m-%d',datetime('now','localtime')))-julianday(strftime('%Y-%m-%d',danswerdate)) idays,count(*) icount from coursesubject where icourseid="+String.valueOf(courseId)+" and iwrong"+(errFilterType==2 ? "<" : ">")+"0 group by julianday(strftime('%Y-%m-%d',datetime('now','localtime')))-julianday(strftime('%Y-%m-%d',danswerdate))");
			while (cur.moveToNext()){
				days = cur.getInt(0);
				if (days <1 )
					count1 += cur.getInt(1);
				else if (days <3)
					count2 += cur.getInt(1);
				else if (days <7)
					count3 += cur.getInt(1);
				else
					count4 += cur.getInt(1);
			}
		}finally{
			if (cur != null) cur.close();
			if (mustClose) CloseDataBase();
		}
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		BaseItemEntity item = new BaseItemEntity();
		item.setKey("1");
		item.setName("当天");
		item.setMemo("共  <font color='red'>"+String.valueOf(count1)+"</font> 题");
		lst.add(item);
		
		item = new BaseItemEntity();
		item.setKey("2");
		item.setName("3天内");
		item.setMemo("共  <font color='red'>"+String.valueOf(count2)+"</font> 题");
		lst.add(item);
		
		
		item = new BaseItemEntity();
		item.setKey("3");
		item.setName("一周内");
		item.setMemo("共 <font color='red'>"+String.valueOf(count3)+"</font> 题");
		lst.add(item);
		
		item = new BaseItemEntity();
		item.setKey("4");
		item.setName("更早");
		item.setMemo("共 <font color='red'>"+String.valueOf(count4)+"</font> 题");
		lst.add(item);
		
		return lst;
	}
	
	/**
	 * Builds a filter for one wrong-count bucket. With errFilterType 2 the sign is negative, so
	 * bucket 2 gives "a.icourseid=5 and iwrong=-2". Bucket 3 or more gives iwrong<=-3, or >=3 when
	 * errFilterType is not 2.
	 */
	public String BuilderFilterSqlOfErrSubject_Count(int courseId, int errFilterType, int errCount)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("a.icourseid="+String.valueOf(courseId));
		sb.append(" and iwrong");
		String flag;
		if (errFilterType == 2)
			flag = "-";
		else
			flag = "";
		if (errCount == 1)
			sb.append("="+flag+"1");
		else if (errCount == 2)
			sb.append("="+flag+"2");
		else if (errCount>= 3)
		{
			if (errFilterType == 2)
				sb.append("<=-3");
			else
				sb.append(">=3");
		}
		return sb.toString();
	}
	
	/**
	 * Builds a filter for one period bucket: 0 is today, 1 is 1 to 2 days, 2 is 3 to 6 days, and 3
	 * or more is 7 days and older. The day difference is computed as in
	 * LoadErrSubjectListOfPeriod.
	 */
	public String BuilderFilterSqlOfErrSubject_Peroid(int courseId, int errFilterType, int peroid)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("a.icourseid="+String.valueOf(courseId));
		sb.append(" and iwrong"+(errFilterType==2 ? "<0" : ">0"));
		sb.append(" and julianday(strftime('%Y-%m-%d',datetime('now','localtime')))-julianday(strftime('%Y-%m-%d',danswerdate))");
		if (peroid == 0)
			sb.append("=0");
		else if (peroid == 1)
			sb.append(" between 1 and 2");
		else if (peroid == 2)
			sb.append(" between 3 and 6");
		else if (peroid >= 3)
			sb.append(">=7");
		return sb.toString();		
	}
	
	private String BuildSelectSqlForSelectSubject(int courseId, int chapterId, CourseSubjectUtil.SubjectShowTime showtime, int showType, String filtersqlByUser)
	{
		return BuildSelectSqlForSelectSubject(courseId, chapterId, showtime, showType, 0, filtersqlByUser);
	}
	
	/**
	 * Builds the select used by the subject lists. The mode adds a wrong, collect or note
	 * condition, the caller's filter is ANDed on, and an optional chapter limits the rows to that
	 * chapter and its descendants. showType 0 selects ids, 1 selects list columns, and any other
	 * value selects exam columns.
	 */
	private String BuildSelectSqlForSelectSubject(int courseId, int chapterId, CourseSubjectUtil.SubjectShowTime showtime, int showType, int errFilterType, String filtersqlByUser)
	{
		String filterSql = "";
		if (showtime == CourseSubjectUtil.SubjectShowTime.TestInError){
			if (filterSql.length() >0) filterSql += " and ";
			// If the caller's filter already mentions iwrong, as the filters built by the bucket
			// helpers do, the default sign condition is not added on top of it.
			if (filtersqlByUser.indexOf("iwrong")==-1){
				//错题
				if (errFilterType == 2)
					filterSql += "a.iwrong<0";
				else
					filterSql += "a.iwrong>0";
			}
		}
		else if (showtime == CourseSubjectUtil.SubjectShowTime.TestInCollect){
			if (filterSql.length() >0) filterSql += " and ";
			filterSql += "a.bcollect=1";		
		}
		else if (showtime == CourseSubjectUtil.SubjectShowTime.TestInWriteNote){
			if (filterSql.length() >0) filterSql += " and ";
			filterSql += "a.isubjectid in (select isubjectid from cs_writenote)";		
		}
		
		if (!StringUtil.isEmpty(filtersqlByUser)) {
			if (filterSql.length() >0) filterSql += " and ";
			filterSql += filtersqlByUser;
		}
		
		String filterChapter ="";
		Cursor cur = null;
		// The chapter's code and type turn into a prefix match on cchaptercode plus c.itype. If
		// the chapter id is not found, the filter stays empty and the whole course is searched.
		if (chapterId > 0){
			boolean mustClose = OpenReadDataBase();
			try {
				cur = ExecuteDataReader("select cchaptercode,itype from coursechapter where ichapterid="+String.valueOf(chapterId));
				if (cur.moveToNext()){
					String chaptercode = cur.getString(0);
					int type = cur.getInt(1);
					filterChapter = " and cchaptercode like '"+chaptercode+"%' and c.itype="+String.valueOf(type);
				}
			}finally{
				if (cur != null) cur.close();
				if (mustClose) CloseDataBase();
			}
		}
		
		String selectSql;
		// showType 1 also joins coursesubjecttype for the type name and returns abs(iwrong). The
		// list view reads csubjectname, ctitle and danswerdate from it.
		if (showType == 0)
			selectSql = "select a.isubjectid from coursesubject a,coursechapter c "
					+ " where a.icourseid="+String.valueOf(courseId)
					+ " and c.bstopflag=0 and a.ichapterid=c.ichapterid "
					+ filterChapter
					+ (filterSql.length() > 0 ? " and "+filterSql : "")
					+ " order by a.isubjecttype, a.iindex, a.isubjectid";
		else if (showType == 1)
			selectSql = "select b.csubjectname,a.isubjectid,a.ctitle,c.cchaptername,a.ichapterid,a.danswerdate,abs(a.iwrong) as iwrong from coursesubject a,coursesubjecttype b,coursechapter c "
					+ " where a.icourseid="+String.valueOf(courseId)
					+ " and c.bstopflag=0 and a.isubjecttype=b.isubjecttype and a.ichapterid=c.ichapterid "
					+ filterChapter
					+ (filterSql.length() > 0 ? " and "+filterSql : "")
					+ " order by a.isubjecttype, a.iindex, a.isubjectid";
		else
			selectSql = "select a.isubjectid,a.iscore,a.imyscore,a.iindex,a.canswer,a.cmyanswer,a.bcorrect from coursesubject a,coursechapter c  where a.icourseid="+String.valueOf(courseId)
					+ " and c.bstopflag=0 and a.ichapterid=c.ichapterid "
					+ filterChapter
					+ (filterSql.length() > 0 ? " and "+filterSql : "")
					+ " order by a.isubjecttype, a.iindex, a.isubjectid";			
		return selectSql;
	}
	
	public List<BaseItemEntity> LoadSelectSubjectList(int courseId, int chapterId, String filterSql, CourseSubjectUtil.SubjectShowTime showtime, int pageIndex, int pageSize) throws Exception
	{
		return LoadSelectSubjectList(courseId, chapterId, filterSql, showtime, 0, pageIndex, pageSize);
	}
	
	/**
	 * Returns one page of the subject list with decrypted titles and a memo of type name and
	 * answer date. Item indexes continue across pages, starting at pageIndex times pageSize.
	 */
	public List<BaseItemEntity> LoadSelectSubjectList(int courseId, int chapterId, String filterSql, CourseSubjectUtil.SubjectShowTime showtime, int errFilterType, int pageIndex, int pageSize) throws Exception
	{
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();

		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			String selectSql = BuildSelectSqlForSelectSubject(courseId, chapterId, showtime, 1, errFilterType, filterSql);
			if (selectSql.length() ==0 ) return null;
			// Only the rows up to the end of the requested page are fetched. For example,
			// pageIndex 2 with pageSize 20 gives limit 60.
			cur = ExecuteDataReader(selectSql + " limit "+String.valueOf((pageIndex+1)*pageSize));
			if (pageIndex > 0){
				// Continuing the example, the cursor moves to row 39 so that the first moveToNext
				// reads row 40. The method returns null when the page starts past the last row.
				if (!cur.moveToPosition((pageIndex*pageSize)-1)) return null;
			}
			int index = pageIndex * pageSize;
			while (cur.moveToNext()) {
				BaseItemEntity item = new BaseItemEntity();
				item.setKey(cur.getString(cur.getColumnIndex("isubjectid")));
				item.setName(EncryptUtil.Decrypt(cur.getString(cur.getColumnIndex("ctitle"))));
				item.setMemo(cur.getString(cur.getColumnIndex("csubjectname"))+"  答题:"+TypeConvert.toDateString(cur.getString(cur.getColumnIndex("danswerdate")),"yyyy-MM-dd"));
				item.setIndex(index++);
				lst.add(item);
			}
		}finally{
			if (cur != null) cur.close();
			if (mustClose) CloseDataBase();
		}
		return lst;
	}
	
	/**
	 * Registers a serial code through the web service. The service is expected to return two
	 * values: the serial id, then the course type. A missing or wrongly sized answer returns -1,
	 * and a non-positive serial id throws.
	 */
	public int RegistSerialCode(String serialcode, int courseId, String userId, int cusId) throws Exception
	{
		if (serialcode.length()==0 || courseId <= 0 || userId.length()==0) throw new Exception("信息提供不足，无法注册！");
		
		//获取课程原有的注册类型
		int coursetype_old = TypeConvert.ToInt(ExecuteScalar("select ihadbuy from course where icourseid="+String.valueOf(courseId)));
		// The course's old ihadbuy is read before the remote call. It decides below whether the
		// change dates get backdated.
		ExamWebServiceUtil dalRemote = new ExamWebServiceUtil();
		List<Integer> lstresult = dalRemote.RegistSerialCode(serialcode, courseId, userId, cusId);
		int serialId;
		if (lstresult != null && lstresult.size() == 2){
			serialId = lstresult.get(0);
			if (serialId <= 0)
				throw new Exception("错误的注册码！");
			int courseType = lstresult.get(1);
			// ihadbuy stores the returned course type plus one, so type 0 is stored as 1.
			// CheckSerialCode subtracts the one again.
			String buytype = String.valueOf(courseType+1);
			
			//更新课程注册信息，验证码用于本地验证
			String ecode = EncryptUtil.Encrypt(String.valueOf(serialId)+","+serialcode);
			// cbuyserial holds the encrypted "serialId,serialcode", which CheckSerialCode splits
			// on the comma. cbuykey holds the encrypted user id, course id and ihadbuy value
			// joined together.
			String ekey = EncryptUtil.Encrypt(userId+String.valueOf(courseId)+buytype);
			// A course that was not registered before also gets its subject and outline change
			// dates set back to 2000-01-01.
			ExecuteNonQuery("update course set ihadbuy="+buytype
					+",cbuyserial='"+ecode+"'"
					+",cbuykey='"+ekey+"'"
					+(coursetype_old <= 0 ? ",dsubjectchange='2000-01-01',doutlinechange='2000-01-01'" : "")
					+" where icourseid="+String.valueOf(courseId));
		}
		else
			serialId = -1;
		return serialId;
	}
	
	/**
	 * Returns -1 when the course is missing or stopped. An unregistered course with no key gets a
	 * local key and ihadbuy -2, and the method returns 0. An unregistered course with a key
	 * returns 0. A registered course with no key returns -2. Any other course returns its stored
	 * ihadbuy.
	 */
	public int GetCourseGrant(int courseId, String userId) throws Exception{
		int hadbuy;
		String buykey;
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select ihadbuy,cbuykey from course where icourseid="+String.valueOf(courseId)+" and bstopflag=0");
			if (cur.moveToNext()){
				hadbuy = cur.getInt(0);
				buykey = cur.getString(1);
			}
			else
				return -1;
		}finally{
			if (cur != null) cur.close();
			if (mustClose) CloseDataBase();
		}

		// ihadbuy is returned as the course type, so the values match those written by
		// RegistSerialCode (type plus one) and the local -2.
		int courseType = hadbuy;

		//还没注册过则处理为自动匹配注册
		if (courseType <= 0){
			if (StringUtil.isEmpty(buykey)){
				//本地补充注册码
				String ekey = EncryptUtil.Encrypt(userId+String.valueOf(courseId)+"0");
				ExecuteNonQuery("update course set cbuykey='"+ekey+"',ihadbuy=-2 where icourseid="+String.valueOf(courseId));
				return 0;
			}
			else
			{
				if (hadbuy > 0)
					courseType = -2;	//不确定的注册，需要重新进行一次注册
				else
					courseType = 0;
			}
		}
		else if (StringUtil.isEmpty(buykey)) {
			// -2 tells the caller that the registration is present but has no key.
			courseType = -2;			//不确定的注册，需要重新进行一次注册
		}
		return courseType;
	}
	
	/**
	 * Asks the web service whether the stored registration is still valid. An empty string means
	 * valid, or not registered yet. Otherwise the message explains the failure.
	 */
	public String CheckSerialCode(int courseId, String userId) throws Exception
	{
		String error="";
		//查询课程的注册状态和注册码
		int hadbuy;
		String buyserial;
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select ihadbuy,cbuyserial from course where icourseid="+String.valueOf(courseId)+" and bstopflag=0");
			if (cur.moveToNext()){
				hadbuy = cur.getInt(0);
				buyserial = cur.getString(1);
			}
			else
				return "无效的课程ID";
		}finally{
			if (cur != null) cur.close();
			if (mustClose) CloseDataBase();
		}
		
		int courseType = hadbuy;
		
		//还没注册过则无法进行在线验证，直接返回空
		if (courseType <= 0)
			return "";
		
		//获取注册序号，然后通过webservice验证的注册状态
		String[] arySerial = EncryptUtil.Decrypt(buyserial).split(",");
		// The decrypted serial must hold at least two comma-separated parts. The first part is the
		// serial id saved by RegistSerialCode.
		if (arySerial.length >= 2)
		{
			int serialId = TypeConvert.ToInt(arySerial[0]);
			ExamWebServiceUtil dalRemote = new ExamWebServiceUtil();
			// courseType-1 undoes the plus one that RegistSerialCode applied when storing ihadbuy.
			// A null reply from the service becomes a fixed failure message.
			error = dalRemote.CheckSerialCode(serialId, courseId, courseType-1, userId);
			if (error == null)
				error = "验证方法调用失败";
			else
				error = error.length() > 0 ? error : "";
		}
		else
		{
			error = "错误的注册码！";
		}
		return error;
	}
	
	/**
	 * 清除注册状态
	 * @param courseId
	 * @throws Exception
	 */
	public void ClearRegister(int courseId) throws Exception{
		// Only cbuykey is cleared. ihadbuy and cbuyserial stay, so GetCourseGrant later sees a
		// registered course without a key.
		ExecuteNonQuery("update course set cbuykey=null where icourseid="+String.valueOf(courseId));
	}
	
	/**
	 * Creates a remote order from a serial code. On success it updates every row of course, not
	 * only courseId: unregistered rows get their change dates backdated, and all rows are then set
	 * to ihadbuy 1 with cusId as both serial and key. A non-positive order id becomes -1.
	 */
	public long CreateRegistOrderBySerialCode(int cusId, String serialcode, int courseId, String userId, String ip) throws Exception
	{
		if (serialcode.length()==0 || cusId <= 0 || userId.length()==0) throw new Exception("信息提供不足，无法注册！");
		ExamWebServiceUtil dalRemote = new ExamWebServiceUtil();
		long orderId = dalRemote.CreateRegistOrderBySerialCode(cusId, serialcode, userId, ip);
		if (orderId <= 0)
			orderId = -1;
		else {
			//未注册过的课程重置题目和大纲的更新日期
			ExecuteNonQuery("update course set dsubjectchange='2000-01-01',doutlinechange='2000-01-01' where ihadbuy<=0");
			
			//更新注册码和验证码
			ExecuteNonQuery("update course set ihadbuy=1,cbuyserial='"+String.valueOf(cusId)+"',cbuykey='"+String.valueOf(cusId)+"'");
		}
		return orderId;
	}
	
	/**
	 * Creates a remote cash order for a serial type. Nothing is written locally, and a
	 * non-positive order id is returned as -1.
	 */
	public long CreateRegistOrderByCash(int cusId, String serialTypeCode, int courseId, String userId, String ip) throws Exception
	{
		if (serialTypeCode.length()==0 || cusId <= 0 || userId.length()==0) throw new Exception("信息提供不足，无法注册！");
		ExamWebServiceUtil dalRemote = new ExamWebServiceUtil();
		long orderId = dalRemote.CreateRegistOrderByCash(cusId, serialTypeCode, userId, ip);
		if (orderId <= 0)
			orderId = -1;
		return orderId;
	}
	
	/**
	 * A non-empty error text from the service is rethrown as an exception.
	 */
	public void AuditRegistOrder(long orderId) throws Exception
	{
		if (orderId <= 0 ) throw new Exception("信息提供不足，无法注册！");
		ExamWebServiceUtil dalRemote = new ExamWebServiceUtil();
		String error = dalRemote.AuditRegistOrder(orderId);
		if (!StringUtil.isEmpty(error)) throw new Exception(error);
	}
	
	public void DeleteRegistOrder(long orderId) throws Exception
	{
		if (orderId <= 0 ) throw new Exception("信息提供不足，无法注册！");
		ExamWebServiceUtil dalRemote = new ExamWebServiceUtil();
		 dalRemote.DeleteRegistOrder(orderId);
	}
	
	public List<SerialTypeEntity> LoadSerialType(){
		List<SerialTypeEntity> lst = new ArrayList<SerialTypeEntity>();
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select ctypecode,ctypename,imonth,dprice from serialcodetype order by ctypecode");
			while (cur.moveToNext()) {
				SerialTypeEntity item = new SerialTypeEntity();
				item.setTypeCode(cur.getString(cur.getColumnIndex("ctypecode")));
				item.setTypeName(cur.getString(cur.getColumnIndex("ctypename")));
				item.setMonth(cur.getInt(cur.getColumnIndex("imonth")));
				item.setPrice(cur.getDouble(cur.getColumnIndex("dprice")));
				lst.add(item);
			}
		}finally{
			if (cur != null) cur.close();
			if (mustClose) CloseDataBase();
		}
		return lst;
	}
	
	/**
	 * A course counts as downloaded as soon as it has at least one chapter row.
	 */
	public boolean CheckCourseHadDownload(int courseId){
		return !StringUtil.isEmpty(ExecuteScalar("select 0 from coursechapter where icourseid="+String.valueOf(courseId)+" limit 1"));
	}
	
	/**
	 * Reports whether any subject of the course, under the optional extra filter, still has the
	 * downloading maker mark.
	 */
	public boolean NeedDownloadSubject(int courseId, String filterOfSubject){
		return !StringUtil.isEmpty(ExecuteScalar("select 0 from coursesubject where icourseid="+String.valueOf(courseId)+" and cmaker='downloading'"+(filterOfSubject.length() > 0 ? (" and "+filterOfSubject) : "")+" limit 1"));
	}
	
	/**
	 * Removes all downloaded content and papers of a course and nulls its change dates. All of it
	 * runs in one transaction.
	 */
	public void ClearCourse(int courseId) throws Exception{
		BeginTran();
		try {
			ExecuteNonQuery("update course set dchapterchange=null,dsubjectchange=null,doutlinechange=null where icourseid="+String.valueOf(courseId));
			ExecuteNonQuery("delete from coursechapter where icourseid="+String.valueOf(courseId));
			ExecuteNonQuery("delete from courseoutline where icourseid="+String.valueOf(courseId));
			ExecuteNonQuery("delete from coursesubject where icourseid="+String.valueOf(courseId));
			// Detail rows are found through the course's papers, so this delete must run before
			// the papers are deleted.
			ExecuteNonQuery("delete from simulationpaperdetail where ipaperid in (select ipaperid from simulationpaper where icourseid="+String.valueOf(courseId)+")");
			ExecuteNonQuery("delete from simulationpaper where icourseid="+String.valueOf(courseId));
			CommitTran();
		}catch(Exception x){
			RollbackTran();
			throw x;
		}
	}
	
	/**
	 * Counts the wrong subjects in eight review windows going back from now: 5 to 30 minutes, 30
	 * minutes to 12 hours, 12 hours to 1 day, 1 to 2, 2 to 4, 4 to 7 and 7 to 15 days, and
	 * anything older. Each item's key holds the count and its name holds the window number. The
	 * windows must stay the same as in BuildEbbinghausSubjectListFilterSql so that counts match
	 * the lists.
	 */
	public List<BaseItemEntity> LoadEbbinghausList(int courseId)
	{
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		
		Date now = new Date();
		// The fixed 2000-01-01 is the open lower bound used by the last window.
		Date startDate = DateUtil.string2Date("2000-01-01");
		Date minDate = startDate;
		Date endDate = now;
		Calendar cd = Calendar.getInstance();
		cd.setTime(now);
		String dtFormat = "yyyy-MM-dd HH:mm:ss";
		int count;
		boolean mustClose = OpenReadDataBase();
		try {
			for (int i = 0; i < 8; i++) {
				switch (i) {
				case 0:
					//30分钟前至5分钟前答错的题
					startDate = DateUtil.addMinutes(now, -30);
					endDate = DateUtil.addMinutes(now, -5);
					break;
				case 1:
					//12小时前至30分钟前
					startDate = DateUtil.addHours(now, -12);
					endDate = DateUtil.addMinutes(now, -30);
					break;
				case 2:
					//1天前至12小时前
					startDate = DateUtil.addDays(now, -1);
					endDate = DateUtil.addHours(now, -12);
					break;
				case 3:
					//2天前至1天前
					startDate = DateUtil.addDays(now, -2);
					endDate = DateUtil.addDays(now, -1);
					break;
				case 4:
					//4天前至2天前
					startDate = DateUtil.addDays(now, -4);
					endDate = DateUtil.addDays(now, -2);
					break;
				case 5:
					//7天前至4天前
					startDate = DateUtil.addDays(now, -7);
					endDate = DateUtil.addDays(now, -4);
					break;
				case 6:
					//15天前至7天前
					startDate = DateUtil.addDays(now, -15);
					endDate = DateUtil.addDays(now, -7);
					break;
				case 7:
					//15天前的待复习项
					startDate = minDate;
					endDate = DateUtil.addDays(now, -15);
					break;
				}	
				// Each window is start exclusive and end inclusive, so neighbouring windows do not
				// overlap. Dates are compared as yyyy-MM-dd HH:mm:ss strings, which sort in time
				// order because the format is fixed-width.
				count = TypeConvert.ToInt(ExecuteScalar("select count(*) icount from coursesubject where icourseid="+String.valueOf(courseId)
						+" and iwrong>0 and danswerdate>'"+DateUtil.fmtDateToStr(startDate,dtFormat)+"' and danswerdate<='"+DateUtil.fmtDateToStr(endDate,dtFormat)+"'"));
				BaseItemEntity item = new BaseItemEntity();
				item.setIndex(i);
				item.setKey(String.valueOf(count));
				item.setName(String.valueOf(i));
				item.setMemo("共"+String.valueOf(count)+"题");
				lst.add(item);
			}
		}finally{
			if (mustClose)
				CloseDataBase();
		}

		return lst;
	}
	
	/**
	 * Returns the where-clause for one review window, using alias a for coursesubject. An index
	 * outside 0 to 7 leaves the range from 2000-01-01 to now.
	 */
	public String BuildEbbinghausSubjectListFilterSql(int courseId, int periodIndex)
	{
		Date now = new Date();
		Date startDate = DateUtil.string2Date("2000-01-01");
		Date minDate = startDate;
		Date endDate = now;
		Calendar cd = Calendar.getInstance();
		cd.setTime(now);
		String dtFormat = "yyyy-MM-dd HH:mm:ss";
		switch (periodIndex) {
		case 0:
			//30分钟前至5分钟前答错的题
			startDate = DateUtil.addMinutes(now, -30);
			endDate = DateUtil.addMinutes(now, -5);
			break;
		case 1:
			//12小时前至30分钟前
			startDate = DateUtil.addHours(now, -12);
			endDate = DateUtil.addMinutes(now, -30);
			break;
		case 2:
			//1天前至12小时前
			startDate = DateUtil.addDays(now, -1);
			endDate = DateUtil.addHours(now, -12);
			break;
		case 3:
			//2天前至1天前
			startDate = DateUtil.addDays(now, -2);
			endDate = DateUtil.addDays(now, -1);
			break;
		case 4:
			//4天前至2天前
			startDate = DateUtil.addDays(now, -4);
			endDate = DateUtil.addDays(now, -2);
			break;
		case 5:
			//7天前至4天前
			startDate = DateUtil.addDays(now, -7);
			endDate = DateUtil.addDays(now, -4);
			break;
		case 6:
			//15天前至7天前
			startDate = DateUtil.addDays(now, -15);
			endDate = DateUtil.addDays(now, -7);
			break;
		case 7:
			//15天前的待复习项
			startDate = minDate;
			endDate = DateUtil.addDays(now, -15);
			break;
		}	
		return "a.iwrong>0 and a.danswerdate>'"+DateUtil.fmtDateToStr(startDate,dtFormat)+"' and a.danswerdate<='"+DateUtil.fmtDateToStr(endDate,dtFormat)+"'";
	}
	
	/**
	 * Lists the subject ids in one review window, ordered by chapter type, then subject index and
	 * id.
	 */
	public List<Integer> LoadEbbinghausSubjectList(int courseId, int periodIndex)
	{
		String filter = BuildEbbinghausSubjectListFilterSql(courseId, periodIndex);
		List<Integer> lst = new ArrayList<Integer>();
		
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {		
			cur = ExecuteDataReader("select a.isubjectid from coursesubject a,coursechapter b where a.icourseid="+String.valueOf(courseId)+" and "+filter+" and a.ichapterid=b.ichapterid order by b.itype,a.iindex,a.isubjectid");
			while (cur.moveToNext()) {
				lst.add(cur.getInt(0));
			}
		}finally{
			if (cur != null) cur.close();
			if (mustClose) CloseDataBase();
		}
		return lst;
	}
	
	/**
	 * Loads one level of the course outline, much like the chapter list. A positive parent gives a
	 * code prefix and the parent's grade plus one. The grade condition is always applied, and any
	 * filter is added on top of it.
	 */
	public List<CourseOutlineEntity> LoadCourseOutlineList(int courseId, int courseType, int parentOutlineId, String filterSql){
		List<CourseOutlineEntity> lst = new ArrayList<CourseOutlineEntity>();

		String parentOutlineCode = "";
		int grade = 0;
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			if (parentOutlineId > 0)
			{
				//查询父级的级别
				cur = ExecuteDataReader("select coutlinecode,igrade from courseoutline where ioutlineid="+String.valueOf(parentOutlineId));
				if (cur.moveToNext())
				{
					parentOutlineCode = cur.getString(0);
					grade = cur.getInt(1) + 1;
				}
				if (cur != null)
					cur.close();
			}				
			cur = ExecuteDataReader("select ioutlineid,coutlinecode,coutlinename,bendgrade,ballowtest from courseoutline where icourseid="+String.valueOf(courseId)
					+(parentOutlineId > 0 ? (" and coutlinecode like '"+parentOutlineCode+"%'") : "")
					+" and igrade="+String.valueOf(grade)
					+" and bstopflag=0"
					+(filterSql.length() >0 ? " and "+filterSql : "")
					+" order by coutlinecode");
			while (cur.moveToNext()) {
				CourseOutlineEntity item = new CourseOutlineEntity();
				item.setOutlineid(cur.getInt(cur.getColumnIndex("ioutlineid")));
				item.setOutlinecode(cur.getString(cur.getColumnIndex("coutlinecode")));
				item.setOutlinename(cur.getString(cur.getColumnIndex("coutlinename")));
				
				// A positive courseType allows testing on every outline node. Otherwise the node's
				// ballowtest flag decides.
				if (courseType > 0)
					item.setAllowtest(true);
				else
					item.setAllowtest(cur.getInt(cur.getColumnIndex("ballowtest")) == 1);
				item.setEndgrade(cur.getInt(cur.getColumnIndex("bendgrade")) == 1);
				lst.add(item);
			}
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;		
	}
	
	/**
	 * Returns null when the outline id is unknown. The outline id field is left unset on the
	 * returned entity.
	 */
	public CourseOutlineEntity LoadCourseOutlineInfo(int outlineId){
		CourseOutlineEntity entity;
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select coutlinecode,coutlinename,itype,curl,ctext,ballowtest from courseoutline where ioutlineid="+String.valueOf(outlineId));
			if (cur.moveToNext()){
				entity = new CourseOutlineEntity();
				entity.setOutlinecode(cur.getString(cur.getColumnIndex("coutlinecode")));
				entity.setOutlinename(cur.getString(cur.getColumnIndex("coutlinename")));
				entity.setType(cur.getInt(cur.getColumnIndex("itype")));
				entity.setUrl(cur.getString(cur.getColumnIndex("curl")));
				entity.setText(cur.getString(cur.getColumnIndex("ctext")));
				entity.setAllowtest(cur.getInt(cur.getColumnIndex("ballowtest")) == 1 ? true :false);
			}
			else
				return null;
		}finally{
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return entity;
	}
	
	/**
	 * Id of the last subject examined by LoadSearchSubjectList. A caller can pass it back as
	 * minSubjectId to continue the search.
	 */
	public int curSearchSubjectId = 0;
	/**
	 * Titles are stored encrypted, so the search decrypts each title after minSubjectId in id
	 * order and checks for the text in Java. It stops once pageSize matches are collected.
	 */
	public List<BaseItemEntity> LoadSearchSubjectList(int courseId, String findChar, int minSubjectId, int pageSize) throws Exception
	{
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();

		curSearchSubjectId = minSubjectId;
		
		Cursor cur = null;
		boolean mustClose = OpenReadDataBase();
		try {
			cur = ExecuteDataReader("select a.isubjectid,a.ctitle,b.cchaptername from coursesubject a,coursechapter b where a.icourseid="+String.valueOf(courseId)
					+" and isubjectid>"+String.valueOf(minSubjectId)
					+" and a.ichapterid=b.ichapterid"
					+" order by a.isubjectid");
			int index = 0;
			String title;
			while (cur.moveToNext()) {
				// This is updated for every scanned row, matching or not, so the next page resumes
				// right after the last subject checked.
				curSearchSubjectId = cur.getInt(cur.getColumnIndex("isubjectid"));
				title = EncryptUtil.Decrypt(cur.getString(cur.getColumnIndex("ctitle")));
				if (title.indexOf(findChar) != -1){
					BaseItemEntity item = new BaseItemEntity();
					item.setKey(String.valueOf(curSearchSubjectId));
					item.setName(title);
					item.setMemo(cur.getString(cur.getColumnIndex("cchaptername")));
					item.setIndex(index++);
					lst.add(item);
					// Once the page is full the scan stops here, and curSearchSubjectId points at
					// the last match.
					if (index >= pageSize)
						break;
				}
			}
		}finally{
			if (cur != null) cur.close();
			if (mustClose) CloseDataBase();
		}
		return lst;
	}
}
