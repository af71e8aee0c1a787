/*
 * Shows six scene images and a list of scene devices, both backed by the DataUtil taken from
 * MainApplication in initData. initData must run before initView, because the adapter, the label
 * and the buttons all read dataUtil. Tapping an image resets DataUtil with makeZero, refreshes the
 * list and the send button count, and rotates the panels through DialogFactory.applyRotation. It
 * then asks for one fixed scene number, while the back button runs the rotation with the two
 * panels swapped. updateScenelist redraws the list and the count for any caller holding this
 * activity.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevio.ui.DialogFactory;
import com.evbevio.ui.ScenelistAdapter;
import com.evbevio.util.DataUtil;

public class SceneActivity extends Activity implements View.OnClickListener{

    private Context mContext;
    private DataUtil dataUtil;
    private ScenelistAdapter adapter;
    private MainApplication application;

    View scene_View;
    View list_View;
    Button mBtn_back;
    Button mBtn_snd;
    ViewGroup mContainer;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene);
        mContainer = (ViewGroup) this.findViewById(R.id.activity_scene_layout);
        // Order matters: initView builds the adapter and label from dataUtil, which stays null
        // until initData sets it.
        initData();
        initView();
    }

    private void initData() {
        mContext = this;
        application = (MainApplication) getApplication();
        dataUtil = application.getInstance(mContext);
        dataUtil.setmActivity(this);
    }


    private void initView() {
        mBtn_snd = (Button) findViewById(R.id.activity_scene_snd);
        mBtn_back = (Button) findViewById(R.id.scene_down_back);
        TextView tip = (TextView) findViewById(R.id.activity_scene_list_tip);
        scene_View = findViewById(R.id.activity_scene_mode_layout);
        list_View = findViewById(R.id.activity_scene_list_layout);

        //INITIALIZE THE BUTTONS(IMAGEVIEW) LISTENER
        ImageView iv1 = (ImageView) findViewById(R.id.activity_scene_bed);
        ImageView iv2 = (ImageView) findViewById(R.id.activity_scene_eat);
        ImageView iv3 = (ImageView) findViewById(R.id.activity_scene_getup);
        ImageView iv4 = (ImageView) findViewById(R.id.activity_scene_goout);
        ImageView iv5 = (ImageView) findViewById(R.id.activity_scene_happy);
        ImageView iv6 = (ImageView) findViewById(R.id.activity_scene_home);

        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        iv4.setOnClickListener(this);
        iv5.setOnClickListener(this);
        iv6.setOnClickListener(this);

        //INITIAL SCENE_LIST
        adapter = new ScenelistAdapter(mContext, dataUtil);
        listView = (ListView) findViewById(R.id.activity_scene_list);
        listView.setAdapter(adapter);

        // The line below replaces this text at once with the same sceneDeviceSize count, coloured
        // by a font tag that Html.fromHtml turns into a span.
        tip.setText("情景设备数"+dataUtil.sceneDeviceSize()+"个");
        //TEXT=SIZE
        tip.setText(Html.fromHtml("情景设备"+"<font color='#ff6600'>"+dataUtil.sceneDeviceSize()+"</FONT>"+"个"));

        // Back reverses an image tap: it passes angles -1, 360, 270 instead of 1, 0, 90, and
        // list_View and scene_View in swapped order.
        mBtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //執行動畫
                DialogFactory.applyRotation(mContainer, -1, 360, 270, list_View, scene_View, mBtn_back);
            }
        });
        // Needs mBtn_snd, looked up at the top of this method, because it rewrites that button's
        // text.
        setSumBtn();
        mBtn_snd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataUtil.sndSetScene();
            }
        });
    }

    public void setSumBtn(){
        // With a sum of 3 the label is the base text plus (3); a sum of zero shows the base text
        // alone.
        int sum = dataUtil.getSceneSum();
        if(sum!=0){
            mBtn_snd.setText("一键设置（"+sum+"）");
        }else{
            mBtn_snd.setText("一键设置");
        }
    }

    //更新情景模式UI
    public void updateScenelist(){
        // Only the list and the send button are redrawn; the tip label set in initView keeps its
        // first count.
        adapter.notifyDataSetChanged();
        setSumBtn();	//修改設置數量
    }

    @Override
    public void onClick(View v) {
        //先清空List
        dataUtil.makeZero();
        // Refreshed right after makeZero, so the list and the button count match the reset data
        // before the rotation and the new scene request.
        adapter.notifyDataSetChanged();
        setSumBtn();							//修改設置數量
        DialogFactory.applyRotation(mContainer, 1, 0, 90, scene_View, list_View, mBtn_back);
        // Each image sends a fixed number that does not follow the lookup order: goout 1, home 2,
        // bed 3, eat 4, getup 5, happy 6. Any other id sends nothing, though the reset and
        // rotation above have already run.
        switch (v.getId()) {
            case R.id.activity_scene_bed:
                dataUtil.sndChooseScene(3);
                break;
            case R.id.activity_scene_eat:
                dataUtil.sndChooseScene(4);
                break;
            case R.id.activity_scene_getup:
                dataUtil.sndChooseScene(5);
                break;
            case R.id.activity_scene_goout:
                dataUtil.sndChooseScene(1);
                break;
            case R.id.activity_scene_happy:
                dataUtil.sndChooseScene(6);
                break;
            case R.id.activity_scene_home:
                dataUtil.sndChooseScene(2);
                break;
            default:
                break;
        }
    }

}
