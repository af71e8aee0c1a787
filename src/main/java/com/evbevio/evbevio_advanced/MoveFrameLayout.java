/*
 * Frame layout that wraps the inflated video_move_frame view, whose button toggles the content
 * between its normal position and a shift of half the screen width. isShow records the current
 * state, so each click switches to the other one.
 */
package com.evbevio.evbevio_advanced;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evbevio.util.DisplayUtil;

/**
 * 滑动控制
 */
public class MoveFrameLayout extends FrameLayout implements View.OnClickListener {
	private Context context;
	private View view;
	private Button btn;
	/**
	 * True while the content sits at offset 0; false while it is shifted by showMenu.
	 */
	private boolean isShow = true;
	public MoveFrameLayout(Context context) {
		super(context);
		this.context = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.video_move_frame, null);
		btn = (Button) view.findViewById(R.id.video_move_frame_btn);
		btn.setOnClickListener(this);
	    addView(view);
	}
	
   /**
    * A negative scrollTo x moves the content to the right; on a 720-pixel-wide screen this scrolls
    * to -360.
    */
   public void showMenu() {
	   isShow = false;
	   this.scrollTo((int)(-DisplayUtil.getScreenWidth(context) * 0.5), 0); 
	}
   
   
   public void showView() {
	   isShow = true;
	   this.scrollTo(0, 0); 
	}

	@Override
	public void onClick(View v) {
		if (isShow) {
			showMenu();
		} else {
			showView();
		}
	}
	
	
	

}
