/*
 * Login screen: checks that the name and password are filled in, then hands a login request to
 * MemberLoadingActivity and waits for its result. It also opens the registration and
 * forgotten-password screens. Results are dispatched on the result code, not the request code: 8
 * comes from the login chain and 6 from a completed registration forwarded by MemberRegActivity.
 * With an intent attached, either one is passed on to this screen's own caller and the screen
 * closes.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.entity.UserEntity;
import com.android.logic.TTActivity;
import com.android.logic.TaskType;
import com.android.tbdexam.R;

import java.util.HashMap;

public class MemberLoginActivity extends TTActivity {

    private EditText login_user;
    private EditText login_passwd;
    private TextView title_tv;
    private Button forget_passwd;
    private Button back_btn;
    private Button feedback_bt;
    private Button reg_btn;
    private Button login_btn;
    private View view;
    private  HashMap params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to run before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = getLayoutInflater().inflate(R.layout.activity_login, null);
        setContentView(view);

        back_btn = (Button) findViewById(R.id.title_bt_left);
        back_btn.setOnClickListener(buttonClickListener);
        reg_btn = (Button) findViewById(R.id.login_reg_btn);
        reg_btn.setOnClickListener(buttonClickListener);

        login_btn = (Button) findViewById(R.id.login_login_btn);
        login_btn.setOnClickListener(buttonClickListener);
        forget_passwd = (Button)findViewById(R.id.forget_passwd);
        forget_passwd.setOnClickListener(buttonClickListener);

        title_tv = (TextView) findViewById(R.id.textView);
        title_tv.setText(R.string.login);
        login_user = (EditText) findViewById(R.id.login_user_edit);
        login_passwd = (EditText) findViewById(R.id.login_passwd_edit);
    }


    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Every click first hides the soft keyboard, whichever button was pressed.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            switch (view.getId()) {
                case R.id.title_bt_left:
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    break;
                case R.id.login_reg_btn:
                    Intent regintent = new Intent();
                    regintent.setClass(MemberLoginActivity.this,
                            MemberRegActivity.class);
                    // onActivityResult ignores this request code and reacts to result code 6 only
                    // when MemberRegActivity forwards a successful registration with an intent.
                    startActivityForResult(regintent, 6);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case R.id.forget_passwd:
                    Intent forgetpwdintent = new Intent();
                    forgetpwdintent.setClass(MemberLoginActivity.this,MemberForgetPasswordActivity.class);
                    // Started without a result, so nothing from this screen reaches
                    // onActivityResult.
                    startActivity(forgetpwdintent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.login_login_btn:
                    // Only an exactly empty field is refused; a name of a single space passes and
                    // is trimmed only when it is saved after a successful login.
                    if ("".equals(login_user.getText().toString())) {
                        login_user.requestFocus();
                        Toast.makeText(MemberLoginActivity.this,
                                getResources().getString(R.string.loginUserEmptyError),
                                Toast.LENGTH_LONG).show();
                    } else if ("".equals(login_passwd.getText().toString())) {
                        login_passwd.requestFocus();
                        Toast.makeText(MemberLoginActivity.this,
                                getResources().getString(R.string.loginPwdEmptyError),
                                Toast.LENGTH_LONG).show();
                    } else {

                        UserEntity tbUser = new UserEntity();
                        tbUser.setUserName(login_user.getText().toString());
                        tbUser.setUserPassword(login_passwd.getText().toString());
                        // 登录任务
                        tbUser.setTaskType(TaskType.TS_EXAM_LOGINUSER);

                        // 数据传递去加载页
                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        // The key must match the one MemberLoadingActivity reads in onCreate;
                        // otherwise its init has no entity to work with.
                        mBundle.putSerializable("fileNameTag", tbUser);
                        intent.putExtras(mBundle);
                        intent.setClass(MemberLoginActivity.this,
                                MemberLoadingActivity.class);
                        startActivityForResult(intent, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than 6 and 8, such as the default cancelled result when registration
        // is left with its back button, change nothing here.
        switch (resultCode) {
            case 6:
                if (data != null) {
                    // 跳转事务,带着回馈消息
                    setResult(resultCode, data);
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                }
                break;
            case 8:
                if (data != null) {
                    setResult(resultCode, data);
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                } else {
                    // A null intent with code 8 is a failed login or a network error: both fields
                    // are cleared and focus returns to the name for a new attempt.
                    login_user.setText("");
                    login_passwd.setText("");
                    login_user.requestFocus();
                }
                break;
            default:
                break;
        }

    }


    /**
     * Left empty: this screen queues no tasks itself, so it has no task results to handle.
     */
    @Override
    public void refresh(Object... param) {



    }

    @Override
    public void init() {

    }
}
