/*
 * Menu screen whose three image buttons share one click handler; the handler maps the tapped
 * view's id to one of three alarm screens and starts it with a fade transition.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 报警信息的Activity
 *
 */
public class AlarmActivity extends Activity implements View.OnClickListener {
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        initView();
	}
	
	
	
	/**
	 * Registers this activity as the listener for each button, so every tap arrives in onClick and
	 * is told apart only by view id.
	 */
	private void initView(){
		ImageView msgBtn = (ImageView) findViewById(R.id.activity_alarm_message);
		ImageView linkBtn = (ImageView) findViewById(R.id.activity_alarm_link);
		ImageView enabledBtn = (ImageView) findViewById(R.id.activity_alarm_enable);
		msgBtn.setOnClickListener(this);
		linkBtn.setOnClickListener(this);
		enabledBtn.setOnClickListener(this);
	}


	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		Class<?> clazz = null ;
		switch (v.getId()) {
		case R.id.activity_alarm_message:
			//报警信息
			clazz = AlarmMessageActivity.class;
			break;
		case R.id.activity_alarm_link:
			//报警联动
			clazz = AlarmlinkActivity.class;
			break;
		case R.id.activity_alarm_enable:
			//报警使能
			clazz = AlarmEnabledActivity.class;
			break;
		default:
			break;
		}
		// Each of the three known ids picks a target class before the intent is built; the
		// fade/hold pair replaces the default activity transition.
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	
 
}
