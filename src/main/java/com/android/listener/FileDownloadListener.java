/*
 * Downloads and installs subject files for a course and shows progress in a ProgressBar and
 * TextView. The constructor raises the global CommonSetting.downloadingSubject flag and starts
 * FileDownloader.download. The downloader then drives the work through handler messages that
 * report totals or progress, name a file to fetch or install, or end the run. Completion, no data
 * and each failure path go through finishDownload, which closes the TTActivity and clears the
 * flag.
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
import com.android.module.util.FileDownloader;
import com.android.ttbaselib.R;

/**
 * 下载监听器
 */
public class FileDownloadListener implements DialogInterface.OnClickListener{
    private ProgressBar progressBar;
    private TextView textView;
    private Context context;
    private int totalCount,downloadObject;
    private int courseId;private int courseType;private String district;
    private String fileName;
    private String name;
    public FileDownloader downloader;
    /**
     * 初始化下载实例并开始下载
     * @param context 
     * @param progressBar
     * @param textView 显示文字信息
     * @param courseId 课程id
     * @param courseType 课程类型
     * @param district 地区
     */
    public FileDownloadListener(Context context,ProgressBar progressBar,TextView textView
            ,int courseId,int courseType,String district) {     
        this.progressBar = progressBar;
        this.textView = textView;
        this.context=context;
        this.courseId=courseId;
        this.courseType=courseType;
        this.district=district;
        this.downloadObject = 0;
        downloader = new FileDownloader(context,handler);
        try {
            // The flag goes up before download, so the failure path below, which calls
            // finishDownload, lowers it again.
            CommonSetting.downloadingSubject = true;
            downloader.download(courseId,courseType,district);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "下载过程中出现异常", Toast.LENGTH_SHORT).show();
            finishDownload();
            throw new RuntimeException(e);
        }
    }


    /**
     * As a field initializer it exists before the constructor passes it to FileDownloader, and it
     * runs on the creating thread's Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
               case 0:
                   totalCount = msg.getData().getInt("totalcount");
                   progressBar.setMax(totalCount);
                   // A new total starts the bar empty.
                   progressBar.setProgress(0);
                   break;

               case 19:    //下载失败
                   finishDownload();
                   Log.e("download", context.getResources().getString(R.string.base_downloadfail));
                   Toast.makeText(context,
                           context.getResources().getString(R.string.base_downloadfail), Toast.LENGTH_LONG).show();
                   break;
               // Codes 10 and 11 both end the run through finishDownload; they differ only in the
               // log text, and neither shows a toast.
               case 10:
                   finishDownload();
                   System.gc();
                   Log.e("download", "finish");
                   break;
               case 11:
                   finishDownload();
                   Log.e("download", "no data");
                   break;
               case 9:      //下载单个文件
                   int done = msg.getData().getInt("done");
                   if(totalCount>0){
                       // Whole percentage by integer division: done 30 of 120 gives 30*100/120 =
                       // 25, so the text shows the label, a tab and 25%.
                       textView.setText(name+"\t"+(done*100/totalCount)+"%");
                       progressBar.setProgress(done);
                   }
                   break;
               case 1:  //下载下个文件
                   name="正在下载题库";
                   downloadObject = 1;
                   textView.setText(name);
                   // The name comes from the message's "filename" extra, and each later code 1 or
                   // 2 message overwrites it.
                   fileName=msg.getData().getString("filename");
                   try {
                       downloader.downloadFile(fileName);
                   } catch (Exception e) {
                       finishDownload();
                       e.printStackTrace();
                       Log.e("download", context.getResources().getString(R.string.base_downloadfail));
                   }
                   break;
               case 2:  //安装下一个科目
                   name="正在安装题库";
                   downloadObject = 2;
                   textView.setText(name);
                   fileName=msg.getData().getString("filename");
                   try {
                       downloader.InstallSubject(courseId,fileName);
                   } catch (Exception e) {
                       finishDownload();
                       e.printStackTrace();
                       Log.e("install subject", context.getResources().getString(R.string.base_downloadfail));
                   }
                   break;
            }
        }

    };

    @Override
    public void onClick(DialogInterface dialog, int which) {
        
    }
    
    /**
     * The cast runs first, so a Context that is not a TTActivity throws before the flag is
     * cleared.
     */
    private void finishDownload(){
        ((TTActivity)context).finish();
        CommonSetting.downloadingSubject = false;
        System.gc();
    }
}
