/*
 * Shows the exam chapters of the current course and lets the user drill down through them, or
 * lists groups of wrong, collected or noted questions, depending on the showtime mode read from
 * the launching Intent. onCreate reads the mode and chapter, then initialize sets the title and
 * list listener. init posts a TS_EXAM_SEARCH_CHAPTER task built from the CommonSetting course
 * fields plus chapterId and the mode, and the service answers through refresh, which fills the
 * list with CourseChapterAdapter and hides the progress view. A row click opens a nested copy of
 * this activity for a sub-chapter (request 61), CourseSubjectActivity for an end-grade chapter, or
 * SubjectSelectActivity in the other modes. A child result of -99 or any positive code closes this
 * screen and passes the code up, so pressing home unwinds every nested chapter screen.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.adapter.CourseChapterAdapter;
import com.android.common.util.CommonSetting;
import com.android.common.util.MsgBox;
import com.android.common.util.TypeConvert;
import com.android.entity.CourseChapterEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.CourseSubjectUtil.SubjectShowTime;
import com.android.module.util.CourseUtil;
import com.android.tbdexam.R;

import java.util.HashMap;
import java.util.List;

/** 
 * 功能说明：课程中章节选择对话框
 */
public class CourseChapterSelectActivity extends TTActivity {

    private Button back_btn; // 返回按钮
    private Button home_btn; //首页按钮

    private ListView listView; // 列表视图
    
    private View titleview;

    private View press; // 进度
    
    /**
     * Name of the chapter being drilled into; read from the Intent only in Test mode when
     * chapterId is positive, otherwise it stays null.
     */
    private String chapterName;

    // 在章节对话框中可以是：按照章节显示试题或出错型录或我的收藏
    public int chapterId;

    // 显示类型：章节考试、出错试题、我的收藏、笔记
    private SubjectShowTime showtime;
    
    /**
     * Image swapped to its pressed state by the collect click case and to its normal state by the
     * write-note case.
     */
    private ImageButton collect_btn;// 收藏
    
    /**
     * Mirrors collect_btn: pressed in write-note mode, normal in collect mode.
     */
    private ImageButton writenote_btn;// 记笔记.
    
    /***************************************************************************
     * 功能说明：创建
     * 
     * @param savedInstanceState
     *            状态
     **************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // The mode index defaults to 0 when the extra is missing, which is the case for the
        // sub-chapter screens this activity starts itself.
        showtime = SubjectShowTime.getSubjectShowTime(it.getIntExtra("showtime",
                0));
        // Only Test mode takes the chapter id from the Intent; the error and collect modes
        // overwrite chapterId with fixed negative markers in initialize.
        if (showtime == SubjectShowTime.Test) {
            chapterId = it.getIntExtra("chapterid", 0);
            if (chapterId > 0) {
                chapterName = it.getStringExtra("chaptername");
            }
        }
        
        setContentView(R.layout.activity_coursechapter);
        
        // The home button is treated as optional in the layout, so it is null-checked, while
        // back_btn below is used directly.
        home_btn = (Button)findViewById(R.id.title_bt_right);
        if (home_btn != null)
        {
        	home_btn.setBackgroundResource(R.drawable.btn_home);
        	home_btn.setOnClickListener(buttonClickListener);
        }
        titleview = findViewById(R.id.titleview);
        back_btn = (Button) findViewById(R.id.title_bt_left);
        back_btn.setOnClickListener(buttonClickListener);

        /** 获取控件 **/
		initialize(); // 初始化
    }

    /***************************************************************************
     * 功能说明：初始化
     **************************************************************************/
    private void initialize() {
    	// Progress view shown by init and hidden again in refresh once the chapter list arrives.
    	press = findViewById(R.id.progress);

        /** 显示标题 **/
        TextView title = (TextView) findViewById(R.id.textView);
        // In Test mode a positive chapterId shows the chapter name passed by the parent row click,
        // and 0 shows the generic select-chapter prompt. The error and collect modes set chapterId
        // to -1 and -2 so the search task receives a value distinct from any real chapter id.
        if (showtime == SubjectShowTime.Test) {
            if (chapterId > 0) {// 二级界面，显示章节名称
                title.setText(this.chapterName);
    		} else {
    			title.setText(getString(R.string.selectchapter));
    		}
        } else if (showtime == SubjectShowTime.TestInError) {
            chapterId = -1;// 出错型录
            title.setText(getString(R.string.redoerrorsubject));
        } else if (showtime == SubjectShowTime.TestInCollect) {
            chapterId = -2;// 收藏
            if(title != null)
                title.setText(getString(R.string.mycollect));
        }

        /** 获取控件 **/
        listView = (ListView) findViewById(R.id.listView);

        /** 设置监听 **/
        // 设置列表每项的点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Rows whose adapter id is -1 are ignored; any other row is decoded from its own
                // child views in listViewItemClicked.
                if (id != -1) {
                    Log.i("TAG", "显示大类");
                    listViewItemClicked(view);
                }
            }
        });
    }
    /**
     * Posts the chapter search; the result arrives later through refresh. The collect and
     * write-note buttons call this again after changing showtime, so the list reloads in the new
     * mode with the same chapterId.
     */
    @Override
    public void init() {
	    press.setVisibility(View.VISIBLE);
	    // chapterid carries a real chapter id, 0 for the top level, or the -1 / -2 markers set in
	    // initialize; showtime is sent as its index, not the enum.
	    HashMap<String, Integer> hm = new HashMap<>();
	    hm.put("courseid", CommonSetting.CourseId);
	    hm.put("coursetype", CommonSetting.CourseType);
	    hm.put("chapterid", chapterId);
	    hm.put("showtime", showtime.getIndex());
	    Task ts = new Task(TaskType.TS_EXAM_SEARCH_CHAPTER, hm);
	    BaseMainService.newTask(ts);
    }

    @Override
    public void refresh(Object... param) {
        // param[0] is the task type and param[1] its result; task types other than the chapter
        // search are ignored.
        int type = (Integer) param[0];
        switch (type) {
            case TaskType.TS_EXAM_SEARCH_CHAPTER:
                // Unchecked cast: the service is expected to pass a List of CourseChapterEntity
                // for this task type.
                List<CourseChapterEntity> lstChapters = (List<CourseChapterEntity>) param[1];
                CourseChapterAdapter resultadapter = new CourseChapterAdapter(CourseChapterSelectActivity.this, lstChapters);
                listView.setAdapter(resultadapter);
                press.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    
    /***************************************************************************
     * 功能说明：列表视图中的列表项被选择
     **************************************************************************/
    private void listViewItemClicked(View v) {
        // The row's id, title and test permission are read back from the TextViews inside the
        // clicked row view, not from the adapter's data.
        String listId = ((TextView) v.findViewById(R.id.listId)).getText()
                .toString();
        int id = TypeConvert.ToInt(listId);
        String title = ((TextView) v.findViewById(R.id.listTitle)).getText()
                .toString();

        // Test mode branches on CheckChapterIsEndGrade for the clicked id: true leads to the
        // question screen, false to another chapter level.
        if (showtime == SubjectShowTime.Test) {
            CourseUtil dalCourse = new CourseUtil();
            if (dalCourse.CheckChapterIsEndGrade(id)) {// 是最低级，则进入考试
                // 是否允许做题，0 为不允许
                boolean allowTest = (((TextView) v
                        .findViewById(R.id.listAllowTest)).getText()
                        .toString().equals("0")) ? false : true;
                // allowTest is false only when the row's text is exactly "0"; any other text,
                // including an empty one, lets the test start, and a blocked row just shows an
                // information message.
                if (!allowTest) {
                    MsgBox.ShowInformationMessage(
                            CourseChapterSelectActivity.this,
                            getString(R.string.chapterNolimit),
                            getString(R.string.regist_btn));
                } else {
                    Intent itSubject = new Intent(
                            CourseChapterSelectActivity.this,
                            CourseSubjectActivity.class);
                    // The question screen always opens in Test mode for the clicked chapter id.
                    itSubject.putExtra("showtime",
                            SubjectShowTime.Test.getIndex());
                    itSubject.putExtra("chapterid", id);
                    startActivity(itSubject);
                    /************** 功能：转屏跳转 *************/
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            } else {// 不是最低级，则进入子章节
                // The nested chapter screen gets no showtime extra, so it reads index 0; request
                // code 61 is what onActivityResult here matches to forward its result.
                Intent it = new Intent(CourseChapterSelectActivity.this,
                        CourseChapterSelectActivity.class);
                it.putExtra("chapterid", id);
                it.putExtra("chaptername", title);
                startActivityForResult(it, 61);
                /************** 功能：转屏跳转 *************/
    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } else if (showtime == SubjectShowTime.TestInError || showtime == SubjectShowTime.TestInCollect || showtime == SubjectShowTime.TestInWriteNote) {// 出错类型 我的收藏显示试题列表
            // 进入试题对话框列表，点击试题，进试题对话框
            Intent itSubjectListError = new Intent(
                    CourseChapterSelectActivity.this,
                    SubjectSelectActivity.class);
            // The error, collect and write-note modes all open the question list with the current
            // mode index and the clicked row's id; in any other mode a click does nothing.
            itSubjectListError.putExtra("showtime", showtime.getIndex());
            itSubjectListError.putExtra("chapterid", id);
            startActivity(itSubjectListError);
            /************** 功能：转屏跳转 *************/
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /***************************************************************************
     * 功能说明：返回按钮或主页按钮监听事件
     **************************************************************************/
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.title_bt_right://主页
            	// -99 makes each parent chapter screen finish as well, through onActivityResult.
            	setResult(-99);
            	finish();
            	/************** 功能：转屏跳转 *************/
    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.title_bt_collect://收藏
            	// Switches the mode and reloads the list; chapterId keeps the value set in
            	// initialize.
            	showtime=SubjectShowTime.TestInCollect;
            	collect_btn.setImageResource(R.drawable.btn_collect_pressed);
            	writenote_btn.setImageResource(R.drawable.btn_writenote_normal);
            	init();
                break;
            case R.id.title_bt_left://后退
            	finish();
            	/************** 功能：转屏跳转 *************/
    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.title_bt_writenote:
            	showtime=SubjectShowTime.TestInWriteNote;
            	collect_btn.setImageResource(R.drawable.btn_collect_normal);
            	writenote_btn.setImageResource(R.drawable.btn_writenote_pressed);
            	init();
            	break;
            default:
                break;
            }
        }
    };

    /***************************************************************************
     * 子章节对话框返回：resultCode>0 或返回首页(-99)时，关闭本对话框并传回结果
     ***************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: a nested screen finishes with -99 after home is pressed; this screen sets -99
        // and finishes, and its own parent does the same, until a screen not using request 61
        // receives it. A plain back press returns RESULT_CANCELED (0), which keeps this screen
        // open.
        switch (requestCode) {
        case 61:
        	// The title bar is made visible again on every return from a nested chapter screen,
        	// whatever the result.
        	titleview.setVisibility(View.VISIBLE);
            if (resultCode > 0||resultCode == -99) {
                setResult(resultCode);
                CourseChapterSelectActivity.this.finish();
            }
        default:
            break;
        }
    }

}
