/*
 * Lets the user bind the three key buttons of a teleswitch to entries in a draggable list, using
 * the shared DataUtil. Switches come from getTeleswitchTypegroup, and one at a time is current in
 * nowTeleswitch. It defaults to the first switch, or the user picks one in a dialog opened by
 * tapping the header text. setNowTeleswitch resets the header and key backgrounds and calls
 * refreshTeleswitchList, and a DragListAdapter is then built from getTeleswitchList. coord tests a
 * point against the three keys and binds the given list position to each key it hits, and setItem
 * gives a key the highlighted background.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevio.model.DeviceData;
import com.evbevio.ui.DragListAdapter;
import com.evbevio.ui.DragListView;
import com.evbevio.util.DataUtil;
import com.evbevio.util.DisplayUtil;

import java.util.ArrayList;

public class SystemTeleswitch extends Activity{

    private Button button_1;
    private Button button_2;
    private Button button_3;
    /**
     * Index 0 is the default current switch, and the dialog's row positions index straight into
     * this list.
     */
    private ArrayList<DeviceData> teleswith;
    private DragListView listView;
    /**
     * Stays null until a non-empty list is seen; setInit, coord and the delete button all read it.
     */
    private DeviceData nowTeleswitch;
    private DataUtil dataUtil;
    private Context mContext;
    private Button btn;
    private TextView tv;
    private DragListAdapter dragListadapter;
    private MainApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_teleswitch);
        initData();
        findview();
    }

    /**
     * Only 1, 2 or 3 has an effect, switching that key to teleswith_1; setInit puts every key back
     * to teleswith.
     */
    public void setItem(int item){

        if(item == 1){
            button_1.setBackgroundResource(R.drawable.teleswith_1);
        }
        if(item == 2){
            button_2.setBackgroundResource(R.drawable.teleswith_1);
        }
        if(item == 3){
            button_3.setBackgroundResource(R.drawable.teleswith_1);
        }
    }

    private void findview(){
        // Fetched afresh on each call, so both findview and onResume see DataUtil's current list.
        teleswith = dataUtil.getTeleswitchTypegroup();
        // With no switches, no views are looked up and no listeners are set. The buttons, tv,
        // listView and dragListadapter stay null until onResume finds switches and calls this
        // again, so setItem, coord and updateAdapter need at least one switch.
        if(teleswith.size() != 0){
            button_1 = (Button)findViewById(R.id.system_teleswitch_btn_1);
            button_2 = (Button)findViewById(R.id.system_teleswitch_btn_2);
            button_3 = (Button)findViewById(R.id.system_teleswitch_btn_3);
            listView = (DragListView)findViewById(R.id.system_teleswitch_list);
            tv = (TextView)findViewById(R.id.system_teleswitch_key);
            // The current switch is set and refreshTeleswitchList runs before getTeleswitchList is
            // read for the new adapter.
            setNowTeleswitch(teleswith.get(0));
            dragListadapter = new DragListAdapter(mContext,dataUtil.getTeleswitchList());
            listView.setAdapter(dragListadapter);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ShowDialog();
                }
            });
            setInit();
            btn = (Button)findViewById(R.id.system_teleswitch_key_delete);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // nowTeleswitch is not changed here, so setInit shows the same ID and room
                    // again and clears the key highlights.
                    dataUtil.deleteTeleSwitch(nowTeleswitch);
                    setInit();
                }
            });
        }
    }

    private void setInit(){
        // Needs nowTeleswitch and all three buttons to be set, which only holds once findview has
        // found at least one switch.
        tv.setText("当前遥控开关信息(ID:"+nowTeleswitch.getDeviceId()+"  房间:"+nowTeleswitch.getRoomName()+")");
        button_1.setBackgroundResource(R.drawable.teleswith);
        button_2.setBackgroundResource(R.drawable.teleswith);
        button_3.setBackgroundResource(R.drawable.teleswith);
    }

    public DeviceData getNowTeleswitch() {
        return nowTeleswitch;
    }

    public void setNowTeleswitch(DeviceData deviceData){
        nowTeleswitch = deviceData;
        setInit();
        // findview and onResume read getTeleswitchList for a new adapter only after this call.
        dataUtil.refreshTeleswitchList(nowTeleswitch);
    }

    private void ShowDialog() {
        final Dialog mDialog = new Dialog(mContext,R.style.dialog);
        mDialog.setContentView(R.layout.dialog_choose);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = DisplayUtil.getScreenWidth(mContext);
        int height = DisplayUtil.getScreenHeight(mContext);
        lp.width = (int) (0.6 * width); // 宽度设置为屏幕的0.6
        // Height is half the screen, so on a 1080 x 1920 screen the dialog is 648 x 960 pixels.
        lp.height = (int) (0.5 * height);
        TextView titleTxtv = (TextView) mDialog.findViewById(R.id.tvHost);
        ListView listview = (ListView) mDialog.findViewById(R.id.lvIp);
        //设置标题
        titleTxtv.setText("遥控插座选择");
        //listview
        Adapter adapter = new Adapter();
        listview.setAdapter(adapter);
        //当item被单击的时候
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // listView here is the activity's drag list field, not the dialog's local listview
                // that was clicked.
                dragListadapter = new DragListAdapter(mContext, dataUtil.getTeleswitchList());
                listView.setAdapter(dragListadapter);
                mDialog.dismiss();
                // The row position indexes teleswith directly because Adapter serves that list.
                setNowTeleswitch(teleswith.get(position));
            }
        });
        //显示对话窗口
        mDialog.show();
    }

    private class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return teleswith.size();
        }

        @Override
        public Object getItem(int position) {
            return teleswith.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which keeps it in step with the teleswith index used
            // on click.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored; each row shows the
            // switch ID and room name.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
            TextView tv = (TextView)view.findViewById(R.id.tx);
            tv.setText("ID:"+teleswith.get(position).getDeviceId()+"         "+teleswith.get(position).getRoomName());
            return view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        dataUtil.setmActivity(SystemTeleswitch.this);
        // A screen started without switches looks its views up once switches exist.
        if(listView == null)
            findview();
        // Read again even after findview, so a list that changed while paused makes its first
        // entry the current switch.
        teleswith = dataUtil.getTeleswitchTypegroup();
        // With no switches, listView can still be null, so the adapter is set only inside this
        // check.
        if(teleswith.size() != 0){
            setNowTeleswitch(teleswith.get(0));
            dragListadapter = new DragListAdapter(mContext, dataUtil.getTeleswitchList());
            listView.setAdapter(dragListadapter);
        }
    }

    private void initData() {
        mContext = this;
        application = (MainApplication) getApplication();
        dataUtil = application.getInstance(mContext);
        dataUtil.setmActivity(SystemTeleswitch.this);
    }


    /**
     * Hit test in window coordinates: y must lie within 80 px of button_1's top, edges included,
     * and x strictly within 80 px of a key's left edge. For example, with button_1 at (100, 500),
     * the point (150, 560) binds key 1. Only button_1's y is tested, and the keys are checked
     * without else, so a point near two keys binds both.
     */
    public void coord(int position,int x,int y){
        int[] location = new int[2];
        button_1.getLocationInWindow(location);
        if (y <= location[1]+80&&y >= location[1]-80) {
            if (x < location[0]+80&&x > location[0]-80) {
                Toast.makeText(this, "按键1触发", 300).show();
                dataUtil.addTeleswitchForLight(position,nowTeleswitch,1);
            }
            // location is reused, and after this only its x value is read.
            button_2.getLocationInWindow(location);
            if (x < location[0]+80&&x > location[0]-80) {
                Toast.makeText(this, "按键2触发", 300).show();
                dataUtil.addTeleswitchForLight(position,nowTeleswitch,2);
            }
            button_3.getLocationInWindow(location);
            if (x < location[0]+80&&x > location[0]-80) {
                Toast.makeText(this, "按键3触发", 300).show();
                dataUtil.addTeleswitchForLight(position,nowTeleswitch,3);
            }

        }
    }

    /**
     * dragListadapter is null while the screen has found no switches.
     */
    public void updateAdapter(){
        dragListadapter.notifyDataSetChanged();
    }
}
