/*
 * Registration form: checks the entered name, email, phone and passwords, lets the user pick a
 * region from a list, and hands a new UserEntity to MemberLoadingActivity, which runs the name
 * check, email check and registration in turn. Result codes from that screen decide which fields
 * are cleared: 5 clears the name, 7 the email, and 6 without an intent clears the name, email and
 * both password fields. A 6 with an intent means the account was created; it is forwarded to this
 * screen's caller and the screen closes.
 */
package com.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.StringUtil;
import com.android.entity.UserEntity;
import com.android.listener.ChoiceOnClickListener;
import com.android.logic.TTActivity;
import com.android.logic.TaskType;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import java.util.List;

public class MemberRegActivity extends TTActivity {

    private EditText reg_user_edit;
    private EditText reg_password_edit;
    private EditText reg_password2_edit;
    private View view;
    private Button back_btn;
    private TextView title;
    private EditText reg_email_edit;
    private EditText reg_phone_edit;
    private TextView title_tv;
    private Button submit_bt;
    private EditText reg_city_edit;
    private Button city_btn;
    /**
     * Region names, loaded from CourseUtil.LoadDistrict the first time the dialog is built and
     * reused afterwards; indexes chosen in the dialog refer to this array.
     */
    String[] aryCity = null;

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private final int City_PICK_DIALOG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = getLayoutInflater().inflate(R.layout.activity_memberreg,
                null);
        setContentView(view);

        back_btn = (Button) findViewById(R.id.title_bt_left);
        back_btn.setOnClickListener(buttonClickListener);
        city_btn = (Button) findViewById(R.id.city_btn);
        city_btn.setOnClickListener(buttonClickListener);
        submit_bt = (Button) findViewById(R.id.submit_btn);
        submit_bt.setOnClickListener(buttonClickListener);

        title_tv = (TextView) findViewById(R.id.textView);
        title_tv.setText(R.string.regTv);

        reg_user_edit = (EditText) findViewById(R.id.reg_user_edit);
        reg_email_edit = (EditText) findViewById(R.id.reg_email_edit);
        reg_phone_edit = (EditText) findViewById(R.id.reg_phone_edit);
        reg_city_edit = (EditText) findViewById(R.id.reg_city_edit);

        reg_password_edit = (EditText) findViewById(R.id.reg_password_edit);
        reg_password2_edit = (EditText) findViewById(R.id.reg_password2_edit);

    }

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            switch (view.getId()) {
                case R.id.title_bt_left:
                    finish();
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                    break;
                case R.id.city_btn:
                    showDialog(City_PICK_DIALOG);
                    break;
                case R.id.submit_btn:

                    // The city field is not part of this check, so it may be left empty and is
                    // then sent empty.
                    if ("".equals(reg_user_edit.getText().toString())
                            || "".equals(reg_email_edit.getText().toString())
                            || "".equals(reg_phone_edit.getText().toString())
                            || "".equals(reg_password_edit.getText().toString())
                            || "".equals(reg_password2_edit.getText().toString())) {

                        Toast.makeText(MemberRegActivity.this,
                                getResources().getString(R.string.regEmptyError),
                                Toast.LENGTH_LONG).show();

                    } else if (!checkUsernameInput(reg_user_edit.getText().toString())) {
                        reg_user_edit.setText("");
                        reg_user_edit.requestFocus();
                        Toast.makeText(MemberRegActivity.this,
                                getResources().getString(R.string.regNameError),
                                Toast.LENGTH_LONG).show();
                    } else if (!StringUtil.checkEmailInput(reg_email_edit.getText().toString())) {
                        reg_email_edit.setText("");
                        reg_email_edit.requestFocus();
                        Toast.makeText(MemberRegActivity.this,
                                getResources().getString(R.string.regEmailError),
                                Toast.LENGTH_LONG).show();
                    } else if (!check2Password(reg_password_edit.getText().toString(),
                            reg_password2_edit.getText().toString())) {
                        reg_password2_edit.setText("");
                        reg_password2_edit.requestFocus();
                        Toast.makeText(MemberRegActivity.this,
                                getResources().getString(R.string.regPasswordError),
                                Toast.LENGTH_LONG).show();
                    } else {
                        UserEntity tbUser = new UserEntity();
                        tbUser.setUserName(reg_user_edit.getText().toString());
                        tbUser.setUserEmail(reg_email_edit.getText().toString());
                        tbUser.setUserPhone(reg_phone_edit.getText().toString());
                        tbUser.setUserCity(reg_city_edit.getText().toString());
                        // Either password field would give the same value, since they are equal by
                        // this point.
                        tbUser.setUserPassword(reg_password2_edit.getText().toString());
                        // 注册时注册任务
                        tbUser.setTaskType(TaskType.TS_EXAM_CHECKUSERNAME);

                        // 数据传递去加载页
                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("fileNameTag", tbUser);
                        intent.putExtras(mBundle);
                        intent.setClass(MemberRegActivity.this,MemberLoadingActivity.class);
                        // Request code 5 is not read back; onActivityResult switches on the result
                        // code only.
                        startActivityForResult(intent, 5);

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returning true consumes every touch event on a view this listener is set on.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }

    };

    /**
     * The platform calls this for showDialog and reuses the built dialog for later calls with the
     * same id, so the region list is fetched at most once per dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        switch (id) {
            case City_PICK_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("选择地区");
                final ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();

                // 地区列表只加载一次
                if (aryCity == null) {
                    CourseUtil dal = new CourseUtil();
                    List<String> lstDistrict = dal.LoadDistrict();

                    aryCity = new String[lstDistrict.size()];
                    lstDistrict.toArray(aryCity);
                }

                // Item 0 starts checked; the listener records which item the user picks.
                builder.setSingleChoiceItems(aryCity, 0, choiceListener);
                DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The index from ChoiceOnClickListener is used directly into aryCity; with
                        // regions A, B and C and B picked, index 1 puts B in the city field.
                        int choiceWhich = choiceListener.getWhich();
                        String cityName = aryCity[choiceWhich];
                        reg_city_edit.setText(cityName);
                    }
                };
                builder.setPositiveButton("确定", btnListener);
                dialog = builder.create();
                break;
            default:
                break;
        }

        return dialog;
    }



    /**
     * Accepts every name, including an empty one.
     */
    public static boolean checkUsernameInput(String username) {
        return true;
    }

    /**
     * Exact, case-sensitive comparison: "abc" and "ABC" do not match.
     */
    public boolean check2Password(String password, String password2) {
        if (password.equals(password2)) {
            return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the result code set by MemberLoadingActivity; a press of its blocked back
        // key never produces one.
        switch (resultCode) {

            case 6:
                // Registration was rejected or hit a network error: name, email and both passwords
                // are cleared, while phone and city keep their values.
                if (data == null) {
                    reg_user_edit.setText("");
                    reg_email_edit.setText("");
                    reg_password_edit.setText("");
                    reg_password2_edit.setText("");
                    reg_user_edit.requestFocus();
                } else {
                    setResult(resultCode, data);
                    finish();
                }
                break;

                case 7:
                    // Email was rejected or could not be checked; only that field is cleared.
                    reg_email_edit.setText("");
                    reg_email_edit.requestFocus();
                    break;

            case 5:
                // Name was rejected or could not be checked; only that field is cleared.
                reg_user_edit.setText("");
                reg_user_edit.requestFocus();
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(Object... param) {


    }

    @Override
    public void init() {

    }

    private static final String TAG = "RegActivity";
}
