/*
 * Shows a loading screen while background tasks for one user account run, then reports the outcome
 * to the launching activity and closes. onCreate reads the UserEntity passed under "fileNameTag".
 * init picks the first task from that entity's task type and queues it through
 * BaseMainService.newTask. refresh receives each finished task's type and status, and either
 * queues the next task in a chain or sets a result code and finishes. Registration runs a name
 * check, an email check, then registration itself. Profile update may run an email check first,
 * and a password change runs a verification before the change; the entity's task type is not
 * changed here, so later steps still know which chain they belong to.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.entity.UserEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.UserUtil;
import com.android.tbdexam.R;

import java.util.HashMap;

public class MemberLoadingActivity extends TTActivity {
    /**
     * Account data for the whole operation, set once in onCreate and read by both init and
     * refresh, so every chained task uses the same values.
     */
    private UserEntity tbUser = null;
    /**
     * Holds only the latest task's parameters; each step builds a new map rather than editing the
     * one already handed to a Task.
     */
    private HashMap params;
    /**
     * Created on the first refresh call and reused for every later result.
     */
    private UserUtil userHelper = null;

    private TextView loading_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);

        // 获取传入的用户数据
        Intent it = getIntent();
        // If the extra is missing, tbUser stays null and init dereferences it, so callers must put
        // a UserEntity under this key.
        if (it.getSerializableExtra("fileNameTag") != null) {
            tbUser = (UserEntity) it.getSerializableExtra("fileNameTag");
        }

        loading_tv = (TextView) findViewById(R.id.loadingTips);
    }

    @Override
    public void init() {
        // Only the entity's task type decides the first task; a type not listed here queues
        // nothing.
        switch (tbUser.getTaskType()) {
            // Start of registration: the name is checked first, and refresh then chains the email
            // check and the registration.
            case TaskType.TS_EXAM_CHECKUSERNAME:
                loading_tv.setText(R.string.regChecking);
                // 用注册加载页
                params = new HashMap();
                params.put("reg_username", tbUser.getUserName());
                BaseMainService.newTask(new Task(TaskType.TS_EXAM_CHECKUSERNAME, params));

                break;

            // Email check on its own; refresh handles its result as the second registration step
            // unless the entity's type is profile update.
            case TaskType.TS_EXAM_CHECKEMAIL:
                loading_tv.setText(R.string.regChecking);
                // 用注册加载页
                params = new HashMap();
                params.put("reg_email", tbUser.getUserEmail());
                BaseMainService.newTask(new Task(TaskType.TS_EXAM_CHECKEMAIL, params));

                break;
            case TaskType.TS_EXAM_LOGINUSER:
                loading_tv.setText(R.string.loginning);
                params = new HashMap();
                // The whole entity is sent rather than single fields, so the task receives the
                // name and password together.
                params.put("tbUser", tbUser);
                BaseMainService.newTask(new Task(TaskType.TS_EXAM_LOGINUSER, params));
                break;

            case TaskType.TS_EXAM_DELETEUSER:
                loading_tv.setText(R.string.deleteusering);
                params = new HashMap();
                // Deletion is keyed only by the user id.
                params.put("id", tbUser.getUserId());
                BaseMainService.newTask(new Task(TaskType.TS_EXAM_DELETEUSER, params));
                break;

            case TaskType.TS_EXAM_UPDATEUSERINFO:
                loading_tv.setText(R.string.updateusering);
                params = new HashMap();
                params.put("tbUser", tbUser);
                params.put("reg_email", tbUser.getUserEmail());
                Task task;
                if (!TextUtils.equals(tbUser.getUserEmail(), tbUser.getUserMemo())) {
                    task = new Task(TaskType.TS_EXAM_CHECKEMAIL, params);
                } else {
                    task = new Task(TaskType.TS_EXAM_UPDATEUSERINFO, params);
                }
                BaseMainService.newTask(task);
                break;

            case TaskType.TS_EXAM_CHANGEPASSWORD:
                loading_tv.setText(R.string.changepassword_title);
                params = new HashMap();
                params.put("userid", tbUser.getUserId());
                params.put("password", tbUser.getUserMemo());
                // Verification comes first: the memo value is sent under "password" to
                // TS_EXAM_CHECKPASSWORD, and only when refresh sees it pass is getUserPassword
                // sent under the same key for the change.
                BaseMainService.newTask(new Task(TaskType.TS_EXAM_CHECKPASSWORD, params));
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(Object... param) {
        // param[0] is the type of the finished task
        int type = (Integer) param[0];
        if (userHelper == null) {
            userHelper = new UserUtil();
        }
        // Status rule for the check, delete, update and password tasks: 0 means rejected, 2 means
        // network error, any other value means success. The name and email checks carry it in
        // param[1]; delete, update and the password tasks carry it in param[2].
        switch (type) {
            // 注册用户名查询
            case TaskType.TS_EXAM_CHECKUSERNAME:
                int check_namecode = (Integer) param[1];
                if (check_namecode == 0) {
                    Intent intent = new Intent();
                    // Rejection and network error both return code 5; MemberRegActivity clears the
                    // name field for 5 without looking at the intent.
                    setResult(5, intent);
                    finish();
                    Toast.makeText(MemberLoadingActivity.this,
                            getResources().getString(R.string.checkUserNameFail),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (2 == check_namecode) {
                        setResult(5, null);
                        finish();
                        Toast.makeText(MemberLoadingActivity.this,
                                getResources().getString(R.string.neterror),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // 检查e_mail
                        params = new HashMap();
                        // Name is free: the registration chain continues with the email check on
                        // this same screen.
                        params.put("reg_email", tbUser.getUserEmail());
                        BaseMainService.newTask(new Task(TaskType.TS_EXAM_CHECKEMAIL, params));
                    }
                }
                break;

            // 用户登录
            case TaskType.TS_EXAM_LOGINUSER:
                // For login, param[1] is the user id, not a status: null is treated as a network
                // error and zero or below as a failed login, e.g. -1 shows loginFail.
                if (param[1] != null) {
                    int login_userid = (Integer) param[1];
                    if (login_userid <= 0) {
                        // A null intent with code 8 makes MemberLoginActivity clear its fields; a
                        // non-null intent marks a successful login and is passed on by that
                        // screen.
                        setResult(8, null);
                        finish();
                        Toast.makeText(MemberLoadingActivity.this,
                                getResources().getString(R.string.loginFail),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The local record stores the trimmed name, the account's city (userLogin set
                        // it from the server's profile) and the id the server returned.
                        userHelper.updateLocalUserInfo(tbUser.getUserName()
                                        .trim(), CommonSetting.District,
                                String.valueOf(login_userid));
                        Intent intent = new Intent();
                        setResult(8, intent);
                        finish();
                    }
                } else {
                    setResult(8, null);
                    finish();
                    Toast.makeText(MemberLoadingActivity.this,
                            getResources().getString(R.string.neterror),
                            Toast.LENGTH_LONG).show();
                }
                break;

            // 检查e_mail是否注册过
            case TaskType.TS_EXAM_CHECKEMAIL:
                int check_emailcode = (Integer) param[1];
                if (check_emailcode == 0) {
                    // Code 7 makes MemberRegActivity clear and refocus its email field, for both
                    // rejection and network error.
                    setResult(7, null);
                    finish();
                    Toast.makeText(MemberLoadingActivity.this,
                            getResources().getString(R.string.checkEmailFail),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (2 == check_emailcode) {
                        setResult(7, null);
                        finish();
                        Toast.makeText(MemberLoadingActivity.this,
                                getResources().getString(R.string.neterror),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The unchanged task type tells which chain this check belongs to: profile
                        // update continues with the update, any other type with registration.
                        if (tbUser.getTaskType() == TaskType.TS_EXAM_UPDATEUSERINFO) {
                            // 更改事务
                            loading_tv.setText(R.string.updateSending);
                            params = new HashMap();
                            params.put("tbUser", tbUser);
                            BaseMainService.newTask(new Task(TaskType.TS_EXAM_UPDATEUSERINFO, params));
                        } else {
                            // 注册事务
                            loading_tv.setText(R.string.regSending);
                            params = new HashMap();
                            params.put("tbUser", tbUser);
                            BaseMainService.newTask(new Task(TaskType.TS_EXAM_REGUSER, params));
                        }
                    }
                }
                break;

            // 用户注册
            case TaskType.TS_EXAM_REGUSER:
                // Same id rule as login: null means network error and zero or below means failure.
                // Code 6 with an intent is forwarded by MemberRegActivity and then by
                // MemberLoginActivity.
                if (param[1] != null) {
                    int reg_userid = (Integer) param[1];
                    if (reg_userid <= 0) {
                        setResult(6, null);
                        finish();
                        Toast.makeText(MemberLoadingActivity.this,
                                getResources().getString(R.string.regUserFail),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Stores the trimmed name, the city typed at registration and the id the
                        // server returned; for example, " alice " with id 42 is saved as "alice"
                        // and "42".
                        userHelper.updateLocalUserInfo(tbUser.getUserName()
                                        .trim(), tbUser.getUserCity(),
                                String.valueOf(reg_userid));
                        Intent intent = new Intent();
                        setResult(6, intent);
                        finish();
                    }
                } else {
                    setResult(6, null);
                    finish();
                    Toast.makeText(MemberLoadingActivity.this,
                            getResources().getString(R.string.neterror),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case TaskType.TS_EXAM_DELETEUSER:
                int deleteUser_code = (Integer) param[2];
                // Delete failures set no result code, so the caller receives the default cancelled
                // result.
                if (deleteUser_code == 0) {
                    finish();
                    Toast.makeText(MemberLoadingActivity.this,
                            getResources().getString(R.string.deleteUserFail),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (2 == deleteUser_code) {
                        finish();
                        Toast.makeText(MemberLoadingActivity.this,
                                getResources().getString(R.string.neterror),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The local record is removed only after the server reports success.
                        userHelper.deleteLocalUserInfo();
                        finish();
                        Toast.makeText(MemberLoadingActivity.this,
                                getResources().getString(R.string.deleteUserSuccess),
                                Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        setResult(9, intent);
                        finish();
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                    }
                }
                break;
            case TaskType.TS_EXAM_UPDATEUSERINFO:
                int updateUser_code = (Integer) param[2];
                if (updateUser_code == 0) {
                    setResult(12, null);
                    finish();
                    Toast.makeText(MemberLoadingActivity.this,
                            getResources().getString(R.string.updateUserFail),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (2 == updateUser_code) {
                        setResult(12, null);
                        finish();
                        Toast.makeText(MemberLoadingActivity.this,
                                getResources().getString(R.string.neterror),
                                Toast.LENGTH_LONG).show();
                    } else {
                        userHelper.updateLocalUserInfo(tbUser.getUserName()
                                .trim(), tbUser.getUserCity(), String
                                .valueOf(tbUser.getUserId()));
                        Intent intent = new Intent();
                        // Success reports 17 while both failures report 12, so the caller can tell
                        // them apart by code alone.
                        setResult(17, intent);
                        finish();
                        Toast.makeText(MemberLoadingActivity.this,
                                getResources().getString(R.string.updateUserSuccess),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case TaskType.TS_EXAM_CHECKPASSWORD:
                // Outcome of verifying the memo value sent by init.
                int checkpassword_code = (Integer) param[2];
                if (checkpassword_code == 0) {
                    setResult(26, null);
                    finish();
                    Toast.makeText(MemberLoadingActivity.this,
                            getResources()
                                    .getString(R.string.verifyPasswordFail),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (2 == checkpassword_code) {
                        setResult(26, null);
                        finish();
                        Toast.makeText(MemberLoadingActivity.this,
                                getResources().getString(R.string.neterror),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // 更改事务
                        params = new HashMap();
                        // The password sent now is getUserPassword, not the memo value that was
                        // verified.
                        params.put("userid", tbUser.getUserId());
                        params.put("password", tbUser.getUserPassword());
                        BaseMainService.newTask(new Task(TaskType.TS_EXAM_CHANGEPASSWORD, params));
                    }
                }
                break;

            case TaskType.TS_EXAM_CHANGEPASSWORD:
                // All three outcomes use code 26; only the success case attaches an intent.
                int changepassword_code = (Integer) param[2];
                if (changepassword_code == 0) {
                    setResult(26, null);
                    finish();
                    Toast.makeText(MemberLoadingActivity.this,
                            getResources()
                                    .getString(R.string.changePasswordFail),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (2 == changepassword_code) {
                        setResult(26, null);
                        finish();
                        Toast.makeText(MemberLoadingActivity.this,
                                getResources().getString(R.string.neterror),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent();
                        setResult(26, intent);
                        finish();
                        Toast.makeText(MemberLoadingActivity.this,
                                getResources()
                                        .getString(R.string.changePasswordSucess),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    // 加载中屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and ignored so the user cannot leave while this screen is
        // shown; every other key gets the default handling.
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

}
