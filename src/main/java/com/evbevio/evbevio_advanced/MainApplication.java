/*
 * Holds a single DataUtil for the process: getInstance creates it lazily with the first Context
 * passed in and returns that same object after that, and initData loads rooms, devices and video
 * only once it exists.
 */
package com.evbevio.evbevio_advanced;

import android.app.Application;
import android.content.Context;

import com.evbevio.util.DataUtil;

/**
 * 全局数据类
 */
public class MainApplication extends Application {
	
	private DataUtil dataUtil;

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public DataUtil getInstance(Context mContext) {
		if (null == dataUtil) {
			dataUtil = new DataUtil(mContext);
		}
		return dataUtil;
	}
	
	public void initData(){
		  if(dataUtil != null){
			  dataUtil.getAllRoom();
			  dataUtil.getAllDevice();
			  dataUtil.queryVideo();
		  }
	}
	
	
}
