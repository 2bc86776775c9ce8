/*
 * Runs the app's background tasks and sends each result to the screen that asked for it, with
 * connection and database settings taken from string resources at startup. doTaskMessage switches
 * on the task ID, calls the course unit, user unit or helper classes, and packs the outcome into
 * the Message: obj holds the payload, arg1 a status code and arg2 an extra key. handleTaskMessage
 * switches on msg.what using the same TaskType constants, finds the target activity and calls its
 * refresh with some of those fields. Both methods read and write static fields on CommonSetting,
 * such as CourseId, DeviceId, loginUserId, CourseType and loginOnlineId.
 */
package com.android.logic;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.android.common.util.CommonSetting;
import com.android.common.util.TypeConvert;
import com.android.db.ReleaseDataBase;
import com.android.entity.CourseChapterEntity;
import com.android.entity.CourseSubjectExamEntity;
import com.android.entity.UserEntity;
import com.android.module.util.ClientDataExchange;
import com.android.module.util.CourseSubjectUtil;
import com.android.module.util.LogoUtil;
import com.android.module.util.WriteNoteUtil;
import com.android.tbdexam.R;
import com.android.ui.CourseChapterSelectActivity;
import com.android.ui.CourseOutlineActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Only overrides hooks of BaseMainService; the activity registry (allActivity, getActivityByName)
 * and the task plumbing come from the base class.
 */
public class MainService extends BaseMainService {
    @Override
    public void onCreate() {
        // The base setup runs first, so the resource values below replace whatever the base class
        // or static defaults set.
        super.onCreate();
        //修改服务地址
        CommonSetting.WebServiceUrl = getString(R.string.webservice);
        String user = getString(R.string.webserviceuser);
        if (user.length() > 0) {
            CommonSetting.WebServiceUser = user;
        }
        String pswd = getString(R.string.webservicepswd);
        if (pswd.length() > 0) {
            CommonSetting.WebServicePassword = pswd;
        }

        // Same non-empty rule as the credentials: an empty resource leaves
        // ReleaseDataBase.DATABASE_SUBPATH as it was.
        String dbsubpath = getString(R.string.dbsubpath);
        if (dbsubpath.length() > 0) {
            ReleaseDataBase.DATABASE_SUBPATH = dbsubpath;
        }
    }

    /**
     * 处理任务
     */
    @Override
    public void doTaskMessage(Task ts, Message message) {
        // Status conventions differ by case: account and exchange tasks use arg1 1 for success and
        // 2 for an exception, search tasks use -1 for an exception, and list loaders set 0. Cases
        // without a try block let any exception from parameter parsing or loading escape this
        // method.
        switch (ts.getTaskID()) {
            case TaskType.TS_EXAM_SEARCH_COURSECLASS:
                // The "context" parameter must be a TTActivity; its Resources are used only to
                // decode the mybook drawable that LoadCourseClassList receives as a bitmap.
                TTActivity activity_searchcourseclass = (TTActivity) ts.getTaskParam().get("context");
                Resources res = activity_searchcourseclass.getResources();
                message.obj = GetCourseUnit().LoadCourseClassList(BitmapFactory.decodeResource(res, R.drawable.mybook));

                break;
            case TaskType.TS_EXAM_SEARCH_COURSESUBCLASS:
                // "classid" is required: a missing key makes get return null and toString throw
                // NullPointerException, which is not caught here.
                message.obj = GetCourseUnit().LoadCourseSubClassList(ts.getTaskParam()
                        .get("classid").toString());

                break;
            case TaskType.TS_EXAM_SEARCH_COURSE:
                HashMap<String, Object> hm_SearchCourse = ts.getTaskParam();
                // classid and subclassid are required, while findchar is optional and defaults to
                // an empty string.
                int classid_SearchCourse = TypeConvert.ToInt(hm_SearchCourse.get("classid").toString());
                int subclassid_SearchCourse = TypeConvert.ToInt(hm_SearchCourse.get("subclassid").toString());
                String findchar_SearchCourse = "";
                if (hm_SearchCourse.containsKey("findchar")) {
                    findchar_SearchCourse = hm_SearchCourse.get("findchar").toString();
                }
                message.obj = GetCourseUnit().LoadCourseList(classid_SearchCourse, subclassid_SearchCourse, findchar_SearchCourse);
                // arg2 records whether a search string was given, and handleTaskMessage uses it to
                // pick the screen: findchar "math" gives arg2 1 and goes to SearchCourseActivity,
                // while an absent findchar gives 0 and goes to CourseActivity.
                if (findchar_SearchCourse.length() > 0) {
                    message.arg2 = 1;
                } else {
                    message.arg2 = 0;
                }
                break;
            case TaskType.TS_EXAM_CHECKUSERNAME:
                String reg_username = (String) ts.getTaskParam().get("reg_username");

                try {
                    int username_code = GetUserUnit().checkUserName(reg_username);
                    message.obj = username_code;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On an exception obj becomes 2, so the screen still receives an integer code
                    // in obj.
                    message.obj = 2;
                }
                break;
            case TaskType.TS_EXAM_REGUSER:
                UserEntity RegtbUser = (UserEntity) ts.getTaskParam().get("tbUser");
                try {
                    int reg_userid = GetUserUnit().regUser(RegtbUser);
                    // arg1 1 plus the new user ID in obj on success; on an exception only arg1 is
                    // set to 2 and obj is left unassigned by this case.
                    message.arg1 = 1;
                    message.obj = reg_userid;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 2;
                }
                break;
            case TaskType.TS_EXAM_CHECKEMAIL:
                String reg_email = (String) ts.getTaskParam().get("reg_email");

                try {
                    int email_code = GetUserUnit().checkEmail(reg_email);
                    message.obj = email_code;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.obj = 2;
                }
                break;
            case TaskType.TS_EXAM_LOGINUSER:
                UserEntity LogintbUser = (UserEntity) ts.getTaskParam().get("tbUser");
                try {
                    // Same pattern as registration: arg1 1 with the user ID in obj, or arg1 2 on
                    // an exception.
                    int login_userid = GetUserUnit().userLogin(LogintbUser);
                    message.arg1 = 1;
                    message.obj = login_userid;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 2;
                }
                break;
            case TaskType.TS_EXAM_UPDATEUSERINFO:
                UserEntity updatetbUser = (UserEntity) ts.getTaskParam().get("tbUser");
                try {
                    // Nothing is returned by the update, so arg1 alone reports the outcome.
                    GetUserUnit().updateUserInfo(updatetbUser);
                    message.arg1 = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 2;
                }
                break;
            case TaskType.TS_EXAM_GETUSERINFO:
                try {
                    // The ID is parsed inside the try, so a missing "userid" key also ends up as
                    // arg1 2 instead of escaping.
                    int getuser_userid = TypeConvert.ToInt(ts.getTaskParam().get("userid").toString());
                    message.obj = GetUserUnit().loadRemoteUserInfo(getuser_userid);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 2;
                }
                break;
            case TaskType.TS_SERIAL_REGISTCOURSE:
                // All four parameters are read before the try, so a missing key throws out of the
                // method; only a failing registration is caught, giving arg1 2 with the exception
                // text in obj.
                String coursereg_serialcode = ts.getTaskParam().get("serialcode").toString();
                int coursereg_courseid = TypeConvert.ToInt(ts.getTaskParam().get("courseid").toString());
                String coursereg_userid = ts.getTaskParam().get("userid").toString();
                int coursereg_cusid = TypeConvert.ToInt(ts.getTaskParam().get("cusid").toString());
                try {
                    int coursereg_serialId = GetCourseUnit().RegistSerialCode(coursereg_serialcode, coursereg_courseid, coursereg_userid, coursereg_cusid);
                    message.obj = coursereg_serialId;
                    message.arg1 = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 2;
                    message.obj = e.getMessage();
                }
                break;
            case TaskType.TS_EXAM_GETINITIALIZEDATA:
                TTActivity logo = (TTActivity) ts.getTaskParam().get("context");
                try {
                    // Initialisation is fed the ttexam raw resource; a failure sets arg1 to 3, and
                    // obj is cleared to null whether or not it failed.
                    LogoUtil.initSystemData(logo, R.raw.ttexam);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 3;
                }
                message.obj = null;
                break;
            case TaskType.TS_EXAM_CHECKPASSWORD:
                try {
                    // The cast requires "userid" to be stored as an Integer object, unlike the
                    // cases that parse via toString; a String here throws ClassCastException,
                    // caught as arg1 2.
                    int checkpassword_userid = (Integer) ts.getTaskParam().get("userid");
                    String checkpassword_password = (String) ts.getTaskParam().get("password");
                    // Three outcomes: arg1 1 when the password is accepted, 0 when rejected, 2
                    // when an exception occurs.
                    if (GetUserUnit().verifyUser(checkpassword_userid, checkpassword_password)) {
                        message.arg1 = 1;
                    } else {
                        message.arg1 = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 2;
                }
                break;
            case TaskType.TS_EXAM_CHANGEPASSWORD:
                try {
                    int changepassword_userid = (Integer) ts.getTaskParam().get("userid");
                    String changepassword_password = (String) ts.getTaskParam().get("password");
                    // Same three-way result as the password check: 1 changed, 0 refused, 2
                    // exception.
                    if (GetUserUnit().changeUserPassword(changepassword_userid, changepassword_password)) {
                        message.arg1 = 1;
                    } else {
                        message.arg1 = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 2;
                }
                break;
            case TaskType.TS_EXAM_FORGETPASSWORD:
                try {
                    String email = (String) ts.getTaskParam().get("email");
                    // Success is signalled by arg1 1 with a null obj; any exception from sending
                    // gives arg1 2.
                    GetUserUnit().sendForgetpasswordEmail(email);
                    message.arg1 = 1;
                    message.obj = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 2;
                }
                break;
            case TaskType.TS_EXAM_SEARCH_WRITENOTE:
                // These four parameters are parsed before the try, so missing keys escape the
                // method; only HTML building is guarded.
                int writenote_subjectid = TypeConvert.ToInt(ts.getTaskParam().get("subjectid").toString());
                String writenote_userid = ts.getTaskParam().get("userid").toString();
                // isnetnote is true only when the value parses to exactly 1; "0", "2" or any other
                // value gives false.
                boolean writenote_isnetnote = TypeConvert.ToInt(ts.getTaskParam().get("isnetnote").toString()) == 1;
                int writenote_pageindex = TypeConvert.ToInt(ts.getTaskParam().get("pageindex").toString());
                try {
                    message.obj = WriteNoteUtil.BuildWriteNoteHtml(writenote_subjectid, writenote_isnetnote, writenote_userid, writenote_pageindex);
                    // Success uses arg1 0 here, not 1, while failure still uses 2.
                    message.arg1 = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 2;
                }
                break;
            case TaskType.TS_SERIAL_LOADCOURSETYPE:
                try {
                    // obj starts as an empty string, so the main screen sees "" when no error text
                    // is produced.
                    message.obj = "";
                    // The grant is looked up for the current course and device and stored globally
                    // before any further check.
                    CommonSetting.CourseType = GetCourseUnit().GetCourseGrant(CommonSetting.CourseId, CommonSetting.DeviceId);
                    // The serial code check only runs when online and the granted type is above
                    // zero; offline, or with a type of zero or below, CourseType stays as granted.
                    if (CommonSetting.IsOnline && CommonSetting.CourseType > 0) {
                        String error = GetCourseUnit().CheckSerialCode(CommonSetting.CourseId, CommonSetting.DeviceId);
                        if (error.length() > 0) {
                            // Any error text except the specific "validation call failed" message
                            // marks the course as failed verification with -2; that one message
                            // keeps the granted type, but both are passed to the screen in obj.
                            if (!error.equals("验证方法调用失败")) {
                                CommonSetting.CourseType = -2;//验证失败
                            }
                            message.obj = error;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On an exception obj carries the exception message, and CourseType keeps
                    // whatever value was assigned before the failure.
                    message.obj = e.getMessage();
                }
                break;
            case TaskType.TS_EXAM_SEARCH_SUBJECT:
                try {
                    int searchsubject_courseid = TypeConvert.ToInt(ts.getTaskParam().get("courseid").toString());
                    int searchsubject_minsubjectid = TypeConvert.ToInt(ts.getTaskParam().get("minsubjectid").toString());
                    int searchsubject_pagesize = TypeConvert.ToInt(ts.getTaskParam().get("pagesize").toString());
                    String searchsubject_findChar = ts.getTaskParam().get("findchar").toString();
                    message.obj = GetCourseUnit().LoadSearchSubjectList(searchsubject_courseid, searchsubject_findChar, searchsubject_minsubjectid, searchsubject_pagesize);
                    // arg2 carries the course unit's curSearchSubjectId, read right after the
                    // load, and handleTaskMessage forwards it to the search screen.
                    message.arg2 = GetCourseUnit().curSearchSubjectId;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = -1;
                }
                break;
            case TaskType.TS_EBBINGHAUS_LOADLIST:
                try {
                    int ebbinghaus_courseid = TypeConvert.ToInt(ts.getTaskParam().get("courseid").toString());
                    // An exception sets arg1 to -1; on success arg1 is not assigned by this case.
                    message.obj = GetCourseUnit().LoadEbbinghausList(ebbinghaus_courseid);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = -1;
                }
                break;
            case TaskType.TS_EXCHANGE_UPLOAD:
                try {
                    // The upload uses the logged-in user, current course and device from
                    // CommonSetting; only the clear-old-data flag comes from the task parameters.
                    boolean upload_clearolddata = TypeConvert.toBool(ts.getTaskParam().get("clearolddata"));
                    ClientDataExchange dalUpload = new ClientDataExchange();
                    dalUpload.UploadUserDataToServer(CommonSetting.loginUserId, CommonSetting.CourseId, upload_clearolddata, CommonSetting.DeviceId);
                    message.arg1 = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 2;
                }
                break;
            case TaskType.TS_EXCHANGE_DOWNLOAD:
                try {
                    ClientDataExchange dalDownload = new ClientDataExchange();
                    // Download needs only the logged-in user ID; arg1 1 on success, 2 on any
                    // exception.
                    dalDownload.DownloadUserDataFromServer(CommonSetting.loginUserId);
                    message.arg1 = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 2;
                }
                break;
            case TaskType.TS_EXAM_CHECKFORDOWNLOAD_COURSE:
                HashMap<String, Object> hm_DownloadCourse = ts.getTaskParam();
                int courseid = TypeConvert.ToInt(hm_DownloadCourse.get("courseid").toString());
                int coursetype = TypeConvert.ToInt(hm_DownloadCourse.get("coursetype").toString());
                // The parameters and exchange object are set up outside the try, so a missing key
                // throws out of the method instead of becoming arg1 2.
                ClientDataExchange dalExchange = new ClientDataExchange();
                try {
                    if (dalExchange.CheckCourseHadNewUpdate(courseid, coursetype)) {
                        message.arg1 = 1;//有新更新需要下载
                    } else {
                        message.arg1 = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 2;//无法获取新数据
                }
                break;
            case TaskType.TS_EXAM_DOWNLOAD_CHAPTER:
            case TaskType.TS_EXAM_DOWNLOAD_SUBJECT:
                // Both download kinds do no work here and report success at once, with a null
                // payload and arg1 1.
                message.obj = null;
                message.arg1 = 1;
                break;
            case TaskType.TS_EXAM_TEST_LOADSUBJECT:
                // The numeric showtime parameter is mapped to a SubjectShowTime value, which
                // selects how subjects are loaded.
                CourseSubjectUtil.SubjectShowTime showtime_test_loadsubject = CourseSubjectUtil.SubjectShowTime.getSubjectShowTime(TypeConvert.ToInt(ts.getTaskParam().get("showtime").toString()));
                int course_test_loadsubject = TypeConvert.ToInt(ts.getTaskParam().get("courseid").toString());
                int chapter_test_loadsubject = TypeConvert.ToInt(ts.getTaskParam().get("chapterid").toString());
                String filtersql_test_loadsubject = ts.getTaskParam().get("filtersql").toString();
                message.obj = GetCourseUnit().LoadSubjectIdList(course_test_loadsubject, chapter_test_loadsubject, showtime_test_loadsubject, filtersql_test_loadsubject);
                // arg2 echoes the chapter ID, although the handler for this message forwards only
                // what and obj.
                message.arg2 = chapter_test_loadsubject;
                message.arg1 = 0;
                break;
            case TaskType.TS_EXAM_EXAM_LOADSUBJECT:
                CourseSubjectUtil.SubjectShowTime showtime_exam_loadsubject = CourseSubjectUtil.SubjectShowTime.getSubjectShowTime(TypeConvert.ToInt(ts.getTaskParam().get("showtime").toString()));
                int paperid_exam_loadsubject = TypeConvert.ToInt(ts.getTaskParam().get("paperid").toString());
                // In Examination mode the saved answers of the paper are cleared before loading
                // its subject IDs, so the exam starts with no answers; other modes keep them.
                if (showtime_exam_loadsubject == CourseSubjectUtil.SubjectShowTime.Examination) {
                    GetCourseUnit().ClearMyAnswerInPaper(paperid_exam_loadsubject);
                }
                message.obj = GetCourseUnit().LoadSubjectIdListOfPaperDetail(paperid_exam_loadsubject, showtime_exam_loadsubject);
                message.arg2 = paperid_exam_loadsubject;
                message.arg1 = 0;
                break;
            case TaskType.TS_EXAM_SEARCH_SUBJECTLIST:
                CourseSubjectUtil.SubjectShowTime showtime_subjectlist = CourseSubjectUtil.SubjectShowTime.getSubjectShowTime(TypeConvert.ToInt(ts.getTaskParam().get("showtime").toString()));
                int course_subjectlist = TypeConvert.ToInt(ts.getTaskParam().get("courseid").toString());
                int paperid_subjectlist = TypeConvert.ToInt(ts.getTaskParam().get("paperid").toString());
                String filtersql_subjectlist = ts.getTaskParam().get("filtersql").toString();
                List<CourseSubjectExamEntity> lstSubjectExam;
                // Test modes load subjects by course and paper ID with the filter SQL, while other
                // modes load them only from the paper's own entries with the same filter.
                if (showtime_subjectlist.isTest()) {
                    lstSubjectExam = GetCourseUnit().LoadSubjectExamEntityList(course_subjectlist, paperid_subjectlist, showtime_subjectlist, filtersql_subjectlist);
                } else {
                    lstSubjectExam = GetCourseUnit().LoadSubjectExamEntityListFromPaper(paperid_subjectlist, filtersql_subjectlist);
                }
                message.obj = lstSubjectExam;
                message.arg2 = paperid_subjectlist;
                message.arg1 = 0;
                break;
            case TaskType.TS_EXAM_SEARCH_CHAPTER:
                HashMap<String, Object> hm_SearchChapter = ts.getTaskParam();
                int courseid_SearchChapter = TypeConvert.ToInt(hm_SearchChapter.get("courseid").toString());
                int coursetype_SearchChapter = TypeConvert.ToInt(hm_SearchChapter.get("coursetype").toString());
                int chapterid_SearchChapter = TypeConvert.ToInt(hm_SearchChapter.get("chapterid").toString());
                CourseSubjectUtil.SubjectShowTime showtime_SearchChapter = CourseSubjectUtil.SubjectShowTime.getSubjectShowTime(TypeConvert.ToInt(hm_SearchChapter.get("showtime").toString()));
                List<CourseChapterEntity> lstChapterItem;
                // The error and collection modes load only chapters relevant to the chosen
                // subjects; every other mode loads the chapter list under chapterid with both
                // flags true and an empty filter.
                if (showtime_SearchChapter == CourseSubjectUtil.SubjectShowTime.TestInError
                        || showtime_SearchChapter == CourseSubjectUtil.SubjectShowTime.TestInCollect) {
                    lstChapterItem = GetCourseUnit().LoadChapterListForSelectSubject(courseid_SearchChapter, showtime_SearchChapter);
                } else {
                    lstChapterItem = GetCourseUnit().LoadCourseChapterList(courseid_SearchChapter, coursetype_SearchChapter, chapterid_SearchChapter, true, true, "");
                }
                message.obj = lstChapterItem;
                // arg2 carries the requested chapter ID so handleTaskMessage can find the chapter
                // screen showing that same chapter.
                message.arg2 = chapterid_SearchChapter;
                message.arg1 = 0;
                break;
            case TaskType.TS_EXAM_SEARCH_OUTLINE:
                try {
                    int outline_courseid = TypeConvert.ToInt(ts.getTaskParam().get("courseid").toString());
                    int outline_coursetype = TypeConvert.ToInt(ts.getTaskParam().get("coursetype").toString());
                    int outline_id = TypeConvert.ToInt(ts.getTaskParam().get("outlineid").toString());
                    // arg2 is set before loading, so it still holds the outline ID if the load
                    // throws and arg1 becomes -1.
                    message.arg2 = outline_id;
                    message.obj = GetCourseUnit().LoadCourseOutlineList(outline_courseid, outline_coursetype, outline_id, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = -1;
                }
                break;
            case TaskType.TS_EXAM_VIEW_OUTLINE:
                try {
                    int viewoutline_id = TypeConvert.ToInt(ts.getTaskParam().get("outlineid").toString());
                    message.obj = GetCourseUnit().LoadCourseOutlineInfo(viewoutline_id);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = -1;
                }
                break;
            case TaskType.TS_CREATEPAPER_SEARCH_SUBJECTTYPES:
                int subjecttypes_courseid = TypeConvert.ToInt(ts.getTaskParam().get("courseid").toString());
                // Subject types for the course are loaded with no error handling; arg1 0 marks
                // completion.
                message.obj = GetCourseUnit().LoadSubjectTypeListOfCourse(subjecttypes_courseid);
                message.arg1 = 0;
                break;
            case TaskType.TS_CREATEPAPER_SEARCH_CHAPTERTLIST:
                int chapterlist_courseid = TypeConvert.ToInt(ts.getTaskParam().get("courseid").toString());
                message.obj = GetCourseUnit().LoadChapterListForCreatePaper(chapterlist_courseid);
                message.arg1 = 0;
                break;
            case TaskType.TS_PAPER_SEARCH_LIST:
                int paperlist_courseid = TypeConvert.ToInt(ts.getTaskParam().get("courseid").toString());
                int paperlist_examedstatus = TypeConvert.ToInt(ts.getTaskParam().get("examedstatus").toString());
                // examedstatus is passed straight to LoadPaperList as a filter alongside the
                // course ID.
                message.obj = GetCourseUnit().LoadPaperList(paperlist_courseid, paperlist_examedstatus);
                message.arg1 = 0;
                break;
            case TaskType.TS_EXAM_LOGINON:
                try {
                    // Only the first element of the returned list is kept as loginOnlineId; a null
                    // list leaves it unchanged, and an empty list throws, which is caught and
                    // printed.
                    List<Integer> lstloginon = GetUserUnit().userLoginOn(CommonSetting.loginUserId, CommonSetting.DeviceId);
                    if (lstloginon != null) {
                        CommonSetting.loginOnlineId = lstloginon.get(0);
                    }
                } catch (Exception e) {
                    // Exceptions are swallowed here without touching the Message, and
                    // handleTaskMessage has no case for this task, so no screen is refreshed.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void handleTaskMessage(Message msg) {
        // Each case finds its target screen by name and calls refresh with msg.what, obj and,
        // depending on the case, arg1 and arg2.
        TTActivity tt;
        switch (msg.what) {
            case TaskType.TS_EXAM_SEARCH_COURSECLASS:
                tt = BaseMainService.getActivityByName("CourseClassActivity");
                tt.refresh(msg.what, msg.obj);
                break;
            case TaskType.TS_EXAM_SEARCH_COURSESUBCLASS:
                tt = BaseMainService.getActivityByName("CourseSubClassActivity");
                tt.refresh(msg.what, msg.obj);
                break;
            case TaskType.TS_EXAM_SEARCH_COURSE:
                // arg2 is the search flag set in doTaskMessage: 1 routes to the search results
                // screen, anything else to the plain course list.
                if (msg.arg2 == 1) {
                    tt = BaseMainService.getActivityByName("SearchCourseActivity");
                    tt.refresh(msg.what, msg.obj);
                } else {
                    tt = BaseMainService.getActivityByName("CourseActivity");
                    tt.refresh(msg.what, msg.obj);
                }
                break;
            case TaskType.TS_EXAM_CHECKUSERNAME:
                tt = BaseMainService.getActivityByName("MemberLoadingActivity");
                tt.refresh(msg.what, msg.obj);
                break;
            case TaskType.TS_EXAM_REGUSER:
                tt = BaseMainService.getActivityByName("MemberLoadingActivity");
                // Registration forwards arg1 so the screen can tell success (1, ID in obj) from
                // failure (2).
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_CHECKEMAIL:
                tt = BaseMainService.getActivityByName("MemberLoadingActivity");
                tt.refresh(msg.what, msg.obj);
                break;
            case TaskType.TS_EXAM_LOGINUSER:
                tt = BaseMainService.getActivityByName("MemberLoadingActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_DELETEUSER:
                tt = BaseMainService.getActivityByName("MemberLoadingActivity");
                tt.refresh(msg.what, msg.obj);
                break;
            case TaskType.TS_EXAM_UPDATEUSERINFO:
                tt = BaseMainService.getActivityByName("MemberLoadingActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_GETUSERINFO:
                tt = BaseMainService.getActivityByName("MemberInfoActivity");
                // arg1 is forwarded so the screen can detect the failure code 2; on success it
                // keeps its default value.
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_SERIAL_REGISTCOURSE:
                tt = BaseMainService.getActivityByName("DataLoadingActivity");
                // Serial registration results reach DataLoadingActivity, which also receives
                // upload and download results further down.
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_GETEXAMRANK:
                tt = BaseMainService.getActivityByName("RankActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case 22:
                tt = BaseMainService.getActivityByName("AnnouncementActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_SENDFEEDBACK:
                tt = BaseMainService.getActivityByName("FeedBackLoadingActivity");
                tt.refresh(msg.what, msg.obj);
                break;
            case TaskType.TS_EXAM_GET_ANNOUNCE:
                tt = BaseMainService.getActivityByName("AnnouncementActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_FINDMORE_NEWEXAM:
                tt = BaseMainService.getActivityByName("NewExamActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_GETINITIALIZEDATA:
                // The initialisation result goes to the activity registered under the name "logo",
                // with arg1 3 signalling a failed initialisation.
                tt = BaseMainService.getActivityByName("logo");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_CHECKPASSWORD:
                tt = BaseMainService.getActivityByName("MemberLoadingActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_CHANGEPASSWORD:
                tt = BaseMainService.getActivityByName("MemberLoadingActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_FORGETPASSWORD:
                tt = BaseMainService.getActivityByName("ForgetPasswordActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_SERIAL_LOADCOURSETYPE:
                // MainActivity receives the course type result, with any error text in obj.
                tt = BaseMainService.getActivityByName("MainActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_SEARCH_WRITENOTE:
                tt = BaseMainService.getActivityByName("CourseSubjectWriteNoteActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_SEARCH_SUBJECT:
                tt = BaseMainService.getActivityByName("CourseSubjectSearchActivity");
                // The search screen receives both arg1 (-1 on failure) and arg2 (the subject ID
                // read after loading).
                tt.refresh(msg.what, msg.obj, msg.arg1, msg.arg2);
                break;
            case TaskType.TS_EBBINGHAUS_LOADLIST:
                tt = BaseMainService.getActivityByName("EbbinghausListActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_TEST_LOADSUBJECT:
            case TaskType.TS_EXAM_EXAM_LOADSUBJECT:
                // Both subject loaders share one screen and pass only what and obj; arg1 and arg2
                // set in doTaskMessage are not forwarded.
                tt = BaseMainService.getActivityByName("CourseSubjectActivity");
                tt.refresh(msg.what, msg.obj);
                break;
            case TaskType.TS_EXAM_SEARCH_SUBJECTLIST:
                tt = BaseMainService.getActivityByName("CourseSubjectListActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXCHANGE_UPLOAD:
            case TaskType.TS_EXCHANGE_DOWNLOAD:
                tt = BaseMainService.getActivityByName("DataLoadingActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_CHECKFORDOWNLOAD_COURSE:
                tt = BaseMainService.getActivityByName("MainActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_DOWNLOAD_CHAPTER:
            case TaskType.TS_EXAM_DOWNLOAD_SUBJECT:
                tt = BaseMainService.getActivityByName("DownloadCourseActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_EXAM_SEARCH_CHAPTER:
                // Walks the registered activities from the last entry backwards and refreshes the
                // first chapter screen whose chapterId equals arg2; when several chapter screens
                // are open at different levels, only the matching one gets the list. The class
                // test is a substring match on the full class name, so any class whose name
                // contains that text also qualifies.
                for (int i = allActivity.size() - 1; i >= 0; i--) {
                    tt = allActivity.get(i);
                    if (tt.getClass().getName().indexOf("CourseChapterSelectActivity") >= 0) {
                        if (((CourseChapterSelectActivity) tt).chapterId == msg.arg2) {
                            tt.refresh(msg.what, msg.obj, msg.arg1);
                            // This break ends only the for loop, so at most one screen is
                            // refreshed; the break after the loop leaves the switch.
                            break;
                        }
                    }
                }
                break;
            case TaskType.TS_EXAM_SEARCH_OUTLINE:
                // Same backwards search as for chapters, matching CourseOutlineActivity by
                // outlineId against arg2, so nested outline screens each get only their own level.
                for (int i = allActivity.size() - 1; i >= 0; i--) {
                    tt = allActivity.get(i);
                    if (tt.getClass().getName().indexOf("CourseOutlineActivity") >= 0) {
                        if (((CourseOutlineActivity) tt).outlineId == msg.arg2) {
                            tt.refresh(msg.what, msg.obj, msg.arg1);
                            break;
                        }
                    }
                }
                break;
            case TaskType.TS_EXAM_VIEW_OUTLINE:
                tt = BaseMainService.getActivityByName("CourseOutlineViewActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            case TaskType.TS_CREATEPAPER_SEARCH_SUBJECTTYPES:
                // The subject type list goes to the paper creation screen, with only what and obj
                // forwarded.
                tt = BaseMainService.getActivityByName("PaperCreateActivity");
                tt.refresh(msg.what, msg.obj);
                break;
            case TaskType.TS_CREATEPAPER_SEARCH_CHAPTERTLIST:
                // The chapter list for building a paper goes to the multi-select chapter screen,
                // again with only what and obj.
                tt = BaseMainService.getActivityByName("CourseChapterMultiSelectActivity");
                tt.refresh(msg.what, msg.obj);
                break;
            case TaskType.TS_PAPER_SEARCH_LIST:
                // The paper list is delivered with arg1, which doTaskMessage always sets to 0 for
                // this task.
                tt = BaseMainService.getActivityByName("PaperListActivity");
                tt.refresh(msg.what, msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }
}
