/*
 * Shows a paper's questions as a grid, lets the user filter them and returns the user's choice
 * through the result code. The "showtime" extra picks the layout and the bottom buttons: Test and
 * Examination wire a submit button, Test also wires a redo button, and the other modes hide the
 * bottom bar. init queues a subject-list task with the mode, the course id, the paper id and the
 * filter text. refresh stores the returned list and builds the grid, and the filter radio buttons
 * rebuild the grid from that stored list. Tapping a question returns its positive id, submit
 * returns -99 and redo returns -98.
 */
package com.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.adapter.SubjectListAdapter;
import com.android.common.util.CommonSetting;
import com.android.common.util.TypeConvert;
import com.android.entity.CourseSubjectExamEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.CourseSubjectUtil;
import com.android.tbdexam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 题目列表
 */
public class CourseSubjectListActivity extends TTActivity {
    private View view;
    private GridView grid;
    private View press;
    private Button back_btn;
    private Button sumit_btn;
    private Button clear_btn;

    /**
     * Read from the "paperid" extra, 0 if absent, and sent with the list task.
     */
    public int paperId;//试卷ID
    private CourseSubjectUtil.SubjectShowTime showtime;
    /**
     * The full, unfiltered list from the last refresh. It stays null until then, so the filter
     * buttons do nothing before data arrives.
     */
    List<CourseSubjectExamEntity> lstSubjectList;
    /**
     * Overwritten in onCreate by the "filtersql" extra, which is null when the extra is missing,
     * and sent unchanged with the list task.
     */
    private String filterOfSubject = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent it = getIntent();
        // A missing extra passes index 0 to getSubjectShowTime.
        showtime = CourseSubjectUtil.SubjectShowTime.getSubjectShowTime(it.getIntExtra("showtime", 0));
        paperId = it.getIntExtra("paperid", 0);
        filterOfSubject = it.getStringExtra("filtersql");

        // When isTest() holds or the mode is View, the subject-list layout is used. Every other
        // mode uses the paper layout.
        if (showtime.isTest() || showtime == CourseSubjectUtil.SubjectShowTime.View)
            view = getLayoutInflater().inflate(R.layout.activity_subjectlist, null);
        else
            view = getLayoutInflater().inflate(R.layout.activity_subjectlistofpaper, null);
        setContentView(view);
        initialize();

    }

    private void initialize() {
        ((TextView) findViewById(R.id.textView)).setText(R.string.subjectList);
        back_btn = (Button) findViewById(R.id.title_bt_left);
        back_btn.setOnClickListener(buttonClickListener);

        if (showtime == CourseSubjectUtil.SubjectShowTime.Test || showtime == CourseSubjectUtil.SubjectShowTime.Examination) {
            sumit_btn = (Button) findViewById(R.id.submit_btn);
            sumit_btn.setOnClickListener(buttonClickListener);
            if (showtime == CourseSubjectUtil.SubjectShowTime.Test) {
                clear_btn = (Button) findViewById(R.id.clear_btn);
                // The redo button is wired only if the layout contains it.
                if (clear_btn != null) {
                    clear_btn.setOnClickListener(buttonClickListener);
                }
            }
        } else {
            LinearLayout ll = (LinearLayout) findViewById(R.id.bottom_tree_button_parent);
            // Null-checked, so a layout without the bottom bar is tolerated.
            if (ll != null) {
                ll.setVisibility(View.GONE);
            }
        }

        // The three filter buttons are not null-checked, so both layouts must contain all three
        // ids.
        RadioButton rbFilterAll = (RadioButton) findViewById(R.id.rbFilterAll);
        rbFilterAll.setOnCheckedChangeListener(checkedChangeListener);
        RadioButton rbFilter1 = (RadioButton) findViewById(R.id.rbFilter1);
        rbFilter1.setOnCheckedChangeListener(checkedChangeListener);
        RadioButton rbFilter2 = (RadioButton) findViewById(R.id.rbFilter2);
        rbFilter2.setOnCheckedChangeListener(checkedChangeListener);

        press = findViewById(R.id.progress);

        grid = (GridView) findViewById(R.id.mygrid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id != -1) {
                    Log.i("TAG", "显示大类");
                    gridItemClicked(view);
                }
            }
        });
    }


    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_bt_left:
                    CourseSubjectListActivity.this.finish();
                    CourseSubjectListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.submit_btn:
                    // -99 and -98 are negative, so they cannot clash with a question id, which is
                    // returned only when positive.
                    setResult(-99);
                    CourseSubjectListActivity.this.finish();
                    CourseSubjectListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.clear_btn:
                    AlertDialog alertDialog = new AlertDialog.Builder(CourseSubjectListActivity.this)
                            .setTitle(R.string.redosubject)
                            .setMessage(R.string.checkForRedosubject)
                            .setPositiveButton(R.string.btn_enter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(-98);
                                    CourseSubjectListActivity.this.finish();
                                    CourseSubjectListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    alertDialog.show();
                    break;
            }
        }
    };

    @Override
    public void init() {
        HashMap<String, Object> hm = new HashMap<String, Object>();
        // The mode is sent as its index, not as the enum value.
        hm.put("showtime", showtime.getIndex());
        hm.put("courseid", CommonSetting.CourseId);
        hm.put("paperid", paperId);
        hm.put("filtersql", filterOfSubject);

        Task ts = new Task(TaskType.TS_EXAM_SEARCH_SUBJECTLIST, hm);
        BaseMainService.newTask(ts);
    }

    @Override
    public void refresh(Object... param) {
        int type = (Integer) param[0];
        switch (type) {
            case TaskType.TS_EXAM_SEARCH_SUBJECTLIST:
                // Kept as the source for every filter. The grid is rebuilt here with the full
                // list, whichever radio button is checked.
                lstSubjectList = (List<CourseSubjectExamEntity>) param[1];

                SubjectListAdapter resultadapter = new SubjectListAdapter(this, showtime, lstSubjectList);
                grid.setAdapter(resultadapter);
                press.setVisibility(View.GONE);
                break;
        }
    }

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The listener fires for the button being unchecked too; only the newly checked one
            // rebuilds the grid, once task 57 has brought the list.
            if (isChecked && lstSubjectList != null) {
                List<CourseSubjectExamEntity> lst = null;
                press.setVisibility(View.VISIBLE);

                switch (buttonView.getId()) {
                    case R.id.rbFilterAll:
                        lst = lstSubjectList;
                        break;
                    case R.id.rbFilter1:
                    case R.id.rbFilter2:
                        lst = new ArrayList<CourseSubjectExamEntity>();
                        // In test-like and View modes, the first filter keeps answered but
                        // incorrect questions and the second keeps unanswered ones. In other
                        // modes, the first filter keeps all answered questions and the second
                        // keeps unanswered ones. For three items (answered correctly, answered
                        // wrongly, blank), test mode gives [wrong] and [blank], and other modes
                        // give [correct, wrong] and [blank].
                        if (showtime.isTest() || showtime == CourseSubjectUtil.SubjectShowTime.View) {
                            boolean filterwrong = false;
                            if (buttonView.getId() == R.id.rbFilter1)
                                filterwrong = true;

                            for (int i = 0; i < lstSubjectList.size(); i++) {
                                CourseSubjectExamEntity item = lstSubjectList.get(i);
                                if (filterwrong) {
                                    // An empty answer counts as unanswered, so a blank question
                                    // that is not correct goes only to the second filter.
                                    if (!item.isCorrect() && item.getMyanswer().length() > 0)
                                        lst.add(item);
                                } else//filter not answer
                                {
                                    if (item.getMyanswer().length() == 0)
                                        lst.add(item);
                                }
                            }
                        } else {
                            boolean isdone = false;
                            if (buttonView.getId() == R.id.rbFilter1)
                                isdone = true;
                            for (int i = 0; i < lstSubjectList.size(); i++) {
                                CourseSubjectExamEntity item = lstSubjectList.get(i);
                                if (isdone) {
                                    if (item.getMyanswer().length() > 0)
                                        lst.add(item);
                                } else {
                                    if (item.getMyanswer().length() == 0)
                                        lst.add(item);
                                }
                            }
                        }
                        break;
                }
                // lst stays null only for an unrecognised button id, in which case the grid is
                // left unchanged.
                if (lst != null) {
                    SubjectListAdapter resultadapter = new SubjectListAdapter(CourseSubjectListActivity.this, showtime, lst);
                    grid.setAdapter(resultadapter);
                }

                press.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 监听事件
     */
    private void gridItemClicked(View view) {
        String listId = ((TextView) view.findViewById(R.id.listId)).getText().toString();
        int id = TypeConvert.ToInt(listId);
        // Only a positive id is returned as the result. An id of 0 or less leaves the screen open.
        if (id > 0) {
            setResult(id);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
