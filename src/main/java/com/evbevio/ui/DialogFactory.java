/*
 * Builds the app's dialogs and toasts and drives a two-stage flip animation between views.
 * creatRequestDialog returns a progress-style dialog without showing it. openDoorWay builds and
 * shows a door dialog kept in the shared static dialog field, loads a preview image off the UI
 * thread and wires its buttons to the door control call. applyRotation starts the first half-turn;
 * when it ends, its DisplayNextView listener posts a SwapViews task, which swaps the visible views
 * and plays the second half-turn.
 */
package com.evbevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevio.evbevio_advanced.R;
import com.evbevio.model.DeviceData;
import com.evbevio.model.MonitoringInfo;
import com.evbevio.util.DataUtil;
import com.evbevio.util.DisplayUtil;
import com.evbevio.util.VideoTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DialogFactory {

	/**
	 * Shared by every openDoorWay call: each call replaces it, and the button listeners dismiss
	 * whatever dialog it holds at click time.
	 */
	public static Dialog dialog;

	public static void toast(Context mContext, String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The caller decides when to show and dismiss the result. A null or empty welcomeWord falls
	 * back to the sending_request string.
	 */
	public static Dialog creatRequestDialog(Context context,String welcomeWord) {

		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_layout);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		// For example, a screen width of 1080 gives 0.6 * 1080 = 648.
		lp.width = (int) (0.6 * DisplayUtil.getScreenWidth(context)); // 宽度设置为屏幕的0.6

		TextView titleTxtv = (TextView) dialog.findViewById(R.id.tvLoad);

		if (welcomeWord != null && welcomeWord.length() != 0) {
			titleTxtv.setText(welcomeWord);
		} else {
			titleTxtv.setText(R.string.sending_request);
		}
		return dialog;
	}

	public static void openDoorWay(final Context context, final int which,
			final DeviceData doorData, final DataUtil dataUtil) {

		// A door dialog still showing from an earlier call is closed before the field is
		// overwritten, so only one stays on screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		String[] titleWay = context.getResources().getStringArray(
				R.array.opendoorway);

		dialog = new Dialog(context, android.R.style.Theme_Dialog);

		// which indexes the opendoorway string array, so it must lie within that array's bounds.
		dialog.setTitle(titleWay[which]);

		View view = LayoutInflater.from(context).inflate(R.layout.open_door_way,
				null);
		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		int width = DisplayUtil.getScreenWidth(context);

		lp.width = (int) (0.6 * width);

		final ImageView imageView = (ImageView) view.findViewById(R.id.door_image);

		// The preview comes from the first monitoring entry only. It is read and decoded on a
		// thread of its own and shown when it arrives; with no entries or a null stream, the image
		// view keeps its layout default.
		ArrayList<MonitoringInfo> videoList = dataUtil.queryVideo();

		if (videoList.size() != 0) {
			final String urlStr = videoList.get(0).getAddress();
			final String user = videoList.get(0).getUserName();
			final String password = videoList.get(0).getPassWord();
			new Thread() {
				public void run() {
					VideoTask vt = new VideoTask();
					InputStream inputStream = vt.connect(urlStr, user, password);

					if (inputStream != null) {
						// The stream is closed right after decoding whether or not a bitmap came
						// out; a null bitmap leaves the image view unchanged. The bitmap is handed
						// over through post because views may only be touched on the UI thread.
						final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (bitmap != null) {
							imageView.post(new Runnable() {
								public void run() {
									imageView.setImageBitmap(bitmap);
								}
							});
						}
					}
				}
			}.start();
		}

		Button btn_open = (Button) view.findViewById(R.id.btn_open_sure);
		Button btn_cancle = (Button) view.findViewById(R.id.btn_door_cancel);

		// Only which == 3 forces both buttons visible; for other values they keep the visibility
		// set in the layout.
		if (which == 3) {
			btn_open.setVisibility(View.VISIBLE);
			btn_cancle.setVisibility(View.VISIBLE);
		} 
		
		
		btn_open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The door command goes through dataUtil with the doorData passed in, and then the
				// dialog is closed.
				dataUtil.controlDoor(doorData);
				dialog.dismiss();
			}
		});

		btn_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
			

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Only the first half of the flip starts here. position is carried through to SwapViews, where
	 * a value above -1 shows additView and -1 or below hides it.
	 */
	public static void applyRotation(ViewGroup mContainer, int position,
			float start, float end, View one, View two, View additView) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 310.0f, true);
		// The first half takes 200 ms and accelerates; fill-after holds the container at its end
		// angle until the second half starts.
		rotation.setDuration(200);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(mContainer, position,
				one, two, additView));
		mContainer.startAnimation(rotation);

	}

	/**
	 * Reacts only to the end of the first half-turn; start and repeat events are ignored.
	 */
	public static final class DisplayNextView implements Animation.AnimationListener {
		private  ViewGroup mContainer;
		private final int mPosition;
		private View one;
		private View two;
		private View additionView;

		private DisplayNextView(ViewGroup mContainer, int position, View one,
				View two, View additionView) {
			this.mContainer = mContainer;
			this.mPosition = position;
			this.one = one;
			this.two = two;
			this.additionView = additionView;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// The swap is posted rather than run inline, so it runs on a later pass of the UI loop
			// after this callback has returned.
			mContainer.post(new SwapViews(mContainer, mPosition, one, two,
					additionView));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	public static final class SwapViews implements Runnable {
		private  ViewGroup mContainer;
		private final int mPosition;
		private View one;
		private View two;
		private View additionView;

		public SwapViews(ViewGroup mContainer, int position, View one,
				View two, View additionView) {
			this.mContainer = mContainer;
			this.mPosition = position;
			this.one = one;
			this.two = two;
			this.additionView = additionView;
		}

		@Override
		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;

			// one leaves the layout and two is shown before the second half starts, so the turn
			// back reveals the new view.
			one.setVisibility(View.GONE);
			two.setVisibility(View.VISIBLE);

			Rotate3dAnimation rotation;
			// A position above -1 plays 270 to 360 degrees and shows additView; otherwise it plays
			// 90 to 0 and hides additView. Both ranges end face-on, at 360 or 0 degrees. This
			// second half is slower, 500 ms, and decelerates.
			if (mPosition > -1) {
				additionView.setVisibility(View.VISIBLE);
				rotation = new Rotate3dAnimation(270, 360, centerX, centerY,
						310.0f, false);
			} else {
				additionView.setVisibility(View.GONE);
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mContainer.startAnimation(rotation);
		}
	}

}
