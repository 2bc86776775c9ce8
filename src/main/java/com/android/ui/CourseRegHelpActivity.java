/*
 * Shows a purchase and registration help page in a web view, with a back button that closes the
 * screen. The page address comes from the customer setting cbuyhelpurl_phone, or from cbuyhelpurl
 * when that is empty, and is loaded only while CommonSetting.IsOnline is set.
 */
package com.android.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.android.common.util.CommonSetting;
import com.android.common.util.StringUtil;
import com.android.logic.TTActivity;
import com.android.module.util.CusSettingUtil;
import com.android.tbdexam.R;

/**
 * 购买注册帮助
 */
public class CourseRegHelpActivity extends TTActivity {
    private static final String TAG = "CourseRegHelpActivity";

    private Button back_btn;
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_courseregisthelp);

        back_btn = (Button) findViewById(R.id.title_bt_left);
        back_btn.setOnClickListener(buttonClickListener);

        wv = (WebView) findViewById(R.id.wv);

        // When offline, or when both settings are empty, the web view stays blank and no message
        // is shown.
        if (CommonSetting.IsOnline) {
            CusSettingUtil dal = new CusSettingUtil();
            String buyhelpurl = dal.getValue("cbuyhelpurl_phone");
            // The phone-specific setting takes precedence, so the general one is read only when
            // the first is empty.
            if (StringUtil.isEmpty(buyhelpurl))
                buyhelpurl = dal.getValue("cbuyhelpurl");
            if (!StringUtil.isEmpty(buyhelpurl))
                wv.loadUrl(buyhelpurl);
        }
    }

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_bt_left:
                    CourseRegHelpActivity.this.finish();
                    CourseRegHelpActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
            }
        }
    };

    @Override
    public void init() {
    }

    @Override
    public void refresh(Object... param) {

    }

}
