/*
 * Lets the user enter a serial code to register the course whose id is held in
 * CommonSetting.CourseId, whose name is shown on screen. Pressing register checks the input, the
 * online flag and a device id, then asks for confirmation and hands the serial to
 * DataLoadingActivity as a registration task. When that screen returns any data, the course grant
 * for the current course and device is read again into CommonSetting.CourseType and this screen
 * closes. The back button closes the screen and the help button opens CourseRegHelpActivity.
 */
package com.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.common.util.DeviceUtil;
import com.android.common.util.MsgBox;
import com.android.logic.TTActivity;
import com.android.logic.TaskType;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

/**
 * 课程注册
 */
public class CourseRegActivity extends TTActivity {
    private static final String TAG = "CourseRegActivity";

    private View view;

    private Button back_btn;
    private Button reg_btn;
    private Button help_btn;
    private TextView tvcourse;
    private EditText etregist;

    /**
     * Created in onCreate and reused in onActivityResult for the grant lookup.
     */
    CourseUtil dal = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires window features to be set before
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = getLayoutInflater().inflate(R.layout.activity_courseregist, null);
        setContentView(view);

        ((TextView) findViewById(R.id.textView)).setText(R.string.regist_title);
        back_btn = (Button) findViewById(R.id.title_bt_left);
        back_btn.setOnClickListener(buttonClickListener);

        reg_btn = (Button) findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(buttonClickListener);
        help_btn = (Button) findViewById(R.id.help_btn);
        help_btn.setOnClickListener(buttonClickListener);

        tvcourse = (TextView) findViewById(R.id.tvcourse);
        etregist = (EditText) findViewById(R.id.etregist);
        dal = new CourseUtil();
        tvcourse.setText(dal.getCourseName(CommonSetting.CourseId));
    }

    /**
     * One listener for the back, register and help buttons, dispatching on the clicked view's id.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //强制影藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Runs for every button in this listener, so the keyboard is closed before leaving,
            // opening help or showing the confirm dialog, whether or not a view holds focus.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            switch (view.getId()) {
                case R.id.title_bt_left:
                    CourseRegActivity.this.finish();
                    CourseRegActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.reg_btn:
                    RegisterCourse();
                    break;
                case R.id.help_btn:
                    Intent ithelp = new Intent();
                    ithelp.setClass(CourseRegActivity.this, CourseRegHelpActivity.class);
                    CourseRegActivity.this.startActivity(ithelp);
                    CourseRegActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
            }
        }
    };

    /**
     * Checks run in order: a non-empty trimmed serial, then the online flag, then a device id,
     * stopping with a short toast at the first that fails. For example, input of only spaces trims
     * to length 0 and shows the hint toast.
     */
    private void RegisterCourse() {
        String serial = etregist.getText().toString().trim();
        if (serial.length() == 0)
            Toast.makeText(this, getString(R.string.regist_hint), Toast.LENGTH_SHORT).show();
        else if (!CommonSetting.IsOnline)
            Toast.makeText(this, getString(R.string.offlineerror), Toast.LENGTH_SHORT).show();
        else {
            try {
                // The device id is fetched only when empty and cached globally, so the grant
                // lookup in onActivityResult reuses it. If the lookup also gives an empty string,
                // registration stops with an error toast.
                if (CommonSetting.DeviceId.length() == 0) {
                    CommonSetting.DeviceId = DeviceUtil.GetDeviceId(this);
                    if (CommonSetting.DeviceId.length() == 0) {
                        Toast.makeText(this, getString(R.string.deviceerror), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Nothing is sent until the user confirms, and the serial sent is the trimmed
                // value captured when register was pressed, not any later edit.
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.regist_course))
                        .setMessage(getString(R.string.regist_askfor))
                        .setPositiveButton(R.string.base_yes_btn, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("tasktype", TaskType.TS_SERIAL_REGISTCOURSE);//注册课程
                                intent.putExtra("serialcode", serial);
                                intent.setClass(CourseRegActivity.this, DataLoadingActivity.class);
                                startActivityForResult(intent, 14);
                            }
                        }).setNegativeButton(R.string.base_no_btn, new DialogInterface.OnClickListener() {
                            // Cancelling only dismisses the dialog and leaves the typed serial in
                            // place.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                alertDialog.show();
            } catch (Exception x) {
                // Any exception from the device-id lookup or the dialog is shown as a message box
                // with the exception's message.
                MsgBox.ShowInformationMessage(this, x.getMessage(), getString(R.string.regist_fail));
            }
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent leaves this screen open. Any non-null data starts the grant refresh,
        // whatever the request or result code.
        if (data != null) {
            try {
                // Reads the grant for the same course and device id used for registration and
                // stores it globally.
                CommonSetting.CourseType = dal.GetCourseGrant(CommonSetting.CourseId, CommonSetting.DeviceId);
                finish();
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } catch (Exception e) {
                // On failure the screen stays open and the error is only printed.
                e.printStackTrace();
            }
        }
    }

}
