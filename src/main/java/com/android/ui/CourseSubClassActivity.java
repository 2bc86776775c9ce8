/*
 * Lists the sub-classes of one course class and lets the user pick one or search within the class.
 * init reads the class id and name from the starting intent, sets the title and queues a sub-class
 * search task. refresh fills the list and hides the progress view when that task type arrives.
 * Picking a row or searching opens a child screen with request code 4; a positive result from that
 * screen is passed up with setResult, and then this screen closes.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.adapter.CourseClassAdapter;
import com.android.common.util.TypeConvert;
import com.android.entity.BaseItemEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.tbdexam.R;

import java.util.HashMap;
import java.util.List;

/**
 * 科目中下级分类选择界面
 */
public class CourseSubClassActivity extends TTActivity {
    private View titleview;
    private Button back_btn;
    private TextView search_tv;

    private ListView listView;
    private View press;

    /**
     * Set in init from the "classid" extra, which defaults to 0, and forwarded to both the search
     * and the course screens.
     */
    private int classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coursesubclass);

        search_tv = (TextView) findViewById(R.id.search_tv);
        search_tv.setOnClickListener(buttonClickListener);
        back_btn = (Button) findViewById(R.id.title_bt_left);
        back_btn.setOnClickListener(buttonClickListener);
        titleview = findViewById(R.id.titleview);

        initialize();
    }

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_bt_left:
                    CourseSubClassActivity.this.finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;

                case R.id.search_tv:
                    Intent search_intent = new Intent();
                    search_intent.putExtra("classid", classId);
                    // Passes 0 for the sub-class, whereas a row click passes the chosen sub-class
                    // id.
                    search_intent.putExtra("subclassid", 0);
                    search_intent.setClass(CourseSubClassActivity.this, SearchCourseActivity.class);
                    startActivityForResult(search_intent, 4);
                    // The title bar stays hidden while the search screen is open and is shown
                    // again in onActivityResult for request code 4.
                    titleview.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void initialize() {
        press = findViewById(R.id.progress);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows reporting id -1 are ignored.
                if (id != -1) {
                    Log.i("TAG", "显示大类");
                    listViewItemClicked(view);
                }
            }
        });
    }

    @Override
    public void init() {
        Intent it = getIntent();
        classId = it.getIntExtra("classid", 0);
        String className = it.getStringExtra("classname");

        TextView title = (TextView) findViewById(R.id.textView);
        title.setText(className);

        HashMap<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("classid", classId);
        Task ts = new Task(TaskType.TS_EXAM_SEARCH_COURSESUBCLASS, hm);
        BaseMainService.newTask(ts);
    }

    @Override
    public void refresh(Object... param) {
        // param[0] must be an Integer task type. For the sub-class search type, param[1] is cast
        // to the list of entries. Any other type is ignored and leaves the progress view visible.
        int type = (Integer) param[0];
        switch (type) {
            case TaskType.TS_EXAM_SEARCH_COURSESUBCLASS:
                List<BaseItemEntity> lstCourseClass = (List<BaseItemEntity>) param[1];
                press.setVisibility(View.GONE);
                CourseClassAdapter resultadapter = new CourseClassAdapter(this, lstCourseClass);
                listView.setAdapter(resultadapter);
                break;
        }
    }

    /**
     * 监听事件
     */
    private void listViewItemClicked(View view) {
        // The id and title are read back from the row's listId and listTitle text views, so the
        // row layout must contain both. TypeConvert.ToInt turns the id text into a number.
        String listId = ((TextView) view.findViewById(R.id.listId)).getText().toString();
        int id = TypeConvert.ToInt(listId);
        String title = ((TextView) view.findViewById(R.id.listTitle)).getText().toString();

        Intent it = new Intent(this, CourseActivity.class);
        it.putExtra("subclassid", id);
        it.putExtra("subclassname", title);
        it.putExtra("classid", classId);//当前科目id
        // Uses the same request code 4 as search, so both children return through the same branch
        // of onActivityResult.
        startActivityForResult(it, 4);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    //处理子界面返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 4:
                titleview.setVisibility(View.VISIBLE);
                // Only a positive result code is forwarded; for example, a child returning 5 makes
                // this screen return 5 and close. Standard RESULT_OK (-1) and RESULT_CANCELED (0)
                // keep this screen open.
                if (resultCode > 0) {
                    setResult(resultCode);
                    finish();
                }
        }
    }

}
