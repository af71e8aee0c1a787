/*
 * Collects the account, password and network mode, then logs in over the local network, a remote
 * TLS connection, or both. A login tap validates the fields and shows a progress dialog. One
 * second later a Timer task does the network work off the UI thread and posts a result code to
 * netHandler through sendMsg, which also records the mode. netHandler turns each code into a
 * toast, a server chooser or a server check. checkServer connects to DataInfo.TCP_IP and checks
 * the password on its own thread, then reports back through runOnUiThread. Success stores the
 * password, opens the data pipe and moves to MainActivity.
 */
package com.evbevio.evbevio_advanced;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevio.data.DataInfo;
import com.evbevio.ui.DialogFactory;
import com.evbevio.util.DataUtil;
import com.evbevio.util.DisplayUtil;
import com.evbevio.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText mActText = null, mpsdText = null;
	private Button mBtnRegister = null, mBtnLogin = null;
	private CheckBox mPsdCheck = null, mLanCheck = null, mRemoteCheck = null;
	private ImageView mMoreImage = null;
	private View mMoreView = null;
	private View mMoreMenuView = null;
	/**
	 * Tracks the value last passed to showMoreView; it starts false, so the first tap on the more
	 * view calls showMoreView(true).
	 */
	private boolean mShowMenu = false;
	private MainApplication application = null;
	private Context mContext = null;

	private Timer mTimer = null;
	private MyTimerTask mTimerTask = null;
	private DataUtil dataUtil = null;
	private NetWorkUtil networkUtil = null;
	private Dialog mDialog = null;
	private String strAct = null;
	/**
	 * strAct and strPsd are read from the fields when login is tapped, and the timer task,
	 * checkServer and goMainActivity use them later.
	 */
	private String strPsd = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStrictMode();
		setContentView(R.layout.loginpage);
		initView();
		initData();
	}
	
	@SuppressLint("NewApi")
	private void setStrictMode() {
		// Disk or network access on this thread is only logged, while a leaked SQLite object kills
		// the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog()
				.penaltyDeath().build());
	}

	private void initView() {

		mActText = (EditText) findViewById(R.id.accounts);
		mpsdText = (EditText) findViewById(R.id.password);
		mMoreView = findViewById(R.id.more);
		mMoreMenuView = findViewById(R.id.moremenu);
		mPsdCheck = (CheckBox) findViewById(R.id.auto_save_password);
		mLanCheck = (CheckBox) findViewById(R.id.hide_login);
		mRemoteCheck = (CheckBox) findViewById(R.id.silence_login);
		mMoreImage = (ImageView) findViewById(R.id.more_image);
		mMoreView.setOnClickListener(this);
		mBtnRegister = (Button) findViewById(R.id.regist);
		mBtnRegister.setOnClickListener(this);
		mBtnLogin = (Button) findViewById(R.id.login);
		mBtnLogin.setOnClickListener(this);

	}

	private void initData() {
		mContext = this;
		mTimer = new Timer();
		networkUtil = new NetWorkUtil(mContext);
		application = (MainApplication) getApplication();
		dataUtil = application.getInstance(mContext);
		dataUtil.setmActivity(this);
		// Fills in the fields only when getUser returns exactly two items, taken as the account
		// and then the password.
		ArrayList<String> listUser = dataUtil.getUser();
		if (listUser.size() == 2) {
			mActText.setText(listUser.get(0));
			mpsdText.setText(listUser.get(1));
		}
		
		// netMode 1 is LAN only, 2 remote only and 3 both, the same values sendMsg stores from its
		// first argument.
		switch (DataInfo.netMode) {
		case 1:
			mLanCheck.setChecked(true);
			break;
		case 2:
			mRemoteCheck.setChecked(true);
			break;
		case 3:
			mLanCheck.setChecked(true);
			mRemoteCheck.setChecked(true);
			break;
		default:
			break;
		}
	}

	public void showMoreView(boolean bShow) {
		// true hides the menu view and shows the up arrow; false makes the menu visible again.
		if (bShow) {
			mMoreMenuView.setVisibility(View.GONE);
			mMoreImage.setImageResource(R.drawable.login_more_up);
			mShowMenu = true;
		} else {
			mMoreMenuView.setVisibility(View.VISIBLE);
			mMoreImage.setImageResource(R.drawable.login_more);
			mShowMenu = false;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			showRequestDialog();
			break;
		case R.id.regist:
			goRegisterActivity();
			break;
		case R.id.more:
			showMoreView(!mShowMenu);
			break;
		}
	}

	public void goRegisterActivity() {
		Intent intent = new Intent();
		// Opens MainActivity directly, without a login, and closes this screen.
		intent.setClass(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void showRequestDialog() {
		strAct = mActText.getText().toString().trim();
		strPsd = mpsdText.getText().toString().trim();
		// The checks run in order (account, then password, then at least one mode), and only the
		// first failure is reported.
		if (strAct.equals("")) {
			Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_SHORT)
					.show();
		} else if (strPsd.equals("")) {
			Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT)
					.show();
		} else if (mLanCheck.isChecked() == false
				&& mRemoteCheck.isChecked() == false) {
			Toast.makeText(LoginActivity.this, "请选择联网模式", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Any earlier request dialog is dismissed first, so repeated taps don't stack dialogs.
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			mDialog = DialogFactory.creatRequestDialog(LoginActivity.this,
					"正在验证账号...");
			mDialog.show();
			StartLockWindowTimer();
		}
	}

	public void StartLockWindowTimer() {
		if (mTimer != null) {
			// Cancelling a pending task means several taps within the one-second delay lead to one
			// login attempt, using the latest fields.
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			// Runs once on the Timer's own thread after 1000 ms, so the network calls in the task
			// stay off the UI thread.
			mTimer.schedule(mTimerTask, 1000);
		}
	}

	// Tries the local network (UDP discovery) and/or the remote TLS login,
	// depending on the selected modes, and reports the result to netHandler
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
				// Credentials are saved before the attempt, whether or not it succeeds.
				if (mPsdCheck.isChecked()) {
					dataUtil.saveUser(strAct, strPsd);
				}
			application.initData();

			// With both modes, local discovery comes first. One server gives code 3 and several
			// give code 4. No reply, or no local IP, falls through to the remote TLS login, whose
			// return value is posted as the code; 7 means no network at all.
			if (mLanCheck.isChecked() && mRemoteCheck.isChecked()) {
				if (networkUtil.networkState()) {
					String ip = networkUtil.getLocalIpAddress();
					if (!ip.equals("")) {
						ArrayList<String> list = networkUtil.UDPSend(ip);
						switch (list.size()) {
						case 0:
							break;
						case 1:
							sendMsg(3, 3, list);
							return;
						default:
							sendMsg(3, 4, list);
							return;
						}
					}
				}
				if (networkUtil.isNetworkAvailable()) {
					sendMsg(3, networkUtil.tlsConnect(strAct, strPsd), null);
					return;
				} else {
					sendMsg(3, 7, null);
					return;
				}
			} else if (mLanCheck.isChecked()) {
				// In LAN-only mode every failure (no network, no local IP, or no reply to the UDP
				// send) is reported as code 1.
				if (!networkUtil.networkState()) {
					sendMsg(1, 1, null);
					return;
				} else {
					String ip = networkUtil.getLocalIpAddress();
					if (!ip.equals("")) {
						ArrayList<String> list = networkUtil.UDPSend(ip);
						switch (list.size()) {
						case 0:
							sendMsg(1, 1, null);
							return;
						case 1:
							sendMsg(1, 3, list);
							return;
						default:
							sendMsg(1, 4, list);
							return;
						}
					}
					sendMsg(1, 1, null);
					return;
				}
			} else if (mRemoteCheck.isChecked()) {
				// Remote-only mode reports 2 when no network is available, and otherwise whatever
				// code tlsConnect returns.
				if (!networkUtil.isNetworkAvailable()) {
					sendMsg(2, 2, null);
					return;
				} else {
					sendMsg(2, networkUtil.tlsConnect(strAct, strPsd), null);
					return;
				}
			}
			// If neither box is checked by now, nothing is posted and the request dialog stays
			// open.
			return;
		}
	}

	/**
	 * Built with the activity on the UI thread, so handleMessage runs there even though sendMsg is
	 * called from the timer thread. Codes: 0 success, 1 LAN failure, 2 remote failure, 3 one
	 * server found, 4 several, 5 no server response, 6 bad account or password, 7 no network.
	 */
	Handler netHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				disMiss();
				goMainActivity();
				break;
			case 1:
				DialogFactory.toast(mContext, "内网无连接");
				disMiss();
				break;
			case 2:
				DialogFactory.toast(mContext, "3G网络无连接");
				disMiss();
				break;
			case 3:
				// The request dialog stays up here because checkServer dismisses it when its check
				// ends; with code 3 the list always holds exactly one address.
				ArrayList<String> list = msg.getData().getStringArrayList("list");
				DataInfo.TCP_IP = list.get(0);
				checkServer();
				break;
			case 4:
				// The request dialog is dismissed before chooseNetDialog replaces mDialog with the
				// chooser.
				disMiss();
				ArrayList<String> list1 = msg.getData().getStringArrayList("list");
				chooseNetDialog(mContext, "选择服务器", list1);
				break;
			case 5:
				disMiss();
				DialogFactory.toast(mContext, "服务器无响应");
				break;
			case 6:
				disMiss();
				Log.i("6", "6");
				DialogFactory.toast(mContext, "用户名或密码不正确");
				break;
			case 7:
				disMiss();
				DialogFactory.toast(mContext, "请检查网络连接");
			default:
				break;
			}
		};
	};

	private void sendMsg(int iMode, int msg, ArrayList<String> list) {
		// The mode is recorded globally and in dataUtil before posting, so it is kept even when
		// the attempt fails.
		DataInfo.netMode = iMode;
		dataUtil.setMode(iMode);
		Message message = new Message();
		message.what = msg;
		Bundle bundle = new Bundle();
		// list may be null; only codes 3 and 4 carry addresses.
		bundle.putStringArrayList("list", list);
		message.setData(bundle);
		netHandler.sendMessage(message);
	}

	private void disMiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public void chooseNetDialog(Context context, String tip,
			final ArrayList<String> list) {
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(R.layout.dialog_choose);

		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (0.6 * DisplayUtil.getScreenWidth(context));

		TextView titleTxtv = (TextView) mDialog.findViewById(R.id.tvHost);
		ListView listview = (ListView) mDialog.findViewById(R.id.lvIp);
		// A null or empty tip falls back to the sending_request string.
		if (tip == null || tip.length() == 0) {
			titleTxtv.setText(R.string.sending_request);
		} else {
			titleTxtv.setText(tip);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.item, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String ip = list.get(position);
				// The chosen address becomes the server for checkServer, and the dismiss closes
				// the chooser, which mDialog now refers to.
				DataInfo.TCP_IP = ip;
				checkServer();
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * 连接DataInfo.TCP_IP并校验密码：网络操作在后台线程，结果回到界面线程
	 */
	private void checkServer() {
		new Thread() {
			public void run() {
				final boolean connected = networkUtil.lanConnect();
				// -1 marks a failed connection, and checkUser is skipped in that case.
				final int iCheck = connected ? networkUtil.checkUser(strPsd) : -1;
				runOnUiThread(new Runnable() {
					public void run() {
						disMiss();
						if(connected){
							checkUserResult(iCheck);
						}else{
							DialogFactory.toast(mContext, "服务器无响应");
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 0 means accepted, 1 a wrong password and -1 a timeout; any other value is ignored and leaves
	 * the user on this screen.
	 */
	public void checkUserResult(int iMsg) {
		if (iMsg == 1) {
			DialogFactory.toast(this.mContext, "密码输入不正确");
		} else if (iMsg == 0) {
			goMainActivity();
		} else if(iMsg == -1){
			DialogFactory.toast(this.mContext, "连接超时");
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the Timer thread, so no scheduled login runs after the activity is gone.
		mTimer.cancel();
		super.onDestroy();
	}

	private void goMainActivity() {
		disMiss();
		// The password is stored in DataInfo before openPipe is called and the next screen starts.
		DataInfo.PASSWORD = strPsd;
		dataUtil.openPipe();
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

}
