/*
 * Runs a sync through DataUtil on a background thread and shows its progress in a MyProgress bar
 * in place of the start button. The click hides the button, shows the bar and starts a thread that
 * calls dataUtil.synchronization. Progress arrives as messages on the static mHandler, whose what
 * value is the percentage. A what of 100 ends the run with a toast and 0 reports a network
 * timeout; both swap the bar back for the button, as setClick does. toProgress posts those values
 * and sleeps between them, so it must run off the main thread and only after onCreate has built
 * mHandler.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evbevio.ui.DialogFactory;
import com.evbevio.ui.MyProgress;
import com.evbevio.util.DataUtil;

public class SynchronizationActivity extends Activity{

    private MyProgress myProgress;
    private Button mbutton;
    private Context mContext;
    private MainApplication application;
    private DataUtil dataUtil;
    /**
     * Static, so it can be reached without an instance; each onCreate replaces it, and it is null
     * before the first.
     */
    public static Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_synchronism);
        initData();
        findview();
        addListener();
        // Built after addListener, but a click cannot arrive before onCreate returns, so the
        // handler exists before any sync thread starts.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Progress is set first, so 100 and 0 still reach the bar before it is hidden.
                myProgress.setProgress(msg.what);
                if(msg.what == 100){
                    DialogFactory.toast(mContext, "同步完成");
                    myProgress.setVisibility(View.GONE);
                    mbutton.setVisibility(View.VISIBLE);
                }else if(msg.what == 0){
                    Toast.makeText(mContext, "网络超时", Toast.LENGTH_LONG).show();
                    myProgress.setVisibility(View.GONE);
                    mbutton.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registering on every resume makes this screen current in the shared DataUtil again
        // after another screen has set itself there.
        dataUtil.setmActivity(SynchronizationActivity.this);
    }


    private void initData() {
        mContext = this;
        application = (MainApplication) getApplication();
        dataUtil = application.getInstance(mContext);
        dataUtil.setmActivity(SynchronizationActivity.this);
    }

    private void findview(){
        mbutton = (Button) findViewById(R.id.system_synchronism_btn);
        myProgress = (MyProgress) findViewById(R.id.system_synchronism_progressBar);
        String w = this.getResources().getString(R.string.synchronism_btn);
        Spannable wordtoSpan = new SpannableString(w);
        // Spans use fixed indices: characters 0 to 3 get size 40, characters 4 to 15 get size 20
        // and the colour, and all 16 are bold. The string resource therefore needs at least 16
        // characters, or setSpan throws.
        wordtoSpan.setSpan(new AbsoluteSizeSpan(40), 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(20), 4, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        wordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_selected)), 4, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mbutton.setText(wordtoSpan);
    }

    private void addListener(){
        mbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mbutton.setVisibility(View.GONE);
                myProgress.setVisibility(View.VISIBLE);
                // synchronization runs on this new thread, so it must not touch views directly;
                // results reach the UI through mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dataUtil.synchronization();
                    }
                }).start();
            }
        });
    }

    public void toProgress(int start,int end){
        for(int i = start;i<=end;i++){
            // Doubling maps steps to percent: toProgress(40, 50) posts 80, 82, ..., 100, which is
            // 11 messages over about 0.9 s.
            mHandler.sendEmptyMessage(i*2);
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                // An interrupt is only printed, and the loop goes on with the next value.
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the same view swap the handler does for 100 and 0, with no toast; it touches views, so
     * it must be called on the main thread.
     */
    public void setClick(){
        myProgress.setVisibility(View.GONE);
        mbutton.setVisibility(View.VISIBLE);
    }

}
