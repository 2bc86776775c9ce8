/*
 * A one-field editor for the profile screen. The caller passes the view id to edit as "updateobj",
 * the current text as "updatevalue" and the title as "updatename". Confirm trims the input and
 * validates it by field: name must be non-empty, and email must be non-empty and pass
 * StringUtil.checkEmailInput. Any other field is accepted as is. A valid value is returned under
 * "update_txt" with updateObj itself as the result code, and the screen closes. Back closes
 * without setting a result.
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

import com.android.common.util.StringUtil;
import com.android.entity.UserEntity;
import com.android.logic.TTActivity;
import com.android.module.util.UserUtil;
import com.android.tbdexam.R;

public class MemberInfoEditActivity extends TTActivity {

    private static final String TAG = "MemberInfoEditActivity";

    private Button back_bt;
    private TextView title_tv, update_tv;
    private Button sure_bt;
    private EditText update_et;

    private View view;
    private UserEntity tbUser = null;

    private UserUtil userHelper = null; //数据辅助类

    private String updateValue;
    /**
     * The caller's view id; it picks the validation branch and doubles as the result code.
     */
    private int updateObj;

    private InputMethodManager imm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 用户信息编辑页面
        view = this.getLayoutInflater().inflate(R.layout.activity_memberinfoedit, null);
        setContentView(view);

        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        // 切换软键盘
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Shows the soft keyboard as soon as the editor opens.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        // 加载返回事件
        back_bt = (Button) findViewById(R.id.title_bt_left);
        back_bt.setOnClickListener(buttonClickListener);
        // 加载完成事件
        sure_bt = (Button) findViewById(R.id.title_bt_right);
        sure_bt.setText(R.string.btn_enter);
        sure_bt.setOnClickListener(buttonClickListener);
        // 加载Title
        title_tv = (TextView) findViewById(R.id.textView);

        // 输入提示
        update_tv = (TextView) findViewById(R.id.update_tv);

        // 更新内容
        update_et = (EditText) findViewById(R.id.update_et);
        update_et.requestFocus();

        // 初始化值
        Intent it = getIntent();
        // If "updateobj" is missing this defaults to 0, which matches no validation branch and is
        // returned as result code 0.
        updateObj = it.getIntExtra("updateobj", 0);
        updateValue = it.getStringExtra("updatevalue");

        // A null or empty current value leaves the field blank instead of filling it.
        if (!StringUtil.isEmpty(updateValue)) {
            update_et.setText(updateValue);
        }
        String updateName = it.getStringExtra("updatename");
        // 加载Title
        if (!StringUtil.isEmpty(updateName)) {
            title_tv.setText(updateName);
        }
    }

    /**
     * 事件监听器
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before back or confirm is handled.
            imm.hideSoftInputFromWindow(update_et.getWindowToken(), 0);
            switch (v.getId()) {
                case R.id.title_bt_left: //返回事件处理（返回到上一个页面）
                    // No result is set here, so the caller receives no data and leaves its field
                    // as it was.
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.title_bt_right:
                    boolean cancel = false;
                    // The text is trimmed before it is checked and returned. For example, "  bob "
                    // becomes "bob", and spaces alone become "", which the name and email checks
                    // reject.
                    String update_txt = update_et.getText().toString().trim();
                    // 用户昵称验证
                    if (updateObj == R.id.username_tv) {
                        if ("".equals(update_txt)) {
                            Toast.makeText(MemberInfoEditActivity.this, getResources().getString(R.string.updateusernameemptyerror), Toast.LENGTH_LONG).show();
                            cancel = true;
                        }
                    // 用户邮箱验证
                    } else if (updateObj == R.id.useremail_tv) {
                        if ("".equals(update_txt)) {
                            Toast.makeText(MemberInfoEditActivity.this, getResources().getString(R.string.updateuseremailemptyerror), Toast.LENGTH_LONG).show();
                            cancel = true;
                        }
                        else if (!StringUtil.checkEmailInput(update_txt))
                        {
                            Toast.makeText(MemberInfoEditActivity.this, getResources().getString(R.string.regEmailError), Toast.LENGTH_LONG).show();
                            cancel = true;
                        }
                    }
                    // Any failed check keeps the editor open with its toast showing, so the user
                    // can correct the input.
                    if (!cancel){
                        Intent intent = new Intent();
                        intent.putExtra("update_txt", update_txt);
                        // The field's view id is used as the result code, and the caller switches
                        // on it to choose which view gets "update_txt".
                        setResult(updateObj, intent);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                    break;
            }
        }
    };

    @Override
    public void init() {
        // Selecting all of the prefilled text lets typing replace it in one go.
        update_et.selectAll();
    }


	@Override
	public void refresh(Object... param) {

	}

}
