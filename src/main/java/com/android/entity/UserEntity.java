/*
 * Serializable holder for one member account, with a getter and setter per field and no logic, so
 * every value, null included, is stored and returned exactly as set. Ints start at 0 and
 * references at null until a setter runs.
 */
package com.android.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * The member account. Passed between screens with putSerializable; userMemo holds the old e-mail or password and taskType the task to start.
 */
public class UserEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps a serialized instance readable after this class is rebuilt,
	 * as long as its fields change only in compatible ways.
	 */
	private static final long serialVersionUID = 1L;

	private int userId;
	private String userName;
	private String userPassword;
	private String userEmail;
	private String userPhone;
	private String userCity;
	private String userQQ;
	private String userMemo;
	private int taskType;
	private String status;
	/**
	 * The Date fields are mutable objects: getters return the same reference that was set, so a
	 * caller changing that Date also changes this entity.
	 */
	private Date endDate;
	private Date disciplineEndDate;
	private Date userLogintime;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserCity() {
		return userCity;
	}

	public void setUserCity(String userCity) {
		this.userCity = userCity;
	}

	public String getUserQQ() {
		return userQQ;
	}

	public void setUserQQ(String userQQ) {
		this.userQQ = userQQ;
	}

	public String getUserMemo() {
		return userMemo;
	}

	public void setUserMemo(String userMemo) {
		this.userMemo = userMemo;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getDisciplineEndDate() {
		return disciplineEndDate;
	}

	public void setDisciplineEndDate(Date disciplineEndDate) {
		this.disciplineEndDate = disciplineEndDate;
	}

	public Date getUserLogintime() {
		return userLogintime;
	}

	public void setUserLogintime(Date userLogintime) {
		this.userLogintime = userLogintime;
	}
}
