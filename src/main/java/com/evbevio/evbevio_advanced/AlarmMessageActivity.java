/*
 * Shows the alarm message list held by DataUtil, requests messages with sndCallPolice on opening,
 * and keeps a count label in step through notifyData. The delete button clears messages only when
 * the last reported count is nonzero, then resets the count to 0. Pressing back calls moveCall
 * before the normal back handling.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevio.ui.AlarmmessageAdapter;
import com.evbevio.util.DataUtil;

public class AlarmMessageActivity extends Activity{
	private MainApplication application ;
	private DataUtil dataUtil ;
	private Context mContext ;
	private AlarmmessageAdapter adapter ;
	private TextView tv ;
	/**
	 * Last count given to notifyData; it starts at 0, so delete does nothing until a nonzero count
	 * arrives.
	 */
	int sum = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmmessage);
        initData();
        initView();
	}

	private void initData(){
		mContext = this ;
		application = (MainApplication)getApplication();
		dataUtil = application.getInstance(mContext);
		dataUtil.setmActivity(this);
	}
	
	private void initView(){
	    mContext = this ;
		tv = (TextView)findViewById(R.id.activity_alarmmessage_tip);
		tv.setText("报警信息0条");
		ListView listView = (ListView)findViewById(R.id.activity_alarmmessage_list);
		// The adapter wraps the list returned by getCallList, so each refresh shows whatever that
		// list holds at the time.
		adapter = new AlarmmessageAdapter(mContext, dataUtil.getCallList());
		listView.setAdapter(adapter);
		dataUtil.sndCallPolice();
		Button deleteBtn = (Button)findViewById(R.id.activity_alarmmessage_delete);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sum!=0){
				dataUtil.deleteCallPolice();
				notifyData(0);
				}
			}
		});
	}
	
	public void notifyData(int sum){
		this.sum = sum;
		tv.setText("报警信息"+sum+"条");
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits moveCall to the first event of a held back key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			//手机返回键提醒设备返回
			dataUtil.moveCall();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
