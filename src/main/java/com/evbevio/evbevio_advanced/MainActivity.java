/*
 * Main screen: a TurnplateView built from the screen size is inserted into the inflated
 * activity_main layout, and touching one of its points calls functionItem, which opens the
 * matching settings activity. A gallery of six scene images sends a scene mode through the
 * application's shared DataUtil when tapped. initView runs before initData, so dataUtil is used
 * only from callbacks that fire after both have run. Back must be pressed twice within 2000 ms to
 * quit; a Timer task clears the pending-exit flag otherwise.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evbevio.ui.DialogFactory;
import com.evbevio.ui.GalleryWidgetAdapterView;
import com.evbevio.ui.SceneAdapter;
import com.evbevio.ui.TurnplateView;
import com.evbevio.util.DataUtil;
import com.evbevio.util.DisplayUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 主界面Activity
 */
public class MainActivity extends Activity {
	/**
	 * Point numbers reported by the turnplate's onPointTouch; functionItem maps five of them to
	 * activities, while ITEM_WEATHER only shows a toast.
	 */
	private final int ITEM_CONTROL = 0;
	private final int ITEM_VIDEO = 1;
	private final int ITEM_SYSTEM = 2;
	private final int ITEM_SCENE = 3;
	private final int ITEM_ALARM = 4;
	private final int ITEM_WEATHER = 5;

	private Context mContext;
	private MainApplication application;
	private DataUtil dataUtil;
	
	/**
	 * 退出标记*/
	private Boolean isExit = false;
	private Boolean hasTask = false;
	/**
	 * One timer serves every Back press; its thread runs Task, and onDestroy cancels it so no
	 * reset runs after the activity is gone.
	 */
	Timer tExit = new Timer();
	Task task;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		ViewGroup parent = (ViewGroup) RelativeLayout.inflate(this,
				R.layout.activity_main, null);
		// 得到屏幕
		int[] array = DisplayUtil.getScreenSize(this);
		TurnplateView turnplate;
		// A first screen-size entry below 380 picks 110 instead of 160 for the fourth
		// TurnplateView argument; the first two entries are halved, e.g. 480 and 800 become 240
		// and 400.
		if (array[0] < 380) {
			turnplate = new TurnplateView(getApplicationContext(), array[0] / 2,
					array[1] / 2, 110, array[2]);

		} else {
			turnplate = new TurnplateView(getApplicationContext(), array[0] / 2,
					array[1] / 2, 160, array[2]);

		}
		turnplate.setOnTurnplateListener(new TurnplateView.OnTurnplateListener() {
			@Override
			public void onPointTouch(int num) {
				functionItem(num);
			}
		});
		// Index 1 puts the turnplate right after the layout's first child, so it is drawn above
		// that child.
		parent.addView(turnplate, 1);

		setContentView(parent);

		final GalleryWidgetAdapterView gallery = (GalleryWidgetAdapterView) findViewById(R.id.gallery);

		Vector<Res> list = new Vector<Res>();
		list.add(new Res(R.drawable.scene_goout, "scene_goout"));
		list.add(new Res(R.drawable.scene_home, "scene_home"));
		list.add(new Res(R.drawable.scene_bed, "scene_bed"));
		list.add(new Res(R.drawable.scene_eat, "scene_eat"));
		list.add(new Res(R.drawable.scene_getup, "scene_getup"));
		list.add(new Res(R.drawable.scene_happy, "scene_happy"));
		SceneAdapter adapter = new SceneAdapter(this, list);
		gallery.setAdapter(adapter);
		gallery.setOnClickListener(new GalleryWidgetAdapterView.OnItemClick() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery positions start at 0 while scene modes start at 1: tapping scene_goout
				// (position 0) sends mode 1, and scene_happy (position 5) sends mode 6.
				dataUtil.sendSceneMode(position + 1);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		tExit.cancel();
		super.onDestroy();
	}

	/**
	 * Takes the application's shared DataUtil and registers this activity with it, as every screen
	 * here does.
	 */
	private void initData(){
		mContext = this;
		application = (MainApplication) getApplication();
		dataUtil = application.getInstance(mContext);
		dataUtil.setmActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	/**
	 * 切换功能界面
	 * 
	 * @param item 需要切换的功能按钮
	 * */
	private void functionItem(int item) {
		// Only the weather case returns early, so no Intent is built for it; the other five start
		// their activity with the fade/hold transition.
		Class<?> classObject = null;
		switch (item) {
		case ITEM_CONTROL:
			classObject = ControlActivity.class;
			break;
		case ITEM_VIDEO:
			classObject = VideoActivity.class;
			break;
		case ITEM_SYSTEM:
			classObject = SystemActivity.class;
			break;
		case ITEM_SCENE:
			classObject = SceneActivity.class;
			break;
		case ITEM_ALARM:
			classObject = AlarmActivity.class;
			break;
		case ITEM_WEATHER:
			DialogFactory.toast(mContext, "暂不支持此区域天气预报");
			return;
		}
		Intent intent = new Intent(this, classObject);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	/**
	 * Drawable ID and name pair that SceneAdapter receives for each gallery entry.
	 */
	public static class Res {
		public int id;
		public String name;

		public Res(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // A first Back press sets isExit and shows a toast, and Task resets the flag after 2000
        // ms. A second press while the flag is still set calls dataUtil.exit, finishes and ends
        // the process with System.exit(0).
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            if (!isExit) {  
                isExit = true;  
                Toast.makeText(mContext, "再按一次返回键退出云栖家", Toast.LENGTH_SHORT).show();  
                if (!hasTask) {  
                	// Any earlier Task is cancelled before the new one replaces it, so only the
                	// latest timeout can clear the flag.
                	if(task != null){
                    	task.cancel();
                    }
                	task = new Task();
                    tExit.schedule(task, 2000);  
                }  
            } else {  
            	dataUtil.exit();
              	finish();  
                System.exit(0);  
            }  
        }  
        // Returns false for every key, Back included, and never calls super.
        return false;
    }  
	
	class Task extends TimerTask {  
        @Override  
        public void run() {  
            // Runs on the Timer's own thread, not the UI thread.
            isExit = false;  
            hasTask = false;  
        }  
    }  
	
}
