/*
 * Password and mail settings screen. One button reads both text fields, trims them and hands each
 * to its own update method, which ignores an empty value. initData gets the shared DataUtil and
 * registers the activity with it before initView wires up the button.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evbevio.util.DataUtil;

/**
 * 系统设置-密码设置
 */
public class PassWordActivity extends Activity {
	
	private Context mContext;
	private MainApplication application;
	private DataUtil dataUtil;
	
	private EditText etPwd, etMail;
	private Button mAdd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_password);
		initData();
		initView();
	}
	
	private void initData(){
		mContext = this;
		application = (MainApplication) getApplication();
		dataUtil = application.getInstance(mContext);
		dataUtil.setmActivity(this);
	}
	
	private void initView(){
		etPwd = (EditText) findViewById(R.id.system_pwd_pwd);
		etMail = (EditText) findViewById(R.id.system_pwd_mail);
		mAdd = (Button)findViewById(R.id.system_pwd_add_btn);
		
		mAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strPwd = etPwd.getText().toString().trim();
				updatePwd(strPwd);
				String strMail = etMail.getText().toString().trim();
				updateMail(strMail);
			}
		});
	}
	
	/**
	 * The field is cleared and its hint is then used as the result message. Only a length of 6 to
	 * 12 reaches updatePassWord; for example, "abc" (length 3) just shows pwd_pwd_length.
	 */
	private void updatePwd(String pwd) {
		if (!pwd.equals("")) {
			etPwd.setText("");
			etPwd.setHintTextColor(mContext.getResources().getColor(R.color.setting_tip));
			etPwd.setHint(R.string.pwd_success);
			if (pwd.length() >= 6 && pwd.length() <= 12) {
				dataUtil.updatePassWord(pwd);
				etPwd.setHint(R.string.pwd_success);
			} else {
				etPwd.setHint(R.string.pwd_pwd_length);
			}
		}
	}
	
	/**
	 * Any non-empty text goes to setMail with no format check here.
	 */
	private void updateMail(String mail) {
		if (!mail.equals("")) {
			etMail.setText("");
			etMail.setHintTextColor(mContext.getResources().getColor(R.color.setting_tip));
			etMail.setHint(R.string.pwd_success);
			dataUtil.setMail(mail);
		}
	}
}
