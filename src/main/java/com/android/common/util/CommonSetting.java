package com.android.common.util;

/**
 * Global settings of the running app. MainService.onCreate overwrites the service url (and the
 * user/password when the resources give them).
 */
public class CommonSetting {
	// 服务根地址，以"/"结尾
	public static String WebServiceUrl = "";
	public static String WebServiceUser = "ttexam";
	public static String WebServicePassword = "ttexam";

	// 当前课程，0 = 未选择
	public static int CourseId = 0;
	// 注册状态：-2 验证失败，-1 无此课程，0 未注册，>0 已注册
	public static int CourseType = 0;
	public static String DeviceId = "";
	public static String District = "";
	// 0 = 下载全部题目内容，1 = 只下载列表
	public static int DownloadSubjectType = 0;
	public static boolean IsOnline = false;
	// 不定项选择题每选对一项的得分
	public static double MultiGuessDeductPoints = 0.5;
	public static boolean downloadingSubject = false;

	public static int loginOnlineId = 0;
	// 0 = 未登录
	public static int loginUserId = 0;
	public static String loginUserName = "";
}
