/*
 * Lists video sources held by a shared data helper and lets the user start one by tapping a row or
 * flinging across the screen, add one through a form dialog, and delete one from a long-press
 * menu. A second dialog sends a direction code per button to the helper and can save the latest
 * frame. initData must run before initView, because the list adapter is built from the helper's
 * query. The row index in pos is shared by taps and flings, and the static bitmap is shown by
 * setIv and written by saveFile.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evbevio.data.DataInfo;
import com.evbevio.ui.DialogFactory;
import com.evbevio.ui.VideoAdapter;
import com.evbevio.util.DataUtil;
import com.evbevio.util.DisplayUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Android高级篇 视频界面
 *
 */
public class VideoActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Obtained from the application in initData; every list query, add, delete, start and move
	 * goes through it.
	 */
	private DataUtil dataUtil;
	private Context mContext;
	private GestureDetector detector;
	/**
	 * Index of the source last started; taps set it and flings step it with wraparound.
	 */
	private int pos = 0;

	private ImageView iv;

	private Button jump;
	private Button addVideo;

	private Dialog dialog;

	private MoveFrameLayout moveView;

	private ListView listView;
	private VideoAdapter adapter;
	/**
	 * Row last highlighted, kept so the next tap can clear its background.
	 */
	private View v;
	
	private MainApplication application;
	private ViewGroup root;
	
	/**
	 * Not assigned in this class; the save button does nothing while it is null.
	 */
	public static Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	/** 初始化数据 */
	private void initData() {
		mContext = this;
		application = (MainApplication) getApplication();
		dataUtil = application.getInstance(mContext);
		dataUtil.setmActivity(this);

	}

	/** 初始化视图 */
	private void initView() {
        moveView = new MoveFrameLayout(mContext);
		root = (ViewGroup) LinearLayout.inflate(mContext, R.layout.activity_video, null);
	    root.addView(moveView);
	    setContentView(root);
	    
	    RelativeLayout layout = (RelativeLayout) findViewById(R.id.video_layout);
		// Long-clickable makes the layout consume the down event even though onDown returns false,
		// so the later move and up events still reach onTouch and a fling can be detected.
		detector = new GestureDetector(this);
		layout.setOnTouchListener(this);
		layout.setLongClickable(true);

		iv = (ImageView) findViewById(R.id.video_move_frame_iv);
		iv.setImageResource(R.drawable.url_image_loading);
		
		jump = (Button) findViewById(R.id.video_move_frame_jump);
		addVideo = (Button) findViewById(R.id.video_add);

		addVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing before replacing the reference keeps an older dialog from being left
				// on screen with nothing pointing to it.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = creatAddVideoDialog(VideoActivity.this);
				dialog.show();
			}
		});

		jump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation at = AnimationUtils.loadAnimation(VideoActivity.this,
						R.anim.semicircle_rotate_reverse);
				// The button stays hidden until the request dialog's dismiss listener shows it
				// again.
				jump.setVisibility(View.INVISIBLE);
				jump.startAnimation(at);

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = creatRequestDialog(VideoActivity.this);
				dialog.show();
				
			}
		});

		listView = (ListView) findViewById(R.id.video_list);
		// Adds and deletes below refresh with notifyDataSetChanged instead of building a new
		// adapter.
		adapter = new VideoAdapter(mContext, dataUtil.queryVideo());
		listView.setAdapter(adapter);

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The only menu entry; onContextItemSelected deletes without checking which item
				// was picked.
				menu.add(0, 0, 0, "删除设备");
			}
		});


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (v != view && v != null) {
					v.setBackgroundDrawable(null);
				}

				v = view;
				v.setBackgroundResource(R.drawable.video_list_item);
				// Stored so that later flings step from the tapped row.
				pos = position;
				dataUtil.startVideo(pos);
			}
			
		});
		

	}


	public void setIv() {
		iv.setImageBitmap(bitmap);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();// 获取ContextMenu的信息。

		// Index of the long-pressed row, passed straight to the helper as the row to delete.
		int position = info.position;// 获取listView选中的位置

		dataUtil.deleteVideo(position);
		adapter.notifyDataSetChanged();
		return true;
	}

	
	
	/** 请求Dialog */
	public Dialog creatRequestDialog(final Context context) {

		final Dialog dia = new Dialog(context, R.style.dialog);
		dia.setContentView(R.layout.video_dialog_layout);
		Window window = dia.getWindow();

		window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画

		WindowManager.LayoutParams lp = window.getAttributes();

		// 0.0 leaves the screen behind the dialog undimmed.
		lp.dimAmount = 0.0f; // 设置背景昏暗度,完全不暗为0.0f

		int width = DisplayUtil.getScreenWidth(context);
		// The dialog is square: a 720-pixel-wide screen gives 432 by 432, and a 480-pixel screen
		// gives 384 by 384.
		if (width > 550) {
			lp.width = (int) (0.6 * width);
		} else {
			lp.width = (int) (0.8 * width);
		}

		lp.height = lp.width;

		dia.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Plays the forward rotation and shows the jump button again, undoing the hide
				// done when the dialog opened.
				if (!dia.isShowing()) {
					Animation at = AnimationUtils.loadAnimation(context,
							R.anim.semicircle_rotate);
					jump.setVisibility(View.INVISIBLE);
					jump.startAnimation(at);
					jump.setVisibility(View.VISIBLE);
				}

			}
		});

		dia.setCanceledOnTouchOutside(true);

		Button btn_above = (Button) dia.findViewById(R.id.video_dialog_above);
		Button btn_below = (Button) dia.findViewById(R.id.video_dialog_below);
		Button btn_left = (Button) dia.findViewById(R.id.video_dialog_left);
		Button btn_right = (Button) dia.findViewById(R.id.video_dialog_right);
		Button btn_save = (Button) dia.findViewById(R.id.video_dialog_close);


		// All five buttons go to this activity's onClick, which dispatches on view id.
		btn_above.setOnClickListener(this);
		btn_below.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		return dia;
	}

	/** 添加视频设备 */
	public Dialog creatAddVideoDialog(final Context context) {

		final Dialog dia = new Dialog(context, R.style.device_dialog);
		dia.setContentView(R.layout.dialog_video_list);

		Window window = dia.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画

		final EditText etName = (EditText) dia
				.findViewById(R.id.dialog_video_describe_et);
		final EditText etAds = (EditText) dia
				.findViewById(R.id.dialog_video_address_et);
		final EditText etUser = (EditText) dia
				.findViewById(R.id.dialog_video_user_et);
		final EditText etPwd = (EditText) dia
				.findViewById(R.id.dialog_video_pwd_et);
		Button btnAdd = (Button) dia.findViewById(R.id.dialog_video_add);
		Button btnMiss = (Button) dia.findViewById(R.id.dialog_video__exit);

		dia.setCanceledOnTouchOutside(true);

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String strName = etName.getText().toString().trim();
				final String strAds = etAds.getText().toString().trim();
				final String strUser = etUser.getText().toString().trim();
				final String strPwd = etPwd.getText().toString().trim();

				// Name, address and user are required; the password may be empty.
				if (strName.equals("") || strAds.equals("")
						|| strUser.equals("")) {
					DialogFactory.toast(mContext, "请填写完整");
				} else {
					// A return of 1 is treated as a duplicate and any other value as success; the
					// dialog stays open, so several sources can be added in turn.
					if (dataUtil.addVideo(strName, strAds, strUser, strPwd) == 1)
						DialogFactory.toast(mContext, "重复添加");
					else {
						adapter.notifyDataSetChanged();
						DialogFactory.toast(mContext, "已添加");
					}
				}

			}
		});

		btnMiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dia.dismiss();
			}
		});

		return dia;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_dialog_above:
			dataUtil.moveVideo(0);
			break;
		case R.id.video_dialog_below:
			dataUtil.moveVideo(2);
			break;
		case R.id.video_dialog_left:
				dataUtil.moveVideo(6);
			break;
		case R.id.video_dialog_right:
				dataUtil.moveVideo(4);
			break;
		// Saves the frame only when one exists; with no bitmap there is no toast, and the dialog
		// stays open in either case.
		case R.id.video_dialog_close:
			if(bitmap != null){
				try {
					saveFile();
					DialogFactory.toast(mContext, "保存图片成功");
				} catch (IOException e) {
					DialogFactory.toast(mContext, "保存图片失败");
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/** 保存图片到本地 */
	public void saveFile() throws IOException {

		/** 获取系统时间 */
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		// Calendar months start at zero, so one is added.
		int mMonth = c.get(Calendar.MONTH) + 1;
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSecond = c.get(Calendar.SECOND);

		/** 将时间转化为字符串 并以之命名图片文件 */
		// "00" pads to two digits (3 becomes "03"); the year keeps all its digits. Two saves in
		// the same second get the same name.
		DecimalFormat decimal = new DecimalFormat("00");
		String fileName = decimal.format(mYear) + decimal.format(mMonth)
				+ decimal.format(mDay) + decimal.format(mHour)
				+ decimal.format(mMinute) + decimal.format(mSecond) + ".png";

		/** 创建文件夹 */
		File dirFile = new File(DataInfo.ALBUM_PATH);
		// mkdir creates only the last folder and its result is ignored; if the file cannot then be
		// opened, the IOException reaches onClick, which shows the failure toast.
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}

		/** 根据文件名创建文件 */
		File myCaptureFile = new File(DataInfo.ALBUM_PATH + fileName);

		/** 往文件里面用流的形式 写入 图片 */
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));

		try {
			// PNG is lossless, so the quality value of 80 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
		} finally {
			// Closing in finally releases the file even when compress or flush throws.
			bos.close();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("onTouch", "onTouch");
		return detector.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false here leaves event consumption to the layout's long-clickable setting.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	/** 快速滑动切换视频源 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("onFling", "onFling");

		// With no sources, the fling is consumed without starting anything, which also stops pos
		// from wrapping to minus one.
		if (dataUtil.queryVideo().size() == 0) {
			return true;
		}
		/** 当视频存在的时候才能滑动切换 */
		if (e1.getX() - e2.getX() > 200 && Math.abs(velocityX) > 380) {
			pos--;
			if (pos >= 0) {
				dataUtil.startVideo(pos);
			} else {
				pos = dataUtil.queryVideo().size() - 1;
				dataUtil.startVideo(pos);
			}

		} else if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 380) {
			pos++;
			if (pos < dataUtil.queryVideo().size()) {
				dataUtil.startVideo(pos);
			} else {
				pos = 0;
				dataUtil.startVideo(pos);
			}

		}
		// Also consumed when neither threshold is met.
		return true;
	}

}
