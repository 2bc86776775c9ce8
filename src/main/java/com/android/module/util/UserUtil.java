package com.android.module.util;

import com.android.common.util.CommonSetting;
import com.android.common.util.TypeConvert;
import com.android.db.SqliteHelper;
import com.android.entity.MessageEntity;
import com.android.entity.UserEntity;
import com.android.net.ExamWebServiceUtil;

import java.util.List;

/**
 * 用户工具类
 * 
 */
public class UserUtil extends SqliteHelper {
	private ExamWebServiceUtil service = null;

	public UserUtil() {
		service = new ExamWebServiceUtil();
	}

	/**
	 * 更新本地的用户信息
	 * 
	 * @param userName
	 * @param district
	 * @param userId
	 */
	public void updateLocalUserInfo(String userName, String district,
			String userId) {
		CusSettingUtil dal = new CusSettingUtil();
		// mustClose is the value returned by OpenDataBase and decides whether the finally block
		// closes.
		boolean mustClose = dal.OpenDataBase();
		try {
			dal.setValue("userid", userId);
			dal.setValue("username", userName);
			dal.setValue("district", district);
			// The in-memory login globals are kept in step with the stored values.
			CommonSetting.loginUserId = TypeConvert.ToInt(userId);
			CommonSetting.loginUserName = userName;
			CommonSetting.District = district;
		} finally {
			if (mustClose)
				dal.CloseDataBase();
		}
	}
	
	/**
	 * 删除本地用户信息
	 */
	public void deleteLocalUserInfo() {
		// Clearing writes empty strings to all three keys and resets the globals the same way.
		updateLocalUserInfo("", "", "");
	}

	/**
	 * 加载本地用户信息
	 */
	public void loadLocalUserInfo() {
		CusSettingUtil dal = new CusSettingUtil();
		boolean mustClose = dal.OpenDataBase();
		try {
			CommonSetting.loginUserId = TypeConvert.ToInt(dal
					.getValue("userid"));
			// Name and district are read only for a positive id. Otherwise the name is blanked and
			// District keeps its current value.
			if (CommonSetting.loginUserId > 0) {
				CommonSetting.loginUserName = dal
						.getValue("username");
				CommonSetting.District = dal.getValue("district");
			} else {
				CommonSetting.loginUserName = "";
			}
		} finally {
			if (mustClose)
				dal.CloseDataBase();
		}
	}

	/**
	 * 验证用户
	 * 
	 * @param userId
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public boolean verifyUser(int userId, String password) throws Exception {
		return service.verifyUser(userId, password);
	}

	/**
	 * 改变用户密码
	 * 
	 * @param userId
	 * @param newPassword
	 * @return
	 * @throws Exception
	 */
	public boolean changeUserPassword(int userId, String newPassword)
			throws Exception {
		return service.ChangePassword(userId, newPassword);
	}

	/**
	 * 检查邮箱
	 * 
	 * @param email
	 * @return
	 * @throws Exception
	 */
	public int checkEmail(String email) throws Exception {
		// Inverts the service result: true gives 0 and anything else gives 1.
		return service.checkEmail(email) ? 0 : 1;
	}

	/**
	 * 核对用户登录账号
	 * 
	 * @param userName
	 * @return
	 * @throws Exception
	 */
	public int checkUserName(String userName) throws Exception {
		// Same inversion as checkEmail: true gives 0.
		return service.checkCusName(userName) ? 0 : 1;
	}

	/**
	 * 注册用户
	 * 
	 * @param tblUser
	 * @return
	 * @throws Exception
	 */
	public int regUser(UserEntity tblUser) throws Exception {
		// The QQ value is sent as a string, and CommonSetting.DeviceId is sent along with the
		// registration.
		int userId = service.createNewUser(tblUser.getUserName(),
				tblUser.getUserPassword(), tblUser.getUserEmail(),
				tblUser.getUserPhone(),
				TypeConvert.toString(tblUser.getUserQQ()),
				tblUser.getUserCity(), CommonSetting.DeviceId);
		return userId;
	}

	/**
	 * 登录用户
	 * 
	 * @param tblUser
	 * @return
	 * @throws Exception
	 */
	public int userLogin(UserEntity tblUser) throws Exception {
		int userId = service.userLogin(tblUser.getUserName(),
				tblUser.getUserPassword());
		// A positive id means the login succeeded. The profile is then fetched again, and only the
		// globals are set, not the stored settings. If that fetch throws, the globals stay
		// unchanged.
		if (userId > 0) {
			// 获取最新的用户信息
			UserEntity tblUsernew = loadRemoteUserInfo(userId);
			CommonSetting.loginUserId = userId;
			CommonSetting.loginUserName = tblUsernew.getUserName();
			CommonSetting.District = tblUsernew.getUserCity();

		}
		return userId;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param tblUser
	 * @throws Exception
	 */
	public void updateUserInfo(UserEntity tblUser) throws Exception {
		service.editUser(tblUser.getUserId(), tblUser.getUserEmail(),
				tblUser.getUserPhone(), tblUser.getUserQQ(),
				tblUser.getUserCity());
	}

	/**
	 * 加载最新的用户信息
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public UserEntity loadRemoteUserInfo(int userId) throws Exception {
		return service.loadUserInfo(userId);
	}

	/**
	 * 获取用户状态说明
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String getUserStatusMemo(int userId) throws Exception {
		return service.GetCustomerStatuMemo(userId);
	}

	/**
	 * 获取用户提示
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String getUserMemo(int userId) throws Exception {
		return service.GetCustomerMemo(userId);
	}

	/**
	 * 给用户发送邮箱找回密码
	 * 
	 * @param email
	 * @return
	 * @throws Exception
	 */
	public boolean sendForgetpasswordEmail(String email) throws Exception {
		return service.sendForgetpasswordEmail(email);
	}

	/**
	 * 发送电话号码找回密码
	 * 
	 * @param mobilePhone
	 * @return
	 * @throws Exception
	 */
	public String sendForgetpasswordByPhone(String mobilePhone)
			throws Exception {
		return service.sendForgetpasswordByPhone(mobilePhone);
	}

	/**
	 * 检查用户手机号码是否正确
	 * 
	 * @param cusId
	 * @param mobilePhone
	 * @return
	 * @throws Exception
	 */
	public boolean checkUserPhone(int cusId, String mobilePhone) throws Exception {
		return service.checkUserPhone(cusId, mobilePhone);
	}

	/**
	 * 登录
	 * 
	 * @param cusId
	 * @param machineId
	 * @return
	 * @throws Exception
	 */
	public List<Integer> userLoginOn(int cusId, String machineId)
			throws Exception {
		return service.CustomerLoginOn(cusId, machineId);
	}

	/**
	 * 登出
	 * 
	 * @param cusId
	 * @throws Exception
	 */
	public void userLoginOff(int cusId) throws Exception {
		service.CustomerLoginOff(cusId);
	}

	/**
	 * 检查用户在线
	 * 
	 * @param loginId
	 * @return
	 * @throws Exception
	 */
	public boolean checkUserOnline(int loginId) throws Exception {
		return service.CheckCustomerOnline(loginId);
	}

	/**
	 * 获取下条消息
	 * 
	 * @param curMsgId
	 * @param courseId
	 * @param cusId
	 * @return
	 * @throws Exception
	 */
	public MessageEntity GetNextPhoneMessage(int curMsgId, int courseId,
			int cusId) throws Exception {
		return service.GetNextPhoneMessage(curMsgId, courseId, cusId);
	}

	/**
	 * 加载消息详情
	 * 
	 * @param msgId
	 * @return
	 * @throws Exception
	 */
	public MessageEntity LoadPhoneMessageInfo(int msgId) throws Exception {
		return service.LoadPhoneMessageInfo(msgId);

	}

}
