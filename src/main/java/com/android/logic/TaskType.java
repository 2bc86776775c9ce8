/*
 * Integer codes that name kinds of work. PushService builds a Task with TS_EXAM_LOGINON for
 * BaseMainService's queue, and doTask copies each task's ID into Message.what for
 * handleTaskMessage. The values are plain ints, so any code comparing them can only tell codes
 * apart if they differ. Every value below is currently distinct.
 */
package com.android.logic;

public class TaskType {

	// 搜索页面
	public static final int TS_EXAM_SEARCH_INIT = 0;
	/**
	 * Values 0 through 28 run without gaps, apart from TS_EXAM_FORGETPASSWORD_PHONE, which uses
	 * 127.
	 */
	public static final int TS_EXAM_SEARCH_NET_MORE = 1;
	public static final int TS_EXAM_SEARCH_COURSECLASS = 2;
	public static final int TS_EXAM_SEARCH_COURSESUBCLASS = 3;
	public static final int TS_EXAM_SEARCH_COURSE = 4;

	// 我的考典
	public static final int TS_EXAM_CHECKUSERNAME = 5;
	public static final int TS_EXAM_REGUSER = 6;
	public static final int TS_EXAM_CHECKEMAIL = 7;
	public static final int TS_EXAM_LOGINUSER = 8;
	public static final int TS_EXAM_DELETEUSER = 9;
	public static final int TS_EXAM_SENDFEEDBACK = 10;
	public static final int TS_EXAM_LOCATION = 11;
	public static final int TS_EXAM_UPDATEUSERINFO = 12;
	public static final int TS_EXAM_GETUSERINFO = 13;

	// 序列号验证
	public static final int TS_SERIAL_REGISTCOURSE = 14;
	public static final int TS_SERIAL_CHECK = 15;
	public static final int TS_SERIAL_GETVALIDATE = 16;

	public static final int TS_EXAM_UPDATEUSERINFO_SUCCESS = 17;
	public static final int TS_EXAM_GETINITIALIZEDATA = 18;
	public static final int TS_EXAM_SEARCH_DOWNLOAD = 19;
	public static final int TS_EXAM_SUBMITSCORE = 20;
     public static final int TS_EXAM_GETEXAMRANK = 21;
     public static final int TS_EXAM_GET_FOCUS = 22;
     public static final int TS_EXAM_GET_ANNOUNCE = 23;
     public static final int TS_EXAM_FINDMORE_NEWEXAM = 24;
     public static final int TS_EXAM_CHECKPASSWORD = 25;
	 public static final int TS_EXAM_CHANGEPASSWORD = 26;
	 public static final int TS_EXAM_FORGETPASSWORD = 27;
	 public static final int TS_EXAM_FORGETPASSWORD_PHONE = 127;
     public static final int TS_SERIAL_LOADCOURSETYPE = 28;
     public static final int TS_EXAM_SEARCH_WRITENOTE = 31;
     public static final int TS_EXAM_GETUSERSTATUSMEMO = 33;
     public static final int TS_EXAM_SEARCH_SUBJECT = 34;
     public static final int TS_EXAM_SEARCH_FAVORITES = 35;
     /**
      * Declaration order does not follow value order: 44 sits between 35 and 38. Before adding a
      * code, check the whole list for an unused value.
      */
     public static final int TS_SERIAL_LOADSERIALTYPE = 44;
     public static final int TS_EXAM_LOGINON = 38;
 	public static final int TS_EXAM_LOGINOFF = 39;
 	public static final int TS_EBBINGHAUS_LOADLIST = 41;
 	public static final int TS_EXAM_GETUSERSTATUSMEMO1 = 43;
 	public static final int TS_EXAM_CHECKFORDOWNLOAD_COURSE=50;
 	public static final int TS_EXAM_DOWNLOAD_CHAPTER=51;
 	public static final int TS_EXAM_DOWNLOAD_OUTLINE=52;
 	public static final int TS_EXAM_DOWNLOAD_SUBJECT=53;
 	public static final int TS_EXAM_TEST_LOADSUBJECT=55;
 	public static final int TS_EXAM_EXAM_LOADSUBJECT=56;
 	public static final int TS_EXAM_SEARCH_SUBJECTLIST=57;
 	public static final int TS_EXAM_SEARCH_SELECTSUBJECT=58;
 	public static final int TS_EXAM_SEARCH_ERRSUBJECT_COUNT=59;
 	public static final int TS_EXAM_SEARCH_ERRSUBJECT_PEROID=60;
 	public static final int TS_EXAM_SEARCH_CHAPTER=61;
 	public static final int TS_EXAM_SEARCH_OUTLINE=62;
 	public static final int TS_EXAM_VIEW_OUTLINE=63;
 	public static final int TS_EXAM_GETCHAPTERNAME=64;
 	public static final int TS_CREATEPAPER_SEARCH_SUBJECTTYPES=65;
 	public static final int TS_CREATEPAPER_SEARCH_CHAPTERTLIST=66;
 	public static final int TS_PAPER_SEARCH_LIST=67;
 	public static final int TS_EXAM_SEARCH_COURSE_TREE=74;
 	/**
 	 * 71 to 73 are declared after 74.
 	 */
 	public static final int TS_EXCHANGE_DOWNLOAD=71;
 	public static final int TS_EXCHANGE_UPLOAD=72;
 	/**
 	 * Values below 75 that no constant uses are 29, 30, 32, 36, 37, 40, 42, 45 to 49, 54 and 68 to
 	 * 70.
 	 */
 	public static final int TS_EXCHANGE_UPLOADWRITEDATA=73;
}
