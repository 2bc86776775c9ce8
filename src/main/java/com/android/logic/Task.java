package com.android.logic;

import java.util.HashMap;

/**
 * A queued job for BaseMainService: the task id (a TaskType value, used as Message.what) and its
 * parameters (may be null).
 */
public class Task {
	private int taskID;
	private HashMap<String, Object> taskParam;

	@SuppressWarnings("unchecked")
	public Task(int taskID, HashMap taskParam) {
		this.taskID = taskID;
		this.taskParam = taskParam;
	}

	public int getTaskID() {
		return taskID;
	}

	public HashMap<String, Object> getTaskParam() {
		return taskParam;
	}
}
