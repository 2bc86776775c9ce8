/*
 * Lets the logged-in user change their password from a three-field form with the old password, the
 * new one and its confirmation. Submitting compares the two new entries. If they match, it packs
 * the user id, the old password, the new password and a task type into a UserEntity and hands it
 * to MemberLoadingActivity. That call uses request code 26. Any result that comes back with data
 * closes this screen with a slide-right animation. No task is queued here directly, and refresh
 * and init are left empty.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.entity.UserEntity;
import com.android.logic.TTActivity;
import com.android.logic.TaskType;
import com.android.tbdexam.R;

public class MemberChangePasswordActivity extends TTActivity {

    private static final String TAG = "MemberChangePasswordActivity";

    /**
     * These view fields are static, so they point at the views of whichever instance ran
     * initialize last, not only this one.
     */
    private static TextView title_tv;
    private Button back_bt;
    private static Button update_bt;

    private View view;
    private static TextView oldpassword_tv; //原始密码
    private static TextView newpassword1_tv; //新密码
    private static TextView newpassword2_tv; //确认密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout is inflated with no parent and then set as the content view.
        view = getLayoutInflater().inflate(R.layout.activity_memberchangepswd, null);
        setContentView(view);
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        // 加载返回事件
        back_bt = (Button) findViewById(R.id.title_bt_left);
        // Back and submit share one listener, which tells them apart by view id.
        back_bt.setOnClickListener(buttonClickListener);

        // 加载完成事件
        update_bt = (Button) findViewById(R.id.title_bt_right);
        update_bt.setText(R.string.submit);
        update_bt.setOnClickListener(buttonClickListener);

        title_tv = (TextView) findViewById(R.id.textView);
        title_tv.setText(R.string.changepassword_title);

        oldpassword_tv = (TextView) findViewById(R.id.oldpassword_tv);
        newpassword1_tv = (TextView) findViewById(R.id.newpassword1_tv);
        newpassword2_tv = (TextView) findViewById(R.id.newpassword2_tv);
    }

    /**
     * 事件监听器
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            Bundle mBundle;
            switch (v.getId()) {
                case R.id.title_bt_left: //返回事件处理（返回到上一个页面）
                    finish();
                    // This runs after finish so the closing screen slides out to the right.
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.title_bt_right: //保存加载事件处理
                    // The comparison is exact and covers only the two new entries: "abc" and "abc
                    // " differ, and two empty fields count as matching.
                    if (!newpassword1_tv.getText().toString().equals(newpassword2_tv.getText().toString())) {
                        Toast.makeText(MemberChangePasswordActivity.this,
                                getResources().getString(R.string.regPasswordError),
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    UserEntity tbUser = new UserEntity();
                    tbUser.setUserId(CommonSetting.loginUserId);
                    // The old password goes in the memo field, and the new one goes in the
                    // password field.
                    tbUser.setUserMemo(oldpassword_tv.getText().toString());
                    tbUser.setUserPassword(newpassword1_tv.getText().toString());
                    tbUser.setTaskType(TaskType.TS_EXAM_CHANGEPASSWORD);
                    intent = new Intent();
                    mBundle = new Bundle();
                    // The extra key "fileNameTag" and the serializable UserEntity follow the same
                    // shape MemberInfoActivity uses when it saves through MemberLoadingActivity.
                    mBundle.putSerializable("fileNameTag", tbUser);
                    intent.putExtras(mBundle);
                    intent.setClass(MemberChangePasswordActivity.this, MemberLoadingActivity.class);
                    // onActivityResult ignores the request code 26, so only the presence of result
                    // data matters.
                    startActivityForResult(intent, 26);
                    break;
            }
        }
    };

    @Override
    public void init() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no Intent, as a cancelled child gives, leaves this screen open so the user
        // can try again.
        if (data != null) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void refresh(Object... param) {

    }
}
