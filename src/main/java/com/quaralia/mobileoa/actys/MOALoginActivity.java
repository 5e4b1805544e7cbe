package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.LoginAction;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.request.LoginCheckTask;

/**
 * 登录界面: login id, password and a sign-in button. On success the user is stored and the home
 * page opens; on failure the server's description shows.
 */
public class MOALoginActivity extends MOABaseActivity {

	private EditText etLoginId;
	private EditText etPassword;
	private Button btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_login_activity);
		getNbBar().setNBTitle("登录");
		// There is no back button on the login screen.
		getNbBar().nbBack.setVisibility(View.GONE);
		etLoginId = (EditText) findViewById(R.id.moa_login_loginid);
		etPassword = (EditText) findViewById(R.id.moa_login_password);
		btnLogin = (Button) findViewById(R.id.moa_login_submit);
		// Offers the stored login id; a sign-out clears it, so the field is empty after one.
		etLoginId.setText(PrefUtil.getConfigValue("MOA_KEY_LoginId"));
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// Only the login id is trimmed; spaces in the password are kept as typed.
		final String loginId = etLoginId.getText().toString().trim();
		final String password = etPassword.getText().toString();
		if (TextUtils.isEmpty(loginId)) {
			ToastUtil.show(getContext(), "请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(getContext(), "请输入密码");
			return;
		}
		// The button stays disabled until the reply comes, so a second tap cannot start another
		// task.
		btnLogin.setEnabled(false);
		showLoading();
		LoginCheckTask task = new LoginCheckTask();
		task.loginId = loginId;
		task.password = password;
		task.callback = new BaseTask.Callback() {

			@Override
			public void refresh(Object result) {
				hideLoading();
				// The button is enabled again on either outcome, so a refused sign-in can be
				// retried.
				btnLogin.setEnabled(true);
				// checkResponse shows the server's description on a refused sign-in.
				if (MoaApiHelper.checkResponse(result, true, getContext())) {
					// The result and credentials are stored before the home page opens.
					LoginAction.dealLoginResult(result, loginId, password);
					Intent intent = new Intent(getActivity(), MOAJJMainActivity.class);
					startActivity(intent);
					// Closing here keeps back from returning to the login screen.
					finish();
				}
			}
		};
		task.start();
	}
}
