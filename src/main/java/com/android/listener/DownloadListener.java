/*
 * Runs a staged subject download and shows its progress in a ProgressBar and TextView. Each
 * constructor stores the course parameters and at once calls SubjectDownloader.download with the
 * private handler. The downloader reports back through messages whose what code marks a stage
 * start, progress, completion or failure. On completion the handler moves downloadObject from 0 to
 * 1 to 2, reusing the same course, district and rebuild values, and finishes the hosting
 * TTActivity after the last stage.
 */
package com.android.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.logic.TTActivity;
import com.android.module.util.SubjectDownloader;
import com.android.ttbaselib.R;

/**
 * 下载监听器
 */
public class DownloadListener implements DialogInterface.OnClickListener{
    private ProgressBar progressBar;
    private TextView textView;
    private Context context;
    /**
     * downloadObject is the stage number sent to the downloader and also picks the label.
     * totalCount is the latest total reported for that stage.
     */
    private int totalCount,downloadObject;
    private int courseId;private int courseType;private String district;private boolean rebuild;
    private String filterOfSubject;
    private String name;
    public SubjectDownloader downloader;
    /**
     * 初始化下载实例并开始下载
     * @param context 
     * @param progressBar
     * @param textView 显示文字信息
     * @param courseId 课程id
     * @param courseType 课程类型
     * @param district 地区
     * @param rebuild 
     */
    public DownloadListener(Context context,ProgressBar progressBar,TextView textView
            ,int courseId,int courseType,String district,boolean rebuild) {     
        
        // context must be a TTActivity, because the failure paths cast it in order to finish the
        // screen; any other Context throws ClassCastException there.
        this.progressBar = progressBar;
        this.textView = textView;
        this.context=context;
        this.courseId=courseId;
        this.courseType=courseType;
        this.district=district;
        this.rebuild=rebuild;
        this.downloadObject = 0;
        // handler is already non-null here, because Java runs field initializers before the
        // constructor body.
        downloader = new SubjectDownloader(context,handler);
        
        try {
            downloader.download(courseId,courseType,district,rebuild,downloadObject,"");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "下载过程中出现异常", Toast.LENGTH_SHORT).show();
            ((TTActivity)context).finish();
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 初始化下载实例并开始下载按照专业分类过滤的部分数据
     * @param context 
     * @param progressBar
     * @param textView 显示文字信息
     * @param courseId 课程id
     * @param courseType 课程类型
     * @param district 地区
     * @param filterOfSubject 过滤方式
     * @param rebuild 
     */
    public DownloadListener(Context context,ProgressBar progressBar,TextView textView
            ,int courseId,int courseType,String district,String filterOfSubject,boolean rebuild) {
        this.progressBar = progressBar;
        this.textView = textView;
        this.context=context;
        this.courseId=courseId;
        this.courseType=courseType;
        this.district=district;
        this.rebuild=rebuild;
        // Stage 11 is above 2, so when it completes the handler finishes the activity instead of
        // requesting another stage.
        this.downloadObject = 11;
        this.filterOfSubject = filterOfSubject;
        downloader = new SubjectDownloader(context,handler);
        try {
            downloader.download(courseId,courseType,district,rebuild,downloadObject,filterOfSubject);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "下载过程中出现异常", Toast.LENGTH_SHORT).show();
            ((TTActivity)context).finish();
            throw new RuntimeException(e);
        }
    }

    /**
     * The no-arg Handler binds to the Looper of the creating thread, so the listener must be built
     * on a thread that has one, and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
               case 0:
                   // what 0 opens a stage: the reported total becomes the bar's maximum, and the
                   // label is chosen by the current stage.
                   totalCount = msg.getData().getInt("totalcount");
                   progressBar.setMax(totalCount);
                   if (downloadObject == 0)
                       name = context.getResources().getString(R.string.base_downloadchapter);
                   else if (downloadObject == 1)
                       name = context.getResources().getString(R.string.base_downloadoutline);
                   else if (downloadObject == 2) {
                       // For stage 2 the label depends on the global
                       // CommonSetting.DownloadSubjectType as read when the message arrives.
                       if (CommonSetting.DownloadSubjectType == 0)
                           name = context.getResources().getString(R.string.base_downloadsubject);
                       else {
                           name = context.getResources().getString(R.string.base_downloadsubjectlist);
                       }
                   }
                   else if (downloadObject == 11) {
                       name = context.getResources().getString(R.string.base_downloadsubjectcontent);
                   }
                   break;
               case 9:
                   ((TTActivity)context).finish();
                   Log.e("download", context.getResources().getString(R.string.base_downloadfail));
                   Toast.makeText(context,
                           context.getResources().getString(R.string.base_downloadfail), Toast.LENGTH_LONG).show();
                   break;
               case 1:
                   int done = msg.getData().getInt("done");
                   // With a total of 0 the views are left untouched, but done 0 still passes the
                   // check below, so the next stage starts at once.
                   if(totalCount>0){
                       textView.setText(name+"\t"+done+"/"+totalCount);
                       progressBar.setProgress(done);
                   }
                   // Example: total 40 at stage 0. done 40 shows "label\t40/40", then the stage
                   // becomes 1 and download runs again with an empty filter.
                   if (done >= totalCount) {
                       if (downloadObject < 2) {
                           try {
                               downloader.download(courseId,courseType,district,rebuild,++downloadObject,"");
                           } catch (Exception e) {
                               e.printStackTrace();
                               ((TTActivity)context).finish();
                           }
                       } else {
                           ((TTActivity)context).finish();
                       }
                   }
                   break;
               case 2:
                   // what 2 advances the stage the same way a finished progress message does;
                   // after stage 2 or 11 it closes the activity.
                   if (downloadObject < 2) {
                       try {
                           downloader.download(courseId,courseType,district,rebuild,++downloadObject,"");
                       } catch (Exception e) {
                           e.printStackTrace();
                           ((TTActivity)context).finish();
                       }
                   } else {
                       ((TTActivity)context).finish();
                       System.gc();
                       Log.e("download", "finish");
                       
                   }
                   break;
            }
        }
    };

    /**
     * Pressing the dialog button does nothing; the constructor and the handler drive the download.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        
    }
}
