/*
 * Shows a splash screen whose background fades in, then, once the fade ends, queues a task asking
 * the background service for initialization data. The service answers through refresh, with the
 * task type in the first slot and a state in the third. On failure it shows an error, stops the
 * service and exits. Otherwise it loads local user info and the saved course id, then opens the
 * main screen, a fixed course picker or the course class list.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.util.CommonSetting;
import com.android.common.util.ProfileUtil;
import com.android.logic.BaseMainService;
import com.android.logic.ExitApplication;
import com.android.logic.MainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.MainUtil;
import com.android.module.util.UserUtil;
import com.android.tbdexam.R;

import java.util.HashMap;

/*程序入口页面，负责获取初始化数据，读取本地用户数据。*/
public class logo extends TTActivity{
	TextView dataTips;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);
		
		// MainService is started only while BaseMainService.isrun is false, so a relaunch does not
		// start it twice.
		if(BaseMainService.isrun==false) //初始化服务
		{
			Intent it=new Intent(this,MainService.class);
			this.startService(it);
		}
		initialize();//初始化组件
	}
	private void initialize()
	{
		dataTips=(TextView)findViewById(R.id.dataloading);
		ImageView logobg=(ImageView)findViewById(R.id.logo_bg);
		AlphaAnimation alphaAnim=new AlphaAnimation(0.1f, 1.0f);
		alphaAnim.setDuration(1500);
		logobg.startAnimation(alphaAnim);
		// The task is queued only from onAnimationEnd, so initialization data is requested about
		// 1500 ms after the screen appears.
		alphaAnim.setAnimationListener(new Animation.AnimationListener()
		{			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				dataTips.setVisibility(View.VISIBLE);
				 HashMap<String, Object> map=new HashMap<String, Object>();
				 map.put("context", logo.this);
				 //任务18：同步初始化数据
				 Task task=new Task(TaskType.TS_EXAM_GETINITIALIZEDATA,map);
				 BaseMainService.newTask(task);
			
			}
		});	
	}

	@Override
	public void init() {
		
		
	}
	
	@Override
	public void refresh(Object... param) {
		// The casts assume param[0] and param[2] are Integers; param[1] is not read here.
		int type=(Integer) param[0];
		switch(type)
		{
			//初始化系统数据以后跳到主页面
			case TaskType.TS_EXAM_GETINITIALIZEDATA:
				int state=(Integer) param[2];
				//状态3表示同步数据失败
			    if(3==state)
			    {
			    	Toast.makeText(this,getResources().getString(R.string.initsystemdataexception), Toast.LENGTH_LONG).show();
				    Intent it=new Intent(this,MainService.class);
				    this.stopService(it);
				    ExitApplication.getInstance().exit();
			    }
			    else{
			    dataTips.setText(R.string.dataloadend);
			    
			    UserUtil dalUser=new UserUtil();//读取本地用户信息
			    dalUser.loadLocalUserInfo();//尝试读取本地的用户信息
			    // An unsaved course id reads as 0, which skips MainActivity and leads to course
			    // selection.
			    CommonSetting.CourseId = ProfileUtil.getIntValue(this, "courseid", 0);
			    CommonSetting.CourseType = 0;
			    if (CommonSetting.CourseId >0)
			    {
			    	 Intent itMain=new Intent();
					 itMain.setClass(this, MainActivity.class);
					 this.startActivity(itMain);
					 finish();
					 // Called after startActivity and finish so the slide-left transition replaces
					 // the default one.
					 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			    }
			    else
			    {
			    	//判断app_version是否是执业版本
			    	if(getString(R.string.app_version).equals("kj100"))
					  {
			    		//会计执业界面
			    		Intent itsub=new Intent(this,CourseActivity.class);
						itsub.putExtra("subclassid", 8);
						itsub.putExtra("subclassname", "会计从业资格考试");
						itsub.putExtra("classid", 6);
						// Request code 4 matches the case in onActivityResult. This activity is
						// not finished here, so it is still there to receive the result.
						startActivityForResult(itsub,4);
					  }
			    	else
			    	{
			    		Intent it=new Intent(this,CourseClassActivity.class);
						this.startActivity(it);
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			    	}
			    	
			    }
			    
			    }
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
			case 4://用在会计师报考选科目
				// The result code itself is the chosen course id: a result of 5 sets CourseId to 5
				// and opens MainActivity, while 0 or any negative code exits.
				if(resultCode>0)
				{
					CommonSetting.CourseId=resultCode;
					Intent it=new Intent();
					it.setClass(logo.this, MainActivity.class);
					logo.this.startActivity(it);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	
				}
				else//不选择就退出
				{
					MainUtil.exitSysAuto(logo.this);
				}
				break;
		}
	}
	
}
