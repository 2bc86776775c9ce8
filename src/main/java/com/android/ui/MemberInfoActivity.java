/*
 * Shows and edits the logged-in user's profile: name, email, city and phone. onCreate queues a
 * TS_EXAM_GETUSERINFO task for CommonSetting.loginUserId. refresh receives the loaded UserEntity,
 * keeps it as tbUser and fills the four views. Name, email and phone are edited in
 * MemberInfoEditActivity, which returns the new text with the edited view's id as result code.
 * City is picked from a single-choice dialog of districts loaded by CourseUtil. After every
 * change, checkUpdate compares the views with tbUser to enable or disable save. Save writes the
 * edits into tbUser and sends it to MemberLoadingActivity. A result code of 17 from there is
 * passed up to this screen's caller, and the screen closes.
 */
package com.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.entity.UserEntity;
import com.android.listener.ChoiceOnClickListener;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import java.util.HashMap;
import java.util.List;

/**
 * 用户个人信息页面
 *
 */
public class MemberInfoActivity extends TTActivity
{
    /**
     * Log tag for the Log.i calls in the change handlers.
     */
    private static final String TAG = "UserInfoActivity";

    /**
     * Static view fields refer to the views of the most recently initialized instance.
     */
    private static TextView title_tv;
    private Button back_bt;
    private static Button save_bt;

    private static TextView username_tv;
    private static TextView useremail_tv;
    private static TextView usercity_tv;
    private static TextView userphone_tv;

    private View view;
    private View progress;//进度条

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private final int City_PICK_DIALOG = 2;

    /**
     * Stays null until refresh delivers the profile. It is the baseline checkUpdate compares
     * against and the object save sends on.
     */
    private UserEntity tbUser;

    private long loginUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hide the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置用户信息页面
        view = this.getLayoutInflater().inflate(R.layout.activity_memberinfo, null);
        setContentView(view);

        // The user id is read once at creation, so later changes to CommonSetting.loginUserId do
        // not affect this screen.
        loginUserId = CommonSetting.loginUserId;
        initialize();
        // 传递参数
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The id is stored as a boxed Long under "userid".
        params.put("userid", loginUserId);
        // 创建任务
        Task ts = new Task(TaskType.TS_EXAM_GETUSERINFO, params);
        BaseMainService.newTask(ts);
    }

    /**
     * 初始化
     */
    private void initialize()
    {
        // 加载返回事件
        back_bt = (Button) findViewById(R.id.title_bt_left);
        back_bt.setOnClickListener(buttonClickListener);
        // 加载完成事件
        save_bt = (Button) findViewById(R.id.title_bt_right);
        save_bt.setText(R.string.save);
        // Save starts disabled, and only checkUpdate enables it, which requires tbUser to be
        // loaded. That keeps the save handler from running with a null tbUser.
        save_bt.setEnabled(false);
        save_bt.setOnClickListener(buttonClickListener);
        // 加载Title
        title_tv = (TextView) findViewById(R.id.textView);
        title_tv.setText(R.string.userinfo);
        // 用户名称
        username_tv = (TextView) findViewById(R.id.username_tv);
        // 用户邮箱
        useremail_tv = (TextView) findViewById(R.id.useremail_tv);
        // 用户所在地
        usercity_tv = (TextView) findViewById(R.id.usercity_tv);
        // 用户电话
        userphone_tv = (TextView) findViewById(R.id.userphone_tv);
        // 加载进度
        progress = findViewById(R.id.progress);
    }

    /**
     * 事件监听器
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId())
            {
                case R.id.title_bt_left: //返回事件处理（返回到上一个页面）
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.title_bt_right:
                    // The previous email is copied into the memo before it is overwritten.
                    // Swapping these two lines would put the new email in the memo instead.
                    tbUser.setUserMemo(tbUser.getUserEmail());
                    tbUser.setUserEmail(useremail_tv.getText().toString());
                    tbUser.setUserPhone(userphone_tv.getText().toString());
                    tbUser.setUserCity(usercity_tv.getText().toString());
                    tbUser.setTaskType(TaskType.TS_EXAM_UPDATEUSERINFO);
                    // 传递参数
                    intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("fileNameTag", tbUser);
                    intent.putExtras(mBundle);
                    intent.setClass(MemberInfoActivity.this, MemberLoadingActivity.class);
                    // onActivityResult does not check request code 12; it reacts to the result
                    // code and data only.
                    startActivityForResult(intent, 12);
                    break;
            }
        }
    };

    /**
     * 更新用户昵称
     *
     * @param view
     */
    public void changeUserName(View view)
    {
        Log.i(TAG, "修改用户昵称");
        Intent intent = new Intent();
        // The view id sent as "updateobj" comes back as the result code, which onActivityResult
        // switches on to pick the field to update.
        intent.putExtra("updateobj", R.id.username_tv);
        intent.putExtra("updatevalue", username_tv.getText().toString());
        intent.putExtra("updatename", getString(R.string.userName));
        intent.setClass(MemberInfoActivity.this, MemberInfoEditActivity.class);
        // All three field editors share request code 0, and the returned result code alone tells
        // them apart.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 更新用户邮箱
     *
     * @param view
     */
    public void changeUserEmail(View view)
    {
        Log.i(TAG, "修改用户邮箱");
        Intent intent = new Intent();
        intent.putExtra("updateobj", R.id.useremail_tv);
        intent.putExtra("updatevalue", useremail_tv.getText().toString());
        intent.putExtra("updatename", getString(R.string.userEmail));
        intent.setClass(MemberInfoActivity.this, MemberInfoEditActivity.class);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 更新用户电话
     *
     * @param view
     */
    public void changeUserPhone(View view)
    {
        Log.i(TAG, "修改用户电话");
        Intent intent = new Intent();
        intent.putExtra("updateobj", R.id.userphone_tv);
        intent.putExtra("updatevalue", userphone_tv.getText().toString());
        intent.putExtra("updatename", getString(R.string.phone));
        intent.setClass(MemberInfoActivity.this, MemberInfoEditActivity.class);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

  //城市（Dialog）
	String[] aryCity = null;	
    @Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Records the row the user taps so the OK button can read it through getWhich.
        final ChoiceOnClickListener choiceListener = new ChoiceOnClickListener(); 
		switch(id){
		case City_PICK_DIALOG:
			builder.setTitle(getString(R.string.cityHint));
			if (aryCity == null){
			    CourseUtil dal = new CourseUtil();
			    List<String> lstDistrict = dal.LoadDistrict();
			    aryCity = new String[lstDistrict.size()];
			    lstDistrict.toArray(aryCity);
            }
			// Falls back to the first entry when no city is shown or it is not in the list.
			// showDialog reuses the dialog for this id, so this preselection is computed only when
			// the dialog is first built; the listener is told it, as OK without a tap keeps it.
			int selectedIndex = 0;
			// For example, a city of "B" in a list of "A", "B", "C" gives selectedIndex 1, while
			// an empty or unknown city keeps 0.
			String city = usercity_tv.getText().toString();
			if (city.length()>0){
				for(int i=0;i<aryCity.length;i++){
					if (city.equals(aryCity[i])){
						selectedIndex = i;
						break;
					}
				}
			}
			builder.setSingleChoiceItems(aryCity,selectedIndex,choiceListener);
			choiceListener.onClick(null, selectedIndex);
			DialogInterface.OnClickListener btnListener_city = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	int choiceWhich = choiceListener.getWhich();   
	            	// The recorded index picks the name from the same array the dialog shows, so
	            	// it stays in range.
	            	String cityName = aryCity[choiceWhich]; 
	            	usercity_tv.setText(cityName);
	            	//选择之后更新
	            	checkUpdate();
	            }
	        };
	        builder.setPositiveButton(getString(R.string.btn_enter), btnListener_city);
			dialog = builder.create();
			break;
		}
		return dialog;
	}


	/**
	 * 更新用户所在地
	 * @param view
	 */
	public void changeUserCity(View view)
	{
		Log.i(TAG, "修改用户所在地");
		// The legacy managed-dialog API builds the dialog through onCreateDialog on the first call
		// and reuses it after that.
		this.showDialog(City_PICK_DIALOG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 17 is forwarded with its data to this screen's caller, and then this screen
		// closes too.
		if (17 == resultCode)
		{
			setResult(resultCode, data);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
		}
        // 编辑结果
        else if (data != null){
            String update_txt = data.getStringExtra("update_txt");
            if (update_txt != null){
                // The result code is the edited view's id. For example, an email edit returns
                // R.id.useremail_tv with the new text in "update_txt".
                switch (resultCode){
                    case R.id.username_tv:
                        username_tv.setText(update_txt);
                        break;
                    case R.id.useremail_tv:
                        useremail_tv.setText(update_txt);
                        break;
                    case R.id.userphone_tv:
                        userphone_tv.setText(update_txt);
                        break;
                }
                // Runs after any accepted edit, even when the text equals the old value, so save
                // reflects the real difference.
                checkUpdate();
            }
		}
	}
	
    /**
     * Enables save only when the profile has loaded and at least one of the four fields differs
     * from tbUser. The comparison is exact, so case and spaces count.
     */
    public void checkUpdate(){
		// Since && binds tighter than ||, this reads "tbUser is null, or all four fields match".
		// For example, stored city "A" with view city "B" enables save.
		if (tbUser == null || tbUser.getUserName().equals(username_tv.getText().toString())
                && tbUser.getUserEmail().equals(useremail_tv.getText().toString())
                && tbUser.getUserCity().equals(usercity_tv.getText().toString())
                && tbUser.getUserPhone().equals(userphone_tv.getText().toString())){
			save_bt.setEnabled(false);
		}
		else{
			save_bt.setEnabled(true);
		}
	}
	
    @Override
    public void init() {
        // Skips the check until the profile has loaded, since checkUpdate would only disable save.
        if (tbUser != null){
            checkUpdate();
        }
    }

    @Override
    public void refresh(Object... param) {
        // param[0] holds the task type as an Integer, and param[1] holds the loaded UserEntity, or
        // null on failure.
        int type = (Integer) param[0];
        switch (type) {
            case TaskType.TS_EXAM_GETUSERINFO:
                if (null != param[1]) {
                    tbUser = (UserEntity) param[1];
                    username_tv.setText(tbUser.getUserName());
                    useremail_tv.setText(tbUser.getUserEmail());
                    usercity_tv.setText(tbUser.getUserCity());
                    userphone_tv.setText(tbUser.getUserPhone());
                    progress.setVisibility(View.GONE);
                } else {
                    // If the load fails, the screen closes and shows a network-error toast rather
                    // than showing empty fields.
                    finish();
                    Toast.makeText(this, getResources().getString(R.string.neterror), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
