/*
 * Asks for an email address and sends a forgot-password request for it. The screen reuses the
 * generic single-field edit layout with its own title and hint, and shows the soft keyboard on
 * open. Send first checks for empty input, then runs StringUtil.checkEmailInput. For a valid
 * address it shows the progress view, hides the send button and queues a TS_EXAM_FORGETPASSWORD
 * task with an "email" parameter through BaseMainService. Only refresh, on that task type, brings
 * the button back and shows the outcome toast. Until then no second request can be sent.
 */
package com.android.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.StringUtil;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.tbdexam.R;

import java.util.HashMap;

public class MemberForgetPasswordActivity extends TTActivity {

    private Button back_bt;
    private TextView title_tv, update_tv;
    private Button send_bt;
    private EditText update_et;

    private View view;
    /**
     * The progress view stays hidden until a request is sent, and refresh hides it again.
     */
    private View press;//进度条

    /**
     * initialize sets this; the click listener needs it to hide the keyboard.
     */
    private InputMethodManager imm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This screen shares the activity_edituser layout; the title and hint texts are set in
        // initialize.
        view = this.getLayoutInflater().inflate(R.layout.activity_edituser, null);
        setContentView(view);
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        // 切换软键盘
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Shows the soft keyboard when the screen opens, so the user can type the address straight
        // away.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        // 加载返回事件
        back_bt = (Button) findViewById(R.id.title_bt_left);
        back_bt.setOnClickListener(buttonClickListener);
        // 加载完成事件
        send_bt = (Button) findViewById(R.id.title_bt_right);
        send_bt.setBackgroundResource(R.drawable.btn_ok);
        send_bt.setOnClickListener(buttonClickListener);
        // 加载进度
        press = findViewById(R.id.smallProgressBar);
        // 加载Title
        title_tv = (TextView) findViewById(R.id.textView);
        title_tv.setText(R.string.sendemail);

        // 输入提示
        update_tv = (TextView) findViewById(R.id.update_tv);
        update_tv.setText(R.string.sendemailtips);

        // 您的邮箱
        update_et = (EditText) findViewById(R.id.update_et);
        // Focus goes to the address field so the opened keyboard types into it.
        update_et.requestFocus();
    }

    /**
     * 事件监听器
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before either button is handled, including back.
            imm.hideSoftInputFromWindow(update_et.getWindowToken(), 0);
            switch (v.getId()) {
                case R.id.title_bt_left: //返回事件处理（返回到上一个页面）
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.title_bt_right: //发送按钮的响应事件
                    // The raw text is not trimmed, so only a truly empty field hits this branch.
                    // Whitespace-only input goes on to the email check.
                    if ("".equals(update_et.getText().toString())) {
                        // 邮箱地址不能为空，请重新输入！
                        Toast.makeText(MemberForgetPasswordActivity.this, getResources().getString(R.string.emailEmptyError), Toast.LENGTH_LONG).show();
                    } else {
                        if (!StringUtil.checkEmailInput(update_et.getText().toString())) {
                            // An invalid address is cleared and refocused, so the user retypes it
                            // from scratch.
                            update_et.setText("");
                            update_et.requestFocus();
                            // 请填入有效的电子邮件地址。
                            Toast.makeText(MemberForgetPasswordActivity.this, getResources().getString(R.string.regEmailError), Toast.LENGTH_LONG).show();
                        } else {
                            press.setVisibility(View.VISIBLE);
                            // Hiding the send button while the task runs prevents duplicate
                            // requests until refresh restores it.
                            send_bt.setVisibility(View.GONE);
                            // The task takes its input as a string-keyed map; "email" holds the
                            // address exactly as typed.
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("email", update_et.getText().toString());
                            // 创建任务
                            Task ts = new Task(TaskType.TS_EXAM_FORGETPASSWORD, params);
                            BaseMainService.newTask(ts);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void init() {
    }

    @Override
    public void refresh(Object... param) {
        // param[0] holds the task type as an Integer, and types other than TS_EXAM_FORGETPASSWORD
        // are ignored.
        int type = (Integer) param[0];
        switch (type) {
        case TaskType.TS_EXAM_FORGETPASSWORD:
            press.setVisibility(View.GONE);
            send_bt.setVisibility(View.VISIBLE);
            // Only a param[2] of exactly 2 shows the network error; any other value, such as 0 or
            // 1, shows the success toast.
            if (2 != (Integer) param[2]) {
                Toast.makeText(MemberForgetPasswordActivity.this, getResources().getString(R.string.forgetpasswordsuccess), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.neterror), Toast.LENGTH_LONG).show();
            }
            break;
        }

    }

}
